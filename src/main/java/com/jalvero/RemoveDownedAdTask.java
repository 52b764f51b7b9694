/*
 * Posts the base parameters joined with "c=" and the ad id to the removal URL. When the XML reply
 * has status "1", it deletes every occurrence of that id from the string stored under
 * "downed_ad_ids_key". A null or blank reply, any other status, and any exception all end the run
 * without a change or a report.
 */
package com.jalvero;

/**
 * A task-class used to remove ad information that has been downed successfully.
 * 
 *
 */
class RemoveDownedAdTask implements Runnable {
	
	final AdManager manager;
	final String adId;
	
	RemoveDownedAdTask(AdManager manager, String adId) {
		this.manager = manager;
		this.adId = adId;
	}
	
	public void run() {
		
		try {
			
			String signature = manager.getBaseParams();
			String param = "c=" + adId;
			String resultXmlStr = manager.httpHelper.post(
					ApiUrls.removeDownedAdUrl, signature + "&" + param);

			if (resultXmlStr == null || resultXmlStr.trim().equals(""))
				return;
			String statusCode = manager.getXmlValue(resultXmlStr, "status");
			if (statusCode != null && statusCode.equals("1")) {
				String downedIds = SpUtil.getString(manager.context, "downed_ad_ids_key");
				downedIds = downedIds.replace(adId, "");
				SpUtil.putString(manager.context, "downed_ad_ids_key", downedIds);
			}
		} catch (Exception e) { /* Ignore all exceptions. */ }
	}
}
