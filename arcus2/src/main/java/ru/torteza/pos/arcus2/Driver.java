/*
 * Serial POS driver registered under the name "arcus2". Its API talks through the given port using
 * the processing variant chosen by processingType, and it reports events as unsupported.
 */
package ru.torteza.pos.arcus2;

import java.io.File;

import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.terminal.AbstractSerialPosDriver;

public class Driver extends AbstractSerialPosDriver {

  public Driver(File storage, PosProperties properties, SerialPort port, String processingType) {
    super(storage, "arcus2", properties, new Arcus2Api(port, ProcessingFactory.create(processingType)));
  }

  public boolean isEventsSupported() {
    return false;
  }
}
