/*
 * Screen with four on/off switches, each an ImageView whose checkbox drawable mirrors a boolean
 * preference. initView reads the four UserPreference keys, defaulting each to true, and paints the
 * images. One shared click listener routes taps either to back navigation or to handleMessage,
 * which flips the stored value and the drawable together. The preferences are the only lasting
 * state, so the screen reopens showing whatever was last saved.
 */
package com.alrebex.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.tellarix.xueba.R;
import com.tellarix.xueba.view.TitleView;
import com.alrebex.util.Preference;

public class UserNoticeActivity extends Activity{

    private TitleView titleView = null;
    private ImageView notifyImage = null;
    private ImageView privateImage = null;
    private ImageView voiceImage = null;
    private ImageView pushImage = null;

    /**
     * Both the title's left button and the system back key end here, so leaving always plays the
     * right slide-out animation.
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除窗口名称
        setContentView(R.layout.user_notice);
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView()
    {

        // The title view is bound to the included title layout by id; its left button is wired
        // below to the same listener as the switches.
        titleView = new TitleView(this, R.id.user_notice_title);
        titleView.setTitleName(R.string.user_message_tip);
        notifyImage = (ImageView) findViewById(R.id.user_notice_notify);
        privateImage = (ImageView) findViewById(R.id.user_notice_private);
        voiceImage = (ImageView) findViewById(R.id.user_notice_voice);
        pushImage = (ImageView) findViewById(R.id.user_notice_push);

        titleView.getLeftButton().setOnClickListener(listener);
        notifyImage.setOnClickListener(listener);
        privateImage.setOnClickListener(listener);
        voiceImage.setOnClickListener(listener);
        pushImage.setOnClickListener(listener);

        // Each key defaults to true, so a switch that has never been saved shows checkbox_on. The
        // same pattern repeats for the other three keys.
        if (Preference.getBoolPreferences(this, UserPreference.MESSAGE_NOTIFY, true)) {
            notifyImage.setBackgroundResource(R.drawable.checkbox_on);
        }else {
            notifyImage.setBackgroundResource(R.drawable.checkbox_off);
        }

        if (Preference.getBoolPreferences(this, UserPreference.MESSAGE_PRIVATE,true)) {
            privateImage.setBackgroundResource(R.drawable.checkbox_on);
        }else {
            privateImage.setBackgroundResource(R.drawable.checkbox_off);
        }

        if (Preference.getBoolPreferences(this, UserPreference.MESSAGE_VOICE, true)) {
            voiceImage.setBackgroundResource(R.drawable.checkbox_on);
        }else {
            voiceImage.setBackgroundResource(R.drawable.checkbox_off);
        }

        if (Preference.getBoolPreferences(this, UserPreference.MESSAGE_PUSH, true)) {
            pushImage.setBackgroundResource(R.drawable.checkbox_on);
        }else {
            pushImage.setBackgroundResource(R.drawable.checkbox_off);
        }
    }

    /**
     * A single listener serves all five views, and the switch on the view id picks the action. A
     * tap on any id not listed does nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // The title's left button is matched by this id; that is how it triggers back
                // navigation.
                case R.id.common_title_left_btn:
                    onBackPressed();
                    break;
                case R.id.user_notice_notify:
                    handleMessage(notifyImage,UserPreference.MESSAGE_NOTIFY);
                    break;
                case R.id.user_notice_private:
                    handleMessage(privateImage,UserPreference.MESSAGE_PRIVATE);
                    break;
                case R.id.user_notice_voice:
                    handleMessage(voiceImage,UserPreference.MESSAGE_VOICE);
                    break;
                case R.id.user_notice_push:
                    handleMessage(pushImage,UserPreference.MESSAGE_PUSH);
                    break;
            }
        }
    };

    /**
     * Reads the current value with the same default of true used by initView, then draws and saves
     * the opposite, so the image and the stored value always change together. Example: a key never
     * saved reads true, so the first tap shows checkbox_off and stores false; a second tap reads
     * false, shows checkbox_on and stores true.
     */
    private void handleMessage(ImageView image, String type)
    {
        if (Preference.getBoolPreferences(this,type,true)){
            image.setBackgroundResource(R.drawable.checkbox_off);
            Preference.saveBoolPreferences(this,type,false);
        }else {
            image.setBackgroundResource(R.drawable.checkbox_on);
            Preference.saveBoolPreferences(this,type,true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
