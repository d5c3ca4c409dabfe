/*
 * Polls the database on a background thread for enabled logging profiles whose weekly schedule
 * covers the current weekday and time. It keeps one ProfileMonitor per profile ID while that
 * profile stays scheduled. Construction starts the thread. Each pass counts the active profiles
 * into Main.totalProfileCounter, creates a monitor for each ID that is untracked or whose tracked
 * monitor reports expiry, then sleeps AppConfiguration.ThreadTimeInterval milliseconds. The two
 * Vectors form one parallel list shared by that loop, CheckExistanceAndExpiry and stopMonitoring,
 * while startProfiling and stopProfiling are a separate one-shot path over the pm array.
 */
package datalogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class ScheduleMonitor implements Runnable
{
    /**
     * Filled only by startProfiling; stays null if its count query yields no row, and slots past
     * the rows actually read stay null.
     */
    public ProfileMonitor[] pm;
    /**
     * Entry i here is the monitor for the ID at entry i of profilesIndex; every add and remove
     * touches both at the same position so they stay aligned.
     */
    Vector<ProfileMonitor> profilesPointer=null;
    Vector<Integer> profilesIndex=null;
    String filterClause="";
    private Date currentDate=null;
    /**
     * Volatile so a stopMonitoring call from another thread is seen by the polling loop at its
     * next check.
     */
    private volatile boolean isStop;

    /**
     * The polling thread starts before the constructor returns; stopMonitoring makes the loop end
     * after its current sleep.
     */
    public ScheduleMonitor()
    {
        profilesPointer=new Vector();
        profilesIndex=new Vector();
        isStop=false;
        Thread runner = new Thread(this);
        runner.start();
    }

    public void run()
    {
        startPeriodicMonitoring();
    }

    public void startPeriodicMonitoring()
    {
        DBConnection db = null;
        try
        {
            db = new DBConnection();
            String sysDate=null;
            String query=null;
            ResultSet rs=null;
            Date dtEnd=null;
            int runForever=0;
            boolean AliasNotFoundMessage=false;
            boolean AliasFoundMessage=false;
            boolean anyDbError=false;

            // One pass builds the filter, queries, registers new monitors, logs state changes,
            // then sleeps; isStop is re-checked only between passes.
            while(isStop==false)
            {
                if(db==null)
                    db = new DBConnection();
                currentDate =Calendar.getInstance().getTime();
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so WEEKDAY values
                // in the schedule table must use that numbering to match.
                int day=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                sysDate=DateTimePicker.getSystemDate("yyyy-MM-dd");
                filterClause=" AND NOW()>=STARTTIME AND NOW()<=ENDTIME AND '" + sysDate + "'>=SCHEDULEDATE";
                filterClause=filterClause + " AND WS.WEEKDAY=" + day + " AND WS.DATALOGID=DC.DATALOGID;";
                sysDate=null;
                //**Only those profile which are in schedule levels
                query="SELECT DC.DATALOGID,DC.ALIAS,DC.RUNFOREVER,DC.ENDDATE";
                query=query + " FROM datalogconfigurator DC,datasources DS,datalogweekschedule WS";
                query=query + " WHERE DS.DATASOURCEID=DC.DATASOURCEID AND DC.STATUS=1";
                query=query + filterClause;
                filterClause=null;
                Main.totalProfileCounter=0;

                if(db.createPreparedStatements(query))
                {
                  rs=db.getResults();
                  if(rs!=null)
                    {
                        anyDbError=false;
                        while(rs.next())
                        {
                            runForever=0;
                            runForever=rs.getInt("RUNFOREVER");
                            if(runForever==0)
                            {
                                dtEnd=rs.getDate("ENDDATE");
                                // The same-day test must come first because ENDDATE is read as a
                                // date at midnight: with ENDDATE equal to today and the clock at
                                // 10:00, before(currentDate) is true and the profile would be
                                // skipped on its last day.
                                if(dtEnd.getDate()==currentDate.getDate() && dtEnd.getMonth()==currentDate.getMonth() && dtEnd.getYear()==currentDate.getYear())
                                {
                                    Main.totalProfileCounter++;
                                }
                                else if(dtEnd.before(currentDate))
                                {
                                    // An end date on an earlier day leaves the row neither counted
                                    // nor given a monitor.
                                    dtEnd=null;
                                    continue;
                                }
                                 else
                                  {
                                       Main.totalProfileCounter++;
                                       dtEnd=null;
                                  }  
                            }
                            else
                            {
                               Main.totalProfileCounter++;
                            }
                            // False means the ID is untracked or its monitor was just removed as
                            // expired, so either case gets a fresh monitor; a valid tracked
                            // monitor is left running.
                            if(CheckExistanceAndExpiry(rs.getInt("DATALOGID")) == false)
                            {
                                profilesPointer.add(new ProfileMonitor(rs.getInt("DATALOGID"),rs.getString("ALIAS")));
                                profilesIndex.add(rs.getInt("DATALOGID"));
                                // stopMonitoring may already have passed over the list
                                if(isStop) profilesPointer.lastElement().stopRequest();
                                // Clearing this lets the "no profile" notice be logged again if
                                // the count later falls to zero.
                                AliasNotFoundMessage=false;
                            }
                        }
                        rs.close();
                    }
                    else
                    {
                        // A null result set sets the error flag silently, which suppresses the
                        // connection-failure log below until a pass with results clears it.
                        if(anyDbError==false)
                         anyDbError=true;
                    }    
                    // The flags stop these notices repeating every pass: the zero-profile notice
                    // returns only after a new monitor has been registered, and the active-count
                    // notice only after a pass with zero profiles.
                    if(Main.totalProfileCounter==0 && rs!=null)
                    {
                        AliasFoundMessage=false;
                        if(AliasNotFoundMessage==false)
                        {
                            AliasNotFoundMessage=true;
                            LoggerHistory.LogDataToTextFile("There is no Profile to log into database.",true);
                            System.out.println("There is no Profile to log into database.");
                        }
                    }
                    else
                    {
                        if(AliasFoundMessage==false)
                        {
                            AliasFoundMessage=true;
                            LoggerHistory.LogDataToTextFile("Total Active Profiles to log into database=(" + Main.totalProfileCounter + ").",true);
                            System.out.println("Total Active Profiles to log into database=(" + Main.totalProfileCounter + ").");
                        }
                    } 
                }    
                else
                {
                    // Logs a database failure once per outage; a later pass that gets a result set
                    // clears the flag, so the next outage is logged again.
                    if(anyDbError==false)
                    {
                      anyDbError=true;
                      LoggerHistory.LogDataToTextFile(DBConnection.dbError,true);
                      LoggerHistory.LogDataToTextFile("Please Verify that Database Service is running.",true);
                      LoggerHistory.LogDataToTextFile("Logger service will attempt after " + (AppConfiguration.ThreadTimeInterval/1000) + " sec.",true);
                    }
                }
                query=null; rs=null; System.gc();
                Thread.sleep(AppConfiguration.ThreadTimeInterval);
            }//while

            // Tracked monitors are not stopped here; stopMonitoring sends those requests.
            if(db!=null)
                db.closeConnection();
            db=null;
            if(profilesIndex!=null)
            profilesIndex.removeAllElements();
            profilesIndex=null;
            if(profilesPointer!=null)
            profilesPointer.removeAllElements();
            profilesPointer=null;
            currentDate=null;
        }//try
        catch(InterruptedException ex)
        {

        }
        catch (SQLException ex)
        {
            LoggerHistory.LogDataToTextFile("Error in ScheduleMOnitor>StartProfiling>" + ex.getMessage(),true);
        }
        finally
        {
            // On a normal exit db is already null, so this closes the connection only on the
            // exception paths.
            if(db!=null)
                db.closeConnection();
        }
    }

    /**
     * Sets the flag before walking the list, so the polling thread's check after each add covers
     * any monitor this walk misses; returns at once if the loop has already cleared the list.
     */
    public void stopMonitoring()
    {
        isStop=true;
        if(profilesPointer==null) return;
        int pos=0;
        ProfileMonitor monitor=null;
        while(pos<profilesPointer.size())
        {
            monitor=profilesPointer.elementAt(pos);
            monitor.stopRequest();
            monitor=null;
            pos++;
        }
    }
    
    /**
     * Linear search of profilesIndex for the ID; on a match, asks the monitor whether it has
     * expired and, if so, removes it from both lists at the same position and reports it absent.
     * Returns true only for a tracked, unexpired monitor; null or empty lists give false.
     */
    public boolean CheckExistanceAndExpiry(int iProfileID)
    {
        int pos=0,id=0;
        boolean found=false;
        if(profilesIndex==null) return false;
        if(profilesIndex.size()==0) return false;
        ProfileMonitor monitor=null;
        while(pos<profilesIndex.size())
        {
            id=profilesIndex.elementAt(pos).intValue();
            if(id==iProfileID)
            {
              monitor=profilesPointer.elementAt(pos);
              found=true;
              if(monitor.checkExpiry())
               {
                      found=false;
                      System.out.println("Schedule Exp:" + id);
                      profilesPointer.removeElementAt(pos);
                      profilesIndex.removeElementAt(pos);
               }
               monitor=null;
               // An ID is added only when absent, so the first match is the only one.
               break;
            }
            pos++;    
        }
        return found;
    }        

    // only those profiles which are within their schedule are started
    public void startProfiling()
    {
       DBConnection db=null;
       try
       {
            int i=0;
            // Runs on the caller's thread and filters on SCHEDULEDATE, ENDDATE and time of day,
            // without the weekday table; this local filterClause shadows the field.
            String sysDate=DateTimePicker.getSystemDate("yyyy-MM-dd");
            String filterClause=" AND NOW()>=STARTTIME AND NOW()<=ENDTIME AND '" + sysDate + "'>=SCHEDULEDATE AND '" + sysDate + "'<=ENDDATE;";
            sysDate=null; pm=null;
            String query="SELECT COUNT(DATALOGID) AS TOTAL_ALIAS FROM datalogconfigurator WHERE STATUS=1";
            query=query + filterClause;
            db=new DBConnection();
            if(db.createPreparedStatements(query))
            {
              ResultSet rs=db.getResults();
              if(rs!=null)
              {
                  if(rs.next())
                  {
                    // The count sizes the array; with no count row, pm stays null and no monitors
                    // are created.
                    pm=new ProfileMonitor[rs.getInt("TOTAL_ALIAS")];
                  }
                  if(pm!=null)
                  {
                       rs=null; 
                       query="SELECT DATALOGID,ALIAS FROM datalogconfigurator WHERE STATUS=1";
                       query=query + filterClause;
                       if(db.createPreparedStatements(query))
                       {
                             rs=db.getResults();
                             if(rs!=null)
                             {
                                // Bounded by pm.length too because rows can change between the two
                                // queries: extra rows are ignored and missing rows leave null
                                // slots, which stopProfiling skips.
                                while(i<pm.length && rs.next())
                                {
                                    pm[i++]=new ProfileMonitor(rs.getInt("DATALOGID"),rs.getString("ALIAS"));
                                }
                             }
                       }
                  }
                  if(rs!=null)
                    rs.close();
                   rs=null;
              }
            }
            if(db!=null)
              db.closeConnection();
            db=null;
       }
       catch (SQLException ex)
       {
           LoggerHistory.LogDataToTextFile("Error in ScheduleMOnitor>StartProfiling>" + ex.getMessage(),true);
       }
       finally
       {
           if(db!=null)
               db.closeConnection();
       }
    }
    
    public void stopProfiling()
    {
        // Stops every filled slot; a null pm does nothing.
        if(pm!=null)
        {
            for(int i=0;i<pm.length;i++)
            {
                if(pm[i]!=null)
                    pm[i].stopRequest();
            }
        }
        
    }

}//end class
