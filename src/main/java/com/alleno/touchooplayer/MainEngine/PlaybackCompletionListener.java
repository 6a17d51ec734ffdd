/*
 * When playback of a recording ends, releases the player through stopAll, which also reselects the
 * stop button.
 */
package com.alleno.touchooplayer.MainEngine;

import android.media.MediaPlayer;

final class PlaybackCompletionListener
        implements MediaPlayer.OnCompletionListener
{
    final NarrationRecorder owner;

    PlaybackCompletionListener(NarrationRecorder owner)
    {
         this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer player)
    {
        owner.stopAll();
    }
}
