package com.df.global;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.data.model.IDataListRes;
import com.tellarix.xueba.view.LoadMoreView;

import java.util.ArrayList;

/**
 * Pages a ListViewEx: onLoad asks for the next page and hands mRes to the loader; mRes adds the
 * page it gets (through onAdd when set, else lve.addList). A "load more" footer shows the state:
 * loading while a page is on its way, "加载更多" (tap to load the next page) after a full page,
 * hidden after a page shorter than count (no more) or always when count is below 0 (no paging),
 * and "加载失败,点击重试" after an error, whose message is shown too. When the list is still empty
 * after a load, the emptyResId layout is shown in the list.
 */
public class ListViewMore<T> {
	public ListViewEx<T> lve;
	/** The list view of lve, or null when lve is shown in another container. */
	public ListView lv;
	/** The page size; below 0, no paging: the first load brings everything. */
	public int count;
	/** Runs the loader for the next page; the loader reports to mRes. */
	public Runnable onLoad = null;
	/** When set, it adds a page in place of lve.addList. */
	public Ifunc1<ArrayList<T>> onAdd = null;
	/** The layout shown when the list is empty (0: none). */
	public int emptyResId = 0;
	/** The callback for the page now asked for; a new one is made for each load. */
	public IDataListRes<T> mRes;

	LoadMoreView mFooter;
	boolean mFooterShown = false;
	View mEmptyView;
	boolean mLoading = false;
	/** Counts the loads; a reply for an older load (before a clear) is dropped. */
	int mLoadId = 0;
	Handler mHandler = new Handler(Looper.getMainLooper());

	public ListViewMore(ListViewEx<T> lve) {
		this(lve, Var.pageCount);
	}

	public ListViewMore(ListViewEx<T> lve, int count) {
		this.lve = lve;
		this.count = count;
		Object c = lve.getContainer();
		if (c instanceof ListView) {
			lv = (ListView) c;
			mFooter = new LoadMoreView(lv);
		} else if (c instanceof LinearList) {
			mFooter = new LoadMoreView((LinearList) c);
		}
		if (mFooter != null) {
			mFooter.hide();
			mFooter.mainView.setOnClickListener(new Sys.OnClickListener() {
				@Override
				public void run(View v) {
					load();
				}
			});
		}
		// A callback exists before any load, tied to the current load id.
		mRes = newRes(mLoadId);
	}

	/** Empties the list and loads the first page. */
	public void initData() {
		clear();
		load();
	}

	/** Empties the list; a page still on its way is dropped when it comes. */
	public void clear() {
		// Raising the id makes the reply of any load on its way stale.
		mLoadId++;
		// That stale reply is dropped, so without this reset load() would stay blocked.
		mLoading = false;
		mRes = newRes(mLoadId);
		lve.clear();
		hideMoreBtn();
		hideEmpty();
	}

	public int size() {
		return lve.size();
	}

	public void update() {
		lve.update();
	}

	/** Loads the next page, unless one is on its way. */
	public void load() {
		// A footer tap during a load does nothing: only one page is on its way at a time.
		if (mLoading || onLoad == null) {
			return;
		}
		mLoading = true;
		final int id = ++mLoadId;
		mRes = newRes(id);
		hideEmpty();
		showFooter();
		if (mFooter != null) {
			mFooter.loadStart();
		}
		try {
			onLoad.run();
		} catch (Throwable e) {
			Sys.writeLog(Sys.getErrorInfo(e));
			// A loader that throws ends the load as an error, so the footer offers a retry.
			done(id, null, "加载失败!", -1);
		}
	}

	public boolean isLoading() {
		return mLoading;
	}

	/** Shows the empty layout (when emptyResId is set) in place of the footer. */
	public void showEmpty() {
		hideMoreBtn();
		if (emptyResId == 0 || lv == null) {
			return;
		}
		if (mEmptyView == null) {
			mEmptyView = LayoutInflater.from(lve.getContext()).inflate(emptyResId, lv, false);
		}
		if (mEmptyView.getParent() == null) {
			// Added as not selectable, so taps on the empty layout are not list clicks.
			lv.addFooterView(mEmptyView, null, false);
		}
	}

	public void hideEmpty() {
		if (mEmptyView != null && lv != null) {
			lv.removeFooterView(mEmptyView);
		}
	}

	/** Hides the "load more" footer. */
	public void hideMoreBtn() {
		if (mFooter != null) {
			mFooter.hide();
		}
		mFooterShown = false;
	}

	void showFooter() {
		// mFooterShown keeps the footer from being added to the ListView twice.
		if (mFooter == null || mFooterShown) {
			return;
		}
		if (lv != null) {
			lv.addFooterView(mFooter.mainView);
		} else {
			mFooter.show();
		}
		mFooterShown = true;
	}

	IDataListRes<T> newRes(final int id) {
		return new IDataListRes<T>() {
			@Override
			public void run(final ArrayList<T> data, final String msg, final int status) {
				// The loader may reply from any thread; done always runs on the main thread.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					done(id, data, msg, status);
				} else {
					mHandler.post(new Runnable() {
						public void run() {
							done(id, data, msg, status);
						}
					});
				}
			}
		};
	}

	void done(int id, ArrayList<T> data, String msg, int status) {
		if (id != mLoadId || !mLoading) {
			// A reply for a load before a clear, or a second reply: not added.
			return;
		}
		mLoading = false;
		if (status < 0) {
			if (msg != null && msg.length() > 0) {
				Global.msg(msg);
			}
			// The footer is shown even if it was hidden, so an error always offers a retry.
			showFooter();
			if (mFooter != null) {
				mFooter.loadStop();
				mFooter.footerText.setText("加载失败,点击重试");
			}
			return;
		}
		if (data == null) {
			data = new ArrayList<T>();
		}
		if (onAdd != null) {
			onAdd.run(data);
		} else {
			lve.addList(data);
		}
		// A full page means more may follow. E.g. with count 20, a page of 20 keeps the footer and
		// 7 hides it.
		boolean more = count >= 0 && data.size() >= count;
		if (more) {
			showFooter();
			if (mFooter != null) {
				mFooter.loadStop();
			}
		} else if (lve.size() == 0) {
			showEmpty();
		} else {
			hideMoreBtn();
		}
	}
}
