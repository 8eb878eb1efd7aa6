/*
 * Appends a rows-by-columns grid of regular polygons, squares or octagons, as new features of an
 * existing polygon region layer. While the user types, the settings panel keeps the row count,
 * column count, cell width and grid bounds in step with each other. GetSettingsFromUI then copies
 * these values into the instance fields that Process_AddPolygons reads. Process checks that the
 * single input is a region layer holding polygons before it fills anything. The same fields are
 * saved and restored through the JSON writer and reader and through the property set, so a saved
 * transform can be rerun without opening the dialog.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.App.STKeyListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.event.KeyEvent;

/**
 * Adds a grid of regular polygons to a region layer within the given bounds.
 */
@STScriptingClass
public class STAddPolygons extends STTransformVector
{
   /**
    * Enumerates different options within Types.
    */
   public static enum TYPE
   {
      /**
       * Each constant holds the vertex count and start angle passed to
       * STPolyUtil.GetRegularPolygon; the start angle is half of 360 divided by the count (45 =
       * 90/2, 22.5 = 45/2).
       */
      Squares(4, 45.0),
      Octagons(8, 22.5);

      private int    NumPoints   = 0;
      private double StartAngle  = 0.0;

      private TYPE(int NewNumPoints, double NewStartAngle)
      {
         NumPoints     = NewNumPoints;
         StartAngle    = NewStartAngle;
      }

      int    GetNumPoints()    { return (NumPoints); }
      double GetStartAngle()   { return (StartAngle); }
   }

   /**
    * Shape of every polygon in the grid; the default is squares.
    */
   private STAddPolygons.TYPE TheType       = STAddPolygons.TYPE.Squares;
   /**
    * Must be set from the settings panel or read back from saved settings before Process runs,
    * because Process_AddPolygons reads it directly.
    */
   private STBounds           TheBounds     = null;
   /**
    * Grid size; NumRows * NumColumns is the number of features added.
    */
   private int                NumRows       = 10;
   private int                NumColumns    = 10;
   /**
    * Size passed to the polygon builder for every cell; the panel also uses it as the per-cell
    * step when it resizes the bounds.
    */
   private double             CellRefWidth  = 10;

   private static String      ToDos[]       = { "Add support for topology layers" };

   private class MySettingsPanel extends STControlPanel
   {
      private STInputControl     TheInputBox       = null;
      private STTextFieldControl NumRowsControl    = null;
      private STTextFieldControl NumColumnsControl = null;
      private STTextFieldControl CellRefWidthControl = null;
      private STTextFieldControl CellRefHeightControl = null;
      private STComboBoxControl  TypeComboBox      = null;
      private STBoundsControl    TheBoundsControl  = null;

      // Guards against the listeners reacting to each other's updates
      private int NumBlocks = 0;

      public void SetSettingsToUI() throws Exception
      {
        TheInputBox  = AddInputControl("Input:", 0);
        TypeComboBox       = AddComboBoxControl("Type:",       STAddPolygons.TYPE.values(), 0);
        NumRowsControl     = AddTextFieldControl("Number of Rows:",       NumRows);
        // The key listeners recompute the bounds from the edited value, so the bounds control
        // follows changes to rows, columns and cell width.
        NumRowsControl.AddKeyListener(new STKeyListener() {
          public void KeyReleased(KeyEvent e) throws Exception
          {
            if(NumBlocks==0) {
              NumBlocks++;
              NumRows = NumRowsControl.GetInt();
              STBounds TheBounds = TheBoundsControl.GetRefBounds();
              // The height is set negative, one cell width per row, so rows run downward from the
              // top edge; with a cell width of 10 and 10 rows, the height becomes -100.
              TheBounds.SetHeight(-CellRefWidth * NumRows);
              TheBoundsControl.SetRefBounds(TheBounds);
              NumBlocks--;
            }
          }
        });
        NumColumnsControl  = AddTextFieldControl("Number of Columns:",    NumColumns);
        NumColumnsControl.AddKeyListener(new STKeyListener() {
          public void KeyReleased(KeyEvent e) throws Exception
          {
            if(NumBlocks==0) {
              NumBlocks++;
              NumColumns = NumColumnsControl.GetInt();
              STBounds TheBounds = TheBoundsControl.GetRefBounds();
              // The width grows to the right by one cell width per column: 10 columns of width 10
              // give a width of 100.
              TheBounds.SetWidth(CellRefWidth * NumColumns);
              TheBoundsControl.SetRefBounds(TheBounds);
              NumBlocks--;
            }
          }
        });
        CellRefWidthControl= AddTextFieldControl("Cell Width:",      CellRefWidth, "Reference Units");
        CellRefWidthControl.AddKeyListener(new STKeyListener() {
          public void KeyReleased(KeyEvent e) throws Exception
          {
            if(NumBlocks==0) {
              NumBlocks++;
            CellRefWidth = CellRefWidthControl.GetDouble();
            STBounds TheBounds = TheBoundsControl.GetRefBounds();
            // A change to the cell width resizes both directions at once, using the current row
            // and column counts.
            TheBounds.SetHeight(-CellRefWidth*NumRows);
            TheBounds.SetWidth(CellRefWidth * NumColumns);
            TheBoundsControl.SetRefBounds(TheBounds);
            NumBlocks--;
            }
          }
        });
        // Created after the listeners that use it; they only read it when a key is released, and
        // by then it is set.
        TheBoundsControl   = AddBoundsControl("Bounds:",                     TheBounds, true, true, true);

        UpdateBounds();
      }

      public void GetSettingsFromUI() throws Exception
      {
        // Tell the command base product about the change
        //
        SetInput(0, TheInputBox);

        TheType       = (STAddPolygons.TYPE)TypeComboBox.GetSelectedItem();
        NumRows       = NumRowsControl.GetInt();
        NumColumns    = NumColumnsControl.GetInt();
        CellRefWidth  = CellRefWidthControl.GetDouble();
        // Read last, because the key listeners above may have reshaped the bounds.
        TheBounds     = TheBoundsControl.GetRefBounds();
      }
   }

   /**
    * Implements the transformation provided by this product.
    */
   private void Process_AddPolygons(STLayerRegions TheInputLayer)
      throws Exception
   {
      // Existing features keep their indices, and the new polygons fill slots starting at this
      // count.
      int    NumFeatures   = TheInputLayer.GetNumFeatures();

      StartProgress("Adding Polygons", "");

      try
      {
         // The layer is grown once to hold all the new features before any region is filled, so
         // GetRegion can address each new slot.
         TheInputLayer.SetNumFeatures(NumFeatures + (NumRows * NumColumns));

         // The cell steps come from the bounds, not from CellRefWidth: bounds 100 wide split into
         // 10 columns give a step of 10. With zero rows or columns the division is not finite, but
         // the loops then run zero times and nothing is added.
         double ColumnRefWidth   = TheBounds.GetWidth()  / (double)NumColumns;
         double RowRefHeight     = TheBounds.GetHeight() / (double)NumRows;

         for(int Row = 0; Row < NumRows; Row++)
         {
            UpdateProgress("Adding row " + (Row + 1) + " of " + NumRows + " features", 0, NumFeatures, Row);

            for(int Column = 0; Column < NumColumns; Column++)
            {
               // Column 0 is centered exactly on XMin, and column c on XMin plus c steps.
               double CenterX = TheBounds.GetXMin() + (Column * ColumnRefWidth);
               // Rows step from the top edge; when the bounds height is negative, as the panel
               // sets it, RowRefHeight is negative and each row sits lower, for example row 3 at
               // YMax - 30 for a step of -10.
               double CenterY = TheBounds.GetYMax() + (Row    * RowRefHeight);

               double RegionXs[][] = STPolyUtil.GetRegularPolygon(TheType.GetNumPoints(), CellRefWidth, CenterX, CenterY, TheType.GetStartAngle());

               // Each new feature's region becomes a polygon element built from the vertex arrays,
               // matching the ELEMENTS type that Process requires of the layer.
               STRegion TheRegion = TheInputLayer.GetRegion(NumFeatures);

               TheRegion.SetType(STRegion.TYPE.ELEMENTS);
               TheRegion.SetRegion(RegionXs);

               NumFeatures++;
            }
         }
      }
      catch(Exception TheException)
      {
         throw TheException;
      }
      finally
      {
         // EndProgress runs on both success and failure; the catch only rethrows.
         EndProgress();
      }
   }

  /**
   * @see STBase#WriteProperties
     */
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);

    TheWriter.OpenObject("STAddPolygons");

    // Written in a child object named after the class; ReadProperties reads the same keys back.
    TheWriter.Write("TheType", TheType);
    TheWriter.Write("NumRows", NumRows);
    TheWriter.Write("NumColumns", NumColumns);
    TheWriter.Write("CellRefWidth", CellRefWidth);
    TheWriter.WriteObject("TheBounds", TheBounds);

    TheWriter.CloseObject();
  }

  /**
   * @see STBase#ReadProperties
     */
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);

    STJSONReaderNode    MyNode = ParentNode.GetChildNode("STAddPolygons");
    if(MyNode!=null)
      {
      // A missing child node leaves every field as it is; when the node is present, the current
      // values serve as fallbacks for missing keys.
      TheType = (STAddPolygons.TYPE)MyNode.Get("TheType", TheType);
      NumRows = MyNode.Get("NumRows", NumRows);
      NumColumns = MyNode.Get("NumColumns", NumColumns);
      CellRefWidth = MyNode.Get("CellRefWidth", CellRefWidth);
      TheBounds = (STBounds)MyNode.GetObject("TheBounds", TheBounds);
      }
  }

  /**
   * @see STBase#GetProperties
     */
  public void GetProperties(STProperties TheSettings) throws Exception
  {
    super.GetProperties(TheSettings);

    TheSettings.Add(STAddPolygons.class, "TheType", TheType);
    TheSettings.Add(STAddPolygons.class, "NumRows", NumRows);
    TheSettings.Add(STAddPolygons.class, "NumColumns", NumColumns);
    TheSettings.Add(STAddPolygons.class, "CellRefWidth", CellRefWidth);
    // Bounds are stored only once they exist, so a transform that was never configured saves no
    // bounds entry.
    if(TheBounds != null) TheSettings.Add(STAddPolygons.class, "TheBounds", TheBounds);
  }

  /**
   * @see STBase#SetProperties
     */
  public void SetProperties(STProperties TheSettings) throws Exception
  {
    super.SetProperties(TheSettings);

    TheType = (STAddPolygons.TYPE)TheSettings.Get(STAddPolygons.class, "TheType", TheType);
    NumRows = TheSettings.Get(STAddPolygons.class, "NumRows", NumRows);
    NumColumns = TheSettings.Get(STAddPolygons.class, "NumColumns", NumColumns);
    CellRefWidth = TheSettings.Get(STAddPolygons.class, "CellRefWidth", CellRefWidth);
    // The current bounds are kept when the property set has none.
    TheBounds = TheSettings.Get(STAddPolygons.class, "TheBounds", TheBounds);
  }

   /**
    * @see STBase#GetPhase
    */
   public STBase.PHASE GetPhase()
   {
      return STBase.PHASE.RELEASED;
   }

   
    public void AddSettingsPanels(STSettingsDialog TheDialog)
       throws Exception
       {
       // Super gets called first.
       //
       super.AddSettingsPanels(TheDialog);
       
       // Add Settings panel
       //
         TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
       }

   /**
    * @see STBase#GetNumInputs
    */
   public int GetNumInputs()
   {
      return (1);
   }

   /**
    * @see STBase#GetInputClasses
    */
   public Class<?>[] GetInputClasses(int Index) throws Exception
      {
      return new Class<?>[] { STLayerRegions.class};
      }

   /**
    * @see STBase#GetNumOutputs
    */
   public int GetNumOutputs()
   {
      // No outputs are declared because the new polygons go straight into the input layer.
      return (0);
   }

   /**
    * @see STTransformVector#Process
    */
   public void Process() throws Exception
      {
      STLayerVectors TheLayer = (STLayerVectors)GetInput(0);
      if(TheLayer instanceof STLayerRegions)
        {
        STLayerRegions TheRegionLayer = (STLayerRegions)TheLayer;
        STRegion.TYPE TheRegionType = TheRegionLayer.GetRegionType();
        // Polygons are added only to layers whose regions are of the ELEMENTS type; any other
        // region type ends processing with an exception.
        if(TheRegionType!= STRegion.TYPE.ELEMENTS) throw new Exception("Sorry, we can only add regular polygons to region layers that contain polygons");
        Process_AddPolygons((STLayerRegions)TheLayer);
        }
      else throw new Exception("Sorry, add points does not support these layers yet");
      }
      
    /**
    * @see STTransformVector#GetMenuItemText
    */
   public String GetMenuItemText()
   {
      return ("Add Regular Polygons...");
   }

   /**
    * Returns the type for the current transform.  See the constants for this class
    * for details about what options are available.
    * @return  TheType(enum,null)
    * @schDoc|gGetType.png
    * @see #SetType
    * @schSeeAlso ST_CATEGORY_Polygons_AddRegularPolygons|Introduction and Scripting Help
    */
   public TYPE GetType()
      {
      return (TheType);
      }

   /**
    * Set the type for the current transform.  See the constants for this class
    * for details about what options are available
    * @param NewType(enum,null)
    * @schDoc|sSetType.png
    * @see #GetType
    * @schSeeAlso ST_CATEGORY_Polygons_AddRegularPolygons
    */
   public void SetType(TYPE NewType)
      {
         TheType = NewType;
      }
   

}
