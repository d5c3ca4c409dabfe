/*
 * Stand-in for the OPC "Open DA" client, which can't be had: one OPC item, as requested by the
 * data logger and as reported back with its value, quality and read time.
 */
package bis.opencontrol.opcconnector;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyOPCItem
{
	private String dataLogID, tagID, tagFilterID, itemID, opcServerAliasName, hostName, opcServerName;
	private String value;
	private Integer quality;
	private Date date;

	public void setDataLogID(String dataLogID) { this.dataLogID = dataLogID; }
	public void setTagID(String tagID) { this.tagID = tagID; }
	public void setTagFilterID(String tagFilterID) { this.tagFilterID = tagFilterID; }
	public void setItemID(String itemID) { this.itemID = itemID; }
	public void setOPCServerAliasName(String opcServerAliasName) { this.opcServerAliasName = opcServerAliasName; }
	public void setHostName(String hostName) { this.hostName = hostName; }
	public void setOPCServerName(String opcServerName) { this.opcServerName = opcServerName; }
	public void setValue(String value) { this.value = value; }
	public void setQuality(Integer quality) { this.quality = quality; }
	public void setDate(Date date) { this.date = date; }

	public String getDataLogID() { return dataLogID; }
	public String geTagID() { return tagID; }
	public String geTagFilterID() { return tagFilterID; }
	public String getValue() { return value; }
	public Integer getQuality() { return quality; }
	public Date getDate() { return date; }

	public String getTimeStamp()
	{
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
	}

	/** The item ID, by which the data logger keys and matches items. */
	public String toString() { return itemID; }
}
