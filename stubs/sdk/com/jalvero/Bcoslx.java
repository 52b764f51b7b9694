/*
 * Stand-in for the ad-wall ("积分墙") SDK's entry point Bcoslx. There is no ad server here: the
 * wall offers only what a test adds with addOffer(...), and nothing otherwise. Lists and results
 * reach the listeners on the main thread, as the app's code expects:
 * - getList(ctx, page, count, l): the download offers (AdType.ADLIST), `count` per page from
 *   page 1, as HashMaps with the keys TaskDown reads ("" for keys the offer does not give);
 * - getTaskAdList(ctx, l): the task offers (sign, time, install) as HashMaps with the keys
 *   TaskDeep reads, task_type 0/1/2 following the offer's AdType; with none, getAdListFailed
 *   ("未能获取列表"), which the app keeps silent;
 * - download(ctx, id, type, l): runs the offer (a download offer is found by its "name", a task
 *   by its "task_id"): the offer is done, leaves the wall, is recorded for the current user
 *   (getCompleted(), with the user id and app key set before), and the listener gets aPS(name, text, score), the app then shows
 *   "恭喜你,成功获取<name>的奖励金币"; an unknown or finished offer gives aPF(message).
 * The SDK internals in this package that need the missing AdManager stay out of the build.
 */
package com.jalvero;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bcoslx {
	/** The keys of a download offer (what TaskDown reads). */
	static final String[] DOWN_KEYS = { "icon", "text", "cate", "task_count", "pack_name", "number", "ver", "size",
			"share_number", "all_down_count", "name", "money", "description", "setup_tips", "thumbnail" };
	/** The keys of a task offer (what TaskDeep reads). */
	static final String[] TASK_KEYS = { "icon", "text", "cate", "pack_name", "number", "ver", "size", "name",
			"task_id", "task_type", "due_date" };

	private static class Offer {
		final AdType type;
		final int score;
		final HashMap<String, Object> fields;

		Offer(AdType type, int score, HashMap<String, Object> fields) {
			this.type = type;
			this.score = score;
			this.fields = fields;
		}

		String get(String key) {
			Object v = fields.get(key);
			return v == null ? "" : String.valueOf(v);
		}
	}

	private static final List<Offer> offers = new ArrayList<Offer>();
	private static final List<HashMap<String, Object>> completed = new ArrayList<HashMap<String, Object>>();
	private static String appKey = null;
	private static String userId = null;
	private static int nextTaskId = 1;

	public static void initGoogleContext(Activity activity, String key) {
		if (activity == null || key == null || key.length() == 0)
			throw new IllegalArgumentException("initGoogleContext needs an Activity and an app key");
		appKey = key;
	}

	public static void setCurrentUserID(String id) {
		userId = id;
	}

	/**
	 * Test hook: puts an offer on the wall. type ADLIST is a download offer, the others are tasks;
	 * fields are the offer's keys (see DOWN_KEYS / TASK_KEYS), score the coins it gives.
	 */
	public static synchronized void addOffer(AdType type, int score, Map<String, ?> fields) {
		if (type == null)
			throw new IllegalArgumentException("type is null");
		String[] keys = type == AdType.ADLIST ? DOWN_KEYS : TASK_KEYS;
		HashMap<String, Object> f = new HashMap<String, Object>();
		for (String k : keys)
			f.put(k, "");
		if (fields != null)
			for (Map.Entry<String, ?> e : fields.entrySet())
				if (e.getValue() != null)
					f.put(e.getKey(), e.getValue());
		if (type != AdType.ADLIST) {
			f.put("task_type", type == AdType.ADSIGNTASKLIST ? 0 : type == AdType.ADTIMETASKLIST ? 1 : 2);
			if ("".equals(f.get("task_id")))
				f.put("task_id", "T" + (nextTaskId++));
		}
		offers.add(new Offer(type, score, f));
	}

	/** Test hook: empties the wall and the record of finished offers. */
	public static synchronized void clearOffers() {
		offers.clear();
		completed.clear();
	}

	/** The finished offers, oldest first: the offer's keys plus "user_id", "app_key" and "score". */
	public static synchronized List<HashMap<String, Object>> getCompleted() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> m : completed)
			list.add(new HashMap<String, Object>(m));
		return list;
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void getList(Context context, int page, int count, final GetAdListListener listener) {
		final List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		synchronized (Bcoslx.class) {
			List<Offer> down = new ArrayList<Offer>();
			for (Offer o : offers)
				if (o.type == AdType.ADLIST)
					down.add(o);
			if (page >= 1 && count > 0) {
				for (int i = (page - 1) * count; i < down.size() && i < page * count; i++)
					result.add(new HashMap<String, Object>(down.get(i).fields));
			}
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.getAdListSucceeded(result);
			}
		});
	}

	public static void getTaskAdList(Context context, final GetAdTaskListListener listener) {
		final List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		synchronized (Bcoslx.class) {
			for (Offer o : offers)
				if (o.type != AdType.ADLIST)
					result.add(new HashMap<String, Object>(o.fields));
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (result.isEmpty())
					listener.getAdListFailed("未能获取列表");
				else
					listener.getAdListSucceeded(result);
			}
		});
	}

	public static void download(Context context, String id, AdType type, final OAPListener listener) {
		Offer found = null;
		synchronized (Bcoslx.class) {
			for (Offer o : offers) {
				if (o.type != type)
					continue;
				String key = type == AdType.ADLIST ? o.get("name") : o.get("task_id");
				if (key.equals(id)) {
					found = o;
					break;
				}
			}
			if (found != null) {
				offers.remove(found);
				HashMap<String, Object> done = new HashMap<String, Object>(found.fields);
				done.put("user_id", userId == null ? "" : userId);
				done.put("app_key", appKey == null ? "" : appKey);
				done.put("score", found.score);
				completed.add(done);
			}
		}
		final Offer offer = found;
		onMain(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (offer == null)
					listener.aPF("任务不存在或已完成");
				else
					listener.aPS(offer.get("name"), offer.get("text"), offer.score);
			}
		});
	}
}
