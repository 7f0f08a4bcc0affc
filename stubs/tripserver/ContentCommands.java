/*
 * Stand-in for the TRIP server (test support, not product code).
 */
package tripserver;

class ContentCommands implements Commands {
    public boolean run(Conn c, int cmd) throws Exception {
        return false;
    }
}
