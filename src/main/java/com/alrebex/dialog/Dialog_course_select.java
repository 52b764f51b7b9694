/*
 * Shows a three-column picker that filters grade, then subject, then course type from Grade.all,
 * dropped below an anchor view. Initial highlights come from the indices saved in LocalInfo.ins.
 * Clicks change only the adapters: each grade or subject click rebuilds the columns to its right
 * at index 0, and every click reports the three indices through the callback. Picking a type also
 * closes the dialog. Closing calls cancel, so the cancel listener turns the optional arrow back
 * and runs onCancel on every close.
 */
package com.alrebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.CourseType;
import com.data.model.Grade;
import com.data.model.LocalInfo;
import com.df.global.Ifunc3;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

import java.util.ArrayList;
import java.util.List;

public class Dialog_course_select
{
	Context mCont = null;
	public Dialog dialog;
	
	@XMLid(R.id.listGrade)
	ListView listGrade = null;
	@XMLid(R.id.listSubject)
	ListView listSubject = null;
	@XMLid(R.id.listType)
	ListView listType = null;

	/**
	 * Optional; when null, no rotate animation is played on open or close.
	 */
	ImageView mArrow;

	SelectAdapter gradeAdapter;
	SelectAdapter subjectAdapter;
	SelectAdapter typeAdapter;

	/**
	 * With Grade.all empty no adapters are created, and show then returns without displaying
	 * anything; onCancel is run without a null check, so it must not be null.
	 */
	public Dialog_course_select(final Context context, final ImageView view, final Runnable onCancel)
	{
		mCont = context;
		mArrow = view;
		if( mArrow!=null ){
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
			mArrow.startAnimation(animation);
		}
		dialog = new Dialog(context, R.style.dialog_subject);
		dialog.setContentView(R.layout.dialog_course_select);
		initView(dialog);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface p1) {
				if( mArrow!=null ){
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
					mArrow.startAnimation(animation);
				}
				onCancel.run();
			}
		});
		
		// Each level fetches its first chosen item, so every grade needs at least one subject. The
		// saved type index is not range-checked, so an index past the type list simply leaves no
		// row highlighted.
		if( Grade.all.size()>=1 ){
			gradeAdapter = new SelectAdapter(DialogSelect.listObj2Str(Grade.all));
			gradeAdapter.select = LocalInfo.ins.tutorGradeIndex;
			listGrade.setAdapter(gradeAdapter);
			
			// Saved indices, and the selections that show them, are reset to 0 when the lists have
			// shrunk, e.g. index 5 with 3 grades loads and selects grade 0.
			if( LocalInfo.ins.tutorGradeIndex>=Grade.all.size() ) LocalInfo.ins.tutorGradeIndex = gradeAdapter.select = 0;
			ArrayList<Grade.Subject>  subList = Grade.all.get(LocalInfo.ins.tutorGradeIndex).subject_list;
			
			subjectAdapter = new SelectAdapter(DialogSelect.listObj2Str(subList));
			subjectAdapter.select = LocalInfo.ins.tutorSubjectIndex;
			listSubject.setAdapter(subjectAdapter);
			
			if( LocalInfo.ins.tutorSubjectIndex>=subList.size() ) LocalInfo.ins.tutorSubjectIndex = subjectAdapter.select = 0;
			ArrayList<CourseType> typeList = subList.get(LocalInfo.ins.tutorSubjectIndex).list;
			
			typeAdapter = new SelectAdapter(DialogSelect.listObj2Str(typeList));
			typeAdapter.select = LocalInfo.ins.tutorTypeIndex;
			listType.setAdapter(typeAdapter);
		}
	}

	/**
	 * The callback receives grade, subject and type indices; it is fired on each column click, not
	 * only on the final type choice.
	 */
	public void show(View anchor, final Ifunc3<Integer,Integer,Integer> res)
	{
		if( Grade.all.size()<1 ){
			return;
		}
		listGrade.setOnItemClickListener(new Sys.OnItemClickListener(){
			@Override
			public void run(AdapterView<?> parent, View view, int index, long id) throws Exception 
			{
				// This guard relies on the constructor having built the adapters, which only
				// happens when Grade.all was non-empty.
				if( subjectAdapter!=null ){
					gradeAdapter.select = index;
					subjectAdapter.select = 0;
					typeAdapter.select = 0;

					gradeAdapter.notifyDataSetChanged();
					subjectAdapter.notifyDataSetChanged();
					typeAdapter.notifyDataSetChanged();
					
					if( gradeAdapter.select>=Grade.all.size() ) 
						gradeAdapter.select = 0;

					// The subject and type adapters are replaced with fresh ones whose select is
					// 0. For example, clicking grade 2 reports (2, 0, 0), and the range check
					// below can never trigger.
					ArrayList<Grade.Subject> subList = Grade.all.get( gradeAdapter.select ).subject_list;
					subjectAdapter = new SelectAdapter(DialogSelect.listObj2Str(subList));
					listSubject.setAdapter(subjectAdapter);
					if( subjectAdapter.select>=subList.size() ) 
						subjectAdapter.select = 0;

					ArrayList<CourseType> typeList = subList.get( subjectAdapter.select ).list;
					typeAdapter = new SelectAdapter(DialogSelect.listObj2Str(typeList));
					listType.setAdapter(typeAdapter);

					res.run(gradeAdapter.select, subjectAdapter.select, typeAdapter.select);
				}
			}
		});
		listSubject.setOnItemClickListener(new Sys.OnItemClickListener(){
			@Override
			public void run(AdapterView<?> parent, View view, int index, long id) throws Exception 
			{
				if( subjectAdapter!=null ){
					subjectAdapter.select = index;
					typeAdapter.select = 0;

					// Only the type column is rebuilt here; clicking subject 3 under grade 1
					// reports (1, 3, 0).
					ArrayList<Grade.Subject> subList = Grade.all.get( gradeAdapter.select ).subject_list;
					if( subjectAdapter.select>=subList.size() ) 
						subjectAdapter.select = 0;

					ArrayList<CourseType> typeList = subList.get( subjectAdapter.select ).list;
					typeAdapter = new SelectAdapter(DialogSelect.listObj2Str(typeList));
					listType.setAdapter(typeAdapter);
					
					subjectAdapter.notifyDataSetChanged();
					typeAdapter.notifyDataSetChanged();

					res.run(gradeAdapter.select, subjectAdapter.select, typeAdapter.select);
				}
			}
		});
		listType.setOnItemClickListener(new Sys.OnItemClickListener(){
			@Override
			public void run(AdapterView<?> parent, View view, int index, long id) throws Exception 
			{
				if( subjectAdapter!=null ){
					// close() cancels the dialog, so after a type pick the arrow turns back and
					// onCancel runs as well.
					typeAdapter.select = index;
					typeAdapter.notifyDataSetChanged();
					res.run(gradeAdapter.select, subjectAdapter.select, typeAdapter.select);
					close();
				}
			}
		});
		
		try{
			// place the dialog right below the anchor view
			Window win = dialog.getWindow();
		    // Top gravity makes y an offset from the top of the window area; getBottom is in the
		    // anchor's parent coordinates, e.g. 120 px puts the dialog's top 120 px down.
		    WindowManager.LayoutParams parm = win.getAttributes();
		    parm.gravity = Gravity.TOP;
		    parm.y = anchor.getBottom();
			win.setAttributes(parm);
			dialog.show();
		}
		catch(Exception ex){
		}
	}

	/**
	 * cancel fires the cancel listener before dismiss, and any exception is swallowed so repeated
	 * closes do nothing.
	 */
	public void close(){
		try {
			dialog.cancel();
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	void initView(Dialog view) {
		Sys.initView(this, view);
	}

	/**
	 * Highlights the single row whose position equals select; the row id is the position itself.
	 */
	public class SelectAdapter extends BaseAdapter
	{
		public int select = 0;
		public List<String> arrayKey = new ArrayList<>();
		
		public SelectAdapter(List<String> arr){
			arrayKey = arr;
		}
		
		public int getCount() {
			return arrayKey.size();
		}

		public Object getItem(int position) {
			return arrayKey.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Both background branches are set because a recycled row may still carry an earlier
			// highlight.
			if( convertView==null ){
				convertView = Sys.createView(R.layout.common_item_grade_select_dialog_grade);
			}
			
			TextView tv = (TextView) convertView.findViewById( R.id.ask_tv_grade_text );
			tv.setText( arrayKey.get(position) );
			
			if( position == select ){
				convertView.setBackgroundResource(R.color.homework_common);
			}
			else{
				convertView.setBackgroundResource(R.color.transparent);
			}
			return convertView;
		}
	}
}
