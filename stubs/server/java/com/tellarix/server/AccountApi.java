package com.tellarix.server;

import static com.tellarix.server.StubServer.Kind.LIST;
import static com.tellarix.server.StubServer.Kind.OBJECT;
import static com.tellarix.server.StubServer.Kind.STRING;

import com.tellarix.server.Store.City;
import com.tellarix.server.Store.CoinLog;
import com.tellarix.server.Store.Dialog;
import com.tellarix.server.Store.Feedback;
import com.tellarix.server.Store.Follow;
import com.tellarix.server.Store.Message;
import com.tellarix.server.Store.Notification;
import com.tellarix.server.Store.Teacher;
import com.tellarix.server.Store.User;
import com.tellarix.server.Store.UserGoods;
import com.tellarix.server.StubServer.ApiError;
import com.tellarix.server.StubServer.Reply;
import com.tellarix.server.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Accounts, profiles, follows, invitations, ranks, notifications and private messages. */
final class AccountApi {
	private AccountApi() {
	}

	static void register(final StubServer s) {
		// ------------------------------------------------ accounts

		// Logs in; an unknown name is registered on the spot ("注册成功" opens the profile editor).
		s.route("account/api/login/", OBJECT, r -> {
			String name = r.need("user_name", "请输入用户名");
			String pw = r.need("password", "请输入密码");
			User u = s.userByName(name);
			String msg = "登录成功";
			if (u == null) {
				checkName(s, name);
				checkPassword(pw);
				u = s.addUser(name, pw);
				msg = "注册成功";
			} else if (u.password.isEmpty() || !u.password.equals(pw)) {
				throw new ApiError("用户名或密码错误");
			}
			return new Reply(loggedIn(s, u, r), msg);
		});

		s.route("account/api/qq_login/", OBJECT, r -> {
			String openid = r.need("openid", "QQ授权失败,请重试");
			User u = null;
			for (User x : s.users.values())
				if (x.openid.equals(openid))
					u = x;
			String msg = "登录成功";
			if (u == null) {
				String name = r.str("nickname").trim();
				checkName(s, name);
				u = s.addUser(name, "");
				u.openid = openid;
				u.sex = r.str("gender").equals("男") ? 1 : 2;
				msg = "注册成功";
			}
			return new Reply(loggedIn(s, u, r), msg);
		});

		s.route("account/api/register/", OBJECT, r -> {
			String name = r.str("user_name").trim();
			checkName(s, name);
			String pw = r.str("password");
			checkPassword(pw);
			String email = r.str("email").trim();
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				throw new ApiError("邮箱格式不正确");
			User u = s.addUser(name, pw);
			u.email = email;
			return new Reply(loggedIn(s, u, r), "注册成功");
		});

		s.route("account/api/upload_avatar/", STRING, r -> {
			User u = r.uploader();
			if (r.file == null || r.file.length == 0)
				throw new ApiError("头像上传失败");
			s.setAvatar(u, r.file);
			return new Reply(u.avatar_file, "头像上传成功");
		});

		s.route("account/api/feed_back/", STRING, r -> {
			Feedback f = new Feedback();
			f.content = r.need("content", "请输入反馈内容");
			f.id = s.nextId("feedback");
			f.uid = r.actor != null ? r.actor.uid : r.num("uid");
			f.name = r.str("name");
			f.version = r.str("version");
			f.add_time = Store.now();
			s.feedbacks.put(f.id, f);
			return new Reply("" + f.id, "感谢你的反馈");
		});

		// ------------------------------------------------ profiles

		// uid + my_uid: a profile; login=<uid>: the start-up ping, which marks the user online.
		s.route("people/api/user_info/", OBJECT, r -> {
			if (r.has("login")) {
				User me = r.me();
				me.last_login = Store.now();
				return userView(s, me, me.uid, true);
			}
			User u = s.user(r.num("uid"));
			if (u == null)
				throw new ApiError("用户不存在");
			long viewer = r.actor != null ? r.actor.uid : r.num("my_uid");
			return userView(s, u, viewer, r.actor == u);
		});

		s.route("people/api/set_user_info/", STRING, r -> {
			User me = r.me();
			if (r.has("sex")) {
				int sex = r.i("sex");
				if (sex != 1 && sex != 2)
					throw new ApiError("性别设置错误");
				me.sex = sex;
			}
			if (r.has("grade"))
				me.grade = r.need("grade", "请选择年级");
			if (r.has("birthday")) {
				long b = r.num("birthday");
				if (b > Store.now())
					throw new ApiError("生日不能晚于今天");
				me.birthday = b;
			}
			if (r.has("introduction"))
				me.introduction = r.str("introduction").trim();
			if (r.has("qq_number")) {
				String qq = r.str("qq_number").trim();
				if (!qq.isEmpty() && !qq.matches("\\d{5,12}"))
					throw new ApiError("QQ号码格式不正确");
				me.qq_number = qq;
			}
			if (r.has("phone")) {
				String phone = r.str("phone").trim();
				if (!phone.isEmpty() && !phone.matches("1\\d{10}"))
					throw new ApiError("手机号码格式不正确");
				me.mobile = phone;
			}
			if (r.has("province_id")) {
				me.province_id = r.i("province_id");
				me.city_id = r.i("city_id");
				me.district_id = r.i("district_id");
			}
			return new Reply("", "修改成功");
		});

		// Share rewards: once a day for each type (0 QQ, 1 Qzone, 2 WeChat, 3 profile).
		s.route("people/api/add_integral/", STRING, r -> {
			User me = r.me();
			int type = r.i("type");
			if (type < 0 || type > 3)
				throw new ApiError("参数错误");
			long day = Store.now() / 86400;
			Long last = me.shareDay.get(type);
			if (last != null && last == day)
				throw new ApiError("今天已经领取过该奖励");
			me.shareDay.put(type, day);
			s.coins(me, s.shareReward, "分享");
			return new Reply("" + me.integral, "分享成功,获得" + s.shareReward + "金币");
		});

		// ------------------------------------------------ follows

		s.route("follow/api/follow/", STRING, r -> {
			User me = r.me();
			User target = s.user(r.num("friend_uid"));
			if (target == null)
				throw new ApiError("用户不存在");
			if (target == me)
				throw new ApiError("不能关注自己");
			if (s.follows(me.uid, target.uid))
				throw new ApiError("你已经关注了Ta");
			Follow f = new Follow();
			f.fans_uid = me.uid;
			f.friend_uid = target.uid;
			f.add_time = Store.now();
			s.follows.add(f);
			s.notify(target.uid, me.uid, 101, me.uid, 0, "", "");
			return new Reply("", "关注成功");
		});

		s.route("follow/api/del_follow/", STRING, r -> {
			User me = r.me();
			long target = r.num("friend_uid");
			for (Follow f : s.follows)
				if (f.fans_uid == me.uid && f.friend_uid == target) {
					s.follows.remove(f);
					return new Reply("", "已取消关注");
				}
			throw new ApiError("你还没有关注Ta");
		});

		// whom uid follows
		s.route("people/api/follow_list/", LIST, r -> {
			long uid = r.num("uid");
			List<Object> out = new ArrayList<Object>();
			for (Follow f : Store.reversed(s.follows))
				if (f.fans_uid == uid)
					out.add(followView(s, f.friend_uid, f.add_time));
			return Store.page(out, r.i("list_pos"), r.i("list_count"));
		});

		// type each = mutual friends, follow = whom uid follows, fan or none = uid's fans
		s.route("people/api/fan_list/", LIST, r -> {
			long uid = r.num("uid");
			String type = r.str("type");
			List<Object> out = new ArrayList<Object>();
			for (Follow f : Store.reversed(s.follows)) {
				if (type.equals("follow") || type.equals("each")) {
					if (f.fans_uid == uid && (type.equals("follow") || s.follows(f.friend_uid, uid)))
						out.add(followView(s, f.friend_uid, f.add_time));
				} else if (f.friend_uid == uid) {
					out.add(followView(s, f.fans_uid, f.add_time));
				}
			}
			return Store.page(out, r.i("list_pos"), r.i("list_count"));
		});

		// ------------------------------------------------ invitations

		s.route("invitation/api/set/", STRING, r -> {
			User me = r.me();
			String code = r.need("invite_code", "请输入邀请码");
			if (!code.matches("[A-Za-z0-9]{4,16}"))
				throw new ApiError("邀请码须为4-16位字母或数字");
			User owner = s.userByInviteCode(code);
			if (owner != null && owner != me)
				throw new ApiError("该邀请码已被使用");
			me.invite_code = code;
			return new Reply(code, "邀请码设置成功");
		});

		s.route("invitation/api/act/", STRING, r -> {
			User me = r.me();
			if (!me.other_invite_code.isEmpty())
				throw new ApiError("你已经填写过邀请码");
			String code = r.need("invite_code", "请输入邀请码");
			User inviter = s.userByInviteCode(code);
			if (inviter == null)
				throw new ApiError("邀请码不存在");
			if (inviter == me)
				throw new ApiError("不能填写自己的邀请码");
			String device = r.str("device_id").trim();
			if (!device.isEmpty())
				for (User u : s.users.values())
					if (device.equals(u.device_id))
						throw new ApiError("该设备已经使用过邀请码");
			me.other_invite_code = inviter.invite_code;
			me.device_id = device;
			inviter.invite_count++;
			s.coins(inviter, s.inviteReward, "邀请");
			s.coins(me, s.inviteReward, "邀请");
			s.notify(inviter.uid, me.uid, 123, me.uid, 0,
					"'" + me.user_name + "'填写了你的邀请码,你获得了" + s.inviteReward + "金币", "");
			return new Reply("" + me.integral, "邀请码使用成功,获得" + s.inviteReward + "金币");
		});

		// ------------------------------------------------ ranks

		s.route("people/api/user_rank/", LIST, r -> {
			final String order = r.str("order");
			boolean teachers = r.i("is_teacher") == 1;
			long now = Store.now();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (User u : s.users.values()) {
				if (isTeacher(u.verified) != teachers)
					continue;
				long week = now - 7 * 86400, month = now - 30 * 86400;
				int figure;
				String key;
				switch (order) {
				case "week_adopt":
				case "month_adopt":
					key = order.startsWith("week") ? "week" : "month";
					figure = 0;
					for (Store.Answer a : s.answers.values())
						if (a.uid == u.uid && a.best_time >= (key.equals("week") ? week : month))
							figure++;
					break;
				case "accept_count":
					key = "accept_count";
					figure = u.accept_count;
					break;
				case "week_score":
				case "month_score":
					key = order.startsWith("week") ? "week" : "month";
					figure = coinSum(s, u.uid, key.equals("week") ? week : month, null, 1);
					break;
				case "week_donation":
				case "month_donation":
				case "all_donation":
					key = order.startsWith("week") ? "week" : order.startsWith("month") ? "month" : "integral";
					figure = coinSum(s, u.uid, key.equals("week") ? week : key.equals("month") ? month : 0, "捐助", -1);
					break;
				default:
					key = "integral";
					figure = u.integral;
				}
				if (figure <= 0)
					continue;
				Map<String, Object> m = s.brief(u.uid);
				m.put("grade", u.grade);
				m.put("accept_count", 0);
				m.put("week", 0);
				m.put("month", 0);
				m.put("integral", 0);
				m.put(key, figure);
				// the client labels a row 采纳数 only when accept_count > 0: adoption boards send it too
				if (order.endsWith("_adopt"))
					m.put("accept_count", figure);
				m.put("figure", figure);
				out.add(m);
			}
			out.sort((x, y) -> (Integer) y.get("figure") - (Integer) x.get("figure"));
			for (Map<String, Object> m : out)
				m.remove("figure");
			return Store.page(out, 0, r.i("list_count") > 0 ? r.i("list_count") : 10);
		});

		// ------------------------------------------------ notifications

		s.route("notifications/api/notify_list/", LIST, r -> {
			User me = r.me();
			long nid = r.num("nid");
			List<Object> out = new ArrayList<Object>();
			for (Notification n : s.notifications.values())
				if (n.recipient_uid == me.uid && n.notification_id > nid) {
					Map<String, Object> m = Json.fields(n);
					Map<String, Object> b = s.brief(n.sender_uid);
					b.remove("uid");
					m.putAll(b);
					out.add(m);
				}
			return out;
		});

		s.route("notifications/api/read_notify/", STRING, r -> {
			User me = r.me();
			Notification n = s.notifications.get(r.num("notification_id"));
			if (n == null || n.recipient_uid != me.uid)
				throw new ApiError("通知不存在");
			n.read_flag = 1;
			return "";
		});

		s.route("notifications/api/del/", STRING, r -> {
			User me = r.me();
			s.notifications.values().removeIf(n -> n.recipient_uid == me.uid);
			return new Reply("", "通知已清空");
		});

		// ------------------------------------------------ private messages

		s.route("inbox/api/send/", STRING, r -> {
			User me = r.me();
			User to = s.user(r.num("recipient"));
			if (to == null)
				throw new ApiError("用户不存在");
			if (to == me)
				throw new ApiError("不能给自己发私信");
			Message m = send(s, me, to, r.need("message", "请输入私信内容"));
			return new Reply("" + m.id, "发送成功");
		});

		// every message of my dialogs with id > inbox_id, from both sides, oldest first
		s.route("inbox/api/list_message/", LIST, r -> {
			User me = r.me();
			long after = r.num("inbox_id");
			List<Object> out = new ArrayList<Object>();
			for (Message m : s.messages.values()) {
				Dialog d = s.dialogs.get(m.dialog_id);
				if (m.id > after && d != null && party(d, me.uid) && m.id > cleared(d, me.uid)) {
					Map<String, Object> v = Json.fields(m);
					v.put("user_name", s.user(m.uid) == null ? "" : s.user(m.uid).user_name);
					out.add(v);
				}
			}
			return out;
		});

		s.route("inbox/api/list_dialog/", LIST, r -> {
			User me = r.me();
			long after = r.num("dialog_id");
			List<Object> out = new ArrayList<Object>();
			for (Dialog d : s.dialogs.values())
				if (d.id > after && party(d, me.uid) && visible(s, d, me.uid)) {
					Map<String, Object> v = Json.fields(d);
					Map<String, Object> b = s.brief(d.sender_uid == me.uid ? d.recipient_uid : d.sender_uid);
					b.remove("uid");
					v.putAll(b);
					out.add(v);
				}
			return out;
		});

		// deletes the dialog for me: I no longer see it or its messages until a new one comes
		s.route("inbox/api/del/", STRING, r -> {
			User me = r.me();
			Dialog d = s.dialogs.get(r.num("dialog_id"));
			if (d == null || !party(d, me.uid))
				throw new ApiError("对话不存在");
			long last = 0;
			for (Message m : s.messages.values())
				if (m.dialog_id == d.id)
					last = Math.max(last, m.id);
			d.clearedUpTo.put(me.uid, last);
			readAll(d, me.uid);
			return new Reply("", "删除成功");
		});

		s.route("inbox/api/read/", STRING, r -> {
			User me = r.me();
			Dialog d = s.dialogs.get(r.num("did"));
			if (d == null || !party(d, me.uid))
				throw new ApiError("对话不存在");
			readAll(d, me.uid);
			return "";
		});
	}

	// ---------------------------------------------------------------- helpers

	/** A login reply: the profile with the session salt; the position and time are kept. */
	static Map<String, Object> loggedIn(Store s, User u, Req r) {
		u.gps_x = r.dbl("gps_x", u.gps_x);
		u.gps_y = r.dbl("gps_y", u.gps_y);
		u.last_login = Store.now();
		Map<String, Object> m = userView(s, u, u.uid, true);
		m.put("salt", u.salt);
		return m;
	}

	/** A profile as the viewer sees it; private fields (contacts, invitations) only for oneself. */
	static Map<String, Object> userView(Store s, User u, long viewer, boolean self) {
		Map<String, Object> m = Json.fields(u);
		if (!self)
			for (String k : new String[] { "email", "qq_number", "mobile", "invite_code", "other_invite_code", "invite_count" })
				m.remove(k);
		m.put("friend_count", s.friendCount(u.uid));
		m.put("fans_count", s.fansCount(u.uid));
		m.put("is_follow", s.follows(viewer, u.uid) ? 1 : 0);
		m.put("is_fan", s.follows(u.uid, viewer) ? 1 : 0);
		int gifts = 0;
		for (UserGoods g : s.userGoods.values())
			if (g.owner == u.uid && g.state == 1)
				gifts++;
		m.put("gift_count", gifts);
		Teacher t = s.teachers.get(u.uid);
		m.put("has_teach", t != null && t.is_verify == 1 ? 1 : 0);
		return m;
	}

	static Map<String, Object> followView(Store s, long uid, long since) {
		User u = s.user(uid);
		Map<String, Object> m = s.brief(uid);
		String city = "";
		if (u != null)
			for (City c : s.cities)
				if (c.c_id == u.city_id)
					city = c.c_name;
		m.put("grade", u == null ? "" : u.grade);
		m.put("city", city);
		m.put("add_time", since);
		m.put("friend_count", s.friendCount(uid));
		m.put("fans_count", s.fansCount(uid));
		return m;
	}

	static void checkName(Store s, String name) throws ApiError {
		if (name.isEmpty())
			throw new ApiError("请输入用户名");
		if (name.length() < 2 || name.length() > 16)
			throw new ApiError("请输入用户名(2-16个字符)");
		if (!name.matches("[\\p{L}\\p{N}_\\-.·]+"))
			throw new ApiError("用户名包含无效字符");
		for (String w : s.bannedWords)
			if (name.toLowerCase().contains(w.toLowerCase()))
				throw new ApiError("用户名中包含敏感词");
		if (s.userByName(name) != null)
			throw new ApiError("用户名已经存在");
	}

	static void checkPassword(String pw) throws ApiError {
		if (pw.length() < 6)
			throw new ApiError("密码不能少于6位");
	}

	static boolean isTeacher(String verified) {
		return verified.contains("teach") || verified.contains("univer");
	}

	/**
	 * Coins since a time: sign 1 adds what was earned (the sign-up gift aside), -1 what was spent
	 * (with that reason).
	 */
	static int coinSum(Store s, long uid, long since, String reason, int sign) {
		int sum = 0;
		for (CoinLog c : s.coinLog)
			if (c.uid == uid && c.time >= since && c.amount * sign > 0 && !c.reason.equals("注册")
					&& (reason == null || reason.equals(c.reason)))
				sum += c.amount * sign;
		return sum;
	}

	/** Sends a private message, opening the dialog of the pair if needed, and pushes "inbox". */
	static Message send(Store s, User from, User to, String text) {
		Dialog d = null;
		for (Dialog x : s.dialogs.values())
			if (party(x, from.uid) && party(x, to.uid))
				d = x;
		long now = Store.now();
		if (d == null) {
			d = new Dialog();
			d.id = s.nextId("dialog");
			d.sender_uid = from.uid;
			d.recipient_uid = to.uid;
			d.add_time = now;
			s.dialogs.put(d.id, d);
		}
		Message m = new Message();
		m.id = s.nextId("message");
		m.dialog_id = d.id;
		m.uid = from.uid;
		m.message = text;
		m.add_time = now;
		s.messages.put(m.id, m);
		if (to.uid == d.sender_uid) {
			d.sender_unread++;
			d.sender_count++;
		} else {
			d.recipient_unread++;
			d.recipient_count++;
		}
		d.update_time = now;
		s.push(to.uid, "inbox", "" + m.id);
		return m;
	}

	static boolean party(Dialog d, long uid) {
		return d.sender_uid == uid || d.recipient_uid == uid;
	}

	static long cleared(Dialog d, long uid) {
		Long c = d.clearedUpTo.get(uid);
		return c == null ? 0 : c;
	}

	/** A dialog the user deleted shows again once a newer message comes. */
	static boolean visible(Store s, Dialog d, long uid) {
		long c = cleared(d, uid);
		if (c == 0)
			return true;
		for (Message m : s.messages.values())
			if (m.dialog_id == d.id && m.id > c)
				return true;
		return false;
	}

	static void readAll(Dialog d, long uid) {
		if (d.sender_uid == uid)
			d.sender_unread = 0;
		else
			d.recipient_unread = 0;
	}
}
