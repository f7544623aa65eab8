/*
 * Logs each response body as indented JSON at debug level. It then hands back a rebuilt response
 * with the same body text, because reading the body here uses it up.
 */
package com.priteRia.rest.interceptor;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The type Logging interceptor.
 */
public class LoggingInterceptor implements Interceptor {

    private final String tag=LoggingInterceptor.class.getSimpleName();
    @Override
    public Response intercept(Chain chain) throws IOException {
        String j;
        Response response = chain.proceed(chain.request());
        // The whole body is read into memory here, and the original body cannot be read a second
        // time after this.
        String rawJson = response.body().string();
        try {
            // Bodies that are not JSON, or that hold a bare string or number, end in the empty
            // catch and are simply not logged.
            Object json = new JSONTokener(rawJson).nextValue();
            if (json instanceof JSONObject)
                 j =  ((JSONObject) json).toString(4);
            else
                 j = ((JSONArray)json).toString(4);
            Log.d(tag,j);
        }
        catch (Exception ignored){
        }
        // A new body is built from the buffered text so that later readers still get the full
        // content.
        return response.newBuilder().body(ResponseBody.create(response.body().contentType(),rawJson)).build();
    }
}
