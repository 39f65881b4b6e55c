/*
 * A ScrollView without fading edges that intercepts a touch only when the superclass would and the
 * gesture detector sees a scroll at least as vertical as horizontal, leaving sideways drags to
 * child views.
 */
package com.jallezo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScollview extends ScrollView{
	
	GestureDetector gestureDetector = new GestureDetector(new Yscroll());
	View.OnTouchListener onTouchListener;
	
	public MyScollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFadingEdgeLength(0);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because && short-circuits, the detector only receives events the superclass already
		// chose to intercept.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}
	
	class Yscroll extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return Math.abs(distanceY) >= Math.abs(distanceX);
		}			
	} 
}
