/*
 * Screen where a logged-in user types a message and sends it through Feedback.add. The send
 * handler checks login and non-empty text and shows a loading dialog. It then waits for the
 * asynchronous result callback, which closes the dialog and reports failure or success. The
 * on-screen back button and the system back key share one exit path with a slide-out animation.
 */
package com.alrebex.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.data.model.Feedback;
import com.data.model.IDataRes;
import com.df.global.Global;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.alrebex.dialog.DialogLoad;

import java.io.File;

public class FeedBackActivity extends Activity{

    private EditText   message = null;
    private Button    back    = null;
    private Button    send    = null;

    /**
     * The on-screen back button calls this too, so both ways of leaving play the same right
     * slide-out animation.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_right_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_feedback);

        back = (Button) findViewById(R.id.feedback_back);
        send = (Button) findViewById(R.id.feedback_send);
        message = (EditText) findViewById(R.id.feedback_msg);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A uid of 0 is treated as not logged in, the same test the settings screen makes
                // before logging out. In that case the request is never sent.
                if (Var.user.uid == 0) {
                    Global.msg("请先登录");
                }else if (message.getText().length() == 0) {
                    Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.edit_not_empty), 100).show();
                }else {
                    // Both values become strings for the request; a null user_name would be
                    // appended as the text null.
                    String my_uid = new StringBuilder().append(Var.user.uid).toString();
                    String name = new StringBuilder().append(Var.user.user_name).toString();
                    // Declared final so the result callback can close it; it stays open until that
                    // callback runs.
                    final DialogLoad dl = new DialogLoad(FeedBackActivity.this,"发送中...");
                    dl.show();
                    Feedback.add(my_uid, name ,message.getText().toString() , new IDataRes() {
                        @Override
                        public void run(String data, String msg, int status) {
                            dl.close();
                            // A negative status means failure, and msg is shown with the input
                            // kept. Zero or any positive status counts as success: the input is
                            // cleared and the file at the path from Global.errLogName() is
                            // deleted.
                            if (status<0){
                                Global.msg(msg);
                            }else{
                                Global.msg("发送成功");
                                message.setText("");
                                File f = new File(Global.errLogName());
                                f.delete();
                            }
                        }
                    });

                }
            }
        });
    }
}
