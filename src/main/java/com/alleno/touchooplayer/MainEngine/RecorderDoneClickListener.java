/*
 * Done button handler: it only posts the TCRecorderPageDone notification, leaving any further
 * action to its observers.
 */
package com.alleno.touchooplayer.MainEngine;

import android.view.View;

final class RecorderDoneClickListener
        implements View.OnClickListener
{
    final NarrationRecorder owner;

    RecorderDoneClickListener(NarrationRecorder owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        EventManager.getInstance().postNotification("TCRecorderPageDone", null);
    }
}
