/*
 * Models a printable page that holds scenes and other items, with a page extent and an inner
 * margin measured in inches, where Y runs negative downward from a top edge at 0. The constructor
 * sizes both from the application's page size preference. PageSetup and Print build a PrinterJob
 * and PageFormat from them, converting inches to the 1/72-inch points that java.awt.print uses.
 * The printing system then calls print, which paints the document into one page. WriteProperties
 * and ReadProperties save and restore the margin and its style, and PaintBackground draws the
 * margin outline with that style.
 */
package com.ZalviVik.Item;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Chart.STItemChart;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

public class STDocument extends STItemContainer implements Printable
{
    // Margin of the document
    private STBounds TheMargin = null;
    // Margin settings
    private STStyle TheMarginSettings = null;
    // Print job
    private PrinterJob ThePrintJob = null;
    // Page format
    private PageFormat ThePageFormat = null;
    // Default page orientation
    private int Orientation = PageFormat.PORTRAIT;
    // Icon image
    private Image TheIcon = null;

    /** Setup the print job with the current printer and page format
     * 
     */
    private void SetupPrintJob() throws Exception
    {
        // The page size comes from the extent, so this step needs an extent and also a non-null
        // TheMargin, because the imageable area is read from it.
        STBounds TheExtent = GetExtent();
        if (TheExtent != null)
        {
            // The job and format are created once and then reused, so a later PageSetup or Print
            // keeps the format the user chose earlier; only its paper is replaced below.
            if (ThePrintJob == null)
                ThePrintJob = PrinterJob.getPrinterJob();
            if (ThePageFormat == null)
                ThePageFormat = new PageFormat();
            ThePageFormat.setOrientation(Orientation);
            Paper ThePaper = new Paper();
            // Document heights are negative, so they are negated to give positive point sizes; for
            // example, an 8.5 by 11 extent gives paper 612 by 792 points.
            ThePaper.setSize(TheExtent.GetWidth() * 72.0, -TheExtent.GetHeight() * 72.0);
            // The margin's top Y is negative (for example -0.5), so negating it gives an offset of
            // 36 points from the top edge of the paper.
            ThePaper.setImageableArea(TheMargin.GetXMin() * 72.0, -TheMargin.GetYMax() * 72.0,
                                        TheMargin.GetWidth() * 72.0, -TheMargin.GetHeight() * 72.0);
            ThePageFormat.setPaper(ThePaper);
        }
        else
            STReport.Error("Sorry, the document must have an extent to setup a print job.");
    }
    
    /** Deallocate variables 
     *  
     *  @return nothing
     */ 
    public void Deallocate() throws Exception
    {
        TheIcon = null;
        TheMargin = null;
        // The margin style is deallocated before the reference is dropped; the superclass cleanup
        // runs last, after this class's own fields are cleared.
        if (TheMarginSettings != null)
            TheMarginSettings.Deallocate();
        TheMarginSettings = null;
        ThePrintJob = null;
        ThePageFormat = null;
        super.Deallocate();
    }
    
    /** Write properties to the file
     * 
     * @param TheWriter The JSON Writer
     * @return nothing
     */ 
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        // Superclass properties are written first and this class's fields go into their own nested
        // "STDocument" object, the layout ReadProperties expects.
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STDocument");
        TheWriter.Write("TheMargin", TheMargin);
        TheWriter.Write("TheMarginSettings", TheMarginSettings);
        TheWriter.CloseObject();
    }

    /** Read properties from the file
     * 
     * @param ParentNode The Parent Node
     * @return nothing
     */ 
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        // If a saved file has no "STDocument" node, the margin and margin style keep the values
        // the constructor set.
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STDocument");
        if (MyNode != null)
        {
            TheMargin = (STBounds) MyNode.GetObject("TheMargin", TheMargin);
            TheMarginSettings = (STStyle) MyNode.GetObject("TheMarginSettings", TheMarginSettings);
        }
    }

    /** Load settings to the dialog
     * 
     * @param TheSettings The Settings
     * @return nothing
     */ 
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);
        // The margin is offered to the settings dialog only when one exists.
        if (TheMargin != null)
            TheSettings.Add(STDocument.class, "TheMargin", TheMargin);
    }

    /** Set settings from the dialog
     * 
     * @param TheSettings The Settings
     * @return nothing
     */ 
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        TheMargin = TheSettings.Get(STDocument.class, "TheMargin", TheMargin);
    }

    /**
     * Returns TRUE if the item can have the content
     * 
     * @param TheContent The content class
     * @return TRUE if the item can have the content 
     */
    public boolean AllowContent(Class TheContent)
    {
        // Scenes are allowed in addition to whatever the superclass allows; this override never
        // turns an allowed class into a disallowed one.
        boolean Allow = super.AllowContent(TheContent);
        if (STScene.class.isAssignableFrom(TheContent))
            Allow = true;
        return Allow;
    }
    
    /** Add document settings to the Settings Dialog
     * 
     * @param TheDialog The Settings Dialog
     */
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        // The superclass is not called, so the dialog shows exactly these three tabs.
        TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
        TheDialog.AddTabPanel("Style", new STItemStylePanel());
        TheDialog.AddTabPanel("Document", new STDocumentPanel());
    }

    /** Add menu items to the container
     * 
     * @param ThePopupMenu The PopupMenu container
     */
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {
        // The Insert submenu is created first so the Chart, Legend and Scale Bar entries below can
        // be added to it, while Page Setup and Print go straight into the popup.
        JMenu TransformMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Insert");
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Page Setup...", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                PageSetup();
            }
        });
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Print...", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                Print();
            }
        });
        // The sample charts are offered only when development-phase features are shown.
        if (STApp.ShowFeature(STBase.PHASE.DEVELOPMENT))
        {
            STSystemUtil.AddMenuItem(TransformMenu, "", "Chart...", new STActionListener()
            {
                public void ActionPerformed(ActionEvent evt) throws Exception
                {
                    STItemChart TheItem = new STItemChart();
                    // Each chart is inserted at the start, so the bar graph added last ends up
                    // first and is the only one selected; the first three use X ranges of about
                    // -1e-9 to 1e-9, 1e7 to 2e7, and 1e7 to 1.0000001e7, a span of just 1.
                    TheItem.InsertXData(0, new long[] {1,4,6,4,2} );
                    STItemGraphXY TheGraph = TheItem.GetGraph();
                    TheGraph.SetXMin(-1.0e-09);
                    TheGraph.SetXMax(1.0e-09);
                    TheItem.SetExtent(new STBounds(0.0, 0.0, 3.0, -2.0));
                    InsertContentAtStart(TheItem, true);
                    TheItem = new STItemChart();
                    TheItem.InsertXData(0, new double[] {0.9,4.0,6.0,4.0,2.0} );
                    TheGraph = TheItem.GetGraph();
                    TheGraph.SetXMin(1.0e07);
                    TheGraph.SetXMax(2.0e07);
                    TheItem.SetExtent(new STBounds(0.0, 0.0, 3.0, -2.0));
                    InsertContentAtStart(TheItem, true);
                    TheItem = new STItemChart();
                    TheItem.InsertXData(0, new long[] {1,4,6,4,2} );
                    TheGraph = TheItem.GetGraph();
                    TheGraph.SetXMin(1.0e07);
                    TheGraph.SetXMax(1.0000001e07);
                    TheItem.SetExtent(new STBounds(0.0, 0.0, 3.0, -2.0));
                    InsertContentAtStart(TheItem, true);
                    TheItem = new STItemChart();
                    TheItem.SetTitleString("Sample Bar Graph");
                    TheItem.InsertXData(0, new long[] {1,4,6,4,2} );
                    TheItem.SetExtent(new STBounds(0.0, 0.0, 3.0, -2.0));
                    InsertContentAtStart(TheItem, true);
                    STApp.UnselectAll();
                    TheItem.SetSelected(true);
                }
            });
        }
        STSystemUtil.AddMenuItem(TransformMenu, "", "Legend...", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STLegend TheLegend = new STLegend();
                // The legend is linked to the first scene item found in the document, so with
                // several scenes it describes only that first one.
                STItemScene TheItemWithScene = (STItemScene) GetFirstContent(STItemScene.class, false);
                TheLegend.SetItemScene(TheItemWithScene);
                TheLegend.SetExtent(new STBounds(0.0, 0.0, 3.0, -2.0));
                InsertContentAtStart(TheLegend, false);
                STApp.UnselectAll();
                TheLegend.SetSelected(true);
            }
        });
        STSystemUtil.AddMenuItem(TransformMenu, "", "Scale Bar...", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STScaleBar TheScaleBar = new STScaleBar();
                // The scale bar is linked to the first scene item, in the same way as the legend.
                STItemScene TheItemWithScene = (STItemScene) GetFirstContent(STItemScene.class, false);
                TheScaleBar.SetItemScene(TheItemWithScene);
                TheScaleBar.SetExtent(new STBounds(0.0, 0.0, 4.0, -1.0));
                InsertContentAtStart(TheScaleBar, true);
                STApp.UnselectAll();
                TheScaleBar.SetSelected(true);
            }
        });
        // Inherited menu entries are added after this document's own entries.
        super.AddMenuItems(ThePopupMenu);
    }
    
    /** Get the tree icon
     * 
     * @param HeightInPixels Height of the icon in pixels
     * @return the icon as an image
     */
    public Image GetTreeIcon(int HeightInPixels) throws Exception
    {
        // The image is loaded once from a resource beside this class and cached; if the resource
        // is not found, null is returned and loading is tried again on the next call.
        if (TheIcon == null)
        {
            URL IconURL = STDocument.class.getResource("resources/Icon_Document.gif");
            if (IconURL != null)
            {
                ImageIcon Temp = new ImageIcon(IconURL);
                TheIcon = Temp.getImage();
            }
        }
        return TheIcon;
    }

    /** Paint the background and the document margin
     *
     * @param TheView The view
     */
    public void PaintBackground(STView TheView) throws Exception
    {
        super.PaintBackground(TheView);
        if (TheMargin != null)
        {
            // The view's current style is saved and restored so the margin style does not carry
            // over into later painting.
            STStyle TheStyle = TheView.GetStyle();
            TheView.SetStyle(TheMarginSettings);
            TheView.DrawRefBounds(TheMargin);
            TheView.SetStyle(TheStyle);
        }
    }

  @Override
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
          throws PrinterException
  {
      int Result = PAGE_EXISTS;
      try
      {
          STBounds TheExtent = GetExtent();
          if (TheExtent != null)
          {
                // The whole document prints as a single page, so every index after 0 reports
                // NO_SUCH_PAGE.
                if (pageIndex > 0)
                    Result = NO_SUCH_PAGE;
                else
                {
                    STView TheView = new STView();
                    // The view is sized at 72 pixels per document unit, so one inch of the extent
                    // fills one inch of the printed page in printer points.
                    TheView.SetDimensionInPixels(TheExtent.GetWidth() * 72.0, -TheExtent.GetHeight() * 72.0);
                    TheView.SetExtent(TheExtent);
                    TheView.SetGraphics((Graphics2D) graphics);
                    Paint(TheView);
                }
          }
          else
            STReport.Error("Sorry, the document must have an extent");
      }
      catch(Exception TheError)
      {
          // print may only throw PrinterException, so any other failure is reported instead of
          // thrown and the result stays PAGE_EXISTS.
          STReport.Error(TheError);
      }
      return Result;
  }

    /** Document constructor
     */
    public STDocument() throws Exception
    {
        // Items inside the document are positioned relative to its top-left corner, which matches
        // the extent with its top at Y = 0.
        SetReferenceContentTo(REFERENCE_TO.TOP_LEFT);
        // Do not allow to move the item relative to others
        SetUserCanMove(false);
        // Set the extent for the item
        int PageSize = STApp.GetPreferences().GetPageSize();
        // The page size preference is an index into the parallel width and height tables.
        double Width = STApp.GetPreferences().PAGE_WIDTHS[PageSize];
        double Height = STApp.GetPreferences().PAGE_HEIGHTS[PageSize];
        STBounds New = new STBounds(0.0, 0.0, Width, -Height);
        // The extent type is set to SPECIFIED before the extent itself is set, so the page keeps
        // the given size rather than one derived from its content.
        SetExtentType(EXTENT.SPECIFIED);
        SetExtent(New);
        // Allocate and set the margins of the document
        Width = Width - 1.0;
        // One inch is taken off each dimension, half an inch per side; for example, an 8.5 by 11
        // page gets a margin at (0.5, -0.5) that is 7.5 wide and 10 high.
        Height = Height - 1.0;
        TheMargin = new STBounds(0.5, -0.5, Width, -Height);
        // Set the document name
        SetName("Document 1");
        // Set up the look of the document margins
        TheMarginSettings = new STStyle();
        // The margin outline is drawn in black.
        TheMarginSettings.SetPenColor(new Color(0, 0, 0));
    }
    
    /** Print the document
     */
    public void Print() throws Exception
    {
        // Get a print job to show the print dialog
        SetupPrintJob();
        // Open dialog
        if (ThePrintJob.printDialog())
        {
            // Printing happens only if the user confirms the print dialog; setPrintable registers
            // this object, so the job calls print with the configured page format.
            try
            {
                // Set the printable to this
                ThePrintJob.setPrintable(this, ThePageFormat);
                // Print the document
                ThePrintJob.print();
            }
            catch(PrinterException exc)
            {
                throw (exc);
            }
        }
    }
    
    /**
     * Shows the page dialog and resizes the document to the chosen format, dividing the point
     * values by 72 to get back to document units.
     */
    public void PageSetup() throws Exception
    {
        SetupPrintJob();
        ThePageFormat = ThePrintJob.pageDialog(ThePageFormat);
        if (ThePageFormat != null)
        {
            STBounds TheExtent = new STBounds();
            TheExtent.SetXMin(0.0);
            TheExtent.SetYMax(0.0);
            // PageFormat width, height and imageable values take orientation into account, so a
            // landscape choice swaps the document's width and height.
            TheExtent.SetWidth(ThePageFormat.getWidth() / 72.0);
            TheExtent.SetHeight(-ThePageFormat.getHeight() / 72.0);
            // The margin is edited in place, so any caller holding the object from GetMargin sees
            // the new values.
            TheMargin.SetXMin(ThePageFormat.getImageableX() / 72.0);
            TheMargin.SetYMax(-ThePageFormat.getImageableY() / 72.0);
            TheMargin.SetWidth(ThePageFormat.getImageableWidth() / 72.0);
            TheMargin.SetHeight(-ThePageFormat.getImageableHeight() / 72.0);
            SetExtent(TheExtent);
            // Bounds are marked stale before the views repaint, so the new page size is used when
            // they redraw.
            SetBoundsDirty();
            RepaintViews();
        }
    }
    
    /** Get the margin of the document
    * 
    * @return The margin
    */
    public STBounds GetMargin()
    {
        return TheMargin;
    }
    
    /** Set the margin of the document
    * 
    * @param New The new margin of the document.
    */
    public void SetMargin(STBounds New)
    {
        // The given bounds object is stored as is, so later changes to it also change the
        // document's margin.
        TheMargin = New;
    }

    /** Main program to test or start the application
     *
     * @param args Arguments to the program
     */
    public static void main(String args[])
    {
        // Constructs one document and then ends the process; any construction failure is reported
        // rather than thrown.
        try
        {
            STDocument TheDocument = new STDocument();
            int stop = 12;
        }
        catch(Exception TheError)
        {
            STReport.Error(TheError);
        }
        java.lang.System.exit(0);
    }
}
