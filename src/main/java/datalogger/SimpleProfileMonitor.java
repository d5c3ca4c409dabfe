/*
 * Declares the buffer operations a profile monitor exposes, several keyed by tag ID.
 */
package datalogger;

import java.util.Vector;

public abstract class SimpleProfileMonitor 
{
    public abstract String[] getTagInfoFromBuffer();
    public abstract int getBufferSize();
    public abstract int  getBufferSizeSimple();
    public abstract int getBufferSizeRunning();
    /**
     * TagsLogger puts back here each row whose insert failed, and treats a null from
     * getTagInfoFromBuffer as an empty buffer.
     */
    public abstract void setTagInfoToBuffer(String[] tagInfo);
    public abstract void addTagIntoSimpleBuffer(int iTagId,String[] tagInfo);
    public abstract void addTagIntoRunningBuffer(int iTagId,String[] tagInfo);
    public abstract Vector getTagRunningBufferValue(int iTagId);
    public abstract void reSetTagRunningBufferValue(int iTagId);
    public abstract Vector getTagSimpleBufferValue(int iTagId);
    public abstract void reSetTagSimpleBufferValue(int iTagId);
}
