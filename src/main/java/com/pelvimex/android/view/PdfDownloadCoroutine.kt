/*
 * Builds a remote URL and a cache file path for the PDF at the given position of the shared
 * date-state list. It downloads the file only when that path does not already exist.
 */
package com.pelvimex.android.view

import com.pelvimex.android.CApplication
import java.io.File
import app.util.CacheFolder
import app.util.CommonUtils

class PdfDownloadCoroutine constructor(
    private var pdfDate: String,
    private var pdfActivity: PdfActivity,
    private var position: Int
    ) {

    fun pdfDownload() {

        // pdfDate is cut by index, so an eight-character value splits into parts of 4, 2 and 2
        // characters. A string shorter than six characters throws StringIndexOutOfBoundsException.
        val year = pdfDate.substring(0, 4)
        val month = pdfDate.substring(4, 6)
        val day = pdfDate.substring(6)

        var downloadUrl = StringBuilder("https://nrimg.news.example/data/site/data/pdf_dir/${year}/${month}/${day}/")
        val savePath = CommonUtils.getDirectory(pdfActivity.mContext, CacheFolder.EPAPER, pdfDate) + "/"

        downloadUrl.append("/pdf/")
        downloadUrl.append(CApplication.PdfDateState.list?.get(position)?.id)
        downloadUrl.append(".PDF")

        val downloadFolder = StringBuilder(savePath)

        // The same list entry's id names both the remote file and the local file, so a cached copy
        // is matched by id.
        downloadFolder.append(CApplication.PdfDateState.list?.get(position)?.id)
        downloadFolder.append(".PDF")

        val folder = downloadFolder.toString()

        val file = File(folder)

        // An existing file is reused as is, and its content is not checked.
        if(!file.exists()) {
            CommonUtils.saveFileFromURL(
                downloadUrl.toString(),
                folder, true
            )
        }

    }
}
