package com.brareno.ui.widget;

import android.content.Context;

/**
 * Base of the adapters of the common list rows (R.layout.pp_row_common_list).
 */
public abstract class PPCommonAdapter<T> extends PPCommonBaseAdapter<T> {

	public PPCommonAdapter(Context context, int resource) {
		super(context, resource);
	}
}
