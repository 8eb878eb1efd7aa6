package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTableColumnControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;

/**
 * A file handler that saves vector layers in HTML Image Map format.
 */
public class STFileHTMLImageMap extends STFileHandler
{
    /**
     * Only saving is offered for this format; the false/true flags are read by STFileFormatter as
     * load/save support, matching LoadInformationFromFile returning nothing.
     */
    private static STFileFormatter[] TheFileFormats =
    {
        new STFileFormatter(STFileHTMLImageMap.class, "HTML Image Map", "html", false, true)
    };
    private String ImageURL = "";
    private String MapName = "ImageMap";
    /**
     * Column indexes stay -1 until chosen; any negative value means that attribute is left out of
     * every area tag.
     */
    private int LinkColumnIndex = -1;
    private int AltColumnIndex = -1;
    private int TitleColumnIndex = -1;
    /**
     * A size of -1 leaves the width or height attribute off the img tag so the browser uses the
     * image's own size.
     */
    private int WidthInPixels = -1;
    private int HeightInPixels = -1;
    /**
     * Overwritten with the raster's bounds on every GetHTML call, so a value passed to
     * SetTheBounds does not survive a GetHTML call.
     */
    private STBounds TheBounds = null;
    //######################################################
    //# UI PANEL
    //######################################################
    //=============================================================================
    // MARK: -
    //=============================================================================
    private class MySettingsPanel extends STControlPanel
    {
        private STTableColumnControl LinkColumnControl = null;
        private STTableColumnControl AltColumnControl = null;
        private STTableColumnControl TitleColumnControl = null;

        //=============================================================================
        /**
         * MARK:SetSettingsToUI Method
         * Sets member vars to UI.
         */
        public void SetSettingsToUI() throws Exception
        {
            // The panel only builds its controls when the first input is a layer, so the column
            // controls can still be null when GetSettingsFromUI runs.
            STBase TheInput = GetInput(0);
            if (TheInput == null) return;
            if (TheInput instanceof STLayer == false) return;

            STLayer TheParentLayer = (STLayer)TheInput;
            STTable TheTable = null;

            TheTable = TheParentLayer.GetTable();
            // Each control starts on the stored index, so reopening the dialog shows the previous
            // choice.
            LinkColumnControl = AddTableColumnControl("Link Attribute:", TheTable, LinkColumnIndex);
            AltColumnControl  = AddTableColumnControl("Alt Attribute:",  TheTable, AltColumnIndex);
            TitleColumnControl= AddTableColumnControl("Title Attribute:",  TheTable, TitleColumnIndex);
        }
        //=============================================================================
        /**
         * MARK:GetSettingsFromUI Method
         * Gets member vars from UI.
         */
        public void GetSettingsFromUI() throws Exception
        {
            // Assumes SetSettingsToUI created the controls; with a missing or non-layer input
            // these fields are null.
            LinkColumnIndex  = LinkColumnControl.GetSelectedIndex();
            AltColumnIndex   = AltColumnControl.GetSelectedIndex();
            TitleColumnIndex = TitleColumnControl.GetSelectedIndex();
        }
    }
    //######################################################
    //# OVERRIDDEN METHODS
    //######################################################
    //=============================================================================
    // MARK: -
    //=============================================================================
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        //add standard panels and dialogs
        super.AddSettingsPanels(TheDialog);

        // The attribute panel only matters when saving, since loading reads nothing from this
        // format.
        if (GetMode() == STIO.MODE.SAVE)
            TheDialog.AddTabPanel("Image Map", new MySettingsPanel(), true);
    }
    //=============================================================================
    // MARK: -
    //=============================================================================
    public int GetNumInputs() {return 1;}

    //=============================================================================
    /**
     * MARK:GetInputClasses Method
     * Returns an array of classes representing the types of inputs this base class takes.
     * @param Index  The index of the input you are asking about
     * @return  An array of class objects
     */
    public Class[] GetInputClasses(int Index) throws Exception
    {
        Class[] Result = {STLayerVectors.class};
        return Result;
    }
    //=============================================================================
    /**
     * MARK:GetNumOutputs Method
     * Returns the number of outputs this base class has.
     * @return  An integer for the number of outputs
     */
    public int GetNumOutputs() {return 0;}

    //=============================================================================
    // MARK: -
    //=============================================================================
    //=============================================================================
    /**
     * MARK:GetFileFormats Method
     * Returns the file formats this class supports.
     */
    public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
    {
        return TheFileFormats;
    }
    //=============================================================================
    /**
     * MARK:HasSaveDialog Method
     * Tells the base class if this file handler has a save dialog.
     * @return True if it does, else false.
     */
    public boolean HasSaveDialog() {return true;}

    //=============================================================================
    // MARK: -
    //=============================================================================
    public String LoadInformationFromFile() throws Exception
    {
        return "";
    }
    //=============================================================================
    /**
     * MARK:SaveToFile Method
     * Saves the contents of the input object to a file
     */
    public void SaveToFile(STBase TheContent) throws Exception
    {
        String TheFilePath = GetPath();

        if (TheFilePath == null)
            throw(new Exception("Sorry, the file path cannot be null"));

        // Saving through the generic file path always fails once a path is set; the HTML comes
        // from GetHTML, which needs a raster to map coordinates into pixels.
        throw(new Exception("Sorry, you must use 'Export as Raster' through the view"));
    }

    //=============================================================================
    // MARK: -
    //=============================================================================
    /**
     * MARK:Constructor
     * Empty constructor
     */
    public STFileHTMLImageMap() throws Exception
    {
        super();

        //set the name, this is useful in debugging
        SetName("HTLM Image Map File Handler");
    }
    //######################################################
    //# SETTINGS
    //######################################################
    //=============================================================================
    /**
     * MARK:SetLinkColumnIndex Method
     * Sets the column the file handler gets the link info from.
     * @param New The new column index
     */
    public void SetLinkColumnIndex(int New) {LinkColumnIndex = New;}
    public int GetLinkColumnIndex() {return LinkColumnIndex;}
    public void SetTitleColumnIndex(int New) {TitleColumnIndex = New;}
    public void SetAltColumnIndex(int New) {AltColumnIndex = New;}
    public void SetWidthInPixels(int New) {WidthInPixels = New;}
    public void SetHeightInPixels(int New) {HeightInPixels = New;}
    public void SetTheBounds(STBounds New) {TheBounds = New;}
    public void SetImageURL(String New) {ImageURL = New;}
    public void SetMapName(String New) {MapName = New;}
    //######################################################
    //# PUBLIC METHODS
    //######################################################
    //=============================================================================
    // MARK: -
    //=============================================================================
    //=============================================================================
    /**
     * MARK:GetHTML Method
     * Get an HTML string to represent this layer.
     */
    public String GetHTML(STRaster TheRaster, STLayer TheLayer) throws Exception
    {
        // Built by string concatenation, so cost grows with the square of the output size on
        // layers with many areas.
        String TheText = "";

        StartProgress("Saving the file", "");
        try
        {
            if (TheLayer instanceof STLayerVectors == false)
                throw(new Exception("Sorry, only vector layers are supported currently"));
            STLayerVectors TheLayerVectors = (STLayerVectors)TheLayer;
            // The raster's bounds replace any value set earlier.
            TheBounds = TheRaster.GetBounds();
            TheBounds.GetXMin();
            TheBounds.GetXMax();
            TheBounds.GetYMax();
            TheBounds.GetYMin();

                //########################################
                //# Setup
                //########################################
                //setup the attribute data
                STTable TheTable = TheLayer.GetTable();
                String[] TheLinks = null;
                String[] TheAlts = null;
                String[] TheTitles = null;

                //grab the link strings
                if (LinkColumnIndex >= 0 && TheTable != null)
                {
                    // The column arrays are indexed by feature number later, so each must have at
                    // least as many entries as the layer has features.
                    STColumn TheNameColumn = TheTable.GetColumn(LinkColumnIndex);
                    TheLinks = TheNameColumn.GetStringArray();
                }
                //grab the title strings
                if (TitleColumnIndex >= 0 && TheTable != null)
                {
                    STColumn TheColumn = TheTable.GetColumn(TitleColumnIndex);
                    TheTitles = TheColumn.GetStringArray();
                }
                //grab the alt strings
                if (AltColumnIndex >= 0 && TheTable != null)
                {
                    STColumn TheColumn = TheTable.GetColumn(AltColumnIndex);
                    TheAlts = TheColumn.GetStringArray();
                }

            // Taken from the generic layer interface while regions come from the vector layer cast
            // above; both must agree on feature order.
            int NumFeatures = TheLayer.GetNumFeatures();

            TheText += "<!doctype html>\n";
            TheText += "<html>\n";
            TheText += "<body>\n";
            // ImageURL is inserted without escaping, unlike the per-area attributes below.
            TheText += "<img src=\"" + ImageURL + "\" ";
            if (WidthInPixels != -1)
                TheText += "width=\"" + WidthInPixels + "\" ";
            if (HeightInPixels != -1)
                TheText += "height=\"" + HeightInPixels + "\" ";
            TheText += "usemap=\"#" + MapName + "\">\n";
            TheText += "\n";
            // The map name must match the usemap value after the '#' or browsers will not link the
            // map to the image.
            TheText += "<map name=\"" + MapName + "\">\n";

            String Temp = null;

            UpdateProgress("Setting up to read", 0,4, 0);

            // One area tag per polygon: a feature with several areas writes several tags that
            // share the same link, alt and title.
            for (int FeatureIndex = 0; FeatureIndex < NumFeatures; FeatureIndex++)
            {
                UpdateProgress("Writing feature " + FeatureIndex + " of " + NumFeatures, 0,NumFeatures, FeatureIndex);
                //Get the region
                STRegion TheRegion = TheLayerVectors.GetRegion(FeatureIndex);

                //reset the temp
                Temp = "";

                //only write element regions that have areas
                if (TheRegion.GetType() == STRegion.TYPE.ELEMENTS && TheRegion.GetNumAreas() > 0)
                {
                    int NumAreas = TheRegion.GetNumAreas();
                    for (int i = 0; i < NumAreas; i++)
                    {
                        // Any previous polygon text in Temp is dropped here; it was already
                        // appended to TheText only if it passed the coordinate check.
                        Temp = "\t<area   shape=\"poly\"";

                        Temp += " coords=\"";//start the coords

                        // Only ring 0 of each area is read, so holes are ignored and the whole
                        // outer ring is clickable.
                        double[] Xs = TheRegion.GetCoordinateValuesInPoly(i, 0, 0);
                        double[] Ys = TheRegion.GetCoordinateValuesInPoly(i, 0, 1);
                        int X = 0; int Y = 0;
                        // Reference coordinates become whole pixel positions, e.g. a point mapping
                        // to 12.6, 40.2 is written as 13,40.
                        X = STBase.Round(TheRaster.GetPixelXFromRefX(Xs[0]));
                        Y = STBase.Round(TheRaster.GetPixelYFromRefY(Ys[0]));
                        Temp += X+","+Y;

                        //skip points that round to the same pixel as the previous one
                        int LastX = X; int LastY = Y;
                        int NumCoordinates = 1;
                        for (int j = 1; j < Xs.length; j++)
                        {
                            X = STBase.Round(TheRaster.GetPixelXFromRefX(Xs[j]));
                            Y = STBase.Round(TheRaster.GetPixelYFromRefY(Ys[j]));
                            // Consecutive duplicates after rounding are dropped so tiny slivers
                            // collapse, e.g. 5,5 then 5,5 then 6,5 writes only 5,5,6,5.
                            if (X != LastX || Y != LastY)
                            {
                                Temp += ","+ X+","+Y;
                                LastX = X;  LastY = Y;

								NumCoordinates++;
                            }
                        }

                        Temp += "\"";//end the coords

                        //3 or more unique coords define an area
                        if (NumCoordinates > 2)
                        {
                            // A null entry in the column skips just that attribute; other
                            // attributes of the area are still written.
                            if (TheLinks != null && TheLinks[FeatureIndex] != null)
                                Temp += " href=\"" + EscapeAttribute(TheLinks[FeatureIndex]) + "\"";
                            if (TheAlts != null && TheAlts[FeatureIndex] != null)
                                Temp += " alt=\"" + EscapeAttribute(TheAlts[FeatureIndex]) + "\"";
                            if (TheTitles != null && TheTitles[FeatureIndex] != null)
                                Temp += " title=\"" + EscapeAttribute(TheTitles[FeatureIndex]) + "\"";

                            Temp += "/>\n";

                            TheText += Temp;
                        }
                    }
                }
            }
            TheText += "</map>\n";
            TheText += "</body>\n";
            TheText += "</html>\n";
        }
        finally
        {
            // Runs even when the layer type check throws, so the progress display is always
            // closed.
            EndProgress();
        }

        return TheText;
    }
    //=============================================================================
    /**
     * MARK:EscapeAttribute Method
     * Escapes a value so it can be placed inside a double-quoted HTML attribute.
     */
    private static String EscapeAttribute(String Value)
    {
        // Ampersand is replaced first; doing it later would turn the '&' in the other entities
        // into '&amp;'. Throws on a null value, which callers avoid by checking first.
        return Value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
