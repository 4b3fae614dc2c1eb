/*
 * Implements the terminal operations over the inherited socket and hands all framing to one
 * Connection. getState() and processPayment() each open the socket when it is not open, bind it to
 * the connection and run one exchange. In finally, they close the connection streams and then the
 * socket, so each call starts from a fresh connection. init() is only an echo probe, and the
 * device info is fixed text plus the configured host and port.
 */
package ru.torteza.pos.mellon;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.base.DeviceApi;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.hdw.handling.DeviceState;
import ru.torteza.pos.CardPaymentResult;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.PosState;
import ru.torteza.pos.terminal.AbstractSocketTerminalApi;
import ru.torteza.pos.terminal.TerminalApi;
import ru.torteza.pos.terminal.TerminalApiException;

public class MellonApi extends AbstractSocketTerminalApi implements TerminalApi, DeviceApi {

    private final Logger log = LoggerFactory.getLogger(MellonApi.class);
    // Предопределённые значения для транзакции
    private static final String PREDEFINED_CURRENCY = "946";
    private static final String PREDEFINED_EXPONENT = "2";
    private static final String PREDEFINED_VAT_FIELDS = "0:0:0:0";
    private static final String PREDEFINED_AFM = "00000000";
    // Фиксированные поля
    private static final String FIXED_ECR_NO = "246";
    private static final String FIXED_OPERATOR_NO = "001";
    private static final String FIXED_RECEIPT = "001";

    /**
     * A single instance is reused across calls and rebound to the current socket by setSocket()
     * each time.
     */
    private final Connection connection = new Connection();

    public MellonApi(String host, int port) {
        super(host, port);
    }

    @Override
    public void configureForSearch() {
        // Отдельного поискового режима нет.
    }

    @Override
    public void init() throws TerminalApiException {
        // The result is discarded. getState() reports failures as a state value rather than
        // throwing, so an unreachable terminal does not make init() throw from the echo.
        getState();
    }

    @Override
    public DeviceState getState() throws TerminalApiException {
        try {
            if (this.socket == null || !isOpen()) {
                log.debug("Socket is not open in getState. Opening new socket.");
                this.open();
            }
            connection.setSocket(this.socket);
            String echoResponse = connection.sendEcho("TestEcho");
            // Удаляем нулевые байты и лишние пробелы
            echoResponse = echoResponse.replace("\0", "").trim();
            if (echoResponse.contains("TestEcho")) {
                // Returns 0 for a matching echo, -7 for a reply without the text, and -2 for any
                // exception, including a failed open(). MellonSearchable accepts only 0.
                return new PosState(0);
            } else return new PosState(-7);
        } catch (Exception e) {
            log.error("Error on process echo", e);
            return new PosState(-2);
        } finally {
            // Runs on success and on failure: the streams close first, then the socket.
            connection.close();
            close();
        }
    }

    @Override
    public void processPayment(CashlessOperation operation) throws TerminalApiException {
        try {
            if (this.socket == null || !isOpen()) {
                log.debug("Socket is not open in processPayment. Opening new socket.");
                this.open();
            }
            connection.setSocket(this.socket);
            Date txDate = new Date();
            long startTime = System.currentTimeMillis();

            // nextInt(900000) gives 0..899999, and adding 100000 yields 100000..999999. The number
            // always has six digits, so %06d never pads.
            String sessionNo = String.format("%06d", new Random().nextInt(900000) + 100000);
            // The sum's value is sent as its plain string form, with no formatting.
            String amount = String.valueOf(operation.getSum().getValue());
            // Uses local time and the same pattern that Connection uses to parse the result date.
            String datetime = new SimpleDateFormat("yyyyMMddHHmmss").format(txDate);

            Connection.SaleResponse response = connection.sendSale(
                    sessionNo,
                    amount,
                    PREDEFINED_CURRENCY,
                    PREDEFINED_EXPONENT,
                    datetime,
                    FIXED_ECR_NO,
                    FIXED_OPERATOR_NO,
                    FIXED_RECEIPT,
                    PREDEFINED_VAT_FIELDS,
                    PREDEFINED_AFM
            );

            // Covers only the sendSale round trip, including both reply frames.
            long duration = System.currentTimeMillis() - startTime;

            if (response.approved) {
                // Используем дату транзакции из ответа, иначе дату отправки
                Date cardCheckTime = response.txnDate != null ? response.txnDate : txDate;
                CardPaymentResult result = new CardPaymentResult(
                        response.terminalId,
                        response.cardPan,
                        response.cardName,
                        1,
                        response.authCode,
                        "Merchant001",
                        "Ref001",
                        cardCheckTime,
                        1,
                        "001",
                        duration
                );
                operation.getResultListener().onSuccess(result);
            } else {
                // A declined sale tells the listener and returns normally, without an exception.
                operation.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
            }
        } catch (IOException e) {
            // I/O failures notify the listener first and then also propagate, so callers see both.
            operation.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
            throw new TerminalApiException(e);
        } finally {
            connection.close();
            close();
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() throws TerminalApiException {
        DeviceInfo info = new DeviceInfo((short) 51, "mellon");
        info.setDriver("1.0");
        info.setFirmware("");
        info.setInfo("");
        info.setModel("Self/4000 CL");
        // Uses the same "host:port" form that Factory reads from port.name.
        info.setPort(host + ":" + port);
        info.setProto("TCP/IP");
        info.setSerial("");
        info.setVendor("Ingenico");
        return info;
    }

    @Override
    public BreakApi getBreakApi() {
        // Both sub-APIs return null, so callers must check for null before use.
        return null;
    }

    @Override
    public BusinessDayApi getBusinessDayApi() {
        return null;
    }
}
