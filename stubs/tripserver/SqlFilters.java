/*
 * Stand-in for the TRIP server (test support, not product code): the SQL
 * filters. execsql runs a statement on an embedded in-memory H2 database (one
 * for the server, one H2 connection for each client connection) and gives the
 * result in blocks of XML, as the driver's ResultSet reads it:
 *   <sqlresult count="update count">
 *     <col name label table type alttype typename size nullable class/>...
 *     <row><v>text</v><v null="true"/><v key="fetch key"/><v><v>a</v><v>b</v></v></row>...
 *   </sqlresult>
 * An ARRAY column is multi-valued (type: the values' type, alttype ARRAY). Large
 * values (LOBs, binaries) stay here under a fetch key for sqlgetobject. Dates are
 * in the session's date form. sqlgettabledesc gives the columns of the tables
 * whose names match a pattern; sqlgetencoding the connection's encoding.
 */
package tripserver;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

class SqlFilters implements Commands {
    static final int SQL_ERROR = TripServer.code(28002, "The SQL statement failed.");
    static final int NO_BLOCK = TripServer.code(28004, "No such result block.");
    static final int NO_OBJECT = TripServer.code(28006, "No such object.");
    /** Rows in one block of a result. */
    static final int BLOCK_ROWS = 100;

    /** The server's database. */
    static class Db {
        final String url;

        Db(TripServer server) {
            url = "jdbc:h2:mem:tripserver" + System.identityHashCode(server) + ";DB_CLOSE_DELAY=-1";
        }
    }

    private Connection h2;
    /** The result being sent in blocks: its statement, the block wanted next, whether a row is read ahead. */
    private Statement pending;
    private ResultSet rows;
    private String pendingSql;
    private int nextBlock;
    private boolean rowAhead;
    /** Large values by fetch key: the bytes, and whether they are text. */
    private final Map<String, Object[]> objects = new HashMap<>();

    public boolean run(Conn c, int cmd) {
        return false;
    }

    public boolean filter(Conn c, Filter f) throws Exception {
        String name = f.name.toLowerCase();
        if (!name.matches("execsql|sqlgetobject|sqlgettabledesc|sqlgetencoding"))
            return false;
        try {
            if (name.equals("execsql"))
                execSql(c, f, f.arguments.replace("\0", "").trim());
            else if (name.equals("sqlgetobject"))
                object(c, f, f.argument("FETCHKEY"));
            else if (name.equals("sqlgettabledesc"))
                tableDescription(c, f, f.argument("TABLENAME"));
            else
                f.result = c.charset.name().getBytes(c.charset);
        } catch (SQLException e) {
            if (name.equals("execsql"))
                closePending();
            f.errorCode = SQL_ERROR;
            f.errorText = e.getMessage();
        }
        return true;
    }

    private void object(Conn c, Filter f, String key) {
        Object[] o = objects.get(key);
        if (o == null) {
            f.errorCode = NO_OBJECT;
            f.errorText = TripServer.MESSAGES.get(NO_OBJECT);
        } else {
            f.result = (byte[]) o[0];
            f.arguments = (Boolean) o[1] ? "TEXT\n" + c.charset.name() : "STRING";
        }
    }

    private Connection h2(Conn c) throws SQLException {
        if (h2 == null)
            h2 = DriverManager.getConnection(c.shared(Db.class).url, "sa", "");
        return h2;
    }

    private void closePending() throws SQLException {
        if (pending != null)
            pending.close();
        pending = null;
        rows = null;
    }

    /** Block 0 runs the statement; block n > 0 goes on with the same statement's result. */
    private void execSql(Conn c, Filter f, String sql) throws SQLException {
        StringBuilder xml = new StringBuilder();
        if (f.blockNo == 0) {
            closePending();
            Statement st = h2(c).createStatement();
            if (f.options > 0)
                st.setMaxRows(f.options);
            if (!st.execute(sql)) {
                xml.append("<sqlresult count=\"").append(Math.max(st.getUpdateCount(), 0)).append("\"/>");
                st.close();
                f.result = document(c, xml);
                return;
            }
            pending = st;
            rows = st.getResultSet();
            pendingSql = sql;
            nextBlock = 0;
            rowAhead = rows.next();
        } else if (rows == null || !sql.equals(pendingSql) || f.blockNo != nextBlock) {
            f.errorCode = NO_BLOCK;
            f.errorText = TripServer.MESSAGES.get(NO_BLOCK);
            return;
        }
        ResultSetMetaData md = rows.getMetaData();
        xml.append("<sqlresult>\n");
        for (int i = 1; i <= md.getColumnCount(); i++)
            column(xml, md.getColumnName(i), md.getColumnLabel(i), md.getTableName(i), md.getColumnType(i),
                md.getColumnTypeName(i), md.getPrecision(i), md.isNullable(i) != ResultSetMetaData.columnNoNulls,
                md.getColumnClassName(i));
        for (int n = 0; rowAhead && n < BLOCK_ROWS; n++) {
            xml.append("<row>");
            for (int i = 1; i <= md.getColumnCount(); i++)
                cell(c, xml, rows.getObject(i));
            xml.append("</row>\n");
            rowAhead = rows.next();
        }
        f.result = document(c, xml.append("</sqlresult>"));
        if (rowAhead) {
            f.errorCode = 3; // success, more data
            nextBlock = f.blockNo + 1;
        } else {
            closePending();
        }
    }

    private void tableDescription(Conn c, Filter f, String pattern) throws SQLException {
        StringBuilder xml = new StringBuilder("<sqlresult>\n");
        try (ResultSet cols = h2(c).getMetaData().getColumns(null, "PUBLIC", pattern == null ? "%" : pattern.toUpperCase(), "%")) {
            while (cols.next())
                column(xml, cols.getString("COLUMN_NAME"), "", cols.getString("TABLE_NAME"), cols.getInt("DATA_TYPE"),
                    cols.getString("TYPE_NAME"), cols.getInt("COLUMN_SIZE"),
                    cols.getInt("NULLABLE") != ResultSetMetaData.columnNoNulls, "");
        }
        f.result = document(c, xml.append("</sqlresult>"));
    }

    private byte[] document(Conn c, StringBuilder xml) {
        return ("<?xml version=\"1.0\" encoding=\"" + c.charset.name() + "\"?>\n" + xml).getBytes(c.charset);
    }

    /** A column; an ARRAY column as a multi-valued column of its values' type. */
    private void column(StringBuilder xml, String name, String label, String table, int type, String typeName,
            int size, boolean nullable, String className) {
        int alt = 0;
        if (type == Types.ARRAY) {
            alt = Types.ARRAY;
            typeName = typeName.replace(" ARRAY", "");
            type = typeName.contains("CHAR") ? Types.VARCHAR
                : typeName.matches("TINYINT|SMALLINT|INTEGER|BIGINT") ? Types.INTEGER
                : typeName.equals("DATE") ? Types.DATE
                : typeName.equals("TIME") ? Types.TIME
                : typeName.matches("NUMERIC|DECIMAL|REAL|DOUBLE PRECISION|DECFLOAT") ? Types.NUMERIC : Types.VARCHAR;
        } else if (type == Types.CLOB) {
            alt = Types.LONGVARCHAR;
        } else if (type == Types.BLOB) {
            alt = Types.LONGVARBINARY;
        }
        xml.append("<col name=\"").append(esc(name)).append("\" label=\"").append(esc(label))
            .append("\" table=\"").append(esc(table)).append("\" type=\"").append(type)
            .append("\" alttype=\"").append(alt).append("\" typename=\"").append(esc(typeName))
            .append("\" size=\"").append(size).append("\" nullable=\"").append(nullable)
            .append("\" class=\"").append(esc(className)).append("\"/>\n");
    }

    private void cell(Conn c, StringBuilder xml, Object o) throws SQLException {
        if (o == null) {
            xml.append("<v null=\"true\"/>");
        } else if (o instanceof java.sql.Array) {
            xml.append("<v>");
            for (Object e : (Object[]) ((java.sql.Array) o).getArray())
                cell(c, xml, e);
            xml.append("</v>");
        } else if (o instanceof Clob) {
            Clob clob = (Clob) o;
            xml.append("<v key=\"").append(store(clob.getSubString(1, (int) clob.length()).getBytes(c.charset), true)).append("\"/>");
        } else if (o instanceof Blob) {
            Blob blob = (Blob) o;
            xml.append("<v key=\"").append(store(blob.getBytes(1, (int) blob.length()), false)).append("\"/>");
        } else if (o instanceof byte[]) {
            xml.append("<v key=\"").append(store((byte[]) o, false)).append("\"/>");
        } else {
            xml.append("<v>").append(esc(text(c, o))).append("</v>");
        }
    }

    private String store(byte[] data, boolean text) {
        String key = Integer.toString(objects.size() + 1);
        objects.put(key, new Object[] { data, text });
        return key;
    }

    /** A value as text: dates in the session's date form, times HH:mm:ss. */
    private static String text(Conn c, Object o) {
        SessionCommands session = c.group(SessionCommands.class);
        if (o instanceof java.time.LocalDate)
            o = java.sql.Date.valueOf((java.time.LocalDate) o);
        else if (o instanceof java.time.LocalTime)
            o = java.sql.Time.valueOf((java.time.LocalTime) o);
        else if (o instanceof java.time.LocalDateTime)
            o = Timestamp.valueOf((java.time.LocalDateTime) o);
        if (o instanceof java.sql.Date)
            return session.date((java.sql.Date) o);
        if (o instanceof java.sql.Time)
            return new SimpleDateFormat("HH:mm:ss").format(o);
        if (o instanceof Timestamp) {
            Timestamp ts = (Timestamp) o;
            String s = session.date(ts) + " " + new SimpleDateFormat("HH:mm:ss").format(ts);
            return ts.getNanos() == 0 ? s : s + "." + String.format("%09d", ts.getNanos()).replaceAll("0+$", "");
        }
        if (o instanceof java.math.BigDecimal)
            return ((java.math.BigDecimal) o).toPlainString();
        return o.toString();
    }

    /** Escapes XML's markup characters; characters beyond ASCII as references. */
    private static String esc(String s) {
        if (s == null)
            return "";
        StringBuilder b = new StringBuilder();
        s.codePoints().forEach(ch -> {
            if (ch == '<') b.append("&lt;");
            else if (ch == '>') b.append("&gt;");
            else if (ch == '&') b.append("&amp;");
            else if (ch == '"') b.append("&quot;");
            else if (ch == '\r' || ch > 126) b.append("&#").append(ch).append(';');
            else b.append((char) ch);
        });
        return b.toString();
    }
}
