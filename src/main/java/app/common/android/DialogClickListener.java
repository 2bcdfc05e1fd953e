/*
 * Tells the given DialogController that its dialog was closed on any button click, whichever
 * button index is passed.
 */
package app.common.android;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DialogController controller;

    public DialogClickListener(DialogController dialogController) {
        this.controller = dialogController;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.controller.onDialogClosed();
    }
}
