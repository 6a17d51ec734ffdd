/*
 * Names the three stages of playback: not yet started, playing, finished.
 */
package com.alleno.touchooplayer.MainEngine;

public enum PlaybackState {
	NOT_STARTED,
	PLAYING,
	FINISHED;
}
