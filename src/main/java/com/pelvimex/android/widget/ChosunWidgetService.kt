/*
 * Supplies the widget list's row factory, rebuilding the entry list from the Bundle that the
 * provider put in the service intent.
 */
package com.pelvimex.android.widget

import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.widget.RemoteViewsService
import app.article.block.WidgetRemoteViewsFactory
import app.article.model.LiveBlogEntry
import app.util.WidgetConstants

class ChosunWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        val extras: Bundle? = intent.getBundleExtra(WidgetConstants.BUNDLE)
        // A missing bundle or list yields null, which is passed to the factory as is.
        val items: ArrayList<LiveBlogEntry>? =
            extras?.getParcelableArrayList<LiveBlogEntry>(WidgetConstants.DATA)
        return WidgetRemoteViewsFactory(baseContext, items)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

    companion object {
        val TAG: String = ChosunWidgetService::class.java.simpleName
    }
}
