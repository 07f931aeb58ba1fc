/*
 * Sends a GET request to the URL exactly as given, with no parameters, headers or signing, and
 * returns the response body as text. The listener is null until `setListener` is called.
 */
package com.aldelin.volunteer.hexi.api;

import com.aldelin.mobilelibrary.api.OKRequest;
import com.aldelin.mobilelibrary.api.ResponseListener;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class StringRequest extends OKRequest<String> {

    private String mUrl;
    private ResponseListener<String> listener;

    public StringRequest(String url) {
        mUrl = url;
    }

    @Override
    public String parse(Response response) throws IOException {
        // Reads the whole body into one string; the body can be read only once.
        return response.body().string();
    }

    @Override
    public Request createRequest() {
        Request request = new Request.Builder()
                .get()
                .url(mUrl)
                .build();
        return request;
    }

    @Override
    public ResponseListener getListener() {
        return listener;
    }

    public void setListener(ResponseListener<String> listener) {
        this.listener = listener;
    }
}
