/*
 * Plays one looping audio track while the current page lies in an inclusive range read from the
 * settings map. The constructor subscribes updateAudio to page-transition, setting-change,
 * page-done and resume events, and stopMusic to settings-page, recorder-page and pause events, so
 * the event manager drives both methods. updateAudio creates and prepares a MediaPlayer on demand
 * and starts it when the page is in range. It stops the music when the page is out of range or the
 * BackgroundMusic setting is "0". stopMusic releases the player and clears the field, so the next
 * update builds a fresh one.
 */
package com.alleno.touchooplayer.device;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.alleno.touchooplayer.MainEngine.EventManager;
import com.alleno.touchooplayer.MainEngine.NumericValue;
import com.alleno.touchooplayer.util.core.AppContext;
import com.alleno.touchooplayer.util.core.BookSettings;
import com.alleno.touchooplayer.util.core.BookStore;

import java.io.IOException;
import java.util.HashMap;

public final class BackgroundMusic {

    private MediaPlayer player;
    private HashMap settings;
    private String resourceName;
    private int startPage;
    private int endPage;

    public BackgroundMusic(HashMap hashMap) {
        this.settings = hashMap;
        this.startPage = ((NumericValue)hashMap.get("StartPage")).asInteger();
        this.endPage = ((NumericValue)hashMap.get("EndPage")).asInteger();
        // The track name is resolved once here and reused by every later updateAudio call.
        this.resourceName = BookStore.getInstance().getAudioName((String)hashMap.get("resourceName"));
        EventManager eventManager = EventManager.getInstance();
        eventManager.addObserver(this, "updateAudio", "TCPageTransitionFinished");
        eventManager.addObserver(this, "updateAudio", "TCSettingChanged");
        eventManager.addObserver(this, "stopMusic", "TCShowSettingsPage");
        eventManager.addObserver(this, "updateAudio", "TCSettingsPageDone");
        eventManager.addObserver(this, "stopMusic", "TCShowRecorderPage");
        eventManager.addObserver(this, "updateAudio", "TCRecorderPageDone");
        eventManager.addObserver(this, "stopMusic", "TCAppliactionPaused");
        eventManager.addObserver(this, "updateAudio", "TCAppliactionResumed");
    }

    public final void stopMusic(HashMap hashMap) {
        // Only a playing player is stopped and released. Nulling the field makes the next
        // updateAudio build and prepare a new MediaPlayer, since a stopped one cannot start again
        // without being prepared anew.
        if (this.player != null && this.player.isPlaying()) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    public final void updateAudio(HashMap hashMap) {
        String backgroundMusic = BookSettings.getInstance().getValue("BackgroundMusic");
        // Only the exact string "0" turns music off; a missing setting (null) or any other value
        // lets playback continue.
        if (backgroundMusic == null ? false : backgroundMusic.equals("0")) {
            this.stopMusic(null);
            return;
        } else {
            int currentPage = AppContext.getInstance().getCurrentPage();
            // The range is inclusive at both ends: with StartPage 3 and EndPage 5, pages 3, 4 and
            // 5 play and page 6 stops the music.
            if (currentPage >= this.startPage && currentPage <= this.endPage) {
                if (this.player == null) {
                    this.player = new MediaPlayer();
                    try {
                        String audioPath = BookStore.getInstance().getAudioPath(this.resourceName + ".mp3");
                        // An asset has to be opened through an AssetFileDescriptor and passed with
                        // its start offset and length, because it sits inside the package rather
                        // than as a standalone file.
                        if (BookStore.getInstance().isAsset(audioPath)) {
                            AssetFileDescriptor assetFileDescriptor = AppContext.getInstance().getContext().getAssets().openFd(audioPath);
                            this.player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                            // MediaPlayer lets the caller close the descriptor once setDataSource
                            // has returned.
                            assetFileDescriptor.close();
                        } else {
                            this.player.setDataSource(this.resourceName + ".mp3");
                        }
                        float volume = ((NumericValue)this.settings.get("Volume")).asFloat();
                        this.player.setVolume(volume, volume);
                        // Looping keeps the track repeating until stopMusic runs or the page
                        // leaves the range.
                        this.player.setLooping(true);
                        // prepare() is synchronous and blocks the calling thread until the source
                        // is ready. On any caught failure the player is released and nulled, so
                        // the next event tries again from scratch.
                        this.player.prepare();
                    } catch (IllegalArgumentException illegalArgumentException) {
                        this.player.release();
                        this.player = null;
                    } catch (IllegalStateException illegalStateException) {
                        this.player.release();
                        this.player = null;
                    } catch (IOException iOException) {
                        this.player.release();
                        this.player = null;
                    }
                }
                // A player that failed to open was released above and is not started.
                if (this.player != null && !this.player.isPlaying()) {
                    this.player.start();
                }
            } else if ((currentPage < this.startPage || currentPage > this.endPage) && this.player != null && this.player.isPlaying()) {
                this.stopMusic(null);
            }
        }
    }
}
