package com.ZalviVik.StreamFlowSupport;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.StreamFlow.STSoilType;
import com.ZalviVik.StreamFlow.STSoilTypes;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STTable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class STSSURGOMapUnitPanel extends JPanel {
  private static final int HANDLE_WIDTH = 8; // the size of the draggable rectangle
  private static final int GRAPH_PAD = 6; // the space around the graph
  private int SelectedMapUnitIndex = -1; //  contains the index of the one map unit selected, or -1 for not selected (for all)
  private int SelectedIndex = -1;     // the selected point, or -1 if none selected
  private int DraggingIndex = -1;     // the point being dragged, or -1 if none being dragged
  private STSSUROSoilLayers TheProcess;
  private Texture_Colors[] TheTextureColors = null;
  private STSSUROSoilLayers.MapUnit[] TheMapUnits = null;
  private int NumMapUnits = 0;
  private double MaxHorizonDepthInMeters;
  private int NumComponentUsed;

  private BufferedImage TheImage;
  private String Name;
  private double[] BottomDepthsInMeters = null;
  private int NumDepths;
  private Color BorderColor = Color.BLACK;

  public class Texture_Colors {
    String[] Textures, GeologyOriginalLabels;
    Color TheColor;
    boolean Used;

    public Texture_Colors(String[] NewTextures, String[] NewGeologyOriginalLabels, Color NewColor) {
      Used = false;
      Textures = NewTextures;
      GeologyOriginalLabels = NewGeologyOriginalLabels;
      TheColor = NewColor;
    }
  }

  /**
   * Fill the rectangle, then outline it in black. The graphics color stays black afterwards, which
   * the later drawString calls in paint rely on.
   */
  private void DrawRectangle(Graphics TheGraphics, int X1, int Y1, int Width, int Height, Color TheColor) {
    TheGraphics.setColor(TheColor);
    TheGraphics.fillRect(X1, Y1, Width, Height);
    TheGraphics.setColor(Color.black);
    TheGraphics.drawRect(X1, Y1, Width, Height);
  }

  /**
   * Map units without a geology label produce a name ending in "_null".
   */
  private void HighlightInScene(STSSUROSoilLayers.MapUnit MapUnit1) {
    try {
      String Name = MapUnit1.MapUnitKey + "_" + MapUnit1.GeologyOriginalLabel;

      STLayerRegions TheSSURGOPolygons = (STLayerRegions) TheProcess.GetInput(0);

      // Remove earlier painters so that only one map unit is highlighted at a time.
      TheSSURGOPolygons.RemoveAllContent(STPainter.class);

      STPainter ThePainter = new STPainter();
      STStyle TheStyle = new STStyle(Color.BLACK, null);
      ThePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
      // The first painter applies to the whole layer. The second, inserted after it, styles only
      // the polygons whose "Name" attribute equals the map unit key joined to the geology label
      // with an underscore.
      TheSSURGOPolygons.InsertContent(STContent.INSERT.END, null, ThePainter, false);

      STTable TheAttributes = TheSSURGOPolygons.GetTable();

      ThePainter = new STPainter();
      int AttributeIndex = TheAttributes.GetColumnIndexByName("Name");
      ThePainter.SetValueColumnIndex(AttributeIndex);
      ThePainter.SetApplyTo(STPainter.APPLY_TO.SINGLE);
      ThePainter.SetSingleValue(Name);
      TheStyle = new STStyle(null, Color.RED);
      ThePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
      TheSSURGOPolygons.InsertContent(STContent.INSERT.END, null, ThePainter, false);
    } catch (Exception e) {
      STReport.Error(e);
    }
  }

  /**
   * The comparison ignores case and uses only the first texture name of each entry. This method
   * never returns -1: a missing class throws. Each lookup also marks the matching entry as used,
   * so painting sets Used flags too.
   */
  private int GetTextureColorIndexFromTextureClass(String TextureClass) throws Exception {
    TextureClass = TextureClass.toLowerCase();
    int TextureColorIndex = -1;
    for (int i = 0; i < TheTextureColors.length && TextureColorIndex == -1; i++) {
      String Target = TheTextureColors[i].Textures[0];
      Target = Target.toLowerCase();
      if (TextureClass.equals(Target)) {
        TextureColorIndex = i;
      }
    }
    if (TextureColorIndex != -1) {
      TheTextureColors[TextureColorIndex].Used = true;
      return TextureColorIndex;
    } else {
      throw new Exception("Sorry, texture class " + TextureClass + " was not found");
    }
  }

  /**
   * This lookup is the same as the texture lookup, but it matches against the first geology label
   * (the lowercased soil type code).
   */
  private int GetTextureColorIndexFromGeologyOriginalLabel(String GeologyOriginalLabel) throws Exception {
    GeologyOriginalLabel = GeologyOriginalLabel.toLowerCase();
    int TextureColorIndex = -1;
    for (int i = 0; i < TheTextureColors.length && TextureColorIndex == -1; i++) {
      String Target = TheTextureColors[i].GeologyOriginalLabels[0];
      Target = Target.toLowerCase();
      if (GeologyOriginalLabel.equals(Target)) {
        TextureColorIndex = i;
      }
    }
    if (TextureColorIndex != -1) {
      TheTextureColors[TextureColorIndex].Used = true;
      return TextureColorIndex;
    } else {
      throw new Exception("Sorry, Geology Original Label " + GeologyOriginalLabel + " was not found");
    }
  }

  private Color GetTextureColorFromTextureClass(String TextureClass) throws Exception {
    Color Result = null;
    int Index = GetTextureColorIndexFromTextureClass(TextureClass);
    if (Index != -1) {
      Result = TheTextureColors[Index].TheColor;
    }
    return Result;
  }

  private Color GetTextureColorFromGeologyOriginalLabel(String GeologyOriginalLabel) throws Exception {
    Color Result = null;
    int Index = GetTextureColorIndexFromGeologyOriginalLabel(GeologyOriginalLabel);
    if (Index != -1) {
      Result = TheTextureColors[Index].TheColor;
    }
    return Result;
  }

  /**
   * All Used flags are reset first so that colors from map units or components no longer shown
   * drop out. The depth maximum and the component count are rebuilt from zero in the same pass.
   */
  private void UpdateUsedTextureColors() throws Exception {
    // Purpose: update which texture colors are used, and the max horizon depth and number of components used among shown map units

    if (TheProcess != null) {
      // Set all to not used
      for (int i = 0; i < TheTextureColors.length; i++) {
        TheTextureColors[i].Used = false;
      }

      NumComponentUsed = 0;
      MaxHorizonDepthInMeters = 0;

      double HideComponentPercent = TheProcess.GetHideComponentPercent();

      // get the loop limits
      int StartIndex = 0;
      // A selection of -1 means every map unit is processed, and any other value means only that
      // one unit.
      int EndIndex = NumMapUnits - 1;
      if (SelectedMapUnitIndex != -1) {
        // just display this map unit
        StartIndex = SelectedMapUnitIndex;
        EndIndex = SelectedMapUnitIndex;
      }

      // check which classes are in the map units being drawn
      if (TheMapUnits != null) {
        for (int MapIndex = StartIndex; MapIndex <= EndIndex; MapIndex++) {
          STSSUROSoilLayers.MapUnit TheMapUnit = TheMapUnits[MapIndex];

          for (int ComponentIndex = 0; ComponentIndex < TheMapUnit.NumComponents; ComponentIndex++) {
            STSSUROSoilLayers.Component TheComponent = TheMapUnit.TheComponents[ComponentIndex];

            // The comparison is strict, so a component whose percent equals the threshold is
            // hidden. The same rule is applied in paint and mousePressed so that counts, drawing
            // and clicks agree.
            if (TheComponent.Percent > HideComponentPercent) {
              NumComponentUsed++;

              // get the horizon within the component
              STSSUROSoilLayers.Horizon[] Horizons = TheComponent.Horizons;
              for (int HorizonIndex = 0; HorizonIndex < TheComponent.NumHorizons; HorizonIndex++) {
                // check the soil texture
                String TextureClass = Horizons[HorizonIndex].GetTextureClass();
                if (TextureClass != null && !TextureClass.equals("")) {
                  int TextureColorIndex = GetTextureColorIndexFromTextureClass(TextureClass);
                  if (TextureColorIndex != -1) {
                    TheTextureColors[TextureColorIndex].Used = true;
                  }
                }

                // see if this is the max horizon depth
                double BottomDepthInMeters = Horizons[HorizonIndex].GetBottomDepthInMeters();
                // A bottom depth of -1 means the depth is unknown and is left out of the maximum.
                if (BottomDepthInMeters != -1 && BottomDepthInMeters > MaxHorizonDepthInMeters) {
                  MaxHorizonDepthInMeters = BottomDepthInMeters;
                }
              }
            }
          }

          // A map unit's geology label marks its color as used even when none of its horizons show
          // it.
          if (TheMapUnit.GeologyOriginalLabel != null) {
            // see if this is used now
            int TextureColorIndex = GetTextureColorIndexFromGeologyOriginalLabel(TheMapUnit.GeologyOriginalLabel);
            if (TextureColorIndex != -1) {
              TheTextureColors[TextureColorIndex].Used = true;
            }
          }
        }
      }
    }
  }

  public Texture_Colors[] GetTextureColors() {
    return TheTextureColors;
  }

  public int GetNumUsedTextureColors() {
    // Purpose: add up and return the number of used colors
    int NumUsedTextureColors = 0;
    for (int i = 0; i < TheTextureColors.length; i++) {
      if (TheTextureColors[i].Used) {
        NumUsedTextureColors++;
      }
    }
    return NumUsedTextureColors;
  }

  public void SetPosition(int BandIndex, int Index, double NewX, double NewY) throws Exception {
  }

  public STSSURGOMapUnitPanel() {
    // constructor
    try {
      // Any failure while loading the pattern or the soil types is only reported, and the panel is
      // still constructed with its listeners.
      String TheFilePath = STApp.GetUserSettingPath("Patterns");
      TheFilePath = TheFilePath + "//SmallCheckerboard.PNG";

      // get the texture names from soil types
      STProject TheProject = STApp.GetProject();
      STSoilTypes TheSoilTypes = TheProject.GetSoilTypes();
      STSoilType[] TheSoilTypeArray = TheSoilTypes.GetSoilTypes();
      TheTextureColors = new Texture_Colors[TheSoilTypeArray.length];
      for (int i = 0; i < TheTextureColors.length; i++) {
        Color TheColor = TheSoilTypeArray[i].GetColor();
        String TheName = TheSoilTypeArray[i].GetName();
        TheName = TheName.toLowerCase();
        String TheCode = TheSoilTypeArray[i].GetCode();
        TheCode = TheCode.toLowerCase();

        // Names and codes are stored lowercased in single-element arrays. The lookups compare only
        // element 0.
        TheTextureColors[i] = new Texture_Colors(new String[]{TheName}, new String[]{TheCode}, TheColor);
      }

      TheImage = ImageIO.read(new File(TheFilePath));

    } catch (Exception e) {
      STReport.Error(e);
    }

    // Setting some event handlers.
    this.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent TheEvent) {
        // Purpose: select a map unit, or start dragging of a point
        // called from mouse click

        double HideComponentPercent = TheProcess.GetHideComponentPercent();

        try {
          int PixelX = TheEvent.getX();
          int PixelY = TheEvent.getY();

          // get the loop limits
          int StartIndex = 0;
          int EndIndex = NumMapUnits - 1;
          if (SelectedMapUnitIndex != -1) {
            // just display this map unit
            StartIndex = SelectedMapUnitIndex;
            EndIndex = SelectedMapUnitIndex;
          }

          // Determine the point that the mouse click is in
          STSSUROSoilLayers.MapUnit SelectedMapUnit = null;
          STSSUROSoilLayers.Component SelectedComponent = null;
          STSSUROSoilLayers.Horizon SelectedHorizon = null;
          for (int MapIndex = StartIndex; MapIndex <= EndIndex && SelectedMapUnit == null; MapIndex++) {
            STSSUROSoilLayers.MapUnit TheMapUnit = TheMapUnits[MapIndex];

            // check if pixel X is left of the next map unit
            double RightPixelX = -1;
            // The clicked map unit is the first one whose right neighbour starts to the right of
            // the click. The last shown unit has no shown neighbour, so it takes every click
            // further right.
            if (MapIndex < EndIndex) {
              RightPixelX = TheMapUnits[MapIndex + 1].LeftPixelX;
            }
            if (RightPixelX == -1 || PixelX < RightPixelX) {
              // see if the click was in the component
              SelectedMapUnit = TheMapUnit;

              // Stop at the first component whose column contains the click. The horizon test
              // still runs for every shown component visited before that, because a horizon
              // rectangle is checked on its own.
              for (int ComponentIndex = 0; ComponentIndex < TheMapUnit.NumComponents && SelectedComponent == null; ComponentIndex++) {
                STSSUROSoilLayers.Component TheComponent = TheMapUnit.TheComponents[ComponentIndex];
                if (TheComponent.Percent > HideComponentPercent) {

                  // get the horizon within the component
                  STSSUROSoilLayers.Horizon[] Horizons = TheComponent.Horizons;

                  // see if the click was in the component column
                  double ComponentLeftPixelX = TheComponent.LeftColumnX;
                  double ComponentRightPixelX = TheComponent.LeftColumnX + TheComponent.ColumnWidth;
                  if (PixelX >= ComponentLeftPixelX && PixelX <= ComponentRightPixelX) {
                    // click was in the component. See if it was also in a horizon
                    SelectedComponent = TheComponent;
                  }

                  // see if the click was in the horizon
                  for (int HorizonIndex = 0; HorizonIndex < TheComponent.NumHorizons && SelectedHorizon == null; HorizonIndex++) {
                    STSSUROSoilLayers.Horizon TheHorizon = Horizons[HorizonIndex];

                    // Only horizons drawn with a color in the last paint have a rectangle, so
                    // unpainted horizons cannot be picked.
                    if (TheHorizon.DrawnRect != null) {
                      // see if the PX,PY are in this rectangle
                      double Left = TheHorizon.DrawnRect.getX();
                      double Right = Left + TheHorizon.DrawnRect.getWidth();
                      double Top = TheHorizon.DrawnRect.getY();
                      double Bottom = Top + TheHorizon.DrawnRect.getHeight();

                      if (PixelX >= Left && PixelX <= Right && PixelY >= Top && PixelY <= Bottom) {
                        SelectedHorizon = TheHorizon;
                      }
                    }
                  }
                }
              }
            }
          }

          if (SelectedMapUnit != null) {
            // the click was in a map unit. Highlight it in the scene
            HighlightInScene(SelectedMapUnit);

            // popup a dialog with the details
            STSSURGOInfoDialog TheDialog = new STSSURGOInfoDialog(null, false);
            TheDialog.SetHorizon(TheProcess, SelectedMapUnit, SelectedComponent, SelectedHorizon);
            TheDialog.setVisible(true);
          }

          // A right click never starts a drag.
          if (SelectedIndex != -1 && TheEvent.getButton() != MouseEvent.BUTTON3) {
            // user clicked on a point that was previously selected. Start dragging.
            DraggingIndex = SelectedIndex;
          }
        } catch (Exception e) {
          STReport.Error(e);
        }
      }

      // Any release ends a drag, even if none was in progress.
      public void mouseReleased(MouseEvent evt) {

        // stop dragging
        DraggingIndex = -1;

        repaint();
      }
    });

    this.addMouseMotionListener(new MouseMotionAdapter() {
      // this is to drag the selected point
      public void mouseDragged(MouseEvent evt) {
        // if a point is being dragged, reset its position based on where it was dragged to.
        try {
          if (DraggingIndex != -1) {
            int Width = getWidth() - HANDLE_WIDTH;
            int Height = getHeight() - HANDLE_WIDTH;

            // Convert the mouse position to a 0 to 1 range inside the handle margins, with y
            // measured from the bottom. For example, in a 208 pixel wide panel, x = 104 gives (104
            // - 4) / 200 = 0.5.
            double NewX = (double) (evt.getX() - HANDLE_WIDTH / 2) / Width;
            double NewY = (double) (getHeight() - evt.getY() - HANDLE_WIDTH / 2) / Height; // y increases from top down

            SetPosition(0, DraggingIndex, NewX, NewY);
          }
        } catch (Exception e) {
          STReport.Error(e);
        }
      }
    });
  }

  public void paint(Graphics TheGraphics) {
    // Purpose: paint the map unit columns and depth lines

    super.paint(TheGraphics);

    try {
      if (TheProcess != null) {
        Graphics2D TheGraphics2D = (Graphics2D) TheGraphics;

        double HideComponentPercent = TheProcess.GetHideComponentPercent();

        // make space for the box
        int Width = getWidth() - 2 * GRAPH_PAD;
        int Height = getHeight() - 2 * GRAPH_PAD;

        // This is the same Graphics object as TheGraphics2D. The antialiasing hint applies to
        // everything drawn after it.
        Graphics2D TheGraphics2 = (Graphics2D) TheGraphics;
        TheGraphics2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // fill in the background white
        TheGraphics.setColor(Color.WHITE);
        TheGraphics.fillRect(0, 0, getWidth(), getHeight());

        // draw the rectangle border
        TheGraphics.setColor(BorderColor);
        TheGraphics.drawRect(0, 0, getWidth(), getHeight());

        // draw the columns
        // each column contains one map unit component
        int WidthPerComponent = NumComponentUsed > 0 ? Width / NumComponentUsed : Width;
        int XOffset = 10;
        int YOffset = 30;
        int ColumnSpacing = 10;
        int ColumnWidth = WidthPerComponent - ColumnSpacing;
        int YFactor = 300; // scaling factor for horizonn depths
        int ColumnIndex = 0;

        // get the loop limits
        int StartIndex = 0;
        int EndIndex = NumMapUnits - 1;
        if (SelectedMapUnitIndex != -1) {
          // just display this map unit
          StartIndex = SelectedMapUnitIndex;
          EndIndex = SelectedMapUnitIndex;
        }

        // draw the map units. X loop.
        for (int MapIndex = StartIndex; MapIndex <= EndIndex; MapIndex++) {
          if (MapIndex == EndIndex) {
            int i = 12;
          }
          STSSUROSoilLayers.MapUnit TheMapUnit = TheMapUnits[MapIndex];
          String MapUnitKey = TheMapUnit.MapUnitKey;
          Color BedrockColor = null;
          if (TheMapUnit.GeologyOriginalLabel != null) {
            BedrockColor = GetTextureColorFromGeologyOriginalLabel(TheMapUnit.GeologyOriginalLabel);
          }

          // ColumnIndex counts shown components, not map units, so each map unit starts right
          // after the previous unit's last column. For example, with ColumnIndex 2 and a 98 pixel
          // step, x is 10 + 2*98 = 206.
          int PixelX = XOffset + ColumnIndex * (ColumnWidth + ColumnSpacing);

          // draw the map unit key
          if (TheMapUnit.GeologyOriginalLabel != null) {
            MapUnitKey += " " + TheMapUnit.GeologyOriginalLabel;
          }
          TheGraphics.drawString(MapUnitKey, PixelX, YOffset - 18);

          // record the left edge of the map unit to see if the mouse clicks it
          PixelX = XOffset + ColumnIndex * (ColumnWidth + ColumnSpacing);
          // YFactor is 300 pixels per meter below YOffset. For example, a 0.5 m depth is drawn at
          // 30 + 150 = 180.
          int YHeight = YOffset + STBase.Round(MaxHorizonDepthInMeters * YFactor);  // draw a vertical line from the left
          // The left edge is stored on the map unit and read by mousePressed to find which unit
          // was clicked. Clicks therefore use the positions from the most recent paint.
          TheMapUnit.LeftPixelX = PixelX - ColumnSpacing / 2;

          // draw a line at the left of the column and down to the depth of greatest map unit depth
          TheGraphics.drawLine(PixelX - ColumnSpacing / 2, 0, PixelX - ColumnSpacing / 2, YHeight);

          // draw each shown component
          for (int ComponentIndex = 0; ComponentIndex < TheMapUnit.NumComponents; ComponentIndex++) {
            STSSUROSoilLayers.Component TheComponent = TheMapUnit.TheComponents[ComponentIndex];

            // draw the horizons for this component
            double Percent = TheComponent.Percent;

            if (Percent > HideComponentPercent) {
              // show only if above the threshold set by slider

              int LastYMax = YOffset;

              PixelX = XOffset + ColumnIndex * (ColumnWidth + ColumnSpacing);

              // record values in case a mouse click is on a horizon
              TheComponent.LeftColumnX = PixelX;
              TheComponent.ColumnWidth = ColumnWidth;

              // draw the map unit component Percent
              TheGraphics.drawString(Integer.toString(STBase.Floor(Percent)), PixelX, YOffset - 4);

              // get the horizons within the component
              STSSUROSoilLayers.Horizon[] Horizons = TheComponent.Horizons;
              for (int HorizonIndex = 0; HorizonIndex < TheComponent.NumHorizons; HorizonIndex++) {
                // draw the horizon

                // get the texture class to see what color it is
                STSSUROSoilLayers.Horizon TheHorizon = Horizons[HorizonIndex];
                String TextureClass = TheHorizon.GetTextureClass();

                double TopDepthInMeters = TheHorizon.GetTopDepthInMeters();
                double BottomDepthInMeters = TheHorizon.GetBottomDepthInMeters();
                double FragmentVolumeProportion = TheHorizon.GetFragmentVolumeProportion();
                // A negative top depth or a non-positive bottom depth marks the horizon as lacking
                // depths, and it is not drawn.
                if (TopDepthInMeters >= 0 && BottomDepthInMeters > 0) {

                  int PixelY1 = YOffset + STBase.Round(TopDepthInMeters * YFactor);
                  int PixelY2 = YOffset + STBase.Round(BottomDepthInMeters * YFactor);
                  LastYMax = PixelY2;

                  // draw a rectangle for the horizon texture class, and possibly the % fragments in it
                  TheHorizon.DrawnRect = null;

                  Color TextureColor = null;
                  if (TextureClass != null) {
                    if (!TextureClass.equals("")) {
                      // see if the TextureClass is bedrock and we have a texture color so draw with that color
                      if (BedrockColor != null && TextureClass.equals("bedrock")) {
                        TextureColor = BedrockColor;
                      } else {
                        TextureColor = GetTextureColorFromTextureClass(TextureClass);
                      }
                    }
                  }

                  if (TextureColor != null) {
                    TheHorizon.DrawnRect = new Rectangle(PixelX, PixelY1, ColumnWidth, PixelY2 - PixelY1);
                    DrawRectangle(TheGraphics, PixelX, PixelY1, ColumnWidth, PixelY2 - PixelY1, TextureColor);

                    // draw the bedrock inside of the texture column 
                    int FragmentRockWidth = STBase.Floor(FragmentVolumeProportion * ColumnWidth);
                    int SoilWidth = ColumnWidth - FragmentRockWidth;
                    if (FragmentRockWidth > 0) {
                      DrawRectangle(TheGraphics2D, PixelX + SoilWidth, PixelY1, FragmentRockWidth, PixelY2 - PixelY1, BedrockColor);
                    }
                  }
                }
              }

              // draw a rectangle with the bedrock to the bottom of the column
              Color TextureColor = GetTextureColorFromTextureClass("bedrock");
              if (TheMapUnit.GeologyOriginalLabel != null) {
                TextureColor = GetTextureColorFromGeologyOriginalLabel(TheMapUnit.GeologyOriginalLabel);
              }

              // The last entry of the depth array is taken as the deepest depth.
              double BottomDepthInMeters = BottomDepthsInMeters[NumDepths - 1];
              int BottomY = YOffset + STBase.Round(BottomDepthInMeters * YFactor);
              DrawRectangle(TheGraphics, PixelX, LastYMax, ColumnWidth, BottomY - LastYMax, TextureColor);

              ColumnIndex++;
            }

          }
        }

        // draw the depth lines
        for (int i = 0; i < NumDepths; i++) {

          double BottomDepth = BottomDepthsInMeters[i];

          TheGraphics.setColor(Color.BLACK);
          int PixelY2 = YOffset + STBase.Round(BottomDepth * YFactor);
          // The old stroke is restored so the 2 pixel width affects only the depth lines.
          Stroke OldStroke = TheGraphics2.getStroke();
          TheGraphics2.setStroke(new BasicStroke(2.0f));
          TheGraphics.drawLine(0, PixelY2, Width, PixelY2);
          TheGraphics2.setStroke(OldStroke);
        }

      }
    } catch (Exception e) {
      String x = e.getMessage();
      STReport.Error(e);
    }
  }

  /**
   * This sets the Used flags and the component count that paint depends on, so it has to be called
   * before the first paint with this process.
   */
  public void SetProcess(STSSUROSoilLayers New) throws Exception {
    // Purpose: set the process
    TheProcess = New;
    TheMapUnits = TheProcess.GetMapUnits();
    NumMapUnits = TheProcess.GetNumMapUnits();
    UpdateUsedTextureColors();
  }

  /**
   * Pass -1 to show every map unit again. The Used flags and the column count are recomputed for
   * the new range.
   */
  public void SetSelectedMapUnitIndex(int New) throws Exception {
    SelectedMapUnitIndex = New;
    UpdateUsedTextureColors();
    repaint();
  }

  /**
   * The panel keeps the given array and does not copy it. Only the first NewNumDepths entries are
   * drawn.
   */
  public void DepthsChanged(double[] NewBottomDepths, int NewNumDepths) {
    BottomDepthsInMeters = NewBottomDepths;
    NumDepths = NewNumDepths;
    if (SelectedMapUnitIndex != -1) {
      int i = 12;
    }
    repaint();
  }

  public void SetBorderColor(Color New) {
    BorderColor = New;
  }

  public void SetName(String New) {
    Name = New;
  }

  /**
   * Recompute which components pass the new threshold before repainting, because column widths
   * depend on that count.
   */
  public void HideComponentsBelowChanged() throws Exception {
    UpdateUsedTextureColors();
    repaint();
  }
}
