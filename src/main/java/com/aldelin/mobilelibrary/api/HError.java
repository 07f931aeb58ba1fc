package com.aldelin.mobilelibrary.api;

/**
 * 请求失败的错误码与提示, 由APIExecutor交给ResponseListener.onError
 * (-1000 网络错误, -1002 服务器状态码错误, -1003 Json解析错误, -1004 其它解析异常)
 */
public class HError {

    private String errorCode;

    private String errorMsg;

    public HError(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
