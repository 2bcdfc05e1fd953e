/*
 * Shows a notice about opening the PDF in another app. Confirming dismisses the notice and
 * finishes the hosting activity; cancel and close only dismiss it. The context must be a
 * PdfActivity, because the confirm path casts it to one.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.pelvimex.android.R
import com.pelvimex.android.view.PdfActivity

class PdfInfoDialog(
    private var context: Context
) {

    //pdf 다른 앱 연결 파일 안내 팝업창
    fun show(){
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.pdf_dialog)
        dialog.show()

        val confirmButton: TextView = dialog.findViewById(R.id.dialog_confirm_btn)
        val cancelButton: TextView = dialog.findViewById(R.id.dialog_cancel_btn)
        val closeBtn: Button = dialog.findViewById(R.id.dialog_close_btn)


        confirmButton.setOnClickListener(ExitListener(dialog, this))
        cancelButton.setOnClickListener(DismissListener(dialog))
        closeBtn.setOnClickListener(CloseListener(dialog))
    }

    /**
     * Keeps the owning PdfInfoDialog so the click can reach its context.
     */
    private class ExitListener(
        private val dialog: Dialog,
        private val pdfInfoDialog: PdfInfoDialog
    ): View.OnClickListener {
        override fun onClick(view: View) {
            // Dismissing before finish keeps the dialog window from outliving the activity.
            dialog.dismiss()
            (pdfInfoDialog.context as PdfActivity).finish()
        }
    }

    private class DismissListener(private val dialog: Dialog): View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    private class CloseListener(private val dialog: Dialog): View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }


}
