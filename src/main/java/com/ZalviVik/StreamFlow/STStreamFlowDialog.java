/*
 * Hosts the stream-flow panel in a dialog whose menu bar gives users ways to import and export the
 * run, start model tasks, change when the maps update, and open extra windows. The dialog's object
 * is an STStreamFlowRun, fetched through GetObject each time it is needed. Menu actions either
 * pass that run to run methods or open other dialogs and windows. The stream profile, soil profile
 * and time series windows are created on first request, bound to the run, and kept for reuse. A
 * counter blocks nested calls while settings are being pushed into the panel.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Utility.STBrowserControl;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The constructor builds the whole menu bar and then shows the dialog. Everything else is
 * on-demand: the side windows are created when first shown, and menu actions fetch the run when
 * they fire.
 */
public class STStreamFlowDialog extends STBaseDialog
{
    //private variables
    private STStreamFlowPanel TheStreamFlowPanel = null;
    /**
     * Stays null until the stream profile window is first requested. Once created, it is kept so
     * the window can be hidden and shown again without being rebuilt.
     */
    private STProfileWindow TheProfileWindow = null;
    /**
     * Stays null until the time series window is first requested through
     * SetTimeSeriesWindowVisible(true).
     */
    private STTimeSeriesWindow TheTimeSeriesWindow = null;
    /**
     * Stays null until the soil profile window is first requested. The dialog's own
     * setVisible(false) does not hide this window.
     */
    private STWindowProfile TheSoilProfileWindow = null;
    /**
     * Counts active settings transfers. The transfer methods do their work only when it is 0, so a
     * call made while one is already running is ignored.
     */
    private int NumBlocks = 0;

    /**
     * SetProfileWindowVisible()
     *
     * Sets whether or not the stream profile window is visible.
     *
     * @param Flag new visibility
     */
    public void SetProfileWindowVisible(boolean Flag)
    {
        // Showing the window creates it on first use, binds it to this dialog's run, and brings it
        // forward. Hiding it only passes the flag on, so the window must already exist.
        if (Flag == true)
        {
            if (TheProfileWindow == null)
            {
                TheProfileWindow = new STProfileWindow();
                // The run is attached once, at creation. Later shows reuse the same window and the
                // run it was given.
                TheProfileWindow.SetRun((STStreamFlowRun)GetObject());
            }
            // Called before setVisible, so a window that is already open is raised above other
            // windows as well as shown.
            TheProfileWindow.toFront();
        }
        TheProfileWindow.setVisible(Flag);
    }

    /**
     * SetSoilProfileWindowVisible()
     *
     * Sets whether or not the profile window is visible.
     *
     * @param Flag new visibility
     */
    public void SetSoilProfileWindowVisible(boolean Flag)
    {
        // Same create-once, bind, raise, then show or hide sequence as the stream profile window,
        // applied to the soil profile window.
        if (Flag == true)
        {
            if (TheSoilProfileWindow == null)
            {
                TheSoilProfileWindow = new STWindowProfile();
                TheSoilProfileWindow.SetRun((STStreamFlowRun)GetObject());
            }
            TheSoilProfileWindow.toFront();
        }
        TheSoilProfileWindow.setVisible(Flag);
    }

    /**
     * SetTimeSeriesWindowVisible()
     *
     * Sets whether or not the time series window is visible.
     *
     * @param Flag new visibility
     */
    public void SetTimeSeriesWindowVisible(boolean Flag)
    {
        // Same lazy pattern. The time series window is built with a null owner and is non-modal,
        // so it does not block this dialog.
        if (Flag == true)
        {
            if (TheTimeSeriesWindow == null)
            {
                TheTimeSeriesWindow = new STTimeSeriesWindow(null, false);
                TheTimeSeriesWindow.SetRun((STStreamFlowRun)GetObject());
            }
            TheTimeSeriesWindow.toFront();
        }
        TheTimeSeriesWindow.setVisible(Flag);
    }

    /**
     * SetSettingsToUI()
     *
     * Sets the settings of the object to the user interface.
     *
     * @throws Exception
     */
    @Override
    public void SetSettingsToUI() throws Exception
    {
        // While this block runs, NumBlocks is 1. Any SetSettingsToUI or GetSettingsFromUI call
        // triggered from inside the panel update returns at once instead of running again.
        if (NumBlocks == 0)
        {
            NumBlocks++;
            // Registers the panel with the base dialog's sticky handling, using SIZE for both
            // directions and 10 and 10 as the last two arguments. This happens before the panel
            // fills its controls.
            MakeSticky(TheStreamFlowPanel, STICKY.SIZE, STICKY.SIZE, 10, 10);
            TheStreamFlowPanel.SetSettingsToUI();
            NumBlocks--;
        }
    }

    /**
     * GetSettingsFromUI()
     *
     * Nothing is retrieved from the user interface by this dialog.
     *
     * @throws Exception
     */
    @Override
    public void GetSettingsFromUI() throws Exception
    {
        if (NumBlocks == 0)
        {
            NumBlocks++;
            NumBlocks--;
        }
    }

    /**
     * DoImport()
     *
     * Performs the import of the file.
     *
     * @param FilePath path to the file to import
     * @throws Exception
     */
    @Override
    protected void DoImport(String FilePath) throws Exception
    {
        // The run's model is reset before the base import runs, so the import starts from a reset
        // model.
        STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
        STStreamFlow TheModel = TheProcess.GetModel();
        TheModel.Reset();
        super.DoImport(FilePath);
    }

    /**
     * setBounds()
     *
     * Sets the bounds for the dialog.
     *
     * @param X left coordinate
     * @param Y top coordinate
     * @param Width width
     * @param Height height
     */
    @Override
    public void setBounds(int X, int Y, int Width, int Height)
    {           
        super.setBounds(X, Y, Width, Height);
    }

    /**
     * setBounds()
     *
     * Sets the bounds for the dialog.
     *
     * @param TheBounds bounds
     */
    @Override
    public void setBounds(Rectangle TheBounds)
    {        
        super.setBounds(TheBounds);
    }

    /**
     * setVisible()
     *
     * Sets whether the dialog is visible or hidden.
     *
     * @param Flag flag for whether the dialog should be visible
     */
    @Override
    public void setVisible(boolean Flag)
    {
        // The base dialog changes its own visibility first. Only a hide is passed on, and only to
        // the stream profile and time series windows that have been created.
        super.setVisible(Flag);
        if (!Flag)
        {
            if (TheProfileWindow != null)
            {
                TheProfileWindow.setVisible(Flag);
            }
            if (TheTimeSeriesWindow != null)
            {
                TheTimeSeriesWindow.setVisible(Flag);
            }
        }
    }

    /** Creates new form STStreamFlowDialog */
    public STStreamFlowDialog(Frame parent, boolean modal, STStreamFlowRun NewObject)
    {
        // The base dialog stores the run, which every later GetObject call casts back to
        // STStreamFlowRun.
        super(parent, modal, NewObject);
        setTitle("Stream Flow");
        TheStreamFlowPanel = new STStreamFlowPanel();
        add(TheStreamFlowPanel);
        // The panel is sized from the screen with 300 removed from each dimension. For example, a
        // 1920 by 1080 screen gives a panel of 1620 by 780 at the origin.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = screenSize.getWidth();
        double height = screenSize.getHeight();
        TheStreamFlowPanel.setBounds(0, 0, STBase.Round(width)-300,
                STBase.Round(height)-300);
        JMenuBar menuBar = new JMenuBar();
        // The File menu covers import, export and layer saving. Open and Save call the base
        // dialog's Import and Export.
        setJMenuBar(menuBar);
        JMenu TheMenu = new JMenu();
        TheMenu.setText("File");
        menuBar.add(TheMenu);
        STSystemUtil.AddMenuItem(TheMenu, "", "Open...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                Import();
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Save...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                Export();
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Save Layers...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
                // Layer saving belongs entirely to the run. The dialog only passes the request on.
                TheRun.SaveLayers();
            }
        });
        // The Model menu sends TASK values to the run's RunAsThread. Each listener fetches the run
        // when it fires, not when the menu is built.
        TheMenu = new JMenu();
        TheMenu.setText("Model");
        menuBar.add(TheMenu);
        STSystemUtil.AddMenuItem(TheMenu, "", "Run Setup to Finish...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
                // The first item requests TASK.RUN. The next three request SETUP_RUN, RUN_ROWS and
                // FINISH_RUN as separate tasks.
                TheProcess.RunAsThread(STStreamFlowRun.TASK.RUN);
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Setup Run...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
                TheProcess.RunAsThread(STStreamFlowRun.TASK.SETUP_RUN);
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Run Input Rows...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
                TheProcess.RunAsThread(STStreamFlowRun.TASK.RUN_ROWS);
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Finish Run...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
                TheProcess.RunAsThread(STStreamFlowRun.TASK.FINISH_RUN);
            }
        });
        // Below this separator are the per-row tasks SETUP_ROW, RUN_CYCLES and FINISH_ROW,
        // followed by the scene saves after the next separator.
        TheMenu.addSeparator();
        STSystemUtil.AddMenuItem(TheMenu, "", "Setup Next Input Row...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
                TheProcess.RunAsThread(STStreamFlowRun.TASK.SETUP_ROW);
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Run One Input Row...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
                TheProcess.RunAsThread(STStreamFlowRun.TASK.RUN_CYCLES);
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Finish Input Row...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
                TheRun.RunAsThread(STStreamFlowRun.TASK.FINISH_ROW);
            }
        });
        TheMenu.addSeparator();
        STSystemUtil.AddMenuItem(TheMenu, "", "Save Water Layers to Scene...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
                // The boolean chooses which layers go to the scene. This item passes true for
                // water layers, and the next passes false for saturation layers.
                TheRun.SaveToScene(true);
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Save Saturation Layers to Scene...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
                TheRun.SaveToScene(false);
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Development...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
                // A new modal development dialog with no parent frame is built for the run on
                // every selection. It is not kept afterwards.
                STStreamFlowDevelopmentDialog TheDialog =
                        new STStreamFlowDevelopmentDialog(null, true, TheRun);
                TheDialog.setVisible(true);
            }
        });
        TheMenu = new JMenu();
        TheMenu.setText("View");
        menuBar.add(TheMenu);
        STSystemUtil.AddMenuItem(TheMenu, "", "Zoom to Bounds...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                // The listener reads TheStreamFlowPanel when it fires, so a panel swapped in
                // through SetTheStreamFlowPanel is the one that receives the call.
                TheStreamFlowPanel.ZoomToBounds();
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Main Window...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
                // A new modal settings dialog is given both the current panel and the run before
                // it is shown.
                STGUISettingsDialog TheDialog = new STGUISettingsDialog(null, true);
                TheDialog.SetStreamFlowPanel(TheStreamFlowPanel);
                TheDialog.SetStreamFlowRun(TheRun);
                TheDialog.setVisible(true);
            }
        });
        JMenu TheSubmenu = new JMenu();
        // Each item in this submenu sets one UPDATE_TIMING value on the panel: CONTINUOUS, NOW,
        // TEN_SECONDS, ONE_MINUTE or WHEN_DONE. It replaces the previous choice.
        TheSubmenu.setText("Update maps");
        TheMenu.add(TheSubmenu);               
        STSystemUtil.AddMenuItem(TheSubmenu, "", "On each input row...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                TheStreamFlowPanel.SetUpdateTiming(STStreamFlowPanel.UPDATE_TIMING.CONTINUOUS);
            }
        });                 
        STSystemUtil.AddMenuItem(TheSubmenu, "", "Now...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                TheStreamFlowPanel.SetUpdateTiming(STStreamFlowPanel.UPDATE_TIMING.NOW);
            }
        });         
        STSystemUtil.AddMenuItem(TheSubmenu, "", "Every 10 seconds...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                TheStreamFlowPanel.SetUpdateTiming(STStreamFlowPanel.UPDATE_TIMING.TEN_SECONDS);
            }
        });
        STSystemUtil.AddMenuItem(TheSubmenu, "", "Every minute...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                TheStreamFlowPanel.SetUpdateTiming(STStreamFlowPanel.UPDATE_TIMING.ONE_MINUTE);
            }
        });
        STSystemUtil.AddMenuItem(TheSubmenu, "", "When done...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                TheStreamFlowPanel.SetUpdateTiming(STStreamFlowPanel.UPDATE_TIMING.WHEN_DONE);
            }
        });        
        TheMenu = new JMenu();
        TheMenu.setText("Windows");
        menuBar.add(TheMenu);
        // The Windows menu always shows its window. Each item goes through the lazy
        // Set...Visible(true) methods, so the first selection creates the window.
        STSystemUtil.AddMenuItem(TheMenu, "", "Stream Profile...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                SetProfileWindowVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Profile...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                SetSoilProfileWindowVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "Time Series...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                SetTimeSeriesWindowVisible(true);
            }
        });
        TheMenu = new JMenu();
        TheMenu.setText("Help");
        menuBar.add(TheMenu);
        STSystemUtil.AddMenuItem(TheMenu, "", "Dialog Reference...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                // Opens the help reference through the base dialog's DisplayHelp.
                DisplayHelp();
            }
        });
        STSystemUtil.AddMenuItem(TheMenu, "", "SAL Website...", new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                // Opens a fixed web address in the browser through STBrowserControl.
                STBrowserControl.displayURL("http://streamsite.example/StreamModeling/");
            }
        });
        // The dialog shows itself as the last step of construction, once the panel and every menu
        // exist.
        setVisible(true);
    }

    /**
     * Returns null until the stream profile window has been shown at least once.
     */
    protected STProfileWindow GetProfileWindow()
    {
        return TheProfileWindow;
    }

    /**
     * Returns null until the time series window has been shown at least once.
     */
    protected STTimeSeriesWindow GetTimeSeriesWindow()
    {
        return TheTimeSeriesWindow;
    }

    /**
     * Replaces only the field. The new panel is not added to the dialog, but menu actions and
     * SetSettingsToUI use it from then on.
     */
    protected void SetTheStreamFlowPanel(STStreamFlowPanel NewStreamFlowPanel)
    {
        TheStreamFlowPanel = NewStreamFlowPanel;
    }
}
