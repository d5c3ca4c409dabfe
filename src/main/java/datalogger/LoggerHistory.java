/*
 * Writes service log messages. LogDataToTextFile passes them to the log4j logger
 * "opencontrol.datalogger". xLogDataToTextFile, synchronized, appends them to a daily text file
 * under the log folder of the base path in Main.commandLineArgs[0].
 */
package datalogger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class LoggerHistory  
{
	/**
	 * withTimeStamp has no effect here; the log4j configuration sets the layout.
	 */
	public static void LogDataToTextFile(String log, boolean withTimeStamp)
	{
		Logger datalogger  = Logger.getLogger("opencontrol.datalogger");
		datalogger.info(log);
	}
	public synchronized static void xLogDataToTextFile(String log, boolean withTimeStamp)
	{
		FileWriter fw=null;
		PrintWriter pw=null;
		String DATEFor=null,DateTime=null,FileName=null;
		Calendar cal=null;
		SimpleDateFormat dateOnly=null,dateTimeOnly=null;
		
		try
		{
			DATEFor = "yyyy MMM dd";
			DateTime = "yyyy-MM-dd HH:mm:ss";
			
			cal = Calendar.getInstance();
			dateOnly = new SimpleDateFormat(DATEFor);
			dateTimeOnly = new SimpleDateFormat(DateTime);
			
			// One file per day, named from the "yyyy MMM dd" form of the current date and opened
			// for appending.
			FileName = Main.commandLineArgs[0] + "log/" + "DataLogger" + "." + dateOnly.format(cal.getTime()) + ".txt";
	
			fw = new FileWriter(FileName, true);
			pw = new PrintWriter(fw);
			if(withTimeStamp)
			{
				pw.print("[" + dateTimeOnly.format(cal.getTime()) + "] ");
			}
			pw.println(log);
			pw.close();
		}
		catch(IOException ex)
		{}
		pw=null;
		fw=null;
		DATEFor=null;
		DateTime=null;
		FileName=null;
		cal=null;
		dateOnly=null;
		dateTimeOnly=null;
		log=null;
	}
}
