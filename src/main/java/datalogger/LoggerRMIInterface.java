/*
 * Remote contract through which clients start monitoring a profile, for a duration or between two
 * times, and list profile names.
 */
package datalogger;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface LoggerRMIInterface extends Remote 
{
	public String startProfileMonitoring(String inProfileName,int inDuration) throws RemoteException;
	public String startProfileMonitoring(String ProfileName, String StartDateTime,String EndDateTime) throws RemoteException;
	public String []getAllProfiles() throws RemoteException;
}
