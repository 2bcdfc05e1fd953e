/*
 * Room access to the play list. getAll is LiveData ordered by pos, so observers get the new list
 * after each write.
 */
package app.audio.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.article.model.AudioItem

/**
 * Play list rows. Inserts replace a row with the same metadata_id.
 */
@Dao
interface AudioItemDao {

    @Query("SELECT * FROM AudioItem ORDER BY pos")
    fun getAll(): LiveData<List<AudioItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: AudioItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg items: AudioItem)

    /**
     * Deletes every row at that position; later positions are not shifted up.
     */
    @Query("DELETE FROM AudioItem WHERE pos = :pos")
    fun deleteByPos(pos: Int)

    /**
     * Shifts all rows one place down, for example 0,1,2 become 1,2,3, which frees position 0.
     */
    @Query("UPDATE AudioItem SET pos = pos + 1")
    fun updatePosPlusOne()

    /**
     * Every row with this link goes to position 0.
     */
    @Query("UPDATE AudioItem SET pos = 0 WHERE link = :link")
    fun updateLinkPosZero(link: String)

    @Query("DELETE FROM AudioItem")
    fun deleteAll()

    @Query("DELETE FROM AudioItem WHERE metadata_id IN (:metaIds)")
    fun deleteByMetaIds(metaIds: List<String>)
}
