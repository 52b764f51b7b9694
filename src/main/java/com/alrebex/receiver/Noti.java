/*
 * Pulls new private messages and notifications from the server on background runs, stores them in
 * the local database and raises Android notifications for them. updateInbox requests messages
 * newer than the highest stored inbox id, touches or refetches their dialogs, hands messages to
 * open chat screens and counts unread ones; updateNoti does the same for notifications using the
 * highest stored notification id. Each keeps a static busy flag so an overlapping call returns at
 * once, and the flag is cleared in a finally block when the background run ends. notifyInbox and
 * popNoti build the notification intent, parking the item in a HomeActivity static field when that
 * activity is not running.
 */
package com.alrebex.receiver;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.data.db.DbModel;
import com.data.model.IDataModRes;
import com.data.model.IDataRes;
import com.data.model.Inbox;
import com.data.model.InboxDialog;
import com.data.model.Notify;
import com.data.model.UserInfo;
import com.df.global.Global;
import com.df.global.Ifunc1;
import com.df.global.ParseJson;
import com.df.global.Sys;
import com.df.global.Var;
import com.view.model.Item_Inbox;
import com.view.model.Item_Notify;
import com.alrebex.activity.message.ChatActivity;
import com.alrebex.activity.message.MessageActivity;
import com.alrebex.activity.main.HomeActivity;
import com.alrebex.http.Http;
import com.alrebex.util.HttpUtils;
import com.alrebex.util.Preference;

import java.util.Calendar;

public class Noti {
	/**
	 * Set while an inbox fetch is in flight so a second call is dropped, not queued; cleared in
	 * the finally block of the background run.
	 */
	static public boolean inboxUpdating = false;
	static boolean notiUpdating = false;

	static public void updateInbox(final boolean notify) {
		if (inboxUpdating)
			return;
		inboxUpdating = true;
		final DbModel<InboxDialog> mDia = InboxDialog.m();
		final DbModel<Inbox> mInbox = Inbox.m();
		// Both maxima are read on the calling thread before the run starts; did below 1 means no
		// dialog is stored locally.
		final long did = mDia.getOne("max(id)");
		final long iid = mInbox.getOne("max(id)");
		Global.run(new Runnable() {
			public void run() {
				boolean updateDialog = false;
				Inbox lastInbox = null;
				try {
					try {
						ParseJson<Inbox> p = new ParseJson<Inbox>(Inbox.class);
						String jso = Http.post(HttpUtils.list_message,
								Global.pair("inbox_id", iid + ""));
						p.GetDataList(jso);
						if (p.status < 0) {
							Global.msg(p.msg);
							// Returning here still runs the outer finally, which clears the flag,
							// and since lastInbox is still null no notification follows.
							return;
						}
						if (p.dataList.size() < 1)
							return;
						// With no dialogs stored, every message would miss its dialog, so the
						// whole dialog list is fetched once after the loop instead of per-message
						// lookups.
						if (did < 1)
							updateDialog = true;
						for (Inbox i : p.dataList)
							try {
								mInbox.insert(i);
								// A known dialog gets update_time set to now in seconds; the first
								// unknown dialog_id switches to a full dialog refetch, after which
								// no further lookups are made.
								if (!updateDialog) {
									InboxDialog dia = mDia
											.andEqual("id", i.dialog_id)
											.getFirst();
									if (dia != null) {
										try {
											dia.update_time = Calendar
													.getInstance()
													.getTimeInMillis() / 1000;
											mDia.update(dia);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									} else {
										updateDialog = true;
									}
								}
								// A message whose dialog has an open chat screen goes to that
								// screen; only messages without one become lastInbox, so the last
								// such message in the list drives the unread count and the
								// notification.
								ChatActivity act = Var.chatMap.get(i.dialog_id);
								if (act != null)
									act.updateSend(i);
								else
									lastInbox = i;
							} catch (Exception e) {
								e.printStackTrace();
							}
					} catch (Exception e) {
						Global.logErr(e);
					}

					if (updateDialog)
						try {
							ParseJson<InboxDialog> p = new ParseJson<InboxDialog>(
									InboxDialog.class);
							// The dialog list is requested with dialog_id 0 and the current user
							// as both sender and recipient.
							String jso = Http.post(HttpUtils.list_dialog,
									Global.pair("dialog_id", "0"),
									Global.pair("sender_uid", Var.user.uid + ""),
									Global.pair("recipient_uid", Var.user.uid + ""));
							p.GetDataList(jso);
							if (p.status < 0) {
								Global.msg(p.msg);
								return;
							}
							for (InboxDialog i : p.dataList)
								try {
									mDia.insert(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
						} catch (Exception e) {
							Global.logErr(e);
						}
				} finally {
					// Cleared first so a new update can start even if the unread and notification
					// steps below throw.
					inboxUpdating = false;
					if (lastInbox != null) {
						final InboxDialog dia = mDia
								.andEqual("id", lastInbox.dialog_id).getFirst();
						// At most one unread is added per run, however many messages arrived, and
						// only when the dialog was not just refetched and the message came from
						// someone else; the counter on the current user's side of the dialog is
						// the one raised.
						if (!updateDialog && dia != null && lastInbox.uid != Var.user.uid) {
							if (Var.user.uid == dia.sender_uid)
								dia.sender_unread += 1;
							else
								dia.recipient_unread += 1;
							try {
								mDia.update(dia);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The UI refresh is posted to the main thread; dia may be null here, and
						// notifyInbox then shows nothing.
						Global.runOnUi(new Runnable() {
							public void run() {
								if (MessageActivity.act != null)
									MessageActivity.act.privateMessage();
								MessageActivity.showUnread();
							}
						});
						if (notify)
							notifyInbox(dia, lastInbox);
					}
				}
			}
		});
	}

	static public void notifyInbox(final InboxDialog dia, final Inbox inbox) {
		if (dia != null
				&& Preference.getBoolPreferences(Global.appContext,
						"message_private", true)) {
			Intent notificationIntent;
			// Without a running home activity the intent only opens it, with the dialog left in
			// HomeActivity.startInbox; otherwise it opens the dialog and carries, through
			// Sys.addIntentPara, a callback that calls InboxDialog.read for the current user with
			// an empty result handler.
			if (HomeActivity.instance == null) {
				notificationIntent = new Intent(Global.appContext,
					HomeActivity.class);
				HomeActivity.startInbox = dia;
			}
			else {
				notificationIntent = Item_Inbox.getInboxIntent(
					Global.appContext, dia
				);
				Sys.addIntentPara(notificationIntent, new Ifunc1<Activity>() {
					public void run(Activity res) {
						InboxDialog.read(Var.user.uid, dia,
							new IDataRes() {
								public void run(String dataJson, String msg,
										int status) {
								}
							});
					}
				});
			}
			int flags = Notification.FLAG_AUTO_CANCEL;
			int defaults = 0;
			if (Preference.getBoolPreferences(Global.appContext,
					"message_voice", true)) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			Global.notifyMsg("新私信", "新消息来自：" + dia.user_name,
					inbox.message, notificationIntent, flags, defaults);
		}
	}

	/**
	 * Same intent choice as notifyInbox, gated by the message_notify preference, with Notify.read
	 * as the attached callback.
	 */
	static public void popNoti(final Notify noti) {
		if (Preference.getBoolPreferences(Global.appContext,
				"message_notify", true)) {
			Intent notificationIntent;
			if (HomeActivity.instance == null) {
				notificationIntent = new Intent(Global.appContext, HomeActivity.class);
				HomeActivity.startNoti = noti;
			} else {
				notificationIntent = Item_Notify.getNotifyIntent(
					Global.appContext,
					noti
				);
				Sys.addIntentPara(notificationIntent, new Ifunc1<Activity>() {
					public void run(Activity res) {
						Notify.read(Var.user.uid, noti, null);
					}
				});
			}			
			int flags = Notification.FLAG_AUTO_CANCEL;
			int defaults = 0;
			if (Preference.getBoolPreferences(Global.appContext,
					"message_voice", true)) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			Global.notifyMsg("新通知", "通知来自：" + noti.user_name,
					Item_Notify.getContent(noti), notificationIntent,
					flags, defaults);
                // A set-best notification also refetches the current user's info and, when status
                // is non-negative, copies accept_count and integral into Var.user and writes the
                // user back.
                if (noti.action_type==Notify.Type.TYPE_SETBEST) {
                    UserInfo.getInfo(Var.user.uid, Var.user.uid,
                        new IDataModRes<UserInfo>() {
                            public void run(UserInfo data, String msg, int status){
                                if (status>=0) {
                                    Var.user.accept_count = data.accept_count;
                                    Var.user.integral = data.integral;
                                    Var.writeUser();
                                }
                            }
                        });                    
                }
		}
	}

	/**
	 * pop true also passes each inserted item to an open MessageActivity and notifies the last
	 * item of the batch.
	 */
	static public void updateNoti(final boolean pop) {
		if (notiUpdating)
			return;
		notiUpdating = true;
		Global.run(new Runnable() {
			public void run() {
				try {
					final ParseJson<Notify> p = new ParseJson<Notify>(Notify.class);
					DbModel<Notify> n = Notify.m();
					// The highest stored notification_id is sent as nid so the request names where
					// the local list ends.
					long nid = n.getOne("max(notification_id)");
					String jso = Http.post(HttpUtils.notify_list,
							Global.pair("nid", nid + ""));
					p.GetDataList(jso);
					if (p.status < 0) {
						Global.msg(p.msg);
						return;
					}
					if (p.dataList.size() >= 1) {
						for (Notify item : p.dataList)
							try {
								n.insert(item);
								if (pop && MessageActivity.act != null)
									MessageActivity.act.addNotify(item);
							} catch (Exception e) {
								e.printStackTrace();
							}
						Global.runOnUi(new Runnable() {
							public void run() {
								MessageActivity.showUnread();
								if (pop)
									popNoti(p.dataList.get(p.dataList.size() - 1));
							}
						});
					}
				} catch (Exception e) {
					Global.logErr(e);
				} finally {
					notiUpdating = false;
				}
			}
		});
	}

}
