/*
 * Runs a full-screen form where the current user applies to become a teacher, or views an
 * application already sent. Building the dialog binds the annotated view fields, attaches the
 * click handlers and then starts a background load of the user's TeacherDetail. A successful load
 * fills the form and decides through hasLoad whether OK submits or only closes. On submit, the
 * handlers that picked degree and id_sort have already written them into teacher. viewToData then
 * copies the typed fields into teacher and Var.user, and postVerify sends them with the chosen
 * certificate and award image paths.
 */
package com.alrebex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.data.db.DbFieldStr;
import com.data.db.DbNotnull;
import com.data.db.DbRegex;
import com.data.model.Ele;
import com.data.model.IDataModRes;
import com.data.model.IDataRes;
import com.data.model.Teacher;
import com.data.model.TeacherDetail;
import com.df.global.Ifunc1;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

public class Dialog_apply_teacher
{  
	/**
	 * Replaced by the loaded record on success, otherwise kept as this empty instance; the
	 * selection handlers and viewToData write into whichever object is current.
	 */
	TeacherDetail teacher = new TeacherDetail();
	// true while nothing may be submitted: OK then only closes the dialog
	boolean hasLoad = true;
	
    Context mCont = null;
    public Dialog dialog;

    public Dialog_apply_teacher(Context context)
    {
        this.mCont=context;
        dialog = new Dialog(context, R.style.dialogFull);
        dialog.setContentView(R.layout.dialog_apply_teacher);
        initView(dialog);
    }
    
    /**
     * Any exception from showing is swallowed, so calling show on a dialog that can no longer be
     * displayed does nothing.
     */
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
    
    @XMLid(value = R.id.titleView)
    View titleView = null;    
    @XMLid(value = R.id.textViewTitle)
    TextView textViewTitle = null;
    
    @XMLid(value = R.id.textState)
    TextView textState = null;    
    
	@XMLid(value = R.id.buttonAuthType)
    Button buttonAuthType = null;
    
    @DbFieldStr("姓名") @DbNotnull
    @XMLid(value = R.id.editTextName)
    EditText editTextName = null;
    @DbFieldStr("QQ") @DbNotnull
    @XMLid(value = R.id.editTextQQ)
    EditText editTextQQ = null;
    /**
     * The pattern accepts exactly eleven digits starting with 1, so a ten-digit number or one with
     * spaces fails.
     */
    @DbFieldStr("手机号") @DbNotnull @DbRegex("^1\\d{10}$")
    @XMLid(value = R.id.editTextPhone)
    EditText editTextPhone= null;
    @DbFieldStr("学校") @DbNotnull
    @XMLid(value = R.id.editTextSchool)
    EditText editTextSchool = null;
    
    @XMLid(value = R.id.buttonDegree)
    Button buttonDegree = null;
        
    @DbFieldStr("专业") @DbNotnull
    @XMLid(value = R.id.editTextField)
    EditText editTextField = null;
    @XMLid(value = R.id.editTextSeniority)
    EditText editTextSeniority = null;
    
    @XMLid(value = R.id.viewAge)
    LinearLayout viewAge = null;
    @XMLid(value = R.id.viewCareer)
    LinearLayout viewCareer = null;
    @XMLid(value = R.id.editTextcareer)
    EditText editTextcareer = null;
    
    @XMLid(value = R.id.textCerti)
    TextView textCerti = null;
    @XMLid(value = R.id.buttonUploadCerti)
    Button buttonUploadCerti = null;
    @XMLid(value = R.id.textAward)
    TextView textAward = null;
    @XMLid(value = R.id.buttonUploadAward)
    Button buttonUploadAward = null;
    
    @XMLid(value = R.id.buttonOK)
    Button buttonOK = null;

    /**
     * Listeners are attached only after Sys.initView, because every handler below dereferences the
     * bound fields.
     */
    void initView(Dialog view) 
	{
        Sys.initView(this,view);
        
        buttonAuthType.setOnClickListener(on_buttonAuthType_click);
        buttonDegree.setOnClickListener(on_buttonDegree_click);
        buttonOK.setOnClickListener(on_buttonOK_click);
        buttonUploadCerti.setOnClickListener(on_buttonUploadCerti_click);
        buttonUploadAward.setOnClickListener(on_buttonUploadAward_click);
        
        titleView.findViewById(R.id.common_title_left_btn).setOnClickListener(new Sys.OnClickListener(){
			@Override
            public void run(View p1)  
            {
                close();
            }
        });
        
        // View.post queues the load on the UI thread until the view is attached, so the loading
        // dialog appears over this one rather than during construction.
        buttonUploadAward.post(new Runnable(){ public void run(){
            final DialogLoad dl = new DialogLoad(mCont);
            dl.show();
            TeacherDetail.getInfo(Var.user.uid, Var.user.uid+"", new IDataModRes<TeacherDetail>(){
                @Override
                public void run(TeacherDetail data, String msg, int status){
                	dl.close();
                    // A non-negative status counts as success; only is_verify == -1 reopens the
                    // form for submission. For example, 0 or 1 keeps hasLoad true, so OK just
                    // closes.
                    if( status >= 0 ){
                    	teacher = data;
                    	showCont(data);
                    	if( teacher.is_verify!=-1 ){
                    		hasLoad = true;
                    	}
                    	else{
                    		hasLoad = false;
                    	}
                    }
                    else{
                    	// On a failed load teacher stays empty and submission is allowed, so the
                    	// user can still fill in a new application.
                    	hasLoad = false;
                    }
                }
            });
        }});
    }

    /**
     * QQ and phone come from the global user rather than from data, and data.degree and
     * data.id_sort are used as indices, so they must lie inside Teacher.degreeStr and
     * Teacher.id_sort_str.
     */
    void showCont(TeacherDetail data){
	editTextName.setText(data.real_name);
	editTextQQ.setText(Var.user.qq_number);
	editTextSchool.setText(data.school);
	editTextField.setText(data.field);
	editTextSeniority.setText(data.seniority);
	editTextPhone.setText(Var.user.mobile);
	editTextcareer.setText(data.career);
	buttonDegree.setText(Teacher.degreeStr[data.degree]);
	buttonAuthType.setText(Teacher.id_sort_str[data.id_sort]);
	// Pending (0) and approved (1) lock the form; any other value shows the rejected state and
	// leaves the fields editable.
	if( data.is_verify==0 ){
		textState.setText("状态：审核中");
		disableText();
	}
	else if( data.is_verify==1 ){
		textState.setText("状态：已审核");
		disableText();
	}
	else{
		textState.setText("状态：审核拒绝");		
	}
    }

    /**
     * Uses the teacher field rather than a parameter, so the caller must assign the loaded record
     * to teacher before showCont runs; the stored certificate and award images are shown on the
     * upload buttons.
     */
    void disableText(){
	editTextName.setEnabled(false);
	editTextQQ.setEnabled(false);
	editTextSchool.setEnabled(false);
	editTextField.setEnabled(false);
	editTextSeniority.setEnabled(false);
	editTextPhone.setEnabled(false);
	editTextcareer.setEnabled(false);
	buttonDegree.setEnabled(false);
	buttonAuthType.setEnabled(false);
	
	Ele.setImage(teacher.getCertiImage(), buttonUploadCerti, mCont, true);
	Ele.setImage(teacher.getAwardImage(), buttonUploadAward, mCont, true);
    }
    
    /**
     * Degree and id_sort are not read here because the selection handlers already stored them. QQ
     * and mobile go to Var.user, and the submit call passes them on as separate arguments.
     */
    void viewToData(TeacherDetail data){
	data.real_name = editTextName.getText().toString();
	
	Var.user.qq_number = editTextQQ.getText().toString();

	data.school = editTextSchool.getText().toString();
	data.field = editTextField.getText().toString();
	data.career = editTextcareer.getText().toString();
	data.seniority = editTextSeniority.getText().toString();

	Var.user.mobile = editTextPhone.getText().toString();
    }
    
    /**
     * The picked position becomes teacher.id_sort directly, so option order in Teacher.id_sort_str
     * defines the stored code.
     */
    Sys.OnClickListener on_buttonAuthType_click = new Sys.OnClickListener(){
        public void run(View view){
        	if( teacher==null ) return;
            final DialogSelect ds = new DialogSelect(mCont,false);
            ds.showArr("选择认证类型:", Teacher.id_sort_str, new Sys.OnItemClickListener(){
                @Override
                public void run(AdapterView<?> p1,View v,int pos,long id) throws Exception {
                    buttonAuthType.setText(Teacher.id_sort_str[pos]);
                    teacher.id_sort = pos;
                    ds.dismiss();
                    showIdSort();
                }
            });
        }
    };

    /**
     * Only id_sort 0 shows the age and career rows; every other type hides them.
     */
    void showIdSort(){
        if( teacher.id_sort==0 ){
            viewAge.setVisibility(View.VISIBLE);
            viewCareer.setVisibility(View.VISIBLE);
        }
        else{
            viewAge.setVisibility(View.GONE);
            viewCareer.setVisibility(View.GONE); 
        }
    }
    
	Sys.OnClickListener on_buttonDegree_click = new Sys.OnClickListener(){
        public void run(View view){
        	if( teacher==null ) return;
        	final DialogSelect ds = new DialogSelect(mCont,false);
        	ds.showArr("选择学历:", Teacher.degreeStr, new Sys.OnItemClickListener(){
                @Override
                public void run(AdapterView<?> p1,View v,int pos,long id) throws Exception {
                    buttonDegree.setText(Teacher.degreeStr[pos]);
                    teacher.degree=pos;
                    ds.dismiss();
                }
            });
        }
    };
    
	/**
	 * Checks run in order and the first failure stops submission. A button label still containing
	 * the placeholder word means nothing was picked. A true result from Sys.checkView also stops
	 * it. The certificate path is required, while the award path may be empty.
	 */
	Sys.OnClickListener on_buttonOK_click = new Sys.OnClickListener(){
        public void run(View view){
            if( hasLoad ){
            	close();
            }
            else if( buttonDegree.getText().toString().contains("学历") ){
                Sys.msg("请选择学历!");
            }
            else if( buttonAuthType.getText().toString().contains("认证") ){
                Sys.msg("请选择认证类型!");
            }
            else if( Sys.checkView(Dialog_apply_teacher.this) ){
            }
            else if( textCerti.getText().toString().length()==0 ){
                Sys.msg("请选择资格证书!");
            }
            else{
            	viewToData(teacher);
            	final DialogLoad dl = new DialogLoad(mCont, "上传中......");
                dl.show();
                TeacherDetail.postVerify(teacher, Var.user.qq_number, Var.user.mobile, 
                		textCerti.getText().toString(), textAward.getText().toString(), new IDataRes(){
					@Override
					public void run(String data, String msg, int status) {
						dl.close();
						// A negative status keeps the dialog open with the server message so the
						// user can retry; success closes it.
						if( status<0 ){
							Sys.msg(msg);
						}
						else{
							close();
						}
					}
				});
            }
        }
    };
    
    /**
     * The context is cast to Activity, so this dialog must be built with an Activity; the returned
     * path is stored as text and read back on submit.
     */
    Sys.OnClickListener on_buttonUploadCerti_click = new Sys.OnClickListener(){
        public void run(View view){
            Sys.getFile((Activity)mCont, "image/*", new Ifunc1<String>(){
                @Override
                public void run(String res){
                    textCerti.setText(res);
                }
            });
        }
    };

    Sys.OnClickListener on_buttonUploadAward_click = new Sys.OnClickListener(){
        public void run(View view){
            Sys.getFile((Activity)mCont, "image/*", new Ifunc1<String>(){
                @Override
                public void run(String res){
                    textAward.setText(res);
                }
            });
        }
    };
}
