/*
 * Renders teacher rows and opens a teacher's detail on tap. showItem fills a reused item_teacher
 * view from a Teacher. It sets the avatar and name, a line with sex, id-sort label and distance, a
 * subject line and a price line built from tutor_info, a member badge and the rank. newListViewEx
 * binds this renderer to a ListView and passes the tapped teacher's tid to
 * ActivityTeacherInfo.create.
 */
package com.view.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.Loca;
import com.data.model.Teacher;
import com.data.model.Tutor;
import com.data.model.TutorInfo;
import com.df.global.ListViewEx;
import com.df.global.ListViewEx.IListItem;
import com.df.global.ListViewEx.IListItemBool;
import com.df.global.ListViewEx.IListViewItem;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityTeacherInfo;
import com.tellarix.xueba.R;

/**
 * 老师列表条目
 */
public class Item_teacher {
	@XMLid(R.id.imageViewAvatar)
	ImageView imageViewAvatar = null;
	@XMLid(R.id.textViewName)
	TextView textViewName = null;
	@XMLid(R.id.textViewInfo1)
	TextView textViewInfo1 = null;
	@XMLid(R.id.textViewInfo2)
	TextView textViewInfo2 = null;
	@XMLid(R.id.ratingBar1)
	RatingBar ratingBar1 = null;
	@XMLid(R.id.textViewMem)
	View textViewMem = null;
	@XMLid(R.id.textViewCourse)
	TextView textViewCourse = null;
	public static IListViewItem<Teacher> showItem(final Context act)
	{
		IListViewItem<Teacher> rule = new IListViewItem<Teacher>()
		{
			public View run(ListViewEx<Teacher> lve,View vi,int index)
			{
				if(vi==null)
				{
					vi = LayoutInflater.from(lve.getContext()).inflate(R.layout.item_teacher, null);
					vi.setTag(new Item_teacher(vi));
				}
				final Item_teacher m = (Item_teacher)vi.getTag();
				final Teacher dat = lve.get(index);
				Ele.setAvatar(dat.sex, m.imageViewAvatar);
				Ele.setAvatar(dat.avatar_file, m.imageViewAvatar, act, dat.uid);
				m.textViewName.setText(dat.user_name);
				String len = Loca.getMyDistanceStr(dat.gps_x, dat.gps_y);
				// id_sort indexes Teacher.id_sort_str, so it must lie within that array; the
				// distance text is appended with no separator.
				m.textViewInfo1.setText(Var.getSex(dat.sex)+"  "+Teacher.id_sort_str[dat.id_sort]+len);
				String cs = "科目:";
				String price = "";
				
				// There is one flag per teach mode, so each mode's price is listed once even when
				// several tutor_info entries share it; teach_mode must be 0 or 1 to index this
				// array and Teacher.mode.
				boolean[] mode = new boolean[2];
				for(TutorInfo ti : dat.tutor_info)
				{
					String newCs = Tutor.getTypeName(ti.type_id)+Tutor.getSubjectName(ti.subject_id);
					// Duplicates are found by a substring test on the whole line, so names X, Y, X
					// yield the label followed by "X  Y  ". A name contained in an earlier name is
					// also skipped.
					if(!cs.contains(newCs))
					{
						cs +=newCs+"  ";
					}
					if(!mode[ti.teach_mode])
					{
						mode[ti.teach_mode] = true;
						// With entries of mode 1 and then mode 0, the mode-1 price comes first,
						// then six spaces, then the mode-0 price; each price is the mode label, ￥,
						// the price and the per-hour unit.
						if(price.length()>0)price+="      ";
						price+=Teacher.mode[ti.teach_mode]+"￥"+ti.price+"元/小时";
					}
				}
				m.textViewInfo2.setText(price);
				m.textViewCourse.setText(cs);
				// An is_member above zero shows the badge. Zero or a negative value makes it
				// INVISIBLE, which keeps its layout space, unlike GONE.
				if(dat.is_member>0)
				{
					m.textViewMem.setVisibility(View.VISIBLE);
				}
				else
					m.textViewMem.setVisibility(View.INVISIBLE);
				m.ratingBar1.setRating((float) dat.rank);
				
				return vi;
			}
		};
		return rule;
	}
	public static ListViewEx<Teacher> newListViewEx(final Context act,ListView lv)
	{
		final ListViewEx<Teacher> lve = new ListViewEx<Teacher>(act,lv,showItem(act));
		lve.onItemClick = new IListItem()
		{
			@Override
			public void run(int index, View vi) throws Exception 
			{
				Item_teacher tag = (Item_teacher)vi.getTag();
				final Teacher dat = lve.get(index);
				// Only the teacher's tid is handed to ActivityTeacherInfo.create, together with
				// the context given to newListViewEx.
				ActivityTeacherInfo.create(act, dat.tid);	
			}
		};
		lve.onItemLongClick = new IListItemBool()
		{
			@Override
			public boolean run(int index, View vi) throws Exception 
			{
				Item_teacher tag = (Item_teacher)vi.getTag();
				final Teacher teacher = lve.get(index);
				return false;
			}
		};
		return lve;
	}
	public Item_teacher(View vi)
	{
		Sys.initView(this,vi);
	}
}
