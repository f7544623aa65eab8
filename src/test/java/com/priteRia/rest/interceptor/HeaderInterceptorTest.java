/*
 * Drives HeaderInterceptor through a real OkHttpClient whose last interceptor answers 204 without
 * any network. That interceptor records each request as it looks after the header interceptor ran.
 * The same client sends twice, with the store and the language changed between calls, which shows
 * both are read per request and not when the client is built.
 */
package com.priteRia.rest.interceptor;

import static org.junit.Assert.assertEquals;

import com.priteRia.application.ApplicationClass;
import com.priteRia.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeaderInterceptorTest {

    /** Cookies the profiling SDK saves after the client was built still go out; no language yet means English. */
    @Test
    public void readsTheCookiesOnEachRequestAndFallsBackToEnglish() throws Exception {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        List<Request> sent = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor("mtoken", "YOUR_SECRET_KEY", store))
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204)
                            .message("").body(ResponseBody.create(null, "")).build();
                })
                .build();
        Request request = new Request.Builder().url("http://127.0.0.1/mtoken/maintain.json").build();
        // The language is a static field and the cookies are stored state. The first call goes out
        // with neither set.
        ApplicationClass.language = null;
        client.newCall(request).execute();
        store.setCookies(Collections.singletonMap("TMSESSION", "s1"));
        ApplicationClass.language = ApplicationClass.Language.RO;
        client.newCall(request).execute();

        assertEquals("en", sent.get(0).header("Accept-Language"));
        // No stored cookies means no Cookie header at all, not an empty one.
        assertEquals(Collections.emptyList(), sent.get(0).headers("Cookie"));
        assertEquals("ro", sent.get(1).header("Accept-Language"));
        assertEquals("TMSESSION=s1", sent.get(1).header("Cookie"));
    }
}
