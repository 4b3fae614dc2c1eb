/*
 * Strategy for one processing type: the ping command byte pair and the accepted response codes.
 */
package ru.torteza.pos.arcus2;

import java.util.AbstractMap;
import java.util.List;

interface Processing {

  AbstractMap.SimpleEntry<byte[], byte[]> getPingCmd();

  List<Integer> getSuccessResponseCodes();
}
