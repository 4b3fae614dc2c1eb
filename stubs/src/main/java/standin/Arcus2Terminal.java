/*
 * Stand-in for an Arcus2 payment terminal (a device, not rebuilt here): on one end of a serial
 * line it reads the commands that arcus2/Arcus2Api sends and drives each exchange with the
 * pin-pad messages that arcus2/StateHandler reads, reading the host's answer after each. A sale up
 * to a spend limit is approved with a fixed test card; a business-day close prints the totals of
 * the sales since the last one; the NEWWAY and UNIPAY pings are answered with code 00.
 *
 * Usage: Arcus2Terminal <serial port> <limit in minor units>
 */
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartStorage;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

public final class Arcus2Terminal {
    private static final Charset CP1251 = Charset.forName("cp1251");
    private static final byte SOH = 0x01;
    private static final String TERMINAL_ID = "ARC00001";
    private final SerialPort port;
    private final long limit;
    private int receiptNumber;
    private int salesCount;
    private long salesSum;

    private Arcus2Terminal(SerialPort port, long limit) {
        this.port = port;
        this.limit = limit;
    }

    public static void main(String[] args) throws Exception {
        SerialPort port = new SerialPort(args[0], new SerialParams(19200));
        port.open();
        System.out.println("Arcus2 terminal stand-in on " + args[0] + ", limit " + args[1]);
        new Arcus2Terminal(port, Long.parseLong(args[1])).run();
    }

    private void run() throws IOException, InterruptedException {
        while (true) {
            // class ESC type ESC currency ESC sum ESC track1 ESC track2
            String[] f = new String(readFrame(), CP1251).split("\u001b", -1);
            if (f.length < 4) {
                System.out.println("Not a command: " + String.join("|", f));
            } else if (f[0].equals("1") && f[1].equals("1")) {
                sale(f[2], new BigDecimal(f[3]).movePointRight(2).longValueExact());
            } else if (f[0].equals("2") && f[1].equals("1")) {
                closeDay();
            } else if (f[0].equals("9") && f[1].equals("6") || f[0].equals("0") && f[1].equals("229")) {
                send("STORERC:00");
                send("ENDTR");
            } else {
                send("STORERC:12");
                send("ENDTR");
            }
        }
    }

    private void sale(String currency, long sum) throws IOException, InterruptedException {
        boolean approved = sum <= limit;
        int number = ++receiptNumber;
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String authCode = String.format("%06d", (now + sum + number).hashCode() & 0xFFFFF);
        send("BEGINTR:");
        send("PRINT:ОПЛАТА");
        send("PRINT:Сумма: " + amount(sum) + " (" + currency + ")");
        send("PRINT: Чек " + number);
        send("PRINT:" + (approved ? "ОДОБРЕНО" : "ОТКАЗ"));
        send("STORERC:" + (approved ? "00" : "05"));
        send(ByteUtil.union("SETTAGS:".getBytes(CP1251),
                tlv(new byte[]{(byte) 0x9F, 0x1C}, TERMINAL_ID.getBytes(CP1251)),
                tlv(new byte[]{0x5A}, bcd("476173FFFFFF0010")),
                tlv(new byte[]{(byte) 0x89}, authCode.getBytes(CP1251)),
                tlv(new byte[]{0x1F, 0x03}, (now.substring(2, 8) + String.format("%06d", number)).getBytes(CP1251)),
                tlv(new byte[]{0x1F, 0x1D}, bcd(now)),
                tlv(new byte[]{0x1F, 0x26}, "VISA".getBytes(CP1251)),
                tlv(new byte[]{(byte) 0x9F, 0x02}, bcd(String.format("%012d", sum)))));
        send("ENDTR");
        if (approved) {
            salesCount++;
            salesSum += sum;
        }
    }

    private void closeDay() throws IOException, InterruptedException {
        send("PRINT:ИТОГИ ДНЯ");
        send("PRINT:Оплат: " + salesCount);
        send("PRINT:Сумма: " + amount(salesSum));
        send("STORERC:00");
        send("ENDTR");
        salesCount = 0;
        salesSum = 0;
    }

    // Minor units as units.cents: 12345 gives "123.45".
    private static String amount(long sum) {
        return String.format("%d.%02d", sum / 100, sum % 100);
    }

    private static byte[] tlv(byte[] tag, byte[] value) {
        byte[] length = value.length < 128 ? new byte[]{(byte) value.length} : new byte[]{(byte) 0x81, (byte) value.length};
        return ByteUtil.union(tag, length, value);
    }

    // Two digits a byte; F stands for a hidden digit.
    private static byte[] bcd(String digits) {
        byte[] res = new byte[digits.length() / 2];
        for (int i = 0; i < res.length; i++) {
            res[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return res;
    }

    // Sends one framed message and reads the host's answer to it.
    private void send(String text) throws IOException, InterruptedException {
        send(text.getBytes(CP1251));
    }

    private void send(byte[] message) throws IOException, InterruptedException {
        System.out.println(">> " + new String(message, CP1251));
        port.write(ByteUtil.union(new byte[]{SOH}, ByteUtil.BigEndian.store(message.length, 2), message));
        System.out.println("<< " + new String(readFrame(), CP1251));
    }

    private byte[] readFrame() throws IOException, InterruptedException {
        while (port.avaliable() == 0) {
            Thread.sleep(5);
        }
        byte[] header = port.read(new StartStorage(SOH, 3));
        return port.read(ByteUtil.BigEndian.getInt(header, 1, 2));
    }
}
