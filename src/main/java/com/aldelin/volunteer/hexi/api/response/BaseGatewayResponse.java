/*
 * Wraps one gateway reply in two layers: success and errorInfo report the gateway call, and
 * response holds the service's own result carrying T.
 */
package com.aldelin.volunteer.hexi.api.response;

/**
 * 网关返回数据类
 */

public class BaseGatewayResponse<T> implements BaseResponse {
    public boolean success;
    public GatewayError errorInfo;
    public BaseJsonResponse<T> response;

    @Override
    public boolean isSuccess() {
        // Short-circuiting means response is read only when the gateway layer succeeded.
        return success && response.isSuccess();
    }

    @Override
    public String getErrorMessage() {
        // Chooses the gateway error on gateway failure, otherwise the inner response's message.
        return success ? response.getErrorMessage() : errorInfo.errorMsg;
    }

    @Override
    public String getErrorCode() {
        return success ? response.getErrorCode() : errorInfo.errorCode;
    }
}
