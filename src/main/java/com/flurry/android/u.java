/*
 * Runnable that calls e.access$200 on its agent only when c.s is false, then always calls
 * e.access$000 with the context and flag.
 */
package com.flurry.android;

import android.content.Context;

final class u implements Runnable {
	private e c;
	private Context a;
	private boolean b;
		
	u(e agent, Context context, boolean flag) {
		this.c = agent;
		this.a = context;
		this.b = flag;
	}

	@Override
	public final void run() {
		if (!c.s) {
			e.access$200(c);
		}

		e.access$000(c, a, b);
	}
	
}
