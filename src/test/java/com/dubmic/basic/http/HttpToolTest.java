/*
 * Each test points HttpTool at a local MockWebServer and runs a task through it. Callbacks arrive
 * on the Robolectric main looper, so run idles that looper until the task reports completion. The
 * tests check that params go out as a signed form POST and that JSON data reaches onSuccess. An
 * HTTP error, a refused connection and a non-1 result each reach onFailure with a code.
 */
package com.dubmic.basic.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dubmic.basic.cache.UserDefaults;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.http.internal.Sid;
import com.dubmic.basic.http.net.ConfigConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A task's params reach the API host as a signed form POST; its JSON, or its failure, reaches the Response on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpToolTest {
    /**
     * Gson fills these fields from the data object by name.
     */
    static class Item {
        String name;
        int count;
    }

    /**
     * Records every callback, so a test can check which one fired and with what values.
     */
    static class Outcome<T> implements Response<T> {
        T data;
        Integer code;
        String msg;
        boolean done;

        @Override public void onSuccess(T data) { this.data = data; }
        @Override public void onFailure(int code, String msg) { this.code = code; this.msg = msg; }
        /**
         * done is set only by onWillComplete, and run polls it to know the task has ended.
         */
        @Override public void onWillComplete(int code) { done = true; }
    }

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        UserDefaults.init(RuntimeEnvironment.getApplication());
        // Both fields are set before any task runs, so requests go to the mock server over plain
        // HTTP.
        ConfigConstant.SCHEME = "http://";
        ConfigConstant.HOST = server.getHostName() + ":" + server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls at most 500 times at 10 ms, about five seconds. Each pass idles the main looper so
     * callbacks posted there can run.
     */
    private <T> Outcome<T> run(InternalTask<T> task) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        HttpTool.start(task, outcome);
        for (int i = 0; i < 500 && !outcome.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    private static InternalTask<Item> itemTask() {
        InternalTask<Item> task = new InternalTask<Item>() {
            @Override
            public String getPath() {
                return "/doctor/item";
            }
        };
        task.addParams("id", "7");
        // A space and non-ASCII characters check how the body is encoded.
        task.addParams("name", "张 三");
        return task;
    }

    @Test
    public void paramsArePostedAndTheAnswerIsParsed() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":\"ok\",\"data\":{\"name\":\"a\",\"count\":2}}"));
        Outcome<Item> outcome = run(itemTask());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/doctor/item", request.getPath());
        // Params keep the order they were added in. The name is percent-encoded as UTF-8, with the
        // space written as %20, not as a plus sign.
        assertEquals("id=7&name=%E5%BC%A0%20%E4%B8%89", request.getBody().readUtf8());
        // Every request carries the sid header and an sk signature header.
        assertEquals(Sid.getSid(), request.getHeader("sid"));
        assertNotNull(request.getHeader("sk"));
        assertEquals("a", outcome.data.name);
        assertEquals(2, outcome.data.count);
        // A null code shows onFailure was never called.
        assertNull(outcome.code);
    }

    @Test
    public void aServerErrorReachesOnFailure() throws Exception {
        // An HTTP 500 with no body goes to onFailure with code 500.
        server.enqueue(new MockResponse().setResponseCode(500));
        Outcome<Item> outcome = run(itemTask());
        assertEquals(Integer.valueOf(500), outcome.code);
        assertNull(outcome.data);
    }

    @Test
    public void aRefusedConnectionReachesOnFailure() throws Exception {
        // With the server down, the connection fails and the code is -1.
        server.shutdown();
        Outcome<Item> outcome = run(itemTask());
        assertEquals(Integer.valueOf(-1), outcome.code);
    }

    @Test
    public void aFailedResultReachesOnFailureWithItsMessage() throws Exception {
        // The HTTP status is 200 here, but result is not 1, so the result code and msg are
        // reported as a failure.
        server.enqueue(new MockResponse().setBody("{\"result\":1001,\"msg\":\"登录失效\"}"));
        Outcome<Item> outcome = run(itemTask());
        assertEquals(Integer.valueOf(1001), outcome.code);
        assertEquals("登录失效", outcome.msg);
    }
}
