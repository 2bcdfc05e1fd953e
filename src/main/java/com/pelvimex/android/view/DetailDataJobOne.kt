/*
 * Delegates to PdfActivity.downloadPageImages from DownloadPastDataCoroutine's first launched job.
 */
package com.pelvimex.android.view

class DetailDataJobOne constructor(private var pdfActivity: PdfActivity) {

    fun downloadPageImages() {
        pdfActivity.downloadPageImages()
    }
}
