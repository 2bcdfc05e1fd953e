package app.util

import java.io.IOException
import java.io.InputStream

class StreamUtils {
    companion object {
        @JvmField
        val tag = StreamUtils::class.java.simpleName

        fun inputStreamToString(inputStream: InputStream): String? {

            try {
                // Reads only as many bytes as available() reports, in one read call, and decodes
                // them with the platform default charset.
                val bytes = ByteArray(inputStream.available())
                inputStream.read(bytes, 0, bytes.size)
                return String(bytes)
            } catch (e: IOException) {
                // 읽기에 실패하면 null 반환
            }
            return null
        }
    }
}
