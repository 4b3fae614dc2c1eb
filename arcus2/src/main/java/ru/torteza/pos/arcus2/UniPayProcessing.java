/*
 * Provides the ping command as a pair of byte arrays: the character '0' and the characters '229'.
 */
package ru.torteza.pos.arcus2;

import java.util.AbstractMap;

class UniPayProcessing extends BaseProcessing {

    @Override
    public AbstractMap.SimpleEntry<byte[], byte[]> getPingCmd() {
        return new AbstractMap.SimpleEntry<>(new byte[]{'0'}, new byte[]{'2', '2', '9'});
    }


    @Override
    public String toString() {
        return "UniPayProcessing{}";
    }
}
