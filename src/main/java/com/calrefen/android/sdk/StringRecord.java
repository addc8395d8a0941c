/*
 * A BaseRecord subclass with four string slots, each null until assigned.
 */
package com.calrefen.android.sdk;

final class StringRecord extends BaseRecord {
	String first = null;
	String second = null;
	String third = null;
	String fourth = null;
}
