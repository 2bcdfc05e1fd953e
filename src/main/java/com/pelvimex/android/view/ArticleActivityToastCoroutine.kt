/*
 * Shows a short toast with the have_not_article message, then finishes the given ArticleActivity.
 */
package com.pelvimex.android.view

import android.widget.Toast
import com.pelvimex.android.R

suspend fun ArticleActivityToastCoroutine(
    activity: ArticleActivity
) {
    Toast.makeText(
        activity.context,
        R.string.have_not_article,
        Toast.LENGTH_SHORT
    ).show()
    activity.finish()
}
