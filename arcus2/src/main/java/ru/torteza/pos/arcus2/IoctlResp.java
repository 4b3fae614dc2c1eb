/*
 * Immutable values from an IOCTL message: a device id plus read and write timeouts.
 * ResponseUtil.parseIoctl fills in the timeouts already multiplied by ten from the received
 * fields, and StateHandler passes the result to StateListener.onIoctl. Equality and hashing cover
 * all three fields.
 */
package ru.torteza.pos.arcus2;

import java.util.Objects;

class IoctlResp {
  private final int deviceId;
  private final long readTimeout;
  private final long writeTimeout;

  /**
   * Values are stored as parsed, with no range checks.
   */
  public IoctlResp(int deviceId, long readTimeout, long writeTimeout) {
    this.deviceId = deviceId;
    this.readTimeout = readTimeout;
    this.writeTimeout = writeTimeout;
  }

  public int getDeviceId() {
    return deviceId;
  }

  public long getReadTimeout() {
    return readTimeout;
  }

  public long getWriteTimeout() {
    return writeTimeout;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IoctlResp ioctlResp = (IoctlResp) o;
    return deviceId == ioctlResp.deviceId && readTimeout == ioctlResp.readTimeout && writeTimeout == ioctlResp.writeTimeout;
  }

  @Override
  public int hashCode() {
    return Objects.hash(deviceId, readTimeout, writeTimeout);
  }

  @Override
  public String toString() {
    return "IoctlResp{" + "deviceId=" + deviceId + ", readTimeout=" + readTimeout + ", writeTimeout=" + writeTimeout + '}';
  }
}
