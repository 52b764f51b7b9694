/*
 * Shows a user's profile: a header filled from UserInfo.getInfo, follow and private-message
 * buttons, and a ViewPageEx of paged lists whose pages depend on whether the profile belongs to
 * the logged-in user. initView inflates the list pages in page order, and initListView registers
 * one ListViewMore per page into lvmList in that same order. Because of this, a page index from
 * on_viewpager1_selected maps straight to its list, which loads its first batch on first visit.
 * setFollowButton and setCancelFollowButton install each other after every successful follow or
 * unfollow call, and textRoll and textUnroll alternate the same way for the introduction.
 * setScroll and onTouchEvent share curEvent so that a list scrolled back to its top can hand the
 * gesture back to viewSlideAll.
 */
package com.tellarix.xueba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.Ele;
import com.data.model.Inbox;
import com.data.model.IBoolRes;
import com.data.model.IDataModRes;
import com.data.model.IDataRes;
import com.data.model.Ques;
import com.data.model.Topic;
import com.data.model.UserFollow;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.ListViewMore;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.df.global.ViewPageEx;
import com.df.global.ViewSlide;
import com.df.global.XMLid;
import com.tencent.stat.StatService;
import com.view.model.Activity_question_item;
import com.view.model.Item_topic;
import com.view.model.Item_user_follow;
import com.alrebex.dialog.DialogInput;
import com.alrebex.dialog.DialogLoad;
import com.alrebex.dialog.Dialog_pop_list;
import com.alrebex.httpimage.BitmapUtil;

import java.util.ArrayList;

public class ActivityPeople extends SysActivity {

    ListViewMore<Ques> lvmQues;/// 问题列表
    ListViewMore<Topic> lvmTopic;/// 帖子列表
    ListViewMore<UserFollow> lvmFollow;/// 关注列表
    ListViewMore<UserFollow> lvmFan;/// 粉丝列表
    ListViewMore<Ques> lvmAnswered;/// 回答的问题列表
    ListViewMore<Topic> lvmReplied;/// 我回复的帖子列表
    /**
     * Lists in page order. on_viewpager1_selected indexes this by page number, so the add calls in
     * initListView and initMyListView must follow the order in which initView adds pages to
     * viewpager1.
     */
    ArrayList<ListViewMore<?>> lvmList = new ArrayList<ListViewMore<?>>();


    /**
     * The callback given to Sys.addIntentPara assigns uid to the started instance's user_id, which
     * every loader and every own-profile check reads.
     */
    public static Intent createIntent(Context act, final long uid) {
        Intent intent = new Intent(act, ActivityPeople.class);
        Sys.addIntentPara(intent, new Ifunc1<ActivityPeople>() {
            @Override
            public void run(ActivityPeople res) {
                res.user_id = uid;
            }
        });
        return intent;
    }

    /**
     * Ids below 1 open nothing, and errors while starting are logged rather than thrown.
     */
    public static void create(Context act, final long uid) {
        if (uid < 1) {
            return;
        }
        try {
            if (act instanceof ActivityPeople) {
                ActivityPeople ap = (ActivityPeople) act;
                if (ap.user_id == uid) {// 同一个activity打开相同用户时就关闭
                    ap.finish();
                }
            }
            // The new screen is started even when the current one was just finished, so the same
            // user reopens in a fresh instance.
            act.startActivity(createIntent(act, uid));
        } catch (Throwable e) {
            Global.logErr(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the closing transition with the slide-right-out animation after the default
        // back handling.
        this.overridePendingTransition(0, R.anim.base_slide_right_out);
        this.finish();
    }

    /**
     * Stays 0 until the intent callback sets it. It is compared with Var.user.uid throughout to
     * pick the own-profile or other-user layout.
     */
    long user_id = 0;
    /**
     * Starts as an empty UserInfo and is replaced only after a successful getInfo, so on_send and
     * the follow buttons read its defaults until then.
     */
    UserInfo info = new UserInfo();

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume here and StatService.onPause below are called as a pair from the
        // matching lifecycle methods.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Latest event that reached this activity's own onTouchEvent; the scroll listener in setScroll
     * mutates and re-dispatches it.
     */
    MotionEvent curEvent = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        curEvent = event;

        return super.onTouchEvent(event);
    }

    /**
     * Own profile: pages are questions, answers, topics and replies, in that order. Labels 1 to 3
     * are renamed to match. lvmAnswered, lvmTopic and lvmReplied must be added in page order after lvmQues.
     */
    void initMyListView() {
        viewpager1.radioView.get(1).setText("回答");
        // Offset paging: the number of loaded items is the start offset, so with 20 answers shown
        // the next request starts at 20.
        lvmAnswered = new ListViewMore<Ques>(Activity_question_item.newListViewEx(this, listView2));
        lvmList.add(lvmAnswered);
        lvmAnswered.onLoad = new Runnable() {

            @Override
            public void run() {
                Ques.getAnswerQuestion(user_id, 0, 0, lvmAnswered.lve.size(), Var.pageCount, lvmAnswered.mRes);
            }
        };


        viewpager1.radioView.get(2).setText("帖子");
        lvmTopic = new ListViewMore<Topic>(Item_topic.newListViewEx(this, listView3));
        lvmList.add(lvmTopic);
        lvmTopic.onLoad = new Runnable() {

            @Override
            public void run() {
                // Cursor paging: the last loaded topic's last_answer is sent, or "0" for the first
                // batch.
                String topicId = "0";
                if (lvmTopic.lve.size() > 0) {
                    topicId = lvmTopic.lve.getLast().last_answer;
                }
                Topic.getListByUidHideSecret(user_id + "", topicId, Var.pageCount, lvmTopic.mRes);
            }
        };


        viewpager1.radioView.get(3).setText("回复");
        lvmReplied = new ListViewMore<Topic>(Item_topic.newListViewEx(this, listView4));
        lvmList.add(lvmReplied);
        lvmReplied.onLoad = new Runnable() {


            @Override
            public void run() {
                String topicId = "0";
                if (lvmReplied.lve.size() > 0) {
                    topicId = lvmReplied.lve.getLast().last_answer;
                }
                // Same cursor scheme as the topics page, but it lists topics the user answered in.
                Topic.getListByAnswUid(user_id + "", topicId, Var.pageCount, lvmReplied.mRes);
            }
        };


        // Only the first page loads now; the other pages load when selected.
        lvmQues.initData();
    }

    /**
     * Another user's profile: pages are questions, answers, topics, following and fans. listView5
     * is the second page, so lvmAnswered is added second.
     */
    void initListView() {
        lvmQues = new ListViewMore<Ques>(Activity_question_item.newListViewEx(this, listView1));
        lvmList.add(lvmQues);
        lvmQues.onLoad = new Runnable() {

            @Override
            public void run() {
                // The cursor is the question_id of the last loaded question, or 0 when the list is
                // empty.
                long qid = 0;
                if (lvmQues.lve.size() > 0) {
                    qid = lvmQues.lve.getLast().question_id;
                }
                Ques.getUserQuestion(user_id + "", 0, 0, 1, Var.pageCount, qid, lvmQues.mRes);
            }
        };

        // The own-profile layout swaps in initMyListView. lvmQues is already registered as page 0
        // before this point.
        if (Var.user.uid == user_id) {
            initMyListView();
            return;
        }
        // For another user the answers page is the second page, backed by listView5, which
        // initView inserts right after listView1.
        lvmAnswered = new ListViewMore<Ques>(Activity_question_item.newListViewEx(this, listView5));
        lvmList.add(lvmAnswered);
        lvmAnswered.onLoad = new Runnable() {

            @Override
            public void run() {
                // Offset paging: the start is the loaded count and the batch size is the list's
                // own count.
                Ques.getAnswerQuestion(user_id, 0, 0, lvmAnswered.size(), lvmAnswered.count, lvmAnswered.mRes);
            }
        };


        lvmTopic = new ListViewMore<Topic>(Item_topic.newListViewEx(this, listView2));
        lvmList.add(lvmTopic);
        lvmTopic.onLoad = new Runnable() {

            @Override
            public void run() {
                String topicId = "0";
                if (lvmTopic.lve.size() > 0) {
                    topicId = lvmTopic.lve.getLast().last_answer;
                }
                Topic.getListByUidHideSecret(user_id + "", topicId, Var.pageCount, lvmTopic.mRes);
            }
        };

        lvmFollow = new ListViewMore<UserFollow>(Item_user_follow.newListViewEx(this, listView3));
        lvmList.add(lvmFollow);
        lvmFollow.onLoad = new Runnable() {

            @Override
            public void run() {
                // Offset paging like the answers page, e.g. 40 follows loaded means the next
                // request starts at 40.
                UserFollow.getFollow(user_id, lvmFollow.lve.size(), Var.pageCount, lvmFollow.mRes);
            }
        };


        lvmFan = new ListViewMore<UserFollow>(Item_user_follow.newListViewEx(this, listView4));
        lvmList.add(lvmFan);
        lvmFan.onLoad = new Runnable() {

            @Override
            public void run() {
                UserFollow.getFan(user_id, lvmFan.lve.size(), Var.pageCount, lvmFan.mRes);
            }
        };

        // Loads the questions page at once; the rest wait for on_viewpager1_selected.
        lvmQues.initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else is set up here; the views are bound and wired in initView.
        setContentView(R.layout.activity_people);

    }

    /**
     * Lets a list hand scrolling back to viewSlideAll: while the list is away from its top, the
     * slide is stopped, and once it returns, the slide is resumed.
     */
    void setScroll(ListView lv) {
        TextView tv = new TextView(this);
        // The zero-height header is item 0, so firstVisibleItem is 0 only while the list sits at
        // its very top.
        tv.setHeight(0);
        lv.addHeaderView(tv);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }


            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (i == 0) {
                    // On reaching the top with the slide stopped, the stored event is turned into
                    // ACTION_DOWN and dispatched again, so the ongoing gesture restarts as a fresh
                    // press that viewSlideAll can now take.
                    if (viewSlideAll.stopSlide && curEvent != null) {
                        curEvent.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(curEvent);
                    }
                    viewSlideAll.stopSlide = false;
                } else {
                    viewSlideAll.stopSlide = true;
                }
            }
        });
    }

    @XMLid(R.id.viewSlideAll)
    ViewSlide viewSlideAll = null;
    @XMLid(R.id.info_view)
    LinearLayout info_view = null;
    @XMLid(R.id.user_information_title)
    LinearLayout user_information_title = null;
    @XMLid(R.id.user_icon)
    ImageView user_icon = null;
    @XMLid(R.id.user_information_name)
    TextView user_information_name = null;

    @XMLid(R.id.user_information_grade)
    TextView user_information_grade = null;// 性别  年龄  年级

    @XMLid(R.id.textMonth)
    TextView textMonth = null;
    @XMLid(R.id.viewMonth1)
    RelativeLayout viewMonth1 = null;
    @XMLid(R.id.user_gold)
    TextView user_gold = null;
    @XMLid(R.id.viewMonth2)
    RelativeLayout viewMonth2 = null;
    @XMLid(R.id.user_silver)
    TextView user_silver = null;
    @XMLid(R.id.viewMonth3)
    RelativeLayout viewMonth3 = null;
    @XMLid(R.id.user_copper)
    TextView user_copper = null;

    @XMLid(R.id.textAdopt)
    TextView textAdopt = null;// 采纳次数
    @XMLid(R.id.textMoney)
    TextView textMoney = null;// 金币总数
    @XMLid(R.id.buttonGift)
    LinearLayout buttonGift = null;
    @XMLid(R.id.user_gift)
    TextView user_gift = null;// 礼品数量

    @XMLid(R.id.viewIntru)
    LinearLayout viewIntru = null;
    @XMLid(R.id.textViewInfo)
    TextView textViewInfo = null;// 简介

    @XMLid(R.id.buttonInbox)
    LinearLayout buttonInbox = null;
    @XMLid(R.id.imageViewInbox)
    ImageView imageViewInbox = null;
    @XMLid(R.id.textViewInbox)
    TextView textViewInbox = null;
    @XMLid(R.id.buttonFan)
    LinearLayout buttonFan = null;
    @XMLid(R.id.imageViewFan)
    ImageView imageViewFan = null;
    @XMLid(R.id.textViewFan)
    TextView textViewFan = null;
    @XMLid(R.id.imageViewFanArrow)
    ImageView imageViewFanArrow = null;


    @XMLid(R.id.radioGroupNavi)
    RadioGroup radioGroupNavi = null;
    @XMLid(R.id.slideView)
    View slideView = null;
    @XMLid(R.id.viewpager1)
    ViewPageEx viewpager1 = null;
    @XMLid(R.id.headNavi)
    LinearLayout headNavi = null;
    @XMLid(R.id.buttonBack)
    TextView buttonBack = null;

    /**
     * Filled in initView from viewpager1.addViewId. Which page each one backs differs between the
     * own-profile and other-user layouts.
     */
    ListView listView1;
    ListView listView2;
    ListView listView3;
    ListView listView4;
    ListView listView5;

    Sys.OnClickListener on_back = new Sys.OnClickListener() {
        @Override
        public void run(View vi) {
            onBackPressed();
        }
    };

    Sys.OnClickListener on_send = new Sys.OnClickListener() {
        @Override
        public void run(View vi) {
            // Uses info.user_name, which is a default value until getInfo succeeds.
            SendMsgBox(ActivityPeople.this, user_id, info.user_name);
        }
    };

    /**
     * Opens a five-line input dialog for a private message. It refuses to open when no one is
     * logged in.
     */
    public static void SendMsgBox(Context cont, final Object user_id, String name) {
        if (!Var.isLogin()) {
            Global.msg("请先登录！");
            return;
        }
        final DialogInput di = new DialogInput(cont);
        di.setLine(5);
        di.showEdit("私信:" + name, new Sys.OnClickListener() {
            @Override
            public void run(View vi) throws Exception {
                String text = di.getText();
                // Empty text shows a prompt and leaves the dialog open for another try.
                if (text.length() == 0) {
                    Global.msg("请输入私信内容!");
                    return;
                }
                // The dialog closes before the send result arrives. Only failures (status < 0) are
                // reported; success is silent.
                di.close();
                Inbox.send(Var.user.uid, user_id, text, new IDataRes() {
                    @Override
                    public void run(String data, String msg, int status) {
                        if (status < 0) {
                            Global.msg(msg);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {
        // The annotated view fields start as null and are used right after this call, so it must
        // run first.
        Sys.initView(this, this);
        // Hidden until getInfo reports a teacher with has_teach > 0.
        viewTeach.setVisibility(View.GONE);
        viewpager1.setOnPageSelected(on_viewpager1_selected);
        buttonBack.setOnClickListener(on_back);
        buttonInbox.setOnClickListener(on_send);

        // Pages are added in display order. For another user listView5 goes second; for the own
        // profile the order is listView1 to listView4.
        listView1 = (ListView) viewpager1.addViewId(R.layout.people_list_view);
        if (user_id != Var.user.uid) {
            listView5 = (ListView) viewpager1.addViewId(R.layout.people_list_view);
            setScroll(listView5);
        }
        listView2 = (ListView) viewpager1.addViewId(R.layout.people_list_view);
        listView3 = (ListView) viewpager1.addViewId(R.layout.people_list_view);
        listView4 = (ListView) viewpager1.addViewId(R.layout.people_list_view);

        // Each list gets the zero-height header and the top-of-list scroll handling.
        setScroll(listView1);
        setScroll(listView2);
        setScroll(listView3);
        setScroll(listView4);

        if (user_id != Var.user.uid) {
            listView2.setDividerHeight(0);
            listView2.setPadding(0, 0, 0, 0);
        } else {
            // Removing index 2 twice drops the buttons originally at positions 2 and 3, because
            // after the first removal the next button shifts into index 2.
            radioGroupNavi.removeViewAt(2);
            radioGroupNavi.removeViewAt(2);

            viewIntru.setVisibility(View.GONE);
        }

        listView3.setDividerHeight(0);
        listView3.setPadding(0, 0, 0, 0);
        listView4.setDividerHeight(0);
        listView4.setPadding(0, 0, 0, 0);

        // initMyListView reads viewpager1.radioView, so the radios are attached before
        // initListView runs.
        viewpager1.setRadio(radioGroupNavi, slideView);
        initListView();

        // Another user's profile opens their gift list; the own profile opens ActivityMyGoods.
        buttonGift.setOnClickListener(new Sys.OnClickListener() {
            @Override
            public void run(View arg0) {
                if (Var.user.uid != user_id) {
                    ActivityUserGift.create(ActivityPeople.this, user_id);
                } else {
                    ActivityMyGoods.create(ActivityPeople.this);
                }
            }
        });

        viewSlideAll.onTopStart = new Runnable() {
            @Override
            public void run() {
                // The navigation header is shown on this event only for another user's profile;
                // onTopStop hides it in both cases.
                if (Var.user.uid != user_id) {
                    headNavi.setVisibility(View.VISIBLE);
                }
            }
        };
        viewSlideAll.onTopStop = new Runnable() {
            @Override
            public void run() {
                headNavi.setVisibility(View.INVISIBLE);
            }
        };
        viewSlideAll.setMax(info_view, 0);

        // Hidden until the profile data arrives, and for the own profile the success path never
        // shows it.
        headNavi.setVisibility(View.INVISIBLE);
        UserInfo.getInfo(user_id, Var.user.uid, new IDataModRes<UserInfo>() {
            @Override
            public void run(final UserInfo data, String msg, int status) {

                // On failure only the message is shown, so info and the buttons keep their
                // defaults.
                if (status < 0) {
                    Global.msg(msg);
                    return;
                }
                if (Var.user.uid != user_id) {
                    headNavi.setVisibility(View.VISIBLE);

                    if (data.fans_count > 0) {
                        for (int i = 0; i < radioGroupNavi.getChildCount(); i++) {

                        }
                        // The last radio button gets the fan count, e.g. 12 fans gives 粉丝(12).
                        // With no fans it keeps its layout text.
                        RadioButton rb = (RadioButton) radioGroupNavi.getChildAt(radioGroupNavi.getChildCount() - 1);
                        rb.setText("粉丝(" + data.fans_count + ")");
                    }
                }
                // Stored before the follow buttons are set below, since both read info.is_fan.
                info = data;
                user_information_name.setText(data.user_name);
                // With an avatar file, the "max" image is fetched, and on success the msg string
                // is what toOvalBitmap turns into a 100 by 100 oval. Without one, a default avatar
                // is chosen from the sex value.
                if (data.avatar_file.length() > 0) {
                    Ele.getAvatar(data.avatar_file, "max", new IBoolRes() {

                        @Override
                        public void run(boolean state, String msg) {
                            if (state == false) {
                                Global.msg("头像下载失败!\r\n" + msg);
                                return;
                            }
                            user_icon.setImageBitmap(BitmapUtil.toOvalBitmap(msg, 100, 100));
                        }
                    });
                } else {
                    Ele.setAvatar(data.sex, user_icon);
                }
                // Joins sex, age from the birthday plus 岁, and grade. Teachers also get the
                // teacherInfo text for their verified value.
                String infoText = Var.getSex(data.sex) + " " + Global.getAge(data.birthday) + "岁 " + data.grade;
                if (data.isTeacher()) {
                    infoText += " " + UserInfo.teacherInfo(data.verified);
                    // The teaching entry appears only for teachers with has_teach > 0 and opens
                    // their ActivityTeacherInfo page.
                    if (data.has_teach > 0) {
                        viewTeach.setVisibility(View.VISIBLE);
                        viewTeach.setOnClickListener(new Sys.OnClickListener() {

                            @Override
                            public void run(View vi) throws Exception {
                                ActivityTeacherInfo.create(ActivityPeople.this, data.uid + "");
                            }
                        });

                    }
                }
                user_information_grade.setText(infoText);


                textAdopt.setText("采纳: " + data.accept_count);
                textMoney.setText("金币: " + data.integral);

                textViewInfo.setText("简介:" + data.introduction);
                // The line count is known only after layout, so it is checked in a posted
                // runnable. More than one line collapses to a single ellipsized line with the
                // arrow shown.
                textViewInfo.post(new Runnable() {
                    @Override
                    public void run() {
                        if (textViewInfo.getLineCount() > 1) {
                            textViewInfo.setEllipsize(TextUtils.TruncateAt.END);
                            imageViewInfoArrow.setVisibility(View.VISIBLE);
                            textRoll(textViewInfo);
                        } else {
                            imageViewInfoArrow.setVisibility(View.GONE);
                        }
                    }
                });

                user_gold.setText(data.month1 + "");
                user_silver.setText(data.month2 + "");
                user_copper.setText(data.month3 + "");
                user_gift.setText(data.gift_count + "");
                // Each medal view is made visible only for a count above 0, and a sum below 1
                // replaces the heading with the no-medals text.
                if (data.month1 > 0) {
                    viewMonth1.setVisibility(View.VISIBLE);
                }
                if (data.month2 > 0) {
                    viewMonth2.setVisibility(View.VISIBLE);
                }
                if (data.month3 > 0) {
                    viewMonth3.setVisibility(View.VISIBLE);
                }
                if ((data.month1 + data.month2 + data.month3) < 1) {
                    textMonth.setText("月榜奖牌:无");
                }
                // is_follow above 0 starts in the unfollow state; otherwise the follow state is
                // shown.
                if (data.is_follow > 0) {
                    setCancelFollowButton();
                } else {
                    setFollowButton();
                }
            }
        });
    }

    @XMLid(R.id.imageViewFanArrowLinear)
    View imageViewFanArrowLinear;

    /**
     * Follow state: a green follow button and a plain message button. Its click handler follows,
     * and on success it switches to setCancelFollowButton.
     */
    void setFollowButton() {
        imageViewInbox.setImageResource(R.drawable.inbox_black);
        buttonInbox.setBackgroundResource(R.drawable.button_white);
        textViewInbox.setTextColor(0xff666666);

        buttonFan.setBackgroundResource(R.drawable.button_green);
        imageViewFanArrowLinear.setVisibility(View.INVISIBLE);
        textViewFan.setTextColor(0xffffffff);
        // The label depends on info.is_fan, the same flag setCancelFollowButton uses to choose
        // between 互相关注 and 已关注.
        if (info.is_fan > 0) {
            textViewFan.setText("加关注");
            imageViewFan.setImageResource(R.drawable.right_white);
        } else {
            textViewFan.setText("关注");
            imageViewFan.setImageResource(R.drawable.userinfo_me_relationship_indicator_plus);
        }

        buttonFan.setOnClickListener(new Sys.OnClickListener() {
            @Override
            public void run(View arg0) {

                // The self check runs before the login check, so one's own profile always gets the
                // cannot-follow-self message.
                if (Var.user.uid == user_id) {
                    Global.msg("不能关注自己！");
                    return;
                } else if (!Var.isLogin()) {
                    Global.msg("请先登录！");
                    return;
                } else {
                    final DialogLoad dl = new DialogLoad(ActivityPeople.this, "关注中...");
                    dl.show();
                    UserFollow.addFollow(Var.user.uid, user_id, new IDataRes() {
                        @Override
                        public void run(String data, String msg, int status) {
                            dl.close();
                            if (status < 0) {
                                Global.msg(msg);
                                return;
                            }
                            // On success the button flips to the unfollow state; on failure it
                            // keeps the follow state.
                            setCancelFollowButton();
                        }

                    });
                }
            }
        });
    }

    /**
     * Unfollow state: a green message button and a plain follow button. Its click opens a one-item
     * menu that unfollows and then switches back to setFollowButton.
     */
    void setCancelFollowButton() {
        textViewFan.setTextColor(0xff000000);
        imageViewFanArrowLinear.setVisibility(View.VISIBLE);

        imageViewInbox.setImageResource(R.drawable.userinfo_me_relationship_indicator_message);
        buttonInbox.setBackgroundResource(R.drawable.button_green);
        textViewInbox.setTextColor(0xffffffff);

        if (info.is_fan > 0) {
            textViewFan.setText("互相关注");
            imageViewFan.setImageResource(R.drawable.each_arrow);
        } else {
            textViewFan.setText("已关注");
            imageViewFan.setImageResource(R.drawable.right_black);
        }

        buttonFan.setBackgroundResource(R.drawable.button_white);
        buttonFan.setOnClickListener(new Sys.OnClickListener() {
            @Override
            public void run(View arg0) {

                if (!Var.isLogin()) {
                    Global.msg("请先登录！");
                    return;
                } else {
                    // The arrow points up while the menu is open, and the dismiss runnable points
                    // it down again.
                    Var.arrowUp(imageViewFanArrow);
                    final Dialog_pop_list dp = new Dialog_pop_list(ActivityPeople.this, new Runnable() {
                        @Override
                        public void run() {
                            Var.arrowDown(imageViewFanArrow);
                        }
                    });

                    // There is a single option, so any item click unfollows.
                    dp.show(buttonFan, new String[]{"取消关注"}, new Sys.OnItemClickListener() {
                        @Override
                        public void run(AdapterView<?> arg0, View arg1, int arg2, long arg3) throws Exception {
                            dp.close();

                            final DialogLoad dl = new DialogLoad(ActivityPeople.this, "取消关注中...");
                            dl.show();
                            UserFollow.delFollow(Var.user.uid, user_id, new IDataRes() {
                                @Override
                                public void run(String data, String msg, int status) {
                                    dl.close();
                                    if (status < 0) {
                                        Global.msg(msg);
                                        return;
                                    }
                                    setFollowButton();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @XMLid(R.id.viewInfoRoll)
    View viewInfoRoll;
    @XMLid(R.id.imageViewInfoArrow)
    ImageView imageViewInfoArrow = null;//简介向下箭头

    /**
     * Collapses the text to one line and makes the next click expand it. textUnroll does the
     * reverse, so each click swaps the listener between the two methods.
     */
    void textRoll(final TextView tv) {
        tv.setSingleLine(true);
        viewInfoRoll.setOnClickListener(new Sys.OnClickListener() {
            @Override
            public void run(View vi) throws Exception {
                Var.arrowUp(imageViewInfoArrow);
                textUnroll(tv);
            }
        });
    }

    void textUnroll(final TextView tv) {
        tv.setSingleLine(false);
        viewInfoRoll.setOnClickListener(new Sys.OnClickListener() {
            @Override
            public void run(View vi) throws Exception {
                Var.arrowDown(imageViewInfoArrow);
                textRoll(tv);
            }
        });
    }

    /**
     * Ignores indexes with no registered list. A list is loaded only while empty, so revisiting a
     * page keeps its items without refetching.
     */
    ViewPageEx.OnPageSelected on_viewpager1_selected = new ViewPageEx.OnPageSelected() {
        @Override
        public void run(int index) {
            if (index < 0 || index >= lvmList.size()) {
                return;
            }
            ListViewMore<?> lvm = lvmList.get(index);
            if (lvm.lve.size() != 0) {
                return;
            }
            lvm.initData();
        }
    };

    @XMLid(R.id.viewTeach)
    View viewTeach;

}
