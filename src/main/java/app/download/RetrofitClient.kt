/*
 * Builds a Retrofit instance for the given base URL and creates the RetrofitCallBack service from
 * it, exposing both through mutable properties.
 */
package app.download

import com.pelvimex.android.CApplication
import com.pelvimex.android.network.RetrofitCallBack
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient(url: String) {

    var buildObject: Retrofit? = null
    var retrofitObject: RetrofitCallBack? = null

    init {
        // Sets the policy on the application-wide cookie manager, so it changes for the whole app,
        // not just this client.
        CApplication.cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)

        /* Log HTTP 통신 Object 설정 */
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            .connectTimeout(3L, TimeUnit.SECONDS)
        builder.let { builder ->
            builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        }
        val client: OkHttpClient = builder.build()

        // Retrofit throws IllegalArgumentException here if url cannot be parsed or its path lacks
        // a trailing slash.
        buildObject = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        buildObject?.let {
            retrofitObject = it.create(RetrofitCallBack::class.java)
        }
    }
}
