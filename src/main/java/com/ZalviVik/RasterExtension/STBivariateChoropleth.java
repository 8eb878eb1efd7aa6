/*
 * Colors each pixel from a pair of rasters by blending a 2x2 grid of user colors bilinearly, with
 * the first raster's normalized value on the horizontal axis and the second's on the vertical.
 * Process takes the rasters of the two input layers and passes them to ProcessColors.
 * ProcessColors optionally runs each raster through its color ramp, converts both to doubles,
 * checks that they match and writes an 8-bit RGB raster, calling Interpolate once per channel for
 * each pixel. The color grid and the two ramps are the shared state, saved and restored both as
 * JSON and as STX settings with contained ramp objects.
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

/**
 * STBivariateChoropleth performs Bivariate choropleth classification, using a two dimensional 2x2 square of user defined colors
 */
public class STBivariateChoropleth extends STTransformRasterCombiner
{
    //Our data
    private Color       TheColors[][]                  = null;
    /**
     * Optional ramp applied to the first operand before interpolation; null skips that step.
     */
    private STColorRamp TheHorizontalColorRamp         = null;
    /**
     * Optional ramp applied to the second operand; null skips it.
     */
    private STColorRamp TheVerticalColorRamp           = null;

    /**
     * Bilinear blend of one channel over the 2x2 grid: F1 moves between columns 0 and 1 and F2
     * between rows 0 and 1, so Reds[0][0] is the color at both minimums and Reds[1][1] the color
     * at both maximums. For example, with Reds={{0,255},{100,100}} and F1=F2=0.5, Y1=127.5 and
     * Y2=100 give 113.75, which is returned as 113.
     */
    private byte Interpolate(double[][] Reds,double F1,double F2)
    {
        double Y1Red    = Reds[0][0]*(1.0-F1)+Reds[0][1]*F1;
        double Y2Red    = Reds[1][0]*(1.0-F1)+Reds[1][1]*F1;
        double FRed     = Y1Red*(1.0-F2)     +Y2Red*F2;

        // Clamping covers F1 or F2 outside 0..1, where the blend can move past the corner values
        // and out of a channel's range.
        if (FRed<0)
            FRed=0;
        if (FRed>255)
            FRed=255;

        // The 0..255 value is narrowed to a signed byte, so 200 is stored as -56 with the same bit
        // pattern the UINT8 output expects.
        return (byte)(int)FRed;
    }
    //////////////////////////////////////////////////////////////////////////////
    // MATH
    //////////////////////////////////////////////////////////////////////////////
    public STRaster ProcessColors(STRaster Operand1,STRaster Operand2) throws Exception
    {
 /////////////////////////////////////////////////////
 // Do the interpolation
 /////////////////////////////////////////////////////
        STRaster TheOutput = new STRaster();

        // Each ramp, when set, replaces its operand before any other step, so the normalization
        // below works on the ramp's output.
        if (TheHorizontalColorRamp!=null)
            Operand1 = STColorRamp.ColorRamp(Operand1, TheHorizontalColorRamp);
        if (TheVerticalColorRamp!=null)
            Operand2 = STColorRamp.ColorRamp(Operand2,TheVerticalColorRamp);

        // The conversion to doubles is what the FLOAT64 branch below relies on to find pixels it
        // can read.
        Operand1=STDataType.ConvertToDouble(Operand1);
        Operand2=STDataType.ConvertToDouble(Operand2);

        STRaster TheInputs[]={Operand1,Operand2};
        // The returned array replaces both operands in order, so index 0 stays the horizontal
        // operand and index 1 the vertical one.
        TheInputs=GetMatchingInputRasters(TheInputs,null,false,true);
        Operand1=TheInputs[0];
        Operand2=TheInputs[1];

        // If operators don't match, throw an error message
        RastersMatch(Operand1,Operand2);

        int HeightInPixels  = Operand1.GetHeightInPixels();
        int SamplesPerLine  = Operand1.GetSamplesPerLine();
        // Only band 0's minimum and maximum, [0][0] and [0][1], set the normalization scale.
        double[][] MinMax1  = Operand1.GetMinMaxes();
        double[][] MinMax2  = Operand2.GetMinMaxes();
        double Min1         = MinMax1[0][0];
        double Max1         = MinMax1[0][1];
        // The range turns a pixel into a fraction: with Min1=10 and Max1=50, an input of 30 gives
        // F1=(30-10)/40=0.5.
        double Range1       = Max1-Min1;
        double Min2         = MinMax2[0][0];
        double Max2         = MinMax2[0][1];
        double Range2       = Max2-Min2;
        int NumRows         = 2;
        int NumCols         = 2;
        // Each channel gets its own double grid so Interpolate can blend channels separately;
        // TheColors must hold at least two rows of two non-null colors, or the loop below throws.
        double Reds[][]     = new double[NumRows][NumCols];
        double Greens[][]   = new double[NumRows][NumCols];
        double Blues[][]    = new double[NumRows][NumCols];

        //Convert int colors to floats
        for (int i = 0; i < NumRows; i++)
        {
            for (int j = 0; j < NumCols; j++)
            {
                // Row i of TheColors is the vertical position, set by the second raster, and
                // column j is the horizontal position, set by the first.
                int Red   = TheColors[i][j].getRed();
                int Green = TheColors[i][j].getGreen();
                int Blue  = TheColors[i][j].getBlue();
                Reds[i][j]      = Red;
                Greens[i][j]    = Green;
                Blues[i][j]     = Blue;
            }
        }

        // Duplicate the selected raster other than bad pixels, allocate memory
        TheOutput.CopyPropertiesButNotData(Operand1);
        // The output keeps Operand1's properties but becomes three-channel 8-bit RGB. Allocate
        // must come after these setters so that the storage fits the new type.
        TheOutput.SetPixelType(STRaster.PIXEL_TYPE.RGB);
        TheOutput.SetDataType(STRaster.DATA_TYPE.UINT8);
        TheOutput.Allocate();

        // Only FLOAT64 has a branch; any other data type skips writing pixels.
        switch(Operand1.GetDataType())
        {
            case FLOAT64:
            {
                double[][] Matrix1  = Operand1.GetMatrixOfDoubles();
                double[][] Matrix2  = Operand2.GetMatrixOfDoubles();
                byte[][] DestinMatrix       = TheOutput.GetMatrixOfBytes();
                for (int y = 0; y < HeightInPixels; y++)
                {
                    // DestinIndex restarts on each row and advances by three per sample, so sample
                    // x lands at bytes 3x, 3x+1 and 3x+2 as red, green and blue.
                    int DestinIndex=0;
                    for (int x = 0; x < SamplesPerLine; x++)
                    {
                        double Input1   = Matrix1[y][x];
                        double Input2   = Matrix2[y][x];
                        // A pixel at its raster's minimum gets F=0 and one at the maximum gets
                        // F=1, which selects the grid corners exactly.
                        double F1       = (Input1-Min1)/Range1;
                        double F2       = (Input2-Min2)/Range2;
                        byte Red        = Interpolate(Reds,F1,F2);
                        byte Green      = Interpolate(Greens,F1,F2);
                        byte Blue       = Interpolate(Blues,F1,F2);

                        DestinMatrix[y][DestinIndex++]=Red;
                        DestinMatrix[y][DestinIndex++]=Green;
                        DestinMatrix[y][DestinIndex++]=Blue;
                    }
                }
            }
            break;
        }

        // The mask comes only from the first operand and is cloned, so the output does not share
        // the input's mask array.
        byte[][] TheMask=Operand1.GetMaskMatrix();

        if (TheMask!=null)
            TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMask));

        // The output is flagged as changed only after its pixels and mask are complete.
        TheOutput.RasterChanged();

        return TheOutput;
    }
 //////////////////////////////////////////////////////////////////////////////
 // SERIALIZATION
 //////////////////////////////////////////////////////////////////////////////
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        // Base properties are written first. This class's values then go inside an object under
        // its own name, which ReadProperties looks up by that name.
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STBivariateChoropleth");
        TheWriter.WriteObject("TheHorizontalColorRamp", TheHorizontalColorRamp);
        TheWriter.WriteObject("TheVerticalColorRamp", TheVerticalColorRamp);
        // The color grid is written as an array of row objects.
        TheWriter.OpenArray("TheColors");
        for (int i=0;i<TheColors.length;i++)
        {
            // Each row becomes an object in the array, and each color within it is keyed by its
            // column index.
            TheWriter.OpenObject();
            // Every row is written with the width of row 0. Null colors are left out, so on
            // reading that key comes back as gray.
            for (int j=0;j<TheColors[0].length;j++)
            {
                if (TheColors[i][j]!=null)
                    TheWriter.Write(Integer.toString(j),TheColors[i][j]); // Can't be null
            }
            TheWriter.CloseObject();
        }
        TheWriter.CloseArray();
        TheWriter.CloseObject();
    }

    /**
     * Mirrors WriteProperties; if the STBivariateChoropleth object is absent, the current ramps
     * and colors are left untouched.
     */
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);

        STJSONReaderNode  MyNode    =ParentNode.GetChildNode("STBivariateChoropleth");
        if (MyNode!=null)
        {
            // The current ramp is passed as the default, so a missing key keeps the existing
            // value.
            TheHorizontalColorRamp=(STColorRamp) MyNode.GetObject("TheHorizontalColorRamp", TheHorizontalColorRamp);
            TheVerticalColorRamp=(STColorRamp) MyNode.GetObject("TheVerticalColorRamp", TheVerticalColorRamp);

            int NumEntries1=0;

            //Load the colors, one array per row
            STJSONReaderNode TheAreasArray  = MyNode.GetChildNode("TheColors");
            NumEntries1                     = TheAreasArray.GetNumContent();
            // The grid's row count comes from the array's entry count, and each row is sized from
            // its own key count, so rows can differ in length if the stored rows do.
            TheColors     = new Color[NumEntries1][];
            for (int i=0;i<NumEntries1;i++)
            {
                STJSONReaderNode TheEntries1    = TheAreasArray.GetChildNode(i);
                int NumEntries2                 = TheEntries1.GetNumContent();
                TheColors[i]                    = new Color[NumEntries2];

                for (int j=0;j<NumEntries2;j++)
                {
                    STJSONReaderNode TheArrayEntry=TheAreasArray.GetChildNode(i);
                    // Column j is looked up by its string key within row i; a missing key yields
                    // Color.gray.
                    TheColors[i][j] = TheArrayEntry.Get(Integer.toString(j), Color.gray);
                }
            }
        }
    }

 //////////////////////////////////////////////////////////////////////////////
 // STX SERIALIZATION
 //////////////////////////////////////////////////////////////////////////////
    //Get and set our properties
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        // The STX settings hold the grid size, then the colors flattened row-major as decimal ARGB
        // strings joined by commas.
        super.GetProperties(TheSettings);
        TheSettings.Add(STBivariateChoropleth.class, "ColorNumRows", TheColors.length);
        TheSettings.Add(STBivariateChoropleth.class, "ColorNumCols", TheColors[0].length);

        if (TheColors!=null)
        {
            String[] StringArray=new String[TheColors.length*TheColors[0].length];
            int StringIndex=0;

            for (int i=0;i<TheColors.length;i++)
                for (int j=0;j<TheColors[0].length;j++)
                    StringArray[StringIndex++]=Integer.toString(TheColors[i][j].getRGB());
            TheSettings.Add(STBivariateChoropleth.class,"TheColors",StringArray,",");
        }
    }

    //Save contained object properties
    public String GetContainedObjectsProperties(int TheLevel)throws Exception
    {
        // Each ramp is named before it is written so SetContainedObjectProperties can tell the two
        // apart on loading. The vertical ramp is appended before the horizontal one.
        String TheContent="";

        TheContent=super.GetContainedObjectsProperties(TheLevel);

        if (TheVerticalColorRamp!= null)
        {
            TheVerticalColorRamp.SetName("TheVerticalColorRamp");
            TheContent=TheVerticalColorRamp.WriteToSTX(STBivariateChoropleth.class,TheContent,TheLevel);
        }
        if (TheHorizontalColorRamp!= null)
        {
            TheHorizontalColorRamp.SetName("TheHorizontalColorRamp");
            TheContent=TheHorizontalColorRamp.WriteToSTX(STBivariateChoropleth.class,TheContent,TheLevel);
        }

        return TheContent;
    }

    //Set our properties
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
    	// Both counts default to 0, so missing settings produce an empty grid and the loop reads
    	// nothing.
    	int ColorNumRows=TheSettings.Get(STBivariateChoropleth.class,"ColorNumRows",0);
    	int ColorNumCols=TheSettings.Get(STBivariateChoropleth.class,"ColorNumCols",0);

    	TheColors=new Color[ColorNumRows][ColorNumCols];
    	String[] LinearizedColors=null;
        LinearizedColors=TheSettings.Get(STBivariateChoropleth.class,"TheColors",",",LinearizedColors);
    	int StringIndex=0;
        for (int i=0;i<ColorNumRows;i++)
            for (int j=0;j<ColorNumCols;j++)
            {
                // StringIndex walks the list in the same row-major order GetProperties wrote, so
                // entry i*ColorNumCols+j fills cell [i][j].
                TheColors[i][j]=Color.decode(LinearizedColors[StringIndex++]);
            }

    }

    //Set sub objects
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart)throws Exception
    {
        // Only objects stored under this class are handled here; other containers go to the
        // superclass.
        if (ContainerClassName.equals(STBivariateChoropleth.class.getSimpleName()))
        {
            if (ContainedObjectClassName.equals(STColorRamp.class.getSimpleName()))
            {
                STColorRamp Temp=new STColorRamp();
                // The ramp is always parsed, so IndexStart moves past it even when its name
                // matches neither field and the ramp is dropped.
                IndexStart=Temp.LoadFromString(TheString,IndexStart);
                if (Temp.GetName().equals("TheHorizontalColorRamp"))
                    TheHorizontalColorRamp=Temp;
                else if (Temp.GetName().equals("TheVerticalColorRamp"))
                    TheVerticalColorRamp=Temp;
            }
        }
        else
            IndexStart=super.SetContainedObjectProperties(ContainedObjectClassName,ContainerClassName, ObjectName, TheString, IndexStart);

        return IndexStart;
    }


 //////////////////////////////////////////////////////////////////////////////
 // UTILITY
 //////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////
    // STTransformRaster methods
    //////////////////////////////////////////////////////////////////////////////

    public STBase.PHASE GetPhase()    {return STBase.PHASE.BETA;}

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        // The superclass adds the Content and Combine tabs first, so this panel follows them.
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Bivariate Choropleth", new STBivariateChoroplethPanel(),true);
    }

    //Return our menu text
    public String   GetMenuItemText()                {return "Bivariate Choropleth...";}

    //Get our number of outputs
    public int      GetNumInputs()                              {return 2;}
    public int      GetNumOutputs()                             {return 1;}
    public String   GetDefaultOutputName(int Index) throws Exception {return "BivariateChoroplethed";}

    //Get a list of the valid input classes
    public Class[] GetInputClasses(int Index) throws Exception
    {
        Class[] TheClasses=null;

        // Both inputs accept raster layers; any other index returns null.
        switch (Index)
        {
            case 0: TheClasses = new Class[]{STLayerRaster.class};break;
            case 1: TheClasses = new Class[]{STLayerRaster.class};break;
            default:break;
        }

        return TheClasses;
    }

    //Process method
    public void Process()throws Exception
    {
        // Input 0 drives the horizontal axis and input 1 the vertical axis, because ProcessColors
        // takes them in that order.
        STLayerRaster TheSourceLayer1 = (STLayerRaster)GetInput(0);
        STLayerRaster TheSourceLayer2 = (STLayerRaster)GetInput(1);
        STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
        STRaster TheInput1=TheSourceLayer1.GetRaster();
        STRaster TheInput2=TheSourceLayer2.GetRaster();

        STRaster TheOutput=null;
        TheOutput=ProcessColors(TheInput1,TheInput2);

        if (TheOutput!=null)
            TheOutputLayer.SetRaster(TheOutput);
    }

    public STTransform.TYPE  GetTransformType() {return STTransform.TYPE.GENERAL;}

    /**
     * These accessors pass the array and ramp references directly, so later changes to those
     * objects change what ProcessColors uses.
     */
    public Color[][] GetColors() {return TheColors;}
    public void SetColors(Color[][] NewColors){TheColors=NewColors;}
    public void SetHorizontalColorRamp(STColorRamp NewColors){TheHorizontalColorRamp=NewColors;}
    public STColorRamp GetHorizontalColorRamp() {return TheHorizontalColorRamp;}
    public void SetVerticalColorRamp(STColorRamp NewColors){TheVerticalColorRamp=NewColors;}
    public STColorRamp GetVerticalColorRamp() {return TheVerticalColorRamp;}
}
