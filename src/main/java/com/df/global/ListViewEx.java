package com.df.global;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A list of T shown in a container through a row binder (IListViewItem). The container can be an
 * AdapterView (ListView, GridView, a ListView subclass such as RTPullListView), the app's
 * LinearList, or any other ViewGroup, whose children then are the rows.
 * <p>
 * listData is the backing list. Changes made through this class redraw the container; after a
 * change made to listData directly, call update(). The index passed to onItemClick and
 * onItemLongClick is the data index: a ListView's header rows are not counted, and clicks on
 * headers and footers are not passed on. Calls from a thread other than the main one are carried
 * out on the main thread.
 */
public class ListViewEx<T> {

	/** Builds or rebinds the row view of one item. convertView is a row built before, or null. */
	public interface IListViewItem<T> {
		View run(ListViewEx<T> lve, View convertView, int index);
	}

	/** A click on the row of data index index. */
	public interface IListItem {
		void run(int index, View v) throws Exception;
	}

	/** A long click on the row of data index index; true when it was handled. */
	public interface IListItemBool {
		boolean run(int index, View v) throws Exception;
	}

	/** A row view that has been built, and the data index it now shows (below 0: none). */
	public static class ListItem {
		public View itemView;
		public int index = -1;
	}

	public ArrayList<T> listData = new ArrayList<T>();
	public IListItem onItemClick = null;
	public IListItemBool onItemLongClick = null;

	Context mContext;
	Object mContainer;
	IListViewItem<T> mRule;
	/**
	 * Set only for AdapterView containers. Null selects the row-by-row path in refresh().
	 */
	RowAdapter mAdapter;
	/**
	 * The row views built and not dropped, with the data index each shows (-1: none). Weakly held:
	 * the container decides how long a row view lives.
	 */
	Map<View, Integer> mRows = new WeakHashMap<View, Integer>();
	/**
	 * Posts go to the main thread, whatever thread built this object.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public ListViewEx(Context ctx, Object container, IListViewItem<T> rule) {
		mContext = ctx;
		mContainer = container;
		mRule = rule;
		if (container instanceof AdapterView) {
			mAdapter = new RowAdapter();
			setAdapter((AdapterView<?>) container, mAdapter);
			final AdapterView<?> av = (AdapterView<?>) container;
			av.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Adapter positions count the header rows first. The difference is the data
					// index, negative for a header and past the end for a footer, and click drops
					// both.
					click(position - headerCount(), view);
				}
			});
			av.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					return longClick(position - headerCount(), view);
				}
			});
		} else if (container instanceof LinearList) {
			((LinearList) container).onItemClick = new Sys.OnItemClickListener() {
				@Override
				public void run(AdapterView<?> parent, View view, int position, long id) {
					// LinearList positions are already data indices.
					click(position, view);
				}
			};
		}
		// Shows whatever listData holds already.
		update();
	}

	@SuppressWarnings("unchecked")
	static void setAdapter(AdapterView<?> av, ListAdapter adapter) {
		((AdapterView<ListAdapter>) av).setAdapter(adapter);
	}

	/** The container given to the constructor. */
	public Object getContainer() {
		return mContainer;
	}

	public Context getContext() {
		return mContext;
	}

	/** The context as an Activity, or null when it is not one. */
	public Activity getActivity() {
		return mContext instanceof Activity ? (Activity) mContext : null;
	}

	// ---------------------------------------------------------------- data

	public T get(int index) {
		return listData.get(index);
	}

	/** The last item, or null when the list is empty. */
	public T getLast() {
		int n = size();
		return n > 0 ? listData.get(n - 1) : null;
	}

	public int size() {
		// listData is public and can be replaced, even with null.
		return listData == null ? 0 : listData.size();
	}

	/** The same as size(). */
	public int count() {
		return size();
	}

	public void add(final T item) {
		onUi(new Runnable() {
			public void run() {
				listData.add(item);
				refresh();
			}
		});
	}

	public void add(final int pos, final T item) {
		onUi(new Runnable() {
			public void run() {
				// A position out of range goes to the nearest end instead of throwing.
				listData.add(clampPos(pos), item);
				refresh();
			}
		});
	}

	public void addList(final List<T> list) {
		if (list == null) {
			return;
		}
		onUi(new Runnable() {
			public void run() {
				listData.addAll(list);
				refresh();
			}
		});
	}

	/**
	 * Inserts list at pos: in its own order, or last item first when reverse is true.
	 */
	public void addList(final int pos, final List<T> list, final boolean reverse) {
		if (list == null) {
			return;
		}
		onUi(new Runnable() {
			public void run() {
				// Reversing this copy leaves the caller's list as it is.
				ArrayList<T> items = new ArrayList<T>(list);
				if (reverse) {
					java.util.Collections.reverse(items);
				}
				listData.addAll(clampPos(pos), items);
				refresh();
			}
		});
	}

	public void del(final int index) {
		onUi(new Runnable() {
			public void run() {
				// Checked when the task runs, since a posted task can run after other changes.
				if (index >= 0 && index < size()) {
					listData.remove(index);
					refresh();
				}
			}
		});
	}

	public void clear() {
		onUi(new Runnable() {
			public void run() {
				listData.clear();
				refresh();
			}
		});
	}

	int clampPos(int pos) {
		// E.g. with size 3, -1 becomes 0 and 5 becomes 3.
		return Math.max(0, Math.min(pos, size()));
	}

	// ---------------------------------------------------------------- drawing

	/** Redraws the container from listData (after the list was changed). */
	public void update() {
		onUi(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}

	/** Drops the row views built so far and builds every row anew. */
	public void updateAll() {
		onUi(new Runnable() {
			public void run() {
				// With no buffered rows, bind passes a null convertView, so every shown row is
				// rebuilt.
				mRows.clear();
				refresh();
			}
		});
	}

	/**
	 * Drops the row views built so far: the binder then gets a null convertView for every row it
	 * builds next, so each row is built anew on the next redraw.
	 */
	public void clearBuffer() {
		onUi(new Runnable() {
			public void run() {
				mRows.clear();
			}
		});
	}

	/** Redraws the row of data index index, if it is shown. */
	public void update(final int index) {
		onUi(new Runnable() {
			public void run() {
				redrawRow(index);
			}
		});
	}

	/** Replaces the item at index and redraws its row. An index out of the list is ignored. */
	public void update(final int index, final T item) {
		onUi(new Runnable() {
			public void run() {
				if (index >= 0 && index < size()) {
					listData.set(index, item);
					redrawRow(index);
				}
			}
		});
	}

	/**
	 * The row views built and still held, with the data index each shows. A row that is not in the
	 * container now, or whose index is past the list, has index -1.
	 */
	public ListItem[] getView() {
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		for (Map.Entry<View, Integer> e : mRows.entrySet()) {
			ListItem li = new ListItem();
			li.itemView = e.getKey();
			if (li.itemView == null) {
				continue;
			}
			int index = e.getValue();
			// A detached row, or one showing an index the list no longer has, reports -1.
			li.index = li.itemView.getParent() == null || index >= size() ? -1 : index;
			items.add(li);
		}
		return items.toArray(new ListItem[items.size()]);
	}

	void onUi(Runnable r) {
		// From another thread the change happens later, so size() read right after the call may
		// not show it yet.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}

	/** Header rows of a ListView container, which come before the data rows. */
	int headerCount() {
		// Only a ListView has header rows; other AdapterViews count from 0.
		return mContainer instanceof ListView ? ((ListView) mContainer).getHeaderViewsCount() : 0;
	}

	/** Brings the container in line with listData. Main thread only. */
	void refresh() {
		if (mAdapter != null) {
			// The indices shown are stale until the container binds its rows again.
			for (Map.Entry<View, Integer> e : mRows.entrySet()) {
				e.setValue(-1);
			}
			// The adapter's count follows listData only here (see RowAdapter).
			mAdapter.mCount = size();
			mAdapter.notifyDataSetChanged();
		} else if (mContainer instanceof LinearList || mContainer instanceof ViewGroup) {
			int n = size();
			for (int i = 0; i < n; i++) {
				// The current row i is offered for reuse; bind drops it if the binder did not
				// build it.
				View old = i < rowCount() ? rowAt(i) : null;
				View v = bind(i, old);
				if (v != old) {
					setRow(i, v);
				}
			}
			// Rows left over from a longer list are removed from the end.
			while (rowCount() > n) {
				removeRow(rowCount() - 1);
			}
		}
	}

	void redrawRow(int index) {
		if (index < 0 || index >= size()) {
			return;
		}
		if (mAdapter != null) {
			// Iterates over a copy, since bind changes mRows.
			for (View row : new ArrayList<View>(mRows.keySet())) {
				// Only a row still in the container and bound to this index is redrawn. When none
				// is shown, nothing happens.
				if (row != null && mRows.get(row) == index && row.getParent() == mContainer) {
					View v = bind(index, row);
					if (v != row) {
						// The binder made a new view: the container has to take it in its place.
						refresh();
					}
					return;
				}
			}
		} else if (index < rowCount()) {
			View old = rowAt(index);
			View v = bind(index, old);
			if (v != old) {
				setRow(index, v);
			}
		} else {
			refresh();
		}
	}

	/**
	 * Binds row index through the binder, passing convert only if it is one of the buffered rows.
	 * A binder that fails or gives no view leaves an empty placeholder view.
	 */
	View bind(int index, View convert) {
		// A convertView not built here, e.g. a row dropped by clearBuffer, is not passed on.
		if (convert != null && !mRows.containsKey(convert)) {
			convert = null;
		}
		View v = null;
		// Binder errors are logged, not thrown, so one bad item does not stop the redraw.
		if (mRule != null && index >= 0 && index < size()) {
			try {
				v = mRule.run(this, convert, index);
			} catch (Throwable e) {
				Sys.logErr(e);
			}
		}
		// A view replaced by a new one is no longer buffered.
		if (convert != null && convert != v) {
			mRows.remove(convert);
		}
		if (v == null) {
			// The placeholder is never buffered, so it is never offered to the binder as
			// convertView.
			return new View(mContext);
		}
		// Records the index this view now shows, which redrawRow and getView rely on.
		mRows.put(v, index);
		return v;
	}

	void click(int index, View v) {
		// The index is checked against the current list, so a click on a stale row past the end is
		// dropped.
		if (onItemClick == null || index < 0 || index >= size()) {
			return;
		}
		try {
			onItemClick.run(index, v);
		} catch (Throwable e) {
			Sys.logErr(e);
		}
	}

	boolean longClick(int index, View v) {
		if (onItemLongClick == null || index < 0 || index >= size()) {
			return false;
		}
		try {
			return onItemLongClick.run(index, v);
		} catch (Throwable e) {
			Sys.logErr(e);
			return false;
		}
	}

	// ---------------------------------------------------------------- rows of a LinearList or ViewGroup

	int rowCount() {
		if (mContainer instanceof LinearList) {
			return ((LinearList) mContainer).mListView.size();
		}
		return ((ViewGroup) mContainer).getChildCount();
	}

	View rowAt(int i) {
		if (mContainer instanceof LinearList) {
			return ((LinearList) mContainer).mListView.get(i);
		}
		return ((ViewGroup) mContainer).getChildAt(i);
	}

	/** Puts v as row i, in place of the row there, or at the end when i is the row count. */
	void setRow(int i, View v) {
		// A view can have only one parent, and addView throws when it already has one.
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		boolean replace = i < rowCount();
		if (mContainer instanceof LinearList) {
			LinearList ll = (LinearList) mContainer;
			if (replace) {
				ll.del(i);
			}
			ll.add(i, v);
		} else {
			ViewGroup vg = (ViewGroup) mContainer;
			if (replace) {
				vg.removeViewAt(i);
			}
			vg.addView(v, i);
			// A plain ViewGroup has no item click, so each row gets its own listener, and its
			// position is the data index.
			v.setOnClickListener(rowClick);
		}
		// Long clicks come through the row's own listener for both kinds of container.
		v.setOnLongClickListener(rowLongClick);
	}

	void removeRow(int i) {
		View v = rowAt(i);
		// Dropped from the buffer, so it is not offered again as convertView.
		mRows.remove(v);
		if (mContainer instanceof LinearList) {
			((LinearList) mContainer).del(i);
		} else {
			((ViewGroup) mContainer).removeViewAt(i);
		}
	}

	int rowIndex(View v) {
		for (int i = 0; i < rowCount(); i++) {
			if (rowAt(i) == v) {
				return i;
			}
		}
		return -1;
	}

	View.OnClickListener rowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			click(rowIndex(v), v);
		}
	};

	View.OnLongClickListener rowLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return longClick(rowIndex(v), v);
		}
	};

	// ---------------------------------------------------------------- adapter

	/**
	 * Adapter over listData. Its count changes only when the container is told of a change, so a
	 * list changed directly does not upset the container before update() is called.
	 */
	class RowAdapter extends BaseAdapter {
		/**
		 * Starts at 0 and changes only in refresh().
		 */
		int mCount = 0;

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			// The position can be past a list shortened directly before update().
			return position < size() ? listData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bind(position, convertView);
		}
	}
}
