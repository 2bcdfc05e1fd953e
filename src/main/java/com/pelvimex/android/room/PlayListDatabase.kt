/*
 * Room database storing AudioItem rows in a file named "playList", with PlayListConverters mapping
 * column types. getInstance lazily builds one shared instance and returns it on later calls.
 * destroyInstance clears the cached reference, so the next call builds a new one.
 */
package com.pelvimex.android.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import converter.PlayListConverters
import app.audio.dao.AudioItemDao
import app.article.model.AudioItem

@Database(entities = [AudioItem::class], version = 1, exportSchema = false)
@TypeConverters(PlayListConverters::class)
abstract class PlayListDatabase : RoomDatabase() {

    abstract fun playListDao() : AudioItemDao

    companion object {
        private var INSTANCE : PlayListDatabase? = null

        fun getInstance(context: Context) : PlayListDatabase? {
            if(INSTANCE == null){
                synchronized(PlayListDatabase::class){
                    // The application context is used so the cached database does not hold on to
                    // an Activity.
                    INSTANCE = Room.databaseBuilder(context.applicationContext,
                        PlayListDatabase::class.java, "playList")
                        .build()
                }
            }
            
            return INSTANCE
        }

        fun destroyInstance(){
            INSTANCE = null
        }
    }
}
