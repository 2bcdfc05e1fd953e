/*
 * When isRefresh is true, resets the refresh flag and indicator and empties the container;
 * showArticle then runs in both cases.
 */
package com.pelvimex.android.view

suspend fun ArticleActivityRefreshCoroutine(
    isRefresh: Boolean,
    activity: ArticleActivity
) {
    if (isRefresh) {
        activity.mIsRefresh = false
        activity.mRefresh.isRefreshing = false
        if (activity.container.childCount > 0) {
            activity.container.removeAllViews()
        }
    }
    activity.showArticle()
}
