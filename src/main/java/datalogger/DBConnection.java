/*
 * Holds one JDBC connection built from the rdbms, host, port, user, password, driver, databasename
 * and rdbmsno entries of OpenControl.txt, found by appending "../OpenControl.txt" to the first
 * command-line argument. The constructor runs loadProperties, which fills the fields through
 * initProperties, and only if that succeeds calls initConnections, which builds the URL with
 * getDBURL and opens the connection. Callers then prepare one query at a time with
 * createPreparedStatements and run it with getResults, insertOpenDataBase, deleteOpenDatabase or
 * either xautoGenratePrimaryKey method, all of which use the single shared statement field.
 * Outcomes are reported through the static EnvironmentStatus, ConfigFileMissing, DbConnectStatus
 * and dbError fields, the first three of which each constructor call resets.
 */
package datalogger;

import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This class is user to make the basic JDBC database connection to access
 * the resources/result/peform crud operation in the database.
 */
public class
        DBConnection {

    /**
     * Null until initConnections succeeds and again after a complete closeConnection;
     * createPreparedStatements reopens it when it is null.
     */
    private Connection      connection;
    /**
     * The one statement every query method runs; createPreparedStatements closes the previous one
     * before replacing it, so only the latest prepared query is live.
     */
    private PreparedStatement statement;
    private ResultSet       resultSet;
    /**
     * Result of the last xautoGenratePrimaryKey call, held apart from resultSet, so
     * closeConnection does not close it.
     */
    private ResultSet primaryKeys;
    private String          dbUrl;
    private String          user;
    private String          password;
    private String          host;
    private String          driver;
    private String          databasename;
    /**
     * Shared instance handed out by getInstance; the public constructor can still create others.
     */
    private static DBConnection dbcn = null;
    private String          port;
    private String rdbms;
    /**
     * Last value computed by either xautoGenratePrimaryKey method.
     */
    private int primaryKey;
    /**
     * Selects the URL form in getDBURL; -1 until initProperties reads it.
     */
    private int rdbmsno;
    /**
     * True once the configuration file has been read and every required property found;
     * initConnections makes no attempt while it is false.
     */
    public static boolean EnvironmentStatus;
    /**
     * Outcome of the last connection attempt made by initConnections.
     */
    public static boolean DbConnectStatus;
    /**
     * True only when the configuration file could not be read, as opposed to a file that was read
     * but lacked a property.
     */
    public static boolean ConfigFileMissing ;
    /**
     * Message from the last failed connection attempt; null after a successful attempt or one
     * skipped for missing configuration.
     */
    public static String dbError;
      
    /**
     * Resets the shared flags, reads the configuration and connects only when reading succeeded; a
     * missing file or property leaves connection null and DbConnectStatus false.
     */
    public DBConnection() {
        EnvironmentStatus   = false;
        ConfigFileMissing    = false;
        DbConnectStatus     = false;
        connection          = null;
        statement        = null;
        resultSet           = null;
        dbUrl               = null;
        user                = null;
        password            = null;
        rdbmsno             = -1;
        if (loadProperties()) {
            // loadProperties only ever clears this flag, so success is recorded here, before
            // initConnections checks it.
            EnvironmentStatus = true;
            initConnections();
            
    }
    }

    /**
     * Creates the shared instance on first call; if the constructor's attempt left connection
     * null, one further attempt is made. Later calls return the same object without checking
     * whether its connection is still open.
     */
    public static DBConnection getInstance() {
        if (dbcn == null) {
            dbcn = new DBConnection();
            if (dbcn.connection == null)
                dbcn.initConnections();
        }
           
        return dbcn;
    }

    /**
     * This method is use to initiate database connection for once
     */
    public boolean initConnections() {
        try {
            // Cleared first so a message never outlives the attempt that produced it.
            dbError = null;
            // Without a complete configuration, driver and host are null, so no attempt is made.
            if (!EnvironmentStatus) {
                return false;
            }

            //Get the Class Specific Driver Class Instances
            Class.forName(driver).newInstance();

            // create the database url
            dbUrl = getDBURL(rdbms, host, port, user, password, databasename,rdbmsno);
            
            // Create a connection to the database
            connection =
                    DriverManager.getConnection(dbUrl, user, password);
           
            // Each statement commits on its own, so insertOpenDataBase and deleteOpenDatabase need
            // no explicit commit.
            connection.setAutoCommit(true);
            DbConnectStatus = true;

        }
        catch (CommunicationsException e) {

            // A CommunicationsException from the MySQL driver means the server could not be
            // reached, so the message points at the database machine rather than the parameters.
            DbConnectStatus = false;                     
            dbError = e.getMessage() + AppConfiguration.newline +"Can't make connection with "+ dbUrl + AppConfiguration.newline +"Please check the machine where you have installed and configured database.";

        } catch (Exception ex) {
            // Any other failure, such as an unknown driver class, rejected credentials or an
            // rdbmsno outside 1 to 4 that leaves the URL null, is reported as a parameter problem.
            DbConnectStatus = false;
            dbError = ex.getMessage() + AppConfiguration.newline +"Can't make connection with "+ dbUrl + AppConfiguration.newline +"Please check the parameters which are used to access database.";
           
        }
        return DbConnectStatus;
    }

    /**
     * This method is used to prepare the statement for the given query
     */
    public boolean createPreparedStatements(String query) {
        try {
            // Reconnects lazily, so callers may prepare after closeConnection; if the reconnect
            // fails nothing is prepared and false is returned.
            if(connection ==null){
                if(!initConnections())
                    return false;
            }
                // Only one statement is kept, so the previous one is closed first; any result set
                // obtained from it can no longer be read.
                if(statement != null)
                    statement.close();
                statement =
                        connection.prepareStatement(query, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                query = null;


        } catch (SQLException ex) {
            // The connection may be lost: the next call opens it anew.
            closeConnection();
            return false;
        }
        return true;

    }

    /**
     * This method is used to close all the opened database resources/result/
     * statement/connection
     */
    public boolean closeConnection() {
        // Closes result set, statement and connection in that order and nulls the fields only if
        // every close succeeds; a failure leaves them as they were and returns false.
        boolean status = false;
        try {
            if (resultSet != null) {
                resultSet.close();
            }
            if(statement != null){
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }

            resultSet = null;
            statement = null;
            connection = null;
            status = true;
        } catch (Exception ex) {

            System.out.println("Exception caught =" + ex.getMessage());
        }
        return status;
    }



    /**
     * Load all the application confugrations like RDBMS NAME, NO,
     * CONNECTION STRING/PORT NUMBER, DB USER NAME , PASSWORD etc.
     */
    public boolean loadProperties() {
        boolean status = false;
        try{
            // The first command-line argument is joined directly to "../OpenControl.txt", so it
            // must end with a path separator; with no argument the indexing throws and the generic
            // catch below handles it.
            File f  = new File(Main.commandLineArgs[0] + "../OpenControl.txt");
            if(!f.canRead()) {
                EnvironmentStatus = false;
                // Marks an unreadable or absent file, as distinct from a file missing a property,
                // which goes through the generic catch instead.
                ConfigFileMissing = true;
                f = null;
                return status;
            }
            FileInputStream propFile =
                    new FileInputStream(Main.commandLineArgs[0] + "../OpenControl.txt");
            Properties p    =
                    new Properties();
            // Closing in finally releases the file even when load throws.
            try {
                p.load(propFile);
            } finally {
                propFile.close();
            }
            // Throws at the first missing property, so status stays false.
            initProperties(p);
            status = true;
            p       = null;
            propFile= null;
            f       = null;
        }
        catch (FileNotFoundException ex) {
            EnvironmentStatus = false;
        }
        catch( IOException ex )
        {
            EnvironmentStatus = false;
        }
        catch(Exception ex)
        {
            // Reached by missing properties and by a non-numeric or absent rdbmsno; only this case
            // writes to the history log.
            EnvironmentStatus = false;
            LoggerHistory.LogDataToTextFile(ex.getMessage(),false);
        }

        return status;
    }


    /**
     * discloses confuguration to access the database
     */
    public void initProperties(Properties p)throws Exception{

         // Properties are checked in a fixed order and the first missing one stops the whole load
         // with its own message.
         rdbms           = p.getProperty("rdbms");
         if(rdbms == null)
                throw new Exception("Property missing: RDBMS") ;
         host           = p.getProperty("host");
         if(host == null)
                throw new Exception("Property missing: HOST") ;
         port           = p.getProperty("port");
         if(port == null)
                throw new Exception("Property missing: PORT NO") ;

         user           = p.getProperty("user");
         if(user == null)
                throw new Exception("Property missing: USER NAME") ;
         driver         = p.getProperty("driver");
         if(driver == null)
                throw new Exception("Property missing: DRIVER") ;
         password       = p.getProperty("password");
         if(password == null)
                throw new Exception("Property missing: PASSWORD") ;
         databasename   = p.getProperty("databasename");
         if(databasename == null)
                throw new Exception("Property missing: DATABASE NAME") ;
         // An absent rdbmsno makes parseInt throw NumberFormatException instead of the named
         // message, and -1 in the file counts as missing; for example rdbmsno=2 passes and selects
         // the MySQL URL form.
         rdbmsno        = Integer.parseInt(p.getProperty("rdbmsno"));
         if(rdbmsno == -1)
                throw new Exception("Property missing: RDBMS NO") ;
     }


    public String getDBURL(String rdbms, String host, String port,
                           String user, String password, String databasename,
                           int rdbmsno) {

        switch (rdbmsno) {
            case 1: // MS SQL Server (JDBC-Driver: Jtds, http://jtds.sourceforge.net)
                dbUrl = "jdbc:jtds:sqlserver://" + host + ":" + port +
                        "/" + databasename;
                break;
            case 2: // MySQL
                dbUrl = "jdbc:mysql://" + host + ":" + port + "/" +
                        databasename;
                break;
            case 3: // Oracle (JDBC-Driver: Thin by Oracle)
                dbUrl = "jdbc:oracle:thin:@" + host + ":" + port + "/" +
                        databasename;
                break;
            case 4: // PostgreSQL
                dbUrl = "jdbc:postgresql://" + host + ":" + port + "/" +
                        databasename;
                break;
        }

        return dbUrl;
    }

    /**
     * Runs the query last prepared by createPreparedStatements; any failure, including no
     * statement prepared yet, returns null without logging.
     */
    public synchronized ResultSet getResults() {
        try {
        	resultSet = statement.executeQuery();
            return resultSet;
        }
        catch (Exception ex) {
            
            return null;
        }
    }
    /**
     * Runs the prepared query, reads column 1 of every row as an integer and returns the last
     * row's value plus one, or 1 when there are no rows or an SQLException occurs; rows 3 then 7
     * give 8. A non-numeric value is not caught here and reaches the caller.
     */
    public int xautoGenratePrimaryKey(){
            primaryKey = 1;
            int pk1=0;
            try{
                 primaryKeys =statement.executeQuery();
                    while(primaryKeys.next()){
                        String PK=primaryKeys.getString(1);
                        pk1=Integer.parseInt(PK);
                        primaryKey = pk1+1 ;


                    }

            }

            catch(SQLException ex){
                System.out.println("catch block for pk is occured");
                System.out.println("Exception caught =" + ex.getMessage());
                
                primaryKey =    1;


                }
            return primaryKey;
        }
        
    /**
     * Runs the prepared statement as an update, so what it deletes depends wholly on the query
     * given to createPreparedStatements; errors go to the history log and false is returned.
     */
    public boolean deleteOpenDatabase() {

        boolean status = false;

        try {
            statement.executeUpdate();

            status = true;

        } catch (SQLException ex) {

            LoggerHistory.LogDataToTextFile(ex.getMessage(), true);
            StackTraceElement[] elements = ex.getStackTrace();

            int n = elements.length;

            for (int i = 0; i < n; i++) {
            }

        }
        return status;

    }


    /**
     * Same execution path as deleteOpenDatabase; only the prepared query decides that it inserts.
     */
    public boolean insertOpenDataBase() {

        boolean status = false;

        try {
            statement.executeUpdate();

            status = true;

        } catch (SQLException ex) {

            LoggerHistory.LogDataToTextFile(ex.getMessage(), true);
            StackTraceElement[] elements = ex.getStackTrace();

            int n = elements.length;

            for (int i = 0; i < n; i++) {
            }

        }
        return status;
    }
   
    /**
     * Reads only the first row, so it suits a query returning a single maximum; 41 gives 42.
     * Unlike xautoGenratePrimaryKey it catches every exception, including a non-numeric value, and
     * then returns 1.
     */
    public int xautoGenratePrimaryKey1() {
        primaryKey = 1;
        int pk1 = 0;
        try {
            resultSet = statement.executeQuery();

            if (resultSet.next()) {
                String PK = resultSet.getString(1);
                pk1 = Integer.parseInt(PK);
                primaryKey = pk1 + 1;
            }

        } catch (Exception ex) {
            System.out.println("catch block for pk is occured" + ex.getMessage());
        }

        return primaryKey;
    }
}
