package com.cyrovia.md5.util;

import static org.junit.Assert.assertEquals;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
        System.setProperty("md5.server", server.url("/").toString());
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("md5.server");
        server.shutdown();
    }

    @Test
    public void getGoesToTheSettingsServerAndCachesOnlyWhenAsked() throws Exception {
        server.enqueue(new MockResponse().setBody("first"));
        server.enqueue(new MockResponse().setBody("second"));
        assertEquals("first", HttpUtil.get("https://api.example.com/conf?id=1", true));
        assertEquals("/api.example.com/conf?id=1", server.takeRequest().getPath());
        assertEquals("first", HttpUtil.get("https://api.example.com/conf?id=1", true));
        assertEquals("second", HttpUtil.get("https://api.example.com/conf?id=1", false));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void failureGivesAnEmptyString() throws Exception {
        server.shutdown();
        assertEquals("", HttpUtil.get("https://api.example.com/down", false));
    }
}
