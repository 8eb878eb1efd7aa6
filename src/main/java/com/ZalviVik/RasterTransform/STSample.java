package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;

@STScriptingClass
public class STSample extends STTransformRaster {

    public enum METHOD {NEAREST, BILINEAR};

    private METHOD SamplingMethod = METHOD.NEAREST;
    private STBounds TheBounds = null;
    private int OutputWidthInPixels = 0;
    private int OutputHeightInPixels = 0;
    private STItem TheCroppingItem = null;
    private boolean ClipToInputBounds= true;

    // Working variables
    private int OutputStartX= 0;
    private int OutputStartY= 0;
    private int OutputEndX= 0;
    private int OutputEndY= 0;
    private double InputStartX= 0;
    private double InputStartY= 0;
    private double RateX= 0;
    private double RateY= 0;
    private STRaster.DATA_TYPE OutputDataType;
    private int OutputNumBands;
    private int InputNumBands;
    private int InputHeightInPixels;
    private int InputWidthInPixels;
    private int InputY1;
    private int InputY2;
    private double FractionY1;
    private double FractionY2;
    private int InputX1;
    private int InputX2;
    private double FractionX1;
    private double FractionX2;
    private boolean CoordinateInvalid= false;
    private byte TheInputBufferOfBytes[][] = null;
    private byte TheOutputBufferOfBytes[][] = null;
    private short TheInputBufferOfShorts[][] = null;
    private short TheOutputBufferOfShorts[][] = null;
    private int TheInputBufferOfInts[][] = null;
    private int TheOutputBufferOfInts[][] = null;
    private float TheInputBufferOfFloats[][] = null;
    private float TheOutputBufferOfFloats[][] = null;
    private double TheInputBufferOfDoubles[][] = null;
    private double TheOutputBufferOfDoubles[][] = null;
    private byte TheOutputMask[][];
    private byte TheInputMask[][];


    // Interpolation working variables
    double Value11= 0.0;
    double Value12= 0.0;
    double Value21= 0.0;
    double Value22= 0.0;  



    /**
     * Sets the output pixel size only if the output is not yet allocated. An explicit
     * OutputWidthInPixels takes priority and is applied together with OutputHeightInPixels,
     * whatever its value. Otherwise the size keeps the input's pixel size over TheBounds. For
     * example, bounds 100 units wide with 0.5-unit input pixels give 200 pixels. TheBounds must
     * not be null here.
     */
    private void SetupOutputPixelDimensions(STRaster TheInput, STRaster TheOutput) throws Exception {

        if (TheOutput.GetAllocated() == false) {

            // Has output pixel width and height been defined?
            if (OutputWidthInPixels!=0) {

                TheOutput.SetWidthInPixels(OutputWidthInPixels);
                TheOutput.SetHeightInPixels(OutputHeightInPixels);

            }
            else {

                // An output that already has a width keeps the size it was given.
                if (TheOutput.GetWidthInPixels() == 0) {

                    // Calculate the pixel width and height based upon the  reference and bounds
                    double PixelRefWidth = TheInput.GetPixelRefWidth();
                    double PixelRefHeight = TheInput.GetPixelRefHeight();
                    int TempOutputWidthInPixels = STBase.Round(TheBounds.GetWidth() / PixelRefWidth);
                    int TempOutputHeightInPixels = STBase.Round(TheBounds.GetHeight() / PixelRefHeight);

                    TheOutput.SetWidthInPixels(TempOutputWidthInPixels);
                    TheOutput.SetHeightInPixels(TempOutputHeightInPixels);

                }

            }

        }

    }



    /**
     * Works out which output pixels to fill and how they map to input pixels. The output bounds
     * and pixel dimensions must already be set, because every conversion here goes through them.
     */
    protected void SetupSamplingProperties(STRaster TheInput, STRaster TheOutput) throws Exception {

        // Get the reference upper left of the sampling bounds
        double RefLeft = TheBounds.GetXMin();
        double RefTop = TheBounds.GetYMax();

        // Get the pixel equivalents of the upper left of the output sampling pixels
        OutputStartX = (int) Math.round(TheOutput.GetPixelXFromRefX(RefLeft));
        OutputStartY = (int) Math.round(TheOutput.GetPixelYFromRefY(RefTop));

        // Make sure it is not before the boundaries of the output
        if (OutputStartX<0) OutputStartX=0;
        if (OutputStartY<0) OutputStartY=0;

        // Calculate the size of the output sampling region
        int OutputSampleWidthInPixels = (int) Math.round(TheOutput.GetPixelWidthFromRefWidth(TheBounds.GetWidth()));
        int OutputSampleHeightInPixels = (int) Math.round(TheOutput.GetPixelHeightFromRefHeight(TheBounds.GetHeight()));

        // Calculate the last output pixel of the sampling region
        OutputEndX = (OutputStartX + OutputSampleWidthInPixels)-1 ;
        OutputEndY = (OutputStartY + OutputSampleHeightInPixels)-1 ;

        // Get the reference location of the first output sampling pixel
        double OutputStartRefX = TheOutput.GetRefXFromPixelX(OutputStartX);
        double OutputStartRefY = TheOutput.GetRefYFromPixelY(OutputStartY);

        // Get the input pixel equivalents of the upper left of the output sampling pixels
        InputStartX = TheInput.GetPixelXFromRefX(OutputStartRefX);
        InputStartY = TheInput.GetPixelYFromRefY(OutputStartRefY);

        // Make sure it is not before the boundaries of the input
        if (InputStartX<0) InputStartX=0;
        if (InputStartY<0) InputStartY=0;

        // Calculate the rate of change between the two coordinate systems
        RateX = TheOutput.GetPixelRefWidth() / TheInput.GetPixelRefWidth();
        RateY = TheOutput.GetPixelRefHeight() / TheInput.GetPixelRefHeight();

    }



    /**
     * Gives the output a mask when some of its pixels may never be written. That happens when the
     * input has a mask, or when the output bounds reach outside the input bounds or outside
     * TheBounds. If the output already has a mask, it is kept as it is.
     */
    protected void SetupOutputMask(STRaster TheInput, STRaster TheOutput) throws Exception {

        // If the output already has a mask, then we don't need to do any other mask business.
        if (!TheOutput.HasMask()) {

            // Should we create a mask for the output?
            if (TheInput.HasMask()) {
                // Does the input have a mask?
                TheOutput.SetupMask(0);

	    }
            else
            {

                STBounds OutputBounds = TheOutput.GetBounds();
                STBounds InputBounds = TheInput.GetBounds();

                // The outside area of the sample bounds is treated like a mask
                if (!InputBounds.Contains(OutputBounds)) {
                    TheOutput.SetupMask(0);

                }
                else {

                    // Is there a cropping bounds?
                    if (TheBounds != null) {

                        // The outside area of the cropping bounds is treated like a mask
                        if (!TheBounds.Contains(OutputBounds)) {
                            TheOutput.SetupMask(0);
                        }

                    }

                }

            }

        }

    }




    /**
     * Nearest-neighbour copy of the region set up by SetupSamplingProperties. Output pixel (X, Y)
     * reads input pixel floor(X * RateX + InputStartX), and the same for Y. For example, with
     * RateY 2, InputStartY 10 and OutputY 3, it reads input row 16. Input pixels outside the
     * input, or masked, leave the output pixel unchanged. The switch is on the output type, but
     * the buffers are fetched from both rasters with the same accessor, so input and output types
     * must match.
     */
    private void CopyNearestNeighbor(STRaster TheInput, STRaster TheOutput) throws Exception {

        StartProgress("Sampling the image", "");
        try {

            byte TheInputMask[][] = TheInput.GetMaskMatrix();
            byte TheOutputMask[][] = TheOutput.GetMaskMatrix();
            int InputX;
            int InputY;
            double TempX;
            double TempY;
            int OutputX;
            int OutputY;
            int InputSampleIndex;
            int OutputSampleIndex;
            int LocalInputWidthInPixels= TheInput.GetWidthInPixels();
            int LocalInputHeightInPixels= TheInput.GetHeightInPixels();
            int InputNumBands= TheInput.GetNumBands();
            int OutputNumBands= TheOutput.GetNumBands();
            int Band;
            double StartTime;
            double Duration;

            // Select the output data type
            switch (TheOutput.GetDataType()) {

                case UINT8:
                    StartTime = STSystemUtil.GetSeconds();
                    byte TheInputBuffer[][] = TheInput.GetMatrixOfBytes();
                    byte TheOutputBuffer[][] = TheOutput.GetMatrixOfBytes();
                    for (OutputY= OutputStartY; OutputY<=OutputEndY; OutputY++) {

                        // Progress is reported only on rows that are multiples of 100, which keeps
                        // the update cost low.
                        if ((OutputY % 100) == 0) UpdateProgress("Resizing", OutputStartY, OutputEndY, OutputY);

                        // Get the Y location of the desired input pixel
                        TempY = OutputY;

                        // Get the location in the input pixel
                        InputY= STBase.Floor((TempY * RateY) + InputStartY);

                        // Is the Y location inside the input?
                        if ( (InputY>=0) && (InputY<LocalInputHeightInPixels)) {

                            for (OutputX= OutputStartX; OutputX<=OutputEndX; OutputX++) {

                                // Get the X location of the desired input pixel
                                TempX = OutputX;

                                // Get the location in the input pixel
                                InputX= STBase.Floor((TempX * RateX) + InputStartX);

                                // Is the X location inside the input?
                                if ( (InputX>=0) && (InputX<LocalInputWidthInPixels)) {

                                    // Is this input pixel not masked?
                                    if ( (TheInputMask==null) || (TheInputMask[InputY][InputX]!=0)) {

                                        // If the output has a mask
                                        if (TheOutputMask!=null) {
                                            // Set this output pixel to be opaque
                                            TheOutputMask[OutputY][OutputX]=-1;
                                        }

                                        // Get the starting index of the source sample
                                        InputSampleIndex= InputX * InputNumBands;
                                        OutputSampleIndex= OutputX * OutputNumBands;

                                        // Go through each of the bands in the destination sample
                                        for (Band=0; Band<InputNumBands; Band++)
                                          try {
                                            TheOutputBuffer[OutputY][OutputSampleIndex++] = (TheInputBuffer[InputY][InputSampleIndex++] );
                                          }
                                          catch(Exception e)
                                          {
                                            throw e;
                                          }

                                    }

                                }

                            }

                        }

                    } // For OutputY
                    Duration = STSystemUtil.GetSeconds() - StartTime;
                    Duration = Duration + 12;
                    break;


                case INT16:
                case UINT16:
                    StartTime = STSystemUtil.GetSeconds();
                    short TheInputBuffer2[][] = TheInput.GetMatrixOfShorts();
                    short TheOutputBuffer2[][] = TheOutput.GetMatrixOfShorts();
                    for (OutputY= OutputStartY; OutputY<=OutputEndY; OutputY++) {

                        // Get the Y location of the desired input pixel
                        TempY = OutputY;

                        if ((OutputY % 100) == 0) UpdateProgress("Resizing", OutputStartY, OutputEndY, OutputY);

                        // Get the pixel Y location in the input image
                        InputY= STBase.Floor((TempY * RateY) + InputStartY);

                        // Is the Y pixel location inside the bounds of the input image?
                        if ( (InputY>=0) && (InputY<LocalInputHeightInPixels)) {

                            for (OutputX= OutputStartX; OutputX<=OutputEndX; OutputX++) {

                                // Get the X location of the desired input pixel
                                TempX = OutputX;

                                // Get the pixel X location in the input image
                                InputX= STBase.Floor((TempX * RateX) + InputStartX);

                                // Is the X pixel location inside the bounds of the input image?
                                if ( (InputX>=0) && (InputX<LocalInputWidthInPixels) ) {

                                    // Is this input pixel not masked?
                                    if ( (TheInputMask==null) || (TheInputMask[InputY][InputX]!=0)) {

                                        // If the output has a mask
                                        if (TheOutputMask!=null) {
                                            // Set this output pixel to be opaque
                                            TheOutputMask[OutputY][OutputX]=-1;
                                        }

                                        // Get the starting index of the source sample
                                        InputSampleIndex= InputX * InputNumBands;
                                        OutputSampleIndex= OutputX * OutputNumBands;

                                        // Go through each of the bands in the destination sample
                                        for (Band=0; Band<InputNumBands; Band++) TheOutputBuffer2[OutputY][OutputSampleIndex++] = (TheInputBuffer2[InputY][InputSampleIndex++] );

                                    }

                                }

                            }

                        }

                    } // for OutputY
                    Duration = STSystemUtil.GetSeconds() - StartTime;
                    break;


                case INT32:
                    StartTime = STSystemUtil.GetSeconds();
                    int TheInputBuffer3[][] = TheInput.GetMatrixOfInts();
                    int TheOutputBuffer3[][] = TheOutput.GetMatrixOfInts();
                    for (OutputY= OutputStartY; OutputY<=OutputEndY; OutputY++) {

                        // Get the Y location of the desired input pixel
                        TempY = OutputY;

                        if ((OutputY % 100) == 0) UpdateProgress("Resizing", OutputStartY, OutputEndY, OutputY);

                        // Get the pixel Y location in the input image
                        InputY= STBase.Floor((TempY * RateY) + InputStartY);

                        // Is the Y pixel location inside the bounds of the input image?
                        if ( (InputY>=0) && (InputY<LocalInputHeightInPixels)) {

                            for (OutputX= OutputStartX; OutputX<=OutputEndX; OutputX++) {

                                // Get the X location of the desired input pixel
                                TempX = OutputX;

                                // Get the pixel X location in the input image
                                InputX= STBase.Floor((TempX * RateX) + InputStartX);

                                // Is the X pixel location inside the bounds of the input image?
                                if ( (InputX>=0) && (InputX<LocalInputWidthInPixels) ) {

                                    // Is this input pixel not masked?
                                    if ( (TheInputMask==null) || (TheInputMask[InputY][InputX]!=0)) {

                                        try
                                        {

                                          // If the output has a mask
                                          if(TheOutputMask!=null)
                                          {
                                            // Set this output pixel to be opaque
                                            TheOutputMask[OutputY][OutputX]=-1;
                                          }
                                        }
                                        catch(Exception e)
                                        {
                                          throw e;
                                        }

                                        // Get the starting index of the source sample
                                        InputSampleIndex= InputX * InputNumBands;
                                        OutputSampleIndex= OutputX * OutputNumBands;

                                        // Go through each of the bands in the destination sample
                                        for (Band=0; Band<InputNumBands; Band++) TheOutputBuffer3[OutputY][OutputSampleIndex++] = (TheInputBuffer3[InputY][InputSampleIndex++] );

                                    }

                                }

                            }

                        }

                    } // for OutputY
                    Duration = STSystemUtil.GetSeconds() - StartTime;
                    break;


                case FLOAT32:
                    StartTime = STSystemUtil.GetSeconds();
                    float TheInputBuffer4[][] = TheInput.GetMatrixOfFloats();
                    float TheOutputBuffer4[][] = TheOutput.GetMatrixOfFloats();
                    for (OutputY= OutputStartY; OutputY<=OutputEndY; OutputY++) {

                        if ((OutputY % 100) == 0) UpdateProgress("Resizing", OutputStartY, OutputEndY, OutputY);

                        // Get the Y location of the desired input pixel
                        TempY = OutputY;

                        // Get the pixel Y location in the input image
                        InputY= STBase.Floor((TempY * RateY) + InputStartY);

                        // Is the Y pixel location inside the bounds of the input image?
                        if ( (InputY>=0) && (InputY<LocalInputHeightInPixels)) {

                            for (OutputX= OutputStartX; OutputX<=OutputEndX; OutputX++) {

                                // Get the X location of the desired input pixel
                                TempX = OutputX;

                                // Get the pixel X location in the input image
                                InputX= STBase.Floor((TempX * RateX) + InputStartX);

                                // Is the X pixel location inside the bounds of the input image?
                                if ( (InputX>=0) && (InputX<LocalInputWidthInPixels) ) {

                                    // Is this input pixel not masked?
                                    if ( (TheInputMask==null) || (TheInputMask[InputY][InputX]!=0)) {

                                        // If the output has a mask
                                        if (TheOutputMask!=null) {
                                            // Set this output pixel to be opaque
                                            TheOutputMask[OutputY][OutputX]=-1;
                                        }

                                        // Get the starting index of the source sample
                                        InputSampleIndex= InputX * InputNumBands;
                                        OutputSampleIndex= OutputX * OutputNumBands;

                                        // Go through each of the bands in the destination sample
                                        for (Band=0; Band<InputNumBands; Band++) TheOutputBuffer4[OutputY][OutputSampleIndex++] = (TheInputBuffer4[InputY][InputSampleIndex++] );

                                    }

                                }

                            }

                        }

                    } // for OutputY
                    Duration = STSystemUtil.GetSeconds() - StartTime;
                    break;


                case FLOAT64:
                    StartTime = STSystemUtil.GetSeconds();
                    double TheInputBuffer5[][] = TheInput.GetMatrixOfDoubles();
                    double TheOutputBuffer5[][] = TheOutput.GetMatrixOfDoubles();
                    for (OutputY= OutputStartY; OutputY<=OutputEndY; OutputY++) {

                        if ((OutputY % 100) == 0) UpdateProgress("Resizing", OutputStartY, OutputEndY, OutputY);

                        // Get the Y location of the desired input pixel
                        TempY = OutputY;
                        // The FLOAT64 case differs from the others. When magnifying it shifts by
                        // half a pixel and rounds instead of flooring, so the same raster can map
                        // to slightly different input pixels depending on its type.
                        if (RateY<1) TempY-=.5;

                        // Get the pixel Y location in the input image
                        InputY= STBase.Round((TempY * RateY) + InputStartY);

                        // Is the Y pixel location inside the bounds of the input image?
                        if ( (InputY>=0) && (InputY<LocalInputHeightInPixels)) {

                            for (OutputX= OutputStartX; OutputX<=OutputEndX; OutputX++) {

                                // Get the X location of the desired input pixel
                                TempX = OutputX;
                                if (RateX<1) TempX-=.5;

                                // Get the pixel X location in the input image
                                InputX= STBase.Round((TempX * RateX) + InputStartX);

                                // Is the X pixel location inside the bounds of the input image?
                                if ( (InputX>=0) && (InputX<LocalInputWidthInPixels) ) {

                                    // Is this input pixel not masked?
                                    if ( (TheInputMask==null) || (TheInputMask[InputY][InputX]!=0)) {

                                        // If the output has a mask
                                        if (TheOutputMask!=null) {
                                            // Set this output pixel to be opaque
                                            TheOutputMask[OutputY][OutputX]=-1;
                                        }

                                        // Get the starting index of the source sample
                                        InputSampleIndex= InputX * InputNumBands;
                                        OutputSampleIndex= OutputX * OutputNumBands;

                                        // Go through each of the bands in the destination sample
                                        for (Band=0; Band<InputNumBands; Band++) TheOutputBuffer5[OutputY][OutputSampleIndex++] = (TheInputBuffer5[InputY][InputSampleIndex++] );

                                    }

                                }

                            }

                        }

                    } // for OutputY
                    Duration = STSystemUtil.GetSeconds() - StartTime;
                    break;

                default:
                    break;

            } // switch OutputDataType

        } // try
        catch (Exception e) {
            throw e;
        }
        finally {
            EndProgress();
        }

    }



    public boolean GetCoordinateInvalid() {
        return (CoordinateInvalid);
    }



    public void BilinearSetup(STRaster TheInput, STRaster TheOutput) throws Exception {
        OutputDataType = TheOutput.GetDataType();
        OutputNumBands = TheOutput.GetNumBands();
        InputNumBands = TheInput.GetNumBands();
        InputHeightInPixels = TheInput.GetHeightInPixels();
        InputWidthInPixels = TheInput.GetWidthInPixels();

        TheInputBufferOfBytes = null;
        TheOutputBufferOfBytes = null;
        TheInputBufferOfShorts = null;
        TheOutputBufferOfShorts = null;
        TheInputBufferOfInts = null;
        TheOutputBufferOfInts = null;
        TheInputBufferOfFloats = null;
        TheOutputBufferOfFloats = null;
        TheInputBufferOfDoubles = null;
        TheOutputBufferOfDoubles = null;

        // Fetch the buffers that match the input data type
        switch (TheInput.GetDataType()) {

            case UINT8:
                TheInputBufferOfBytes = TheInput.GetMatrixOfBytes();
                TheOutputBufferOfBytes = TheOutput.GetMatrixOfBytes();
                break;

            case INT16:
            case UINT16:
                TheInputBufferOfShorts = TheInput.GetMatrixOfShorts();
                TheOutputBufferOfShorts = TheOutput.GetMatrixOfShorts();
                break;

            case INT32:
                TheInputBufferOfInts = TheInput.GetMatrixOfInts();
                TheOutputBufferOfInts = TheOutput.GetMatrixOfInts();
                break;

            case FLOAT32:
                TheInputBufferOfFloats = TheInput.GetMatrixOfFloats();
                TheOutputBufferOfFloats = TheOutput.GetMatrixOfFloats();
                break;

            case FLOAT64:
                TheInputBufferOfDoubles = TheInput.GetMatrixOfDoubles();
                TheOutputBufferOfDoubles = TheOutput.GetMatrixOfDoubles();
                break;

            default:
                break;
        }

        TheOutputMask = TheOutput.GetMaskMatrix();
        TheInputMask = TheInput.GetMaskMatrix();
    }



    /**
     * Splits a fractional input row into the two rows around it and their weights. For example,
     * 2.3 gives InputY1=2 and InputY2=3, with FractionY1=0.7 and FractionY2=0.3. When the value is
     * a whole number, floor and ceil are equal and both fractions come out as 1, so the first
     * branch resets them to 1 and 0. That way the row is not counted twice.
     */
    public void Bilinear_SetupY(double InputPixelY) {
        // CoordinateInvalid is shared with Bilinear_SetupX, which also resets it. Callers must
        // check it after this call, before calling the X setup.
        CoordinateInvalid=false;

        // Find the greatest integer less than the double coordinate
        InputY1 = (int)Math.floor(InputPixelY);

        // Find the next greater integer that is set
        InputY2 = (int)Math.ceil(InputPixelY);

        // Calculate the normalized amount the double coordinate deviates from the integer coordinates
        FractionY1 = 1f - (InputPixelY - InputY1);
        FractionY2 = 1f - (InputY2 - InputPixelY);

        // Coordinates walk out reverse order
        // 1____2
        //       |
        // 4-----3

        // Is the back coordinate within reach of the picture?
        if ( (InputY2>=0) && (InputY2<InputHeightInPixels) ) {

            // Are both Y coordinates the same?
            if (InputY1==InputY2) {
                FractionY1 = 1;
                FractionY2 = 0;

            }

            // Is the front Y coordinate out of bounds?
            else if ((InputY1<0) || (InputY1>=InputHeightInPixels)) {
                FractionY1 = 0;
                FractionY2 = 1;

            }

        }

        // Is the front Y coordinate in bounds?
        else if ( (InputY1>=0) && (InputY1<InputHeightInPixels) ) {
            FractionY1 = 1;
            FractionY2 = 0;
        }

        else {
            // Both rows are outside the input. The caller skips the whole output row.
            CoordinateInvalid = true;
        }

    }



    /**
     * This does the same split as Bilinear_SetupY, but for columns. Calling it overwrites
     * CoordinateInvalid, so Bilinear_SamplePixel only sees the X result. That is why CopyBilinear
     * tests the Y result before its X loop.
     */
    public void Bilinear_SetupX(double InputPixelX) {
        CoordinateInvalid=false;

        // Find the greatest integer less than the double coordinate
        InputX1 = (int)Math.floor(InputPixelX);

        // Find the next greater integer that is set
        InputX2 = (int)Math.ceil(InputPixelX);

        // Calculate the normalized amount the double coordinate deviates from the integer coordinates
        FractionX1 = 1f - (InputPixelX - InputX1);
        FractionX2 = 1f - (InputX2 - InputPixelX);

        // Coordinates walk out reverse order
        // 1____2
        //       |
        // 4-----3

        // Is the back coordinate within reach of the picture?
        if ( (InputX2>=0) && (InputX2<InputWidthInPixels) ) {

            // Are both X coordinates the same?
            if (InputX1==InputX2) {
                FractionX1 = 1;
                FractionX2 = 0;
            }

            // Is the front X coordinate out of bounds?
            else if ((InputX1<0) || (InputX1>=InputWidthInPixels)) {
                FractionX1 = 0;
                FractionX2 = 1;
            }

        }

        // Is the front X coordinate in bounds?
        else if ( (InputX1>=0) && (InputX1<InputWidthInPixels) ) {
            FractionX1 = 1;
            FractionX2 = 0;
        }

        else {
            CoordinateInvalid = true;
        }

    }



    /**
     * Blends up to four input pixels into one output pixel, using the weights from the last
     * Bilinear_SetupX and Bilinear_SetupY calls. A corner with zero weight is never read. This
     * lets the edge handling in the setup methods point at a row or column outside the buffers
     * without an index error.
     */
    public void Bilinear_SamplePixel(int OutputPixelX, int OutputPixelY) throws Exception {

        if (!CoordinateInvalid) {

            int InputYIndex11= InputY1;
            int InputYIndex21= InputY1;
            int InputYIndex12= InputY2;
            int InputYIndex22= InputY2;
            // Buffer columns are interleaved by band, so pixel X starts at X * InputNumBands. For
            // example, with 3 bands, pixel 4 starts at index 12.
            int InputXIndex11= InputX1 * InputNumBands;
            int InputXIndex21= InputX2 * InputNumBands;
            int InputXIndex12= InputX1 * InputNumBands;
            int InputXIndex22= InputX2 * InputNumBands;
            boolean PixelMasked= false;
            int OutputXIndex;

            // If any corner that carries weight is masked (mask value 0), the output pixel is left
            // untouched, including its mask entry. Corners with zero weight are ignored, so a
            // masked pixel next to an exact hit does not block it.
            if (TheInputMask!=null) {

                PixelMasked= false;

                if ( (FractionX1>0) && (FractionY1>0) ) {

                    try
                    {

                      if (TheInputMask[InputYIndex11][InputX1] == 0) PixelMasked= true;
                    }
                    catch(Exception e)
                    {
                      throw e;
                    }

                }

                if ( (FractionX2>0) && (FractionY1>0) )
                    if (TheInputMask[InputYIndex21][InputX2] == 0) PixelMasked= true;

                if ( (FractionX1>0) && (FractionY2>0) )
                    if (TheInputMask[InputYIndex12][InputX1] == 0) PixelMasked= true;

                if ( (FractionX2>0) && (FractionY2>0) )
                    if (TheInputMask[InputYIndex22][InputX2] == 0) PixelMasked= true;

            }

            // Are none of the pixels used in this interpolation masked?
            if (!PixelMasked) {

                // Get the starting index of the destination sample
                OutputXIndex= OutputPixelX * OutputNumBands;

                // If the output has a mask
                if (TheOutputMask!=null)
                    // Set this output pixel to be opaque
                    TheOutputMask[OutputPixelY][OutputPixelX]=-1;

                // Go through each of the bands in the destination sample
                for (int i=0; i<InputNumBands; i++) {

                    Value11 = 0.0;
                    Value12 = 0.0;
                    Value21 = 0.0;
                    Value22 = 0.0;

                    // Select the output data type
                    switch (OutputDataType) {

                        case UINT8:

                            if ( (FractionX1>0) && (FractionY1>0) ) {

                              try
                              {
                                // The & 0xFF reads the byte as 0 to 255 instead of as a signed
                                // Java byte. Without it, values above 127 would blend as
                                // negatives.
                                Value11 = TheInputBufferOfBytes[InputYIndex11][InputXIndex11] & 0xFF;
                                Value11 = Value11 * FractionX1 * FractionY1;
                              }
                              catch(Exception e)
                              {
                                throw e;
                              }

                            }

                            if ( (FractionX2>0) && (FractionY1>0) ) {
                                Value21 = TheInputBufferOfBytes[InputYIndex21][InputXIndex21] & 0xFF;
                                Value21 = Value21 * FractionX2 * FractionY1;
                            }

                            if ( (FractionX1>0) && (FractionY2>0) ) {
                                Value12 = TheInputBufferOfBytes[InputYIndex12][InputXIndex12] & 0xFF;
                                Value12 = Value12 * FractionX1 * FractionY2;
                            }

                            if ( (FractionX2>0) && (FractionY2>0) ) {
                                Value22 = TheInputBufferOfBytes[InputYIndex22][InputXIndex22] & 0xFF;
                                Value22 = Value22 * FractionX2 * FractionY2;
                            }

                            // The weighted sum is cast straight to the output type, so it is
                            // truncated, not rounded. The four weights add up to 1, so the result
                            // stays within the range of the corner values.
                            TheOutputBufferOfBytes[OutputPixelY][OutputXIndex] = (byte)(Value11 + Value12 + Value21 + Value22);
                            break;

                        case INT16:
                        case UINT16:

                            // UINT16 values are read as 0 to 65535 instead of as signed shorts
                            int ShortMask = (OutputDataType == STRaster.DATA_TYPE.UINT16) ? 0xFFFF : -1;

                            if ( (FractionX1>0) && (FractionY1>0) ) {
                                Value11 = TheInputBufferOfShorts[InputYIndex11][InputXIndex11] & ShortMask;
                                Value11 = Value11 * FractionX1 * FractionY1;
                            }

                            if ( (FractionX2>0) && (FractionY1>0) ) {
                                Value21 = TheInputBufferOfShorts[InputYIndex21][InputXIndex21] & ShortMask;
                                Value21 = Value21 * FractionX2 * FractionY1;
                            }

                            if ( (FractionX1>0) && (FractionY2>0) ) {
                                Value12 = TheInputBufferOfShorts[InputYIndex12][InputXIndex12] & ShortMask;
                                Value12 = Value12 * FractionX1 * FractionY2;
                            }

                            if ( (FractionX2>0) && (FractionY2>0) ) {
                                Value22 = TheInputBufferOfShorts[InputYIndex22][InputXIndex22] & ShortMask;
                                Value22 = Value22 * FractionX2 * FractionY2;
                            }

                            TheOutputBufferOfShorts[OutputPixelY][OutputXIndex] = (short)(Value11 + Value12 + Value21 + Value22);
                            break;

                        case INT32:

                            if ( (FractionX1>0) && (FractionY1>0) ) {
                                Value11 = TheInputBufferOfInts[InputYIndex11][InputXIndex11];
                                Value11 = Value11 * FractionX1 * FractionY1;
                            }

                            if ( (FractionX2>0) && (FractionY1>0) ) {
                                Value21 = TheInputBufferOfInts[InputYIndex21][InputXIndex21];
                                Value21 = Value21 * FractionX2 * FractionY1;
                            }

                            if ( (FractionX1>0) && (FractionY2>0) ) {
                                Value12 = TheInputBufferOfInts[InputYIndex12][InputXIndex12];
                                Value12 = Value12 * FractionX1 * FractionY2;
                            }

                            if ( (FractionX2>0) && (FractionY2>0) ) {
                                Value22 = TheInputBufferOfInts[InputYIndex22][InputXIndex22];
                                Value22 = Value22 * FractionX2 * FractionY2;
                            }

                            TheOutputBufferOfInts[OutputPixelY][OutputXIndex] = (int)(Value11 + Value12 + Value21 + Value22);
                            break;

                        case FLOAT32:

                            if ( (FractionX1>0) && (FractionY1>0) ) {

                              try
                              {
                                Value11 = TheInputBufferOfFloats[InputYIndex11][InputXIndex11];
                                Value11 = Value11 * FractionX1 * FractionY1;
                              }
                              catch(Exception e)
                              {
                                throw e;
                              }


                            }

                            if ( (FractionX2>0) && (FractionY1>0) ) {
                                Value21 = TheInputBufferOfFloats[InputYIndex21][InputXIndex21];
                                Value21 = Value21 * FractionX2 * FractionY1;
                            }

                            if ( (FractionX1>0) && (FractionY2>0) ) {
                                Value12 = TheInputBufferOfFloats[InputYIndex12][InputXIndex12];
                                Value12 = Value12 * FractionX1 * FractionY2;
                            }

                            if ( (FractionX2>0) && (FractionY2>0) ) {
                                Value22 = TheInputBufferOfFloats[InputYIndex22][InputXIndex22];
                                Value22 = Value22 * FractionX2 * FractionY2;
                            }

                            TheOutputBufferOfFloats[OutputPixelY][OutputXIndex] = (float)(Value11 + Value12 + Value21 + Value22);
                            break;

                        case FLOAT64:

                            if ( (FractionX1>0) && (FractionY1>0) ) {
                                Value11 = TheInputBufferOfDoubles[InputYIndex11][InputXIndex11];
                                Value11 = Value11 * FractionX1 * FractionY1;
                            }

                            if ( (FractionX2>0) && (FractionY1>0) ) {
                                Value21 = TheInputBufferOfDoubles[InputYIndex21][InputXIndex21];
                                Value21 = Value21 * FractionX2 * FractionY1;
                            }

                            if ( (FractionX1>0) && (FractionY2>0) ) {
                                Value12 = TheInputBufferOfDoubles[InputYIndex12][InputXIndex12];
                                Value12 = Value12 * FractionX1 * FractionY2;
                            }

                            if ( (FractionX2>0) && (FractionY2>0) ) {
                                Value22 = TheInputBufferOfDoubles[InputYIndex22][InputXIndex22];
                                Value22 = Value22 * FractionX2 * FractionY2;
                            }

                            TheOutputBufferOfDoubles[OutputPixelY][OutputXIndex] = (Value11 + Value12 + Value21 + Value22);
                            break;

                        default:
                            break;

                    } // switch DataType

                    InputXIndex11++;
                    InputXIndex21++;
                    InputXIndex12++;
                    InputXIndex22++;
                    OutputXIndex++;

                } // for Band


            } // If not PixelMasked

        } // If CoordinateValid

    }



    /**
     * Bilinear resampling of the region set up by SetupSamplingProperties. Palette rasters are
     * rejected because blending palette indices yields unrelated colours.
     */
    private void CopyBilinear(STRaster TheInput, STRaster TheOutput) throws Exception {

        // Interpolating palette indices would produce colours unrelated to either neighbour.
        if (TheInput.GetPixelType()==STRaster.PIXEL_TYPE.PALETTE) throw new Exception("Sorry, bilinear sampling should not be used on palette rasters");

        StartProgress("Sampling the image", "");
        try {

            double StartTime = STSystemUtil.GetSeconds();

            // Start up our interpolater
            BilinearSetup(TheInput, TheOutput);

            for(int y=OutputStartY; y<=OutputEndY; y++) {

                if ((y % 100) == 0) UpdateProgress("Downsampling", 0, OutputEndY, y);

                double TempY = y;
                // If we are zooming in, then subtract .5 from the destination Y location
                if (RateY<1) TempY = TempY - .5;

                // Calculate the interpolated pixel used for reference
                double DoubleInputY = (TempY * RateY) + InputStartY;

                // Convert the double input Y into the closest lower integer
                Bilinear_SetupY(DoubleInputY);

                // When the row is invalid, every X in it is skipped and those output pixels keep
                // their allocated contents.
                if ( !CoordinateInvalid) {

                    for (int x=OutputStartX; x<=OutputEndX; x++) {

                        double TempX = x;
                        // If we are zooming in, then subtract .5 from the destination X location
                        if (RateX<1) TempX = TempX - .5;

                        // Calculate the interpolated pixel used for reference
                        double DoubleInputX = (TempX * RateX) + InputStartX;

                        // Convert the double input X into the closest lower integer
                        Bilinear_SetupX(DoubleInputX);

                        Bilinear_SamplePixel(x, y);

                    }

                }

            } // For y


            double Duration = STSystemUtil.GetSeconds() - StartTime;
            Duration = Duration + 12;

        }
        catch ( Exception e) {
            throw e;
        }
        finally {
            EndProgress();
        }

    }



    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);

        // The child object name must match the one ReadProperties looks up, or saved settings will
        // not load back.
        TheWriter.OpenObject("STSample");
        TheWriter.Write("TheBounds", TheBounds);
        TheWriter.Write("OutputWidthInPixels", OutputWidthInPixels);
        TheWriter.Write("OutputHeightInPixels", OutputHeightInPixels);
        TheWriter.Write("SamplingMethod", SamplingMethod);
        TheWriter.CloseObject();
    }



    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode= ParentNode.GetChildNode("STSample");
        if (MyNode!=null)
        {
            // Each missing key keeps the current value, and so does a missing STSample node.
            TheBounds = (STBounds)MyNode.GetObject("TheBounds", TheBounds);
            OutputWidthInPixels = MyNode.Get("OutputWidthInPixels", OutputWidthInPixels);
            OutputHeightInPixels = MyNode.Get("OutputHeightInPixels", OutputHeightInPixels);
            SamplingMethod = (STSample.METHOD)MyNode.Get("SamplingMethod", SamplingMethod);
        }
    }



    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties( TheSettings);
        // Only values that differ from the defaults are listed.
        if (TheBounds != null) TheSettings.Add( STSample.class, "TheBounds", TheBounds);
        if (OutputWidthInPixels!=0) TheSettings.Add( STSample.class, "OutputWidthInPixels", OutputWidthInPixels);
        if (OutputHeightInPixels!=0) TheSettings.Add( STSample.class, "OutputHeightInPixels", OutputHeightInPixels);
        if (SamplingMethod!=METHOD.NEAREST) TheSettings.Add( STSample.class, "SamplingMethod", SamplingMethod.name());
    }



    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties( TheSettings);
        TheBounds = TheSettings.Get( STSample.class, "TheBounds", TheBounds);
        OutputWidthInPixels = TheSettings.Get( STSample.class, "OutputWidthInPixels", OutputWidthInPixels);
        OutputHeightInPixels = TheSettings.Get( STSample.class, "OutputHeightInPixels", OutputHeightInPixels);
        // The stored method name must be an exact METHOD constant, or valueOf throws.
        SamplingMethod = METHOD.valueOf(TheSettings.Get( STSample.class, "SamplingMethod", SamplingMethod.name()));
    }



    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.BETA;
    }



    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Sampling", new STSamplePanel(), true);
    }



    @Override
    public String GetMenuItemText() {
        return "Sample...";
    }



    @Override
    public int GetNumInputs() {
        return 1;
    }



    @Override
    public int GetNumOutputs() {
        return 1;
    }

    

    @Override
    public String GetDefaultOutputName(int Index) throws Exception {
        return "Sampled";
    }



    /**
     * Samples input 0 into output 0. Both can be a raster layer or a bare raster. Sample always
     * builds a new raster, so any existing output raster is replaced, and for layers it is set
     * back on the output layer at the end, while a bare output raster takes a copy of it.
     */
    @Override
    public void Process() throws Exception {
        STRaster TheInput=null;
        STRaster TheOutput=null;

        if (GetInput(0) instanceof STLayerRaster) {

            STLayerRaster TheInputLayer = (STLayerRaster)GetInput(0);
            STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);

            TheInput = TheInputLayer.GetRaster();
            TheOutput = TheOutputLayer.GetRaster();
            if (TheOutput==null) TheOutput = new STRaster();

        }
        else if (GetInput(0) instanceof STRaster) {

            TheInput = (STRaster)GetInput(0);
            TheOutput = (STRaster)GetOutput(0);

        }

        // Resize the output
        TheOutput = Sample(TheInput);
        TheOutput.RasterChanged();

        // Is there a cropping item?
        if (TheCroppingItem != null) {

            // Save style
            STStyle OldStyle = TheCroppingItem.GetStyle();

            // Change style to use white on white
            STStyle NewStyle = new STStyle( Color.WHITE, Color.WHITE);
            TheCroppingItem.SetStyle(NewStyle);

            // Transform item to raster
            STRaster TheRaster = STToRaster.Paint(TheCroppingItem, null, TheOutput.GetWidthInPixels(), TheOutput.GetHeightInPixels(), STRaster.PIXEL_TYPE.GRAY, Color.BLACK, false);

            // Get the matrix of bytes
            byte TheMask[][] = TheRaster.GetMatrixOfBytes();

            // Set the raster's mask
            TheOutput.SetMaskMatrix(TheMask);

            // Restore the style
            TheCroppingItem.SetStyle( OldStyle);

        }

        // Is an STLayerRaster being sampled?
        if (GetInput(0) instanceof STLayerRaster) {

            STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
            TheOutputLayer.SetRaster(TheOutput);
        }
        else if (GetInput(0) instanceof STRaster) {

            // A bare output raster is the caller's own object, so the sampled raster is copied into it
            STRaster TheOutputRaster = (STRaster)GetOutput(0);
            if (TheOutputRaster.GetAllocated()) TheOutputRaster.Deallocate();
            TheOutputRaster.Copy(TheOutput);
        }

    }



    @Override
    public STTransform.TYPE GetTransformType() {
        return STTransform.TYPE.GENERAL;
    }


    
    public STSample() throws Exception {
        SetName("Sample");
    }



    /**
     * This constructor also sets the input and output counts to their maximums, which the default
     * constructor does not do.
     */
    public STSample(STBounds NewBounds, int NewOutputSampleWidthInPixels, int NewOutputSampleHeightInPixels, METHOD NewSamplingMethod) throws Exception {
        SetName("Resized");
        SetNumInputs(GetMaxInputs());
        SetNumOutputs(GetMaxOutputs());
        TheBounds = NewBounds;
        OutputWidthInPixels = NewOutputSampleWidthInPixels;
        OutputHeightInPixels = NewOutputSampleHeightInPixels;
        SamplingMethod = NewSamplingMethod;
    }



    // Getters
    protected int GetOutputStartX() { return OutputStartX; }

    protected int GetOutputStartY() { return OutputStartY; }

    protected int GetOutputEndX() { return OutputEndX; }

    protected int GetOutputEndY() { return OutputEndY; }

    protected double GetInputStartX() { return InputStartX; }

    protected double GetInputStartY() { return InputStartY; }

    protected double GetRateX() { return RateX; }

    protected double GetRateY() { return RateY; }

    public void SetOutputWidthInPixels(int New) { OutputWidthInPixels = New; }
    public int GetOutputWidthInPixels() { return OutputWidthInPixels; }

    public void SetOutputHeightInPixels(int New) { OutputHeightInPixels = New; }
    public int GetOutputHeightInPixels() { return OutputHeightInPixels; }

    public void SetRefBounds( STBounds New ) { TheBounds = New; }
    public STBounds GetRefBounds() { return TheBounds; }
    
    public void SetSamplingMethod( METHOD New ) { SamplingMethod = New; }
    public METHOD GetSamplingMethod() { return SamplingMethod; }
    
    public void SetCroppingItem(STItem New) { TheCroppingItem = New; }
    public void SetClipToInputBounds(boolean New) { ClipToInputBounds = New; }

    /**
     * Any method other than the two handled here throws before any pixel is written.
     */
    protected void CopyByMethod(STRaster TheInput, STRaster TheOutput) throws Exception {
        switch(SamplingMethod)
        {
            case NEAREST:
                CopyNearestNeighbor(TheInput, TheOutput);
                break;
                
            case BILINEAR:
                CopyBilinear(TheInput, TheOutput);
                break;
                
            default:
                throw new Exception("Sorry, invalid sampling method specified");
        }
    }



    /**
     * Builds a new output raster covering TheBounds and fills it from the input. The steps run in
     * dependency order. The bounds must be set before the dimensions, which may depend on them.
     * Allocation must happen before the mask can be set up. Bounds and size must both exist before
     * the pixel mapping can be computed.
     */
    public STRaster Sample(STRaster TheInput) throws Exception {

        if (OutputWidthInPixels!=0) {
            if (OutputHeightInPixels == 0) { }
        }

        // Create the output raster
        STRaster TheOutput = new STRaster();
        // Tell it to copy properties, but not to copy size parameters, lest it attempt to allocate memory
        TheOutput.CopyPropertiesButNotData(TheInput);

        // Make sure size parameters are zero to avoid memory allocation problems
        TheOutput.SetWidthInPixels(0);
        TheOutput.SetHeightInPixels(0);
        TheOutput.SetBounds(null);

        // Was no specific bounding rectangle given?
        if (TheBounds == null) {

            // Use the input's boundinng box
            if (TheInput.GetBounds() == null) throw new Exception("Sorry, the bounds must be specfied in the raster or in the TheBounds setting");
            // With no bounds given, the whole input is sampled. An input without bounds and no
            // TheBounds cannot be sampled.
            TheBounds = TheInput.GetBounds();

        }

        // Is there a bounds on the input object?
        if (TheInput.GetBounds() != null) {

            // Make a copy of the bounds to avoid making changes to the user's bounds
            TheBounds = (STBounds) TheBounds.clone();

            // Clip the bounds to limit it to the input bounds
            if (ClipToInputBounds) TheBounds.ClipTo(TheInput.GetBounds());

        }

        // Adjust the output bounds
        TheOutput.SetBounds(TheBounds);

        // Setup the output pixel dimensions
        SetupOutputPixelDimensions( TheInput, TheOutput);

        // Allocate the output
        TheOutput.Allocate();

        // Setup the output mask
        SetupOutputMask(TheInput, TheOutput);

        // Setup the properties of the sampling operation
        SetupSamplingProperties(TheInput, TheOutput);

        CopyByMethod(TheInput, TheOutput);

        return(TheOutput);

    }


    /**
     * Same as the static five-argument Sample, under a different name. A WidthInPixels of 0 makes
     * the size follow the input's pixel size.
     */
    @STScriptingFunction(ReturnName="TheOutput", Parameters="TheInput,TheBounds,WidthInPixels,HeightInPixels,TheMethod")
    public static STRaster Sample2(STRaster TheInput, STBounds TheBounds, int WidthInPixels, int HeightInPixels, STSample.METHOD TheMethod) throws Exception{

        // Create the sampling process
        STSample TheProcess = new STSample();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetRefBounds(TheBounds);
        TheProcess.SetOutputWidthInPixels(WidthInPixels);
        TheProcess.SetOutputHeightInPixels(HeightInPixels);
        TheProcess.SetSamplingMethod(TheMethod);
        return TheProcess.Sample( TheInput);
    
    }


    @STScriptingFunction(ReturnName="TheOutput", Parameters="TheInput,TheBounds,WidthInPixels,HeightInPixels,TheMethod")
    public static STRaster Sample(STRaster TheInput, STBounds TheBounds, int WidthInPixels, int HeightInPixels, STSample.METHOD TheMethod) throws Exception{

        // Create the sampling process
        STSample TheProcess = new STSample();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetRefBounds(TheBounds);
        TheProcess.SetOutputWidthInPixels(WidthInPixels);
        TheProcess.SetOutputHeightInPixels(HeightInPixels);
        TheProcess.SetSamplingMethod(TheMethod);
        return TheProcess.Sample( TheInput);

    }



    /**
     * Samples into an output that the caller has already sized and bounded. The output's bounds
     * decide which part of the input is read. The data types must match because the copy routines
     * read and write with the same type's buffers.
     */
    public static void Sample(STRaster TheInput, STRaster TheOutput, STSample.METHOD TheMethod) throws Exception {

        if( TheOutput == null) throw new Exception("Sorry, the output raster cannot be null");
        if( TheInput == null) throw new Exception("Sorry, the input raster cannot be null");
        if( TheOutput.GetWidthInPixels() == 0) throw new Exception("Sorry, output pixel dimensions must be set");
        if( TheOutput.GetHeightInPixels() == 0) throw new Exception("Sorry, output pixel dimensions must be set");
        if( TheOutput.GetBounds() == null) throw new Exception("Sorry, output bounds must be set");
        if( TheOutput.GetDataType( ) != TheInput.GetDataType( ) ) throw new Exception("Sorry, input and output data types must match");

        // Create the sampling process
        STSample TheProcess = new STSample();
        TheProcess.SetProgressDialogEnabled(false);

        // Use the output bounds in order to select the sampled portion of the input
        TheProcess.TheBounds = TheOutput.GetBounds();
        TheProcess.SamplingMethod = TheMethod;

        // If the raster isn't already allocated
        if ( TheOutput.GetAllocated() == false) TheOutput.Allocate();

        // Setup the output mask
        TheProcess.SetupOutputMask(TheInput, TheOutput);

        // Setup the properties of the sampling operation
        TheProcess.SetupSamplingProperties(TheInput, TheOutput);

        TheProcess.CopyByMethod(TheInput, TheOutput);

    }



    /**
     * The scales are percentages. For example, an XScale of 50 on a 200-pixel-wide input gives 100
     * pixels. If either size rounds to 0 or below, nothing is sampled and null is returned.
     */
    @STScriptingFunction(ReturnName="TheOutput", Parameters="TheInput,XScale,YScale,TheMethod")
    public static STRaster Scale(STRaster TheInput, double XScale, double YScale, METHOD SamplingMethod) throws Exception {

        int WidthInPixels = STBase.Round(TheInput.GetWidthInPixels() * XScale / 100.0);
        int HeightInPixels = STBase.Round(TheInput.GetHeightInPixels() * YScale / 100.0);

        STRaster TheOutput = null;
        if( WidthInPixels > 0 && HeightInPixels > 0)
        {

            // Create the output
            TheOutput = new STRaster();
            // The output keeps the input's bounds, so only the pixel density changes.
            TheOutput.CopyPropertiesButNotData(TheInput);
            TheOutput.SetWidthInPixels(WidthInPixels);
            TheOutput.SetHeightInPixels(HeightInPixels);

            // Scale the image
            Sample(TheInput, TheOutput, SamplingMethod);

        }

        // Return the output
        return TheOutput;

    }



    /**
     * Samples with a pixel mapping the caller supplies, bypassing bounds-based setup. The output
     * bounds are derived from the input pixels covered: OutputWidthInPixels * RateX input pixels
     * wide, starting at InputStartX. The corner is moved half an input pixel back from the value
     * GetRefXFromPixelX returns.
     */
    private static STRaster PixelSample(STRaster TheInput, double InputStartX, double InputStartY, double RateX, double RateY, int OutputWidthInPixels, int OutputHeightInPixels, int OutputStartX, int OutputStartY, int OutputEndX, int OutputEndY, METHOD SamplingMethod) throws Exception{

        // Create the sampling process
        STSample TheProcess = new STSample();

        // Remove the progress dialog
        TheProcess.SetProgressDialogEnabled(false);

        TheProcess.InputStartX = InputStartX;
        TheProcess.InputStartY = InputStartY;
        TheProcess.OutputStartX = OutputStartX;
        TheProcess.OutputStartY = OutputStartY;
        TheProcess.OutputEndX = OutputEndX;
        TheProcess.OutputEndY = OutputEndY;
        TheProcess.SamplingMethod = SamplingMethod;
        TheProcess.RateX = RateX;
        TheProcess.RateY = RateY;
        
        
        TheProcess.OutputWidthInPixels = OutputWidthInPixels;
        TheProcess.OutputHeightInPixels = OutputHeightInPixels;

        // Create the output
        STRaster TheOutput = new STRaster();

        // Copy the properties of the input without copying data
        TheOutput.CopyPropertiesButNotData(TheInput);

        // Set the pixel size of the output
        TheOutput.SetWidthInPixels(OutputWidthInPixels);
        TheOutput.SetHeightInPixels(OutputHeightInPixels);

        // Reset the bounds
        TheOutput.SetBounds(null);

        // Did the input have a specified bounds?
        if( TheInput.GetBounds() != null)
        {

            // Calculate output reference dimensions
            double PixelRefWidth = TheInput.GetPixelRefWidth();
            double PixelRefHeight = TheInput.GetPixelRefHeight();

            double RefX = TheInput.GetRefXFromPixelX(InputStartX) - PixelRefWidth/2;
            double RefY = TheInput.GetRefYFromPixelY(InputStartY) - PixelRefHeight/2;
            double RefWidth = TheInput.GetRefWidthFromPixelWidth(OutputWidthInPixels * RateX);
            double RefHeight = TheInput.GetRefHeightFromPixelHeight(OutputHeightInPixels * RateY);

            // Create a new reference bounds for the output
            TheOutput.SetBounds( new STBounds( RefX, RefY, RefWidth, RefHeight));

        }

        // Allocate the output
        TheOutput.Allocate();

        // If there is an input mask
        if( TheInput.HasMask()) TheOutput.SetupMask(0);

        // Resample the input into the output
        TheProcess.CopyByMethod(TheInput, TheOutput);

        return TheOutput;

    }



    /**
     * Fills the whole output. The end indices are inclusive, so they are the size minus 1.
     */
    public static STRaster PixelSample(STRaster TheInput, double InputStartX, double InputStartY, double RateX, double RateY, int OutputWidthInPixels, int OutputHeightInPixels, METHOD SamplingMethod) throws Exception{

        return PixelSample(TheInput, InputStartX, InputStartY, RateX, RateY, OutputWidthInPixels, OutputHeightInPixels, 0, 0, OutputWidthInPixels-1, OutputHeightInPixels-1, SamplingMethod);

    }
    
    
}
