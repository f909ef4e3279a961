/*
 * Declares the backend endpoints that Retrofit turns into calls. The three channel GETs return a
 * ChannelPojo of titles and URLs, and both the user lookup by uid and the form-encoded login POST
 * return RsJsonPojo. Paths are relative to the base URL chosen in PaHttpClient.
 */
package com.fx5531.http;

import com.fx5531.http.bean.RsJsonPojo;
import com.fx5531.http.bean.ChannelPojo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface JarvisService {
    //新闻频道
    @GET("Api/classTNews")
    Call<ChannelPojo> getClassTNews();

    //船舶频道
    @GET("Api/classTShip")
    Call<ChannelPojo> getClassTShip();

    //公司频道
    @GET("Api/classTCompany")
    Call<ChannelPojo> getClassTCompany();

    //用户资料
    @GET("Api/user")
    Call<RsJsonPojo> getClassUser(@Query("uid") String uid);

    //登录
    @FormUrlEncoded
    @POST("Api/login")
    Call<RsJsonPojo> login(@Field("userName") String userName, @Field("password") String password);
}
