/*
 * Answers info queries on a daemon thread until the socket is closed.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Stand-in for a game server (a host that is not rebuilt): answers the UDP info query ('i') on
 * 127.0.0.1 with the players, max players and host name it was started with.
 * Run: GameServer PORT PLAYERS MAX_PLAYERS HOSTNAME
 */
public class GameServer implements AutoCloseable {
    private static final Charset TEXT = Charset.forName("windows-1252");
    private final DatagramSocket socket;

    public GameServer(int port, int players, int maxPlayers, String hostname) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> serve(players, maxPlayers, hostname), "game-server-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(int players, int maxPlayers, String hostname) {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                socket.receive(query);
                if (query.getLength() < 11 || !new String(buffer, 0, 4, TEXT).equals("SAMP") || buffer[10] != 'i') {
                    continue;
                }
                // Mode and language are fixed here and the password byte is always 0, whereas a
                // real server fills them from its settings; other query types, such as ping or
                // rules, get no answer.
                byte[][] texts = {hostname.getBytes(TEXT), "Freeroam".getBytes(TEXT), "Thai".getBytes(TEXT)};
                ByteBuffer answer = ByteBuffer.allocate(11 + 5 + 12 + texts[0].length + texts[1].length + texts[2].length)
                        .order(ByteOrder.LITTLE_ENDIAN);
                answer.put(buffer, 0, 11).put((byte) 0).putShort((short) players).putShort((short) maxPlayers);
                for (byte[] text : texts) {
                    answer.putInt(text.length).put(text);
                }
                socket.send(new DatagramPacket(answer.array(), answer.capacity(), query.getSocketAddress()));
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        new GameServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3]);
        System.out.println("game server stand-in on udp 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }
}
