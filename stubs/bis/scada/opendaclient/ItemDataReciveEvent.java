/*
 * Stand-in for the OPC "Open DA" client, which can't be had: the items whose values changed in
 * one refresh of a subscription.
 */
package bis.scada.opendaclient;

import bis.opencontrol.opcconnector.MyOPCItem;

import java.util.Vector;

public class ItemDataReciveEvent
{
	private final Vector<MyOPCItem> currentValues;

	public ItemDataReciveEvent(Vector<MyOPCItem> currentValues)
	{
		this.currentValues = currentValues;
	}

	public Vector<MyOPCItem> getCurrentValues()
	{
		return currentValues;
	}
}
