/*
 * Stand-in for the TRIP server (test support, not product code): users and their
 * profiles (the administrator given at the start is the first user), passwords,
 * groups and their members, and the access of users and groups to databases.
 */
package tripserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserCommands implements Commands {
    static final int NO_USER = TripServer.code(9700, "No such user.");
    static final int NO_GROUP = TripServer.code(9698, "No such group.");
    static final int NOT_CREATOR = TripServer.code(9826, "You are not the creator of the group.");
    static final int NAME_TAKEN = TripServer.code(9702, "A user or group of that name exists.");
    static final int NOT_MANAGER = TripServer.code(9704, "You are not a user manager.");
    static final int BAD_PASSWORD = TripServer.code(9706, "The old password is wrong.");
    static final int NOT_MEMBER = TripServer.code(9708, "You are not a member of the group.");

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

    /** A group, numbered by its place in Shared.groups (from 1); members are in User.groups. */
    static class Group {
        String name, creator;
    }

    /** A user's or group's access to a database: bit 1 read, 2 write; field_access by field number. */
    static class Access {
        int all, sel;
        byte[] fields = new byte[600];
        String read = "", write = "";
    }

    /** The server's users by upper-case name, the groups, and access by database and user or group. */
    static class Shared {
        final Map<String, User> users = new LinkedHashMap<>();
        final List<Group> groups = new ArrayList<>();
        final Map<String, Map<String, Access>> access = new HashMap<>();

        Shared(TripServer server) {
            User admin = new User(server.admin, server.adminPassword);
            admin.userManager = admin.fileManager = true;
            users.put(admin.name, admin);
        }

        /** The number of a group, or 0. */
        int group(String name) {
            for (int g = 0; g < groups.size(); g++)
                if (groups.get(g).name.equalsIgnoreCase(name.trim()))
                    return g + 1;
            return 0;
        }
    }

    /** The access entry that TdbGetDbAccess chose for TdbPutDbAccess. */
    private Access chosen;

    /** Whether the user may use a base at a level (1 read, 2 write, 3 owner), given to him or his groups. */
    static boolean may(Conn c, BaseCommands.Base b, int level) {
        if (level < 1 || BaseCommands.owner(c, b))
            return true;
        if (level > 2)
            return false;
        Shared s = c.shared(Shared.class);
        Map<String, Access> granted = s.access.getOrDefault(b.name, Map.of());
        User u = s.users.get(c.user);
        List<String> names = new ArrayList<>(List.of(u.name));
        for (int g : u.groups)
            names.add(s.groups.get(g - 1).name);
        for (String name : names) {
            Access a = granted.get(name);
            if (a != null && ((a.all | a.sel) & level) != 0)
                return true;
        }
        return false;
    }

    public boolean run(Conn c, int cmd) throws Exception {
        Wire in = c.in, out = c.out;
        Shared s = c.shared(Shared.class);
        User me = s.users.get(c.user);
        switch (cmd) {
        case 416: { // TdbGetUserProfile
            User u = s.users.get(in.s().trim().toUpperCase());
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
        case 417: { // TdbPutUserProfile: one's own, or any for a user manager
            User u = s.users.get(in.s().trim().toUpperCase());
            if (u == null)
                c.fail(NO_USER);
            else if (u != me && !me.userManager)
                c.fail(NOT_MANAGER);
            else {
                u.company = in.s();
                u.address1 = in.s();
                u.address2 = in.s();
                u.phone = in.s();
                u.startRecord = in.s();
                u.dateformSep = in.s();
                u.dateformNr = in.i();
                u.startModule = in.i();
                u.osEntry = in.flag();
            }
            break;
        }
        case 403: { // TdbCreateUser
            String name = in.s().trim().toUpperCase();
            String pw = SessionCommands.password(in.data());
            if (!me.userManager)
                c.fail(NOT_MANAGER);
            else if (s.users.containsKey(name) || s.group(name) > 0)
                c.fail(NAME_TAKEN);
            else
                s.users.put(name, new User(name, pw));
            break;
        }
        case 406: { // TdbDeleteUser
            String name = in.s().trim().toUpperCase();
            if (!me.userManager)
                c.fail(NOT_MANAGER);
            else if (s.users.remove(name) == null)
                c.fail(NO_USER);
            else
                s.access.values().forEach(m -> m.remove(name));
            break;
        }
        case 409: { // TdbSetPassword
            User u = s.users.get(in.s().trim().toUpperCase());
            String pw = SessionCommands.password(in.data());
            if (!me.userManager)
                c.fail(NOT_MANAGER);
            else if (u == null)
                c.fail(NO_USER);
            else
                u.password = pw;
            break;
        }
        case 410: { // TdbChangePassword: the logged-in user's, given the old one
            String old = SessionCommands.password(in.data());
            String pw = SessionCommands.password(in.data());
            if (!me.password.equals(old))
                c.fail(BAD_PASSWORD);
            else
                me.password = pw;
            break;
        }
        case 404: { // TdbCreateGroup
            String name = in.s().trim().toUpperCase();
            if (s.users.containsKey(name) || s.group(name) > 0)
                c.fail(NAME_TAKEN);
            else {
                Group g = new Group();
                g.name = name;
                g.creator = me.name;
                s.groups.add(g);
            }
            break;
        }
        case 405: case 408: { // TdbAddMember, TdbDeleteMember: by the group's creator
            int g = s.group(in.s());
            User u = s.users.get(in.s().trim().toUpperCase());
            if (g == 0)
                c.fail(NO_GROUP);
            else if (!s.groups.get(g - 1).creator.equals(me.name))
                c.fail(NOT_CREATOR);
            else if (u == null)
                c.fail(NO_USER);
            else if (cmd == 408)
                u.groups.remove((Integer) g);
            else if (!u.groups.contains(g))
                u.groups.add(g);
            break;
        }
        case 420: { // TdbGetGroupName
            int g = in.i();
            if (g < 1 || g > s.groups.size())
                c.fail(NO_GROUP);
            else
                out.s(s.groups.get(g - 1).name);
            break;
        }
        case 3005: { // TdbxCheckGroup: whether the logged-in user is a member
            int g = s.group(in.s());
            if (g == 0)
                c.fail(NO_GROUP);
            else if (!me.groups.contains(g))
                c.fail(NOT_MEMBER);
            break;
        }
        case 509: { // TdbGetDbAccess: a user's or group's access to the current definition
            BaseCommands.Base b = c.group(BaseCommands.class).current;
            String name = in.s().trim().toUpperCase();
            if (b == null)
                c.fail(BaseCommands.NO_BASE);
            else if (!BaseCommands.owner(c, b))
                c.fail(BaseCommands.NOT_OWNER);
            else if (!s.users.containsKey(name) && s.group(name) == 0)
                c.fail(NO_USER);
            else {
                chosen = s.access.computeIfAbsent(b.name, k -> new HashMap<>()).computeIfAbsent(name, k -> new Access());
                out.c(chosen.all).c(chosen.sel).data(chosen.fields).s(chosen.read).s(chosen.write);
            }
            break;
        }
        case 510: // TdbPutDbAccess: into the entry the last TdbGetDbAccess chose
            if (chosen == null)
                c.fail(NO_USER);
            else {
                chosen.all = in.c();
                chosen.sel = in.c();
                chosen.fields = in.data();
                chosen.read = in.s();
                chosen.write = in.s();
            }
            break;
        default:
            return false;
        }
        return true;
    }
}
