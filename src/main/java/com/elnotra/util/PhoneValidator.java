package com.elnotra.util;

import java.util.regex.Pattern;

/**
 * Checks a mobile phone number: 11 digits starting with 1 and a digit from 3 to 9.
 */
public class PhoneValidator {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
