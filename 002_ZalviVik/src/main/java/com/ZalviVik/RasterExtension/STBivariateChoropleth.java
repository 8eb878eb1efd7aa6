/*
 * Combines two raster layers into one RGB raster by bilinear colour blending. Each pixel's value
 * in the first input sets a horizontal position, and its value in the second sets a vertical
 * position, inside a 2x2 grid of corner colours. Process takes the two layer rasters and hands
 * them to ProcessColors. That method optionally runs each through its colour ramp, converts to
 * doubles and matches the rasters, then scales each value against its band range and calls
 * Interpolate per channel. The corner colours and both ramps are shared state, saved and restored
 * through the JSON, property-string and contained-object routines.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

import java.awt.Color;

public class STBivariateChoropleth extends STTransformRasterCombiner
{
    /**
     * Corner colours indexed [row][column]: the row follows the second input (0 at its minimum, 1
     * at its maximum) and the column follows the first input. Only entries [0][0] to [1][1] are
     * read when processing, so the grid needs at least 2x2 entries before ProcessColors runs.
     */
    private Color[][] TheColors = null;
    /**
     * Optional ramp applied to the first input before blending; null leaves that input as it is.
     */
    private STColorRamp TheHorizontalColorRamp = null;
    /**
     * Optional ramp applied to the second input before blending; null leaves that input as it is.
     */
    private STColorRamp TheVerticalColorRamp = null;
    
    /**
     * Bilinear blend of one channel: Factor1 mixes along each row, then Factor2 mixes the two row
     * results. Example with corners [[0,255],[255,0]] and both factors 0.5: each row gives 127.5,
     * the blend gives 127.5, and truncation returns 127. The result is clamped to 0..255 before
     * the cast, so values above 127 come out as negative Java bytes with the unsigned bit pattern
     * kept; for example, 200 becomes -56.
     */
    private byte Interpolate(double[][] Reds,
                             double          Factor1,
                             double          Factor2)
    {
        double Y1Red = Reds[0][0]*(1-Factor1) + Reds[0][1]*(Factor1);
        double Y2Red = Reds[1][0]*(1-Factor1) + Reds[1][1]*(Factor1);
        double FRed  = Y1Red*(1-Factor2) + Y2Red*(Factor2);
        if (FRed < 0) FRed = 0;
        if (FRed > 255) FRed = 255;
        return (byte)(int)FRed;
    }
    
    public STRaster ProcessColors(STRaster Operand1,
                                  STRaster Operand2) throws Exception
    {
        STRaster TheOutput = new STRaster();
        // Ramps run before the double conversion, so the blend works on the ramped values rather
        // than the raw ones.
        if (TheHorizontalColorRamp != null) Operand1 = STColorRamp.ColorRamp(Operand1,TheHorizontalColorRamp);
        if (TheVerticalColorRamp != null) Operand2 = STColorRamp.ColorRamp(Operand2,TheVerticalColorRamp);
        Operand1 = STDataType.ConvertToDouble(Operand1);
        Operand2 = STDataType.ConvertToDouble(Operand2);
        STRaster[] TheInputs = {Operand1,Operand2};
        TheInputs   = GetMatchingInputRasters(TheInputs,null,false,true); // Take care of any reprojecting or clipping necessary
        Operand1    = TheInputs[0];
        Operand2    = TheInputs[1];
        // Both matrices are later read with the same y and x, so the pair must agree in size once
        // matched.
        RastersMatch(Operand1,Operand2);
        int HeightInPixels   = Operand1.GetHeightInPixels();
        int SamplesPerLine   = Operand1.GetSamplesPerLine();
        // Only the first band's minimum and maximum are used. Each factor is (value - min) / (max
        // - min), so a value of 30 in a band spanning 10..50 gives 0.5.
        double[][] MinMax1 = Operand1.GetMinMaxes();
        double[][] MinMax2 = Operand2.GetMinMaxes();
        double Min1        = MinMax1[0][0];
        double Max1        = MinMax1[0][1];
        double Range1      = Max1-Min1;
        double Min2        = MinMax2[0][0];
        double Max2        = MinMax2[0][1];
        double Range2      = Max2-Min2;
        
        int NumRows = 2;
        int NumCols = 2;
        
        // Corner channels are copied into double grids once, so the pixel loop does no Color
        // calls.
        double[][] Reds   = new double[NumRows][NumCols];
        double[][] Greens = new double[NumRows][NumCols];
        double[][] Blues  = new double[NumRows][NumCols];
        for (int i=0; i<NumRows; i++)
        {
            for (int j=0; j<NumCols; j++)
            {
                int Red   = TheColors[i][j].getRed();
                int Green = TheColors[i][j].getGreen();
                int Blue  = TheColors[i][j].getBlue();
                Reds[i][j]   = Red;
                Greens[i][j] = Green;
                Blues[i][j]  = Blue;
            }
        }
        
        // The output takes Operand1's properties but becomes 8-bit RGB, so each line holds three
        // bytes per sample.
        TheOutput.CopyPropertiesButNotData(Operand1);
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.RGB);
        TheOutput.SetDataType(STRaster.DATA_TYPE.UINT8);
        TheOutput.Allocate();
        // Only the FLOAT64 case fills pixels; for any other data type the allocated output is
        // returned without per-pixel writes.
        switch (Operand1.GetDataType())
        {
            case FLOAT64:
            {
                double[][] Matrix1 = Operand1.GetMatrixOfDoubles();
                double[][] Matrix2 = Operand2.GetMatrixOfDoubles();
                byte[][] DestinMatrix = TheOutput.GetMatrixOfBytes();
                for (int y=0; y<HeightInPixels; y++)
                {
                    // DestinIndex restarts on each line and advances by three per sample, storing
                    // red, green and blue in that order.
                    int DestinIndex = 0;
                    for (int x=0; x<SamplesPerLine; x++)
                    {
                        double Input1 = Matrix1[y][x];
                        double Input2 = Matrix2[y][x];
                        double Factor1 = (Input1-Min1)/Range1;
                        double Factor2 = (Input2-Min2)/Range2;
                        byte  Red   = Interpolate(Reds,Factor1,Factor2);
                        byte  Green = Interpolate(Greens,Factor1,Factor2);
                        byte  Blue  = Interpolate(Blues,Factor1,Factor2);
                        DestinMatrix[y][DestinIndex++] = Red;
                        DestinMatrix[y][DestinIndex++] = Green;
                        DestinMatrix[y][DestinIndex++] = Blue;
                    }
                }
                break;
            }
        }
        // Only the first input's mask is carried over; the second input's mask is not consulted.
        byte[][] TheMask = Operand1.GetMaskMatrix();
        if (TheMask != null) TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));
        TheOutput.RasterChanged();
        return TheOutput;
    }
    
    /**
     * Writes the base properties, then an STBivariateChoropleth object holding both ramps and the
     * colour grid. Each grid row becomes an object keyed by column index ("0", "1", ...), and null
     * colours are left out.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STBivariateChoropleth");
        TheWriter.WriteObject("TheHorizontalColorRamp",TheHorizontalColorRamp);
        TheWriter.WriteObject("TheVerticalColorRamp",TheVerticalColorRamp);
        TheWriter.OpenArray("TheColors");
        for (int i=0; i<TheColors.length; i++)
        {
            TheWriter.OpenObject();
            for (int j=0; j<TheColors[0].length; j++)
                if (TheColors[i][j] != null) TheWriter.Write(Integer.toString(j),TheColors[i][j]);
            TheWriter.CloseObject();
        }
        TheWriter.CloseArray();
        TheWriter.CloseObject();
    }
    
    /**
     * Reads back what WriteProperties stores; when the STBivariateChoropleth node is absent, the
     * fields keep their current values. A missing column key yields gray, and each row's length
     * comes from the entry count of that row object.
     */
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STBivariateChoropleth");
        if (MyNode != null)
        {
            TheHorizontalColorRamp = (STColorRamp)MyNode.GetObject("TheHorizontalColorRamp",TheHorizontalColorRamp);
            TheVerticalColorRamp = (STColorRamp)MyNode.GetObject("TheVerticalColorRamp",TheVerticalColorRamp);
            STJSONReaderNode TheAreasArray = MyNode.GetChildNode("TheColors");
            int NumEntries1 = TheAreasArray.GetNumContent();
            TheColors = new Color[NumEntries1][];
            for (int i=0; i<NumEntries1; i++)
            {
                STJSONReaderNode TheEntries1 = TheAreasArray.GetChildNode(i);
                int NumEntries2 = TheEntries1.GetNumContent();
                TheColors[i] = new Color[NumEntries2];
                for (int j=0; j<NumEntries2; j++)
                {
                    STJSONReaderNode TheArrayEntry = TheAreasArray.GetChildNode(i);
                    TheColors[i][j]   = TheArrayEntry.Get(Integer.toString(j),Color.gray);
                }
            }
        }
    }


    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        // Row and column counts are stored separately because the colours go out as one flat list;
        // the column count comes from the first row, so the grid is treated as rectangular.
        super.GetProperties(TheSettings);
        TheSettings.Add(STBivariateChoropleth.class, "ColorNumRows",TheColors.length);
        TheSettings.Add(STBivariateChoropleth.class, "ColorNumCols",TheColors[0].length);
        if (TheColors != null)
        {
            // Colors are flattened row by row into one comma-separated string. SetProperties
            // rebuilds the grid in the same order using the ColorNumRows and ColorNumCols values.
            String[] StringArray = new String[TheColors.length*TheColors[0].length];
            int StringIndex = 0;
            for (int i=0; i<TheColors.length; i++)
            {
                for (int j=0; j<TheColors[0].length; j++)
                    StringArray[StringIndex++] = Integer.toString(TheColors[i][j].getRGB());
            }
            TheSettings.Add(STBivariateChoropleth.class,"TheColors",StringArray,",");
        }
    }
    
    /**
     * Appends each non-null ramp to the base content after naming it, so
     * SetContainedObjectProperties can tell the two ramps apart when the text is read back. The
     * vertical ramp is written before the horizontal one.
     */
    @Override
    public String GetContainedObjectsProperties(int TheLevel) throws Exception
    {
        String TheContent = "";
        TheContent = super.GetContainedObjectsProperties(TheLevel);
        if (TheVerticalColorRamp != null)
        {
            TheVerticalColorRamp.SetName("TheVerticalColorRamp");
            TheContent = TheVerticalColorRamp.WriteToSTX(STBivariateChoropleth.class,TheContent,TheLevel);
        }
        if (TheHorizontalColorRamp != null)
        {
            TheHorizontalColorRamp.SetName("TheHorizontalColorRamp");
            TheContent = TheHorizontalColorRamp.WriteToSTX(STBivariateChoropleth.class,TheContent,TheLevel);
        }
        return TheContent;
    }
    
    /**
     * Missing counts default to 0, giving an empty grid with no colour parsing. Each entry goes
     * through Color.decode, which parses the decimal integer written by getRGB and yields an
     * opaque colour, so alpha is not kept.
     */
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        int ColorNumRows = TheSettings.Get(STBivariateChoropleth.class,"ColorNumRows",0);
        int ColorNumCols = TheSettings.Get(STBivariateChoropleth.class,"ColorNumCols",0);
        TheColors = new Color[ColorNumRows][ColorNumCols];
        String[] LinearizedColors = null;
        LinearizedColors = TheSettings.Get(STBivariateChoropleth.class,  "TheColors", ",", LinearizedColors);
        int StringIndex = 0;
        for (int i=0; i<ColorNumRows; i++)
        {
            for (int j=0; j<ColorNumCols; j++)
                TheColors[i][j] = Color.decode(LinearizedColors[StringIndex++]);
        }
    }
    
    /**
     * Handles ramps nested in this class's section: each ramp is loaded from TheString at
     * IndexStart, then stored by its saved name. A ramp with any other name is parsed and dropped,
     * but the returned index still moves past it so reading continues. Other containers go to the
     * superclass.
     */
    @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName,
                                            String ContainerClassName,
                                            String ObjectName,
                                            String TheString,
                                            int    IndexStart) throws Exception
    {
        if (ContainerClassName.equals(STBivariateChoropleth.class.getSimpleName()))
        {
            if (ContainedObjectClassName.equals(STColorRamp.class.getSimpleName()))
            {
                STColorRamp Temp = new STColorRamp();
                IndexStart = Temp.LoadFromString(TheString,IndexStart);
                if (Temp.GetName().equals("TheHorizontalColorRamp"))
                    TheHorizontalColorRamp = Temp;
                else if (Temp.GetName().equals("TheVerticalColorRamp"))
                    TheVerticalColorRamp = Temp;
            }
        }
        else
            IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName,ContainerClassName,ObjectName,TheString,IndexStart);
        return IndexStart;
    }
    
    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Bivariate Choropleth", new STBivariateChoroplethPanel(),true);
    }
    
    @Override
    public String  GetMenuItemText()
    {
        return "Bivariate Choropleth...";
    }
    
    /**
     * Two inputs, matching the two layers Process reads.
     */
    @Override
    public int GetNumInputs()
    {
        return 2;
    }
    
    @Override
    public int GetNumOutputs()
    {
        return 1;
    }
    
    @Override
    public String GetDefaultOutputName(int Index) throws Exception
    {
        return "BivariateChoroplethed";
    }
    
    /**
     * Indexes 0 and 1 each accept a raster layer; any other index returns null.
     */
    @Override
    public Class[] GetInputClasses(int Index) throws Exception
    {
        Class[] TheClasses = null;
        switch (Index)
        {
            case 0: TheClasses = new Class[] {STLayerRaster.class}; break;
            case 1: TheClasses = new Class[] {STLayerRaster.class}; break;
        }
        return TheClasses;
    }
    
    /**
     * Input 0 drives the horizontal axis and ramp, input 1 the vertical one. The output layer's
     * raster is replaced only when ProcessColors returns a result.
     */
    @Override
    public void Process() throws Exception
    {
        STLayerRaster   TheSourceLayer1 = (STLayerRaster)GetInput(0);
        STLayerRaster   TheSourceLayer2 = (STLayerRaster)GetInput(1);
        STLayerRaster   TheOutputLayer  = (STLayerRaster)GetOutput(0);
        STRaster        TheInput1       = TheSourceLayer1.GetRaster();
        STRaster        TheInput2       = TheSourceLayer2.GetRaster();
        STRaster        TheOutput       = null;
        TheOutput = ProcessColors(TheInput1,TheInput2);
        if (TheOutput != null) TheOutputLayer.SetRaster(TheOutput);
    }
    
    @Override
    public STTransform.TYPE GetTransformType()
    {
        return STTransform.TYPE.GENERAL;
    }
    
    /**
     * Returns the stored array itself, so edits to it change later blends directly.
     */
    public Color[][] GetColors()
    {
        return TheColors;
    }
    
    /**
     * Stores the array reference as given; ProcessColors reads its first 2x2 entries.
     */
    public void SetColors(Color[][] NewColors)
    {
        TheColors = NewColors;
    }
    
    public void SetHorizontalColorRamp(STColorRamp NewColors)
    {
        TheHorizontalColorRamp = NewColors;
    }
    
    public STColorRamp GetHorizontalColorRamp()
    {
        return TheHorizontalColorRamp;
    }
    
    public void SetVerticalColorRamp(STColorRamp NewColors)
    {
        TheVerticalColorRamp = NewColors;
    }
    
    public STColorRamp GetVerticalColorRamp()
    {
        return TheVerticalColorRamp;
    }
}
