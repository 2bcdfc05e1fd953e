/*
 * Starts four download jobs at once in the caller's scope, each forwarding to one PdfActivity
 * method.
 */
package com.pelvimex.android.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DownloadPastDataCoroutine constructor(private var pdfActivity: PdfActivity) {

    fun downloadPastData(scope: CoroutineScope): Job {

        scope.launch {

            DetailDataJobOne(pdfActivity).downloadPageImages()
        }

        scope.launch {

            DetailDataJobTwo(pdfActivity).downloadThumbnails()
        }

        scope.launch {

            DetailDataJobThree(pdfActivity).downloadSelectedPdfs()
        }

        // Only this fourth job is returned, so joining it does not wait for the other three, which
        // run independently.
        return scope.launch {

            DetailDataJobFour(pdfActivity).downloadTextBlockXmls()
        }
    }
}
