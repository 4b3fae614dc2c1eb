/*
 * Frames outgoing payloads and reads incoming frames over a serial port. Both directions use the
 * same layout: an SOH byte, a two-byte big-endian payload length, then the payload. send wraps and
 * writes a frame. poll reads a header, then as many payload bytes as the header announces, and
 * splits them into a command and its data.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartStorage;
import ru.torteza.io.serial.SerialPort;

class Connector {
  private final SerialPort port;
  private static final String SEND = ">> {}";
  private static final String GET = "<< {}";
  private final Logger log = LoggerFactory.getLogger(Connector.class);
  static final byte SOH = 0x01;

  Connector(SerialPort port) {
    if (port == null) {
      throw new IllegalArgumentException("Port is null");
    }
    this.port = port;
  }

  void send(byte[] data) throws IOException {
    log.debug(SEND, ByteUtil.toString(data));
    port.write(formMessage(data));
  }

  /**
   * Returns null without reading when the port reports no waiting bytes; otherwise it performs the
   * two reads below.
   */
  Arcus2Response poll() throws IOException {
    if (port.avaliable() == 0) {
      return null;
    }
    byte[] response = port.read(new StartStorage(SOH, 3));
    log.debug(GET, ByteUtil.toString(response));
    // Bytes 1 and 2 of the header hold the payload length, so a header of 01 00 05 makes this read
    // five more bytes.
    response = port.read(ByteUtil.BigEndian.getInt(response, 1, 2));
    log.debug(GET, ByteUtil.toString(response));
    return parseMessage(response);
  }

  /**
   * A three-byte payload becomes 01 00 03 followed by the payload, and a null payload is sent as
   * the empty frame 01 00 00.
   */
  static byte[] formMessage(byte[] data) {
    if (data == null) {
      data = new byte[0];
    }
    return ByteUtil.union(
        new byte[][] {
          {SOH}, getLength(data), data
        });
  }

  static byte[] getLength(byte[] data) {
    if (data == null) {
      return new byte[] {0x00, 0x00};
    }
    return ByteUtil.BigEndian.store(data.length, 2);
  }

  /**
   * The command is matched on the payload's leading bytes, and everything after the length of its
   * value string is the data; input shorter than two bytes is rejected.
   */
  static Arcus2Response parseMessage(byte[] data) throws IOException {
    if (data == null || data.length < 2) {
      throw new IOException("Error on parse response");
    }
    Arcus2.PinPadCmd cmd = Arcus2.PinPadCmd.valueOf(data);
    int offset = cmd.getValue().length();
    return new Arcus2Response(cmd, ByteUtil.getPiece(data, offset, data.length - offset));
  }
}
