/*
 * Renders comment rows for two kinds of list that share the comment_list_items layout and this
 * holder. One showItem/newListViewEx pair handles GComment entries under a GAnswer, with an
 * Answer_list_title header. The other pair handles AnswComment entries under an Answ, with
 * optional question and answer headers. The constructor passes the holder to Sys.initView, and
 * each field carries an XMLid annotation naming its view id. Both renderers store the holder in
 * the row's tag on first inflation and rebind all fields on every call.
 */
package com.view.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.Answ;
import com.data.model.AnswComment;
import com.data.model.Ele;
import com.data.model.GAnswer;
import com.data.model.GComment;
import com.data.model.Ques;
import com.data.model.WebFile;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.PlaySoundView;
import com.alrebex.activity.group.ActivityTopicAnswer;
import com.alrebex.adapter.AdapterManager;
import com.alrebex.util.DateUtil;

public class Comment_list_items {
	@XMLid(R.id.comment_linear)
	RelativeLayout comment_linear = null;
	@XMLid(R.id.comment_list_time)
	TextView comment_list_time = null;

	@XMLid(R.id.comment_list_icon)
	ImageView comment_list_icon = null;
	@XMLid(R.id.comment_list_name)
	TextView comment_list_name = null;

	@XMLid(R.id.comment_name_panel)
	LinearLayout comment_name_panel = null;

	@XMLid(R.id.viewPlaySound)
	View viewPlaySound = null;

	@XMLid(R.id.comment_list_content)
	TextView comment_list_content = null;
	@XMLid(R.id.comment_list_image)
	ImageView comment_list_image = null;

	/**
	 * Renderer for GComment rows. The image comes from has_attach, and no audio is bound.
	 */
	public static IListViewItem<GComment> showItem(final Activity act,
			final GAnswer answ) {
		IListViewItem<GComment> item = new IListViewItem<GComment>() {
			@Override
			public View run(ListViewEx<GComment> lve, View view, int index) {
				if (view == null) {
					view = LayoutInflater.from(act).inflate(
							R.layout.comment_list_items, null);
					view.setTag(new Comment_list_items(view));
				}
				final Comment_list_items holder = (Comment_list_items) view
						.getTag();

				final GComment temp = lve.get(index);

				// The icon is set first from sex and then from avatar_file, in that order.
				Ele.setAvatar(temp.sex, holder.comment_list_icon);
				Ele.setAvatar(temp.avatar_file,
						holder.comment_list_icon, "max");
				// Tapping the avatar opens the commenter's profile, using user_id.
				Global.setOnTouchClick(holder.comment_list_icon,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityPeople.create(act,
										temp.user_id);
							}
						});
				Ele.setImage(
						WebFile.getImageTemp(temp.has_attach),
						holder.comment_list_image, act);
				holder.comment_list_name.setText(temp.user_name);

				// A null message, as on an attachment-only comment, is shown as an empty field.
				String content = "";

				if (temp.message != null)
					content = content + temp.message;

				AdapterManager.setTextViewContent(content,
						holder.comment_list_content);

				DateUtil.setTime(holder.comment_list_time, temp.time);

				// Rows of this type never play audio, so the sound view is hidden on every bind,
				// including in a recycled row.
				holder.viewPlaySound.setVisibility(View.GONE);

				return view;
			}
		};
		return item;
	}

	public static ListViewEx<GComment> newListViewEx(Activity act,
			ListView lv, final GAnswer answ) {
		// The answer is shown as a header view above the comments.
		Answer_list_title viFirst = new Answer_list_title(act, answ);
		lv.addHeaderView(viFirst.getView());

		final ListViewEx<GComment> lve = new ListViewEx<GComment>(act,
				lv, showItem(act, answ));
		// ListView positions count header views, so index 0 is the Answer_list_title header. A tap
		// there opens the answer screen for answ.topic_id with a null topic, and other positions
		// do nothing in this listener.
		lv.setOnItemClickListener(new Sys.OnItemClickListener() {
			@Override
			public void run(AdapterView<?> parent, View view, int index,
					long id) {
				if (index == 0) {
					ActivityTopicAnswer.create(act, null, answ.topic_id);
				}
			}
		});
		return lve;
	}

	/**
	 * Headers are added question first, then answer. With both present the question sits at
	 * position 0 and the answer at 1, and a null argument leaves its header out.
	 */
	public static ListViewEx<AnswComment> newListViewEx(Activity act,
			ListView lv, Answ answ, Ques ques) {
		if (ques != null) {
			Answer_list_items viFirst = new Answer_list_items(act, ques);
			viFirst.hideCount();
			lv.addHeaderView(viFirst.getView());
		}
		if (answ != null) {
			Answer_list_items viSec = new Answer_list_items(act, answ);
			viSec.hideCount();
			lv.addHeaderView(viSec.getView());
		}
		final ListViewEx<AnswComment> lve = new ListViewEx<AnswComment>(act,
				lv, showItem(act, answ));
		return lve;
	}

	/**
	 * Renderer for AnswComment rows. It differs from the GComment one by taking the image and
	 * audio URLs from temp.attach and the profile id from uid.
	 */
	public static IListViewItem<AnswComment> showItem(final Activity act,
			final Answ answ) {
		IListViewItem<AnswComment> item = new IListViewItem<AnswComment>() {
			@Override
			public View run(ListViewEx<AnswComment> lve, View view, int index) {
				if (view == null) {
					view = LayoutInflater.from(act).inflate(
							R.layout.comment_list_items, null);
					view.setTag(new Comment_list_items(view));
				}
				final Comment_list_items holder = (Comment_list_items) view
						.getTag();

				final AnswComment temp = lve.get(index);

				Ele.setAvatar(temp.sex, holder.comment_list_icon);
				Ele.setAvatar(temp.avatar_file,
						holder.comment_list_icon, "max");
				Global.setOnTouchClick(holder.comment_list_icon,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityPeople.create(act, temp.uid);
							}
						});
				Ele.setImage(
						AdapterManager.getImageUrl(temp.attach),
						holder.comment_list_image, act);
				holder.comment_list_name.setText(temp.user_name);

				String content = "";

				if (temp.message != null)
					content = content + temp.message;

				AdapterManager.setTextViewContent(content,
						holder.comment_list_content);

				DateUtil.setTime(holder.comment_list_time, temp.time);

				// The sound view is set up from the attachment's audio URL, unlike GComment rows,
				// where it is hidden.
				PlaySoundView.initPlay(act,
						AdapterManager.getAudioUrl(temp.attach),
						holder.viewPlaySound);

				return view;
			}
		};
		return item;
	}

	/**
	 * Sys.initView receives both the holder and the row view.
	 */
	public Comment_list_items(View view) {
		Sys.initView(this, view);
	}

}
