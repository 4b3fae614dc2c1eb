/*
 * Creates the upos driver inside an upos subdirectory of the given storage and describes the
 * device for hardware lookup; no search support is offered, so createSearchable returns null.
 */
package ru.torteza.pos.upos;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hardware.search.Searchable;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.TortezaPosDriver;
import ru.torteza.pos.impl.AbstractImplementationFactory;

public class Factory extends AbstractImplementationFactory implements DeviceFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bcm", "upos", "Sberbank UPos");

    @Override
    public TortezaPosDriver create(File storage, Properties properties) throws PosCreatingException {
        // Null properties are rejected before any directory is touched.
        if (properties == null) throw new IllegalArgumentException("Properties is null");

        // The prepared subdirectory is the one Driver and its UposApi both work in.
        File f = new File(storage, "upos");
        prepareStorage(f);

        return new Driver(f, getPosProperties(properties));
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Searchable createSearchable() {
        //noinspection ReturnOfNull
        return null;
    }
}
