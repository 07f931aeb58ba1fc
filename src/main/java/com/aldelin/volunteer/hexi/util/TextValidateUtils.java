package com.aldelin.volunteer.hexi.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Checks of text typed by the user.
 */
public class TextValidateUtils {

    /** Province codes: the first two digits of a resident ID number. */
    private static final List<String> AREA_CODES = Arrays.asList("11", "12", "13", "14", "15",
            "21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44",
            "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81",
            "82", "91");
    /** Weights of the first 17 digits for the check digit (GB 11643). */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Check digit by (weighted sum mod 11). */
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Checks a resident ID number of 15 or 18 characters: digits, birth date, area code and, for
     * 18 characters, the check digit (X may be upper or lower case).
     *
     * @return "" when the number is valid, otherwise the reason
     */
    public static String iDCardValidate(String idCard) throws ParseException {
        if (TextUtils.isEmpty(idCard)) {
            return "请输入身份证号码";
        }
        if (idCard.length() != 15 && idCard.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        // The 15-character form has no century and no check digit.
        String base = idCard.length() == 18 ? idCard.substring(0, 17)
                : idCard.substring(0, 6) + "19" + idCard.substring(6);
        if (!isDigits(base)) {
            return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
        }

        String birth = base.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Lenient parsing rolls an impossible date such as 19990230 over to another day, so the
        // date is valid only when it formats back to the same text.
        Date birthDate = format.parse(birth);
        if (!format.format(birthDate).equals(birth)) {
            return "身份证生日无效";
        }
        Calendar earliest = Calendar.getInstance();
        earliest.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        if (birthDate.before(earliest.getTime()) || birthDate.after(new Date())) {
            return "身份证生日不在有效范围";
        }

        if (!AREA_CODES.contains(base.substring(0, 2))) {
            return "身份证地区编码错误";
        }

        if (idCard.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (base.charAt(i) - '0') * WEIGHTS[i];
            }
            char check = CHECK_CODES.charAt(sum % 11);
            if (Character.toUpperCase(idCard.charAt(17)) != check) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
