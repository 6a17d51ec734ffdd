/*
 * Stop button handler: ends any recording or playback and selects the stop button, via stopAll.
 */
package com.alleno.touchooplayer.MainEngine;

import android.view.View;

final class StopClickListener
        implements View.OnClickListener
{
    final NarrationRecorder owner;

    StopClickListener(NarrationRecorder owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        owner.stopAll();
    }
}
