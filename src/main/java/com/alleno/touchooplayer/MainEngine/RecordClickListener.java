/*
 * Starts recording the current segment. Any media is released first, then a new MediaRecorder is
 * set up for AMR-NB audio in a 3GPP file at outputPath, capped at 300000 ms (five minutes), with
 * RecorderInfoListener stopping it at the cap. On a failed prepare, the recorder is released and
 * the configured ErrorMessage is shown in a cancelable dialog.
 */
package com.alleno.touchooplayer.MainEngine;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.view.View;

import com.alleno.touchooplayer.util.core.AppContext;

import java.io.IOException;

final class RecordClickListener
        implements View.OnClickListener
{
    final NarrationRecorder owner;

    RecordClickListener(NarrationRecorder owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        owner.releaseMedia();
        owner.recorder = new MediaRecorder();
        // Android requires this order: source, then format, then file and encoder.
        owner.recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        owner.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        owner.recorder.setMaxDuration(300000);
        owner.recorder.setOnInfoListener(new RecorderInfoListener(owner));
        owner.recorder.setOutputFile(owner.outputPath);
        owner.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try
        {
            owner.recorder.prepare();
        }
        catch (IOException ioe)
        {
            // Set before stopAll so releaseMedia skips stop on the unprepared recorder;
            // releaseMedia then clears the flag.
            owner.recorderFailed = true;
            owner.stopAll();
            String error_message = (String)owner.pageConfig.get("ErrorMessage");
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext());
            builder.setMessage(error_message).setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }
        ((AudioManager)AppContext.getInstance().getContext().getSystemService( Context.AUDIO_SERVICE )).setMode(AudioManager.MODE_NORMAL);
        owner.recorder.start();
        owner.selectButton(owner.recordButton);
    }
}
