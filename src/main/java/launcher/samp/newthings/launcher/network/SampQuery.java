package launcher.samp.newthings.launcher.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * The game server's UDP query: "SAMP", the server's four address bytes, its port (little-endian)
 * and an opcode. The 'i' answer repeats that header and then holds the password flag, players,
 * max players and the length-prefixed host name, game mode and language.
 */
public class SampQuery {
    private static final int TIMEOUT_MS = 2000;
    private static final Charset TEXT = Charset.forName("windows-1252");

    private final String ip;
    private final int port;
    private DatagramSocket socket;
    private String[] info;

    public SampQuery(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * Sends the info query and returns whether an answer came within the timeout.
     */
    public boolean connect() {
        try {
            InetAddress address = InetAddress.getByName(ip);
            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT_MS);
            ByteBuffer query = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN);
            query.put("SAMP".getBytes(TEXT)).put(address.getAddress()).putShort((short) port).put((byte) 'i');
            socket.send(new DatagramPacket(query.array(), query.capacity(), address, port));
            byte[] answer = new byte[2048];
            DatagramPacket packet = new DatagramPacket(answer, answer.length);
            socket.receive(packet);
            info = parseInfo(ByteBuffer.wrap(answer, 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN));
            return true;
        } catch (IOException | RuntimeException e) {
            close();
            return false;
        }
    }

    // Answer fields in order: password, players, max players, host name, game mode, language.
    static String[] parseInfo(ByteBuffer answer) {
        answer.position(11);
        String[] fields = new String[6];
        fields[0] = String.valueOf(answer.get());
        fields[1] = String.valueOf(answer.getShort());
        fields[2] = String.valueOf(answer.getShort());
        for (int i = 3; i < 6; i++) {
            byte[] text = new byte[answer.getInt()];
            answer.get(text);
            fields[i] = new String(text, TEXT);
        }
        return fields;
    }

    public String[] getInfo() {
        return info;
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
    }
}
