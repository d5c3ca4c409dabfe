/*
 * Checks how the service copes with settings it can't use: an OpenControl.txt without host or
 * DataLoggerPort, and a database port where no server listens.
 */
package datalogger;

import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest extends Fixture
{
	@Test
	public void aMissingKeyLeavesTheSettingsUnread() throws Exception
	{
		setUpBase(21094);
		write("OpenControl.txt", "DataLoggerIP=127.0.0.1\nrdbms=mysql\nport=3306\nuser=datalogger\npassword=datalogger\n"
				+ "driver=com.mysql.jdbc.Driver\ndatabasename=" + CONFIG_DB + "\nrdbmsno=2\n");
		// With host missing, neither the asked-for keys nor a database statement can be had, and
		// the missing key is logged as HOST.
		assertNull(AppConfiguration.loadProperties(new String[] { "DataLoggerIP", "DataLoggerPort" }));
		assertFalse(new DBConnection().createPreparedStatements("SELECT 1"));
		assertTrue(log.contains("Property missing: HOST"));
	}

	@Test
	public void aDatabaseThatIsDownIsReportedBySchedule() throws Exception
	{
		setUpBase(21093);
		// Port 1 has no database listening, so the schedule reports the database as down.
		write("OpenControl.txt", "DataLoggerIP=127.0.0.1\nDataLoggerPort=21093\nrdbms=mysql\nhost=127.0.0.1\nport=1\n"
				+ "user=datalogger\npassword=datalogger\ndriver=com.mysql.jdbc.Driver\ndatabasename=" + CONFIG_DB + "\nrdbmsno=2\n");
		ScheduleMonitor schedule = new ScheduleMonitor();
		assertTrue(logged("Please Verify that Database Service is running.", 10000));
		schedule.stopMonitoring();
		assertTrue(log.stream().anyMatch(line -> line.contains("Can't make connection with jdbc:mysql://127.0.0.1:1/")));
	}
}
