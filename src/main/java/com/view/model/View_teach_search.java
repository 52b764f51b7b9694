/*
 * Holds the teacher-search filter state behind a drawer panel. Each filter row opens a picker
 * dialog, and the choice updates both a public field and that row's label. Grade and subject are
 * linked: picking a grade resets the subject and loads that grade's subject names and ids into two
 * parallel lists, which the subject picker reads. Reset restores every filter to its all value,
 * and OK closes the drawer and calls clearInit when the context is an ActivityTeach.
 */
package com.view.model;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.data.model.Tutor;
import com.df.global.Ifunc2;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityTeach;
import com.tellarix.xueba.R;
import com.alrebex.dialog.DialogSelect;
import com.alrebex.dialog.Dialog_select_input;

import java.util.ArrayList;

public class View_teach_search {
	@SuppressWarnings("unused")
	String[] ageStr={"全部","10-19","20-29","30-39","40-49","50-59","60以上"};
	/**
	 * ageI1 and ageI2 are the lower and upper bounds paired with ageStr by index, with -1 as no
	 * bound; the last entry is 60 with no upper limit.
	 */
	int[] ageI1={-1 ,10,20,30,40,50,60};
	int[] ageI2={-1 ,19,29,39,49,59,-1};
	String[] modeStr={"全部","网络","上门"};
	String[] typeStr={"全部","专业教师","大学生"};

	/**
	 * subjName and subjId are parallel, so the same index gives a subject's label and its id; the
	 * subject picker reads both with the tapped index.
	 */
	ArrayList<String> subjName=new ArrayList<String>();
	ArrayList<String> subjId=new ArrayList<String>();

	/**
	 * An id of 0 and a price bound of -1 mean no restriction on that filter.
	 */
	public String gradeId="0";
	public String subjectId="0";
	public String gradeName="全部";
	public String subjectName="全部";
	public int price1=-1;
	public int price2=-1;
	public int teachMode=0;//教学模式
	public int teachType=0;//老师类型
	
	@SuppressWarnings("unused")
	View viewView_teach_search=null;
	Context mCont=null;
	DrawerLayout mDrawer;
 
	@XMLid(R.id.textViewReset)  TextView textViewReset  =null;
	@XMLid(R.id.textViewOK)    TextView textViewOK    =null;
	@XMLid(R.id.buttonGrade)       LinearLayout buttonGrade       =null;
	@XMLid(R.id.textGrade)             TextView textGrade             =null;
	@XMLid(R.id.buttonSubject)         LinearLayout buttonSubject         =null;
	@XMLid(R.id.textSubject)         TextView textSubject  	      =null;
	@XMLid(R.id.buttonPrice)       LinearLayout buttonPrice       =null;
	@XMLid(R.id.textPrice)             TextView textPrice             =null;
	@XMLid(R.id.buttonMode) 				LinearLayout buttonMode        =null;
	@XMLid(R.id.textMode)             TextView textMode             =null;
	@XMLid(R.id.buttonType)             LinearLayout buttonType        =null;
	@XMLid(R.id.textType)             TextView textType             =null;
	@XMLid(R.id.textSearchCity)  public TextView textSearchCity  	=null;
	
	Sys.OnClickListener on_textViewReset_click=new Sys.OnClickListener(){

		@Override
		public void run(View vi) {
			clearAll();
		}};
		
	Sys.OnClickListener on_textViewOK_click=new Sys.OnClickListener(){
		@Override
		public void run(View vi) {
			mDrawer.closeDrawers();

			if(mCont instanceof ActivityTeach){
				((ActivityTeach)mCont).clearInit();
			}
		}
	};


	Sys.OnClickListener on_buttonGrade_click=new Sys.OnClickListener(){
		@Override
		public void run(View vi) {
			final DialogSelect rd=new DialogSelect(mCont,false);
			final String[] strArr=Tutor.getTypeArr();
			rd.showArr("选择年级:", strArr,new Sys.OnItemClickListener(){
				@Override
				public void run(AdapterView<?> arg0, View arg1, int index, long arg3)
						throws Exception {
					rd.dismiss();
					gradeId="0";
					// The name and label follow the tapped entry at once, while the id stays 0
					// unless a specific grade is resolved below.
					gradeName=strArr[index];
					textGrade.setText(strArr[index]);

					// Any grade change clears the chosen subject, since the subject list is loaded
					// per grade.
					subjectId="0";
					subjectName="全部";
					textSubject.setText(subjectName);
					// Entry 0 is the all choice, and grade data may not be loaded yet; both cases
					// fall back to the single all subject.
					if(index<1 || Tutor.tsArr==null)
						initSubject();
					else{
						// Dialog entry n maps to type entry n-1, so tapping entry 2 reads type 1.
						String id=Tutor.tsArr.type.get(index-1).tyid;
						gradeId=id;
						// The subject lists are swapped for this grade's lists only when this
						// callback runs.
						Tutor.getSubjectArr(id, new Ifunc2<ArrayList<String>, ArrayList<String>>(){
							@Override
							public void run(ArrayList<String> res, ArrayList<String> res2) {
								subjName=res;
								subjId=res2;
							}
						});
					}
				}
			});
		}
	};
	Sys.OnClickListener on_buttonSubject_click=new Sys.OnClickListener(){
		@Override
		public void run(View vi) {
			final DialogSelect rd=new DialogSelect(mCont,false);
			rd.showArr("选择科目:", subjName,new Sys.OnItemClickListener(){
				@Override
				public void run(AdapterView<?> arg0, View arg1, int arg2, long arg3)
						throws Exception {
					rd.dismiss();
					// The tapped position indexes both lists, so they must stay the same length.
					subjectId=subjId.get(arg2);
					subjectName=subjName.get(arg2);
					textSubject.setText(subjectName);
				}
			});
		}
	};
	Sys.OnClickListener on_buttonPrice_click=new Sys.OnClickListener(){
		@Override
		public void run(View vi) {
			final Dialog_select_input ds=new Dialog_select_input(mCont);
			ds.showNum(new Ifunc2<Integer,Integer>(){
				@Override
				public void run(Integer res, Integer res2) {
					price1=res;
					price2=res2;
					// The label follows the bounds: 100 and -1 show 100 and above, -1 and -1 show
					// all, and any other pair shows a range.
					if(res>=0 && res2<0)
						textPrice.setText(res+"以上");
					else if(res<0 && res2<0)
						textPrice.setText("全部");
					else
						textPrice.setText(res+" - "+res2);
				}
			},true);
		}
	};
	Sys.OnClickListener on_buttonMode_click=new Sys.OnClickListener(){
		@Override
		public void run(View vi) {
			final DialogSelect rd=new DialogSelect(mCont,false);
			rd.showArr("选择教学模式:", modeStr,new Sys.OnItemClickListener(){
				@Override
				public void run(AdapterView<?> arg0, View arg1, int arg2, long arg3)
						throws Exception {
					rd.dismiss();
					textMode.setText(modeStr[arg2]);
					// The stored mode is the tapped index, so 0 means all and the others follow
					// modeStr order; the type picker below works the same way with typeStr.
					teachMode=arg2;
				}
			});
		}
	};
	Sys.OnClickListener on_buttonType_click=new Sys.OnClickListener(){
		@Override
		public void run(View vi) {
			final DialogSelect rd=new DialogSelect(mCont,false);
			rd.showArr("选择教师类别:", typeStr,new Sys.OnItemClickListener(){
				@Override
				public void run(AdapterView<?> arg0, View arg1, int arg2, long arg3)
						throws Exception {
					rd.dismiss();
					textType.setText(typeStr[arg2]);
					teachType=arg2;
				}
			});
		}
	};
	public View_teach_search(Context cont,View vi,DrawerLayout drawer) {
		super();
		viewView_teach_search=vi;
		mCont=cont;
		mDrawer=drawer;
		initView(vi);
	}
	void initView(View vi) {
		Sys.initView(this, vi);

		buttonGrade.setOnClickListener(on_buttonGrade_click);
		buttonSubject.setOnClickListener(on_buttonSubject_click);
		buttonPrice.setOnClickListener(on_buttonPrice_click);
		buttonMode.setOnClickListener(on_buttonMode_click);
		buttonType.setOnClickListener(on_buttonType_click);

		textViewReset.setOnClickListener(on_textViewReset_click);
		textViewOK.setOnClickListener(on_textViewOK_click);
		// Seeds the subject lists so the picker has the all entry before any grade is chosen.
		initSubject();
	}
	void initSubject(){
		subjName.clear();
		subjId.clear();

		subjName.add("全部");
		subjId.add("0");
	}
	/**
	 * Restores the defaults the fields start with and updates every label to match.
	 */
	void clearAll() {
		gradeId="0";
		textGrade.setText("全部");

		subjectId="0";
		textSubject.setText("全部");

		gradeName="全部";
		subjectName="全部";

		price1=-1;
		price2=-1;
		textPrice.setText("全部");

		teachMode=0;//教学模式
		textMode.setText("全部");

		teachType=0;//老师类型
		textType.setText("全部");
	}
}
