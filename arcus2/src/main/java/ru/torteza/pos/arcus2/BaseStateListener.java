/*
 * Answers each terminal request during one Arcus2Api exchange and records the outcome in the
 * shared Arcus2Result. Print, status, warning, info, ping and transaction messages are
 * acknowledged with OK. Device and network requests are refused with ER. Yes/no questions get
 * "no", and data entry is answered with the offered default. The poll flag starts true;
 * onEndTransaction and onError clear it, which ends the polling loop in Arcus2Api.process.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;
import java.util.Map;

class BaseStateListener extends AbstractStateListenerAdapter {
    private final Arcus2Api api;
    private final Arcus2Result result;
    /**
     * Volatile, so a change made from another thread is seen by the loop that reads isPoll.
     */
    private volatile boolean poll;

    BaseStateListener(Arcus2Api api, Arcus2Result result) {
        this.api = api;
        this.result = result;
        this.poll = true;
    }

    boolean isPoll() {
        return poll;
    }

    @Override
    public void onTrace(String message) throws IOException {
        this.api.sendOk();
    }

    @Override
    public void onStartPrint(String message) throws IOException {
        this.api.sendOk();
    }

    @Override
    public void onPrint(String message) throws IOException {
        // The acknowledgement goes out before the row is stored, so if sendOk throws the row is
        // not added to the slip.
        this.api.sendOk();
        this.result.addRowToSlip(message);
    }

    @Override
    public void onEndPrint(String message) throws IOException {
        this.api.sendOk();
    }

    @Override
    public void onDeviceOpen(String deviceType) throws IOException {
        this.api.sendError();
    }

    @Override
    public void onDeviceClose(int deviceId) throws IOException {
        this.api.sendError();
    }

    @Override
    public void onIoctl(IoctlResp response) throws IOException {
        this.api.sendError();
    }

    @Override
    public void onConnect(ConnectResp response) throws IOException {
        this.api.sendError();
    }

    @Override
    public void onDisconnect(int deviceId) throws IOException {
        this.api.sendError();
    }

    @Override
    public void onWrite(WriteResp response) throws IOException {
        this.api.sendError();
    }

    @Override
    public void onRead(ReadResp response) throws IOException {
        this.api.sendError();
    }

    @Override
    public void onDataEntry(DataEntryResp response) throws IOException {
        // Always accepts, returning the terminal's own default value as the entered data.
        this.api.sendInputData(true, response.getDefaultValue().getBytes(Arcus2.CHARSET));
    }

    @Override
    public void onYesNo(String question) throws IOException {
        // Every question is declined.
        this.api.sendDialogAnswer(false);
    }

    @Override
    public void onWarning(String message) throws IOException {
        this.api.sendOk();
    }

    @Override
    public void onStatus(String message) throws IOException {
        this.api.sendOk();
    }

    @Override
    public void onPing() throws IOException {
        this.api.sendOk();
    }

    @Override
    public void onBeginTransaction() throws IOException {
        this.api.sendOk();
    }

    @Override
    public void onEndTransaction() throws IOException {
        this.api.sendOk();
        // Cleared only after OK is sent, so the terminal gets its acknowledgement before the
        // polling loop stops.
        this.poll = false;
    }

    @Override
    public void onStoreResponseCode(int responseCode) throws IOException {
        this.api.sendOk();
        // Each code is appended, so several STORERC messages in one exchange all take part in
        // isSuccess.
        this.result.addResult(responseCode);
    }

    @Override
    public void onSetTags(Map<Tag, byte[]> tags) throws IOException {
        this.api.sendOk();
        this.result.addTags(tags);
    }

    @Override
    public void onInfo(String message) throws IOException {
        this.api.sendOk();
    }

    @Override
    public void onError(Arcus2.PinPadCmd cmd, Exception ex) throws IOException {
        // Stops the exchange after refusing, so the result keeps only the codes received so far;
        // with none, isSuccess is false.
        this.api.sendError();
        this.poll = false;
    }

    @Override
    public void onUnsupportedCommand(Arcus2.PinPadCmd cmd) throws IOException {
        // Refused, but polling continues, unlike onError.
        this.api.sendError();
    }
}
