/*
 * Runs one background monitoring thread per data-logging profile, started from the constructor. On
 * each pass, run() queries the configuration tables to see whether the profile is active and
 * inside its schedule, and converts the log frequency to milliseconds. It re-points the TagsLogger
 * when the datasource URL, user or password changes, and rebuilds the tag listener when the tag
 * list or frequency changes. Listener callbacks and consumers share the vMemoryBuffer queue and
 * the per-tag filter buffers through synchronized methods. Position i in the filter buffers is the
 * i-th tag row added by addTagesToListener. When the profile expires or stopRequest sets isStop,
 * the loop ends, resources are released, and the logger is stopped once the queue is empty.
 */
package datalogger;

import bis.opencontrol.opcconnector.MyOPCItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Implements Runnable so the constructor can start a thread on this object; this object is also
 * passed to TagsLogger and to startListener, and the overridden buffer methods are how those
 * components exchange tag values with it.
 */
public class ProfileMonitor extends SimpleProfileMonitor implements Runnable
{
        /**
         * Volatile because stopRequest writes it from another thread while the run loop reads it
         * at the top of each pass.
         */
        private volatile boolean isStop;
	private int iProfileID;//It holds profile id of this monitoring
	private String sProfileName;//It holds name of this profile
	/**
	 * iFrequency holds milliseconds after run converts it; iFrequencyOld starts at 0, so a
	 * non-zero frequency counts as a change on the first comparison.
	 */
	private int iFrequencyOld,iFrequency;//These two are holding current & old(from prev request) frequency 
	/**
	 * Tag signature built by loadTags; anyUpdateInProfile compares it with the previous pass to
	 * decide whether the listener must be rebuilt.
	 */
	private String sTagsList,sTagsListOld;//Current tags & old(from prev request) tags
	private String sFreqUnit;//Frequency Unit
	TagMonitor objTagMonitor=null;//This instance is for reading tags
	/**
	 * FIFO queue of tag value rows: appended by setTagInfoToBuffer and taken from the front by
	 * getTagInfoFromBuffer; shutdown waits until it is empty.
	 */
	public Vector<String[]> vMemoryBuffer;
        /**
         * One inner vector per tag, in the same order as the tags added by addTagesToListener, so
         * the idx argument of the buffer methods selects a tag.
         */
        public Vector<Vector<String[]>> FilterSimpleBuffer;
        public Vector<Vector<String[]>> FilterRunningBuffer;
	private String sURL="",sUserName="",sPassword="",sDriverName="";//These are for current values
	/**
	 * Start as empty strings so any non-empty datasource value read on the first pass counts as a
	 * change and creates the logger.
	 */
	private String sURLOld="",sUserNameOld="",sPasswordOld="";//These are for previous request values
	DBConnection dbObject=null;//It holds db Object for this class
	TagsLogger logger=null;
	/**
	 * Recomputed on every pass of run and reported by checkExpiry.
	 */
	boolean isExpired;
        private Date currentDate = null;
	boolean anyTag=false;
	/**
	 * Position of AppConfiguration.endPattern in the current item id, or -1 when the pattern is
	 * absent.
	 */
	int patternIndex; 
	//Constructor
	public ProfileMonitor(int iProfileID, String sProfileName)
	{
		this.iProfileID=iProfileID;//Setting ProfileID
		this.sProfileName=sProfileName;//Setting Profile Name
		sProfileName=null;
		
                vMemoryBuffer = new Vector<String[]>(); 
                FilterSimpleBuffer = new Vector<Vector<String[]>>();
                FilterRunningBuffer = new Vector<Vector<String[]>>();
		isExpired=false;
		isStop=false;
		sTagsList="";
		sTagsListOld="";
		// Created before the thread starts because run uses both objects from its first pass.
		objTagMonitor=new TagMonitor();		
		dbObject= new DBConnection();
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    
                }
		//Creating & Starting Thread to read tags & put into Vector															
		Thread runner = new Thread(this,this.sProfileName);
		runner.start();
	}
	/**
	 * Polls until expiry or a stop request, then shuts down in a fixed order: close the database,
	 * remove the OPC items and stop the timer threads, wait for the queue to drain, and finally
	 * stop the logger.
	 */
	public void run()
	{
                try
                {
                     // Latches that make each transition to failure or to success be logged only
                     // once until the opposite state is seen.
                     boolean FailureMessage = false;
                     boolean ResumeMessage = false;
                     // Pause between polling passes in milliseconds, used by Thread.sleep at the
                     // end of each pass.
                     int timeInterval = AppConfiguration.ThreadTimeInterval; 
                     String query=null;
                     boolean stmtResult=false;
                     ResultSet rs=null;
                     String sysDate=null;
                     String filterClause=null;
                     int runForever = 0;
                     Date dtEnd = null;
                     LoggerHistory.LogDataToTextFile("Profile Monitoring Started<" + sProfileName +">",true);
                     while(isStop==false) 
                     {
                            try
                             {
                                  isExpired=false;
                                  currentDate = Calendar.getInstance().getTime();
                                  // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday
                                  // and is matched against WS.WEEKDAY.
                                  int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                                  if(dbObject==null)
                                          dbObject= new DBConnection();
                                  //check for expiry  
                                  sysDate=DateTimePicker.getSystemDate("yyyy-MM-dd");//getting system date in yyyy-MM-dd 
                                  // A row is returned only when the current time lies between
                                  // STARTTIME and ENDTIME, the schedule date has been reached and
                                  // a week-schedule row exists for today's weekday.
                                  filterClause=" AND NOW()>=STARTTIME AND NOW()<=ENDTIME AND '" +sysDate +  "'>=SCHEDULEDATE" ;
                                  filterClause=filterClause + " AND WS.WEEKDAY=" + day + " AND WS.DATALOGID=DC.DATALOGID;" ; 
                                  
                                  sysDate=null;
                                  // Besides the schedule filter, STATUS=1 is required, so an
                                  // inactive profile returns no row and is treated as expired
                                  // further down.
                                  query="SELECT DC.DATASOURCEID,DC.LOGFREQUENCY,DC.FREQUENCYUNIT,DS.RDBMSPATH,DS.USERNAME,DS.PASSWORD,DS.DRIVERNAME,DC.RUNFOREVER,DC.ENDDATE";
                                  query=query + " FROM datalogconfigurator DC,datasources DS,datalogweekschedule WS";
                                  query=query + " WHERE DS.DATASOURCEID=DC.DATASOURCEID AND DC.DATALOGID=" + iProfileID;
                                  query=query + " AND DC.STATUS=1"; 
                                  query=query + filterClause;
                                  
                                  filterClause=null;
                                  stmtResult=dbObject.createPreparedStatements(query);
                                  query=null;
                                  if(stmtResult)
                                  {
                                      rs=dbObject.getResults();
                                      if(rs!=null)
                                      {
                                           if(rs.next())
                                           {
                                               runForever = 0;
                                               runForever = rs.getInt("RUNFOREVER");
                                               if(runForever==0)
                                               {
                                                    // With RUNFOREVER 0 the end date is compared by
                                                    // calendar day only: an end date of today never
                                                    // expires the profile, while an end date of
                                                    // yesterday is before now and sets isExpired.
                                                    dtEnd = rs.getDate("ENDDATE");
                                                    //end date is not today: expired if it already passed
                                                    if (dtEnd.getDate()!= currentDate.getDate() || dtEnd.getMonth() != currentDate.getMonth() || dtEnd.getYear() != currentDate.getYear())
                                                    {
                                                        if (dtEnd.before(currentDate))
                                                        {
                                                            dtEnd = null;
                                                            isExpired = true;                                                            
                                                        }
                                                        dtEnd = null;
                                                    }                                              
                                               }
                                               if(isExpired==false)
                                               {
						iFrequency=rs.getInt("LOGFREQUENCY");
						sFreqUnit=rs.getString("FREQUENCYUNIT");												
						sURL=rs.getString("RDBMSPATH");
						sUserName=rs.getString("USERNAME");
						sPassword=rs.getString("PASSWORD");
						sDriverName=rs.getString("DRIVERNAME");
                                                //converting frequency to milliseconds
                                                if(sFreqUnit.compareToIgnoreCase("sec")==0)
                                                {
                                                    iFrequency=iFrequency*(1000);
                                                }
                                                else if(sFreqUnit.compareToIgnoreCase("min")==0)
                                                {
                                                    iFrequency=iFrequency*(60*1000);
                                                }
                                                else if(sFreqUnit.compareToIgnoreCase("hr")==0)
                                                {
                                                    iFrequency=iFrequency*(60*60*1000);
                                                }  
						//update & creating Logger Instance
						if(anyUpdateInDatasource())
						{
							//if object already created then change url,usename,password
							if(logger==null)
								logger=new TagsLogger(this,sProfileName,sURL,sUserName,sPassword,sDriverName);
							logger.switchDatabase(sURL,sUserName,sPassword,sDriverName);
							LoggerHistory.LogDataToTextFile("Change in Datasource<" + sProfileName +">",true);
							System.out.println("Change in Datasource:" + sProfileName);
						}
						//load current tag list
						loadTags();
						//update profile details
						if(anyUpdateInProfile())
						{
							LoggerHistory.LogDataToTextFile("Change in Profile<" + sProfileName +">",true);
							System.out.println("Change in Profile:" + sProfileName);
							// Rebuilds the OPC items and per-tag buffers whenever the tag set or
							// the frequency differs from the previous pass.
							addTagesToListener();
						}
                                                // A result of 1 restarts the listener with the
                                                // current frequency; any non-zero result other than
                                                // 10 logs a failure once; 0 logs success once; each
                                                // latch is cleared by the opposite state so the next
                                                // transition is logged again.
                                                int failure = objTagMonitor.checkFailure();
                                                if(failure==1)//reconnection failed reset the buffer connection
                                                    objTagMonitor.startListener(iFrequency,0,this,sProfileName);
                                                if(failure!=0)//reconnection failed
                                                {
                                                    if(FailureMessage == false && failure!=10)
                                                    {    
                                                        FailureMessage=true;
                                                        LoggerHistory.LogDataToTextFile("Connection to DA Service failed<" + sProfileName +">",true);
                                                    }    
                                                }
                                                else
                                                    FailureMessage=false;
                                                if(failure==0)//reconnection succeeded
                                                {
                                                    if(ResumeMessage == false)
                                                    {    
                                                        ResumeMessage=true;
                                                        LoggerHistory.LogDataToTextFile("Connection to DA Service is Succeeded<" + sProfileName +">",true);
                                                    }
                                                }    
                                                else
                                                    ResumeMessage=false;
                                              } 
                                                // The connection values are re-read on every pass
                                                // and compared against the *Old copies, so they are
                                                // cleared here after use.
                                                sURL=null;
                                                sUserName=null;
                                                sPassword=null;
                                                sDriverName=null;
                                           }
                                           else
                                           {
                                                // No matching row means the profile is inactive or
                                                // outside its schedule window; this is handled like
                                                // expiry and ends the loop.
                                                isExpired=true;
                                           }
                                         }
                                         if(rs !=null)
                                             rs.close();
                                         rs=null;
                                    }
						
                                    query=null;
                                    //if expired then stop the execution
                                    if(isExpired)
                                    {
                                          System.out.println("Expired:" + sProfileName);    
                                          //wait for buffer empty before break the loop
                                          if(vMemoryBuffer!=null)
                                          {
                                              // Before leaving the loop, waits in 20 ms steps
                                              // until consumers have emptied the main queue.
                                              while(vMemoryBuffer.size()!=0)
                                              {
                                                   Thread.sleep(20);
                                                   System.out.println("Waiting for buffer empty<Inside>:" + vMemoryBuffer.size());    
                                               }

                                          }
                                          break;				
                                    }
				
                            }//try
                            catch (Exception e)
                            {
                                // An exception in one pass is only printed; the loop continues
                                // with the next pass after the usual sleep.
                                System.out.println("Monitor:" + e.getMessage());				
                            }
                            System.gc();
                        // An interrupt during any sleep in run leaves through the outer catch,
                        // which only logs the message.
                        Thread.sleep(timeInterval);
                      }
                        //release all resources
                        if(dbObject!=null)
                              dbObject.closeConnection();
                        dbObject=null;
                        //stop opcitem listener and running threads
                        if(objTagMonitor!=null)
                        {
                            objTagMonitor.removeOPCItemsCollection();
                            if(objTagMonitor.local_timer_filter!=null)
                                    objTagMonitor.local_timer_filter.stopRunningThread();
                            if(objTagMonitor.local_timer_nonFilter!=null)
                                    objTagMonitor.local_timer_nonFilter.stopRunningThread();
                        }
                        //cheking for the buffer empty
                        if(vMemoryBuffer!=null)
                        {
                            // The logger is stopped only after this wait, so anything still queued
                            // in vMemoryBuffer has been taken out first.
                            while(vMemoryBuffer.size()!=0)
                            {
                                 Thread.sleep(20);
                                 System.out.println("Waiting for buffer empty:" + vMemoryBuffer.size());    
                             }

                        }
                        System.out.println("Tags Logging for <" + sProfileName+ ">" + " Stopped");
                        LoggerHistory.LogDataToTextFile("Tags Logging for <" + sProfileName+ ">" + " Stopped",true);

                        //logger instance stopped
                        if(logger!=null)
                            logger.stopMonitoring();
                        
                        // With the queue set to null, getTagInfoFromBuffer returns null,
                        // getBufferSize returns 0, and a later setTagInfoToBuffer creates a new
                        // empty queue.
                        vMemoryBuffer=null;
                        logger=null;


                }
                catch(InterruptedException ex)
                {
                    LoggerHistory.LogDataToTextFile("<" + sProfileName +">" + ex.getMessage(),true);
                    
                }
		
		
	}
        
	/**
	 * Builds sTagsList as colon-joined entries of
	 * TagID.TagFilterID.SkipValue.MovingInterval.IntervalUnit, ordered by TagID so the same
	 * configuration always gives the same string; e.g. two tags give "12.1.0.5.min:15.0.1.0.sec".
	 */
	public void loadTags()
	{
		String query=null;//It holds query that will be fired to get information about tag
		boolean stmtResult=false;		
		ResultSet rs=null;//It holds ResultSet
		
		try 
		{
		query="select datataglog.DataLogID,datataglog.TagID,datataglog.TagFilterID,datataglog.SkipValue,MovingInterval,IntervalUnit,tag.DAItemID,opcserver.Alias, opcserver.NodeAddress, opcserver.OPCName from datataglog,tag,opcserver where  datataglog.TagID = tag.TagID and tag.OPCID = opcserver.OPCID and datataglog.DataLogID =" + iProfileID + " order by datataglog.TagID";
			stmtResult=dbObject.createPreparedStatements(query);
			if(stmtResult==false)
			{
				System.out.println("Error in query");
				// If the query fails, sTagsList keeps its previous value, so no change is detected
				// on this pass.
				return ;
			}
			query=null;
			rs=dbObject.getResults();
			if(rs==null)
			{
				System.out.println("Error getting ResultSet");
				return ;
			}										
			// Reset before reading, so a profile with no tags produces an empty string.
			sTagsList="";
			while(rs.next())
			{
				if(sTagsList.compareToIgnoreCase("")!=0)
					sTagsList=sTagsList +":";
					//getting tag information
					sTagsList=sTagsList + rs.getString("TAGID") +"." +  rs.getInt("TagFilterID") +"." + rs.getInt("SkipValue") +"."+ rs.getInt("MovingInterval") +"."+ rs.getString("IntervalUnit");				
			
			}
			rs.close();
			rs=null;
			
		} 
		catch (SQLException ex) 
		{
			System.out.println("tagsAddition:" + ex.toString());
		}
		
		
	}
	/**
	 * Replaces the whole listener setup: it removes existing OPC items and clears every per-tag
	 * collection in TagMonitor and both filter buffers, then appends one entry per row to each, so
	 * index i means the same tag everywhere.
	 */
	public void addTagesToListener()
	{
		String query=null;//It holds query that will be fired to get information about tag
		boolean stmtResult=false;
		ResultSet rs=null;//It holds ResultSet
		MyOPCItem mydbOPCItem=null;//It holds DBOPCItem for current tag
		//if items are already added then release all items from Collection 
		try 
		{	
                    objTagMonitor.removeOPCItemsCollection();
                    query="select datataglog.DataLogID,datataglog.TagID,datataglog.TagFilterID,datataglog.SkipValue,MovingInterval,IntervalUnit,tag.DAItemID,opcserver.Alias, opcserver.NodeAddress, opcserver.OPCName,tag.TagAlias from datataglog,tag,opcserver where  datataglog.TagID = tag.TagID and tag.OPCID = opcserver.OPCID and datataglog.DataLogID =" + iProfileID;
                    stmtResult=dbObject.createPreparedStatements(query);
                    if(stmtResult==false)
                    {
                            System.out.println("Error in query");
                            return ;
                    }
                    query=null;
                    rs=dbObject.getResults();
                    if(rs==null)
                    {
                            System.out.println("Error getting ResultSet");
                            return ;
                    }										
                    // Stays false when the query returns no rows, in which case the listener is
                    // not started.
                    anyTag=false;
                    objTagMonitor.clearSkipValueCollection();
                    objTagMonitor.clearCalculationPeriodCollection();
                    objTagMonitor.clearFilterValueCollection();
                    objTagMonitor.clearFilterTimer();
                    objTagMonitor.clearFilterFirstTime();
                    objTagMonitor.clearTagTimestampAll();
                    objTagMonitor.resetTagList();
                    objTagMonitor.resetTagIDList();
                    objTagMonitor.clearTagPrevValueList();
                    
                    // The outer filter buffers are emptied here and refilled below with one new
                    // inner vector per tag, keeping their indices aligned with the TagMonitor
                    // lists.
                    ClearSimpleBuffer();
                    ClearRunningBuffer();
                    
                    while(rs.next())
                    {
                            anyTag=true;
                            // When endPattern occurs in the item id, only the text before its
                            // first occurrence is used as the OPC item id; an index of -1 keeps
                            // the whole id.
                            patternIndex = rs.getString("DAItemID").indexOf(AppConfiguration.endPattern);
                            //getting tag information
                            mydbOPCItem=new MyOPCItem();
                            mydbOPCItem.setDataLogID(iProfileID +"");
                            mydbOPCItem.setTagID(rs.getString("TAGID"));
                            mydbOPCItem.setTagFilterID(rs.getString("TAGFILTERID"));
                            if (patternIndex <0)
                                mydbOPCItem.setItemID(rs.getString("DAItemID"));                            
                            else
                                mydbOPCItem.setItemID(rs.getString("DAItemID").substring(0,patternIndex));
                            mydbOPCItem.setOPCServerAliasName(rs.getString("Alias"));
                            mydbOPCItem.setHostName(rs.getString("NodeAddress"));
                            mydbOPCItem.setOPCServerName(rs.getString("OPCName"));
                            objTagMonitor.addOpcItem(mydbOPCItem);
                            objTagMonitor.addSkipValueStatus(rs.getInt("SkipValue"));
                            objTagMonitor.addCalculationPeriodValue(rs.getInt("MovingInterval"),rs.getString("IntervalUnit"));
                            objTagMonitor.addFilterValue(rs.getInt("TagFilterID"));
                            // Initial per-tag state: filter timer 0.0, first-time flag 1, a fixed
                            // initial timestamp and an empty previous value.
                            objTagMonitor.addFilterTimer(0.0);
                            objTagMonitor.addFilterFirstTimeValue(1);
                            objTagMonitor.addTagTimestampValue("2008-01-01 12:00:00.000");
                            objTagMonitor.addTagToList(rs.getString("TagAlias"));
                            objTagMonitor.addTagIDToList(rs.getInt("TAGID"));
                            objTagMonitor.addTagPrevValueList("");
                            
					FilterRunningBuffer.add(new Vector<String[]>());
					FilterSimpleBuffer.add(new Vector<String[]>());
                            mydbOPCItem=null;
                    }
                    rs.close();
                    rs=null;
                    //check anyTags are available
                    if(anyTag==true)
                            //add items to opc listener with datalog id
                            objTagMonitor.startListener(iFrequency,0,this,sProfileName);
		} catch (SQLException ex) 
		{
			System.out.println("tagsAddition:" + ex.toString());
		}
	
	}
        /**
         * Reports the expiry state set by the most recent pass of run.
         */
        public boolean checkExpiry()
        {
         return isExpired;
        }
	//to check is there any change in datasource url, username or password
	public boolean anyUpdateInDatasource()
	{
		boolean anyChange=false;
		//checking URL
		if(sURL.compareToIgnoreCase(sURLOld)!=0)
			anyChange=true;
		//checking username
		if(sUserName.compareToIgnoreCase(sUserNameOld)!=0)
			anyChange=true;
		//checking user Password
		if(sPassword.compareTo(sPasswordOld)!=0)
			anyChange=true;
		//updating old from current
		sURLOld=sURL;
		sUserNameOld=sUserName;
		sPasswordOld=sPassword;
			
	return anyChange;
	}
	//to check is there any tag addition, deletion, updation or changes in frequency
	public boolean anyUpdateInProfile()
	{
		boolean anyChange=false;
		//checking tags any changes
		if(sTagsList.compareToIgnoreCase(sTagsListOld)!=0)
			anyChange=true;		
		else if(iFrequency!=iFrequencyOld)//checking frequency any changes
			anyChange=true;
		//updating old from current
		iFrequencyOld=iFrequency;
		sTagsListOld=sTagsList;			
		return anyChange;
	}
	
	//Function for updating vector
	@Override
	public synchronized void setTagInfoToBuffer(String[] sValues)
	{
            if(this.vMemoryBuffer==null) //if buffer already clean
                vMemoryBuffer= new Vector<String[]>();
            if(DateTimePicker.isExpired())
              return;
            this.vMemoryBuffer.addElement(sValues);
            sValues=null;
	}
        //getting first node of the buffer and release after use
	@Override
	public synchronized String[] getTagInfoFromBuffer()
	{
            if(this.vMemoryBuffer==null) //if buffer already clean
                return null;
            if(this.vMemoryBuffer.size()==0)
                return null;
            return vMemoryBuffer.remove(0);
	}
	@Override
	public synchronized Vector<String[]> getTagSimpleBufferValue(int idx)
	{
            if(this.FilterSimpleBuffer==null) //if buffer already clean
                return null;
            if(idx >=FilterSimpleBuffer.size()) //invalid index
                return null;
            return  FilterSimpleBuffer.elementAt(idx);
	}
        @Override
        public synchronized Vector<String[]> getTagRunningBufferValue(int idx)
	{
            if(this.FilterRunningBuffer==null) //if buffer already clean
                return null;
            if(idx >=FilterRunningBuffer.size()) //invalid index
                return null;
            return FilterRunningBuffer.elementAt(idx);
	}
       //Function for Clearing All the values
	@Override
	public synchronized void reSetTagSimpleBufferValue(int idx)
	{
            if(this.FilterSimpleBuffer==null) //if buffer already clean
                return;
            if(idx >=FilterSimpleBuffer.size()) //invalid index
                return;
            Vector<String[]> v=FilterSimpleBuffer.elementAt(idx);
            v.clear(); //clean the buffer
            FilterSimpleBuffer.setElementAt(v,idx);
            v=FilterSimpleBuffer.elementAt(idx);
            v=null;
	}
        //Function for Clearing first elements from vector
	@Override
	public synchronized void reSetTagRunningBufferValue(int idx)
	{
            if(this.FilterRunningBuffer==null) //if buffer already clean
                return;
            if(idx >=FilterRunningBuffer.size()) //invalid index
                return;
            Vector<String[]> v=FilterRunningBuffer.elementAt(idx);
            if(v==null)
                return;
            if(v.size()==0)
                return;
            try
            {
                v.removeElementAt(0); //removing first elements
            }
            catch(Exception ex)
            {
                System.out.println("reSetTagRunningBufferValue:" + ex.getMessage());
            }
            FilterRunningBuffer.setElementAt(v,idx);
            v=FilterRunningBuffer.elementAt(idx);
            v=null;
	
	}
	
	//Function for getting size of vector
	@Override
	public int getBufferSize()
	{
            if(this.vMemoryBuffer==null) //if buffer already clean
                return 0;
            return vMemoryBuffer.size();
	}
       
        @Override
        public int getBufferSizeSimple()
	{
            if(this.FilterSimpleBuffer==null) //if buffer already clean
                return 0;
            return FilterSimpleBuffer.size();
	}
        @Override
        public int getBufferSizeRunning()
	{
            if(this.FilterRunningBuffer==null) //if buffer already clean
                return 0;
            return FilterRunningBuffer.size();
	}
        
        @Override
        public synchronized void addTagIntoSimpleBuffer(int idx,String [] sValues)
	{
            if(DateTimePicker.isExpired()) 
              return;
            if(this.FilterSimpleBuffer==null) //if buffer already clean
                return;
            if(idx >-1 && idx <FilterSimpleBuffer.size())
            {
                Vector<String[]> v=FilterSimpleBuffer.elementAt(idx);
                v.add(sValues);
                FilterSimpleBuffer.setElementAt(v,idx);	
                sValues=null;
                v=null;
            }	
    	}
        
        @Override
        public synchronized void addTagIntoRunningBuffer(int idx,String [] sValues)
	{
            if(DateTimePicker.isExpired()) 
              return;
            if(this.FilterRunningBuffer==null) //if buffer already clean
                return;
            if(idx >-1 && idx <FilterRunningBuffer.size())
            {
                Vector<String[]> v=FilterRunningBuffer.elementAt(idx);
                v.add(sValues);
                FilterRunningBuffer.setElementAt(v,idx);	
                sValues=null;
                v=null;
            }	
    	}  
	/**
	 * Only sets the flag; the run loop sees it at the start of its next pass, after the current
	 * pass and sleep finish, and then performs the full cleanup.
	 */
	public void stopRequest()
	{		
            isStop=true;	
            if(objTagMonitor!=null)
            {
                objTagMonitor.removeOPCItemsCollection();
            }
            objTagMonitor=null;
            LoggerHistory.LogDataToTextFile("Tags Reading Stopping Request:<" + sProfileName +">",true);

	}
        /**
         * Clears the outer vector so addTagesToListener can append one fresh inner vector per tag;
         * it creates the vector if it is null.
         */
        private void ClearSimpleBuffer()
        {
            if (this.FilterSimpleBuffer != null)
            { 
                this.FilterSimpleBuffer.clear();
            }
            else             
                this.FilterSimpleBuffer = new Vector<Vector<String[]>>();
        }
        /**
         * Same as ClearSimpleBuffer for the running buffers.
         */
        private void ClearRunningBuffer()
        {
            if (this.FilterRunningBuffer != null)
            { 
                this.FilterRunningBuffer.clear();
            }
            else
                this.FilterRunningBuffer = new Vector<Vector<String[]>>();
        }
}
