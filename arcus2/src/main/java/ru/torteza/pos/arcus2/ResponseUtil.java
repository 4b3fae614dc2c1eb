/*
 * Decodes message payloads into typed values. parseParams splits delimited messages, and their
 * fields are read as decimal text in Arcus2.CHARSET. Tag messages are walked as BER-TLV triples
 * into a map keyed by Tag. parseCardPaymentResult combines an Arcus2Result's tag map and receipt
 * text into a CardPaymentResult. Malformed input ends in an unchecked exception, which
 * StateHandler reports through onError.
 */
package ru.torteza.pos.arcus2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.torteza.io.ByteUtil;
import ru.torteza.pos.CardPaymentResult;

final class ResponseUtil {
  private ResponseUtil() {
  }

  public static IoctlResp parseIoctl(byte[] data) {
    List<byte[]> params = parseParams(data, ByteUtil.toByte(0x3A), 3);
    // Both timeouts are scaled by ten, so the fields 3, 50 and 20 give device 3, read timeout 500
    // and write timeout 200.
    return new IoctlResp(toInt(params.get(0)), toLong(params.get(1)) * 10, toLong(params.get(2)) * 10);
  }

  public static ConnectResp parseConnect(byte[] data) throws UnknownHostException {
    List<byte[]> params = parseParams(data, ByteUtil.toByte(0x3A), 3);
    // The middle field is host text resolved by InetAddress.getByName, which may perform a name
    // lookup and throws UnknownHostException if that fails.
    return new ConnectResp(toInt(params.get(0)), InetAddress.getByName(new String(params.get(1), Arcus2.CHARSET)),
        toInt(params.get(2)));
  }

  public static WriteResp parseWrite(byte[] data) {
    List<byte[]> params = parseParams(data, ByteUtil.toByte(0x3A), 2);
    return new WriteResp(toInt(params.get(0)), params.get(1));
  }

  public static ReadResp parseRead(byte[] data) {
    List<byte[]> params = parseParams(data, ByteUtil.toByte(0x3A), 2);
    return new ReadResp(toInt(params.get(0)), toInt(params.get(1)));
  }

  /**
   * Unknown tags are skipped, but their length is still consumed so the walk stays aligned; a
   * repeated tag replaces the earlier value.
   */
  public static Map<Tag, byte[]> parseTags(byte[] data) {
    check(data);
    Map<Tag, byte[]> res = new EnumMap<>(Tag.class);
    int len;
    for (int i = 0; i < data.length; i += len) {
      byte[] rawTag = getRawTag(data, i);
      Tag tag = null;
      try {
        tag = Tag.valueOf(rawTag);
      } catch (IllegalArgumentException ignore) {
      }
      i += rawTag.length;
      len = parseTagDataLength(data, i);
      // The length header takes one byte for values below 128, two bytes (0x81 plus one) below
      // 256, and three bytes (0x82 plus two) otherwise; for example 81 C8 means 200 and advances i
      // by two.
      if (len < 128) {
        i++;
      } else if (len < 256) {
        i += 2;
      } else {
        i += 3;
      }
      if (tag != null) {
        res.put(tag, ByteUtil.getPiece(data, i, len));
      }
    }
    return res;
  }

  public static DataEntryResp parseDataEntryResp(byte[] data) {
    List<byte[]> params = parseParams(data, ByteUtil.toByte(0x1B), 2);
    return new DataEntryResp(new String(params.get(0), Arcus2.CHARSET), new String(params.get(1), Arcus2.CHARSET));
  }

  /**
   * Splits the data on every delimiter byte and keeps empty pieces, so two delimiters give three
   * pieces and a trailing delimiter adds an empty last piece. The piece count must equal
   * expectedCount exactly.
   */
  static List<byte[]> parseParams(byte[] data, byte delimiter, int expectedCount) {
    check(data);
    if (expectedCount <= 0) {
      throw new IllegalArgumentException("Expected params count must be greater than 0");
    }
    List<byte[]> res = new ArrayList<>();
    List<Byte> item = new ArrayList<>();
    for (byte aData : data) {
      if (aData == delimiter) {
        res.add(ByteUtil.toByteArray(item));
        item = new ArrayList<>();
      } else {
        item.add(aData);
      }
    }
    res.add(ByteUtil.toByteArray(item));
    if (res.size() != expectedCount) {
      throw new IllegalArgumentException("Wrong data");
    }
    return res;
  }

  static int toInt(byte[] data) {
    return Integer.parseInt(new String(data, Arcus2.CHARSET));
  }

  static long toLong(byte[] data) {
    return Long.parseLong(new String(data, Arcus2.CHARSET));
  }

  static byte[] getRawTag(byte[] data, int start) {
    check(data);
    if (start >= data.length) {
      throw new IllegalArgumentException("Start must be less than data length");
    }
    int tagLen = 1;
    // When the low five bits of the first byte are all set, the tag continues, and each following
    // byte with its top bit set extends it by one more byte; for example 9F 02 is a two-byte tag.
    if ((data[start] & 0x1F) == 0x1F) {
      tagLen++;
      for (; (data[start + tagLen - 1] & 0x80) == 0x80; tagLen++) {
      }
    }
    return ByteUtil.getPiece(data, start, tagLen);
  }

  static int parseTagDataLength(byte[] data, int start) {
    check(data);
    if (start >= data.length) {
      throw new IllegalArgumentException("Start must be less than data length");
    } else {
      int lenLen;
      byte b = data[start];
      // 0x81 and 0x82 announce one or two following length bytes, and any other byte is the length
      // itself; for example 82 01 2C gives 300.
      if (b == ByteUtil.toByte(0x81)) {
        lenLen = 1;
      } else if (b == ByteUtil.toByte(0x82)) {
        lenLen = 2;
      } else {
        return ByteUtil.toInt(b);
      }
      return ByteUtil.BigEndian.getInt(data, start + 1, lenLen);
    }
  }

  static void check(byte[] data) {
    if (data == null) {
      throw new IllegalArgumentException("Data is null");
    }
  }

  /**
   * Missing tags become null fields. A missing date falls back to the current time, the card type
   * is 0 and the merchant is empty.
   */
  static CardPaymentResult parseCardPaymentResult(Arcus2Result src) {
    Map<Tag, byte[]> tags = src.getTags();
    String terminal = parseStringTag(tags.get(Tag.TERMINAL_ID));
    String pan = parseMaskedTag(tags.get(Tag.PAN));
    String authCode = parseStringTag(tags.get(Tag.AUTH_CODE));
    String refNum = parseStringTag(tags.get(Tag.RRN));
    Date txnDate = parseDateTag(tags.get(Tag.DATE));
    if (txnDate == null) {
      txnDate = new Date();
    }
    String cardName = parseStringTag(tags.get(Tag.CARD_NAME));
    int cardType = 0;
    String merchant = "";
    int docNum = parseDocNum(src.getReceipt()); // Чек N
    return new CardPaymentResult(terminal, pan, cardName, cardType, authCode, merchant, refNum, txnDate, docNum, src.getReceipt(),
        src.getDuration());
  }

  static String parseStringTag(byte[] rawTag) {
    if (rawTag == null) {
      return null;
    }
    return new String(rawTag, Arcus2.CHARSET);
  }

  static String parseMaskedTag(byte[] rawTag) {
    if (rawTag == null) {
      return null;
    }
    // After spaces are removed from the ByteUtil text form, every non-digit character becomes an
    // asterisk.
    return new String(ByteUtil.toString(rawTag).replace(" ", "").replaceAll("\\D", "*").getBytes(), Arcus2.CHARSET);
  }

  static Date parseDateTag(byte[] rawTag) {
    if (rawTag == null) {
      return null;
    }
    // Seven BCD bytes are read: two for the year, then month, day, hours, minutes and seconds.
    int year = convertBCD(ByteUtil.getPiece(rawTag, 0, 2));
    int month = convertBCD(rawTag[2]);
    int day = convertBCD(rawTag[3]);
    int hours = convertBCD(rawTag[4]);
    int minutes = convertBCD(rawTag[5]);
    int seconds = convertBCD(rawTag[6]);
    // calendar months are zero-based
    return (new GregorianCalendar(year, month - 1, day, hours, minutes, seconds)).getTime();
  }

  /**
   * Each nibble is one decimal digit, so 0x25 gives 2 * 10 + 5 = 25.
   */
  static int convertBCD(byte bcd) {
    int res = (bcd & 0xFF) >> 4;
    return res * 10 + (bcd & 0xF);
  }

  /**
   * Each further byte adds two digits, so 12 34 gives 12 * 100 + 34 = 1234.
   */
  static int convertBCD(byte[] bcdArray) {
    int res = convertBCD(bcdArray[0]);
    for (int i = 1; i < bcdArray.length; i++) {
      res = res * 100 + convertBCD(bcdArray[i]);
    }
    return res;
  }

  static Map<String, String> parseDocAttributes(String doc) {
    Map<String, String> res = new HashMap<>();
    // todo: implement parseDocAttributes
    return res;
  }

  /**
   * Returns the digits from the first line that starts with spaces followed by the word Чек,
   * spaces and digits. Null or empty text, no match, or a number too large for an int all give 0.
   */
  static int parseDocNum(String doc) {
    if (doc == null || doc.isEmpty()) {
      return 0;
    }
    Matcher m = Pattern.compile("(?m)^ +(Чек) +(\\d+).*").matcher(doc);
    if (m.find()) {
      try {
        return Integer.parseInt(m.group(2));
      } catch (NumberFormatException ex) {
        return 0;
      }
    }
    return 0;
  }
}
