/*
 * Settings hub that turns taps on its rows into other screens or actions: notice switches,
 * feedback, cache clearing, rating the app, an update check, two entries into AboutActivity, and
 * logging out. One click listener dispatches on view id, and most rows go through createIntent,
 * which starts an activity with a slide-in animation. The update check is asynchronous: a loading
 * dialog is shown, and the Ele.getVersion callback closes it and either offers an update or shows
 * the returned message. Logging out clears user state held in Var, sets a result for the calling
 * activity and leaves the screen.
 */
package com.alrebex.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.Ele;
import com.data.model.IBoolRes;
import com.df.global.Global;
import com.df.global.Sys;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.TitleView;
import com.tencent.android.tpush.XGPushManager;
import com.alrebex.dialog.DialogInput;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.ShareDialog;
import com.alrebex.util.Preference;

public class UserSettingActivity extends Activity
{

    private RelativeLayout updateApp = null;
    private RelativeLayout noticeLayout = null;
    private RelativeLayout feedBackLayout = null;
    private RelativeLayout aboutLayout = null;
    private RelativeLayout clearLayout = null;
    private RelativeLayout markLayout = null;
    private RelativeLayout goldLayout = null;
    private Button exitBtn = null;
    private TitleView titleView = null;
    private TextView textVersion = null;

    /**
     * The title button and the logout path both end here, so each exit plays the same right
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
        // Comes after super.onCreate but before setContentView, which is the order the platform
        // requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_setting);

        // Built before initView; its left button shares the listener with every row.
        titleView = new TitleView(this, R.id.common_title_setting);
        titleView.setTitleName(R.string.user_setting);

        titleView.getLeftButton().setOnClickListener(listener);

        initView();
    }

    private void initView()
    {
        noticeLayout = (RelativeLayout) findViewById(R.id.user_setting_relative1);
        noticeLayout.setOnClickListener(listener);

        feedBackLayout = (RelativeLayout) findViewById(R.id.user_setting_relative2);
        feedBackLayout.setOnClickListener(listener);

        updateApp = (RelativeLayout) findViewById(R.id.user_setting_relative3);
        updateApp.setOnClickListener(listener);

        aboutLayout = (RelativeLayout) findViewById(R.id.user_setting_relative4);
        aboutLayout.setOnClickListener(listener);

        markLayout = (RelativeLayout) findViewById(R.id.user_setting_relative5);
        markLayout.setOnClickListener(listener);

        goldLayout = (RelativeLayout) findViewById(R.id.user_setting_relative6);
        goldLayout.setOnClickListener(listener);

        exitBtn = (Button) findViewById(R.id.user_exit_login);
        exitBtn.setOnClickListener(listener);

        clearLayout = (RelativeLayout) findViewById(R.id.user_setting_clear);
        clearLayout.setOnClickListener(listener);

        textVersion = (TextView) findViewById(R.id.user_setting_version);
        // Fills the version label once, when the screen is created, with the text
        // Ele.getVersionName() returns.
        textVersion.setText(Ele.getVersionName());
    }

    private View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.common_title_left_btn:
                    onBackPressed();
                    break;
                case R.id.user_setting_relative1:
                    createIntent(UserNoticeActivity.class);
                    break;
                case R.id.user_setting_clear:
                    Ele.clearCache(UserSettingActivity.this, false);
                    break;
                case R.id.user_setting_relative2:
                    createIntent(FeedBackActivity.class);
                    break;
                case R.id.user_setting_relative5: // 给个好评
                    comment(UserSettingActivity.this);
                    break;
                case R.id.user_setting_relative3:
                    // Final so the asynchronous callback below can check and close it.
                    final DialogLoad dl = new DialogLoad(UserSettingActivity.this, "检测中...");
                    dl.show();
                    Ele.getVersion(new IBoolRes()
                    {

                        @Override
                        public void run(boolean state, String msg)
                        {
                            // If the dialog is already closed when the result arrives, the result
                            // is dropped entirely: no prompt appears and no message is shown.
                            if (!dl.isClosed)
                            {
                                dl.close();
                                String str = UserSettingActivity.this.getResources().getString(
                                        R.string.update_program);
                                // A true state opens a confirm dialog with the update_program
                                // text, and its button closes that dialog and calls Ele.updateApp.
                                // A false state only shows msg.
                                if (state)
                                {
                                    final DialogInput di = new DialogInput(UserSettingActivity.this);
                                    di.show(str, null, null, new Sys.OnClickListener()
                                    {

                                        @Override
                                        public void run(View view) throws Exception
                                        {
                                            di.close();
                                            Ele.updateApp(UserSettingActivity.this);
                                        }
                                    });
                                }
                                else
                                {
                                    Global.msg(msg);
                                }
                            }
                        }
                    });
                    break;

                case R.id.user_setting_relative6:
                    // Opens the same AboutActivity as the row below, but with the boolean extra
                    // TYPE set to true; the row below starts it with no extra.
                    Intent about2 = new Intent(UserSettingActivity.this, AboutActivity.class);
                    about2.putExtra("TYPE", true);
                    startActivity(about2);
                    overridePendingTransition(R.anim.base_slide_right_in,
                            R.anim.base_slide_remain);
                    break;
                case R.id.user_setting_relative4:
                    createIntent(AboutActivity.class);

                    break;
                case R.id.user_exit_login:
                    // When uid is 0 no one is logged in, and the tap does nothing at all.
                    if (Var.user.uid != 0)
                    { // 已经登录
                        // The order matters. The questioncontent preference is reset to an empty
                        // string. RESULT_OK is set before the activity finishes so the caller
                        // receives it. Then the user, the allGroup collection and the push
                        // registration are cleared.
                        Preference.saveStringPreferences(UserSettingActivity.this,
                                "questioncontent", "");
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        Var.clearUser();
                        Var.allGroup.clear(); // 退出登录后，把该用户的allclass清空
                        XGPushManager.unregisterPush(getApplicationContext()); // 同时注销推送

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.user_exit_success),
                                Toast.LENGTH_LONG).show();
                        // Finishes this screen, which delivers the result set above to the caller.
                        onBackPressed();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    // 给个好评
    public static void comment(Activity act)
    {
        // Opens whatever URI getGooglePlayStoreUrl returns with ACTION_VIEW;
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task instead of on top of this
        // app's.
        Uri uri = Uri.parse(getGooglePlayStoreUrl(act));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(goToMarket);
    }

    public static String getGooglePlayStoreUrl(Activity act)
    {
        String app_id = act.getPackageName();
        PackageManager pm = act.getPackageManager();
        Uri uri = Uri.parse("market://details?id=" + app_id);
        Intent market_intent = new Intent("android.intent.action.VIEW").setData(uri);
        android.content.ComponentName resolved = market_intent.resolveActivity(pm);
        return resolved == null ? ShareDialog.getUrl() : "market://details?id=" + app_id;
    }

    /**
     * Starts the given activity with no extras, using the slide-in and remain animations; the
     * notice, feedback and plain about rows all go through here.
     */
    private void createIntent(Class activityClass)
    {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }
}
