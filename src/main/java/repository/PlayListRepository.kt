/*
 * Wraps the Room play list DAO: reads come back as the DAO's LiveData, while each change is
 * wrapped by write and queued on the companion's single thread executor, so callers return at once
 * and are never told when a write has finished.
 */
package repository

import android.app.Application
import androidx.lifecycle.LiveData
import app.article.model.AudioItem
import com.pelvimex.android.room.PlayListDatabase
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Play list access for the view models. Writes run on one background thread shared by every
 * repository, in the order they were called, so a delete or shift finishes before the insert that
 * follows it. getAll's LiveData is filled by Room off the main thread.
 */
class PlayListRepository(application: Application) {

    /**
     * The !! throws if PlayListDatabase.getInstance returns null.
     */
    private val dao = PlayListDatabase.getInstance(application)!!.playListDao()

    fun getAll(): LiveData<List<AudioItem>> = dao.getAll()

    fun insert(audioItem: AudioItem) = write { dao.insert(audioItem) }

    fun insertAll(vararg audioItems: AudioItem) = write { dao.insertAll(*audioItems) }

    /** Removes the row at play list position [position]. */
    fun updateFullDelete(position: Int) = write { dao.deleteByPos(position) }

    /** Moves every row one place down, freeing position 0. */
    fun updatePosPlusOne() = write { dao.updatePosPlusOne() }

    fun updateLinkPosZero(link: String) = write { dao.updateLinkPosZero(link) }

    fun allDelete() = write { dao.deleteAll() }

    fun deleteCheckItem(metaIdList: List<String>) = write { dao.deleteByMetaIds(metaIdList) }

    private fun write(task: () -> Unit) {
        writer.execute(task)
    }

    companion object {
        /**
         * Kept in the companion, so every instance feeds this one queue.
         */
        private val writer: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
