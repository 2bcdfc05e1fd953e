/*
 * On every bind, walks the ContextWrapper chain from the preference's context up to the
 * TabletSettingActivity and hands it this row's switch, so the activity works the switch itself.
 */
package com.pelvimex.android.preference

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.pelvimex.android.R
import com.pelvimex.android.view.tablet.TabletSettingActivity

/**
 * The breaking-news row of the tablet settings (R.xml.pref_notification): each bind hands the
 * switch it shows to TabletSettingActivity, whose context the preference's context wraps.
 */
class BreakingNewsNotificationPreferenceView(context: Context?, attrs: AttributeSet?) : Preference(context, attrs) {
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        var activity = context
        // Every context before the activity must be a ContextWrapper for the walk to reach it.
        while (activity !is TabletSettingActivity) activity = (activity as ContextWrapper).baseContext
        activity.setBreakingNewsSwitch(holder.findViewById(R.id.breakingnews_switch) as SwitchCompat)
    }
}
