/*
 * Drives a Baidu map panel for finding teachers. initMap lazily places a MapView beneath the other
 * children of a RelativeLayout, centres it on the stored position and asks Loca for one fresh fix.
 * initTeacher places one marker per teacher that has coordinates. Tapping a marker highlights it,
 * fills the bottom info bar and pans to it, and tapping the bar opens that teacher's page. Methods
 * that use mBaiduMap need initMap to have run first.
 */
package com.view.model;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.data.model.Ele;
import com.data.model.Loca;
import com.data.model.Teacher;
import com.df.global.Sys;
import com.df.global.Var;
import com.df.global.XMLid;
import com.tellarix.xueba.ActivityTeacherInfo;
import com.tellarix.xueba.R;

import java.util.ArrayList;

public class View_map {
	BaiduMap mBaiduMap=null;
	@SuppressWarnings("unused")
	View viewView_map=null;
	Context mCont=null;
	public MapView mapView=null;

	@XMLid(R.id.viewBotInfo)  LinearLayout viewInfo  =null;
	@XMLid(R.id.imageViewIcon)  ImageView imageViewIcon  =null;
	@XMLid(R.id.textViewInfo)  TextView textViewInfo  =null;
	@XMLid(R.id.buttonMyPos)  Button buttonMyPos  =null;
	@XMLid(R.id.viewMore)  public Button viewMore  =null;

	BitmapDescriptor markNormal 		= BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_mark);
	BitmapDescriptor markSelected 		= BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_focuse_mark);
	Marker currentSelect=null;


	/**
	 * Only one marker shows the selected icon: the new one takes it and the previous one, if any,
	 * reverts, while tapping the current one changes nothing.
	 */
	void setSelect(Marker mk){
		if(mk!=currentSelect){
			mk.setIcon(markSelected);
			if(currentSelect!=null)
				currentSelect.setIcon(markNormal);
			currentSelect=mk;
		}
	}
	Marker addIcon(double x,double y){
		// LatLng takes latitude first, so x is longitude and y is latitude throughout this class.
		LatLng point = new LatLng(y, x);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
            .position(point)
            .icon(markNormal);
        //在地图上添加Marker，并显示
        return (Marker)(mBaiduMap.addOverlay(option));
	}


	Sys.OnClickListener on_buttonMyPos_click=new Sys.OnClickListener(){
		@Override
		public void run(View vi) {
			InitMyPos(Loca.myPos);
			RePos();
		}
	};
	void initView(View vi) {
		Sys.initView(this, vi);

		buttonMyPos.setOnClickListener(on_buttonMyPos_click);
		viewInfo.setVisibility(View.INVISIBLE);
		viewMore.setVisibility(View.GONE);
	}
	public View_map(Context cont,View vi) {
		super();
		viewView_map=vi;
		mCont=cont;
		initView(vi);
	}
	public void initMap(){
		// The map view is created only once; index 0 puts it below the info bar and buttons
		// already in the layout, which must be a RelativeLayout.
		if(mapView==null){
			mapView=new MapView(mCont);
			((RelativeLayout)viewView_map).addView(mapView, 0);
			mBaiduMap=mapView.getMap();
		    mBaiduMap.setMyLocationEnabled(true);

			InitMyPos(Loca.myPos);

			RePos();
		}

		// The info bar is hidden on every call, including calls after the map already exists.
		viewInfo.setVisibility(View.INVISIBLE);
	}
	public void initTeacher(final ArrayList<Teacher> list){
		initMap();


        //定义Maker坐标点
		if(list!=null){

			mBaiduMap.clear();
			// i counts every teacher, skipped ones included, so each marker title is that
			// teacher's index in list; with [A at gps_x 0, B], B's marker gets title 1.
			int i=0;
			for(final Teacher t:list){
				i++;
				// A non-positive longitude counts as no position and gets no marker.
				if(t.gps_x<=0)
					continue;
		        Marker marker=addIcon(t.gps_x,t.gps_y);
		        marker.setTitle(""+(i-1));
			}
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker arg0) {
					int i=Integer.parseInt(arg0.getTitle());
					// Returning false leaves the tap unhandled when the title index falls outside
					// the list.
					if(i>=list.size())
						return false;
					else{
						setSelect(arg0);
						Teacher t=list.get(i);
						showTeacherInfo(t);
						moveMap(t.gps_x,t.gps_y);
						return true;
					}
				}
			});

		}
	}
	void RePos(){
		// The listener removes itself after its first fix, so each RePos gives at most one map
		// update through it.
		Loca.onRecvLocation=new BDLocationListener(){
			@Override
			public void onReceiveLocation(BDLocation arg0) {
				InitMyPos(arg0);
				Loca.onRecvLocation=null;
			}
		};
		Loca.start();
	}
	void InitMyPos(BDLocation location){
		// A null location, such as before any fix, leaves the map as it is.
		if(location!=null){
			double x=location.getLongitude();
			double y=location.getLatitude();
		    MyLocationData locData = new MyLocationData.Builder()
		    .accuracy(location.getRadius())
			.direction(location.getDirection())
		    .latitude(y)
		    .longitude(x).build();
		    mBaiduMap.setMyLocationData(locData);
		    moveMap(x,y);
		}
	}
	void showTeacherInfo(final Teacher t){
		viewInfo.setVisibility(View.VISIBLE);
		Ele.setAvatar(t.sex, imageViewIcon);
		Ele.setAvatar(t.avatar_file, imageViewIcon);
		String len=Loca.getMyDistanceStr(t.gps_x,t.gps_y);
		// id_sort indexes id_sort_str directly, so it must lie within that array.
		textViewInfo.setText(t.user_name+"\r\n"+Var.getSex(t.sex)+" | "+Teacher.id_sort_str[t.id_sort]+len);

		viewInfo.setOnClickListener(new Sys.OnClickListener(){
			@Override
			public void run(View vi) throws Exception {
				ActivityTeacherInfo.create(mCont,t.tid);
			}
		});
	}
	void moveMap(double x,double y){
		LatLng ll = new LatLng(y,x);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}
}
