/*
 * Callbacks for the outcome of one request; only onSuccess has to be implemented, and the others
 * do nothing by default.
 */
package com.aldelin.mobilelibrary.api;

/**
 * onComplete在解析成功后、onSuccess之前于后台线程调用
 *
 * @param <T> 输出结果泛型
 */
public abstract class ResponseListener<T>  {

    public abstract void onSuccess(T output);

    private static long lastShowErrorToastTime = 0;

    public void onComplete(T output) {
    }

    public void onCancel() {
    }

    public void onError(HError error) {
    }
}
