/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

public interface Searchable {
    int getSearchOrder();

    SerialSearchable getSerialSearchable();

    UsbSearchable getUsbSearchable();

    DeviceDescription search() throws NotFoundException;
}
