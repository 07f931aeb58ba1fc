/*
 * Base listener that, once a request completes, checks any failed BaseResponse for the
 * expired-session code. On that code it logs the current user out and then posts
 * EventSessionExpired on the default EventBus for subscribers to react.
 */
package com.aldelin.volunteer.hexi.api.response;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.api.ResponseListener;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.eventbus.EventSessionExpired;

import org.greenrobot.eventbus.EventBus;

/**
 * 简单请求监听类
 * 可在方法中监听session是否过期
 */

public abstract class SimpleResponseListener<T extends BaseResponse> extends ResponseListener<T> {
    /**
     * 请求完成回调方法
     *
     * @param response
     */
    @Override
    public void onComplete(T response) {
        super.onComplete(response);
        if (!response.isSuccess()) {
            String code = response.getErrorCode();
            // Calling equals on the literal keeps a null error code from throwing.
            if ("IOE100-01".equals(code)) {
                //session已过期
                App.getApplication().getUser_2().logout();
                // Posted after logout, so subscribers already see a logged-out user.
                EventBus.getDefault().post(new EventSessionExpired());
            }
        }
    }

    @Override
    public void onError(HError error) {
        super.onError(error);
    }
}
