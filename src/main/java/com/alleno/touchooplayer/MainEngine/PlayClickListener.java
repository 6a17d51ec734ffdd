/*
 * Plays back the current segment's recording: it releases any media, prepares a new MediaPlayer on
 * outputPath, starts it and selects the play button, with completion handled by
 * PlaybackCompletionListener. If the file cannot be opened, the player is released and the stop
 * button selected.
 */
package com.alleno.touchooplayer.MainEngine;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

final class PlayClickListener
        implements View.OnClickListener
{
    final NarrationRecorder owner;

    PlayClickListener(NarrationRecorder owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        owner.releaseMedia();
        owner.player = new MediaPlayer();
        try
        {
            owner.player.setDataSource(owner.outputPath);
            owner.player.setOnCompletionListener(new PlaybackCompletionListener(owner));
            owner.player.prepare();
            owner.player.start();
            owner.selectButton(owner.playButton);
        }
        catch (IOException e)
        {
            // the player never got prepared, so it must not be stopped
            owner.playerFailed = true;
            owner.releaseMedia();
            owner.selectButton(owner.stopButton);
        }
    }
}
