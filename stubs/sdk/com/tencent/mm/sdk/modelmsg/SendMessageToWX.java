/*
 * Stand-in for the WeChat SDK's SendMessageToWX: the share request (Req) to a chat or to the
 * timeline, and its answer (Resp).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		/** Share into a chat the user picks. */
		public static final int WXSceneSession = 0;
		/** Share onto the user's timeline (朋友圈). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public String toString() {
			return "SendMessageToWX.Req[transaction=" + transaction + ", scene=" + scene
					+ (message != null ? ", title=" + message.title : "") + "]";
		}
	}

	public static class Resp extends BaseResp {
	}
}
