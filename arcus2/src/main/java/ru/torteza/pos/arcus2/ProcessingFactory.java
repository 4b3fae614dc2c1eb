/*
 * Maps a processing type string to a Processing by comparing it, ignoring case, with the
 * ProcessingType enum names.
 */
package ru.torteza.pos.arcus2;

import org.slf4j.LoggerFactory;

class ProcessingFactory {
  private ProcessingFactory() {
  }

  static Processing create(String type) {
    LoggerFactory.getLogger(ProcessingFactory.class).info("Try to create processing with type: '{}'", type);
    if (Arcus2.ProcessingType.NEWWAY.name().equalsIgnoreCase(type)) {
      return new NewWayProcessing();
    } else if (Arcus2.ProcessingType.UNIPAY.name().equalsIgnoreCase(type)) {
      return new UniPayProcessing();
    } else if (Arcus2.ProcessingType.COMPASS_PLUS.name().equalsIgnoreCase(type)) {
      return new CompassPlusProcessing();
    } else {
      return new BaseProcessing();
    }
  }
}
