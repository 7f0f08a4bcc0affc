/*
 * Stand-in for the TRIP server (test support, not product code): users and their
 * profiles (the administrator given at the start is the first user).
 */
package tripserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserCommands implements Commands {
    static final int NO_USER = TripServer.code(9700, "No such user.");

    static class User {
        String name, password, company = "", address1 = "", address2 = "", phone = "", startRecord = "";
        String dateformSep = "";
        int dateformNr, startModule;
        boolean userManager, fileManager, osEntry;
        final List<Integer> groups = new ArrayList<>();

        User(String name, String password) {
            this.name = name.toUpperCase();
            this.password = password;
        }
    }

    /** The server's users by upper-case name. */
    static class Shared {
        final Map<String, User> users = new LinkedHashMap<>();

        Shared(TripServer server) {
            User admin = new User(server.admin, server.adminPassword);
            admin.userManager = admin.fileManager = true;
            users.put(admin.name, admin);
        }
    }

    public boolean run(Conn c, int cmd) throws Exception {
        Wire in = c.in, out = c.out;
        Shared s = c.shared(Shared.class);
        switch (cmd) {
        case 416: { // TdbGetUserProfile
            User u = s.users.get(in.s().toUpperCase());
            if (u == null) {
                c.fail(NO_USER);
                break;
            }
            out.s(u.name).s(u.company).s(u.address1).s(u.address2).s(u.phone).s(u.startRecord).s(u.dateformSep)
                .i(u.dateformNr).i(u.startModule).flag(u.userManager).flag(u.fileManager).flag(u.osEntry).i(u.groups.size());
            for (int g : u.groups)
                out.i(g);
            break;
        }
        default:
            return false;
        }
        return true;
    }
}
