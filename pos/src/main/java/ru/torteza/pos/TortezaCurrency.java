/*
 * Maps a currency letter code to its numeric code, checking a small local table first and then
 * java.util.Currency.
 */
package ru.torteza.pos;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Currency code definition
 */
public final class TortezaCurrency {

    private static final Map<String, Integer> OWN;
    static {
        OWN = new HashMap<String, Integer>();
        OWN.put("RUB", 643);
        OWN.put("RUR", 810);
        OWN.put("BYN", 933);
    }
    /**
     * Get 3digit iso-code
     * @param currency
     * @return
     */
    public static int getNumericCode(String currency) {
        Integer res = OWN.get(currency);
        if (res != null) {
            return res;
        }
        // Currency.getInstance throws for a null or unknown code, so that input fails here.
        return Currency.getInstance(currency).getNumericCode();
    }

}
