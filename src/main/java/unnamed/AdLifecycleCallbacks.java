/*
 * Declares the Activity-style lifecycle hooks an implementer receives, including saved-state
 * bundles.
 */
package unnamed;

import android.os.Bundle;

public interface AdLifecycleCallbacks {

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);
}
