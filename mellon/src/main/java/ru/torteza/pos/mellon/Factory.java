/*
 * Builds a socket driver from the "port.name" property, which must hold "ip:port". The text is
 * split and the port parsed, a "mellon" subdirectory of the storage is prepared, and all of it is
 * handed to MellonSocketPosDriver. The factory also supplies the device description and a
 * searchable that probes candidate hosts.
 */
package ru.torteza.pos.mellon;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hardware.search.Searchable;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.impl.AbstractImplementationFactory;

public class Factory extends AbstractImplementationFactory implements DeviceFactory {
    /**
     * Shared with MellonSearchable, which returns this same instance when a probe succeeds.
     */
    static final DeviceDescription DESCRIPTION = new DeviceDescription("ptr", "mellon", "Mellon");

    @Override
    public MellonSocketPosDriver create(File storage, Properties properties) throws PosCreatingException {
        if (properties == null) {
            throw new IllegalArgumentException("Properties is null");
        }
        String hostAndPort = properties.getProperty("port.name");
        if (hostAndPort == null || !hostAndPort.contains(":")) {
            throw new PosCreatingException("Invalid or missing 'port.name' (expected format: ip:port)");
        }

        // Разбираем ip:port
        String[] parts = hostAndPort.split(":", -1);
        String ip = parts[0].trim();
        int port;
        try {
            // Surrounding spaces are trimmed, so " 4000" parses to 4000. A non-numeric value
            // becomes PosCreatingException with the cause kept.
            port = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            throw new PosCreatingException("Invalid port number in 'port.name'", e);
        }

        File mellonStorage = new File(storage, "mellon");
        prepareStorage(mellonStorage);

        // Передаём ip и port в конструктор драйвера
        return new MellonSocketPosDriver(
                mellonStorage,
                getPosProperties(properties),
                ip,
                port
        );
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Searchable createSearchable() {
        return new MellonSearchable();
    }
}
