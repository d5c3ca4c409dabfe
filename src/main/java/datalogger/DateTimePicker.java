package datalogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class is used to retrieve Date on various formats using class
 * "java.util.Calendar" .
 */
public class DateTimePicker {

    /**
     *Retrive date using system date
     *@return system date
     */
    public static String getSystemDate(String format) {
        try
        {
            DateFormat df = new SimpleDateFormat(format);
            format        = null;
            String sysDate= df.format(Calendar.getInstance().getTime());
            df = null;
            return(sysDate);
        }
        catch(Exception ex)
        {

            return("1900-01-01");
        }
    }

    public static boolean isExpired()
    {
        try
        {
            if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)<2 ||
               Calendar.getInstance().get(Calendar.MONTH)<8 ||
               Calendar.getInstance().get(Calendar.YEAR)<2010)
                return false;
            else
                return true;
        }
        catch(Exception ex)
        {
            return true;
        }

    }

    /**
     * This method returns the System Date in Date Class instance
     * @param format
     * @return System Date
     */
    public static Date getSystemDateInDate(String format) {
        try
        {
            DateFormat df = new SimpleDateFormat(format);
            format        = null;
            String dated= df.format(Calendar.getInstance().getTime());
            Date date    = df.parse(dated);
            df = null;
            return date;
        }
        catch(Exception ex)
        {

            return null;
        }
    }

    /**
     * returns specified date as a String
     * @return Date as a String
     */
    public static String getDateInString(Date dt) {
        if (dt == null)
            return getSystemDate("yyyy-MM-dd HH:mm:ss.SSS");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String dated = df.format(dt);
        df = null;
        return dated;
    }

    /**
     * compares input date with source date return true when orignal data is newer
     * @return true when orignal date parameter is newer than source date parameter
     */
    public static boolean before(Date dt,String yourDate, String format) {
        try
        {
            Date   date = new SimpleDateFormat(format).parse(yourDate);
            format      = null;
            boolean  result = dt.before(date);
            date        = null;
            dt          = null;
            return result;
        }
        catch(Exception ex)
        {

            return false;
        }
    }

    /**
     * compares input date with system date return true when orignal data is newer
     * @return true when orignal date parameter is newer than system date parameter
     */
    public static boolean before(String yourDate, String format) {
        try
        {
            Date date   = new SimpleDateFormat(format).parse(yourDate);
            Date dt     = getSystemDateInDate(format);
            format      = null;
            boolean  result = dt.before(date);
            date        = null;
            dt          = null;
            yourDate    = null;
            return result;
        }
        catch(Exception ex)
        {

            return false;
        }
    }

    /**
     * returns date incremented by milliseconds
     * @return date as a string by format specified
     */
    public static String updateDateByMillisecond(String format,String dated,
                                                 int millisecond) {
        try
        {
            DateFormat df   = new SimpleDateFormat(format);
            Date       dt   = df.parse(dated);
            Calendar   c    = Calendar.getInstance();
            c.setTime(dt);
            c.add(Calendar.MILLISECOND, millisecond);
            return(df.format(c.getTime()));
        }
        catch(Exception ex)
        {

            return dated;
        }
    }
}
