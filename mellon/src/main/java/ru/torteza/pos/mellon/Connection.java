/*
 * Speaks a length-prefixed ASCII protocol over a socket that is already connected. setSocket()
 * must come first to bind the data streams. sendEcho() and sendSale() then each write one frame: a
 * two-byte big-endian length, then the 7-character header and a payload, and they block while
 * reading the reply frames. sendSale() expects a confirmation frame and then a result frame, whose
 * slash-separated tags it parses into a SaleResponse. close() releases the streams, and closing a
 * socket stream also closes the java.net.Socket.
 */
package ru.torteza.pos.mellon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Connection {
    private Socket socket;
    private DataOutputStream out;
    private DataInputStream in;
    private static final Logger log = LoggerFactory.getLogger(Connection.class);
    /**
     * Shared by all instances. It parses the fourteen-digit transaction time, from year down to
     * seconds, out of the result's D tag.
     */
    private static final SimpleDateFormat RESULT_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Keeps the current streams when given the same socket and it is still open. Otherwise it
     * closes the old streams before binding the new socket, so a call never writes on a stale
     * stream.
     */
    public void setSocket(Socket socket) throws IOException {
        if (socket == null) {
            throw new IOException("Socket is null");
        }
        // Если сокет уже установлен и открыт, то ничего не делаем
        if (this.socket == socket && !this.socket.isClosed()) {
            return;
        }
        // Иначе закрываем старые потоки, присваиваем новый сокет и создаём потоки
        close();
        this.socket = socket;
        // Sets 180000 ms, which is 180 s, replacing the 5000 ms that configureSocket sets. A reply
        // slower than this makes readFully throw SocketTimeoutException.
        this.socket.setSoTimeout(180000);
        out = new DataOutputStream(this.socket.getOutputStream());
        in = new DataInputStream(this.socket.getInputStream());
    }

    /**
     * Returns the reply with its 7-character header cut off; a reply of 7 characters or fewer is
     * returned whole.
     */
    public String sendEcho(String text) throws IOException {
        // Сформировать полезную нагрузку: X/<text>\0
        String payload = "X/" + text + "\0";
        // Добавить заголовок: ECR0101
        String header = "ECR0101";
        String fullMessage = header + payload;
        // The ASCII encoder turns any non-ASCII character into '?', so the byte count equals the
        // character count.
        byte[] messageBytes = fullMessage.getBytes("ASCII");
        int contentLength = messageBytes.length;
        // Буфер: 2 байта длины + само сообщение
        byte[] data = new byte[2 + contentLength];
        // Only the low 16 bits of the length are written, so a frame must stay under 65536 bytes.
        // For text "TestEcho" the message is 7 + 11 = 18 bytes, giving the prefix 0x00 0x12.
        data[0] = (byte) ((contentLength >> 8) & 0xFF);
        data[1] = (byte) (contentLength & 0xFF);
        System.arraycopy(messageBytes, 0, data, 2, contentLength);

        log.debug("Echo payload: {}", payload);
        log.debug("Sent echo message: {}", fullMessage);
        log.debug("Sent raw bytes: {}", toHexString(data));

        out.write(data);
        out.flush();

        // Чтение ответа: 2 байта длины
        byte[] sizeBytes = new byte[2];
        // Blocks until both bytes arrive. End of stream throws EOFException and the timeout throws
        // SocketTimeoutException.
        in.readFully(sizeBytes);
        // Masking with 0xFF undoes sign extension: bytes 0x01 0x2C give 300.
        int responseLength = ((sizeBytes[0] & 0xFF) << 8) | (sizeBytes[1] & 0xFF);
        byte[] responseBytes = new byte[responseLength];
        in.readFully(responseBytes);
        log.debug("Raw echo response bytes: {}", toHexString(responseBytes));
        String responseStr = new String(responseBytes, "ASCII");
        log.debug("Received echo response: {}", responseStr);
        // Отрезаем заголовок (первые 7 символов)
        return responseStr.length() > 7 ? responseStr.substring(7) : responseStr;
    }

    /**
     * Joins the arguments into tags without escaping, so a value containing "/" or ":" shifts the
     * fields that follow. Requires setSocket() first, and reads exactly two reply frames before
     * returning.
     */
    public SaleResponse sendSale(String sessionNo, String amount, String curCode,
                                 String curExp, String datetime, String ecrNo,
                                 String operatorNo, String receipt, String vatFields, String afm) throws IOException {
        // A/S<sessionNo>/F<amount>:<curCode>:<curExp>/D<datetime>/R<ecrNo>/H<operatorNo>/T<receipt>/G<vatFields>/M<afm>
        String payload = "A/S" + sessionNo + "/F" + amount + ":" + curCode + ":" + curExp +
                "/D" + datetime + "/R" + ecrNo + "/H" + operatorNo + "/T" + receipt + "/G" + vatFields + "/M" + afm;
        String header = "ECR0101";
        String fullMessage = header + payload;
        byte[] messageBytes = fullMessage.getBytes("ASCII");
        int contentLength = messageBytes.length;
        byte[] data = new byte[2 + contentLength];
        data[0] = (byte) ((contentLength >> 8) & 0xFF);
        data[1] = (byte) (contentLength & 0xFF);
        System.arraycopy(messageBytes, 0, data, 2, contentLength);

        log.debug("Amount payload: {}", payload);
        log.debug("Sent sale message: {}", fullMessage);
        log.debug("Sent raw bytes: {}", toHexString(data));

        out.write(data);
        out.flush();

        // Первый ответ: подтверждение, ожидаем префикс "A/"
        byte[] confirmSizeBytes = new byte[2];
        in.readFully(confirmSizeBytes);
        int confirmLength = ((confirmSizeBytes[0] & 0xFF) << 8) | (confirmSizeBytes[1] & 0xFF);
        byte[] confirmBytes = new byte[confirmLength];
        in.readFully(confirmBytes);
        String confirmStr = new String(confirmBytes, "ASCII");
        log.debug("Raw confirm response bytes: {}", toHexString(confirmBytes));
        log.debug("Received confirm message: {}", confirmStr);
        // A confirmation of 7 characters or fewer yields an empty payload, which falls through to
        // the invalid-message exception.
        String confirmPayload = confirmStr.length() > 7 ? confirmStr.substring(7) : "";
        if (confirmPayload.startsWith("A/")) {
            log.debug("Confirm amount received.");
        } else if (confirmPayload.startsWith("E/")) {
            throw new IOException("Confirm amount error: " + confirmPayload);
        } else {
            throw new IOException("Invalid confirm amount message: " + confirmPayload);
        }

        // Второй ответ: результат транзакции
        byte[] resultSizeBytes = new byte[2];
        in.readFully(resultSizeBytes);
        int resultLength = ((resultSizeBytes[0] & 0xFF) << 8) | (resultSizeBytes[1] & 0xFF);
        byte[] resultBytes = new byte[resultLength];
        in.readFully(resultBytes);
        log.debug("Raw result response bytes: {}", toHexString(resultBytes));
        String resultStr = new String(resultBytes, "ASCII");
        log.debug("Received result message: {}", resultStr);
        // Unlike the echo reply, the result header is checked for "MEL0101" rather than cut off
        // blindly.
        if (!resultStr.startsWith("MEL0101")) {
            throw new IOException("Unexpected result message header: " + resultStr);
        }
        String resultPayload = resultStr.substring(7);
        SaleResponse response = new SaleResponse();

        // Разбиваем весь блок по "/" (минимум 3 тега: R, S, C)
        String[] parts = resultPayload.split("/");
        if (parts.length < 3) {
            throw new IOException("Incomplete result message: " + resultPayload);
        }
        if (parts[0].startsWith("E")) {
            throw new IOException("Result error message received: " + resultPayload);
        }
        if (parts[0].equals("R") && parts[1].startsWith("S") && parts[2].startsWith("C")) {
            response.sessionNo = parts[1].substring(1); // session ID
            String code = parts[2].substring(1);         // код результата
            // Only code "00" counts as approved. Any other code still returns a response, with
            // approved false and the card fields null.
            response.approved = "00".equals(code);
            // Если транзакция одобрена и присутствует тег D (детали транзакции)
            if (response.approved && parts.length >= 4 && parts[3].startsWith("D")) {
                String txData = parts[3].substring(1);  // убираем 'D'
                String[] txParts = txData.split(":");
                // With fewer than 11 colon-separated fields, all card fields stay null, but the
                // response is still returned as approved.
                if (txParts.length >= 11) {
                    // Используемые позиции:
                    // txParts[0]: название карты
                    // txParts[1]: PAN карты
                    // txParts[4]: Acquirer ID
                    // txParts[5]: Terminal ID
                    // txParts[9]: код авторизации
                    // txParts[10]: дата/время транзакции (формат "yyyyMMddHHmmss")
                    response.cardName = txParts[0];
                    response.cardPan = txParts[1];
                    response.acqId = txParts[4];
                    response.terminalId = txParts[5];
                    response.authCode = txParts[9];
                    try {
                        // A parse failure leaves txnDate null; MellonApi then uses the send time
                        // instead.
                        response.txnDate = RESULT_DATE_FORMAT.parse(txParts[10]);
                    } catch (ParseException pe) {
                        log.debug("Failed to parse txnDate: {}", txParts[10]);
                    }
                }
            }
        } else {
            throw new IOException("Invalid result message format: " + resultPayload);
        }
        return response;
    }

    /**
     * Closes input first, then output, and nulls each stream even if its close failed. The socket
     * field stays set, and MellonApi passes a freshly opened socket on its next call.
     */
    public void close() {
        log.debug("Closing Connection resources. Current socket: {}", socket);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                log.debug("Exception closing DataInputStream: {}", e);
            }
            in = null;
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                log.debug("Exception closing DataOutputStream: {}", e);
            }
            out = null;
        }
    }

    // Вспомогательный метод для вывода hex-представления байтового массива
    private String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two uppercase hex digits and a space. After trim, {0x00, 0x12}
            // gives "00 12".
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    /**
     * Mutable holder filled by sendSale(). Fields stay null, and approved stays false, when the
     * matching tags are absent.
     */
    public static class SaleResponse {
        public String sessionNo;
        public boolean approved;
        public String cardPan;
        public String authCode;
        public String cardName;
        public Date txnDate;
        public String acqId;
        public String terminalId;
        @Override
        public String toString() {
            return "SaleResponse{" +
                    "sessionNo='" + sessionNo + '\'' +
                    ", approved=" + approved +
                    ", cardPan='" + cardPan + '\'' +
                    ", authCode='" + authCode + '\'' +
                    ", cardName='" + cardName + '\'' +
                    ", txnDate=" + txnDate +
                    ", acqId='" + acqId + '\'' +
                    ", terminalId='" + terminalId + '\'' +
                    '}';
        }
    }
}
