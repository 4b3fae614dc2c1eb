/*
 * Supplies an empty body for each StateListener callback, so a subclass overrides only the
 * terminal messages it needs to answer. None of these bodies sends a reply or records anything. A
 * message whose callback is left as here therefore gets no answer from the listener. The callbacks
 * declare IOException so that overriding versions can write replies to the serial link without
 * wrapping errors.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;
import java.util.Map;

abstract class AbstractStateListenerAdapter implements StateListener {
    /**
     * The only callback here that is not declared to throw IOException, so an override cannot send
     * a reply from it without handling the exception itself.
     */
    @Override
    public void onNoData() {
    }

    @Override
    public void onTrace(String message) throws IOException {
    }

    @Override
    public void onPrint(String message) throws IOException {
    }

    @Override
    public void onDeviceOpen(String deviceType) throws IOException {
    }

    @Override
    public void onDeviceClose(int deviceId) throws IOException {
    }

    @Override
    public void onIoctl(IoctlResp response) throws IOException {
    }

    @Override
    public void onConnect(ConnectResp response) throws IOException {
    }

    @Override
    public void onDisconnect(int deviceId) throws IOException {
    }

    @Override
    public void onWrite(WriteResp response) throws IOException {
    }

    @Override
    public void onRead(ReadResp response) throws IOException {
    }

    @Override
    public void onDataEntry(DataEntryResp response) throws IOException {
    }

    @Override
    public void onYesNo(String question) throws IOException {
    }

    @Override
    public void onWarning(String message) throws IOException {
    }

    @Override
    public void onStatus(String message) throws IOException {
    }

    @Override
    public void onPing() throws IOException {
    }

    @Override
    public void onBeginTransaction() throws IOException {
    }

    @Override
    public void onEndTransaction() throws IOException {
    }

    @Override
    public void onStoreResponseCode(int responseCode) throws IOException {
    }

    @Override
    public void onSetTags(Map<Tag, byte[]> tags) throws IOException {
    }

    @Override
    public void onInfo(String message) throws IOException {
    }

    /**
     * Ignored by default: a subclass that must stop its exchange on a handler error has to
     * override this, as BaseStateListener does.
     */
    @Override
    public void onError(Arcus2.PinPadCmd cmd, Exception ex) throws IOException {
    }

    /**
     * Does nothing by default, so an unrecognised command is neither refused nor acknowledged
     * unless a subclass overrides this.
     */
    @Override
    public void onUnsupportedCommand(Arcus2.PinPadCmd cmd) throws IOException {
    }
}
