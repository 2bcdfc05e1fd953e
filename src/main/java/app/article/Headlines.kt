package app.article

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both strings are non-null and have no defaults, so both are required.
 */
data class Headlines(
    @c_2("basic")
    val basic: String,
    @c_2("mobile")
    val mobile: String
)
