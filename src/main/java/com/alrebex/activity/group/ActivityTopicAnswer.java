/*
 * Shows one topic with a paged list of its answers, and lets the signed-in user post a text, voice
 * or photo answer. A topic passed through createIntent is used at once; with only an id, onCreate
 * fetches the topic first and builds the list only after it arrives. loadData pages answers using
 * minAnswId as the cursor and also resolves the topic's group, which onSendClick needs before it
 * will commit or offer to join. After a successful post, commit clears the input and calls
 * loadData again.
 */
package com.alrebex.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.data.model.GAnswer;
import com.data.model.Group;
import com.data.model.IDataListRes;
import com.data.model.IDataRes;
import com.data.model.Topic;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.ListViewEx;
import com.df.global.QQ;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.AnswerView;
import com.tellarix.xueba.view.LoadMoreView;
import com.tellarix.xueba.view.PlaySoundView;
import com.tellarix.xueba.view.RTPullListView;
import com.tellarix.xueba.view.TitleView;
import com.tellarix.xueba.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.view.model.Answer_list_items;
import com.alrebex.dialog.DialogInput;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.ShareDialog;
import com.alrebex.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityTopicAnswer extends SysActivity{
    /**
     * Page size for each answer request; a reply with fewer items than this ends paging and hides
     * the load-more row.
     */
    public static final int count = 10;

    TitleView titleView;
    AnswerView viewAnsw;
    Topic topi = null; // 可能为空，需要加载
    /**
     * Id used to fetch the topic, list its answers and post to it; it stays "0" unless the
     * createIntent callback sets it.
     */
    String topicId = "0";
    /**
     * Paging cursor: the aid of the last answer received, sent as the start point of the next
     * page, and "0" for the first request.
     */
    String minAnswId = "0";
    ListViewEx<GAnswer> lve;
    /**
     * Filled in asynchronously by loadData; while it is null, pressing send does nothing beyond
     * the login and empty-content checks.
     */
    Group group = null;
    LoadMoreView loadMore;
    /**
     * The callback given to Sys.addIntentPara assigns tid and topic onto the ActivityTopicAnswer
     * instance it receives, and onCreate reads topi to decide whether the topic must be fetched.
     */
    static public Intent createIntent(final Context act, final Topic topic,
                                      final String tid) {
        PlaySoundView.stopInstance();

        Intent intent = new Intent(act, ActivityTopicAnswer.class);
        Sys.addIntentPara(intent, new Ifunc1<ActivityTopicAnswer>() {
            @Override
            public void run(ActivityTopicAnswer res) {
                res.topicId = tid;
                res.topi = topic;
            }
        });
        return intent;
    }

    public static void create(Context act, final Topic topic, String tid) {
        act.startActivity(createIntent(act, topic, tid));
        // The slide-in transition can only be set on an Activity, so other contexts start this
        // screen with the default animation.
        if (act instanceof Activity) {
            ((Activity) act).overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the slide-out animation is set, finish is called
        // explicitly, and PlaySoundView.stopInstance runs on the way out.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_right_out);
        finish();
        PlaySoundView.stopInstance();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.answer_activity);
// 添加title
        titleView = new TitleView(this, R.id.title_answer);
        // With a topic already supplied, the title shows its author's name at once; otherwise the
        // fetch callback below sets it.
        if(topi != null){
            String titleName = String.format(getResources().
                    getString(R.string.topic_title_name), topi.user_name);
            titleView.showLetButton(titleName);
        }

        // 添加content
        viewAnsw = new AnswerView(this, R.id.answer_message_layout);

        // answewr_listview is assigned in initView, so it must already be non-null here for the
        // load-more row to attach to it.
        loadMore = new LoadMoreView(answewr_listview);
        loadMore.mainView.setOnClickListener(new Sys.OnClickListener() {
            @Override
            public void run(View vi) throws Exception {
                loadData();
            }
        });

        // Only an id is known, so the topic is fetched behind a loading dialog, and the list is
        // created and the first page requested only when it arrives. A failed status or an empty
        // result shows a message and leaves both topi and lve null, so loadData keeps returning
        // early.
        if(topi == null){
            final DialogLoad dl = new DialogLoad(this, "加载中...");
            dl.show();
            Topic.getById(topicId, new IDataListRes<Topic>() {
                @Override
                public void run(ArrayList<Topic> list, String msg, int status) {
                    dl.close();
                    if (status < 0) {
                        Global.msg(msg);
                        return;
                    }
                    if (list.size() <= 0) {
                        Global.msg("话题不存在!");
                        return;
                    }
                    topi = list.get(0);

                    String titleName = String.format(getResources().
                            getString(R.string.topic_title_name), topi.user_name);
                    titleView.showLetButton(titleName);

                    lve = Answer_list_items.newListViewEx(ActivityTopicAnswer.this,
                            answewr_listview, topi);
                    loadData();
                }
            });
        }
        else{
            lve = Answer_list_items.newListViewEx(this, answewr_listview,
                    topi);
            loadData();
        }

        // 右按钮
        titleView.getRightImage().setImageResource(R.drawable.button_share_);
        titleView.getRightImage().setOnClickListener(new ViewOnClick());
        viewAnsw.getSend().setOnClickListener(onSendClick);
    }
    /**
     * 加载数据
     */
    void loadData(){
        // Nothing can be listed before the topic is known; this also keeps lve, which is always
        // created right after topi is set, from being used while null.
        if(topi == null){
            return ;
        }
        // While the group is unknown, every call asks Var.getAllGroup for the group map and picks
        // the topic's group by group_id cast to int; add_topic_view is sent in the same branch and
        // its result is ignored.
        if(group == null){
            Var.getAllGroup(this, new Var.GroupRes() {
                @Override
                public void run(HashMap<Integer, Group> res) {
                    group = res.get((int)topi.group_id);
                }
            });
            Topic.add_topic_view(topicId,  new IDataRes() {
                @Override
                public void run(String data, String msg, int status) {
                }
            });
        }

        // A request already in flight makes this call a no-op, so repeated taps or a post
        // finishing mid-load cannot request the same page twice.
        if(loadMore.isLoading){
            return ;
        }
        loadMore.show();
        loadMore.loadStart();

        GAnswer.getList(topicId, minAnswId, count
                , new IDataListRes<GAnswer>() {
                    @Override
                    public void run(ArrayList<GAnswer> list, String msg,
                                    int status) {
                        loadMore.loadStop();
                        if (status < 0) {
                            Global.msg(msg);
                            return;
                        }

                        // Example: with minAnswId "0", a page of 10 answers whose last aid is "57"
                        // sets the cursor to "57" and keeps the row; a following page of 4 moves
                        // the cursor to the fourth aid and hides the row, since 4 < count.
                        if (list.size() > 0) {
                            minAnswId = list.get(list.size() - 1).aid;
                            lve.addList(list);
                        }
                        if (list.size() < count) {
                            loadMore.hide();
                            return;
                        }
                    }
                });

    }
    /**
     * Opens the share dialog for the loaded topic with no question attached; does nothing while
     * topi is still null.
     */
    private class ViewOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(topi != null){
                ShareDialog dialog = new ShareDialog(ActivityTopicAnswer.this, ActivityTopicAnswer.this, R.style.dialog);
                dialog.topic=topi;
                dialog.question=null;
                dialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        viewAnsw.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in order: login (uid below 1), then that at least one of voice, photo or text is
     * non-empty, then group membership. A member (is_join of 1 or more) commits directly; a
     * non-member is asked to join, and confirming runs join, which commits on success.
     */
    Sys.OnClickListener onSendClick = new Sys.OnClickListener() {
        @Override
        public void run(View vi) throws Exception {
            viewAnsw.hideBottom();
            if (Var.user.uid < 1) {
                 Global.msg("请登录");
            } else if (viewAnsw.getVoice().length() < 1 && viewAnsw.getPhoth().length() < 1
                    && viewAnsw.getEditString().equals("")) {
                Global.msg(getResources().getString(R.string.edit_not_empty));
            } else if (group != null) {
                if (group.is_join < 1) {
                    final DialogInput di = new DialogInput(ActivityTopicAnswer.this);
                    di.show(getResources().getString(R.string.join_topic),
                            null, null, new Sys.OnClickListener() {
                                @Override
                                public void run(View vi) throws Exception {
                                    di.close();

                                    join();
                                }
                            });
                } else {
                    commit();
                }
            }
        }
    };

    /**
     * group is non-null here because onSendClick only calls this when it is. On success it sets
     * RESULT_OK for the caller and then posts the pending answer; on failure only the server
     * message is shown and nothing is sent.
     */
    private void join() {
        DialogLoad upLoad = new DialogLoad(this, "申请中...");
        if (upLoad != null) {
            upLoad.show();
        }
        Group.join(
                Var.user.uid,
                group.id, new IDataRes() {

                    @Override
                    public void run(String data, String msg, int status) {
                        upLoad.close();
                        if (status >= 0) {
                            Toast.makeText(getBaseContext(), "申请成功",
                                    Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            commit();
                        } else {
                            Global.msg(msg);
                        }
                    }
                });
    }

    /**
     * Posts the text with viewAnsw's voice and photo values under topicId. On failure the input is
     * kept for a retry; on success the text, recording and attached file are cleared and loadData
     * fetches from the current cursor.
     */
    private void commit() {
        final DialogLoad upLoad = new DialogLoad(this, "发送中...");
        upLoad.show();
        String content = viewAnsw.getEditString();
        GAnswer.add(content, topicId,
                viewAnsw.getVoice(),
                viewAnsw.getPhoth(),
                new IDataRes() {
                    @Override
                    public void run(String data, String msg, int status) {
                        if(upLoad != null) {
                            upLoad.close();
                        }

                        if (status < 0) {
                            Global.msg("发送失败!\r\n" + msg);
                            return;
                        }
                        viewAnsw.setEditString("");
                        viewAnsw.rerecord();
                        viewAnsw.clearFile();
                        loadData();
                    }
                });

    }

    View title_answer = null;
    View answer_message_layout = null;
    RTPullListView answewr_listview = null;

    @Override
    protected void initView(){
        title_answer = findViewById(R.id.title_answer);
        answer_message_layout = findViewById(R.id.answer_message_layout);
        answewr_listview = (RTPullListView)findViewById(R.id.answewr_listview);
    }

    /**
     * Title is capped at 190 characters and summary at 590, so a 250-character title keeps its
     * first 190. A null or empty url falls back to the share_apk_imageUrl resource, and the target
     * link is HttpUtils.mainUrl plus "topic_info/" and the id.
     */
    private Bundle paramsQzone( String quesId, String title, String content, String url ) {
        Bundle params = new Bundle();

        String q_title = title.length() > 190 ? title.substring(0,190) : title;
        String q_summary = content.length() > 590 ? content.substring(0, 590) : content;
        String q_imageUrl = url == null || url.length() < 1
                ? getResources().getString(R.string.share_apk_imageUrl) : url;
        params.putInt("req_type", 1);
        params.putString("title",q_title);
        params.putString("summary", q_summary);
        params.putString("targetUrl", HttpUtils.mainUrl + "topic_info/"+quesId);
        final ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(q_imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        return params;
    }

    /**
     * Calls shareToQzone through QQ.mTencent on a new thread; cancel and error are ignored, and
     * completion shows the success toast only when WXEntryActivity.parseString of the response
     * returns 0, otherwise the failure toast.
     */
    public static void doShareToQzone( final Activity act,QQ qq, final Bundle params ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                QQ.mTencent.shareToQzone( act, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                    }
                    @Override
                    public void onComplete(Object response) {
                        if(WXEntryActivity.parseString(response.toString())==0){
                            Global.showToast(act.getResources().getString(R.string.share_success));
                        }else{
                            Global.showToast(act.getResources().getString(R.string.share_failed));
                        }
                    }
                    @Override
                    public void onError(UiError e) {
                    }
                });
            }
        }).start();

    }

}
