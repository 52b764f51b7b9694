package com.df.global;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's reply envelope {status, msg, data}. Unlike JsonRes it does not throw on a
 * negative status: the caller reads status and msg afterwards. It throws only when the text is not
 * an envelope, or when a successful reply carries data of the wrong JSON type.
 *
 * @param <T> the model that data (or each element of it) is mapped to, by Sys.json2obj
 */
public class ParseJson<T> {
	public int status = -1;
	public String msg = "";
	/** data as text: a string as it is, an object or array as its JSON text, null as "". */
	public String data = "";
	/** data read as one T (GetDataMod); null when there is none. */
	public T dataMod = null;
	/** data read as a list of T (GetDataList); empty, never null. */
	public ArrayList<T> dataList = new ArrayList<T>();

	Class<T> mClass;
	Object mData;

	public ParseJson(Class<T> clas) {
		mClass = clas;
	}

	/** Maps a JSON object onto a new instance of the class; the same function as Sys.json2obj. */
	public static <X> X Object2T(Class<X> clas, JSONObject obj) {
		return Sys.json2obj(clas, obj);
	}

	/** Reads status, msg and data as text. */
	public void GetData(String json) throws Exception {
		JSONObject j = new JSONObject(json);
		// getInt throws when status is missing or not a number, i.e. the text is not an envelope.
		status = j.getInt("status");
		msg = j.optString("msg", "");
		// True both for a missing data field and for JSON null.
		if (j.isNull("data")) {
			mData = null;
			data = "";
		} else {
			mData = j.get("data");
			// A string comes as it is; an object or array comes as its JSON text.
			data = j.getString("data");
		}
	}

	/** As GetData, then data as one T. */
	public void GetDataMod(String json) throws Exception {
		GetData(json);
		dataMod = null;
		Object d = mData;
		// An object sent as JSON text inside a string is parsed too.
		if (d instanceof String && ((String) d).trim().startsWith("{")) {
			d = new JSONObject((String) d);
		}
		if (d instanceof JSONObject) {
			dataMod = Object2T(mClass, (JSONObject) d);
		} else if (status >= 0 && d != null && !"".equals(d)) {
			throw new Exception("data is not an object: " + data);
		}
	}

	/** As GetData, then data as a list of T. */
	@SuppressWarnings("unchecked")
	public void GetDataList(String json) throws Exception {
		GetData(json);
		dataList = new ArrayList<T>();
		Object d = mData;
		if (d instanceof String && ((String) d).trim().startsWith("[")) {
			d = new JSONArray((String) d);
		}
		if (d instanceof JSONArray) {
			JSONArray arr = (JSONArray) d;
			for (int i = 0; i < arr.length(); i++) {
				Object o = arr.get(i);
				if (o instanceof JSONObject) {
					T item = Object2T(mClass, (JSONObject) o);
					// An element whose mapping gives null is skipped.
					if (item != null) {
						dataList.add(item);
					}
				} else if (mClass == String.class && o != JSONObject.NULL) {
					dataList.add((T) o.toString());
				}
			}
		} else if (status >= 0 && d != null && !"".equals(d)) {
			throw new Exception("data is not a list: " + data);
		}
	}
}
