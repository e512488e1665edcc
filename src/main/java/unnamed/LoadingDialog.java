/*
 * A non-cancelable spinner that dismisses itself after a delay and notifies one listener once. The
 * duration is read in onStart, so set it before showing; each start re-arms the timer, and
 * dismissal clears it.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A spinner shown before an interstitial; it closes itself after its duration. */
public class LoadingDialog extends DialogFragment {

    public interface OnDismissListener {
        void onDismiss(LoadingDialog dialog);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * dismissAllowingStateLoss keeps the timed close from throwing if it fires after the host has
     * saved its state.
     */
    private final Runnable closer = new Runnable() {
        @Override public void run() {
            dismissAllowingStateLoss();
        }
    };
    private OnDismissListener onDismissListener;
    private int duration;

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setDuration(int milliseconds) {
        this.duration = milliseconds;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireContext()).setView(new ProgressBar(requireContext())).create();
    }

    @Override public void onStart() {
        super.onStart();
        handler.removeCallbacks(closer);
        // A negative duration is clamped to zero, which closes the dialog on the next main-loop
        // turn.
        handler.postDelayed(closer, Math.max(0, duration));
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        handler.removeCallbacks(closer);
        // The listener is cleared before it is called, so it fires at most once for each listener
        // set.
        OnDismissListener listener = onDismissListener;
        onDismissListener = null;
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
