package com.priteRia.rest.interceptor;

import com.priteRia.application.ApplicationClass;

import d.ab;
import d.ad;
import d.n;
import d.v;

import java.io.IOException;
import java.util.Map;

/**
 * The type Header interceptor.
 */
public class HeaderInterceptor implements v {
    private String authorization;
    private Map<String,String> cookies;


    /**
     * The credential is built once here, so every request through this instance carries the same
     * value until a new interceptor is made.
     */
    public HeaderInterceptor(String username, String password,
                             Map<String,String> cookies){
        authorization=n.a(username, password);
        // The map is stored as given, not copied; a null map makes every request fail in the loop
        // below.
        this.cookies=cookies;
    }
    @Override
    public ad a(a_2 chain) throws IOException {
        ab.a_2 builder = chain.a().e();
        builder.b("Authorization",authorization);
        // Lower-cased language name; a null ApplicationClass.language throws here on each request.
        builder.b("Accept-Language", ApplicationClass.language.toString().toLowerCase());
        // Each entry is added as its own "Cookie" value in name=value form; an empty map adds
        // none.
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            builder.b("Cookie", cookie.getKey() + "=" + cookie.getValue());
        }
        return chain.a(builder.a());

    }
}
