/*
 * Shares a web page link to WeChat through the Tencent SDK and reports the result. Callers set the
 * static question, topic and type before starting the activity, and these choose the link, the
 * title, the description and whether the share goes to a chat or to the timeline. onCreate
 * registers with WeChat, passes its intent to the SDK, sends one share and finishes. WeChat's
 * answer arrives at onResp, which shows a toast with the result and awards points for a plain
 * invite. Because these fields are static, they outlive each activity until they are reassigned.
 */
package com.tellarix.xueba.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.data.model.Ques;
import com.data.model.Topic;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.tellarix.xueba.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.alrebex.database.GradeCourse;
import com.alrebex.dialog.ShareDialog;
import com.alrebex.util.HttpUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信分享及结果的处理
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private String WEI_APP_ID = "YOUR_WX_APP_ID";

    /**
     * True sends the share to a chat session, false sends it to the timeline.
     */
    public static boolean type=false;
    /**
     * When set, the share links to this question, which takes priority over topic.
     */
    public static Ques question=null;
    public static Topic topic =null;
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxApi = null;
    /**
     * Starts true and is cleared as soon as this instance sends its share, so onCreate sends at
     * most one.
     */
    private boolean sharePending = true;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
    protected void onDestroy() {
        super.onDestroy();
        if(wxApi!=null)
        wxApi.unregisterApp();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, WEI_APP_ID, false);
        if(!wxApi.registerApp(WEI_APP_ID))
        {
            finish();
        }

        // Lets the SDK deliver any request or response carried by the launching intent to onReq or
        // onResp.
        wxApi.handleIntent(getIntent(), this);

        if(type){
            if(sharePending){
                doShareToWeiXin(SendMessageToWX.Req.WXSceneSession);
                sharePending = false;
                finish();
            }
        }
        else if(sharePending){
            doShareToWeiXin(SendMessageToWX.Req.WXSceneTimeline);
            sharePending = false;
            finish();
        }
    }


    /**
     * Encodes a bitmap as PNG bytes for the thumbnail. With needRecycle true, the bitmap is
     * recycled after compressing and must not be used again.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

	private void doShareToWeiXin(int flag) {

        if(wxApi==null){
            return;
        }
        String url ;
        // Chooses the link: a question gives mainUrl plus question/ and its id, a topic gives
        // topic_info/ and its tid, and otherwise the invite link from ShareDialog is used.
        if(question==null){
	        if(topic==null){
		        url = ShareDialog.getUrl();
	        }
	        else{
		        url = HttpUtils.mainUrl + "topic_info/"+topic.tid;
	        }
        }else{
            url = HttpUtils.mainUrl + "question/"+question.question_id;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);

        //设置消息标题和描述
        if(question==null)
        {
            if(topic==null) {
                msg.title = ShareDialog.getInviteStr();
                msg.description = getResources().getString(R.string.tip_invite_summary);
            }
            else
            {
                String content = topic.content;
                // A blank topic body falls back to the invite summary, so the description is not
                // left empty.
                if(content==null||content.trim().length()<=0)
                {
                    content =  getResources().getString(R.string.tip_invite_summary);
                }
            msg.title = getResources().getString(R.string.tip_share_topic)+"\n"+topic.title;
            msg.description = content;
            }
        }
        else {
            String content = question.question_content;
            if(content.length()>500) content = content.substring(0,459);
            String titleFormat;
            // type picks the wording: the invite title for a chat share, or the share title for
            // the timeline.
            if(type) titleFormat= getResources().getString(R.string.tip_invite_question);
            else titleFormat = getResources().getString(R.string.tip_share_question);
            // titleFormat is a format string whose single placeholder receives grade name followed by
            // course name.
            msg.title =String.format(titleFormat, GradeCourse.getGradeName(question.grade_id)+
                    GradeCourse.getCourseName(question.subject_id));
            msg.description = content;
        }
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.homework);
        msg.thumbData = bmpToByteArray(thumb, false);

        //对发送放进行封装
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());//transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = flag;
        wxApi.sendReq(req);
	}

    /**
     * Reads the integer ret from a JSON reply, so a reply whose ret is 0 gives 0. Text that cannot
     * be parsed, or a reply with no ret, gives -1.
     */
    public static int parseString(String backStr)
    {
        int ret = -1;
        try{
            JSONObject json = new JSONObject(backStr);
            if (json != null) {
                ret = json.getInt("ret");
            }
        }catch(JSONException e)
        {
        }
        return ret;
    }


	/**
	 * Clears question and topic so that the share becomes the general invite, then starts this
	 * activity. type is left as it was.
	 */
	public static void creatActivity(Activity act){
        question = null;
        topic = null;
		act.startActivity(new Intent(act,WXEntryActivity.class));
	}


    @Override
    public void onReq(BaseReq req) {
        Global.msg(req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Points are added only for the general invite. Question and topic shares only
                // show the toast.
                if(question==null&& topic==null){
                    showToast(R.string.share_success);
                    UserInfo.setAddIntegral(UserInfo.Type.sharedWeiXin);
                }
                else{
                    showToast(R.string.share_success);
                }
                sharePending = false;
                if(WXEntryActivity.this!=null)finish();
                break;
            // Any other code, including a cancel by the user, counts as a failure.
            default:
                showToast(R.string.share_failed);
                sharePending = false;
                if(WXEntryActivity.this!=null)finish();
                break;

        }

    }
    private void showToast(int id) {
           Toast.makeText(getApplicationContext(), getResources().getString(id), Toast.LENGTH_LONG).show();
     }
}
