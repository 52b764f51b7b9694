/*
 * Lists shop goods in a grid, fetched by Goods.getList for the category held in type (1 or 2,
 * chosen with the radio group), and shows the user's coin balance on every resume. initView binds
 * the views, wires the buttons, then calls initList and initData, the two hooks that
 * ActivityPresent overrides. When the screen is started with a selection callback, a tapped good
 * opens Dialog_goods. Once the dialog's onActionOK runs, the screen closes and returns a UserGoods
 * built from the good and the dialog's userGoodsId. In that mode the goods button opens the
 * present screen instead of the user's goods.
 */
package com.tellarix.xueba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.Goods;
import com.data.model.IDataListRes;
import com.data.model.UserGoods;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.df.global.XMLid;
import com.view.model.Item_goods;
import com.view.model.View_goods_noti;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.Dialog_goods;

import java.util.ArrayList;

public class ActivityShop extends SysActivity {
	/**
	 * Raw type so that the ActivityPresent subclass can fill it with UserGoods rows; items are
	 * cast where they are used.
	 */
	ListViewEx lve;
	/**
	 * Category sent to Goods.getList: 1 when radiot0 is checked, 2 for any other button.
	 */
	int type=1;
	
	public static void create(Context cont){
		cont.startActivity(new Intent(cont,ActivityShop.class));
	}
	
	public static void create(Context cont,Ifunc1<UserGoods> selRes){
		Sys.startAct(cont, ActivityShop.class,new Ifunc1<ActivityShop>() {
			@Override
			public void run(ActivityShop res) {
				res.selectRes=selRes;
			}
		});
	}
	
	Ifunc1<UserGoods> selectRes=null;
	@XMLid(R.id.titleView)
	View titleView=null;
	@XMLid(R.id.textViewTitle)
	TextView textViewTitle=null;
	@XMLid(R.id.buttonGoods)
	Button buttonGoods=null;
	@XMLid(R.id.textViewNumber)
	TextView textViewNumber=null;
	@XMLid(R.id.buttonAddress)
	LinearLayout buttonAddress=null;
	@XMLid(R.id.gridViewGoods)
	GridView gridViewGoods=null;
	@XMLid(R.id.bottom_info)
	RelativeLayout bottom_info=null;
	@XMLid(R.id.viewGoodsType)
	LinearLayout viewGoodsType=null;
	@XMLid(R.id.radioGroupType)
	RadioGroup radioGroupType=null;

	Sys.OnClickListener on_buttonMyGoods_click=new Sys.OnClickListener(){
		@Override
		public void run(View vi) {
			ActivityMyGoods.create(ActivityShop.this);
		}
	};
	
	/**
	 * Closes this screen and passes selectRes on to the present screen, so one callback can
	 * receive either a newly bought good or one the user already owns.
	 */
	Sys.OnClickListener on_buttonPresentGoods_click=new Sys.OnClickListener(){
		@Override
		public void run(View vi) throws Exception {
			finish();
			ActivityPresent.create(ActivityShop.this,selectRes);
		}
	};
	
	Sys.OnClickListener on_buttonAddress_click=new Sys.OnClickListener() {
		@Override
		public void run(View vi) {
			Sys.startAct(ActivityShop.this, ActAddress.class);
		}
	};
	
	Sys.OnClickListener on_viewGoodsType_click=new Sys.OnClickListener() {
		public void run(View vi) {
		}
	};
	
	Sys.OnRadioCheckedChanged on_radioGroupType_CheckedChange=new Sys.OnRadioCheckedChanged(){
		// Any change of checked button refetches the grid for the new category.
		public void run(RadioGroup group, int radioId) {
			if(radioId==R.id.radiot0){
				type=1;
			}else{
				type=2;
			}
			initData();
		}
	};
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
	}
	
	void initList(){
		lve=Item_goods.newListViewEx(this,gridViewGoods);
		if(selectRes!=null){
			lve.onItemClick=new ListViewEx.IListItem() {
				public void run(int index, View vi) throws Exception {
					final Goods dat=(Goods) lve.get(index);
					Dialog_goods dg=new Dialog_goods(ActivityShop.this,dat);
					dg.onActionOK=new Runnable() {
						@Override
						public void run() {
							finish();
							// The returned UserGoods is built here from the good's fields, and its
							// id comes from the dialog after the action completes.
							UserGoods ug=new UserGoods();
							ug.goods_id=dat.gid;
							ug.img=dat.img;
							ug.name=dat.name;
							ug.id=dg.userGoodsId;
							selectRes.run(ug);
						}
					};
					dg.show();
				}
			};
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateIntegral();
	}
	
	public void updateIntegral(){
		textViewNumber.setText("我的金币:"+Var.user.integral);
	}
	
	void initData(){
		DialogLoad dl=new DialogLoad(this);dl.show();
		Goods.getList(type,new IDataListRes<Goods>() {
			public void run(ArrayList<Goods> list, String msg, int status) {
				dl.close();
				// On failure the grid keeps its previous rows.
				if(status<0){
					Global.msg(msg);return;
				}
				// Cleared only after a successful response, so switching category replaces the
				// rows rather than adding to them.
				lve.clear();
				lve.addList(list);
			}
		});
	}
	
	/**
	 * Called by ActivityPresent, which has no use for the address button, the goods button or the
	 * category bar.
	 */
	void hideButton(){
		buttonAddress.setVisibility(View.GONE);
		buttonGoods.setVisibility(View.GONE);
		viewGoodsType.setVisibility(View.GONE);
	}
	
	@Override
	protected void initView() {
		// initList has to run before initData, because initData's callback writes into lve.
		Sys.initView(ActivityShop.class,this,this);
		if(selectRes!=null){
			viewGoodsType.setVisibility(View.GONE);
			buttonAddress.setVisibility(View.GONE);
			buttonGoods.setOnClickListener(on_buttonPresentGoods_click);
		}else{
			buttonGoods.setOnClickListener(on_buttonMyGoods_click);
		}
		// The address listener is attached even in selection mode, where the button has just been
		// hidden.
		buttonAddress.setOnClickListener(on_buttonAddress_click);
		radioGroupType.setOnCheckedChangeListener(on_radioGroupType_CheckedChange);
		Ele.setBack(this,titleView);
		initList();
		initData();
		View_goods_noti.list_noti(this,bottom_info);
	}
}
