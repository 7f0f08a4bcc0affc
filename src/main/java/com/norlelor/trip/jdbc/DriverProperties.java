/*
 * Holds the eleven connection settings of a data source as named text values and moves them
 * between bean getters and setters, java.util.Properties, a JNDI Reference and a driver URL. Every
 * conversion walks the array returned by all(), so a new setting needs a field and an entry there,
 * and the copy constructor pairs two such arrays by position. A null value means not set:
 * getProperties leaves such entries out and createUrl skips an unset or empty iniFile.
 */
package com.norlelor.trip.jdbc;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * The connection properties of the driver, as bean properties of a data source.
 * Their names are the keys of the driver's properties and of the URL's options.
 */
public class DriverProperties extends AbstractWrapper implements Serializable
{
    static final String URL_PREFIX = "jdbc:tieto:trip://";
    static final String DEFAULT_PORT = "23457";

    /** One property: name and value (null if not set). */
    public static class Property implements Serializable
    {
        /**
         * The name is fixed and serves as the key in Properties, in references and in URL options;
         * only the value changes.
         */
        final String name;
        String value;

        Property(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        public RefAddr getRef()
        {
            // The address type is the property name, which is exactly what copyFrom looks up with
            // ref.get.
            return new StringRefAddr(name, value);
        }
    }

    protected Property databaseName = new Property("databaseName", null);
    protected Property dataSourceName = new Property("dataSourceName", null);
    protected Property description = new Property("description", null);
    protected Property networkProtocol = new Property("networkProtocol", null);
    protected Property password = new Property("password", null);
    /**
     * Only portNumber, serverName and language start with values, so a fresh object already yields
     * a complete URL from createUrl.
     */
    protected Property portNumber = new Property("portNumber", DEFAULT_PORT);
    protected Property roleName = new Property("roleName", null);
    protected Property serverName = new Property("serverName", "localhost");
    protected Property user = new Property("user", null);
    protected Property language = new Property("language", "0");
    protected Property iniFile = new Property("iniFile", null);

    public DriverProperties()
    {
    }

    public DriverProperties(DriverProperties other)
    {
        // Both arrays come from all(), so index i names the same setting in each and every value,
        // including nulls, is carried over.
        Property[] mine = all(), others = other.all();
        for (int i = 0; i < mine.length; i++)
            mine[i].value = others[i].value;
    }

    private Property[] all()
    {
        return new Property[] { databaseName, dataSourceName, description, networkProtocol, password,
            portNumber, roleName, serverName, user, language, iniFile };
    }

    /** @return the properties that are set */
    public Properties getProperties()
    {
        Properties props = new Properties();
        for (Property p : all())
            if (p.value != null)
                props.setProperty(p.name, p.value);
        return props;
    }

    /** Takes the values of the properties found in <code>props</code>. */
    void assignValues(Properties props)
    {
        // Names absent from props leave the current value as it is, and keys that match no setting
        // are ignored.
        for (Property p : all())
            if (props.getProperty(p.name) != null)
                p.value = props.getProperty(p.name);
    }

    /** Takes the values of the properties found in a reference. */
    void copyFrom(Reference ref)
    {
        for (Property p : all())
        {
            RefAddr addr = ref.get(p.name);
            if (addr != null)
                p.value = (String)addr.getContent();
        }
    }

    /** @return the URL of these properties, in the form that <code>Connection</code> writes */
    String createUrl()
    {
        String url = URL_PREFIX + serverName.value + ":" + portNumber.value;
        if (iniFile.value != null && iniFile.value.length() > 0)
            url += ";iniFile=" + iniFile.value;
        return url + ";language=" + language.value;
    }

    public String getDatabaseName() { return databaseName.value; }
    public void setDatabaseName(String v) { databaseName.value = v; }
    public String getDataSourceName() { return dataSourceName.value; }
    public void setDataSourceName(String v) { dataSourceName.value = v; }
    public String getDescription() { return description.value; }
    public void setDescription(String v) { description.value = v; }
    public String getNetworkProtocol() { return networkProtocol.value; }
    public void setNetworkProtocol(String v) { networkProtocol.value = v; }
    public void setPassword(String v) { password.value = v; }
    /**
     * Parses the stored text, so a port put in through assignValues or copyFrom must be a decimal
     * integer or this throws NumberFormatException.
     */
    public int getPortNumber() { return Integer.parseInt(portNumber.value); }
    public void setPortNumber(int v) { portNumber.value = Integer.toString(v); }
    public String getRoleName() { return roleName.value; }
    public void setRoleName(String v) { roleName.value = v; }
    public String getServerName() { return serverName.value; }
    public void setServerName(String v) { serverName.value = v; }
    public String getUser() { return user.value; }
    public void setUser(String v) { user.value = v; }
    /**
     * Like the port, the language is parsed from its stored text and must be a decimal integer.
     */
    public int getLanguage() { return Integer.parseInt(language.value); }
    public void setLanguage(int v) { language.value = Integer.toString(v); }
    public String getIniFile() { return iniFile.value; }
    public void setIniFile(String v) { iniFile.value = v; }
}
