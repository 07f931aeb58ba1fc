package com.aldelin.volunteer.hexi.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Resident ID number helpers for registration and profile screens.
 */
public class IDCardUtil {

    /**
     * Validates an ID number (see TextValidateUtils.iDCardValidate); an invalid number gives a
     * Result whose error text says why.
     */
    public static Result validateIDNum(String idNum) {
        Result result = new Result();
        try {
            String error = TextValidateUtils.iDCardValidate(idNum);
            if (!TextUtils.isEmpty(error)) {
                result.setError(error);
            }
        } catch (ParseException e) {
            result.setError("身份证生日无效");
        }
        return result;
    }

    /**
     * Birth date ("birth", yyyy-MM-dd), age in whole years today ("age") and sex ("sex", 男 or
     * 女, from the parity of the sequence digit) read from a 15- or 18-character ID number. Other
     * lengths give an empty map.
     */
    public static Map<String, String> getBirAgeSex(String idNum) {
        Map<String, String> map = new HashMap<String, String>();
        String birth;
        char sexDigit;
        if (idNum.length() == 18) {
            birth = idNum.substring(6, 14);
            sexDigit = idNum.charAt(16);
        } else if (idNum.length() == 15) {
            birth = "19" + idNum.substring(6, 12);
            sexDigit = idNum.charAt(14);
        } else {
            return map;
        }
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));

        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        // One year less while this year's birthday is still to come.
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }

        map.put("birth", birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-" + birth.substring(6, 8));
        map.put("age", String.valueOf(age));
        map.put("sex", (sexDigit - '0') % 2 == 1 ? "男" : "女");
        return map;
    }
}
