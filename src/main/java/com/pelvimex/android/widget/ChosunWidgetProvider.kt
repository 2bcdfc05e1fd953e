/*
 * Drives a home-screen widget that shows downloaded live-blog entries in a list. onUpdate
 * downloads entries on the IO dispatcher, then updateWidgets builds a RemoteViews for each widget
 * id, hands the entries in a Bundle to ChosunWidgetService for the list rows, and wires three
 * click targets. Refresh clicks and list taps return as broadcasts to onReceive: refresh reruns
 * onUpdate for the ids carried in the intent, and a tap opens MainActivity with the row's extras.
 */
package com.pelvimex.android.widget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import app.article.model.LiveBlogEntry
import app.download.DataDownload
import app.util.DateUtils
import app.util.CommonUtils as DeviceUtils
import app.util.WidgetConstants
import com.pelvimex.android.R
import com.pelvimex.android.R.id as ViewIds
import com.pelvimex.android.view.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implementation of App Widget functionality.
 */
class ChosunWidgetProvider : AppWidgetProvider() {

    /**
     * Set in onUpdate and read inside the coroutine for the download and in updateWidgets for the
     * tablet string.
     */
    var mContext: Context? = null

    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        mContext = context
        // The download runs off the main thread, and the widget updates are then pushed from the
        // same background coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            val dataDownload = DataDownload()
            val items = dataDownload.downloadSectionForWidget(mContext)

            // There may be multiple widgets active, so update all of them
            updateWidgets(context, appWidgetManager, appWidgetIds, items as ArrayList<LiveBlogEntry>?)
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(
                appWidgetIds[0], ViewIds.widget_listview)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?, manager: AppWidgetManager?,
        appWidgetId: Int, newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, manager, appWidgetId, newOptions)
    }

    @SuppressLint("WrongConstant", "UnspecifiedImmutableFlag")
    private fun updateWidgets(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray, items: ArrayList<LiveBlogEntry>?
    ) {

        for (appWidgetId in appWidgetIds) {
            // Construct the RemoteViews object, associate RemoteViewsService with the RemoteViews and set EmptyView
            val rv = RemoteViews(context.packageName, R.layout.chosun_widget)
            rv.setEmptyView(ViewIds.widget_listview, ViewIds.empty_view)

            // On tablets the empty view's text is replaced with the not-supported message, while
            // the list adapter is still set below.
            if (DeviceUtils.isTablet(context)) {
                rv.setTextViewText(com.pelvimex.android.R.id.empty_view,
                    mContext?.resources?.getString(com.pelvimex.android.R.string.widget_not_supported_on_tablet))
            }

            rv.setTextViewText(ViewIds.date_updated, "Updated " + DateUtils.setDateAMPM())

            val di = Intent(context,ChosunWidgetService::class.java)
            di.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            val bed = Bundle()
            bed.putParcelableArrayList(WidgetConstants.DATA, items)
            di.putExtra(WidgetConstants.BUNDLE, bed)
            // Encoding the intent, extras included, into its data URI makes the intents for
            // different widget ids unequal under Intent.filterEquals, so the host binds a separate
            // factory per widget instead of reusing one.
            di.data = Uri.parse(di.toUri(Intent.URI_INTENT_SCHEME))
            rv.setRemoteAdapter(ViewIds.widget_listview,di)

            // Initiate refresh
            val refreshIntent = Intent(context,ChosunWidgetProvider::class.java)
            refreshIntent.action = REFRESH_WIDGET_ACTION
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            refreshIntent.putExtra("appWidgetIds", appWidgetIds)
            // With request code 0 for every PendingIntent, the unique data URI is what keeps each
            // widget's refresh PendingIntent from matching another widget's.
            refreshIntent.data = Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME))

            val chosunIntent = Intent(context,ChosunWidgetProvider::class.java)
            chosunIntent.action = LIST_ITEM_CLICKED_ACTION
            chosunIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // The data is taken from the service intent's URI, which is already unique per widget
            // id.
            chosunIntent.data = Uri.parse(di.toUri(Intent.URI_INTENT_SCHEME))

            val chosunTouchIntent = Intent(Intent.ACTION_MAIN)
            chosunTouchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            val cn = ComponentName(context, MainActivity::class.java)
            chosunTouchIntent.component = cn

            val chosunPendingIntent: PendingIntent
            val refreshPendingIntent: PendingIntent
            val chosunTouchPendingIntent: PendingIntent
            
            // From Android 12 a mutability flag is required; the list template is mutable so the
            // host can fill in each row's extras, and the other two are immutable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                refreshPendingIntent = PendingIntent.getBroadcast(
                    context, 0, refreshIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                chosunPendingIntent = PendingIntent.getBroadcast(
                    context, 0,
                    chosunIntent, PendingIntent.FLAG_MUTABLE
                )
                chosunTouchPendingIntent = PendingIntent.getActivity(
                    context, 0,
                    chosunTouchIntent, PendingIntent.FLAG_IMMUTABLE
                )

            } else {
                // On older versions FLAG_UPDATE_CURRENT makes a matching existing PendingIntent
                // take this intent's extras.
                refreshPendingIntent = PendingIntent.getBroadcast(
                    context, 0, refreshIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                chosunPendingIntent = PendingIntent.getBroadcast(
                    context, 0,
                    chosunIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                chosunTouchPendingIntent = PendingIntent.getActivity(
                    context, 0,
                    chosunTouchIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            rv.setOnClickPendingIntent(ViewIds.refresh_button, refreshPendingIntent)
            // Each row supplies a fill-in intent that is merged into this template and delivered
            // to onReceive as LIST_ITEM_CLICKED_ACTION.
            rv.setPendingIntentTemplate(ViewIds.widget_listview, chosunPendingIntent)
            rv.setOnClickPendingIntent(ViewIds.chosun_icon, chosunTouchPendingIntent)

            appWidgetManager.updateAppWidget(appWidgetId, rv)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class dispatches the standard widget broadcasts, including APPWIDGET_UPDATE to
        // onUpdate, before the custom actions below are handled.
        super.onReceive(context, intent)

        when (intent.action) {
            REFRESH_WIDGET_ACTION -> {
                // Ids come from the refresh intent's extra; a missing or empty array makes the
                // refresh do nothing.
                val appWidgetIds = intent.getIntArrayExtra("appWidgetIds")
                if (appWidgetIds != null && appWidgetIds.isNotEmpty()) {
                    val appWidgetManager = AppWidgetManager.getInstance(context)

                    onUpdate(context, appWidgetManager, appWidgetIds)
                }
            }

            LIST_ITEM_CLICKED_ACTION -> {
                val openIntent = Intent(context, MainActivity::class.java)

                val bundle = intent.extras
                if (bundle != null) openIntent.putExtras(bundle)

                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK
                // replaces any existing task of the app.
                openIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivity(openIntent)
            }

            // This value equals the system update action, so super.onReceive has already run
            // onUpdate; here every instance of this provider also gets its list data marked
            // changed.
            ACTION_WIDGET_UPDATE -> {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val componentName = ComponentName(context, ChosunWidgetProvider::class.java)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
                    ViewIds.widget_listview)
            }
        }
    }

    companion object {
        private val TAG: String = ChosunWidgetProvider::class.java.simpleName

        const val REFRESH_WIDGET_ACTION = "REFRESH_WIDGET_ACTION"
        const val LIST_ITEM_CLICKED_ACTION = "LIST_ITEM_CLICKED_ACTION"
        const val ACTION_WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE"
    }
}
