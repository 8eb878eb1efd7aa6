package com.ZalviVik.Chart;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemBanner;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Item.STItemText;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Color;

public class STItemChart extends STItemContainer
{

    public enum GRAPH_TYPE
    {
        GRAPH_XY,  // Cartesian (Regular) Graph
        GRAPH_PIE, // Pie Graph
    }

    public static double TITLE_FONT_SIZE = 1/12.0;
    public static double XAXIS_FONT_SIZE = 1/16.0;
    public static double YAXIS_FONT_SIZE = 1/16.0;
    private static double PROPORTION_WIDTH_HORIZONTAL_PAD  = 0.02;
    private static double PROPORTION_HEIGHT_VERTICAL_PAD   = 0.02;

    private STItemText Title = null;
    private STItemText XAxisLabel = null;
    private STItemBanner YAxisLabel = null;
    private double VerticalPad = 0.1;
    private double HorizontalPad = 0.1;

    private boolean GraphSizeValid = false;
    private STItemGraphXY TheGraph = null;
    
    /**
     * Lays out the title, the axis labels and the graph inside the chart's
     * extent, if the layout is no longer valid.
     * @param TheView
     */
    private void UpdateGraphSize(STView TheView) throws Exception
    {
        STStyle OldStyle = TheView.GetStyle();
        STBounds TheChartExtent = GetExtent();
        STBounds TheTitleExtent = null;
        STBounds TheXAxisLabelExtent = null;
        STBounds TheYAxisLabelExtent = null;
        
        // The layout is redone only when the chart has an extent and a pad or extent change has
        // cleared GraphSizeValid. Otherwise the call only restores the view's style and marks the
        // layout valid.
        if ((TheChartExtent != null) && (GraphSizeValid == false) )
        {
            double GraphLeft = HorizontalPad;
            // Y grows upward and the content is referenced to its top left, so positions inside
            // the chart are zero or negative.
            double GraphTop = -VerticalPad;
            double GraphWidth = TheChartExtent.GetWidth()-(HorizontalPad *2.0);
            // Height is negative, so adding the pads shrinks its magnitude. For example, a height
            // of -100 with a pad of 2 gives -96.
            double GraphHeight = TheChartExtent.GetHeight()+(VerticalPad * 2.0);

            if (Title != null)
            {
                TheTitleExtent = Title.GetExtent();
                if ( TheTitleExtent == null )
                {
                    String Text = Title.GetTextFromLines();
                    // The view's style sets the font that GetRefBounds measures with. It is
                    // switched per label here and restored from OldStyle at the end.
                    TheView.SetStyle(Title.GetStyle());
                    TheTitleExtent = TheView.GetRefBounds(Text);
                    Title.SetExtent(TheTitleExtent);
                }
            }
            if (XAxisLabel != null)
            {
                TheXAxisLabelExtent = XAxisLabel.GetExtent();
                if ( TheXAxisLabelExtent == null )
                {
                    String Text = XAxisLabel.GetTextFromLines();
                    TheView.SetStyle(XAxisLabel.GetStyle());
                    TheXAxisLabelExtent = TheView.GetRefBounds(Text);
                    XAxisLabel.SetExtent(TheXAxisLabelExtent);
                }
            }
            if (YAxisLabel != null)
            {
                TheYAxisLabelExtent = YAxisLabel.GetExtent();
                if ( TheYAxisLabelExtent == null )
                {
                    String Text = YAxisLabel.GetTextFromLines();
                    TheView.SetStyle(YAxisLabel.GetStyle());
                    TheYAxisLabelExtent = TheView.GetRefBounds(Text);
                    // The label is rotated:
                    // swap width and height and make them negative.
                    double TextWidth = TheYAxisLabelExtent.GetWidth();
                    double TextHeight = TheYAxisLabelExtent.GetHeight();
                    // Swapping the sides makes the rotated label as wide as its text is high. This
                    // width is later added to GraphLeft, so its sign decides which way the graph
                    // moves.
                    TheYAxisLabelExtent.SetWidth(-TextHeight);
                    TheYAxisLabelExtent.SetHeight(-TextWidth);
                    YAxisLabel.SetExtent(TheYAxisLabelExtent);
                }
            }
            // Correct graph size for title and axis labels.
            if (TheTitleExtent != null)
            {
                // The title's height is negative, so this moves the graph's top down by the title
                // height plus one more pad.
                GraphTop = GraphTop + TheTitleExtent.GetHeight() - VerticalPad;
                GraphHeight = GraphHeight + (- TheTitleExtent.GetHeight() + VerticalPad) ;                
            }
            if (TheXAxisLabelExtent != null)
            {
                // With a negative label height this takes the label height and two pads from the
                // graph's height magnitude, which leaves room below the graph.
                GraphHeight = GraphHeight + (- TheXAxisLabelExtent.GetHeight() + (VerticalPad * 2.0)) ;                                
            }
            // Leave room for labels if they have been added
            if (TheYAxisLabelExtent != null)
            {
                GraphLeft = GraphLeft + TheYAxisLabelExtent.GetWidth() + HorizontalPad ;
            }
            // The width is recomputed from GraphLeft so that it also takes off the room given to
            // the Y-axis label.
            GraphWidth = TheChartExtent.GetWidth() - GraphLeft - HorizontalPad;
            // Center Title, Axis Labels..
            if (TheTitleExtent != null)
            {
                // Center Title
                TheTitleExtent.PositionXMin(
                    (TheChartExtent.GetWidth()/2.0) - ( TheTitleExtent.GetWidth() / 2.0 ) );
                // The title's top sits one pad below the chart's top edge.
                TheTitleExtent.PositionYMax(-VerticalPad);
                if (Title != null)
                {
                    Title.SetExtent(TheTitleExtent); // Notify object it may have changed..
                }
            }
            if (TheXAxisLabelExtent != null)
            {
                // Center below the graph
                double LabelHalfWidth = TheXAxisLabelExtent.GetWidth()/2.0;
                double LabelHeight = TheXAxisLabelExtent.GetHeight();
                TheXAxisLabelExtent.PositionXMin(
                    GraphLeft + (GraphWidth/2.0) - LabelHalfWidth);
                // This places the label's top below the graph's bottom edge (GraphTop +
                // GraphHeight), measured with the pad and the label's own negative height.
                TheXAxisLabelExtent.PositionYMax(
                    GraphTop + ( GraphHeight + VerticalPad + LabelHeight )
                );
                if (XAxisLabel != null)
                {
                    XAxisLabel.SetExtent(TheXAxisLabelExtent); // Notify object it may have changed..
                }
            }
            if (TheYAxisLabelExtent != null)
            {
                // Create a line to define the starting point for the Y axis banner..
                if (YAxisLabel != null)
                {
                    double CenterY = GraphTop + (GraphHeight/2.0);
                    double X = HorizontalPad + TheYAxisLabelExtent.GetWidth();
                    double[] Xs = {X, X};
                    // The banner runs between the graph's top and bottom edges at the label's x,
                    // centered on the graph's mid-height.
                    double[] Ys = {CenterY + (GraphHeight/2.0), CenterY - (GraphHeight/2.0)};
                    // The banner is positioned by its control points rather than by an extent.
                    YAxisLabel.TakeControlPoints(Xs, Ys, 2); // Tell label it's been placed..
                }
                
            }
            // Size the graph to the remaining area
            if ( TheGraph != null )
            {
                STBounds TheGraphExtent = new STBounds();
                TheGraphExtent.PositionXMin(GraphLeft);
                TheGraphExtent.PositionYMax(GraphTop);
                TheGraphExtent.SetWidth(GraphWidth);
                TheGraphExtent.SetHeight(GraphHeight);
                // The graph gets whatever area is left once the title, the labels and the pads
                // have been taken out.
                TheGraph.SetExtent(TheGraphExtent);
            }
        }
        // The old style is restored on every path so that this layout pass leaves the view as it
        // found it.
        TheView.SetStyle(OldStyle);
        // This is set even when no extent was present, so a later extent has to come through
        // SetExtent, which clears the flag again.
        GraphSizeValid = true;
    }
    
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);           
        TheWriter.OpenObject("STItemChart");
        TheWriter.WriteObject("XAxisLabel", XAxisLabel);
        TheWriter.WriteObject("YAxisLabel", YAxisLabel);
        TheWriter.Write("VerticalPad", VerticalPad);
        TheWriter.Write("HorizontalPad", HorizontalPad);
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties( STJSONReaderNode ParentNode ) throws Exception
    {
        super.ReadProperties(ParentNode);
        // If the chart node is absent, all fields keep the values the constructor gave them.
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STItemChart");
        if ( MyNode != null )
        {
            // Each current value is passed as the default, so a missing key leaves that part
            // unchanged.
            Title = (STItemText)MyNode.GetObject("Title", Title);
            XAxisLabel = (STItemText)MyNode.GetObject("XAxisLabel", XAxisLabel);
            YAxisLabel = (STItemBanner)MyNode.GetObject("YAxisLabel", YAxisLabel);
            VerticalPad = MyNode.Get("VerticalPad", VerticalPad );
            HorizontalPad = MyNode.Get("HorizontalPad", HorizontalPad );
            TheGraph = (STItemGraphXY)MyNode.GetObject("TheGraph", TheGraph );
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);      
        // Pads equal to 0.01 are not stored in the settings.
        if ( VerticalPad != 0.01 )
        {
            TheSettings.Add(STItemChart.class, "VerticalPad", VerticalPad);
        }
        if ( HorizontalPad != 0.01 )
        {
            TheSettings.Add(STItemChart.class, "HorizontalPad", HorizontalPad);
        }
        throw new Exception("Need to add gettings and setting the agregated items");
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        VerticalPad = TheSettings.Get(STItemChart.class, "VerticalPad", VerticalPad);
        HorizontalPad = TheSettings.Get(STItemChart.class, "HorizontalPad", HorizontalPad);
    }
    
    @Override
    public boolean AllowContent(Class TheContent)
    {
        boolean Allow = super.AllowContent(TheContent);
        // Any STItem subclass is accepted as content, whatever the superclass decides.
        if (STItem.class.isAssignableFrom(TheContent))
        {
            Allow = true;
        }
        return Allow;
    }

    @Override
    public void AddSettingsPanels( STSettingsDialog TheDialog ) throws Exception
    {
        TheDialog.AddTabPanel("Content", new STContent.STContentPanel());                
        TheDialog.AddTabPanel("Chart", new STItemChartPanel(), true);                
    }

    @Override
    public void SetExtent(STBounds New) throws Exception 
    {
        super.SetExtent(New);
        STStyle TheStyle = null;
        // Extents use a negative height, so negating it gives a positive size for the font and pad
        // math; a chart 120 high has a height of -120 and gets a title font of 120 * 1/12 = 10.
        double Height = -New.GetHeight(); // Remember height is negative
        double Width = New.GetWidth();
        if (Title != null)
        {
            TheStyle = Title.GetStyle();
            // The fonts scale with the chart's height. Clearing each label's extent forces
            // UpdateGraphSize to measure it again with the new font.
            TheStyle.SetFontSize( Height * TITLE_FONT_SIZE );
            Title.SetStyle(TheStyle);
            Title.SetExtent(null);
        }
        if (XAxisLabel != null)
        {
            TheStyle = XAxisLabel.GetStyle();
            TheStyle.SetFontSize( Height * XAXIS_FONT_SIZE );
            XAxisLabel.SetStyle(TheStyle);
            XAxisLabel.SetExtent(null);
        }
        if (YAxisLabel != null)
        {
            TheStyle = YAxisLabel.GetStyle();
            TheStyle.SetFontSize( Height * YAXIS_FONT_SIZE );
            YAxisLabel.SetStyle(TheStyle);
            YAxisLabel.SetExtent(null);
        }
        // Size horizontal and vertical pad to take up some % of the new size.
        HorizontalPad = Width * PROPORTION_WIDTH_HORIZONTAL_PAD;
        VerticalPad = Height * PROPORTION_HEIGHT_VERTICAL_PAD;
        // The next paint redoes the layout.
        GraphSizeValid = false;
    }
    
    
    @Override
    public void PaintContent(STView TheView) throws Exception 
    {
        STBounds TheExtent = GetExtent();
        if (TheExtent != null )
        {
            // The layout runs before the children paint, so they are drawn at their new positions.
            UpdateGraphSize(TheView);
        }
        super.PaintContent(TheView);
    }

    public void SetVerticalPad( double New )
    {
        VerticalPad = New;
        // A pad change invalidates the layout, so the next paint redoes it.
        GraphSizeValid = false;
    }

    public double GetVerticalPad( )
    { 
        return VerticalPad;
    }

    public void SetHorizontalPad( double New )
    {
        HorizontalPad = New;
        GraphSizeValid = false;
    }

    public double GetHorizontalPad( )
    { return HorizontalPad;  }

    
    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////
    
    
    public STItemChart() throws Exception
    {
        // Set defaults for item.
        SetReferenceContentTo(STItem.REFERENCE_TO.TOP_LEFT);
        // Local views are not created for this chart.
        SetCreateLocalViews(false); // Don't do local views.
        
        STStyle TheStyle = new STStyle();
        TheStyle.SetHasPen(true);
        TheStyle.SetPenColor(new Color(0,0,0));
        TheStyle.SetHasFill(true);
        TheStyle.SetFillColor(new Color(245,245,245));
        SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);                
        // The graph cannot be moved by the user and is inserted first. The labels added afterwards
        // are also inserted at the start, so they come before it.
        TheGraph = new STItemGraphXY();
        TheGraph.SetUserCanMove(false);
        InsertContentAtStart(TheGraph, false);
        SetTitleString("Title");
        SetXAxisLabelString("X-Axis");
        SetYAxisLabelString("Y-Axis");
        SetName("Chart 1");
        SetUserCanMove(true);
    } 
    
    public int InsertXData(int Index, long[] NewData) throws Exception
    {
        // This returns the index from the graph, which may differ from the one requested.
        Index = TheGraph.InsertSubgraph(Index, NewData);
        return Index;
    }

    public int InsertXData(int Index, double[] NewData) throws Exception
    {
        Index = TheGraph.InsertSubgraph(Index, NewData);
        return Index;
    }

    

    /**
     * @param New the Title to set
     */
    public void SetTitle(STItemText New) 
    {
        // Only the field is replaced here. The new item is not inserted as content and the layout
        // is not invalidated.
        Title = New;
    }

    /**
     * @return the Title
     */
    public STItemText GetTitle() {
        return Title;
    }

    /**
     * Creates a text object with the specified string and inserts it into the
     * chart.
     * @param New
     */
    public void SetTitleString(String New) throws Exception
    {
        // The label item is created and inserted only once. Later calls only replace its text.
        if (Title == null)
        {
            Title = new STItemText( );
            Title.SetUserCanMove(false); // User should not be allowed to move or scale the label.
            // The font size is set again from the chart height in SetExtent.
            STStyle TheStyle = new STStyle(
                    false, //Has Pen
                    null,
                    false,//Has Fill
                    null, 
                    true,// Has Align
                    1/5.0, // Font size
                    true);// Auto scale
            Title.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);            
            InsertContentAtStart(Title, true);            
        }
        Title.SetLinesFromText(New);
    }

    /**
     * @return a string value of the title.
     */
    public String GetTitleString() {
        String Result = null;
        if ( Title != null )
        {
            Result = Title.GetTextFromLines();
        }
        return Result;
    }
    /**
     * @param New the XAxisLabel to set
     */
    public void SetXAxisLabel(STItemText New) 
    {
        XAxisLabel = New;
    }

    /**
     * @return the XAxisLabel
     */
    public STItemText GetXAxisLabel() {
        return XAxisLabel;
    }

    /**
     * Creates a text object with the specified string, and inserts it into the
     * chart.
     * @param New
     */
    public void SetXAxisLabelString(String New) throws Exception
    {
        if (XAxisLabel == null)
        {
            XAxisLabel = new STItemText( );
            XAxisLabel.SetUserCanMove(false); // User should not be allowed to move or scale the label.
            STStyle TheStyle = new STStyle(
                    false, //Has Pen
                    null,
                    false,//Has Fill
                    null, 
                    true,// Has Align
                    1/10.0, // Font size
                    true);// Auto scale
            XAxisLabel.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
            InsertContentAtStart(XAxisLabel, true);
        }
        XAxisLabel.SetLinesFromText(New);
    }

    /**
     * @return a string value of the label.
     */
    public String GetXAxisLabelString() {
        String Result = null;
        if ( XAxisLabel != null )
        {
            Result = XAxisLabel.GetTextFromLines();
        }
        return Result;
    }

    /**
     * @param New The STItemBanner containing rotated text to be used as the 
     * chart's Y axis label.
     */
    public void SetYAxisLabel(STItemBanner New) 
    {
        YAxisLabel = New;
    }

    /**
     * @return the YAxisLabel
     */
    public STItemText GetYAxisLabel() {
        // The banner is returned through its STItemText type.
        return YAxisLabel;
    }

    /**
     * Creates a text object with the specified string, and inserts it into the
     * chart.
     * @param New A String to create the axis label from.
     */
    public void SetYAxisLabelString(String New) throws Exception
    {
        if (YAxisLabel == null)
        {
            YAxisLabel = new STItemBanner( );
            YAxisLabel.SetUserCanMove(false); // User should not be allowed to move or scale the label.
            STStyle TheStyle = new STStyle(
                    false, //Has Pen
                    null,
                    false,//Has Fill
                    null, 
                    true,// Has Align
                    1/10.0, // Font size
                    true);// Auto scale
            YAxisLabel.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
            InsertContentAtStart(YAxisLabel, true);
        }
        YAxisLabel.SetLinesFromText(New);
    }

    /**
     * @return a string value of the label.
     */
    public String GetYAxisLabelString() {
        String Result = null;
        if ( YAxisLabel != null )
        {
            Result = YAxisLabel.GetTextFromLines();
        }
        return Result;
    }

    public STItemGraphXY GetGraph() {
        return TheGraph;
    }

}
