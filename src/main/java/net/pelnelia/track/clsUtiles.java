/*
 * Formats Calendar values as text, parses text back into a Calendar, measures the gap between two
 * Calendars and checks whether text is an int. The methods keep no state and do not call one
 * another, so any of them may be called on its own.
 */
package net.pelnelia.track;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class clsUtiles {

    /**
     * Builds dd/MM/yyyy HH:mm by hand, zero-padding day, month, hour and minute to two digits; the
     * year is printed as is and seconds are dropped. Example: day 5, MONTH 2, hour 9, minute 7
     * gives "05/03/<year> 09:07".
     */
    public String FechaString(Calendar pFecha)
    {
        String Texto = "";
        if (pFecha.get(Calendar.DAY_OF_MONTH) < 10)
            Texto = "0";
        Texto += pFecha.get(Calendar.DAY_OF_MONTH) + "/";
        // Calendar.MONTH counts from 0, so 1 is added both for the padding test and for the
        // printed value.
        if ( pFecha.get(Calendar.MONTH)+1 < 10)
            Texto += "0";
        Texto += (pFecha.get(Calendar.MONTH)+1) + "/";
        Texto += pFecha.get(Calendar.YEAR)+ " ";

        if ( pFecha.get(Calendar.HOUR_OF_DAY) < 10)
            Texto += "0";
        Texto += pFecha.get(Calendar.HOUR_OF_DAY) + ":";

        if ( pFecha.get(Calendar.MINUTE) < 10)
            Texto += "0";
        Texto += pFecha.get(Calendar.MINUTE);

        return Texto;
    }

    /**
     * Builds yyyyMMdd HH:mm:ss, with no separators in the date part and colons in the time; every
     * field but the year is padded to two digits.
     */
    public String FechaStringSQL(Calendar pFecha)
    {
        String Texto = "";
        Texto += pFecha.get(Calendar.YEAR);
        if ( pFecha.get(Calendar.MONTH)+1 < 10)
            Texto += "0";
        Texto += (pFecha.get(Calendar.MONTH)+1);

        if ( pFecha.get(Calendar.DAY_OF_MONTH) < 10)
            Texto += "0";
        Texto += pFecha.get(Calendar.DAY_OF_MONTH) + " ";

        if ( pFecha.get(Calendar.HOUR_OF_DAY) < 10)
            Texto += "0";
        Texto += pFecha.get(Calendar.HOUR_OF_DAY) + ":";

        if ( pFecha.get(Calendar.MINUTE) < 10)
            Texto += "0";
        Texto += pFecha.get(Calendar.MINUTE) + ":";

        if ( pFecha.get(Calendar.SECOND) < 10)
            Texto += "0";
        Texto += pFecha.get(Calendar.SECOND);

        return Texto;
    }


    public String FechaString(Calendar pFecha, String pFormato)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(pFormato);
        return sdf.format(pFecha.getTime());
    }


    /**
     * Parses with the device's default locale. If parsing fails, the stack trace is printed and
     * the returned Calendar still holds the current time set by getInstance, not null.
     */
    public Calendar FechaDesdeString(String pFecha , String pFormato)
    {
        Calendar c = null;

        SimpleDateFormat formato = new SimpleDateFormat(pFormato, Locale.getDefault());

        try {
            c = Calendar.getInstance();
            c.setTime(formato.parse(pFecha));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Returns pFecha1 minus pFecha2 in whole seconds, truncated toward zero; the result is
     * negative when pFecha1 is earlier.
     */
    public long FechaRestar(Calendar pFecha1, Calendar pFecha2)
    {
        Date date1 = pFecha1.getTime();
        Date date2 = pFecha2.getTime();

        long diferencia = (date1.getTime() - date2.getTime()) / 1000;

        return diferencia;
    }

    public long FechaRestarMilis(Calendar pFecha1, Calendar pFecha2)
    {
        Date date1 = pFecha1.getTime();
        Date date2 = pFecha2.getTime();

        return date1.getTime() - date2.getTime();
    }

    /**
     * Splits the millisecond gap into days, hours, minutes and seconds and prints each part above
     * zero after a space. Example: 90061000 ms gives " 1d 1h 1m 1s". A negative or sub-second gap
     * gives an empty string.
     */
    public String FechaRestarTexto(Calendar pFecha1, Calendar pFecha2)
    {
        Date date1 = pFecha1.getTime();
        Date date2 = pFecha2.getTime();
        long diference = date1.getTime() - date2.getTime();

        long diffSeconds = diference / 1000 % 60;
        long diffMinutes = diference / (60 * 1000) % 60;
        long diffHours = diference / (60 * 60 * 1000) % 24;
        long diffDays = diference / (24 * 60 * 60 * 1000);


        String Texto = "";
        if ( diffDays > 0L )
            Texto += " " + Long.toString(diffDays) + "d";

        if ( diffHours > 0 )
            Texto += " " + Long.toString(diffHours) + "h";

        if ( diffMinutes > 0 )
            Texto += " " + Long.toString(diffMinutes) + "m";

        if ( diffSeconds > 0 )
            Texto += " " + Long.toString(diffSeconds) + "s";

        return Texto;
    }




    /**
     * Returns true only for text that Integer.parseInt accepts, so decimals, values outside the
     * int range and null all give false.
     */
    public boolean isNumber(String pTexto) {
        try {
            int d = Integer.parseInt(pTexto);
        } catch (Exception nfe) {
            return false;
        }
        return true;
    }

}
