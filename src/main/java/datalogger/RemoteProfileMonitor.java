/*
 * Monitors one data-logging profile on its own thread. The constructor resolves the profile alias
 * to its DATALOGID and starts run, which re-reads the profile's frequency, tag list and target
 * database from the configuration tables about every twenty-one seconds. When the tag list or
 * frequency changes, addTagesToListener rebuilds the TagMonitor's per-tag collections and restarts
 * its listener. When the datasource credentials change, a TagsLogger is created or switched.
 * Readings pass through the synchronized buffer methods, which hold a FIFO vMemoryBuffer plus
 * per-tag simple and running vectors indexed in tag row order. Expiry or stopRequest ends the
 * loop, after which run waits for vMemoryBuffer to drain before stopping the logger.
 */
package datalogger;

import bis.opencontrol.opcconnector.MyOPCItem;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class RemoteProfileMonitor extends SimpleProfileMonitor implements Runnable  {
	/**
	 * Sleep length in ms for each loop tick; myTimer and totalRunTime advance by a fixed 1000 per
	 * tick, so they only track real time while this stays 1000.
	 */
	int remoteRunCheck=1000;
	/**
	 * Milliseconds since the last configuration reload, counted in ticks rather than measured;
	 * reset to 0 each time a reload happens.
	 */
	int myTimer = 0;
	int totalRunTime = 0;
	/**
	 * Volatile so that a stopRequest made from another thread is seen by the run loop's condition.
	 */
	private volatile boolean isStop;
	private int iProfileID;
	private String sProfileName;
	/**
	 * Previous frequency and tag list, compared by anyUpdateInProfile against the values just read
	 * to detect a profile change.
	 */
	private int iFrequencyOld;
	private int iFrequency;
	/**
	 * Built by loadTags as "TAGID.filter.skip.interval.unit" per row joined by ':', for example
	 * "12.1.0.5.sec:15.2.0.0.min".
	 */
	private String sTagsList;
	private String sTagsListOld;
	private String sFreqUnit;
	TagMonitor objTagMonitor = null;
	public java.util.Vector vMemoryBuffer; //will add whenever logger reads the tag //will remove whenever DB storage completes	
	/**
	 * One inner Vector per tag row, at the same index as that tag's entries in the TagMonitor
	 * collections; both fields stay null until addTagesToListener first runs.
	 */
	public java.util.Vector FilterSimpleBuffer;
	public java.util.Vector FilterRunningBuffer;
	
	//common DB Credentials
	private String sURL = "";
    private String sUserName = "";
    private String sPassword = "";
    private String sDriverName = "";
	
    /**
     * Last-seen credentials; they start empty, so the first non-empty values read count as a
     * datasource change and create the logger.
     */
    private String sURLOld = "";
    private String sUserNameOld = "";
    private String sPasswordOld = "";
	
	DBConnection dbObject = null;
	/**
	 * Created lazily the first time anyUpdateInDatasource reports a change, then only switched to
	 * new credentials afterwards.
	 */
	TagsLogger logger = null;
	boolean isExpired;

	boolean anyTag = false;
	/**
	 * Position of AppConfiguration.endPattern inside the current row's DAItemID, or negative when
	 * absent.
	 */
	int patternIndex ;

	int iDuration; //maximum monitoring time in ms
	//constructor
	public RemoteProfileMonitor(String sProfileName,int duration) throws Exception {
		
		// Each failure path below throws RemoteException, so no monitor thread is started for an
		// unknown or unreachable profile.
		dbObject = new DBConnection();
		
		this.iDuration =duration;
		//escape quotes so the alias cannot break out of the SQL literal
		String alias = sProfileName == null ? null : sProfileName.replace("'", "''");
		String query = "SELECT DATALOGID FROM datalogconfigurator WHERE ALIAS='"+alias+"'";
		boolean isStatement = dbObject.createPreparedStatements(query);			
        if (!isStatement) {
        	throw new RemoteException("Error while communicating with database.");
        }
        ResultSet rSet = null;
        rSet = dbObject.getResults();
        if (rSet == null) {
        	throw new RemoteException("Error while communicating with database.");
        }
        if ( rSet.next() == false) {
        	throw new RemoteException("Profile with Requested name is missing.");
        }
        // Only the first matching row is used; a duplicate alias resolves to whichever DATALOGID
        // the database returns first.
        this.iProfileID = rSet.getInt("DATALOGID");
        this.sProfileName = sProfileName;        
        sProfileName = null;
		vMemoryBuffer = new Vector();	
		isExpired = false;
		isStop = false;
    	this.sTagsList ="";
    	this.sTagsListOld = "";
    	this.objTagMonitor = new TagMonitor();
    	
    	//start monitoring thread        
        Thread runner = new Thread(this, this.sProfileName);
        runner.start();
    }
	
	public void run() {
		try {
			myTimer = 0;
			totalRunTime = 0;
			// Reload interval in ms; with myTimer counting 1000 per tick, a reload happens when
			// myTimer reaches 21000, so roughly every 21 ticks.
			int timeInterval = 20 * 1000;			
			String query = null;
			boolean stmtResult = false;
			ResultSet rs = null;
			String filterClause = null;
			boolean isFirstTime = true;			
			LoggerHistory.LogDataToTextFile("Profile Monitoring Started<"+this.sProfileName+">",true);
			while (!isStop) {
	            try {
    				// Example: after a reload resets myTimer to 0, ticks take it to 1000…20000,
    				// each sleeping and continuing, and 21000 triggers the next reload.
    				myTimer += 1000;
    				totalRunTime += 1000;
	                if (!isFirstTime) {
	                    // Expiry is measured in counted ticks, not wall time; a duration of 60000
	                    // expires on the tick where totalRunTime reaches 61000.
	                    if (totalRunTime > this.iDuration) {
	                        isExpired = true;
	                        isStop = true;
	                        break;
	                    }
	                    if (myTimer <= timeInterval ) {
	                        Thread.sleep(remoteRunCheck);
	                        continue;
	                    }else {
	                        myTimer = 0;
	                    }
	                }else {
	                    // The first pass skips both the expiry check and the interval wait so that
	                    // configuration loads immediately on start.
	                    isFirstTime = false;
	                }

	                if (dbObject == null) {
	                	dbObject = new DBConnection();
	                }
	                
	                filterClause = "";
					// The query joins three tables but only the first row is read; the profile's
					// settings come from that row.
					query = "SELECT DC.DATASOURCEID,DC.LOGFREQUENCY,DC.FREQUENCYUNIT,DS.RDBMSPATH,DS.USERNAME,DS.PASSWORD,DS.DRIVERNAME,DC.RUNFOREVER,DC.ENDDATE";
		            query += " FROM datalogconfigurator DC,datasources DS,datalogweekschedule WS";
		            query += " WHERE DS.DATASOURCEID=DC.DATASOURCEID AND DC.DATALOGID="+this.iProfileID;
		            query += filterClause;
		            filterClause = null;
		            stmtResult = dbObject.createPreparedStatements(query);		           		            
		            query = null;
		            if (stmtResult) {
		            	rs = dbObject.getResults();
		                if (rs != null) {
		                	if (rs.next()) {
		                		this.iFrequency = rs.getInt("LOGFREQUENCY");
		                		this.sFreqUnit =  rs.getString("FREQUENCYUNIT");
		                		this.sURL = rs.getString("RDBMSPATH");
		                		this.sUserName = rs.getString("USERNAME");
		                		this.sPassword = rs.getString("PASSWORD");
		                		this.sDriverName= rs.getString("DRIVERNAME");

		                		// Converts the stored frequency to ms; for example 5 with unit
		                		// "min" becomes 300000, and any other unit leaves the number
		                		// unchanged.
		                		if (this.sFreqUnit.compareToIgnoreCase("sec") == 0) {
		                            this.iFrequency *= 1000;
		                        } else if (this.sFreqUnit.compareToIgnoreCase("min") == 0) {
		                            this.iFrequency *= 60000;
		                        } else if (this.sFreqUnit.compareToIgnoreCase("hr") == 0) {
		                            this.iFrequency *= 3600000;
		                        }

		                		// loadTags must run before anyUpdateInProfile, because the
		                		// comparison uses the freshly built sTagsList.
		                		this.loadTags();		                		
		                		if (this.anyUpdateInProfile()) {
		                			//listener stop and start with new tag list
		                			this.addTagesToListener();
		                			LoggerHistory.LogDataToTextFile("Change in Profile<" + this.sProfileName + ">", true);
		                			System.out.println("Change in Profile:" + this.sProfileName);
		                		}
		                		// The logger is built from the current credentials and then also
		                		// switched to them, so creation and later changes share one path.
		                		if (this.anyUpdateInDatasource()) {
		                			if (logger == null) { //means logger yet to initiate(any latency like firsttime, or previous it has failed to start)
		                				logger = new TagsLogger(this, this.sProfileName,this.sURL,this.sUserName,this.sPassword, this.sDriverName);
			                		}
		                			
		                			logger.switchDatabase(this.sURL,this.sUserName,this.sPassword, this.sDriverName);
		                			LoggerHistory.LogDataToTextFile("Change in Datasource<" + this.sProfileName + ">", true);
		                			System.out.println("Change in Datasource:" + this.sProfileName);
		                		}
		                		
		                		// When checkFailure returns 1 the listener is started again with
		                		// the current frequency, independent of whether the profile
		                		// changed.
		                		int failure = this.objTagMonitor.checkFailure();
    			                if (failure == 1) {
    			                	this.objTagMonitor.startListener(this.iFrequency, 0, this, this.sProfileName);
    			                }
		                		
		                		// Credentials are cleared after use; the next reload fills them
		                		// again from the result set before anyUpdateInDatasource compares
		                		// them.
		                		this.sURL = null;
		                		this.sUserName = null;
		                		this.sPassword = null;
		                		this.sDriverName = null;
		                	} else {
		                		// No configuration row means the profile is no longer valid, so it
		                		// is treated as expired.
		                		this.isExpired = true;
		                	}
		                }		                
		                if ( rs != null) {
		                	rs.close();
		                }		                
		                rs = null;	                
		            }
		            query = null;
		            
		            // Before leaving the loop on expiry, this waits in 20 ms steps until
		            // getTagInfoFromBuffer has removed every queued reading.
		            if (this.isExpired) {		   	                
		                //wait until buffer is empty		  
		                if (vMemoryBuffer !=null) {
		                    while ( vMemoryBuffer.size() != 0 ) {
		                        Thread.sleep(20);
		                        System.out.println("Waiting for buffer empty<Inside>:"+vMemoryBuffer.size());
		                    }
		                }
		            	
			            break;
		            }
	            } catch(Exception ex) { 
	            	System.out.println("Monitor:"+ex.getMessage());
	            }
	            System.gc();
	            Thread.sleep(remoteRunCheck);
			}
			// Cleanup order: close the database, drop the OPC items so no new readings arrive,
			// drain the buffer, then stop the logger.
			if (dbObject != null) {
				dbObject.closeConnection();
			}
			dbObject = null;
			if (this.objTagMonitor != null) {				
				this.objTagMonitor.removeOPCItemsCollection();
			}

			//wait until buffer is empty		  
            if (vMemoryBuffer !=null) {
                while ( vMemoryBuffer.size() != 0 ) {
                    Thread.sleep(20);
                    System.out.println("Waiting for buffer empty:"+vMemoryBuffer.size());
                }
            }
            
			System.out.println("Tags Logging for <" + this.sProfileName + "> Stopped");
			LoggerHistory.LogDataToTextFile("Tags Logging for <" + this.sProfileName + "> Stopped", true);			

			if (logger != null) {
				logger.stopMonitoring();
			}
			
			vMemoryBuffer = null;
			logger = null;
		} catch(InterruptedException ex) {
			LoggerHistory.LogDataToTextFile("<"+this.sProfileName+">" + ex.getMessage(), true);
		}		
	} 
	
	/**
	 * Rebuilds sTagsList from the profile's tag rows ordered by TagID; on a failed query or
	 * missing result set it returns early, leaving the previous value in place.
	 */
	public void loadTags() {
		String query = null;
		boolean stmtResult = false;
		ResultSet rs = null;
		try {
			query = "select datataglog.DataLogID,datataglog.TagID,datataglog.TagFilterID,datataglog.SkipValue,MovingInterval,IntervalUnit,tag.DAItemID,opcserver.Alias, opcserver.NodeAddress, opcserver.OPCName from datataglog,tag,opcserver where  datataglog.TagID = tag.TagID and tag.OPCID = opcserver.OPCID and datataglog.DataLogID ="					
					+ this.iProfileID + " order by datataglog.TagID";
			stmtResult = dbObject.createPreparedStatements(query);
			if (!stmtResult) {
				System.out.println("Error in query");
				return;
			}
			query = null;
			rs = dbObject.getResults();
			if (rs==null) {
				System.out.println("Error getting ResultSet");
				return;
			}
			// Reset only after the result set is available, so an earlier failure does not make
			// the list look empty and trigger a change.
			this.sTagsList = "";
			
			while(rs.next()) {
				// A ':' separator is added before every entry except the first.
				if (this.sTagsList.compareToIgnoreCase("") != 0) {
					this.sTagsList += ":";
				}
				this.sTagsList += rs.getString("TAGID")  +"." +
                                rs.getInt("TagFilterID") + "." +
                                rs.getInt("SkipValue") + "." +
                                rs.getInt("MovingInterval") + "." +
                                rs.getString("IntervalUnit");
			}//end of while			
			rs.close();
			rs = null;
		} catch(SQLException ex) {
			System.out.println("tagsAddition:"+ex.toString());
		}		
	}
	
	public void addTagesToListener() {
		String query = null;
		boolean stmtResult = false;
		ResultSet rs = null;
		MyOPCItem mydbOPCItem = null;
		try {
			// Existing OPC items are removed first so the listener never runs with a mix of old
			// and new tags.
			objTagMonitor.removeOPCItemsCollection();
			query = "select datataglog.DataLogID,datataglog.TagID,datataglog.TagFilterID,datataglog.SkipValue,MovingInterval,IntervalUnit,tag.DAItemID,opcserver.Alias, opcserver.NodeAddress, opcserver.OPCName,tag.TagAlias from datataglog,tag,opcserver where  datataglog.TagID = tag.TagID and tag.OPCID = opcserver.OPCID and datataglog.DataLogID ="					
					+ this.iProfileID;
			stmtResult = dbObject.createPreparedStatements(query);
			if (!stmtResult) {
				System.out.println("Error in query");
				return;
			}
			query = null;
			rs = dbObject.getResults();
			if (rs==null) {
				System.out.println("Error getting ResultSet");
				return;
			}
			// Every per-tag collection is emptied together so that the entries added in the loop
			// below share one index per row.
			anyTag = false;
			objTagMonitor.clearSkipValueCollection();
			objTagMonitor.clearCalculationPeriodCollection();
			objTagMonitor.clearFilterValueCollection();
			objTagMonitor.clearFilterTimer();
			objTagMonitor.clearFilterFirstTime();
			objTagMonitor.clearTagTimestampAll();
			//for storing logs
			//clear existing collection
			objTagMonitor.resetTagList();
			objTagMonitor.resetTagIDList();
			objTagMonitor.clearTagPrevValueList();
			ClearSimpleBuffer();
			ClearRunningBuffer();
			while(rs.next()) {
				anyTag = true;
				patternIndex = rs.getString("DAItemID").indexOf(AppConfiguration.endPattern);
			    // Rows whose DAItemID contains endPattern get no OPC item, but they still receive
			    // entries in all per-tag collections to keep indexes aligned.
			    if (patternIndex < 0) {
		             mydbOPCItem = new MyOPCItem();
		             mydbOPCItem.setDataLogID(this.iProfileID +"");
		             mydbOPCItem.setTagID(rs.getString("TAGID"));
		             mydbOPCItem.setTagFilterID(rs.getString("TAGFILTERID"));
		             mydbOPCItem.setItemID(rs.getString("DAItemID"));
		             mydbOPCItem.setOPCServerAliasName(rs.getString("Alias"));
		             mydbOPCItem.setHostName(rs.getString("NodeAddress"));
		             mydbOPCItem.setOPCServerName(rs.getString("OPCName"));
		             objTagMonitor.addOpcItem(mydbOPCItem);
			    }
	             // Each row appends exactly one entry to every parallel collection, so index i
	             // refers to the same tag everywhere.
	             objTagMonitor.addSkipValueStatus(rs.getInt("SkipValue"));
	             objTagMonitor.addCalculationPeriodValue(rs.getInt("MovingInterval"), rs.getString("IntervalUnit"));
	             objTagMonitor.addFilterValue(rs.getInt("TagFilterID"));
	             objTagMonitor.addFilterTimer(0.0);
	             objTagMonitor.addFilterFirstTimeValue(1);             
	             // Every tag starts from the same fixed timestamp string until a real reading
	             // replaces it.
	             objTagMonitor.addTagTimestampValue("2010-02-02 12:00:00.999");

	             //for storing logs
	             objTagMonitor.addTagToList(rs.getString("TagAlias"));
	             objTagMonitor.addTagIDToList(rs.getInt("TAGID"));
	             objTagMonitor.addTagPrevValueList("");
	             // Safe only because ClearRunningBuffer and ClearSimpleBuffer above create these
	             // vectors when they are still null.
	             this.FilterRunningBuffer.add(new java.util.Vector()); 
	             this.FilterSimpleBuffer.add(new java.util.Vector());             
	             mydbOPCItem = null;	             
			}//end of while
			
			rs.close();
			rs = null;
			// The listener is started only when at least one tag row exists; an empty profile
			// leaves it stopped after the removal above.
			if (anyTag) {
				objTagMonitor.startListener(this.iFrequency, 0, this,this.sProfileName);
			}
		} catch(SQLException ex) {
			System.out.println("tagsAddition:"+ex.toString());
		}		
	}
	
	public boolean checkExpiry() {
		return this.isExpired;
	}
	
	/**
	 * Reports a change when URL, user name or password differs from the last call, then stores the
	 * current values as the new baseline; the driver name is not compared.
	 */
	public boolean anyUpdateInDatasource() {
		boolean anyChange = false;
		if (this.sURL.compareToIgnoreCase(this.sURLOld) != 0) {
			anyChange =true;
		}
		if (this.sUserName.compareToIgnoreCase(this.sUserNameOld) != 0) {
			anyChange =true;
		}
		// Unlike URL and user name, the password comparison is case-sensitive.
		if (this.sPassword.compareTo(this.sPasswordOld)!= 0) {
			anyChange =true;
		}
		
		this.sURLOld = this.sURL; 
		this.sUserNameOld = this.sUserName; 
		this.sPasswordOld = this.sPassword; 
		return anyChange;
	}
	
	/**
	 * The frequency is only compared when the tag lists match; either difference counts, and the
	 * baseline is updated on every call.
	 */
	public boolean anyUpdateInProfile() {
		boolean anyChange = false;
		if (this.sTagsList.compareToIgnoreCase(this.sTagsListOld)!=0) {
			anyChange = true;
		} else {
			if (this.iFrequency != this.iFrequencyOld) {
				anyChange =true;
			}
		}
		this.iFrequencyOld = this.iFrequency;
		this.sTagsListOld	= this.sTagsList;
		return anyChange;
	}

	/**
	 * Appends to the end of vMemoryBuffer, recreating it if it was set to null, so
	 * getTagInfoFromBuffer returns readings in arrival order.
	 */
	@Override
	public synchronized void setTagInfoToBuffer(String[] tagInfo) {
		if (this.vMemoryBuffer == null) {
			this.vMemoryBuffer = new java.util.Vector();	
		}		
		this.vMemoryBuffer.addElement(tagInfo );
		tagInfo = null; //garbage collection
	}

	/**
	 * Removes and returns the oldest reading, or null when the buffer is missing or empty.
	 */
	@Override
	public synchronized String[] getTagInfoFromBuffer() {
		if (this.vMemoryBuffer == null) {
			return null;
		}
		if (this.vMemoryBuffer.size() == 0) {
			return null;
		}
		return (String[]) this.vMemoryBuffer.remove(0);
	}

	/**
	 * Returns the inner vector itself, not a copy, so changes the caller makes affect the stored
	 * buffer; an index past the end gives null.
	 */
	@Override
	public synchronized java.util.Vector getTagSimpleBufferValue(int idx) {
		if (this.FilterSimpleBuffer == null) {			
			return null;
		}
		if(idx >= this.FilterSimpleBuffer.size()){
			return null;
		}
		return (java.util.Vector) this.FilterSimpleBuffer.elementAt(idx);
	}

	@Override
	public synchronized java.util.Vector getTagRunningBufferValue(int idx) {
		if (this.FilterRunningBuffer == null) {
		 return null;
		}
		if(idx >= this.FilterRunningBuffer.size()){
		 return null;
		}
		return (java.util.Vector) this.FilterRunningBuffer.elementAt(idx);
	}

	/**
	 * Empties every entry stored for that tag, while reSetTagRunningBufferValue removes only the
	 * oldest one.
	 */
	@Override
	public synchronized void reSetTagSimpleBufferValue(int idx) {
		if (this.FilterSimpleBuffer == null || idx >= this.FilterSimpleBuffer.size()) {
		 return ;
		}		
		java.util.Vector v = (java.util.Vector) this.FilterSimpleBuffer.elementAt(idx);
		v.clear();
		this.FilterSimpleBuffer.setElementAt(v,idx);
		v = (java.util.Vector) this.FilterSimpleBuffer.elementAt(idx);
		v = null;
	}

	/**
	 * Drops only the oldest entry of that tag's running vector; an empty or missing vector is left
	 * alone.
	 */
	@Override
	public synchronized void reSetTagRunningBufferValue(int idx) {
		if (this.FilterRunningBuffer == null || idx >= this.FilterRunningBuffer.size()) {
		 return ;
		}		
		java.util.Vector v = (java.util.Vector) this.FilterRunningBuffer.elementAt(idx);
		if (v == null) return;
		if(v.size() ==0) return;
		try{
		 v.removeElementAt(0);
		}catch(Exception ex){
			System.out.println("reSetTagRunningBufferValue:"+ex.getMessage());
		}
		this.FilterRunningBuffer.setElementAt(v,idx);
		v = (java.util.Vector) this.FilterRunningBuffer.elementAt(idx);
		v = null;
	}

	/**
	 * Counts readings still waiting in vMemoryBuffer; run's drain loops wait on the same size
	 * reaching 0.
	 */
	@Override
	public int getBufferSize() {
		if (this.vMemoryBuffer == null) {
			return 0;
		}
		return this.vMemoryBuffer.size();
	}

	@Override
	public int getBufferSizeSimple() {
	 if (this.FilterSimpleBuffer == null) {
		 return 0;
	 }
	 return this.FilterSimpleBuffer.size();
	}

	@Override
	public int getBufferSizeRunning() {
	 if (this.FilterRunningBuffer == null) {
		 return 0;
	 }
	 return this.FilterRunningBuffer.size();
	}

	/**
	 * An index outside the current tag slots is ignored silently, so a reading for a removed tag
	 * is dropped.
	 */
	@Override
	public synchronized void addTagIntoSimpleBuffer(int idx, String[] tagInfo) {
		if (this.FilterSimpleBuffer == null) {
			return ;
		}
		if (idx > -1 && idx < this.FilterSimpleBuffer.size()) {			
			java.util.Vector v  = (java.util.Vector) this.FilterSimpleBuffer.elementAt(idx);
			v.add(tagInfo);
			this.FilterSimpleBuffer.setElementAt(v, idx);
			tagInfo = null;//garbage collection
			v = null;
		}
	 }

	@Override
	public synchronized void addTagIntoRunningBuffer(int idx, String[] tagInfo) {
		if (this.FilterRunningBuffer == null) {
			return ;
		}
		if (idx > -1 && idx < this.FilterRunningBuffer.size()) {
			java.util.Vector v  = (java.util.Vector) this.FilterRunningBuffer.elementAt(idx);
			v.add(tagInfo); 
			this.FilterRunningBuffer.setElementAt(v, idx);
			tagInfo = null; //garbage collection
			v = null;
		}
	 }

	/**
	 * Only sets the flag and removes OPC items; run notices isStop at its next loop check and
	 * performs the rest of the cleanup.
	 */
	public void stopRequest() {
		this.isStop = true;
		
		if (objTagMonitor != null) {
			this.objTagMonitor.removeOPCItemsCollection();
		}
		objTagMonitor =null;		
		LoggerHistory.LogDataToTextFile("Tags Reading Stopping Request:<"+this.sProfileName+">",true);				
	}
	/**
	 * Empties the outer vector in place, or creates it on first use, so that addTagesToListener
	 * can append one slot per tag.
	 */
	private void ClearSimpleBuffer() {
		if (this.FilterSimpleBuffer != null) { 
			this.FilterSimpleBuffer.clear();
		} else {
			this.FilterSimpleBuffer = new java.util.Vector();
		}
		
	}

	private void ClearRunningBuffer() {
		if ( this.FilterRunningBuffer != null) {
			this.FilterRunningBuffer.clear();	
		}else {
			this.FilterRunningBuffer = new java.util.Vector();    
		}
		
	}
}
