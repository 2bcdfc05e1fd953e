/*
 * Acts on the shared download flag. When it is true, the PDF is shown again at the activity's
 * current page number. When it is false, a long network-error toast is shown.
 */
package com.pelvimex.android.view

import android.widget.Toast
import com.pelvimex.android.R
import kotlin.jvm.internal.Ref

class DownloadResultHandler constructor(
    private var downloaded: Ref.BooleanRef,
    private var pdfActivity: PdfActivity
) {

    fun checkDownloadResult() {
        if (downloaded.element) {

            pdfActivity.setPdf(pdfActivity.mPageNumber)

        } else {
            Toast.makeText(
                pdfActivity.baseContext,
                R.string.msg_error_network,
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
