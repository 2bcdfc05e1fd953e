/*
 * Receives the broadcast sent after the user picks a share target and passes that choice, then the
 * shared link, to the listener held by ShareManager.
 */
package linkshare

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import sharing.Logger
import sharing.ShareManager
import shareurl.ShareUrlProvider

class LinkShareReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val clickedComponent =
            intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
        Logger.v("Intent: $intent")
        Logger.v("Clicked component: $clickedComponent")
        // The channel is sent as the chosen component's string form; when no listener is
        // registered, neither callback runs and the broadcast is only logged.
        ShareManager.getInstance().linkShareListenerCallback?.onChannelSelected(clickedComponent.toString())
        ShareManager.getInstance().linkShareListenerCallback?.onLinkShareResponse(ShareUrlProvider.sharedURL, null)
    }

}
