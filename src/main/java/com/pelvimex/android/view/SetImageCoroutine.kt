/*
 * Makes sure a page's PDF is cached, then displays it. The top-level function runs
 * PdfDownloadCoroutine on the IO dispatcher and awaits it. It then launches SetImageCoroutine on
 * the main dispatcher to call PdfActivity.setPdf.
 */
package com.pelvimex.android.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SetImageCoroutine constructor(
    private var pdfActivity: PdfActivity,
    private var position: Int,
    private var pdfDate: String
    ) {

    fun setImage() {
        pdfActivity.setPdf(position, pdfDate)
    }
}

suspend fun setImageCoroutine(pdfDate: String, activity: PdfActivity, position: Int) {
    val deferred = CoroutineScope(Dispatchers.IO).async {
        PdfDownloadCoroutine(pdfDate, activity, position).pdfDownload()
    }
    deferred.await()
    // This launch is not awaited, so the suspend function returns before setPdf runs.
    CoroutineScope(Dispatchers.Main).launch {
        SetImageCoroutine(activity, position, pdfDate).setImage()
    }
}
