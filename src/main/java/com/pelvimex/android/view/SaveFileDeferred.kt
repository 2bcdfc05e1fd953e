/*
 * Calls CommonUtils.saveFileFromURL with false as its third argument and returns its Boolean as
 * the download outcome.
 */
package com.pelvimex.android.view

import app.util.CommonUtils

class SaveFileDeferred constructor(
    private var downloadUrl: String,
    private var savePath: String
) {

    fun saveFileDeferred(): Boolean {

        return CommonUtils.saveFileFromURL(
            downloadUrl,
            savePath,
            false
        )
    }
}
