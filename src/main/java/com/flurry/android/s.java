/*
 * Runnable that, on each run, calls access$600 and g on its agent. Unless the once flag is set, it
 * posts a new ae through b.p after e.i. It calls b.W.b when e.n_2 holds.
 */
package com.flurry.android;

import android.content.Context;

final class s implements Runnable {
	
	final e b;
	private boolean c;
	
	final Context a;

	s(e agent, boolean once, Context context) {
		this.b = agent;
		this.c = once;
		this.a = context;
	}

	@Override
    public final void run() {        
		e.access$600(b);

		b.g();

		if (!c) {
			b.p.postDelayed(new ae(this), e.i);
		}
		
		if (e.n_2) {
			b.W.b();
		}
	}
	
}
