/*
 * Callback through which STDateControl passes the field's new date-time text.
 */
package com.ZalviVik.Settings;

public abstract class STDateControlListener 
{
    public abstract void DateChanged(String NewDateTimeString);    
}
