/*
 * Checks that all four StreamingProvider classes turn the same answers into the same video links,
 * and that GrabberRequestInterceptor sets exactly two headers. The provider test loops over one
 * array and labels each assertion with the provider's class name, so a failure names the provider.
 */
package com.ixnezo.lyricstranslator.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnezo.lyricstranslator.models.interceptors.GrabberRequestInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import retrofit.RequestInterceptor;

@RunWith(RobolectricTestRunner.class)
public class StreamingProvidersTest {

    /**
     * The link every provider is expected to return, without its quality part: 240p adds itag 36
     * and 144p adds itag 17.
     */
    private static final String LINK = "http://r1---sn-stub.googlevideo.com/videoplayback?id=mAnAn1tAs02&itag=";

    @Test
    public void eachProviderReadsItsAnswerAndItsMissingVideoPath() {
        StreamingProvider[] providers = {new YtapiStreamingProvider(), new GetLinkStreamingProvider(),
                new GenYoutubeStreamingProvider(), new KeepVidStreamingProvider()};
        for (StreamingProvider p : providers) {
            String name = p.getClass().getSimpleName();
            assertEquals(name, LINK + "36&mime=video/3gpp", p.getVideoUrl("mAnAn1tAs02", "240p"));
            assertEquals(name, LINK + "17&mime=video/3gpp", p.getVideoUrl("mAnAn1tAs02", "144p"));
            String missing = p.getVideoUrl("n0SuchV1de0", "240p");
            // the JSON services answer a missing video with an error, the pages with no links
            if (p instanceof YtapiStreamingProvider || p instanceof KeepVidStreamingProvider) {
                assertTrue(name + ": " + missing, missing.startsWith("error_" + name + " : "));
            } else {
                assertEquals(name, "", missing);
            }
        }
    }

    @Test
    public void grabberInterceptorAddsKeyAndAcceptHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // A dynamic proxy stands in for the facade and records each call as "method name, first
        // argument" mapped to the second argument, so two entries mean that just these two headers
        // were set.
        RequestInterceptor.RequestFacade facade = (RequestInterceptor.RequestFacade) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RequestInterceptor.RequestFacade.class},
                (proxy, method, args) -> headers.put(method.getName() + " " + args[0], (String) args[1]));
        new GrabberRequestInterceptor("k3y").intercept(facade);
        assertEquals(2, headers.size());
        assertEquals("k3y", headers.get("addHeader X-Mashape-Key"));
        assertEquals("application/json", headers.get("addHeader Accept"));
    }
}
