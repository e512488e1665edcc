/*
 * Wraps an AppCompat AlertDialog so callers build, show and dismiss it through this type. The
 * nested Builder forwards each setter to an AlertDialog.Builder and returns itself for chaining.
 * create() wraps the built dialog, and show() creates one and shows it. Dismissal goes through the
 * static dismiss, which accepts a null wrapper and swallows anything the dialog throws.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * An AlertDialog made by its Builder, with a static dismiss that accepts null.
 */
public class WeakAlertDialog {

    /**
     * The wrapped dialog, fixed at construction; every instance method forwards to it.
     */
    private final AlertDialog dialog;

    /**
     * Private, so instances come only from Builder.create() or Builder.show().
     */
    private WeakAlertDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Dismisses the dialog; null does nothing.
     */
    public static void dismiss(WeakAlertDialog weakDialog) {
        // A wrapper that was never assigned can be passed as is; any Throwable from dismissing is
        // caught, so this call never throws.
        if (weakDialog != null) {
            try {
                weakDialog.dialog.dismiss();
            } catch (Throwable ignored) {
            }
        }
    }

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }

        public WeakAlertDialog create() {
            // Each call builds a new AlertDialog from the builder's current settings.
            return new WeakAlertDialog(builder.create());
        }

        public WeakAlertDialog show() {
            // A new dialog per call; keep the returned wrapper to dismiss it later.
            WeakAlertDialog d = create();
            d.show();
            return d;
        }
    }
}
