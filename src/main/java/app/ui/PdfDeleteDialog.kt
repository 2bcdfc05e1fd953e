/*
 * Shows a confirmation dialog that reports how much space stored past PDF data uses, and deletes
 * that data on confirm. show builds and sizes the window. bindDialog measures the epaper cache
 * folder and a pdfPastDateInfo.json file, formats each in megabytes, shows their sum and wires the
 * buttons. Confirming deletes the folder and the file, resets the PDF preferences and dismisses
 * the dialog. Cancel and close only dismiss it.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.util.CacheFolder
import app.util.CommonUtils
import com.pelvimex.android.R
import java.io.File
import java.util.Locale

class PdfDeleteDialog(
    private var context: Context
) {

    //지난 pdf 관련 저장된 데이터 삭제 팝업창
    fun show() {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_pdf_delete_data)

        // Tablets get a fixed width of 328 dp; phones fill the screen width.
        if (CommonUtils.isTablet(context)) {
            dialog.window?.setLayout(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 328f, context.resources.displayMetrics).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        } else {
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }

        bindDialog(dialog)

        dialog.show()
    }

    private fun bindDialog(dialog: Dialog) {
        val pdfDeleteMsgTv: TextView = dialog.findViewById(R.id.tv_dialog_msg)
        val deleteDataButton: TextView = dialog.findViewById(R.id.dialog_confirm_btn)
        val cancelDataButton: TextView = dialog.findViewById(R.id.dialog_cancel_btn)
        val closeBtn: Button = dialog.findViewById(R.id.dialog_close_btn)

        //파일들 크기 계산하여 알맞게 용량 보여주기
        val cacheFile = File(CommonUtils.getDirectory(context, CacheFolder.EPAPER, null) + "/")
        val pdfPastDateInfoFile =
            File(CommonUtils.getBaseDirectory(context) + "/pdfPastDateInfo.json")

        // Each size is rounded to one decimal place before the two are added. For example, 1.26 MB
        // and 0.04 MB show as 1.3 + 0.0 = 1.3.
        val pastPdfSize = formatMegabytes(calculateSize(cacheFile).toString())
        val pdfPastDateInfoJsonSize = formatMegabytes(calculateSize(pdfPastDateInfoFile).toString())
        val totalCurrentDataSize: Float = pastPdfSize.toFloat() + pdfPastDateInfoJsonSize.toFloat()

        pdfDeleteMsgTv.text = context.resources.getString(
            R.string.pdf_delete_data_dialog_msg,
            totalCurrentDataSize.toString()
        )

        deleteDataButton.setOnClickListener(
            DeleteConfirmListener(
                cacheFile,
                pdfPastDateInfoFile,
                this,
                dialog
            )
        )
        cancelDataButton.setOnClickListener(CancelListener(dialog))
        closeBtn.setOnClickListener(CloseListener(dialog))
    }

    private fun formatMegabytes(size: String): String {
        // Divides by 1,048,576 bytes per megabyte, so 3,670,016 bytes gives "3.5". Locale.US keeps
        // a dot as the decimal separator, which the later toFloat parse needs.
        val sizeInMegabytes = size.toDouble() / (1024 * 1024) //M
        val roundedSize = String.format(Locale.US, "%.1f", sizeInMegabytes)
        return roundedSize
    }

    /**
     * Holds the owning PdfDeleteDialog so the click can reach its private clearPdfPreferences.
     */
    private class DeleteConfirmListener(
        private val file: File,
        private val pastDateFile: File,
        private val pdfDeleteDialog: PdfDeleteDialog,
        private val dialog: Dialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // The order is: remove the cache folder tree, then the json file, then reset the
            // preferences, and close the dialog only after all three.
            CommonUtils.deleteDirectory(file)
            pastDateFile.delete()
            pdfDeleteDialog.clearPdfPreferences()
            dialog.dismiss()
        }
    }

    /**
     * Stores a marker string under PDF_DATE instead of removing the key, and clears the
     * full-download flag. commit writes the change synchronously before returning.
     */
    private fun clearPdfPreferences() {
        val sharedPreferences = context.getSharedPreferences("Pref", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("PDF_DATE", "data deleted")
        editor.putBoolean("PDF_FULL_DOWNLOAD", false)
        editor.commit()
    }

    private class CancelListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    private class CloseListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    /**
     * Adds up file lengths recursively through directories. A plain file returns its own length,
     * and a path that does not exist falls to file.length(), which returns 0.
     */
    private fun calculateSize(file: File): Long {
        var size: Long = 0
        if (file.exists() && file.isDirectory) {
            val files = file.listFiles()
            for (subFile in files) {
                size += calculateSize(subFile)
            }
        } else {
            size = file.length()
        }
        return size
    }
}
