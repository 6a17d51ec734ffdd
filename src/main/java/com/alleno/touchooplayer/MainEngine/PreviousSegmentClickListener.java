/*
 * Click handler moving the recorder back one segment; on the first segment, showSegment ignores
 * the negative index.
 */
package com.alleno.touchooplayer.MainEngine;

import android.view.View;

final class PreviousSegmentClickListener
        implements View.OnClickListener
{
    final NarrationRecorder owner;

    PreviousSegmentClickListener(NarrationRecorder owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        owner.showSegment(owner.segmentIndex - 1);
    }
}
