/*
 * Holds two integer resource constants, one for an icon drawable and one for an exit button
 * drawable.
 */
package com.alleno;

public final class DrawableIds
{
	public final static int drawableIcon = 0x7f020003;
	public final static int exitButton = 0x7f020004;
};
