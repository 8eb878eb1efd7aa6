/*
 * Holds the parameters of one land-cover type: an integer ID, display color, leaf conductance,
 * albedo, canopy height and aerodynamic factors, Manning's N and root depth, plus maxima for
 * height, leaf area and stem area, each paired with a growth curve, and an annual leaf-area curve.
 * Field initializers and Initialize, which both constructors call first, set the defaults. After
 * that, values come from the ten-argument constructor, the settings dialog or one of two save
 * formats. The STProperties path writes scalars in GetProperties and the four curves in
 * GetContainedObjectsProperties, and reads them back in SetProperties and
 * SetContainedObjectProperties. The JSON path writes everything under one nested object in
 * WriteProperties and reads it back in ReadProperties. Other code reads the values through the
 * getters, and several of them hand out the curve objects themselves.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Settings.STColorControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Color;
import java.awt.Container;

@STScriptingClass
public class STCoverType extends STContent
{
    /**
     * Settings tab that edits only the scalars built in SetSettingsToUI; LAIMax, SAIMax,
     * TopOfCanopy, the height values and the curves are not on this tab.
     */
    private class MySettingsPanel extends STControlPanel 
    {
        /**
         * Each control is created in SetSettingsToUI and read in GetSettingsFromUI, so
         * SetSettingsToUI must run first or these references are still null when read.
         */
        private STTextFieldControl NameControl = null;
        private STTextFieldControl IDControl = null;
        private STTextFieldControl SAIMaxControl = null;
        private STTextFieldControl MaxLeafConductanceControl = null;
        private STTextFieldControl AlbedoControl = null;
        private STTextFieldControl Z0Control = null;
        private STTextFieldControl ZdControl = null;
        private STColorControl ColorControl = null;
        private STTextFieldControl ManningsNControl = null;
        private STTextFieldControl RootZoneDepthControl = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            // Creates one control per field, filled with the current value of the enclosing cover
            // type; where present, the third argument is a unit or range hint such as "m/day" or
            // "0 to 1".
            NameControl = AddTextFieldControl("Name:", STCoverType.this.GetName());
            IDControl = AddTextFieldControl("ID:", ID);
            ColorControl = AddColorControl("Color:", TheColor);
            MaxLeafConductanceControl = AddTextFieldControl("Max Leaf Conductance:", MaxLeafConductance_MetersPerDay,"m/day");
            AlbedoControl = AddTextFieldControl("Albedo:", Albedo);
            Z0Control = AddTextFieldControl("Zero Plane Displacement Factor:", ZeroPlaneDisplacementFactor,"0 to 1");
            ZdControl = AddTextFieldControl("Roughness Height Factor:", RoughnessHeightFactor,"0 to 1");
            ManningsNControl = AddTextFieldControl("Mannings N:", ManningsN);
            RootZoneDepthControl = AddTextFieldControl("Root Zone Depth:", RootZoneDepth,"meters");
            UpdateBounds();
        }
        
        @Override
        public void GetSettingsFromUI() throws Exception
        {
            STCoverType.this.SetName(NameControl.GetText());
            // Compares the stored ID with the entered one before overwriting it, and only when
            // they differ asks the parent, cast to STCoverTypes, to reset its by-ID array.
            // Example: ID 3 kept as 3 skips the reset, while 3 changed to 5 triggers it.
            if(ID != IDControl.GetInt())
            {
                STCoverTypes TheParent = (STCoverTypes)STCoverType.this.GetParent();
                TheParent.ResetCoverTypeByIDArray();
            }
            ID = IDControl.GetInt();
            TheColor = ColorControl.GetColor();
            // Values are stored as GetDouble returns them with no range check here, so a factor
            // outside the "0 to 1" hint is still assigned.
            MaxLeafConductance_MetersPerDay = MaxLeafConductanceControl.GetDouble();
            Albedo = AlbedoControl.GetDouble();
            ZeroPlaneDisplacementFactor = Z0Control.GetDouble();
            RoughnessHeightFactor = ZdControl.GetDouble();
            ManningsN = ManningsNControl.GetDouble();
            RootZoneDepth = RootZoneDepthControl.GetDouble();
        }
    };

    /**
     * Seconds in one day: 24*60*60 = 86400.
     */
    public static int SECONDS_PER_DAY = 24*60*60;

    private int ID;
    private double MaxLeafConductance_MetersPerDay = 0;// maximum leaf conductance in m/day.
    private double Albedo = 0; // reflectivity [-]
    private double TopOfCanopy = 0; //m
    private double ZeroPlaneDisplacementFactor = 0.7;// dimensionless - used to compute the zero plane displacement (z0) as z0 = d*TopOfCanopy;
    private double RoughnessHeightFactor = 0.1;// dimensionless - used to compute the roughness height (Zd) as Zd = r*TopOfCanopy;
    private double ManningsN = 0; // Manning's N for hydraulic resistance
    private double RootZoneDepth = 0; // meters
    /**
     * Set to mid grey (128,128,128) by Initialize, so it is non-null after either constructor
     * until a loader or the dialog replaces it.
     */
    private Color TheColor = null;
    
    /**
     * Control points are set in Initialize; HeightMax and MaxHeightAgeInYears below both default
     * to 100.
     */
    private STCurve HeightGrowthCurve = new STCurve();
    private double MaxHeightAgeInYears = 100;
    private double HeightMax = 100;
    
    private double LAIMax = 0;// leaf area index, dimensionless [m^2/m^2]
    private STCurve LAIGrowthCurve = new STCurve();
    private double LAIMaxYears = 100;
    private STCurve AnnualLAIFactorCurve = new STCurve();
    
    private double SAIMax = 0;// stem area index, dimensionless [m^2/m^2]
    /**
     * Unlike the other three curves, Initialize sets no control points for this one, so it keeps
     * whatever a new STCurve holds until it is loaded or edited.
     */
    private STCurve SAIGrowthCurve = new STCurve();
    private double SAIMaxYears = 100;

    private void Initialize() 
    {
        TheColor = new Color(128,128,128);

        // Seven points with x from 0 to 1; y rises from 0 through 0.25 and 0.5 to a peak of 1.0 at
        // x = 0.466, then falls through 0.5 and 0.25 back to 0 at x = 1.
        AnnualLAIFactorCurve.SetNumControlPoints(7);
        AnnualLAIFactorCurve.SetControlXs(new double[] {0.0,0.13,0.33,0.466,0.69,0.82,1.0});
        AnnualLAIFactorCurve.SetControlYs(new double[] {0.0,0.25,0.5,1.0,0.5,0.25,0.0});
        
        // Three points (0,0), (0.5,0.7) and (1,1), so the curve is already at 0.7 of its end value
        // halfway along x.
        LAIGrowthCurve.SetNumControlPoints(3);
        LAIGrowthCurve.SetControlXs(new double[] {0.0,0.5, 1.0});
        LAIGrowthCurve.SetControlYs(new double[] {0.0,0.7, 1.0});
        
        // Same three points as LAIGrowthCurve.
        HeightGrowthCurve.SetNumControlPoints(3);
        HeightGrowthCurve.SetControlXs(new double[] {0.0,0.5, 1.0});
        HeightGrowthCurve.SetControlYs(new double[] {0.0,0.7, 1.0});
    }
    
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        // Base properties go first, then this class's scalars keyed by class and name; the curves
        // are not stored here but in GetContainedObjectsProperties.
        super.GetProperties(TheSettings);

        TheSettings.Add(STCoverType.class,"ID", ID);
        TheSettings.Add(STSoilType.class,"TheColor", TheColor);
        TheSettings.Add(STCoverType.class,"MaxLeafConductance", MaxLeafConductance_MetersPerDay);
        TheSettings.Add(STCoverType.class,"Albedo", Albedo);
        TheSettings.Add(STCoverType.class,"TopOfCanopy", TopOfCanopy);
        TheSettings.Add(STCoverType.class,"ZeroPlaneDisplacementFactor", ZeroPlaneDisplacementFactor);
        TheSettings.Add(STCoverType.class,"RoughnessHeightFactor", RoughnessHeightFactor);
        TheSettings.Add(STCoverType.class,"ManningsN", ManningsN);
        TheSettings.Add(STCoverType.class,"RootZoneDepth", RootZoneDepth);

        TheSettings.Add(STCoverType.class,"HeightMax", HeightMax);
        TheSettings.Add(STCoverType.class,"MaxHeightAgeInYears", MaxHeightAgeInYears);

        TheSettings.Add(STCoverType.class,"LAIMax", LAIMax);
        TheSettings.Add(STCoverType.class,"LAIMaxYears", LAIMaxYears);

        TheSettings.Add(STCoverType.class,"SAIMax", SAIMax);
        TheSettings.Add(STCoverType.class,"SAIMaxYears", SAIMaxYears);
        
      }


    @Override
    public String GetContainedObjectsProperties(int TheLevel) throws Exception
    {
        String TheContent = "";
        TheContent = super.GetContainedObjectsProperties(TheLevel);

        // Each WriteToSTX takes the text built so far and returns it with one more curve appended
        // after the base content.
        TheContent = AnnualLAIFactorCurve.WriteToSTX(STCoverType.class, TheContent, TheLevel);
        TheContent = LAIGrowthCurve.WriteToSTX(STCoverType.class, TheContent, TheLevel);
        TheContent = SAIGrowthCurve.WriteToSTX(STCoverType.class, TheContent, TheLevel);
        TheContent = HeightGrowthCurve.WriteToSTX(STCoverType.class, TheContent, TheLevel);

        return TheContent;
    }

    
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        // Each Get passes the current field as its default, so a key absent from the settings
        // leaves that field unchanged.
        super.SetProperties(TheSettings);

        ID = TheSettings.Get(STCoverType.class,"ID", ID);
        TheColor = TheSettings.Get(STSoilType.class,"TheColor", TheColor);
        MaxLeafConductance_MetersPerDay = TheSettings.Get(STCoverType.class,"MaxLeafConductance", MaxLeafConductance_MetersPerDay);
        Albedo = TheSettings.Get(STCoverType.class,"Albedo", Albedo);
        TopOfCanopy = TheSettings.Get(STCoverType.class,"TopOfCanopy", TopOfCanopy);
        ZeroPlaneDisplacementFactor = TheSettings.Get(STCoverType.class,"ZeroPlaneDisplacementFactor", ZeroPlaneDisplacementFactor);
        RoughnessHeightFactor = TheSettings.Get(STCoverType.class,"RoughnessHeightFactor", RoughnessHeightFactor);
        ManningsN = TheSettings.Get(STCoverType.class,"ManningsN", ManningsN);
        RootZoneDepth = TheSettings.Get(STCoverType.class,"RootZoneDepth", RootZoneDepth);

        HeightMax = TheSettings.Get(STCoverType.class,"HeightMax", HeightMax);
        // Reads "HeightMaxYears" first, so when both keys are present the value under
        // "MaxHeightAgeInYears", read next, wins.
        MaxHeightAgeInYears = TheSettings.Get(STCoverType.class,"HeightMaxYears", MaxHeightAgeInYears);
        // the key written by GetProperties
        MaxHeightAgeInYears = TheSettings.Get(STCoverType.class,"MaxHeightAgeInYears", MaxHeightAgeInYears);

        LAIMax = TheSettings.Get(STCoverType.class,"LAIMax", LAIMax);
        LAIMaxYears = TheSettings.Get(STCoverType.class,"LAIMaxYears", LAIMaxYears);

        SAIMax = TheSettings.Get(STCoverType.class,"SAIMax", SAIMax);
        SAIMaxYears = TheSettings.Get(STCoverType.class,"SAIMaxYears", SAIMaxYears);
        
    }
     
    /**
     * Handles only a curve contained in STCoverType: one call loads all four curves in sequence,
     * each LoadFromString returning the index just past its data. For any other pair of class
     * names StartIndex comes back unchanged, and the base method is not called.
     */
    @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int StartIndex) throws Exception
    {
        // curves are read in the order GetContainedObjectsProperties writes them
        if(ContainerClassName.equals(STCoverType.class.getSimpleName()) && ContainedObjectClassName.equals(STCurve.class.getSimpleName()))
        {
            StartIndex = AnnualLAIFactorCurve.LoadFromString(TheString, StartIndex);
            StartIndex = LAIGrowthCurve.LoadFromString(TheString, StartIndex);
            StartIndex = SAIGrowthCurve.LoadFromString(TheString, StartIndex);
            StartIndex = HeightGrowthCurve.LoadFromString(TheString, StartIndex);
        }
        
        return StartIndex; 
    }

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        // The base writes its own fields first; this class's fields then go inside a nested
        // "STCoverType" object, which ReadProperties looks up by the same name.
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STCoverType");
        TheWriter.Write("ID",ID); 
        TheWriter.Write("TheColor",TheColor); 
        TheWriter.Write("MaxLeafConductance",MaxLeafConductance_MetersPerDay);
        TheWriter.Write("Albedo",Albedo);
        TheWriter.Write("TopOfCanopy",TopOfCanopy);
        TheWriter.Write("ZeroPlaneDisplacementFactor",ZeroPlaneDisplacementFactor);
        TheWriter.Write("RoughnessHeightFactor",RoughnessHeightFactor);
        TheWriter.Write("ManningsN",ManningsN);
        TheWriter.Write("RootZoneDepth", RootZoneDepth);

        TheWriter.Write("HeightMax", HeightMax);
        TheWriter.Write("MaxHeightAgeInYears", MaxHeightAgeInYears);
        // Each curve is wrapped in its own named object around its WriteProperties call, so
        // ReadProperties can fetch it by that name with GetObject.
        TheWriter.OpenObject("HeightGrowthCurve");
        HeightGrowthCurve.WriteProperties(TheWriter);
        TheWriter.CloseObject();

        TheWriter.Write("LAIMax", LAIMax);
        TheWriter.Write("LAIMaxYears", LAIMaxYears);
        TheWriter.OpenObject("LAIGrowthCurve");
        LAIGrowthCurve.WriteProperties(TheWriter);
        TheWriter.CloseObject();

        TheWriter.OpenObject("AnnualLAIFactorCurve");
        AnnualLAIFactorCurve.WriteProperties(TheWriter);
        TheWriter.CloseObject();
        
        TheWriter.Write("SAIMax", SAIMax);
        TheWriter.Write("SAIMaxYears", SAIMaxYears);
        TheWriter.OpenObject("SAIGrowthCurve");
        SAIGrowthCurve.WriteProperties(TheWriter);
        TheWriter.CloseObject();


        // Closes the "STCoverType" object opened at the top; each OpenObject above has a matching
        // CloseObject before this one.
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception 
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STCoverType");
        // Without an "STCoverType" child node, only the base fields are read and every field of
        // this class keeps its current value.
        if(MyNode != null)
        {
            // Each Get uses the current field as its default, so a missing key leaves that field
            // as it is.
            ID = MyNode.Get("ID", ID);
            TheColor = MyNode.Get("TheColor", TheColor);
            SAIMax = MyNode.Get("SAIMax", SAIMax);
            MaxLeafConductance_MetersPerDay = MyNode.Get("MaxLeafConductance", MaxLeafConductance_MetersPerDay);
            Albedo = MyNode.Get("Albedo", Albedo);
            TopOfCanopy = MyNode.Get("TopOfCanopy", TopOfCanopy);
            ZeroPlaneDisplacementFactor = MyNode.Get("ZeroPlaneDisplacementFactor", ZeroPlaneDisplacementFactor);
            RoughnessHeightFactor = MyNode.Get("RoughnessHeightFactor", RoughnessHeightFactor);
            ManningsN = MyNode.Get("ManningsN", ManningsN);
            RootZoneDepth = MyNode.Get("RootZoneDepth", RootZoneDepth);

            HeightMax = MyNode.Get("HeightMax", HeightMax);
            MaxHeightAgeInYears = MyNode.Get("MaxHeightAgeInYears", MaxHeightAgeInYears);
            // GetObject's result replaces the field and is cast to STCurve, with the existing
            // curve passed as the default.
            HeightGrowthCurve = (STCurve)MyNode.GetObject("HeightGrowthCurve",HeightGrowthCurve);

            LAIMax = MyNode.Get("LAIMax", LAIMax);
            LAIMaxYears = MyNode.Get("LAIMaxYears", LAIMaxYears);
            LAIGrowthCurve = (STCurve)MyNode.GetObject("LAIGrowthCurve",LAIGrowthCurve);
            
            AnnualLAIFactorCurve = (STCurve)MyNode.GetObject("AnnualLAIFactorCurve",AnnualLAIFactorCurve);
            SAIMax = MyNode.Get("SAIMax", SAIMax);
            SAIMaxYears = MyNode.Get("SAIMaxYears", SAIMaxYears);
            SAIGrowthCurve = (STCurve)MyNode.GetObject("SAIGrowthCurve",SAIGrowthCurve);
        }
    }

    @Override
    public STBase.PHASE GetPhase() 
    {
        // Reports this class as being at the BETA phase of STBase.PHASE.
        return STBase.PHASE.BETA;
    }
    
    
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception 
    {
        // The settings and export items are added before the base call, so they come ahead of the
        // base's items in the menu.
        ThePopupMenu.add(new STMenuItemSettings());
        ThePopupMenu.add(new STMenuItemExportToFile());
        super.AddMenuItems(ThePopupMenu);
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog, boolean OKRunsProcess) throws Exception 
    {
        // Base tabs come first, then the five cover-type tabs in this order; only the Settings tab
        // passes true as the last argument.
        super.AddSettingsPanels(TheDialog,OKRunsProcess);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(),true);
        TheDialog.AddTabPanel("Height Growth", new STCoverTypeHeightGrowthPanel(),false);
        TheDialog.AddTabPanel("LAI Growth", new STCoverTypeLAIGrowthPanel(),false);
        TheDialog.AddTabPanel("LAI Annual", new STCoverTypeLAIAnnualPanel(),false);
        TheDialog.AddTabPanel("SAI Growth", new STCoverTypeSAIGrowthPanel(),false);
    }



    /**
     * Leaves every field at its default: ID, leaf conductance, albedo, TopOfCanopy, Manning's N,
     * root depth, LAIMax and SAIMax are 0, the factors are 0.7 and 0.1, and HeightMax and the year
     * spans are 100.
     */
    public STCoverType() throws Exception
    {
        Initialize();
    }

    /**
     * Takes absolute z0 and Zd heights and stores them as fractions of NewTopOfCanopy. Example:
     * NewTopOfCanopy 20 m, NewZ0 14 m and NewZd 2 m give factors 0.7 and 0.1. RootZoneDepth,
     * HeightMax and the year spans are not set here and keep their defaults.
     */
    public STCoverType(int NewID,String NewName, double NewLAIMax, double NewSAIMax,  double NewMaxLeafConductance, double NewAlbedo, double NewTopOfCanopy, double NewZ0, double NewZd, double NewManningsN) throws Exception 
    {
        Initialize();
    
        this.SetName(NewName);
        
        ID = NewID;
        LAIMax = NewLAIMax;
        SAIMax = NewSAIMax;
        MaxLeafConductance_MetersPerDay = NewMaxLeafConductance;
        Albedo = NewAlbedo;
        TopOfCanopy = NewTopOfCanopy;
        ZeroPlaneDisplacementFactor = NewZ0/NewTopOfCanopy;
        RoughnessHeightFactor = NewZd/NewTopOfCanopy;        
        ManningsN = NewManningsN;
    }
 
    public int GetID() // returns the I.D. of the object
    {
        return ID;
    }
    
    public double GetLeafConductanceMax_MetersPerDay()// returns the leaf conductance
    {
        return MaxLeafConductance_MetersPerDay;
    }
    
    public double GetAlbedo() // returns the canopy reflectivity
    {
        return Albedo;
    }
    
    protected double GetManningsN() // returns Mannings roughness value
    {
        return ManningsN;
    }

    protected Color GetColor()
    {
        return TheColor;
    }

    /**
     * Returns the curve object itself, so changes the caller makes to it change this cover type;
     * the other curve getters below do the same.
     */
    public STCurve GetHeightGrowthCurve()
    {
        return HeightGrowthCurve;
    }

    public double GetMaxHeightAgeInYears()
    {
        return MaxHeightAgeInYears;
    }

    protected void SetMaxHeightAgeInYears(double New)
    {
        MaxHeightAgeInYears = New;
    }

    public double GetHeightMax()
    {
        return HeightMax;
    }

    protected void SetHeightMax(double New)
    {
        HeightMax = New;
    }

        
    public double GetZeroPlaneDisplacementFactor()// returns the zero plane displacement factor
    {
        return ZeroPlaneDisplacementFactor;
    }
    
    public double GetRoughnessHeightFactor()// returns the roughness height factor
    {
        return RoughnessHeightFactor;
    }
    
    public double GetRootZoneDepth()
    {
        return RootZoneDepth;
    }
    
    public double GetLAIMax()
    {
        return LAIMax;
    }
    public void SetLAIMax(double New)
    {
        this.LAIMax = New;
    }
    
    protected STCurve GetAnnualLAIFactorCurve()
    {
        return AnnualLAIFactorCurve;
    }
    
    protected STCurve GetLAIGrowthCurve()
    {
        return LAIGrowthCurve;
    }
    
    protected double GetLAIMaxYears()
    {
        return LAIMaxYears;
    }
    
    protected void SetLAIMaxYears(double New)
    {
        LAIMaxYears = New;
    }

    protected double GetSAIMax()
    {
        return SAIMax;
    }

    protected void SetSAIMax(double New)
    {
        SAIMax = New;
    }

    protected STCurve GetSAIGrowthCurve()
    {
        return SAIGrowthCurve;
    }
    
    protected double GetSAIMaxYears()
    {
        return SAIMaxYears;
    }
    
    protected void SetSAIMaxYears(double New)
    {
        SAIMaxYears = New;
    }

}
