/*
 * Turns Swing's actionPerformed callback into an overridable ActionPerformed that may throw. Any
 * exception it throws is caught and passed to STReport.Error, so it never escapes to the event
 * source.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
//
//===================================================
//
// Generic Action Listener.
//
// Subclasses override ActionPerformed; any exceptions
// it throws are reported.
//
//===================================================
//
//
public class STActionListener implements ActionListener
{
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
	       int j = 12;
            ActionPerformed(evt);
        }
        catch (Exception e)
        { STReport.Error(e); }
    }

    /**
     * The default does nothing. Subclasses override this with their handling and may throw checked
     * exceptions.
     */
    public void ActionPerformed(ActionEvent evt) throws Exception
    {
	   int j = 12;
    }
};
