package ru.torteza.pos;

public final class PosUtil {

    private PosUtil(){
        throw new IllegalStateException("Utility class");

    }

    private static final int TERMINAL_LEN = 60;
    private static final int PAN_LEN = 100;
    private static final int CARD_NAME_LEN = 20;
    private static final int INT_DIGITS = 5;
    private static final int AUTH_CODE_LEN = 50;
    private static final int MERCHANT_LEN = 60;
    private static final int REF_NUM_LEN = 1000;

    private static final int INT_MIN = Integer.MIN_VALUE;
    private static final int INT_MAX = Integer.MAX_VALUE;

    // Input data is cut to fixed maximum lengths
    public static String terminal(String val) {
        return substring(val, TERMINAL_LEN);
    }
    public static String pan(String val) {
        return substring(val, PAN_LEN);
    }
    public static String cardName(String val) {
        return substring(val, CARD_NAME_LEN);
    }
    public static int truncate(int val) {
        return Integer.parseInt(substring(String.valueOf(val), INT_DIGITS));
    }

    public static String authCode(String val) {
        return substring(val, AUTH_CODE_LEN);
    }
    public static String merchant(String val) {
        return substring(val, MERCHANT_LEN);
    }
    public static String refNum(String val) {
        return substring(val, REF_NUM_LEN);
    }

    public static long clamp(long val) {
        if (val < INT_MIN) return INT_MIN;
        if (val > INT_MAX) return INT_MAX;
        return val;
    }

    private static String substring(String value, int restriction) {
        if (value == null) return value;
        String res = (value.length() <= restriction) ? value : value.substring(0, restriction);
        return res.replaceAll("\u0000", "");
    }

}
