package com.tellarix.xueba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alrebex.activity.main.HomeActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.data.model.Loca;
import com.data.model.LocalInfo;
import com.data.model.Teacher;
import com.df.global.Var;
import com.tellarix.server.Store;
import com.tellarix.server.StubServer;

/** Tutors: finding them, the map, a tutor's page, comments, requests, applying and the hotline (T1-T7). */
public class TutorTest extends Harness {
	/** Home's teach tab, with no position fix and no region chosen unless set before. */
	static ActivityTeach teachTab() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tab_teach);
		return (ActivityTeach) tab(home);
	}

	/**
	 * Clears the position property, the current fix and the chosen region (0 meaning none), so a
	 * test starts from a known state. Call it before teachTab().
	 */
	static void noFix() {
		System.clearProperty("xueba.location");
		Loca.myPos = null;
		LocalInfo.ins.province_id = 0;
		LocalInfo.ins.city_id = 0;
	}

	/** An approved tutor on the server (what staff set up), teaching type/subject in mode (0 online, 1 home). */
	static Store.Teacher tutor(String name, int idSort, double price, int prov, double x, double y, String type, String subject, int mode) {
		StubServer.User u = server.addUser(name, "secret1");
		u.province_id = prov;
		Store.Teacher t = new Store.Teacher();
		t.uid = u.uid;
		t.id_sort = idSort;
		t.price = price;
		t.province_id = prov;
		t.gps_x = x;
		t.gps_y = y;
		t.is_verify = 1;
		Store.TutorInfo ti = new Store.TutorInfo();
		ti.teacher_id = u.uid;
		ti.type_id = type;
		ti.subject_id = subject;
		ti.teach_mode = mode;
		ti.price = price;
		t.tutor_info.add(ti);
		server.teachers.put(t.uid, t);
		return t;
	}

	static List<Teacher> rows(ListView lv) {
		List<Teacher> out = new ArrayList<Teacher>();
		// Only the range between headers and footers is read; a footer item would fail the cast to
		// Teacher.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			out.add((Teacher) lv.getAdapter().getItem(i));
		return out;
	}

	static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (Teacher t : rows(lv))
			out.add(t.user_name);
		return out;
	}

	static void rowClick(AdapterView<?> av, int pos) {
		// A fresh row view is built from the adapter, because the row may not be laid out on
		// screen in the test.
		View v = av.getAdapter().getView(pos, null, av);
		av.performItemClick(v, pos, av.getAdapter().getItemId(pos));
		// Runs the work the click posted, so callers see its effect when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The latest dialog that holds a view id (a loading dialog may be shown above it). */
	static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searched newest first, because a loading dialog may sit above the form.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).findViewById(id) != null)
				return shown.get(i);
		throw new AssertionError("no dialog with that view");
	}

	static void clickIn(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks item pos of the list dialog showing now. */
	static void pick(int pos) {
		// Positions are adapter positions in the list dialog shown last.
		rowClick((AdapterView<?>) dialog().findViewById(R.id.reporter_listview), pos);
	}

	@Test
	public void t1FindTutorsSortedByPrice() {
		loginAs(name("tt"));
		noFix();
		ActivityTeach teach = teachTab();
		ListView lv = (ListView) teach.findViewById(R.id.listViewTeacher);
		assertTrue(waitFor(() -> names(lv).containsAll(java.util.Arrays.asList("王老师", "李老师", "张同学"))));
		click(teach, R.id.textViewPrice);
		assertTrue(waitFor(() -> rows(lv).size() >= 3));
		List<Teacher> l = rows(lv);
		for (int i = 1; i < l.size(); i++)
			assertTrue(l.get(i - 1).price <= l.get(i).price);
		System.out.println("T1 " + names(lv));
	}

	@Test
	public void t2TutorsOnAMap() {
		loginAs(name("tm"));
		noFix();
		System.setProperty("xueba.location", "39.99,116.30");
		System.setProperty("xueba.location.province", "北京市");
		ActivityTeach teach = teachTab();
		ListView lv = (ListView) teach.findViewById(R.id.listViewTeacher);
		// no region chosen: the province of the position
		assertTrue(waitFor(() -> names(lv).contains("王老师")));
		assertFalse(names(lv).contains("李老师"));
		assertEquals(1, LocalInfo.ins.province_id);
		click(teach, R.id.imageViewPos);
		settle();
		View viewMap = teach.findViewById(R.id.viewMap);
		assertEquals(View.VISIBLE, viewMap.getVisibility());
		MapView map = find(viewMap, MapView.class);
		int withPos = 0;
		for (Teacher t : rows(lv))
			if (t.gps_x > 0)
				withPos++;
		// Only tutors with gps_x above 0 get a marker.
		assertEquals(withPos, map.getMarkers().size());
		assertNotNull(map.getMap().getMyLocationData());
		Marker m = map.getMarkers().get(0);
		assertTrue(map.clickMarker(m));
		shadowOf(Looper.getMainLooper()).idle();
		// A marker's title holds the index of its tutor in the list.
		Teacher t = rows(lv).get(Integer.parseInt(m.getTitle()));
		TextView info = (TextView) teach.findViewById(R.id.textViewInfo);
		assertTrue(info.getText().toString().startsWith(t.user_name));
		click(teach, R.id.viewBotInfo);
		ActivityTeacherInfo page = next(teach, ActivityTeacherInfo.class);
		assertTrue(waitFor(() -> ((TextView) page.findViewById(R.id.textViewName)).getText().toString().equals(t.user_name)));
		// Back on the map returns to the list instead of leaving the tab.
		teach.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, viewMap.getVisibility());
		assertEquals(View.VISIBLE, teach.findViewById(R.id.viewList).getVisibility());
		System.clearProperty("xueba.location");
		System.clearProperty("xueba.location.province");
	}


	/** A tutor's page reached from the list. */
	static ActivityTeacherInfo openTutor(Store.Teacher t) {
		ActivityTeach teach = teachTab();
		ListView lv = (ListView) teach.findViewById(R.id.listViewTeacher);
		assertTrue(waitFor(() -> rows(lv).size() > 0));
		click(teach, R.id.textViewClassNum);
		assertTrue(waitFor(() -> rows(lv).size() > 0));
		int i = -1;
		// The loop runs at most once: it either breaks on a match or throws.
		for (;;) {
			List<Teacher> l = rows(lv);
			for (int k = 0; k < l.size(); k++)
				if (l.get(k).uid.equals("" + t.uid))
					i = k;
			if (i >= 0)
				break;
			throw new AssertionError("tutor not listed: " + names(lv));
		}
		// i counts data rows only, while rowClick takes adapter positions, so the header count is
		// added.
		rowClick(lv, i + lv.getHeaderViewsCount());
		ActivityTeacherInfo page = next(teach, ActivityTeacherInfo.class);
		String n = server.user(t.uid).user_name;
		assertTrue(waitFor(() -> ((TextView) page.findViewById(R.id.textViewName)).getText().toString().equals(n)));
		return page;
	}

	@Test
	public void t3TutorPageFollowUnfollowMessage() {
		StubServer.User me = loginAs(name("tp"));
		noFix();
		Store.Teacher t = server.teachers.values().stream().filter(x -> server.user(x.uid).user_name.equals("王老师")).findFirst().get();
		long videos = server.courseVideos.values().stream().filter(v -> v.teacher_id == t.uid).count();
		assertTrue(videos > 0);
		ActivityTeacherInfo page = openTutor(t);
		assertEquals(t.field, ((TextView) page.findViewById(R.id.textViewField)).getText().toString());
		((RadioGroup) page.findViewById(R.id.radioGroup1)).getChildAt(1).performClick();
		assertTrue(waitFor(() -> page.lvCourse.size() == videos));
		click(page, R.id.buttonAct);
		// Entry 2 of the act menu toggles following, so picking it twice follows and then
		// unfollows. Entry 1 messages the tutor and entry 0 asks for a trial lesson.
		pick(2);
		assertTrue(waitFor(() -> server.follows(me.uid, t.uid) && page.teacher.is_fan == 1));
		click(page, R.id.buttonAct);
		pick(2);
		assertTrue(waitFor(() -> !server.follows(me.uid, t.uid) && page.teacher.is_fan == 0));
		click(page, R.id.buttonAct);
		pick(1);
		Dialog d = dialog();
		((TextView) d.findViewById(R.id.editText1)).setText("老师您好");
		clickIn(d, R.id.btnOk);
		assertTrue(waitFor(() -> server.messages.values().stream().anyMatch(m -> m.uid == me.uid && m.message.equals("老师您好"))));
	}

	@Test
	public void t4RateAndCommentOnATutor() {
		loginAs(name("tc"));
		noFix();
		Store.Teacher t = tutor(name("tr"), 0, 56, 1, 116.3, 39.9, "2", "4", 0);
		ActivityTeacherInfo page = openTutor(t);
		((RadioGroup) page.findViewById(R.id.radioGroup1)).getChildAt(2).performClick();
		settle();
		Dialog before = dialog();
		Handler ui = nestedUi(() -> page.findViewById(R.id.viewAddComment).performClick());
		// The new dialog must differ from the one shown before the click, so an older dialog is
		// not taken for the comment form.
		assertTrue(waitFor(() -> dialog() != before && dialog().isShowing()));
		Dialog d = dialog();
		// The comment form is filled and sent through the handler nestedUi returned, not from the
		// test thread.
		ui.post(() -> {
			((TextView) d.findViewById(R.id.editText1)).setText("讲得很清楚");
			((RatingBar) d.findViewById(R.id.ratingBar1)).setRating(4);
			d.findViewById(R.id.buttonOK).performClick();
		});
		assertTrue(waitFor(() -> t.rank > 0));
		// One rating of 4 is the only rating, so the rank must be exactly 4.
		assertEquals(4.0, t.rank, 0.01);
		assertTrue(waitFor(() -> text(page.getWindow().getDecorView()).contains("讲得很清楚")));
	}

	/** The apply menu of the teach tab, then one of its entries. */
	static ActivityTeach applyMenu(int entry) {
		ActivityTeach teach = teachTab();
		settle();
		click(teach, R.id.buttonApply);
		clickIn(dialog(), entry);
		settle();
		return teach;
	}

	static void typeIn(Dialog d, int id, String s) {
		((TextView) d.findViewById(id)).setText(s);
	}

	@Test
	public void t5RequestATutorBadPhoneRefused() {
		StubServer.User me = loginAs(name("tf"));
		noFix();
		applyMenu(R.id.viewFind);
		Dialog d = dialog();
		typeIn(d, R.id.editTextName, "小明");
		typeIn(d, R.id.editTextGrade, "初二");
		typeIn(d, R.id.editTextSubject, "物理");
		typeIn(d, R.id.editTextIntro, "每周两次");
		// Ten digits starting with 2 are refused and the form stays open; the eleven-digit
		// 13800001111 below is accepted.
		typeIn(d, R.id.editTextPhone, "2380000000");
		clickIn(d, R.id.buttonOK);
		assertEquals("手机号无效!", toast());
		assertTrue(d.isShowing());
		typeIn(d, R.id.editTextPhone, "13800001111");
		clickIn(d, R.id.buttonOK);
		assertFalse(d.isShowing());
		assertTrue(waitFor(() -> server.tutorRequests.values().stream()
				.anyMatch(q -> q.uid == me.uid && q.tid == 0 && q.phone.equals("13800001111") && q.grade.equals("初二") && q.name.equals("小明"))));
	}

	/** Fills the teacher form; the certificate comes back from the gallery as a file. */
	static void fillApplication(ActivityTeach teach, Dialog d, String realName) throws Exception {
		clickIn(d, R.id.buttonAuthType);
		pick(0);
		clickIn(d, R.id.buttonDegree);
		pick(3);
		typeIn(d, R.id.editTextName, realName);
		typeIn(d, R.id.editTextQQ, "12345678");
		typeIn(d, R.id.editTextPhone, "13800002222");
		typeIn(d, R.id.editTextSchool, "北京师范大学");
		typeIn(d, R.id.editTextField, "数学");
		typeIn(d, R.id.editTextSeniority, "3");
		typeIn(d, R.id.editTextcareer, "中学教师");
		clickIn(d, R.id.buttonUploadCerti);
		File img = File.createTempFile("cert", ".jpg");
		try (FileOutputStream out = new FileOutputStream(img)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4 });
		}
		// The upload button starts a GET_CONTENT pick for a result, and the test answers it with
		// the temp file's URI.
		Intent pickIntent = shadowOf(teach).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
		shadowOf(teach).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		assertEquals(img.getPath(), ((TextView) d.findViewById(R.id.textCerti)).getText().toString());
	}

	@Test
	public void t6ApplyForTeacherVerification() throws Exception {
		StubServer.User me = loginAs(name("ta"));
		noFix();
		ActivityTeach teach = applyMenu(R.id.viewApply);
		Dialog d = dialogWith(R.id.buttonAuthType);
		clickIn(d, R.id.buttonOK);
		// An empty form is refused first for the missing degree, and nothing reaches the server.
		assertEquals("请选择学历!", toast());
		assertTrue(d.isShowing());
		assertNull(server.teachers.get(me.uid));
		fillApplication(teach, d, "赵老师");
		clickIn(d, R.id.buttonOK);
		assertTrue(waitFor(() -> !d.isShowing()));
		Store.Teacher t = server.teachers.get(me.uid);
		assertEquals("赵老师", t.real_name);
		// A fresh application is unverified (0) until staff review it. Degree 3 is the list index
		// picked in fillApplication.
		assertEquals(0, t.is_verify);
		assertEquals(3, t.degree);
		assertTrue(server.files.containsKey("uploads/verify/" + t.certificate));
		click(teach, R.id.buttonApply);
		clickIn(dialog(), R.id.viewApply);
		settle();
		Dialog again = dialogWith(R.id.buttonAuthType);
		// Reopening the form shows the pending state, and the fields are locked.
		assertEquals("状态：审核中", ((TextView) again.findViewById(R.id.textState)).getText().toString());
		assertFalse(again.findViewById(R.id.editTextName).isEnabled());
	}

	@Test
	public void t7CallTheHotline() {
		loginAs(name("th"));
		noFix();
		ActivityTeach teach = applyMenu(R.id.viewCall);
		clickIn(dialog(), R.id.btnOk);
		Intent call = shadowOf(teach).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000000", call.getData().toString());
	}

	/** In the drawer: a price range typed in, then OK reloads the list. */
	static void priceRange(ActivityTeach teach, String lo, String hi) {
		click(teach, R.id.buttonPrice);
		Dialog d = dialog();
		typeIn(d, R.id.editText1, lo);
		typeIn(d, R.id.editText2, hi);
		clickIn(d, R.id.buttonOK);
	}

	static java.util.Set<String> shown(ActivityTeach teach) {
		// OK in the drawer applies the filters and reloads the list.
		click(teach, R.id.textViewOK);
		ListView lv = (ListView) teach.findViewById(R.id.listViewTeacher);
		settle();
		return new java.util.HashSet<String>(names(lv));
	}

	static java.util.Set<String> set(String... s) {
		return new java.util.HashSet<String>(java.util.Arrays.asList(s));
	}

	@Test
	public void t1DrawerFiltersRegionDistanceAndPaging() {
		loginAs(name("tx"));
		noFix();
		String a = name("ra"), b = name("rb"), c = name("rc");
		// All three prices fall inside 770–779 and all three are in province 4. a is type 3,
		// subject 7, mode 0; b is id_sort 1, type 1, subject 2, mode 1; c is type 3, subject 8,
		// mode 1. So each filter below narrows the set.
		tutor(a, 0, 771, 4, 120.20, 30.30, "3", "7", 0);
		tutor(b, 1, 772, 4, 120.13, 30.26, "1", "2", 1);
		tutor(c, 0, 778, 4, 120.50, 30.50, "3", "8", 1);
		ActivityTeach teach = teachTab();
		ListView lv = (ListView) teach.findViewById(R.id.listViewTeacher);
		assertTrue(waitFor(() -> rows(lv).size() >= 3));
		// without a fix the distance tab refuses and the list stays
		int before = rows(lv).size();
		click(teach, R.id.textViewDistance);
		assertEquals("获取位置失败!", toast());
		assertEquals(before, rows(lv).size());
		click(teach, R.id.imageViewSearch);
		priceRange(teach, "770", "779");
		assertEquals(set(a, b, c), shown(teach));
		click(teach, R.id.buttonGrade);
		pick(3); // 高中
		// Grade entry 3 keeps type_id "3", which is a and c.
		assertEquals(set(a, c), shown(teach));
		click(teach, R.id.buttonSubject);
		assertEquals(4, ((AdapterView<?>) dialog().findViewById(R.id.reporter_listview)).getAdapter().getCount());
		pick(1); // 高中数学
		// Subject entry 1 keeps subject "7", which is only a.
		assertEquals(set(a), shown(teach));
		click(teach, R.id.textViewReset);
		priceRange(teach, "770", "779");
		click(teach, R.id.buttonMode);
		pick(2); // 上门
		// The 上门 entry keeps teach_mode 1, which is b and c.
		assertEquals(set(b, c), shown(teach));
		click(teach, R.id.buttonType);
		pick(2); // 大学生
		// The 大学生 entry keeps id_sort 1, which is only b.
		assertEquals(set(b), shown(teach));
		click(teach, R.id.buttonType);
		// Entry 0 sets type and mode back to any, so only the region decides the next lists.
		pick(0);
		click(teach, R.id.buttonMode);
		pick(0);
		// the region: 广东省 has none of them, 浙江省 all three
		click(teach, R.id.viewArea);
		// The first pick is the province and the second the city. Province entry 3 sets
		// province_id 3, and entry 4 the province the tutors are in.
		pick(3);
		pick(0);
		settle();
		assertEquals(set(), new java.util.HashSet<String>(names(lv)));
		assertEquals(3, LocalInfo.ins.province_id);
		click(teach, R.id.viewArea);
		pick(4);
		pick(0);
		settle();
		assertEquals(set(a, b, c), new java.util.HashSet<String>(names(lv)));
		// a fix beside b: distance sorting puts b first, then a, then c
		System.setProperty("xueba.location", "30.26,120.13");
		Loca.start();
		// Loca.start() reads the property; the position arrives later, so the test waits for it.
		assertTrue(waitFor(() -> Loca.myPos != null));
		click(teach, R.id.textViewDistance);
		settle();
		assertEquals(java.util.Arrays.asList(b, a, c), names(lv));
		// paging: one a page, the footer loads the next
		Var.pageCount = 1;
		try {
			click(teach, R.id.textViewPrice);
			settle();
			assertEquals(java.util.Arrays.asList(a), names(lv));
			// The last adapter position is the footer, whose click loads the next page.
			lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
			settle();
			assertEquals(java.util.Arrays.asList(a, b), names(lv));
		} finally {
			Var.pageCount = 20;
			System.clearProperty("xueba.location");
			noFix();
		}
	}

	/** Without a certificate the form refuses; once refused by staff it is open again and a new application lands. */
	@Test
	public void t6CertificateRequiredAndRefusedCanReapply() throws Exception {
		StubServer.User me = loginAs(name("tv"));
		noFix();
		ActivityTeach teach = applyMenu(R.id.viewApply);
		Dialog d = dialogWith(R.id.buttonAuthType);
		clickIn(d, R.id.buttonAuthType);
		pick(1);
		clickIn(d, R.id.buttonDegree);
		pick(2);
		for (int id : new int[] { R.id.editTextName, R.id.editTextQQ, R.id.editTextSchool, R.id.editTextField })
			typeIn(d, id, "某某");
		typeIn(d, R.id.editTextPhone, "13800003333");
		clickIn(d, R.id.buttonOK);
		// Every other field is valid, so the refusal is for the certificate alone, and nothing is
		// stored.
		assertEquals("请选择资格证书!", toast());
		assertNull(server.teachers.get(me.uid));
		fillApplication(teach, d, "钱同学");
		clickIn(d, R.id.buttonOK);
		assertTrue(waitFor(() -> server.teachers.get(me.uid) != null));
		server.review(me.uid, false, "证书不清楚");
		click(teach, R.id.buttonApply);
		clickIn(dialog(), R.id.viewApply);
		settle();
		Dialog again = dialogWith(R.id.buttonAuthType);
		assertEquals("状态：审核拒绝", ((TextView) again.findViewById(R.id.textState)).getText().toString());
		// After a staff refusal the form is editable again.
		assertTrue(again.findViewById(R.id.editTextName).isEnabled());
		fillApplication(teach, again, "孙同学");
		clickIn(again, R.id.buttonOK);
		// Reapplying sets is_verify back to 0 and replaces the real name.
		assertTrue(waitFor(() -> server.teachers.get(me.uid).is_verify == 0));
		assertEquals("孙同学", server.teachers.get(me.uid).real_name);
	}

	/** A trial lesson asked from the tutor's page names him and reaches him as a private message. */
	@Test
	public void t5TrialLessonFromTheTutorsPage() {
		StubServer.User me = loginAs(name("tl"));
		noFix();
		Store.Teacher t = tutor(name("tk"), 0, 57, 1, 116.3, 39.9, "2", "4", 0);
		// Set before openTutor, which lists tutors by class count.
		t.class_count = 100002;
		ActivityTeacherInfo page = openTutor(t);
		click(page, R.id.buttonAct);
		pick(0);
		Dialog d = dialog();
		typeIn(d, R.id.editTextName, "小红");
		typeIn(d, R.id.editTextGrade, "初一");
		typeIn(d, R.id.editTextSubject, "数学");
		typeIn(d, R.id.editTextIntro, "试听一次");
		typeIn(d, R.id.editTextPhone, "13800004444");
		clickIn(d, R.id.buttonOK);
		// The trial request reaches the tutor as a private message containing "学生:" and the
		// student's name, and is also stored with the tutor's uid as tid.
		assertTrue(waitFor(() -> server.messages.values().stream().anyMatch(m -> m.uid == me.uid && m.message.contains("学生:小红"))));
		assertTrue(server.tutorRequests.values().stream().anyMatch(q -> q.uid == me.uid && q.tid == t.uid));
	}

	static String text(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			// Rows are built from the adapter rather than from child views, so rows not laid out
			// are read too.
			for (int i = 0; av.getAdapter() != null && i < av.getAdapter().getCount(); i++)
				b.append(text(av.getAdapter().getView(i, null, (android.view.ViewGroup) av)));
		} else if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				b.append(text(((android.view.ViewGroup) v).getChildAt(i)));
		return b.toString();
	}
}
