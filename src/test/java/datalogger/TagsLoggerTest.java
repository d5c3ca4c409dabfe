/*
 * Checks that rows put in a RemoteProfileMonitor's buffer end up in the profile's table for the
 * month in the values database. Logging must also survive a lost connection and a bad row, and
 * DatabaseWrapper must answer false to a failed query.
 */
package datalogger;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class TagsLoggerTest extends Fixture
{
	@Test
	public void bufferedValuesLandInTheProfilesTableOfTheMonth() throws Exception
	{
		setUpBase(21097);
		profile(1, "Boiler");
		RemoteProfileMonitor monitor = new RemoteProfileMonitor("Boiler", 3000);
		Calendar read = Calendar.getInstance();
		read.set(Calendar.HOUR_OF_DAY, 21);
		read.set(Calendar.MINUTE, 15);
		read.set(Calendar.SECOND, 42);
		read.set(Calendar.MILLISECOND, 123);
		String stamp = DateTimePicker.getDateInString(read.getTime());
		// Fields 0, 2, 3 and 5 of a buffered row are tag ID, value, quality and timestamp; a text
		// value such as "open" is stored as it is.
		monitor.setTagInfoToBuffer(new String[] { "7", "0", "42.5", "192", "1", stamp });
		monitor.setTagInfoToBuffer(new String[] { "8", "3", "-1.25", "0", "1", stamp });
		monitor.setTagInfoToBuffer(new String[] { "9", "0", "open", "192", "1", stamp });
		assertTrue(waitFor(() -> rows("Boiler").size() == 3, 10000));
		// The read time 21:15:42.123 is split into a TimeStamp to the second and a MilliSecond of
		// 0.123.
		String time = new SimpleDateFormat("yyyy-MM-dd").format(read.getTime()) + " 21:15:42|0.123";
		assertEquals(Arrays.asList("7|42.5|192|" + time, "8|-1.25|0|" + time, "9|open|192|" + time), rows("Boiler"));
	}

	@Test
	public void loggingGoesOnAfterALostConnectionAndARowThatCantBeRead() throws Exception
	{
		setUpBase(21092);
		profile(2, "Pump");
		RemoteProfileMonitor monitor = new RemoteProfileMonitor("Pump", 20000);
		String stamp = DateTimePicker.getDateInString(null);
		monitor.setTagInfoToBuffer(new String[] { "1", "0", "1", "192", "2", stamp });
		assertTrue(waitFor(() -> rows("Pump").size() == 1, 10000));
		// The server kills the logger's connection. The next row's stamp is in another form and is
		// not stored, yet the row after it is.
		dropConnections(VALUES_DB);
		monitor.setTagInfoToBuffer(new String[] { "2", "0", "2", "192", "2", "17.12.2026 21:15:42" });
		monitor.setTagInfoToBuffer(new String[] { "3", "0", "3", "192", "2", stamp });
		assertTrue(waitFor(() -> rows("Pump").size() == 2, 10000));
		assertTrue(rows("Pump").get(1).startsWith("3|3|192|"));
	}

	@Test
	public void aFailedQueryIsAnsweredFalseAndItsConnectionClosed() throws Exception
	{
		setUpBase(21091);
		assertFalse(new DatabaseWrapper("jdbc:mysql://127.0.0.1:1/none", "datalogger", "datalogger",
				"com.mysql.jdbc.Driver").executeQuery("SELECT 1"));
		DatabaseWrapper wrapper = new DatabaseWrapper("jdbc:mysql://127.0.0.1:3306/" + VALUES_DB, "datalogger",
				"datalogger", "com.mysql.jdbc.Driver");
		Field field = DatabaseWrapper.class.getDeclaredField("connection");
		field.setAccessible(true);
		Connection connection = (Connection) field.get(wrapper);
		// The failing call must also close the connection, which is read by reflection from the
		// private field.
		assertFalse(wrapper.executeQuery("CALL", "Any"));
		assertTrue(connection.isClosed());
	}
}
