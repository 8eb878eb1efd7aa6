package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

/**
 * Rotates a raster by AngleInDegrees. It first turns the raster in quarter steps, then warps it
 * through the remaining angle into a larger output that holds all four rotated corners.
 */
public class STRotate extends STWarpper
{
    /**
     * Reads and writes AngleInDegrees directly on the outer STRotate.
     */
    private class MySettingsPanel extends STControlPanel
    {
        private STInputControl TheInputBox = null;
        private STOutputControl TheOutputBox = null;
        private STTextFieldControl RotateControl = null;
        
        @Override
        public void SetSettingsToUI() throws Exception
        {
            TheInputBox = AddInputControl("Input:", 0);
            RotateControl = AddTextFieldControl("Angle:", AngleInDegrees, "degrees");
            TheOutputBox = AddOutputControl("Output:", 0);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            SetInput(0, TheInputBox);
            AngleInDegrees = RotateControl.GetDouble();
            SetOutput(0, TheOutputBox);
        }
    }
    
    /**
     * Returns a new raster and leaves the caller's raster unchanged, because the quarter turns
     * work on a clone. The output is centred on the input's bounds centre.
     */
    private STRaster RotateRaster(STRaster TheInput) throws Exception
    {
        STRaster TheOutput = new STRaster();
        TheOutput.CopyPropertiesButNotData(TheInput);
        
        int SourceWidth = TheInput.GetWidthInPixels();
        int SourceHeight = TheInput.GetHeightInPixels();
        
        double TempAngle = AngleInDegrees;
        // Cloned so the CW and CCW turns below never touch the caller's raster, which Process
        // reuses to read the mask.
        TheInput = (STRaster) TheInput.clone();
        
        // Prerotate first to limit the angle to 0 to 90 degrees. The CW() and CCW() functions 
        // are in the STOrientation file.
        while(TempAngle >= 90.0)
        {
            // Bringing the angle into the 0 to 90 range keeps sine and cosine non-negative, so
            // every width, height and offset below is non-negative. For example, 200 degrees
            // becomes two CW turns and 20 degrees remaining; -30 degrees becomes one CCW turn and
            // 60 degrees remaining.
            TheInput = STOrientation.CW(TheInput);
            TempAngle -= 90.0;
        }
        while(TempAngle < 0.0)
        {
            TheInput = STOrientation.CCW(TheInput);
            TempAngle += 90.0;            
        }

        // The quarter turns may swap width and height, so the sizes are read again after them.
        SourceWidth = TheInput.GetWidthInPixels();
        SourceHeight = TheInput.GetHeightInPixels();
        double AngleInRadians = Math.toRadians(TempAngle);
        double CosTheta = Math.cos(AngleInRadians);
        double SinTheta = Math.sin(AngleInRadians);
        
        /*
        The images below show the sampling order used by the WarpCell() routine. First
        it samples the top left cell. Then it samples the top right cell. Then it samples
        the bottom left cell. And then lastly, it samples the bottom right cell.
    
        0----------------------> Pixel X
        |    0            1
        |
        |
        |
        |    2            3
        |
        V Pixel Y
    
        W1
        <->
        2               0
         XXXXXXXXXXXXXX
          X            X H1
           X          X
            X        X
             X      X
              X    X
               X  X H2
                XX              */

        /*
        The four variables below represent the sides of two triangles
        formed by the original raster after being rotated 
        */
        
        double W1 = SinTheta * SourceHeight;
        // W1 plus W2 is the rotated width and H1 plus H2 the rotated height. For a 100 by 50
        // raster at 30 degrees: W1 is 25, W2 is about 86.6, H1 is 50 and H2 is about 43.3, giving
        // an output of about 111 by 93 pixels.
        double W2 = CosTheta * SourceWidth;
        
        double H1 = SinTheta * SourceWidth;
        double H2 = CosTheta * SourceHeight;
        
        // For all four corners of the original raster, compute the offsets
        // to them from the top, left corner.
        
        double X = SinTheta * H2;
        // These offsets turn output corners back into source coordinates. Output corners beyond
        // the rotated image map outside the source raster.
        double Y = SinTheta * W2;
        
        double X1 = CosTheta * W2;
        double Y1 = SinTheta * W1;

        double X2 = SinTheta * H1;
        double Y2 = CosTheta * H2;

        // Compute the size of the output raster that will result from the original
        // being rotated.
        double DestinWidth = W1 + W2;
        double DestinHeight = H1 + H2;
        
        // Casting truncates, so a fractional size loses its last partial pixel; at 0 degrees the
        // size is exactly the source size.
        TheOutput.SetWidthInPixels((int) DestinWidth);
        TheOutput.SetHeightInPixels((int) DestinHeight);
        TheOutput.Allocate();    
        
        // Source positions of the output's four corners in WarpCell order: top left, top right,
        // bottom left, bottom right.
        double SourceX00 = -X;
        double SourceY00 = Y1;
        
        double SourceX10 = X1;
        double SourceY10 = -Y;
        
        double SourceX01 = X2;
        double SourceY01 = SourceHeight + Y;
        
        double SourceX11 = SourceWidth + X;
        double SourceY11 = Y2;
        
        WarpCell(TheInput, TheOutput, 0, 0, (int) DestinWidth, (int) DestinHeight, 
                 SourceX00, SourceY00, SourceX10, SourceY10, 
                 SourceX01, SourceY01, SourceX11, SourceY11);
        
        // Bounds are taken from the turned clone, and the pixel to reference scaling is assumed to
        // be unchanged by rotation.
        STBounds InputBounds = TheInput.GetBounds();
        
        double CenterX = InputBounds.GetCenterX();
        double CenterY = InputBounds.GetCenterY();
        
        double OutputRefWidth = TheInput.GetRefWidthFromPixelWidth(DestinWidth);
        double OutputRefHeight = TheInput.GetRefHeightFromPixelHeight(DestinHeight);
        
        // The output keeps the input's centre, so its bounds grow evenly in every direction.
        STBounds TheBounds = new STBounds(CenterX - OutputRefWidth / 2.0, CenterY - OutputRefHeight / 2.0,
                                          OutputRefWidth, OutputRefHeight);
        
        TheOutput.SetBounds(TheBounds);
        
        return(TheOutput);
    }    
    
    public STBase.PHASE GetPhase()
    {
        return(STBase.PHASE.BETA);
    }

    public String GetMenuItemText()
    {
        return("Rotate...");
    }

    public int GetNumInputs()
    {
        return(1);
    }


    public int GetNumOutputs()
    {
        return(1);
    }

    public String GetDefaultOutputName(int Index) throws Exception
    {
        return("Rotated");
    }


    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }
    
    
    public void Process() throws Exception
    {
        // Get the input and output raster layers and their data
        STLayerRaster TheInputLayer = (STLayerRaster) GetInput(0);
        STLayerRaster TheDestinLayer = (STLayerRaster) GetOutput(0);
        STRaster TheInput = TheInputLayer.GetRaster();
        
        // The raster's own mask does not go through RotateRaster. It is rotated separately below
        // as a raster of its own, so both get the same output size.
        STRaster TheOutput = RotateRaster(TheInput);

        // Transfer the mask if the raster has one.
        if(TheInput.HasMask())
        {
            // Rotate the mask raster
            STRaster TheInputMask = TheInput.GetMaskAsRaster();
            STRaster TheOutputMask = RotateRaster(TheInputMask);
            TheOutput.SetMaskMatrix(TheOutputMask.GetMatrixOfBytes());
        }
        
        TheDestinLayer.SetRaster(TheOutput);
        // A cloned extent, so later changes to the layer extent do not alter the raster's bounds.
        TheDestinLayer.SetExtent((STBounds)  TheOutput.GetBounds().clone());
    }

    public STTransform.TYPE GetTransformType()
    {
        return(STTransform.TYPE.GENERAL);
    }

    public STRotate() throws Exception
    {
        super();
        SetName("Rotate");
       
    }
    
    ///////////////////////////////////////////////////////////////////////////
    /////////////                 AngleInDegrees              /////////////////
    ///////////////////////////////////////////////////////////////////////////

    private double AngleInDegrees = 0.0;

    public double GetAngleInDegrees()
    {
        return(AngleInDegrees);
    }

    public void SetAngleInDegrees(double New)
    {
        AngleInDegrees = New;
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////                SCRIPTING FUNCTIONS                /////////////
    ///////////////////////////////////////////////////////////////////////////

    @STScriptingFunction(ReturnName = "TheOutput", Parameters = "TheInput,AngleInDegrees")
    public static STRaster Rotate(STRaster TheInput, double AngleInDegrees) throws Exception
    {
        STRaster TheOutput = new STRaster();
        STRotate TheProcess = new STRotate();
        TheProcess.SetAngleInDegrees(AngleInDegrees);
        TheProcess.SetInput(0, TheInput);
        TheProcess.SetOutput(0, TheOutput);
        TheOutput = TheProcess.RotateRaster(TheInput);
        if(TheInput.HasMask())
        {
            STRaster TheOutputMask = TheProcess.RotateRaster(TheInput.GetMaskAsRaster());
            TheOutput.SetMaskMatrix(TheOutputMask.GetMatrixOfBytes());
        }
        return(TheOutput);
    }
}
