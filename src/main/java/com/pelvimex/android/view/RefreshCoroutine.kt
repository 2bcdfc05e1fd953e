/*
 * Delegates to PdfActivity.mainRefresh and adds no work of its own.
 */
package com.pelvimex.android.view

class RefreshCoroutine constructor(private var pdfActivity: PdfActivity) {

    fun refresh() {
        pdfActivity.mainRefresh()
    }
}
