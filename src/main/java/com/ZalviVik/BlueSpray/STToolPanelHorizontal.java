/*
 * A horizontal tool bar with fixed 30-pixel buttons for the arrow, hand, zoom-in, AOI_Box and info
 * tools, plus buttons that add a file, zoom to bounds or pop the previous view position. At
 * construction it gathers every drawing and measure tool into one array. The small arrow panel
 * next to OtherTools opens a popup grid of the tools whose supported classes match the project's
 * first descendant. Picking one makes it the application's current tool, shows its icon on
 * OtherTools and remembers it in LastToolIndex, so clicking OtherTools again reselects it.
 * SelectedChanged forgets that tool once new content no longer supports it.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolMeasure;
import com.ZalviVik.Tool.STTools;
import com.ZalviVik.Tool.STToolsDrawing;
import com.ZalviVik.Tool.STToolsItemContainer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class STToolPanelHorizontal extends JPanel
{
 /**
  * Set by SetupTools to the sum of both collections' GetNumTools, and used as the loop bound over
  * ToolIndexes.
  */
 private int TotalNumTools = 0;
 /**
  * Flat list of every tool: drawing tools first, then measure tools, each in its collection's
  * order. It stays null until SetupTools runs.
  */
 private STTool[] ToolIndexes = null;
 /**
  * Tool last chosen from the popup or through OtherTools, restored when OtherTools is clicked. It
  * is null when nothing was chosen or after SelectedChanged drops an unsupported tool.
  */
 private STTool LastToolIndex = null;
 /**
  * Grid size read by MyPopupMenu's hover test. The starting 4 and 3 are overwritten each time the
  * popup is built: rows becomes 10 and columns is computed from the tool count.
  */
 private int PopupNumRows = 4;
 private int PopupNumColumns = 3;
 /**
  * Draws a small filled downward triangle through (5,15), (10,20) and (15,15), which fits inside
  * the 20x30 bounds given to PopupMenu_Tools.
  */
 private class MyToolArrow extends JPanel
 {
  @Override
  public void paint(Graphics TheGraphics)
  {
   super.paint(TheGraphics);
   int[] Xs = {5, 10, 15};
   int[] Ys = {15, 20, 15};
   TheGraphics.fillPolygon(Xs, Ys, 3);
  }
 }

 /**
  * Popup that, after its normal painting, outlines in black the 30-pixel grid cell under the mouse
  * pointer.
  */
 private class MyPopupMenu extends JPopupMenu
 {
  int NumTools = 0;
  @Override
  public void paint(Graphics TheGraphics)
  {
   super.paint(TheGraphics);
   // NumTools stays 0 for the message-only popup, which has no grid to highlight.
   if (NumTools > 0)
   {
    PointerInfo TheInfo = MouseInfo.getPointerInfo();
    Point ThePoint = TheInfo.getLocation();
    // The popup is shown at OtherTools' x and just below it. Converting to OtherTools' coordinates
    // and subtracting its height therefore gives a point relative to the popup's top-left corner.
    // For example, a pointer 45 px below the button's top with a height of 30 gives y = 15.
    SwingUtilities.convertPointFromScreen(ThePoint, OtherTools);
    ThePoint.y -= OtherTools.getHeight();
    // Each cell is 30 pixels square. For example, x = 65 and y = 40 give column 2 and row 1.
    int ToolRow = ThePoint.y / 30;
    int ToolColumn = ThePoint.x / 30;
    int ToolIndex = (ToolRow * PopupNumColumns) + ToolColumn;
    // Only draws when the cell falls inside the current grid, so a pointer outside the popup
    // leaves no outline.
    if (ToolRow >= 0 && ToolRow < PopupNumRows && ToolColumn >= 0 && ToolColumn < PopupNumColumns)
    {
     TheGraphics.setColor(Color.black);
     TheGraphics.drawRect(ToolColumn * 30, ToolRow * 30, 28, 28);
    }
   }
  }
 }
 /**
  * Menu item that paints only its tool's icon at 0,0 instead of the normal item look. It adds a
  * 28x28 outline, black while the pointer is inside the item's first 30x30 pixels and white
  * otherwise, so an earlier hover outline gets painted over.
  */
 private class MyPopupMenuItem extends JMenuItem
 {
  private ImageIcon TheIcon = null;
  private STTool ToolIndex = null;
  @Override
  protected final void paintComponent(Graphics TheGraphics)
  {
  Graphics2D graphics = (Graphics2D) TheGraphics;
   if (TheIcon != null)
   {
    Image TheImage = TheIcon.getImage();
    graphics.drawImage(TheImage, 0, 0, null);
    PointerInfo TheInfo = MouseInfo.getPointerInfo();
    Point ThePoint = TheInfo.getLocation();
    SwingUtilities.convertPointFromScreen(ThePoint, this);
    // The hover test uses the live pointer position at paint time, so the outline changes only
    // when the item is repainted.
    if (ThePoint.y >= 0 && ThePoint.y < 30 && ThePoint.x >= 0 && ThePoint.x < 30)
    {
     TheGraphics.setColor(Color.BLACK);
     TheGraphics.drawRect(0, 0, 28, 28);
    } //--if--//
    else
    {
     TheGraphics.setColor(Color.WHITE);
     TheGraphics.drawRect(0, 0, 28, 28);
    } //--else--//
   }
  }
/**
 * Keeps the tool and its icon. GetIcon is called at once, so NewToolIndex must not be null. The
 * first argument is not stored, and the popup passes null.
 */
public MyPopupMenuItem(STTools TheToolObject, STTool NewToolIndex)
{
   ToolIndex = NewToolIndex;
   TheIcon = NewToolIndex.GetIcon();	
  }
 }
 /**
  * Action for a popup item: makes its tool current through SetCurrentTool, then marks OtherTools
  * as the selected toggle. Failures are reported rather than thrown.
  */
 private class MyListener implements ActionListener
 {
  private STTool TheToolIndex = null;
  public MyListener(STTools NewToolobject, STTool NewToolIndex)
  {
   TheToolIndex = NewToolIndex;
  }
  public void actionPerformed(ActionEvent evt)
  {
   try
   {
    SetCurrentTool(TheToolIndex);
    SetSelectedButton(OtherTools);
   } // try
   catch (Exception e)
   {
    STReport.Error(e);
   }

  } //--actionPerformed()--//
 } //--MyListener--//
    /**
     * Fills ToolIndexes in two passes: the first sums the counts to size the array, the second
     * copies the tools in order. For example, 5 drawing and 3 measure tools give an array of 8,
     * with measure tools at slots 5 to 7. Only these two collections feed the popup; the
     * item-container tools are reached through the fixed buttons.
     */
    private void SetupTools() throws Exception  {

        //Get all classes that have instances of STTool...
        STTools[] TempClasses = new STTools[2];
        TempClasses[0] = STToolsDrawing.TOOLS;
        TempClasses[1] = STToolMeasure.TOOLS;

        //Get total number of tools...        
        TotalNumTools = 0;
        // The count must be complete before the array is allocated, because the second pass writes
        // by running index.
        for (int i=0; i < TempClasses.length; i++)
        {
            TotalNumTools += TempClasses[i].GetNumTools();
        }

        //Initialize storage for indexes to tools...
        ToolIndexes = new STTool[TotalNumTools];

        int Index = 0;
        for (int i=0; i<TempClasses.length;i++)
        {
            int NumTools =  TempClasses[i].GetNumTools();
            for (int j=0; j<NumTools; j++)
            {
                ToolIndexes[Index] = TempClasses[i].GetTool(j);
                Index++;
            } // for j
        } // for i
    } //--SetupTools()--//
 /**
  * Clears all six tool toggles, then selects the given one, so at most one appears pressed through
  * this path. Null leaves none selected. Button_AddFile is not touched here.
  */
 private void SetSelectedButton(JToggleButton TheSelected)
 {
  Button_Arrow.setSelected(false);
  Hand.setSelected(false);
  ZoomIn.setSelected(false);
  AOI_Box.setSelected(false);
  Info.setSelected(false);
  OtherTools.setSelected(false);
  if (TheSelected != null) TheSelected.setSelected(true);
 } //--SetSelectedButton() --//
 /**
  * Routes a chosen tool through the panel: it shows the tool's icon on OtherTools (null clears
  * it), remembers the tool for later OtherTools clicks, and tells STApp. Errors are reported, not
  * thrown.
  */
 private void SetCurrentTool(STTool TheTool)
 {
  try
  {
   if (TheTool != null)
   {
    OtherTools.setIcon(TheTool.GetIcon());
   }
   else
   {
    OtherTools.setIcon(null);
   } //--else--//

   LastToolIndex = TheTool;
   STApp.SetCurrentTool(TheTool);
   
   // Only tools that report using a style trigger a refresh of the main view's secondary panel.
   // This cast assumes the app view is an STBlueSprayView2.
   if (TheTool!=null && TheTool.GetUsesStyle() == true)
   {
    STBlueSprayView2 TheMainView = (STBlueSprayView2)STApp.GetAppView();
    TheMainView.UpdateSecondaryToolPanel(null);
   } //--if--//
  } //--try--//
  catch (Exception e)
  {
   STReport.Error(e);
  }
 } //--SetCurrentTool--//
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
 /** Returns the tools that support the given content, or the first descendent of the project when none is given. */
 private STTool[] GetIndexesToToolsSupportingSelectedContent(STContent NewSelected) throws Exception
 {
  STTool[] FinalSupported = null;
  STContent TheProject = STApp.GetProject();
  STContent TheSelected = NewSelected;
  // With no content given, locks the project's first STContent descendant instead. That lock is
  // released in the finally block below.
  if (TheSelected == null) TheSelected = TheProject.LockFirstDescendent(1.0f, false, STContent.class, true);

  if (TheSelected != null)
  {
   try
   {
    // Scratch array sized for the case where every tool matches; it is trimmed to the exact count
    // afterwards.
    STTool[] SupportToolIndexes = new STTool[TotalNumTools];

    int NumSupported = 0;
    for (int i = 0; i < TotalNumTools; i++)
    {
     STTool TheTool = ToolIndexes[i];
     Class[] TheClasses = TheTool.GetSupported();
     // A tool whose supported list is null is never offered.
     if (TheClasses != null)
     {
      boolean ToolSupportsSelected = false;
      for (int j = 0; j < TheClasses.length; j++)
      {
       // isAssignableFrom lets a tool that lists a superclass match every subclass. For example,
       // listing STContent.class matches any selected content.
       if (TheClasses[j].isAssignableFrom(TheSelected.getClass()))
       {
        ToolSupportsSelected = true;
       } //--if--//
      } //--for j--//

      if (ToolSupportsSelected == true)
      {
       SupportToolIndexes[NumSupported] = TheTool;
       NumSupported++;
      }
     } //--if--//
    } //--for i--//
    
    // Copies the matches into an exactly sized array. The result is empty when nothing matches,
    // and null only when there is no selected content at all.
    FinalSupported = new STTool[NumSupported];
    for (int i=0; i<NumSupported; i++)
    {
     FinalSupported[i] = SupportToolIndexes[i];
    } //--for--//
   } //--try--//
   finally
   {
    // Only unlock what was locked here
    if (NewSelected == null)
    {
     // Unlocks only the descendant locked above; content passed in by the caller was not locked
     // here and is left alone.
     TheSelected.Unlock(false);
    } //--if--//
   } //--finally--//
  } //--if--//

  return (FinalSupported);
 } //--GetIndexesToToolsSupportingSelectedContent--//
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
  public STToolPanelHorizontal() {
        // Tools are collected first, then the widgets are created. An exception from either step
        // is reported, and the constructor still returns with whatever had been built.
        try
        {

    SetupTools();
    initComponents();
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
 } //--STToolPanelHorizontal--//
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------

 public void SelectedChanged(STContent TheSelectedContent) throws Exception
 {
  // GetOuter is called on the current tool without a null check, so a current tool must already be
  // set. Tools from the item-container set, such as arrow and hand, skip this check because they
  // never come from the popup.
  STTool CurrentTool = STApp.GetCurrentTool();
  if ((!(CurrentTool.GetOuter() instanceof STToolsItemContainer)))
  {
   STTool[] IndexesForTools = GetIndexesToToolsSupportingSelectedContent(TheSelectedContent);

   // Nothing supports the new content, so the remembered popup tool and the current tool are both
   // cleared.
   if (IndexesForTools == null || IndexesForTools.length == 0)
   {
    OtherTools.setIcon(null);
    LastToolIndex = null;
    SetCurrentTool(null);
   } //--if--//
   else
   {
    // Matches by identity against the tools for the new content. If the remembered tool is absent,
    // SetCurrentTool(null) clears the current tool, the OtherTools icon and LastToolIndex. If it
    // is present, nothing changes.
    boolean FoundMatch = false;
    for (int i = 0; i < IndexesForTools.length; i++)
    {
     if (IndexesForTools[i] == LastToolIndex) FoundMatch = true;
    } //--for--//

    if (FoundMatch == false)
    {
     SetCurrentTool(null);
    } //--if

   } //--else--//
        }
 } //--SelectedChanged--//
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------------------------
 @SuppressWarnings("unchecked")
 // <editor-fold defaultstate="collapsed" desc="Generated Code">
 private void initComponents() {

        Button_Arrow = new javax.swing.JToggleButton();
        Hand = new javax.swing.JToggleButton();
        ZoomIn = new javax.swing.JToggleButton();
        AOI_Box = new javax.swing.JToggleButton();
        Info = new javax.swing.JToggleButton();
        Button_AddFile = new javax.swing.JToggleButton();
        // OtherTools gets no icon here; it shows one only after a popup tool is chosen.
        OtherTools = new javax.swing.JToggleButton();
        // A plain panel drawing the arrow, not a menu; the popup is opened by its mouse-press
        // listener.
        PopupMenu_Tools = new MyToolArrow();
        Button_ZoomToBounds = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();

        // Absolute positioning: every child is placed by setBounds in 30-pixel steps. The run is
        // Button_Arrow at x 10, Hand 40, ZoomIn 70, AOI_Box 100, Info 130 and OtherTools 170, then
        // the 20-wide arrow panel at 200, Button_AddFile 240, Button_ZoomToBounds 270 and jButton1
        // 300.
        setLayout(null);

        Button_Arrow.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Arrow.png"))); // NOI18N
        Button_Arrow.setFocusable(false);
        Button_Arrow.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        Button_Arrow.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        Button_Arrow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_ArrowActionPerformed(evt);
            }
        });
        add(Button_Arrow);
        Button_Arrow.setBounds(10, 10, 30, 30);

        Hand.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Hand.png"))); // NOI18N
        Hand.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                HandActionPerformed(evt);
            }
        });
        add(Hand);
        Hand.setBounds(40, 10, 30, 30);

        ZoomIn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Cursor_ZoomIn.png"))); // NOI18N
        ZoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ZoomInActionPerformed(evt);
            }
        });
        add(ZoomIn);
        ZoomIn.setBounds(70, 10, 30, 30);

        AOI_Box.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/AOI_Box.png"))); // NOI18N
        AOI_Box.setFocusable(false);
        AOI_Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        AOI_Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        AOI_Box.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AOI_BoxActionPerformed(evt);
            }
        });
        add(AOI_Box);
        AOI_Box.setBounds(100, 10, 30, 30);

        Info.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/I.png"))); // NOI18N
        Info.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                InfoActionPerformed(evt);
            }
        });
        add(Info);
        Info.setBounds(130, 10, 30, 30);

        Button_AddFile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Action_AddFile.png"))); // NOI18N
        Button_AddFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_AddFileActionPerformed(evt);
            }
        });
        add(Button_AddFile);
        Button_AddFile.setBounds(240, 10, 30, 30);

        OtherTools.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OtherToolsActionPerformed(evt);
            }
        });
        add(OtherTools);
        OtherTools.setBounds(170, 10, 30, 30);

        PopupMenu_Tools.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        // A JPanel fires no action events, so a mouse press opens the tool popup.
        PopupMenu_Tools.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                PopupMenu_ToolsMousePressed(evt);
            }
        });
        add(PopupMenu_Tools);
        PopupMenu_Tools.setBounds(200, 10, 20, 30);

        Button_ZoomToBounds.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Action_ZoomToBounds.png"))); // NOI18N
        Button_ZoomToBounds.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_ZoomToBoundsActionPerformed(evt);
            }
        });
        add(Button_ZoomToBounds);
        Button_ZoomToBounds.setBounds(270, 10, 30, 30);

        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Action_PreivousPosition.png"))); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        add(jButton1);
        jButton1.setBounds(300, 10, 30, 30);
    }// </editor-fold>
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
  private void Button_ArrowActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Button_ArrowActionPerformed
   // The fixed buttons set STApp directly rather than through SetCurrentTool. OtherTools therefore
   // keeps its icon and LastToolIndex, and clicking it later restores that tool.
   STApp.SetCurrentTool(STToolsItemContainer.TOOLS.TOOL_ARROW);
   SetSelectedButton(Button_Arrow);
  }//GEN-LAST:event_Button_ArrowActionPerformed
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
  private void HandActionPerformed(ActionEvent evt) {//GEN-FIRST:event_HandActionPerformed
   STApp.SetCurrentTool(STToolsItemContainer.TOOLS.TOOL_HAND);
   SetSelectedButton(Hand);
 }//GEN-LAST:event_HandActionPerformed
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
  private void ZoomInActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ZoomInActionPerformed
   STApp.SetCurrentTool(STToolsItemContainer.TOOLS.TOOL_ZOOM_IN);
   SetSelectedButton(ZoomIn);
  }//GEN-LAST:event_ZoomInActionPerformed
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
  private void AOI_BoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AOI_BoxActionPerformed
   STApp.SetCurrentTool(STToolsItemContainer.TOOLS.TOOL_AOI_BOX);
   SetSelectedButton(AOI_Box);
 }//GEN-LAST:event_AOI_BoxActionPerformed
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 private void InfoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_InfoActionPerformed
  // The Info button selects TOOL_AOI_POINT.
  STApp.SetCurrentTool(STToolsItemContainer.TOOLS.TOOL_AOI_POINT);
  SetSelectedButton(Info);
 }//GEN-LAST:event_InfoActionPerformed
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
  private void Button_AddFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Button_AddFileActionPerformed
   // Adds a file only when the selected view's parent is an STItemContainer; otherwise nothing
   // happens. Errors are reported.
   try
   {
    STBlueSprayView2 TheMainFrame = (STBlueSprayView2)STApp.GetAppView();
    STView TheView = TheMainFrame.GetSelectedView();
    if (TheView != null)
    {
     STContent TheItemParent = TheView.GetParent();
     if (TheItemParent instanceof STItemContainer)
     {
      STItemContainer TheScene = (STItemContainer)TheItemParent;
      TheScene.AddFile();
     }
    } //--if--//
   } //--try--//
   catch (Exception e)
   {
    STReport.Error(e);
   }
  }//GEN-LAST:event_Button_AddFileActionPerformed
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
  private void OtherToolsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_OtherToolsActionPerformed
   // Reinstates the remembered popup tool. When it is null, the current tool and icon are cleared,
   // yet OtherTools still becomes the selected toggle.
   SetCurrentTool(LastToolIndex);
   SetSelectedButton(OtherTools);
 }//GEN-LAST:event_OtherToolsActionPerformed
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 private void PopupMenu_ToolsMousePressed(MouseEvent evt) {//GEN-FIRST:event_PopupMenu_ToolsMousePressed
  try
  {
   // A fresh popup is built on every press, so its contents track the project at that moment.
   MyPopupMenu ThePopupMenu = new MyPopupMenu();
   // Passes null, so the list is filtered against the project's first descendant rather than the
   // content last given to SelectedChanged.
   STTool[] IndexesForTools = GetIndexesToToolsSupportingSelectedContent(null);
   ThePopupMenu.NumTools = 0;

   if (IndexesForTools == null || IndexesForTools.length == 0)
   {
    ThePopupMenu.add("Sorry, there are no tools available for the seleced content.");
   }
   else
   {
    ThePopupMenu.NumTools = IndexesForTools.length;
    // Columns are the tool count divided by 10, rounded up. For example, 23 tools give 2.3,
    // truncated to 2 and bumped to 3; 20 tools give exactly 2 with no bump.
    PopupNumRows = 10;
    float Temp = (float)IndexesForTools.length / (float)PopupNumRows;
    PopupNumColumns = (int)Temp;
    if (Temp - PopupNumColumns != 0)
    {
     PopupNumColumns++;
    }
   
    // Each item asks for 30x30 below, so the cells line up with the 30-pixel hover maths in
    // MyPopupMenu.
    ThePopupMenu.setLayout(new GridLayout(PopupNumColumns ,PopupNumRows));
    for (int i=0; i<IndexesForTools.length; i++)
    {
     STTool ToolIndex = IndexesForTools[i];
     // Each item and its listener capture their own tool, so a click acts on the tool shown in
     // that cell.
     MyPopupMenuItem TheToolMenuItem = new MyPopupMenuItem(null, ToolIndex);
     TheToolMenuItem.addActionListener(new MyListener(null, ToolIndex));
     TheToolMenuItem.setPreferredSize(new Dimension(30, 30));
     ThePopupMenu.add(TheToolMenuItem);
    } //--for--//
   }

   // Showing the popup directly under OtherTools is the placement MyPopupMenu.paint depends on
   // when it converts the pointer position.
   ThePopupMenu.show(this, OtherTools.getX(), OtherTools.getY() + OtherTools.getHeight());
  } //--try--//
  catch (Exception e)
  {
   STReport.Error(e);
  }
 }//GEN-LAST:event_PopupMenu_ToolsMousePressed
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 private void Button_ZoomToBoundsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_Button_ZoomToBoundsActionPerformed
  // Zooms the selected view to its item bounds; nothing happens when no view is selected.
  try
  {
   STBlueSprayView2 TheMainFrame = (STBlueSprayView2)STApp.GetAppView();
   STView TheView = TheMainFrame.GetSelectedView();
   if (TheView != null)
   {
    TheView.ZoomToItemBounds();
   } //--if--//
  } //--try--//
  catch (Exception e)
  {
   STReport.Error(e);
  } //--catch--//
 }//GEN-LAST:event_Button_ZoomToBoundsActionPerformed
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
  // Asks the selected view to pop its previous position; nothing happens when no view is selected.
  try
  {
    STBlueSprayView2 TheMainFrame = (STBlueSprayView2) STApp.GetAppView();
    STView TheView = TheMainFrame.GetSelectedView();
    if (TheView != null)
    {
      TheView.PopPosition();
    } //--if--//
  } //--try--//

  catch (Exception e)
  {
      STReport.Error(e);
  } //--catch--//
 }//GEN-LAST:event_jButton1ActionPerformed

 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 //------------------------------------------------------------------------------------------------------------------------
 // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JToggleButton AOI_Box;
  /**
   * A toggle button, but SetSelectedButton never changes it.
   */
  private javax.swing.JToggleButton Button_AddFile;
  private javax.swing.JToggleButton Button_Arrow;
  private javax.swing.JButton Button_ZoomToBounds;
  private javax.swing.JToggleButton Hand;
  private javax.swing.JToggleButton Info;
  /**
   * Shows the icon of the last popup tool and acts as the toggle for every popup-chosen tool.
   */
  private javax.swing.JToggleButton OtherTools;
  private javax.swing.JPanel PopupMenu_Tools;
  private javax.swing.JToggleButton ZoomIn;
  private javax.swing.JButton jButton1;
  // End of variables declaration//GEN-END:variables

}
