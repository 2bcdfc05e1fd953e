/*
 * Retrofit callback that replaces the LNB menu, in memory and in prefs as version plus Gson JSON,
 * only when the fetched version is higher. An unsuccessful response, null body or network failure
 * keeps the current menu.
 */
package com.pelvimex.android.view

import com.pelvimex.android.CApplication
import app.article.model.LnbMenu
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LnbMenuCallback : Callback<LnbMenu> {
    override fun onResponse(call: Call<LnbMenu>, response: Response<LnbMenu>) {
        if (response.isSuccessful) {
            val lnbmenu = response.body()
            lnbmenu?.let {
                // Versions compare as integers, so a fetched "12" beats a stored "9" even though a
                // string comparison would not.
                val xmlVersion = it.version.toInt()
                if (xmlVersion > CApplication.lnbMenu.version.toInt()) {
                    CApplication.lnbMenu = it
                    CApplication.prefs!!.lnbVersion = it.version
                    CApplication.prefs!!.lnbJson = Gson().toJson(it)
                }
            }
        }
    }

    override fun onFailure(call: Call<LnbMenu>, t: Throwable) {
        //변경하지 않음
    }
}
