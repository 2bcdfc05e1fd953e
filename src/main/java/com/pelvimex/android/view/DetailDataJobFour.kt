/*
 * Delegates to PdfActivity.downloadPageXmls from DownloadPastDataCoroutine's last launched job.
 */
package com.pelvimex.android.view

class DetailDataJobFour constructor(private var pdfActivity: PdfActivity) {

    fun downloadTextBlockXmls() {
        pdfActivity.downloadPageXmls()
    }
}
