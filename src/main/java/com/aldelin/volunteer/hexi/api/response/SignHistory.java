/*
 * Serializable record of one sign-in, with its arrival and leaving times and range name all kept
 * as strings.
 */
package com.aldelin.volunteer.hexi.api.response;

import java.io.Serializable;

/**
 * 签到历史记录
 */

public class SignHistory implements Serializable {
  public  String  signInDate    ;//	签到时间
  public  String  signOffDate        ;//签到离开时间
  public  String  rangeName        ;//签到名称

}
