/*
 * Builds and shows alert dialogs from one shared instance. Some public overloads build their own
 * dialog, and the others pass through the private confirm-and-cancel builder. Confirm buttons
 * reach a DialogCallback through event(), and cancel buttons reach a CancelDialogCallback through
 * cancel(). The callback runs on click, and the platform then closes the dialog. Every message
 * dialog is set not cancelable, so the user must press one of its buttons.
 */
package com.dalvevel.tony.smarthouse.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dalvevel.tony.smarthouse.R;

public class DialogUtils {

    private static final DialogUtils mInstance = new DialogUtils();

    public interface DialogCallback {
        void exectEvent();
    }

    public interface CancelDialogCallback {
        void exectCancel();
    }

    public static DialogUtils getInstance() {
        return mInstance;
    }

    /**
     * Shows a custom view. A titleResId of -1 skips the title, and a negative positive or negative
     * value leaves that button out. These values never become labels: the buttons always show the
     * ensure and cancel strings, and the cancel button has no listener.
     */
    public void showDialog(Context context, View view, int titleResId, int positive, int negative,
                           final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        if (titleResId != -1) {
            builder.setTitle(titleResId);
        }
        if (positive >= 0) {
            builder.setPositiveButton(R.string.ensure, event(callback));
        }
        if (negative >= 0) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }

    /**
     * Confirm-and-cancel dialog that takes its version-update title and firmware-downloaded
     * message from resources.
     */
    public void showDialog(Context context, CancelDialogCallback cancelCallback, DialogCallback callback) {
        showDialog(context, context.getString(R.string.version_update),
                context.getString(R.string.firmware_downloaded_install_now), cancelCallback, callback);
    }

    public void showDialog(Context context, int titleResId, String version, String description,
                           CancelDialogCallback cancelCallback, DialogCallback callback) {
        // The message puts the version and the description on separate lines; e.g. "1.2" and
        // "Fixes" give "1.2\nFixes".
        showDialog(context, context.getString(titleResId), version + "\n" + description, cancelCallback, callback);
    }

    /**
     * Single confirm button; because the dialog is not cancelable, that button is the only way to
     * close it.
     */
    public void showDialog(Context context, String message, DialogCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ensure, event(callback))
                .show();
    }

    /**
     * Single button with a caller-chosen label, wired to the cancel callback rather than a confirm
     * callback.
     */
    public void showDialog(Context context, String title, String message, String buttonText,
                           CancelDialogCallback cancelCallback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(buttonText, cancel(cancelCallback))
                .show();
    }

    private void showDialog(Context context, String title, String message,
                            CancelDialogCallback cancelCallback, DialogCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ensure, event(callback))
                .setNegativeButton(R.string.cancel, cancel(cancelCallback))
                .show();
    }

    /**
     * Wraps the callback in a click listener. The callback is only dereferenced when the button is
     * pressed, so a null one is not noticed when the dialog is built.
     */
    private DialogInterface.OnClickListener event(final DialogCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.exectEvent();
            }
        };
    }

    private DialogInterface.OnClickListener cancel(final CancelDialogCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.exectCancel();
            }
        };
    }
}
