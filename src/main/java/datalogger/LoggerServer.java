package datalogger;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LoggerServer extends UnicastRemoteObject implements LoggerRMIInterface
{		
	public String ErrorString;
	/**
	 * Reads host and port from configuration, starts an RMI registry on that port inside this JVM,
	 * then binds itself. createRegistry fails if the port is already in use.
	 */
	public LoggerServer() throws RemoteException, MalformedURLException
	{
	    String rmiURL;
	    String thisIP,thisPort;
	    String[] propValues=null,propList=null;
	    
		try
		{
			propList = new String[2];
			
			propList[0] = "DataLoggerIP";
			propList[1] = "DataLoggerPort";
			
			propValues = AppConfiguration.loadProperties(propList);
			
			if(propValues==null)
			{
				throw new java.rmi.RemoteException("RMI Configuration is missing. Please verify and restart the service.");
			}
			
			thisIP = propValues[0];
		    
			thisPort = propValues[1];

			rmiURL = "rmi://" + thisIP + ":" +thisPort + "/DataLoggerService";
		}
		catch (java.rmi.RemoteException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			// Any other failure above is reported with this one message.
			propList=null;
			propValues=null;
			throw new java.rmi.RemoteException("can't get inet address.");
		}	
		LocateRegistry.createRegistry(Integer.parseInt(thisPort));
		Naming.rebind(rmiURL, this);
		
		propList=null;
		propValues=null;
	}
	
	/**
	 * Returns an empty string on success, otherwise the exception message, which may be null.
	 */
	public String startProfileMonitoring(String inProfileName,int inDuration) throws RemoteException
	{	
		String ErrorString;
		try
		{	
			ErrorString="";
			new RemoteProfileMonitor(inProfileName,inDuration);
		}
		catch(Exception ex)
		{
			ErrorString = ex.getMessage();
		}
		return ErrorString;
	}
	
	/**
	 * Monitors the profile from StartDateTime until EndDateTime, both "yyyy-MM-dd HH:mm:ss". A start
	 * that has passed starts at once; a later one is set off at StartDateTime, and a failure then
	 * goes to the log.
	 */
	public String startProfileMonitoring(String ProfileName, String StartDateTime,String EndDateTime) throws RemoteException
	{
		String ErrorString;
		try
		{
			ErrorString="";
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final Date start = df.parse(StartDateTime);
			final Date end = df.parse(EndDateTime);
			if(!start.after(new Date()))
			{
				new RemoteProfileMonitor(ProfileName,(int)(end.getTime()-System.currentTimeMillis()));
			}
			else
			{
				final Timer timer = new Timer("w_" + ProfileName, true);
				timer.schedule(new TimerTask()
				{
					public void run()
					{
						try
						{
							new RemoteProfileMonitor(ProfileName,(int)(end.getTime()-System.currentTimeMillis()));
						}
						catch(Exception ex)
						{
							LoggerHistory.LogDataToTextFile("Profile Monitoring<" + ProfileName + ">:" + ex.getMessage(), true);
						}
						timer.cancel();
					}
				}, start);
			}
		}
		catch(Exception ex)
		{
			ErrorString = ex.getMessage();
		}
		return ErrorString;
	}
	
	/**
	 * Returns null on any query failure, and the connection is closed on every path. The array is
	 * sized from the first count, so slots stay null if fewer aliases come back, and aliases past
	 * the count are left out.
	 */
	public String[] getAllProfiles() throws RemoteException
	{
		DBConnection dbObject = new DBConnection();
		String Profiles[]=null;
		ResultSet rSet=null;
		int pos;
		String query=null;
		try
		{
			query = "SELECT count(DATALOGID)as cnt FROM datalogconfigurator";
			if(dbObject.createPreparedStatements(query))
			{
				rSet = dbObject.getResults();
				if(rSet==null)
				{
					return null;
				}
				if(rSet.next()==false)
				{
					return null;
				}
				
				Profiles = new String[rSet.getInt("cnt")];
				
				query = "SELECT Alias FROM datalogconfigurator order by alias";
				if(dbObject.createPreparedStatements(query))
				{
					rSet = dbObject.getResults();
					if(rSet==null)
					{
						return null;
					}
					
					pos=0;
					while(pos<Profiles.length && rSet.next())
					{
						Profiles[pos++] = rSet.getString("Alias");
					}
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}catch(SQLException ex){
			return null;
		}finally 
		{
			dbObject.closeConnection();
			dbObject=null;
			query=null;
		}
		return Profiles;
	}
}
