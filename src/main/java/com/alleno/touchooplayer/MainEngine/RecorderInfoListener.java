/*
 * Stops and releases the recorder through stopAll when MediaRecorder reports an unknown info event
 * or the maximum duration is reached; other info codes are ignored.
 */
package com.alleno.touchooplayer.MainEngine;

import android.media.MediaRecorder;

final class RecorderInfoListener
        implements MediaRecorder.OnInfoListener
{
    final NarrationRecorder owner;

    RecorderInfoListener(NarrationRecorder owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onInfo(MediaRecorder mediaRecorder, int what, int extra)
    {
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED fires after the 300000 ms set in
        // RecordClickListener.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
        {
            owner.stopAll();
        }
    }
}
