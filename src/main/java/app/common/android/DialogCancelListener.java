/*
 * Tells the given DialogController that its dialog was closed whenever the dialog is cancelled.
 */
package app.common.android;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogController controller;

    public DialogCancelListener(DialogController dialogController) {
        this.controller = dialogController;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.controller.onDialogClosed();
    }
}
