package com.priteRia.rest.interceptor;

import android.util.Log;

import d.ad;
import d.ae;
import d.v;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The type Logging interceptor.
 */
public class LoggingInterceptor implements v {

    private final String tag=LoggingInterceptor.class.getSimpleName();
    @Override
    public ad a(a_2 chain) throws IOException {
        String j;
        // The request goes on unchanged; this interceptor only looks at the reply.
        ad response = chain.a(chain.a());
        // The body text is read here, so it is rebuilt from rawJson below for later readers.
        String rawJson = response.g().string();
        try {
            Object json = new JSONTokener(rawJson).nextValue();
            // Anything other than an object is cast to an array; a scalar or bad text throws and
            // is skipped by the catch.
            if (json instanceof JSONObject)
                 j =  ((JSONObject) json).toString(4);
            else
                 j = ((JSONArray)json).toString(4);
            Log.d(tag,j);
        }
        catch (Exception ignored){
        }
        // Always returns the reply, even when logging failed, with the same content type and text.
        return response.h().a(ae.create(response.g().contentType(),rawJson)).a();
    }
}
