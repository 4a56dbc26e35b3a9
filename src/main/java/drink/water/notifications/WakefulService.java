/*
 * Gives its IntentService subclasses a no-argument constructor that names the worker thread
 * "WakefulService".
 */
package drink.water.notifications;

import android.app.IntentService;

/**
 * Base of the services started under a wake lock; the subclass releases its lock in onDestroy.
 */
public abstract class WakefulService extends IntentService {

    public WakefulService() {
        super("WakefulService");
    }
}
