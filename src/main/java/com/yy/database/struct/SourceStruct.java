/*
 * Holds the connection settings for a JDBC data source and turns them into a driver class name and
 * a connection URL. The driver may be a full class name or a placeholder such as "{mysql}".
 * getDriver replaces a placeholder with the matching class name and stores the result back in the
 * field. getUrl then picks a URL template by searching the resolved driver string for a database
 * name, and fills the template's {host}, {port}, {database} and {params} slots from the fields
 * through StringUtil.substitute.
 */
package com.yy.database.struct;

import com.yy.util.map.MapValue;
import com.yy.util.string.StringUtil;

public class SourceStruct {

    public static final String MYSQL_NAME = "mysql";
    public static final String MYSQL_DRIVER = "com.mysql.jdbc.Driver";
    /**
     * Only the MySQL template has a {params} slot, so the params field has no effect on the other
     * URLs.
     */
    public static final String MYSQL_URL = "jdbc:mysql://{host}:{port}/{database}?{params}";

    public static final String SQLSERVER_NAME = "sqlserver";
    public static final String SQLSERVER_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    public static final String SQLSERVER_URL = "jdbc:sqlserver://{host}:{port};DatabaseName={database}";

    public static final String ORACLE_NAME = "oracle";
    public static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
    public static final String ORACLE_URL = "jdbc:oracle:thin:@{host}:{port}:{database}";

    public static final String SQLITE_NAME = "sqlite";
    public static final String SQLITE_DRIVER = "org.sqlite.JDBC";
    public static final String SQLITE_URL = "jdbc:sqlite:{database}";

    public static final String POSTGRESQL_NAME = "postgresql";
    public static final String POSTGRESQL_DRIVER = "org.postgresql.Driver";
    public static final String POSTGRESQL_URL = "jdbc:postgresql://{host}:{port}/{database}";



    /**
     * Every field starts as an empty string or 0, so a struct that was never filled still yields a
     * driver and a URL without null checks.
     */
    private String driver = "";
    private String host = "";
    private int port = 0;
    private String username = "";
    private String password = "";
    private String database = "";
    private String params = "";

    public String getDriver() {
        // The match ignores case, so "{MySQL}" also resolves. Any other value, such as a full
        // class name, is left unchanged. The getter writes the resolved name back, so later calls
        // see the class name and not the placeholder.
        String driverCopy = this.driver.toLowerCase();
        if (driverCopy.equals("{" + SQLSERVER_NAME + "}")) {
            this.driver = SQLSERVER_DRIVER;
        } else if (driverCopy.equals("{" + MYSQL_NAME + "}")) {
            this.driver = MYSQL_DRIVER;
        } else if (driverCopy.equals("{" + ORACLE_NAME + "}")) {
            this.driver = ORACLE_DRIVER;
        } else if (driverCopy.equals("{" + POSTGRESQL_NAME + "}")) {
            this.driver = POSTGRESQL_DRIVER;
        } else if (driverCopy.equals("{" + SQLITE_NAME + "}")) {
            this.driver = SQLITE_DRIVER;
        }
        return this.driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDatabase() {
        return this.database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getParams() {
        return this.params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getUrl() {
        String sourceUrl = "";

        // Resolving through getDriver first matters: "{postgresql}" becomes
        // "org.postgresql.Driver", which contains "postgresql" and so selects POSTGRESQL_URL.
        String driver = getDriver();

        // This is a substring test against the class name, tried in this order. For example,
        // "com.mysql.jdbc.Driver" contains "mysql". A driver that matches none of the names,
        // including an empty one, falls through to the MySQL template.
        if (driver.indexOf(SQLSERVER_NAME) != -1) {
            sourceUrl = SQLSERVER_URL;
        } else if (driver.indexOf(MYSQL_NAME) != -1) {
            sourceUrl = MYSQL_URL;
        } else if (driver.indexOf(ORACLE_NAME) != -1) {
            sourceUrl = ORACLE_URL;
        } else if (driver.indexOf(SQLITE_NAME) != -1) {
            sourceUrl = SQLITE_URL;
        } else if (driver.indexOf(POSTGRESQL_NAME) != -1) {
            sourceUrl = POSTGRESQL_URL;
        } else {
            sourceUrl = MYSQL_URL;
        }

        MapValue params = new MapValue();
        params.put("host", getHost());
        params.put("port", getPort());
        params.put("database", getDatabase());
        params.put("params", getParams());
        return StringUtil.substitute(sourceUrl, params);
    }

}
