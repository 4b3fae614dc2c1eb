/*
 * Default processing: it provides no ping command, so Arcus2Api.getState reports ready without
 * talking to the terminal, and only response code 0 counts as success.
 */
package ru.torteza.pos.arcus2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class BaseProcessing implements Processing {
    @Override
    public AbstractMap.SimpleEntry<byte[], byte[]> getPingCmd() {
        return null;
    }

    @Override
    public List<Integer> getSuccessResponseCodes() {
        // A new list is built on each call, so callers may keep or change it without affecting
        // later results.
        ArrayList<Integer> l = new ArrayList<Integer>();
        l.add(0);
        return l;
    }

    @Override
    public String toString() {
        return "BaseProcessing{" +
                '}';
    }
}
