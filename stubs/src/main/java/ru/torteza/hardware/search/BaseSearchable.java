/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hardware.search;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

/**
 * Tries every serial port of the machine with each priority's settings until one answers.
 */
public abstract class BaseSearchable implements Searchable, SerialSearchable {
    protected static final SerialParams[] NO_SERIAL_PARAMS = new SerialParams[0];
    private final Logger log = LoggerFactory.getLogger(BaseSearchable.class);

    protected abstract DeviceDescription _search(SerialPort serialPort) throws NotFoundException;

    @Override
    public int getSearchOrder() {
        return 0;
    }

    @Override
    public SerialSearchable getSerialSearchable() {
        return this;
    }

    @Override
    public UsbSearchable getUsbSearchable() {
        return null;
    }

    @Override
    public DeviceDescription search() throws NotFoundException {
        String[] names = SerialPort.getPortNames();
        SerialParams[] paramsOfPriority;
        for (int priority = 0; (paramsOfPriority = getSearchParams(priority)).length > 0; priority++) {
            for (SerialParams params : paramsOfPriority) {
                for (String name : names) {
                    try {
                        return _search(new SerialPort(name, params));
                    } catch (NotFoundException ex) {
                        log.info("Nothing on {} at {}: {}", name, params, ex.getMessage());
                    }
                }
            }
        }
        throw new NotFoundException("No device answered on " + names.length + " serial ports");
    }
}
