package datalogger;

import bis.opencontrol.opcconnector.MyOPCItem;
import bis.scada.opendaclient.ItemDataReciveEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Test helper: a base folder whose ../OpenControl.txt and ../stubs/OpenDA.txt belong to the test,
 * a configuration database and a values database of the test's own, loaded from db/schema.sql, and
 * the service's log lines.
 */
public class Fixture
{
	static final String CONFIG_DB = "datalogger_test";
	static final String VALUES_DB = "datalogger_test_values";
	static final List<String> log = new Vector<String>();
	static File root;

	static
	{
		Logger.getLogger("opencontrol.datalogger").addAppender(new AppenderSkeleton()
		{
			protected void append(LoggingEvent event) { log.add(String.valueOf(event.getMessage())); }
			public void close() {}
			public boolean requiresLayout() { return false; }
		});
	}

	/** Makes the test's folder and databases, points Main.commandLineArgs at it and returns the base. */
	static String setUpBase(int rmiPort) throws Exception
	{
		root = Files.createTempDirectory("datalogger").toFile();
		new File(root, "base").mkdirs();
		new File(root, "stubs").mkdirs();
		write("OpenControl.txt", "DataLoggerIP=127.0.0.1\nDataLoggerPort=" + rmiPort + "\nrdbms=mysql\nhost=127.0.0.1\n"
				+ "port=3306\nuser=datalogger\npassword=datalogger\ndriver=com.mysql.jdbc.Driver\n"
				+ "databasename=" + CONFIG_DB + "\nrdbmsno=2\n");
		write("stubs/OpenDA.txt", "");
		String base = root.getPath() + "/base/";
		Main.commandLineArgs = new String[] { base };
		try (Connection c = connect(""); Statement st = c.createStatement())
		{
			for (String db : new String[] { CONFIG_DB, VALUES_DB })
			{
				st.execute("DROP DATABASE IF EXISTS " + db);
				st.execute("CREATE DATABASE " + db);
			}
			st.execute("USE " + CONFIG_DB);
			String schema = new String(Files.readAllBytes(new File("db/schema.sql").toPath()), StandardCharsets.UTF_8);
			for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";"))
				if (!sql.trim().isEmpty())
					st.execute(sql);
			st.execute("INSERT INTO opcserver VALUES (1, 'OPC1', 'localhost', 'Simulation.Server')");
		}
		sql("INSERT INTO datasources VALUES (1, ?, 'datalogger', 'datalogger', 'com.mysql.jdbc.Driver')",
				"jdbc:mysql://127.0.0.1:3306/" + VALUES_DB);
		return base;
	}

	static void write(String name, String text) throws Exception
	{
		Files.write(new File(root, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static Connection connect(String db) throws Exception
	{
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db, "datalogger", "datalogger");
	}

	/** Runs the statement with the values bound to its ? placeholders in order. */
	static void sql(String statement, Object... values) throws Exception
	{
		try (Connection c = connect(CONFIG_DB); PreparedStatement ps = c.prepareStatement(statement))
		{
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.execute();
		}
	}

	/** Has the server close every connection to the database, as a restart of it does. */
	static void dropConnections(String db) throws Exception
	{
		try (Connection c = connect("");
				PreparedStatement find = c.prepareStatement("SELECT ID FROM information_schema.PROCESSLIST WHERE DB=?");
				PreparedStatement kill = c.prepareStatement("KILL CONNECTION ?"))
		{
			find.setString(1, db);
			ResultSet rs = find.executeQuery();
			while (rs.next())
			{
				kill.setLong(1, rs.getLong(1));
				kill.execute();
			}
		}
	}

	/** A profile of one second's frequency; weekdays 1=Sunday..7, none for every day. */
	static void profile(int id, String alias, int status, String scheduleDate, String endDate, String startTime,
			String endTime, int runForever, int... weekdays) throws Exception
	{
		sql("INSERT INTO datalogconfigurator VALUES (?, ?, 1, ?, 1, 'sec', ?, ?, ?, ?, ?)", id, alias, status,
				scheduleDate, endDate, startTime, endTime, runForever);
		if (weekdays.length == 0)
			weekdays = new int[] { 1, 2, 3, 4, 5, 6, 7 };
		for (int day : weekdays)
			sql("INSERT INTO datalogweekschedule VALUES (?, ?)", id, day);
	}

	static void profile(int id, String alias) throws Exception
	{
		profile(id, alias, 1, "2020-01-01", null, "00:00:00", "23:59:59", 1);
	}

	/** A tag whose alias and item ID are both the given item. */
	static void tag(int profileId, int tagId, String item, int filter, int skip, int interval, String unit) throws Exception
	{
		sql("INSERT INTO tag VALUES (?, 1, ?, ?)", tagId, item, item);
		sql("INSERT INTO datataglog VALUES (?, ?, ?, ?, ?, ?)", profileId, tagId, filter, skip, interval, unit);
	}

	/** Rows of the profile's table of this month in the values database, each "TagID|Value|TimeStamp|MilliSecond". */
	static List<String> rows(String profile) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		try (Connection c = connect(VALUES_DB); Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("SELECT TagID, Value, Quality, TimeStamp, MilliSecond FROM " + profile + "_"
					+ new SimpleDateFormat("MM_yyyy").format(new Date()) + " ORDER BY TimeStamp, TagID");
			while (rs.next())
				rows.add(rs.getInt(1) + "|" + rs.getString(2) + "|" + rs.getInt(3) + "|" + rs.getString(4).substring(0, 19)
						+ "|" + rs.getDouble(5));
		}
		catch (java.sql.SQLException missingTable)
		{
			// no table yet: no rows
		}
		return rows;
	}

	static String date(int field, int amount, String format)
	{
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(100);
		}
		return true;
	}

	static boolean logged(final String line, long ms) throws Exception
	{
		return waitFor(() -> log.contains(line), ms);
	}

	/** Hands the TagMonitor one item value, as the Open DA client does. */
	static void receive(TagMonitor monitor, String item, String value, Integer quality)
	{
		MyOPCItem opcItem = new MyOPCItem();
		opcItem.setItemID(item);
		opcItem.setValue(value);
		opcItem.setQuality(quality);
		opcItem.setDate(new Date());
		Vector<MyOPCItem> items = new Vector<MyOPCItem>();
		items.add(opcItem);
		monitor.onLiveDataRecive(new ItemDataReciveEvent(items));
	}
}
