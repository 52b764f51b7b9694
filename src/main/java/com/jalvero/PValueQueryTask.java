/*
 * Fetches a server value for key and hands one string to listener through a NotifyListenerTask
 * posted on owner.handler. A reply with status "1" and a non-blank p_value is stored in LocalStore
 * under key and delivered. Every other outcome, exceptions included, delivers LocalStore.get for
 * key with fallback as the default, so the listener receives a result on each run.
 */
package com.jalvero;

class PValueQueryTask implements Runnable {
        final String key;
        final String fallback;
        final GOPListener listener;
        final AdManager owner;

        PValueQueryTask(AdManager adManager,String k, String f, GOPListener l) {
            owner = adManager;
            key = k;
            fallback = f;
            listener = l;
        }

        /**
         * Posting keeps listener calls on the handler's thread instead of the worker thread
         * running this task.
         */
        private void postResult(String result) {
            owner.handler.post(new NotifyListenerTask(this, result));
        }

        @Override
        public void run() {
            String resultStr = "";
            try {
                String curPostData = owner.buildPostData();
                curPostData += "&p_key=" + key;
                resultStr = owner.httpHelper.post(ApiUrls.GET_P_VALUE, curPostData,5000,5000);
                if (resultStr == null || resultStr.trim().equals("")) {
                    // Here lastResult is reset to "" rather than to the null or blank reply.
                    owner.lastResult = "";
                    postResult(LocalStore.get(owner.context, key, fallback));
                    return;
                }
                //解析状态码
                owner.lastResult = owner.parseValue(resultStr, "status");
                if(owner.lastResult == null) {
                    owner.lastResult = resultStr;
                    postResult(LocalStore.get(owner.context, key, fallback));
                    return;
                }
                if(!owner.lastResult.equals("1")) {
                    postResult(LocalStore.get(owner.context, key, fallback));
                    return;
                }
                //解析p_value
                resultStr = owner.parseString(resultStr,"p_value");
                // Storing before posting lets a later failed query read this value back.
                if(resultStr != null && !resultStr.trim().equals("")) {
                    LocalStore.put(owner.context,key,resultStr);
                    postResult(resultStr);
                    return;
                }
                else {
                    postResult(LocalStore.get(owner.context, key, fallback));
                    return;
                }
            }
            catch(Exception ex)
            {
                postResult(LocalStore.get(owner.context, key, fallback));
            }
        }
    }
