// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** Thrown by the YuMeAPIInterface calls when a call can't be done. */
public class YuMeException extends Exception {
	public YuMeException(final String message) {
		super(message);
	}
}
