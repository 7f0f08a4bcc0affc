import com.talsatro.trip.jtk.Session;
import com.talsatro.trip.jtk.SessionManager;
import com.talsatro.trip.jtk.TRIPException;

/**
 * Starts a TRIP session as a user of the toolkit does and prints what comes back.
 * Usage: java -cp target/trip-jtk-1.0.0.jar examples/StartSession.java host port user password
 */
public class StartSession {
    public static void main(String[] args) throws Exception {
        Session session = SessionManager.session();
        try {
            int rc = session.startSession(args[0], Integer.parseInt(args[1]), args[2], args[3], 0);
            if ((rc & 1) == 1) {
                System.out.println("Session started.");
                session.endSession();
            } else {
                System.out.println("Login failed: " + rc + " " + session.getLastReturnMessage());
            }
        } catch (TRIPException e) {
            System.out.println("Session refused: " + e.getMessage());
        }
    }
}
