package com.alleno;

public final class RawResources
{
	/**
	 * These values are compile-time constants, copied into callers when they are compiled.
	 */
	public final static int layoutMain = 0x7f030000;
	public final static int splashVideo = 0x7f030001;
	public final static int screenshotSound = 0x7f030002;
};
