/*
 * Draws soil profile columns for a set of soil map units, one column per component whose percent
 * exceeds the process's hide threshold, with each horizon coloured by its texture class. The
 * horizons are stacked by depth, and a legend lists the colours in use. UpdateUsedTextureColors
 * must run before painting: it sets the visible component count and the deepest horizon bottom
 * that paint uses for layout. Paint then stores each column's and horizon's pixel position on the
 * map unit, component and horizon objects. The mouse handler reads those stored positions back to
 * find what was clicked and opens an info dialog for it.
 */
package com.ZalviVik.StreamFlowSupport;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.StreamFlow.STSoilType;
import com.ZalviVik.StreamFlow.STSoilTypes;
import com.ZalviVik.StreamFlowSupport.STSSUROSoilLayers.Component;
import com.ZalviVik.StreamFlowSupport.STSSUROSoilLayers.Horizon;
import com.ZalviVik.StreamFlowSupport.STSSUROSoilLayers.MapUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Custom-painted panel. SetProcess supplies the data, and the setters and change notifications
 * refresh the layout state and repaint.
 */
public class STSSURGOMapUnitPanel extends JPanel
{
    /**
     * Handle size in pixels, used when the drag handler converts a mouse position into a 0..1
     * fraction of the panel.
     */
    private static final int HANDLE_WIDTH = 8;
    /**
     * Inset in pixels that paint subtracts from each side of the panel to get the usable graph
     * width and height.
     */
    private static final int GRAPH_PAD = 6;

    /**
     * Pattern tile loaded in the constructor and used to fill the rock fraction of each horizon
     * rectangle; it stays null if loading failed, and the rock fill is then skipped.
     */
    private BufferedImage TheImage;

    /**
     * Index into TheMapUnits of the only map unit to show, or -1 to show all of them; the update,
     * paint and click code all use this range.
     */
    private int SelectedMapUnitIndex = -1;
    /**
     * When not -1 at a mouse press with a button other than BUTTON3, this becomes the drag index.
     */
    private int SelectedIndex = -1;
    private int DraggingIndex = -1;
    /**
     * Source of the map units and of the hide-components percent threshold; it stays null until
     * SetProcess is called.
     */
    private STSSUROSoilLayers TheProcess;

    /**
     * One legend entry per project soil type: its lowercase name in Textures[0], its colour, and
     * whether any visible horizon currently uses it.
     */
    private class Texture_Colors
    {
        public Texture_Colors(String [] NewTextures, Color NewColor)
        {
            Textures = NewTextures;
            TheColor = NewColor;
        }

        String [] Textures;
        Color TheColor;
        /**
         * Cleared for every entry at the start of UpdateUsedTextureColors and set again for each
         * texture class found, so the legend shows only classes in view.
         */
        boolean Used = false;
    }
    /**
     * Built in the constructor in the same order as the project's soil type array; lookups scan it
     * linearly by name.
     */
    private Texture_Colors [] TheTextureColors = null;

    /**
     * Finds the entry whose first name matches TextureClass, ignoring case, and marks it used as a
     * side effect. It never returns -1: an unknown class throws instead.
     */
    private int GetTextureColorIndexFromTextureClass(String TextureClass) throws Exception
    {
        // Stored names are already lowercase, but the loop still lowercases the target too, so
        // both sides of the comparison are lowercase.
        TextureClass = TextureClass.toLowerCase();

        int TextureColorIndex = -1;
        // The loop stops at the first match, so if two soil types share a name, the earlier one
        // wins.
        for(int i=0; i<TheTextureColors.length && TextureColorIndex==-1; i++)
        {
            String Target = TheTextureColors[i].Textures[0];
            Target = Target.toLowerCase();
            if(TextureClass.equals(Target))
                TextureColorIndex = i;
        }
        if(TextureColorIndex != -1)
        {
            TheTextureColors[TextureColorIndex].Used = true;
            return TextureColorIndex;
        }

        // The exception propagates out of UpdateUsedTextureColors or paint, ending that pass
        // early.
        throw(new Exception("Sorry, texture class " + TextureClass + " was not found"));
    }

    /**
     * Counts the entries flagged used; paint uses the count to set how high the legend starts
     * above the bottom edge.
     */
    private int GetNumUsedTextureColors()
    {
        int NumUsedTextureColors = 0;
        for(int i=0; i<TheTextureColors.length; i++)
        {
            if(TheTextureColors[i].Used)
                NumUsedTextureColors++;
        }
        return(NumUsedTextureColors);
    }

    /**
     * Maps a texture class to its soil type colour. Because the index lookup throws for unknown
     * classes, the result is never null for a matched class.
     */
    private Color GetTextureColorFromTextureClass(String TextureClass) throws Exception
    {
        Color Result = null;
        int Index = GetTextureColorIndexFromTextureClass(TextureClass);
        if(Index != -1)
            Result = TheTextureColors[Index].TheColor;

        return(Result);
    }

    /**
     * Array and count come from the process in SetProcess; only the first NumMapUnits entries are
     * read.
     */
    private MapUnit [] TheMapUnits = null;
    private int NumMapUnits = 0;

    private void SetSelected(int X, int Y)
    {
        int Width = getWidth()-GRAPH_PAD*2;
        int Height = getHeight()-GRAPH_PAD*2;
    }

    /**
     * Recomputes the legend flags, NumComponentUsed and MaxHorizonDepth over the map units in
     * view. It must run after any change to the process, the selected map unit or the hide
     * threshold, and before paint, which divides the width by NumComponentUsed and scales depth
     * lines by MaxHorizonDepth.
     */
    private void UpdateUsedTextureColors() throws Exception
    {
        if(TheProcess != null)
        {
            // Flags are reset first, so a texture used only by a now-hidden component or map unit
            // drops out of the legend.
            for(int i=0; i<TheTextureColors.length; i++)
                TheTextureColors[i].Used = false;

            NumComponentUsed = 0;
            MaxHorizonDepth = 0.;
            double HideComponentPercent = TheProcess.GetHideComponentPercent();
            int StartIndex = 0;
            int EndIndex = NumMapUnits-1;
            // With a selected map unit, the range shrinks to that single index; otherwise every
            // map unit from 0 to NumMapUnits-1 is counted.
            if(SelectedMapUnitIndex != -1)
            {
                StartIndex = SelectedMapUnitIndex;
                EndIndex = SelectedMapUnitIndex;

            }
            if(TheMapUnits != null)
            {
                for(int MapIndex = StartIndex; MapIndex<=EndIndex; MapIndex++)
                {
                    MapUnit TheMapUnit = TheMapUnits[MapIndex];
                    for (int ComponentIndex=0; ComponentIndex<TheMapUnit.NumComponents; ComponentIndex++)
                    {
                        Component TheComponent = TheMapUnit.TheComponents[ComponentIndex];

                        // This uses a strict greater-than, so a component whose percent equals the
                        // threshold is hidden here and also in paint and in the click handler.
                        if(TheComponent.Percent > HideComponentPercent)
                        {
                            NumComponentUsed++;
                            Horizon [] Horizons = TheComponent.Horizons;
                            for (int HorizonIndex=0; HorizonIndex<TheComponent.NumHorizons; HorizonIndex++)
                            {
                                String TextureClass = Horizons[HorizonIndex].GetTextureClass();
                                // Horizons with a null or empty texture class add no legend entry;
                                // paint also leaves such horizons undrawn.
                                if(TextureClass != null && !TextureClass.equals(""))
                                {
                                    int TextureColorIndex = GetTextureColorIndexFromTextureClass(TextureClass);
                                    if(TextureColorIndex != -1)
                                        TheTextureColors[TextureColorIndex].Used = true;
                                }

                                // A bottom depth of -1 means no value, so it is left out of the
                                // maximum.
                                double BottomDepth = Horizons[HorizonIndex].GetBottomDepth();
                                if(BottomDepth != -1.)
                                {
                                    if(BottomDepth > MaxHorizonDepth)
                                        MaxHorizonDepth = BottomDepth;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void SetPosition(int BandIndex, int Index, double NewX, double NewY)throws Exception {};

    /**
     * Builds the colour table from the current project's soil types and loads the checkerboard
     * pattern from the user settings Patterns folder. Any failure is reported, and the listeners
     * are still attached afterwards.
     */
    public STSSURGOMapUnitPanel()
    {
        try
        {
            String TheFilePath = STApp.GetUserSettingPath("Patterns");
            TheFilePath += "//SmallCheckerboard.PNG";

            STProject TheProject = STApp.GetProject();
            STSoilTypes TheSoilTypes = TheProject.GetSoilTypes();
            STSoilType [] TheSoilTypeArray = TheSoilTypes.GetSoilTypes();

            TheTextureColors = new Texture_Colors[TheSoilTypeArray.length];
            for(int i=0; i<TheTextureColors.length; i++)
            {
                Color TheColor = TheSoilTypeArray[i].GetColor();
                String TheName = TheSoilTypeArray[i].GetName();
                TheName = TheName.toLowerCase();
                TheTextureColors[i] = new Texture_Colors(new String [] {TheName}, TheColor);
            }

            // The image is read last, so a missing pattern file still leaves the colour table
            // built.
            TheImage = ImageIO.read(new File(TheFilePath));
        }
        catch(Exception e)
        {
            STReport.Error(e);
        }

        // Click handling depends on the pixel positions stored by the most recent paint, and it
        // reads TheProcess before its try block, so SetProcess must have been called before any
        // click.
        addMouseListener((new MouseAdapter()
        {
            public void mousePressed(MouseEvent TheEvent)
            {
                double HideComponentPercent = TheProcess.GetHideComponentPercent();

                try
                {
                    int PixelX = TheEvent.getX();
                    int PixelY = TheEvent.getY();

                    // This uses the same map unit range as UpdateUsedTextureColors and paint, so
                    // hit testing matches what is drawn.
                    int StartIndex = 0;
                    int EndIndex = NumMapUnits-1;
                    if(SelectedMapUnitIndex != -1)
                    {
                        StartIndex = SelectedMapUnitIndex;
                        EndIndex = SelectedMapUnitIndex;

                    }
                    MapUnit SelectedMapUnit = null;
                    Component SelectedComponent = null;
                    Horizon SelectedHorizon = null;
                    // The loop stops at the first map unit found, so exactly one map unit is
                    // picked when the range is not empty.
                    for(int MapIndex = StartIndex; MapIndex<=EndIndex && SelectedMapUnit==null; MapIndex++)
                    {
                        MapUnit TheMapUnit = TheMapUnits[MapIndex];
                        double RightPixelX = -1.;
                        // Each map unit's right bound is the next map unit's left edge line. The
                        // last map unit in range has no right bound, so it takes every click to
                        // the right of the earlier ones. For example, with left edges 5 and 305, a
                        // click at x=200 picks the first map unit and a click at x=400 picks the
                        // second.
                        if(MapIndex < EndIndex)
                            RightPixelX = TheMapUnits[MapIndex+1].LeftPixelX;

                        if((RightPixelX == -1.) || (PixelX < RightPixelX))
                        {
                            //This must be the right map unit.
                            SelectedMapUnit = TheMapUnit;

                            // Components are checked by their stored column span alone, so a click
                            // in the label rows above the horizons still selects the component
                            // under it.
                            for (int ComponentIndex=0; ComponentIndex<TheMapUnit.NumComponents && SelectedComponent==null; ComponentIndex++)
                            {
                                Component TheComponent = TheMapUnit.TheComponents[ComponentIndex];

                                if(TheComponent.Percent > HideComponentPercent)
                                {
                                    //This is a component that is being used.
                                    Horizon [] Horizons = TheComponent.Horizons;
                                    double ComponentLeftPixelX = TheComponent.LeftColumnX;
                                    double ComponentRightPixelX = TheComponent.LeftColumnX + TheComponent.ColumnWidth;
                                    // Both ends are inclusive, so a click exactly on the boundary
                                    // goes to the left column, the first one found.
                                    if((PixelX >= ComponentLeftPixelX) && (PixelX <= ComponentRightPixelX))
                                        SelectedComponent = TheComponent;

                                    for (int HorizonIndex=0; HorizonIndex<TheComponent.NumHorizons && SelectedHorizon==null; HorizonIndex++)
                                    {
                                        Horizon TheHorizon = Horizons[HorizonIndex];
                                        // DrawnRect is null for horizons that were not painted, so
                                        // they cannot be clicked.
                                        if(TheHorizon.DrawnRect != null)
                                        {
                                            double Left = TheHorizon.DrawnRect.getX();
                                            double Right = Left + TheHorizon.DrawnRect.getWidth();
                                            double Top = TheHorizon.DrawnRect.getY();
                                            double Bottom = Top + TheHorizon.DrawnRect.getHeight();
                                            if((PixelX >= Left) && (PixelX <= Right) && (PixelY >= Top) && (PixelY <= Bottom))
                                                SelectedHorizon = TheHorizon;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The dialog opens whenever a map unit was hit, even if the component or
                    // horizon is null because the click fell in a gap.
                    if(SelectedMapUnit != null)
                    {
                        STSSURGOInfoDialog TheDialog = new STSSURGOInfoDialog(null, true);
                        TheDialog.SetHorizon(SelectedMapUnit, SelectedComponent, SelectedHorizon);
                        TheDialog.setVisible(true);
                    }
                    // Dragging begins only when SelectedIndex is set and the button is not
                    // BUTTON3.
                    if(SelectedIndex != -1)
                    {
                        if(TheEvent.getButton() != TheEvent.BUTTON3)
                            DraggingIndex = SelectedIndex;
                    }
                }
                catch(Exception e)
                {
                    STReport.Error(e);
                }
            }
            // Release always ends any drag and repaints.
            public void mouseReleased(MouseEvent evt)
            {
                DraggingIndex = -1;
                repaint();
            }
        }));

        addMouseMotionListener((new MouseMotionAdapter()
        {
            public void mouseDragged(MouseEvent evt)
            {
                try
                {
                    if(DraggingIndex != -1)
                    {
                        // Subtracting the handle width from each side makes the usable range run
                        // from half a handle to the panel edge minus half a handle.
                        int Width = getWidth()-HANDLE_WIDTH;
                        int Height = getHeight()-HANDLE_WIDTH;

                        // X is converted to a fraction: for a panel 208 wide, Width is 200, so a
                        // drag at x=104 gives (104-4)/200 = 0.5.
                        double NewX = (double)(evt.getX()-HANDLE_WIDTH/2)/(double)Width;
                        // Y is flipped so the bottom is 0: for a panel 108 high, a drag at y=4
                        // gives (108-4-4)/100 = 1.0.
                        double NewY = (getHeight()-(double)(evt.getY())-HANDLE_WIDTH/2)/(double)Height;

                        SetPosition(0, DraggingIndex, NewX, NewY);
                    }
                }
                catch(Exception e)
                {
                    STReport.Error(e);
                }
            }
        }));
    }


    ///////////////////////////////////////////////////////////////////////////////////
    // data
    ///////////////////////////////////////////////////////////////////////////////////

    private double MaxHorizonDepth;
    private int NumComponentUsed;

    /**
     * Paints the background, the legend and then the columns. While drawing the columns, it
     * records the LeftPixelX, LeftColumnX, ColumnWidth and DrawnRect values that the click handler
     * reads.
     */
    public void paint(Graphics TheGraphics)
    {
        super.paint(TheGraphics);
        try
        {
            if(TheProcess != null)
            {
                Graphics2D TheGraphics2D = (Graphics2D)TheGraphics;
                double HideComponentPercent = TheProcess.GetHideComponentPercent();

                int Width = getWidth()-GRAPH_PAD*2;
                int Height = getHeight()-GRAPH_PAD*2;

                Graphics2D TheGraphics2 = (Graphics2D)TheGraphics;
                TheGraphics2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                TheGraphics.setColor(Color.WHITE);
                // The whole panel is cleared to white, so nothing from an earlier paint shows
                // through.
                TheGraphics.fillRect(0, 0, getWidth(), getHeight());

                TheGraphics.setColor(BorderColor);
                TheGraphics.drawRect(0, 0, getWidth(), getHeight());

                //Draw the texture class legend.
                int NumTextureColors = GetNumUsedTextureColors();
                // Legend rows are 20 pixels apart and stacked so they end near the bottom. For a
                // panel 212 high, Height is 200, so with 3 used classes the first row starts at
                // 200-6-60 = 134.
                int LegendSpacing = 20;
                int PixelY = Height-GRAPH_PAD-LegendSpacing*NumTextureColors;
                for(int i=0; i<TheTextureColors.length; i++)
                {
                    if(TheTextureColors[i].Used)
                    {
                        // Bedrock is never given a legend swatch.
                        if(!TheTextureColors[i].Textures[0].equals("bedrock"))
                        {
                            TheGraphics.setColor(TheTextureColors[i].TheColor);
                            TheGraphics.fillRect(GRAPH_PAD, PixelY, 18, 18);

                            TheGraphics.setColor(Color.BLACK);
                            TheGraphics.drawRect(GRAPH_PAD, PixelY, 18, 18);
                            TheGraphics.drawString(TheTextureColors[i].Textures[0], 34, PixelY+16);

                            PixelY += LegendSpacing;
                        }
                    }
                }
                // Columns share the inner width equally among visible components. For example, 600
                // pixels and 4 components give 150 each, a 140-pixel column plus a 10-pixel gap.
                // With no visible components, the full width is used, which avoids division by
                // zero.
                int WidthPerComponent = NumComponentUsed > 0 ? Width/NumComponentUsed : Width;

                int XOffset = 10;
                int YOffset = 30;

                int ColumnSpacing = 10;
                int ColumnWidth = WidthPerComponent-ColumnSpacing;

                // Depth is scaled at 3 pixels per unit below the 30-pixel header, so a depth of 50
                // is drawn at y = 30 + 150 = 180.
                int YFactor = 3;

                int ColumnIndex = 0;
                // ColumnIndex advances only for visible components, and it is not reset between
                // map units, so all columns sit side by side.
                int StartIndex = 0;
                int EndIndex = NumMapUnits-1;
                if(SelectedMapUnitIndex != -1)
                {
                    StartIndex = SelectedMapUnitIndex;
                    EndIndex = SelectedMapUnitIndex;

                }
                for(int MapIndex=StartIndex; MapIndex<=EndIndex; MapIndex++)
                {
                    MapUnit TheMapUnit = TheMapUnits[MapIndex];
                    String MapUnitKey = TheMapUnit.MapUnitKey;

                    String Name = TheMapUnit.Name;
                    // The map unit key is drawn above the column where its first visible component
                    // will go.
                    int PixelX = XOffset + ColumnIndex*(ColumnWidth+ColumnSpacing);
                    TheGraphics.drawString(MapUnitKey, PixelX, YOffset-18);

                    //Draw a line marking the left edge of this map unit.
                    PixelX = XOffset + ColumnIndex*(ColumnWidth+ColumnSpacing);
                    // The map unit separator line runs from the top down to the deepest horizon
                    // bottom found by UpdateUsedTextureColors.
                    int YHeight = YOffset + STBase.Round(MaxHorizonDepth*YFactor);
                    // The separator sits halfway into the gap before the column; the click handler
                    // uses this position as the map unit's left bound.
                    TheMapUnit.LeftPixelX = PixelX-ColumnSpacing/2;
                    TheGraphics.drawLine(PixelX-ColumnSpacing/2, 0, PixelX-ColumnSpacing/2, YHeight);

                    for (int ComponentIndex=0; ComponentIndex<TheMapUnit.NumComponents; ComponentIndex++)
                    {
                        Component TheComponent = TheMapUnit.TheComponents[ComponentIndex];

                        double Percent = TheComponent.Percent;

                        // This uses the same strict threshold as UpdateUsedTextureColors, so the
                        // column count here matches NumComponentUsed.
                        if(Percent > HideComponentPercent)
                        {
                            PixelX = XOffset + ColumnIndex*(ColumnWidth+ColumnSpacing);
                            // The column's position and width are saved on the component for hit
                            // testing by the click handler.
                            TheComponent.LeftColumnX = PixelX;
                            TheComponent.ColumnWidth = ColumnWidth;

                            TheGraphics.drawString(Integer.toString(STBase.Floor(Percent)), PixelX, YOffset-4);

                            Horizon [] Horizons = TheComponent.Horizons;
                            for (int HorizonIndex=0; HorizonIndex<TheComponent.NumHorizons; HorizonIndex++)
                            {
                                Horizon TheHorizon = Horizons[HorizonIndex];
                                String TextureClass = TheHorizon.GetTextureClass();

                                double TopDepth = TheHorizon.GetTopDepth();
                                double BottomDepth = TheHorizon.GetBottomDepth();
                                double ProportionRock = TheHorizon.GetProportionRock();

                                // Horizons with a negative top depth or a non-positive bottom
                                // depth are skipped, leaving a blank gap in the column.
                                if(TopDepth>=0. && BottomDepth>0.)
                                {
                                    int PixelY1 = YOffset + STBase.Round(TopDepth*YFactor);
                                    int PixelY2 = YOffset + STBase.Round(BottomDepth*YFactor);

                                    // The stored rectangle is cleared first, so a horizon that is
                                    // no longer drawn cannot still be clicked.
                                    TheHorizon.DrawnRect = null;

                                    Color TextureColor = null;
                                    if(TextureClass != null)
                                    {
                                        if(!TextureClass.equals(""))
                                        {
                                            TextureColor = GetTextureColorFromTextureClass(TextureClass);
                                        }
                                    }

                                    // Only horizons with a known texture colour get a rectangle;
                                    // the colour lookup throws for an unknown class, which ends
                                    // the paint.
                                    if(TextureColor != null)
                                    {
                                        TheHorizon.DrawnRect = new java.awt.Rectangle(PixelX, PixelY1, ColumnWidth, PixelY2-PixelY1);
                                        TheGraphics.setColor(TextureColor);
                                        TheGraphics.fillRect(PixelX, PixelY1, ColumnWidth, PixelY2-PixelY1);
                                        TheGraphics.setColor(Color.black);
                                        TheGraphics.drawRect(PixelX, PixelY1, ColumnWidth, PixelY2-PixelY1);

                                        // The rock fraction fills the right-hand part of the
                                        // horizon. For example, 0.25 of 140 pixels gives 35 pixels
                                        // of pattern starting 105 pixels in from the left edge.
                                        int RockWidth = STBase.Floor(ProportionRock*ColumnWidth);
                                        int SoilWidth = ColumnWidth-RockWidth;
                                        if(RockWidth > 0 && TheImage != null)
                                        {
                                            // The pattern tile repeats every 21 pixels from the
                                            // panel origin.
                                            TexturePaint tp = new TexturePaint(TheImage, new Rectangle(0,0,21,21));
                                            TheGraphics2D.setPaint(tp);
                                            TheGraphics2D.fill(new Rectangle(PixelX+SoilWidth, PixelY1, RockWidth, PixelY2-PixelY1));
                                            TheGraphics.setColor(Color.black);
                                            TheGraphics.drawRect(PixelX+SoilWidth, PixelY1, RockWidth, PixelY2-PixelY1);
                                        }
                                    }
                                }
                            }

                            ColumnIndex++;
                        }
                    }
                }

                // Each depth boundary gets a thick line across the inner width, drawn over the
                // columns, and the previous stroke is restored afterwards.
                for(int i=0; i<NumDepths; i++)
                {
                    double BottomDepth = BottomDepthsInMeters[i];

                    TheGraphics.setColor(Color.BLACK);

                    // Boundary depths are in meters and are multiplied by 100 before the same
                    // 3-pixel scaling used for horizon depths.
                    int PixelY2 = YOffset + STBase.Round(BottomDepth*100.*YFactor);

                    Stroke OldStroke = TheGraphics2.getStroke();

                    TheGraphics2.setStroke(new BasicStroke(2.0f));
                    TheGraphics.drawLine(0, PixelY2, Width, PixelY2);
                    TheGraphics2.setStroke(OldStroke);
                }
            }
        }
        catch(Exception e)
        {
            String MSG = e.getMessage();
            STReport.Error(e);
        }
    }

    /**
     * Takes the map units from the process and refreshes the layout state. It does not repaint.
     */
    public void SetProcess(STSSUROSoilLayers New) throws Exception
    {
        TheProcess = New;
        TheMapUnits = TheProcess.GetMapUnits();
        NumMapUnits = TheProcess.GetNumMapUnits();

        UpdateUsedTextureColors();
    }

    /**
     * Any index change needs the recount before repainting, because the visible component count
     * and maximum depth depend on which map units are shown.
     */
    public void SetSelectedMapUnitIndex(int New) throws Exception
    {
        SelectedMapUnitIndex = New;
        UpdateUsedTextureColors();
        repaint();
    }

    /**
     * The caller's array is stored as given; paint reads only its first NumDepths entries.
     */
    private double [] BottomDepthsInMeters = null;
    private int NumDepths;
    public void DepthsChanged(double [] NewBottomDepths, int NewNumDepths)
    {
        BottomDepthsInMeters = NewBottomDepths;
        NumDepths = NewNumDepths;
        if(SelectedMapUnitIndex != -1)
        {
            int i  = 12;
        }

        repaint();
    }

    /**
     * The outline colour for the panel border, applied on the next paint; setting it does not
     * repaint by itself.
     */
    private Color BorderColor = Color.BLACK;
    public void SetBorderColor(Color New)
    {
        BorderColor = New;
    }

    private String Name;
    public void SetName(String New)
    {
        Name = New;
    }

    /**
     * Call this after the process's hide threshold changes; the recount must come first so the
     * column widths and legend match the new threshold.
     */
    public void HideComponentsBelowChanged() throws Exception
    {
        UpdateUsedTextureColors();
        repaint();
    }

}
