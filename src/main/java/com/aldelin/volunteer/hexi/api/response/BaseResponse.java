/*
 * Common success and error view for results, used by SimpleResponseListener to inspect any reply.
 */
package com.aldelin.volunteer.hexi.api.response;

public interface BaseResponse {
    boolean isSuccess();

    String getErrorMessage();

    String getErrorCode();
}
