/*
 * Keeps a weak reference to an application context, guarded by a lock, and falls back to a
 * caller's context when the reference is empty or cleared, remembering that one's application
 * context for later calls.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextHolder {
    private WeakReference<Context> appContextRef;
    private final Object lock = new Object();

    public ContextHolder(Context context) {
        setContext(context);
    }

    /**
     * Returns the given context itself, not its application context, on fallback; null when
     * nothing is held and none is given.
     */
    public Context getContext(Context defaultContext) {
        Context appContext = null;

        if (appContextRef!= null) {
            synchronized (lock) {
                try {
                    appContext = appContextRef.get();
                } catch (Throwable err) {
                    // ignore
                }
            }
        }

        // fall back to the given context and remember it
        if (appContext == null && defaultContext != null) {
            setContext(defaultContext);
            appContext = defaultContext;
        }
        return appContext;
    }

    private void setContext(Context context) {
        synchronized (lock) {
            appContextRef = new WeakReference<>(context.getApplicationContext());
        }
    }
}
