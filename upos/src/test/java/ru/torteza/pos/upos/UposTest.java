/*
 * Exercises the upos card-terminal driver end to end: each test builds it through
 * TortezaPosFactory with type "upos" and a fresh storage folder, starts its threads, pays through
 * a blocking SyncResultListener and checks what the driver reads back from files under
 * storage/upos. Writing a code into upos/upos-error makes the next terminal command fail, so
 * refusal and recovery paths can be driven from the test. Tests that start threads keep the driver
 * in the field, so stop() can interrupt and join those threads after each test. A few tests call
 * UposApi and UposParser directly, with no threads.
 */
package ru.torteza.pos.upos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.torteza.hardware.currency.Sum;
import ru.torteza.pos.BusinessDayModule;
import ru.torteza.pos.CardPaymentResult;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.SyncResultListener;
import ru.torteza.pos.TortezaPos;
import ru.torteza.pos.TortezaPosDriver;
import ru.torteza.pos.TortezaPosFactory;

/**
 * Each test gets at most 90 seconds, which covers the 30-second polls and the wait of at least 10
 * seconds for the automatic day close.
 */
@Timeout(90)
class UposTest {
    @TempDir
    File dir;
    private TortezaPosDriver driver;

    /**
     * Only start() and the auto-close test assign the driver field; factoryFindsUpos keeps its
     * driver local and never starts its threads. Each join is bounded to 5 s, so one stuck thread
     * cannot hang teardown indefinitely.
     */
    @AfterEach
    void stop() throws InterruptedException {
        if (driver != null) {
            for (Thread t : driver.getThreads()) {
                t.interrupt();
                t.join(5000);
            }
        }
    }

    private TortezaPosDriver create() throws Exception {
        return create(dir);
    }

    private TortezaPosDriver create(File storage) throws Exception {
        Properties p = new Properties();
        p.setProperty("type", "upos");
        return TortezaPosFactory.create(p, storage);
    }

    /**
     * Polls every 20 ms until the driver thread has reported a first state, so callers can assert
     * on getState() without a null check.
     */
    private TortezaPos start(File storage) throws Exception {
        driver = create(storage);
        driver.getThreads().forEach(Thread::start);
        TortezaPos pos = driver.getTortezaPos();
        while (pos.getState() == null) {
            Thread.sleep(20);
        }
        return pos;
    }

    // The terminal program stand-in refuses its next command with this code.
    private void refuseNext(int code) throws IOException {
        try (Writer w = new FileWriter(new File(dir, "upos/upos-error"))) {
            w.write(code + "\n");
        }
    }

    /**
     * Blocks until the listener has either a result or an error cause; callers read whichever one
     * the case expects.
     */
    private static SyncResultListener pay(TortezaPos pos, long sum) throws Exception {
        SyncResultListener listener = new SyncResultListener();
        pos.addPaymentJob(new CashlessOperation(new Sum(sum, "RUB"), listener));
        listener.waitForResult();
        return listener;
    }

    @Test
    void factoryFindsUpos() throws Exception {
        TortezaPosDriver created = create();
        // Creating the driver without starting threads is enough to place upos.sh under
        // storage/upos; this driver offers a business-day module but no break-operation module.
        assertTrue(created instanceof Driver);
        assertNotNull(created.getTortezaPos().getBusinessDayModule());
        assertNull(created.getTortezaPos().getBreakOperationModule());
        assertTrue(new File(dir, "upos/upos.sh").isFile());
    }

    @Test
    void paymentApprovedRefusedAndRetriedAfterClosingTheDay() throws Exception {
        TortezaPos pos = start(dir);
        assertEquals(0, pos.getState().getState());

        // Sums are in minor units: 12345 appears on the receipt as 123.45 руб.
        CardPaymentResult result = pay(pos, 12345).getResult();
        assertEquals("UP000001", result.getTerminal());
        assertEquals("476173******0010", result.getPan());
        assertEquals("VISA", result.getCardName());
        assertEquals(1, result.getCardType());
        assertTrue(result.getAuthCode().matches("\\d{6}"), result.getAuthCode());
        assertEquals("780000000001", result.getMerchant());
        // The reference number is today's yyMMdd followed by the sequence 000001, e.g.
        // 261217000001.
        assertEquals(new SimpleDateFormat("yyMMdd").format(new Date()) + "000001", result.getRefNum());
        assertTrue(Math.abs(result.getTxnDate().getTime() - System.currentTimeMillis()) < 60000);
        assertEquals(1, result.getDocNum());
        assertTrue(result.getReceipt().contains("Сумма: 123.45 руб"), result.getReceipt());

        // Refusal code 521 maps to INSUFFICIENT_FUNDS.
        refuseNext(521);
        assertEquals(PosResultListener.ErrorCause.INSUFFICIENT_FUNDS, pay(pos, 100).getCause());

        // After a 4134 refusal, the driver is expected to close the day and retry. The refused 100
        // did not use a number, so the retry gets docNum 2, and the close-day report counts only
        // the first payment of 123.45.
        refuseNext(4134);
        CardPaymentResult retried = pay(pos, 200).getResult();
        assertEquals(2, retried.getDocNum());
        assertTrue(UposParser.readFile(new File(dir, "upos/closeday_default_c"), java.nio.charset.StandardCharsets.UTF_8)
                .contains("Оплат: 1\nСумма: 123.45 руб"));
    }

    @Test
    void paymentWithSpaceInStoragePath() throws Exception {
        // A space in the storage path checks that the script is still found and run.
        TortezaPos pos = start(new File(dir, "pos data"));
        assertEquals(0, pos.getState().getState());
        assertEquals("UP000001", pay(pos, 100).getResult().getTerminal());
    }

    @Test
    void paymentInterruptedIsReportedAsError() throws Exception {
        File upos = new File(dir, "upos");
        assertTrue(upos.mkdir());
        UposApi api = new UposApi(upos);
        SyncResultListener listener = new SyncResultListener();
        // The interrupt flag is set before the call. processPayment must report COMMON_ERROR and
        // leave the flag set; Thread.interrupted() then clears it.
        Thread.currentThread().interrupt();
        api.processPayment(new CashlessOperation(new Sum(100, "RUB"), listener));
        assertTrue(Thread.interrupted());
        assertEquals(PosResultListener.ErrorCause.COMMON_ERROR, listener.getCause());
    }

    @Test
    void businessDayClosedOnRequest() throws Exception {
        TortezaPos pos = start(dir);
        BlockingQueue<BusinessDayModule.Result> results = new ArrayBlockingQueue<>(1);
        // poll returns null after 30 s with no callback, and the test would then fail on
        // result.isOk().
        pos.getBusinessDayModule().closeBusinessDay(results::add);
        BusinessDayModule.Result result = results.poll(30, TimeUnit.SECONDS);
        assertTrue(result.isOk());
        assertEquals("UP000001", result.getTerminalId());
        assertTrue(result.getReceipt().contains("ИТОГИ ДНЯ\nТерминал: UP000001\nОплат: 0\n"), result.getReceipt());
    }

    @Test
    void dayClosedBySelfAfterStartThenRefusedPingGivesDeviceError() throws Exception {
        // The listener is registered before the threads start, so the automatic close cannot fire
        // unobserved. The close must come no sooner than 10000 ms after start, and it leaves
        // pos-data.obj behind.
        driver = create();
        BlockingQueue<BusinessDayModule.Result> results = new ArrayBlockingQueue<>(1);
        driver.getTortezaPos().getBusinessDayModule().addAutoCloseDayListener(results::add);
        long started = System.currentTimeMillis();
        driver.getThreads().forEach(Thread::start);

        BusinessDayModule.Result result = results.poll(30, TimeUnit.SECONDS);
        assertTrue(System.currentTimeMillis() - started >= 10000);
        assertTrue(result.isOk());
        assertTrue(new File(dir, "upos/pos-data.obj").isFile());
        TortezaPos pos = driver.getTortezaPos();
        assertEquals(0, pos.getState().getState());

        // Refusing the next command with 4119 is expected to move the state from 0 to -7. The loop
        // polls every 100 ms and is bounded only by the class timeout.
        refuseNext(4119);
        while (pos.getState().getState() == 0) {
            Thread.sleep(100);
        }
        assertEquals(-7, pos.getState().getState());
    }

    @Test
    void oldResultFilesAreRemoved() throws Exception {
        File upos = new File(dir, "upos");
        assertTrue(upos.mkdir());
        File old = new File(upos, "pay_old_p");
        File recent = new File(upos, "pay_recent_p");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // The long literals avoid int overflow: 61*24*3600*1000 = 5,270,400,000, which exceeds
        // Integer.MAX_VALUE. Building UposApi and asking for state must delete the 61-day-old file
        // and keep the 59-day-old one.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 61L * 24 * 3600 * 1000));
        assertTrue(recent.setLastModified(System.currentTimeMillis() - 59L * 24 * 3600 * 1000));
        assertEquals(0, new UposApi(upos).getState().getState());
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    void parserRules() throws Exception {
        // Two layouts are accepted, dd.MM.yyyyHH:mm:ss and yyyyMMddHHmmss. Hour 00 stays 00, so
        // the hours are read as 24-hour.
        assertEquals("2026-12-17 12:05:09", format(UposParser.string2date("17.12.202612:05:09")));
        assertEquals("2026-12-17 12:05:09", format(UposParser.string2date("20261217120509")));
        assertEquals("2026-12-17 00:05:09", format(UposParser.string2date("20261217000509")));
        assertThrows(UposParserException.class, () -> UposParser.string2date("17/12/2026"));

        // The first matching line wins and leading zeros are dropped (0042 gives 42). A line
        // starting with a space does not match and yields 0. A value too large for the result
        // throws.
        assertEquals(42, UposParser.parseDocNum("ОПЛАТА\nНомер операции: 0042\nНомер операции: 7\n"));
        assertEquals(0, UposParser.parseDocNum(" Номер операции: 42\n"));
        assertThrows(UposParserException.class, () -> UposParser.parseDocNum("Номер операции: 99999999999\n"));

        File p = new File(dir, "pay_p");
        try (Writer w = new FileWriter(p)) {
            // CardType=x is not numeric, so parsing throws. Once CardType=2 is appended, parsing
            // succeeds, which shows the later line replaces the earlier one. The 25-character card
            // name comes back cut to 20 characters.
            w.write("TermNum=1\nClientCard=2\nAuthCode=3\nCardName=ABCDEFGHIJKLMNOPQRSTUVWXY\nCardType=x\nMerchNum=4\nRRN=5\nTrxDate=20261217120509\n");
        }
        assertThrows(UposParserException.class, () -> UposParser.parsePayResult(p, null, 0));
        try (Writer w = new FileWriter(p, true)) {
            w.write("CardType=2\n");
        }
        assertEquals("ABCDEFGHIJKLMNOPQRST", UposParser.parsePayResult(p, null, 0).getCardName());
        try (Writer w = new FileWriter(p)) {
            // A file holding only TermNum lacks the other required fields and must throw.
            w.write("TermNum=1\n");
        }
        assertThrows(UposParserException.class, () -> UposParser.parsePayResult(p, null, 0));
        try (Writer w = new FileWriter(p)) {
            // The result code is read past leading whitespace.
            w.write(" 4134\n");
        }
        assertEquals(4134, UposParser.getResultCode(p));
    }

    /**
     * Formats in the default time zone, matching how string2date reads its input in the asserts
     * above.
     */
    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
