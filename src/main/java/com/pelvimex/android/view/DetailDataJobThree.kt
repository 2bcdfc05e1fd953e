/*
 * Delegates to PdfActivity.downloadSelectedPdfs from DownloadPastDataCoroutine's third launched
 * job.
 */
package com.pelvimex.android.view

class DetailDataJobThree constructor(private var pdfActivity: PdfActivity) {

    fun downloadSelectedPdfs() {
        pdfActivity.downloadSelectedPdfs()
    }
}
