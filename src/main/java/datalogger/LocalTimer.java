/*
 * Polls one profile's tag monitor on its own thread at a fixed interval and decides which
 * last-fetched tag records go to the monitor's log buffer. The constructor turns the interval in
 * milliseconds into a period in seconds, then starts the thread, so run begins with every field
 * already set. Each pass of run calls runForFilter or runForNonFilter. Both walk every tag index,
 * compare read counts to find tags with no new reading, step per-tag filter timers, and buffer a
 * record only when its value differs from the last one logged. stopRunningThread and restartThread
 * change fields that the loop picks up between sleeps.
 */
package datalogger;

public class LocalTimer implements Runnable
{
	private TagMonitor tagMonitor;
	/**
	 * Poll interval in milliseconds, used as the sleep between passes; restartThread and
	 * reRunTimer replace it.
	 */
	private int iFrequency;
	/**
	 * The interval in seconds, added to each tag's filter timer on every pass; an interval of 500
	 * ms gives 0.5.
	 */
	private double period;
	/**
	 * Volatile, so a stop requested from another thread is seen by the polling loop at its next
	 * check.
	 */
	private volatile boolean isStop;
	private String sProfileName;
	/**
	 * Fixed at construction; it chooses which of the two pass methods run calls.
	 */
	private boolean isForFilter;
	/**
	 * Per-tag working values that each loop iteration overwrites; because they are fields, they
	 * are shared by whichever method is running on this instance.
	 */
	private int old,current;
	private String tagDetails[];
	private int fType;
	private double timeInterval=0;
	private int skipValue=0;
	private int filterResult;
	
	/**
	 * One total for all timers: the non-filter pass increments it under the LocalTimer class lock,
	 * and Main prints and logs it.
	 */
	public static long myCounter=0;
	
	public LocalTimer(int inFrequency, String inProfileName, TagMonitor inTagMonitor, boolean inIsForFilter)
	{
		tagMonitor = inTagMonitor;
		iFrequency = inFrequency;
		sProfileName = inProfileName;
		isForFilter = inIsForFilter;
		
		period=(iFrequency*1.0)/(1000.0);
		
		Thread runner = new Thread(this, "dt_"+sProfileName);
		
		try
		{
			// checkAccess throws SecurityException when the current thread may not modify runner;
			// the message is printed and the thread still starts, at its default priority.
			runner.checkAccess();
			runner.setPriority(Thread.MAX_PRIORITY);
		}
		catch(SecurityException ex)
		{
			System.out.println("Security Exception:"+ex.getMessage());
		}
		runner.start();
	}
	
	/**
	 * Only tags with a non-zero filter type are handled here; type-0 tags are left to
	 * runForNonFilter.
	 */
	public void runForFilter()
	{
		for(int i=0; i<tagMonitor.TagValueCounter.size(); i++)
		{
			fType = tagMonitor.getFilterType(i);
			if(fType==0)
			{
				continue;
			}

			// The timestamp is refreshed before the skip check, so it also advances for skipped
			// tags.
			tagMonitor.updateTagTimestampValue(i,iFrequency);

			skipValue = tagMonitor.getSkipStatus(i);

			// A skip status of 0 means the tag is processed. For skipped tags the filter timer
			// below still advances, but nothing is buffered.
			if(skipValue==0)
			{
				current = tagMonitor.getTagCountCurrent(i);
				old = tagMonitor.getTagCountPrevious(i);
				
				// A changed count means a new reading arrived since the last pass, so only the
				// stored count is updated. An unchanged count means no new reading, so the
				// previous record is re-timestamped.
				if(current != old)
				{
					tagMonitor.setTagCountPrevious(tagMonitor.getTagCountCurrent(i),i);
				}
				else
				{
					tagMonitor.updateTimeStampForPrevData(i,iFrequency);
					tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
					if((tagDetails != null) && (fType == 0)&&(!tagMonitor.isMatchedWithPrev(tagDetails[2],i)))
					{
						tagMonitor.addTagDetailsToBuffer(tagDetails,0);
						tagMonitor.updateTagPrevValueList(tagDetails[2],i);
					}
				}
			}
			
			if(fType>0)
			{	
				// Types 1 to 5 filter once per calculation period. With a period of 0.5 and a
				// calculation period of 2, the timer reaches 2.0 on the fourth pass, filtering
				// runs, and the value just compared is then added back as a negative.
				if(fType<=5)
				{
					timeInterval = tagMonitor.incrementFilterTimer(i,period);
					if(timeInterval >= tagMonitor.getCalculationPeriodValue(i))
					{
						filterResult = tagMonitor.performFiltering(i);
						if(skipValue==0)
						{
							if(filterResult==0)
							{
								tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
								if(tagDetails != null)
								{
									// Element 5 takes the tag's current timestamp before
									// buffering. Element 2 is the value checked against the last
									// logged one, so a repeated value is not buffered twice.
									tagDetails[5] = tagMonitor.getTagTimestampValue(i);
									if(!tagMonitor.isMatchedWithPrev(tagDetails[2],i))
									{
										tagMonitor.addTagDetailsToBuffer(tagDetails,0);
										tagMonitor.updateTagPrevValueList(tagDetails[2],i);
									}
								}
							}
						}
						tagMonitor.incrementFilterTimer(i,-1*timeInterval);
					}
				}
				else
				{
					// Types above 5 wait out one calculation period only while the first-time
					// value is 1, and updateFilterFirstTimeValue is called after that filtering.
					// Whenever it does not return 1, the else branch filters on every pass.
					if(tagMonitor.getFilterFirstTimeValue(i)==1)
					{
						timeInterval = tagMonitor.incrementFilterTimer(i,period);
						if(timeInterval >= tagMonitor.getCalculationPeriodValue(i))
						{
							filterResult = tagMonitor.performFiltering(i);
							tagMonitor.updateTimeStampForPrevData(i,iFrequency);
							if(skipValue==0)
							{
								if(filterResult==0)
								{
									tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
									if((tagDetails != null)&&(!tagMonitor.isMatchedWithPrev(tagDetails[2],i)))
									{
										tagMonitor.addTagDetailsToBuffer(tagDetails,0);
										tagMonitor.updateTagPrevValueList(tagDetails[2],i);
									}
								}
							}
							tagMonitor.incrementFilterTimer(i,-1*timeInterval);
							tagMonitor.updateFilterFirstTimeValue(i);
						}
					}
					else
					{
						filterResult = tagMonitor.performFiltering(i);
						if(skipValue==0)
						{
							if(filterResult==0)
							{
								tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
								if((tagDetails != null)&&(!tagMonitor.isMatchedWithPrev(tagDetails[2],i)))
								{
									tagMonitor.addTagDetailsToBuffer(tagDetails,0);
									tagMonitor.updateTagPrevValueList(tagDetails[2],i);
								}
							}
						}
					}
				}
			}
			
			// Cleared so that a record from this index cannot carry over to the next one.
			tagDetails = null;
		}
	}
	
	/**
	 * Only tags with filter type 0 are handled here; their last record is logged again when no new
	 * reading has arrived since the last pass.
	 */
	public void runForNonFilter()
	{
		for(int i=0; i<tagMonitor.TagValueCounter.size(); i++)
		{
			fType = tagMonitor.getFilterType(i);
			if(fType!=0)
			{
				continue;
			}

			tagMonitor.updateTagTimestampValue(i,iFrequency);

			skipValue = tagMonitor.getSkipStatus(i);

			if(skipValue==0)
			{
				current = tagMonitor.getTagCountCurrent(i);
				old = tagMonitor.getTagCountPrevious(i);
				
				if(current != old)
				{
					tagMonitor.setTagCountPrevious(tagMonitor.getTagCountCurrent(i),i);
				}
				else
				{
					// With no new reading, the previous record gets a fresh timestamp and is
					// offered for logging again. It is dropped if its value matches the last one
					// logged.
					tagMonitor.updateTimeStampForPrevData(i,iFrequency);
					tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
					if((tagDetails != null) && (fType == 0))
					{
						// The count is taken before the duplicate check, so myCounter also
						// includes records that are then not buffered.
						synchronized(LocalTimer.class) { myCounter++; }
						if(!tagMonitor.isMatchedWithPrev(tagDetails[2],i))
						{
							tagMonitor.addTagDetailsToBuffer(tagDetails,0);
							tagMonitor.updateTagPrevValueList(tagDetails[2],i);
						}
					}
				}
			}
			
			if(fType>0)
			{	
				if(fType<=5)
				{
					timeInterval = tagMonitor.incrementFilterTimer(i,period);
					
					if(timeInterval >= tagMonitor.getCalculationPeriodValue(i))
					{
						filterResult = tagMonitor.performFiltering(i);
						if(skipValue==0)
						{
							if(filterResult==0)
							{
								tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
								if(tagDetails != null)
								{
									synchronized(LocalTimer.class) { myCounter++; }
									if(!tagMonitor.isMatchedWithPrev(tagDetails[2],i))
									{
										tagMonitor.addTagDetailsToBuffer(tagDetails,0);
										tagMonitor.updateTagPrevValueList(tagDetails[2],i);
									}
								}
							}
						}
						tagMonitor.incrementFilterTimer(i,-1*timeInterval);
					}
				}
				else
				{
					if(tagMonitor.getFilterFirstTimeValue(i)==1)
					{
						timeInterval = tagMonitor.incrementFilterTimer(i,period);
						
						if(timeInterval >= tagMonitor.getCalculationPeriodValue(i))
						{
							filterResult = tagMonitor.performFiltering(i);
							if(skipValue==0)
							{
								if(filterResult==0)
								{
									tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
									if(tagDetails != null)
									{
										synchronized(LocalTimer.class) { myCounter++; }
										if(!tagMonitor.isMatchedWithPrev(tagDetails[2],i))
										{
											tagMonitor.addTagDetailsToBuffer(tagDetails,0);
											tagMonitor.updateTagPrevValueList(tagDetails[2],i);
										}
									}
								}
							}
							tagMonitor.incrementFilterTimer(i,-1*timeInterval);
							tagMonitor.updateFilterFirstTimeValue(i);
						}
					}
					else
					{
						filterResult = tagMonitor.performFiltering(i);
						if(skipValue==0)
						{
							if(filterResult==0)
							{
								tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
								if(tagDetails != null)
								{
									synchronized(LocalTimer.class) { myCounter++; }
									if(!tagMonitor.isMatchedWithPrev(tagDetails[2],i))
									{
										tagMonitor.addTagDetailsToBuffer(tagDetails,0);
										tagMonitor.updateTagPrevValueList(tagDetails[2],i);
									}
								}
							}
						}
					}
				}
			}
			
			tagDetails = null;
		}
	}
	/**
	 * Processes every tag whatever its filter type, doing the work of both pass methods in one
	 * loop. The skip status is parsed from the string form of its SkippingStatus element, so a
	 * non-numeric entry throws NumberFormatException.
	 */
	public void runAll()
	{
		for(int i=0; i<tagMonitor.TagValueCounter.size(); i++)
		{
			fType = tagMonitor.getFilterType(i);

			tagMonitor.updateTagTimestampValue(i,iFrequency);

			skipValue = Integer.parseInt(tagMonitor.SkippingStatus.elementAt(i).toString());

			if(skipValue==0)
			{
				current = tagMonitor.getTagCountCurrent(i);
				old = tagMonitor.getTagCountPrevious(i);
				
				if(current != old)
				{
					tagMonitor.setTagCountPrevious(tagMonitor.getTagCountCurrent(i),i);
				}
				else
				{
					tagMonitor.updateTimeStampForPrevData(i,iFrequency);
					tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
					if((tagDetails != null) && (fType == 0))
					{
						if(!tagMonitor.isMatchedWithPrev(tagDetails[2],i))
						{
							tagMonitor.addTagDetailsToBuffer(tagDetails,0);
							tagMonitor.updateTagPrevValueList(tagDetails[2],i);
						}
					}
				}
			}
			
			if(fType>0)
			{	
				if(fType<=5)
				{
					timeInterval = tagMonitor.incrementFilterTimer(i,period);
					if(timeInterval >= tagMonitor.getCalculationPeriodValue(i))
					{
						filterResult = tagMonitor.performFiltering(i);
						if(skipValue==0)
						{
							if(filterResult==0)
							{
								tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
								if((tagDetails != null)&&(!tagMonitor.isMatchedWithPrev(tagDetails[2],i)))
								{
									tagMonitor.addTagDetailsToBuffer(tagDetails,0);
									tagMonitor.updateTagPrevValueList(tagDetails[2],i);
								}
							}
						}
						tagMonitor.incrementFilterTimer(i,-1*timeInterval);
					}
				}
				else
				{
					if(tagMonitor.getFilterFirstTimeValue(i)==1)
					{
						timeInterval = tagMonitor.incrementFilterTimer(i,period);
						if(timeInterval >= tagMonitor.getCalculationPeriodValue(i))
						{
							filterResult = tagMonitor.performFiltering(i);
							if(skipValue==0)
							{
								if(filterResult==0)
								{
									tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
									if((tagDetails != null)&&(!tagMonitor.isMatchedWithPrev(tagDetails[2],i)))
									{
										tagMonitor.addTagDetailsToBuffer(tagDetails,0);
										tagMonitor.updateTagPrevValueList(tagDetails[2],i);
									}
								}
							}
							tagMonitor.incrementFilterTimer(i,-1*timeInterval);
							tagMonitor.updateFilterFirstTimeValue(i);
						}
					}
					else
					{
						filterResult = tagMonitor.performFiltering(i);
						if(skipValue==0)
						{
							if(filterResult==0)
							{
								tagDetails = tagMonitor.LastFetchedInfo.elementAt(i);
								if((tagDetails != null)&&(!tagMonitor.isMatchedWithPrev(tagDetails[2],i)))
								{
									tagMonitor.addTagDetailsToBuffer(tagDetails,0);
									tagMonitor.updateTagPrevValueList(tagDetails[2],i);
								}
							}
						}
					}
				}
			}
			
			tagDetails = null;
		}
	}
	
	public void run()
	{
		int tempSleep,stateFlag;
		isStop=false;
		try
		{
			// The first pass is delayed by a fifth of the interval, in integer arithmetic: 1000 ms
			// gives 200, and any interval under 5 ms gives 0.
			tempSleep=20*(iFrequency)/100;
			
			Thread.sleep(tempSleep);
			
			// While item ids are missing or checkFailure returns non-zero, the loop retries every
			// 5 ms instead of waiting a full interval.
			tempSleep=5;
			while((!isStop)&&(tagMonitor != null))
			{							
				if (tagMonitor.opcItemIds == null)
				{
					Thread.sleep(tempSleep);
					continue;
				}
				
				stateFlag = tagMonitor.checkFailure();
				if(stateFlag!=0)
				{
					Thread.sleep(tempSleep);
					continue;
				}
		
				if(isForFilter == true){
					runForFilter();
				}else{
					runForNonFilter();
				}
				// The sleep follows the pass, so passes are spaced by the interval plus the time
				// the pass itself took.
				Thread.sleep(iFrequency);
			}
		}catch(InterruptedException ex){
			// On interruption the loop ends and only the profile name is logged; LogDataToTextFile
			// ignores its second argument.
			LoggerHistory.LogDataToTextFile(sProfileName,isStop);
		}
	}
	
	/**
	 * Calls run() directly, so the loop runs on the caller's thread until stopped. period follows
	 * the new interval.
	 */
	public void reRunTimer(int inFrequency)
	{
		iFrequency = inFrequency;
		period=(iFrequency*1.0)/(1000.0);
		
		run();
	}
	
	public void stopRunningThread()
	{
		// Only the flag is set, so the thread finishes its current sleep, up to one interval,
		// before the loop sees it.
		isStop = true;
	}
	
	/**
	 * The sleep interval and period change, and take effect after the current sleep.
	 */
	public void restartThread(int inFrequency)
	{
		iFrequency = inFrequency;
		period=(iFrequency*1.0)/(1000.0);
	}
}
