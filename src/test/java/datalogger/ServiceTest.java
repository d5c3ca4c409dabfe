/*
 * Runs the whole service through Main.main, then drives it over RMI as a client would. The tests
 * run in name order and build on each other: t4, t5 and t6 each expect one more "Stopped" line for
 * Boiler than the test before. t6 shuts the service down.
 */
package datalogger;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The service started as a program, and called over RMI as another program calls it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceTest extends Fixture
{
	static final int PORT = 21099;
	static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	static final String STOPPED = "Tags Logging for <Boiler> Stopped";
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static String missingConfiguration;
	static LoggerRMIInterface service;

	@BeforeClass
	public static void start() throws Exception
	{
		// Before the base is set up, a LoggerServer made over an empty folder fails, and its
		// message is kept for t1.
		Main.commandLineArgs = new String[] { Files.createTempDirectory("empty") + "/" };
		try
		{
			new LoggerServer();
		}
		catch (RemoteException ex)
		{
			missingConfiguration = ex.getMessage();
		}
		String base = setUpBase(PORT);
		profile(1, "Boiler");
		tag(1, 1, "Boiler.Temperature", 0, 0, 0, "sec");
		tag(1, 2, "Boiler.Pressure", 3, 0, 1, "sec");
		// Pump ends next month and does not run forever, so it is still within its schedule and t3
		// counts two active profiles.
		profile(2, "Pump", 1, "2020-01-01", date(Calendar.MONTH, 1, "yyyy-MM-dd"), "00:00:00", "23:59:59", 0);
		tag(2, 3, "Pump.Flow", 0, 0, 0, "sec");
		write("stubs/OpenDA.txt", "Boiler.Temperature=71.5\nBoiler.Pressure=2.4\nPump.Flow=12\n");
		AppConfiguration.ThreadTimeInterval = 1000;
		final PrintStream console = System.out;
		// Everything the service prints to System.out is copied into out while still reaching the
		// console, so t2 can find the running totals.
		System.setOut(new PrintStream(new OutputStream()
		{
			public synchronized void write(byte[] b, int off, int len) { console.write(b, off, len); out.write(b, off, len); }
			public synchronized void write(int b) { console.write(b); out.write(b); }
		}, true));
		Main.main(new String[] { base });
		service = (LoggerRMIInterface) Naming.lookup("rmi://127.0.0.1:" + PORT + "/DataLoggerService");
	}

	@Test
	public void t1_startsAndListsProfilesOverRmi() throws Exception
	{
		assertEquals("RMI Configuration is missing. Please verify and restart the service.", missingConfiguration);
		assertTrue(log.contains("STARTED DATA LOGGER SERVICE"));
		assertArrayEquals(new String[] { "Boiler", "Pump" }, service.getAllProfiles());
	}

	@Test
	public void t2_printsRunningTotals() throws Exception
	{
		assertTrue(waitFor(() -> out.toString().contains("Total Values Read:")
				&& out.toString().contains("Total Values Logged:") && out.toString().contains("Total Values by Local:"), 6000));
	}

	@Test
	public void t3_countsAndMonitorsScheduledProfiles() throws Exception
	{
		assertTrue(logged("Total Active Profiles to log into database=(2).", 15000));
		assertTrue(logged("Connection to DA Service is Succeeded<Boiler>", 15000));
		assertTrue(logged("Connection to DA Service is Succeeded<Pump>", 15000));
	}

	@Test
	public void t4_monitorsForADuration() throws Exception
	{
		assertEquals("Profile with Requested name is missing.", service.startProfileMonitoring("Nobody", 1000));
		// An unknown profile is answered with a message, a started one with an empty string.
		assertEquals("", service.startProfileMonitoring("Boiler", 2500));
		assertTrue(logged(STOPPED, 15000));
		assertTrue(rows("Boiler").stream().anyMatch(row -> row.startsWith("1|71.5|192|")));
		// Pressure is averaged over one second, and the average of a constant 2.4 stays 2.4.
		assertTrue(rows("Boiler").stream().anyMatch(row -> row.startsWith("2|2.4|192|")));
	}

	@Test
	public void t5_monitorsForAWindow() throws Exception
	{
		int before = rows("Boiler").size();
		// The window began a minute ago and ends three seconds from now, so monitoring starts at
		// once and stops shortly.
		String start = date(Calendar.MINUTE, -1, FORMAT), end = date(Calendar.SECOND, 3, FORMAT);
		assertEquals("Profile with Requested name is missing.", service.startProfileMonitoring("Nobody", start, end));
		// A start that does not parse is answered with the parser's message.
		assertEquals("Unparseable date: \"soon\"", service.startProfileMonitoring("Boiler", "soon", end));
		assertEquals("", service.startProfileMonitoring("Boiler", start, end));
		assertTrue(waitFor(() -> Collections.frequency(log, STOPPED) == 2, 15000));
		assertTrue(rows("Boiler").size() > before);
	}

	@Test
	public void t6_stopsAfterRmiMonitorings() throws Exception
	{
		assertEquals("", service.startProfileMonitoring("Boiler", 500));
		assertTrue(waitFor(() -> Collections.frequency(log, STOPPED) == 3, 15000));
		// Shutdown runs on its own thread so the test can bound it at 30 seconds and fail instead
		// of hanging.
		Thread shutdown = new Thread(Main::shutdown);
		shutdown.start();
		shutdown.join(30000);
		assertFalse(shutdown.isAlive());
		assertTrue(log.contains("STOPPED DATA LOGGER SERVICE"));
	}
}
