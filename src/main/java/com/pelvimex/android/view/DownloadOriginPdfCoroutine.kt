/*
 * Downloads one PDF off the main thread and then reports the outcome on the main thread.
 * SaveFileDeferred runs on the IO dispatcher, and its Boolean is awaited. The result is written
 * into the shared BooleanRef, and DownloadResultHandler then reads that flag.
 */
package com.pelvimex.android.view

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class DownloadOriginPdfCoroutine constructor(
    private var downloaded: Ref.BooleanRef,
    private var downloadUrl: String,
    private var savePath: String,
    private var pdfActivity: PdfActivity
) {

    suspend fun downloadOriginPdf() {

        val downloadPdfDeferred = CoroutineScope(Dispatchers.IO).async {
            SaveFileDeferred(downloadUrl, savePath).saveFileDeferred()
        }

        val isDownloaded = downloadPdfDeferred.await()
        // The result is shared with the caller through the reference
        downloaded.element = isDownloaded

        // The flag must be set before this switch, because the handler reads only
        // downloaded.element and not the awaited value.
        withContext(Dispatchers.Main) {
            DownloadResultHandler(downloaded, pdfActivity).checkDownloadResult()
        }
    }
}
