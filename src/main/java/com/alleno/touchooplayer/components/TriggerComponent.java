/*
 * Base class for event-driven components configured by a property map. The constructor keeps the
 * Outgoing and Incoming lists and subscribes the methods enable, disable, onNotification and
 * reset, by name, to the trigger lists stored in the map. Disable leaves only the enable
 * subscription in place, and enable restores the full set. Subclasses override onNotification and
 * reset to act on events.
 */
package com.alleno.touchooplayer.components;

import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.util.core.EventKeys;

import java.util.ArrayList;
import java.util.HashMap;

public class TriggerComponent {

    protected HashMap properties;
    protected ArrayList incoming;
    protected ArrayList outgoing;
    protected EventManager eventManager;

    public TriggerComponent(HashMap hashMap) {
        this.properties = hashMap;
        this.eventManager = EventManager.getInstance();
        // Both lists are taken from the map as is, so a key absent from the map leaves the field
        // null.
        this.outgoing = (ArrayList)hashMap.get("Outgoing");
        this.incoming = (ArrayList)hashMap.get("Incoming");
        this.registerTriggers();
    }

    private void registerTriggers() {
        this.eventManager.addObserversFromMaps(this, "enable", (ArrayList)this.properties.get("ComponentEnableTriggers"));
        this.eventManager.addObserversFromMaps(this, "disable", (ArrayList)this.properties.get("ComponentDisableTriggers"));
        this.eventManager.addObserversFromMaps(this, "onNotification", (ArrayList)this.properties.get("Incoming"));
        this.eventManager.addObserversFromMaps(this, "reset", (ArrayList)this.properties.get(EventKeys.RESET_TRIGGERS));
    }

    public final void unregister() {
        this.eventManager.removeObserver(this);
    }

    public void disable(HashMap hashMap) {
        // Removing every subscription first, then re-adding only the enable triggers, lets a
        // disabled component react to nothing but being enabled again.
        this.eventManager.removeObserver(this);
        this.eventManager.addObserversFromMaps(this, "enable", (ArrayList)this.properties.get("ComponentEnableTriggers"));
    }

    public void enable(HashMap hashMap) {
        // Starting from no subscriptions makes the set after enable the same as the one the
        // constructor registered.
        this.eventManager.removeObserver(this);
        this.registerTriggers();
    }

    public void onNotification(HashMap hashMap) {
    }

    public void reset(HashMap hashMap) {
    }
}
