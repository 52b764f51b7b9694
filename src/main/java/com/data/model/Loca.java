/*
 * Holds one shared location client that takes a fix, caches it in myPos, and serves distance
 * helpers from it. init creates and configures the client on the first start or stop. The listener
 * stores each fix, forwards it to onRecvLocation when set, and stops the client, so start is
 * needed again for a fresh position. Helpers take x as longitude and y as latitude, and return 0
 * or an empty string until a fix exists.
 */
package com.data.model;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.df.global.Sys;

public class Loca {
	static LocationClient mLocationClient = null;
	public static BDLocation myPos = null;
	public static BDLocationListener onRecvLocation = null;
	
	static BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			myPos = location;
			if( onRecvLocation!=null )onRecvLocation.onReceiveLocation(location);
			// Stopping after the first callback turns the periodic scan into a single fix per
			// start call.
			Loca.stop();
		}
	};
	
	public static void start()
	{
		init();
		mLocationClient.start();
	}
	
	public static void stop()
	{
		init();
		mLocationClient.stop();
	}
	
	static void init()
    {
		if (mLocationClient==null)
        {
			LocationClientOption option ;
            mLocationClient = new LocationClient(Sys.appContext);
            option = new LocationClientOption();
            
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式

            option.setCoorType("bd09ll");//返回的定位结果是百度经纬度

            option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms

            option.setIsNeedAddress(true);//返回的定位结果包含地址信息

            option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(locationListener);//注册监听函数

        }
    }
	
	public static double getDistance(double x1, double y1, double x2, double y2)
	{
		// LatLng takes latitude first, so y is passed before x.
		LatLng ll1 = new LatLng(y1, x1);
        LatLng ll2 = new LatLng(y2, x2);
        
        return DistanceUtil.getDistance(ll1, ll2);
	}
	
	public static double getMyDistance(double x, double y)
	{
		if( myPos==null ) return 0;
		// A non-positive longitude counts as no position and yields 0 instead of a distance.
		if( x<=0 ) return 0;
		return getDistance(x, y, myPos.getLongitude(), myPos.getLatitude());
	}
	
	public static String getDistanceStr(double x1, double y1, double x2, double y2)
	{
		String s="";
		
		LatLng ll1 = new LatLng(y1, x1);
        LatLng ll2 = new LatLng(y2, x2);
        
        double distance = DistanceUtil.getDistance(ll1, ll2);
        
        // Example: 850 m formats as 850米, while 2345 m becomes 2.345 and formats as 2.3千米.
        if( distance<1000 ) {
        	s=String.format("%.0f米", distance);
        }else {
        	distance = distance/1000;
        	s=String.format("%.1f千米", distance);
        }
        
        return s;
	}
	
	public static String getMyDistanceStr(double x, double y)
	{
		if( myPos==null ) return "";
		if( x<=0 ) return "";
		return "   " + getDistanceStr(x, y, myPos.getLongitude(), myPos.getLatitude());
	}
}
