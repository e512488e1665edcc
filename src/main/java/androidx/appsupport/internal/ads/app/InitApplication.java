package androidx.appsupport.internal.ads.app;

import android.app.Application;

/** Root of the application class. */
public class InitApplication extends Application {
}
