package com.sylario.kcqscooter.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Protocol helpers.
 * <p>
 * Bit strings are 8 characters of '0'/'1'. byteToBit and bitToByte read and write them most
 * significant bit first: character j is bit (7 - j) of the byte.
 * <p>
 * Status frame AA 55, settings byte data[11] (App.onNotifyData reads byteToBit of it):
 * <pre>
 *   bit 7, bit 6  gear code, read by getGear("b7b6") = b7 + 2 * b6:
 *                 gear 1 = b7 1, b6 0 (0x80); gear 2 = b7 0, b6 1 (0x40); gear 3 = both 1 (0xC0);
 *                 00 reads as 0 (no gear)
 *   bit 5         steady cruise
 *   bit 4         start mode
 *   bit 3         headlight
 *   bit 2         taillight
 *   bit 1         unit (1 = miles)
 *   bit 0         lock
 * </pre>
 * isTrue2 reads a bit as set when it is '1'. SettingInfo.gear is isTrue2(b7), forced false for
 * gear 3, so gear == true means gear 1.
 * <p>
 * Command frame AA CC A5, settings byte data[3]: SettingInfo.toString() lists the slots, and the
 * builders reverse the string before bitToByte, so slot i is bit i of the byte:
 * <pre>
 *   bit 0  !gear: 0 = gear 1, 1 = gear 2 (or gear 3 when the third-gear flag of data[4] is set;
 *          getThirdGearData always sends 1)
 *   bit 1  steady cruise, bit 2 start mode, bit 3 headlight, bit 4 taillight, bit 5 unit,
 *   bit 6  lock, bit 7 close (only closeDevice sets it; SettingInfo writes 0)
 * </pre>
 * So a status byte read into SettingInfo and sent back by any command keeps every setting and the
 * gear: gear 1 -> bit 0 = 0; gear 2 -> bit 0 = 1 without the third-gear flag; gear 3 -> bit 0 = 1
 * with the third-gear flag (DeviceMgr keeps gears == 3, so RequestPackage sets it).
 */
public class Utils {
    /** Minimum time between two accepted clicks, in ms. */
    public static final long FAST_CLICK_INTERVAL = 500;

    private static long sLastClickTime;
    private static boolean sClicked;

    /** "1" for true, "0" for false. */
    public static String getSetting(boolean flag) {
        return flag ? "1" : "0";
    }

    /** The 8 bits of b as '0'/'1', most significant bit first: 0x81 gives "10000001". */
    public static String byteToBit(byte b) {
        StringBuilder builder = new StringBuilder(8);
        for (int i = 7; i >= 0; i--) {
            builder.append((b >> i) & 0x01);
        }
        return builder.toString();
    }

    /** Inverse of byteToBit: an 8-character '0'/'1' string, most significant bit first. */
    public static byte bitToByte(String bits) {
        return (byte) Integer.parseInt(bits, 2);
    }

    /**
     * Replaces characters [headIndex, index) of settings by value, reverses the string and
     * packs it with bitToByte, so character i of settings becomes bit i of the byte.
     */
    public static byte getSettingData(String settings, int headIndex, int index, String value) {
        StringBuilder builder = new StringBuilder(settings);
        builder.replace(headIndex, index, value);
        return bitToByte(builder.reverse().toString());
    }

    /** A status/fault bit: set when it is "1". */
    public static boolean isTrue(String bit) {
        return "1".equals(bit);
    }

    /** A settings-byte bit: set when it is "1" (see the class comment for the layout). */
    public static boolean isTrue2(String bit) {
        return "1".equals(bit);
    }

    /**
     * The gear from the first two characters of the settings bit string (bits 7 and 6):
     * "10" = 1, "01" = 2, "11" = 3, "00" = 0. The first character is the low bit of the gear.
     */
    public static int getGear(String twoBits) {
        int low = isTrue2(twoBits.substring(0, 1)) ? 1 : 0;
        int high = isTrue2(twoBits.substring(1, 2)) ? 1 : 0;
        return low + 2 * high;
    }

    /** a XOR b. */
    public static byte exclusive(byte a, byte b) {
        return (byte) (a ^ b);
    }

    /** The sum of the bytes, truncated to a byte. */
    public static byte sumCheck(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b;
        }
        return (byte) sum;
    }

    /** hi and lo as an unsigned 16-bit number (0..65535). */
    public static int byteToInt(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    /** hi and lo as a signed 16-bit number (speed in 0.1 km/h). */
    public static int byteToSpeed(byte hi, byte lo) {
        return (short) byteToInt(hi, lo);
    }

    /** Two uppercase hex digits: 0x0A gives "0A". */
    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** A hex string as a number: "1A" gives 26. */
    public static int hex16To10(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /** value as uppercase hex, at least two digits: 25 gives "19". */
    public static String intToHex(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        return hex.length() < 2 ? "0" + hex : hex;
    }

    /** A hex string as a byte (the low 8 bits of its value): "19" gives 0x19. */
    public static byte hexToByte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    /**
     * value / divisor, then / 1.6 when isMile, as plain decimal text with scale decimals
     * (half up, '.' separator in every locale): (253, 1, 10, false) gives "25.3".
     */
    public static String getUnitData(int value, int scale, int divisor, boolean isMile) {
        BigDecimal data = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), 10, RoundingMode.HALF_UP);
        if (isMile) {
            data = data.divide(new BigDecimal("1.6"), 10, RoundingMode.HALF_UP);
        }
        return data.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** True when text is a decimal number with a fraction part, e.g. "12.5" or "-3.0". */
    public static boolean isDouble(String text) {
        return text != null && text.matches("[-+]?\\d*\\.\\d+");
    }

    /** seconds as "1H2M3S"; the hours only when there are any: 123 gives "2M3S", 0 "0M0S". */
    public static String getCyclingTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append("H");
        }
        builder.append(minutes).append("M").append(secs).append("S");
        return builder.toString();
    }

    /** dp to pixels for the context's display density, rounded. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * True when the click may go on: the first click, or one at least FAST_CLICK_INTERVAL ms
     * after the last accepted click (System.currentTimeMillis). Only accepted clicks restart
     * the interval.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (sClicked && now - sLastClickTime < FAST_CLICK_INTERVAL) {
            return false;
        }
        sClicked = true;
        sLastClickTime = now;
        return true;
    }
}
