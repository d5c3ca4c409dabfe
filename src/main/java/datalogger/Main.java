/*
 * Starts the data logger service. It copies the arguments, loads the log4j configuration,
 * registers the RMI server, and then starts the schedule monitor and a console counter thread. A
 * shutdown hook, registered first, stops monitoring, waits until the stopped profiles reach the
 * total, and logs the final counters.
 */
package datalogger;

import org.apache.log4j.xml.DOMConfigurator;

public class Main
{
	/**
	 * Compared in shutdown, which waits while fewer profiles have stopped than have been counted;
	 * startService resets the total to 0.
	 */
	public static volatile int stoppedProfileCounter = 0;
	public static volatile int totalProfileCounter = 0;
	/**
	 * Element 0 is the path prefix for logging.xml and the log folder. With no arguments it is the
	 * empty string, so those paths resolve against the working directory.
	 */
	public static String []commandLineArgs;
	
	private static boolean IsDebugMode = false;
	
	private static ScheduleMonitor sm=null;
	private static Thread counterThread;
	private static boolean counterStop;
	
	private static void startRecordCounterThread()
	{
		// Prints the three static counters every five seconds until shutdown sets counterStop. An
		// interruption only prints its stack trace, and the loop goes on.
		counterThread = new Thread("Record_Counter")
		{
			public void run()
			{
				counterStop = false;
				while(!counterStop)
				{
					try
					{
						System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
						System.out.println("Total Values Read:"+TagMonitor.myCounter);
						System.out.println("Total Values Logged:"+TagsLogger.myCounter);
						System.out.println("Total Values by Local:"+LocalTimer.myCounter);
						System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
						
						Thread.sleep(5000);
					}
					catch(InterruptedException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		};
		
		counterThread.start();
	}
	
	public static void main(String [] args) 
	{	
        // Registered before anything else, so even the System.exit(1) below runs shutdown. At that
        // point sm is null and both counters are 0, so the wait loop is skipped.
        Runtime.getRuntime().addShutdownHook( new Thread()
        {
            public void run()
            {
                shutdown();
            }
        });
		
		if(args.length>0)
		{
			commandLineArgs = new String[args.length];
			
			for(int i=0; i<args.length; i++)
			{
				commandLineArgs[i] = args[i];
			}
		}
		else
		{
			commandLineArgs = new String[1];
			commandLineArgs[0]="";
		}
		
		try
		{
			// logging.xml is re-read every 10000 ms, so logging changes take effect without a
			// restart.
			DOMConfigurator.configureAndWatch(commandLineArgs[0]+"../logging.xml",10000);
			new LoggerServer();
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
			System.exit(1);
		}
		
		startListener();
		
		// In debug mode startListener shows a window instead of starting the service, and no
		// counter thread is started.
		if(!IsDebugMode)
		{
			startRecordCounterThread();
		}
	}
	
	public static void startListener()
	{
		try
		{
			if(IsDebugMode)
			{
				ServiceStarter s = new ServiceStarter();
				s.setBounds(0, 0, 300, 130);
				s.setVisible(true);
			}
			else
			{
				startService();
			}
		}
		catch(Exception e)
		{
				System.out.println("Error service...");
		}
	}
	
	public static void startService()
	{
		try
		{
           LoggerHistory.LogDataToTextFile("############################################################", false);
           LoggerHistory.LogDataToTextFile("STARTED DATA LOGGER SERVICE", true);
           LoggerHistory.LogDataToTextFile("############################################################", false);
           
           totalProfileCounter = 0;
			
           sm = new ScheduleMonitor();
		}
		catch(Exception e)
		{
			System.out.println("Error Starting service:"+e.getMessage());
            LoggerHistory.LogDataToTextFile("Start Service:"+e.getMessage(), true);
		}
	}
	
	public static void shutdown()
	{
		try
		{
			LoggerHistory.LogDataToTextFile("Shutdown Request", true);
			
			// Monitoring is stopped before the wait below begins, so that profiles can finish
			// while shutdown counts them.
			if(sm!=null)sm.stopMonitoring();
			sm=null;
			
			boolean waitPrint=false;
			
			// Blocks, checking once per second, until at least as many profiles have reported
			// stopping as are counted.
			while(stoppedProfileCounter < totalProfileCounter)
			{
				Thread.sleep(1000);
				if(!waitPrint)
				{
					waitPrint=true;
					System.out.println("Wait Shutdown..." );
					LoggerHistory.LogDataToTextFile("Waiting for Shutdown...", true);
				}
			}
			
			counterStop=true;
			
			LoggerHistory.LogDataToTextFile("Shutdown", true);
			LoggerHistory.LogDataToTextFile("Total Values Read:"+TagMonitor.myCounter, true);
			LoggerHistory.LogDataToTextFile("Total Values Logged:"+TagsLogger.myCounter, true);
			LoggerHistory.LogDataToTextFile("Total Values by Local:"+LocalTimer.myCounter, true);

			LoggerHistory.LogDataToTextFile("============================================================", false);
	        LoggerHistory.LogDataToTextFile("STOPPED DATA LOGGER SERVICE", true);
	        LoggerHistory.LogDataToTextFile("============================================================", false);
		}
		catch(Exception e)
		{
            System.out.println("Stopping Service::"+e.toString());
            e.printStackTrace();
		}
	}
}
