package com.ZalviVik.Chart;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STScaleInfoUtil;

/** Graph axis (X or Y)
 *  Holds the data range, ticks and tick labels of an axis and paints them
 *  using the current chart styles
 */
public class STGraphAxis extends STBase {
    public enum AXIS { X, Y }
    
    // Basic attributes
    private AXIS Type = AXIS.X;
    private boolean IsInt = false;
    private boolean LogFlag = false;
    
    // System internal min/max used by chart
    private boolean MinMaxInitialized = false;
    private boolean MinAutomatic = true;
    private boolean MaxAutomatic = true;
    private double DataMin = 0;
    private double DataMax = 255;
    
    // Tick and label
    private boolean HasTicks = true;
    private int NumTicks = 0;
    private double RequestedTickInterval = 0.25;
    private double TickLength = 0.06;
    private STStyle TickStyle = null;
    
    private boolean HasTickLabels = true;
    private STStyle TickLabelStyle = null;
    private boolean MaxLabelDimensionsInitialized = false;
    private double LargestLabelWidth = 0.0;
    private double LargestLabelHeight = 0.20;
    private double LargestDigitWidth = 0.1;
    
    // Vars to maintain current state
    private STScaleInfoUtil TheScaleInfo = null;
    private double DataTickInterval = -1.0;
    private double DataTickStart = 0.0;
    
    ///////////////////////////////////////////////////////////////////////////////////////////
    // UpdateMaxLabelDimensions
    ///////////////////////////////////////////////////////////////////////////////////////////
    private void UpdateMaxLabelDimensions(STView TheView, STBounds TheGraphExtent) throws Exception {
        // We only want to updated this if settings have changed
        if ( !MaxLabelDimensionsInitialized ) {
            // Both extents are read, but only the one matching the axis type feeds the fitter.
            double GraphWidth = TheGraphExtent.GetWidth();
            double GraphHeight = TheGraphExtent.GetHeight();

            // Select tick label style
            STStyle OldStyle = TheView.GetStyle();
            // The label style must be selected before measuring, otherwise digit sizes come from
            // whatever style the view currently holds.
            if ( TickLabelStyle != null ) TheView.SetStyle(TickLabelStyle);
            
            // Get the largest digit size
            STBounds TheMaxDigitBounds = TheView.GetRefBounds("0");
            // When the view cannot measure text, the tick interval, start and count keep their
            // previous values, including an interval of -1 and a scale helper that is still null.
            if (TheMaxDigitBounds != null) {
                LargestDigitWidth = TheMaxDigitBounds.GetWidth();
                LargestLabelHeight = TheMaxDigitBounds.GetHeight();
                if ( Type == AXIS.X ) {
                    // Do calculate all remaining bar dimensions - with width constraint
                    TheScaleInfo = new STScaleInfoUtil();
                    // X axis ticks are fitted to the graph width using the width of a "0" as the
                    // per-character size, with what appear to be limits of 1 and 5 passed to the
                    // fitter.
                    TheScaleInfo.FindBarWidth2(DataMin, DataMax, LargestDigitWidth, GraphWidth, 1, 5);
                    DataTickInterval = TheScaleInfo.GetRefBarWidth();
                    DataTickStart = TheScaleInfo.GetRefStart();

                    // Add one to account for ticks at plot edges
                    NumTicks = TheScaleInfo.GetNumBars() + 1;
                }
                else {
                    // Do calculate all remaining bar dimensions - with height constraint
                    TheScaleInfo = new STScaleInfoUtil();
                    // The Y axis is fitted to the graph height using the digit height instead, so
                    // the fitter is handed a different constraint than on X. Reference heights are
                    // negative, and the fitter takes sizes.
                    TheScaleInfo.FindBarHeight(DataMin, DataMax, -LargestLabelHeight, -GraphHeight, 1, 5);
                    DataTickInterval = TheScaleInfo.GetRefBarWidth();
                    DataTickStart = TheScaleInfo.GetRefStart();

                    // Unlike X, no extra tick is added here, so the Y axis draws exactly as many
                    // ticks as bars.
                    NumTicks = TheScaleInfo.GetNumBars();
                }
                
                // Get the largest possible string, and height of digits
                int MaxCharacters = TheScaleInfo.GetTotalCharacters();
                LargestLabelHeight = TheMaxDigitBounds.GetHeight();
                // Label width is estimated as character count times the width of "0"; e.g. 4
                // characters at 0.1 each give 0.4, which assumes digits are no wider than "0".
                LargestLabelWidth = MaxCharacters * LargestDigitWidth;
                
                // Only set after a successful measurement, so if "0" cannot be measured the
                // defaults stay and the next call tries again.
                MaxLabelDimensionsInitialized = true; // Redone only after settings change
            }
            
            // Set style back to original
            TheView.SetStyle(OldStyle);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////
    // Serialization
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        // Properties are nested under the "STGraphAxis" node; ReadProperties must use the same key
        // and field names.
        TheWriter.OpenObject("STGraphAxis");

        // Write our properties
        TheWriter.Write("Type", Type);
        TheWriter.Write("IsInt", IsInt);
        TheWriter.Write("LogFlag", LogFlag);
        
        // System internal min/max used by chart
        TheWriter.Write("MinMaxInitialized", MinMaxInitialized);
        TheWriter.Write("MinAutomatic", MinAutomatic);
        TheWriter.Write("MaxAutomatic", MaxAutomatic);
        TheWriter.Write("DataMin", DataMin);
        TheWriter.Write("DataMax", DataMax);
        
        // Tick and label
        TheWriter.Write("HasTicks", HasTicks);
        // NumTicks is saved and restored, but the next measurement overwrites it.
        TheWriter.Write("NumTicks", NumTicks);
        TheWriter.Write("RequestedTickInterval", RequestedTickInterval);
        TheWriter.Write("TickLength", TickLength);
        
        TheWriter.WriteObject("TickStyle", TickStyle);
        
        TheWriter.Write("HasTickLabels", HasTickLabels);
        TheWriter.WriteObject("TickLabelStyle", TickLabelStyle);
        
        // Done writing properties
       TheWriter.CloseObject();
    }
    
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STGraphAxis");
        // When the node is absent every field keeps its current value; when a key is absent the
        // current value serves as the default.
        if (MyNode != null) {
            // Read our properties
            Type = (AXIS) MyNode.Get("Type", Type);
            IsInt = MyNode.Get("IsInt", IsInt);
            LogFlag = MyNode.Get("LogFlag", LogFlag);
            
            // System internal min/max used by chart
            MinMaxInitialized = MyNode.Get("MinMaxInitialized", MinMaxInitialized);
            MinAutomatic = MyNode.Get("MinAutomatic", MinAutomatic);
            MaxAutomatic = MyNode.Get("MaxAutomatic", MaxAutomatic);
            DataMin = MyNode.Get("DataMin", DataMin);
            DataMax = MyNode.Get("DataMax", DataMax);

            // Tick and label
            HasTicks = MyNode.Get("HasTicks", HasTicks);
            // MaxLabelDimensionsInitialized is not reset on read, so a read into an already
            // measured axis keeps the old ticks until a setter clears it.
            NumTicks = MyNode.Get("NumTicks", NumTicks);
            RequestedTickInterval = MyNode.Get("RequestedTickInterval", RequestedTickInterval);
            TickLength = MyNode.Get("TickLength", TickLength);
            
            // Styles - default to current
            TickStyle = (STStyle) MyNode.GetObject("TickStyle", TickStyle);
            HasTickLabels = MyNode.Get("HasTickLabels", HasTickLabels);
            TickLabelStyle = (STStyle) MyNode.GetObject("TickLabelStyle", TickLabelStyle);
        }
    }
    
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
    }
    
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////
    public STGraphAxis() throws Exception {
        // Labels default to a 12-unit font size in reference units, so the size follows the chart
        // scale rather than screen pixels.
        TickLabelStyle = new STStyle();
        TickLabelStyle.SetFontSize(12.0);
        TickLabelStyle.SetFontSizeInRefUnits(true);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Accessor
    ///////////////////////////////////////////////////////////////////////////////////////////
    public final void SetType(AXIS New) { Type = New; }
    public final void SetLogFlag(boolean New) { 
        // Changing the log flag, the limits or the label style clears the measured dimensions so
        // that ticks are recomputed on the next use.
        MaxLabelDimensionsInitialized = false;
        LogFlag = New; 
    }
    public final boolean GetLogFlag() { return LogFlag; }
    
    // Min
    public final void SetMinAutomatic(boolean New) { MinAutomatic = New; }
    public final boolean GetMinAutomatic() { return MinAutomatic; }
    
    // Max
    public final void SetMaxAutomatic(boolean New) { MaxAutomatic = New; }
    public final boolean GetMaxAutomatic() { return MaxAutomatic; }
    
    public final void SetMin(double New) { 
        MaxLabelDimensionsInitialized = false;
        DataMin = New; 
    }
    public final double GetMin() { return DataMin; }
    
    public final void SetMax(double New) { 
        MaxLabelDimensionsInitialized = false;
        DataMax = New; 
    }
    public final double GetMax() { return DataMax; }
    
    // Ticks
    public final void SetHasTicks(boolean New) { HasTicks = New; }
    public final boolean GetHasTicks() { return HasTicks; }
    public final void SetTickLength(double New) { TickLength = New; }
    public final double GetTickLength() { return TickLength; }
    public final int GetNumTicks() { return NumTicks; }
    public final double GetDataTickStart() { return DataTickStart; }
    public final double GetDataTickInterval() { return DataTickInterval; }
    /**
     * Does not clear the measured dimensions, and the requested interval is not passed to the tick
     * fitter.
     */
    public final void SetRequestedTickInterval(double New) { RequestedTickInterval = New; }
    public final double GetRequestedTickInterval() { return RequestedTickInterval; }
    public final void SetTickStyle(STStyle New) { TickStyle = New; }
    public final STStyle GetTickStyle() { return TickStyle; }
    public final void SetHasTickLabels(boolean New) { HasTickLabels = New; }
    public final boolean GetHasTickLabels() { return HasTickLabels; }
    public final void SetTickLabelStyle(STStyle New) { 
        MaxLabelDimensionsInitialized = false;
        TickLabelStyle = New; 
    }
    
    public final STStyle GetTickLabelStyle() { return TickLabelStyle; }
    public final double GetChartTickStart(STBounds SubgraphBounds) {
        double Factor = 0.0;
        double Start = 0.0;
        if ( Type == AXIS.X ) {
            // Convert to chart distance units from value
            Factor = SubgraphBounds.GetWidth() / ( DataMax - DataMin);
            // Maps DataTickStart linearly into the subgraph; e.g. a width of 2 over 0..255 with a
            // start of 0 gives XMin. DataMax equal to DataMin divides by zero.
            Start = SubgraphBounds.GetXMin() + ( ( DataTickStart - DataMin ) * Factor );
        }
        else {
            // Convert to chart distance units from value
            Factor = - SubgraphBounds.GetHeight() / ( DataMax - DataMin);
            // The negative factor makes Y chart positions decrease as data values rise, measured
            // from GetYMin.
            Start = SubgraphBounds.GetYMin() + ( ( DataTickStart - DataMin ) * Factor );
        }
        return Start;
    }
    public final double GetChartTickInterval(STBounds SubgraphBounds) {
        double Factor = 0.0;
        double Interval = 0.0;
        if ( Type == AXIS.X ) {
            // Convert to chart distance units from value
            Factor = SubgraphBounds.GetWidth() / ( DataMax - DataMin);
        }
        else {
            // Convert to chart distance units from value
            Factor = - SubgraphBounds.GetHeight() / ( DataMax - DataMin);
        }
        // The same linear factor applies, so the interval is negative on the Y axis; the log flag
        // is not applied here.
        Interval = DataTickInterval * Factor ;
        return Interval;
    }
    public final double GetLargestLabelHeight(STView TheView, STBounds TheGraphExtent) throws Exception {
        UpdateMaxLabelDimensions(TheView, TheGraphExtent);
        return LargestLabelHeight;
    }
    public final double GetLargestLabelWidth(STView TheView, STBounds TheGraphExtent) throws Exception {
        UpdateMaxLabelDimensions(TheView, TheGraphExtent);
        return LargestLabelWidth;
    }

    // System internal min/max used by chart
    public final void SetMinMaxInitialized(boolean New) { MinMaxInitialized = New; }
    public final boolean GetMinMaxInitialized() { return MinMaxInitialized; }
    public final void SetIsInt(boolean New) { IsInt = New; }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Conversion utils
    ///////////////////////////////////////////////////////////////////////////////////////////
    // Currently, this does not change with axis size or location
    public final double GetProportionalPosition(double DataValue) {
        // With the log flag set, values and limits at or below zero give NaN or negative infinity
        // from Math.log.
        if ( LogFlag == true ) DataValue = Math.log(DataValue);
        double MyDataMin = DataMin;
        if ( LogFlag == true ) MyDataMin = Math.log(DataMin);
        double MyDataMax = DataMax;
        if ( LogFlag == true ) MyDataMax = Math.log(DataMax);
        // Returns 0 at DataMin and 1 at DataMax, in log space when the log flag is set; e.g. 127.5
        // on 0..255 linear gives 0.5.
        double ProportionalPosition = (DataValue - MyDataMin) / (MyDataMax - MyDataMin);
        return ProportionalPosition;
    }
    
    public final double GetDataValueFromProportionalPosition(double ProportionalPosition) {
        double MyDataMin = DataMin;
        if ( LogFlag == true ) MyDataMin = Math.log(DataMin);
        double MyDataMax = DataMax;
        if ( LogFlag == true ) MyDataMax = Math.log(DataMax);
        double DataValue = ProportionalPosition * (MyDataMax - MyDataMin) + MyDataMin;
        // Inverts GetProportionalPosition, so a round trip returns the original value within
        // floating point error.
        if ( LogFlag == true ) DataValue = Math.exp(DataValue);
        return DataValue;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Paint
    ///////////////////////////////////////////////////////////////////////////////////////////
    // SubgraphBounds - not all of this axis needs to be painted only that used for any Subgraph specific artifacts.)
    // Non-subgraph specific should come from TheGraphExtent
    public final void PaintXAxis( STView TheView, STBounds TheGraphExtent, STBounds TheSubgraphExtent) throws Exception {
        // Save style
        STStyle OldStyle = TheView.GetStyle();
        
        // Get positional info
        double GraphWidth = TheSubgraphExtent.GetWidth();
        double GraphHeight = TheSubgraphExtent.GetHeight();
        
        double GraphRight = TheSubgraphExtent.GetXMin() + GraphWidth;
        // The pad is negative, so subtracting it below moves labels further from the ticks, by 2%
        // of the height.
        double VerticalPad = -GraphHeight * 0.02;
        
        // Handle text measurement from current chart Tick Text style
        UpdateMaxLabelDimensions(TheView, TheGraphExtent);
        
        // Start at bottom
        double Top = TheSubgraphExtent.GetYMax() + GraphHeight;
        
        // Lines
        if (HasTicks) {
            // Select tick style
            if ( TickStyle != null ) TheView.SetStyle(TickStyle);
            
            double X = 0.0;
            double XInterval = 0.0;
            X = GetChartTickStart(TheSubgraphExtent);
            XInterval = GetChartTickInterval(TheSubgraphExtent);
            for( int i = 0; i < NumTicks; i ++) {
                // Ticks at or beyond the right edge are skipped, but the loop still advances so
                // that label positions stay aligned.
                if (X < GraphRight) TheView.DrawRefLine(X, Top, X, (Top - TickLength));
                X += XInterval;
            }
            
            // Next paint point starts after this
            Top += TickLength;
        }
        
        // Labels start after ticks regardless if they are painted
        Top = TheSubgraphExtent.GetYMax() + GraphHeight - TickLength - VerticalPad;
        if (HasTickLabels) {
            // Select tick label style
            if ( TickLabelStyle != null ) TheView.SetStyle(TickLabelStyle);
            
            double X = 0.0;
            double XInterval = 0.0;
            X = GetChartTickStart(TheSubgraphExtent);
            XInterval = GetChartTickInterval(TheSubgraphExtent);
            // Paint labels
            double DataX = DataTickStart;
            for( int i = 0; i < NumTicks; i ++) {
                // TheScaleInfo is only set by UpdateMaxLabelDimensions; if measurement failed and
                // NumTicks is still greater than zero, this is null. The label reads the value
                // that the axis places at the tick, which differs from DataX on a log axis.
                String Text = TheScaleInfo.GetLabelText(GetDataValueFromProportionalPosition((DataX - DataMin) / (DataMax - DataMin)));
                // The label is centred on the tick and shifted down by half the digit height
                // measured from "0".
                if (X < GraphRight) TheView.PaintTextWithRefCenter(Text, X, (Top + (LargestLabelHeight / 2.0)));
                X += XInterval;
                DataX += DataTickInterval;
            }
            
            // Next paint point starts after this
            Top += TickLength;
        }

        // Restore style
        TheView.SetStyle(OldStyle);
    }
    
    public final void PaintYAxis( STView TheView, STBounds TheGraphExtent, STBounds TheSubgraphExtent) throws Exception {
        // Save style
        STStyle OldStyle = TheView.GetStyle();
        
        // Get positional info
        double GraphWidth = TheSubgraphExtent.GetWidth();
        double GraphHeight = TheSubgraphExtent.GetHeight();
        
        double GraphLeft = TheSubgraphExtent.GetXMin();
        double GraphTop = TheSubgraphExtent.GetYMax() + GraphHeight;
        // The horizontal gap between tick and label is 1% of the subgraph width.
        double HoriziontalPad = GraphWidth * 0.01;
        
        // Handle text measurement from current chart Tick Text style
        UpdateMaxLabelDimensions(TheView, TheGraphExtent);
        
        // Lines
        if (HasTicks) {
            // Select tick style
            if ( TickStyle != null ) TheView.SetStyle(TickStyle);
            
            double Y = GetChartTickStart(TheSubgraphExtent);
            double YInterval = GetChartTickInterval(TheSubgraphExtent);
            for( int i = 0; i < NumTicks; i ++) {
                // Y ticks extend leftward from the left edge of the subgraph by TickLength.
                TheView.DrawRefLine((GraphLeft - TickLength), Y, GraphLeft, Y);
                Y += YInterval;
            }
        }
        
        // Start at left
        double Left = TheSubgraphExtent.GetXMin() - (LargestLabelWidth / 2.0);
        double Top = TheSubgraphExtent.GetYMax() + GraphHeight;
        
        // Labels start after ticks regardless if they are painted
        if (HasTickLabels) {
            // Select tick label style
            if ( TickLabelStyle != null ) TheView.SetStyle(TickLabelStyle);
            
            double Value = DataTickStart;
            double Y = GetChartTickStart(TheSubgraphExtent);
            double YInterval = GetChartTickInterval(TheSubgraphExtent);
            // Paint labels
            for( int i = 0; i < NumTicks; i ++) {
                // The value that the axis places at the tick, as on the X axis
                String Text = TheScaleInfo.GetLabelText(GetDataValueFromProportionalPosition((Value - DataMin) / (DataMax - DataMin)));
                // Get dimensions of current string
                STBounds TheMaxLabelBounds = TheView.GetRefBounds(Text);
                double TextWidth = TheMaxLabelBounds.GetWidth();
                double TextHeight = TheMaxLabelBounds.GetHeight();
                // Each label is right-aligned against the tick using its own measured width, and
                // vertically centred using its own height.
                TheView.PaintTextWithRef(Text, 
                                         ((TheSubgraphExtent.GetXMin() - TextWidth) - TickLength - HoriziontalPad),
                                         (Y + (TextHeight / 2.0)));
                Y += YInterval;
                Value += DataTickInterval;
            }

        }

        // Restore style
        TheView.SetStyle(OldStyle);
    }
}
