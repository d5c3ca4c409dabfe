package datalogger;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class TagsLoggerTest extends Fixture
{
	@Test
	public void job5_bufferedValuesLandInTheProfilesTableOfTheMonth() throws Exception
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
		monitor.setTagInfoToBuffer(new String[] { "7", "0", "42.5", "192", "1", stamp });
		monitor.setTagInfoToBuffer(new String[] { "8", "3", "-1.25", "0", "1", stamp });
		assertTrue(waitFor(() -> rows("Boiler").size() == 2, 10000));
		String time = new SimpleDateFormat("yyyy-MM-dd").format(read.getTime()) + " 21:15:42|0.123";
		assertEquals(Arrays.asList("7|42.5|192|" + time, "8|-1.25|0|" + time), rows("Boiler"));
	}
}
