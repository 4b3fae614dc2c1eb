/*
 * Processing variant for the NEWWAY type that keeps the base behaviour but supplies its own pair
 * of ping command bytes.
 */
package ru.torteza.pos.arcus2;

import java.util.AbstractMap;

class NewWayProcessing extends BaseProcessing {

  @Override
  public AbstractMap.SimpleEntry<byte[], byte[]> getPingCmd() {
    return new AbstractMap.SimpleEntry<>(new byte[] {57}, new byte[] {54});
  }

  @Override
  public String toString() {
    return "NewWayProcessing{}";
  }
}
