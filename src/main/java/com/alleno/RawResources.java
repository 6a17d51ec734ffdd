package com.alleno;

public final class RawResources
{
	public final static int screenshotSound = 0x7f030002;
};
