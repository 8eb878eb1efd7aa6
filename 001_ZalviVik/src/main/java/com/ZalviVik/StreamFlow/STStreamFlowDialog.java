/*
 * Builds the main window for one stream flow run: a screen-sized panel plus a menu bar whose items
 * act on the run held by the base dialog, which every handler reads with GetObject and casts to
 * STStreamFlowRun. Profile and time-series windows are created on first request, reused
 * afterwards, and hidden whenever this dialog is hidden. Items in the Model menu pass a
 * STStreamFlowRun.TASK value to RunAsThread, while the Settings items open modal dialogs on the
 * same run. The constructor ends by showing the dialog, so a modal instance blocks its caller
 * there until it is closed.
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

public class STStreamFlowDialog extends STBaseDialog
  {
  /**
   * Created in the constructor, but SetTheStreamFlowPanel can swap it; the menu handlers read this
   * field when clicked, so they use whichever panel it holds at that moment.
   */
  private STStreamFlowPanel TheStreamFlowPanel = null;
  /**
   * Both window fields stay null until the matching Windows menu item is first chosen.
   */
  private STProfileWindow TheProfileWindow = null;
  private STTimeSeriesWindow TheTimeSeriesWindow = null;
  /**
   * Reentry counter: the two settings methods act only when it is zero and raise it while working,
   * so a nested call made during that work is skipped.
   */
  private int NumBlocks = 0;

  /**
   * Passing true creates the window on first use and raises it; passing false only hides it, and
   * only the true branch creates it.
   */
  public void SetProfileWindowVisible(boolean Flag)
    {
    if (Flag)
      {
      if (TheProfileWindow == null)
        {
        TheProfileWindow = new STProfileWindow();
        // The run is bound once, when the window is built; later calls reuse that window without
        // calling SetRun again.
        TheProfileWindow.SetRun((STStreamFlowRun)GetObject());
        }
      TheProfileWindow.toFront();
      }
    TheProfileWindow.setVisible(Flag);
    }

  public void SetTimeSeriesWindowVisible(boolean Flag)
    {
    if (Flag)
      {
      if (TheTimeSeriesWindow == null)
        {
        TheTimeSeriesWindow = new STTimeSeriesWindow(null,false);
        // As with the profile window, SetRun is called only on this first creation.
        TheTimeSeriesWindow.SetRun((STStreamFlowRun)GetObject());
        }
      TheTimeSeriesWindow.toFront();
      }
    TheTimeSeriesWindow.setVisible(Flag);
    }

  /**
   * Registers the panel with MakeSticky against the dialog and then lets the panel load its own
   * settings.
   */
  public void SetSettingsToUI() throws Exception
    {
    if (NumBlocks == 0)
      {
      NumBlocks++;
      MakeSticky(TheStreamFlowPanel,STICKY.SIZE,STICKY.SIZE,10,10);
      TheStreamFlowPanel.SetSettingsToUI();
      NumBlocks--;
      }
    }

  /**
   * No controls are read here; the counter goes up and straight back down, so the run is left
   * unchanged.
   */
  public void GetSettingsFromUI() throws Exception
    {
    if (NumBlocks == 0)
      {
      NumBlocks++;
      NumBlocks--;
      }
    }

  /**
   * Both setBounds overrides only forward to the superclass.
   */
  public void setBounds(int X,int Y,int Width,int Height)
    {
    super.setBounds(X,Y,Width,Height);
    }

  public void setBounds(Rectangle TheBounds)
    {
    super.setBounds(TheBounds);
    }

  /**
   * Hiding this dialog also hides any helper windows already created, so they do not stay on
   * screen alone; showing it does not reopen them.
   */
  public void setVisible(boolean Flag)
    {
    super.setVisible(Flag);
    if (!Flag)
      {
      if (TheProfileWindow != null)
        TheProfileWindow.setVisible(Flag);
      if (TheTimeSeriesWindow != null)
        TheTimeSeriesWindow.setVisible(Flag);
      }
    }

  public STStreamFlowDialog(Frame parent,boolean modal,STStreamFlowRun NewObject)
    {
    super(parent,modal,NewObject);
    setTitle("Stream Flow");
    TheStreamFlowPanel = new STStreamFlowPanel();
    add(TheStreamFlowPanel);
    // Panel bounds come from the screen size: a 40-pixel offset, width minus 80 and height minus
    // 100, so a 1920x1080 screen gives a 1840x980 panel at (40,40).
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    double width = screenSize.getWidth();
    double height = screenSize.getHeight();
    TheStreamFlowPanel.setBounds(40,40,STBase.Round(width)-80,STBase.Round(height)-100);

    // Menus are added left to right as File, Settings, Model, View, Windows and Help; every item
    // is made with STSystemUtil.AddMenuItem and an STActionListener whose handler may throw.
    JMenuBar menuBar = new JMenuBar();
    setJMenuBar(menuBar);
    JMenu TheMenu = new JMenu();
    TheMenu.setText("File");
    menuBar.add(TheMenu);
    // Import and Export come from the base dialog.
    STSystemUtil.AddMenuItem(TheMenu,"","Open...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        Import();
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","Save...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        Export();
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","Save Layers...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        // Each handler fetches the run at click time instead of capturing it when the menu is
        // built.
        STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
        TheRun.SaveLayers();
        }
      });

    TheMenu = new JMenu();
    TheMenu.setText("Settings");
    menuBar.add(TheMenu);
    STSystemUtil.AddMenuItem(TheMenu,"","Setup...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
        // SetRunFinish(false) makes OK only store the settings, without also starting the
        // SETUP_RUN task.
        STStreamFlowSetupDialog TheDialog = new STStreamFlowSetupDialog(null,true,TheRun);
        TheDialog.SetRunFinish(false);
        TheDialog.setVisible(true);
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","Interface...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
        // The interface dialog gets both the panel and the run.
        STGUISettingsDialog TheDialog = new STGUISettingsDialog(null,true);
        TheDialog.SetStreamFlowPanel(TheStreamFlowPanel);
        TheDialog.SetStreamFlowRun(TheRun);
        TheDialog.setVisible(true);
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","Outputs...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
        // As with Setup, OK here only stores the settings and does not start FINISH_RUN.
        STStreamFlowOutputsDialog TheDialog = new STStreamFlowOutputsDialog(null,true,TheRun);
        TheDialog.SetRunFinish(false);
        TheDialog.setVisible(true);
        }
      });

    // Submenu of Settings; each item only sets the panel's update timing mode and runs nothing
    // itself.
    JMenu TheSubmenu = new JMenu();
    TheSubmenu.setText("Update maps");
    TheMenu.add(TheSubmenu);
    STSystemUtil.AddMenuItem(TheSubmenu,"","On each input row...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        TheStreamFlowPanel.SetUpdateTiming(STStreamFlowPanel.UPDATE_TIMING.CONTINUOUS);
        }
      });
    STSystemUtil.AddMenuItem(TheSubmenu,"","Now...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        TheStreamFlowPanel.SetUpdateTiming(STStreamFlowPanel.UPDATE_TIMING.NOW);
        }
      });
    STSystemUtil.AddMenuItem(TheSubmenu,"","Every 10 seconds...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        TheStreamFlowPanel.SetUpdateTiming(STStreamFlowPanel.UPDATE_TIMING.TEN_SECONDS);
        }
      });
    STSystemUtil.AddMenuItem(TheSubmenu,"","Every minute...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        TheStreamFlowPanel.SetUpdateTiming(STStreamFlowPanel.UPDATE_TIMING.ONE_MINUTE);
        }
      });
    STSystemUtil.AddMenuItem(TheSubmenu,"","When done...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        TheStreamFlowPanel.SetUpdateTiming(STStreamFlowPanel.UPDATE_TIMING.WHEN_DONE);
        }
      });

    // Added after the submenu, so it appears below Update maps.
    STSystemUtil.AddMenuItem(TheMenu,"","Development...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
        STStreamFlowDevelopmentDialog TheDialog = new STStreamFlowDevelopmentDialog(null,true,TheRun);
        TheDialog.setVisible(true);
        }
      });

    TheMenu = new JMenu();
    TheMenu.setText("Model");
    menuBar.add(TheMenu);
    // Whole-run tasks come first, single input-row steps follow the first separator, and the scene
    // exports follow the second.
    STSystemUtil.AddMenuItem(TheMenu,"","Run Setup to Finish...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
        // RUN covers the whole run; the next three items start its setup, row and finish stages
        // one at a time.
        TheProcess.RunAsThread(STStreamFlowRun.TASK.RUN);
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","Setup Run...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
        TheProcess.RunAsThread(STStreamFlowRun.TASK.SETUP_RUN);
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","Run Input Rows...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
        TheProcess.RunAsThread(STStreamFlowRun.TASK.RUN_ROWS);
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","Finish Run...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
        TheProcess.RunAsThread(STStreamFlowRun.TASK.FINISH_RUN);
        }
      });
    TheMenu.addSeparator();
    STSystemUtil.AddMenuItem(TheMenu,"","Setup Next Input Row...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
        TheProcess.RunAsThread(STStreamFlowRun.TASK.SETUP_ROW);
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","Run One Input Row...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheProcess = (STStreamFlowRun)GetObject();
        TheProcess.RunAsThread(STStreamFlowRun.TASK.RUN_CYCLES);
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","Finish Input Row...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
        TheRun.RunAsThread(STStreamFlowRun.TASK.FINISH_ROW);
        }
      });
    TheMenu.addSeparator();
    STSystemUtil.AddMenuItem(TheMenu,"","Save Water Layers to Scene...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
        // The flag picks the layer kind: true for water layers, false for the saturation layers of
        // the item below.
        TheRun.SaveToScene(true);
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","Save Saturation Layers to Scene...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
        TheRun.SaveToScene(false);
        }
      });

    TheMenu = new JMenu();
    TheMenu.setText("View");
    menuBar.add(TheMenu);
    STSystemUtil.AddMenuItem(TheMenu,"","Zoom to Bounds...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        // The only View item; the zoom itself is done by the panel.
        TheStreamFlowPanel.ZoomToBounds();
        }
      });

    TheMenu = new JMenu();
    TheMenu.setText("Windows");
    menuBar.add(TheMenu);
    // These items only ever show windows; they are hidden again through setVisible(false) on this
    // dialog.
    STSystemUtil.AddMenuItem(TheMenu,"","Profile...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        SetProfileWindowVisible(true);
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","Time Series...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        SetTimeSeriesWindowVisible(true);
        }
      });

    TheMenu = new JMenu();
    TheMenu.setText("Help");
    menuBar.add(TheMenu);
    STSystemUtil.AddMenuItem(TheMenu,"","Dialog Reference...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        DisplayHelp();
        }
      });
    STSystemUtil.AddMenuItem(TheMenu,"","SAL Website...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        // Opens the help site in a browser through STBrowserControl.
        STBrowserControl.displayURL("http://modelsite.example/StreamModeling/");
        }
      });
    // Shown at the end of construction, after the panel and menus exist.
    setVisible(true);
    }

  /**
   * Both getters return null until the matching window has been opened once.
   */
  protected STProfileWindow GetProfileWindow() {return TheProfileWindow;}
  protected STTimeSeriesWindow GetTimeSeriesWindow() {return TheTimeSeriesWindow;}

  /**
   * Only the field changes: the replacement is not added to the dialog here, though the menu
   * handlers and SetSettingsToUI will use it from then on.
   */
  protected void SetTheStreamFlowPanel(STStreamFlowPanel NewStreamFlowPanel) {TheStreamFlowPanel=NewStreamFlowPanel;}
  }
