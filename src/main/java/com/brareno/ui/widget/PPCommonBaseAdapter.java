package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PPListAdapter whose rows are the layout given, filled by setItemContent.
 */
public abstract class PPCommonBaseAdapter<T> extends PPListAdapter<T> {

	private final int resource;

	public PPCommonBaseAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	/**
	 * row의 view에 item을 채운다.
	 */
	protected abstract void setItemContent(int position, View convertView, T item);

	@Override
	View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(resource, parent, false);
		}
		setItemContent(position, convertView, getItem(position));
		return convertView;
	}
}
