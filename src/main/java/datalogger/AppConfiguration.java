package datalogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * This class is use to different configuration which are used over all
 * application load properties values for execution
 */
public class AppConfiguration {

    static public int LocalTimeThreshold = 1000;
    static public String newline = System.getProperty("line.separator");
    static public long MaxCounter        = 50000;
    static public String endPattern      = "_@@_";
    static public int  ThreadTimeInterval = 10000;

    /**
     * This method is used to read and initialize the properties which are user
     * by the applciation
     * @param propList contains the list of property names
     * @return value corresponding to each property name
     */
    public static String[] loadProperties(String[] propList)
    {
        String[] propValues = null;
        try{
            File f  = new File(Main.commandLineArgs[0] + "../OpenControl.txt");
            if(!f.canRead()) {
                f = null;
                propValues = null;
                return propValues;
            }
            FileInputStream propFile =
                    new FileInputStream(Main.commandLineArgs[0] + "../OpenControl.txt");
            Properties p    =
                    new Properties();
            try {
                p.load(propFile);
            } finally {
                propFile.close();
            }
            propValues = new String[propList.length];
            for(int i = 0;i<propList.length;i++)
            {
                if(p.getProperty(propList[i])== null){
                    throw new Exception("Configuration is missing for " +
                                        propList[i]);
                }
                else
                {
                    propValues[i] = p.getProperty(propList[i]);
                }
            }
            p       = null;
            propFile= null;
            f       = null;
        }
        catch (FileNotFoundException ex) {
            LoggerHistory.LogDataToTextFile(ex.getMessage(),false);
            propValues = null;
            return propValues;
        }
        catch( IOException ex )
        {
            LoggerHistory.LogDataToTextFile(ex.getMessage(),false);
            propValues = null;
            return propValues;
        }
        catch(Exception ex)
        {
            LoggerHistory.LogDataToTextFile(ex.getMessage(),false);
            propValues = null;
            return propValues;
        }

        return propValues;
    }
}
