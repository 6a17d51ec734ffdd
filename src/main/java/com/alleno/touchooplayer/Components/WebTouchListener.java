/*
 * Gives the view focus on touch down and up, and consumes move events so the view's own touch
 * handling never receives them.
 */
package com.alleno.touchooplayer.Components;

import android.view.MotionEvent;
import android.view.View;

final class WebTouchListener implements View.OnTouchListener {
	 final WebComponent owner;

		WebTouchListener(final WebComponent owner) {
			this.owner = owner;
		}

		@Override
		public final boolean onTouch(View view, MotionEvent e) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				
				if (!view.hasFocus())
					view.requestFocus();
				break;
	
			}
			// consume move events only
			return e.getAction() == MotionEvent.ACTION_MOVE;
		}
}
