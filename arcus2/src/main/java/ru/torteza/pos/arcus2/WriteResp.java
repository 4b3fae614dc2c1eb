package ru.torteza.pos.arcus2;

import ru.torteza.io.ByteUtil;

/**
 * Device id and the bytes to write, parsed from a reply of two colon-separated fields.
 */
class WriteResp {
  private final int deviceId;
  private final byte[] data;

  public WriteResp(int deviceId, byte[] data) {
    this.deviceId = deviceId;
    this.data = data;
  }

  @Override
  public String toString() {
    return "WriteResp{" + "deviceId=" + deviceId + ", data=" + ByteUtil.toString(data) + '}';
  }
}
