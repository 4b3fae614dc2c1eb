package ru.torteza.pos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.torteza.hardware.currency.Sum;

class TortezaPosFactoryTest {
    @TempDir
    File dir;

    private static Properties config(String... pairs) {
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            p.setProperty(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    private File write(Properties p) throws IOException {
        File f = new File(dir, "pos.properties");
        try (Writer w = new FileWriter(f)) {
            p.store(w, null);
        }
        return f;
    }

    @Test
    void createRefusesBadConfigs() {
        assertThrows(PosCreatingException.class, () -> TortezaPosFactory.create(config(), dir));
        assertThrows(PosCreatingException.class, () -> TortezaPosFactory.create(config("type", ""), dir));
        assertThrows(PosCreatingException.class, () -> TortezaPosFactory.create(config("type", "upos", "active", "false"), dir));
        assertThrows(PosCreatingException.class, () -> TortezaPosFactory.create(config("type", "nothing"), dir));
        assertThrows(PosCreatingException.class, () -> TortezaPosFactory.create(new File(dir, "missing"), dir));
    }

    @Test
    void createQuietlyGivesStubThatIsMissingAndRefusesPayments() throws Exception {
        TortezaPosDriver missing = TortezaPosFactory.createQuietly(new File(dir, "missing"), dir);
        TortezaPosDriver inactive = TortezaPosFactory.createQuietly(write(config("type", "nothing", "active", "no")), dir);
        TortezaPosDriver failing = TortezaPosFactory.createQuietly(write(config("type", "nothing")), dir);
        for (TortezaPosDriver driver : new TortezaPosDriver[]{missing, inactive, failing}) {
            for (Thread t : driver.getThreads()) {
                t.start();
                t.join();
            }
            TortezaPos pos = driver.getTortezaPos();
            assertEquals(-1, pos.getState().getState());
            assertTrue(pos.getDeviceInfo().toString().contains("paylogic-stub"));
            assertNull(pos.getBusinessDayModule());
            assertNull(pos.getBreakOperationModule());
            assertThrows(TortezaPosException.class,
                    () -> pos.addPaymentJob(new CashlessOperation(new Sum(100, "RUB"), new SyncResultListener())));
        }
    }

    @Test
    void cashlessOperationRules() {
        SyncResultListener l = new SyncResultListener();
        assertEquals("Sum is null", assertThrows(IllegalArgumentException.class, () -> new CashlessOperation(null, l)).getMessage());
        assertEquals("Result listener is null", assertThrows(IllegalArgumentException.class, () -> new CashlessOperation(new Sum(1, "RUB"), null)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> new CashlessOperation(new Sum(0, "RUB"), l));
        assertThrows(IllegalArgumentException.class, () -> new CashlessOperation(new Sum(-5, "RUB"), l));
        assertThrows(IllegalArgumentException.class, () -> new CashlessOperation(new Sum(1, null), l));
        assertThrows(IllegalArgumentException.class, () -> new CashlessOperation(new Sum(1, ""), l));
        assertEquals(1, new CashlessOperation(new Sum(1, "RUB"), l).getSum().getValue());
    }

    @Test
    void posPropertiesRules() {
        assertThrows(IllegalArgumentException.class, () -> new PosProperties(null, true, true, 2200));
        assertThrows(IllegalArgumentException.class, () -> new PosProperties("", true, true, 2200));
        assertThrows(IllegalArgumentException.class, () -> new PosProperties("m", false, false, 2200));
        assertThrows(IllegalArgumentException.class, () -> new PosProperties("m", true, false, -1));
        assertThrows(IllegalArgumentException.class, () -> new PosProperties("m", false, true, 2360));
        assertEquals(0, new PosProperties("m", false, true, 0).getCloseDayTime());
        assertEquals(2359, new PosProperties("m", true, false, 2359).getCloseDayTime());
    }

    @Test
    void helpers() {
        assertEquals(643, TortezaCurrency.getNumericCode("RUB"));
        assertEquals(810, TortezaCurrency.getNumericCode("RUR"));
        assertEquals(840, TortezaCurrency.getNumericCode("USD"));
        assertThrows(IllegalArgumentException.class, () -> TortezaCurrency.getNumericCode("XYZ1"));

        assertEquals("12345678901234567890", PosUtil.cardName("12345678901234567890AB"));
        assertEquals("AB", PosUtil.authCode("A\u0000B"));
        assertNull(PosUtil.pan(null));
        assertEquals(12345, PosUtil.truncate(1234567));
        assertEquals(Integer.MAX_VALUE, PosUtil.clamp(Long.MAX_VALUE));
        assertEquals(Integer.MIN_VALUE, PosUtil.clamp(Long.MIN_VALUE));
        assertEquals(-5, PosUtil.clamp(-5));
    }
}
