/*
 * Robolectric shadow of StorageManager that puts every path on the default internal volume and
 * reports allocatable bytes from a test's value or the real disk.
 */
package com.pelvimex.android

import android.os.storage.StorageManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowStorageManager
import java.io.File
import java.util.UUID

/** The phone's app storage: the internal volume, with the disk's free space unless a test sets [free]. */
@Implements(StorageManager::class)
class DeviceStorage : ShadowStorageManager() {
    @Implementation
    fun getUuidForPath(path: File): UUID = StorageManager.UUID_DEFAULT

    /**
     * Without free set, the usable space of the disk under the app's filesDir is reported.
     */
    @Implementation
    fun getAllocatableBytes(uuid: UUID): Long = free ?: RuntimeEnvironment.getApplication().filesDir.usableSpace

    companion object {
        /**
         * Static, so a value set in one test stays for later tests until set back to null.
         */
        var free: Long? = null
    }
}
