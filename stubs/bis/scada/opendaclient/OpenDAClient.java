/*
 * Stand-in for the OPC "Open DA" client, which can't be had. Instead of a plant's devices it reads
 * item values from <args[0]>../stubs/OpenDA.txt, a properties file of ItemID=value lines, and
 * reports them as a data-change subscription does.
 */
package bis.scada.opendaclient;

import bis.opencontrol.opcconnector.MyOPCItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpenDAClient
{
	private final File source;
	private final CopyOnWriteArrayList<LiveDataListener> listeners = new CopyOnWriteArrayList<LiveDataListener>();
	private final Map<Integer, Timer> collections = new HashMap<Integer, Timer>();
	private int lastHandle = 0;

	/** Connects: fails when the values file can't be read. */
	public OpenDAClient(String[] args, String name) throws IOException
	{
		source = new File(args[0] + "../stubs/OpenDA.txt");
		readValues();
	}

	private Properties readValues() throws IOException
	{
		Properties values = new Properties();
		FileInputStream in = new FileInputStream(source);
		try
		{
			values.load(in);
		}
		finally
		{
			in.close();
		}
		return values;
	}

	public void addLiveDataListener(LiveDataListener listener)
	{
		listeners.addIfAbsent(listener);
	}

	public void removeLiveDataListener(LiveDataListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Every refreshRate ms until removeItemsCollection(handle), hands each listener the items whose
	 * value changed since they were last reported; the first read reports every item present.
	 */
	public synchronized int setItemsCollection(Vector<MyOPCItem> items, int refreshRate, int deadBand)
	{
		final Vector<MyOPCItem> requested = new Vector<MyOPCItem>(items);
		final Map<String, String> reported = new HashMap<String, String>();
		Timer timer = new Timer("OpenDA-" + (lastHandle + 1), true);
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				Properties values;
				try
				{
					values = readValues();
				}
				catch (IOException ex)
				{
					return;
				}
				Date readTime = new Date();
				Vector<MyOPCItem> changed = new Vector<MyOPCItem>();
				for (MyOPCItem item : requested)
				{
					String itemID = item.toString();
					String value = values.getProperty(itemID);
					if (value == null || value.trim().equals(reported.get(itemID)))
						continue;
					value = value.trim();
					reported.put(itemID, value);
					MyOPCItem current = new MyOPCItem();
					current.setDataLogID(item.getDataLogID());
					current.setTagID(item.geTagID());
					current.setTagFilterID(item.geTagFilterID());
					current.setItemID(itemID);
					current.setValue(value);
					current.setQuality(192);
					current.setDate(readTime);
					changed.add(current);
				}
				if (changed.isEmpty())
					return;
				for (LiveDataListener listener : listeners)
					listener.onLiveDataRecive(new ItemDataReciveEvent(changed));
			}
		}, 0, refreshRate);
		collections.put(++lastHandle, timer);
		return lastHandle;
	}

	public synchronized void removeItemsCollection(int handle)
	{
		Timer timer = collections.remove(handle);
		if (timer != null)
			timer.cancel();
	}
}
