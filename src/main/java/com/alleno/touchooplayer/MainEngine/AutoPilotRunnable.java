/*
 * Timer task for a page's auto-pilot: when run, it asks for the next page unless the page's
 * narration is playing or the app is paused.
 */
package com.alleno.touchooplayer.MainEngine;

import com.alleno.touchooplayer.util.core.AppContext;

final class AutoPilotRunnable
        implements Runnable
{
    final Page page;

    AutoPilotRunnable(Page page)
    {
        this.page = page;
    }

    @Override
    public final void run()
    {
        if (page.state != PlaybackState.PLAYING && !AppContext.getInstance().paused)
        {
            EventManager.getInstance().postNotification("TCNextPageTrigger", null);
        }
    }
}
