/*
 * Probes a serial port for the terminal. It builds an API without a processing variant, configures
 * it for search, opens it and asks it to search; any IOException becomes a NotFoundException. The
 * API is closed in every case. Only priority 0 offers parameters: 19200 baud, eight data bits, one
 * stop bit and no parity.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseSearchable;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

public class Searchable extends BaseSearchable {

  @Override
  protected DeviceDescription _search(SerialPort serialPort) throws NotFoundException {
    Arcus2Api api = new Arcus2Api(serialPort, null);
    api.configureForSearch();
    try {
      api.open();
      api.search();
      return Factory.DESCRIPTION;

    } catch (IOException ex) {
      throw new NotFoundException("Not found", ex);
    } finally {
      api.close();
    }
  }

  @Override
  public SerialParams[] getSearchParams(int priority) {
    if (priority == 0) {
      return new SerialParams[] {new SerialParams(19200, DataBits.Eight, StopBits.One, Parity.None)};
    } else {
      return NO_SERIAL_PARAMS;
    }
  }
}
