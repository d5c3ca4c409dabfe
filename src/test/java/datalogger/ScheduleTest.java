/*
 * Checks which profiles ScheduleMonitor and ProfileMonitor keep running, against one configuration
 * database set up once for the class. The tests run in name order because their profiles stay in
 * the database: test e, for one, waits for profile 1, which test a added.
 */
package datalogger;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScheduleTest extends Fixture
{
	static final String DAY = "yyyy-MM-dd";

	@BeforeClass
	public static void configure() throws Exception
	{
		setUpBase(21095);
		AppConfiguration.ThreadTimeInterval = 1000;
	}

	/** An end date that has passed: the same day of an earlier month of this year on the same weekday, if any. */
	static String passedEndDate()
	{
		Calendar today = Calendar.getInstance(), earlier = Calendar.getInstance();
		// Calendar is lenient, so day 31 set in a 30-day month rolls into the next month, and the
		// day-of-month check rejects such dates. Yesterday is the fallback when no earlier month
		// this year matches.
		for (int month = today.get(Calendar.MONTH) - 1; month >= 0; month--)
		{
			earlier.set(today.get(Calendar.YEAR), month, today.get(Calendar.DAY_OF_MONTH));
			if (earlier.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
					&& earlier.get(Calendar.DAY_OF_WEEK) == today.get(Calendar.DAY_OF_WEEK))
				return new SimpleDateFormat(DAY).format(earlier.getTime());
		}
		return date(Calendar.DATE, -1, DAY);
	}

	@Test
	public void a_onlyProfilesWithinTheirScheduleAreMonitored() throws Exception
	{
		String later = date(Calendar.HOUR_OF_DAY, 1, "HH:mm:ss"), laterStill = date(Calendar.HOUR_OF_DAY, 2, "HH:mm:ss");
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so x % 7 + 1 is the next day: Saturday 7 gives
		// Sunday 1, and Tuesday 3 gives 4.
		int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
		profile(1, "InSchedule");
		// Each of profiles 2 to 6 misses its schedule one way: a time window one to two hours
		// ahead, a start tomorrow, only tomorrow's weekday, status 0, or a passed end date without
		// runForever.
		profile(2, "OutsideWindow", 1, "2020-01-01", null, later, laterStill, 1);
		profile(3, "NotYet", 1, date(Calendar.DATE, 1, DAY), null, "00:00:00", "23:59:59", 1);
		profile(4, "OtherDay", 1, "2020-01-01", null, "00:00:00", "23:59:59", 1, tomorrow);
		profile(5, "Disabled", 0, "2020-01-01", null, "00:00:00", "23:59:59", 1);
		profile(6, "Ended", 1, "2020-01-01", passedEndDate(), "00:00:00", "23:59:59", 0);
		ScheduleMonitor schedule = new ScheduleMonitor();
		assertTrue(logged("Total Active Profiles to log into database=(1).", 10000));
		// After further rounds of checking, the index must still hold only profile 1.
		Thread.sleep(2500);
		assertEquals(Arrays.asList(1), schedule.profilesIndex);
		schedule.stopMonitoring();
		assertTrue(logged("Tags Logging for <InSchedule> Stopped", 10000));
	}

	@Test
	public void b_aProfileMonitorStopsWhenItsProfileLeavesItsSchedule() throws Exception
	{
		profile(8, "Leaving");
		ProfileMonitor monitor = new ProfileMonitor(8, "Leaving");
		assertTrue(logged("Change in Datasource<Leaving>", 10000));
		assertFalse(monitor.checkExpiry());
		// Setting status 0 takes the running profile out of its schedule; the monitor notices this
		// on its own and stops.
		sql("UPDATE datalogconfigurator SET STATUS=0 WHERE DATALOGID=8");
		assertTrue(logged("Tags Logging for <Leaving> Stopped", 10000));
		assertTrue(monitor.checkExpiry());
	}

	@Test
	public void c_theExpiryCheckDecidesWhatAProfileMonitorKeeps() throws Exception
	{
		profile(9, "Expiry");
		tag(9, 90, "E.Direct", 0, 0, 0, "sec");
		tag(9, 91, "E.Max", 1, 0, 1, "hr");
		tag(9, 92, "E.RMax", 6, 0, 1, "hr");
		write("stubs/OpenDA.txt", "E.Direct=1\nE.Max=2\nE.RMax=3\n");
		ProfileMonitor monitor = new ProfileMonitor(9, "Expiry");
		assertTrue(logged("Connection to DA Service is Succeeded<Expiry>", 10000));
		Thread.sleep(1000);
		// The filtered buffers hold the first value, and the direct tag's row reaches the
		// database, only when DateTimePicker.isExpired() is false.
		int kept = DateTimePicker.isExpired() ? 0 : 1;
		assertEquals(kept, monitor.getTagSimpleBufferValue(monitor.objTagMonitor.getTagPosInList("E.Max")).size());
		assertEquals(kept, monitor.getTagRunningBufferValue(monitor.objTagMonitor.getTagPosInList("E.RMax")).size());
		assertEquals(kept == 1, rows("Expiry").stream().anyMatch(row -> row.startsWith("90|1|192|")));
		monitor.stopRequest();
	}

	@Test
	public void d_aFailedOpenDaConnectionIsReportedOnceUntilItSucceeds() throws Exception
	{
		profile(10, "NoDA");
		tag(10, 100, "N.Level", 0, 0, 0, "sec");
		// The stub client can't connect without its values file. Each retry logs a failure, while
		// the per-profile failure line must appear only once.
		new java.io.File(root, "stubs/OpenDA.txt").delete();
		new ProfileMonitor(10, "NoDA");
		assertTrue(logged("Connection to DA Service failed<NoDA>", 10000));
		assertTrue(waitFor(() -> java.util.Collections.frequency(log, "Connection to Open DA failed.") >= 3, 10000));
		assertEquals(1, java.util.Collections.frequency(log, "Connection to DA Service failed<NoDA>"));
		write("stubs/OpenDA.txt", "N.Level=4\n");
		assertTrue(logged("Connection to DA Service is Succeeded<NoDA>", 10000));
	}

	@Test
	public void e_theScheduleGoesOnAfterTheDatabaseDropsItsConnections() throws Exception
	{
		ScheduleMonitor schedule = new ScheduleMonitor();
		assertTrue(waitFor(() -> schedule.profilesIndex.contains(1), 10000));
		// Profile 12 is added after the server has killed the schedule's connections, so seeing it
		// picked up proves the schedule reconnects.
		dropConnections(CONFIG_DB);
		profile(12, "Later");
		assertTrue(waitFor(() -> schedule.profilesIndex.contains(12), 15000));
		schedule.stopMonitoring();
	}

	@Test
	public void f_beforeReadsTheDateInTheGivenFormat()
	{
		assertTrue(DateTimePicker.before(new java.util.Date(0), "2030-01-01", DAY));
		assertTrue(DateTimePicker.before("2999-01-01", DAY));
	}
}
