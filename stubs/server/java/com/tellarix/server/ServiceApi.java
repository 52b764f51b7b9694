package com.tellarix.server;

import static com.tellarix.server.StubServer.Kind.LIST;
import static com.tellarix.server.StubServer.Kind.OBJECT;
import static com.tellarix.server.StubServer.Kind.STRING;

import com.tellarix.server.Store.Address;
import com.tellarix.server.Store.CourseGrade;
import com.tellarix.server.Store.CourseNode;
import com.tellarix.server.Store.Goods;
import com.tellarix.server.Store.Present;
import com.tellarix.server.Store.Segment;
import com.tellarix.server.Store.Teacher;
import com.tellarix.server.Store.TeacherComment;
import com.tellarix.server.Store.TutorInfo;
import com.tellarix.server.Store.TutorRequest;
import com.tellarix.server.Store.User;
import com.tellarix.server.Store.UserGoods;
import com.tellarix.server.Store.Video;
import com.tellarix.server.Store.WatchRecord;
import com.tellarix.server.StubServer.ApiError;
import com.tellarix.server.StubServer.Reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The coin shop, tutors, course videos, shipping addresses, regions and the app version. */
final class ServiceApi {
	private ServiceApi() {
	}

	static void register(final StubServer s) {
		s.route("file/api/get_version/", STRING, r -> "" + s.version);

		s.route("people/api/get_all_addr/", OBJECT, r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("province", s.provinces);
			m.put("city", s.cities);
			m.put("district", s.districts);
			return m;
		});

		s.route("people/api/get_address/", OBJECT, r -> {
			Address a = s.addresses.get(r.me().uid);
			return a == null ? new Address() : a;
		});

		s.route("people/api/set_address/", STRING, r -> {
			User me = r.me();
			Address a = new Address();
			a.real_name = r.need("real_name", "请输入收货人姓名");
			a.mobile = r.need("mobile", "请输入手机号码");
			if (!a.mobile.matches("1\\d{10}"))
				throw new ApiError("手机号码格式不正确");
			a.province_id = r.i("province_id");
			a.city_id = r.i("city_id");
			a.district_id = r.i("district_id");
			if (a.province_id <= 0 || a.city_id <= 0)
				throw new ApiError("请选择所在地区");
			a.addr = r.need("addr", "请输入详细地址");
			a.code = r.need("code", "请输入邮编");
			if (!a.code.matches("\\d{6}"))
				throw new ApiError("邮编格式不正确");
			s.addresses.put(me.uid, a);
			return new Reply("", "收货地址已保存");
		});

		// ------------------------------------------------ shop

		// tab 1: gifts (Goods.type 0); tab 2: cards and real goods
		s.route("goods/api/goods_list/", LIST, r -> {
			int tab = r.i("type");
			List<Goods> out = new ArrayList<Goods>();
			for (Goods g : s.goods.values())
				if (tab == 1 ? g.type == 0 : tab != 2 || g.type != 0)
					out.add(g);
			return out;
		});

		// state 0: what uid bought and still has; 1: the gifts uid received, with the giver
		s.route("goods/api/user_goods_list/", LIST, r -> {
			long uid = r.num("uid") > 0 ? r.num("uid") : r.me().uid;
			int state = r.i("state");
			List<Object> out = new ArrayList<Object>();
			for (UserGoods ug : Store.reversed(s.userGoods.values()))
				if (ug.owner == uid && ug.state == state)
					out.add(userGoodsView(s, ug));
			return out;
		});

		s.route("goods/api/buy/", STRING, r -> {
			User me = r.me();
			Goods g = s.goods.get(r.num("goods_id"));
			if (g == null)
				throw new ApiError("商品不存在");
			if (me.integral < g.price)
				throw new ApiError("金币不足,还差" + (g.price - me.integral) + "金币");
			s.coins(me, -g.price, "购买");
			UserGoods ug = new UserGoods();
			ug.id = s.nextId("usergoods");
			ug.goods_id = g.gid;
			ug.owner = me.uid;
			ug.update_time = Store.now();
			s.userGoods.put(ug.id, ug);
			return new Reply("" + ug.id, "购买成功");
		});

		// the latest gifts, site-wide
		s.route("goods/api/present_list/", LIST, r -> {
			List<Object> out = new ArrayList<Object>();
			for (Present p : Store.reversed(s.presents.values())) {
				Map<String, Object> m = Json.fields(p);
				m.put("user_name", s.user(p.user_id) == null ? "" : s.user(p.user_id).user_name);
				m.put("target_name", s.user(p.target_uid) == null ? "" : s.user(p.target_uid).user_name);
				out.add(m);
			}
			return Store.page(out, r.i("offset"), r.has("limit") ? r.i("limit") : 5);
		});

		s.route("goods/api/present/", STRING, r -> {
			User me = r.me();
			User target = s.user(r.num("target_uid"));
			if (target == null)
				throw new ApiError("用户不存在");
			give(s, me, target, r.num("user_goods"));
			return new Reply("", "赠送成功");
		});

		// turns a bought or received item into coins: price * pawn_rate / 100
		s.route("goods/api/pawn/", STRING, r -> {
			User me = r.me();
			UserGoods ug = s.userGoods.get(r.num("user_goods"));
			if (ug == null || ug.owner != me.uid || ug.state > 1)
				throw new ApiError("物品不存在或已兑换");
			Goods g = s.goods.get(ug.goods_id);
			int val = g.price * g.pawn_rate / 100;
			if (val <= 0)
				throw new ApiError("该物品不能兑换金币");
			ug.state = 2;
			ug.update_time = Store.now();
			s.coins(me, val, "兑换");
			return new Reply("" + val, "兑换成功,获得" + val + "金币");
		});

		// ------------------------------------------------ tutors

		s.route("tutor/api/type_subject_list/", OBJECT, r -> {
			List<Object> types = new ArrayList<Object>(), subjects = new ArrayList<Object>();
			for (Map.Entry<Integer, String> e : s.tutorTypes.entrySet()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("tyid", "" + e.getKey());
				m.put("type_name", e.getValue());
				types.add(m);
			}
			for (Map.Entry<Integer, String[]> e : s.tutorSubjects.entrySet()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("sid", "" + e.getKey());
				m.put("type_id", e.getValue()[0]);
				m.put("subject_name", e.getValue()[1]);
				subjects.add(m);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("type", types);
			m.put("subject", subjects);
			return m;
		});

		/*
		 * Approved tutors. grade_id is a tutor type; subject_id a subject id; price1/price2 and age1/age2 bound price and age
		 * (-1 = open); teach_mode 1 online, 2 at home; teach_type 1 teachers, 2 students; sort 0
		 * distance from my_x/my_y, 1 price, 2 rating, 3 classes.
		 */
		s.route("tutor/api/teacher_list/", LIST, r -> {
			final double x = r.dbl("my_x", -1), y = r.dbl("my_y", -1);
			String type = r.str("grade_id"), subject = r.str("subject_id");
			double p1 = r.dbl("price1", -1), p2 = r.dbl("price2", -1);
			int a1 = r.i("age1"), a2 = r.i("age2"), mode = r.i("teach_mode"), kind = r.i("teach_type");
			int prov = r.i("province_id"), city = r.i("city_id"), sort = r.i("sort");
			List<Teacher> list = new ArrayList<Teacher>();
			for (Teacher t : s.teachers.values()) {
				User u = s.user(t.uid);
				int age = u == null || u.birthday == 0 ? -1 : (int) ((Store.now() - u.birthday) / (365L * 86400));
				if (t.is_verify != 1 || u == null)
					continue;
				if (!offers(t, type, null, -1) || !offers(t, null, subject, -1) || (mode > 0 && !offers(t, null, null, mode - 1)))
					continue;
				if ((p1 >= 0 && t.price < p1) || (p2 >= 0 && t.price > p2) || (a1 >= 0 && age < a1) || (a2 >= 0 && age > a2))
					continue;
				if ((kind > 0 && t.id_sort != kind - 1) || (prov > 0 && t.province_id != prov) || (city > 0 && t.city_id != city))
					continue;
				list.add(t);
			}
			Comparator<Teacher> c;
			if (sort == 1)
				c = Comparator.comparingDouble(t -> t.price);
			else if (sort == 2)
				c = Comparator.comparingDouble(t -> -t.rank);
			else if (sort == 3)
				c = Comparator.comparingInt(t -> -t.class_count);
			else
				c = Comparator.comparingDouble(t -> distance(x, y, t));
			list.sort(c);
			List<Object> out = new ArrayList<Object>();
			for (Teacher t : Store.page(list, r.i("pos"), r.i("count")))
				out.add(teacherView(s, t, x, y));
			return out;
		});

		// tid (+ my_uid: is_fan), or tid + vid from a course page (counts a view of the video)
		s.route("tutor/api/teacher_info/", OBJECT, r -> {
			long tid = r.num("tid");
			Teacher t = s.teachers.get(tid);
			if (t == null)
				throw new ApiError(r.actor != null && r.actor.uid == tid ? "你还没有提交老师认证" : "该老师不存在");
			if (r.num("vid") > 0 && s.courseVideos.containsKey(r.num("vid")))
				s.courseVideos.get(r.num("vid")).view_count++;
			User u = s.user(t.uid);
			Map<String, Object> m = teacherView(s, t, -1, -1);
			long viewer = r.actor != null ? r.actor.uid : r.num("my_uid");
			m.put("is_fan", s.follows(viewer, t.uid) ? 1 : 0);
			m.put("verified", u == null ? "" : u.verified);
			m.put("last_login", u == null ? 0 : u.last_login);
			return m;
		});

		// is_video 0: comments on tutor tid; 1: on course video tid (its vid)
		s.route("tutor/api/teacher_comment/", LIST, r -> {
			long tid = r.num("tid");
			int video = r.i("is_video");
			List<Object> out = new ArrayList<Object>();
			for (TeacherComment c : Store.reversed(s.teacherComments.values()))
				if (c.tid == tid && c.is_video == video) {
					Map<String, Object> m = s.brief(c.uid);
					m.put("rank", c.rank);
					m.put("time", c.time);
					m.put("comment", c.comment);
					out.add(m);
				}
			return Store.page(out, r.i("pos"), r.i("count"));
		});

		s.route("tutor/api/add_teacher_comment/", STRING, r -> {
			User me = r.me();
			long tid = r.num("tid");
			int video = r.i("is_video") == 1 ? 1 : 0;
			CourseNode v = video == 1 ? s.courseVideos.get(tid) : null;
			Teacher t = video == 1 ? null : s.teachers.get(tid);
			if (video == 1 ? v == null : t == null)
				throw new ApiError(video == 1 ? "课程不存在" : "该老师不存在");
			if ((video == 1 ? v.teacher_id : t.uid) == me.uid)
				throw new ApiError("不能评价自己");
			double rank = r.dbl("rank", -1);
			if (rank < 0 || rank > 5)
				throw new ApiError("请给出评分");
			TeacherComment c = new TeacherComment();
			c.comment = r.need("comment", "请输入评论内容");
			c.cid = s.nextId("teachercomment");
			c.tid = tid;
			c.is_video = video;
			c.uid = me.uid;
			c.rank = rank;
			c.time = Store.now();
			s.teacherComments.put(c.cid, c);
			double sum = 0;
			int n = 0;
			for (TeacherComment x : s.teacherComments.values())
				if (x.tid == tid && x.is_video == video) {
					sum += x.rank;
					n++;
				}
			double avg = Math.round(sum / n * 10) / 10.0;
			if (video == 1)
				v.rank = avg;
			else
				t.rank = avg;
			return new Reply("" + c.cid, "评论成功");
		});

		// a tutoring request; one to a tutor (tid) also reaches him as a private message
		s.route("tutor/api/find_teacher/", STRING, r -> {
			User me = r.me();
			TutorRequest q = new TutorRequest();
			q.name = r.need("name", "请输入学生姓名");
			q.phone = r.str("phone").trim();
			if (!q.phone.matches("1\\d{10}"))
				throw new ApiError("请输入正确的手机号码");
			q.tid = r.num("tid");
			User teacher = q.tid > 0 ? s.user(q.tid) : null;
			if (q.tid > 0 && (teacher == null || !s.teachers.containsKey(q.tid)))
				throw new ApiError("该老师不存在");
			if (teacher == me)
				throw new ApiError("不能向自己申请试讲");
			q.id = s.nextId("tutorrequest");
			q.uid = me.uid;
			q.grade = r.str("grade");
			q.subject = r.str("subject");
			q.mode = r.i("mode");
			q.context = r.str("context");
			q.price1 = r.str("price1");
			q.price2 = r.str("price2");
			q.id_sort = r.i("id_sort");
			q.my_location = r.str("my_location");
			q.add_time = Store.now();
			s.tutorRequests.put(q.id, q);
			if (teacher != null)
				AccountApi.send(s, me, teacher, "[试讲申请] 学生:" + q.name + " 年级:" + q.grade + " 科目:" + q.subject + " 方式:"
						+ (q.mode == 1 ? "上门" : "网络") + " 电话:" + q.phone + (q.context.isEmpty() ? "" : " 说明:" + q.context));
			return new Reply("" + q.id, "提交成功,请等待老师联系");
		});

		// a certificate picture; it is served under both uploads/verify/ and uploads/award_cert/
		s.route("tutor/api/upload_pic/", STRING, r -> {
			if (r.file == null || r.file.length == 0)
				throw new ApiError("上传失败,文件为空");
			String name = s.token(16) + "." + Media.ext(r.fileName, "jpg");
			s.putFile("uploads/verify/" + name, r.file);
			s.putFile("uploads/award_cert/" + name, r.file);
			return new Reply(name, "上传成功");
		});

		// a teacher application, pending review (see StubServer.review)
		s.route("tutor/api/verify_teacher/", STRING, r -> {
			User me = r.me();
			Teacher t = s.teachers.get(me.uid);
			if (t != null && t.is_verify == 1)
				throw new ApiError("你已经通过老师认证了");
			String name = r.need("real_name", "请输入真实姓名");
			String cert = r.need("certificate", "请上传资格证书");
			if (!s.files.containsKey("uploads/verify/" + cert))
				throw new ApiError("资格证书上传失败,请重新上传");
			if (t == null) {
				t = new Teacher();
				t.uid = me.uid;
				t.province_id = me.province_id;
				t.city_id = me.city_id;
				t.district_id = me.district_id;
				t.gps_x = me.gps_x;
				t.gps_y = me.gps_y;
				t.introduction = me.introduction;
				s.teachers.put(t.uid, t);
			}
			t.real_name = name;
			t.certificate = cert;
			t.award_cert = r.str("award_cert");
			t.id_sort = r.i("id_sort") == 1 ? 1 : 0;
			t.degree = Math.max(0, Math.min(7, r.i("degree")));
			t.school = r.str("school");
			t.field = r.str("field");
			t.seniority = r.str("seniority");
			t.career = r.str("career");
			t.qq = r.str("qq");
			t.mobile = r.str("mobile");
			t.is_verify = 0;
			t.result = "";
			t.add_time = Store.now();
			return new Reply("", "提交成功,请等待审核");
		});

		// ------------------------------------------------ courses

		s.route("course/api/type_list/", OBJECT, r -> {
			List<Object> types = new ArrayList<Object>();
			for (Map.Entry<Integer, String> e : s.courseTypes.entrySet()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("tid", "" + e.getKey());
				m.put("type_name", e.getValue());
				types.add(m);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("type", types);
			m.put("grade", new ArrayList<CourseGrade>(s.courseGrades));
			return m;
		});

		/*
		 * only_video=2: videos (by tid = teacher; title; info_id = a chapter or lesson and its
		 * neighbours; order_id "view_count desc"); only_video=1: the chapters with their videos;
		 * neither: the chapter tree (chapters and lessons). Grade/subject/type filter each ("0" =
		 * all); term counts only with a grade. Tree order unless sorted; pos/count with count 0 = all.
		 */
		s.route("course/api/info_list/", LIST, r -> {
			int grade = r.i("grade_id"), subject = r.i("subject_id"), type = r.i("type_id");
			int term = grade > 0 && r.has("term") ? r.i("term") : -1;
			long tid = r.num("tid"), info = r.num("info_id");
			String title = r.str("title").trim(), only = r.str("only_video");
			List<CourseNode> rows = new ArrayList<CourseNode>();
			for (CourseNode n : only.isEmpty() ? s.courseNodes.values() : s.courseVideos.values()) {
				if ((grade > 0 && n.grade_id != grade) || (subject > 0 && n.subject_id != subject) || (type > 0 && n.type_id != type)
						|| (term >= 0 && n.term != term) || (tid > 0 && n.teacher_id != tid))
					continue;
				if (!title.isEmpty() && !n.view_name.contains(title) && !n.info_name.contains(title))
					continue;
				if (info > 0 && !near(s, n, info))
					continue;
				rows.add(n);
			}
			if (only.equals("1")) // the chapters of these videos go first in the tree
				for (CourseNode n : new ArrayList<CourseNode>(rows)) {
					CourseNode ch = s.courseNodes.get(n.parent_id);
					if (ch != null && !rows.contains(ch))
						rows.add(ch);
				}
			rows.sort(Comparator.comparingLong((CourseNode n) -> n.parent_id == 0 ? n.iid : n.parent_id)
					.thenComparingLong(n -> n.parent_id == 0 ? 0 : n.iid).thenComparingInt(n -> n.vid));
			if (r.str("order_id").startsWith("view_count"))
				rows.sort(Comparator.comparingInt((CourseNode n) -> -n.view_count));
			List<Object> out = new ArrayList<Object>();
			for (CourseNode n : Store.page(rows, r.i("pos"), r.i("count")))
				out.add(courseView(s, n));
			return out;
		});

		s.route("course/api/add_record/", STRING, r -> {
			User me = r.me();
			long vid = r.num("vid");
			if (!s.courseVideos.containsKey(vid))
				throw new ApiError("课程不存在");
			WatchRecord w = null;
			for (WatchRecord x : s.watchRecords.values())
				if (x.user_id == me.uid && x.vid == vid)
					w = x;
			if (w == null) {
				w = new WatchRecord();
				w.rid = s.nextId("watch");
				w.user_id = me.uid;
				w.vid = vid;
				w.add_time = Store.now();
				s.watchRecords.put(w.rid, w);
			}
			w.view_pos = r.i("view_pos");
			w.is_finish = r.i("is_finish") > 0 ? 1 : 0;
			w.last_time = Store.now();
			w.seq = s.nextId("watchseq");
			return new Reply("" + w.rid, "成功");
		});

		s.route("course/api/record_list/", LIST, r -> {
			User me = r.me();
			List<WatchRecord> mine = new ArrayList<WatchRecord>();
			for (WatchRecord w : s.watchRecords.values())
				if (w.user_id == me.uid && s.courseVideos.containsKey(w.vid))
					mine.add(w);
			mine.sort((a, b) -> Long.compare(b.seq, a.seq));
			List<Object> out = new ArrayList<Object>();
			for (WatchRecord w : Store.page(mine, r.i("pos"), r.i("count"))) {
				Map<String, Object> m = courseView(s, s.courseVideos.get(w.vid));
				m.putAll(Json.fields(w));
				out.add(m);
			}
			return out;
		});

		// rid -1 clears my whole history
		s.route("course/api/del_record/", STRING, r -> {
			User me = r.me();
			long rid = r.num("rid");
			if (rid == -1) {
				s.watchRecords.values().removeIf(w -> w.user_id == me.uid);
				return new Reply("", "观看记录已清空");
			}
			WatchRecord w = s.watchRecords.get(rid);
			if (w == null || w.user_id != me.uid)
				throw new ApiError("记录不存在");
			s.watchRecords.remove(rid);
			return new Reply("", "删除成功");
		});

		// a video id to its playable segments (this server's own files)
		s.route("youku/api/youku/", OBJECT, r -> {
			Video v = s.videos.get(r.str("url"));
			if (v == null)
				throw new ApiError("视频不存在");
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("title", v.title);
			m.put("seconds", v.seconds);
			List<Object> files = new ArrayList<Object>();
			for (Segment seg : v.files) {
				Map<String, Object> f = Json.fields(seg);
				f.put("url", s.root() + seg.path);
				files.add(f);
			}
			m.put("files", files);
			return m;
		});
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Moves a bought gift (state 0, Goods.type 0) of the giver to the target as a received gift,
	 * logs it for the gift ticker and sends notification 122.
	 */
	static void give(Store s, User from, User to, long userGoodsId) throws ApiError {
		UserGoods ug = s.userGoods.get(userGoodsId);
		if (ug == null || ug.owner != from.uid || ug.state != 0)
			throw new ApiError("物品不存在或已送出");
		if (to == from)
			throw new ApiError("不能送给自己");
		Goods g = s.goods.get(ug.goods_id);
		if (g.type != 0)
			throw new ApiError("该物品不能赠送");
		ug.owner = to.uid;
		ug.giver = from.uid;
		ug.state = 1;
		ug.update_time = Store.now();
		Present p = new Present();
		p.pid = s.nextId("present");
		p.goods_id = g.gid;
		p.name = g.name;
		p.price = g.price;
		p.user_id = from.uid;
		p.target_uid = to.uid;
		p.add_time = ug.update_time;
		s.presents.put(p.pid, p);
		s.notify(to.uid, from.uid, 122, ug.id, 0, g.name, "");
	}

	static Map<String, Object> userGoodsView(Store s, UserGoods ug) {
		Goods g = s.goods.get(ug.goods_id);
		Map<String, Object> m = Json.fields(ug);
		m.put("name", g.name);
		m.put("img", g.img);
		m.put("type", g.type);
		m.put("pawn_rate", g.pawn_rate);
		m.put("price", g.price);
		User giver = ug.giver > 0 ? s.user(ug.giver) : null;
		m.put("uid", giver == null ? 0 : giver.uid);
		m.put("user_name", giver == null ? "" : giver.user_name);
		m.put("avatar_file", giver == null ? "" : giver.avatar_file);
		m.put("sex", giver == null ? 2 : giver.sex);
		return m;
	}

	/** Whether the tutor teaches a type ("0"/null = any), a subject, or in a mode (-1 = any). */
	static boolean offers(Teacher t, String type, String subject, int mode) {
		if ((type == null || type.isEmpty() || type.equals("0")) && (subject == null || subject.isEmpty() || subject.equals("0"))
				&& mode < 0)
			return true;
		for (TutorInfo ti : t.tutor_info)
			if ((type == null || type.isEmpty() || type.equals("0") || ti.type_id.equals(type))
					&& (subject == null || subject.isEmpty() || subject.equals("0") || ti.subject_id.equals(subject))
					&& (mode < 0 || ti.teach_mode == mode))
				return true;
		return false;
	}

	/** Metres between (x, y) and the tutor (longitude, latitude); 0 when either is unknown. */
	static double distance(double x, double y, Teacher t) {
		if (x <= 0 || y <= 0 || t.gps_x <= 0 || t.gps_y <= 0)
			return 0;
		double la1 = Math.toRadians(y), la2 = Math.toRadians(t.gps_y);
		double dla = la2 - la1, dlo = Math.toRadians(t.gps_x - x);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	static Map<String, Object> teacherView(Store s, Teacher t, double x, double y) {
		Map<String, Object> m = s.brief(t.uid);
		m.putAll(Json.fields(t));
		m.put("uid", "" + t.uid);
		m.put("tid", "" + t.uid);
		m.put("tutor_info", t.tutor_info);
		m.put("my_distance", distance(x, y, t));
		return m;
	}

	/** A course row with its teacher's name and career. */
	static Map<String, Object> courseView(Store s, CourseNode n) {
		Map<String, Object> m = Json.fields(n);
		User u = s.user(n.teacher_id);
		Teacher t = s.teachers.get(n.teacher_id);
		m.put("user_name", u == null ? "" : u.user_name);
		m.put("career", t == null ? "" : t.career);
		m.put("view_count", "" + n.view_count);
		return m;
	}

	/** Whether a row is in node info, or is a lesson beside it (same chapter). */
	static boolean near(Store s, CourseNode n, long info) {
		if (n.iid == info || n.parent_id == info)
			return true;
		CourseNode at = s.courseNodes.get(info);
		return at != null && at.parent_id != 0 && n.parent_id == at.parent_id;
	}
}
