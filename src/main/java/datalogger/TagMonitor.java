/*
 * Receives live item values from an OpenDAClient as its registered listener and logs them per tag,
 * either passing each value straight on or buffering it for later aggregation. Each received item
 * is matched against TagAliasList, and the position found is the shared index into every per-tag
 * Vector (IDs, filter codes, timestamps, previous values, counters, last records). Unfiltered tags
 * go straight to the SimpleProfileMonitor's buffer; filtered tags are put into its simple or
 * running buffer. The performFiltering method later drains those buffers into one max, min,
 * average, standard deviation or variance record. The per-tag lists must be filled in alias order,
 * with filter codes loaded, before data arrives, because setLocalTimer sizes the counter lists
 * from FilterType on the first callback.
 */
package datalogger;

import bis.opencontrol.opcconnector.MyOPCItem;
import bis.scada.opendaclient.ItemDataReciveEvent;
import bis.scada.opendaclient.LiveDataListener;
import bis.scada.opendaclient.OpenDAClient;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * Records handled here are String[6] arrays laid out as ID, filter ID, value, quality,
 * profile/data-log ID and timestamp. Per-tag Vectors are created lazily by their add methods, so
 * most getters check for null and return a default.
 */
public class TagMonitor implements LiveDataListener	{
	int counter = 0;
	/**
	 * Cleared by startListener and set by the first non-null item in onLiveDataRecive, so the
	 * banner is logged once per start.
	 */
	public boolean FirstReceived = false;
	/**
	 * Cleared by startListener; the first non-null item sets it and calls setLocalTimer, whether
	 * or not that item matches an alias.
	 */
	public boolean IsLocalTimerStarted = false;
	public   LocalTimer local_timer_filter					= null;
	public   LocalTimer local_timer_nonFilter				= null;
	boolean timestampError = false;
	boolean clientFailure = false;
	String sProfileName;
	/**
	 * Takes 10 in startListener, 1 when client setup throws, 2 for a null event, item list or
	 * item, and 0 after a non-null item or in stopListener; checkFailure returns it.
	 */
	int anyFailure;
	/**
	 * Handle returned by setItemsCollection; removeItemsCollection calls in this class pass it
	 * back to the client.
	 */
	int iHandle;
	int filterClass;
	/**
	 * Last value passed on per index, compared by isMatchedWithPrev and
	 * isMatchedWithPrevIgnoreSkip to drop repeats.
	 */
	public   Vector<String> TagPrevValueList	= null;
	public   Vector<Integer> TagIDList	= null;
	public   Vector<String> TagAliasList 	= null; // tag alias list
	public   Vector<Integer> TagValueCounter 	= null; // data change counter
	public   Vector<Integer> TagValueCounterOld = null; // previous data change counter
	/**
	 * Latest raw record per index; for filtered tags it keeps the newest sample's value and
	 * quality with the aggregate's timestamp.
	 */
	public   Vector<String[]> LastFetchedInfo		= null; // Current Value
	/**
	 * A nonzero entry makes isMatchedWithPrev drop an aggregate equal to the previous one.
	 */
	public   Vector<Integer> SkippingStatus		= null; // Skipping Flag
	/**
	 * Periods already converted to seconds by addCalculationPeriodValue.
	 */
	public   Vector<Double> CalculationPeriod		= null; // Calculation Period List
	/**
	 * Filter code per index: 0 passes values through, 1 to 5 use the simple buffer, 6 to 8 the
	 * running buffer (see performFiltering).
	 */
	public   Vector<Integer> FilterType			= null; // Applied Filter
	public   Vector<Double> FilterTimer			= null; // Timer for Filtering
	public   Vector<Integer> FilterFirstTime		= null; // First Time Value for Filtering
	public   Vector<String> TagsTimeStampOnly 		= null; // timestamps
	private Vector<MyOPCItem> opcItems				= null;
	/**
	 * Holds item.toString() for each entry of opcItems, in the same order, and is what duplicate
	 * checks search.
	 */
	public Vector      <String> opcItemIds			= null;//OPC Item String IDs
	private  OpenDAClient openDAClient				= null;
	private boolean listenerAdded					= false;
	/**
	 * Shared by all instances; it counts matched item-alias pairs and is incremented under the
	 * class lock.
	 */
	public static long myCounter = 0L;
	private String Profileid;
	private SimpleProfileMonitor p_monitor;
	private String[] dbTagInfo;
	private int refreshRate;
	/**
	 * Search cursor for getTagPosInList while one item is matched against several aliases.
	 */
	int index;

	/**
	 * Declared with a void return type, so this is an ordinary method and not a constructor; the
	 * class relies on the implicit no-argument constructor.
	 */
	public void TagMonitor(String caller){
		
	}

	
	/**
	 * Rebuilds the counter and last-record lists with one zero or null entry per FilterType entry,
	 * so index lookups line up with the filter codes. When FilterType is null the lists end up
	 * empty, and UpdateCounter and LogLastValue then ignore every index.
	 */
	public void setLocalTimer(){
		if( TagValueCounter == null )
			TagValueCounter = new Vector<Integer>();
		
		if( TagValueCounterOld == null )
			TagValueCounterOld = new Vector<Integer>();
		
		if( LastFetchedInfo == null )
			LastFetchedInfo	= new Vector<String[]>();
		
		// Clearing before refilling keeps repeated calls, such as a restart, from growing the
		// lists past the tag count.
		TagValueCounter.clear();
		TagValueCounterOld.clear();
		LastFetchedInfo.clear();
		
		int size = 0;
		
		if( FilterType != null )
			size = FilterType.size();
		
		for(int i = 0; i < size; i++ ){
			TagValueCounter.add( 0 );
			TagValueCounterOld.add( 0 );
			LastFetchedInfo.add( null );
		}
		
		// Timers exist only when the refresh rate reaches AppConfiguration.LocalTimeThreshold;
		// below it, nothing here creates or restarts them.
		if( this.refreshRate >=  AppConfiguration.LocalTimeThreshold ){
			
			if(local_timer_filter == null){
				// The filter timer is always given period 1000 and the flag true, regardless of
				// refresh rate; an existing one is restarted rather than replaced.
				local_timer_filter 		= new LocalTimer(1000, sProfileName, this, true);
			}else{
				local_timer_filter.restartThread(1000);
			}
			
			if(local_timer_nonFilter == null){
				// The non-filter timer runs at the profile's refresh rate with flag false.
				local_timer_nonFilter 	= new LocalTimer(refreshRate, sProfileName, this, false);
			}else{
				local_timer_nonFilter.restartThread(refreshRate);
			}
		}
	}

	/**
	 * Resets start state, then, when items were added, creates the client once and registers this
	 * listener once before (re)registering the item collection. With no items nothing connects and
	 * anyFailure stays 10 until data arrives.
	 */
	public synchronized void startListener(int refreshRate, int deadBand, SimpleProfileMonitor pm, String sProfileName){
		
		this.p_monitor 			= pm;
		pm 						= null;
		// onLiveDataRecive later sets this to 0, so checkFailure reports 10 until the first item
		// comes back.
		this.anyFailure 		= 10;
		this.FirstReceived 		= false;
		this.IsLocalTimerStarted= false;
		this.refreshRate 		= refreshRate;
		this.sProfileName		= sProfileName;
		LoggerHistory.LogDataToTextFile("Tags Listening Started<Rate:" + refreshRate + ">", true);

		if( opcItems != null && opcItems.size() > 0 ){
			// The flag stops a second startListener call from registering this listener twice on
			// the same client.
			if(!this.listenerAdded){
				if(openDAClient == null){
					try{
						LoggerHistory.LogDataToTextFile("<Adding New Data Client Connection>", false);
						openDAClient = new OpenDAClient(Main.commandLineArgs, "DL");
						LoggerHistory.LogDataToTextFile("<Added New Data Client Connection>", false);
					}catch(Exception e){
						anyFailure = 1;
						LoggerHistory.LogDataToTextFile("Connection to Open DA failed.", true);
					}
				}
				
				// If creating the client threw, openDAClient is still null and this step and the
				// collection step are skipped.
				if(openDAClient != null){
					try{
						LoggerHistory.LogDataToTextFile("<Adding New Listener to Data Client>", false);
						openDAClient.addLiveDataListener(this);
						LoggerHistory.LogDataToTextFile("<Added New Listener to Data Client>", false);
						this.listenerAdded = true;
					}catch(Exception e){
						anyFailure = 1;
						LoggerHistory.LogDataToTextFile("Connection to Open DA failed.", true);
					}
				}
			}
			
			try{
				if(openDAClient != null){
					// Set first so that if setItemsCollection throws, the handle is -1 rather than
					// one from an earlier collection.
					this.iHandle = -1;
					LoggerHistory.LogDataToTextFile("<Adding Items Collection to Data Client>", false);
					this.iHandle = openDAClient.setItemsCollection(opcItems, this.refreshRate, deadBand);
					LoggerHistory.LogDataToTextFile("<Added Items Collection to Data Client>::" + this.iHandle, false);
				}
			}catch(Exception e){
				anyFailure = 1;
				LoggerHistory.LogDataToTextFile("Failed to set Items collection to Open DA.", true);
			}
		}
		
		
	}
	
	public int checkFailure(){
		return anyFailure;
	}
	
	/**
	 * Adds the item only if its toString() ID is not already present and returns whether it was
	 * added; both lists are created together so their positions stay paired.
	 */
	public boolean addOpcItem(MyOPCItem item){
		if(opcItems == null){
			opcItems = new Vector<MyOPCItem>();
			opcItemIds = new Vector<String>();
		}
		
		String tagId = item.toString();

		if(! opcItemIds.contains(tagId)){
			opcItems.add (item);
			opcItemIds.add(tagId);
			tagId = null;
			item = null;
			return true;
		}
		
		return false;
	}
	
	
	public void clearSkipValueCollection(){
		if( SkippingStatus != null ){
			SkippingStatus.clear();
		}
	}
	
	public void clearCalculationPeriodCollection(){
		if( CalculationPeriod != null ){
			CalculationPeriod.clear();
		}
	}
	
	public void clearFilterValueCollection(){
		if( FilterType != null ){
			FilterType.clear();
		}
	}
	
	/**
	 * Codes are appended in tag order; the list's size later decides how many counter slots
	 * setLocalTimer creates.
	 */
	public void addFilterValue(int filter){
		if( FilterType == null ){
			FilterType = new Vector<Integer>();
		}
		
		FilterType.add(filter);
	}
	
	public void addFilterFirstTimeValue(int value){
		if( FilterFirstTime == null ){
			FilterFirstTime = new Vector<Integer>();
		}
		
		FilterFirstTime.add(value);
	}
	
	/**
	 * Sets the entry at idx to 0; when the list is null or idx is past its end, nothing changes.
	 */
	public void updateFilterFirstTimeValue(int idx){
		if( FilterFirstTime == null )
			return;
		
		if( idx >= FilterFirstTime.size() )
			return;
		
		FilterFirstTime.setElementAt(0, idx);
	}
	
	/**
	 * Returns 0 when the list is missing or idx is past its end.
	 */
	public int getFilterFirstTimeValue(int idx){
		if( FilterFirstTime == null )
			return 0;
		
		if( idx >= FilterFirstTime.size() )
			return 0;
		
		return FilterFirstTime.elementAt(idx);
	}
	
	public void addSkipValueStatus( int skipValue ){
		if( SkippingStatus == null ){
			SkippingStatus = new Vector<Integer>();
		}
		SkippingStatus.add(skipValue);
	}
	
	/**
	 * Converts the period to seconds, matching the unit case-insensitively; an unrecognised unit
	 * stores 0. For example 2 with "min" stores 120.0, and 1 with "month" stores 2,592,000.0 (30
	 * days).
	 */
	public void addCalculationPeriodValue( int calcPeriod, String calcUnit ){
		double calc = 0;
		
		if( calcUnit.compareToIgnoreCase("sec") == 0 ){
			calc = calcPeriod;
		}else if( calcUnit.compareToIgnoreCase("min") == 0 ){
			calc = calcPeriod * 60;
		}else if( calcUnit.compareToIgnoreCase("hr") == 0 ){
			calc = calcPeriod * 60 * 60;
		}else if( calcUnit.compareToIgnoreCase("day") == 0 ){
			calc = calcPeriod * 60 * 60 * 24;
		}else if( calcUnit.compareToIgnoreCase("week") == 0 ){
			calc = calcPeriod * 60 * 60 * 24 * 7;
		}else if( calcUnit.compareToIgnoreCase("month") == 0 ){
			// The 60.0 literal makes the month and year products double arithmetic, so large
			// periods are not limited to int range.
			calc = calcPeriod * 60.0 * 60 * 24 * 30;
		}else if( calcUnit.compareToIgnoreCase("year") == 0 ){
			calc = calcPeriod * 60.0 * 60 * 24 * 365;
		}
		
		if( CalculationPeriod == null ){
			CalculationPeriod = new Vector<Double>();
		}
		CalculationPeriod.add(calc);
	}
	/**
	 * Bulk version of addOpcItem that returns true if at least one new ID was added; it empties
	 * the caller's vector when that vector is non-empty.
	 */
	public boolean xaddOpcItems(Vector<MyOPCItem> items){
		boolean itemAdded = false;
		
		if(items.size() > 0){
			if(opcItems == null){
				opcItems 	= new Vector<MyOPCItem>();
				opcItemIds 	= new Vector<String>();
			}
			
			MyOPCItem item;
			String tagId;
			
			for(int i = 0; i < items.size(); i++){
				item = items.get(i);
				tagId = item.toString();

				if(! opcItemIds.contains(tagId)){
					opcItems.add (item);
					opcItemIds.add(tagId);
					itemAdded = true;
				}
				tagId = null;
			}
			
			// This clears the caller's own Vector; only the local reference is nulled afterwards.
			items.clear();
			items = null;
		}
		
		return itemAdded;
	}
	
	/**
	 * Drops the item collection and the client reference and clears the item lists. It does not
	 * call removeLiveDataListener. p_monitor is cleared too, and the buffer and aggregation
	 * methods dereference it, so startListener must set it again before they run.
	 */
	public void removeOPCItemsCollection(){
		if( this.openDAClient != null ){
			try{
				this.openDAClient.removeItemsCollection(this.iHandle);
				// Reached only when removeItemsCollection did not throw; otherwise the client
				// reference is kept.
				this.openDAClient =  null;
			}catch (Exception e){
				System.out.println("removeOPCItemsCollection::"+e.toString());
			}
		}
		
		if( opcItems != null )
			opcItems.removeAllElements();
		opcItems		= null;
		
		if( opcItemIds != null )
			opcItemIds.removeAllElements();
		opcItemIds 		= null;
		this.listenerAdded = false;
		this.p_monitor = null;
	}
	
	/**
	 * Unlike removeOPCItemsCollection, this keeps the client object, so a later startListener
	 * reuses it and registers the listener again because listenerAdded is cleared. Items must be
	 * added again, because opcItems is set to null here.
	 */
	public void stopListener(){
		this.anyFailure = 0;
		if( opcItems != null )
			opcItems.removeAllElements();
		opcItems		= null;
		if( opcItemIds != null )
			opcItemIds.removeAllElements();
		opcItemIds 		= null;

		try{
			if(openDAClient != null){
				
				this.openDAClient.removeItemsCollection(this.iHandle);
				this.openDAClient.removeLiveDataListener(this);
				
				if(! this.listenerAdded){
					System.out.println("===> Listener already removed");
				}else {
					System.out.println("===> Listener removed");
					this.listenerAdded = false;
				}
				
			}else{
				System.out.println("===> No Client is connected to DA");
			}
		}catch(Exception e){
			System.out.println("Stopping Listener caught error. <<" + e + ">>");
		}
	}
	
	/**
	 * Re-registers the current items with a new rate and deadband under a fresh handle. The
	 * refreshRate field is not updated, so timer periods set by setLocalTimer stay as they were.
	 */
	public void resetItemsCollection(int refreshRate, int deadBand){
		try{
			if(openDAClient != null){
				this.openDAClient.removeItemsCollection(this.iHandle);
				this.iHandle = this.openDAClient.setItemsCollection(opcItems, refreshRate, deadBand);
				LoggerHistory.LogDataToTextFile("Removing Items Collection to Data Client>", true);
			}
		}catch(Exception e){
			System.out.println("Connection to OpenDA failed.\n" + e);
		}
	}
	/*
	 * Unused; counting is done by UpdateCounter(int).
	 */
	private void xUpdateCounter( String tagId ){
		int count;
		int idx;
		
		if( TagValueCounter == null ){
			tagId = null;
			return;
		}
		
		// Finds the position by item ID in opcItemIds, so it matches counter positions only while
		// the two lists share order.
		idx = opcItemIds.indexOf(tagId);
		tagId = null;
		
		if( idx > -1 ){
			count = TagValueCounter.elementAt(idx);
			count = count + 1;
			
			// Counts past AppConfiguration.MaxCounter wrap to 1, not 0.
			if( count > AppConfiguration.MaxCounter )
				count = 1;
			TagValueCounter.setElementAt(count, idx);
		}
	}
	
	/**
	 * Adds one to the change counter at idx and ignores an index outside the list. Counts past
	 * AppConfiguration.MaxCounter wrap to 1; with MaxCounter 100, a count of 100 becomes 1.
	 */
	private void UpdateCounter( int idx ){
		int count;
		
		if( TagValueCounter == null )
			return;
		
		if( idx > -1 && idx < TagValueCounter.size() ){
			count = TagValueCounter.elementAt(idx);
			count = count + 1;
			if( count > AppConfiguration.MaxCounter ){
				count = 1;
			}
			TagValueCounter.setElementAt(count, idx);
		}
	}
	private void xLogLastValue( String tagId, String[] TagInfo ){
		
		int idx;
		
		if( LastFetchedInfo == null ){
			tagId = null;
			TagInfo = null;
			return;
		}
		
		// Position comes from opcItemIds here, whereas LogLastValue takes the alias index
		// directly.
		idx = opcItemIds.indexOf(tagId);
		
		if( idx > -1 ){
			LastFetchedInfo.setElementAt(TagInfo, idx);
		}else{
			System.out.println("Index Error For:"+tagId);
		}
	}
	
	/**
	 * Stores the array reference itself at idx; before setLocalTimer has sized the list, or for an
	 * index past its end, nothing is stored.
	 */
	private void LogLastValue( int idx, String[] TagInfo ){
		if( LastFetchedInfo == null ){
			TagInfo = null;
			return;
		}
		
		if( idx > -1 && idx < LastFetchedInfo.size() ){
			LastFetchedInfo.setElementAt(TagInfo, idx);
		}
		TagInfo = null;
	}
	
	/**
	 * Returns 0 seconds when the list is missing or i is past its end.
	 */
	public double getCalculationPeriodValue(int i){
		if( CalculationPeriod == null )
			return 0;
		
		if( i >= CalculationPeriod.size() )
			return 0;
		
		return CalculationPeriod.elementAt(i);
	}
	
	/**
	 * These four accessors check neither null nor range, so they depend on setLocalTimer having
	 * sized both counter lists.
	 */
	public int getTagCountCurrent(int i){
		return TagValueCounter.elementAt(i);
	}
	
	public void setTagCountCurrent(int value, int i){
		TagValueCounter.setElementAt(value, i);
	}
	
	public int getTagCountPrevious(int i){
		return TagValueCounterOld.elementAt(i);
	}
	
	public void setTagCountPrevious(int value, int i){
		TagValueCounterOld.setElementAt(value, i);
	}
	
	/**
	 * Passes a non-null record to the monitor's buffer; any exception is printed and swallowed so
	 * a failed hand-off does not abort the caller.
	 */
	public void addTagDetailsToBuffer(String[] tagDetails, int source){
		try{
			if( tagDetails != null)
                p_monitor.setTagInfoToBuffer(tagDetails);
		}catch( Exception ex ) {
			ex.printStackTrace();
		}finally{
			tagDetails = null;
		}
	}
	
	/*
	 * CHECK VALUE FOR QUALITY
	 */
	public int applyAndStoreMax(int idx){
		/* Fetch buffered values */
		Vector values = p_monitor.getTagSimpleBufferValue(idx);
		
		// Drains the simple buffer for idx and forwards the maximum of the usable samples, meaning
		// those with a non-empty value and quality "192". It returns 0 for a missing or empty
		// buffer, -1 when a usable value does not parse, and 1 otherwise.
		if( values == null )
			return 0;
		
		/* Take Backup */
		Vector List = new Vector(values);
		// The samples are copied before the monitor's buffer is reset and are not restored, so on
		// a -1 return they are gone.
		p_monitor.reSetTagSimpleBufferValue(idx);
		int maxPointer = List.size();
		if( maxPointer <= 0 ){
			List = null;
			return 0;
		}
		
		String[] tagInfo = null;
		int k = 0;
		
		// Stops at the first usable sample; if none exists, k ends equal to maxPointer and the
		// value is left empty below.
		for( k = 0 ; k < maxPointer ; k++) {
			tagInfo = (String[])List.elementAt(k);
			if (!tagInfo[2].equalsIgnoreCase("") && tagInfo[3].equalsIgnoreCase("192"))
				break;
		}
		
		double max = 0;
		double temp;
		
		if(k < maxPointer ){
			/* Select first good data for initial comparison */
			try {
				// Seeds max from the first usable sample. Scanning again from position 1 repeats
				// that sample, but comparing a value with itself leaves max unchanged. For values
				// [bad, 5, 9] the seed is 5 and the result is 9.0.
				max = Double.parseDouble( tagInfo[2] );			
			}catch (NumberFormatException ex ){
				System.out.println("--->"+ex.getMessage());
				List.clear();
				List = null;
				return -1;
			}
			
			/* Start comparison from 2nd Element */
			for(int i = 1 ; i < maxPointer ; i++) {
				
				tagInfo = null;
				tagInfo = (String[])List.elementAt(i);
				
				try {
					if (tagInfo[2].equalsIgnoreCase("") || !tagInfo[3].equalsIgnoreCase("192"))
						continue;
					temp = Double.parseDouble( tagInfo[2] );
				}catch (NumberFormatException ex ){
					System.out.println( ex.getMessage() );
					List.clear();
					List = null;
					return -1;
				}
				
				if( temp > max)
					max = temp;
			}
			
		}
		/* get one to take ID and timestamp */
		tagInfo = null;
		// The newest sample supplies the ID, filter ID and profile ID for the output record; its
		// own value and quality are kept for LastFetchedInfo.
		tagInfo = (String[])List.elementAt(maxPointer-1);
		List.clear();
		List = null;
		
		/* store max data/timestamp to tagInfo */
		String newTagInfo[] = tagInfo.clone(); // clone it to change values
		// With no usable sample the value becomes "", and the newest sample's quality is kept.
		if (k >= maxPointer)
			newTagInfo[2] = "";
		else {
			newTagInfo[2] = Double.toString( max );
			newTagInfo[3] = "192";
		}
		
		// Uses the last timestamp onLiveDataRecive stored for idx, or the current system time when
		// none is stored.
		newTagInfo[5] = getTagTimestampValue(idx);
		/*
		 * Log Last Value for Expression Evaluation and Calculation
		 * This instance is for real value
		 */
		String newCopyTagInfo[] = newTagInfo.clone();
		// The forwarded record carries the aggregate, while this copy keeps the newest raw value
		// and quality with the same timestamp for LastFetchedInfo.
		newCopyTagInfo[2] = tagInfo[2];
		newCopyTagInfo[3] = tagInfo[3];
		/* Skip Same Value */
		if( isMatchedWithPrev(newTagInfo[2], idx) == false ){
			/* add tag information to the Global Data List */
			addTagDetailsToBuffer(newTagInfo, 0);
			// Remembering the forwarded aggregate lets the next cycle recognise a repeat; when
			// SkippingStatus is 0 the record is forwarded anyway.
			updateTagPrevValueList(newTagInfo[2], idx);
		}
		LogLastValue( idx, newCopyTagInfo );
		
		tagInfo = null;
		newTagInfo = null;
		newCopyTagInfo = null;
		
		return 1;
	}
	
	/*
	 * CHECK VALUE FOR QUALITY
	 */
	public int applyAndStoreRunningMax(int idx){
		/* Fetch buffered values */
		Vector values = p_monitor.getTagRunningBufferValue(idx);
		
		// Same flow as applyAndStoreMax, but it reads and resets the running buffer instead of the
		// simple one.
		if( values == null )
			return 0;
		
		/* Take Backup */
		Vector List = new Vector(values);
		p_monitor.reSetTagRunningBufferValue(idx);
		int maxPointer = List.size();
		if( maxPointer <= 0 ){
			List = null;
			return 0;
		}
		
		String[] tagInfo = null;
		int k = 0;
		
		for( k = 0 ; k < maxPointer ; k++) {
			tagInfo = (String[])List.elementAt(k);
			if (!tagInfo[2].equalsIgnoreCase("") && tagInfo[3].equalsIgnoreCase("192"))
				break;
		}
		
		double max = 0;
		double temp;
		
		if(k < maxPointer ){
			/* Select first good data for initial comparison */
			try {
				max = Double.parseDouble( tagInfo[2] );			
			}catch (NumberFormatException ex ){
				System.out.println(ex.getMessage());
				List.clear();
				List = null;
				return -1;
			}
			
			/* Start comparison from 2nd Element */
			for(int i = 1 ; i < maxPointer ; i++) {
				
				tagInfo = null;
				tagInfo = (String[])List.elementAt(i);
				
				try {
					if (tagInfo[2].equalsIgnoreCase("") || !tagInfo[3].equalsIgnoreCase("192"))
						continue;
					temp = Double.parseDouble( tagInfo[2] );
				}catch (NumberFormatException ex ){
					System.out.println(ex.getMessage());
					List.clear();
					List = null;
					return -1;
				}
				if( temp > max)
					max = temp;
			}
			
		}
		/* get one to take ID and timestamp */
		tagInfo = null;
		tagInfo = (String[])List.elementAt(maxPointer-1);
		List.clear();
		List = null;
		
		/* store max data/timestamp to tagInfo */
		String newTagInfo[] = tagInfo.clone(); // clone it to not to change original values
		if (k >= maxPointer)
			newTagInfo[2] = "";
		else {
			newTagInfo[2] = Double.toString( max );
			newTagInfo[3] = "192";
		}
		
		newTagInfo[5] = getTagTimestampValue(idx);
		/*
		 * Log Last Value for Expression Evaluation and Calculation
		 * This instance is for real value
		 */
		String newCopyTagInfo[] = newTagInfo.clone();
		newCopyTagInfo[2] = tagInfo[2];
		newCopyTagInfo[3] = tagInfo[3];
		/* Skip Same Value */
		if( isMatchedWithPrev(newTagInfo[2], idx) == false ){
			/* add tag information to the Global Data List */
			addTagDetailsToBuffer(newTagInfo, 0);
			updateTagPrevValueList(newTagInfo[2], idx);
		}
		LogLastValue( idx, newCopyTagInfo );
		
		tagInfo = null;
		newTagInfo = null;
		newCopyTagInfo = null;
		
		return 1;
	}
	
	/*
	 * CHECK VALUE FOR QUALITY
	 */
	public int applyAndStoreMin(int idx){
		/* Fetch buffered values */
		Vector values = p_monitor.getTagSimpleBufferValue(idx);
		
		// Same flow as applyAndStoreMax, except the smallest usable value wins; for values [3, -2,
		// "" ] the result is "-2.0" with quality "192".
		if( values == null )
			return 0;
		
		/* Take Backup */
		Vector List = new Vector(values);
		p_monitor.reSetTagSimpleBufferValue(idx);
		int maxPointer = List.size();
		if( maxPointer <= 0 ){
			List = null;
			return 0;
		}
		
		String[] tagInfo = null;
		int k = 0;
		
		for( k = 0 ; k < maxPointer ; k++) {
			tagInfo = (String[])List.elementAt(k);
			if (!tagInfo[2].equalsIgnoreCase("") && tagInfo[3].equalsIgnoreCase("192"))
				break;
		}
		
		double min = 0;
		double temp;
		
		if(k < maxPointer ){
			
			/* Select first good data for initial comparison */
			try {
				min = Double.parseDouble( tagInfo[2] );			
			}catch (NumberFormatException ex ){
				System.out.println(ex.getMessage());
				List.clear();
				List = null;
				return -1;
			}
			
			/* Start comparison from 2nd Element */
			for(int i = 1 ; i < maxPointer ; i++) {
				
				tagInfo = null;
				tagInfo = (String[])List.elementAt(i);
				
				try {
					if (tagInfo[2].equalsIgnoreCase("") || !tagInfo[3].equalsIgnoreCase("192"))
						continue;
					temp = Double.parseDouble( tagInfo[2] );
				}catch (NumberFormatException ex ){
					System.out.println(ex.getMessage());
					List.clear();
					List = null;
					return -1;
				}
				if( temp < min)
					min = temp;
			}
			
		}
		
		/* get one to take ID and timestamp */
		tagInfo = null;
		tagInfo = (String[])List.elementAt(maxPointer-1);
		List.clear();
		List = null;
		
		/* store min data/timestamp to tagInfo */
		String newTagInfo[] = tagInfo.clone(); // clone it to not to change real values
		if (k >= maxPointer)
			newTagInfo[2] = "";
		else {
			newTagInfo[2] = Double.toString( min );
			newTagInfo[3] = "192";
		}
		
		newTagInfo[5] = getTagTimestampValue(idx);		
		/*
		 * Log Last Value for Expression Evaluation and Calculation
		 * This instance is for real value
		 */
		String newCopyTagInfo[] = newTagInfo.clone();
		newCopyTagInfo[2] = tagInfo[2];
		newCopyTagInfo[3] = tagInfo[3];

		/* Skip Same Value */
		if( isMatchedWithPrev(newTagInfo[2], idx) == false ){
			/* add tag information to the Global Data List */
			addTagDetailsToBuffer(newTagInfo, 0);
			updateTagPrevValueList(newTagInfo[2], idx);
		}
		LogLastValue( idx, newCopyTagInfo );
		
		tagInfo = null;
		newTagInfo = null;
		newCopyTagInfo = null;
		
		return 1;
	}
	
	/*
	 * CHECK VALUE FOR QUALITY
	 */
	public int applyAndStoreRunningMin(int idx){
		/* Fetch buffered values */
		Vector values = p_monitor.getTagRunningBufferValue(idx);
		
		// Running-buffer counterpart of applyAndStoreMin; reSetTagRunningBufferValue is called
		// before the minimum is computed.
		if( values == null )
			return 0;
		
		/* Take Backup */
		Vector List = new Vector(values);
		p_monitor.reSetTagRunningBufferValue(idx);
		int maxPointer = List.size();
		if( maxPointer <= 0 ){
			List = null;
			return 0;
		}
		
		String[] tagInfo = null;
		int k = 0;
		
		for( k = 0 ; k < maxPointer ; k++) {
			tagInfo = (String[])List.elementAt(k);
			if (!tagInfo[2].equalsIgnoreCase("") && tagInfo[3].equalsIgnoreCase("192"))
				break;
		}
		
		double min = 0;
		double temp;
		
		if(k < maxPointer ){
			
			/* Select first good data for initial comparison */
			try {
				min = Double.parseDouble( tagInfo[2] );			
			}catch (NumberFormatException ex ){
				System.out.println(ex.getMessage());
				List.clear();
				List = null;
				return -1;
			}
			
			/* Start comparison from 2nd Element */
			for(int i = 1 ; i < maxPointer ; i++) {
				
				tagInfo = null;
				tagInfo = (String[])List.elementAt(i);
				
				try {
					if (tagInfo[2].equalsIgnoreCase("") || !tagInfo[3].equalsIgnoreCase("192"))
						continue;
					temp = Double.parseDouble( tagInfo[2] );
				}catch (NumberFormatException ex ){
					System.out.println(ex.getMessage());
					List.clear();
					List = null;
					return -1;
				}
				if( temp < min)
					min = temp;
			}
			
		}
		
		/* get one to take ID and timestamp */
		tagInfo = null;
		tagInfo = (String[])List.elementAt(maxPointer-1);
		List.clear();
		List = null;
		
		/* store min data/timestamp to tagInfo */
		String newTagInfo[] = tagInfo.clone(); // clone it to not to change original values
		if (k >= maxPointer)
			newTagInfo[2] = "";
		else {
			newTagInfo[2] = Double.toString( min );
			newTagInfo[3] = "192";
		}
		
		newTagInfo[5] = getTagTimestampValue(idx);		
		/*
		 * Log Last Value for Expression Evaluation and Calculation
		 * This instance is for real value
		 */
		String newCopyTagInfo[] = newTagInfo.clone();
		newCopyTagInfo[2] = tagInfo[2];
		newCopyTagInfo[3] = tagInfo[3];

		/* Skip Same Value */
		if( isMatchedWithPrev(newTagInfo[2], idx) == false ){
			/* add tag information to the Global Data List */
			addTagDetailsToBuffer(newTagInfo, 0);
			updateTagPrevValueList(newTagInfo[2], idx);
		}
		LogLastValue( idx, newCopyTagInfo );
		
		tagInfo = null;
		newTagInfo = null;
		newCopyTagInfo = null;
		
		return 1;
	}

	/*
	 * CHECK VALUE FOR QUALITY
	 */
	public int applyAndStoreAverage(int idx){
		/* Fetch buffered values */
		Vector values = p_monitor.getTagSimpleBufferValue(idx);
		
		// Drains the simple buffer and forwards the mean of the usable samples, rounded to four
		// places; return codes match applyAndStoreMax.
		if( values == null )
			return 0;
		
		/* Take Backup */
		Vector List = new Vector(values);
		p_monitor.reSetTagSimpleBufferValue(idx);
		int maxPointer = List.size();
		int validCounter = 0;
		if( maxPointer <= 0 ){
			List = null;
			return 0;
		}
		
		String[] tagInfo = null;
		int k = 0;
		
		for( k = 0 ; k < maxPointer ; k++) {
			tagInfo = (String[])List.elementAt(k);
			if (!tagInfo[2].equalsIgnoreCase("") && tagInfo[3].equalsIgnoreCase("192"))
				break;
		}
		
		double temp;
		double total = 0;
		
		if(k < maxPointer ){
			// Sums every usable sample from position 0; unusable ones are skipped and do not add
			// to validCounter.
			for(int i = 0 ; i < maxPointer ; i++) {
				
				tagInfo = null;
				tagInfo = (String[])List.elementAt(i);
				
				try {
					if (!tagInfo[2].equalsIgnoreCase("") && tagInfo[3].equalsIgnoreCase("192")) {
						total += Double.parseDouble( tagInfo[2] );
						validCounter++;
					}else
						continue;
				}catch (NumberFormatException ex ){
					System.out.println(ex.getMessage());
					List.clear();
					List = null;
					return -1;
				}
			}
		}
		
		/* get one to take ID and timestamp */
		tagInfo = null;
		tagInfo = (String[])List.elementAt(maxPointer-1);
		List.clear();
		List = null;
		
		/* store average data/timestamp to tagInfo */
		String newTagInfo[] = tagInfo.clone(); // clone it to not to change original values
		if (k >= maxPointer)
			newTagInfo[2] = "";
		else {			
			// On this path at least one usable sample was found, so validCounter is at least 1;
			// the guard keeps the division away from zero.
			if( validCounter <= 0 )
				validCounter = 1;
			// For values 1, 2 and 2 the total is 5, the mean 1.6666…, and after roundDouble the
			// value is "1.6667".
			temp = total / validCounter; // get average
			newTagInfo[2] = Double.toString( roundDouble( temp, 4 ) );
			newTagInfo[3] = "192";
		}
		
		newTagInfo[5] = getTagTimestampValue(idx);
		/*
		 * Log Last Value for Expression Evaluation and Calculation
		 * This instance is for real value
		 */
		String newCopyTagInfo[] = newTagInfo.clone();
		newCopyTagInfo[2] = tagInfo[2];
		newCopyTagInfo[3] = tagInfo[3];

		/* Skip Same Value */
		if( isMatchedWithPrev(newTagInfo[2], idx) == false ){
			/* add tag information to the Global Data List */
			addTagDetailsToBuffer(newTagInfo, 0);
			updateTagPrevValueList(newTagInfo[2], idx);
		}
		LogLastValue( idx, newCopyTagInfo );
		
		tagInfo = null;
		newTagInfo = null;
		newCopyTagInfo = null;
		
		return 1;
	}
	
	/*
	 * CHECK VALUE FOR QUALITY
	 */
	public int applyAndStoreRunningAverage(int idx){
		/* Fetch buffered values */
		Vector values = p_monitor.getTagRunningBufferValue(idx);
		
		// Running-buffer counterpart of applyAndStoreAverage, with the same rounding and return
		// codes.
		if( values == null )
			return 0;
		
		/* Take Backup */
		Vector List = new Vector(values);
		p_monitor.reSetTagRunningBufferValue(idx);
		int maxPointer = List.size();
		int validCounter = 0;
		if( maxPointer <= 0 ){
			List = null;
			return 0;
		}
		
		String[] tagInfo = null;
		int k = 0;
		
		for( k = 0 ; k < maxPointer ; k++) {
			tagInfo = (String[])List.elementAt(k);
			if (!tagInfo[2].equalsIgnoreCase("") && tagInfo[3].equalsIgnoreCase("192"))
				break;
		}
		
		double temp;
		double total = 0;
		
		if(k < maxPointer ){
			for(int i = 0 ; i < maxPointer ; i++) {
				
				tagInfo = null;
				tagInfo = (String[])List.elementAt(i);
				
				try {
					if (!tagInfo[2].equalsIgnoreCase("") && tagInfo[3].equalsIgnoreCase("192")) {
						total += Double.parseDouble( tagInfo[2] );
						validCounter++;
					}else
						continue;
				}catch (NumberFormatException ex ){
					System.out.println(ex.getMessage());
					List.clear();
					List = null;
					return -1;
				}
			}
		}
		
		/* get one to take ID and timestamp */
		tagInfo = null;
		tagInfo = (String[])List.elementAt(maxPointer-1);
		List.clear();
		List = null;
		
		/* store average data/timestamp to tagInfo */
		String newTagInfo[] = tagInfo.clone(); // clone it to not to change original values
		if (k >= maxPointer)
			newTagInfo[2] = "";
		else {			
			if( validCounter <= 0 )
				validCounter = 1;
			temp = total / validCounter; // get average
			newTagInfo[2] = Double.toString( roundDouble( temp, 4 ) );
			newTagInfo[3] = "192";
		}
		
		newTagInfo[5] = getTagTimestampValue(idx);
		/*
		 * Log Last Value for Expression Evaluation and Calculation
		 * This instance is for real value
		 */
		String newCopyTagInfo[] = newTagInfo.clone();
		newCopyTagInfo[2] = tagInfo[2];
		newCopyTagInfo[3] = tagInfo[3];

		/* Skip Same Value */
		if( isMatchedWithPrev(newTagInfo[2], idx) == false ){
			/* add tag information to the Global Data List */
			addTagDetailsToBuffer(newTagInfo, 0);
			updateTagPrevValueList(newTagInfo[2], idx);
		}
		LogLastValue( idx, newCopyTagInfo );
		
		tagInfo = null;
		newTagInfo = null;
		newCopyTagInfo = null;
		
		return 1;
	}
	
	/**
	 * Drains the simple buffer and forwards the square root of CalculateVariance's result, rounded
	 * to four places. It returns -1 when CalculateVariance gives "" and stores an empty value when
	 * it gives "###".
	 */
	public int applyAndStoreStandardDeviation(int idx){
		
		/* Fetch buffered values */
		Vector values = p_monitor.getTagSimpleBufferValue(idx);
		
		if( values == null )
			return 0;
		
		/* Take Backup */
		Vector List = new Vector(values);
		p_monitor.reSetTagSimpleBufferValue(idx);
		int maxPointer = List.size();
		
		if( maxPointer <= 0 ){
			List = null;
			return 0;
		}
		
		double sd = 0;
		
		/* get one to take ID and timestamp */
		String[] tagInfo = (String[])List.elementAt(maxPointer-1);
		
		// The newest record was read before this call because CalculateVariance clears the Vector
		// it is given.
		String strVariance = CalculateVariance( List );
		
		if(List != null){
			List.clear();
		}
		List = null;
		
		/* Error in Data or Quality */
		if( strVariance.compareTo("") == 0 )
			return -1;
		
		/* store standard deviation/timestamp to tagInfo */
		String newTagInfo[] = tagInfo.clone(); // clone it to not to change original values
		if (strVariance.compareToIgnoreCase("###") == 0)
			newTagInfo[2] = "";
		else {
			// The root is taken of the variance already rounded to four places and rounded again;
			// for 2, 4, 4, 4, 5, 5, 7, 9 the variance is 4.0 and the result "2.0".
			sd = Math.sqrt(Double.parseDouble(strVariance));
			newTagInfo[2] = Double.toString( roundDouble( sd, 4 ) );
			newTagInfo[3] = "192";
		}
		
		newTagInfo[5] = getTagTimestampValue(idx);
		
		/*
		 * Log Last Value for Expression Evaluation and Calculation
		 * This instance is for real value
		 */
		String newCopyTagInfo[] = newTagInfo.clone();
		newCopyTagInfo[2] = tagInfo[2];
		newCopyTagInfo[3] = tagInfo[3];
		
		/* Skip Same Value */
		if( isMatchedWithPrev(newTagInfo[2], idx) == false ){
			/* add tag information to the Global Data List */
			addTagDetailsToBuffer(newTagInfo, 0);
			updateTagPrevValueList(newTagInfo[2], idx);
		}
		LogLastValue( idx, newCopyTagInfo );
		
		tagInfo = null;
		newTagInfo = null;
		newCopyTagInfo = null;
		
		return 1;
	}
	
	/**
	 * Same flow as applyAndStoreStandardDeviation, but the variance string is forwarded as
	 * returned, already rounded to four places.
	 */
	public int applyAndStoreVariance(int idx){
		
		/* Fetch buffered values */
		Vector values = p_monitor.getTagSimpleBufferValue(idx);
		
		if( values == null )
			return 0;
		
		/* Take Backup */
		Vector List = new Vector(values);
		p_monitor.reSetTagSimpleBufferValue(idx);
		int maxPointer = List.size();
		
		if( maxPointer <= 0 ){
			List = null;
			return 0;
		}
		
		
		/* get one to take ID and timestamp */
		String[] tagInfo = (String[])List.elementAt(maxPointer-1);
		
		String strVariance = CalculateVariance( List );
		
		if(List != null){
			List.clear();
		}
		List = null;
		
		/* Error in Data or Quality */
		if( strVariance.compareTo("") == 0 )
			return -1;
		
		/* store variance/timestamp to tagInfo */
		String newTagInfo[] = tagInfo.clone(); // clone it to not to change original values
		if (strVariance.compareToIgnoreCase("###") == 0)
			newTagInfo[2] = "";
		else {
			
			newTagInfo[2] = strVariance;
			newTagInfo[3] = "192";
		}
		
		newTagInfo[5] = getTagTimestampValue(idx);
		
		/*
		 * Log Last Value for Expression Evaluation and Calculation
		 * This instance is for real value
		 */
		String newCopyTagInfo[] = newTagInfo.clone();
		newCopyTagInfo[2] = tagInfo[2];
		newCopyTagInfo[3] = tagInfo[3];
		
		/* Skip Same Value */
		if( isMatchedWithPrev(newTagInfo[2], idx) == false ){
			/* add tag information to the Global Data List */
			addTagDetailsToBuffer(newTagInfo, 0);
			updateTagPrevValueList(newTagInfo[2], idx);
		}
		LogLastValue( idx, newCopyTagInfo );
		
		tagInfo = null;
		newTagInfo = null;
		newCopyTagInfo = null;
		
		return 1;
	}
	
	/**
	 * Returns the population variance of the usable samples as a string rounded to four places. It
	 * returns "" for a null or empty list or an unparsable value and "###" when no sample is
	 * usable. Once past the size check, it clears the list it was given on every return.
	 */
	public String CalculateVariance( Vector list ){
		
		/* return indicator */
		if( list == null )
			return "";
		
		int all = list.size();
		if( all == 0 )
			return "";
		
		String tagInfo[] = null;
		int validCounter = 0;
		
		/* 
		 * Find First better Quality Data. 
		 * Otherwise, Bad Quality.
		 */
		int k = 0;
		for( k = 0 ; k < all ; k++) {
			tagInfo = (String[])list.elementAt(k);
			if (!tagInfo[2].equalsIgnoreCase("") && tagInfo[3].equalsIgnoreCase("192"))
				break;
		}
		
		double sum = 0;
		double mean = 0;
		double diffSqrSum = 0;
		double Variance = 0;
		
		// Two passes: the first sums the usable values for the mean, the second sums squared
		// deviations from that mean.
		if(k < all ){
			
			/* Calculate Sum for Global Average */
			for(int i = 0 ; i < all ; i++) {
				
				tagInfo = null;
				tagInfo = (String[])list.elementAt(i);
				
				try {
					if (!tagInfo[2].equalsIgnoreCase("") && tagInfo[3].equalsIgnoreCase("192")) {
						sum += Double.parseDouble( tagInfo[2] );
						validCounter++;
					}
					else
						continue;
				}catch (NumberFormatException ex ){
					list.clear();
					list = null;
					return "";
				}
			}
			
			if( validCounter <= 0 )
				validCounter = 1;

			mean = sum / validCounter;
			
			for( int i = 0 ; i < all ; i++ ){
				tagInfo = null;
				tagInfo = (String[])list.elementAt(i);
				
				try {
					if (!tagInfo[2].equalsIgnoreCase("") && tagInfo[3].equalsIgnoreCase("192")) {
						diffSqrSum += Math.pow( (Double.parseDouble( tagInfo[2] ) - mean), 2 );
					}
					else
						continue;
				}catch (NumberFormatException ex ){
					list.clear();
					list = null;
					return "";
				}
				
			}
			if( validCounter <= 0 )
				validCounter = 1;
			
			// Divides by the sample count, not count minus one; for 1 and 3 the mean is 2, squared
			// deviations sum to 2, and the variance is 1.0.
			Variance = diffSqrSum / validCounter;
			Variance = roundDouble( Variance, 4 );
		}else{
			list.clear();
			list = null;
			return "###"; // no good quality data
		}
		
		list.clear();
		list = null;
		
		return Double.toString( Variance );
	}
	
	/**
	 * Returns -1 when no code is stored for i.
	 */
	public int getFilterType(int i){
		if( FilterType == null )
			return -1;
		
		if( i >= FilterType.size() )
			return -1;
		
		return FilterType.elementAt(i);
	}
	
	/**
	 * Dispatches by filter code: 1 to 5 aggregate the simple buffer, 6 to 8 the running buffer.
	 * Any other code, including 0 and -1, returns -1 without touching a buffer. The change counter
	 * moves only on a result of 1; for example code 7 runs applyAndStoreRunningMin.
	 */
	public int performFiltering( int i ){
		int type = getFilterType(i);
		int success = -1;
		
		if( type == 1)
			success = applyAndStoreMax(i);
		else if( type == 2 )
			success = applyAndStoreMin(i);
		else if( type == 3 )
			success = applyAndStoreAverage(i);
		else if( type == 4 )
			success = applyAndStoreStandardDeviation(i);
		else if( type == 5 )
			success = applyAndStoreVariance(i);
		
		else if( type == 6 ){
			success = applyAndStoreRunningMax(i);
		}else if( type == 7 ){
			success = applyAndStoreRunningMin(i);
		}else if( type == 8 ){
			success = applyAndStoreRunningAverage(i);
		}
		
		if( success == 1 ){
			// Update Counter
			UpdateCounter(i);
		}
		return success;
	}
	
	public void addFilterTimer(double value){
		
		if( FilterTimer == null )
			FilterTimer = new Vector<Double>();
		
		FilterTimer.add(value);
	}

	/**
	 * Adds value to the stored timer at idx and returns the new total, e.g. 2.5 plus 1.0 gives
	 * 3.5; a missing list or index returns 0 and stores nothing.
	 */
	public double incrementFilterTimer( int idx, double value ){
		double val;
		
		if( FilterTimer == null )
			return 0;
		
		if( idx >= FilterTimer.size() )
			return 0;
		
		val = getFilterTimer( idx );
		val = val + value;
		FilterTimer.setElementAt(val, idx);
		
		return val;
	}
	
	/**
	 * Maps a filter code to a class: 0 stays 0, any code up to 5 (negative codes too) gives 1,
	 * larger codes give 2. A null list gives 0, while an index outside the list gives 2, which
	 * sends the record to the running buffer.
	 */
	public int getAppliedFilterClass( int idx ){
		int fClass;
		
		if( FilterType == null )
			return 0;
		
		if( idx > -1 && idx < FilterType.size() ){
			fClass = FilterType.elementAt(idx);
			
			if( fClass == 0 )
				return 0;
			else if( fClass <=5 )
				return 1;
			else
				return 2;
		}
		return 2;
	}
	
	public void clearFilterFirstTime(){
		if( FilterFirstTime != null ){
			FilterFirstTime.clear();
		}
	}
	
	public void clearFilterTimer(){
		if( FilterTimer != null ){
			FilterTimer.clear();
		}
	}
	
	/**
	 * Sets slot 0 to the tag's ID from TagIDList when that ID is positive, changing the caller's
	 * array, then hands it to the monitor; exceptions are swallowed without output.
	 */
	private void addTagIntoSimpleBuffer(int idx, String[] TagInfo){
		try{
			if( idx > -1 ){
				// Log Tag Data
				int tagId = getTagIDFromList(idx);
				if( tagId > 0 ){
					TagInfo[0] = tagId + "";
				}
				p_monitor.addTagIntoSimpleBuffer(idx, TagInfo);
			}
			
		}catch( Exception ex ) {
			// don't need to print;
		}finally{
			TagInfo 		= null;
		}
	}
	
	/*
	 * Add into the running buffer
	 */
	private void addTagIntoRunningBuffer(int idx, String[] TagInfo){
		// Running-buffer twin of addTagIntoSimpleBuffer with the same ID overwrite and silent
		// exception handling.
		try{
			if( idx > -1 ){
				// Log Tag Data
				int tagId = getTagIDFromList(idx);
				if( tagId > 0 ){
					TagInfo[0] = tagId + "";
				}
				p_monitor.addTagIntoRunningBuffer(idx, TagInfo);
			}
			
		}catch( Exception ex ) {
			// don't need to print;
		}finally{
			TagInfo 		= null;
		}
	}
	
	/**
	 * Returns 0 when the timer list is missing or idx is past its end.
	 */
	double getFilterTimer( int idx ){
		if( FilterTimer == null )
			return 0;
		
		if( idx >= FilterTimer.size() )
			return 0;
		
		return FilterTimer.elementAt( idx );
	}

	/**
	 * Goes through Double.toString so rounding works on the decimal text, not the binary value:
	 * 1.23455 becomes 1.2346 under HALF_UP. NaN or infinite input makes the BigDecimal constructor
	 * throw NumberFormatException.
	 */
	public static double roundDouble(double d, int decimalPlace){
		BigDecimal bd = new BigDecimal(Double.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}
	
	public void clearTagTimestampAll()
	{
		if( TagsTimeStampOnly == null )
			return;
		
		TagsTimeStampOnly.clear();
	}
	
	public void addTagTimestampValue(String value)
	{
		if( TagsTimeStampOnly == null )
			TagsTimeStampOnly = new Vector<String>();
			
			// Runs whether or not the list was just created; only the creation belongs to the if.
			TagsTimeStampOnly.add(value);
	}
	
	/**
	 * Passes the stored timestamp and the millisecond offset to
	 * DateTimePicker.updateDateByMillisecond and stores the result; a missing list, index past the
	 * end or null entry changes nothing.
	 */
	public void updateTagTimestampValue(int idx, int millisecond)
	{
		String value;
		
		if( TagsTimeStampOnly == null )
			return;
		
		if( idx >= TagsTimeStampOnly.size() )
			return;
		
		value = TagsTimeStampOnly.elementAt(idx);
		
		if( value == null )
			return;
		
		value = DateTimePicker.updateDateByMillisecond( "yyyy-MM-dd HH:mm:ss.SSS", value, millisecond );
		
		TagsTimeStampOnly.setElementAt(value, idx);
		
		value = null;
	}
	
	public void updateTagTimestampValue(int idx, String value)
	{
		if( TagsTimeStampOnly == null )
			return;
	          
        // onLiveDataRecive never calls this with -1, because its alias loop breaks first; the
        // check covers other callers.
        if ( idx == -1 )
            return;

		if( idx >= TagsTimeStampOnly.size() )
			return;
		
		TagsTimeStampOnly.setElementAt(value, idx);
		
		value = null;
	}

	/**
	 * Falls back to the current system time in the same "yyyy-MM-dd HH:mm:ss.SSS" format when no
	 * timestamp is stored for idx.
	 */
	public String getTagTimestampValue( int idx )
	{
		if( TagsTimeStampOnly == null )
			return DateTimePicker.getSystemDate("yyyy-MM-dd HH:mm:ss.SSS");
		
		if( idx >= TagsTimeStampOnly.size() )
			return DateTimePicker.getSystemDate("yyyy-MM-dd HH:mm:ss.SSS");
		
		return TagsTimeStampOnly.elementAt(idx);
	}
	
	public void printTagTimeStampValues()
	{
		if( TagsTimeStampOnly != null ){
			for( int i = 0; i < TagsTimeStampOnly.size() ; i++ ){
				System.out.println("TimeStamp::" + TagsTimeStampOnly.elementAt(i));	
			}
			System.out.println("+++++++++++++++++++==");
		}
	}
	
	/**
	 * Changes element 5 of the stored array in place, so anything else holding that same array
	 * sees the new timestamp as well.
	 */
	public synchronized void updateTimeStampForPrevData( int idx, int millisecond ){
		if( LastFetchedInfo == null )
			return;
		
		if( idx >= LastFetchedInfo.size() )
			return;
		
		String[] data = LastFetchedInfo.elementAt( idx );
		
		if( data == null )
			return;
		
		data[5] = DateTimePicker.updateDateByMillisecond( "yyyy-MM-dd HH:mm:ss.SSS", data[5], millisecond );
		
		LastFetchedInfo.setElementAt( data, idx ); 
		
		data = null;
	}
	
	/**
	 * The order of calls defines the shared index, so IDs, filter codes and the other per-tag
	 * lists must be added in the same order.
	 */
	public void addTagToList( String TagAlias ){
		if( TagAliasList == null )
			TagAliasList = new Vector<String>();
		TagAliasList.addElement( TagAlias );
		TagAlias = null;
	}
	
	public void resetTagList(){
		if( TagAliasList == null )
			return;
		TagAliasList.clear();
	}
	
	public void resetTagIDList(){
		if( TagIDList == null )
			return;
		TagIDList.clear();
	}
	
	public void addTagIDToList( int tagID ){
		if( TagIDList == null )
			TagIDList = new Vector<Integer>();
		TagIDList.addElement(tagID );
	}
	
	/**
	 * Returns -1 when no ID is stored at idx.
	 */
	public int getTagIDFromList( int idx ){
		
		if( TagIDList == null )
			return -1;
		
		if( idx >= TagIDList.size() )
			return -1;
		
		return TagIDList.elementAt( idx );
	}
	
	public int getTagPosInList( String TagAlias )
	{
		return getTagPosInList( TagAlias, 0 );
	}
	
	/**
	 * Searches from start for the first alias that equals TagAlias ignoring case, or that contains
	 * TagAlias followed by AppConfiguration.endPattern, a case-sensitive check. A negative start
	 * is returned unchanged. For aliases ["t1", "T1"+endPattern+"x"] and TagAlias "T1", start 0
	 * gives 0 and start 1 gives 1.
	 */
	public int getTagPosInList( String TagAlias, int start )
	{
		if( TagAliasList == null )
			return -1;
		
		if( start < 0 )
			return start;
		
		for( int i = start; i < TagAliasList.size() ; i++ ){
			String Alias = TagAliasList.elementAt( i );
			
			if( Alias.equalsIgnoreCase( TagAlias ) ){
				Alias = null;
				TagAlias = null;
				return i;
			}
			
			if( Alias.indexOf( TagAlias + AppConfiguration.endPattern ) >= 0 ){
				Alias = null;
				TagAlias = null;
				return i;
			}
		}
		
		TagAlias = null;
		return -1;
	}

	public void clearTagPrevValueList(){
		if( TagPrevValueList == null )
			return;
		
		TagPrevValueList.clear();
	}
	
	public void addTagPrevValueList( String value ){
		if( TagPrevValueList == null )
			TagPrevValueList = new Vector<String>();
		
		TagPrevValueList.add( value );
	}
	
	/**
	 * Overwrites the remembered value; a missing list or index past its end is ignored, so
	 * addTagPrevValueList must have created the slot.
	 */
	public void updateTagPrevValueList( String value, int index ){
		if( TagPrevValueList == null )
			return;
		
		if( index >= TagPrevValueList.size() )
			return;
		
		TagPrevValueList.setElementAt( value, index );
	}
	
	/**
	 * Returns 0 (skipping off) when no status is stored for the index.
	 */
	public int getSkipStatus( int index ){
		
		if( SkippingStatus == null )
			return 0;
		
		if( index >= SkippingStatus.size() )
			return 0;
		
		return SkippingStatus.elementAt( index );
	}
	
	/**
	 * True only when skipping is on for the index and the value equals the remembered one ignoring
	 * case; the comparison is textual, so "6.0" and "6" differ.
	 */
	public boolean isMatchedWithPrev( String value, int index ){
		
		if( getSkipStatus( index ) == 0 )
			return false;

		if( TagPrevValueList == null )
			return false;
		
		if( index >= TagPrevValueList.size() )
			return false;
		
		if( value.equalsIgnoreCase( TagPrevValueList.elementAt( index ) ) ){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Used for unfiltered tags, so their repeated values are always dropped whatever
	 * SkippingStatus holds.
	 */
	public boolean isMatchedWithPrevIgnoreSkip( String value, int index ){
		if( TagPrevValueList == null )
			return false;
		
		if( index >= TagPrevValueList.size() )
			return false;
		
		if( value.equalsIgnoreCase( TagPrevValueList.elementAt( index ) ) ){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Called by the client with new values. For each item it builds a record, then finds every
	 * alias it matches and routes one record per match by that tag's filter class.
	 */
	@Override
	public void onLiveDataRecive(ItemDataReciveEvent e) {

		try{
			// A null event or item list sets code 2; a null item sets 2 but the loop continues,
			// and any later non-null item resets the code to 0.
			if( e == null ){
				this.anyFailure = 2;
				return;
			}
			
	
			Vector<MyOPCItem> ItemsFromDA = e.getCurrentValues();
	
			if( ItemsFromDA == null ){
				this.anyFailure = 2;
				return;
			}
			
			for( MyOPCItem  myOPCItem : ItemsFromDA )
			{
				if( myOPCItem == null ){
					this.anyFailure = 2;
					continue;
				}
				
				if( myOPCItem.getValue() == null ) {
				
				}
				
				if( ! FirstReceived ) {
					FirstReceived = true;
	
					LoggerHistory.LogDataToTextFile("@===@===@===@===@===@===@===@===@===@===@===@===@===@===@===@===@===@", false);
					LoggerHistory.LogDataToTextFile("Open DA Responded for <"+sProfileName +"> against the Tags Collections ", true);
					LoggerHistory.LogDataToTextFile("@===@===@===@===@===@===@===@===@===@===@===@===@===@===@===@===@===@", false);
				}
				
				/* Confirm Requested Data Received */
				this.anyFailure = 0;
				/* End of Confirmation */
				
				
				Profileid = myOPCItem.getDataLogID();
							
				// Each item starts its alias search from position 0.
				index = 0;
				// one item may match several aliases; walk all matches
				while(true)
				{
					// A fresh array for each match is needed because LogLastValue and the buffers
					// keep the array reference; reusing one would overwrite records already
					// stored.
					dbTagInfo 			= new String[6];
					dbTagInfo[0] = myOPCItem.geTagID() ;
					dbTagInfo[1]  = myOPCItem.geTagFilterID();
					
					if( myOPCItem.getValue() == null )
						dbTagInfo[2] = "";
					else
						dbTagInfo[2] = String.valueOf(myOPCItem.getValue());
					
					if( myOPCItem.getQuality() == null )
						dbTagInfo[3] = "0"; // Bad Quality
					else
						dbTagInfo[3] = myOPCItem.getQuality() + "";
					
					dbTagInfo[4] = Profileid; // profileId
						
					// The item's date is preferred; the getTimeStamp string is used only when the
					// date is null.
					if( myOPCItem.getDate() == null ){
	
						if( myOPCItem.getTimeStamp() != null )
						{
							dbTagInfo[5] = myOPCItem.getTimeStamp();
						}
						else
						{
							dbTagInfo[5] = DateTimePicker.getDateInString(myOPCItem.getDate());
						}
					}
					else
					{
						dbTagInfo[5] = DateTimePicker.getDateInString(myOPCItem.getDate());
					}
					
					/*
					 * **** IMPORTANT ****
					 * Set the Local Timer Object
					 * if it is not already started
					 */
					
					if( ! IsLocalTimerStarted ){
						// Timers and counter lists are set up lazily on the first record, before
						// any alias match, so FilterType must already be loaded when data starts.
						IsLocalTimerStarted = true;
						setLocalTimer();
					}
					
					
					// Continues from the previous match, so a second alias containing the same
					// item is found next; -1 ends the loop.
					index = getTagPosInList( myOPCItem.toString(), index );
					
					if ( index == -1 ){
						myOPCItem = null;
						break;
					}
					
					synchronized(TagMonitor.class) { myCounter ++; }
					
					try { 
						// Replaces the item's ID with the configured tag ID; a null list or bad
						// index is printed and the item's own ID is kept.
						dbTagInfo[0] = TagIDList.elementAt( index ) + "";
					} catch( Exception ex ) {
						System.out.println( ex.getMessage() );
					}
					
					// Saved so the aggregation methods stamp their records with the last received
					// timestamp for this tag.
					updateTagTimestampValue( index, dbTagInfo[5]);
					
					filterClass = getAppliedFilterClass( index );
					
					/* Log if Filter Type is No Filter */
					if( filterClass == 0 ){
						// Unfiltered values are passed on right away unless equal to the previous
						// one, then recorded and counted.
						if( isMatchedWithPrevIgnoreSkip( dbTagInfo[2], index ) == false ) {
							addTagDetailsToBuffer( dbTagInfo, 1 );
							updateTagPrevValueList(  dbTagInfo[2], index );
						}
						LogLastValue( index, dbTagInfo );
						UpdateCounter( index );
					}
					/* Add data for MIN MAX Simple to buffer */
					else if( filterClass == 1 ){
						// The record waits in the monitor's simple buffer until performFiltering
						// drains it.
						addTagIntoSimpleBuffer( index, dbTagInfo );
					}
					/* Add data for running filters to buffer */
					else{
						addTagIntoRunningBuffer( index, dbTagInfo );
					}
					// Moving past the match prevents getTagPosInList from returning the same
					// position again.
					index++;
					dbTagInfo = null;
				} // While Loop Exit
			} // forloop exit
		}catch(Exception ex){
			// Any other failure while handling a batch is printed, and the rest of that batch is
			// not processed.
			System.out.println("Live Rec Error:");
			ex.printStackTrace();
		}
	}
}
