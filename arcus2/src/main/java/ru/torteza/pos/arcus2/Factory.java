/*
 * Builds the arcus2 driver from configuration properties, and supplies the device description and
 * a Searchable for port discovery. create rejects null properties, prepares an "arcus2"
 * subdirectory under the storage directory, and passes on the "processing.type" property. When
 * that property is missing, ProcessingFactory falls back to the base processing.
 */
package ru.torteza.pos.arcus2;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.TortezaPosDriver;
import ru.torteza.pos.impl.AbstractImplementationFactory;

public class Factory extends AbstractImplementationFactory implements DeviceFactory {

  /**
   * Searchable returns this same instance when a probe succeeds.
   */
  static final DeviceDescription DESCRIPTION = new DeviceDescription("bcm", "arcus2", "Ingenico Arcus");

  @Override
  public TortezaPosDriver create(File storage, Properties properties) throws PosCreatingException {
    if (properties == null) {
      throw new IllegalArgumentException("Properties is null");
    }
    File f = new File(storage, "arcus2");
    prepareStorage(f);
    return new Driver(f, getPosProperties(properties), getSerialPort(properties), properties.getProperty("processing.type"));
  }

  @Override
  public DeviceDescription getDeviceDescription() {
    return DESCRIPTION;
  }

  @Override
  public ru.torteza.hardware.search.Searchable createSearchable() {
    return new Searchable();
  }
}
