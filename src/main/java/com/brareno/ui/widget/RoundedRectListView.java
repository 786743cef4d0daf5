/*
 * ListView drawn as a rounded rectangle: a rounded gray background, a flat pressed selector, and
 * children clipped to a rounded path rebuilt on each size change. Clicks on positions past a
 * PPListAdapter's real items are swallowed so the more row never reaches onItemClick.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;

import java.lang.reflect.Method;

public class RoundedRectListView extends ListView {

	/**
	 * Shared by all instances and read from pp_listview_radius only by the first one constructed.
	 */
	private static float RADIUS = -1;

	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (RADIUS < 0) {
			RADIUS = context.getResources().getDimensionPixelOffset(
					R.dimen.pp_listview_radius);
		}
		init();
	}

	private void init() {

		
		GradientDrawable gd = new GradientDrawable();

		gd.setCornerRadius(RADIUS);
		gd.setColor(0xFFF2F2F2);
		setBackgroundDrawable(gd);
		
		// A zero cache color hint avoids a solid fill while scrolling over the rounded background.
		setCacheColorHint(0);
		setVerticalFadingEdgeEnabled(false);

		GradientDrawable selected = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, 
				new int[] { 0xFFE6E6E6, 0xFFE6E6E6 });

		GradientDrawable featured = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, 
				new int[] { 0xFFF2F2F2, 0xFFF2F2F2 });

		StateListDrawable background = new StateListDrawable();
		background.addState(PRESSED_ENABLED_STATE_SET, selected);
		background.addState(EMPTY_STATE_SET, featured);
		setSelector(background);
		// Calls setOverscrollFooter(null) through reflection; any failure, including a missing
		// method, is ignored and setup goes on.
		try {
			Method method = this.getClass().getMethod("setOverscrollFooter",
					new Class[] { Drawable.class});
			if (method != null) {
				method.invoke(this, new Object[] { null });
			}
		} catch (Throwable e) {

		}
	}

	private Path mClip;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mClip = new Path();
		RectF rect = new RectF(0, 0, w, h);
		mClip.addRoundRect(rect, RADIUS, RADIUS, Path.Direction.CW);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		try{
			// If clipping throws, the error is logged and children are drawn unclipped.
			canvas.clipPath(mClip);
		}catch(Throwable e){
			PPLog.d("pplus_temp", "clipPath failed:"+e.toString());
		}
		
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// more 영역을 선택할 경우 onItemClick 이벤트 처리 하지 않기 위해서
		ListAdapter adapter = getAdapter();
		if (adapter instanceof PPListAdapter) {
			// Positions at or past getItemCount belong to the more row; returning true consumes
			// the click.
			if (position >= ((PPListAdapter<?>) adapter).getItemCount())
				return true;
		}
		return super.performItemClick(view, position, id);
	}
}
