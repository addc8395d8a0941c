// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** The type of a DownloadController field that nothing uses. */
final class TrackerQueue {
}
