/*
 * Click listener that finishes the engine activity; setUpBook attaches it to the exit button.
 */
package com.alleno.touchooplayer.MainEngine;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {

	final AllenoEngine engine;

	FinishOnClickListener(AllenoEngine allenoEngine) {
		engine = allenoEngine;
	}
	
	@Override
	public final void onClick(View view) {
		engine.finish();
	}

}
