/*
 * Delegates to PdfActivity.downloadPastDateInfo and adds no work of its own.
 */
package com.pelvimex.android.view

class DownloadInfoXmlCoroutine constructor(private var pdfActivity: PdfActivity) {

    fun downloadInfoXml() {
        pdfActivity.downloadPastDateInfo()
    }
}
