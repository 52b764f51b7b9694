package com.tellarix.server;

import com.tellarix.server.Store.City;
import com.tellarix.server.Store.CourseGrade;
import com.tellarix.server.Store.CourseNode;
import com.tellarix.server.Store.District;
import com.tellarix.server.Store.Goods;
import com.tellarix.server.Store.Group;
import com.tellarix.server.Store.Province;
import com.tellarix.server.Store.Segment;
import com.tellarix.server.Store.Teacher;
import com.tellarix.server.Store.TutorInfo;
import com.tellarix.server.Store.User;
import com.tellarix.server.Store.Video;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the seed file (stubserver/seed.txt on the classpath): one record a line,
 * "kind|field|field|...", for what the site's operators supply. The file itself says the fields of
 * each kind.
 */
final class Seed {
	private Seed() {
	}

	static void load(Store s, String resource) throws IOException {
		InputStream in = Seed.class.getClassLoader().getResourceAsStream(resource);
		if (in == null)
			throw new IOException("seed not on the classpath: " + resource);
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		int no = 0;
		while ((line = r.readLine()) != null) {
			no++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			try {
				record(s, line.split("\\|", -1));
			} catch (RuntimeException e) {
				throw new IOException(resource + ":" + no + ": " + e, e);
			}
		}
		r.close();
		if (!s.files.containsKey("xueba.apk"))
			s.putFile("xueba.apk", Media.placeholderApk(s.version));
	}

	private static void record(Store s, String[] f) throws IOException {
		switch (f[0]) {
		case "setting":
			setting(s, f[1], f[2]);
			break;
		case "apk": {
			String path = System.getProperty("xueba.apk", "");
			if (!path.isEmpty())
				s.putFile("xueba.apk", Files.readAllBytes(new File(path).toPath()));
			else if (!f[1].isEmpty())
				s.putFile("xueba.apk", resource(f[1]));
			break;
		}
		case "banned":
			s.bannedWords.add(f[1]);
			break;
		case "grade":
			s.grades.put(i(f[1]), f[2]);
			break;
		case "subject":
			s.subjects.put(i(f[1]), f[2]);
			break;
		case "coursetype":
			s.courseTypes.put(i(f[1]), f[2]);
			break;
		case "coursegrade": {
			CourseGrade g = new CourseGrade();
			g.id = i(f[1]);
			g.name = f[2];
			g.course_subject = f[3];
			g.course_subject1 = f[4];
			g.course_subject2 = f[5];
			s.courseGrades.add(g);
			break;
		}
		case "province": {
			Province p = new Province();
			p.p_id = i(f[1]);
			p.p_name = f[2];
			s.provinces.add(p);
			break;
		}
		case "city": {
			City c = new City();
			c.c_id = i(f[1]);
			c.p_id = i(f[2]);
			c.c_name = f[3];
			c.zip_code = f[4];
			s.cities.add(c);
			break;
		}
		case "district": {
			District d = new District();
			d.d_id = i(f[1]);
			d.c_id = i(f[2]);
			d.d_name = f[3];
			s.districts.add(d);
			break;
		}
		case "group": {
			Group g = new Group();
			g.id = i(f[1]);
			g.is_secret = i(f[2]);
			g.title = f[3];
			g.intro = f[4];
			g.img = "group" + g.id + ".jpg";
			g.create_time = Store.now();
			s.putFile("uploads/topic/" + g.img, Media.placeholder(g.title, 96, 96));
			s.groups.put((long) g.id, g);
			s.usedId("group", g.id);
			break;
		}
		case "goods": {
			Goods g = new Goods();
			g.gid = i(f[1]);
			g.type = i(f[2]);
			g.price = i(f[3]);
			g.pawn_rate = i(f[4]);
			g.name = f[5];
			g.info = f[6];
			g.img = "goods/" + g.gid + ".jpg";
			g.add_time = Store.now();
			s.putFile("uploads/group/" + g.img, Media.placeholder(g.name, 120, 120));
			s.goods.put(g.gid, g);
			s.usedId("goods", g.gid);
			break;
		}
		case "tutortype":
			s.tutorTypes.put(i(f[1]), f[2]);
			break;
		case "tutorsubject":
			s.tutorSubjects.put(i(f[1]), new String[] { f[2], f[3] });
			break;
		case "user": {
			s.usedId("user", i(f[1]) - 1);
			final User u = s.addUser(f[2], f[3]);
			if (u.uid != i(f[1]))
				throw new IllegalArgumentException("user ids must ascend");
			u.sex = i(f[4]);
			u.grade = f[5];
			u.verified = f[6];
			u.integral = i(f[7]);
			u.province_id = i(f[8]);
			u.city_id = i(f[9]);
			u.district_id = i(f[10]);
			u.introduction = f[11];
			s.coinLog.removeIf(c -> c.uid == u.uid);
			s.setAvatar(u, Media.placeholder(u.user_name, 200, 200));
			break;
		}
		case "teacher": {
			Teacher t = new Teacher();
			t.uid = i(f[1]);
			User u = s.user(t.uid);
			t.id_sort = i(f[2]);
			t.real_name = f[3];
			t.school = f[4];
			t.degree = i(f[5]);
			t.field = f[6];
			t.seniority = f[7];
			t.career = f[8];
			t.price = Double.parseDouble(f[9]);
			t.rank = Double.parseDouble(f[10]);
			t.class_count = i(f[11]);
			t.gps_x = Double.parseDouble(f[12]);
			t.gps_y = Double.parseDouble(f[13]);
			String[] w = f[14].split(",");
			t.week1 = i(w[0]);
			t.week2 = i(w[1]);
			t.week3 = i(w[2]);
			t.week4 = i(w[3]);
			t.week5 = i(w[4]);
			t.week6 = i(w[5]);
			t.week7 = i(w[6]);
			t.is_verify = 1;
			t.introduction = u.introduction;
			t.province_id = u.province_id;
			t.city_id = u.city_id;
			t.district_id = u.district_id;
			t.add_time = Store.now();
			s.teachers.put(t.uid, t);
			break;
		}
		case "tutorinfo": {
			TutorInfo ti = new TutorInfo();
			ti.iid = s.nextId("tutorinfo");
			ti.teacher_id = i(f[1]);
			ti.type_id = f[2];
			ti.subject_id = f[3];
			ti.teach_mode = i(f[4]);
			ti.price = Double.parseDouble(f[5]);
			s.teachers.get(ti.teacher_id).tutor_info.add(ti);
			break;
		}
		case "chapter": {
			CourseNode n = new CourseNode();
			n.iid = i(f[1]);
			n.grade_id = i(f[2]);
			n.subject_id = i(f[3]);
			n.type_id = i(f[4]);
			n.term = i(f[5]);
			n.info_name = f[6];
			s.courseNodes.put(n.iid, n);
			break;
		}
		case "lesson": {
			CourseNode ch = s.courseNodes.get((long) i(f[2]));
			CourseNode n = copyOf(ch);
			n.iid = i(f[1]);
			n.parent_id = ch.iid;
			n.info_name = f[3];
			s.courseNodes.put(n.iid, n);
			break;
		}
		case "video": {
			CourseNode n = copyOf(s.courseNodes.get((long) i(f[2])));
			n.vid = i(f[1]);
			n.teacher_id = i(f[3]);
			n.video_id = f[4];
			n.view_count = i(f[5]);
			n.view_name = f[6];
			n.content = f[7];
			n.img = "uploads/course/" + n.vid + ".jpg";
			n.rank = 5;
			s.putFile(n.img, Media.placeholder(n.view_name, 160, 100));
			s.courseVideos.put((long) n.vid, n);
			break;
		}
		case "media": {
			Video v = new Video();
			v.title = f[2];
			v.seconds = Double.parseDouble(f[3]);
			String[] parts = f[4].split(",");
			for (int k = 0; k < parts.length; k++) {
				Segment seg = new Segment();
				byte[] data = resource(parts[k]);
				seg.path = "uploads/video/" + f[1] + "_" + k + ".mp4";
				seg.size = data.length;
				seg.time = (int) Math.round(v.seconds / parts.length);
				s.putFile(seg.path, data);
				v.files.add(seg);
			}
			s.videos.put(f[1], v);
			break;
		}
		default:
			throw new IllegalArgumentException("unknown kind " + f[0]);
		}
	}

	private static void setting(Store s, String name, String value) {
		switch (name) {
		case "version":
			s.version = i(value);
			break;
		case "initial_integral":
			s.initialIntegral = i(value);
			break;
		case "share_reward":
			s.shareReward = i(value);
			break;
		case "invite_reward":
			s.inviteReward = i(value);
			break;
		case "refund_chance":
			s.refundChance = Double.parseDouble(value);
			break;
		default:
			throw new IllegalArgumentException("unknown setting " + name);
		}
	}

	private static CourseNode copyOf(CourseNode p) {
		CourseNode n = new CourseNode();
		n.iid = p.iid;
		n.parent_id = p.parent_id;
		n.info_name = p.info_name;
		n.grade_id = p.grade_id;
		n.subject_id = p.subject_id;
		n.type_id = p.type_id;
		n.term = p.term;
		return n;
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = Seed.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			throw new IOException("seed resource missing: " + name);
		try {
			return StubServer.readAll(in);
		} finally {
			in.close();
		}
	}

	private static int i(String s) {
		return Integer.parseInt(s.trim());
	}
}
