/*
 * Device factory that also builds a POS driver from a working directory and configuration
 * properties.
 */
package ru.torteza.pos;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceFactory;

/**
 * The factory of Pos implementations
 */
public interface ImplementationFactory extends DeviceFactory {

    TortezaPosDriver create(File workDir, Properties config) throws PosCreatingException;

}
