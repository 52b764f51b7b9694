package com.tellarix.server;

import static com.tellarix.server.StubServer.Kind.LIST;
import static com.tellarix.server.StubServer.Kind.OBJECT;
import static com.tellarix.server.StubServer.Kind.STRING;

import com.tellarix.server.Store.Answer;
import com.tellarix.server.Store.Attach;
import com.tellarix.server.Store.Comment;
import com.tellarix.server.Store.Question;
import com.tellarix.server.Store.Report;
import com.tellarix.server.Store.User;
import com.tellarix.server.StubServer.ApiError;
import com.tellarix.server.StubServer.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Questions, answers, answer comments, their attachments, reports and thanks. */
final class QuestionApi {
	private QuestionApi() {
	}

	/** Questions whose reward (with donations) is at least this are on the 难题榜 tab. */
	static final int HARD_REWARD = 10;

	static void register(final StubServer s) {
		// The grades and subjects of questions (posted with an empty body by Apache HttpClient).
		s.route("explore/api/grade_subject_list/", OBJECT, r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("grade", idNames(s.grades));
			m.put("subject", idNames(s.subjects));
			return m;
		});

		/*
		 * Three forms: by tab (no_answer 0 latest, 1 not yet answered, 2 hard = unsolved with a big
		 * reward) or by asker (uid), both paged by a question_id cursor (list_type 1 = older than
		 * it, newest first; 0 = newer than it, oldest first); or answered by answer_uid, paged by
		 * list_pos.
		 */
		s.route("explore/api/question_list/", LIST, r -> {
			int grade = r.i("grade_id"), subject = r.i("subject_id"), count = r.i("list_count");
			long viewer = r.actor == null ? 0 : r.actor.uid;
			List<Question> list = new ArrayList<Question>();
			for (Question q : s.questions.values())
				if ((grade == 0 || q.grade_id == grade) && (subject == 0 || q.subject_id == subject))
					list.add(q);
			List<Object> out = new ArrayList<Object>();
			if (r.has("answer_uid")) {
				long au = r.num("answer_uid");
				List<Question> answered = new ArrayList<Question>();
				for (Question q : Store.reversed(list))
					for (Answer a : s.answers.values())
						if (a.question_id == q.question_id && a.uid == au) {
							answered.add(q);
							break;
						}
				for (Question q : Store.page(answered, r.i("list_pos"), count))
					out.add(quesView(s, q, viewer));
				return out;
			}
			long uid = r.num("uid");
			String tab = r.str("no_answer");
			long cursor = r.num("question_id");
			boolean newer = r.str("list_type").equals("0");
			if (!newer)
				Collections.reverse(list);
			List<Question> picked = new ArrayList<Question>();
			for (Question q : list) {
				if (uid > 0 && q.published_uid != uid)
					continue;
				if (tab.equals("1") && (q.answer_count > 0 || q.best_answer > 0))
					continue;
				if (tab.equals("2") && (q.best_answer > 0 || q.integral + q.donation < HARD_REWARD))
					continue;
				if (cursor > 0 && (newer ? q.question_id <= cursor : q.question_id >= cursor))
					continue;
				picked.add(q);
			}
			if (count <= 0)
				count = 10;
			if (newer && cursor == 0 && picked.size() > count) // the newest page, oldest first
				picked = picked.subList(picked.size() - count, picked.size());
			for (Question q : Store.page(picked, 0, count))
				out.add(quesView(s, q, viewer));
			return out;
		});

		s.route("explore/api/question_info/", OBJECT, r -> {
			Question q = question(s, r.num("question_id"));
			Map<String, Object> m = quesView(s, q, r.actor == null ? 0 : r.actor.uid);
			long mine = 0;
			if (r.actor != null)
				for (Answer a : s.answers.values())
					if (a.question_id == q.question_id && a.uid == r.actor.uid && mine == 0)
						mine = a.answer_id;
			m.put("my_answ_id", mine);
			return m;
		});

		// ------------------------------------------------ publishing

		// Uploads a question/answer/comment attachment; the next publish with the same key gets it.
		s.route("file/api/upload/", STRING, r -> {
			User u = r.uploader();
			String type = r.str("item_type");
			if (!Arrays.asList("questions", "answer", "comment").contains(type))
				throw new ApiError("上传类型错误");
			String key = r.need("attach_access_key", "上传参数错误");
			if (r.file == null || r.file.length == 0)
				throw new ApiError("上传失败,文件为空");
			boolean image = r.i("is_image") > 0;
			String dir = "uploads/" + type + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/";
			String name = s.token(16) + "." + Media.ext(r.fileName, image ? "jpg" : "amr");
			Attach a = new Attach();
			a.id = s.nextId("attach");
			a.is_image = image ? 1 : 0;
			a.is_audio = r.i("is_audio") > 0 ? 1 : 0;
			s.putFile(dir + name, r.file);
			if (image) { // the list shows the thumbnail; tapping opens the original (MainUtils.bigImageUrl)
				s.putFile(dir + "170x110_" + name, Media.scaled(r.file, 170, 110));
				a.file_url = dir + "170x110_" + name;
			} else {
				a.file_url = dir + name;
			}
			a.item_type = type;
			a.access_key = key;
			a.uid = u.uid;
			s.attachments.put(a.id, a);
			return new Reply("" + a.id, "上传成功");
		});

		s.route("publish/api/pub_question/", STRING, r -> {
			User me = r.me();
			String key = r.str("attach_access_key");
			String text = r.str("question_content").trim();
			if (text.isEmpty() && !hasUploads(s, "questions", key, me))
				throw new ApiError("请输入问题内容");
			int grade = r.i("grade_id"), subject = r.i("subject_id"), reward = r.i("integral");
			if (grade <= 0 || subject <= 0)
				throw new ApiError("请选择年级和科目");
			if (reward < 0)
				throw new ApiError("悬赏金币不能为负数");
			if (reward > me.integral)
				throw new ApiError("金币不足,无法悬赏" + reward + "金币");
			Question q = new Question();
			q.question_id = s.nextId("question");
			q.published_uid = me.uid;
			q.question_content = text;
			q.question_detail = r.str("question_detail");
			q.grade_id = grade;
			q.subject_id = subject;
			q.integral = reward;
			q.add_time = q.update_time = Store.now();
			s.questions.put(q.question_id, q);
			if (reward > 0)
				s.coins(me, -reward, "悬赏");
			link(s, "questions", key, me, q.question_id);
			return new Reply("" + q.question_id, "发布成功");
		});

		// Replies with the new answer, which the app shows at once.
		s.route("publish/api/pub_answer/", OBJECT, r -> {
			User me = r.me();
			Question q = question(s, r.num("question_id"));
			if (q.published_uid == me.uid)
				throw new ApiError("不能回答自己的问题");
			String key = r.str("attach_access_key");
			String text = r.str("answer_content").trim();
			if (text.isEmpty() && !hasUploads(s, "answer", key, me))
				throw new ApiError("请输入回答内容");
			Answer a = new Answer();
			a.answer_id = s.nextId("answer");
			a.question_id = q.question_id;
			a.uid = me.uid;
			a.answer_content = text;
			a.add_time = Store.now();
			s.answers.put(a.answer_id, a);
			link(s, "answer", key, me, a.answer_id);
			q.answer_count++;
			q.update_time = a.add_time;
			s.notify(q.published_uid, me.uid, 102, a.answer_id, q.question_id, Store.cut(text, 60),
					Store.cut(q.question_content, 60));
			return new Reply(answView(s, a), "回答成功");
		});

		s.route("publish/api/pub_comment/", STRING, r -> {
			User me = r.me();
			Answer a = answer(s, r.num("answer_id"));
			String key = r.str("attach_access_key");
			String text = r.str("comment_content").trim();
			if (text.isEmpty() && !hasUploads(s, "comment", key, me))
				throw new ApiError("请输入评论内容");
			Comment c = new Comment();
			c.id = s.nextId("comment");
			c.answer_id = a.answer_id;
			c.uid = me.uid;
			c.message = text;
			c.time = Store.now();
			s.comments.put(c.id, c);
			link(s, "comment", key, me, c.id);
			a.comment_count++;
			Question q = s.questions.get(a.question_id);
			s.notify(a.uid, me.uid, 105, a.answer_id, a.question_id, Store.cut(text, 60),
					q == null ? "" : Store.cut(q.question_content, 60));
			return new Reply("" + c.id, "评论成功");
		});

		// Only the asker, only while nobody answered; the reward and donations go back.
		s.route("publish/api/del_question/", STRING, r -> {
			User me = r.me();
			Question q = question(s, r.num("question_id"));
			if (q.published_uid != me.uid)
				throw new ApiError("只能删除自己的问题");
			if (q.answer_count > 0)
				throw new ApiError("已有回答的问题不能删除");
			if (q.integral > 0)
				s.coins(me, q.integral, "删除问题返还");
			for (Map.Entry<Long, Integer> d : q.donors.entrySet())
				if (s.user(d.getKey()) != null)
					s.coins(s.user(d.getKey()), d.getValue(), "捐助返还");
			s.questions.remove(q.question_id);
			s.attachments.values().removeIf(a -> a.item_type.equals("questions") && a.item_id == q.question_id);
			return new Reply("", "问题已删除");
		});

		// ------------------------------------------------ answers and comments

		s.route("question/api/answer_list/", LIST, r -> {
			long qid = r.num("question_id");
			List<Object> out = new ArrayList<Object>();
			for (Answer a : s.answers.values())
				if (a.question_id == qid)
					out.add(answView(s, a));
			return Store.page(out, r.i("list_pos"), r.i("list_count"));
		});

		s.route("question/api/answer_comment_list/", LIST, r -> {
			long aid = r.num("answer_id");
			List<Object> out = new ArrayList<Object>();
			for (Comment c : s.comments.values())
				if (c.answer_id == aid) {
					Map<String, Object> m = Json.fields(c);
					m.putAll(s.brief(c.uid));
					m.put("attach", attach(s, "comment", c.id));
					out.add(m);
				}
			return Store.page(out, r.i("list_pos"), r.i("list_count"));
		});

		// {"ques":..., "answ":...}; with ques_id 0 the question is the answer's.
		s.route("question/api/get_ques_answ/", OBJECT, r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			long qid = r.num("ques_id");
			if (r.num("answ_id") > 0) {
				Answer a = answer(s, r.num("answ_id"));
				m.put("answ", answView(s, a));
				if (qid == 0)
					qid = a.question_id;
			}
			m.put("ques", quesView(s, question(s, qid), r.actor == null ? 0 : r.actor.uid));
			return m;
		});

		/*
		 * The asker accepts an answer: the answerer gets the reward and the donations, and notice
		 * 119. The asker gets his reward back if he shared (is_shared=1), else by chance
		 * (refundChance); data "true" tells him so.
		 */
		s.route("question/api/set_best_answer/", STRING, r -> {
			User me = r.me();
			Answer a = answer(s, r.num("answer_id"));
			Question q = question(s, a.question_id);
			if (q.published_uid != me.uid)
				throw new ApiError("只有提问者才能采纳答案");
			if (q.best_answer != 0)
				throw new ApiError("该问题已经采纳过答案了");
			if (a.uid == me.uid)
				throw new ApiError("不能采纳自己的回答");
			q.best_answer = a.answer_id;
			q.update_time = a.best_time = Store.now();
			User answerer = s.user(a.uid);
			int reward = q.integral + q.donation;
			if (answerer != null) {
				answerer.accept_count++;
				if (reward > 0)
					s.coins(answerer, reward, "采纳");
			}
			s.notify(a.uid, me.uid, 119, a.answer_id, q.question_id, "你的回答被采纳了,获得" + reward + "金币",
					Store.cut(q.question_content, 60));
			boolean refund = q.integral > 0 && (r.i("is_shared") == 1 || s.random.nextDouble() < s.refundChance);
			if (refund)
				s.coins(me, q.integral, "采纳返还");
			return new Reply(refund ? "true" : "false", "采纳成功");
		});

		// The asker thanks an answerer, with a message and maybe one of his bought gifts.
		s.route("question/api/thank/", STRING, r -> {
			User me = r.me();
			Answer a = answer(s, r.num("answ_id"));
			Question q = question(s, a.question_id);
			if (q.published_uid != me.uid)
				throw new ApiError("只有提问者才能感谢回答者");
			if (a.uid == me.uid)
				throw new ApiError("不能感谢自己");
			if (q.best_answer == 0)
				throw new ApiError("采纳答案后才能感谢回答者");
			if (a.is_thank > 0)
				throw new ApiError("你已经感谢过Ta了");
			User target = s.user(a.uid);
			if (target == null)
				throw new ApiError("用户不存在");
			long ug = r.num("user_goods");
			if (ug > 0)
				ServiceApi.give(s, me, target, ug);
			a.is_thank = 1;
			String text = r.str("content").trim();
			s.notify(target.uid, me.uid, 125, a.answer_id, q.question_id,
					"'" + me.user_name + "'感谢了你的回答:\n" + (text.isEmpty() ? "谢谢你的解答!" : text),
					Store.cut(q.question_content, 60));
			return new Reply("", "感谢已送达");
		});

		// ------------------------------------------------ donations, invitations, reports

		s.route("question/api/donation/", STRING, r -> {
			User me = r.me();
			Question q = question(s, r.num("ques_id"));
			int n = r.i("integral");
			if (n <= 0)
				throw new ApiError("请选择捐助的金币数");
			if (q.best_answer > 0)
				throw new ApiError("问题已解决,不能再捐助了");
			if (n > me.integral)
				throw new ApiError("金币不足");
			s.coins(me, -n, "捐助");
			q.donation += n;
			Integer before = q.donors.get(me.uid);
			q.donors.put(me.uid, (before == null ? 0 : before) + n);
			s.notify(q.published_uid, me.uid, 124, q.question_id, q.question_id, "" + n,
					Store.cut(q.question_content, 60));
			return new Reply("" + q.donation, "捐助成功,感谢你的爱心");
		});

		// uid = "3,7," : the invitees
		s.route("question/api/invite_user/", STRING, r -> {
			User me = r.me();
			Question q = question(s, r.num("question_id"));
			int n = 0;
			for (String id : r.str("uid").split(",")) {
				User u = id.trim().matches("\\d+") ? s.user(Long.parseLong(id.trim())) : null;
				if (u != null && u != me) {
					s.notify(u.uid, me.uid, 104, q.question_id, q.question_id, s.subjectName(q.subject_id),
							Store.cut(q.question_content, 60));
					n++;
				}
			}
			if (n == 0)
				throw new ApiError("请选择要邀请的好友");
			return new Reply("" + n, "已邀请" + n + "位好友回答");
		});

		s.route("question/api/add_report/", STRING, r -> {
			User me = r.me();
			String type = r.str("type");
			if (!Arrays.asList("user", "question", "topic", "answer", "comment").contains(type))
				throw new ApiError("举报类型错误");
			Report p = new Report();
			p.reason = r.need("reason", "请选择举报原因");
			p.id = s.nextId("report");
			p.uid = me.uid;
			p.type = type;
			p.url = r.str("url");
			p.target_id = r.str("target_id");
			p.add_time = Store.now();
			s.reports.put(p.id, p);
			return new Reply("" + p.id, "举报成功,我们会尽快处理");
		});
	}

	// ---------------------------------------------------------------- helpers

	static Question question(Store s, long id) throws ApiError {
		Question q = s.questions.get(id);
		if (q == null)
			throw new ApiError("问题不存在或已被删除");
		return q;
	}

	static Answer answer(Store s, long id) throws ApiError {
		Answer a = s.answers.get(id);
		if (a == null)
			throw new ApiError("回答不存在或已被删除");
		return a;
	}

	/** A question with its asker, attachments, and how the viewer and the asker follow each other. */
	static Map<String, Object> quesView(Store s, Question q, long viewer) {
		Map<String, Object> m = Json.fields(q);
		Map<String, Object> b = s.brief(q.published_uid);
		b.remove("uid");
		m.putAll(b);
		m.put("is_follow", s.follows(viewer, q.published_uid) ? 1 : 0);
		m.put("is_fan", s.follows(q.published_uid, viewer) ? 1 : 0);
		List<Attach> at = attach(s, "questions", q.question_id);
		m.put("has_attach", at.isEmpty() ? 0 : 1);
		m.put("attach", at);
		return m;
	}

	static Map<String, Object> answView(Store s, Answer a) {
		Map<String, Object> m = Json.fields(a);
		m.putAll(s.brief(a.uid));
		m.put("attach", attach(s, "answer", a.answer_id));
		return m;
	}

	static List<Attach> attach(Store s, String type, long item) {
		List<Attach> l = new ArrayList<Attach>();
		for (Attach a : s.attachments.values())
			if (a.item_type.equals(type) && a.item_id == item)
				l.add(a);
		return l;
	}

	static boolean hasUploads(Store s, String type, String key, User u) {
		for (Attach a : s.attachments.values())
			if (a.item_id == 0 && a.uid == u.uid && a.item_type.equals(type) && a.access_key.equals(key))
				return true;
		return false;
	}

	/** Gives the uploads made with this access key to the new item. */
	static void link(Store s, String type, String key, User u, long item) {
		if (key.isEmpty() || key.equals("0"))
			return;
		for (Attach a : s.attachments.values())
			if (a.item_id == 0 && a.uid == u.uid && a.item_type.equals(type) && a.access_key.equals(key))
				a.item_id = item;
	}

	static List<Map<String, Object>> idNames(Map<Integer, String> m) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Integer, String> e : m.entrySet()) {
			Map<String, Object> x = new LinkedHashMap<String, Object>();
			x.put("id", e.getKey());
			x.put("name", e.getValue());
			l.add(x);
		}
		return l;
	}
}
