package com.priteRia.rest.interceptor;

import com.priteRia.application.ApplicationClass;
import com.priteRia.storage.PreferenceStore;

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
    private PreferenceStore cookies;


    /**
     * The credential is built once here, so every request through this instance carries the same
     * value until a new interceptor is made.
     */
    public HeaderInterceptor(String username, String password,
                             PreferenceStore cookies){
        authorization=Credentials.basic(username, password);
        // The store is read on each request, so cookies saved after this interceptor was built are sent too.
        this.cookies=cookies;
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.addHeader("Authorization",authorization);
        // Lower-cased language name; English until the app has set one (as WelcomeActivity falls back).
        ApplicationClass.Language language = ApplicationClass.language == null ? ApplicationClass.Language.EN : ApplicationClass.language;
        builder.addHeader("Accept-Language", language.toString().toLowerCase());
        // Each entry is added as its own "Cookie" value in name=value form; an empty map adds
        // none.
        for (Map.Entry<String, String> cookie : cookies.getCookies().entrySet()) {
            builder.addHeader("Cookie", cookie.getKey() + "=" + cookie.getValue());
        }
        return chain.proceed(builder.build());

    }
}
