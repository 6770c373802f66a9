/*
 * Builds a dialog without a title that shows the loading_dialog layout and ignores touches outside
 * it. The private constructor makes createDialog the only way to get one. The back key can still
 * cancel it.
 */
package com.dalvevel.tony.smarthouse.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dalvevel.tony.smarthouse.R;

public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog createDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
