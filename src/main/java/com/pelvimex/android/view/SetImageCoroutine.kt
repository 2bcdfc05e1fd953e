package com.pelvimex.android.view

class SetImageCoroutine constructor(
    private var pdfActivity: PdfActivity,
    private var position: Int,
    private var pdfDate: String
    ) {

    fun setImage() {
        // Passes position and pdfDate unchanged to the activity's two-argument setPdf.
        pdfActivity.setPdf(position, pdfDate)
    }
}
