package com.pelvimex.android.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

suspend fun setImageCoroutine(imagePath: String, activity: PdfActivity, i: Int) {
    val deferred = CoroutineScope(Dispatchers.IO).async {
        PdfDownloadCoroutine(imagePath, activity, i)
    }
    // Suspends until the download finishes, so the main-thread image set never runs before it.
    deferred.await()
    CoroutineScope(Dispatchers.Main).launch {
        setImageOnMain(activity, i, imagePath)
    }
}
