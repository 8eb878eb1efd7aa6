package com.ZalviVik.SRS;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.FileHandlers.STFileSTX;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterRange;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Scene.STScenes;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Vector.STRegions;

import java.awt.Color;

import javax.swing.JDialog;

/**
 * Settings panel that shows a geographic layer beside its projected form, coloured by distance,
 * area and conformal distortion from the projection bounds finder. Update rebuilds the projected
 * scene each time; SetSettingsToUI only fills the controls and draws both views untransformed.
 */
public class STProjectionExplorerPanel extends STSettingsPanel {

    /**
     * Block counter for the combo box handlers. SetSettingsToUI raises it on entry and lowers it
     * on exit, and the handlers act only while it is zero. If an exception escapes SetSettingsToUI
     * between the two steps the count stays above zero and combo box changes are ignored from then
     * on.
     */
    private int NumBlocks = 0;

    //
    //  The scene with the loaded geographic data layer.
    //
    private STScene TheGeographicScene = null;

    //
    //  The bounds projected in geographic coordinates.
    //
    private STLayerRegions ExtendedGeographicLayer = null;

    //
    //  The bounds that were examined for projection issues.
    //
    private STLayerRegions TheGeographicBoundsLayer = null;

    //
    //  The geographic spatial reference used.
    //
    private STSRS TheGeographicSRS = null;

    //
    //  The projector manager.
    //
    private STProjectorManager TheProjectorManager = null;

    //
    //  This is the original datum of the input, which we keep since this is
    //  a PCS only transformation.
    //
    private STGCS TheOriginalGCS = null;

    //
    //  The scene with the projected geographic data and the various
    //  distortion layers.
    //
    private STScene TheProjectedScene = null;

    //
    //  The projected results of the grid computed to minimize for over and
    //  under projections.
    //
    private STLayerPoint TheProjectedPointLayer = null;

    //
    //  The bounds of the projected source data.
    //
    private STLayerRegions TheProjectedBoundsLayer = null;

    //
    //  The optional projected layer with the geographic boundaries.
    //
    private STLayer ProjectedCountryLayer = null;

    //
    //  These are the layers with the various distortions computed.
    //
    private STLayerRegions TheHorizontalDistanceLayer = null;
    private STLayerRegions TheVerticalDistanceLayer = null;
    private STLayerRegions TheAreaLayer = null;
    private STLayerPoint TheConformalLayer = null;

    //
    //  This is the file path for a layer to load.
    //
    private String FilePath = null;

    //
    //  This is the color ramp used for the increases in distortions.
    //
    private STColorRamp OneToMaxColorRamp = null;

    //
    //  This is the color ramp used for the decreases in distortions.
    //
    private STColorRamp MinToOneColorRamp = null;

    //
    //  The STX definition of the color ramp for the increases in distortions.
    //
    private String OneToMaxColorRampSTX =
    "<?xml version='1.0'?>\n" +
    "<STColorRamp Name='Color Ramp' Expanded='1' Type='RGB' NumPoints='5' X0s='0.0,0.2588495575221239,0.49557522123893805,0.7477876106194691,1.0' Y0s='0.0,0.7530864197530864,0.9444444444444444,0.9259259259259259,0.9259259259259259' X1s='0.0,0.3075221238938053,0.49557522123893805,0.672566371681416,1.0' Y1s='0.9320987654320988,0.9320987654320988,0.9382716049382716,0.7530864197530864,0.0' X2s='0.0,0.25,0.497787610619469,0.7389380530973452,1.0' Y2s='0.0,0.0,0.0,0.0,0.0'  />\n";

    //
    //  The STX definition of the color ramp for the decreases in distortions.
    //
    private String MinToOneColorRampSTX =
    "<?xml version='1.0'?>\n" +
    "<STColorRamp Name='Color Ramp' Expanded='1' Type='RGB' NumPoints='5' X0s='0.0,0.24778761061946902,0.42035398230088494,0.6172566371681416,1.0' Y0s='0.9197530864197531,0.3333333333333333,0.0,0.0,0.0' X1s='0.0,0.18584070796460178,0.5862831858407079,0.8075221238938053,1.0' Y1s='0.0,0.2345679012345679,0.9135802469135802,0.9259259259259259,0.9259259259259259' X2s='0.0,0.2676991150442478,0.5088495575221239,0.6526548672566371,1.0' Y2s='0.9135802469135802,0.9197530864197531,0.9259259259259259,0.7962962962962963,0.0'  />\n";

    //
    //  This is the geographic layer to distort.
    //
    private STLayer TheGeographicLayer = null;

    //
    //  If we tried to load the geographic layer.
    //
    private boolean TriedToGetGeographicLayer = false;

    //
    //  Gets the geographic layer to distort.
    //
    private STLayer GetGeographicLayer() throws Exception {
        // Stays null unless the load succeeds. The cached field, not this local, is what gets
        // returned.
        STLayer TheLayer = null;

        //  First check if we have not even tried to read the layer.
        if ((TheGeographicLayer == null) && !TriedToGetGeographicLayer) {

            //
            //  Remember if we tried to read it so a failed load is not
            //  repeated.
            //
            TriedToGetGeographicLayer = true;

            //  Catch the failure.
            try {

                //
                //  We will get the layer from the setup file path.
                //
                STIO TheIO = new STIO();
                // The path type picks the loader. A local file goes through the file manager, a
                // URL through an STX handler. For any other type neither case runs and the layer
                // stays empty but is still cached.
                TheIO.SetPath(FilePath);
                // A regions layer is created because the check below and the callers treat the
                // geographic layer as regions.
                TheLayer = new STLayerRegions();
                switch (TheIO.GetType()) {
                    case FILE:
                        STFileManager.LoadFromFile(FilePath, TheLayer, false);
                        break;
                    case URL: {
                        STFileHandler TheFileHandler = new STFileSTX();
                        TheFileHandler.SetPath(FilePath);
                        TheFileHandler.LoadFromFile(TheLayer);
                        }
                        break;
                }

                //  We will use a specific geographic coordinate system.
                TheLayer.SetRefSystem(TheGeographicSRS);

                //  We now have it.
                TheGeographicLayer = TheLayer;
            }

            //  Ignore failures.
            catch (Exception e) {
                }
            }

        //  Check for a first region without a parent.
        try {
        if ((TheGeographicLayer != null) &&
            ((STLayerRegions)TheGeographicLayer).GetRegion(0).GetParent() == null) {
            // This local is never read. Note that GetRegion(0) is reached for any loaded layer, so
            // a loaded layer with no regions ends up in the catch below.
            int i = 12;
        }
        }
        catch (Exception e) {}

        //  Return the layer if we ecountered a success.
        return TheGeographicLayer;
        }

    //
    //  Sets up the bounds finder with the current UI settings.
    //
    private void SetupBoundsFinder(STProjectorManager TheProjectorManager)
        throws Exception {
        //
        //  Get the bounds finder.
        //
        STProjectionBoundsFinder TheBoundsFinder =
            TheProjectorManager.GetProjectionBoundsFinder();

        //
        //  Get the distance factors.
        //
        boolean UseDistanceFactors =
            UseDistanceFactorCheckBox.isSelected();
        // The last argument to ParseDouble is false for every factor field in this class. How
        // unparsable text is handled is decided inside STStringUtil.
        double MinDistanceFactor = STStringUtil.ParseDouble(
            MinDistanceFactorTextField.getText(), false);
        double MaxDistanceFactor = STStringUtil.ParseDouble(
            MaxDistanceFactorTextField.getText(), false);

        //  Set them.
        TheBoundsFinder.SetDistanceFactors(UseDistanceFactors,
            MinDistanceFactor, MaxDistanceFactor);

        //
        //  Get the area factors.
        //
        boolean UseAreaFactors =
            UseAreaFactorCheckBox.isSelected();
        double MinAreaFactor = STStringUtil.ParseDouble(
            MinAreaFactorTextField.getText(), false);
        double MaxAreaFactor = STStringUtil.ParseDouble(
            MaxAreaFactorTextField.getText(), false);

        //  Set them.
        TheBoundsFinder.SetAreaFactors(UseAreaFactors,
            MinAreaFactor, MaxAreaFactor);

        //
        //  Get the conformal factors.
        //
        boolean UseConformalFactors =
            UseConformalFactorCheckBox.isSelected();
        // There is only a maximum conformal factor because a conformal ratio is never below 1. The
        // lower end of its range is fixed at 1.
        double MaxConformalFactor = STStringUtil.ParseDouble(
            MaxConformalFactorTextField.getText(), false);

        //  Set them.  Note the min factor doesn't exist since it is really 1.
        TheBoundsFinder.SetConformalFactors(UseConformalFactors,
            MaxConformalFactor);

        //
        //  Get the clipping options.
        //
        TheBoundsFinder.SetNoOverlappingPoints(
            NoOverlappingPointsCheckBox.isSelected());
        TheBoundsFinder.SetNoIntersections(
            NoIntersectionsCheckBox.isSelected());

        //
        //  Get the cell width.
        //
        double CellWidth = STStringUtil.ParseDouble(CellWidthTextField.getText(), false);

        //  Set it.
        TheBoundsFinder.SetCellWidth(CellWidth);

        //  All done.
        }

    //
    //  Returns a range painter that paints a color ramp from a minimum value
    //  to one.
    //
    private STPainterRange NewMinToOnePainter(double MinValue) throws Exception {
        //
        //  Make the painter.
        //
        STPainterRange TheRangePainter = new STPainterRange();

        //  It uses the in-memory color ramp.
        TheRangePainter.SetColorRamp(MinToOneColorRamp);

        //
        //  Set the value range.
        //
        TheRangePainter.SetMinValue(MinValue);
        // Values from MinValue up to 1 go through the decrease ramp. For example, MinValue 0.5
        // puts 0.75 at the middle of the ramp.
        TheRangePainter.SetMaxValue(1);

        //
        //  Stop painting at the bounds.
        //
        TheRangePainter.SetStopAtMin(false);
        // Values above 1 are not painted by this painter; the one-to-max painter on the same layer
        // covers them. Values below MinValue still get painted, at the end of the ramp.
        TheRangePainter.SetStopAtMax(true);

        //
        //  Show the point outlines as black.
        //
        STStyle TheStyle = new STStyle(Color.BLACK, null);
        // The custom style only sets a black pen. With no fill given, fill colour comes from the
        // ramp.
        TheRangePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
        TheRangePainter.SetMarkSize(4);

        //
        //  Set the column to the fifth.
        //
        TheRangePainter.SetValueColumnIndex(4);

        //  Return it.
        return TheRangePainter;
        }

    //
    //  Returns a range painter that paints a color ramp from 1 to a specified
    //  maximum.
    //
    private STPainterRange NewOneToMaxPainter(double MaxValue) throws Exception {
        //
        //  Make the painter.
        //
        STPainterRange TheRangePainter = new STPainterRange();

        //  It uses the in-memory color ramp.
        TheRangePainter.SetColorRamp(OneToMaxColorRamp);

        //
        //  Stop painting at the bounds.
        //
        TheRangePainter.SetStopAtMin(true);
        // Mirror of the min-to-one painter. Values under 1 are left to the other painter, and
        // values past MaxValue keep the end colour.
        TheRangePainter.SetStopAtMax(false);

        //
        //  Set the value range.
        //

        TheRangePainter.SetMinValue(1);
        // For example, MaxValue 2 puts 1.5 at the middle of the ramp.
        TheRangePainter.SetMaxValue(MaxValue);

        //
        //  Show the point outlines as black.
        //
        STStyle TheStyle = new STStyle(Color.BLACK, null);
        TheRangePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
        TheRangePainter.SetMarkSize(4);

        //
        //  Set the column to the fifth.
        //
        TheRangePainter.SetValueColumnIndex(4);

        //  Return it.
        return TheRangePainter;
        }

    //
    //  Updates the distortion layers.
    //
    private void Update() throws Exception {
        //  Make a NULL style.
        STStyle TheStyle = null;
        // Painter and style are reused for both the country layer and the geographic bounds layer
        // below.
        STPainter ThePainter = null;

        //
        //  We will start with the extended layer.
        //
        if (ExtendedGeographicLayer != null) {
            // Layers left from the last Update are taken out of the geographic scene before new
            // ones are made. A removal failure is ignored, so a first run with no prior layers
            // carries on.
            try {TheGeographicScene.RemoveContent(ExtendedGeographicLayer, true);}
            catch (Exception e) {}
            }
        if (TheGeographicBoundsLayer != null) {
            try {TheGeographicScene.RemoveContent(TheGeographicBoundsLayer, true);}
            catch (Exception e) {}
            }
        // Repaints right away so the old bounds disappear before the long projection steps below.
        GeographicPanel.repaint();

        //  Get the projection system information from the panel.
        String TheMethodName = (String)MethodComboBox.getSelectedItem();
        // The panel's current parameters go into the projection. GetDestinSRS builds its values
        // the same way but also sets the PCS name.
        STProjectionParameter [] Parameters =
            ((STProjectorParameterPanel)ParameterPanel).GetParameters();

        //  Get the set projector.
        STProjector TheProjector = (STProjector)ProjectorComboBox.getSelectedItem();

        //  Make the destin system.
        if (TheMethodName != null) {
            //  Get a the destin SRS.  We first will see if one has already been
            //  set in the manager.
            STSRS TheDestin = TheProjectorManager.GetDestin();
            // An existing destination in the manager is reused, so its GCS is kept and only the
            // projection system is replaced.
            if (TheDestin == null) TheDestin = new STSRS();

            //  Make the values.
            STPCSValues TheValues = new STPCSValues();
            // The projection is built only when a method is selected. With no method the projector
            // keeps whatever destination it already had.
            TheValues.SetProjectionMethodName(TheMethodName);
            TheValues.SetParameters(Parameters);
            TheValues.SetLinearUnits((STLinearUnit)UnitComboBox.getSelectedItem());

            //  Assign to the destin coordinate system.
            TheDestin.SetProjectionSystem(TheValues);

            //  Assign it to the projector.
            TheProjector.SetDestin(TheDestin);
            }

        //
        //  We will ensure we clip to bounds.
        //
        TheProjectorManager.SetClipToBounds(true);
        // Features outside the valid bounds are removed rather than just clipped, so
        // over-projected areas do not show up in the projected view.
        TheProjectorManager.SetDeleteFeaturesOutsideBounds(true);

        //  Set the projectors
        TheProjectorManager.SetSourceProjector(null);
        // Source projector null means the source stays geographic and only the destination
        // projection is applied.
        TheProjectorManager.SetDestinProjector(TheProjector);

        //  Setup the bounds finder.
        SetupBoundsFinder(TheProjectorManager);

        //
        //  Project the grid.
        //
        STProjectionBoundsFinder TheFinder =
            TheProjectorManager.GetProjectionBoundsFinder();
        // The bounds finder's point grid is projected in place and then becomes the base layer of
        // a new projected scene. UpdateVisible keeps this grid hidden.
        TheProjectedPointLayer = TheFinder.GetGeographicPointGrid();
        TheProjectorManager.Project(TheProjectedPointLayer);
        TheProjectedPointLayer.InsertContent(
            STContent.INSERT.END, null, new STPainter(), false);
        TheProjectedScene = new STScene();
        STPanelForItem TheProjectedPanel =
            (STPanelForItem) ProjectedPanel;
        TheProjectedScene.InsertContent(STContent.INSERT.END,
            null, TheProjectedPointLayer, false, false);

        //
        //  Get the projected bounds.
        //
        TheProjectedBoundsLayer = TheFinder.GetProjectedLayer();
        // The bounds are cloned so the expansion for zooming below does not change the bounds of
        // the layer.
        STBounds ProjectedBounds = (STBounds)TheProjectedBoundsLayer.GetBounds().clone();

        //  Get the folded bounds.
        STRegions ExtendedGeographicBounds =
            TheFinder.GetExtendedGeographicBounds();
        // The folded bounds may be swapped for the extended bounds further down when folded
        // display is off.
        TheGeographicBoundsLayer = TheFinder.GetFoldedGeographicBounds();

        //
        //  Project the geographic layer as well.
        //
        ProjectedCountryLayer = GetGeographicLayer();
        if (ProjectedCountryLayer != null) {
            // A clone is projected so the cached geographic layer stays in geographic coordinates
            // for later calls.
            ProjectedCountryLayer = (STLayer)ProjectedCountryLayer.clone();
            TheProjectorManager.Project(ProjectedCountryLayer);
            ThePainter = new STPainter();
            TheStyle = new STStyle(Color.BLACK,null);
            ThePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
            // Existing painters are removed so only the black outline painter remains.
            ProjectedCountryLayer.RemoveAllContent(STPainter.class);
            ProjectedCountryLayer.InsertContent(STContent.INSERT.END, null, ThePainter, false);
            TheProjectedScene.InsertContent(STContent.INSERT.END, null, ProjectedCountryLayer, false, false);
            }

        //  Set the projectors back to null.
        TheProjectorManager.SetSourceProjector(null);
        // Both projectors are cleared right after use so the manager keeps no projector from this
        // panel.
        TheProjectorManager.SetDestinProjector(null);

        //
        //  Note, sofar we have not displayed any distortion information, and
        //  are really displaying the same layers as a general projector
        //  transformation would.
        //

        //  Compute some factors we use for different colors.
        double MinFactor = 0.;
        // These are reset and refilled for each distortion layer below.
        double MaxFactor = 0;

        //  Make a first and last list of painters.
        STPainterRange TheMinRangePainter = null;
        // Each layer gets fresh painters, because the same painter object is never inserted into
        // two layers.
        STPainterRange TheMaxRangePainter = null;

        //
        //  Display the conformal layer.
        //
        TheConformalLayer = TheFinder.GetConformalLayer();
        MinFactor = 0;
        MaxFactor = STStringUtil.ParseDouble(MaxConformalFactorTextField.getText(), false);
        TheMaxRangePainter =
            NewOneToMaxPainter(MaxFactor);
        // The conformal range starts at 0, not 1, so every conformal value up to the maximum is
        // coloured. The points are drawn twice the default mark size.
        TheMaxRangePainter.SetMinValue(0);
        TheMaxRangePainter.SetMarkSize(8);
        // Only when the conformal factor is in use are points above the maximum left unpainted.
        if (UseConformalFactorCheckBox.isSelected()) TheMaxRangePainter.SetStopAtMax(true);

        //  Show as a fill.
        TheStyle = new STStyle(null, Color.WHITE);
        // A white fill with no pen. The ramp supplies the colour.
        TheMaxRangePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);

        //  Add to the untrasnformed conformal layer.
        TheConformalLayer.RemoveAllContent(STPainter.class);
        // Old painters are removed first; otherwise each Update would stack more painters onto a
        // layer the finder hands back.
        TheConformalLayer.InsertContent(STContent.INSERT.END, null, TheMaxRangePainter, false);
        TheProjectedScene.InsertContent(
            STContent.INSERT.END, null, TheConformalLayer, false, false);

        //
        //  Display the horizontal distance M layer.
        //
        MinFactor = STStringUtil.ParseDouble(MinDistanceFactorTextField.getText(), false);
        // Horizontal and vertical distance layers share the same min and max distance factors.
        MaxFactor = STStringUtil.ParseDouble(MaxDistanceFactorTextField.getText(), false);
        TheMinRangePainter =
            NewMinToOnePainter(MinFactor);
        TheMaxRangePainter =
            NewOneToMaxPainter(MaxFactor);

        //  Get the horizontal distance layer.
        TheHorizontalDistanceLayer = TheFinder.GetHorizontalDistanceLayer();

        //  Add as fills.
        TheHorizontalDistanceLayer.RemoveAllContent(STPainter.class);
        TheHorizontalDistanceLayer.InsertContent(STContent.INSERT.END, null, TheMinRangePainter, false);
        // The min-to-one painter goes in first, then the one-to-max painter, so the two halves of
        // the range paint in that order.
        TheHorizontalDistanceLayer.InsertContent(STContent.INSERT.END, null, TheMaxRangePainter, false);
        TheProjectedScene.InsertContent(
            STContent.INSERT.END, null, TheHorizontalDistanceLayer, false, false);

        //
        //  Display the vertical distance N layer.
        //
        TheMinRangePainter =
            NewMinToOnePainter(MinFactor);
        // New painters with the same range as the horizontal layer.
        TheMaxRangePainter =
            NewOneToMaxPainter(MaxFactor);

        //  Get the vertical distance layer.
        TheVerticalDistanceLayer = TheFinder.GetVerticalDistanceLayer();

        //  Add as fills.
        TheVerticalDistanceLayer.RemoveAllContent(STPainter.class);
        // Old painters are removed, then the same two-painter order is used as on the horizontal
        // layer.
        TheVerticalDistanceLayer.InsertContent(STContent.INSERT.END, null, TheMinRangePainter, false);
        TheVerticalDistanceLayer.InsertContent(STContent.INSERT.END, null, TheMaxRangePainter, false);
        TheProjectedScene.InsertContent(
            STContent.INSERT.END, null, TheVerticalDistanceLayer, false, false);

        //
        //  Display the area distortion layer.
        //
        TheAreaLayer = TheFinder.GetAreaLayer();
        MinFactor = STStringUtil.ParseDouble(MinAreaFactorTextField.getText(), false);
        // The area range comes from the area fields whether or not the area checkbox is set.
        MaxFactor = STStringUtil.ParseDouble(MaxAreaFactorTextField.getText(), false);
        TheMinRangePainter =
            NewMinToOnePainter(MinFactor);
        TheMaxRangePainter =
            NewOneToMaxPainter(MaxFactor);

        // This branch has no body.
        if (UseAreaFactorCheckBox.isSelected()) {
            }

        //  Show as a fill.
        TheStyle = new STStyle(null, Color.WHITE);
        // Both area painters get a white fill with no outline. Each gets its own style object.
        TheMinRangePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);

        //  Show as a fill.
        TheStyle = new STStyle(null, Color.WHITE);
        TheMaxRangePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);

        //  Add to the area layer.
        TheAreaLayer.RemoveAllContent(STPainter.class);
        TheAreaLayer.InsertContent(STContent.INSERT.END, null, TheMinRangePainter, false);
        TheAreaLayer.InsertContent(STContent.INSERT.END, null, TheMaxRangePainter, false);
        TheProjectedScene.InsertContent(
            STContent.INSERT.END, null, TheAreaLayer, false, false);

        //  Set the visibility of the layers.
        UpdateVisible();

        //
        //  Now update the geographic display.
        //

        //  Add a painter to the orignal bounds.
        ThePainter = new STPainter();
        // The bounds outline is red with no fill.
        TheStyle = new STStyle();
        TheStyle.SetHasFill(false);
        TheStyle.SetPenColor(Color.RED);

        //
        //  Clear the folded bounds if we are not showing them and make them
        //  just the unfolded one.
        //
        if (!ShowFoldedCheckBox.isSelected()) {
            // Without folded display the layer is emptied down to one feature that holds a clone
            // of the extended bounds. The clone keeps later edits from reaching the finder's
            // regions.
            TheGeographicBoundsLayer.RemoveAllContent();
            TheGeographicBoundsLayer.SetNumFeatures(1);
            STRegions TheRegions = (STRegions)ExtendedGeographicBounds.clone();

            //  And assign regions to it.
            TheGeographicBoundsLayer.SetRegions(TheRegions);
            }

        //  Assign style to geographic bounds layer.
        TheGeographicBoundsLayer.SetStyle(TheStyle);

        //  Assign painter.
        ThePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
        // A painter is added on every Update without clearing earlier painters from this layer.
        TheGeographicBoundsLayer.InsertContent(STContent.INSERT.END, null, ThePainter, false);
        // Put at the start of the geographic scene, so it comes before the loaded geographic
        // layer.
        TheGeographicScene.InsertContent(
            STContent.INSERT.START, null, TheGeographicBoundsLayer, false, false);

        //
        //  Let's zoom.
        //
        double ZoomExpandFactor = .02;
        // The projected bounds go in last among the projected layers.
        TheProjectedScene.InsertContent(
            STContent.INSERT.END, null, TheProjectedBoundsLayer, false, false);
        // The geographic view zooms to the extended bounds, not the folded ones.
        STBounds GeographicBounds = ExtendedGeographicBounds.GetBounds();
        STPanelForItem TheGeographicPanel = (STPanelForItem) GeographicPanel;
        TheGeographicPanel.SetItem(TheGeographicScene);
        STView TheGeographicView = TheGeographicPanel.GetView();
        GeographicBounds.Expand(GeographicBounds.GetWidth()*ZoomExpandFactor,
            GeographicBounds.GetHeight()*ZoomExpandFactor, 0.0);
        TheGeographicView.ZoomToBounds(GeographicBounds);

        //
        //  Now update the projected display.
        //
        ZoomExpandFactor = .05;
        TheProjectedPanel.SetItem(TheProjectedScene);
        STView TheView = TheProjectedPanel.GetView();
        // The black background matches the panel colour set in initComponents.
        TheView.SetBackgroundColor(Color.BLACK);
        ProjectedBounds.Expand(ProjectedBounds.GetWidth()*ZoomExpandFactor,
            ProjectedBounds.GetHeight()*ZoomExpandFactor, 0.0);
        TheView.ZoomToBounds(ProjectedBounds);
        TheProjectedPanel.repaint();

        //  All done.
        }

    //
    //  Updates the UI based on the current projector.
    //
    private void ProjectorChanged() throws Exception {
        //
        //  Get the projector selected.
        //
        STProjector TheProjector = (STProjector)ProjectorComboBox.getSelectedItem();

        //  Get the projection methods available.
        String [] ProjectionMethods = TheProjector.GetProjectionMethods();

        //  Sort them and display them.
        if (ProjectionMethods != null) {
            // Methods are sorted only when the projector returns some. A null list still goes to
            // SetupComboBox.
            STArrayUtil.Sort(ProjectionMethods);
            }
        STGUIUtil.SetupComboBox(MethodComboBox, ProjectionMethods, true);

        //  Select the first method.
        if (ProjectionMethods != null) MethodComboBox.setSelectedIndex(0);

        //  All done.
        }

    //
    //  Shows the projection parameters.
    //
    private void UpdateProjectionParameters() throws Exception {
        //
        //  Get the projector selected.
        //
        STProjector TheProjector = (STProjector)ProjectorComboBox.getSelectedItem();

        //
        //  Get the selected projection method, defaulting to the first one
        //  if none is selected.
        //
        String TheMethodName = (String)MethodComboBox.getSelectedItem();

        //  Get the methods.
        String [] ProjectionMethods = TheProjector.GetProjectionMethods();

        //  Find the method index.
        int TheMethodNameIndex = STArrayUtil.FindInArray(
            ProjectionMethods, TheMethodName);

        //  Assign to 0 if none found.
        if (TheMethodNameIndex < 0) TheMethodNameIndex = 0;

        //
        //  Now, get those parameters for the chosen projection.
        //
        STProjectionParameter [] Parameters =
            TheProjector.GetProjectionParameters(TheMethodNameIndex);

        //
        //  Now, update the projection parameter panel with all the
        //  parameters.
        //
        ((STProjectorParameterPanel)ParameterPanel).UpdateProjectionParameters(
            Parameters);

        //  All done.
        }

    //
    //  Updates visible layers.
    //
    private void UpdateVisible() {
        //
        //  Catch all errors.
        //
        try {
            //
            //  If we have a point layer...
            //
            if (TheProjectedPointLayer != null) {
                //
                //  We never show the point layer.
                //
                TheProjectedPointLayer.SetStatus(STLayer.STATUS.HIDDEN);

                //
                //  Set the distortion layers visibility.
                //

                //  Show horizontal layer?
                if (TheHorizontalDistanceLayer != null) {
                    // Each layer's visibility follows its checkbox. Layers not built yet are
                    // skipped.
                    if (ParallelsCheckBox.isSelected())
                        TheHorizontalDistanceLayer.SetStatus(STLayer.STATUS.VISIBLE);
                    else
                        TheHorizontalDistanceLayer.SetStatus(STLayer.STATUS.HIDDEN);
                    }

                //  Show the vertical layer?
                if (TheVerticalDistanceLayer != null) {
                    if (MeridianCheckBox.isSelected())
                        TheVerticalDistanceLayer.SetStatus(STLayer.STATUS.VISIBLE);
                    else
                        TheVerticalDistanceLayer.SetStatus(STLayer.STATUS.HIDDEN);
                    }

                //  Show the area layer?
                if (TheAreaLayer != null) {
                    if (AreasCheckBox.isSelected())
                        TheAreaLayer.SetStatus(STLayer.STATUS.VISIBLE);
                    else
                        TheAreaLayer.SetStatus(STLayer.STATUS.HIDDEN);
                    }

                //  Show the conformal layer?
                if (TheConformalLayer != null) {
                    if (PointsCheckBox.isSelected())
                        TheConformalLayer.SetStatus(STLayer.STATUS.VISIBLE);
                    else
                        TheConformalLayer.SetStatus(STLayer.STATUS.HIDDEN);
                    }

                //  Assign visibility to the boundary layer.
                if (TheProjectedBoundsLayer != null) {
                    if (BoundsCheckBox.isSelected())
                        TheProjectedBoundsLayer.SetStatus(STLayer.STATUS.VISIBLE);
                    else
                        TheProjectedBoundsLayer.SetStatus(STLayer.STATUS.HIDDEN);
                    }

                //  Show the country layer.
                if (ProjectedCountryLayer != null) {
                    if (CountriesCheckBox.isSelected())
                        ProjectedCountryLayer.SetStatus(STLayer.STATUS.VISIBLE);
                    else
                        ProjectedCountryLayer.SetStatus(STLayer.STATUS.HIDDEN);
                    }
                }
            }

        //  Report errors.
        catch (Exception e) {STReport.Error(e);}

        //  All done.
        }

    /**
    *  Required override to set the data shown to the state of the underlying
    *  object being edited by the panel.
    *
    *  @exception Exception This marshall of any exception thrown will be
    *      reported to users so that they can recover and restart the
    *      process.
    */
    @Override
    public void SetSettingsToUI() throws Exception {
        //
        //  Indicate we should not badly respond to changing the combo boxes.
        //
        NumBlocks++;

        //
        //  We need the parent to decide if we can send to the graphics area.
        //
        javax.swing.JDialog TheParent = GetParentDialog();

        //  If we don't have a projector manager, make one.
        if (TheProjectorManager == null) {
            // A manager handed in through SetProjectorManager is kept. Only a missing one is
            // replaced.
            TheProjectorManager = new STProjectorManager();
            }

        //
        //  Update all the factors.
        //
        STProjectionBoundsFinder TheBoundsFinder =
            TheProjectorManager.GetProjectionBoundsFinder();
        // The factor controls are filled from the bounds finder, so Update reads back values the
        // finder already holds unless the user edits them.
        UseDistanceFactorCheckBox.setSelected(
            TheBoundsFinder.GetUseDistanceFactors());
        MinDistanceFactorTextField.setText(
            Double.toString(TheBoundsFinder.GetMinDistanceFactor()));
        MaxDistanceFactorTextField.setText(
            Double.toString(TheBoundsFinder.GetMaxDistanceFactor()));
        UseAreaFactorCheckBox.setSelected(
            TheBoundsFinder.GetUseAreaFactors());
        MinAreaFactorTextField.setText(
            Double.toString(TheBoundsFinder.GetMinAreaFactor()));
        MaxAreaFactorTextField.setText(
            Double.toString(TheBoundsFinder.GetMaxAreaFactor()));
        UseConformalFactorCheckBox.setSelected(
            TheBoundsFinder.GetUseConformalFactors());
        MaxConformalFactorTextField.setText(
            Double.toString(TheBoundsFinder.GeMaxConformalFactor()));

        //
        //  This will draw the geographic layer in its original extents.
        //
        TheGeographicScene = new STScene();
        // A new scene is made on each call, so layers from an earlier Update are dropped from the
        // geographic view.
        STPanelForItem TheGeographicPanel = (STPanelForItem) GeographicPanel;

        //  Load the color ramps.
        OneToMaxColorRamp = new STColorRamp();
        // The ramps must be loaded before Update, since the painter factories use these fields.
        OneToMaxColorRamp.LoadFromSTXString(OneToMaxColorRampSTX);
        MinToOneColorRamp = new STColorRamp();
        MinToOneColorRamp.LoadFromSTXString(MinToOneColorRampSTX);

        //  Get the layer.
        STLayer TheLayer = GetGeographicLayer();
        if (TheLayer != null) {
            //  Clone it so it is an independent layer.
            TheLayer = (STLayer)TheLayer.clone();

            //  Add to the geographic scene.
            TheGeographicScene.InsertContent(STContent.INSERT.END,
                null, TheLayer, false, false);
            }

        //
        //  Assign the scene and ensure it gets the full view area.
        //
        TheGeographicPanel.SetItem(TheGeographicScene);
        STView TheView = TheGeographicPanel.GetView();
        TheView.ZoomToItemBounds();
        // Scale is reset to 1 after zooming to the item bounds.
        TheView.SetScale(1.);
        TheGeographicPanel.repaint();

        //
        //  Display all projectors.
        //
        try {
            ProjectorComboBox.removeAllItems();
            ProjectorComboBox.addItem(new STProjectorGDAL());
            ProjectorComboBox.addItem(new STProjectorCS2CS());
            ProjectorComboBox.addItem(new STProjectorWebMercator());
            ProjectorComboBox.setSelectedIndex(0);
            // Called directly because the block counter stops the combo box handler from doing it.
            ProjectorChanged();
            }

        //  Report any error.
        catch (Exception e) {STReport.Error(e);}

        //  Assign linear units.
        STGUIUtil.SetupComboBox(UnitComboBox, STLinearUnit.GetLinearUnits(), true);
        // Meters are the default. A destination system with its own units replaces them below.
        UnitComboBox.setSelectedItem(STLinearUnit.METER);

        //  Get any destin projection system.
        STSRS TheDestinSRS = GetDestinSRS();
        if (TheDestinSRS != null) {
            STProjectionSystem TheProjectionSystem =
                TheDestinSRS.GetProjectionSystem();
            if (TheProjectionSystem != null) {
                STPCSValues TheValues = TheProjectionSystem.GetPCSValues();

                //
                //  Assign the units if any.
                //
                if (TheValues.GetLinearUnits() != null) {
                    UnitComboBox.setSelectedItem(
                        TheValues.GetLinearUnits());
                    }

                //  Get the projector.
                STProjector TheProjector =
                    STProjectorManager.GetProjector(TheDestinSRS);
                // The stored method and parameters are restored only when the manager can match a
                // projector to the SRS.
                if (TheProjector != null) {
                    //  Select.
                    ProjectorComboBox.setSelectedItem(TheProjector);

                    //  Select the method.
                    MethodComboBox.setSelectedItem(
                        TheValues.GetProjectionMethodName());

                    //  Assign the parameter values.
                    STProjectionParameter [] Parameters =
                        TheValues.GetParameters();
                    ((STProjectorParameterPanel)ParameterPanel).
                        UpdateProjectionParameters(Parameters);
                    }
                }
            }

        //
        //  Update it.
        //
        UpdateProjectionParameters();

        //  Now, display the layer untransformed in the projected display.
        STScene TheProjectedScene = new STScene();
        // This local hides the field, so the field stays null until Update and Send To Scene does
        // nothing before that.
        STPanelForItem TheProjectedPanel = (STPanelForItem) ProjectedPanel;
        // The cached layer is cloned again so the geographic and projected scenes never share a
        // layer object.
        TheLayer = GetGeographicLayer();
        if (TheLayer != null) {
            //  Clone it so it is an independent layer.
            TheLayer = (STLayer)TheLayer.clone();

            //  Add to the projected scene.
            TheProjectedScene.InsertContent(STContent.INSERT.END,
                null, TheLayer, false, false);
            }

        //  Assign the scene to the view and zoom to bounds.
        TheProjectedPanel.SetItem(TheProjectedScene);
        TheView = TheProjectedPanel.GetView();
        TheView.ZoomToItemBounds();
        TheProjectedPanel.repaint();

        //
        //  If we don't have a parent, we should not have the "Send To Scene"
        //  button enabled and the OK/Cancel buttons make sense..
        //
        if (TheParent == null) {
            // Without a parent dialog these buttons have nothing to act on, so they are hidden.
            SendToSceneButton.setVisible(false);
            HelpButton.setVisible(false);
            OKButton.setVisible(false);
            CancelButton.setVisible(false);
            }

        //
        //  Make it so the various panes expand properly when the panel is
        //  expanded.
        //
        MakeSticky(ParameterScrollPane, STBaseDialog.STICKY.NONE,
            STBaseDialog.STICKY.SIZE, 10, 160);
        MakeSticky(ClippingSettingsLabel, STBaseDialog.STICKY.NONE,
            STBaseDialog.STICKY.MOVE, 10, 140);
        MakeSticky(ClippingSettingsPanel, STBaseDialog.STICKY.NONE,
            STBaseDialog.STICKY.MOVE, 10, 10);
        MakeSticky(ProjectedPanel, STBaseDialog.STICKY.SIZE,
            STBaseDialog.STICKY.SIZE, 10, 50);
        MakeSticky(SendToSceneButton, STBaseDialog.STICKY.NONE,
            STBaseDialog.STICKY.MOVE, 10, 10);
        MakeSticky(HelpButton, STBaseDialog.STICKY.NONE,
            STBaseDialog.STICKY.MOVE, 10, 10);
        MakeSticky(OKButton, STBaseDialog.STICKY.MOVE,
            STBaseDialog.STICKY.MOVE, 110, 10);
        MakeSticky(CancelButton, STBaseDialog.STICKY.MOVE,
            STBaseDialog.STICKY.MOVE, 10, 10);

        //  Release the block on combo box processing.
        NumBlocks--;

        //  All done.
        }

    /** Creates new form STProjectionExplorerPanel */
    public STProjectionExplorerPanel() {
        //  Catch any errors.
        try {TheGeographicSRS = STSRS.NewGeographic(STGCS.WGS_84);}
        catch (Exception e) {STReport.Error(e);}

        //  Initialize the components.
        setLayout(null);
        // Absolute layout, so initComponents sets fixed bounds for each widget.
        initComponents();

        //  Assign bounds based on widget sizes.
        UpdateBounds();

        //  All done.
         }

    /**
     * Keeps the GCS of the incoming destination. GetDestinSRS puts it back so only the projected
     * part is changed.
     */
    public void SetProjectorManager(STProjectorManager NewProjectorManager) throws Exception {
        //  Assign the projector manager.
        TheProjectorManager = NewProjectorManager;

        //  Get the PCS information.
        STSRS TheDestinSRS = TheProjectorManager.GetDestin();
        if (TheDestinSRS != null) {
            TheOriginalGCS = TheDestinSRS.GetGCS();
            }

        //  Done.
        }

    public void SetFilePath(String New) {
        FilePath = New;
        }

    /**
     * Writes the UI projection into the manager's destination SRS, creating and storing one if it
     * is missing, and returns it. The PCS name is the method name plus " Custom", for example
     * "Mercator Custom".
     */
    private STSRS GetDestinSRS() throws Exception {
        //  Get the projection system information from the panel.
        String TheMethodName = (String)MethodComboBox.getSelectedItem();
        STProjectionParameter [] Parameters =
            ((STProjectorParameterPanel)ParameterPanel).GetParameters();

        //
        //  Get an SRS unless we already have one.
        //
        STSRS TheDestinSRS = TheProjectorManager.GetDestin();
        if (TheDestinSRS == null) {
            //  Create a new one and assign it to the manager.
            TheDestinSRS = new STSRS();
            TheProjectorManager.SetDestin(TheDestinSRS);
            }

        //  Re-assign the GCS if available. We use the same one as comes in.
        if (TheOriginalGCS != null) TheDestinSRS.SetGCS(TheOriginalGCS);

        //  Make the destin system.
        STPCSValues TheValues = new STPCSValues();
        TheValues.SetPCSName(TheMethodName + " Custom");
        TheValues.SetProjectionMethodName(TheMethodName);
        TheValues.SetParameters(Parameters);
        TheValues.SetLinearUnits((STLinearUnit)UnitComboBox.getSelectedItem());
        TheDestinSRS.SetProjectionSystem(TheValues);

        //  Return it.
        return TheDestinSRS;
        }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        GeographicPanel = new STPanelForItem();
        ProjectedPanel = new STPanelForItem();
        CancelButton = new javax.swing.JButton();
        OKButton = new javax.swing.JButton();
        MethodComboBox = new javax.swing.JComboBox<String>();
        jLabel1 = new javax.swing.JLabel();
        ParameterScrollPane = new javax.swing.JScrollPane();
        ParameterPanel = new STProjectorParameterPanel();
        ProjectorComboBox = new javax.swing.JComboBox<STProjector>();
        jLabel2 = new javax.swing.JLabel();
        PointsCheckBox = new javax.swing.JCheckBox();
        ShowFoldedCheckBox = new javax.swing.JCheckBox();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        SendToSceneButton = new javax.swing.JButton();
        ClippingSettingsPanel = new javax.swing.JPanel();
        Update = new javax.swing.JButton();
        MinDistanceFactorTextField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        MaxDistanceFactorTextField = new javax.swing.JTextField();
        UseDistanceFactorCheckBox = new javax.swing.JCheckBox();
        NoOverlappingPointsCheckBox = new javax.swing.JCheckBox();
        NoIntersectionsCheckBox = new javax.swing.JCheckBox();
        UseAreaFactorCheckBox = new javax.swing.JCheckBox();
        MinAreaFactorTextField = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        MaxAreaFactorTextField = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        CellWidthTextField = new javax.swing.JTextField();
        UseConformalFactorCheckBox = new javax.swing.JCheckBox();
        MaxConformalFactorTextField = new javax.swing.JTextField();
        jButton3 = new javax.swing.JButton();
        ParallelsCheckBox = new javax.swing.JCheckBox();
        MeridianCheckBox = new javax.swing.JCheckBox();
        AreasCheckBox = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();
        ClippingSettingsLabel = new javax.swing.JLabel();
        BoundsCheckBox = new javax.swing.JCheckBox();
        CountriesCheckBox = new javax.swing.JCheckBox();
        HelpButton = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        UnitComboBox = new javax.swing.JComboBox<STLinearUnit>();

        GeographicPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        javax.swing.GroupLayout GeographicPanelLayout = new javax.swing.GroupLayout(GeographicPanel);
        GeographicPanel.setLayout(GeographicPanelLayout);
        GeographicPanelLayout.setHorizontalGroup(
            GeographicPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 486, Short.MAX_VALUE)
        );
        GeographicPanelLayout.setVerticalGroup(
            GeographicPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 296, Short.MAX_VALUE)
        );

        add(GeographicPanel);
        GeographicPanel.setBounds(10, 30, 490, 300);

        ProjectedPanel.setBackground(new java.awt.Color(0, 0, 0));
        ProjectedPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        javax.swing.GroupLayout ProjectedPanelLayout = new javax.swing.GroupLayout(ProjectedPanel);
        ProjectedPanel.setLayout(ProjectedPanelLayout);
        ProjectedPanelLayout.setHorizontalGroup(
            ProjectedPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 606, Short.MAX_VALUE)
        );
        ProjectedPanelLayout.setVerticalGroup(
            ProjectedPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 606, Short.MAX_VALUE)
        );

        add(ProjectedPanel);
        ProjectedPanel.setBounds(510, 60, 610, 610);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/SRS/Bundle"); // NOI18N
        CancelButton.setText(bundle.getString("STSRSExplorerDialog.CancelButton.text")); // NOI18N
        CancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CancelButtonActionPerformed(evt);
            }
        });

        add(CancelButton);
        CancelButton.setBounds(1030, 680, 90, 20);

        OKButton.setText(bundle.getString("STSRSExplorerDialog.OKButton.text")); // NOI18N
        OKButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OKButtonActionPerformed(evt);
            }
        });

        add(OKButton);
        OKButton.setBounds(930, 680, 90, 20);

        MethodComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MethodComboBoxActionPerformed(evt);
            }
        });

        add(MethodComboBox);
        MethodComboBox.setBounds(100, 410, 390, 22);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel1.setText(bundle.getString("STSRSExplorerDialog.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(20, 370, 80, 20);

        javax.swing.GroupLayout ParameterPanelLayout = new javax.swing.GroupLayout(ParameterPanel);
        ParameterPanel.setLayout(ParameterPanelLayout);
        ParameterPanelLayout.setHorizontalGroup(
            ParameterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 486, Short.MAX_VALUE)
        );
        ParameterPanelLayout.setVerticalGroup(
            ParameterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 266, Short.MAX_VALUE)
        );

        ParameterScrollPane.setViewportView(ParameterPanel);

        add(ParameterScrollPane);
        ParameterScrollPane.setBounds(10, 450, 490, 110);

        ProjectorComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ProjectorComboBoxActionPerformed(evt);
            }
        });

        add(ProjectorComboBox);
        ProjectorComboBox.setBounds(100, 370, 180, 22);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STSRSExplorerDialog.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(20, 410, 80, 20);

        PointsCheckBox.setText(bundle.getString("STSRSExplorerDialog.PointsCheckBox.text")); // NOI18N
        PointsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PointsCheckBoxActionPerformed(evt);
            }
        });

        add(PointsCheckBox);
        PointsCheckBox.setBounds(850, 30, 80, 23);

        ShowFoldedCheckBox.setText(bundle.getString("STSRSExplorerDialog.ShowFoldedCheckBox.text")); // NOI18N
        add(ShowFoldedCheckBox);
        ShowFoldedCheckBox.setBounds(380, 10, 120, 20);

        jLabel8.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        jLabel8.setText(bundle.getString("STSRSExplorerDialog.jLabel8.text")); // NOI18N
        add(jLabel8);
        jLabel8.setBounds(510, 4, 320, 20);

        jLabel9.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        jLabel9.setText(bundle.getString("STSRSExplorerDialog.jLabel9.text")); // NOI18N
        add(jLabel9);
        jLabel9.setBounds(10, 10, 280, 20);

        jLabel10.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        jLabel10.setText(bundle.getString("STSRSExplorerDialog.jLabel10.text")); // NOI18N
        add(jLabel10);
        jLabel10.setBounds(20, 340, 280, 14);

        SendToSceneButton.setText(bundle.getString("STSRSExplorerDialog.SendToSceneButton.text")); // NOI18N
        SendToSceneButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SendToSceneButtonActionPerformed(evt);
            }
        });

        add(SendToSceneButton);
        SendToSceneButton.setBounds(520, 680, 130, 23);

        ClippingSettingsPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        ClippingSettingsPanel.setLayout(null);

        Update.setText(bundle.getString("STSRSExplorerDialog.Update.text")); // NOI18N
        Update.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                UpdateActionPerformed(evt);
            }
        });

        ClippingSettingsPanel.add(Update);
        Update.setBounds(380, 100, 100, 20);

        MinDistanceFactorTextField.setText(bundle.getString("STSRSExplorerDialog.MinDistanceFactorTextField.text")); // NOI18N
        MinDistanceFactorTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MinDistanceFactorTextFieldActionPerformed(evt);
            }
        });

        ClippingSettingsPanel.add(MinDistanceFactorTextField);
        MinDistanceFactorTextField.setBounds(140, 10, 50, 20);

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel4.setText(bundle.getString("STSRSExplorerDialog.jLabel4.text")); // NOI18N
        ClippingSettingsPanel.add(jLabel4);
        jLabel4.setBounds(190, 40, 30, 20);

        MaxDistanceFactorTextField.setText(bundle.getString("STSRSExplorerDialog.MaxDistanceFactorTextField.text")); // NOI18N
        ClippingSettingsPanel.add(MaxDistanceFactorTextField);
        MaxDistanceFactorTextField.setBounds(220, 10, 50, 20);

        UseDistanceFactorCheckBox.setSelected(true);
        UseDistanceFactorCheckBox.setText(bundle.getString("STSRSExplorerDialog.UseDistanceFactorCheckBox.text")); // NOI18N
        ClippingSettingsPanel.add(UseDistanceFactorCheckBox);
        UseDistanceFactorCheckBox.setBounds(10, 10, 130, 23);

        NoOverlappingPointsCheckBox.setSelected(true);
        NoOverlappingPointsCheckBox.setText(bundle.getString("STSRSExplorerDialog.NoOverlappingPointsCheckBox.text")); // NOI18N
        ClippingSettingsPanel.add(NoOverlappingPointsCheckBox);
        NoOverlappingPointsCheckBox.setBounds(280, 40, 190, 23);

        NoIntersectionsCheckBox.setSelected(true);
        NoIntersectionsCheckBox.setText(bundle.getString("STSRSExplorerDialog.NoIntersectionsCheckBox.text")); // NOI18N
        ClippingSettingsPanel.add(NoIntersectionsCheckBox);
        NoIntersectionsCheckBox.setBounds(280, 70, 190, 23);

        UseAreaFactorCheckBox.setText(bundle.getString("STSRSExplorerDialog.UseAreaFactorCheckBox.text")); // NOI18N
        ClippingSettingsPanel.add(UseAreaFactorCheckBox);
        UseAreaFactorCheckBox.setBounds(10, 40, 130, 23);

        MinAreaFactorTextField.setText(bundle.getString("STSRSExplorerDialog.MinAreaFactorTextField.text")); // NOI18N
        ClippingSettingsPanel.add(MinAreaFactorTextField);
        MinAreaFactorTextField.setBounds(140, 40, 50, 20);

        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel11.setText(bundle.getString("STSRSExplorerDialog.jLabel11.text")); // NOI18N
        ClippingSettingsPanel.add(jLabel11);
        jLabel11.setBounds(190, 10, 30, 20);

        MaxAreaFactorTextField.setText(bundle.getString("STSRSExplorerDialog.MaxAreaFactorTextField.text")); // NOI18N
        ClippingSettingsPanel.add(MaxAreaFactorTextField);
        MaxAreaFactorTextField.setBounds(220, 40, 50, 20);

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel7.setText(bundle.getString("STSRSExplorerDialog.jLabel7.text")); // NOI18N
        ClippingSettingsPanel.add(jLabel7);
        jLabel7.setBounds(280, 10, 80, 20);

        CellWidthTextField.setText(bundle.getString("STSRSExplorerDialog.CellWidthTextField.text")); // NOI18N
        ClippingSettingsPanel.add(CellWidthTextField);
        CellWidthTextField.setBounds(360, 10, 120, 20);

        UseConformalFactorCheckBox.setText(bundle.getString("STSRSExplorerDialog.UseConformalFactorCheckBox.text")); // NOI18N
        ClippingSettingsPanel.add(UseConformalFactorCheckBox);
        UseConformalFactorCheckBox.setBounds(10, 70, 190, 23);

        MaxConformalFactorTextField.setText(bundle.getString("STSRSExplorerDialog.MaxConformalFactorTextField.text")); // NOI18N
        ClippingSettingsPanel.add(MaxConformalFactorTextField);
        MaxConformalFactorTextField.setBounds(220, 70, 50, 20);

        jButton3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/SRS/resources/Ramp.png"))); // NOI18N
        jButton3.setText(bundle.getString("STSRSExplorerDialog.jButton3.text")); // NOI18N
        jButton3.setBorderPainted(false);
        jButton3.setMaximumSize(new java.awt.Dimension(65, 24));
        jButton3.setMinimumSize(new java.awt.Dimension(65, 24));
        ClippingSettingsPanel.add(jButton3);
        jButton3.setBounds(140, 100, 130, 20);

        add(ClippingSettingsPanel);
        ClippingSettingsPanel.setBounds(10, 590, 490, 130);

        ParallelsCheckBox.setSelected(true);
        ParallelsCheckBox.setText(bundle.getString("STSRSExplorerDialog.ParallelsCheckBox.text")); // NOI18N
        ParallelsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ParallelsCheckBoxActionPerformed(evt);
            }
        });

        add(ParallelsCheckBox);
        ParallelsCheckBox.setBounds(550, 30, 90, 23);

        MeridianCheckBox.setSelected(true);
        MeridianCheckBox.setText(bundle.getString("STSRSExplorerDialog.MeridianCheckBox.text")); // NOI18N
        MeridianCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MeridianCheckBoxActionPerformed(evt);
            }
        });

        add(MeridianCheckBox);
        MeridianCheckBox.setBounds(670, 30, 100, 23);

        AreasCheckBox.setSelected(true);
        AreasCheckBox.setText(bundle.getString("STSRSExplorerDialog.AreasCheckBox.text")); // NOI18N
        AreasCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AreasCheckBoxActionPerformed(evt);
            }
        });

        add(AreasCheckBox);
        AreasCheckBox.setBounds(770, 30, 80, 23);

        jLabel3.setText(bundle.getString("STSRSExplorerDialog.jLabel3.text")); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(510, 30, 50, 20);

        ClippingSettingsLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        ClippingSettingsLabel.setText(bundle.getString("STSRSExplorerDialog.ClippingSettingsLabel.text")); // NOI18N
        add(ClippingSettingsLabel);
        ClippingSettingsLabel.setBounds(10, 570, 150, 20);

        BoundsCheckBox.setSelected(true);
        BoundsCheckBox.setText(bundle.getString("STSRSExplorerDialog.BoundsCheckBox.text")); // NOI18N
        BoundsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BoundsCheckBoxActionPerformed(evt);
            }
        });

        add(BoundsCheckBox);
        BoundsCheckBox.setBounds(930, 30, 90, 23);

        CountriesCheckBox.setSelected(true);
        CountriesCheckBox.setText(bundle.getString("STSRSExplorerDialog.CountriesCheckBox.text")); // NOI18N
        CountriesCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CountriesCheckBoxActionPerformed(evt);
            }
        });

        add(CountriesCheckBox);
        CountriesCheckBox.setBounds(1030, 30, 90, 23);

        HelpButton.setText(bundle.getString("STSRSExplorerDialog.HelpButton.text")); // NOI18N
        HelpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                HelpButtonActionPerformed(evt);
            }
        });

        add(HelpButton);
        HelpButton.setBounds(660, 680, 50, 23);

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel5.setText("Units:");
        add(jLabel5);
        jLabel5.setBounds(300, 370, 50, 20);

        add(UnitComboBox);
        UnitComboBox.setBounds(360, 370, 130, 22);

    }//GEN-END:initComponents

    private void CancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CancelButtonActionPerformed
        //  Get the parent.
        JDialog TheParent = GetParentDialog();

        //
        //  Hide the dialog to indicate it is finished.  Since this is a
        //  cancel, we will not modify the original settings file object
        //  (thus passing out the orignal).
        //
        TheParent.setVisible(false);

        //  All done.
        }//GEN-LAST:event_CancelButtonActionPerformed

    private void OKButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_OKButtonActionPerformed
        //
        //  Catch all errors.
        //
        try {

            //  Get the destin SRS.  This updates the SRS in the manager.
            GetDestinSRS();

            //  Get the parent.
            JDialog TheParent = GetParentDialog();

            //  Hide the dialog to indicate it is finished.
            TheParent.setVisible(false);
            }

        //  Report errors.
        catch (Exception e) {STReport.Error(e);}
        }//GEN-LAST:event_OKButtonActionPerformed

    private void MethodComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_MethodComboBoxActionPerformed
        //
        //  This is changed during startup as the UI is initialized.
        //
        try {
            // Ignored while SetSettingsToUI fills the combo boxes.
            if (NumBlocks == 0) UpdateProjectionParameters();
            }

        //  Report errors.
        catch (Exception e) {STReport.Error(e);}
        }//GEN-LAST:event_MethodComboBoxActionPerformed

    private void ProjectorComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ProjectorComboBoxActionPerformed
        //
        //  This is changed during startup as the UI is initialized.
        //
        try {
            if (NumBlocks == 0) ProjectorChanged();
            }

        //  Report errors.
        catch (Exception e) {STReport.Error(e);}
        }//GEN-LAST:event_ProjectorComboBoxActionPerformed

    private void PointsCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_PointsCheckBoxActionPerformed
        UpdateVisible();
        }//GEN-LAST:event_PointsCheckBoxActionPerformed

    private void SendToSceneButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SendToSceneButtonActionPerformed
        //
        //  Catch any exception.
        //
        try {

            //
            //  We will add the projected layer/scene to the overview.
            //
            if (TheProjectedScene != null) {
                //
                //  Get the chosen SRS.
                //
                STSRS TheDestinSRS = GetDestinSRS();

                //  Clone the scene.
                STScene TheScene = (STScene)TheProjectedScene.clone();
                // Each layer is locked, given the destination SRS, and always unlocked in the
                // finally block, even when setting fails.
                STLayer TheLayer =
                    (STLayer)TheScene.LockFirstContent(
                        1.0F, false, STLayer.class, false);
                while (TheLayer != null) {
                    try {
                        TheLayer.SetRefSystem(TheDestinSRS);
                        }
                    finally {
                        TheLayer.Unlock(false);
                        }
                    // The next lookup starts from the layer just unlocked.
                    TheLayer = (STLayer)TheScene.LockNextContent(
                        TheLayer, 0.0F, false, STLayer.class, false);
                    }
                // The scene gets the SRS too, matching its layers.
                TheScene.SetRefSystem(TheDestinSRS);

                //  Assign to the view.
                STScenes TheScenes = (STScenes)STApp.GetProject().GetFirstContent(
                    STScenes.class, false);
                // The cloned scene goes to the front of the first scene list, so the panel's own
                // scene stays separate.
                TheScenes.InsertContentAtStart(TheScene, true);
                }
            }

        //  Report errors.
        catch (Exception e) {STReport.Error(e);}

        //  Done.
        }//GEN-LAST:event_SendToSceneButtonActionPerformed

    private void UpdateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_UpdateActionPerformed
        //
        //  Catch all errors.
        //
        try {Update();}

        //  Report this error since Swing doesn't re-throw it.
        catch (Exception e) {STReport.Error(e);}
        }//GEN-LAST:event_UpdateActionPerformed

    private void MinDistanceFactorTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_MinDistanceFactorTextFieldActionPerformed
    }//GEN-LAST:event_MinDistanceFactorTextFieldActionPerformed

    private void ParallelsCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ParallelsCheckBoxActionPerformed
        UpdateVisible();
        }//GEN-LAST:event_ParallelsCheckBoxActionPerformed

    private void MeridianCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_MeridianCheckBoxActionPerformed
        UpdateVisible();
        }//GEN-LAST:event_MeridianCheckBoxActionPerformed

    private void AreasCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AreasCheckBoxActionPerformed
        UpdateVisible();
        }//GEN-LAST:event_AreasCheckBoxActionPerformed

    private void BoundsCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_BoundsCheckBoxActionPerformed
        UpdateVisible();
        }//GEN-LAST:event_BoundsCheckBoxActionPerformed

    private void CountriesCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CountriesCheckBoxActionPerformed
        UpdateVisible();
        }//GEN-LAST:event_CountriesCheckBoxActionPerformed

    private void HelpButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_HelpButtonActionPerformed
        STApp.DisplayHelp("SettingsDialogsHelp/STProjectionExplorerPanel.html");
    }//GEN-LAST:event_HelpButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox AreasCheckBox;
    private javax.swing.JCheckBox BoundsCheckBox;
    private javax.swing.JButton CancelButton;
    private javax.swing.JTextField CellWidthTextField;
    private javax.swing.JLabel ClippingSettingsLabel;
    private javax.swing.JPanel ClippingSettingsPanel;
    private javax.swing.JCheckBox CountriesCheckBox;
    private javax.swing.JPanel GeographicPanel;
    private javax.swing.JButton HelpButton;
    private javax.swing.JTextField MaxAreaFactorTextField;
    private javax.swing.JTextField MaxConformalFactorTextField;
    private javax.swing.JTextField MaxDistanceFactorTextField;
    private javax.swing.JCheckBox MeridianCheckBox;
    private javax.swing.JComboBox<String> MethodComboBox;
    private javax.swing.JTextField MinAreaFactorTextField;
    private javax.swing.JTextField MinDistanceFactorTextField;
    private javax.swing.JCheckBox NoIntersectionsCheckBox;
    private javax.swing.JCheckBox NoOverlappingPointsCheckBox;
    private javax.swing.JButton OKButton;
    private javax.swing.JCheckBox ParallelsCheckBox;
    private javax.swing.JPanel ParameterPanel;
    private javax.swing.JScrollPane ParameterScrollPane;
    private javax.swing.JCheckBox PointsCheckBox;
    private javax.swing.JPanel ProjectedPanel;
    private javax.swing.JComboBox<STProjector> ProjectorComboBox;
    private javax.swing.JButton SendToSceneButton;
    private javax.swing.JCheckBox ShowFoldedCheckBox;
    private javax.swing.JComboBox<STLinearUnit> UnitComboBox;
    private javax.swing.JButton Update;
    private javax.swing.JCheckBox UseAreaFactorCheckBox;
    private javax.swing.JCheckBox UseConformalFactorCheckBox;
    private javax.swing.JCheckBox UseDistanceFactorCheckBox;
    private javax.swing.JButton jButton3;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    // End of variables declaration//GEN-END:variables
}
