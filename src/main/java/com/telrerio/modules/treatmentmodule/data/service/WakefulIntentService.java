package com.telrerio.modules.treatmentmodule.data.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the device awake from the moment a receiver asks for the static
 * lock until the service has handled its intent. The lock is not reference counted, so a receiver
 * that acquires it without starting a service leaves at most one lock, released by the next
 * service run or by its timeout.
 */
public class WakefulIntentService extends IntentService {

    private static final String LOCK_NAME_STATIC = "com.telrerio.modules.treatmentmodule:WakefulIntentService";
    private static final long LOCK_TIMEOUT_MS = 60 * 1000;
    private static PowerManager.WakeLock lockStatic = null;

    public WakefulIntentService() {
        super("WakefulIntentService");
    }

    public static void acquireStaticLock(Context context) {
        getLock(context).acquire(LOCK_TIMEOUT_MS);
    }

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
            lockStatic.setReferenceCounted(false);
        }
        return lockStatic;
    }

    /**
     * Subclasses do their work first and call this last.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        PowerManager.WakeLock lock = getLock(this);
        if (lock.isHeld()) {
            lock.release();
        }
    }
}
