/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.hardware.lookup;

import ru.torteza.hardware.search.Searchable;

public interface DeviceFactory {
    DeviceDescription getDeviceDescription();

    /**
     * Null when the device can't be searched for.
     */
    Searchable createSearchable();
}
