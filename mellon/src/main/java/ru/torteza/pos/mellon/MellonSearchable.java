/*
 * Finds a terminal by probing each candidate host on port 4000 in turn. It returns the shared
 * device description for the first host whose echo state is 0, and throws NotFoundException when
 * none answers. Hosts come from the mellon.search.hosts system property or from the built-in list.
 */
package ru.torteza.pos.mellon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hardware.search.Searchable;
import ru.torteza.hardware.search.SerialSearchable;
import ru.torteza.hardware.search.UsbSearchable;
import ru.torteza.hdw.handling.DeviceState;

public class MellonSearchable implements Searchable {
    private static final Logger log = LoggerFactory.getLogger(MellonSearchable.class);
    private static final String[] CANDIDATE_IPS = {
            "127.0.0.1",
            "192.168.0.40"
    };
    private static final int DEFAULT_PORT = 4000;
    /**
     * System property with the candidate hosts, comma-separated; CANDIDATE_IPS when unset.
     */
    static final String HOSTS_PROPERTY = "mellon.search.hosts";

    @Override
    public int getSearchOrder() {
        return 10;
    }

    @Override
    public SerialSearchable getSerialSearchable() {
        return null;
    }

    @Override
    public UsbSearchable getUsbSearchable() {
        return null;
    }

    @Override
    public DeviceDescription search() throws NotFoundException {
        // Entries are not trimmed, so "hostA, hostB" probes " hostB" with a leading space. The
        // default value joins the array with commas and splits it straight back.
        for (String ip : System.getProperty(HOSTS_PROPERTY, String.join(",", CANDIDATE_IPS)).split(",")) {
            try {
                log.info("Probing TCP device at {}:{}", ip, DEFAULT_PORT);

                MellonApi api = new MellonApi(ip, DEFAULT_PORT);
                api.configureForSearch();
                // The connect waits up to 5 s. Once connected, the echo inside getState() can
                // block up to Connection's 180 s read timeout.
                api.open();
                DeviceState state = api.getState();
                api.close();
                // Thrown inside the try, so it is caught below like any other failure and the loop
                // moves on to the next host.
                if (state.getState() != 0) throw new NotFoundException("No answer to the state query");

                return Factory.DESCRIPTION;
            } catch (Exception ex) {
                log.warn("TCP device not found at {}:{}", ip, DEFAULT_PORT);
            }
        }

        throw new NotFoundException("No TCP device found in candidates");
    }
}
