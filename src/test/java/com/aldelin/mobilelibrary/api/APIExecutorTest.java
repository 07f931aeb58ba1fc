package com.aldelin.mobilelibrary.api;

import android.app.Application;
import android.os.Looper;

import com.aldelin.mobilelibrary.Await;
import com.aldelin.mobilelibrary.LocalServer;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APIExecutorTest {

    private static LocalServer server;

    static class Answer {
        String name;
        int count;
    }

    /** A request whose listener records what reaches it, and whether on the main thread. */
    static class Probe extends OKRequest<Answer> {
        final String url;
        Answer output;
        HError error;
        boolean onMainThread;

        Probe(String url) throws Exception {
            this.url = url;
            APIExecutor.execute(this);
            Await.until(new Callable<Boolean>() {
                public Boolean call() {
                    return output != null || error != null;
                }
            });
        }

        public Request createRequest() {
            return new Request.Builder().url(url).build();
        }

        public Answer parse(Response response) throws Throwable {
            return new Gson().fromJson(response.body().string(), Answer.class);
        }

        public ResponseListener<Answer> getListener() {
            return new ResponseListener<Answer>() {
                public void onSuccess(Answer answer) {
                    onMainThread = Looper.myLooper() == Looper.getMainLooper();
                    output = answer;
                }

                public void onError(HError e) {
                    onMainThread = Looper.myLooper() == Looper.getMainLooper();
                    error = e;
                }
            };
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer()
                .answer("/user", 200, "{\"name\":\"志愿者\",\"count\":3}".getBytes("UTF-8"))
                .answer("/broken", 500, "{\"name\":\"x\"}".getBytes("UTF-8"))
                .answer("/garbled", 200, "not json {".getBytes("UTF-8"));
    }

    @Before
    public void shortTimeouts() {
        APIExecutor.init(null, null, 5, 5);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void parsedAnswerReachesOnSuccessOnTheMainThread() throws Exception {
        Probe probe = new Probe(server.url("/user"));
        assertNull(probe.error);
        assertEquals("志愿者", probe.output.name);
        assertEquals(3, probe.output.count);
        assertTrue(probe.onMainThread);
    }

    @Test
    public void failuresReachOnErrorWithTheirCodes() throws Exception {
        Probe status = new Probe(server.url("/broken"));
        assertEquals("-1002", status.error.getErrorCode());
        assertTrue(status.onMainThread);

        assertEquals("-1003", new Probe(server.url("/garbled")).error.getErrorCode());

        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        Probe refused = new Probe("http://127.0.0.1:" + socket.getLocalPort() + "/user");
        assertEquals("-1000", refused.error.getErrorCode());
        assertNull(refused.output);
    }
}
