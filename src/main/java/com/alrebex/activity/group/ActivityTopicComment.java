/*
 * Shows the comments under one answer, paged by offset, and lets the signed-in user post a text or
 * photo comment. The answer and its id travel from createIntent to onCreate through the static
 * fields answ_ and answId_, so onCreate reads whatever the latest createIntent call stored. With
 * no answer object passed, onCreate fetches it by id before building the list. Sending needs the
 * answer's group, resolved in loadData, and membership in it; a join is offered first to
 * non-members.
 */
package com.alrebex.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.data.model.GAnswer;
import com.data.model.GComment;
import com.data.model.Group;
import com.data.model.IDataListRes;
import com.data.model.IDataRes;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.tellarix.xueba.R;
import com.tellarix.xueba.view.AnswerView;
import com.tellarix.xueba.view.LoadMoreView;
import com.tellarix.xueba.view.PlaySoundView;
import com.tellarix.xueba.view.TitleView;
import com.view.model.Comment_list_items;
import com.alrebex.dialog.DialogInput;
import com.alrebex.dialog.DialogLoad;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 更多回复
 *
 */
public class ActivityTopicComment extends SysActivity {
    /**
     * Page size: each request asks for this many comments, and a shorter reply hides the load-more
     * row.
     */
    public static final int count = 10;

    AnswerView answerView = null;
    GAnswer answ = null;// 可为空
    String answId = "0";
    ListViewEx<GComment> lve;
    Group group = null;
    LoadMoreView loadMore;
    View title_comment = null;
    View comment_message_layout = null;
    ListView comment_listview = null;
    /**
     * Hand-off slots written by createIntent and copied in onCreate; being static, they are shared
     * by all instances, so a second createIntent before the first screen's onCreate overwrites the
     * first values.
     */
    static GAnswer answ_ = null;// 可为空
    static String answId_ = "0";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_right_out);
        finish();
        PlaySoundView.stopInstance();
    }

    /**
     * Takes an Activity, so unlike ActivityTopicAnswer.create the slide-in transition is applied
     * without a type check.
     */
    static public void create(Activity act, GAnswer an, String aid) {
        act.startActivity(createIntent(act, an, aid));
        act.overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_remain);
    }

    /**
     * No extras go into the intent; an and aid reach the new screen only through the static
     * fields.
     */
    static public Intent createIntent(final Context act, GAnswer an, String aid) {
        PlaySoundView.stopInstance();
        Intent intent = new Intent(act, ActivityTopicComment.class);
        answ_ = an;
        answId_ = aid;

        return intent;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_activity);
        answ = answ_;
        answId = answId_;
        TitleView titleView = null;
        // The title bar is only built here when the answer is already known; otherwise the fetch
        // callback builds it after loading.
        if (answ != null) {
            String titleName = String.format(getResources().getString(
                    R.string.comment_title_name), answ.user_name);
            titleView = new TitleView(this, R.id.title_comment);

            titleView.showLetButton(titleName);
        }

        // 添加contont
        answerView = new AnswerView(this, R.id.comment_message_layout);
        // comment_listview is set by initView, so it must be assigned before this line for the
        // load-more row.
        loadMore = new LoadMoreView(comment_listview);
        loadMore.mainView.setOnClickListener(new Sys.OnClickListener() {
            @Override
            public void run(View vi) throws Exception {
                loadData();
            }
        });

        // Fetching by id: a failed status or an empty result shows a message and leaves answ and
        // lve null, so later loadData calls return at once.
        if (answ == null) {
            final DialogLoad dl = new DialogLoad(this, "加载中...");
            dl.show();
            GAnswer.getOne(answId, new IDataListRes<GAnswer>() {
                @Override
                public void run(ArrayList<GAnswer> list, String msg, int status) {
                    dl.close();
                    if (status < 0) {
                        Global.msg(msg);
                        return;
                    }
                    if (list.size() <= 0) {
                        Global.msg("回复不存在!");
                        return;
                    }
                    answ = list.get(0);
                    String titleName = String.format(getResources().getString(
                            R.string.comment_title_name), answ.user_name);
                    TitleView titleView = new TitleView(
                            ActivityTopicComment.this, R.id.title_comment);

                    titleView.showLetButton(titleName);
                    lve = Comment_list_items.newListViewEx(ActivityTopicComment.this,
                            comment_listview, answ);

                    loadData();
                }
            });
        } else {
            lve = Comment_list_items.newListViewEx(this, comment_listview, answ);
            loadData();
        }

        answerView.getSend().setOnClickListener(onSendClick);
        answerView.hideVoiceButton();// 隐藏语音按钮
    }


    /**
     * Order of checks: login, then a resolved group (null shows the join-first message, also while
     * the lookup is still pending), then non-empty content, then membership; only a member reaches
     * commit directly.
     */
    Sys.OnClickListener onSendClick = new Sys.OnClickListener() {
        @Override
        public void run(View vi) throws Exception {
            answerView.hideBottom();
            if (Var.user.uid < 1) {
                  Global.msg("请登录");
            } else if (group == null) {
                Global.msg("请先加入圈子!");
            } else if (answerView.getVoice().length() < 1 && answerView.getPhoth().length() < 1
                    && answerView.getEditString().equals("")) {
                Global.msg(getResources().getString(R.string.edit_not_empty));
            } else if (group.is_join < 1) {
                final DialogInput di = new DialogInput(ActivityTopicComment.this);
                di.show(getResources().getString(R.string.join_topic), null, null, new Sys.OnClickListener() {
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
    };

    /**
     * On success the pending comment is posted right away; on failure the server message is shown
     * and nothing is sent. Unlike the answer screen, no activity result is set.
     */
    private void join() {
        DialogLoad upLoad = new DialogLoad(ActivityTopicComment.this,
                "申请中...");
        if (upLoad != null) {
            upLoad.show();
        }
        Group.join(Var.user.uid, group.id, new IDataRes() {

            @Override
            public void run(String data, String msg, int status) {
                upLoad.close();
                if (status >= 0) {
                    Toast.makeText(getBaseContext(), "申请成功", Toast.LENGTH_LONG)
                            .show();
                    Intent intent = new Intent();
                    commit();
                } else {
                    Global.msg(msg);
                }
            }
        });
    }

    /**
     * Sends the text, voice and photo values under answId. On failure the input stays for a retry;
     * on success it is cleared and loadData requests more from the current offset.
     */
    private void commit() {
        final DialogLoad upLoad = new DialogLoad(ActivityTopicComment.this,"发送中...");
        upLoad.show();
        String content = answerView.getEditString();
        GComment.add(
                content,
                answId,
                answerView.getVoice(),
                answerView.getPhoth(),
                new IDataRes() {
                    @Override
                    public void run(String data, String msg, int status) {
                        upLoad.close();

                        if (status < 0) {
                            Global.msg("发送失败!\r\n" + msg);

                            return;
                        }

                        answerView.setEditString("");
                        answerView.rerecord();
                        answerView.clearFile();
                        loadData();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        answerView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    void loadData() {
        if (answ == null) {
            return;
        }
        // The group map is looked up with answ.group_id; until the callback fills group, each
        // loadData call repeats the request.
        if (group == null) {
            Var.getAllGroup(this, new Var.GroupRes() {
                @Override
                public void run(HashMap<Integer, Group> res) {
                    group = res.get(answ.group_id);
                }
            });
        }

        // Without this guard two requests could compute the same offset and add the same comments
        // twice.
        if (loadMore.isLoading) {
            return;
        }
        loadMore.show();
        loadMore.loadStart();
        // The offset is the number of comments already listed, clamped at 0. Example: with 23
        // comments shown, the request asks for 10 starting at 23; a reply of 10 keeps the row, a
        // reply of 3 adds them and hides it.
        int pos = lve.count();
        if (pos < 0) {
            pos = 0;
        }
        GComment.getListByAnswerId(answId, pos, count, new IDataListRes<GComment>() {

            @Override
            public void run(ArrayList<GComment> list, String msg, int status) {
                loadMore.loadStop();
                if (status < 0) {
                    Global.msg(msg);
                    return;
                }

                lve.addList(list);
                if (list.size() < count) {
                    loadMore.hide();
                    return;
                }
            }
        });
    }

    @Override
    protected void initView() {
        title_comment = findViewById(R.id.title_comment);
        comment_message_layout = findViewById(R.id.comment_message_layout);
        comment_listview = (ListView)findViewById(R.id.comment_listview);
    }
}
