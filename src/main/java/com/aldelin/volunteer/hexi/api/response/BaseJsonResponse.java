package com.aldelin.volunteer.hexi.api.response;

/**
 * Inner envelope of a gateway response, filled by Gson from
 * {"success": bool, "errorCode": "...", "errorMessage": "...", "module": T}.
 * errorCode "IOE100-01" means the session has expired.
 */
public class BaseJsonResponse<T> implements BaseResponse {
    public boolean success;
    public String errorCode;
    public String errorMessage;
    public T module;

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    public T getModule() {
        return module;
    }
}
