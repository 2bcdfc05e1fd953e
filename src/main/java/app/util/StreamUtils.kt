package app.util

import java.io.IOException
import java.io.InputStream

class StreamUtils {
    companion object {
        @JvmField
        val tag = StreamUtils::class.java.simpleName

        fun inputStreamToString(inputStream: InputStream): String? {

            try {
                // Reads every byte until the end of the stream, and decodes
                // them with the platform default charset.
                val bytes = inputStream.readBytes()
                return String(bytes)
            } catch (e: IOException) {
                // 읽기에 실패하면 null 반환
            }
            return null
        }
    }
}
