package com.alleno.touchooplayer.MainEngine;

import android.media.MediaRecorder;

/**
 * Releases the recorder when MediaRecorder reports an unknown info event or the maximum duration
 * being reached.
 */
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
        // 1 is MEDIA_RECORDER_INFO_UNKNOWN and 800 is MEDIA_RECORDER_INFO_MAX_DURATION_REACHED,
        // which fires after the 300000 ms set in RecordClickListener.
        if (what == 1 || what == 800)
        {
            String tag = AllenoEngine.TAG;
            String message = "TCNarrationRecorder:narrationRecorder calls itself to stop , probably because of time/space limitations.error number=" + what;
            owner.stopAll();
        }
    }
}
