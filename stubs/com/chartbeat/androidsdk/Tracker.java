// Stand-in for the Chartbeat Android SDK's Tracker: keeps the tracked view, its metadata and the
// user's state in memory and sends nothing (no analytics service is rebuilt here).
package com.chartbeat.androidsdk;

import android.content.Context;

public final class Tracker {
    private static String accountId, domain, subdomain, sections, authors, zones;
    private static String viewId, viewTitle, referrer, pushReferrer;
    private static String userType = "new";
    private static long lastInteraction;

    private Tracker() {}

    public static synchronized void setupTracker(String accountId, String domain, Context context) {
        Tracker.accountId = accountId;
        Tracker.domain = domain;
    }

    /** Starts a new view; a pending push referrer becomes its referrer. */
    public static synchronized void trackView(Context context, String viewId, String viewTitle) {
        Tracker.viewId = viewId;
        Tracker.viewTitle = viewTitle;
        referrer = pushReferrer;
        pushReferrer = null;
        lastInteraction = System.currentTimeMillis();
    }

    public static synchronized void setDomain(String domain) { Tracker.domain = domain; }
    public static synchronized void setSubdomain(String subdomain) { Tracker.subdomain = subdomain; }
    public static synchronized void setSections(String sections) { Tracker.sections = sections; }
    public static synchronized void setAuthors(String authors) { Tracker.authors = authors; }
    public static synchronized void setZones(String zones) { Tracker.zones = zones; }
    public static synchronized void setUserAnonymous() { userType = "anonymous"; }
    public static synchronized void setUserLoggedIn() { userType = "loggedIn"; }
    public static synchronized void setPushReferrer(String referrer) { pushReferrer = referrer; }

    public static synchronized void userInteracted() {
        if (viewId != null) lastInteraction = System.currentTimeMillis();
    }

    /** Ends the view with this id; another id leaves the current view running. */
    public static synchronized void userLeftView(String viewId) {
        if (viewId != null && viewId.equals(Tracker.viewId)) Tracker.viewId = null;
    }

    public static synchronized String getViewId() { return viewId; }
    public static synchronized String getUserType() { return userType; }
}
