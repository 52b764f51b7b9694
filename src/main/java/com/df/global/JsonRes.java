/*
 * Parses a JSON reply holding status, msg and data. Malformed input is logged and rethrown as a
 * generic exception, and a negative status throws with msg.
 */
package com.df.global;

import org.json.JSONObject;

public class JsonRes{  
	public int status;
	public String msg = "";
	public String data = ""; 
	public JsonRes(String res)throws Exception{
		JSONObject j;
		try{
			j = new JSONObject(res);
			status=j.getInt("status");
			msg=j.getString("msg");
			data=j.getString("data");
		}catch(Exception e){ 
			Global.writeLog(e.toString()+res);
			throw new Exception("网络异常");
		}
		if(status<0){
			throw new Exception(msg);
		}
	} 
}
