package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingEnum;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STTable;
import com.vividsolutions.jts.geom.Geometry;

/**
 * The STBuffer class is a transform for buffering the features
 * of a vector layer.
 *
 */
@STScriptingClass
public class STBuffer extends STTransform
{
    //--Types
    /**
     * The END_CAPS define the shapes of the ends of bufferred geometry (line strings)
     *
     */
    @STScriptingEnum
    public static enum END_CAPS
    {
        /**
         * Bufferred lines are rounded
         */
        ROUND  ("Round"   ,1),
        
        /**
         * Bufferred lines are flat at the ends
         */
        BUTT  ("Butt"   ,2),
        
        /**
         * Bufferred lines have square ends
         */
        SQUARE ("Square",3);
 
        //--Private Fields
        /**
         * The name for the Enum
         */
         private String Name;
         
         /**
          * The Operator type
          */
         private int Operation;
                 
         /**
          * Used to get the enum name
          * 
          * @return The name
          */
         public String toString()
         {
             // Combo boxes show this display text, while saved settings use name(), so this text
             // can be changed without breaking saved files.
             return Name;
         } //End of toString
         
         //--Public Methods
         /**
          * Used to get the operator type
          * 
          * @return The operator type
          */
         public int GetOperation()
         {
             return Operation;
         } //End of GetOperation
         
         //--Private Constructor
         /**
          * Initializes the enum value
          */
         private END_CAPS(String NewName,int NewOperation)
         {
             Name=NewName;
             // These integers are passed straight to JTS Geometry.buffer as the end cap style. JTS
             // uses 1 for round, 2 for flat and 3 for square, and each value here follows that.
             Operation=NewOperation;
         } //End of END_CAPS
    } //End of END_CAPS

    //--Private Class (STBuffer)
    /**
     * MySettingsPanel contains the specialized controls for setting the STBuffer
     */
    private class MySettingsPanel extends STControlPanel
    {
        //--Fields
        /**
         * Contains the input text box
         */
        private STInputControl InputControl=null;
        
        /**
         * Contains the end cap style control
         */
        private STComboBoxControl EndCapStyleControl=null;
        
        /**
         * Contains the control for the distance to buffer
         */
        private STTextFieldControl DistanceControl=null;
        
        /**
         * Contains the control for the number of quadrant segments per arc
         */
        private STTextFieldControl QuadrantSegmentsControl=null;
        
        /**
         * Contains the output text box
         */
        private STOutputControl OutputControl=null;
        
        //--Inherited Methods (MySettingsPanel)
        /**
         * Inherited from STControlPanel.SetSettingsToUI
         */
        public void SetSettingsToUI() throws Exception
        {
            //Set the input controls
            InputControl=AddInputControl("Input:",0);
            
            //Set the distance
            DistanceControl=AddTextFieldControl("Distance to Buffer:",Distance);
            
            //Set the number of quadrant segments
            QuadrantSegmentsControl=AddTextFieldControl("Number of segements per arc:",QuadrantSegments);
            
            //Set the comvo box for the end caps
            EndCapStyleControl=AddComboBoxControl("End Cap Style:",STBuffer.END_CAPS.values(),EndCapStyle);
                        
            //Set the output controls
            OutputControl=AddOutputControl("Output:",0);
            
            //Update
            UpdateBounds();
        }
        
        /**
         * Inherited from STControlPanel.GetSettingsFromUI
         */
        public void GetSettingsFromUI() throws Exception
        {
            //Get the input
            SetInput(0,InputControl);
            
            //Get the distance
            Distance=DistanceControl.GetDouble();
            
            //Get the number of quadrant segments
            QuadrantSegments=QuadrantSegmentsControl.GetInt();
            
            //Get the end cap style
            EndCapStyle=(STBuffer.END_CAPS)EndCapStyleControl.GetSelectedItem();
                        
            //Get the output controls
            SetOutput(0,OutputControl);
        } 
    } //End of STBuffer.MySettingsPanel
        
    //-- Fields
    /**
     * Contains the distance to buffer
     */
    private double Distance=0.0;
    
    /**
     * Contains the number of segments per arc
     */
    private int QuadrantSegments=8;
    
    /**
     * Contains the end cap style
     */
    private STBuffer.END_CAPS EndCapStyle=STBuffer.END_CAPS.ROUND;
    
    //--Inherited Methods (STTransform)
    /**
     * This method writes the STBuffer settings in JSON format
     * 
     * @param TheWriter The JSON Writer class
     * @exception Exception If there was an error writing the settings
     */
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        //Call inherited first
        super.WriteProperties(TheWriter);
        
        //Start the class section
        TheWriter.OpenObject("STBuffer");
        
        //Write the settings
        TheWriter.Write("Distance",Distance);
        TheWriter.Write("QuadrantSegments",QuadrantSegments);
        // The enum is passed to the writer as is, and ReadProperties reads it back as a name
        // string through valueOf; the two must stay in step if the writer's format for enums
        // changes.
        TheWriter.Write("EndCapStyle",EndCapStyle);
        
        //End the class section
        TheWriter.CloseObject();
    } //End of WriteProperties
    
    /**
     * This method reads the STBuffer settings in JSON format
     * 
     * @param ParentNode The JSON node containing the settings
     * @exception Exception If there was an error reading the settings
     */
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        //Call inherited first
        super.ReadProperties(ParentNode);
        
        //Get the child node
        STJSONReaderNode MyNode=ParentNode.GetChildNode("STBuffer");
        if (MyNode!=null)
        {
            //Read the settings
            Distance=MyNode.Get("Distance",Distance);
            // A missing key keeps the current value, so a document holding only Distance still
            // loads with 8 segments.
            QuadrantSegments=MyNode.Get("QuadrantSegments",QuadrantSegments);
            // The end cap is stored by its enum constant name, such as "ROUND", and not by the
            // display text from toString, so valueOf can read it back. A name that matches no
            // constant makes valueOf throw IllegalArgumentException.
            EndCapStyle=END_CAPS.valueOf(MyNode.Get("EndCapStyle",EndCapStyle.name()));
        }
    } //End of ReadProperties

    /**
     * This method gets the STBuffer settings
     * 
     * @param TheSettings The dictionary of settings to get
     * @exception Exception If there was an error getting the settings
     */
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        //Call inherited first
        super.GetProperties(TheSettings);
        
        //Get the settings
        TheSettings.Add(STBuffer.class,"Distance",Distance);
        TheSettings.Add(STBuffer.class,"QuadrantSegments",QuadrantSegments);
        TheSettings.Add(STBuffer.class,"EndCapStyle",EndCapStyle.name());
    } //End of GetProperties  
    
    /**
     * This method sets the STBuffer settings
     * 
     * @param TheSettings The dictionary of settings to set
     * @exception Exception If there was an error setting the settings
     */
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        //Call inherited first
        super.SetProperties(TheSettings);
        
        //Set the settings
        Distance=TheSettings.<Double>Get(STBuffer.class,"Distance",Distance);
        // The generic Get relies on the stored value already being an Integer, since GetProperties
        // adds the int value autoboxed.
        QuadrantSegments=TheSettings.<Integer>Get(STBuffer.class,"QuadrantSegments",QuadrantSegments);
        // This uses the same name-based form as ReadProperties, so the JSON and
        // property-dictionary paths agree on how the value is written.
        EndCapStyle=END_CAPS.valueOf(TheSettings.<String>Get(STBuffer.class,"EndCapStyle",EndCapStyle.name()));
    } //End of SetProperties 

    /**
     * Used to get the development phase of the class
     * 
     * @return The phase of the class
     */
    public STBase.PHASE GetPhase()
    {
        return PHASE.RELEASED;
    } //End of GetPhase    

    /**
     * This method adds the STBuffer to the Scene Properties dialog settings
     * 
     * @param TheDialog The settings dialog to add to
     * @exception Exception If there was an error adding to the dialogs
     */
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        //Call inherited first
        super.AddSettingsPanels(TheDialog);
        
        //Add the STBuffer specific settings
        TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);            
    } //End of AddSettingsPanels
  
    //--Public Methods (STTransform)
    /**
     * This method gets the number of inputs that the process requires
     * 
     * @return The number of inputs
     */
    public int GetNumInputs()
    {
        return 1;
    } //End of GetNumInputs
    
    /**
     * This method gets the classes of the inputs required for the process
     * 
     * @param Index The index of the input to get classes for [0-GetNumInputs())
     * @return  An array of all the classes
     * @exception Exception If there was an error getting the classes
     */
    public Class[] GetInputClasses(int Index) throws Exception
    {
        // Point layers are accepted here as well as regions, because buffering a point by a
        // positive distance gives an area, which fits the regions output.
        return new Class[]{STLayerRegions.class,STLayerPoint.class};
    } //End of GetInputClasss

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
        return "Buffered";
    } //End of GetDefaultOutputName
    
    /**
     * This method runs the STBuffer process
     * 
     * @exception Exception If there was an error during the process
     */
    public void Process() throws Exception
    {
        //Get the input and output layers
        STLayerVectors TheInput=(STLayerVectors)GetInput(0);
        // The output is sized to the input's feature count before the loop, so each buffered
        // feature keeps its input index and stays lined up with the cloned table rows.
        STLayerVectors TheOutput=(STLayerVectors)GetOutput(0);
        
        //Save the number of features in the input layer
        int NumFeatures=TheInput.GetNumFeatures();

        //Set the number of features in the output
        TheOutput.SetNumFeatures(NumFeatures);
        
        //Update the status bar
        StartProgress("Buffering the layer","Buffering the layer");
        try
        {
            //Loop through all of the features
            for (int FeatureIndex=0;FeatureIndex<NumFeatures;FeatureIndex++)
            {
                //Set the progress
                UpdateProgress("Buffering " + (FeatureIndex+1) + " of " + NumFeatures + " features",0,NumFeatures,FeatureIndex);

                //Get the input feature
                Geometry TheInputFeature=TheInput.GetGeometry(FeatureIndex);

                //Process the inputs
                try
                {
                    //Perform the buffer
                    Geometry TheOutputFeature=Buffer(TheInputFeature,Distance,QuadrantSegments,EndCapStyle);

                    //Set the output feature
                    TheOutput.SetGeometry(FeatureIndex,TheOutputFeature);    
                }
                catch (Exception e)
                {
                    // The result of toString is discarded, and the original exception is rethrown
                    // below without change.
                    if (TheInputFeature!=null) TheInputFeature.toString();
                    throw e;
                }
            }

            //Copy the input table data to the output
            STTable TheTable=TheInput.GetTable();
            // Table rows are copied only after every feature has been buffered, so a failure
            // partway through leaves the output with geometry but no attributes.
            if (TheTable!=null)
                TheOutput.SetTable((STTable)TheTable.clone());
        }
        catch (Exception e)
        {
            // Rethrown so the caller sees the failure, while finally still ends the progress
            // display.
            throw e;
        }
        finally
        {
            //End the progress
            EndProgress();
        }                                                       
    } //End of Process    

    /**
     * This method gets the menu item text for the process
     * 
     * @return The menu item text
     */
    public String GetMenuItemText()
    {
        return "Buffer...";
    } //End of GetMenuItemText
    
    /**
     * Used to get the type of transform class this is
     * @return The transform class type
     */
    public STTransform.TYPE GetTransformType()
    {
        return STTransform.TYPE.GENERAL;
    } //End of GetTransformType
    
    //--Public Methods (STBuffer)
    /**
     * Gets the buffer distance
     * 
     * @return The distance to buffer
     */
    public double GetDistance()
    {
        return Distance;
    } //End of GetDistance
    
    /**
     * Sets the new buffer distance from the input coordinate units
     * 
     * @param NewDistance The new distance to buffer
     */
    public void SetDistance(double NewDistance)
    {
        Distance=NewDistance;
    } //End of SetDistance
    
    /**
     * Gets the number of segements to use to approximate a quadrant of a circle
     * 
     * @return The number of segements
     */
    public int GetQuadrantSegments()
    {
        return QuadrantSegments;
    } //End of GetQuadrantSegments

    /**
     * Sets the number of segements to use to approximate a quadrant of a circle
     * 
     * @param NewQuadrantSegments The new number of segements
     */
    public void SetQuadrantSegments(int NewQuadrantSegments)
    {
        QuadrantSegments=NewQuadrantSegments;
    } //End of SetQuadrantSegments
    
    /**
     * Gets the end cap style
     * 
     * @return The end cap style
     */
    public STBuffer.END_CAPS GetEndCapStyle()
    {
        return EndCapStyle;
    } //End of GetEndCapStyle
    
    /**
     * Sets the new end cap style to use
     * 
     * @param NewEndCapStyle The new end cap style
     */
    public void SetEndCapStyle(STBuffer.END_CAPS NewEndCapStyle)
    {
        EndCapStyle=NewEndCapStyle;
    } //End of SetEndCapStyle
    
    //--Public Static Methods
    /**
     * This method bufferes the input using the default settings
     * 
     * @param TheInput The input to buffer,can be NULL
     * @param Distance The distance to buffer
     * @return The output Geometry
     */
    public static Geometry Buffer(Geometry TheInput,double Distance) throws Exception
    {
        // The defaults match the field defaults of 8 segments per quadrant and round caps. For
        // example, a point buffered by 5 becomes a 32-sided polygon of radius 5.
        return Buffer(TheInput,Distance,8,STBuffer.END_CAPS.ROUND);
    } //End of Buffer
    
    /**
     * This method bufferes the input using the given settings
     * 
     * @param TheInput The input to buffer,can be NULL
     * @param Distance The distance to buffer
     * @param QuadrantSegments The number of segments per quadrant of a circle
     * @param EndCapStyle The end cap style
     * @return The output Geometry
     */
    public static Geometry Buffer(Geometry TheInput,double Distance,int QuadrantSegments,STBuffer.END_CAPS EndCapStyle) throws Exception
    {
        //Create the output features
        Geometry TheOutput=null;

        //Process the inputs
        if (TheInput!=null)
        {
            //Perform the buffer
            TheOutput=TheInput.buffer(Distance,QuadrantSegments,EndCapStyle.GetOperation());
        }
        
        //Return the output
        return TheOutput;
    } //End of Buffer

    /**
     * This is exposed to scripting. It builds a fresh process, so the settings of any existing
     * STBuffer instance are not used.
     */
    @STScriptingFunction(ReturnName="",Parameters="TheInputLayer,TheOutputLayer,Distance,QuadrantSegments,EndCapStyle")
    public static void Buffer(STLayerVectors TheInputLayer,STLayerVectors TheOutputLayer,double Distance,int QuadrantSegments,STBuffer.END_CAPS EndCapStyle) throws Exception
    {
        //Create the buffer process
        STBuffer TheProcess=new STBuffer();
        
        //Hook up the input and output
        TheProcess.SetInput(0,TheInputLayer);
        // The output is set before Process runs, because Process calls SetNumFeatures on it and
        // writes each feature by index.
        TheProcess.SetOutput(0,TheOutputLayer);
        
        //Set the parameters
        TheProcess.SetDistance(Distance);
        // The segment count is passed on to JTS unchecked, so values below 1 are left to JTS to
        // handle.
        TheProcess.SetQuadrantSegments(QuadrantSegments);
        TheProcess.SetEndCapStyle(EndCapStyle);
               
        //Run the process
        TheProcess.Process();        
    } //End of Buffer    
} //End of STBuffer
