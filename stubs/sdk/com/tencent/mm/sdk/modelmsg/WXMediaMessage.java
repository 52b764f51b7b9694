/*
 * Stand-in for the WeChat SDK's WXMediaMessage: what is shared (title, description, thumbnail
 * bytes and the link object).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	/**
	 * The WeChat SDK types this field as IMediaObject. This stub takes only a WXWebpageObject.
	 */
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
