/*
 * Stand-in for a Mellon payment terminal (a device, not rebuilt here): it speaks the TCP messages
 * that mellon/Connection writes and reads, one connection at a time, and approves a sale up to a
 * spend limit with a fixed test card.
 *
 * Usage: MellonTerminal <port> <limit in minor units>
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class MellonTerminal {
    private static final String TERMINAL_ID = "MEL00001";

    private MellonTerminal() {
    }

    public static void main(String[] args) throws IOException {
        long limit = Long.parseLong(args[1]);
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            System.out.println("Mellon terminal stand-in on port " + server.getLocalPort() + ", limit " + limit);
            while (true) {
                try (Socket socket = server.accept()) {
                    serve(new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()), limit);
                } catch (IOException ex) {
                    System.out.println("Connection dropped: " + ex);
                }
            }
        }
    }

    private static void serve(DataInputStream in, DataOutputStream out, long limit) throws IOException {
        while (true) {
            byte[] message;
            try {
                message = new byte[in.readUnsignedShort()];
            } catch (EOFException ex) {
                return;
            }
            in.readFully(message);
            String payload = new String(message, StandardCharsets.US_ASCII).substring(7);
            System.out.println("<< " + payload);
            if (payload.startsWith("X/")) {
                send(out, payload);
            } else if (payload.startsWith("A/")) {
                sale(out, payload, limit);
            } else {
                send(out, "E/Unknown request");
            }
        }
    }

    // A/S<session>/F<amount>:<currency>:<exponent>/D<yyyyMMddHHmmss>/R.../H.../T.../G.../M...
    private static void sale(DataOutputStream out, String payload, long limit) throws IOException {
        String session = "";
        String[] amount = {"0", "", ""};
        String time = "";
        for (String field : payload.split("/")) {
            if (field.startsWith("S")) {
                session = field.substring(1);
            } else if (field.startsWith("F")) {
                amount = field.substring(1).split(":");
            } else if (field.startsWith("D")) {
                time = field.substring(1);
            }
        }
        send(out, "A/S" + session);
        if (Long.parseLong(amount[0]) > limit) {
            send(out, "R/S" + session + "/C05");
            return;
        }
        String authCode = String.format("%06d", Math.abs((session + payload).hashCode()) % 1000000);
        // card name:PAN:entry mode:amount:acquirer:terminal:currency:exponent:session:auth code:time
        send(out, "R/S" + session + "/C00/DVISA:476173******0010:C:" + amount[0] + ":001:" + TERMINAL_ID + ":"
                + amount[1] + ":" + amount[2] + ":" + session + ":" + authCode + ":" + time);
    }

    private static void send(DataOutputStream out, String payload) throws IOException {
        System.out.println(">> " + payload);
        byte[] message = ("MEL0101" + payload).getBytes(StandardCharsets.US_ASCII);
        out.writeShort(message.length);
        out.write(message);
        out.flush();
    }
}
