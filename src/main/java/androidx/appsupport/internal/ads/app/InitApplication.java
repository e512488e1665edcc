package androidx.appsupport.internal.ads.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import unnamed.AppConfig;

/** Root of the application class: sets up what the screens share before any of them starts. */
public class InitApplication extends Application {

    @Override public void onCreate() {
        super.onCreate();
        // The song lists' thumbnail loader, configured once for the app.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The app's own server address, read by DrawerActivity before any song list loads.
        AppConfig.load(this);
    }
}
