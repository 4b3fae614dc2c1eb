/*
 * Turns a Properties map into the pieces a terminal driver is built from: a PosProperties record
 * with defaults for every key, a SerialPort configured only as far as the serial keys are present,
 * and a storage directory that is checked or created. The class holds no state besides its logger,
 * so subclasses can call these helpers in any order. A non-numeric port value is wrapped as
 * PosCreatingException, while the storage check reports failure by returning false.
 */
package ru.torteza.pos.impl;

import java.io.File;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;
import ru.torteza.pos.ImplementationFactory;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.PosProperties;

public abstract class AbstractImplementationFactory implements ImplementationFactory {
    private final Logger log = LoggerFactory.getLogger(AbstractImplementationFactory.class);

    /**
     * Missing keys fall back to model "generic", both card modes on, and close time 2200.
     * CloseBusinessDayHandler reads its close time as an HHMM number, so 2200 gives hour 22 and
     * minute 0.
     */
    protected PosProperties getPosProperties(Properties props) throws PosCreatingException {
        return new PosProperties(props.getProperty("model", "generic"),
                Boolean.parseBoolean(props.getProperty("contact", "true")),
                Boolean.parseBoolean(props.getProperty("contactless", "true")),
                Integer.parseInt(props.getProperty("close-day.time", "2200")));
    }

    /**
     * Builds the port in three tiers: only the name when port.speed is blank, name and speed when
     * port.data.bits is blank, and otherwise speed, data bits, stop bits and parity together. A
     * missing or blank port.name is rejected first.
     */
    protected SerialPort getSerialPort(Properties props) throws PosCreatingException {
        try {
            String name = props.getProperty("port.name");
            if (name == null || name.trim().isEmpty()) {
                throw new PosCreatingException("Port name is required");
            }
            String speedStr = props.getProperty("port.speed");
            if (speedStr == null || speedStr.trim().isEmpty()) {
                return new SerialPort(name);
            }
            // A non-numeric speed throws NumberFormatException here, which the catch at the end
            // turns into PosCreatingException.
            int speed = Integer.parseInt(props.getProperty("port.speed"));
            String dataBitsStr = props.getProperty("port.data.bits");
            if (dataBitsStr == null || dataBitsStr.trim().isEmpty()) {
                return new SerialPort(name, new SerialParams(speed));
            }
            DataBits dataBits = DataBits.value(dataBitsStr);
            String stopBitsStr = props.getProperty("port.stop.bits");
            StopBits stopBits = StopBits.value(stopBitsStr);
            String parityStr = props.getProperty("port.parity");
            // Parity must equal an enum constant name exactly, case included; an absent or
            // unmatched port.parity leaves null, which the next check rejects.
            Parity parity = null;
            for (Parity p : Parity.values()) {
                if (p.name().equals(parityStr)) {
                    parity = p;
                }
            }
            if (parity == null) {
                throw new PosCreatingException("Port parity is required");
            }
            return new SerialPort(name, new SerialParams(speed, dataBits, stopBits, parity));
        } catch (NumberFormatException e) {
            throw new PosCreatingException(e);
        }
    }

    /**
     * Returns true only when the path ends up as a directory. An absent path is created together
     * with its parents and an existing directory is accepted. An existing regular file is refused
     * without a log entry, while a failed mkdirs is logged.
     */
    protected boolean prepareStorage(File storage) {
        if (!storage.exists()) {
            if (!storage.mkdirs()) {
                log.error("Can't create {}", storage.getAbsolutePath());
                return false;
            }
        } else {
            if (!storage.isDirectory()) {
                return false;
            }
        }
        return true;
    }
}
