package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemStylePanel;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STGeometryUtil;

import java.awt.Color;

/**
 * A north arrow consisting of cardinal direction labels (N, NE, E, ...) placed around a circle.
 */
public class STNorthArrowCardinalDirection extends STNorthArrowItem {

   /**
    * Cardinal directions types.
    */
   public enum TYPE {
      /**
       * IndexInc steps through the 16 entries of CardinalStrings, and DegreeInc is the matching
       * geographic step. For EIGHT, the index goes 0, 2, 4 (N, NE, E) while the angle goes 0, 45,
       * 90. For NORTH_ONLY both steps are zero, and its single pass draws only N.
       */
      NORTH_ONLY("North Only", 1, 0, 0), FOUR("Four", 4, 4, 90), EIGHT("Eight", 8, 2, 45), SIXTEEN("Sixteen", 16, 1,
            22.5);

      /**
       * Type name to show.
       */
      String Name;

      /**
       * Number of directions to show.
       */
      int Number;

      /**
       * Index increment.
       */
      int IndexInc;

      /**
       * Number of degrees to increment.
       */
      double DegreeInc;

      /**
       * Constructor.
       * 
       * @param NewName Name to show.
       * @param NewNumber Number of directions to show.
       * @param NewIndexInc Index increment.
       * @param NewDegreeInc Degree increment.
       */
      TYPE(String NewName, int NewNumber, int NewIndexInc, double NewDegreeInc) {
         Name = NewName;
         Number = NewNumber;
         IndexInc = NewIndexInc;
         DegreeInc = NewDegreeInc;
      }

   }

   /**
    * Cardinal direction strings to use.
    */
   private final String CardinalStrings[] = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW",
         "WSW", "W", "WNW", "NW", "NNW" };

   /**
    * Which types of directions to display.
    */
   private TYPE TheType = TYPE.FOUR;

   /**
    * Radius when centered on a 1X1 Reference rectangle.
    */
   private double Radius = .45d;

   /**
    * True if text should be be rotated to match the direction.
    */
   private boolean RotateText = true;

   /**
    * Settings panel for the radii.
    */
   private class MySettingsPanel extends STControlPanel {

      private STTextFieldControl RadiusControl = null;

      private STCheckBoxControl RotateTextControl = null;

      private STComboBoxControl TheTypeControl = null;

      @Override
      public void SetSettingsToUI() throws Exception {
         RadiusControl = AddTextFieldControl("Radius:", Radius);
         RotateTextControl = AddCheckBoxControl("Rotate Text", RotateText);
         TheTypeControl = AddComboBoxControl("Type", TYPE.values(), TheType);
         UpdateBounds();
      }

      @Override
      public void GetSettingsFromUI() throws Exception {
         SetRadius(RadiusControl.GetDouble());
         RotateText = RotateTextControl.GetSelected();
         TheType = (TYPE) TheTypeControl.GetSelectedItem();
      }

   }

   /**
    * Return string description of the item.
    * 
    * @return String description of the item.
    */
   @Override
   public String toString() {
      return "Cardinal Direction";
   }

   /**
    * Write this object's properties.
    * 
    * @param TheWriter JSON writer to use.
    * @exception Exception Thrown if error.
    */
   @Override
   public void WriteProperties(STJSONWriter TheWriter) throws Exception {
      super.WriteProperties(TheWriter);
      TheWriter.OpenObject("STNorthArrowCardinalDirection");
      TheWriter.Write("Radius", Radius);
      TheWriter.Write("RotateText", RotateText);
      TheWriter.Write("TheType", TheType);
      TheWriter.CloseObject();
   }

   /**
    * Read this object's properties.
    * 
    * @param ParentNode JSON reader node for the parent.
    * @exception Exception Thrown if error.
    */
   @Override
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
      super.ReadProperties(ParentNode);
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STNorthArrowCardinalDirection");
      if (MyNode != null) {
         SetRadius(MyNode.Get("Radius", Radius));
         RotateText = MyNode.Get("RotateText", RotateText);
         // The stored value is cast back to TYPE, so it must come back as an enum constant rather
         // than as its name.
         TheType = (TYPE) MyNode.Get("TheType", TheType);
      }
   }

   /**
    * This routine writes out this item's settings. Only settings that are actually different from parent's are written
    * out. The loading routine should assume that it is starting with defaults
    * 
    * @param TheSettings Settings to get from.
    * @exception Exception Thrown if error.
    */
   @Override
   public void GetProperties(STProperties TheSettings) throws Exception {
      super.GetProperties(TheSettings);
      // TODO: If a property is its initializtion value, don't add it to TheSettings.
      if (Radius != 0) {
         TheSettings.Add(STNorthArrowCardinalDirection.class, "Radius", Radius);
      }
      if (RotateText != true) {
         TheSettings.Add(STNorthArrowCardinalDirection.class, "RotateText", RotateText);
      }
      if (TheType != TYPE.FOUR) {
         TheSettings.Add(STNorthArrowCardinalDirection.class, "TheType", TheType);
      }
   }

   /**
    * This routine reads in this item's settings. If they are not present, they will be set to defaults.
    * 
    * @param TheSettings Settings to set this object with.
    * @exception Exception Thrown if error.
    */
   @Override
   public void SetProperties(STProperties TheSettings) throws Exception {
      super.SetProperties(TheSettings);
      SetRadius(TheSettings.Get(STNorthArrowCardinalDirection.class, "Radius", Radius));
      RotateText = TheSettings.Get(STNorthArrowCardinalDirection.class, "RotateText", RotateText);
      TheType = (TYPE) TheSettings.Get(STNorthArrowCardinalDirection.class, "TheType", TheType);
   }

   /**
    * Add this object's settings panels to the dialog.
    * 
    * @param TheDialog Dialog to add to.
    */
   @Override
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
      // Unlike the other items, this one does not call the parent's AddSettingsPanels, so only
      // these two tabs appear.
      TheDialog.AddTabPanel("Drawing", new STItemStylePanel());
      TheDialog.AddTabPanel("Radii", new MySettingsPanel(), true);
   }

   /**
    * Paint this item.
    * 
    * @param TheView View used for drawing.
    * @param TheBounds Bounds to fit into.
    * @exception Exception Thrown if error.
    */
   @Override
   public void Paint(STView TheView, STBounds TheBounds) throws Exception {
      SetupStyle(TheView);
      // Assumes the parent is an STNorthArrow; any other parent fails this cast.
      final STNorthArrow TheNorthArrow = (STNorthArrow) GetParent();
      final double CenterX = TheBounds.GetCenterX();
      final double CenterY = TheBounds.GetCenterY();
      // The radius is negated, which flips the direction of the offsets below relative to the sign
      // of the bounds height; STNorthArrowCircle scales whatever radius it is given with no sign
      // change.
      final double ExtentRadius = -TheBounds.GetHeight() / 2;
      // Radius is a fraction of half the bounds height, so with a height of 2 and Radius .45 the
      // labels sit .45 units from the center.
      final double ScaledRadius = ExtentRadius * Radius;
      double GeoAngle = 0;
      int Index = 0;
      for (int i = 0; i < TheType.Number; i++) {
         // Each geographic angle goes through the parent's projection, so labels follow grid
         // convergence instead of a fixed screen angle.
         final double ProjectedAngle = TheNorthArrow.GetProjectedAngle(GeoAngle);
         final double OuterX = CenterX + STGeometryUtil.Sin(ProjectedAngle) * ScaledRadius;
         final double OuterY = CenterY + STGeometryUtil.Cos(ProjectedAngle) * ScaledRadius;
         final String Text = CardinalStrings[Index];
         double TextAngle = 0;
         if (RotateText == true) {
            TextAngle = ProjectedAngle;
         }
         TheView.PaintLabelWithRefCenter(OuterX, OuterY, Text, TextAngle);
         GeoAngle += TheType.DegreeInc;
         Index += TheType.IndexInc;
      }
      RestoreStyle(TheView);

   }

   /**
    * Constructor.
    */
   public STNorthArrowCardinalDirection() throws Exception {
      // The extent is a square of side twice Radius centred on the origin; SetRadius rebuilds it,
      // so assigning Radius directly leaves the extent stale.
      SetExtent(new STBounds(-Radius, Radius, Radius * 2, -Radius * 2));
      SetName("Cardinal Direction");
      // The font size .1 is in reference units, the same units as Radius.
      final STStyle TheStyle = new STStyle(false, Color.BLACK, false, Color.WHITE, true, .1d, true);
      TheStyle.SetPadding(.01d);
      TheStyle.SetFontColor(Color.BLACK);
      SetStyle(TheStyle);
   }

   /**
    * Set the radius.
    * 
    * @param NewRadius New radius to use.
    */
   public void SetRadius(double NewRadius) throws Exception {
      Radius = NewRadius;
      SetExtent(new STBounds(-Radius, Radius, Radius * 2, -Radius * 2));
   }

   /**
    * Get the radius.
    * 
    * @return Radius.
    */
   public double GetRadius() {
      return Radius;
   }

   /**
    * Set the type.
    * 
    * @param NewType New type to use.
    */
   public void SetType(TYPE NewType) throws Exception {
      // The extent does not depend on the type, so changing it needs no bounds update.
      TheType = NewType;
   }

   /**
    * Get the type.
    * 
    * @return Type.
    */
   public TYPE GetType() {
      return TheType;
   }

}
