/*
 * Tests how TagMonitor turns received item values into logged ones. configure builds one profile
 * of twelve tags, lets a RemoteProfileMonitor load it, then starts listening on that monitor's
 * TagMonitor. Each test feeds values through Fixture.receive, calls performFiltering and reads
 * what landed in the monitor's log buffer. All tests share this one monitor, so emptyBuffers
 * clears it before each test. The last test runs a second profile on its own monitor.
 */
package datalogger;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TagMonitor's routing and filters, with the RemoteProfileMonitor that configured it from the
 * database as its SimpleProfileMonitor; and the local timer of a running RemoteProfileMonitor.
 */
public class FilterTest extends Fixture
{
	/**
	 * Of these, "" is unusable and "100" is sent with quality 0, leaving 2,4,4,4,5,5,7,9. That
	 * gives max 9, min 2 and mean 40/8 = 5. The squared distances 9+1+1+1+0+0+4+16 = 32, over 8,
	 * give variance 4 and deviation 2, the values the simple-filter test expects.
	 */
	static final String[] SAMPLES = { "2", "4", "4", "", "4", "5", "100", "5", "7", "9" };
	static RemoteProfileMonitor monitor;
	static TagMonitor tags;

	@BeforeClass
	public static void configure() throws Exception
	{
		setUpBase(21096);
		profile(5, "Filters");
		// Each row is tag ID, alias (also the item ID), filter class, skip value, calculation
		// interval and its unit; tags 21 and 22 are both reached by the item "M".
		String[][] rows = { { "11", "F.Max", "1", "0", "2", "min" }, { "12", "F.Min", "2", "0", "1", "hr" },
				{ "13", "F.Avg", "3", "0", "1", "day" }, { "14", "F.Dev", "4", "0", "1", "week" },
				{ "15", "F.Var", "5", "0", "1", "month" }, { "16", "F.RMax", "6", "0", "1", "year" },
				{ "17", "F.RMin", "7", "0", "5", "SEC" }, { "18", "F.RAvg", "8", "0", "1", "fortnight" },
				{ "19", "F.Skip", "1", "1", "1", "sec" }, { "20", "F.Direct", "0", "0", "0", "sec" },
				{ "21", "M_@@_1", "0", "0", "0", "sec" }, { "22", "M_@@_2", "0", "0", "0", "sec" } };
		for (String[] row : rows)
			tag(5, Integer.parseInt(row[0]), row[1], Integer.parseInt(row[2]), Integer.parseInt(row[3]),
					Integer.parseInt(row[4]), row[5]);
		monitor = new RemoteProfileMonitor("Filters", 1);
		// The monitor was given 1 ms; waiting for Main.stoppedProfileCounter to reach 1 makes sure
		// its own run has ended before the test listens on its TagMonitor.
		assertTrue(waitFor(() -> Main.stoppedProfileCounter == 1, 10000));
		tags = monitor.objTagMonitor;
		tags.startListener(500, 0, monitor, "Filters");
	}

	@Before
	public void emptyBuffers()
	{
		while (monitor.getTagInfoFromBuffer() != null);
		// Clearing every tag's buffers keeps values from an earlier test out of the next result,
		// whatever order the tests run in.
		for (int i = 0; i < monitor.getBufferSizeSimple(); i++)
		{
			monitor.reSetTagSimpleBufferValue(i);
			monitor.getTagRunningBufferValue(i).clear();
		}
	}

	static int index(String alias)
	{
		return tags.getTagPosInList(alias);
	}

	static void receiveSamples(String alias)
	{
		for (String sample : SAMPLES)
			receive(tags, alias, sample, sample.equals("100") ? 0 : 192);
	}

	/** Filters the tag, which must answer 1, and returns the value it logged, or null. */
	static String filter(String alias)
	{
		// performFiltering answers 1 when it filtered and -1 when a value fails to parse; field 2
		// of the logged row is the value.
		assertEquals(1, tags.performFiltering(index(alias)));
		String[] logged = monitor.getTagInfoFromBuffer();
		return logged == null ? null : logged[2];
	}

	@Test
	public void simpleFiltersReduceTheUsableSamplesOfTheirPeriod()
	{
		String[][] expected = { { "F.Max", "9.0" }, { "F.Min", "2.0" }, { "F.Avg", "5.0" }, { "F.Dev", "2.0" }, { "F.Var", "4.0" } };
		for (String[] filter : expected)
		{
			receiveSamples(filter[0]);
			int i = index(filter[0]);
			assertEquals(1, tags.performFiltering(i));
			String[] logged = monitor.getTagInfoFromBuffer();
			assertEquals(filter[0], filter[1], logged[2]);
			assertEquals("192", logged[3]);
			assertEquals(String.valueOf(tags.getTagIDFromList(i)), logged[0]);
			assertEquals(tags.getTagTimestampValue(i), logged[5]);
			assertEquals(0, monitor.getTagSimpleBufferValue(i).size());
		}
		// A fresh period of 1 and 3 has mean 2 and squared distances 1+1, so the variance is 2/2 =
		// 1.0: it divides by the sample count.
		receive(tags, "F.Var", "1", 192);
		receive(tags, "F.Var", "3", 192);
		assertEquals("1.0", filter("F.Var"));
	}

	@Test
	public void filtersGiveAnEmptyValueWithoutUsableSamplesAndFailOnAValueThatDoesNotParse()
	{
		receive(tags, "F.Max", "", 192);
		receive(tags, "F.Max", "3", 0);
		assertEquals("", filter("F.Max"));
		receive(tags, "F.Var", "7", 0);
		assertEquals("", filter("F.Var"));
		for (String alias : new String[] { "F.Min", "F.Var", "F.RAvg" })
		{
			receive(tags, alias, "abc", 192);
			assertEquals(alias, -1, tags.performFiltering(index(alias)));
			assertNull(monitor.getTagInfoFromBuffer());
		}
	}

	@Test
	public void runningFiltersDropOnlyTheirOldestSample()
	{
		// Each tag gets 3, 8, 5, so the first filter sees all three (max 8, min 3, mean 16/3).
		// Only the oldest, 3, is dropped, and the second filter sees 8 and 5 (max 8, min 5, mean
		// 6.5).
		String[][] expected = { { "F.RMax", "8.0", "8.0" }, { "F.RMin", "3.0", "5.0" }, { "F.RAvg", "5.3333", "6.5" } };
		for (String[] filter : expected)
		{
			for (String sample : new String[] { "3", "8", "5" })
				receive(tags, filter[0], sample, 192);
			assertEquals(filter[1], filter(filter[0]));
			assertEquals(2, monitor.getTagRunningBufferValue(index(filter[0])).size());
			assertEquals(filter[2], filter(filter[0]));
		}
	}

	@Test
	public void skipValueSuppressesARepeatedResult()
	{
		// F.Skip has skip value 1: a result equal to the last logged one is not logged again,
		// while the new value 6 is.
		receive(tags, "F.Skip", "5", 192);
		assertEquals("5.0", filter("F.Skip"));
		receive(tags, "F.Skip", "5", 192);
		assertNull(filter("F.Skip"));
		receive(tags, "F.Skip", "6", 192);
		assertEquals("6.0", filter("F.Skip"));
	}

	@Test
	public void receivedItemsAreRoutedByFilterClass()
	{
		// Filter class 0 logs on receipt, and a repeated unchanged value logs nothing; filtered
		// tags only buffer until performFiltering runs.
		receive(tags, "F.Direct", "1", 192);
		String[] logged = monitor.getTagInfoFromBuffer();
		assertEquals("20", logged[0]);
		assertEquals("1", logged[2]);
		receive(tags, "F.Direct", "1", 192);
		assertNull(monitor.getTagInfoFromBuffer());

		receive(tags, "F.Max", "4", 192);
		receive(tags, "F.RMax", "4", 192);
		assertNull(monitor.getTagInfoFromBuffer());
		assertEquals(1, monitor.getTagSimpleBufferValue(index("F.Max")).size());
		assertEquals(1, monitor.getTagRunningBufferValue(index("F.RMax")).size());

		receive(tags, "M", "3", 192);
		assertEquals("21", monitor.getTagInfoFromBuffer()[0]);
		assertEquals("22", monitor.getTagInfoFromBuffer()[0]);
	}

	@Test
	public void calculationPeriodsAreHeldInSeconds()
	{
		String[] aliases = { "F.Max", "F.Min", "F.Avg", "F.Dev", "F.Var", "F.RMax", "F.RMin", "F.RAvg" };
		// Each period is interval times unit, in seconds: 2 min = 120, a month as 30 days =
		// 2592000 and a year as 365 days = 31536000. The upper-case SEC is read as seconds, and
		// the unknown fortnight gives 0.
		double[] seconds = { 120, 3600, 86400, 604800, 2592000, 31536000, 5, 0 };
		for (int i = 0; i < aliases.length; i++)
			assertEquals(aliases[i], seconds[i], tags.getCalculationPeriodValue(index(aliases[i])), 0);
	}

	@Test
	public void nonFilterTimerLogsTheLastValueAgainWithItsTimestampMovedOn() throws Exception
	{
		profile(6, "Timer");
		tag(6, 30, "T.Level", 0, 0, 0, "sec");
		// The stub client reports T.Level only once, when it first reads 5, so every row past the
		// first comes from the monitor's timer relogging the last value.
		write("stubs/OpenDA.txt", "T.Level=5\n");
		new RemoteProfileMonitor("Timer", 4000);
		assertTrue(logged("Tags Logging for <Timer> Stopped", 15000));
		List<String> rows = rows("Timer");
		assertTrue(rows.toString(), rows.size() >= 3);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < rows.size(); i++)
		{
			String[] row = rows.get(i).split("\\|");
			assertEquals("30|5|192", row[0] + "|" + row[1] + "|" + row[2]);
			long moved = format.parse(row[3]).getTime() - format.parse(rows.get(0).split("\\|")[3]).getTime();
			// Row i must be stamped exactly i seconds after the first, matching the profile's
			// frequency of one second.
			assertEquals(rows.toString(), i * 1000L, moved);
		}
	}
}
