/*
 * Holds the gateway-level error that BaseGatewayResponse reports when its success flag is false,
 * as a code string plus a message. The constants list known gateway error codes: the 00x group
 * covers request and permission problems, the 10x group covers parameter problems, and the 20x
 * group covers gateway and service faults.
 */
package com.aldelin.volunteer.hexi.api.response;

/**
 * 网关返回Error类
 */

public class GatewayError {

    public static final String URL_ERROR = "000";//请求url有误！
    public static final String PARAM_NOT_EXSIT = "001";//传入参数缺失！
    public static final String SIGN_ERROR = "002";//鉴权错误
    public static final String SERVICE_NO_PERMISSION = "003";//无当前服务权限！
    public static final String SERVICE_NOT_EXIST = "004";//服务不存在
    public static final String PERMISSION_BEEN_CLOSED = "005";//该接口未对外开放访问
    public static final String REQUEST_POST_ONLY = "006";//PostOnly

    public static final String PARAM_LENGTH_ERROR = "101";//传入参数长度超过限制！
    public static final String PARAM_FORMAT_ERROR = "102";//传入参数格式有问题！
    public static final String PARAM_LACK_ERROR = "103";//传入参数缺少必填参数！

    public static final String GATEWAY_ERROR = "202";//网关异常
    public static final String SERVICE_INNER_ERROR = "201";//调用服务异常

    /**
     * Fixed message texts that pair with GATEWAY_ERROR and SERVICE_INNER_ERROR.
     */
    public static final String GATEWAY_MSG = "网关异常";
    public static final String SERVICE_INNER_MSG = "调用服务异常";

    public String errorCode;
    public String errorMsg;
}
