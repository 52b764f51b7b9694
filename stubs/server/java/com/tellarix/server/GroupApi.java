package com.tellarix.server;

import static com.tellarix.server.StubServer.Kind.LIST;
import static com.tellarix.server.StubServer.Kind.STRING;

import com.tellarix.server.Store.GAnswer;
import com.tellarix.server.Store.GComment;
import com.tellarix.server.Store.Group;
import com.tellarix.server.Store.Topic;
import com.tellarix.server.Store.User;
import com.tellarix.server.Store.WebFile;
import com.tellarix.server.StubServer.ApiError;
import com.tellarix.server.StubServer.Reply;
import com.tellarix.server.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Groups ("圈子"), their topics, replies and comments, and the files attached to them. */
final class GroupApi {
	private GroupApi() {
	}

	static void register(final StubServer s) {
		// every group, with is_join for the caller
		s.route("group/api/group_list/", LIST, r -> {
			long viewer = r.actor != null ? r.actor.uid : r.num("uid");
			List<Object> out = new ArrayList<Object>();
			for (Group g : s.groups.values()) {
				Map<String, Object> m = Json.fields(g);
				m.put("member_count", "" + g.members.size());
				m.put("topic_count", "" + g.topic_count);
				m.put("is_join", g.members.contains(viewer) ? 1 : 0);
				out.add(m);
			}
			return out;
		});

		s.route("group/api/join/", STRING, r -> {
			User me = r.me();
			Group g = group(s, r.num("group_id"));
			if (!g.members.add(me.uid))
				throw new ApiError("你已经加入了该圈子");
			return new Reply("", "加入成功");
		});

		s.route("group/api/exit/", STRING, r -> {
			User me = r.me();
			Group g = group(s, r.num("group_id"));
			if (!g.members.remove(me.uid))
				throw new ApiError("你还没有加入该圈子");
			return new Reply("", "已退出圈子");
		});

		/*
		 * Topics by one_topic, or of a group (group_id), by a user (user_id, hide_s=1 leaves out
		 * secret groups) or replied to by a user (answer_uid); latest reply first, paged by the
		 * last_answer cursor.
		 */
		s.route("group/api/topic_list/", LIST, r -> {
			List<Object> out = new ArrayList<Object>();
			if (r.has("one_topic")) {
				Topic t = s.topics.get(r.num("one_topic"));
				if (t != null)
					out.add(topicView(s, t));
				return out;
			}
			long cursor = r.num("last_answer");
			int count = r.i("list_count") > 0 ? r.i("list_count") : 10;
			List<Topic> list = new ArrayList<Topic>(s.topics.values());
			list.sort((a, b) -> Long.compare(b.last_answer, a.last_answer));
			for (Topic t : list) {
				if (out.size() >= count)
					break;
				if (cursor > 0 && t.last_answer >= cursor)
					continue;
				if (r.has("group_id") && t.group_id != r.num("group_id"))
					continue;
				if (r.has("user_id") && t.published_uid != r.num("user_id"))
					continue;
				Group g = s.groups.get(t.group_id);
				if (r.i("hide_s") == 1 && g != null && g.is_secret > 0)
					continue;
				if (r.has("answer_uid") && !repliedBy(s, t, r.num("answer_uid")))
					continue;
				out.add(topicView(s, t));
			}
			return out;
		});

		// one_answer, or a topic's replies after the answer_id cursor, oldest first
		s.route("group/api/answer_list/", LIST, r -> {
			List<Object> out = new ArrayList<Object>();
			if (r.has("one_answer")) {
				GAnswer a = s.groupAnswers.get(r.num("one_answer"));
				if (a != null)
					out.add(answerView(s, a));
				return out;
			}
			long tid = r.num("topic_id"), after = r.num("answer_id");
			int count = r.i("list_count") > 0 ? r.i("list_count") : 10;
			for (GAnswer a : s.groupAnswers.values())
				if (a.topic_id == tid && a.aid > after && out.size() < count)
					out.add(answerView(s, a));
			return out;
		});

		s.route("group/api/comment_list/", LIST, r -> {
			long aid = r.num("answer_id");
			List<Object> out = new ArrayList<Object>();
			for (GComment c : s.groupComments.values())
				if (c.answer_id == aid) {
					Map<String, Object> m = Json.fields(c);
					Map<String, Object> b = s.brief(c.user_id);
					b.remove("uid");
					m.putAll(b);
					m.put("has_attach", files(s, c.files));
					out.add(m);
				}
			return Store.page(out, r.i("list_pos"), r.i("list_count"));
		});

		s.route("group/api/add_topic_view/", STRING, r -> {
			topic(s, r.num("tid")).view_count++;
			return "";
		});

		// the like button: once per user
		s.route("group/api/agree_topic/", STRING, r -> {
			User me = r.me();
			Topic t = topic(s, r.num("tid"));
			if (!t.agreed.add(me.uid))
				throw new ApiError("你已经赞过了");
			t.agree_count++;
			return new Reply("" + t.agree_count, "点赞成功");
		});

		// ------------------------------------------------ publishing

		// file_type 1 image, 2 audio; data = the file id, sent back in has_attach
		s.route("file/api/upload_file/", STRING, r -> {
			User u = r.uploader();
			if (r.file == null || r.file.length == 0)
				throw new ApiError("上传失败,文件为空");
			int type = r.i("file_type");
			WebFile f = new WebFile();
			f.fid = s.nextId("webfile");
			f.file_type = type == 1 || type == 2 ? type : 0;
			f.file_location = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + s.token(16) + "."
					+ Media.ext(r.fileName, type == 1 ? "jpg" : "amr");
			f.add_time = Store.now();
			f.uid = u.uid;
			s.putFile("uploads/group/" + f.file_location, r.file);
			if (type == 1) // the thumbnail the lists show (WebFile.addimgPre)
				s.putFile("uploads/group/" + f.file_location.replace("/", "/170x110_"), Media.scaled(r.file, 170, 110));
			s.webFiles.put(f.fid, f);
			return new Reply("" + f.fid, "上传成功");
		});

		s.route("group/api/publish_topic/", STRING, r -> {
			User me = r.me();
			Group g = group(s, r.num("group_id"));
			member(g, me);
			String text = r.str("content").trim();
			if (text.isEmpty())
				text = r.str("question_content").trim();
			List<Long> files = attached(s, r, me);
			if (text.isEmpty() && files.isEmpty())
				throw new ApiError("请输入话题内容");
			Topic t = new Topic();
			t.tid = s.nextId("topic");
			t.group_id = g.id;
			t.published_uid = me.uid;
			t.title = r.str("title").trim();
			t.content = text;
			t.files = files;
			t.add_time = t.update_time = Store.now();
			t.last_answer = s.cursor();
			s.topics.put(t.tid, t);
			g.topic_count++;
			return new Reply("" + t.tid, "发布成功");
		});

		s.route("group/api/publish_answer/", STRING, r -> {
			User me = r.me();
			Topic t = topic(s, r.num("topic_id"));
			Group g = group(s, t.group_id);
			member(g, me);
			String text = r.str("answer_content").trim();
			List<Long> files = attached(s, r, me);
			if (text.isEmpty() && files.isEmpty())
				throw new ApiError("请输入回复内容");
			GAnswer a = new GAnswer();
			a.aid = s.nextId("ganswer");
			a.topic_id = t.tid;
			a.group_id = g.id;
			a.user_id = me.uid;
			a.answer_content = text;
			a.files = files;
			a.add_time = Store.now();
			s.groupAnswers.put(a.aid, a);
			t.answer_count++;
			t.update_time = a.add_time;
			t.last_answer = s.cursor();
			s.notify(t.published_uid, me.uid, 120, a.aid, t.tid, Store.cut(text, 60), "[话题]" + Store.cut(t.content, 60));
			return new Reply("" + a.aid, "回复成功");
		});

		s.route("group/api/publish_comment/", STRING, r -> {
			User me = r.me();
			GAnswer a = s.groupAnswers.get(r.num("answer_id"));
			if (a == null)
				throw new ApiError("回复不存在或已被删除");
			member(group(s, a.group_id), me);
			String text = r.str("message").trim();
			List<Long> files = attached(s, r, me);
			if (text.isEmpty() && files.isEmpty())
				throw new ApiError("请输入评论内容");
			GComment c = new GComment();
			c.cid = s.nextId("gcomment");
			c.answer_id = a.aid;
			c.user_id = me.uid;
			c.message = text;
			c.files = files;
			c.time = Store.now();
			s.groupComments.put(c.cid, c);
			a.comment_count++;
			s.notify(a.user_id, me.uid, 121, a.aid, a.topic_id, Store.cut(text, 60),
					"[话题]" + Store.cut(a.answer_content, 60));
			return new Reply("" + c.cid, "评论成功");
		});
	}

	// ---------------------------------------------------------------- helpers

	static Group group(Store s, long id) throws ApiError {
		Group g = s.groups.get(id);
		if (g == null)
			throw new ApiError("圈子不存在");
		return g;
	}

	static Topic topic(Store s, long id) throws ApiError {
		Topic t = s.topics.get(id);
		if (t == null)
			throw new ApiError("话题不存在");
		return t;
	}

	static void member(Group g, User u) throws ApiError {
		if (!g.members.contains(u.uid))
			throw new ApiError("请先加入该圈子");
	}

	static boolean repliedBy(Store s, Topic t, long uid) {
		for (GAnswer a : s.groupAnswers.values())
			if (a.topic_id == t.tid && a.user_id == uid)
				return true;
		return false;
	}

	/** has_attach = "fid,fid": the caller's uploaded files. */
	static List<Long> attached(Store s, Req r, User me) throws ApiError {
		List<Long> l = new ArrayList<Long>();
		for (String id : r.str("has_attach").split(",")) {
			if (id.trim().isEmpty())
				continue;
			WebFile f = id.trim().matches("\\d+") ? s.webFiles.get(Long.parseLong(id.trim())) : null;
			if (f == null || f.uid != me.uid)
				throw new ApiError("附件不存在");
			l.add(f.fid);
		}
		return l;
	}

	static List<WebFile> files(Store s, List<Long> ids) {
		List<WebFile> l = new ArrayList<WebFile>();
		for (Long id : ids)
			if (s.webFiles.containsKey(id))
				l.add(s.webFiles.get(id));
		return l;
	}

	static Map<String, Object> topicView(Store s, Topic t) {
		Map<String, Object> m = Json.fields(t);
		Map<String, Object> b = s.brief(t.published_uid);
		b.remove("uid");
		m.putAll(b);
		m.put("answer_count", "" + t.answer_count);
		m.put("view_count", "" + t.view_count);
		m.put("last_answer", "" + t.last_answer);
		m.put("has_attach", files(s, t.files));
		return m;
	}

	static Map<String, Object> answerView(Store s, GAnswer a) {
		Map<String, Object> m = Json.fields(a);
		Map<String, Object> b = s.brief(a.user_id);
		b.remove("uid");
		m.putAll(b);
		Group g = s.groups.get((long) a.group_id);
		m.put("info", g == null ? "" : g.title);
		m.put("has_attach", files(s, a.files));
		return m;
	}
}
