/*
 * The Builder edits one framework dialog made at construction, so every create() returns that same
 * instance, whereas the library's Builder makes a new dialog on each create().
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for the support library's AlertDialog, written from this app's calls: the framework AlertDialog. */
public class AlertDialog extends android.app.AlertDialog {
    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog mDialog;

        public Builder(Context context) {
            mDialog = new AlertDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            mDialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mDialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEUTRAL, text, listener);
            return this;
        }

        public AlertDialog create() {
            return mDialog;
        }
    }
}
