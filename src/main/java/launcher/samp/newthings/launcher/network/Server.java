/*
 * Immutable holder for one server's id, display name, host and port, set once in the constructor
 * and read back through plain getters.
 */
package launcher.samp.newthings.launcher.network;

/**
 * One entry of the launcher's server list.
 */
public class Server {
    private final int id;
    private final String name;
    private final String ip;
    private final int port;

    public Server(int id, String name, String ip, int port) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.port = port;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIP() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
