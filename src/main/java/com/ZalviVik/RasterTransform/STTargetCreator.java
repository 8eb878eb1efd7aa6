/*
 * Builds a 512x512 test raster from nothing, with no inputs. The settings panel stores the chosen
 * type in TargetType, and Process reads it. In the colour branch, each pixel's hue comes from its
 * angle around the centre and its saturation from its distance from the centre. In the gray
 * branch, each pixel's float value falls from 255 at the centre to 0 at radius 255. In both
 * branches, pixels at radius 256 or more keep the mask left by SetupMask(0), and the finished
 * raster is attached to the output layer with bounds centred on the origin.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Color;

/*
This class creates a 512x512 pixel target raster. It is either an HSL color wheel
or a grayscale raster with a value of 255 at the center that falls to 0 at the
edge of the circle. The outside of the circle is masked out.
*/

public class STTargetCreator extends STTransformRaster
{
    public enum TARGET_TYPE {HSL, GRAY};
    
    private class MySettingsPanel extends STControlPanel
    {
        private STComboBoxControl TargetTypeControl = null;
        private STOutputControl TheOutputBox = null;
        
        @Override
        public void SetSettingsToUI() throws Exception
        {
            // The combo box lists every TARGET_TYPE constant and starts on the current TargetType,
            // so GetSettingsFromUI can cast the selected item straight back to the enum.
            TargetTypeControl = AddComboBoxControl("Type:", TARGET_TYPE.values(), TargetType, null);
            TheOutputBox = AddOutputControl("Output:", 0);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            TargetType = (TARGET_TYPE) TargetTypeControl.GetSelectedItem();
            SetOutput(0, TheOutputBox);
        }
    }
    
    public STBase.PHASE GetPhase()
    {
        return(STBase.PHASE.BETA);
    }

    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

    
    
    public String GetMenuItemText()
    {
        return("Create Target...");
    }

    public int GetNumInputs()
    {
        return(0);
    }


    public int GetNumOutputs()
    {
        return(1);
    }

    public String GetDefaultOutputName(int Index) throws Exception
    {
        return("Target");
    }
    
    /**
     * Defaults to HSL until the settings panel writes a choice; Process branches on it each time
     * it runs.
     */
    private TARGET_TYPE TargetType = TARGET_TYPE.HSL;
    
    public void Process(STContent[] Inputs, STContent[] Outputs) throws Exception
    {
        // Only the output layer is used, because GetNumInputs reports zero inputs.
        STLayerRaster TheLayerRaster = (STLayerRaster) Outputs[0];
        
        if(TheLayerRaster == null)
            throw new Exception("Sorry, the output layer is not setup");
        
        try
        {
            STRaster TheRaster = new STRaster();
            
            if(TargetType == TARGET_TYPE.HSL)
            {
                // UINT8 RGB data is read as one byte row per image row, with three interleaved
                // bytes per pixel, which is why SampleIndex moves separately from x.
                TheRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
                TheRaster.SetWidthInPixels(512);
                TheRaster.SetHeightInPixels(512);
                TheRaster.SetPixelType(STRaster.PIXEL_TYPE.RGB);
                TheRaster.Allocate();
                TheRaster.SetupMask(0);

                byte[][] TheMask = TheRaster.GetMaskMatrix();
                byte[][] TheData = TheRaster.GetMatrixOfBytes();

                for(int y = 0; y < 512; y++)
                {
                    int SampleIndex = 0;

                    for(int x = 0; x < 512; x++)
                    {                    
                        if(y == 50 & x == 255)
                        {
                            int i = 12;
                        }
                        // Compute the distance from the center
                        double DX = x - 256;
                        // The centre is taken as pixel (256, 256), so radii run from 0 there to
                        // about 362 at the corners.
                        double DY = y - 256;

                        double Distance = Math.sqrt((DX * DX) + (DY * DY));
                        if(Distance < 256.0)
                        {
                            // Saturation grows linearly with distance, with brightness fixed at 1,
                            // so the centre is white and the rim is fully saturated; at distance
                            // 128, s is 0.5.
                            double s = Distance / 256.0;
                            double Angle = 0;
                            if(DY != 0)
                            {
                                // Hue angle is measured from straight down. For example, DX=10,
                                // DY=-10 gives atan(-1) = -45, plus 180 = 135 degrees; DX=-10,
                                // DY=10 gives -45, which the wrap below turns into 315.
                                Angle = Math.atan(DX / DY);
                                Angle = Angle / Math.PI * 180.0;

                                if(DY < 0.0)
                                    Angle += 180.0;
                            }
                            else
                            {
                                // Division by DY is avoided on the centre row: right of centre is
                                // 90 degrees and left (or the centre itself) is 270.
                                if(DX > 0.0)
                                    Angle = 90.0;
                                else
                                    Angle = 270.0;
                            }

                            if(Angle < 0.0) 
                                Angle += 360.0;

                            if(Angle >= 360.0) 
                                Angle -= 360.0;

                            double h = Angle / 360.0;
                            double l = 1.0;

                            Color TheColor = Color.getHSBColor((float) h, (float) s, (float) l);

                            int Red = TheColor.getRed();
                            int Blue = TheColor.getBlue();
                            int Green = TheColor.getGreen();

                            // Although the file speaks of HSL, the colour comes from
                            // Color.getHSBColor, and its components are written in R, G, B order.
                            TheData[y][SampleIndex++] = (byte) Red;
                            TheData[y][SampleIndex++] = (byte) Green;
                            TheData[y][SampleIndex++] = (byte) Blue;

                            if(Distance > 255.0)
                            {
                                // The outermost ring between radius 255 and 256 gets a partial
                                // mask for a soft edge. For example, a distance of 255.5 gives
                                // (0.5 * 256) = 128.
                                double MaskValue = (256.0 - Distance) * 256.0;
                                TheMask[y][x] = (byte) MaskValue;
                            }
                            else
                            {
                                TheMask[y][x] = (byte) 0xff;
                            }
                        }
                        else
                            SampleIndex += 3;
                    }
                }
            }
            else
            {
                // The gray target uses float samples, one per pixel, so the data index is x
                // itself.
                TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
                TheRaster.SetWidthInPixels(512);
                TheRaster.SetHeightInPixels(512);
                TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
                TheRaster.Allocate();
                TheRaster.SetupMask(0);

                byte[][] TheMask = TheRaster.GetMaskMatrix();
                float[][] TheData = TheRaster.GetMatrixOfFloats();

                for(int y = 0; y < 512; y++)
                {
                    for(int x = 0; x < 512; x++)
                    {                    
                        // Compute the distance from the center
                        double DX = x - 256;
                        double DY = y - 256;

                        double Distance = Math.sqrt((DX * DX) + (DY * DY));
                        if(Distance < 256.0)
                        {
                            // The value falls by one per pixel of distance. For example, a
                            // distance of 100 gives 155, the centre gives 255, and the thin outer
                            // ring dips just below 0.
                            TheData[y][x]  = (float) (255.0 - Distance);

                            if(Distance > 255.0)
                            {
                                double MaskValue = (256.0 - Distance) * 256.0;
                                TheMask[y][x] = (byte) MaskValue;
                            }
                            else
                            {
                                TheMask[y][x] = (byte) 0xff;
                            }
                        }
                    }
                }
            }
            
            // The negative height starts the extent at y = 256 and runs it down to -256, so the
            // 512 pixels span -256 to 256 on both axes around the origin.
            TheRaster.SetBounds(new STBounds(-256.0, 256.0, 512.0, -512.0));
            
            TheLayerRaster.SetRaster(TheRaster);
        }
        catch(Exception e)
        {
            throw(e);
        }
    }


    public STTransform.TYPE GetTransformType()
    {
        return(STTransform.TYPE.GENERAL);
    }
    
    public STTargetCreator() throws Exception
    {
        super();
        SetName("New Tartet Raster");       
    }
}
