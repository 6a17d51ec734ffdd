/*
 * Builds a VideoView that fills the component and ties its completion callback to the book's
 * notifications. Each showComponent looks up "VideoFile" through BookStore, turns it into a URI
 * and starts playback. hideComponent and unregisterComponent stop playback before handing on to
 * the base class.
 */
package com.alleno.touchooplayer.Components.visual;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.alleno.touchooplayer.Components.BackgroundComponent;
import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.util.core.BookStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays "VideoFile" (file name with extension) in the component's frame each time it is shown,
 * and posts "FinishedPlayingNotifications" when it reaches the end. Hiding stops playback.
 */
public class VideoComponent extends BackgroundComponent {

    private final VideoView videoView;

    public VideoComponent(Context context, HashMap properties) {
        super(context, properties);

        videoView = new VideoView(context);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The list is read from the properties at each completion, so it is posted after
                // every play that reaches the end.
                EventManager.getInstance().postNotifications(
                        (ArrayList) getProperties().get("FinishedPlayingNotifications"));
            }
        });
        this.addView(videoView);
    }

    @Override
    public void showComponent(HashMap parameters) {
        super.showComponent(parameters);
        String fileName = (String) getProperties().get("VideoFile");
        // An absent file name or path returns after the base showing has run, so the component is
        // shown with nothing playing.
        if (fileName == null) {
            return;
        }
        // getAudioPath hands the name back unchanged, so "VideoFile" is looked up as an asset path
        // exactly as written.
        String path = BookStore.getInstance().getAudioPath(fileName);
        if (path == null) {
            return;
        }
        Uri uri = BookStore.getInstance().isAsset(path)
                ? Uri.parse("file:///android_asset/" + path)
                : Uri.parse(path);
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    public void hideComponent(HashMap parameters) {
        videoView.stopPlayback();
        super.hideComponent(parameters);
    }

    /**
     * Page.unload calls this; playback stops with the page.
     */
    @Override
    public void unregisterComponent() {
        videoView.stopPlayback();
        super.unregisterComponent();
    }
}
