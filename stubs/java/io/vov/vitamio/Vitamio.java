/*
 * A plain stand-in for the outside video player library's Vitamio class, written for this project
 * from its callers: remembers that the player engine was initialised.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	private static boolean sInitialized;

	public static boolean isInitialized(Context context) {
		return sInitialized;
	}

	/**
	 * This stub only sets a flag, whereas the library loads its native libraries.
	 */
	public static void initialize(Context context) {
		sInitialized = true;
	}
}
