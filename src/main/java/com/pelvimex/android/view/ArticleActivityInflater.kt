/*
 * Singleton function object that inflates ActivityArticleBinding, usable wherever a
 * LayoutInflater-to-binding function is expected.
 */
package com.pelvimex.android.view

import android.view.LayoutInflater
import app.binding.ActivityArticleBinding

object ArticleActivityInflater : (LayoutInflater) -> ActivityArticleBinding {
        override fun invoke(inflater: LayoutInflater): ActivityArticleBinding {
            return ActivityArticleBinding.inflate(inflater)
        }
    }
