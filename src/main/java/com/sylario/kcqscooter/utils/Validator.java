/*
 * Checks user-entered contact details: an email address against one fixed pattern, and a phone
 * number against a numeric country calling code using libphonenumber.
 */
package com.sylario.kcqscooter.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.regex.Pattern;

public class Validator {
    /**
     * Requires a local part of letters, digits and ._%+-, then dot-separated domain labels of
     * letters, digits and hyphens, then a final label of at least two letters.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** name@domain.tld, e.g. "a.b@example.com". */
    public static boolean isEmail(String email) {
        // A null address is rejected instead of throwing.
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * True when phoneNumber (international form, "+8613800138000") is a valid number of the
     * region that countryCode ("86") belongs to, checked with libphonenumber.
     */
    public static boolean isPhoneNumberValid(String phoneNumber, String countryCode) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // A non-numeric code such as "CN" throws NumberFormatException, which is caught below
            // and returns false.
            int code = Integer.parseInt(countryCode.trim());
            String region = util.getRegionCodeForCountryCode(code);
            Phonenumber.PhoneNumber number = util.parse(phoneNumber, region);
            // The number's own prefix decides its country, so "+44..." with countryCode "86"
            // parses as 44 and fails this check.
            return number.getCountryCode() == code && util.isValidNumber(number);
        } catch (NumberParseException | NumberFormatException e) {
            return false;
        }
    }
}
