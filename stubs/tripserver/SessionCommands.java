/*
 * Stand-in for the TRIP server (test support, not product code): session start
 * and end, logins, messages, shell symbols, date forms, windows, the comforter,
 * and the TdbImport/TdbExport filter calls (handed to the group that knows the filter).
 */
package tripserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers session-level command numbers. `run` reads arguments from `c.in`, writes replies to
 * `c.out` and reports errors through `c.fail`. It returns false for any other number, so another
 * group can take it. A successful login sets `c.user` and, if the user's profile has a date form,
 * switches this session's date form to it. `defineDateForm` can also change the date form, and
 * `date` formats dates in whichever form is current. For TdbImport and TdbExport, the private
 * `filter` reads a `Filter` from the wire and offers it to each group's public `filter` until one
 * accepts it. It then clears `out` and writes the `Filter`'s fields back as the reply.
 */
class SessionCommands implements Commands {
    static final String VERSION = "4.2-0";
    static final int BAD_LOGIN = TripServer.code(1218, "Invalid user name or password.");
    static final int NO_TOKEN = TripServer.code(20482, "No licence for this product.");
    static final int NO_MESSAGE = TripServer.code(1028, "No such message.");
    static final int NO_SYMBOL = TripServer.code(1030, "No such shell symbol.");
    static final int BAD_DATEFORM = TripServer.code(1032, "Invalid date form.");
    static final int NO_WINDOW = TripServer.code(1034, "The window is not defined.");
    static final int NO_FILTER = TripServer.code(1036, "No such filter.");
    /** The password encoding key of the wire protocol. */
    private static final byte[] KEY = "PLACEHOLDER_PASSWORD_ENCODING_KEY".getBytes();
    /** TRIP's date forms 1-17; '-' stands for a separator. */
    private static final String[] FORMS = { "yyyy-mm-dd", "yyyy-m-d", "yy-m-d", "yyyy-mmm-d", "yy-mmm-d",
        "mm-dd-yyyy", "m-d-yyyy", "m-d-yy", "mmm-d-yyyy", "mmm-d-yy", "dd-mm-yyyy", "d-m-yyyy", "d-m-yy",
        "d-mmm-yyyy", "d-mmm-yy", "yyyymmdd", "yymmdd" };
    private static final Map<String, String> SYMBOLS = Map.of("FIN", "FIND", "DIS", "DISPLAY", "BAS", "BASE",
        "DEL", "DELETE", "SHO", "SHOW", "MOR", "MORE", "SOR", "SORT", "IND", "INDEX", "CLO", "CLOSE");

    /** The session's date form: number and separators. */
    int dateForm = 1;
    String dateSeparators = "--";
    /** Defined windows: type to {lines, characters per line}. */
    final Map<Integer, int[]> windows = new HashMap<>();

    public boolean run(Conn c, int cmd) throws Exception {
        Wire in = c.in, out = c.out;
        switch (cmd) {
        case 101: case 103: // TdbBeginTdbs, TdbShellInit
            break;
        case 102: case 111: // TdbEndTdbs, TdbStopTrip
            c.closing = true;
            break;
        case 110: { // TdbStartTrip
            String uid = in.s();
            String pw = password(in.data());
            in.i();
            String version = in.s();
            in.s();
            if (version.startsWith("2.3"))
                c.charset = Wire.charset((in.i() >> 8) == 16);
            login(c, uid, pw);
            break;
        }
        case 401: // TdbCheckUser
            if (login(c, in.s(), password(in.data()))) {
                UserCommands.User u = c.shared(UserCommands.Shared.class).users.get(c.user);
                out.s(u.name).flag(u.userManager).flag(u.fileManager).flag(u.name.equals(c.server.admin));
            }
            break;
        case 109: // TdbRequestProductToken: never granted
            c.fail(NO_TOKEN, "No licence for product " + in.s() + ".");
            break;
        case 803: // TdbVersion
            out.s(VERSION);
            break;
        case 104: { // TdbMessage
            String m = TripServer.MESSAGES.get(in.i());
            if (m == null)
                c.fail(NO_MESSAGE);
            else
                out.s(m);
            break;
        }
        case 804: { // TdbShellSymbol
            String word = SYMBOLS.get(in.s().trim().toUpperCase());
            if (word == null)
                c.fail(NO_SYMBOL);
            else
                out.s(word);
            break;
        }
        case 107: { // TdbShellDefDateform
            in.i();
            if (defineDateForm(in.s()))
                out.s(date(new Date()));
            else
                c.fail(BAD_DATEFORM);
            break;
        }
        case 805: // TdbCurrentDate
            out.s(date(new Date()));
            break;
        case 806: // TdbCurrentTime
            out.s(new SimpleDateFormat("HH:mm:ss").format(new Date()));
            break;
        case 818: { // TdbSessionInfo
            int kind = in.i();
            if (kind == 2)
                out.s(dateSeparators).i(dateForm);
            else
                out.s("").i(0);
            break;
        }
        case 204: { // TdbDefineWindow
            int type = in.i();
            windows.put(type, new int[] { in.i(), in.i() });
            break;
        }
        case 220: { // TdbCheckScreenWindow: the window number is its type
            int type = in.i();
            if (windows.containsKey(type))
                out.i(type);
            else
                c.fail(NO_WINDOW);
            break;
        }
        case 231: // TdbDeleteWindow
            if (windows.remove(in.i()) == null)
                c.fail(NO_WINDOW);
            break;
        case 908: // comforter interval
            c.comforter = in.i();
            break;
        case 1006: case 1007: // TdbImport, TdbExport
            filter(c, cmd == 1007);
            break;
        default:
            return false;
        }
        return true;
    }

    public boolean filter(Conn c, Filter f) {
        if (!f.name.equalsIgnoreCase("tvversioninfo"))
            return false;
        f.result = VERSION.getBytes();
        return true;
    }

    /** Decodes a password as the client encodes it. */
    static String password(byte[] enc) {
        int len = (enc[0] ^ KEY[0]) & 0xFF;
        StringBuilder pw = new StringBuilder();
        for (int i = 1; i <= len && i < enc.length; i++)
            pw.append((char) ((enc[i] ^ KEY[i]) & 0xFF));
        return pw.toString();
    }

    private boolean login(Conn c, String uid, String pw) {
        UserCommands.User u = c.shared(UserCommands.Shared.class).users.get(uid.toUpperCase());
        if (u == null || !u.password.equals(pw)) {
            c.fail(BAD_LOGIN);
            return false;
        }
        c.user = u.name;
        if (u.dateformNr > 0) {
            dateForm = u.dateformNr;
            dateSeparators = u.dateformSep;
        }
        return true;
    }

    /** Takes a date picture such as DD.MM.YYYY as the session's date form. */
    private boolean defineDateForm(String picture) {
        String form = picture.trim().toLowerCase().replaceAll("[^a-z]", "-");
        for (int n = 0; n < FORMS.length; n++)
            if (FORMS[n].equals(form)) {
                dateForm = n + 1;
                dateSeparators = picture.trim().replaceAll("[A-Za-z]", "");
                if (dateSeparators.length() == 0)
                    dateSeparators = "--";
                return true;
            }
        return false;
    }

    /** A date in the session's date form. */
    String date(Date d) {
        String[] parts = FORMS[dateForm - 1].replace('m', 'M').split("-");
        StringBuilder pattern = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++)
            pattern.append('\'').append(dateSeparators.charAt(i - 1)).append('\'').append(parts[i]);
        return new SimpleDateFormat(pattern.toString()).format(d);
    }

    private void filter(Conn c, boolean export) throws Exception {
        Wire in = c.in;
        Filter f = new Filter();
        f.export = export;
        f.recordControl = in.i();
        f.cursor = in.i();
        f.address = in.i();
        f.name = in.s();
        f.libEnv = in.s();
        f.buffer = in.longData();
        f.arguments = new String(in.longData(), c.charset);
        f.options = in.i();
        f.tdbOptions = in.i();
        f.blockNo = in.i();
        boolean known = false;
        for (Commands g : c.groups())
            if (known = g.filter(c, f))
                break;
        if (!known) {
            f.errorCode = NO_FILTER;
            f.errorText = "No such filter: " + f.name;
        }
        if (c.ok() && (f.errorCode & 1) != 1) {
            c.rc = f.errorCode;
            c.msg = f.errorText;
        }
        c.out.clear();
        c.out.i(f.recordControl).i(f.cursor).i(f.address);
        if (export)
            c.out.longData(f.result).longData(f.arguments.getBytes(c.charset));
        c.out.i(f.blockNo).i(f.errorCode).s(f.errorText);
    }
}
