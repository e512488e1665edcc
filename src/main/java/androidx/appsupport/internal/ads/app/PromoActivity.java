package androidx.appsupport.internal.ads.app;

import androidx.appcompat.app.AppCompatActivity;

/** Root of the ad activities. */
public class PromoActivity extends AppCompatActivity {
}
