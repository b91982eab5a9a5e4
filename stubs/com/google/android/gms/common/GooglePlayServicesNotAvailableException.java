/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
