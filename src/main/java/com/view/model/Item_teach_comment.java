/*
 * Renders rows of teacher comments. showItem inflates an item_teach_comment view or reuses one,
 * keeps its widgets in an Item_teach_comment holder on the view tag, and fills in avatar, user
 * name with time, rating and comment text from a BaseComment. newListViewEx binds that renderer to
 * a ListView; its tap handler only reads the tapped row's holder and item, and its long-press
 * handler returns false.
 */
package com.view.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.data.model.BaseComment;
import com.data.model.Ele;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListItemBool;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;
import com.alrebex.util.DateUtil;

/**
 * 老师评论条目
 */
public class Item_teach_comment {
	@XMLid(R.id.imageViewIcon)
	ImageView imageViewIcon = null;
	@XMLid(R.id.textViewName)
	TextView textViewName = null;
	@XMLid(R.id.ratingBar1)
	RatingBar ratingBar1 = null;
	@XMLid(R.id.textViewInfo1)
	TextView textViewInfo1 = null;
	public static IListViewItem<BaseComment> showItem(final Context act)
	{
		IListViewItem<BaseComment> rule = new IListViewItem<BaseComment>()
		{
			public View run(ListViewEx<BaseComment> lve,View vi,int index)
			{
				if(vi==null)
				{
					vi = LayoutInflater.from(lve.getContext()).inflate(R.layout.item_teach_comment, null);
					vi.setTag(new Item_teach_comment(vi));
				}
				final Item_teach_comment m = (Item_teach_comment)vi.getTag();
				final BaseComment dat = lve.get(index);
				// Both avatar calls target the same ImageView: first the one chosen by sex, then
				// the one from avatar_file with the context and uid.
				Ele.setAvatar(dat.sex, m.imageViewIcon);
				Ele.setAvatar(dat.avatar_file, m.imageViewIcon, act, dat.uid);
				// The name and the DateUtil.getTime text of dat.time are separated by two spaces.
				m.textViewName.setText(dat.user_name+"  "+DateUtil.getTime(dat.time));
				// rank is cast to float for setRating; how it is drawn depends on the bar's own
				// star count and step size.
				m.ratingBar1.setRating((float) dat.rank);
				m.textViewInfo1.setText(dat.comment);
				return vi;
			}
		};
		return rule;
	}
	public static ListViewEx<BaseComment> newListViewEx(final Context act,ListView lv)
	{
		final ListViewEx<BaseComment> lve = new ListViewEx<BaseComment>(act,lv,showItem(act));
		lve.onItemClick = new IListItem()
		{
			@Override
			public void run(int index, View vi) throws Exception 
			{
				Item_teach_comment tag = (Item_teach_comment)vi.getTag();
				final BaseComment comment = lve.get(index);
			}
		};
		lve.onItemLongClick = new IListItemBool()
		{
			@Override
			public boolean run(int index, View vi) throws Exception 
			{
				Item_teach_comment tag = (Item_teach_comment)vi.getTag();
				final BaseComment comment = lve.get(index);
				return false;
			}
		};
		return lve;
	}
	public Item_teach_comment(View vi)
	{
		Sys.initView(this,vi);
	}
}
