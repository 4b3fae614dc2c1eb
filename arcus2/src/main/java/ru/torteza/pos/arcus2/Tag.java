/*
 * Maps each tag code string to a named constant and turns raw tag bytes back into a constant by
 * converting them to text with ByteUtil.toString, then dropping spaces.
 */
package ru.torteza.pos.arcus2;

import ru.torteza.io.ByteUtil;

enum Tag {

    AMOUNT("9F02"),
    DATE("1F1D"),
    TRANSACTION_CURRENCY_CODE("5F2A"),
    PAN("5A"),
    CARDHOLDER_NAME("5F20"),
    APP_ID("4F"),
    APP_LABEL("50"),
    TERMINAL_ID("9F1C"),
    AUTH_CODE("89"),
    RRN("1F03"),
    COMMISSION("1F8170"),
    CARD_NAME("1f26");

    private String value;

    Tag(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static Tag valueOf(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Data is null");
        }
        // Spaces are removed before comparing. The match ignores case, so CARD_NAME's lowercase
        // code still resolves. Null or unmatched input throws IllegalArgumentException instead of
        // returning null.
        String src = ByteUtil.toString(data).replace(" ", "");
        for (Tag t : Tag.values()) {
            if (t.value.equalsIgnoreCase(src)) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unknown tag: " + src);
    }
}
