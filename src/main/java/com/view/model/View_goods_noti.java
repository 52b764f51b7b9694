/*
 * Shows recent gift notices in a rolling container. list_noti either fetches Present records or
 * reuses the last fetched list, then adds one inflated View_goods_noti per record to a new
 * RollNotify on the given layout. The fetched list and its fetch time are static, so every caller
 * shares one cache.
 */
package com.view.model;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.IDataListRes;
import com.data.model.Present;
import com.df.global.RollNotify;
import com.df.global.Sys;
import com.df.global.XMLid;
import com.tellarix.xueba.R;

import java.util.ArrayList;

public class View_goods_noti {
	@SuppressWarnings("unused")
	View viewView_goods_noti=null;
	Context mCont=null;
	@XMLid(R.id.textViewSend)  TextView textViewSend  =null;
	@XMLid(R.id.textViewAction)    TextView textViewAction    =null;
	@XMLid(R.id.textViewRecv)       TextView textViewRecv       =null;
	@XMLid(R.id.textViewGoods)  	TextView textViewGoods  	=null;
	public View_goods_noti(Context cont,Present p) {
		super();
		viewView_goods_noti=LayoutInflater.from(cont).inflate(R.layout.view_goods_noti, null);
		mCont=cont;
		initView(viewView_goods_noti);

		textViewSend.setText(p.user_name);
		textViewRecv.setText(p.target_name);
		textViewGoods.setText(p.name);
	}
	/**
	 * Uptime in ms of the last good fetch; 0 together with a null list makes the first call fetch.
	 */
	static long timeBuf=0;
	static ArrayList<Present> listBuf;
	public static void list_noti(final Context cont,final RelativeLayout rela){
		// The cache holds for 30 seconds of uptime: fetched at 100000 and called at 120000 gives
		// 20000, so the list is reused.
		if(SystemClock.uptimeMillis()-timeBuf<30000 && listBuf!=null){
	        RollNotify rn=new RollNotify(rela);//创建一个滚动容器
			for(Present p : listBuf){
				View_goods_noti vg=new View_goods_noti(cont,p);
		        rn.add(vg.getView());//把该view加入滚动容器内
			}
		}else{
			Present.getList(5, 0, new IDataListRes<Present>(){
				@Override
				public void run(ArrayList<Present> list, String msg, int status) {
					// On a negative status nothing is shown, and the cache keeps its old list and
					// time.
					if(status>=0){
						listBuf=list;
						timeBuf=SystemClock.uptimeMillis();

				        RollNotify rn=new RollNotify(rela);//创建一个滚动容器

						for(Present p : list){
							View_goods_noti vg=new View_goods_noti(cont,p);
					        rn.add(vg.getView());//把该view加入滚动容器内
						}
					}
				}
			});
		}
	}
	public View getView(){
		return viewView_goods_noti;
	}
	void initView(View vi) {
		Sys.initView(this, vi);
	}
}
