package app.db

import android.annotation.SuppressLint
import androidx.sqlite.db.SupportSQLiteDatabase

// Direct SQL execution is not supported; transactions are never reported as active.
object SqliteCompat {
    /**
     * Arguments, including a null database, are ignored, and every call throws.
     */
    @JvmStatic
    fun execSql(db: SupportSQLiteDatabase?, sql: String, @SuppressLint("ArrayReturn") params: Array<Any?>?) {
        throw UnsupportedOperationException()
    }

    @JvmStatic
    fun inTransaction(db: SupportSQLiteDatabase?): Boolean {
        return false
    }
}
