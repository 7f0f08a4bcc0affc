/*
 * Reports the driver's and server's capabilities through fixed answers, and lists tables and
 * columns by asking the server for table descriptions. describe sends a name pattern through the
 * connection's SQL API and parses the returned XML into column metadata by way of a ResultSet;
 * getTables and getColumns then fill result sets built by result() with one row per table or per
 * matching column. The connection given at construction is the only state; every result set is
 * built anew on each call and handed to the caller. Version answers come from a separate
 * TdbVersion call on the connection's TRIP session, whose text getDatabaseMajorVersion and
 * getDatabaseMinorVersion split apart.
 */
package com.norlelor.trip.jdbc;

import com.norlelor.trip.sql.TSqlResult;
import com.talsatro.trip.jtk.CallResult;

import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

/**
 * Facts of the driver and the server; tables and columns come from the server's
 * table descriptions (<code>TSqlApi.getTableDescription</code>, a table name pattern).
 */
public class DatabaseMetaData extends AbstractDatabaseMetaData implements java.sql.DatabaseMetaData
{
    /**
     * Connection whose SQL API, session, URL, user name and read-only flag this class reads; each
     * result set it builds is also tied to it.
     */
    private final Connection _conn;

    /**
     * Package-private, so only classes of this package create it, passing the connection it
     * describes.
     */
    DatabaseMetaData(Connection conn)
    {
        _conn = conn;
    }

    /** An empty result set; a name ending in '#' is an INTEGER column, others VARCHAR. */
    private ResultSet result(String... names)
    {
        // Column types are chosen from a '#' suffix, then the suffix is stripped: result("NAME",
        // "DATA_TYPE#") gives a VARCHAR column NAME and an INTEGER column DATA_TYPE. The names
        // array itself is rewritten in place before it is passed on.
        int[] types = new int[names.length];
        for (int i = 0; i < names.length; i++)
        {
            types[i] = names[i].endsWith("#") ? Types.INTEGER : Types.VARCHAR;
            names[i] = names[i].replace("#", "");
        }
        return new ResultSet(_conn, names, types);
    }

    /** @return the columns of the tables whose names match the pattern */
    private ArrayList<ColMetaData> describe(String tableNamePattern) throws SQLException
    {
        // A null pattern becomes "%" so that all tables are described; otherwise the pattern is
        // sent as given and its matching is done by the server.
        TSqlResult r = _conn._sql.getTableDescription((tableNamePattern == null) ? "%" : tableNamePattern);
        // A failed call becomes an SQLException with SQLState HY000 and the server's return code
        // as vendor code, so no partial list is ever returned.
        if (!r.isSuccess())
            throw new SQLException(r.getReturnMsg(), "HY000", r.getReturnCode());
        // A ResultSet with no statement is used only to parse the description XML through
        // addBlock; its column list, one entry per described column, is what describe returns.
        ResultSet desc = new ResultSet((Statement)null, _conn);
        desc.addBlock(r.getXML());
        return desc._cols;
    }

    /** SQL LIKE: % any text, _ any character, \ escapes. Null matches all. */
    private static boolean like(String pattern, String s)
    {
        // Null matches everything, as JDBC pattern arguments require.
        if (pattern == null)
            return true;
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++)
        {
            char ch = pattern.charAt(i);
            // A backslash quotes the next character, so "A\_B" matches only "A_B"; a backslash at
            // the very end has nothing to quote and is taken literally by the else branch.
            if (ch == '\\' && i + 1 < pattern.length())
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            else
                regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        // The whole string must match, case-insensitively, with DOTALL so % and _ also cover line
        // breaks; a new regex is compiled on every call.
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(s).matches();
    }

    public java.sql.ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
    throws SQLException
    {
        // Catalog and schema arguments are not used; every table is reported with null catalog and
        // schema.
        ResultSet rs = result("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
            "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION");
        // If a types filter is given it must name "TABLE" exactly, case included, or the result
        // stays empty; null means all types.
        if (types != null && !Arrays.asList(types).contains("TABLE"))
            return rs;
        // describe returns one entry per column, so a table with three columns appears three
        // times; the LinkedHashSet keeps one of each in first-seen order. Columns A.X, A.Y, B.Z
        // give rows A then B.
        LinkedHashSet<String> tables = new LinkedHashSet<>();
        for (ColMetaData col : describe(tableNamePattern))
            tables.add(col.getTableName());
        for (String table : tables)
            rs.addRow(null, null, table, "TABLE", null, null, null, null, null, null);
        return rs;
    }

    public java.sql.ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
        String columnNamePattern)
    throws SQLException
    {
        // Values in each addRow below must line up, one by one, with these 24 names; the '#' names
        // are INTEGER columns.
        ResultSet rs = result("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE#", "TYPE_NAME",
            "COLUMN_SIZE#", "BUFFER_LENGTH#", "DECIMAL_DIGITS#", "NUM_PREC_RADIX#", "NULLABLE#", "REMARKS",
            "COLUMN_DEF", "SQL_DATA_TYPE#", "SQL_DATETIME_SUB#", "CHAR_OCTET_LENGTH#", "ORDINAL_POSITION#",
            "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE#",
            "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN");
        String table = null;
        int position = 0;
        for (ColMetaData col : describe(tableNamePattern))
        {
            // Ordinal position counts up while consecutive entries share a table name and restarts
            // at 1 when the name changes. It is counted before the name filter, so with columns
            // A.X, A.Y, A.Z and pattern "Z", the one row reported carries position 3, not 1.
            position = col.getTableName().equals(table) ? position + 1 : 1;
            table = col.getTableName();
            // Column names are filtered here with like(), case-insensitively; table names were
            // filtered by the server.
            if (!like(columnNamePattern, col.getName()))
                continue;
            // Array columns report Types.ARRAY whatever getColumnType gives; maxLen fills both
            // COLUMN_SIZE and CHAR_OCTET_LENGTH, the radix is always 10, and auto-increment and
            // generated are always NO. NULLABLE and IS_NULLABLE come from the same flag, so they
            // always agree.
            rs.addRow(null, null, table, col.getName(), col.isType(Types.ARRAY) ? Types.ARRAY : col.getColumnType(),
                col.getTypeName(), col.maxLen, null, null, 10,
                col.getIsNullable() ? columnNullable : columnNoNulls, null, null, null, null, col.maxLen, position,
                col.getIsNullable() ? "YES" : "NO", null, null, null, null, "NO", "NO");
        }
        return rs;
    }

    /**
     * No schemas or catalogs are listed, so these return empty result sets that still carry the
     * standard column names; getSchemas ignores both filter arguments.
     */
    public java.sql.ResultSet getSchemas() throws SQLException { return result("TABLE_SCHEM", "TABLE_CATALOG"); }
    public java.sql.ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { return getSchemas(); }
    public java.sql.ResultSet getCatalogs() throws SQLException { return result("TABLE_CAT"); }

    /**
     * TABLE is the one type reported, the same value getTables writes and accepts as a filter.
     */
    public java.sql.ResultSet getTableTypes() throws SQLException
    {
        ResultSet rs = result("TABLE_TYPE");
        rs.addRow("TABLE");
        return rs;
    }

    public java.sql.Connection getConnection() throws SQLException { return _conn; }
    public String getURL() throws SQLException { return _conn.getURL(); }
    public String getUserName() throws SQLException { return _conn.getUserName(); }
    public boolean isReadOnly() throws SQLException { return _conn.isReadOnly(); }
    public String getDatabaseProductName() throws SQLException { return "TRIP"; }

    /** @return the server's version, e.g. 4.2-0 */
    public String getDatabaseProductVersion() throws SQLException
    {
        // Asks the TRIP session directly rather than through SQL. A return code with its low bit
        // clear is a failure; on success parameter 0 holds the version text.
        CallResult cr = _conn.getTRIPSession().api().TdbVersion();
        if ((cr.getReturnCode() & 1) == 0)
            throw new SQLException(cr.getMessage(), "HY000", cr.getReturnCode());
        return (String)cr.getParameter(0);
    }

    public int getDatabaseMajorVersion() throws SQLException { return version(0); }
    public int getDatabaseMinorVersion() throws SQLException { return version(1); }

    /**
     * Splits the version text on dots and hyphens and parses the chosen piece: "4.2-0" gives 4 for
     * part 0 and 2 for part 1.
     */
    private int version(int part) throws SQLException
    {
        try
        {
            return Integer.parseInt(getDatabaseProductVersion().split("[.-]")[part].trim());
        }
        catch (RuntimeException e)
        {
            throw new SQLException("Unreadable server version: " + getDatabaseProductVersion(), "HY000");
        }
    }

    public String getDriverName() throws SQLException { return "TRIPsql JDBC driver"; }
    /**
     * Built from the Driver constants joined by a dot, so major 1 and minor 0 would read "1.0".
     */
    public String getDriverVersion() throws SQLException { return Driver.MAJOR_VERSION + "." + Driver.MINOR_VERSION; }
    public int getDriverMajorVersion() { return Driver.MAJOR_VERSION; }
    public int getDriverMinorVersion() { return Driver.MINOR_VERSION; }
    public int getJDBCMajorVersion() throws SQLException { return 4; }
    public int getJDBCMinorVersion() throws SQLException { return 3; }
    /**
     * SQLStates are given in SQL style, consistent with the HY000 state used for the errors this
     * class raises.
     */
    public int getSQLStateType() throws SQLException { return sqlStateSQL; }
    public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }

    /**
     * Double quotes delimit identifiers; the backslash search escape is the same one like()
     * honours in column name patterns.
     */
    public String getIdentifierQuoteString() throws SQLException { return "\""; }
    public String getSearchStringEscape() throws SQLException { return "\\"; }
    /**
     * Empty strings here mean no extra keywords or functions are listed, matching the refusal of
     * getFunctions.
     */
    public String getSQLKeywords() throws SQLException { return ""; }
    public String getNumericFunctions() throws SQLException { return ""; }
    public String getStringFunctions() throws SQLException { return ""; }
    public String getSystemFunctions() throws SQLException { return ""; }
    public String getTimeDateFunctions() throws SQLException { return ""; }
    public String getExtraNameCharacters() throws SQLException { return ""; }
    public String getSchemaTerm() throws SQLException { return "schema"; }
    public String getProcedureTerm() throws SQLException { return "procedure"; }
    public String getCatalogTerm() throws SQLException { return "catalog"; }
    public String getCatalogSeparator() throws SQLException { return "."; }
    public boolean isCatalogAtStart() throws SQLException { return true; }

    /**
     * Read committed is the only isolation level: it is the default and the only one
     * supportsTransactionIsolationLevel accepts.
     */
    public int getDefaultTransactionIsolation() throws SQLException { return java.sql.Connection.TRANSACTION_READ_COMMITTED; }
    public boolean supportsTransactions() throws SQLException { return true; }
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == getDefaultTransactionIsolation(); }
    /**
     * Only data manipulation runs in transactions; data definition commits the current transaction
     * rather than being ignored.
     */
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return true; }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return true; }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
    public boolean supportsMultipleTransactions() throws SQLException { return true; }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }
    /**
     * Statements stay open over commit and rollback, but their cursors do not, matching
     * CLOSE_CURSORS_AT_COMMIT holdability.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }

    /**
     * Forward-only and scroll-insensitive types are accepted; scroll-sensitive is the one refused.
     * Concurrency must be read-only, as AbstractResultSet.getConcurrency reports.
     */
    public boolean supportsResultSetType(int type) throws SQLException { return type != java.sql.ResultSet.TYPE_SCROLL_SENSITIVE; }
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        return supportsResultSetType(type) && concurrency == java.sql.ResultSet.CONCUR_READ_ONLY;
    }
    public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == getResultSetHoldability(); }
    public int getResultSetHoldability() throws SQLException { return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    /**
     * Since result sets never change, no own or others' changes are visible or detected, for any
     * type.
     */
    public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
    public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
    public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
    public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
    public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
    public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
    public boolean updatesAreDetected(int type) throws SQLException { return false; }
    public boolean deletesAreDetected(int type) throws SQLException { return false; }
    public boolean insertsAreDetected(int type) throws SQLException { return false; }

    public boolean allProceduresAreCallable() throws SQLException { return false; }
    public boolean allTablesAreSelectable() throws SQLException { return true; }
    public boolean nullsAreSortedHigh() throws SQLException { return false; }
    /**
     * Nulls sort as the lowest value, so they come first ascending and last descending; the other
     * three null-order answers are false to match.
     */
    public boolean nullsAreSortedLow() throws SQLException { return true; }
    public boolean nullsAreSortedAtStart() throws SQLException { return false; }
    public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
    public boolean usesLocalFiles() throws SQLException { return false; }
    public boolean usesLocalFilePerTable() throws SQLException { return false; }
    /**
     * Unquoted identifiers are stored upper case; quoted ones are treated as case-sensitive, while
     * none of the three stores-quoted answers is true.
     */
    public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean storesUpperCaseIdentifiers() throws SQLException { return true; }
    public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { return true; }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { return true; }
    public boolean supportsColumnAliasing() throws SQLException { return true; }
    public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
    public boolean supportsConvert() throws SQLException { return false; }
    public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
    public boolean supportsTableCorrelationNames() throws SQLException { return true; }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
    public boolean supportsExpressionsInOrderBy() throws SQLException { return true; }
    public boolean supportsOrderByUnrelated() throws SQLException { return true; }
    public boolean supportsGroupBy() throws SQLException { return true; }
    public boolean supportsGroupByUnrelated() throws SQLException { return true; }
    public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }
    public boolean supportsLikeEscapeClause() throws SQLException { return true; }
    public boolean supportsMultipleResultSets() throws SQLException { return false; }
    public boolean supportsNonNullableColumns() throws SQLException { return true; }
    /**
     * Only the minimum ODBC grammar and ANSI-92 entry level are claimed.
     */
    public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
    public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
    public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
    public boolean supportsANSI92FullSQL() throws SQLException { return false; }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
    public boolean supportsOuterJoins() throws SQLException { return true; }
    public boolean supportsFullOuterJoins() throws SQLException { return false; }
    public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
    /**
     * Schema and catalog qualifiers are refused in every statement kind, consistent with
     * getSchemas and getCatalogs returning no rows.
     */
    public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
    public boolean supportsPositionedDelete() throws SQLException { return false; }
    public boolean supportsPositionedUpdate() throws SQLException { return false; }
    public boolean supportsSelectForUpdate() throws SQLException { return false; }
    public boolean supportsStoredProcedures() throws SQLException { return false; }
    public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
    public boolean supportsSubqueriesInExists() throws SQLException { return true; }
    public boolean supportsSubqueriesInIns() throws SQLException { return true; }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { return true; }
    public boolean supportsCorrelatedSubqueries() throws SQLException { return true; }
    public boolean supportsUnion() throws SQLException { return true; }
    public boolean supportsUnionAll() throws SQLException { return true; }
    /**
     * Batches, savepoints, generated keys and multiple open results are all reported unsupported.
     */
    public boolean supportsBatchUpdates() throws SQLException { return false; }
    public boolean supportsSavepoints() throws SQLException { return false; }
    public boolean supportsNamedParameters() throws SQLException { return false; }
    public boolean supportsMultipleOpenResults() throws SQLException { return false; }
    public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
    public boolean supportsStatementPooling() throws SQLException { return false; }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
    public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
    public boolean locatorsUpdateCopy() throws SQLException { return false; }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }

    // 0: no limit, or not known
    public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
    public int getMaxCharLiteralLength() throws SQLException { return 0; }
    public int getMaxColumnNameLength() throws SQLException { return 0; }
    public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
    public int getMaxColumnsInIndex() throws SQLException { return 0; }
    public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
    public int getMaxColumnsInSelect() throws SQLException { return 0; }
    public int getMaxColumnsInTable() throws SQLException { return 0; }
    public int getMaxConnections() throws SQLException { return 0; }
    public int getMaxCursorNameLength() throws SQLException { return 0; }
    public int getMaxIndexLength() throws SQLException { return 0; }
    public int getMaxSchemaNameLength() throws SQLException { return 0; }
    public int getMaxProcedureNameLength() throws SQLException { return 0; }
    public int getMaxCatalogNameLength() throws SQLException { return 0; }
    public int getMaxRowSize() throws SQLException { return 0; }
    public int getMaxStatementLength() throws SQLException { return 0; }
    public int getMaxStatements() throws SQLException { return 0; }
    public int getMaxTableNameLength() throws SQLException { return 0; }
    public int getMaxTablesInSelect() throws SQLException { return 0; }
    public int getMaxUserNameLength() throws SQLException { return 0; }
}
