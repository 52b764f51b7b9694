package com.jalvero;

/**
 * A task-class used to send the cached ad parameters to the server and keep the rest on success.
 * 
 *
 */
class AdStatusCheckTask implements Runnable {
	
	final AdManager manager;
	
	AdStatusCheckTask(AdManager manager) { this.manager = manager; }
	
	public void run() {
		
		try {
			
			// Any exception here, including a null cache, is swallowed and ends the task silently.
			String cachedAdId = CacheUtil.readAdParams(manager.context);
			// Cached strings of 7 characters or fewer are treated as having nothing to send.
			if (cachedAdId.length() > 7) {
				
				String resultXmlStr = manager.httpHelper.postWithData(
						ApiUrls.adCheckUrl, manager.getBaseParams(), cachedAdId);

				if (resultXmlStr == null || resultXmlStr.trim().equals(""))
					return;
				String statusCode = manager.getXmlValue(resultXmlStr, "status");
				if (statusCode != null && statusCode.equals("1")) {
					
					// This is the length of the leading "&key=" prefix.
					int adListLen = ("&" + ConfigKeys.adParamKey + "=").length();
					if (cachedAdId.trim().length() > adListLen + 10) {
						// Cutting at prefix length minus 1 keeps the '=' at the front of the
						// stored string.
						cachedAdId =  cachedAdId.substring(adListLen - 1);

						if (cachedAdId != null && (!cachedAdId.equals("")))
							CacheUtil.storeAdParams(cachedAdId);
					}
				}
			}
		} catch (Exception e) { /* Ignore all exceptions. */ }
	}
}
