/*
 * Keeps at most one partial wake lock in a static field: acquire releases any lock still held
 * before taking a new one, and release drops it.
 */
package br.calvavel.Utils;

import android.content.Context;
import android.os.PowerManager;

/** Holds one partial wake lock while a broadcast is handled. */
public abstract class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock != null)
            wakeLock.release();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "br.calvavel.development:WakeLocker");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null)
            wakeLock.release();
        // Cleared so a later release or acquire does not release the same lock twice.
        wakeLock = null;
    }
}
