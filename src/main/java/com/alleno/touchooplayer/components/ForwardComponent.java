/*
 * A trigger component that, on each notification it receives, reposts its outgoing list through
 * the shared event manager when that list is non-empty, then runs the base handler.
 */
package com.alleno.touchooplayer.components;

import com.alleno.touchooplayer.MainEngine.EventManager;

import java.util.HashMap;

public final class ForwardComponent extends TriggerComponent {

	public ForwardComponent(HashMap hashMap) {
		super(hashMap);
	}

	@Override
	public final void onNotification(HashMap hashMap) {
		if (this.outgoing.size() > 0) {
			EventManager.getInstance().postNotifications(this.outgoing);
		}
		super.onNotification(hashMap);
	}
}
