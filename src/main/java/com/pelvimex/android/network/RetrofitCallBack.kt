/*
 * Retrofit declarations whose return type picks how a call runs. Call can be enqueued or executed,
 * suspend functions return Response inside coroutines, and Observable needs the RxJava2 call
 * adapter on the client. JsonObject results, a Gson type, leave field reading to the caller.
 */
package com.pelvimex.android.network

import app.article.model.AudioDataSet
import app.article.model.AudioItem
import app.article.model.AuthDataSet
import app.article.model.CommentCount
import app.article.model.LnbMenu
import app.article.model.LoginDataSet
import app.article.model.MembershipCodeRequest
import app.article.model.MembershipCodeResponse
import app.article.model.MostRead
import app.article.model.SettingInfo
import app.article.model.SplashResponse
import app.article.model.TokenRequest
import app.article.model.TopLogoDataSet
import app.content.LoadMoreData
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Requests of every server the app talks to; each caller gives the base URL to RetrofitClient.
 * The relative paths below were chosen here (the sources do not name them), and the stand-in
 * server serves them. Reads are GET with the caller's values as query parameters; writes are POST
 * with a JSON body.
 */
interface RetrofitCallBack {

    /**
     * On Android, enqueue delivers to the main thread, while execute blocks the calling thread.
     */
    @GET("lnb.json")
    fun getLnbMenu(): Call<LnbMenu>

    @GET("splash.json")
    fun getSplash(): Call<SplashResponse>

    /**
     * Non-2xx answers still return a Response, so callers check isSuccessful; network failures
     * throw instead.
     */
    @GET("top_logo.json")
    suspend fun getTopLogo(): Response<TopLogoDataSet>

    @GET("event_popup.json")
    fun getEventPopupData(): Call<JsonObject>

    /** Story feed page; a null query is left out of the URL. */
    @GET("content_feed.json")
    fun getLoadMoreData(
        @Query("query") query: String?,
        @Query("filter") filter: String,
        @Query("website") website: String
    ): Observable<LoadMoreData>

    /**
     * Same request as getLoadMoreData, but as a single Call rather than a stream.
     */
    @GET("content_feed.json")
    fun getTimelineRefresh(
        @Query("query") query: String?,
        @Query("filter") filter: String,
        @Query("website") website: String
    ): Call<LoadMoreData>

    /** The article's own path under the site domain, slashes kept as they are. */
    @GET("{path}")
    fun getArticleJson(
        @Path(value = "path", encoded = true) path: String,
        @Query("outputType") outputType: String
    ): Call<JsonObject>

    @GET("article.json")
    fun getArticle(@Query("articleId") articleId: String): Call<JsonObject>

    @GET("related.json")
    fun getRelatedList(@Query("articleId") articleId: String): Call<JsonObject>

    @GET("most_read.json")
    fun getMostReadNews(@Query("section") section: String, @Query("limit") limit: Int): Call<MostRead>

    @GET("audio_item.json")
    fun getAudioItem(
        @Query("audioMetaId") audioMetaId: String,
        @Query("playerId") playerId: String,
        @Query("key") key: String
    ): Call<AudioItem>

    /**
     * The RxJava adapter emits the parsed body and completes, or errors with an HttpException on a
     * non-2xx status.
     */
    @GET("audio_list.json")
    fun getAudioList(
        @Query("srcType") srcType: Int,
        @Query("topicIdArr") topicIdArr: Int,
        @Query("page") page: Int,
        @Query("token") token: String
    ): Observable<AudioDataSet>

    /**
     * The HashMap is serialized as a JSON object, so its keys are the field names the server sees.
     */
    @POST("bookmark/migration")
    fun requestBookmarkMigration(@Body body: HashMap<String, Any>): Call<JsonObject>

    @POST("bookmark/add")
    fun requestBookmarkAdd(@Body body: HashMap<String, Any>): Call<JsonObject>

    @GET("setting.json")
    fun getSettingInfo(@Query("userId") userId: String): Call<SettingInfo>

    /**
     * Void means only the status matters and any body is dropped.
     */
    @POST("setting/add")
    fun requestSettingAdd(@Body settingInfo: SettingInfo): Call<Void>

    /**
     * The setting travels in the body and userId in the query string.
     */
    @POST("setting/modify")
    fun requestSettingModify(@Body settingInfo: SettingInfo, @Query("userId") userId: String): Call<Void>

    @POST("membership/code")
    fun requestMembershipCode(@Body request: MembershipCodeRequest): Call<MembershipCodeResponse>

    @POST("membership/login")
    fun requestMembershipLogin(@Body loginDataSet: LoginDataSet): Call<AuthDataSet>

    /**
     * The answer has the same AuthDataSet shape as a login.
     */
    @POST("membership/token")
    fun requestMembershipToken(@Body request: TokenRequest): Call<AuthDataSet>

    /** Checks an access token sent as "Bearer <token>"; the body is the account's profile. */
    @GET("membership/validate")
    fun requestTokenValidation(@Header("Authorization") authorization: String): Call<Any>

    @GET("comment_count.json")
    fun getCommentCnt(@Query("id") id: String, @Query("pubDate") pubDate: String): Call<CommentCount>
}
