/*
 * Immutable device id and maximum read size that ResponseUtil.parseRead builds from a READ message
 * and StateListener.onRead receives. Equality, hashing and the text form cover both fields.
 */
package ru.torteza.pos.arcus2;

import java.util.Objects;

class ReadResp {
  private final int deviceId;
  private final int maxRead;

  /**
   * Values are stored as parsed, with no range checks.
   */
  public ReadResp(int deviceId, int maxRead) {
    this.deviceId = deviceId;
    this.maxRead = maxRead;
  }

  public int getDeviceId() {
    return deviceId;
  }

  public int getMaxRead() {
    return maxRead;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ReadResp readResp = (ReadResp) o;
    return deviceId == readResp.deviceId && maxRead == readResp.maxRead;
  }

  @Override
  public int hashCode() {
    return Objects.hash(deviceId, maxRead);
  }

  @Override
  public String toString() {
    return "ReadResp{" + "deviceId=" + deviceId + ", maxRead=" + maxRead + '}';
  }
}
