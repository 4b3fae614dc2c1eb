/*
 * Dispatches each polled terminal message to a StateListener and records when the last one
 * arrived. process receives a parsed Arcus2Response, or null when the port had nothing; in that
 * case it calls onNoData and leaves the timestamp unchanged. Otherwise the payload is decoded as
 * text, matched by command, parsed into a typed value where the command needs one, logged and
 * passed to one callback. isElapsed lets the caller detect silence since the last real message.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.Timer;
import ru.torteza.hdw.timer.Timestamp;
import ru.torteza.io.ByteUtil;

class StateHandler {
  private final StateListener listener;
  private final Logger log = LoggerFactory.getLogger(StateHandler.class);
  /**
   * Set at construction, so until the first message arrives isElapsed measures from creation.
   */
  private Timestamp lastReceivedMsg;

  public StateHandler(StateListener listener) {
    this.listener = listener;
    lastReceivedMsg = Timer.getTimestamp();
  }

  public boolean isElapsed(long period, TimeUnit timeUnit) {
    return lastReceivedMsg.isElapsed(period, timeUnit);
  }

  public void process(Arcus2Response response) throws IOException {
    if (response == null) {
      listener.onNoData();
      return;
    }
    // Refreshed before parsing, so a message that later fails to parse still counts as received.
    lastReceivedMsg = Timer.getTimestamp();
    try {
      // Decoded for every command, including those parsed from the raw bytes, and used for logging
      // and the text callbacks.
      String msg = new String(response.getData(), Arcus2.CHARSET);
      switch (response.getCmd()) {
        case TRACE:
          log.info("onTrace: {}", msg);
          listener.onTrace(msg);
          break;
        case START_PRINT:
          log.info("onStartPrint: {}", msg);
          listener.onStartPrint(msg);
          break;
        case PRINT:
          log.info("onPrint: {}", msg);
          listener.onPrint(msg);
          break;
        case END_PRINT:
          log.info("onEndPrint: {}", msg);
          listener.onEndPrint(msg);
          break;
        case DEVICE_OPEN:
          log.info("onDeviceOpen: {}", msg);
          listener.onDeviceOpen(msg);
          break;
        case DEVICE_CLOSE:
          log.info("onDeviceClose: {}", msg);
          // The payload must be a bare decimal device id; anything else throws
          // NumberFormatException, which the catch below reports.
          listener.onDeviceClose(Integer.parseInt(msg));
          break;
        case IOCTL:
          IoctlResp ioctlResp = ResponseUtil.parseIoctl(response.getData());
          log.info("onIoctl: {}", ioctlResp);
          listener.onIoctl(ioctlResp);
          break;
        case CONNECT:
          ConnectResp connectResp = ResponseUtil.parseConnect(response.getData());
          log.info("onConnect: {}", connectResp);
          listener.onConnect(connectResp);
          break;
        case DISCONNECT:
          log.info("onDisconnect: {}", msg);
          listener.onDisconnect(Integer.parseInt(msg));
          break;
        case WRITE:
          WriteResp writeResp = ResponseUtil.parseWrite(response.getData());
          log.info("onWrite: {}", writeResp);
          listener.onWrite(writeResp);
          break;
        case READ:
          ReadResp readResp = ResponseUtil.parseRead(response.getData());
          log.info("onRead: {}", readResp);
          listener.onRead(readResp);
          break;
        case DATA_ENTRY:
          DataEntryResp dataEntryResp = ResponseUtil.parseDataEntryResp(response.getData());
          log.info("onDataEntry: {}", dataEntryResp);
          listener.onDataEntry(dataEntryResp);
          break;
        case YES_NO:
          log.info("onYesNo: {}", msg);
          listener.onYesNo(msg);
          break;
        case WARNING:
          log.info("onWarning: {}", msg);
          listener.onWarning(msg);
          break;
        case STATUS:
          log.info("onStatus: {}", msg);
          listener.onStatus(msg);
          break;
        case PING:
          log.info("onPing");
          listener.onPing();
          break;
        case BEGIN_TRANSACTION:
          log.info("onBeginTransaction");
          listener.onBeginTransaction();
          break;
        case END_TRANSACTION:
          log.info("onEndTransaction");
          listener.onEndTransaction();
          break;
        case STORE_RESPONSE_CODE:
          // Only the digits are kept, so a payload such as RC:05 yields 5; a payload with no
          // digits makes parseInt fail, and the error goes to onError.
          int respCode = Integer.parseInt(msg.replaceAll("\\D", ""));
          log.info("onStoreResponseCode: {}", respCode);
          listener.onStoreResponseCode(respCode);
          break;
        case SET_TAGS:
          Map<Tag, byte[]> tags = ResponseUtil.parseTags(response.getData());
          log.info("onSetTags: {}", tags.keySet());
          listener.onSetTags(tags);
          break;
        case INFO:
          log.info("onInfo: {}", msg);
          listener.onInfo(msg);
          break;
        // Commands without a case here are reported as unsupported, not as errors.
        default:
          log.info("Unsupported command: {}, with data: {}   ", response.getCmd(), ByteUtil.toString(response.getData()));
          listener.onUnsupportedCommand(response.getCmd());
          break;
      }
    } catch (Exception ex) {
      log.error("Error occurred while process response", ex);
      listener.onError(response.getCmd(), ex);
    }
  }
}
