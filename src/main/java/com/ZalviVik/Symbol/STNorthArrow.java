/*
 * Groups the pieces of a north arrow into one box item and works out which way north, south, east
 * and west point on the map where the box sits. Before each arrow piece paints, SetSceneAngles
 * sets the four projected bearings. It takes them either from the fixed GeoAngle or, when
 * AutoAngle is on and the parent is a scene, from the scene projection near the box centre.
 * GetProjectedAngle then turns a geographic bearing into a drawing bearing by interpolating
 * between those four. The popup menu inserts new pieces, the settings dialog edits AutoAngle and
 * GeoAngle, and both values round-trip through JSON and property sets.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Item.STItemRepeater;
import com.ZalviVik.SRS.STProjectionBoundsFinder;
import com.ZalviVik.SRS.STProjectionGrid;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;

import javax.swing.JMenu;

public class STNorthArrow extends STItemBox
{
   // Instance Fields
   private boolean AutoAngle = true;
   /**
    * Used only when AutoAngle is false; it then becomes NorthAngle, and the other three follow at
    * +90, +180 and +270 degrees.
    */
   private double GeoAngle = 0;
   /**
    * Counts paint failures so that only the first one is rethrown from PaintContent; later
    * failures are swallowed so the remaining pieces still paint. It is not reset in this class.
    */
   private int NumReportedErrors = 0;
   /**
    * Projected bearings in degrees, clockwise from the up direction, as GetAngle produces them;
    * the defaults describe an unrotated frame and stay in effect until SetSceneAngles replaces
    * them.
    */
   private double NorthAngle = 0;
   private double SouthAngle = 180;
   private double EastAngle = 90;
   private double WestAngle = 270;

   /**
    * Piece types offered in the Insert menu; each needs a public no-argument constructor because
    * STNorthArrowItemListener builds them by reflection, and each name must start with
    * STNorthArrow since AddMenuItems strips those 12 characters.
    */
   private static Class[] STNorthArrowItemClasses = new Class[]
   {
      STNorthArrowMark.class,
      STNorthArrowArc.class,
      STNorthArrowBox.class,
      STNorthArrowCardinalDirection.class,
      STNorthArrowCircle.class,
      STNorthArrowDirection.class,
      STNorthArrowPoint.class,
      STNorthArrowImage.class
   };

   private class MySettingsPanel extends STControlPanel
   {
      private STCheckBoxControl AutoAngleControl = null;
      private STTextFieldControl GeoAngleControl = null;

      /**
       * The angle field only matters in manual mode, so it is greyed out whenever the check box is
       * ticked.
       */
      private void UpdateEnabled()
      {
         boolean AutoAngle = AutoAngleControl.GetSelected();
         if (AutoAngle)
            GeoAngleControl.setEnabled(false);
         else
            GeoAngleControl.setEnabled(true);
      }

      public void SetSettingsToUI() throws Exception
      {
         AutoAngleControl = AddCheckBoxControl("Auto Angle:", AutoAngle);
         // Re-evaluates the enabled state each time the check box is toggled, without waiting for
         // the dialog to apply.
         AutoAngleControl.AddActionListener(new STActionListener()
         {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
               UpdateEnabled();
            }
         });
         GeoAngleControl = AddTextFieldControl("Angle:", GeoAngle,
            "degrees");

         // Sets the initial enabled state to match the stored AutoAngle before the user touches
         // anything.
         UpdateEnabled();

         UpdateBounds();
      }

      public void GetSettingsFromUI() throws Exception
      {
         AutoAngle = AutoAngleControl.GetSelected();
         GeoAngle = GeoAngleControl.GetDouble();
         // Repainting shows the new angle mode at once, since the angles are recomputed during
         // painting.
         RepaintViews();
      }
   }

   private class STNorthArrowItemListener extends STActionListener
   {
      private Class TheClass;

      public STNorthArrowItemListener(Class NewClass)
      {
         TheClass = NewClass;
      }

      /**
       * Creates the piece with its no-argument constructor, places it at the start of this box's
       * content and leaves it as the only selected item. A class without a public no-argument
       * constructor makes getConstructor throw here.
       */
      public void ActionPerformed(ActionEvent evt) throws Exception
      {
         Constructor TheConstructor = TheClass.getConstructor();
         STNorthArrowItem TheItem = (STNorthArrowItem)TheConstructor.
            newInstance();
         InsertContentAtStart(TheItem, true);
         STApp.UnselectAll();
         TheItem.SetSelected(true);
      }
   }

   /**
    * Each point is inserted at the start, so the second one (first argument 0, outer radius 0.45)
    * ends up ahead of the first (45, 0.35) in the content list.
    */
   private void AddDefaultPoints() throws Exception
   {
      STNorthArrowPoint ThePoint = new STNorthArrowPoint();
      ThePoint.Set(45, 90, 90, 4);
      ThePoint.SetInnerRadius(0.1);
      ThePoint.SetOuterRadius(0.35);
      InsertContentAtStart(ThePoint, false);

      ThePoint = new STNorthArrowPoint();
      ThePoint.Set(0, 90, 90, 4);
      ThePoint.SetInnerRadius(0.1);
      ThePoint.SetOuterRadius(0.45);
      InsertContentAtStart(ThePoint, false);
   }

   private double GetAngle(double[] Coordinate1, double[] Coordinate2)
      throws Exception
   {
      if (Coordinate1 != null && Coordinate2 != null)
         return GetAngle(Coordinate1[0], Coordinate1[1], Coordinate2[0],
            Coordinate2[1]);
      else
         throw new Exception("Sorry, the coordinates must be non-null");
   }

   /**
    * Returns the bearing of the second point as seen from the first, clockwise from +Y; atan2
    * takes DX first, so (0,0)->(1,0) gives 90, (0,0)->(0,-1) gives 180 and (0,0)->(-1,0) gives
    * -90. Results lie in -180..180.
    */
   private double GetAngle(double X1, double Y1, double X2, double Y2)
   {
      double DX = X2 - X1;
      double DY = Y2 - Y1;
      double LongitudeAngle =
         Math.atan2(DX, DY);
      double Angle = Math.toDegrees(LongitudeAngle);
      return Angle;
   }

   /**
    * In auto mode, with no scene parent or no projection bounds, the four angles keep whatever
    * values they last had.
    */
   private void SetSceneAngles() throws Exception
   {
      STScene TheScene = null;
      if (AutoAngle)
      {
         if (GetParent() instanceof STScene)
            TheScene = (STScene)GetParent();
      }
      else // IF MANUAL ANGLE
      {
         // Manual angles are not wrapped here, so WestAngle can exceed 360; GetProjectedAngle
         // wraps its final result into 0..360.
         NorthAngle = GeoAngle;
         SouthAngle = GeoAngle + 180;
         EastAngle = GeoAngle + 90;
         WestAngle = GeoAngle + 270;
      }

      if (TheScene != null)
      {
         STBounds TheExtent = GetExtent();
         double SymbolCenterEasting = TheExtent.GetCenterX();
         double SymbolCenterNorthing = TheExtent.GetCenterY();
         double[] SymbolCenterProjected = new double[]
            {
               SymbolCenterEasting, SymbolCenterNorthing
            };

         STProjectionBoundsFinder TheProjectionBounds = TheScene.
            GetProjectionBounds();
         if (TheProjectionBounds != null) // IF THERE IS PROJECTED BOUNDS
         {
            STProjectionGrid TheProjectionGrid = TheProjectionBounds.
               GetProjectionGrid();
            STProjectionBoundsFinder.STATUS[][] TheStatuses =
               TheProjectionGrid.GetStatuses();


            boolean InsideBounds = TheProjectionBounds.Inside(
               SymbolCenterEasting, SymbolCenterNorthing);

            double[] East = null;
            double[] West = null;
            double[] North = null;
            double[] South = null;

            // Inside the valid area, the centre is reprojected and points one degree of latitude
            // or longitude away are projected, so each direction comes straight from the
            // projection. For example, a centre at lon 10, lat 50 uses (10,51) for north and
            // (11,50) for east.
            if (InsideBounds)
            {
               double[] SymbolCenterGeo = TheScene.GetGeographic(
                  SymbolCenterEasting, SymbolCenterNorthing, false);
               if (SymbolCenterGeo != null)
               {
                  double SymbolCenterLon = SymbolCenterGeo[0];
                  double SymbolCenterLat = SymbolCenterGeo[1];
                  // Reprojecting the geographic centre puts the centre and the four offset points
                  // through the same conversion, so their differences reflect only the one-degree
                  // offsets.
                  SymbolCenterProjected = TheScene.GetProjected(SymbolCenterLon,
                     SymbolCenterLat);

                  double NorthLat = SymbolCenterLat + 1;
                  North = TheScene.GetProjected(SymbolCenterLon, NorthLat);

                  double BottomLat = SymbolCenterLat - 1;
                  South = TheScene.GetProjected(SymbolCenterLon, BottomLat);

                  double WestLon = SymbolCenterLon - 1;
                  West = TheScene.GetProjected(WestLon, SymbolCenterLat);

                  double EastLon = SymbolCenterLon + 1;
                  East = TheScene.GetProjected(EastLon, SymbolCenterLat);
               }
            }

            if (!InsideBounds)
            {
               // Outside the valid area, the nearest valid grid node stands in for the centre and
               // its valid neighbours give the directions: the previous row is north, the next row
               // south, the previous column west and the next column east.
               int[] ClosestToCenter = TheProjectionGrid.
                  GetClosestValidCornerFromProjected(SymbolCenterEasting,
                  SymbolCenterNorthing);
               if (ClosestToCenter != null)
               {
                  int ColumnClosestToCenter = ClosestToCenter[0];
                  int RowClosestToCenter = ClosestToCenter[1];
                  SymbolCenterProjected = TheProjectionGrid.GetCoordinate(
                     RowClosestToCenter, ColumnClosestToCenter);

                  // Each neighbour is used only when it lies inside the grid and its status is
                  // valid; otherwise that direction stays null.
                  if (ColumnClosestToCenter > 0 &&
                     STProjectionBoundsFinder.STATUS.IsValid(TheStatuses[
                     RowClosestToCenter][ColumnClosestToCenter - 1]))
                  {
                     West = TheProjectionGrid.GetCoordinate(RowClosestToCenter,
                        ColumnClosestToCenter - 1);
                  }

                  if (ColumnClosestToCenter + 1 < TheStatuses[0].length &&
                     STProjectionBoundsFinder.STATUS.IsValid(TheStatuses[
                     RowClosestToCenter][ColumnClosestToCenter + 1]))
                  {
                     East = TheProjectionGrid.GetCoordinate(RowClosestToCenter,
                        ColumnClosestToCenter + 1);
                  }

                  if (RowClosestToCenter > 0 &&
                     STProjectionBoundsFinder.STATUS.IsValid(TheStatuses[
                     RowClosestToCenter - 1][ColumnClosestToCenter]))
                  {
                     North = TheProjectionGrid.GetCoordinate(
                        RowClosestToCenter - 1, ColumnClosestToCenter);
                  }

                  if (RowClosestToCenter + 1 < TheStatuses.length &&
                     STProjectionBoundsFinder.STATUS.IsValid(TheStatuses[
                     RowClosestToCenter + 1][ColumnClosestToCenter]))
                  {
                     South = TheProjectionGrid.GetCoordinate(
                        RowClosestToCenter + 1, ColumnClosestToCenter);
                  }
               }
            }

            // When one side of an axis is missing, the opposite side viewed back toward the centre
            // gives the same bearing: West->centre points the same way as centre->East. If both
            // sides are null, the angle keeps its old value.
            if (East != null)
               EastAngle = GetAngle(SymbolCenterProjected, East);
            else if (West != null)
               EastAngle = GetAngle(West, SymbolCenterProjected);
            if (West != null)
               WestAngle = GetAngle(SymbolCenterProjected, West);
            else if (East != null)
               WestAngle = GetAngle(East, SymbolCenterProjected);
            if (South != null)
               SouthAngle = GetAngle(SymbolCenterProjected, South);
            else if (North != null)
               SouthAngle = GetAngle(North, SymbolCenterProjected);
            if (North != null)
               NorthAngle = GetAngle(SymbolCenterProjected, North);
            else if (South != null)
               NorthAngle = GetAngle(South, SymbolCenterProjected);

            // GetAngle returns values above -180, so one +360 is enough to bring each angle into
            // 0..360.
            while (WestAngle < 0)
               WestAngle = WestAngle + 360;
            while (EastAngle < 0)
               EastAngle = EastAngle + 360;
            while (SouthAngle < 0)
               SouthAngle = SouthAngle + 360;
            while (NorthAngle < 0)
               NorthAngle = NorthAngle + 360;

         } // IF THERE IS PROJECTED BOUNDS
      }
   }

   // Instance Methods
   // Write Methods
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      // Parent properties go first, and this class's values follow in their own named object,
      // which ReadProperties looks up by the same name.
      super.WriteProperties(TheWriter);
      TheWriter.OpenObject("STNorthArrow");
      TheWriter.Write("AutoAngle", AutoAngle);
      TheWriter.Write("GeoAngle", GeoAngle);
      TheWriter.CloseObject();
   }

   // Read Methods
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STNorthArrow");
      // Input without the object keeps the current values, which for a new arrow are AutoAngle on
      // and angle 0.
      if (MyNode != null)
      {
         AutoAngle = MyNode.Get("AutoAngle", AutoAngle);
         GeoAngle = MyNode.Get("GeoAngle", GeoAngle);
      } // IF THERE IS A NODE
   }

   // Getting and Setting Methods
   public void GetProperties(STProperties TheSettings) throws Exception
   {
      super.GetProperties(TheSettings);
      // Only values that differ from the defaults are added, so a default arrow contributes
      // nothing here.
      if (!AutoAngle)
         TheSettings.Add(STNorthArrow.class, "AutoAngle", AutoAngle);
      if (GeoAngle != 0)
         TheSettings.Add(STNorthArrow.class, "GeoAngle", GeoAngle);
   }

   public void SetProperties(STProperties TheSettings) throws Exception
   {
      super.SetProperties(TheSettings);
      // The current value doubles as the fallback for an absent key.
      AutoAngle = TheSettings.Get(STNorthArrow.class, "AutoAngle", AutoAngle);
      GeoAngle = TheSettings.Get(STNorthArrow.class, "GeoAngle", GeoAngle);
   }

   // Events Methods
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
   {
      super.AddSettingsPanels(TheDialog);
      TheDialog.AddTabPanel("North Arrow", new MySettingsPanel(), true);
      TheDialog.AddTabPanel("Design", new STNorthArrowPanel(), true);
   }

   protected void AddMenuItems(Container ThePopupMenu) throws Exception
   {
      JMenu TransformMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Insert");

      for (int i = 0; i < STNorthArrowItemClasses.length; i++)
      {
         Class TheClass = STNorthArrowItemClasses[i];
         String Name = TheClass.getSimpleName();
         // Every listed class name begins with the 12 characters STNorthArrow, so STNorthArrowArc
         // shows as "Arc...".
         Name = Name.substring(12); // DROP STNorthArrow
         STSystemUtil.AddMenuItem(TransformMenu, "", Name + "...",
            new STNorthArrowItemListener(TheClass));
      }

      // These two entries are not in the piece list, so they are built directly rather than
      // through the reflective listener.
      STSystemUtil.AddMenuItem(TransformMenu, "", "Arrow...",
         new STActionListener()
      {
         public void ActionPerformed(ActionEvent evt) throws Exception
         {
            STArrowWithFletching TheItem = new STArrowWithFletching();
            InsertContentAtStart(TheItem, true);
            STApp.UnselectAll();
            TheItem.SetSelected(true);
         }
      });

      STSystemUtil.AddMenuItem(TransformMenu, "", "Line Symbol...",
         new STActionListener()
      {
         public void ActionPerformed(ActionEvent evt) throws Exception
         {
            STSymbolLineItem TheItem = new STSymbolLineItem();
            InsertContentAtStart(TheItem, true);
            STApp.UnselectAll();
            TheItem.SetSelected(true);
         }
      });

      super.AddMenuItems(ThePopupMenu);
   }

   public boolean AllowContent(Class TheContent)
   {
      boolean Allow = false;

      // Accepts any STItem subclass, not only north-arrow pieces, which matches the Arrow and Line
      // Symbol menu entries.
      if (STItem.class.isAssignableFrom(TheContent))
         Allow = true;

      return Allow;
   }

   public void PaintContent(STView TheView) throws Exception
   {
      STItem TheItem = null;
      STStyle OldStyle = TheView.GetStyle();
      STBounds TheExtent = GetExtent();

      // The view's style is saved first and restored after the loop, so the box's style does not
      // carry over to items painted after it.
      if (GetStyle() != null)
         TheView.SetStyle(GetStyle());
      else if (!IsTopContainer() && (GetStyle()) == null)
         TheView.SetStyle(new STStyle());

      // Walks the content backward from the last item, locking each item while it paints and
      // unlocking it in finally even when painting fails.
      TheItem = LockLastContentForPainting();
      while (TheItem != null)
      {
         try
         {
            if (TheItem instanceof STNorthArrowItem)
            {
               STNorthArrowItem TheElement = (STNorthArrowItem)TheItem;
               // Angles are recomputed before every north-arrow piece, so a box moved across the
               // map draws with the projection at its current position; other items paint without
               // the extent.
               SetSceneAngles();
               TheElement.Paint(TheView, TheExtent);
            }
            else
               TheItem.Paint(TheView);
         }
         catch (Exception e)
         {
            // Only the first failure escapes and ends the loop; once the counter is at 1, every
            // later exception is dropped and the loop moves on.
            if (NumReportedErrors == 0)
            {
               NumReportedErrors++;
               throw e;
            }
         }
         finally
         {
            TheItem.UnlockFromPainting();
         }
         TheItem = LockPreviousContentForPainting(TheItem);
      }
      TheView.SetStyle(OldStyle);
   }

   public STItemRepeater GetItemRepeater() throws Exception
   {
      return null;
   }

   // Constructors
   public STNorthArrow() throws Exception
   {
      SetStyle(new STStyle(null, null));
      SetName("North Arrow");
      // The unit extent -0.5..0.5 is the frame that the item radii (0.35, 0.45 in AddDefaultPoints)
      // are fractions of.
      SetExtent(new STBounds(-0.5, 0.5, 1, -1));
      AddDefaultPoints();
      UpdateBounds();
   }

   /**
    * Turns a geographic bearing into a projected one by splitting the circle into four 90-degree
    * quadrants and interpolating linearly between the two cardinal angles that bound it. For
    * example, North 10, East 95 and angle 45 give factor 0.5 and 10 + 85*0.5 = 52.5.
    */
   public final double GetProjectedAngle(double Angle)
   {
      while (Angle < 0)
         Angle = Angle + 360;
      while (Angle >= 360)
         Angle = Angle - 360;
      if (Angle < 90)
      {
         double Factor = (Angle) / 90;
         // When north lies at or past 180, going clockwise to east crosses 360, so the span is 360
         // - North + East; North 350, East 80 and angle 45 give 350 + 90*0.5 = 395, which is
         // wrapped below to 35.
         if (NorthAngle < 180)
            Angle = NorthAngle + (EastAngle - NorthAngle) * Factor;
         else
         {
            double Delta = 360 - NorthAngle + EastAngle;
            Angle = NorthAngle + Delta * Factor;
         }
      }
      else if (Angle < 180)
      {
         double Factor = (Angle - 90) / 90;
         Angle = EastAngle + (SouthAngle - EastAngle) * Factor;
      }
      else if (Angle < 270)
      {
         double Factor = (Angle - 180) / 90;
         Angle = SouthAngle + (WestAngle - SouthAngle) * Factor;
      }
      else
      {
         double Factor = (Angle - 270) / 90;
         // The last quadrant is the mirror case: with North 10 and West 280 the span is 360 + 10 -
         // 280 = 90, so angle 315 gives 280 + 45 = 325.
         if (NorthAngle > 180)
            Angle = WestAngle + (NorthAngle - WestAngle) * Factor;
         else
            Angle = WestAngle + (360 + NorthAngle - WestAngle) * Factor;
      }
      while (Angle < 0)
         Angle = Angle + 360;
      while (Angle >= 360)
         Angle = Angle - 360;

      return Angle;
   }
}
