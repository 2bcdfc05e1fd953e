// Stand-in for the Radaee PDF SDK's Global: the engine set-up (there is no native engine to load).
package com.radaee.pdf

import android.content.Context

object Global {
    @JvmStatic
    fun Init(context: Context) {}
}
