/*
 * Click handler that moves the recorder to the following segment; past the last segment,
 * showSegment ignores it.
 */
package com.alleno.touchooplayer.MainEngine;

import android.view.View;

final class NextSegmentClickListener
        implements View.OnClickListener
{
    final NarrationRecorder owner;

    NextSegmentClickListener(NarrationRecorder owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        owner.showSegment(owner.segmentIndex + 1);
    }
}
