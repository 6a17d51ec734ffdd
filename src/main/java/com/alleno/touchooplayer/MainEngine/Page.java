/*
 * Builds one book page from its configuration map: it creates components for the known types,
 * orders them and adds them as child views, loads the page's audio and trigger conditions, and
 * sets the background and full-screen size. When both the page and the book settings allow
 * auto-pilot, it listens for page transition, narration and interaction notifications. It keeps a
 * single DelayedTask whose expiry runs AutoPilotRunnable to request the next page. state is shared
 * with AutoPilotRunnable and blocks scheduling while narration plays. unload must be called when
 * the page leaves, to cancel callbacks, observers, timers, audio, conditions and components.
 */
package com.alleno.touchooplayer.MainEngine;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.alleno.touchooplayer.Components.BackgroundComponent;
import com.alleno.touchooplayer.Components.BaseComponent;
import com.alleno.touchooplayer.Components.EditTextComponent;
import com.alleno.touchooplayer.Components.PenComponent;
import com.alleno.touchooplayer.Components.WebComponent;
import com.alleno.touchooplayer.Components.visual.AnimationComponent;
import com.alleno.touchooplayer.Components.visual.CheckBoxComponent;
import com.alleno.touchooplayer.Components.visual.ImageComponent;
import com.alleno.touchooplayer.Components.visual.ImageSequenceComponent;
import com.alleno.touchooplayer.Components.visual.VideoComponent;
import com.alleno.touchooplayer.audio.AudioFXList;
import com.alleno.touchooplayer.components.ForwardComponent;
import com.alleno.touchooplayer.components.JoinComponent;
import com.alleno.touchooplayer.components.TriggerComponent;
import com.alleno.touchooplayer.util.DelayedTask;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookSettings;
import com.alleno.touchooplayer.util.core.EventKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * a page of the book.
 * the initialization of a page is the following:
 *      - initialize all components of the page
 *      - load the conditions
 */
public final class Page extends PageLayout {
    /**
     * NOT_STARTED at creation, PLAYING while narration runs, FINISHED once it ends;
     * scheduleAutoPilot and AutoPilotRunnable both refuse to advance while PLAYING.
     */
    PlaybackState state;
    private ArrayList components;
    private AudioFXList audioList;
    private ArrayList conditions;
    private final HashMap pageParams;
    /**
     * The one pending auto-pilot timer, or null; scheduleAutoPilot cancels it before creating a
     * new one.
     */
    private DelayedTask autoPilotTimer;
    private final HashMap config;
    /**
     * Latest auto-pilot deadline, as pageStartTime plus a delay; a new request must be later than
     * this to replace the pending timer.
     */
    private long waitUntil;
    private long pageStartTime;
    private final Context context;
    final String pageId;
    /**
     * Runnables that unload removes from handler.
     */
    private ArrayList pendingCallbacks;
    private Handler handler;


    public Page(Context context, HashMap map, String page_id){
        super(context);
        autoPilotTimer = null;
        state = PlaybackState.NOT_STARTED;
        pageId = page_id;
        this.context = context;
        config = map;
        // Only the values of the Components map are used; each is a parameter map whose type entry
        // selects the component class.
        HashMap components_config = (HashMap)map.get("Components");


        String type;
        Iterator iterator;
        components = new ArrayList();
        for (iterator = components_config.values().iterator(); iterator.hasNext(); ) {
            HashMap contentParams = (HashMap)iterator.next();
            BaseComponent component = null;
            Object typeValue = contentParams.get("type");
            // Entries with no type are skipped without creating anything.
            if(typeValue==null){
                continue;
            }
            type=typeValue.toString();


            // Unknown types are skipped, so they never appear on the page.
            if (type.equals("Image"))
                component = new ImageComponent(context, contentParams);
            else if (type.equals("Animation"))
                component = new AnimationComponent(context, contentParams);
            else if (type.equals("ImageSequence"))
                component = new ImageSequenceComponent(context, contentParams);
            else if (type.equals("WebView"))
                component = new WebComponent(context, contentParams);
            else if (type.equals("Text"))
                component = new EditTextComponent(context, contentParams);
            else if (type.equals("CheckBox"))
                component = new CheckBoxComponent(context, contentParams);
            else if (type.equals(EventKeys.BACKGROUND_COMPONENT_TYPE))
                component = new BackgroundComponent(context, contentParams);
            else if (type.equals("PaintCanvas"))
                component = new PenComponent(context, contentParams);
            else if (type.equals("Video"))
                component = new VideoComponent(context, contentParams);

            pendingCallbacks = new ArrayList();
            // Handler is bound to the looper of the thread running the constructor; unload uses it
            // to drop pendingCallbacks.
            handler = new Handler();


            if (component != null) {
                components.add(component);
                component.canDrag();
            }

        }

        // Map values come in no set order, so the comparator fixes the order in which components
        // are added as child views.
        Collections.sort(components, new ComponentOrderComparator(this));

        for (iterator = components.iterator(); iterator.hasNext(); ) {
            BaseComponent component = (BaseComponent)iterator.next();
            this.addView(component);
        }

        ArrayList audio = (ArrayList)map.get("Audio");
        // Audio list built from the page's Audio entry; unload stops all of it.
        audioList = new AudioFXList(audio);

        HashMap conditions_config = (HashMap)map.get(EventKeys.CONDITIONS);
        loadConditions(conditions_config);

        pageParams = (HashMap)map.get(EventKeys.PAGE_PARAMS);
        // Auto-pilot defaults to on when PAGE_PARAMS or its AUTO_PILOT entry is missing; a present
        // value must be a Boolean.
        Boolean auto_pilot =true;
        // Opaque white, the background when none is configured.
        int bg = Color.WHITE;
        if(pageParams!=null) {
            Object v = pageParams.get(EventKeys.AUTO_PILOT);
            if(v!=null) auto_pilot = (Boolean) v;

            v=pageParams.get("BackgroundColor");
            if(v!=null)bg=AppContext.parseColor((String)v);
        }

        this.setBackgroundColor(bg);
        this.setMinimumHeight(AppContext.getInstance().getScreenHeight());
        this.setMinimumWidth(AppContext.getInstance().getScreenWidth());
        int w=AppContext.getInstance().getScreenWidth();
        int h=AppContext.getInstance().getScreenHeight();
        this.setLayoutParams(new PageLayoutParams(w, h,0,0));

        String autoPilotSettings = BookSettings.getInstance().getValue("AutoPilot");
        boolean autoPilot = auto_pilot!=null?auto_pilot:true;
        // The book-wide AutoPilot setting must be exactly "1"; a missing value turns auto-pilot
        // off for the page.
        boolean autoPilotSettingsAllowed = autoPilotSettings==null? false : autoPilotSettings.equals("1");

        if(autoPilot && autoPilotSettingsAllowed){
            // Each observer is registered by handler name; the names match the public methods
            // below that take a HashMap.
            EventManager.getInstance().addObserver(this, "startAutoPilotOnPageTransitionFinished", "TCPageTransitionFinished");
            EventManager.getInstance().addObserver(this, "stopAutoPilotOnNarrationStarted", "TCNarrationIsPlaying");
            EventManager.getInstance().addObserver(this, "startAutoPilotOnNarrationFinished", "TCNarrationFinishedPlaying");
            EventManager.getInstance().addObserver(this, "startAutoPilotOnInteraction", "TCInteractionNotification");
        }

    }//end of constructor

    /**
     * Starts a timer of delayMs only when narration is not playing and the new deadline is later
     * than waitUntil, so a shorter request never cuts a longer pending one short. With
     * pageStartTime at 0, a transition sets 25000 and a later interaction asking for 3000 is
     * ignored. Once narration ends, waitUntil is reset and a 5000 timer replaces any pending one.
     */
    private void scheduleAutoPilot(long delayMs)
    {
        if (state != PlaybackState.PLAYING && pageStartTime + delayMs > waitUntil)
        {
            stopAutoPilot(null);
            waitUntil = pageStartTime + delayMs;

            Runnable runnable =  new AutoPilotRunnable(this);
            autoPilotTimer = new DelayedTask(runnable, delayMs);
            autoPilotTimer.schedule();
        }
    }


    /**
     * Builds one trigger per entry of the conditions map: Params.Type "AndCondition" gives a
     * JoinComponent, and any other or missing type gives a ForwardComponent. A null or empty map
     * leaves conditions empty.
     */
    private void loadConditions(HashMap conditions_config)
    {
        conditions = new ArrayList();

        if (conditions_config != null && !conditions_config.isEmpty())
        {
            Iterator iterator = conditions_config.entrySet().iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                HashMap config_properties = (HashMap)((Map.Entry)iterator.next()).getValue();
                HashMap config_params = (HashMap)config_properties.get("Params");
                String condition_type = null;
                if(config_params!=null)condition_type=(String) config_params.get("Type");
                if (condition_type==null)condition_type="OrCondition";
                TriggerComponent trigger_component =
                        condition_type.equals("AndCondition") ? new JoinComponent(config_properties) : new ForwardComponent(config_properties);
                conditions.add(trigger_component);

            } while (true);
        }
    }

    /**
     * Tears the page down. Observers are removed before the timer is stopped, so no notification
     * can schedule a new one afterwards. Components and conditions are set to null at the end, so
     * this is meant to run once per page.
     */
    public final void unload()
    {
        if(pendingCallbacks!=null){
            Iterator iter=pendingCallbacks.iterator();
            while(iter.hasNext()){
               Runnable r=(Runnable)iter.next();
                handler.removeCallbacks(r);
            }

        }
        EventManager.getInstance().removeObserver(this);
        stopAutoPilot(null);
        audioList.stopAll();
        if (conditions != null && !conditions.isEmpty())
        {
            for (Iterator iterator = conditions.iterator(); iterator.hasNext();)
            {
                TriggerComponent trigger_component = (TriggerComponent)iterator.next();
                trigger_component.unregister();
            }

        }
        for (Iterator iterator = components.iterator(); iterator.hasNext();)
        {
            BaseComponent component = (BaseComponent)iterator.next();
            component.unregisterComponent();
        }

        conditions = null;
        components = null;
        this.removeAllViews();


    }


    public final void startAutoPilotOnInteraction(HashMap map)
    {
        // User interaction asks for the next page 3 seconds after page start, unless a later
        // deadline is already pending.
        scheduleAutoPilot(3000L);
    }

    public final void startAutoPilotOnNarrationFinished(HashMap map)
    {
        // waitUntil is cleared so the 5 second timer replaces the longer one from the page
        // transition instead of being rejected as earlier.
        state = PlaybackState.FINISHED;
        waitUntil = 0L;
        scheduleAutoPilot(5000L);
    }



    public final void startAutoPilotOnPageTransitionFinished(HashMap map) {

        // With no narration or interaction, the page advances 25 seconds after its transition
        // ends.
        scheduleAutoPilot(25000L);
    }


    public final void stopAutoPilot(HashMap map)
    {
        // Leaves waitUntil as it is, so later requests still compare against the cancelled
        // deadline.
        if (autoPilotTimer != null)
        {
            autoPilotTimer.cancel();
            autoPilotTimer = null;
        }
    }


    public final void stopAutoPilotOnNarrationStarted(HashMap map)
    {
        // PLAYING blocks any rescheduling until narration finishes.
        state = PlaybackState.PLAYING;
        stopAutoPilot(map);
    }




}
