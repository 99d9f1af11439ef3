package cn.belrotor.launcher2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service an alarm starts to submit the usage data; it registers with the application while
 * it runs, and stops when its work is done.
 */
public class UDAlarmSubmitService extends Service {
    @Override
    public void onCreate() {
        // Registers after super.onCreate, so the application gets a service that is already set
        // up.
        super.onCreate();
        ((LauncherApplication) getApplication()).setAlarmSubmitService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf with this startId stops the service only if no later start is pending, so a
        // second alarm keeps it running for its own command.
        stopSelf(startId);
        // If the process dies, the service is not restarted until the next alarm starts it.
        return START_NOT_STICKY;
    }

    /**
     * Unregisters, so the application holds no reference to a destroyed service.
     */
    @Override
    public void onDestroy() {
        ((LauncherApplication) getApplication()).setAlarmSubmitService(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
