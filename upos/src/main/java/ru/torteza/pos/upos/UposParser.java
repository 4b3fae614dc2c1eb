/*
 * Turns the files the upos script leaves behind into values: an integer result code from the error
 * file, a CardPaymentResult from the properties file plus receipt text, and an operation number
 * taken from the receipt. All text files go through readFile, which trims every line and ends each
 * one with a newline. A missing property, a bad number or date, or an I/O failure comes out as
 * UposParserException, except in readFileQuietly, which returns "" instead. The methods are static
 * and keep no state, so they can be called in any order.
 */
package ru.torteza.pos.upos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.torteza.pos.CardPaymentResult;

/**
 * Reads the files written by the upos script.
 */
final class UposParser {
    private UposParser(){}

    /**
     * An empty file or text such as "12 abc" fails the int parse and is rethrown;
     * processScenarioError in UposApi then keeps -1.
     */
    public static int getResultCode(File file) throws UposParserException {
        try {
            // The error-code file is read in the platform default charset; trimming accepts "
            // 12\n" as 12.
            String val = readFile(file, Charset.defaultCharset());
            return Integer.parseInt(val.trim());
        } catch (IOException | NumberFormatException ex) {
            throw new UposParserException(ex);
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static CardPaymentResult parsePayResult(File resultFile, String receipt, long duration) throws UposParserException {
        // Properties.load on an InputStream decodes bytes as ISO-8859-1, so any non-Latin
        // characters in values come out as separate Latin-1 characters.
        try (InputStream is = new FileInputStream(resultFile)) {
            Properties prop = new Properties();
            prop.load(is);

            // Every key read below is required: one absent key makes getValue throw, and the whole
            // parse fails with no partial result.
            String terminal = getValue(prop, "TermNum");
            String pan = getValue(prop, "ClientCard");
            String authCode = getValue(prop, "AuthCode");
            // Card names longer than 20 characters are cut, e.g. 25 characters keep the first 20.
            String cardName = processLength(getValue(prop, "CardName"), 20);
            int cardType = getInt(prop, "CardType");
            String merch = getValue(prop, "MerchNum");
            String rrn = getValue(prop, "RRN");
            Date trxDate = getDate(prop, "TrxDate");
            if (trxDate == null) trxDate = new Date();
            // The operation number comes from the receipt text, not from the properties; a null or
            // empty receipt gives 0.
            int docNum = parseDocNum(receipt);
            return new CardPaymentResult(terminal, pan, cardName, cardType, authCode, merch, rrn, trxDate, docNum, receipt, duration);
        } catch (IOException ex) {
            throw new UposParserException(ex);
        }
    }

    /**
     * Values are trimmed, so " 123 " gives "123", and a key present with no value gives "".
     */
    private static final String getValue(Properties prop, String key) throws UposParserException {
        String value = prop.getProperty(key);
        if (null == value) throw new UposParserException("Property with key='" + key + "' is not found");
        return value.trim();
    }

    /**
     * The value is trimmed before parsing, so " 2 " gives 2, while "" or "2a" throws.
     */
    private static final int getInt(Properties prop, String key) throws UposParserException {
        String value = getValue(prop, key);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            throw new UposParserException(ex);
        }
    }

    private static final Date getDate(Properties prop, String key) throws UposParserException {
        return string2date(getValue(prop, key));
    }

    /**
     * The format with separators is tried first, then the plain digit form; both must fail to
     * throw.
     */
    static Date string2date(String date) throws UposParserException {
        try {
            return new SimpleDateFormat("dd.MM.yyyyHH:mm:ss").parse(date);
        } catch (ParseException ex) {
            try {
                return new SimpleDateFormat("yyyyMMddHHmmss").parse(date);
            } catch (ParseException ex1) {
                throw new UposParserException(ex1);
            }
        }
    }

    /**
     * Each line is trimmed and followed by '\n', so "a \r\n b" becomes "a\nb\n"; receipt
     * indentation is lost, and an empty file yields "".
     */
    public static String readFile(File file, Charset charset) throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) sb.append(line.trim()).append('\n');
            return sb.toString();
        }
    }

    public static String readFileQuietly(File file, Charset charset) {
        try {
            return readFile(file, charset);
        } catch (IOException ex) {
            // An unreadable file gives "" rather than an exception.
            return "";
        }
    }

    static Map<String, String> parseDocAttributes(String doc) {
        return new HashMap<>();
    }

    static int parseDocNum(String doc) throws UposParserException {
        if (doc == null || doc.isEmpty()) return 0;
        // Only the first line that starts with the label counts, e.g. "Номер операции: 0042" gives
        // 42; no match gives 0.
        Matcher m = Pattern.compile("(?m)^(Номер операции)[ :]+(\\d+).*").matcher(doc);
        if (!m.find()) return 0;
        try {
            return Integer.parseInt(m.group(2));
        } catch (NumberFormatException e) {
            // Digits too long for an int end up here.
            throw new UposParserException(e);
        }
    }

    private static String processLength(String s, int maxLength) {
        // Null passes through unchanged.
        if (null == s) return null;
        // A string of exactly maxLength characters is returned unchanged.
        if (s.length() > maxLength) return s.substring(0, maxLength);
        return s;
    }
}
