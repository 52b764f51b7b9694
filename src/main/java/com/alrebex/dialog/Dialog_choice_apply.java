/*
 * Shows a full-screen menu with three entries: apply to be a teacher, find a teacher, or phone a
 * fixed number. The apply and find entries close this menu and then open their own dialog. The
 * call entry keeps the menu open and shows an input dialog whose OK button starts a phone call.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

public class Dialog_choice_apply
{  
    Context mCont = null;
    public Dialog dialog;

    public Dialog_choice_apply(Context context)
    {
        this.mCont=context;
        dialog = new Dialog(context, R.style.dialogFull);
        dialog.setContentView(R.layout.dialog_choice_apply);
        initView(dialog);
    }
    
    public void show()
    {
        try
        {
            dialog.show();
        }
        catch(Exception ex)
        {
        }
    }
    
    public void close()
    {
        try
        {
            dialog.dismiss();
        }
        catch(Exception ex)
        {
        }        
    }
    
    @XMLid(value = R.id.scrollUser)
    ScrollView scrollUser = null;
    @XMLid(value = R.id.viewApply)
    LinearLayout viewApply = null;    
    @XMLid(value = R.id.viewFind)
    LinearLayout viewFind = null;
    @XMLid(value = R.id.viewCall)
    LinearLayout viewCall = null;
    
    void initView(Dialog view) 
	{
        Sys.initView(this,view);        
        viewApply.setOnClickListener(on_viewApply_click);        
        viewFind.setOnClickListener(on_viewFind_click);
        viewCall.setOnClickListener(on_viewCall_click);
    }

    /**
     * Closing first keeps only the newly opened full-screen dialog on screen.
     */
    Sys.OnClickListener on_viewApply_click = new Sys.OnClickListener(){
        public void run(View view) {
            close();
            Dialog_apply_teacher dat = new Dialog_apply_teacher(mCont);
            dat.show();
        }
    };

    /**
     * The call intent is built from the literal rather than from the input's text, and starting
     * ACTION_CALL needs the CALL_PHONE permission granted on the device.
     */
    Sys.OnClickListener on_viewCall_click = new Sys.OnClickListener(){
        public void run(View view) {
            final DialogInput di = new DialogInput(mCont);
            di.btnOk.setText("呼叫");
            di.show("13900000000", null, null, new Sys.OnClickListener(){
				public void run(View view) throws Exception {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" 
							+ "13900000000")); 
					mCont.startActivity(intent);
				}
            });
        }
    };

    Sys.OnClickListener on_viewFind_click = new Sys.OnClickListener(){
        public void run(View view) {
            close();
            Dialog_find_teacher df = new Dialog_find_teacher(mCont);
            df.show();
        }
    };
}
