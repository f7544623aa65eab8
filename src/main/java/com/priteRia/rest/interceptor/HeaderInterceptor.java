package com.priteRia.rest.interceptor;

import com.priteRia.application.ApplicationClass;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

/**
 * The type Header interceptor.
 */
public class HeaderInterceptor implements Interceptor {
    private String authorization;
    private Map<String,String> cookies;


    /**
     * The credential is built once here, so every request through this instance carries the same
     * value until a new interceptor is made.
     */
    public HeaderInterceptor(String username, String password,
                             Map<String,String> cookies){
        authorization=Credentials.basic(username, password);
        // The map is stored as given, not copied; a null map makes every request fail in the loop
        // below.
        this.cookies=cookies;
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.addHeader("Authorization",authorization);
        // Lower-cased language name; a null ApplicationClass.language throws here on each request.
        builder.addHeader("Accept-Language", ApplicationClass.language.toString().toLowerCase());
        // Each entry is added as its own "Cookie" value in name=value form; an empty map adds
        // none.
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            builder.addHeader("Cookie", cookie.getKey() + "=" + cookie.getValue());
        }
        return chain.proceed(builder.build());

    }
}
