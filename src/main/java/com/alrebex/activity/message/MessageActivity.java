/*
 * Message centre with two pages in a ViewPageEx: page 0 lists private conversations (listInbox)
 * and page 1 lists notifications (listNotify), switched by the radio group. The visible instance
 * is kept in the static act field so that the static showUnread and addNotify can reach it. Each
 * list loads when its page is selected while it is empty. The clear button deletes every item on
 * the current page both on the server and locally. The XMLid-annotated view fields are used only
 * after Sys.initView runs in initView.
 */
package com.alrebex.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.data.model.Inbox;
import com.data.model.InboxDialog;
import com.data.model.Notify;
import com.df.global.Global;
import com.df.global.ListViewEx;
import com.df.global.ListViewMore;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.df.global.Var;
import com.df.global.ViewPageEx;
import com.df.global.XMLid;
import com.tellarix.xueba.ActUser;
import com.tellarix.xueba.R;
import com.tencent.stat.StatService;
import com.view.model.Item_Inbox;
import com.view.model.Item_Notify;
import com.alrebex.activity.main.HomeActivity;
import com.alrebex.dialog.DialogInput;
import com.alrebex.receiver.Noti;

public class MessageActivity extends SysActivity {
    /**
     * Set in onStart and onResume and reset to null in onDestroy. showUnread touches this
     * instance's views only when it is non-null.
     */
    public static MessageActivity act = null;

    ListViewMore<InboxDialog> listInbox;
    ListViewMore<Notify> listNotify;

    @XMLid(R.id.common_title_left_btn)
    Button common_title_left_btn = null;
    @XMLid(R.id.textViewTitle)
    TextView textViewTitle = null;
    @XMLid(R.id.message_clear)
    Button message_clear = null;
    @XMLid(R.id.red_dot_notify)
    ImageView redDotNotify = null;
    @XMLid(R.id.red_dot_inbox)
    ImageView redDotInbox = null;
    @XMLid(R.id.radioGroupType)
    RadioGroup radioGroupType = null;
    @XMLid(R.id.slideView)
    View slideView = null;
    @XMLid(R.id.message_viewpage)
    ViewPageEx message_viewpage = null;

    Sys.OnClickListener on_common_title_left_btn_click = new Sys.OnClickListener() {
        public void run(View vi) {
            finish();
        }
    };

    /**
     * After confirmation, page 0 sends one delete request per conversation id and page 1 sends a
     * single delByUID. The callbacks are null, so the local list is cleared without waiting for or
     * checking the results.
     */
    Sys.OnClickListener on_message_clear_click = new Sys.OnClickListener() {
        DialogInput di;

        public void run(View vi) {
            di = new DialogInput(MessageActivity.this);
            di.show("确定要清空所有？", null, null, new Sys.OnClickListener() {
                public void run(View vi) throws Exception {
                    di.close();
                    if (message_viewpage.getCurrentItem() == 0) {
                        if (listInbox.size() != 0) { // 清空所有私信数据
                            for (InboxDialog dia : listInbox.lve.listData) {
                                InboxDialog.delByDialogId(Var.user.uid, dia.id, null);
                            }
                            listInbox.clear();
                        }
                    }
                    else { // 清空所有通知
                        if (listNotify.size() != 0) {
                            Notify.delByUID(Var.user.uid, null);
                            listNotify.clear();
                        }

                    }
                }
            });

        }
    };

    /**
     * A page is fetched only while its list is empty, so switching back to an already loaded page
     * does not refetch it.
     */
    ViewPageEx.OnPageSelected on_message_viewpage_selected = new ViewPageEx.OnPageSelected() {
        public void run(int index) {
            if (index == 0) {
                if (listInbox.size() == 0) {
                    listInbox.initData();
                }
            }
            else {
                if (listNotify.size() == 0) {
                    listNotify.initData();
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onStart() {
        act = this;
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        act = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        act = this;
        showUnread();
        StatService.onResume(this);
    }

    /**
     * Sets each tab's red dot from its own unread count and redraws both lists from scratch. The
     * home and user badges appear when the total is positive: 0 unread conversations and 2 unread
     * notifications still show them. Any exception, for example from a null view, is swallowed and
     * leaves later steps undone.
     */
    public static void showUnread() {
        try {
            int inbox = Inbox.countUnread();
            int notify = Notify.countUnread();
            if (act != null) {
                if (inbox > 0) {
                    act.redDotInbox.setVisibility(View.VISIBLE);
                }
                else act.redDotInbox.setVisibility(View.INVISIBLE);

                if (notify > 0) {
                    act.redDotNotify.setVisibility(View.VISIBLE);
                }
                else act.redDotNotify.setVisibility(View.INVISIBLE);

                act.listInbox.lve.clearBuffer();
                act.listInbox.lve.update();
                act.listNotify.lve.clearBuffer();
                act.listNotify.lve.update();
            }

            if (inbox + notify > 0) {
                HomeActivity.messageNew.setVisibility(View.VISIBLE);// 红点
                ActUser.msgRedDotShow();
            }
            else {
                HomeActivity.messageNew.setVisibility(View.INVISIBLE);// 红点
                ActUser.msgRedDotHide();
            }
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_more);
    }

    @Override
    protected void initView() {
        Noti.updateInbox(false);
        Noti.updateNoti(false);

        Sys.initView(this, this);
        common_title_left_btn.setOnClickListener(on_common_title_left_btn_click);
        message_clear.setOnClickListener(on_message_clear_click);

        message_viewpage.setOnPageSelected(on_message_viewpage_selected);

        ListView lv = message_viewpage.addListView(this);
        listInbox = new ListViewMore<InboxDialog>(Item_Inbox.newListViewEx(this, lv), -1);
        listInbox.emptyResId = R.layout.common_layout_no_infor;
        listInbox.onLoad = new Runnable() {
            public void run() {
                // Fetches the user's conversations without a page offset, unlike the notification
                // loader, which passes size() and Var.pageCount.
                InboxDialog.getListByUID(Var.user.uid, listInbox.mRes);
            }
        };
        // Long-press marks the row selected and opens DialogDel 40dp below the row's top. Any
        // choice or cancel clears the selection, but only res > 0 (the left "删除" option) deletes.
        // That row is removed locally first, and the server delete is sent without waiting for a
        // result.
        listInbox.lve.onItemLongClick = new ListViewEx.IListItemBool() {
            @Override
            public boolean run(final int index, final View vi) {
                Item_Inbox it = new Item_Inbox(vi);
                final InboxDialog dat = listInbox.lve.get(index);
                vi.setSelected(true);
                final DialogDel dd = new DialogDel(MessageActivity.this, "删除");
                dd.showDialog(vi.getTop() + Sys.dp2px(40));
                dd.setOnClick(new Sys.OnClickListener() {
                    public void run(View vv) {
                        vi.setSelected(false);
                        if (dd.res > 0) {
                            listInbox.lve.del(index);
                            dd.dismiss();
                            listInbox.lve.update();
                            InboxDialog.delByDialogId(Var.user.uid, dat.id, null);
                        }
                    }
                });
                return false;
            }
        };
        lv = message_viewpage.addListView(this);
        listNotify = new ListViewMore<Notify>(Item_Notify.newListViewEx(this, lv));
        listNotify.emptyResId = R.layout.common_layout_no_infor;
        listNotify.onLoad = new Runnable() {
            public void run() {
                Notify.getList(Var.user.uid, listNotify.size(), Var.pageCount, listNotify.mRes);
            }
        };

        message_viewpage.setRadio(radioGroupType, slideView);
        // Only the conversation page is loaded at start; notifications wait until their page is
        // selected.
        listInbox.initData();
    }

    /**
     * Clears the conversation list and reloads it from the first entry.
     */
    public void privateMessage() {
        listInbox.clear();
        listInbox.initData();
    }

    /**
     * Runs on the UI thread and inserts at position 0, so the newest notification is shown first.
     * The empty placeholder is hidden first.
     */
    public void addNotify(final Notify not) {
        Global.runOnUi(new Runnable() {
            public void run() {
                listNotify.hideEmpty();
                listNotify.lve.add(0, not);
            }
        });
    }

}
