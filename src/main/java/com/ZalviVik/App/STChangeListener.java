/*
 * Turns Swing's stateChanged into an overridable StateChanged that may throw. Any exception from a
 * subclass is caught and reported through STReport.Error rather than passed to the event source.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STReport;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//
//
//===================================================
//
// Generic Change Listener.
//
// Subclasses override StateChanged; any exceptions
// it throws are reported.
//
//===================================================
//
//
public class STChangeListener implements ChangeListener
{
    public void stateChanged(ChangeEvent evt)
    {
        try
        { StateChanged(evt); }
        catch (Exception e)
        { STReport.Error(e); }
    }

    public void StateChanged(ChangeEvent evt) throws Exception
    {
    }
};
