package com.tellarix.xueba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrebex.activity.main.HomeActivity;
import com.data.model.Ele;
import com.data.model.Goods;
import com.data.model.UserGoods;
import com.jalvero.AdType;
import com.jalvero.Bcoslx;
import com.tellarix.server.Store;
import com.tellarix.server.StubServer;

/** The coin shop, my goods, gifts, the ad wall and the shipping address (P1-P6, AD1). */
public class ShopTest extends Harness {
	/** Home's mine tab. */
	static ActUser mineTab() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tab_userR);
		return (ActUser) tab(home);
	}

	static ActivityShop shop() {
		ActUser mine = mineTab();
		click(mine, R.id.viewShop);
		return next(mine, ActivityShop.class);
	}

	static int count(AdapterView<?> av) {
		// A missing adapter counts as empty, so polls can begin before the screen has set one.
		return av.getAdapter() == null ? 0 : av.getAdapter().getCount();
	}

	static void rowClick(AdapterView<?> av, int pos) {
		// A fresh row view is built from the adapter, so rows that were never laid out can still
		// be clicked.
		View v = av.getAdapter().getView(pos, null, av);
		av.performItemClick(v, pos, av.getAdapter().getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void clickIn(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static long buy(StubServer.User u, long gid) {
		Matcher m = Pattern.compile("\"data\":\"(\\d+)\"").matcher(post(u, "goods/api/buy/", "goods_id", "" + gid));
		assertTrue(m.find());
		return Long.parseLong(m.group(1));
	}

	static int indexOf(AdapterView<?> av, String name) {
		for (int i = 0; i < count(av); i++) {
			Object o = av.getAdapter().getItem(i);
			// Items are Goods on shop pages and UserGoods on my-goods pages. Any other type fails
			// the cast.
			String n = o instanceof Goods ? ((Goods) o).name : ((UserGoods) o).name;
			if (n.equals(name))
				return i;
		}
		return -1;
	}

	static void noTickerCache() {
		try {
			// The cached static list is dropped so the shop's ticker reloads and shows the gift
			// made in this test.
			java.lang.reflect.Field f = com.view.model.View_goods_noti.class.getDeclaredField("listBuf");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String text(View v) {
		StringBuilder b = new StringBuilder();
		// Collects all TextView text depth-first, each followed by '|'. A row with "a" and "b"
		// gives "a|b|".
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				b.append(text(((android.view.ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** A new process: no reload asked for by a gift an earlier test gave (p4 sets it and never resumes my goods). */
	@Before
	public void noPendingReload() {
		ActivityMyGoods.updateGoods = false;
	}

	@Test
	public void p1BuyAGiftWithCoins() {
		StubServer.User giver = server.addUser(name("pg"), "secret1"), taker = server.addUser(name("pt"), "secret1");
		// This gift from giver is what puts giver's name into the shop's bottom ticker.
		post(giver, "goods/api/present/", "target_uid", "" + taker.uid, "user_goods", "" + buy(giver, 1));
		noTickerCache();
		StubServer.User me = loginAs(name("pb"));
		ActivityShop shop = shop();
		GridView grid = (GridView) shop.findViewById(R.id.gridViewGoods);
		assertTrue(waitFor(() -> indexOf(grid, "鲜花") >= 0));
		assertTrue(waitFor(() -> text(shop.findViewById(R.id.bottom_info)).contains(giver.user_name)));
		rowClick(grid, indexOf(grid, "鲜花"));
		clickIn(dialog(), R.id.buttonOK);
		assertTrue(waitFor(() -> "购买成功".equals(toast())));
		// A fresh login holds 20 coins, so 20 − 10 for the flowers leaves 10.
		assertEquals(10, me.integral);
		assertTrue(server.userGoods.values().stream().anyMatch(ug -> ug.goods_id == 1 && server.userGoods.get(ug.id) != null
				&& ug.state == 0 && ownerOf(ug) == me.uid));
		assertEquals("我的金币:10", ((TextView) shop.findViewById(R.id.textViewNumber)).getText().toString());
	}

	@Test
	public void p1ACellScrolledOnBeforeItsPictureArrivesKeepsTheNewGoodsPicture() {
		loginAs(name("pb"));
		ActivityShop shop = shop();
		GridView grid = (GridView) shop.findViewById(R.id.gridViewGoods);
		assertTrue(waitFor(() -> count(grid) > 1));
		ListAdapter a = grid.getAdapter();
		// Loading item 1 first puts its picture into the file cache during settle.
		a.getView(1, null, grid);
		settle();
		// the first goods' picture is not in the cache, the second's is
		new File(Ele.getFileCacheMenu(((Goods) a.getItem(0)).getImg(), "file_cache")).delete();
		View cell = a.getView(0, null, grid);
		// The cell is reused for item 1 before item 0's picture arrives. The late load for item 0
		// must not replace item 1's bitmap.
		a.getView(1, cell, grid);
		Bitmap second = picture(cell);
		settle();
		assertSame(second, picture(cell));
	}

	static Bitmap picture(View cell) {
		return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageViewPic)).getDrawable()).getBitmap();
	}

	static long ownerOf(Store.UserGoods ug) {
		try {
			// The owner field is read by reflection, not through a member access.
			java.lang.reflect.Field f = Store.UserGoods.class.getDeclaredField("owner");
			f.setAccessible(true);
			return f.getLong(ug);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void p2MyGoodsTwoPages() {
		StubServer.User friend = server.addUser(name("pf"), "secret1");
		StubServer.User me = loginAs(name("pm"));
		// 100 coins covers the purchase of goods 3.
		me.integral = 100;
		post(friend, "goods/api/present/", "target_uid", "" + me.uid, "user_goods", "" + buy(friend, 2));
		buy(me, 3);
		ActivityShop shop = shop();
		click(shop, R.id.buttonGoods);
		ActivityMyGoods goods = next(shop, ActivityMyGoods.class);
		ViewGroup2 pages = new ViewGroup2(goods);
		// Page 0 holds received gifts, here the chocolate from friend. Page 1 holds bought items,
		// here the trophy.
		assertTrue(waitFor(() -> indexOf(pages.grid(0), "巧克力") >= 0));
		assertEquals(1, count(pages.grid(0)));
		((RadioGroup) goods.findViewById(R.id.radioGroupType)).getChildAt(1).performClick();
		assertTrue(waitFor(() -> indexOf(pages.grid(1), "奖杯") >= 0));
		assertEquals(1, count(pages.grid(1)));
	}

	/** The two grids of ActivityMyGoods. */
	static class ViewGroup2 {
		final android.view.ViewGroup pager;

		ViewGroup2(Activity a) {
			pager = (android.view.ViewGroup) a.findViewById(R.id.viewPageExGoods);
		}

		GridView grid(int i) {
			return find(pager.getChildAt(i), GridView.class);
		}
	}


	@Test
	public void p3PawnAGift() {
		StubServer.User friend = server.addUser(name("pf"), "secret1");
		StubServer.User me = loginAs(name("pp"));
		// Gives friend enough coins to buy goods 3.
		friend.integral = 100;
		long ug = buy(friend, 3);
		post(friend, "goods/api/present/", "target_uid", "" + me.uid, "user_goods", "" + ug);
		ActivityMyGoods goods = myGoods();
		GridView g = new ViewGroup2(goods).grid(0);
		assertTrue(waitFor(() -> count(g) == 1));
		rowClick(g, 0);
		clickIn(dialog(), R.id.buttonOK);
		// A fresh account's 20 coins plus 40 from pawning.
		assertTrue(waitFor(() -> me.integral == 20 + 40));
		// State 2 is what the server records for a pawned gift.
		assertEquals(2, server.userGoods.get(ug).state);
		assertTrue(waitFor(() -> count(g) == 0));
	}

	static ActivityMyGoods myGoods() {
		ActivityShop shop = shop();
		click(shop, R.id.buttonGoods);
		return next(shop, ActivityMyGoods.class);
	}

	@Test
	public void p4GiveABoughtItemToAFollowedFriend() {
		StubServer.User friend = server.addUser(name("pf"), "secret1");
		StubServer.User me = loginAs(name("pg"));
		post(me, "follow/api/follow/", "friend_uid", "" + friend.uid);
		long ug = buy(me, 1);
		ActivityMyGoods goods = myGoods();
		((RadioGroup) goods.findViewById(R.id.radioGroupType)).getChildAt(1).performClick();
		GridView g = new ViewGroup2(goods).grid(1);
		assertTrue(waitFor(() -> count(g) == 1));
		rowClick(g, 0);
		clickIn(dialog(), R.id.buttonOK);
		ActFriend pick = next(goods, ActFriend.class);
		ListView lv = (ListView) pick.findViewById(R.id.listView1);
		// Only data rows are counted; header and footer views are excluded.
		assertTrue(waitFor(() -> count(lv) - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= 1));
		// The first data row sits right after the headers.
		rowClick(lv, lv.getHeaderViewsCount());
		assertTrue(waitFor(() -> ownerOf(server.userGoods.get(ug)) == friend.uid));
		assertTrue(waitFor(() -> "赠送成功".equals(toast()))); // the app's reply lands in this test, not the next
		assertTrue(server.notifications.values().stream().anyMatch(n -> n.recipient_uid == friend.uid && n.sender_uid == me.uid && n.action_type == 122));
	}

	@Test
	public void p5SendAGiftFromTheirGiftPage() {
		StubServer.User other = server.addUser(name("po"), "secret1"), fan = server.addUser(name("pq"), "secret1");
		post(fan, "goods/api/present/", "target_uid", "" + other.uid, "user_goods", "" + buy(fan, 1));
		StubServer.User me = loginAs(name("ps"));
		long ug = buy(me, 1);
		Activity people = start(ActivityPeople.class, ActivityPeople.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), other.uid));
		settle();
		click(people, R.id.buttonGift);
		org.robolectric.android.controller.ActivityController<ActivityUserGift> c = org.robolectric.Robolectric
				.buildActivity(ActivityUserGift.class, shadowOf(people).getNextStartedActivity()).setup();
		ActivityUserGift gifts = c.get();
		GridView grid = (GridView) gifts.findViewById(R.id.gridViewGoods);
		assertTrue(waitFor(() -> count(grid) == 1));
		assertEquals("他的礼物:1个", ((TextView) gifts.findViewById(R.id.textViewNumber)).getText().toString());
		click(gifts, R.id.buttonGoods);
		// Pausing the gift page lets the resume below reload it. The grid then shows fan's gift
		// and this one, 2 in all.
		c.pause();
		ActivityPresent present = next(gifts, ActivityPresent.class);
		GridView mine = (GridView) present.findViewById(R.id.gridViewGoods);
		assertTrue(waitFor(() -> count(mine) == 1));
		rowClick(mine, 0);
		clickIn(dialog(), R.id.buttonOK);
		assertTrue(waitFor(() -> ownerOf(server.userGoods.get(ug)) == other.uid));
		assertTrue(waitFor(() -> count(mine) == 0));
		c.resume();
		assertTrue(waitFor(() -> count(grid) == 2));
	}

	@Test
	public void p6AdWallTasks() {
		loginAs(name("pw"));
		// Clearing the offers leaves only the two added below on the wall.
		Bcoslx.clearOffers();
		Map<String, Object> f = new HashMap<String, Object>();
		f.put("name", "单词王");
		f.put("text", "下载试玩");
		f.put("setup_tips", "安装后打开");
		f.put("description", "<b>好用</b>");
		// thumbnail is passed as a JSON array string of URLs.
		f.put("thumbnail", "[\"" + server.root() + "uploads/none.png\"]");
		Bcoslx.addOffer(AdType.ADLIST, 30, f);
		Map<String, Object> t = new HashMap<String, Object>();
		t.put("name", "每日签到");
		Bcoslx.addOffer(AdType.ADSIGNTASKLIST, 5, t);
		ActUser mine = mineTab();
		click(mine, R.id.viewTask);
		ActivityIntegral wall = next(mine, ActivityIntegral.class);
		android.view.ViewGroup pager = (android.view.ViewGroup) wall.findViewById(R.id.group_viewpage);
		ListView l1 = find(pager.getChildAt(0), ListView.class), l2 = find(pager.getChildAt(1), ListView.class);
		assertTrue(waitFor(() -> wall.lveDown.size() == 1));
		rowClick(l1, 0);
		clickIn(dialog(), R.id.buttonOK);
		assertTrue(waitFor(() -> "恭喜你,成功获取单词王的奖励金币".equals(toast())));
		// A completed download offer drops off the first list.
		assertTrue(waitFor(() -> wall.lveDown.size() == 0));
		((RadioGroup) wall.findViewById(R.id.radioGroupType)).getChildAt(1).performClick();
		assertTrue(waitFor(() -> wall.lveDeep.size() == 1));
		rowClick(l2, 0);
		assertTrue(waitFor(() -> "恭喜你,成功获取每日签到的奖励金币".equals(toast())));
		assertEquals(2, Bcoslx.getCompleted().size());
	}

	@Test
	public void ad1EditMyAddress() {
		StubServer.User me = loginAs(name("pa"));
		post(me, "people/api/set_address/", "real_name", "张三", "mobile", "13800000001", "province_id", "1", "city_id", "1", "district_id",
				"1", "addr", "长安街1号", "code", "100000");
		ActivityShop shop = shop();
		click(shop, R.id.buttonAddress);
		ActAddress addr = next(shop, ActAddress.class);
		assertTrue(waitFor(() -> ((TextView) addr.findViewById(R.id.editTextName)).getText().toString().equals("张三")));
		// An empty address is refused with a toast before anything is sent.
		type(addr, R.id.editTextAddr, "");
		click(addr, R.id.buttonOK);
		assertEquals("地址不能为空!", toast());
		type(addr, R.id.editTextAddr, "西单2号");
		click(addr, R.id.buttonOK);
		assertTrue(waitFor(() -> server.addresses.get(me.uid).addr.equals("西单2号")));
		// A successful save closes the address screen.
		assertTrue(waitFor(addr::isFinishing));
	}

	@Test
	public void p1SecondTabAndTooFewCoinsRefused() {
		StubServer.User me = loginAs(name("pr"));
		ActivityShop shop = shop();
		GridView grid = (GridView) shop.findViewById(R.id.gridViewGoods);
		assertTrue(waitFor(() -> indexOf(grid, "鲜花") >= 0));
		// The first tab does not list the notebook; it appears only on the second tab.
		assertEquals(-1, indexOf(grid, "学霸笔记本"));
		((RadioGroup) shop.findViewById(R.id.radioGroupType)).check(R.id.radiot1);
		assertTrue(waitFor(() -> indexOf(grid, "学霸笔记本") >= 0));
		assertEquals(-1, indexOf(grid, "鲜花"));
		rowClick(grid, indexOf(grid, "学霸笔记本"));
		clickIn(dialog(), R.id.buttonOK);
		// The notebook's price minus the 20 coins held gives the 280 coins still needed.
		assertTrue(waitFor(() -> "金币不足,还差280金币".equals(toast())));
		assertEquals(20, me.integral);
		// The app's global user copy must also stay at 20.
		assertEquals(20, com.df.global.Var.user.integral);
		assertFalse(server.userGoods.values().stream().anyMatch(ug -> ownerOf(ug) == me.uid));
	}

	/** A bought card can't be given: its dialog has no give button; the received page has no cards. */
	@Test
	public void p4BoughtCardCannotBeGiven() {
		StubServer.User me = loginAs(name("pc"));
		// 200 coins covers buying card goods 4.
		me.integral = 200;
		buy(me, 4);
		ActivityMyGoods goods = myGoods();
		((RadioGroup) goods.findViewById(R.id.radioGroupType)).getChildAt(1).performClick();
		GridView g = new ViewGroup2(goods).grid(1);
		assertTrue(waitFor(() -> count(g) == 1));
		// A bought card never shows on the received page.
		assertEquals(0, count(new ViewGroup2(goods).grid(0)));
		rowClick(g, 0);
		assertEquals(View.GONE, dialog().findViewById(R.id.buttonOK).getVisibility());
	}

	/** With nothing offered both pages are empty, and the wall stays silent. */
	@Test
	public void p6NoOffersEmptyLists() {
		loginAs(name("pn"));
		Bcoslx.clearOffers();
		// Toasts from earlier tests are cleared so the assertNull below only sees this wall.
		org.robolectric.shadows.ShadowToast.reset();
		ActUser mine = mineTab();
		click(mine, R.id.viewTask);
		ActivityIntegral wall = next(mine, ActivityIntegral.class);
		((RadioGroup) wall.findViewById(R.id.radioGroupType)).getChildAt(1).performClick();
		settle();
		assertEquals(0, wall.lveDown.size());
		assertEquals(0, wall.lveDeep.size());
		assertNull(toast());
	}

	@Test
	public void ad1RegionPickedAndServerRefusal() {
		StubServer.User me = loginAs(name("pd"));
		ActivityShop shop = shop();
		click(shop, R.id.buttonAddress);
		ActAddress addr = next(shop, ActAddress.class);
		settle();
		type(addr, R.id.editTextName, "李四");
		type(addr, R.id.editTextAddr, "文三路8号");
		type(addr, R.id.editTextPhone, "13900001234");
		type(addr, R.id.editTextCode, "12");
		click(addr, R.id.buttonProvince);
		rowClick((AdapterView<?>) dialog().findViewById(R.id.reporter_listview), 3); // 浙江省
		rowClick((AdapterView<?>) dialog().findViewById(R.id.reporter_listview), 0); // 杭州市
		rowClick((AdapterView<?>) dialog().findViewById(R.id.reporter_listview), 1); // 上城区
		assertEquals("浙江省杭州市上城区", ((TextView) addr.findViewById(R.id.buttonProvince)).getText().toString());
		click(addr, R.id.buttonOK);
		// A postal code of "12" is refused. The screen stays open and nothing is stored.
		assertTrue(waitFor(() -> "邮编格式不正确".equals(toast())));
		assertFalse(addr.isFinishing());
		assertNull(server.addresses.get(me.uid));
		type(addr, R.id.editTextCode, "310000");
		click(addr, R.id.buttonOK);
		assertTrue(waitFor(() -> server.addresses.get(me.uid) != null));
		Store.Address a = server.addresses.get(me.uid);
		// The stored ids come from the region table, not the list positions: position 3 gives
		// province 4.
		assertEquals(4, a.province_id);
		assertEquals(5, a.city_id);
		assertEquals(11, a.district_id);
	}
}
