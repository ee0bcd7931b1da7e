/*
 * Declares the backend's REST endpoints as a Retrofit interface and builds the single instance the
 * app uses. Each method maps to one path under the base URL. Bodies go as JSON through Gson,
 * @Field values go URL-encoded, and files go as multipart parts. Results are RxJava 2 Observables,
 * which send the request only when subscribed. The companion builds the service on its first call
 * and caches it, so PiApplication.onCreate must already have set PiApplication.instance. Every
 * request passes one OkHttp interceptor, which adds an Authorization header unless the call set
 * its own, as sendMessage does.
 */
package jp.dortetec.pirago.commons.api

import io.reactivex.Observable
import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.request.AddCommentRequest
import jp.dortetec.pirago.commons.api.request.ChangePasswordRequest
import jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest
import jp.dortetec.pirago.commons.api.request.ContactUsRequest
import jp.dortetec.pirago.commons.api.request.FriendSettingRequest
import jp.dortetec.pirago.commons.api.request.LikeRequest
import jp.dortetec.pirago.commons.api.request.LoginRequest
import jp.dortetec.pirago.commons.api.request.OTPRequest
import jp.dortetec.pirago.commons.api.request.RecoverPasswordRequest
import jp.dortetec.pirago.commons.api.request.RegisterRequest
import jp.dortetec.pirago.commons.api.request.SecretStripeRequest
import jp.dortetec.pirago.commons.api.request.SendNotificationRequest
import jp.dortetec.pirago.commons.api.request.SetAvatarRequest
import jp.dortetec.pirago.commons.api.request.SetPremiumRequest
import jp.dortetec.pirago.commons.api.request.UpdateActionRequest
import jp.dortetec.pirago.commons.api.request.datarequest.NormalCalendarRequest
import jp.dortetec.pirago.commons.api.response.AttributesResponse
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.api.response.BodyAttributesResponse
import jp.dortetec.pirago.commons.api.response.CalendarResponse
import jp.dortetec.pirago.commons.api.response.CategoriesResponse
import jp.dortetec.pirago.commons.api.response.CommentResponse
import jp.dortetec.pirago.commons.api.response.DataFriendSettingResponse
import jp.dortetec.pirago.commons.api.response.FAQResponse
import jp.dortetec.pirago.commons.api.response.FCMNotificationResponse
import jp.dortetec.pirago.commons.api.response.LikeResponse
import jp.dortetec.pirago.commons.api.response.ListBillingResponse
import jp.dortetec.pirago.commons.api.response.ListExerciseResponse
import jp.dortetec.pirago.commons.api.response.ListThreadResponse
import jp.dortetec.pirago.commons.api.response.LoginResponse
import jp.dortetec.pirago.commons.api.response.NotificationDetailResponse
import jp.dortetec.pirago.commons.api.response.NotificationResponse
import jp.dortetec.pirago.commons.api.response.NotifyUnreadResponse
import jp.dortetec.pirago.commons.api.response.PairingResponse
import jp.dortetec.pirago.commons.api.response.RankingDetailResponse
import jp.dortetec.pirago.commons.api.response.RankingResponse
import jp.dortetec.pirago.commons.api.response.RoomChatResponse
import jp.dortetec.pirago.commons.api.response.SecretStripeResponse
import jp.dortetec.pirago.commons.api.response.ThreadDetailResponse
import jp.dortetec.pirago.commons.api.response.UpdateCommentResponse
import jp.dortetec.pirago.commons.api.response.UserDetailResponse
import jp.dortetec.pirago.commons.api.response.VideoResponse
import jp.dortetec.pirago.commons.manager.UserManager
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Every call of the app's backend. Each emits the response type its presenter handles, as the
 * presenters pick their handler overload by that type.
 */
interface UserRestService {

    /**
     * The body is the LoginRequest serialised as JSON. A bearer header is added only if a
     * non-blank token is already stored, so the first login goes without one.
     */
    @POST("login")
    fun login(@Body request: LoginRequest): Observable<LoginResponse>

    @POST("register")
    fun register(@Body request: RegisterRequest): Observable<BaseResponse>

    @POST("verify")
    fun verifyCode(@Body request: OTPRequest): Observable<BaseResponse>

    @POST("verify/resend")
    fun resendCode(@Body request: OTPRequest): Observable<BaseResponse>

    @POST("password/change")
    fun changePassword(@Body request: ChangePasswordRequest): Observable<BaseResponse>

    @POST("password/recover")
    fun recoverPassword(@Body request: RecoverPasswordRequest): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("user/fcm-token")
    fun updateFCMToken(@Field("fcm_token") token: String): Observable<BaseResponse>

    @GET("user")
    fun getProfileDetail(): Observable<UserDetailResponse>

    @GET("notifications/unread")
    fun getNotifyUnread(): Observable<NotifyUnreadResponse>

    @GET("categories")
    fun getCategories(): Observable<CategoriesResponse>

    /**
     * Paging and filter travel as query parameters. For example, limit 20, page 2 and category 3
     * give tutorials?limit=20&page=2&category_id=3.
     */
    @GET("tutorials")
    fun getTutorials(
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("category_id") categoryId: Int
    ): Observable<VideoResponse>

    /**
     * search is non-null, so the parameter is sent with every call.
     */
    @GET("faqs")
    fun getListFAQ(
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("search") search: String
    ): Observable<FAQResponse>

    @GET("notifications")
    fun getListNotification(@Query("limit") limit: Int, @Query("page") page: Int): Observable<NotificationResponse>

    /**
     * id is a notification id, or "all" to mark every one read.
     */
    @POST("notifications/{id}/read")
    fun getReadNotification(@Path("id") id: String): Observable<NotificationDetailResponse>

    /**
     * Each map entry becomes one query parameter, so the caller alone decides which filters and
     * paging keys are sent.
     */
    @GET("threads")
    fun getListThread(@QueryMap params: Map<String, String>): Observable<ListThreadResponse>

    @GET("threads/{id}")
    fun getThreadDetail(@Path("id") id: Int): Observable<ThreadDetailResponse>

    @Multipart
    @POST("threads")
    fun addThread(
        @Part file: MultipartBody.Part?,
        @PartMap params: HashMap<String, RequestBody>
    ): Observable<BaseResponse>

    /**
     * Same form as addThread, but the path holds no id. The thread to change is identified only by
     * what params carries.
     */
    @Multipart
    @POST("threads/update")
    fun updateThread(
        @Part file: MultipartBody.Part?,
        @PartMap params: HashMap<String, RequestBody>
    ): Observable<BaseResponse>

    @DELETE("threads/{id}")
    fun deleteThread(@Path("id") id: Int): Observable<BaseResponse>

    @POST("likes")
    fun postLike(@Body request: LikeRequest): Observable<LikeResponse>

    @POST("comments")
    fun postComment(@Body request: AddCommentRequest): Observable<BaseResponse>

    /**
     * Unlike the other deletes, this emits a CommentResponse, not a BaseResponse.
     */
    @DELETE("comments/{id}")
    fun deleteComment(@Path("id") commentId: Int): Observable<CommentResponse>

    /**
     * A PUT with the comment id in the path and the new text as the form field comment.
     */
    @FormUrlEncoded
    @PUT("comments/{id}")
    fun editComment(@Path("id") commentId: Int, @Field("comment") comment: String): Observable<UpdateCommentResponse>

    @GET("rankings")
    fun getListRanking(@QueryMap params: Map<String, String>): Observable<RankingResponse>

    @GET("rankings/{id}")
    fun getRankingDetail(@Path("id") id: Int): Observable<RankingDetailResponse>

    /**
     * Same multipart form as addThread: an optional file plus the named parts in params.
     */
    @Multipart
    @POST("photos")
    fun postPhoto(
        @Part file: MultipartBody.Part?,
        @PartMap params: HashMap<String, RequestBody>
    ): Observable<BaseResponse>

    /**
     * Without an email the user's own calendar is returned, with one that friend's.
     */
    @GET("calendar")
    fun getCalendar(@Query("date") date: String, @Query("email") email: String?): Observable<CalendarResponse>

    @POST("calendar")
    fun setNormalCalendar(@Body request: NormalCalendarRequest): Observable<BaseResponse>

    /**
     * The three calendar action calls share UpdateActionRequest and differ only by path.
     */
    @POST("calendar/actions/delete-all")
    fun deleteAllAction(@Body request: UpdateActionRequest): Observable<BaseResponse>

    @POST("calendar/actions/delete")
    fun deleteAction(@Body request: UpdateActionRequest): Observable<BaseResponse>

    @POST("calendar/actions")
    fun updateActionCalendar(@Body request: UpdateActionRequest): Observable<BaseResponse>

    @GET("exercises")
    fun getListExercise(): Observable<ListExerciseResponse>

    @GET("avatar/attributes")
    fun getAttributes(): Observable<AttributesResponse>

    @GET("avatar/bodies")
    fun getAllBody(): Observable<BodyAttributesResponse>

    @POST("avatar")
    fun setAvatar(@Body request: SetAvatarRequest): Observable<BaseResponse>

    /**
     * The three friend lists share PairingResponse and take their query parameters from a free
     * map.
     */
    @GET("friends")
    fun getFriends(@QueryMap params: Map<String, String>): Observable<PairingResponse>

    @GET("friends/search")
    fun searchFriends(@QueryMap params: Map<String, String>): Observable<PairingResponse>

    @GET("friends/requests")
    fun getFriendsRequest(@QueryMap params: Map<String, String>): Observable<PairingResponse>

    /**
     * Sending, confirming and cancelling a friend request all post the same ConfirmFriendRequest
     * body.
     */
    @POST("friends/request")
    fun sendFriendRequest(@Body request: ConfirmFriendRequest): Observable<BaseResponse>

    @POST("friends/confirm")
    fun confirmRequest(@Body request: ConfirmFriendRequest): Observable<BaseResponse>

    @POST("friends/cancel")
    fun cancelFriend(@Body request: ConfirmFriendRequest): Observable<BaseResponse>

    @GET("friends/setting")
    fun getFriendSetting(@Query("email") email: String): Observable<DataFriendSettingResponse>

    @POST("friends/setting")
    fun setFriendSetting(@Body request: FriendSettingRequest): Observable<BaseResponse>

    /**
     * A POST with no body.
     */
    @POST("chat/room")
    fun createRoomChat(): Observable<RoomChatResponse>

    /**
     * The push send of a chat message, authorised by the server key ("key=...").
     */
    @POST("fcm/send")
    fun sendMessage(
        @Header("Authorization") serverKey: String,
        @Body request: SendNotificationRequest
    ): Observable<FCMNotificationResponse>

    @POST("contact")
    fun postContact(@Body request: ContactUsRequest): Observable<BaseResponse>

    @GET("billing/plans")
    fun getListBilling(): Observable<ListBillingResponse>

    /**
     * Emits a UserDetailResponse, the same type that getProfileDetail emits.
     */
    @POST("user/premium")
    fun setPremium(@Body request: SetPremiumRequest): Observable<UserDetailResponse>

    @POST("stripe/secret")
    fun getSecretStripe(@Body request: SecretStripeRequest): Observable<SecretStripeResponse>

    companion object {
        // Null until the first getRestService call, then reused. It is read and written only
        // inside the @Synchronized getter, so two threads can't build two services.
        private var restService: UserRestService? = null

        /**
         * One service for the app, against the base-URL setting. Each request carries the bearer
         * token of the stored login, read when it is sent.
         */
        @Synchronized
        fun getRestService(): UserRestService {
            // The elvis returns the cached service; otherwise the builder runs and also() stores
            // its result. Reading the base URL through the lateinit PiApplication.instance throws
            // if onCreate has not yet run. RxJava2CallAdapterFactory.create() sets no scheduler,
            // so each request runs on whichever thread subscribes.
            return restService ?: Retrofit.Builder()
                .baseUrl(PiApplication.instance.getString(R.string.api_base_url))
                .client(OkHttpClient.Builder().addInterceptor { chain ->
                    val token = UserManager.getLoginData()?.accessToken
                    // OkHttp requests are immutable, so headers are added on a builder copied from
                    // the outgoing request.
                    val request = chain.request().newBuilder()
                    // A null or blank token sends the request without authorisation. An
                    // Authorization header the call already set, such as sendMessage's server key,
                    // is left untouched.
                    if (!token.isNullOrBlank() && chain.request().header("Authorization") == null) {
                        // For a stored token t, the request carries "Authorization: Bearer t".
                        request.header("Authorization", "Bearer $token")
                    }
                    // Sends the rebuilt request on down the chain. Because the token is looked up
                    // per request, a new login or a logout applies to the next call without
                    // rebuilding the service.
                    chain.proceed(request.build())
                }.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(UserRestService::class.java)
                .also { restService = it }
        }
    }
}
