/*
 * Builds one JarvisService and caches it, building it again whenever the fx5531.api system
 * property names a base URL other than the one cached.
 */
package com.fx5531.http;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 后台接口的 Retrofit 客户端。后台地址取系统属性 fx5531.api，默认是 app 的主机。
 */
public class PaHttpClient {
    private static JarvisService jarvisService;
    private static String baseUrl;

    public static JarvisService getJarvisService() {
        String url = System.getProperty("fx5531.api", "http://app.example/");
        // A changed property, such as the one TestSupport.backend sets, forces a rebuild; Retrofit
        // rejects a base URL whose path does not end in '/'.
        if (jarvisService == null || !url.equals(baseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            jarvisService = retrofit.create(JarvisService.class);
            baseUrl = url;
        }
        return jarvisService;
    }
}
