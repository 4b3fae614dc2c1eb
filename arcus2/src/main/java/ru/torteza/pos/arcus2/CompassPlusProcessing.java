/*
 * Processing variant in which response codes 0 through 9 all count as success in
 * Arcus2Result.isSuccess. It provides no ping command, so getState does not contact the terminal.
 */
package ru.torteza.pos.arcus2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class CompassPlusProcessing implements Processing {
    @Override
    public AbstractMap.SimpleEntry<byte[], byte[]> getPingCmd() {
        return null;
    }

    @Override
    public List<Integer> getSuccessResponseCodes() {
        // A new list of ten codes is built on each call; a code such as 10 or -1 makes the result
        // fail.
        ArrayList<Integer> l = new ArrayList<Integer>();
        l.add(0);
        l.add(1);
        l.add(2);
        l.add(3);
        l.add(4);
        l.add(5);
        l.add(6);
        l.add(7);
        l.add(8);
        l.add(9);
        return l;
    }

    @Override
    public String toString() {
        return "CompassPlusProcessing{" +
                '}';
    }
}
