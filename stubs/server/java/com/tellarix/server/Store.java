package com.tellarix.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The data the server replacement holds, all in memory. Every table is public so tests can read
 * what the server stores. A record's public, non-transient fields are sent to the app under their
 * names (see Json); transient fields are kept by the server only (passwords, salts, owners...).
 * Times are Unix seconds.
 */
public class Store {

	// ---------------------------------------------------------------- records

	public static class User {
		public long uid;
		public String user_name = "", avatar_file = "", verified = "", grade = "小学", introduction = "";
		public int sex = 2, integral, accept_count, month1, month2, month3;
		public long birthday, add_time, last_login;
		public int province_id, city_id, district_id;
		/** Private fields: only the user himself gets them (see AccountApi.userView). */
		public String email = "", qq_number = "", mobile = "", invite_code = "", other_invite_code = "";
		public int invite_count;
		public transient String password = "", salt = "", openid = "", device_id = "";
		public transient double gps_x, gps_y;
		/** Day (Unix s / 86400) of the last share reward, per add_integral type. */
		public transient Map<Integer, Long> shareDay = new HashMap<Integer, Long>();
	}

	public static class Question {
		public long question_id, published_uid, add_time, update_time, best_answer, answer_count, comment_count;
		public String question_content = "", question_detail = "";
		public int integral, donation, grade_id, subject_id;
		/** Donor uid to coins given, refunded if the question is deleted. */
		public transient Map<Long, Integer> donors = new LinkedHashMap<Long, Integer>();
	}

	/** A question, answer or comment attachment uploaded through file/api/upload. */
	public static class Attach {
		public long id;
		public String file_url = "";
		public int is_image, is_audio;
		public transient String item_type = "", access_key = "";
		public transient long uid, item_id;
	}

	public static class Answer {
		public long answer_id, question_id, uid, add_time, comment_count, agree_count, against_count;
		public String answer_content = "";
		public int is_thank;
		/** When it was accepted as best (0 = not accepted). */
		public transient long best_time;
	}

	public static class Comment {
		public long id, answer_id, uid, time;
		public String message = "";
	}

	public static class Group {
		public int id, is_secret, topic_count;
		public String title = "", intro = "", img = "";
		public long create_time, uid;
		public transient Set<Long> members = ConcurrentHashMap.newKeySet();
	}

	public static class Topic {
		public long tid, published_uid, group_id, add_time, update_time;
		/** Unique, increasing with each reply: the paging cursor of group_topic_list. */
		public long last_answer;
		public String title = "", content = "";
		public int answer_count, view_count, agree_count;
		public transient List<Long> files = new ArrayList<Long>();
		public transient Set<Long> agreed = ConcurrentHashMap.newKeySet();
	}

	public static class GAnswer {
		public long aid, topic_id, user_id, add_time;
		public int group_id, comment_count, agree_count;
		public String answer_content = "";
		public transient List<Long> files = new ArrayList<Long>();
	}

	public static class GComment {
		public long cid, answer_id, user_id, time;
		public String message = "";
		public transient List<Long> files = new ArrayList<Long>();
	}

	/** A group attachment uploaded through file/api/upload_file, under uploads/group/. */
	public static class WebFile {
		public long fid, add_time;
		public int file_type;
		public String file_location = "";
		public transient long uid;
	}

	public static class Notification {
		public long notification_id, recipient_uid, sender_uid, item_id, question_id, comment_id, add_time;
		public int action_type, read_flag;
		public String content = "", ques_content = "";
	}

	public static class Dialog {
		public long id, sender_uid, recipient_uid, sender_unread, recipient_unread, sender_count, recipient_count;
		public long add_time, update_time;
		/** uid to the last message id that user deleted: he no longer sees those. */
		public transient Map<Long, Long> clearedUpTo = new HashMap<Long, Long>();
	}

	public static class Message {
		public long id, dialog_id, uid, add_time;
		public String message = "";
	}

	public static class Follow {
		public long fans_uid, friend_uid, add_time;
	}

	public static class Report {
		public long id, uid, add_time;
		public String reason = "", type = "", url = "", target_id = "";
	}

	public static class Feedback {
		public long id, uid, add_time;
		public String name = "", version = "", content = "";
	}

	/** A change of a user's coins, kept for the ranks. */
	public static class CoinLog {
		public long uid, time;
		public int amount;
		public String reason = "";
	}

	public static class Goods {
		public long gid, add_time;
		public String name = "", img = "", info = "";
		public int price, type, pawn_rate;
	}

	public static class UserGoods {
		public long id, goods_id, update_time;
		/** 0 bought, 1 received as a gift, 2 pawned for coins. */
		public int state;
		public transient long owner, giver;
	}

	public static class Present {
		public long pid, goods_id, user_id, target_uid, add_time;
		public String name = "";
		public int price;
	}

	public static class Address {
		public int province_id, city_id, district_id;
		public String mobile = "", real_name = "", addr = "", code = "";
	}

	public static class Teacher {
		public long uid;
		public int id_sort, degree, mode, is_verify, is_member, class_count;
		public String real_name = "", school = "", field = "", seniority = "", career = "", certificate = "", award_cert = "",
				result = "", introduction = "";
		public double price, rank, gps_x, gps_y;
		public int province_id, city_id, district_id;
		public int week1, week2, week3, week4, week5, week6, week7;
		public transient String qq = "", mobile = "";
		public transient long add_time;
		public transient List<TutorInfo> tutor_info = new CopyOnWriteArrayList<TutorInfo>();
	}

	public static class TutorInfo {
		public long iid, teacher_id;
		public String type_id = "0", subject_id = "0";
		public int teach_mode;
		public double price;
	}

	public static class TeacherComment {
		public long cid, tid, uid, time;
		public int is_video;
		public double rank;
		public String comment = "";
	}

	/** A tutoring request made through find_teacher. */
	public static class TutorRequest {
		public long id, uid, tid, add_time;
		public String name = "", grade = "", subject = "", phone = "", context = "", price1 = "", price2 = "", my_location = "";
		public int mode, id_sort;
	}

	/**
	 * A row of the course tree: a chapter (parent_id 0, vid 0), a lesson (parent_id = its chapter's
	 * iid, vid 0), or a video of a lesson (vid > 0, iid and parent_id of its lesson).
	 */
	public static class CourseNode {
		public int vid;
		public long iid, parent_id, teacher_id;
		public String info_name = "", view_name = "", video_id = "", content = "", img = "";
		public int view_count, grade_id, subject_id, type_id, term;
		public double rank;
	}

	/** The playable segments behind a video id (what youku/api/youku resolves). */
	public static class Video {
		public String title = "";
		public double seconds;
		public List<Segment> files = new ArrayList<Segment>();
	}

	public static class Segment {
		/** Server-relative path; the reply carries the full URL. */
		public transient String path = "";
		public int time, size;
	}

	public static class WatchRecord {
		public long rid, user_id, vid, last_time, add_time;
		public int view_pos, is_finish;
		/** Increases with each update: the order of the history. */
		public transient long seq;
	}

	public static class Province {
		public int p_id;
		public String p_name = "";
	}

	public static class City {
		public int c_id, p_id;
		public String c_name = "", zip_code = "";
	}

	public static class District {
		public int d_id, c_id;
		public String d_name = "";
	}

	/** A textbook-course grade: course_subject* are "subjectId-typeId.typeId,..." for whole year, 上册, 下册. */
	public static class CourseGrade {
		public int id;
		public String name = "", course_subject = "", course_subject1 = "", course_subject2 = "";
	}

	/** A push the real server would send through XG: title is the MessageProc method, content its argument. */
	public static class Push {
		public long uid;
		public String title = "", content = "";
	}

	/** A file served under its path (uploads, seed media, the APK). */
	public static class StoredFile {
		public final byte[] data;
		public final String type;

		public StoredFile(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	// ---------------------------------------------------------------- tables

	public final Map<Long, User> users = new ConcurrentSkipListMap<Long, User>();
	public final Map<Long, Question> questions = new ConcurrentSkipListMap<Long, Question>();
	public final Map<Long, Attach> attachments = new ConcurrentSkipListMap<Long, Attach>();
	public final Map<Long, Answer> answers = new ConcurrentSkipListMap<Long, Answer>();
	public final Map<Long, Comment> comments = new ConcurrentSkipListMap<Long, Comment>();
	public final Map<Long, Group> groups = new ConcurrentSkipListMap<Long, Group>();
	public final Map<Long, Topic> topics = new ConcurrentSkipListMap<Long, Topic>();
	public final Map<Long, GAnswer> groupAnswers = new ConcurrentSkipListMap<Long, GAnswer>();
	public final Map<Long, GComment> groupComments = new ConcurrentSkipListMap<Long, GComment>();
	public final Map<Long, WebFile> webFiles = new ConcurrentSkipListMap<Long, WebFile>();
	public final Map<Long, Notification> notifications = new ConcurrentSkipListMap<Long, Notification>();
	public final Map<Long, Dialog> dialogs = new ConcurrentSkipListMap<Long, Dialog>();
	public final Map<Long, Message> messages = new ConcurrentSkipListMap<Long, Message>();
	public final List<Follow> follows = new CopyOnWriteArrayList<Follow>();
	public final Map<Long, Report> reports = new ConcurrentSkipListMap<Long, Report>();
	public final Map<Long, Feedback> feedbacks = new ConcurrentSkipListMap<Long, Feedback>();
	public final List<CoinLog> coinLog = new CopyOnWriteArrayList<CoinLog>();
	public final Map<Long, Goods> goods = new ConcurrentSkipListMap<Long, Goods>();
	public final Map<Long, UserGoods> userGoods = new ConcurrentSkipListMap<Long, UserGoods>();
	public final Map<Long, Present> presents = new ConcurrentSkipListMap<Long, Present>();
	public final Map<Long, Address> addresses = new ConcurrentSkipListMap<Long, Address>();
	public final Map<Long, Teacher> teachers = new ConcurrentSkipListMap<Long, Teacher>();
	public final Map<Long, TeacherComment> teacherComments = new ConcurrentSkipListMap<Long, TeacherComment>();
	public final Map<Long, TutorRequest> tutorRequests = new ConcurrentSkipListMap<Long, TutorRequest>();
	/** Chapters and lessons by iid. */
	public final Map<Long, CourseNode> courseNodes = new ConcurrentSkipListMap<Long, CourseNode>();
	/** Course videos by vid. */
	public final Map<Long, CourseNode> courseVideos = new ConcurrentSkipListMap<Long, CourseNode>();
	public final Map<String, Video> videos = new ConcurrentHashMap<String, Video>();
	public final Map<Long, WatchRecord> watchRecords = new ConcurrentSkipListMap<Long, WatchRecord>();
	public final List<Push> pushes = new CopyOnWriteArrayList<Push>();
	/** Files served by path, e.g. "uploads/avatar/000/00/00/7_1_avatar_max.jpg" or "xueba.apk". */
	public final Map<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();

	// operator-supplied lists (seed)
	public final Map<Integer, String> grades = new ConcurrentSkipListMap<Integer, String>();
	public final Map<Integer, String> subjects = new ConcurrentSkipListMap<Integer, String>();
	public final Map<Integer, String> courseTypes = new ConcurrentSkipListMap<Integer, String>();
	public final List<CourseGrade> courseGrades = new CopyOnWriteArrayList<CourseGrade>();
	public final List<Province> provinces = new CopyOnWriteArrayList<Province>();
	public final List<City> cities = new CopyOnWriteArrayList<City>();
	public final List<District> districts = new CopyOnWriteArrayList<District>();
	public final Map<Integer, String> tutorTypes = new ConcurrentSkipListMap<Integer, String>();
	/** sid to {type_id, subject_name}. */
	public final Map<Integer, String[]> tutorSubjects = new ConcurrentSkipListMap<Integer, String[]>();
	/** Words a new user name may not contain. */
	public final List<String> bannedWords = new CopyOnWriteArrayList<String>();

	// settings (seed "setting" lines; tests may change them)
	public volatile int version = 1;
	public volatile int initialIntegral = 20;
	public volatile int shareReward = 2;
	public volatile int inviteReward = 5;
	/** Chance that a plain accept (not shared) refunds the asker's reward. */
	public volatile double refundChance = 0.3;
	public final Random random = new Random();
	/** Called for every push (see pushes); a harness can deliver it to the app. */
	public volatile Consumer<Push> onPush;

	private final Map<String, Long> counters = new HashMap<String, Long>();
	private long lastCursor;

	// ---------------------------------------------------------------- helpers

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The next id of a table: one more than the largest given so far (seed ids count too). */
	public synchronized long nextId(String table) {
		Long v = counters.get(table);
		long n = (v == null ? 0 : v) + 1;
		counters.put(table, n);
		return n;
	}

	/** Records an id given by the seed so later ids go past it. */
	public synchronized void usedId(String table, long id) {
		Long v = counters.get(table);
		if (v == null || v < id)
			counters.put(table, id);
	}

	/** A unique, increasing value for Topic.last_answer. */
	synchronized long cursor() {
		lastCursor = Math.max(lastCursor + 1, System.currentTimeMillis());
		return lastCursor;
	}

	public User user(long uid) {
		return uid > 0 ? users.get(uid) : null;
	}

	public User userByName(String name) {
		for (User u : users.values())
			if (u.user_name.equalsIgnoreCase(name))
				return u;
		return null;
	}

	/** The sender fields the app shows beside an item: uid, user_name, avatar_file, sex, birthday, verified. */
	public Map<String, Object> brief(long uid) {
		User u = user(uid);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", uid);
		m.put("user_name", u == null ? "" : u.user_name);
		m.put("avatar_file", u == null ? "" : u.avatar_file);
		m.put("sex", u == null ? 2 : u.sex);
		m.put("birthday", u == null ? 0 : u.birthday);
		m.put("verified", u == null ? "" : u.verified);
		return m;
	}

	public boolean follows(long fan, long friend) {
		for (Follow f : follows)
			if (f.fans_uid == fan && f.friend_uid == friend)
				return true;
		return false;
	}

	public int fansCount(long uid) {
		int n = 0;
		for (Follow f : follows)
			if (f.friend_uid == uid)
				n++;
		return n;
	}

	public int friendCount(long uid) {
		int n = 0;
		for (Follow f : follows)
			if (f.fans_uid == uid)
				n++;
		return n;
	}

	/** Adds (or with a negative amount takes) coins and logs the change. */
	public void coins(User u, int amount, String reason) {
		u.integral += amount;
		CoinLog c = new CoinLog();
		c.uid = u.uid;
		c.amount = amount;
		c.reason = reason;
		c.time = now();
		coinLog.add(c);
	}

	public String subjectName(int id) {
		String s = subjects.get(id);
		return s == null ? "" : s;
	}

	/** Creates a notification for recipient (none to oneself) and pushes "notify" to him. */
	public Notification notify(long recipient, long sender, int type, long itemId, long questionId, String content,
			String quesContent) {
		if (recipient == sender || user(recipient) == null)
			return null;
		Notification n = new Notification();
		n.notification_id = nextId("notification");
		n.recipient_uid = recipient;
		n.sender_uid = sender;
		n.action_type = type;
		n.item_id = itemId;
		n.question_id = questionId;
		n.content = content == null ? "" : content;
		n.ques_content = quesContent == null ? "" : quesContent;
		n.add_time = now();
		notifications.put(n.notification_id, n);
		push(recipient, "notify", "" + n.notification_id);
		return n;
	}

	/**
	 * Only adds the push to pushes and hands it to onPush, if one is set, on the calling thread.
	 * Nothing is sent to a device, as a real push service would do.
	 */
	public void push(long uid, String title, String content) {
		Push p = new Push();
		p.uid = uid;
		p.title = title;
		p.content = content;
		pushes.add(p);
		Consumer<Push> c = onPush;
		if (c != null)
			c.accept(p);
	}

	/** Creates an account with a fresh session salt, an invite code and the starting coins. */
	public User addUser(String name, String password) {
		User u = new User();
		u.uid = nextId("user");
		u.user_name = name;
		u.password = password == null ? "" : password;
		u.salt = token(24);
		String code;
		do
			code = token(6).toUpperCase();
		while (userByInviteCode(code) != null);
		u.invite_code = code;
		u.add_time = u.last_login = now();
		users.put(u.uid, u);
		if (initialIntegral > 0)
			coins(u, initialIntegral, "注册");
		return u;
	}

	public User userByInviteCode(String code) {
		for (User u : users.values())
			if (u.invite_code.equalsIgnoreCase(code))
				return u;
		return null;
	}

	/** Random letters and digits (URL-safe, as ver_salt must be). */
	public String token(int n) {
		String abc = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(abc.charAt(random.nextInt(abc.length())));
		return sb.toString();
	}

	/**
	 * Stores a new avatar for u: uploads/avatar/000/00/00/7_2_avatar_max.jpg (at most 200 px) and
	 * ..._min.jpg (60 px); avatar_file names the _min file, the app fetches the _max one.
	 */
	public void setAvatar(User u, byte[] image) {
		String d = String.format("%09d", u.uid);
		String base = d.substring(0, 3) + "/" + d.substring(3, 5) + "/" + d.substring(5, 7) + "/" + u.uid + "_"
				+ nextId("avatar") + "_avatar_";
		putFile("uploads/avatar/" + base + "max.jpg", Media.scaled(image, 200, 200));
		putFile("uploads/avatar/" + base + "min.jpg", Media.scaled(image, 60, 60));
		u.avatar_file = base + "min.jpg";
	}

	/** Puts a file where the app will fetch it, e.g. putFile("xueba.apk", bytes) for the update. */
	public void putFile(String path, byte[] data) {
		files.put(path, new StoredFile(data, Media.contentType(path)));
	}

	/** Offset paging: count <= 0 means all. */
	public static <T> List<T> page(List<T> list, int pos, int count) {
		if (pos < 0)
			pos = 0;
		if (pos >= list.size())
			return new ArrayList<T>();
		int end = count <= 0 ? list.size() : Math.min(list.size(), pos + count);
		return new ArrayList<T>(list.subList(pos, end));
	}

	public static <T> List<T> reversed(java.util.Collection<T> c) {
		List<T> l = new ArrayList<T>(c);
		Collections.reverse(l);
		return l;
	}

	/** Text cut for notifications: at most n characters, without attachment markup. */
	public static String cut(String s, int n) {
		s = s == null ? "" : s.replaceAll("\\[attach\\].*?\\[/attach\\]", "").trim();
		return s.length() <= n ? s : s.substring(0, n) + "...";
	}
}
