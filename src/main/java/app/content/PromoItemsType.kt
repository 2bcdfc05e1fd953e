package app.content

import h8.c_2

/**
 * Both fields are Any?, so callers must check the runtime type.
 */
data class PromoItemsType(
    @c_2("duration")
    val duration: Any?,
    @c_2("type")
    val type: Any?
)
