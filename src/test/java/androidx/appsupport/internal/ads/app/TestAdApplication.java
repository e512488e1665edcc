package androidx.appsupport.internal.ads.app;

import java.lang.reflect.Field;

import unnamed.InterstitialAdManager;

/**
 * The application Robolectric starts for every test (its name is "Test" + the manifest's). Each
 * test starts as a fresh process: the interstitial manager, a process singleton, is not the one
 * an earlier test's application made (whose loaded house ad would show there).
 */
public class TestAdApplication extends AdApplication {

    @Override public void onCreate() {
        try {
            Field instance = InterstitialAdManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
