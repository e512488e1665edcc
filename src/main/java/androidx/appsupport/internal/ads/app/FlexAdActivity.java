package androidx.appsupport.internal.ads.app;

/** Base of the activities that load native ads for lists. */
public class FlexAdActivity extends CleverAdActivity {
}
