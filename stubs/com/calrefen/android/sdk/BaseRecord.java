// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** The base of the SDK's records (StringRecord). */
abstract class BaseRecord {
}
