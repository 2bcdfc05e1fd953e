// Stand-in for the Radaee PDF SDK's Document and Page: opens a file that is a PDF by its header;
// parses and renders nothing.
package com.radaee.pdf

import java.io.File

class Document {
    private var path: String? = null

    /** 0 when [path] holds a PDF, -1 when the file is missing, -3 when it is damaged or no PDF. */
    fun Open(path: String, password: String?): Int {
        // The password is ignored; the library uses it to open an encrypted document.
        val file = File(path)
        if (!file.isFile) return -1
        val header = ByteArray(4)
        val read = file.inputStream().use { it.read(header) }
        if (read != 4 || String(header, Charsets.US_ASCII) != "%PDF") return -3
        this.path = path
        return 0
    }

    fun IsOpened() = path != null

    fun GetPage0() = Page()

    fun Close() {
        path = null
    }
}

/** A page of a Document; nothing is loaded for it, so closing it frees nothing. */
class Page {
    fun Close() {}
}
