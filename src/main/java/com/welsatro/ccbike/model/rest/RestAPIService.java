/*
 * Declares the app's backend HTTP API as a Retrofit interface. Each method's annotations set the
 * request path, form fields, query string or multipart parts, and each method returns an rx
 * Observable that emits the decoded reply. Most calls are form-encoded POSTs to one script, where
 * the c and m query parameters pick the handler, and they wrap their payload in ResponseData.
 * Separate scripts handle logout, the order preorder and the image uploads, and downloadApp alone
 * returns the raw body. Nothing is sent until the returned Observable is subscribed.
 */
package com.welsatro.ccbike.model.rest;

import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.bean.Invitation;
import com.welsatro.ccbike.model.bean.Message;
import com.welsatro.ccbike.model.bean.MortgageAcount;
import com.welsatro.ccbike.model.bean.Packet;
import com.welsatro.ccbike.model.bean.RechargeOrder;
import com.welsatro.ccbike.model.bean.Reservation;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.model.bean.WorkType;
import com.welsatro.ccbike.wxapi.WepayOrder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Relative paths resolve against the base URL given to Retrofit. The one path with a leading
 * slash, in preorderToWX, resolves from the host root instead and drops any path in that base URL.
 * Method names are not unique: stopBike has two overloads that go to different endpoints and are
 * told apart only by their parameter lists.
 */
public interface RestAPIService {

    //传入 username, password
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=login")
    Observable<ResponseData<User>> login(@Field("username") String username,
                                         @Field("password") String password);

    //传入 username, password
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=register")
    Observable<ResponseData<User>> register(@Field("username") String username,
                                            @Field("password") String password);

    /**
     * Takes its fields from a map and posts to a different script than the other user calls. Each
     * map entry becomes one form field, and Retrofit rejects a null key or value in a FieldMap.
     */
    @FormUrlEncoded
    @POST("soap/huobao.php?c=hb&m=logout")
    Observable<ResponseData<User>> logout(@FieldMap Map<String, Object> params);


    //传入 mobile, code
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=verify")
    Observable<ResponseData<HashMap<String, String>>> verifyPhone(@Field("mobile") String mobile,
                                                                  @Field("code") String code);

    /**
     * Fetches one user's profile by id, sent under the form name userid.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=info")
    Observable<ResponseData<User>> fetchUserInfo(@Field("userid") String userId);

    /**
     * Has no parameters and no form encoding, so the POST carries an empty body; the version
     * information comes back as a string payload.
     */
    @POST("xunyoubike.php?c=user&m=version")
    Observable<ResponseData<String>> checkAppUpdate();

    /**
     * Real-name details go as free-form map entries, so the caller decides the field names and
     * nothing here checks them.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=identity")
    Observable<ResponseData<User>> identityRealname(@FieldMap HashMap<String, Object> map);

    /**
     * 压缩成 file 传入
     *
     * @param userId
     * @param file
     * @return
     */
    @Multipart
    @POST("identity.php")
    Observable<ResponseData<String>> uploadIdCard(@Query("userid") String userId, @Part("file\"; filename=\"identity.png\"") RequestBody file);


    /**
     * Token check for a user; the payload is an untyped string-to-string map.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=token")
    Observable<ResponseData<HashMap<String, String>>> checkToken(@Field("userid") String userId);

    /**
     * Loads the user's current reservation; cancelReservation below needs that reservation's id.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=keep")
    Observable<ResponseData<Reservation>> fetchReservation(@Field("userid") String userId);

    //传入 userid ， lockid
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=reserve")
    Observable<ResponseData<Reservation>> reserve(@Field("userid") String userId,
                                                  @Field("lockid") String lockId);


    /**
     * The keepId argument goes out under the form name id, not keepId.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=cancel")
    Observable<ResponseData<Reservation>> cancelReservation(@Field("userid") String userId,
                                                            @Field("id") String keepId);

    //传入 userid ， mobile
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=mobile")
    Observable<ResponseData<String>> resetPhone(@Field("userid") String userId,
                                                @Field("mobile") String mobile,
                                                @Field("code") String code,
                                                @Field("token") String token);

    //传入 userid ， mobile
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=mobile")
    Observable<ResponseData<String>> verificatePhone(@Field("userid") String userId,
                                                     @Field("mobile") String mobile,
                                                     @Field("code") String code);

    /**
     * Looks up a single trip; the order argument is sent as the order field.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=order")
    Observable<ResponseData<Trip>> fetchTrip(@Field("userid") String userId,
                                             @Field("order") String order);

    /**
     * Paged list of trips. The page and limit ints are sent as their decimal text, so page 2 with
     * limit 10 sends page=2 and limit=10. The reply is typed as ResponseData of Trip, like
     * fetchTrip.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=list")
    Observable<ResponseData<Trip>> fetchTrips(@Field("userid") String userId,
                                              @Field("page") int page,
                                              @Field("limit") int limit);


    /**
     * Reads the user's mortgage account. rechargeDeposit below takes its amount as an int, so a
     * fractional amount cannot be passed there.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=payment")
    Observable<ResponseData<MortgageAcount>> fetchMortgageAccount(@Field("userid") String userId);

    //传入 order ， from
    @FormUrlEncoded
    @POST("/wxUnifiedOrder.php")
    Observable<ResponseData<WepayOrder>> preorderToWX(@Field("order") String order,
                                                      @Field("from") String from);

    //传入 userid ，amount
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=deposit")
    Observable<ResponseData<RechargeOrder>> rechargeDeposit(@Field("userid") String userId,
                                                            @Field("amount") int amount);

    //传入 userid ，status
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=mortgage")
    Observable<ResponseData<RechargeOrder>> payMortgage(@Field("userid") String userId,
                                                        @Field("status") String status);

    //传入 userid ，page ，limit
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=recharge")
    Observable<ResponseData<RechargeOrder>> fetchRecharge(@Field("userid") String userId,
                                                          @Field("page") int page,
                                                          @Field("limit") int limit);

    @GET("download/xunyoubike.apk")
    Observable<ResponseBody> downloadApp();


    //传入 userid ， lockid
    @Deprecated
    @FormUrlEncoded
    @POST("xunyoubike.php?c=lock&m=ready")
    Observable<ResponseData<HashMap<String, String>>> getLockReady(@Field("userid") String userId,
                                                                   @Field("lockid") String lockId);

    /**
     * Reports that the lock opened. BikeInfoActivityPresenter reads the trip's order number from
     * the order key of the first map in the reply.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=lock&m=open")
    Observable<ResponseData<HashMap<String, String>>> openLockSuccess(@Field("userid") String userId,
                                                                      @Field("lockid") String lockId);


    //传入 userid ， order
    @Deprecated
    @FormUrlEncoded
    @POST("xunyoubike.php?c=lock&m=confirm")
    Observable<ResponseData<String>> confirmOpenLock(@Field("userid") String userId,
                                                     @Field("order") String order);

    //传入 userid ， order , distance , path
    @FormUrlEncoded
    @POST("xunyoubike.php?c=lock&m=close")
    Observable<ResponseData<Trip>> closeLockSuccess(@Field("userid") String userId,
                                                    @Field("order") String order,
                                                    @Field("distance") double distance,
                                                    @Field("path") String path);

    //传入 userid ， lockid ， order
    @FormUrlEncoded
    @POST("xunyoubike.php?c=lock&m=path")
    Observable<ResponseData<Trip.Location>> fetchTraceByTrip(@Field("userid") String userId,
                                                             @Field("lockid") String lockId,
                                                             @Field("order") String order);


    //传入 userid ， image , distance , path, type
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=alert")
    Observable<ResponseData<Trip>> stopBike(@Field("userid") String userId,
                                            @Field("order") String order,
                                            @Field("image") String imageUrl,
                                            @Field("distance") double distance,
                                            @Field("path") String path,
                                            @Field("type") String type);


    //传入 userid ， longitude , latitude , speed
    @FormUrlEncoded
    @POST("xunyoubike.php?c=test&m=start")
    Observable<ResponseData<String>> startBike(@Field("userid") String userId,
                                               @Field("longitude") double longitude,
                                               @Field("latitude") double latitude,
                                               @Field("speed") float speed);

    //传入 userid ， pid , longitude , latitude , speed
    @FormUrlEncoded
    @POST("xunyoubike.php?c=test&m=biking")
    Observable<ResponseData<String>> biking(@Field("userid") String userId,
                                            @Field("pid") String pid,
                                            @Field("longitude") double longitude,
                                            @Field("latitude") double latitude,
                                            @Field("speed") float speed);

    //传入 userid ， pid , longitude , latitude , speed
    @FormUrlEncoded
    @POST("xunyoubike.php?c=test&m=stop")
    Observable<ResponseData<String>> stopBike(@Field("userid") String userId,
                                              @Field("pid") String pid,
                                              @Field("longitude") double longitude,
                                              @Field("latitude") double latitude,
                                              @Field("speed") float speed);

    //传入 userid ， type , image
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=feedback")
    Observable<ResponseData<Object>> feedback(@Field("userid") String userId,
                                              @Field("lockid") String lockId,
                                              @Field("type") String type,
                                              @Field("image") String imageUrl,
                                              @Field("longitude") String longitude,
                                              @Field("latitude") String latitude,
                                              @Field("remark") String remark);

    /**
     * Retrofit writes the part name into Content-Disposition as name="…". The embedded quotes
     * therefore turn the header into name="file"; filename="image.png", so the server sees a file
     * field with a fixed file name. uploadIdCard does the same with identity.png and also puts
     * userid in the query string.
     */
    @Multipart
    @POST("closeLock.php")
    Observable<ResponseData<String>> uploadStopBikeImage(@Part("file\"; filename=\"image.png\"") RequestBody body);

    /**
     * Same single-part image upload as above, sent to the feedback script.
     */
    @Multipart
    @POST("userFeedback.php")
    Observable<ResponseData<String>> uploadFeedbackImage(@Part("file\"; filename=\"image.png\"") RequestBody body);

    /**
     * Same single-part image upload, sent to the work script.
     */
    @Multipart
    @POST("work.php")
    Observable<ResponseData<String>> uploadWorkImage(@Part("file\"; filename=\"image.png\"") RequestBody body);


    /**
     * Sends the image as a plain string field rather than as a file part.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=work")
    Observable<ResponseData<Object>> identifyWork(@Field("userid") String userId,
                                                  @Field("type") String type,
                                                  @Field("image") String url
    );

    /**
     * Lists the work types for the given user.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=work&m=type")
    Observable<ResponseData<WorkType>> fetchWorkType(@Field("userid") String userId);


    /**
     * Refund request; the payee id, name and type go out as pay_id, pay_name and pay_type.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=refund")
    Observable<ResponseData<String>> applyRefund(@Field("userid") String userId, @Field("pay_id") String payId,
                                               @Field("pay_name") String payName, @Field("pay_type") String payType);

    /**
     * Claims one packet; the packet argument is sent as the packet field beside userid.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=packet")
    Observable<ResponseData<Packet>> getPacket(@Field("userid") String userId,
                                               @Field("packet") String packet);


    /**
     * Returns the lock's MAC for a lock id as a plain string payload.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=lock&m=mac")
    Observable<ResponseData<String>> getLockMac(@Field("userid") String userId,
                                                @Field("lockid") String lockId);

    /**
     * The payload is typed as Object, so its shape is left undefined here.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=check")
    Observable<ResponseData<Object>> checkNetwork(@Field("userid") String userId);

    /**
     * Fetches the user's invitation data, typed as ResponseData of Invitation.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=invite")
    Observable<ResponseData<Invitation>> fetchInvitation(@Field("userid") String userId);


    /**
     * Lists the user's packets, typed as ResponseData of Packet, the same type getPacket returns.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=packets")
    Observable<ResponseData<Packet>> fetchPackets(@Field("userid") String userId);

    /**
     * Fetches the user's messages by user id.
     */
    @FormUrlEncoded
    @POST("xunyoubike.php?c=user&m=message")
    Observable<ResponseData<Message>> fetchMessages(@Field("userid") String userId);

}
