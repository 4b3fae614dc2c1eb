package ru.torteza.pos.arcus2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.torteza.hardware.currency.Sum;
import ru.torteza.io.ByteUtil;
import ru.torteza.pos.BusinessDayModule;
import ru.torteza.pos.CardPaymentResult;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.SyncResultListener;
import ru.torteza.pos.TortezaPos;
import ru.torteza.pos.TortezaPosDriver;
import ru.torteza.pos.TortezaPosFactory;

/**
 * The polling loops in start have no limit of their own, so this per-test timeout is what ends a
 * test that never sees its links, log or state.
 */
@Timeout(60)
class Arcus2Test {
    /**
     * JUnit gives each test a fresh directory. It holds the pty links and terminal.log, and it
     * serves as the driver's storage directory.
     */
    @TempDir
    File dir;
    /**
     * The three fields are set only by start, so tests that never call it leave them null, and
     * stop skips them.
     */
    private Process socat;
    private Process terminal;
    private TortezaPosDriver driver;

    @AfterEach
    void stop() throws InterruptedException {
        // Each thread is interrupted and then joined for up to 5 seconds, one thread at a time.
        if (driver != null) {
            for (Thread t : driver.getThreads()) {
                t.interrupt();
                t.join(5000);
            }
        }
        // waitFor blocks until each process has really exited, so none outlives its test.
        for (Process p : new Process[]{terminal, socat}) {
            if (p != null) {
                p.destroy();
                p.waitFor();
            }
        }
    }

    /**
     * The serial values must be spelled exactly like this: factoryFindsArcus2 shows that "one" and
     * "none" are refused.
     */
    private Properties config(String portName) {
        Properties p = new Properties();
        p.setProperty("type", "arcus2");
        p.setProperty("port.name", portName);
        p.setProperty("port.speed", "19200");
        p.setProperty("port.data.bits", "8");
        p.setProperty("port.stop.bits", "1");
        p.setProperty("port.parity", "None");
        return p;
    }

    // socat links two ptys: the driver opens "pos", the terminal stand-in "term".
    private TortezaPos start(String processingType) throws Exception {
        // Both names are symlinks that socat creates inside the temp directory.
        File pos = new File(dir, "pos");
        File term = new File(dir, "term");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + pos, "pty,raw,echo=0,link=" + term).inheritIO().start();
        // socat makes the links some time after it starts, so nothing may open them until both
        // exist.
        while (!pos.exists() || !term.exists()) {
            Thread.sleep(20);
        }
        terminal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "standin.Arcus2Terminal", term.getPath(), "50000")
                .redirectErrorStream(true).redirectOutput(new File(dir, "terminal.log")).start();
        while (new File(dir, "terminal.log").length() == 0) {
            Thread.sleep(20);
        }
        Properties config = config(pos.getPath());
        // A null leaves processing.type out of the config altogether.
        if (processingType != null) {
            config.setProperty("processing.type", processingType);
        }
        driver = TortezaPosFactory.create(config, dir);
        // getState stays null until the driver's threads report one, so the loop below waits for
        // that first state.
        driver.getThreads().forEach(Thread::start);
        TortezaPos tortezaPos = driver.getTortezaPos();
        while (tortezaPos.getState() == null) {
            Thread.sleep(20);
        }
        return tortezaPos;
    }

    /**
     * waitForResult blocks until the job ends. The listener is returned so that the caller can
     * read either the result or the error cause.
     */
    private static SyncResultListener pay(TortezaPos pos, long sum) throws Exception {
        SyncResultListener listener = new SyncResultListener();
        pos.addPaymentJob(new CashlessOperation(new Sum(sum, "RUB"), listener));
        listener.waitForResult();
        return listener;
    }

    @Test
    void factoryFindsArcus2() throws Exception {
        // Creation succeeds with /dev/null because no thread is started here, so the port is never
        // used.
        TortezaPosDriver created = TortezaPosFactory.create(config("/dev/null"), dir);
        assertTrue(created instanceof Driver);
        assertNotNull(created.getTortezaPos().getBusinessDayModule());
        assertNull(created.getTortezaPos().getBreakOperationModule());
        Properties stopBits = config("/dev/null");
        stopBits.setProperty("port.stop.bits", "one");
        assertThrows(PosCreatingException.class, () -> TortezaPosFactory.create(stopBits, dir));
        Properties parity = config("/dev/null");
        parity.setProperty("port.parity", "none");
        assertThrows(PosCreatingException.class, () -> TortezaPosFactory.create(parity, dir));
        // An empty port name is also refused.
        assertThrows(PosCreatingException.class, () -> TortezaPosFactory.create(config(""), dir));
    }

    @Test
    void paymentApprovedUpToTheLimitAndDeclinedAbove() throws Exception {
        TortezaPos pos = start(null);
        assertEquals(0, pos.getState().getState());
        // The reference number is expected to be today's yyMMdd plus 000001, the first transaction
        // of this fresh run.
        String day = new SimpleDateFormat("yyMMdd").format(new Date());

        CardPaymentResult result = pay(pos, 12345).getResult();
        assertEquals("ARC00001", result.getTerminal());
        assertEquals("476173******0010", result.getPan());
        assertEquals("VISA", result.getCardName());
        assertTrue(result.getAuthCode().matches("\\d{6}"), result.getAuthCode());
        assertEquals(day + "000001", result.getRefNum());
        // The transaction date only has to fall within a minute of the current time.
        assertTrue(Math.abs(result.getTxnDate().getTime() - System.currentTimeMillis()) < 60000);
        assertEquals(1, result.getDocNum());
        // 12345 minor units print as 123.45, and 643 is the numeric code that TortezaCurrency
        // gives for RUB.
        assertTrue(result.getReceipt().contains("Сумма: 123.45 (643)"), result.getReceipt());

        // A sum of 50001 yields no result and the cause COMMON_ERROR.
        SyncResultListener declined = pay(pos, 50001);
        assertNull(declined.getResult());
        assertEquals(PosResultListener.ErrorCause.COMMON_ERROR, declined.getCause());
    }

    @Test
    void businessDayClosedOnRequest() throws Exception {
        TortezaPos pos = start(null);
        // The capacity-1 queue takes the single callback result. If poll times out it returns
        // null, and the next line then fails the test.
        BlockingQueue<BusinessDayModule.Result> results = new ArrayBlockingQueue<>(1);
        pos.getBusinessDayModule().closeBusinessDay(results::add);
        BusinessDayModule.Result result = results.poll(30, TimeUnit.SECONDS);
        assertTrue(result.isOk());
        // No payments were made in this run, so the day report shows 0 payments and a sum of 0.00.
        assertTrue(result.getReceipt().contains("ИТОГИ ДНЯ\nОплат: 0\nСумма: 0.00\n"), result.getReceipt());
    }

    @Test
    void stateOfAPingingProcessingComesFromThePing() throws Exception {
        // NEWWAY is passed as processing.type, and the state must still come out as 0.
        TortezaPos pos = start("NEWWAY");
        assertEquals(0, pos.getState().getState());
        String log = new String(Files.readAllBytes(new File(dir, "terminal.log").toPath()), "UTF-8");
        assertTrue(log.contains(">> STORERC:00\n<< OK\n>> ENDTR\n"), log);
    }

    @Test
    void responseUtilReadsTagsDatesAndReceiptNumber() {
        byte[] longValue = new byte[200];
        Arrays.fill(longValue, (byte) 'A');
        // The data holds four TLV entries. 9F1C takes the long length form 0x81 0xC8, meaning one
        // length byte follows with value 200. Then come DF8101 with one byte, 5A with four PAN
        // bytes, and 1F1D with seven BCD date bytes.
        byte[] data = ByteUtil.union(new byte[]{(byte) 0x9F, 0x1C, (byte) 0x81, (byte) 200}, longValue,
                new byte[]{(byte) 0xDF, (byte) 0x81, 0x01, 0x01, 0x00},
                new byte[]{0x5A, 0x04, 0x47, 0x61, (byte) 0xFF, 0x10},
                new byte[]{0x1F, 0x1D, 0x07, 0x20, 0x26, 0x12, 0x31, 0x23, 0x59, 0x58});
        Map<Tag, byte[]> tags = ResponseUtil.parseTags(data);
        // Only three of the four entries end up in the map; DF8101 is not among them.
        assertEquals(3, tags.size());
        assertArrayEquals(longValue, tags.get(Tag.TERMINAL_ID));
        // Each PAN nibble becomes a digit and each F nibble becomes '*', so 47 61 FF 10 reads as
        // 4761**10.
        assertEquals("4761**10", ResponseUtil.parseMaskedTag(tags.get(Tag.PAN)));
        // The BCD bytes 20 26 12 31 23 59 58 read as 2026-12-31 23:59:58.
        assertEquals("2026-12-31 23:59:58", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ResponseUtil.parseDateTag(tags.get(Tag.DATE))));
        // 0x82 means two length bytes follow, and 0x01 0x2C is 300.
        assertEquals(300, ResponseUtil.parseTagDataLength(new byte[]{(byte) 0x82, 0x01, 0x2C}, 0));

        // The first "Чек N" wins, giving 42 rather than 43. A line that starts directly with "Чек"
        // gives 0, and so does a number past the int range.
        assertEquals(42, ResponseUtil.parseDocNum("ОПЛАТА\n  Чек 42 от 17.12\n Чек 43\n"));
        assertEquals(0, ResponseUtil.parseDocNum("Чек 42\n"));
        assertEquals(0, ResponseUtil.parseDocNum(" Чек 99999999999\n"));
    }

    @Test
    void commandsAndFramesAreFormed() throws IOException {
        // The fields are joined by ESC (0x1B). Here 1050 minor units become "10.50", and the two
        // null arguments become empty fields.
        assertArrayEquals("1\u001b1\u001b643\u001b10.50\u001b\u001b".getBytes(),
                Arcus2Api.formMessage(Arcus2.CmdType.SALE, 643, 1050L, null, null));
        assertArrayEquals("2\u001b1\u001b\u001b\u001b\u001b".getBytes(), Arcus2Api.formMessage(Arcus2.CmdType.CLOSE_DAY));
        assertArrayEquals("0.05".getBytes(), Arcus2Api.formSum(5L));
        assertArrayEquals(new byte[0], Arcus2Api.formSum(null));

        // A frame is byte 1 followed by a two-byte length and the payload. A null payload gets
        // length 0.
        assertArrayEquals(new byte[]{1, 0, 0}, Connector.formMessage(null));
        assertArrayEquals(new byte[]{1, 0, 3, 'O', 'K', '!'}, Connector.formMessage("OK!".getBytes()));
        byte[] big = Connector.formMessage(new byte[300]);
        // 300 is 0x012C, so the length bytes are 1 and 44.
        assertArrayEquals(new byte[]{1, 1, 44}, Arrays.copyOf(big, 3));
        // The text before the colon picks the command and the text after it becomes the data. A
        // single byte 1 fails with an IOException.
        Arcus2Response response = Connector.parseMessage("STORERC:05".getBytes());
        assertEquals(Arcus2.PinPadCmd.STORE_RESPONSE_CODE, response.getCmd());
        assertArrayEquals("05".getBytes(), response.getData());
        assertThrows(IOException.class, () -> Connector.parseMessage(new byte[]{1}));
    }
}
