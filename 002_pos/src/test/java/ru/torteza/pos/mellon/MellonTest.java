package ru.torteza.pos.mellon;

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

class MellonTest {
    @TempDir
    File dir;

    private TortezaPosDriver create(String portName) throws PosCreatingException {
        Properties p = new Properties();
        p.setProperty("type", "mellon");
        p.setProperty("port.name", portName);
        return TortezaPosFactory.create(p, dir);
    }

    @Test
    void factoryFindsMellon() throws Exception {
        TortezaPosDriver driver = create("127.0.0.1:4000");
        assertTrue(driver instanceof MellonSocketPosDriver);
        assertNull(driver.getTortezaPos().getBusinessDayModule());
        assertNull(driver.getTortezaPos().getBreakOperationModule());
        assertThrows(PosCreatingException.class, () -> create("127.0.0.1"));
        assertThrows(PosCreatingException.class, () -> create("127.0.0.1:port"));
    }
}
