package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import com.vividsolutions.jts.geom.Geometry;

/**
 * The STBoundary class is a process for finding the boundary of polygons
 *
 */
public class STBoundary extends STProcess
{
    //--Public Types
    /**
     * The TYPE defines the different types of boundaries to generate
     *
     */
    public static enum TYPE
    {
        /**
         * Convex hull of the individual geometries
         */
        CONVEX_HULL("Convex Hull"),
        
        /**
         * The Boundary of the individual geometries
         */
        BOUNDARY("Boundary"),
        
        /**
         * The enveloped rectangle around geometries
         */
        RECTANGLE("Rectangle");

        //--Private Fields
        /**
         * Contains the TYPE name
         */
        String Name=null;
        
        /**
         * Initializes the Enum
         * 
         * @param NewName The new TYPE name
         */
        TYPE(String NewName)
        {
            Name=NewName;
        }
        
        /**
         * Used to get the type name
         * @return The enum text
         */
        public String GetText()
        {
            return Name;
        }
    }
    
    //--Private Class (STBoundary)
    /**
     * MySettingsPanel contains the specialized controls for
     * setting the STBoundary parameters
     */
    private class MySettingsPanel extends STProcessPanel 
    {
        /**
         * Contains the control for the input layer
         */
        private STInputControl TheInputBox=null;
        
        /**
         * Contains the control for the output layer
         */
        private STOutputControl TheOutputBox=null;
        
        /**
         * Contains the boundary type
         */
        private STComboBoxControl TypeControl=null;
        
        //--Private Methods (STBoundary.MySettingsPanel)
        /**
         * Inherited from STProcessPanel.SetSettingsToUI
         */
        public void SetSettingsToUI() throws Exception
        {
            //Add the available input layers
            TheInputBox=AddInputControl("Input:",0);
            
            //Add the boundary type
            TypeControl=AddComboBoxControl("Type:",STBoundary.TYPE.values(),Type);
            
            //Add the output controls
            TheOutputBox=AddOutputControl("Output:",0);
            
            //Update
            UpdateBounds();
        }
        
        /**
         * Inherited from STProcessPanel.GetSettingsFromUI
         */
        public void GetSettingsFromUI() throws Exception
        {
            //Get the input
            SetInput(0,TheInputBox);
            
            //Get the type
            Type=(STBoundary.TYPE)TypeControl.GetSelectedItem();            
            
            //Get the output boxes
            SetOutput(0,TheOutputBox);
        }        
    } //End of STBoundary.MySettingsPanel
        
    //--Private Fields (STBoundary)
    /**
     * Contains the type of boundary to find
     */
    private TYPE Type=TYPE.CONVEX_HULL;
    
    //--Public Methods (STBoundary)
    /**
     * This method writes the STBoundary settings in JSON format
     * 
     * @param TheWriter The JSON Writer class
     * @exception Exception If there was an error writing the settings
     */
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        //Call inherited first
        super.WriteProperties(TheWriter);
        
        //Start the class section
        TheWriter.OpenObject("STBoundary");
        
        //Write the settings
        TheWriter.Write("Type",Type);            
        
        //End the class section
        TheWriter.CloseObject();
    } //End of WriteProperties
    
    /**
     * This method reads the STBoundary settings in JSON format
     * 
     * @param ParentNode The JSON node containing the settings
     * @exception Exception If there was an error reading the settings
     */
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        //Call inherited first
        super.ReadProperties(ParentNode);
        
        //Get the child node
        STJSONReaderNode MyNode=ParentNode.GetChildNode("STBoundary");
        // When the document has no "STBoundary" section the current Type is kept, so older saved
        // files load with the default of CONVEX_HULL.
        if (MyNode!=null)
        {
            //Read the settings
            Type=(TYPE)MyNode.Get("Type",Type);
        }
    } //End of ReadProperties

    /**
     * This method gets the STBoundary settings
     * 
     * @param TheSettings The dictionary of settings to get
     * @exception Exception If there was an error getting the settings
     */
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        //Call inherited first
        super.GetProperties(TheSettings);
        
        //Get the settings
         TheSettings.Add(STBoundary.class,"Type",Type.name());
    } //End of GetProperties  
    
    /**
     * This method sets the STBoundary settings
     * 
     * @param TheSettings The dictionary of settings to set
     * @exception Exception If there was an error setting the settings
     */
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        //Call inherited first
        super.SetProperties(TheSettings);
        
        //Set the settings
        Type=TYPE.valueOf(TheSettings.<String>Get(STBoundary.class, "Type", Type.name()));
    } //End of SetProperties     

    /**
     * Used to get the development phase of the class
     * 
     * @return The phase of the class
     */
    public STBase.PHASE GetPhase()
    {
        // Flagged as BETA, unlike STBuffer, which reports RELEASED.
        return PHASE.BETA;
    } //End of GetPhase    
    
    //--Protected Methods (STBoundary)
    /**
     * This method adds the STBoundary to the Scene Properties dialog settings
     * 
     * @param TheDialog The settings dialog to add to
     * @exception Exception If there was an error adding to the dialogs
     */
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        //Call inherited first
        super.AddSettingsPanels(TheDialog);
        
        //Add the STBoundary specific settings
        TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);            
    } //End of AddSettingsPanels
  
    //--Inherited Methods (STProcess)
    /**
     * This method gets the classes of the inputs required for the process
     * 
     * @param Index The index of the input to get classes for [0-GetNumInputs())
     * @return  An array of all the classes
     * @exception Exception If there was an error getting the classes
     */
    public Class[] GetInputClasses(int Index) throws Exception
    {
        // Only region layers are offered as input, so the point-layer test in Process matters only
        // if STLayerPoint is a kind of STLayerRegions.
        return new Class[]{STLayerRegions.class};
    } //End of GetInputClasses
    
    /**
     * This method gets the number of outputs the process makes 
     * 
     * @return The number of output layres produced
     */
    public int GetNumOutputs()
    {
        return 1;
    } //End of GetNumOutputs
    
    /**
     * This method gets the classes of the output required for the process
     * 
     * @param Index The index of the output to get classes for [0-GetNumOutputs())
     * @return  An array of all the classes
     * @exception Exception If there was an error getting the classes
     */
    public Class[] GetOutputClasses(int Index) throws Exception
    {
        return new Class[]{STLayerRegions.class};
    } //End of GetOutputClasses

    /**
     * This method gets the default name of the output that is created
     * when a new output is created by the user in the settings dialog
     * 
     * @param Index The index of the output [0-GetNumOutputs())
     * @return The name of the output
     */
    public String GetDefaultOutputName(int Index) throws Exception
    {
        return "Boundary";
    } //End of GetDefaultOutputName
    
    /**
     * This method runs the STBoundary process
     * 
     * @exception Exception If there was an error during the process
     */
    public void Process() throws Exception
    {
        //Get the input and output layers
        STLayerVectors TheInputLayer=(STLayerVectors)GetInput(0);
        // Both layers are cast to STLayerVectors; GetInputClasses and GetOutputClasses limit them
        // to region layers, so the cast relies on that check upstream.
        STLayerVectors TheOutputLayer=(STLayerVectors)GetOutput(0);

        //Point layers are skipped
        if (!(TheInputLayer instanceof STLayerPoint))
            Find(TheInputLayer,TheOutputLayer,Type);
    } //End of Process    
   
    //--Public Methods (STBoundary)
    /**
     * Gets the type of boundary to find
     * 
     * @return The Type of boundary to find
     */
    public STBoundary.TYPE GetType()
    {
        return Type;
    } //End of GetType
    
    /**
     * Sets the new type of boundary to find
     * 
     * @param NewType The new Type of boundary to find
     */
    public void SetType(TYPE NewType)
    {
        Type=NewType;
    } //End of SetType

    /**
     * This method finds the boundary for all the geometries in the input layer putting them in the 
     * output layer.  
     * @param TheInputLayer The layer to find the boundaries for
     * @param TheOutputLayer The layer to add the boundary geometry to
     * @param Type The types of boundaries to find
     * @exception Exception If there was an error during the boundary operation
     */
    public void Find(STLayerVectors TheInputLayer,STLayerVectors TheOutputLayer,STBoundary.TYPE Type) throws Exception
    {
        //Save the input and output geometry
        Geometry TheInput=null,TheOutput=null;
        // The count is read once before the loop, so features added to the input while the loop
        // runs are not visited.
        int Index,NumShapes=TheInputLayer.GetNumFeatures();

        //Set the progress dialog text
        StartProgress("Finding the Boudaries","Finding the Boudaries");
        
        //Process the geometry
        try
        {                
            //Loop through each of the input layer geometry
            for (Index=0;Index<NumShapes;Index++)
            {
                //Update the progress
                UpdateProgress("Simplifying",0,NumShapes,Index);

                //Save the input from the layer
                TheInput=TheInputLayer.GetGeometry(Index);

                // Type here is the parameter, not the field, so callers of Find can choose a
                // boundary type without changing the process settings.
                switch (Type)
                {
                    case CONVEX_HULL: //Create a convex hull
                        // For a polygon the convex hull is the smallest convex shape that contains
                        // it, and the result stays an areal geometry, which suits the regions
                        // output layer.
                        TheOutput=TheInput.convexHull();
                        break;

                    case BOUNDARY: //Find the polygon's outer border
                        // The JTS boundary of a polygon is its rings as line work, and for a
                        // multi-part input it is a multi-line, so the output holds lines rather
                        // than areas.
                        TheOutput=TheInput.getBoundary();
                        break;

                    case RECTANGLE: //Find the rectangle
                        // The envelope is the axis-aligned bounding box, and for a single point or
                        // a degenerate input JTS can return a point or a line instead of a
                        // rectangle.
                        TheOutput=TheInput.getEnvelope();
                        break;
                }

                //Set the output in the output layer
                TheOutputLayer.SetGeometry(-1,TheOutput);
            }
            
            //Copy the input table data to the output
            STTable TheTable=TheInputLayer.GetTable();
            // A layer with no attribute table is still valid, and its output then gets geometry
            // only.
            if (TheTable!=null)
                TheOutputLayer.SetTable((STTable)TheTable.clone());
        }
        catch (Exception e)
        {
            // The exception is rethrown unchanged, so the finally block below only closes the
            // progress display and does not swallow the error.
            throw e;
        }
        finally
        {
            //Update the progress
            EndProgress();
        }
    }    
} //End of STBoundary
