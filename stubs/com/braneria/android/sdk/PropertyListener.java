// Stand-in for the braneria ad SDK's property listener (the real SDK can't be had here).
package com.braneria.android.sdk;

/** Told, on the main thread, when the ad's script sets a bridge property. */
interface PropertyListener {
    void propertyChanged(String name);
}
