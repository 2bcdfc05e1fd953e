package app.content

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields are Any?, so callers must check the runtime type.
 */
data class PromoItemsType(
    @c_2("duration")
    val duration: Any?,
    @c_2("type")
    val type: Any?
)
