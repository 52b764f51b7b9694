/*
 * Builds the rows of a Topic list. showItem returns a renderer that inflates circle_activity_item
 * for a new row, keeps a Circle_activity_item holder of its child views in the view's tag, and
 * fills that holder from the Topic at the given index. newListViewEx plugs the renderer into a
 * ListViewEx, starts a refresh of the time labels every minute, and opens the topic answer screen
 * when a row is tapped. The timer reads the same holder through getTag, so it relies on every row
 * view having been produced by showItem.
 */
package com.view.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.Topic;
import com.data.model.WebFile;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.ListViewEx.ListItem;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.PlaySoundView;
import com.alrebex.activity.group.ActivityTopicAnswer;
import com.alrebex.adapter.AdapterManager;
import com.alrebex.dialog.ShareDialog;
import com.alrebex.util.DateUtil;

/**
 * Holder for one row's child views, looked up once in the constructor so later binds of a recycled
 * row skip findViewById.
 */
public class Circle_activity_item {
	RelativeLayout circle_item_titlelayout = null;
	LinearLayout circle_item_top = null;
	ImageView circle_item_icon = null;
	TextView circle_item_name = null;

	TextView circle_item_age = null;

	ImageView circle_item_sex = null;
	LinearLayout circle_item_bottom = null;
	TextView circle_item_title = null;

	View viewPlaySound = null;
	TextView circle_item_detail = null;
	ImageView circle_item_image = null;
	RelativeLayout user_item_bottomlayout = null;

	ImageView circle_item_report = null;

	TextView circle_item_name_count = null;
	TextView circle_item_time = null;

	/**
	 * The renderer reuses the view it is given and builds a holder only when it inflates a new
	 * one. Every call rebinds every field, because a recycled row still shows the previous topic's
	 * values.
	 */
	public static IListViewItem<Topic> showItem(Activity act) {
		IListViewItem<Topic> item = new IListViewItem<Topic>() {
			@Override
			public View run(ListViewEx<Topic> lve, View view, int index) {
				if (view == null) {
					view = LayoutInflater.from(lve.getActivity())
							.inflate(R.layout.circle_activity_item, null);
					view.setTag(new Circle_activity_item(view));
				}
				final Circle_activity_item holder = (Circle_activity_item) view
						.getTag();

				final Topic temp = lve.get(index);

				// The topic_count string is a format pattern, filled with answer_count.
				holder.circle_item_name_count.setText(String.format(act.getResources()
						.getString(R.string.topic_count), temp.answer_count));
				DateUtil.setTime(holder.circle_item_time,temp.update_time);

				AdapterManager.setAge(temp.verified,Global.getAge(temp.birthday),temp.sex, holder.circle_item_age,holder.circle_item_icon);

				AdapterManager.setTextViewContent(temp.title,
						holder.circle_item_title);
				AdapterManager.setTextViewContent(temp.content,
						holder.circle_item_detail);

				PlaySoundView.initPlay(act,
						temp.getAudio(), holder.viewPlaySound);

				Ele.setAvatar(temp.avatar_file,
						holder.circle_item_icon,"max");
				Ele.setImage(WebFile.getImageTemp(temp.has_attach), holder.circle_item_image, act);
				holder.circle_item_name.setText(temp.user_name);

				holder.circle_item_report.setVisibility(View.VISIBLE);

				// Tapping the report icon opens a ShareDialog with this row's topic set and its
				// question field set to null.
				Global.setOnTouchClick(holder.circle_item_report,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShareDialog dialog = new ShareDialog(act, act,
										R.style.dialog);
								dialog.topic = temp;
								dialog.question=null;
								dialog.show();
							}
						});

				// Tapping the title area opens the profile of the user in published_uid.
				Global.setOnTouchClick(holder.circle_item_titlelayout,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								ActivityPeople.create(act, temp.published_uid);
							}
						});
				return view;
			}
		};

		return item;
	}

	// Refreshes the displayed times of the visible items every minute
	static void updateTime(final Handler hand,
			final ListViewEx<Topic> lve) {
		// The runnable schedules itself again at the end of each run, so one call keeps a refresh
		// going every 60000 ms on the handler's thread until the activity is destroyed.
		hand.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Once the list's activity is destroyed the refresh ends, letting the closed screen go.
				if (lve.getActivity().isDestroyed())
					return;

				// Only slots that hold a view bound to an index of 0 or more are refreshed. Null
				// slots, null views and negative indices are skipped.
				for (int i = 0; i < lve.getView().length; i++) {
					ListItem li = lve.getView()[i];
					if (li != null) {
						View v = li.itemView;
						if (v != null) {
							if (li.index >= 0) {
								Circle_activity_item m = (Circle_activity_item) v
										.getTag();
								DateUtil.setTime(m.circle_item_time,
										lve.get(li.index).update_time);
							}
						}
					}
				}

				lve.update();

				updateTime(hand, lve);
			}
		}, 60000);
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
	 * that has one, such as the UI thread.
	 */
	public static ListViewEx<Topic> newListViewEx(final Activity act,
			Object lv) {
		final ListViewEx<Topic> lve = new ListViewEx<Topic>(act, lv,
				showItem(act));
		Handler hand = new Handler();
		updateTime(hand, lve);
		lve.onItemClick = new IListItem() {

			@Override
			public void run(int index, View vi) throws Exception {
				Circle_activity_item vh = new Circle_activity_item(vi);
				Topic dat = lve.get(index);
				Intent intent=ActivityTopicAnswer.createIntent(act, dat,dat.tid);
				// Any sound that is playing is stopped before the answer screen opens.
				PlaySoundView.stopInstance();
				// The result comes back to act's onActivityResult with request code 101.
				act.startActivityForResult(intent,
						101);
				act.overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_remain);
			}
		};

		return lve;
	}

	/**
	 * Looks up each child by id. An id missing from the layout leaves its field null, and a view
	 * of another type fails the cast here.
	 */
	public Circle_activity_item(View view) {
		this.circle_item_titlelayout = (RelativeLayout) view
				.findViewById(R.id.circle_item_titlelayout);
		this.circle_item_top = (LinearLayout) view
				.findViewById(R.id.circle_item_top);
		this.circle_item_icon = (ImageView) view
				.findViewById(R.id.circle_item_icon);
		this.circle_item_name = (TextView) view
				.findViewById(R.id.circle_item_name);
		this.circle_item_age = (TextView) view
				.findViewById(R.id.circle_item_age);
		this.circle_item_sex = (ImageView) view
				.findViewById(R.id.circle_item_sex);
		this.circle_item_bottom = (LinearLayout) view
				.findViewById(R.id.circle_item_bottom);
		this.circle_item_report = (ImageView) view
				.findViewById(R.id.circle_item_report);
		this.circle_item_title = (TextView) view
				.findViewById(R.id.circle_item_title);
		this.viewPlaySound = view.findViewById(R.id.viewPlaySound);
		this.circle_item_detail = (TextView) view
				.findViewById(R.id.circle_item_detail);
		this.circle_item_image = (ImageView) view
				.findViewById(R.id.circle_item_image);
		this.user_item_bottomlayout = (RelativeLayout) view
				.findViewById(R.id.user_item_bottomlayout);
		this.circle_item_name_count = (TextView) view
				.findViewById(R.id.circle_item_name_count);
		this.circle_item_time = (TextView) view
				.findViewById(R.id.circle_item_time);

	}
}
