/*
 * Splash screen: restores the saved user, loads grade and course data, and schedules the move
 * home. A stored user is logged in again by uid. Grades come from the network until the preference
 * flag is set, and from the local database after that. Both paths post GO_HOME to ExtendHandler
 * after 2000 ms.
 */
package com.alrebex.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;

import com.data.model.Grade;
import com.data.model.UserInfo;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.tencent.stat.StatService;
import com.alrebex.base.CommonUtil;
import com.alrebex.database.GradeCourse;
import com.alrebex.handler.ExtendHandler;
import com.alrebex.util.Preference;

public class InitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉显示的窗口标题
		setContentView(R.layout.activity_init);
		StatService.trackCustomEvent(this, "on create", "");

		Var.readUser();
		// This is skipped when no user is stored (uid of 0 or less), and the null callback ignores
		// the login result.
		if (Var.user.uid > 0) {
			UserInfo.login(Var.user.uid + "", null);
		}

		Handler handler = new ExtendHandler(this);
		new GradeCourse(this);
		if (Preference.getBoolPreferences(this, "getgradesucess",
				false) == false) {
			//from net
			GradeCourse.getGradeCourse();
			Message msg = new Message();
			msg.what = ExtendHandler.GO_HOME;
			handler.sendMessageDelayed(msg, 2000);
		} else {
			//from db
			GradeCourse.getGradeFromBase();
			GradeCourse.getCourseFromBase();
			Message msg = new Message();
			msg.what = ExtendHandler.GO_HOME;
			handler.sendMessageDelayed(msg, 2000);
		}
		//init install
		CommonUtil.initInstall(this);
		Grade.get();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
