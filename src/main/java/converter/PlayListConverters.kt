/*
 * Lets Room keep a VideoInfo column as Gson JSON text and read it back; null stays null in both
 * directions.
 */
package converter

import androidx.room.TypeConverter
import app.article.model.VideoInfo
import com.google.gson.Gson

/**
 * Stores an AudioItem's VideoInfo as its JSON text.
 */
class PlayListConverters {

    @TypeConverter
    fun fromVideoInfo(videoInfo: VideoInfo?): String? = videoInfo?.let { Gson().toJson(it) }

    @TypeConverter
    fun toVideoInfo(json: String?): VideoInfo? = json?.let { Gson().fromJson(it, VideoInfo::class.java) }
}
