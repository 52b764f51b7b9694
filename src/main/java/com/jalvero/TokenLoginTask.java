/*
 * Logs in with a token on whichever thread runs this and reports by posting
 * owner.tokenLoginSucceededTask or owner.tokenLoginFailedTask to owner.handler, so follow-up code
 * runs on the handler's thread. The token is the whole request body, with no common post data or
 * signature. Success needs status "1" and a non-negative numeric user_account, passed to
 * owner.saveUserAccount first; anything else, an exception included, posts the failure task.
 */
package com.jalvero;

class TokenLoginTask implements Runnable {
        final String token;
        final AdManager owner;

        TokenLoginTask(AdManager adManager,String t) {
            owner = adManager;
            token = t;
        }

        @Override
        public void run() {
            try {
                String resultStr = owner.httpHelper.post(ApiUrls.LOGIN_BY_TOKEN,token);
                if (resultStr == null || resultStr.trim().equals("")) {
                    // lastResult keeps the raw reply for empty replies and for an unparsable
                    // status; otherwise it holds the status string.
                    owner.lastResult = resultStr;//服务器返回失败或者没有返回可视为失败
                    owner.handler.post(owner.tokenLoginFailedTask);
                    return;
                }
                //解析状态码
                owner.lastResult = owner.parseValue(resultStr, "status");
                if(owner.lastResult == null) {
                    owner.lastResult = resultStr;//服务器返回失败或者没有返回可视为失败
                    owner.handler.post(owner.tokenLoginFailedTask);
                    return;
                }
                if(!owner.lastResult.equals("1")) {
                    owner.handler.post(owner.tokenLoginFailedTask);
                    return;
                }
                //解析user_account
                resultStr = owner.parseString(resultStr,"user_account");
                if(resultStr == null || resultStr.equals("")) {
                    owner.handler.post(owner.tokenLoginFailedTask);
                    return;
                }
                // A non-numeric user_account throws and lands in the catch, so it counts as a
                // failed login.
                long longUserAccount = Long.parseLong(resultStr);//服务器提供的user_account
                if(longUserAccount < 0) {
                    owner.handler.post(owner.tokenLoginFailedTask);
                    return;
                }
                owner.saveUserAccount(longUserAccount);
                owner.handler.post(owner.tokenLoginSucceededTask);
            }
            catch(Exception ex)
            {
                owner.handler.post(owner.tokenLoginFailedTask);
            }
        }
    }
