package ru.torteza.pos.arcus2;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.TortezaPosDriver;
import ru.torteza.pos.TortezaPosFactory;

class Arcus2Test {
    @TempDir
    File dir;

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

    @Test
    void factoryFindsArcus2() throws Exception {
        TortezaPosDriver driver = TortezaPosFactory.create(config("/dev/null"), dir);
        assertTrue(driver instanceof Driver);
        assertNotNull(driver.getTortezaPos().getBusinessDayModule());
        assertNull(driver.getTortezaPos().getBreakOperationModule());
        Properties stopBits = config("/dev/null");
        stopBits.setProperty("port.stop.bits", "one");
        assertThrows(PosCreatingException.class, () -> TortezaPosFactory.create(stopBits, dir));
        Properties parity = config("/dev/null");
        parity.setProperty("port.parity", "none");
        assertThrows(PosCreatingException.class, () -> TortezaPosFactory.create(parity, dir));
        assertThrows(PosCreatingException.class, () -> TortezaPosFactory.create(config(""), dir));
    }
}
