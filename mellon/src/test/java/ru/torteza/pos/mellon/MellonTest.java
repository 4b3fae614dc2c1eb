package ru.torteza.pos.mellon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ru.torteza.hardware.currency.Sum;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.pos.CardPaymentResult;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.SyncResultListener;
import ru.torteza.pos.TortezaPos;
import ru.torteza.pos.TortezaPosDriver;
import ru.torteza.pos.TortezaPosFactory;

/**
 * waitFor polls with no limit of its own, so this timeout ends any test whose condition never
 * comes true.
 */
@Timeout(60)
class MellonTest {
    @TempDir
    File dir;
    /**
     * Both fields stay null in tests that never start them, and stop skips them in that case.
     */
    private Process terminal;
    private TortezaPosDriver driver;

    @AfterEach
    void stop() throws InterruptedException {
        if (driver != null) {
            for (Thread t : driver.getThreads()) {
                t.interrupt();
                t.join(5000);
            }
        }
        if (terminal != null) {
            terminal.destroy();
            terminal.waitFor();
        }
    }

    /**
     * factoryFindsMellon shows that a port name with no port, or with a non-numeric one, is
     * refused.
     */
    private TortezaPosDriver create(String portName) throws PosCreatingException {
        Properties p = new Properties();
        p.setProperty("type", "mellon");
        p.setProperty("port.name", portName);
        return TortezaPosFactory.create(p, dir);
    }

    private TortezaPos start(int port) throws PosCreatingException {
        // start does not wait for a state; callers poll for one with waitFor.
        driver = create("127.0.0.1:" + port);
        driver.getThreads().forEach(Thread::start);
        return driver.getTortezaPos();
    }

    private void startTerminal(int port) throws Exception {
        terminal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "standin.MellonTerminal", String.valueOf(port), "50000")
                .redirectErrorStream(true).redirectOutput(new File(dir, "terminal.log")).start();
        waitFor(() -> {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException ex) {
                return false;
            }
        });
    }

    private static int freePort() throws IOException {
        // Binding port 0 lets the system pick a free port, which is released again on return.
        // Nothing keeps it reserved, so it is only likely to still be free.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        while (!condition.getAsBoolean()) {
            Thread.sleep(50);
        }
    }

    private static SyncResultListener pay(TortezaPos pos, long sum) throws Exception {
        SyncResultListener listener = new SyncResultListener();
        pos.addPaymentJob(new CashlessOperation(new Sum(sum, "RUB"), listener));
        listener.waitForResult();
        return listener;
    }

    @Test
    void factoryFindsMellon() throws Exception {
        TortezaPosDriver created = create("127.0.0.1:4000");
        assertTrue(created instanceof MellonSocketPosDriver);
        assertNull(created.getTortezaPos().getBusinessDayModule());
        assertNull(created.getTortezaPos().getBreakOperationModule());
        assertThrows(PosCreatingException.class, () -> create("127.0.0.1"));
        assertThrows(PosCreatingException.class, () -> create("127.0.0.1:port"));
    }

    @Test
    void paymentApprovedUpToTheLimitAndDeclinedAbove() throws Exception {
        int port = freePort();
        startTerminal(port);
        TortezaPos pos = start(port);
        // The state must reach 0 once the terminal is reachable.
        waitFor(() -> pos.getState() != null && pos.getState().getState() == 0);
        assertTrue(pos.getDeviceInfo().toString().contains("127.0.0.1:" + port));

        // Rounding down to the whole second lets a transaction time that has no milliseconds still
        // count as not earlier than before.
        long before = System.currentTimeMillis() / 1000 * 1000;
        CardPaymentResult result = pay(pos, 12345).getResult();
        assertEquals("MEL00001", result.getTerminal());
        assertEquals("476173******0010", result.getPan());
        assertEquals("VISA", result.getCardName());
        assertTrue(result.getAuthCode().matches("\\d{6}"), result.getAuthCode());
        assertTrue(result.getTxnDate().getTime() >= before && result.getTxnDate().getTime() <= System.currentTimeMillis());

        SyncResultListener declined = pay(pos, 50001);
        assertNull(declined.getResult());
        assertEquals(PosResultListener.ErrorCause.COMMON_ERROR, declined.getCause());
    }

    @Test
    void terminalDownGivesStateErrorAndReinit() throws Exception {
        // Nothing listens on a fresh free port, so the driver sees the terminal as down and
        // reports state -2.
        TortezaPos pos = start(freePort());
        waitFor(() -> pos.getState() != null);
        assertEquals(-2, pos.getState().getState());
        DeviceInfo first = pos.getDeviceInfo();

        assertEquals(PosResultListener.ErrorCause.COMMON_ERROR, pay(pos, 100).getCause());
        // The check compares by reference: after the failed payment the driver must publish a new
        // DeviceInfo object, while the state stays -2.
        waitFor(() -> pos.getDeviceInfo() != first);
        assertNotSame(first, pos.getDeviceInfo());
        assertEquals(-2, pos.getState().getState());
    }

    @Test
    void searchProbesTheHostsOfTheSetting() throws Exception {
        // The property lists the hosts to probe. finally clears it so it cannot leak into other
        // tests.
        System.setProperty(MellonSearchable.HOSTS_PROPERTY, "127.0.0.1");
        try {
            MellonSearchable searchable = (MellonSearchable) new Factory().createSearchable();
            assertThrows(NotFoundException.class, searchable::search);
            // The last step shows the search probes port 4000. This listener accepts one
            // connection and closes it at once, so a port that accepts but does not answer like a
            // terminal still gives NotFoundException.
            try (ServerSocket otherService = new ServerSocket(4000)) {
                new Thread(() -> {
                    try {
                        otherService.accept().close();
                    } catch (IOException ignored) {
                    }
                }).start();
                assertThrows(NotFoundException.class, searchable::search);
            }
            startTerminal(4000);
            assertEquals("mellon", searchable.search().getType());
        } finally {
            System.clearProperty(MellonSearchable.HOSTS_PROPERTY);
        }
    }
}
