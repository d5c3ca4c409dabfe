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
		assertNull(AppConfiguration.loadProperties(new String[] { "DataLoggerIP", "DataLoggerPort" }));
		assertFalse(new DBConnection().createPreparedStatements("SELECT 1"));
		assertTrue(log.contains("Property missing: HOST"));
	}
}
