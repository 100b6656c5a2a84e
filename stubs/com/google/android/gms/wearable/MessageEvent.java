// Stand-in for Google Play services' Wear message (play-services-wearable is not served): a
// message sent from a watch, of which the app reads only the path.
package com.google.android.gms.wearable;

public interface MessageEvent {

    String getPath();
}
