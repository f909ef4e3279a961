package com.fx5531.http;

import com.fx5531.http.bean.RsJsonPojo;
import com.fx5531.http.bean.TTTPojo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface JarvisService {
    //新闻频道
    @GET("Api/classTNews")
    Call<TTTPojo> setClassTNews();

    //船舶频道
    @GET("Api/classTShip")
    Call<TTTPojo> setClassTShip();

    //公司频道
    @GET("Api/classTCompany")
    Call<TTTPojo> setClassTCompany();

    //用户资料
    @GET("Api/user")
    Call<RsJsonPojo> setClassUser(@Query("uid") String uid);

    //登录
    @FormUrlEncoded
    @POST("Api/login")
    Call<RsJsonPojo> setLogin(@Field("userName") String userName, @Field("password") String password);
}
