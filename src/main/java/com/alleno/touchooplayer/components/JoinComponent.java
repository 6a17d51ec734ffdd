/*
 * A trigger component that records the distinct source names of incoming notifications and posts
 * its outgoing list once it has heard from as many names as there are incoming entries. Reset
 * clears the recorded names so the join can fire again.
 */
package com.alleno.touchooplayer.components;

import com.alleno.touchooplayer.MainEngine.EventManager;

import java.util.HashMap;
import java.util.HashSet;

public final class JoinComponent extends TriggerComponent {

    private HashSet receivedNames;

    public JoinComponent(HashMap hashMap) {
        super(hashMap);
        this.receivedNames = new HashSet();
    }

    @Override
    public final void onNotification(HashMap hashMap) {
        this.receivedNames.add((String)hashMap.get("name"));
        // Duplicate names from one source count once. With 2 incoming entries, it fires on the
        // second distinct name and again on every later notification until reset.
        if (this.receivedNames.size() == this.incoming.size()) {
            EventManager.getInstance().postNotifications(this.outgoing);
        }
        super.onNotification(hashMap);
    }

    @Override
    public final void reset(HashMap hashMap) {
        this.receivedNames.clear();
    }
}
