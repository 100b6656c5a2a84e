/*
 * Covers the paths that end or begin MyService outside the settings screen. The close alarm's
 * activity and the notification-tap activity each stop the service, show MainActivity and finish.
 * StopService only stops the service and finishes. A screen-on broadcast starts or stops the
 * service from the "state7" flag while UnlockService is alive. Watch messages start and stop the
 * prank, and a broadcast to Receiver clears "state7". Started and stopped services are read in
 * order from the shadow application's queues.
 */
package pranks.spideronscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StopAndStartPathsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its getNext calls pop entries, so each assert consumes exactly one start or stop.
     */
    private final ShadowApplication system = shadowOf(app);

    private void setState7(boolean value) {
        app.getSharedPreferences("hrdy", 0).edit().putBoolean("state7", value).commit();
    }

    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idled so the broadcast is delivered before the queues are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStopped() {
        return system.getNextStoppedService().getComponent().getClassName();
    }

    /**
     * Builds the activity from the exact intent the system would deliver, then expects MyService
     * stopped, MainActivity started and the activity finishing.
     */
    private void assertStopsMyServiceAndShowsMainActivity(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(MyService.class.getName(), nextStopped());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeAlarmAndNotificationTapStopTheSpiderAndShowTheHomeScreen() {
        // A non-empty close count makes the service schedule the close alarm used below.
        app.getSharedPreferences("mypref", 0).edit().putString("nameKey", "5").commit();
        MyService service = Robolectric.buildService(MyService.class,
                new Intent(app, MyService.class).setAction(MyServiceTest.START)).create().startCommand(0, 1).get();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertStopsMyServiceAndShowsMainActivity(Stop_Service_open_Activity.class,
                shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent());
        assertStopsMyServiceAndShowsMainActivity(StopNotify.class,
                shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent());

        // StopService stops MyService and finishes, and no MainActivity check is made for it.
        Activity stopService = Robolectric.buildActivity(StopService.class).setup().get();
        assertEquals(MyService.class.getName(), nextStopped());
        assertTrue(stopService.isFinishing());
    }

    @Test
    public void screenOnStartsMyServiceWhileState7IsSetAndStopsItOtherwise() {
        ServiceController<UnlockService> unlock =
                Robolectric.buildService(UnlockService.class).create().startCommand(0, 1).startCommand(0, 2);

        setState7(true);
        screenOn();
        Intent started = system.getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        assertEquals(MyServiceTest.START, started.getAction());

        // With "after1" true, a screen-on starts nothing even though "state7" is still set.
        app.getSharedPreferences("after", 0).edit().putBoolean("after1", true).commit();
        screenOn();
        assertNull(system.getNextStartedService());

        // "state7" false makes the screen-on stop MyService, even with "after1" still true.
        setState7(false);
        screenOn();
        assertEquals(MyService.class.getName(), nextStopped());

        // Once UnlockService is destroyed, screen-on changes nothing, so the handling lives only
        // while that service runs.
        unlock.destroy();
        screenOn();
        assertNull(system.getNextStoppedService());
    }

    @Test
    public void watchMessagesStartAndStopTheSpiderAndOthersChangeNothing() {
        ListenerServiceFromWear listener = Robolectric.buildService(ListenerServiceFromWear.class).create().get();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        // MessageEvent has a single method, so a lambda returning the path serves as the event. An
        // unknown path writes no flag and schedules nothing.
        listener.onMessageReceived(() -> "some_other_path");
        assertFalse(app.getSharedPreferences("hrdy", 0).getBoolean("state7", false));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        listener.onMessageReceived(() -> "start_prank_service");
        assertTrue(app.getSharedPreferences("hrdy", 0).getBoolean("state7", false));
        // The start path does not start the service directly. It sets "state7" and schedules an
        // alarm, and firing that alarm starts MyService with the start action.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        Intent started = system.getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        assertEquals(MyServiceTest.START, started.getAction());

        listener.onMessageReceived(() -> "stop_prank_service");
        assertEquals(MyService.class.getName(), nextStopped());
    }

    @Test
    public void broadcastToReceiverClearsState7() {
        setState7(true);
        // An explicit broadcast, so only Receiver gets it.
        app.sendBroadcast(new Intent(app, Receiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("hrdy", 0).getBoolean("state7", true));
    }
}
