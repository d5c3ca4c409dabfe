/*
 * Wraps one JDBC connection used to write logger rows, creating a missing table or stored
 * procedure on demand. Both constructors store URL, user, password and driver, then call
 * initializer, which builds the column list for new tables and the text of a procedure
 * PROC_DATA_LOGGER that inserts one row into a named table, and opens the connection. The single
 * statement prepared in initConnections is reused by executeQuery, createTable and createProcedure
 * for their SQL. executeQuery(String, String) maps MySQL error codes to recovery steps: code 0
 * reconnects, a missing table or procedure is created, and each case retries once. ErrorCode,
 * dbError and criticalError keep repeated failures from flooding the history log.
 */
package datalogger;

import com.mysql.jdbc.MysqlErrorNumbers;
import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * To establish Database Connection and execute database manipulation query
 */
public class DatabaseWrapper {
    /**
     * Column definitions only; createTable wraps them in CREATE TABLE with the table name and the
     * MyISAM engine.
     */
    private String tableCreateQuery;
    /**
     * Complete CREATE PROCEDURE text, built by initializer and run by createProcedure.
     */
    private String procCreateQuery;

    private Connection      connection;

    /**
     * Set once a table, procedure or unexpected error has been logged, so later ones of those
     * kinds are not logged again; only switchDatabase clears it.
     */
    boolean criticalError;

    /**
     * Prepared with a count over tag when connecting; getResults runs that query, while the other
     * methods pass their own SQL text to it.
     */
    private PreparedStatement statement;
    private ResultSet       resultSet;

    /**
     * Set by the first failed connection so later connection failures are not logged again;
     * nothing clears it for the life of the object, switchDatabase included.
     */
    boolean dbError = false;
    /**
     * Last SQL error code seen by the table, procedure and retry steps; a message is logged only
     * when the code differs from the previous one. Starting at -5 means a first error with any
     * other code is logged.
     */
    public     int ErrorCode;

    private String          dbUrl;
    private String          user;
    private String          password;

    private String          driver;

    /**
     * This method builds the table and procedure creation queries and
     * opens the database connection
     */
    private void initializer() {
        // Five columns in the order Value, Quality, TimeStamp, TagID, MilliSecond; the procedure's
        // VALUES (?,?,?,?,?) fills them by position in this order.
        tableCreateQuery = "`Value` varchar(500) default NULL,";
        tableCreateQuery += "`Quality` int(3) unsigned default NULL,";
        tableCreateQuery += "`TimeStamp` timestamp NOT NULL,";
        tableCreateQuery += "`TagID` int(20) default NULL,";
        tableCreateQuery += "`MilliSecond` double default NULL";

        // A table name cannot be a bind parameter, so the procedure concatenates it into @S and
        // runs that as a dynamic prepared statement, binding the five values through session
        // variables.
        procCreateQuery = "CREATE PROCEDURE PROC_DATA_LOGGER(";
        procCreateQuery += "table_name varchar(200),";
        procCreateQuery += "tag_value varchar(500),";
        procCreateQuery += "tag_quality INT,";
        procCreateQuery += "tag_timestamp datetime,";
        procCreateQuery += "tag_id INT,";
        procCreateQuery += "tag_millisecond double";
        procCreateQuery += ")";

        procCreateQuery += " READS SQL DATA";
        procCreateQuery += " BEGIN";
        procCreateQuery += " SET @S= concat('INSERT INTO ',table_name, ";
        procCreateQuery += "' VALUES (?,?,?,?,?)');";
        procCreateQuery += " SET @v=tag_value, @q=tag_quality, @t=tag_timestamp, @i=tag_id, @m=tag_millisecond;";

        procCreateQuery += " prepare stmt from @S;";
        procCreateQuery += " execute stmt using @v,@q,@t,@i,@m;";
        procCreateQuery += " deallocate prepare stmt;";
        procCreateQuery += " END;";
        // Called last, after both query strings exist, because the first failed executeQuery may
        // already need createTable or createProcedure.
        initConnections();
    }
    /**
     * Constructor to initialize Database Connection String
     * @param dbParams DB Connection Parameters
     * <dbParams.{1}> URL
     * <dbParams.{2}> USER
     * <dbParams.{3}> PASSWORD
     * <dbParams.{4}> DRIVER
     */
    public DatabaseWrapper(String[] dbParams) {
        // Index 0 of dbParams is not read; indexes 1 to 4 hold URL, user, password and driver, and
        // a shorter array throws ArrayIndexOutOfBoundsException to the caller.
        criticalError = false;
        connection = null;
        statement = null;
        resultSet = null;
        dbUrl = dbParams[1];
        user = dbParams[2];
        password = dbParams[3];
        driver = dbParams[4];
        // Only this local reference is cleared; the caller's array is untouched.
        dbParams            = null;
        ErrorCode           = -5;
        dbError              = false;
        initializer();
    }
    /**
     * This method is used to make Database Connection
     */
    public DatabaseWrapper( String URL,
                            String UserName,
                            String Password,
                            String DriverName ) {

        // Same setup as the array constructor with named arguments; dbError keeps its default
        // false.
        criticalError = false;
        connection = null;
        statement = null;
        resultSet = null;
        dbUrl = URL;
        user = UserName;
        password = Password;
        driver = DriverName;
        ErrorCode           = -5;
        URL                 = null;
        UserName            = null;
        Password            = null;
        DriverName          = null;
        initializer();
    }

    public void switchDatabase(String URL,
                               String UserName,
                               String Password,
                               String DriverName )
    {
        // Closes the current connection, swaps in the new parameters and reconnects at once;
        // ErrorCode and dbError carry over, so error codes already logged and an earlier
        // connection failure stay suppressed.
        closeConnection();
        connection = null;
        statement = null;
        resultSet = null;
        dbUrl = URL;
        user = UserName;
        password = Password;
        driver = DriverName;
        // Cleared so critical failures against the new database are logged again.
        criticalError       = false;
        URL                 = null;
        UserName            = null;
        Password            = null;
        DriverName          = null;
        
        initConnections();

    }

    /**
     * This method is used to open the database connection
     */
    private boolean initConnections()
    {
        // Returns true only after both connecting and preparing the statement; the connection
        // autocommits, so each executeUpdate takes effect on its own.
        try {
            //Get the Class Specific Driver Class Instances
            Class.forName(driver).newInstance();
            // Create a connection to the database
            connection = DriverManager.getConnection(dbUrl, user, password);
            connection.setAutoCommit(true);
            // Lets getResults return the number of rows in tag whose tagid is not null.
            statement = connection.prepareStatement("select count(tagid) from tag");
            return true;
        }
        catch (CommunicationsException e)
        {
            // Only the first connection failure is logged; later ones return false silently.
            if (!dbError){
                dbError = true;

            LoggerHistory.LogDataToTextFile(e.getMessage() + AppConfiguration.newline +
                                            "Can't make connection with " +
                                            dbUrl + AppConfiguration.newline +
                                            "Please check the machine where you have installed and configured database.",
                                            false);
            }
            return false;
        }
        catch(SQLException ex)
        {
            if (!dbError){
                dbError = true;
                LoggerHistory.LogDataToTextFile(
                        "initConnections::" + ex.getMessage(),false);
            }
        }
        catch(Exception ex) {
            // Other failures, such as a missing driver class, are logged on every attempt.
            LoggerHistory.LogDataToTextFile(
                    "initConnections::" + ex.getMessage(),false);
        }
        return false;
    }
    /**
     * This method is used to create a table in database to insert logger data
     */
    private  boolean createTable(String tableName) {

        // Logs the attempt, then creates the table; the name is wrapped in backticks as a MySQL
        // identifier.
        try {
            LoggerHistory.LogDataToTextFile("Creating Table in database withname:<" + tableName + ">",false);
            statement.executeUpdate("CREATE TABLE `" + tableName + "` (" + tableCreateQuery + ")ENGINE=MYISAM;");
            tableName =  null;
            return true;
        } catch (SQLException ex) {
            // Logs only when the error code changes, so identical repeated failures write one
            // line.
            if (ErrorCode != ex.getErrorCode())
                LoggerHistory.LogDataToTextFile(
                        "Table creation error::"+ex.getMessage(),false);

            ErrorCode = ex.getErrorCode();
        }

        return false;
    }
    private  boolean createProcedure() {

        try {
            statement.executeUpdate(procCreateQuery);
            return true;
        } catch (SQLException ex) {
            // Reported on standard output rather than the history log, with the same repeated-code
            // suppression.
            if(ErrorCode!= ex.getErrorCode())
                System.out.println(
                        "Procedure creation error::"+ex.toString());

            ErrorCode = ex.getErrorCode();
        }

        return false;
    }


    /**
     * This method is used to execute the query once again
     */
    private boolean executeQueryReattempt(String query){
        // Single retry after reconnecting or creating the missing object; a second failure is not
        // retried and ends with false.
        try {
       statement.executeUpdate(query);
       query    = null;
       return true;
       } catch (SQLException ex) {
           if(ErrorCode != ex.getErrorCode())
            LoggerHistory.LogDataToTextFile("::"+ex.getMessage(),true);
            ErrorCode   = ex.getErrorCode();
            return false;
        }
    }

    /**
     * This method is used to execute the query
     */
    public boolean executeQuery(String query,String tableName){
        try {
            // tableName is used only when MySQL reports a missing table, so it must name the table
            // the query writes to.
            if (connection == null){
                if (!initConnections())
                    return false;
            }
            statement.executeUpdate(query);
            query           = null;
            tableName       = null;
            return true;
        } catch (SQLException ex) {
            // An error code of 0 is handled as a lost connection: the connection is closed,
            // reopened and the query run once more.
            if (ex.getErrorCode() == 0) {
                closeConnection();
                // closeConnection nulls connection only when every close succeeded; otherwise the
                // retry goes through the old connection as it is.
                if (connection == null)
                {
                    if (initConnections())
                        return executeQueryReattempt(query);
                    else
                        return false;
                }
                else{
                    return executeQueryReattempt(query);
                   }
                }
            else
                if (ex.getErrorCode() == MysqlErrorNumbers.ER_NO_SUCH_TABLE){
                        if (createTable(tableName))
                        {
                           return executeQueryReattempt(query);
                        }
                        else
                        {
                          if (!criticalError){
                            criticalError = true;
                            LoggerHistory.LogDataToTextFile("Table Creation Failure:"+ex.getMessage(),
                                                            true);
                          }
                          return false;
                        }
                     }
               else
                   if (ex.getErrorCode() == MysqlErrorNumbers.ER_SP_DOES_NOT_EXIST){
                       if(createProcedure()){
                           return executeQueryReattempt(query);
                       }
                       else{
                       if (!criticalError){
                           criticalError = true;

                       LoggerHistory.LogDataToTextFile("Proc Create error::"+ex.getMessage(),
                                                        true);
                       }
                       return false;
                       }
                   }
                   else{
              // Any other code closes the connection, so the next call reconnects through the null
              // check at the top.
              closeConnection();
              connection    = null;
            if (!criticalError){
                criticalError = true;
                LoggerHistory.LogDataToTextFile(ex.getErrorCode()+":Else::"+ex.getMessage(),
                                                true);
            }

            return false;
               }
        }
    }

    /**
     * This method is used to execute the query for select
     */
    public boolean executeQuery(String query){
        // Select form: keeps the rows in the resultSet field; on code 0 it reconnects and retries
        // once, and any other error returns false without logging.
        try {
            if (connection == null)
                if (!initConnections())
                    return false;
               resultSet = statement.executeQuery(query);
               query = null;
               return true;
        } catch (SQLException ex) {
            if (ex.getErrorCode() ==0) {
                closeConnection();
                if (!initConnections())
                    return false;
                try {
                    resultSet = statement.executeQuery(query);
                    return true;
                } catch (SQLException again) {
                    return false;
                }
            }
            return false;
        }
    }
    /**
     * This method is used to close the database connection
     */
    public boolean closeConnection() {
        // Closes result set, connection, then statement; fields are nulled only when every close
        // succeeds, and a failure goes to both standard output and the history log.
        try {

            if(resultSet!=null)
                resultSet.close();
            if (connection!=null)
                connection.close();
            if(statement!=null)
                statement.close();

            resultSet       = null;
            statement       = null;
            connection      = null;
            return true;
        } catch (Exception ex) {
            System.out.println("<Exception::Close Connection> "+ex.toString());
            LoggerHistory.LogDataToTextFile(
            "Exception in Close Connection<Wrapper>::"+ex.getMessage(),
                    true);
        }
        return false;
    }

    /**
     * To get connection string to connect Database
     */
    public String getDBURL(String rdbms, String host, String port,
                           String user, String password, String databasename,
                           int rdbmsno) {

        // The result also overwrites dbUrl, so a later reconnect in initConnections uses this URL;
        // an rdbmsno outside 1 to 4 returns the current URL unchanged.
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
    public synchronized ResultSet getResults() {
        try {
            // Runs the tag count prepared at connect time and returns its result set; unlike
            // DBConnection, a failure is logged before null is returned.
            resultSet = statement.executeQuery();
            return resultSet;
        }
        catch (Exception ex) {
            LoggerHistory.LogDataToTextFile("Exception in getResult<Wrapper>::"+ex.getMessage(),
                                                true);
            return null;
        }
    }


}
