/*
 * Callbacks that StateHandler uses for terminal messages: one per command, plus onNoData for an
 * empty poll, onError for a failed command and onUnsupportedCommand for a command with no handler.
 * StateHandler passes exceptions thrown by the other callbacks on to onError.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;
import java.util.Map;

interface StateListener {
  void onNoData();

  void onTrace(String msg) throws IOException;

  void onStartPrint(String msg) throws IOException;

  void onPrint(String msg) throws IOException;

  void onEndPrint(String msg) throws IOException;

  void onDeviceOpen(String msg) throws IOException;

  void onDeviceClose(int deviceId) throws IOException;

  void onIoctl(IoctlResp ioctlResp) throws IOException;

  void onConnect(ConnectResp connectResp) throws IOException;

  void onDisconnect(int deviceId) throws IOException;

  void onWrite(WriteResp writeResp) throws IOException;

  void onRead(ReadResp readResp) throws IOException;

  void onDataEntry(DataEntryResp dataEntryResp) throws IOException;

  void onYesNo(String msg) throws IOException;

  void onWarning(String msg) throws IOException;

  void onStatus(String msg) throws IOException;

  void onPing() throws IOException;

  void onBeginTransaction() throws IOException;

  void onEndTransaction() throws IOException;

  void onStoreResponseCode(int respCode) throws IOException;

  void onSetTags(Map<Tag, byte[]> tags) throws IOException;

  void onInfo(String msg) throws IOException;

  /**
   * Receives exceptions from parsing and from the other callbacks; an exception thrown here leaves
   * StateHandler.process.
   */
  void onError(Arcus2.PinPadCmd cmd, Exception ex) throws IOException;

  void onUnsupportedCommand(Arcus2.PinPadCmd cmd) throws IOException;
}
