/*
 * Stand-in for the TRIP server (test support, not product code). The TRIP server is
 * a whole database engine and is not rebuilt: this plain stand-in keeps users,
 * databases, records, searches and the rest in memory and answers the toolkit's
 * commands on a loopback TCP port. It never grants a product token, so the
 * toolkit's licence check refuses it.
 *
 * Standalone: java -cp <test classes> tripserver.TripServer <port> <admin user> <admin password>
 */
package tripserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class TripServer implements AutoCloseable {
    /** Return code by which a long command asks whether to continue. */
    static final int CONTINUE = 0x0FFFFFFC;
    static final Map<Integer, String> MESSAGES = new HashMap<>();
    static final int UNKNOWN_COMMAND = code(-4, "Unknown command.");
    static final int INTERNAL_ERROR = code(2, "Internal error in the stand-in server.");

    final String admin;
    final String adminPassword;
    private final ServerSocket listener;
    private final Map<Class<?>, Object> shared = new HashMap<>();

    /** Registers the message of a return code. */
    static int code(int rc, String message) {
        MESSAGES.put(rc, message);
        return rc;
    }

    /** Starts the server on a loopback port (0 picks a free one). */
    public TripServer(int port, String admin, String adminPassword) throws IOException {
        this.admin = admin.toUpperCase();
        this.adminPassword = adminPassword;
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "tripserver-" + getPort());
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** The server-wide state of a kind, made on first use. */
    synchronized <T> T shared(Class<T> kind) {
        return kind.cast(shared.computeIfAbsent(kind, k -> {
            try {
                return k.getDeclaredConstructor(TripServer.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                Thread t = new Thread(new Conn(this, s), "tripserver-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("USAGE: TripServer port user password");
            return;
        }
        TripServer server = new TripServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("TRIP stand-in server listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort());
        Thread.currentThread().join();
    }
}
