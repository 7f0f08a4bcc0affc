/*
 * Stand-in for the TRIP server (test support, not product code): one client
 * connection. Reads each request, runs it through the command groups and sends
 * the reply; a long command asks the client's comforter whether to go on.
 */
package tripserver;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;

class Conn implements Runnable {
    static final int NOT_LOGGED_IN = TripServer.code(1026, "You are not logged in.");
    static final int STOPPED = TripServer.code(4098, "The command was stopped by the client.");
    /** Commands that run before a login. */
    private static final List<Integer> OPEN = List.of(101, 102, 103, 104, 109, 110, 111, 401, 803);

    final TripServer server;
    private final Socket socket;
    private final List<Commands> groups;
    Wire in, out;
    int rc;
    String msg;
    Charset charset = Wire.charset(false);
    /** The logged-in user (upper case), or null. */
    String user;
    /** The comforter's interval: units of work between questions; 0 for none. */
    int comforter;
    private int work;
    boolean closing;
    private InputStream is;
    private OutputStream os;

    Conn(TripServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
        groups = List.of(new SessionCommands(), new UserCommands(), new BaseCommands(),
                new SearchCommands(), new ContentCommands(), new ClusterCommands(), new SqlFilters());
    }

    /** The command group of a kind on this connection. */
    <T extends Commands> T group(Class<T> kind) {
        for (Commands g : groups)
            if (kind.isInstance(g))
                return kind.cast(g);
        throw new IllegalArgumentException(kind.getName());
    }

    <T> T shared(Class<T> kind) {
        return server.shared(kind);
    }

    List<Commands> groups() {
        return groups;
    }

    public void run() {
        try (Socket s = socket) {
            is = s.getInputStream();
            os = s.getOutputStream();
            while (!closing) {
                in = new Wire(Wire.readFrame(is), charset);
                int cmd = in.command();
                out = new Wire(charset);
                rc = 1;
                msg = "";
                work = 0;
                synchronized (server) {
                    dispatch(cmd);
                }
                out.send(os, cmd, rc, msg);
            }
        } catch (EOFException e) {
            // the client went away
        } catch (IOException e) {
            // connection lost
        }
    }

    private void dispatch(int cmd) {
        try {
            if (user == null && !OPEN.contains(cmd)) {
                fail(NOT_LOGGED_IN);
                return;
            }
            for (Commands g : groups)
                if (g.run(this, cmd))
                    return;
            fail(TripServer.UNKNOWN_COMMAND);
        } catch (Stopped e) {
            fail(STOPPED);
        } catch (Exception e) {
            fail(TripServer.INTERNAL_ERROR, "Internal error in the stand-in server: " + e);
        }
    }

    /** Ends the command with an error code and its message; drops the fields written. */
    void fail(int code) {
        fail(code, TripServer.MESSAGES.getOrDefault(code, ""));
    }

    void fail(int code, String message) {
        rc = code;
        msg = message;
        out.clear();
    }

    boolean ok() {
        return (rc & 1) == 1;
    }

    /**
     * One unit of work of a long command. When a comforter is set, after each
     * interval of units the client is asked (RTN_TDB_CONTINUE with the state)
     * whether to go on; a stop ends the command.
     */
    void work(int state) throws IOException {
        if (comforter <= 0 || ++work < comforter)
            return;
        work = 0;
        int cmd = in.command();
        Wire ask = new Wire(charset);
        ask.i(state);
        ask.send(os, cmd, TripServer.CONTINUE, "");
        Wire answer = new Wire(Wire.readFrame(is), charset);
        if (answer.i() == 0)
            throw new Stopped();
    }

    static class Stopped extends RuntimeException {
    }
}
