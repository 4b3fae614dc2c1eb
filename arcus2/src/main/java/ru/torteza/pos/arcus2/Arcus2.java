/*
 * Holds the constants of the Arcus2 terminal protocol: timeouts in milliseconds, the cp1251
 * charset used to encode and decode all protocol text, and enums that map commands to bytes.
 * CmdType pairs a CmdClass byte with one or more type bytes, and Arcus2Api.formMessage writes
 * these as the first two fields of a request. PinPadCmd works in the other direction and picks the
 * command that an incoming terminal message starts with.
 */
package ru.torteza.pos.arcus2;

import java.nio.charset.Charset;

import ru.torteza.io.ByteUtil;

/**
 * Private constructor: the class is only a holder for constants and nested enums and is never
 * instantiated.
 */
final class Arcus2 {
    private Arcus2() {
    }

    /**
     * Arcus2Api.process compares MESSAGE_TIMEOUT with the handler's elapsed time and
     * REQUEST_TIMEOUT with the time since the request started, so 50 s and 180 s bound the
     * exchange separately.
     */
    static final long MESSAGE_TIMEOUT = 50_000;
    static final long REQUEST_TIMEOUT = 180_000;
    /**
     * Charset.forName runs during class initialisation, so a runtime without cp1251 fails as soon
     * as Arcus2 is first used.
     */
    static final Charset CHARSET = Charset.forName("cp1251");

    public enum ProcessingType {
        NEWWAY,
        UNIPAY,
        COMPASS_PLUS
    }

    public enum CmdClass {
        FINANCIAL_TRANSACTIONS(ByteUtil.toByte(0x31)), CASHIER_OPERATIONS(ByteUtil.toByte(0x32)),
        ADMINISTRATIVE_OPERATIONS(ByteUtil.toByte(0x33));

        private byte value;

        CmdClass(byte value) {
            this.value = value;
        }
    }

    public enum CmdType {
        SALE(CmdClass.FINANCIAL_TRANSACTIONS.value, new byte[]{0x31}),
        PRE_AUTH(CmdClass.FINANCIAL_TRANSACTIONS.value, new byte[]{0x33}),
        PRE_AUTH_COMPLITION(CmdClass.FINANCIAL_TRANSACTIONS.value, new byte[]{0x34}),
        CANCEL(CmdClass.FINANCIAL_TRANSACTIONS.value, new byte[]{0x35}),
        /**
         * REFUND has a two-byte type while the others have one, and formMessage copies the bytes
         * unchanged, so the type field's length varies; type values also repeat across classes
         * (SALE and CLOSE_DAY share one), so a command is identified only by class and type
         * together.
         */
        REFUND(CmdClass.FINANCIAL_TRANSACTIONS.value, new byte[]{0x31, 0x31}),
        PRINT_TRANSACTION_LOG(CmdClass.CASHIER_OPERATIONS.value, new byte[]{0x30}),
        CLOSE_DAY(CmdClass.CASHIER_OPERATIONS.value, new byte[]{0x31}),
        CASHIER_MENU(CmdClass.CASHIER_OPERATIONS.value, new byte[]{0x32}),
        TECHNICAL_CANCEL(CmdClass.CASHIER_OPERATIONS.value, new byte[]{0x33}),
        REMOTE_PARAMETER_DOWNLOAD(CmdClass.ADMINISTRATIVE_OPERATIONS.value, new byte[]{0x34}),
        ADMINISTRATIVE_MENU(CmdClass.ADMINISTRATIVE_OPERATIONS.value, new byte[]{0x35});

        private byte clazz;
        private byte[] type;

        CmdType(byte clazz, byte[] type) {
            this.clazz = clazz;
            this.type = type;
        }

        public byte getClazz() {
            return clazz;
        }

        public byte[] getType() {
            return type;
        }
    }

    public enum PinPadCmd {
        TRACE("TRACE:"),
        START_PRINT("STARTPRINT:"),
        PRINT("PRINT:"),
        END_PRINT("ENDPRINT:"),
        DEVICE_OPEN("DEVICEOPEN:"),
        DEVICE_CLOSE("DEVICECLOSE:"),
        IOCTL("IOCTL:"),
        CONNECT("CONNECT:"),
        DISCONNECT("DISCONNECT:"),
        WRITE("WRITE:"),
        READ("READ:"),
        MENU("MENU:"),
        DATA_ENTRY("DATAENTRY:"),
        AMOUNT_ENTRY("AMOUNTENTRY:"),
        YES_NO("YESNO:"),
        WARNING("WARNING:"),
        STATUS("STATUS:"),
        PING("PING:"),
        BEGIN_TRANSACTION("BEGINTR:"),
        /**
         * Unlike the other prefixes this one has no trailing colon, so any message beginning with
         * these five characters matches.
         */
        END_TRANSACTION("ENDTR"),
        STORE_RESPONSE_CODE("STORERC:"),
        OPERATION_DETAILS("OPDET:"),
        TIME_SYNC("TIMESYNC:"),
        I344("I344:"),
        GET_TAGS("GETTAGS:"),
        SET_TAGS("SETTAGS:"),
        SPECIAL_RESULT("SPRESULT:"),
        INFO("INFO:"),
        UNKNOWN("UNKNOWN");

        private String value;

        PinPadCmd(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Overloads the enum's generated valueOf(String). It decodes the bytes as cp1251 and
         * returns the first constant, in declaration order, whose prefix starts the text. For
         * example "PRINT:Total" gives PRINT. An empty array matches no prefix and gives UNKNOWN,
         * and a null array is rejected.
         */
        public static PinPadCmd valueOf(byte[] data) {
            if (data == null) {
                throw new IllegalArgumentException("Data is null");
            }
            String src = new String(data, CHARSET);
            for (PinPadCmd pinPadCmd : PinPadCmd.values()) {
                if (src.startsWith(pinPadCmd.value)) {
                    return pinPadCmd;
                }
            }
            return UNKNOWN;
        }
    }
}
