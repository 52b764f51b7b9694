/*
 * Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. The IWXAPI answers a
 * request as the WeChat app would: sendReq (once registerApp was called) checks a share request
 * (a message with a link), records it (getSentRequests() lets a test read it), and WeChat's
 * answer comes back the way the app expects it, by starting the app's
 * <package>.wxapi.WXEntryActivity with an intent carrying the response; that activity's
 * handleIntent then hands a SendMessageToWX.Resp to its onResp. The answer's errCode is
 * BaseResp.ErrCode.ERR_OK (0), or the integer in the system property "xueba.wx.errcode" when it
 * is set (e.g. -2, the user cancelled).
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final String PROP_ERRCODE = "xueba.wx.errcode";
	static final String EXTRA_APP_ID = "com.tencent.mm.sdk.resp.app_id";
	static final String EXTRA_ERRCODE = "com.tencent.mm.sdk.resp.errcode";
	static final String EXTRA_TRANSACTION = "com.tencent.mm.sdk.resp.transaction";

	private static final List<BaseReq> sent = new ArrayList<BaseReq>();

	/**
	 * This stub ignores checkSignature. In the WeChat SDK, it decides whether the API checks the
	 * WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		if (context == null)
			throw new IllegalArgumentException("createWXAPI needs a Context");
		return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
	}

	/** The requests WeChat accepted, oldest first. */
	public static List<BaseReq> getSentRequests() {
		synchronized (sent) {
			return new ArrayList<BaseReq>(sent);
		}
	}

	public static void clearSentRequests() {
		synchronized (sent) {
			sent.clear();
		}
	}

	private static class Api implements IWXAPI {
		private final Context app;
		private String appId;
		private String registered = null;

		Api(Context app, String appId) {
			this.app = app;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			if (id == null || id.length() == 0)
				return false;
			if (appId != null && appId.length() > 0 && !appId.equals(id))
				return false;
			appId = id;
			registered = id;
			return true;
		}

		@Override
		public void unregisterApp() {
			registered = null;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (registered == null || req == null)
				return false;
			// Any request other than a share is refused here. The WeChat SDK also sends other
			// requests, such as SendAuth.Req for sign-in.
			if (!(req instanceof SendMessageToWX.Req))
				return false;
			SendMessageToWX.Req r = (SendMessageToWX.Req) req;
			if (r.message == null || r.message.mediaObject == null)
				return false;
			String url = r.message.mediaObject.webpageUrl;
			if (url == null || url.length() == 0)
				return false;
			if (r.scene != SendMessageToWX.Req.WXSceneSession && r.scene != SendMessageToWX.Req.WXSceneTimeline)
				return false;
			synchronized (sent) {
				sent.add(req);
			}
			int errCode = BaseResp.ErrCode.ERR_OK;
			String prop = System.getProperty(PROP_ERRCODE);
			if (prop != null && prop.trim().length() > 0) {
				try {
					errCode = Integer.parseInt(prop.trim());
				} catch (NumberFormatException e) {
					errCode = BaseResp.ErrCode.ERR_OK;
				}
			}
			String pkg = app.getPackageName();
			Intent answer = new Intent();
			answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			answer.putExtra(EXTRA_APP_ID, registered);
			answer.putExtra(EXTRA_ERRCODE, errCode);
			answer.putExtra(EXTRA_TRANSACTION, req.transaction);
			app.startActivity(answer);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE))
				return false;
			String from = intent.getStringExtra(EXTRA_APP_ID);
			if (from == null || !from.equals(appId))
				return false;
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
