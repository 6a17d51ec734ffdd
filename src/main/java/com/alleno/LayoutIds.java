package com.alleno;

public final class LayoutIds
{
	/**
	 * Both values are compile-time constants, copied into callers when they are compiled.
	 */
	public final static int layoutMain = 0x7f030000;
	public final static int layoutSecondary = 0x7f030001;
};
