package com.aldelin.mobilelibrary.api;

import android.app.Activity;
import android.app.Dialog;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * used OKHTTP to implement request and response
 * <p>for example:</p>
 * <pre>
 *      public class LoginInput extends OKRequest<Boolean>{
 *           xxx
 *          public Request createRequest() {
 *              return new Request.Builder().url(url).post(body).build();
 *          }
 *
 *          public Boolean parse(Response response) throws Throwable {
 *              Gson gson = new Gson();
 *              LoginOutput output = gson.fromJson(response.body().string(),LoginOutput.class);
 *              return output.isSuccess;
 *          }
 *      }
 *
 * </pre>
 */

public abstract class OKRequest<T> {


    /**
     * create a HTTP request
     *
     * @return request
     */
    public abstract Request createRequest();

    /**
     * parse data
     *
     * @return your output
     */
    public abstract T parse(Response response) throws Throwable;

    /**
     * call a listener used to notify object
     *
     * @return your listener
     */
    public abstract ResponseListener<T> getListener();


    /**
     * GET / POST / HEAD method
     */
    public enum METHOD {

        /**
         * Not read by OKRequest itself; subclasses build the HTTP method in createRequest().
         */
        GET, POST, HEAD
    }

    /**
     * The three fields below are filled by APIExecutor while the request runs, so reusing one
     * instance for two calls overwrites them.
     */
    public Activity activity;
    public Dialog dialog;
    /**
     * Null until the request has been handed to OkHttp; a cancel before that point has nothing to
     * abort.
     */
    public Call call;


}
