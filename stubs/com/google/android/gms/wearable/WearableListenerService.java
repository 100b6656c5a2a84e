// Stand-in for Google Play services' Wear data layer service (play-services-wearable is not
// served). On a phone, Play services binds this service and hands it the messages that a paired
// watch sends; here nothing is paired, so a message reaches the app only when a caller hands it to
// onMessageReceived.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
