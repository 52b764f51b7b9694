/*
 * Runs HTTP POST requests off the UI thread and reports the parsed results back on it. The three
 * overloads differ in which ParseJson method reads the reply and which field they pass on: raw
 * data, a single model or a list. In each one, a failed request or an unparseable reply sets
 * status -1 and a fixed network message, and an unparseable reply is also written to the log.
 */
package com.data.model;

import com.df.global.Global;
import com.df.global.ParseJson;
import com.alrebex.http.Http;

import org.apache.http.message.BasicNameValuePair;

public class Async {
	
	public static void getData(final IDataRes res,final String url, final BasicNameValuePair ... params){
		
		Global.run(new Runnable() {
			
			@Override
			public void run() {
				// UserInfo only serves as the parse class; this overload passes p.data on, not a
				// model.
				final ParseJson<UserInfo> p = new ParseJson<UserInfo>(UserInfo.class);
				try {
					// If the post throws, parsing is skipped and the outer catch sets status and
					// msg.
					String jso = Http.post(url, params);
					try {
						p.GetData(jso);
					} catch (Exception e) {
						p.status=-1;
						p.msg="网络异常.";
						Global.writeLog(jso);
					}
				} catch (Exception e) {
					p.status=-1;
					p.msg="网络异常.";
				}
				Global.runOnUi(new Runnable() {
					
					@Override
					public void run() {
						// A null callback is allowed; the request still runs and its result is
						// dropped.
						if(res!=null){
							res.run(p.data, p.msg, p.status);
						}
					}
				});
			}
		});
	
	}
	
	public static <T> void getData(final IDataModRes<T> res,final String url,final Class<T> clas, final BasicNameValuePair ... params){
		Global.run(new Runnable() {
			
			@Override
			public void run() {
				final ParseJson<T> p = new ParseJson<T>(clas);
				try {
					String jso=Http.post(url, params);
					try {
						p.GetDataMod(jso);
					} catch (Exception e) {
						p.status=-1;
						p.msg="网络异常.";
						Global.writeLog(jso);
					}
				} catch (Exception e) {
					p.status=-1;
					p.msg="网络异常.";
				}
				// When parsing leaves no model, a default one from the no-argument constructor is
				// passed on instead, so callers receive an object even with status -1, unless
				// newInstance itself fails.
				if(p.dataMod==null){
					try {
						p.dataMod=clas.newInstance();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Global.runOnUi(new Runnable() {
					
					@Override
					public void run() {
						if(res!=null){
							res.run(p.dataMod, p.msg, p.status);
						}
					}
				});
			}
		});
		
	}
	
	public static <T> void getData(final IDataListRes<T> res,final String url,final Class<T> clas, final BasicNameValuePair ... params){
		Global.run(new Runnable() {
			
			@Override
			public void run() {
				final ParseJson<T> p = new ParseJson<T>(clas);
				try {
					String jso=Http.post(url, params);
					try {
						p.GetDataList(jso);
					} catch (Exception e) {
						p.status=-1;
						p.msg="网络异常.";
						Global.writeLog(jso);
					}
				} catch (Exception e) {
					p.status=-1;
					p.msg="网络异常.";
				}
				// Lists get no such fallback; dataList is passed on as parsing left it.
				Global.runOnUi(new Runnable() {
					
					@Override
					public void run() {
						if(res!=null){
							res.run(p.dataList, p.msg, p.status);
						}
					}
				});
			}
		});
		
	}
}
