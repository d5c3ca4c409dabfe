/*
 * Drains tag rows from a SimpleProfileMonitor buffer on its own thread and writes each through
 * PROC_DATA_LOGGER into a per-month table named after the profile. A row whose write fails goes
 * back to the buffer for a later retry. The constructor opens the DatabaseWrapper and starts the
 * thread. stopLogging ends the loop at its next check, while stopMonitoring ends it only once the
 * buffer yields no row. On exit the thread increments Main.stoppedProfileCounter and closes its
 * connection.
 */
package datalogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TagsLogger implements Runnable 
{
    private SimpleProfileMonitor p_monitor;
    private volatile boolean isMonitoringStopped=false;
    private volatile boolean isStop;
    Calendar cal;
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat dfm = new SimpleDateFormat("MM_yyyy");
    String sysDate;
    String ProfileName;
    DatabaseWrapper dbObject;
    /**
     * Counts successful inserts across every TagsLogger thread, so each update holds the class
     * lock.
     */
    public static long myCounter=0;
    public TagsLogger(SimpleProfileMonitor pm,String sProfileName,String URL,String UserName,String Password,String DriverName)
    {
        p_monitor=pm;
        pm=null;
        ProfileName=sProfileName;
        dbObject=new DatabaseWrapper(URL, UserName,Password,DriverName);
        URL=null; UserName=null; Password=null; DriverName=null;
        sProfileName=null;
        isStop=false;
        Thread runner = new Thread(this,"l_" + ProfileName);
        runner.start();
    }
    
    /**
     * Creates a wrapper if none exists, otherwise has the existing one switch its target.
     */
    public void switchDatabase(String URL,String UserName,String Password,String DriverName)
    {
        if(dbObject==null)
         dbObject=new DatabaseWrapper(URL, UserName,Password,DriverName);
        else
        dbObject.switchDatabase(URL, UserName, Password, DriverName);
        URL=null; UserName=null; Password=null; DriverName=null;
    }
    
    public void run()
    {
		try 
		{
			while(isStop==false)	
            {
                String[] TagInfo=p_monitor.getTagInfoFromBuffer();
				if(TagInfo!=null)
                {
                  try
                  {
                    // Row layout as read here: index 0 tag ID, 2 value, 3 quality, 5 timestamp;
                    // indexes 1 and 4 are not used.
                    String tagId=TagInfo[0];
					String value=TagInfo[2];
					String quality=TagInfo[3];
					String timeStamp=TagInfo[5];
					//***********************MilliSeconds********************************
                    double MilliSecond=0D;
                    int DotIndex=timeStamp.indexOf('.');
                    if(DotIndex>=0)
                    {
                        // The substring keeps the dot, so "12:30:45.250" gives 0.25 and a
                        // timeStamp of "12:30:45"; without a dot the fraction stays 0.
                        MilliSecond=Double.parseDouble(timeStamp.substring(DotIndex));
                        timeStamp=timeStamp.substring(0,DotIndex);
                    }
                    // The suffix is fetched for each row, so rows after a month change go to the
                    // new month's table.
                    String tableName=ProfileName + getSystemMonthYear();
                    if(value.indexOf("'")>-1)
                          value=value.replace("'", "''");
                    String logger_insert_query="CALL PROC_DATA_LOGGER('" + tableName + "','" + value + "'," + quality + ",'" + timeStamp + "'," + tagId + "," + MilliSecond + ")";
                    boolean result;
                    try
                    {
                        result=dbObject.executeQuery(logger_insert_query,tableName);
                    }
                    catch(Exception ex)
                    {
                        result=false;
                    }
                    if(!result)
                    {
                       // A false result or any exception puts the row back, so a failed row is
                       // retried, not lost.
                       p_monitor.setTagInfoToBuffer(TagInfo);
                    }
                    else
                    {
                        synchronized(TagsLogger.class) { TagsLogger.myCounter++; }
                    }   
                  }
                  catch(RuntimeException ex)
                  {
                    // A row that can't be read, such as a malformed timestamp, is dropped.
                    System.out.println("Logging error:" + ex.getMessage());
                  }
                    TagInfo=null;
				}
				else
                {
					// Only an empty buffer lets a stopMonitoring request end the loop, so rows
					// still queued are written first.
					if(isMonitoringStopped)
					{
						p_monitor=null;
                        break;
					}
					Thread.sleep(30);
				}
			}
            // Reached both after stopLogging and after the stopMonitoring break.
            synchronized(Main.class) { Main.stoppedProfileCounter++; }
            p_monitor=null;
            if(dbObject!=null)
             dbObject.closeConnection();
            dbObject=null;
		}
		catch(Exception ex)
        {
            System.out.println("Logging error:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public String getSystemMonthYear()
    {
        try
        {
        cal=Calendar.getInstance();
        sysDate= dfm.format(cal.getTime());
        cal=null;
        return "_" + sysDate;
        }
		catch(Exception ex)
        {
           return "01_1900";
        }
    }
    
    public String getSystemDate()
    {
        try
        {
	      cal=Calendar.getInstance();
          sysDate= df.format(cal.getTime());
          cal=null;
          return sysDate;
        }
		catch(Exception ex)
        {
           return "1900-01-01";
        }
    }
    
    public void stopLogging()
    {
        isStop=true;
    }
    
    public void stopMonitoring()
    {
        isMonitoringStopped=true;
    }
    
}
