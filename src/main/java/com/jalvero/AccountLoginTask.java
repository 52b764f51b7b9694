/*
 * The body is the owner's common post data plus the user id, followed by its signature. Success
 * needs status "1" and a non-negative numeric user_account, which goes to owner.saveUserAccount
 * before the success task is posted.
 */
package com.jalvero;

/**
 * Logs in by user id in the background. Every outcome, an exception too, posts one of the owner's
 * login tasks to its handler, so the follow-up code runs on the handler's thread.
 */
class AccountLoginTask implements Runnable {
        final int userId;
        final AdManager owner;

        AccountLoginTask(AdManager adManager,int id) {
            owner = adManager;
            userId = id;
        }

        @Override
        public void run() {
            try {
                String curPostData = owner.buildPostData();
                // The signature covers the whole body, user id included, and is appended to it, so
                // any parameter must be added before this point.
                curPostData += "&" + ConfigKeys.USER_ID + "=" + userId;
                curPostData += SpUtil.sign(curPostData);
                String resultStr = owner.httpHelper.post(ApiUrls.LOGIN_BY_ACCOUNT, curPostData);
                if (resultStr == null || resultStr.trim().equals("")) {
                    // lastResult keeps the raw reply (null or blank) when nothing usable came
                    // back; after parsing it holds the status string.
                    owner.lastResult = resultStr;//服务器返回失败或者没有返回可视为失败
                    owner.handler.post(owner.loginFailedTask);
                    return;
                }
                //解析状态码
                owner.lastResult = owner.parseValue(resultStr, "status");
                if(owner.lastResult == null) {
                    owner.lastResult = resultStr;//服务器返回失败或者没有返回可视为失败
                    owner.handler.post(owner.loginFailedTask);
                    return;
                }
                if(!owner.lastResult.equals("1")) {
                    owner.handler.post(owner.loginFailedTask);
                    return;
                }
                //解析user_account
                resultStr = owner.parseString(resultStr,"user_account");
                if(resultStr == null || resultStr.equals("")) {
                    owner.handler.post(owner.loginFailedTask);
                    return;
                }
                // A non-numeric account throws NumberFormatException, which the catch turns into a
                // failed login; "abc" fails, while "0" passes the check below.
                long longUserAccount = Long.parseLong(resultStr);//服务器提供的user_account
                if(longUserAccount < 0) {
                    owner.handler.post(owner.loginFailedTask);
                    return;
                }
                owner.saveUserAccount(longUserAccount);
                owner.handler.post(owner.loginSucceededTask);
            }
            catch(Exception ex)
            {
                owner.handler.post(owner.loginFailedTask);
            }
        }
    }
