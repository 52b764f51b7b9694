package com.df.global;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.model.IDataListRes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The com.df.global widgets: ListViewEx, ListViewMore, ViewPageEx, RollNotify, TouchImageView, ViewSlide, CustomGifView,
 * ParseJson, and the Sys and Global helpers (keyboard, sound, map2obj).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalWidgetsTest {
	Activity act;

	@Before
	public void setUp() {
		// Robolectric gives each test a new application, so the static contexts are cleared first
		// and no context from an earlier test stays set.
		Global.appContext = null;
		Global.initAppContext(RuntimeEnvironment.getApplication());
		Sys.appContext = null;
		Sys.initAppContext(RuntimeEnvironment.getApplication());
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	void show(View v) {
		// The 480 x 800 size is what the width, scroll and fit numbers in the tests below are
		// worked out from.
		act.setContentView(v, new ViewGroup.LayoutParams(480, 800));
		idle();
	}

	static void idle() {
		// The main looper is paused, so posted work such as list layout only runs when idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A binder that shows the item text in a TextView, counting the views it makes. */
	static class TextRule implements ListViewEx.IListViewItem<String> {
		int made = 0;

		public View run(ListViewEx<String> lve, View v, int index) {
			// A null view means nothing can be reused, so a view is made and counted; the tests
			// use `made` to tell reuse from fresh views.
			if (v == null) {
				v = new TextView(lve.getContext());
				made++;
			}
			((TextView) v).setText(lve.get(index));
			return v;
		}
	}

	static String rowText(ListView lv, int dataIndex) {
		// The child index is the data index plus the header count, less the first visible
		// position. With one header and the top in view, data index 2 is child 3.
		View v = lv.getChildAt(dataIndex + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
		return ((TextView) v).getText().toString();
	}

	@Test
	public void listViewExOnListViewKeepsDataIndexAndHeaderOffset() {
		ListView lv = new ListView(act);
		lv.addHeaderView(new TextView(act));
		TextRule rule = new TextRule();
		final ListViewEx<String> lve = new ListViewEx<String>(act, lv, rule);
		final List<Integer> clicked = new ArrayList<Integer>();
		lve.onItemClick = new ListViewEx.IListItem() {
			public void run(int index, View v) {
				clicked.add(index);
			}
		};
		lve.onItemLongClick = new ListViewEx.IListItemBool() {
			public boolean run(int index, View v) {
				clicked.add(100 + index);
				return true;
			}
		};
		show(lv);
		lve.addList(Arrays.asList("a", "b", "c"));
		// With the last argument true the rows go in reversed, so "x", "y" land at the front as
		// "y", "x".
		lve.addList(0, Arrays.asList("x", "y"), true);
		lve.add(5, "z");
		idle();
		assertEquals(Arrays.asList("y", "x", "a", "b", "c", "z"), lve.listData);
		assertEquals(6, lve.count());
		assertEquals("z", lve.getLast());
		assertSame(act, lve.getActivity());
		assertEquals("y", rowText(lv, 0));

		// position 0 is the header: not passed on; position 3 is data index 2
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Position 3 less the one header is data index 2, which is what the listener gets.
		lv.performItemClick(lv.getChildAt(3), 3, 3);
		assertEquals(Arrays.asList(2), clicked);
		// Position 1 is data index 0 and is recorded as 100 + 0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		assertEquals(Arrays.asList(2, 100), clicked);

		lve.update(2, "A");
		assertEquals("A", rowText(lv, 2));
		lve.get(3);
		lve.listData.set(3, "B");
		// Called without a value, this binds the row again from `listData`, which was changed
		// directly.
		lve.update(3);
		assertEquals("B", rowText(lv, 3));

		ListViewEx.ListItem[] rows = lve.getView();
		boolean found = false;
		for (ListViewEx.ListItem li : rows) {
			// Each row reports the data index it shows, not its position in the list view.
			if (li.index == 2) {
				assertEquals("A", ((TextView) li.itemView).getText().toString());
				found = true;
			}
		}
		assertTrue(found);

		// `del` should rebind the existing views; `clearBuffer` drops them, so the next `update`
		// has to make new ones.
		int made = rule.made;
		lve.del(0);
		idle();
		assertEquals("x", rowText(lv, 0));
		assertEquals(made, rule.made);
		lve.clearBuffer();
		lve.update();
		idle();
		assertTrue(rule.made > made);
		lve.clear();
		idle();
		assertEquals(0, lve.size());
		for (ListViewEx.ListItem li : lve.getView()) {
			// After `clear`, rows that no longer show data carry a negative index.
			assertTrue(li.index < 0);
		}
	}

	@Test
	public void listViewExOnLinearListAndLayout() {
		LinearLayout ll = new LinearLayout(act);
		LinearList list = new LinearList(ll);
		ListViewEx<String> lve = new ListViewEx<String>(act, list, new TextRule());
		final List<Integer> clicked = new ArrayList<Integer>();
		lve.onItemClick = new ListViewEx.IListItem() {
			public void run(int index, View v) {
				clicked.add(index);
			}
		};
		lve.addList(Arrays.asList("a", "b"));
		lve.add(0, "c");
		assertEquals(3, ll.getChildCount());
		assertEquals("c", ((TextView) ll.getChildAt(0)).getText());
		// There is no header here, so child 2 is data index 2.
		ll.getChildAt(2).performClick();
		assertEquals(Arrays.asList(2), clicked);
		lve.del(1);
		assertEquals("b", ((TextView) ll.getChildAt(1)).getText());

		LinearLayout box = new LinearLayout(act);
		ListViewEx<String> lve2 = new ListViewEx<String>(act, box, new TextRule());
		lve2.onItemClick = lve.onItemClick;
		lve2.addList(Arrays.asList("p", "q"));
		lve2.update(1, "Q");
		assertEquals("Q", ((TextView) box.getChildAt(1)).getText());
		box.getChildAt(1).performClick();
		// The 2 is from the click on the first list; the 1 is the second row of the second one.
		assertEquals(Arrays.asList(2, 1), clicked);
		lve2.clear();
		assertEquals(0, box.getChildCount());
	}

	/** A loader over a fixed list of rows, answering when told. */
	static class Pager {
		List<String> all;
		int loads = 0;
		IDataListRes<String> res;
		int from;

		Pager(String... rows) {
			all = Arrays.asList(rows);
		}

		void answer(int count) {
			// A negative count answers with all remaining rows. Taking `min(from, to)` keeps
			// `subList` valid when `from` is past the end. With 5 rows, `from` 4 and count 2, `to`
			// is 5 and one row "e" is sent.
			int to = count < 0 ? all.size() : Math.min(all.size(), from + count);
			// The rows are copied into a new list because the receiver may change it (`onAdd`
			// sorts it in place).
			res.run(new ArrayList<String>(all.subList(Math.min(from, to), to)), "", 0);
		}
	}

	static String footerText(ListView lv) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(com.tellarix.xueba.R.id.footer_text_view);
			if (t != null) {
				return t.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void listViewMorePagesWithFooterStates() {
		ListView lv = new ListView(act);
		final ListViewMore<String> lvm = new ListViewMore<String>(new ListViewEx<String>(act, lv, new TextRule()), 2);
		final Pager p = new Pager("a", "b", "c", "d", "e");
		lvm.onLoad = new Runnable() {
			public void run() {
				p.loads++;
				// The next answer starts after the rows already shown.
				p.from = lvm.size();
				// Only the callback of the latest request is kept; the reload check below answers
				// an older one on purpose.
				p.res = lvm.mRes;
			}
		};
		lvm.emptyResId = com.tellarix.xueba.R.layout.common_layout_no_infor;
		show(lv);
		// Until the first load there is no footer at all.
		assertEquals(0, lv.getFooterViewsCount());

		lvm.initData();
		idle();
		assertEquals("加载中...", footerText(lv));
		lvm.load(); // a page is on its way: no second request
		assertEquals(1, p.loads);
		p.answer(2);
		idle();
		assertEquals(Arrays.asList("a", "b"), lvm.lve.listData);
		assertEquals("加载更多", footerText(lv));

		// a tap on the footer loads the next page; an error offers a retry
		View footer = lv.getChildAt(lv.getChildCount() - 1);
		footer.performClick();
		// A failed reply carries no list, the server's message and a status of -1.
		p.res.run(null, "服务器错误", -1);
		idle();
		assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
		assertEquals("加载失败,点击重试", footerText(lv));
		lv.getChildAt(lv.getChildCount() - 1).performClick();
		// Three loads: `initData`, the footer tap, and the retry tap.
		assertEquals(3, p.loads);
		p.answer(2);
		p.answer(2); // a second reply for the same request is not added again
		idle();
		assertEquals(Arrays.asList("a", "b", "c", "d"), lvm.lve.listData);
		lvm.load();
		p.answer(2);
		idle();
		// 5 rows in pages of 2. The third page holds only "e", so it is short and ends the paging.
		assertEquals(5, lvm.size());
		assertEquals(0, lv.getFooterViewsCount()); // the last page was short: no more

		// reload: the reply of the load before the clear is dropped
		lvm.initData();
		IDataListRes<String> old = p.res;
		lvm.initData();
		old.run(new ArrayList<String>(Arrays.asList("old")), "", 0);
		p.answer(2);
		idle();
		assertEquals(Arrays.asList("a", "b"), lvm.lve.listData);

		// an empty list shows the empty layout
		p.all = new ArrayList<String>();
		lvm.initData();
		p.answer(2);
		idle();
		// The empty layout is the one footer, and it has no footer text view.
		assertEquals(1, lv.getFooterViewsCount());
		assertNull(footerText(lv));
		lvm.hideEmpty();
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void listViewMoreWithoutPagingAndOnAdd() {
		ListView lv = new ListView(act);
		// A count of -1 turns paging off, so no "load more" footer is shown.
		final ListViewMore<String> lvm = new ListViewMore<String>(new ListViewEx<String>(act, lv, new TextRule()), -1);
		assertSame(lv, lvm.lv);
		lvm.onLoad = new Runnable() {
			public void run() {
				// a loader that answers at once, as the local ones do
				lvm.mRes.run(new ArrayList<String>(Arrays.asList("b", "a")), "", 0);
			}
		};
		lvm.onAdd = new Ifunc1<ArrayList<String>>() {
			public void run(ArrayList<String> v) {
				// The sorted result shows that `onAdd` takes over the adding. If the default add
				// also ran, the list would hold four rows.
				java.util.Collections.sort(v);
				lvm.lve.addList(v);
			}
		};
		show(lv);
		lvm.initData();
		idle();
		assertEquals(Arrays.asList("a", "b"), lvm.lve.listData);
		assertEquals(0, lv.getFooterViewsCount());
		// Without a count the page size is `Var.pageCount`.
		assertEquals(Var.pageCount, new ListViewMore<String>(new ListViewEx<String>(act, new ListView(act), null)).count);
	}

	@Test
	public void viewPageExTurnsPagesAndTabs() {
		LinearLayout root = new LinearLayout(act);
		root.setOrientation(LinearLayout.VERTICAL);
		RadioGroup tabs = new RadioGroup(act);
		tabs.setOrientation(RadioGroup.HORIZONTAL);
		for (int i = 0; i < 2; i++) {
			RadioButton rb = new RadioButton(act);
			rb.setText("t" + i);
			tabs.addView(rb, new RadioGroup.LayoutParams(0, 60, 1));
		}
		View slide = new View(act);
		ViewPageEx vp = new ViewPageEx(act);
		root.addView(tabs, new LinearLayout.LayoutParams(-1, 60));
		// The slide is given width 0 here, so its width of 160 below can only come from
		// `setRadio`: 480 split over three pages.
		root.addView(slide, new LinearLayout.LayoutParams(0, 4, 1f));
		// Height 0 with weight 1 lets the pager take the height left under the tabs and slide.
		root.addView(vp, new LinearLayout.LayoutParams(-1, 0, 1));
		final List<Integer> selected = new ArrayList<Integer>();
		vp.setOnPageSelected(new ViewPageEx.OnPageSelected() {
			public void run(int index) {
				selected.add(index);
			}
		});
		ListView page0 = vp.addListView(act);
		View page1 = vp.addViewByVi(new TextView(act));
		View page2 = vp.addViewId(com.tellarix.xueba.R.layout.people_list_view);
		assertTrue(page2 instanceof ListView);
		vp.setRadio(tabs, slide);
		show(root);
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);

		assertEquals(3, vp.radioView.size()); // a tab was added for the third page
		assertEquals(3, tabs.getChildCount());
		assertTrue(vp.radioView.get(0).isChecked());
		// The page selected at the start is not reported.
		assertTrue(selected.isEmpty());
		assertEquals(480, page0.getWidth());
		assertEquals(160, slide.getWidth());

		vp.radioView.get(2).performClick();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(Arrays.asList(2), selected);
		assertEquals(2, vp.getCurrentIndex());
		// Page 2 starts at 2 x 480 = 960.
		assertEquals(960, vp.getScrollX());
		// The slide moves one tab width per page: 2 x 160 = 320.
		assertEquals(320f, slide.getTranslationX(), 1f);

		vp.setCurrentItem(2); // no change: not told again
		vp.setCurrentItem(1);
		assertEquals(Arrays.asList(2, 1), selected);
		assertEquals(1, vp.getCurrentItem());
		assertTrue(vp.radioView.get(1).isChecked());
		assertSame(page1, vp.getChildAt(1));

		// a swipe to the left turns to the next page, over a list page too
		vp.setCurrentItem(0, false);
		selected.clear();
		// A 300 px drag to the left, starting on page 0, which is a list view.
		swipe(vp, 400, 100);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(Arrays.asList(1), selected);
		assertEquals(480, vp.getScrollX());
		swipe(vp, 100, 400);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(Arrays.asList(1, 0), selected);
		assertTrue(vp.radioView.get(0).isChecked());
	}

	static void swipe(View v, float fromX, float toX) {
		long t = android.os.SystemClock.uptimeMillis();
		// The move goes in five steps of equal size, so the drag passes the touch slop the way a
		// finger does, not in one jump.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, 200, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void rollNotifyCyclesRows() {
		RelativeLayout host = new RelativeLayout(act);
		show(host);
		RollNotify rn = new RollNotify(host);
		for (String s : new String[] { "a", "b", "c" }) {
			TextView t = new TextView(act);
			t.setText(s);
			rn.add(t);
		}
		assertEquals(3, host.getChildCount());
		assertEquals(View.VISIBLE, host.getChildAt(0).getVisibility());
		assertEquals(View.GONE, host.getChildAt(1).getVisibility());
		// One interval plus the slide time turns to the next row, with 10 ms to spare.
		ShadowLooper.idleMainLooper(RollNotify.interval + RollNotify.SLIDE_MS + 10, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(1, rn.getCurrent());
		assertEquals(View.VISIBLE, host.getChildAt(1).getVisibility());
		assertEquals(View.GONE, host.getChildAt(0).getVisibility());
		// Two more turns go from row 1 to 2 and then wrap to 0.
		ShadowLooper.idleMainLooper(2 * RollNotify.interval, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(0, rn.getCurrent());

		// a new ticker on the same host takes the place of the old one
		RollNotify rn2 = new RollNotify(host);
		rn2.add(new TextView(act));
		assertEquals(1, host.getChildCount());
	}

	@Test
	public void touchImageViewFitsZoomsAndPans() {
		TouchImageView iv = new TouchImageView(act);
		show(iv); // 480 x 800
		// A 960 x 400 bitmap in 480 x 800 fits at scale 0.5, so it shows as 480 x 200.
		iv.setImageBitmap(Bitmap.createBitmap(960, 400, Bitmap.Config.ARGB_8888));
		assertFalse(iv.hasHScrol()); // fitted: 480 x 200
		// Zoom 2 makes the image 960 x 400: wider than the view, but not as high.
		iv.zoomBy(2f, 240, 400);
		assertTrue(iv.hasHScrol());
		assertFalse(iv.hasVScrol());
		iv.setScrollPosition(0.5f, 0);
		float[] m = iv.values();
		assertEquals(-240f, m[android.graphics.Matrix.MTRANS_X], 0.5f); // 960 wide, centred
		assertEquals(200f, m[android.graphics.Matrix.MTRANS_Y], 0.5f); // 400 high in 800: centred
		iv.panBy(-10000, 0);
		// The pan is held at the right edge: -(960 - 480) = -480.
		assertEquals(-480f, iv.values()[android.graphics.Matrix.MTRANS_X], 0.5f);
		iv.zoomBy(100f, 0, 0);
		// The zoom is clamped at `MAX_ZOOM` however large the factor.
		assertEquals(TouchImageView.MAX_ZOOM, iv.getCurrentZoom(), 0.001f);
		iv.fit();
		assertFalse(iv.hasHScrol());
	}

	/**
	 * Public with public fields, so `ParseJson` and `map2obj` can make and fill it by reflection.
	 */
	public static class Item {
		public String name = "";
		public int n;
		public long at;
	}

	@Test
	public void parseJsonReadsTheEnvelope() throws Exception {
		ParseJson<Item> p = new ParseJson<Item>(Item.class);
		p.GetDataList("{\"status\":0,\"msg\":\"ok\",\"data\":[{\"name\":\"a\",\"n\":1},{\"name\":\"b\",\"n\":2}]}");
		assertEquals(0, p.status);
		assertEquals("ok", p.msg);
		assertEquals(2, p.dataList.size());
		assertEquals("b", p.dataList.get(1).name);

		p = new ParseJson<Item>(Item.class);
		// A failed status with `data` as "" gives an empty list, not an exception.
		p.GetDataList("{\"status\":-1,\"msg\":\"不行\",\"data\":\"\"}");
		assertEquals(-1, p.status);
		assertEquals("不行", p.msg);
		assertEquals(0, p.dataList.size());

		p.GetDataMod("{\"status\":0,\"msg\":\"\",\"data\":{\"name\":\"c\",\"n\":3}}");
		assertEquals(3, p.dataMod.n);
		p.GetData("{\"status\":0,\"msg\":\"\",\"data\":\"12_avatar_min.jpg\"}");
		assertEquals("12_avatar_min.jpg", p.data);
		try {
			// A reply that is not JSON throws.
			p.GetData("<html>");
			fail();
		} catch (Exception e) {
		}
		try {
			// An object where a list is expected throws.
			p.GetDataList("{\"status\":0,\"msg\":\"\",\"data\":{\"name\":\"c\"}}");
			fail();
		} catch (Exception e) {
		}
		// A missing field leaves that field at its default.
		assertEquals("d", ParseJson.Object2T(Item.class, new JSONObject("{\"name\":\"d\"}")).name);

		MsgException me = new MsgException("文件打开失败!", new RuntimeException("x"), "/a/b");
		assertEquals("文件打开失败!", me.getMessage());
		assertEquals("文件打开失败!", me.mInfo);
		assertTrue(me.toString().contains("/a/b"));
		assertEquals("x", me.mOther.getMessage());
	}

	@Test
	public void viewSlideHoldsAtItsLowerLimit() {
		FrameLayout host = new FrameLayout(act);
		ViewSlide vs = new ViewSlide(act);
		View head = new View(act);
		head.setClickable(true);
		vs.addView(head, new LinearLayout.LayoutParams(-1, 300));
		host.addView(vs, new FrameLayout.LayoutParams(-1, -1));
		show(host);
		vs.setMax(head, 100);
		long t = android.os.SystemClock.uptimeMillis();
		int[] ys = { 20, 50, 80, 140 }; // down on the head, the move the slide takes over on, 60 down, 60 more
		for (int i = 0; i < ys.length; i++) {
			vs.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100 * i,
					i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, 100, ys[i], 0));
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertEquals(100, vs.getTop()); // 120 would pass the limit: held at it
	}

	/** Robolectric has no GIF decoder: the device's part, a movie for any stream. */
	@Implements(Movie.class)
	public static class GifDecoder {
		@Implementation
		protected static Movie decodeStream(InputStream is) {
			// `Movie` is built by reflection from its `long` constructor, so every stream decodes
			// as a GIF.
			return ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
		}
	}

	@Test
	@Config(shadows = GifDecoder.class)
	public void customGifViewShowsAPictureAfterAGif() throws Exception {
		// Both files hold PNG data. Only the name differs, and the shadow answers any stream as a
		// GIF.
		File gif = new File(act.getFilesDir(), "a.gif"), png = new File(act.getFilesDir(), "b.png");
		for (File f : new File[] { gif, png }) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		CustomGifView v = new CustomGifView(act);
		show(v);
		v.setImg(gif.getPath());
		// The picture set after the GIF has to replace it. The canvas description names the path
		// of the bitmap that was drawn.
		v.setImg(png.getPath());
		Canvas c = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		v.draw(c);
		assertTrue(shadowOf(c).getDescription(), shadowOf(c).getDescription().contains(png.getPath()));
	}

	@Test
	public void helpersCloseTheKeyboardReleaseSoundPlayersAndReadMaps() {
		// This gives the keyboard calls an activity to work on.
		Sys.onResume(act);
		InputMethodManager imm = (InputMethodManager) Sys.appContext.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		Sys.imeClose(); // already hidden: stays hidden
		assertFalse(shadowOf(imm).isSoftInputVisible());
		Sys.imeOpen();
		Sys.imeClose();
		assertFalse(shadowOf(imm).isSoftInputVisible());

		// each player is released once its sound ends, or once it fails
		final List<MediaPlayer> made = new ArrayList<MediaPlayer>();
		// Every player made is recorded, so each can be checked after it ends or fails.
		ShadowMediaPlayer.setCreateListener((mp, sh) -> made.add(mp));
		// 100 ms of sound and no preparation delay. The 200 ms idle below covers the end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/ok.amr"), new ShadowMediaPlayer.MediaInfo(100, 0));
		// Opening this path throws, which is the failing case.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/bad.amr"), new IOException("坏文件"));
		Sys.playSound("/sdcard/ok.amr");
		Global.playSound("/sdcard/ok.amr");
		Sys.playSound("/sdcard/bad.amr");
		Global.playSound("/sdcard/bad.amr");
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		// Four players: one good and one bad sound from each of the two helpers.
		assertEquals(4, made.size());
		for (MediaPlayer mp : made)
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());

		// numbers as parsed JSON gives them (Double) fill int and long fields
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", "a");
		map.put("n", 3.0);
		// The value is above the int range and exact in a double, so it checks the long field.
		map.put("at", 1500000000000.0);
		Item it = Global.map2obj(Item.class, map);
		assertEquals("a", it.name);
		assertEquals(3, it.n);
		assertEquals(1500000000000L, it.at);
	}
}
