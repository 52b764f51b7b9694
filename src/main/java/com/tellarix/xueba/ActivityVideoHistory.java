/*
 * Lists the user's play history in pages and lets the user clear it after a confirmation. initView
 * builds the list, and its load step asks VideoHistory for the next page with the current row
 * count as the offset. onResume empties the list and loads it again, so the rows are reloaded each
 * time the screen comes back.
 */
package com.tellarix.xueba;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.VideoHistory;
import com.df.global.ListViewMore;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.df.global.XMLid;
import com.view.model.Item_course_video;
import com.alrebex.dialog.DialogInput;

public class ActivityVideoHistory extends SysActivity {
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before initData restarts paging at offset 0, because onLoad uses the row count
		// as its offset.
		lvm.lve.clear();
		lvm.initData();

	}

	@XMLid(R.id.viewTitle)
	View viewTitle = null;
	@XMLid(R.id.textTitl)
	TextView textTitl = null;
	@XMLid(R.id.buttonDel)
	Button buttonDel = null;
	@XMLid(R.id.listViewCourse)
	ListView listViewCourse = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_node);
		
	}

	@Override
	protected void initView() {
		Sys.initView(this, this);
		buttonDel.setOnClickListener(on_buttonDel_click);
		Ele.setBack(this, viewTitle);
		textTitl.setText("播放记录");
		lvm = new ListViewMore<VideoHistory>(
				Item_course_video.newListViewExHistory(this, listViewCourse));
		lvm.emptyResId = R.layout.view_no_record;
		lvm.onLoad = new Runnable() {
			
			@Override
			public void run() {
				VideoHistory.getAllList(lvm.lve.size(), Var.pageCount, lvm.mRes);
				
			}
		};
		
	}

	ListViewMore<VideoHistory> lvm;
	
	Sys.OnClickListener on_buttonDel_click = new Sys.OnClickListener() {

		@Override
		public void run(View vi) {
			final DialogInput di = new DialogInput(ActivityVideoHistory.this);
			di.show("确定要清空列表?", null, null, new Sys.OnClickListener() {

				@Override
				public void run(View vi) throws Exception {
					// After confirmation the delete request is sent with no callback, and the
					// local list is emptied and its empty view shown at once, without waiting for
					// a reply.
					di.close();
					VideoHistory.delHis("-1", null);
					lvm.lve.clear();
					lvm.showEmpty();
				}
			});

		}
	};
}
