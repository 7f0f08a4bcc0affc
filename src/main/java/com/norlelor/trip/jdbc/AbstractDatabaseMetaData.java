/*
 * Answers the metadata catalog queries for procedures, privileges, row identifiers, version
 * columns, keys, type info, indexes, user-defined and super types, attributes, client info
 * properties, functions and pseudo columns by throwing SQLFeatureNotSupportedException, without
 * looking at any argument. It keeps no state and extends AbstractWrapper; DatabaseMetaData extends
 * it, so these throwing bodies stand as that class's answers for every query it does not override,
 * next to the tables and columns it does report.
 */
package com.norlelor.trip.jdbc;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The database metadata that the driver does not support.
 */
public class AbstractDatabaseMetaData extends AbstractWrapper
{
    /**
     * Stored procedures are reported unsupported elsewhere as well (supportsStoredProcedures is
     * false), and listing them throws rather than returning an empty result set.
     */
    public java.sql.ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Key queries throw for any table, even one getTables lists, so tools that map relations must
     * catch SQLFeatureNotSupportedException.
     */
    public java.sql.ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Type info is refused, so a caller cannot learn the server's type names here; getColumns
     * still gives each column's TYPE_NAME.
     */
    public java.sql.ResultSet getTypeInfo() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Index info is refused whatever the unique and approximate flags.
     */
    public java.sql.ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getClientInfoProperties() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Function listings throw, matching the empty function-name lists DatabaseMetaData returns
     * from getNumericFunctions and the like.
     */
    public java.sql.ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Pseudo columns are refused too, with the catalog and schema arguments, as everywhere in this
     * class, left unread.
     */
    public java.sql.ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
