/*
 * Delegates to PdfActivity.downloadThumbnails from DownloadPastDataCoroutine's second launched
 * job.
 */
package com.pelvimex.android.view

class DetailDataJobTwo constructor(private var pdfActivity: PdfActivity) {

    fun downloadThumbnails() {
        pdfActivity.downloadThumbnails()
    }
}
