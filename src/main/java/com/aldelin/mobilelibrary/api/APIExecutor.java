/*
 * Runs HTTP requests described by OKRequest subclasses through one shared OkHttpClient and reports
 * each outcome back on the main thread. init stores the interceptor, SSL factory and timeouts, and
 * getClient reads them only once, when it first builds the client, so init has to run before the
 * first request. execute may show a loading dialog, then hands the request to a fixed thread pool,
 * which creates and enqueues the OkHttp call. The callback parses the response, calls onComplete
 * on the background thread, and posts onSuccess or onError to the main thread, dismissing the
 * dialog there.
 */
package com.aldelin.mobilelibrary.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.aldelin.mobilelibrary.util.LibLogger;
import com.aldelin.mobilelibrary.widget.LoadingDialog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * OkHttpClient是管理连接池和维护一些其他共享资源,所以单例发送请求,并通过ResponseListener抛出结果
 */
public class APIExecutor {

    /**
     * Built lazily by getClient and then kept for the rest of the process, so init calls made
     * after the first request do not change it.
     */
    private static OkHttpClient client;

    /**
     * Connect timeout in seconds, replaced only by init with a non-negative value.
     */
    private static int mConnectionTimeout = 10;

    /**
     * Read timeout in seconds, one minute unless init supplies a non-negative value.
     */
    private static int mReadTimeout = 60;


    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One more worker than there are cores, so 4 cores give 5 threads; these only build and
     * enqueue calls, while OkHttp's own dispatcher does the network I/O.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(CPU_COUNT + 1);

    private static Interceptor mInterceptor;
    private static SSLSocketFactory mSslSocketFactory;

    /**
     * Bound to the main looper so dialog dismissal and listener callbacks run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * The second null check inside the lock keeps concurrent first callers from building more than
     * one client.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (APIExecutor.class) {
                if (client == null) {
                    initClient();
                }
            }
        }
        return client;
    }

    private static void initClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // init accepts zero, and OkHttp treats a zero timeout as no timeout.
        builder.connectTimeout(mConnectionTimeout, TimeUnit.SECONDS);
        builder.readTimeout(mReadTimeout, TimeUnit.SECONDS);
        if (mInterceptor != null) {
            builder.addInterceptor(mInterceptor);
        }
        // Without a caller-supplied factory the platform's default certificate checks apply
        if (mSslSocketFactory != null) {
            builder.sslSocketFactory(mSslSocketFactory);
        }
        client = builder.build();
    }

    /**
     * 初始化配置,需要在Application中初始化
     */
    public static void init(Interceptor interceptor, SSLSocketFactory sslSocketFactory, int connectionTimeout, int readTimeout) {
        // Either argument may be null, which skips the interceptor or the custom factory; a
        // negative timeout keeps the current value, so init(null, null, -1, 30) keeps 10 s for
        // connect and sets 30 s for read.
        APIExecutor.mInterceptor = interceptor;
        APIExecutor.mSslSocketFactory = sslSocketFactory;
        if (connectionTimeout >= 0) {
            APIExecutor.mConnectionTimeout = connectionTimeout;
        }
        if (readTimeout >= 0) {
            APIExecutor.mReadTimeout = readTimeout;
        }
    }


    /**
     * 异步执行请求
     *
     * @param request 请求细节
     */
    public static void execute(final OKRequest request) {

        // Returns at once; the caller gets results only through the request's listener.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enqueue(request);
            }
        });
    }


    /**
     * 带有加载动画
     *
     * @param request    请求细节
     * @param activity   动画依赖的活动
     * @param showDialog 是否显示加载
     */
    public static void execute(final OKRequest request, Activity activity, boolean showDialog) {
        // canAbort defaults to true, so Back can close the dialog and cancel the call.
        execute(request, activity, showDialog, true);
    }


    /**
     * 带有加载动画
     *
     * @param request    请求细节
     * @param activity   动画依赖的活动
     * @param canAbort   动画是否是否可以取消请求,如果可以会关闭动画
     * @param showDialog 是否显示加载
     */
    public static void execute(final OKRequest request, Activity activity, boolean showDialog, boolean canAbort) {
        // Dialog.show runs on the calling thread, which therefore has to be the UI thread; the
        // activity and dialog are stored on the request so the posted callbacks can dismiss it
        // later.
        if (activity != null && !activity.isFinishing()) {
            if (showDialog) {
                request.activity = activity;
                request.dialog = createLoadingDialog(activity, request, canAbort);
                request.dialog.show();
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enqueue(request);
            }
        });
    }

    private static void enqueue(final OKRequest request) {
        // request.call is set here on a pool thread, so a dialog cancel that happens before this
        // line finds it null and cancels nothing.
        Call call = getClient().newCall(request.createRequest());
        request.call = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and calls cancelled from the dialog all reach
                // OkHttp's onFailure as IOException, and all map to code -1000.
                postError(request,"-1000", "网络错误", request.getListener());
                if (Debugger.isIsDebug()) {
                    LibLogger.e("API", String.format("API url=%1$s , Error:%2$s", call.request().url().toString(), e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status outside 200-299 becomes -1002 without the body being parsed.
                if (!response.isSuccessful()) {
                    postError(request,"-1002", "Server error status code:" + response.code(), request.getListener());
                    if (Debugger.isIsDebug()) {
                        LibLogger.e("API", String.format("API url=%1$s , Server error status code:%2$d:", call.request().url().toString(), response.code()));
                    }
                } else {
                    try {
                        // parse runs on OkHttp's callback thread, so it may block while reading
                        // the body.
                        Object result = request.parse(response);
                        if (request.getListener() != null) {
                            try {
                                // Anything onComplete throws is printed and swallowed, so
                                // onSuccess is still posted.
                                request.getListener().onComplete(result);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }

                        postSuccess(request,result, request.getListener());
                    } catch (JsonParseException e) {
                        postError(request,"-1003", "Json parse error", request.getListener());
                        LibLogger.e("API", "Json解析错误:" + call.request().url().toString());
                        e.printStackTrace();
                    } catch (Throwable throwable) {
                        postError(request,"-1004", throwable.getMessage(), request.getListener());
                        throwable.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Touches outside the dialog never close it; Back closes it only when canAbort is true, and
     * then also cancels the call, which OkHttp reports as -1000 through onFailure.
     */
    private static Dialog createLoadingDialog(final Activity context, final OKRequest request, boolean canAbort) {
        final Dialog dialog = new LoadingDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(canAbort);
        if (canAbort) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    if (request.call!=null){
                        request.call.cancel();
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * Runs on the main thread; the dialog is dismissed only while it is showing and its activity
     * is not finishing.
     */
    private static void postSuccess(final OKRequest request,final Object response, final ResponseListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (request.dialog!=null&&request.dialog.isShowing() && (request.activity!=null&&!request.activity.isFinishing())) {
                        request.dialog.dismiss();
                    }

                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                }
            });
    }

    /**
     * Uses the same dismissal rule as postSuccess; outside debug mode the code is kept but the
     * message is swapped for a fixed user-facing text, so a 500 reply arrives as -1002 with that
     * generic text.
     */
    private static void postError(final OKRequest request,final String errorCode,final String errorMsg, final ResponseListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (request.dialog!=null&&request.dialog.isShowing() && (request.activity!=null&&!request.activity.isFinishing())) {
                        request.dialog.dismiss();
                    }
                    if (listener == null) {
                        return;
                    }
                    if (Debugger.isIsDebug()){
                        listener.onError(new HError(errorCode, errorMsg));
                    }else {
                        listener.onError(new HError(errorCode, "网络错误，请稍后重试!"));
                    }
                }
            });
    }

    /**
     * Passes every check to the platform's default X509 trust manager and rethrows
     * CertificateException as the unchecked IllegalArgumentException, so a chain the default
     * rejects still throws.
     */
    public static class TrustAllCerts implements X509TrustManager {
        /**
         * Looked up once for each instance at construction, so a lookup failure makes the
         * constructor throw IllegalStateException.
         */
        private final X509TrustManager delegate = defaultTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            try {
                delegate.checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            try {
                delegate.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }

        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trusted CA store.
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            // Reached only when the factory returns no X509 trust manager.
            throw new IllegalStateException("No X509TrustManager available");
        }
    }


}
