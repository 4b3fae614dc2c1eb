/*
 * Drives an Arcus2 payment terminal over a serial port. Each operation first sends one
 * ESC-separated request through Connector and then calls process. process polls the port and
 * passes every incoming message to a StateHandler. The handler calls a fresh BaseStateListener,
 * which replies to the terminal and records slip rows, response codes and tags in an Arcus2Result
 * until the end of the transaction or an error stops polling. getState, processPayment and
 * closeBusinessDay then turn that result into the POS layer's state, listener callbacks or
 * business-day result.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.base.DeviceNotOpenException;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.hdw.handling.DeviceState;
import ru.torteza.hdw.timer.Timer;
import ru.torteza.hdw.timer.Timestamp;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.BusinessDayModule;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.PosState;
import ru.torteza.pos.TortezaCurrency;
import ru.torteza.pos.TimeoutException;
import ru.torteza.pos.terminal.AbstractSerialTerminalApi;
import ru.torteza.pos.terminal.TerminalApi;
import ru.torteza.pos.terminal.TerminalApiException;

public class Arcus2Api extends AbstractSerialTerminalApi implements TerminalApi.BusinessDayApi {
    /**
     * OK and ER are sent as complete messages to acknowledge or refuse a terminal request;
     * sendOk(int) extends OK with a device id.
     */
    static final byte[] OK = new byte[]{0x4F, 0x4B};
    static final byte[] ER = new byte[]{0x45, 0x52};
    static final byte ESC = 0x1B;
    private final Logger log = LoggerFactory.getLogger(Arcus2Api.class);
    private final Connector conn;
    private final Processing processing;
    private StateHandler handler;
    /**
     * Maps codes from Arcus2Result.getError to POS error causes; only -1 is entered, so
     * processPayment falls back to COMMON_ERROR for every other code as well.
     */
    private static final Map<Integer, PosResultListener.ErrorCause> errorMap = new HashMap<>();

    static {
        errorMap.put(-1, PosResultListener.ErrorCause.COMMON_ERROR);
    }

    Arcus2Api(SerialPort port, Processing processing) {
        super(port);
        this.conn = new Connector(port);
        this.processing = processing;
        log.info("Use processing: {}", processing);
    }

    /**
     * Wraps the DeviceNotOpenException from open() in TerminalApiException.
     */
    public void init() throws TerminalApiException {
        try {
            open();
        } catch (DeviceNotOpenException e) {
            throw new TerminalApiException(e);
        }
    }

    /**
     * Rejects null, but each call to process replaces the handler, so a handler set here lasts
     * only until the next exchange.
     */
    void setHandler(StateHandler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("State handler is null");
        }
        this.handler = handler;
    }

    public void configureForSearch() {

    }

    /**
     * Without a ping command from the processing, this returns state 0 and never contacts the
     * terminal. With one, it runs a full exchange: a successful result gives 0, and a failed
     * result or a timeout gives -7. An IOException is logged and gives -2.
     */
    @Override
    public DeviceState getState() throws TerminalApiException {
        try {
            if (ping()) {
                Arcus2Result result = process(Timer.getTimestamp());
                if (result.isSuccess()) {
                    return new PosState(0);
                } else {
                    return new PosState(-7);
                }
            } else {
                return new PosState(0);
            }
        } catch (IOException e) {
            log.error("Error on process payment", e);
            return new PosState(-2);
        } catch (TimeoutException e) {
            return new PosState(-7);
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo di = new DeviceInfo((short) 50, "arcus2");
        di.setPort(this.port.getName());
        di.setDriver("1.0");

        return di;
    }

    @Override
    public void processPayment(CashlessOperation operation) throws TerminalApiException {
        try {
            sale(TortezaCurrency.getNumericCode(operation.getSum().getCurrency()), operation.getSum().getValue());
            Arcus2Result result = process(Timer.getTimestamp());
            if (result.isSuccess()) {
                operation.getResultListener().onSuccess(ResponseUtil.parseCardPaymentResult(result));
            } else {
                PosResultListener.ErrorCause ec = errorMap.get(result.getError());
                operation.getResultListener().onError(ec != null ? ec : PosResultListener.ErrorCause.COMMON_ERROR);
            }
        } catch (IOException e) {
            operation.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
            log.error("Error on process payment", e);
            throw new TerminalApiException(e);
        } catch (TimeoutException e) {
            operation.getResultListener().onError(PosResultListener.ErrorCause.TIMEOUT);
        }
    }

    @Override
    public TerminalApi.BreakApi getBreakApi() {
        return null;
    }

    @Override
    public TerminalApi.BusinessDayApi getBusinessDayApi() {
        return this;
    }

    @Override
    public BusinessDayModule.Result closeBusinessDay() {
        try {
            closeDay();
            Arcus2Result res = process(Timer.getTimestamp());
            return new BusinessDayModule.Result(
                    res.isSuccess() ? 0 : 1,
                    "",
                    "-1",
                    res.getReceipt(),
                    ResponseUtil.parseDocAttributes(res.getReceipt())
            );
        } catch (IOException | TimeoutException e) {
            log.error("Error on close business day", e);
            return new BusinessDayModule.Result(1, "", "", "", null);
        }
    }

    /**
     * Must follow a send. Each call builds a new result, listener and handler, so nothing carries
     * over between exchanges. Before each poll it checks both limits: 180 s overall since ts, and
     * 50 s by the handler's own elapsed check. Polling ends only when the listener clears its flag
     * or a timeout is thrown.
     */
    private Arcus2Result process(Timestamp ts) throws IOException, TimeoutException {
        Arcus2Result result = new Arcus2Result(processing.getSuccessResponseCodes());
        BaseStateListener listener = new BaseStateListener(this, result);
        handler = new StateHandler(listener);
        while (listener.isPoll()) {
            if (ts.isElapsed(Arcus2.REQUEST_TIMEOUT, TimeUnit.MILLISECONDS) || handler.isElapsed(Arcus2.MESSAGE_TIMEOUT, TimeUnit.MILLISECONDS))
                throw new TimeoutException("Response timeout exceeded");
            poll();
        }
        result.setDuration(Timer.getCurrent() - ts.getCurrent());
        return result;
    }

    void sale(Integer currencyCode, Long sum) throws IOException {
        conn.send(formMessage(Arcus2.CmdType.SALE, currencyCode, sum, null, null));
    }

    void sale(Integer currencyCode, Long sum, byte[] track1, byte[] track2) throws IOException {
        conn.send(formMessage(Arcus2.CmdType.SALE, currencyCode, sum, track1, track2));
    }

    void closeDay() throws IOException {
        conn.send(formMessage(Arcus2.CmdType.CLOSE_DAY));
    }

    /**
     * Returns false without sending anything when the processing supplies no ping command;
     * otherwise it sends the processing's raw class and type bytes as a request.
     */
    boolean ping() throws IOException {
        AbstractMap.SimpleEntry<byte[], byte[]> pingCmd = processing.getPingCmd();
        if (pingCmd == null) return false;
        conn.send(formMessage(pingCmd.getKey(), pingCmd.getValue()));
        return true;
    }

    /**
     * Blocks or returns as Connector.poll does, and passes whatever it yields to the current
     * handler; the handler must already be set, as process does.
     */
    void poll() throws IOException {
        handler.process(conn.poll());
    }

    void sendOk() throws IOException {
        conn.send(OK);
    }

    /**
     * The reply is OK, then the separator byte 0x3A, then the device id as decimal text; for id 7
     * it is OK, 0x3A and the text "7".
     */
    void sendOk(int deviceId) throws IOException {
        conn.send(ByteUtil.union(OK, new byte[]{0x3A}, String.valueOf(deviceId).getBytes(Arcus2.CHARSET)));
    }

    void sendError() throws IOException {
        conn.send(ER);
    }

    /**
     * A single byte: 0x31 for yes and 0x30 for no.
     */
    void sendDialogAnswer(boolean answer) throws IOException {
        conn.send(answer ? new byte[]{0x31} : new byte[]{0x30});
    }

    /**
     * The device id as decimal text, then the separator byte 0x3A, then the raw data unchanged.
     */
    void sendReadData(int deviceId, byte[] data) throws IOException {
        conn.send(ByteUtil.union(String.valueOf(deviceId).getBytes(Arcus2.CHARSET), new byte[]{0x3A}, data));
    }

    /**
     * The flag byte and ESC come first; the data is appended only when isInput is true, so a
     * refusal carries no data.
     */
    void sendInputData(boolean isInput, byte[] data) throws IOException {
        conn.send(isInput ? ByteUtil.union(new byte[]{0x31, ESC}, data) : new byte[]{0x30, ESC});
    }

    static byte[] formMessage(Arcus2.CmdType cmd) {
        return formMessage(cmd, null, null, null, null);
    }

    static byte[] formMessage(byte[] cmdClass, byte[] cmdType) {
        return formMessage(cmdClass, cmdType, null, null, null, null);
    }

    static byte[] formMessage(Arcus2.CmdType cmd, Integer currencyCode, Long sum, byte[] track1, byte[] track2) {
        if (cmd == null) {
            throw new IllegalArgumentException("Command is null");
        }
        return formMessage(new byte[]{cmd.getClazz()}, cmd.getType(), currencyCode, sum, track1, track2);
    }

    /**
     * Always writes six fields in a fixed order: class, type, currency code as decimal text, sum,
     * track1 and track2. A null field still keeps its ESC, so later fields stay in place. For
     * example closeDay produces class byte, ESC, type byte, ESC, ESC, ESC, ESC, which is seven
     * bytes, and the last field adds no terminator.
     */
    static byte[] formMessage(byte[] cmdClass, byte[] cmdType, Integer currencyCode, Long sum, byte[] track1, byte[] track2) {
        if (cmdClass == null || cmdType == null) {
            throw new IllegalArgumentException("Command is null");
        }
        return ByteUtil.union(
                formPiece(cmdClass),
                formPiece(cmdType),
                formPiece(currencyCode == null ? null : currencyCode.toString().getBytes(Arcus2.CHARSET)),
                formPiece(formSum(sum)),
                formPiece(track1),
                formPiece(track2, true)
        );
    }

    static byte[] formPiece(byte[] data) {
        return formPiece(data, false);
    }

    // Every field except the last is terminated by ESC
    static byte[] formPiece(byte[] data, boolean last) {
        // A null piece still yields its terminator, which keeps absent fields positioned.
        byte[] end = last ? new byte[]{} : new byte[]{ESC};
        if (data == null) {
            return end;
        }
        return ByteUtil.union(data, end);
    }

    /**
     * Turns an amount in minor units into units, a dot and two digits: 12345 gives "123.45" and 5
     * gives "0.05". A null sum gives an empty field.
     */
    static byte[] formSum(Long sum) {
        if (sum == null) return new byte[]{};
        return String.format("%d.%02d", sum / 100, sum % 100).getBytes(Arcus2.CHARSET);
    }

    void search() throws IOException {
        throw new IOException("Not implemented yet");
    }
}
