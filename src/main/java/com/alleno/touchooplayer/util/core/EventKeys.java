package com.alleno.touchooplayer.util.core;

/**
 * Key names of the book's plist and the folder that holds narration recordings.
 */
public final class EventKeys {
	public static final String BACKGROUND_COMPONENT_TYPE = "Background";
	public static final String CONDITIONS = "Conditions";
	public static final String PAGE_PARAMS = "PageParams";
	public static final String AUTO_PILOT = "AutoPilot";
	public static final String RESET_TRIGGERS = "ResetTriggers";

	/**
	 * The recordings folder under external storage, with leading and trailing separators.
	 */
	public static String getRecordingsPath() {
		return "/Alleno/Recordings/";
	}
}
