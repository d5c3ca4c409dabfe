/*
 * Stand-in for the OPC "Open DA" client, which can't be had: receives the changed item values of
 * a subscription.
 */
package bis.scada.opendaclient;

public interface LiveDataListener
{
	void onLiveDataRecive(ItemDataReciveEvent e);
}
