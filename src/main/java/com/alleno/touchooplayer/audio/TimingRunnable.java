package com.alleno.touchooplayer.audio;

/**
 * Lets the position timer call AudioFX.updateTiming.
 */
final class TimingRunnable implements Runnable {
	final AudioFX owner;
	TimingRunnable(AudioFX owner){
		super();
		this.owner = owner;
	}
	/**
	 * Called by the position timer to fire the timing notifications that are due.
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		 owner.updateTiming();
	}

}
