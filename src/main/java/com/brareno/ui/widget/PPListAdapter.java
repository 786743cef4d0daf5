/*
 * Adapts a paged list to a ListView, appending one extra "more" row after the real items while a
 * next-page parameter is held. Tapping that row calls OnMoreListener.onMore with the stored
 * PagingParam, guarded by isLoadingMore so only one load runs at a time. MoreApiCallback clears
 * that flag, appends the fetched items, stores the next page parameter and toggles the row's
 * loading indicator. Subclasses supply item views through getItemView. setListViewHeightAutoChange
 * lets the list and registered companion views hide themselves when the adapter has no rows.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PPListAdapter<T> extends ArrayAdapter<T> {
	private View viewMore;
	private AtomicBoolean haveMore = new AtomicBoolean(false);
	OnMoreListener onMoreListener = null;
	final LayoutInflater layoutInflater;

	public PPListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId, new ArrayList<T>());
		this.layoutInflater = LayoutInflater.from(context);
	}

	public void setOnMoreListener(OnMoreListener moreListener) {
		this.onMoreListener = moreListener;
	}

	@Override
	public int getCount() {
		// Counts the more row too; getItemCount gives the real items only. Example: 20 items with
		// a next page gives 21.
		return super.getCount() + (haveMore.get() ? 1 : 0);
	}

	public int getItemCount() {
		return super.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The more row gets -1, the adapter-view type that is left out of view recycling.
		if (position == super.getCount()) {
			return -1;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}

	/**
	 * item의 view를 리턴한다.
	 */
	abstract View getItemView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == super.getCount() && haveMore.get()) {
			if (viewMore == null) {
				initViewMore(parent);
			}
			return viewMore;
		}
		// Passes null instead of the more row when it comes back as convertView, so subclasses
		// never reuse it for an item.
		return getItemView(position, viewMore == convertView ? null
				: convertView, parent);
	}

	private void initViewMore(ViewGroup parent) {
		viewMore = layoutInflater.inflate(R.layout.pp_row_more, parent, false);
		viewMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getAndSet marks a load as running in the same step, so repeated taps start no
				// second load until MoreApiCallback resets the flag.
				if (onMoreListener != null && !(isLoadingMore.getAndSet(true))
						&& nextPaging != null) {
					onMoreListener.onMore(nextPaging);
				}
			}
		});
	}

	public void setListViewHeightAutoChange(final ListView lv) {
		// add and remove no longer notify on their own; only explicit notifyDataSetChanged calls
		// reach the observer below.
		setNotifyOnChange(false);
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// isEmpty follows the overridden getCount, so it is true only with no items and no
				// more row.
				int visibility = isEmpty() ? View.GONE : View.VISIBLE;
				lv.setVisibility(visibility);
				
				for (View emptyGoneView: emptyGoneViews) {
					emptyGoneView.setVisibility(visibility);
				}

				if (!isEmpty()) {
					Utility.setListViewHeightBasedOnChildren(lv, isRowHasSameHeight());
				}
			}
		});
	}
	List<View> emptyGoneViews = Util.newList();
	/**
	 * list count가 0일 경우 visibility를 gone으로 변경한다.
	 */
	public void addEmptyGoneView(View view) {
		emptyGoneViews.add(view);
	}

	public View getViewMore() {
		return viewMore;
	}

	public void setViewMore(View viewMore) {
		this.viewMore = viewMore;
	}

	private PagingParam nextPaging = null;

	public void setPagingParam(PagingParam paging) {
		// A start offset beyond 1000 ends paging: start 1001 becomes null, so haveMore turns false
		// and the more row disappears.
		if (paging != null && 1000L < paging.start) {
			paging = null;
		}

		this.nextPaging = paging;
		this.haveMore.set(nextPaging != null);
	}

	AtomicBoolean isLoadingMore = new AtomicBoolean(false);

	public void showMoreLoading() {
		if (getViewMore() == null)
			return;

		getViewMore().findViewById(R.id.pp_row_more_tv)
				.setVisibility(View.GONE);
		getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(
				View.VISIBLE);

	}

	public void stopMoreLoading() {
		if (getViewMore() == null)
			return;

		getViewMore().findViewById(R.id.pp_row_more_tv).setVisibility(
				View.VISIBLE);
		getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(
				View.GONE);
	}

	@Override
	public void remove(T object) {
		super.remove(object);
		if (nextPaging != null) {
			// Shifts the next offset down by one to match the removed item, e.g. start 20 becomes
			// 19.
			nextPaging = new PagingParam(nextPaging.start - 1, nextPaging.size);
			if (getCount() == 1 && onMoreListener != null) {
				// 모두 지우는 경우에는 상태를 갱신하기 위해서 listener를 호출한다.
				onMoreListener.onMore(nextPaging);
			}
		}
	}

	
	public abstract class MoreApiCallback<Result> extends ApiCallbackAdapter<PagingList<Result>> {

		@Override
		public void onPrepare() {
			showMoreLoading();
		}

		@Override
		public void onError(Throwable e) {
			isLoadingMore.set(false);
			stopMoreLoading();
		}
		public abstract void addItem(List<Result> result);
		@Override
		public void onSuccess(PagingList<Result> result) {
			isLoadingMore.set(false);
			// Auto-notify is suspended so the items added by addItem produce a single
			// notifyDataSetChanged at the end, after paging and the loading indicator are updated.
			setNotifyOnChange(false);
			addItem(result.getList());
			setPagingParam(result.nextPageParam());
			stopMoreLoading();
			notifyDataSetChanged();
		}
	
		
	}
	/**
	 * Passed to Utility.setListViewHeightBasedOnChildren whenever the list height is recomputed;
	 * subclasses with uneven rows can return false.
	 */
	public boolean isRowHasSameHeight() {
		return true;
	}
}
