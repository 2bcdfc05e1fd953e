/*
 * Receives the exit dialog's two button clicks, each delivered after the dialog has dismissed.
 */
package app.exitdialog;

public interface ExitDialogListener {
	public void onLeftClicked();
	public void onRightClicked();
}
