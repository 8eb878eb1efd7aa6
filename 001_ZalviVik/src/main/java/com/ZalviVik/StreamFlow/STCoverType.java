/*
 * Holds the parameters of one land cover type: an integer ID, a display color, leaf conductance,
 * albedo, canopy height factors, Manning's n, maximum height, LAI and SAI with their year spans,
 * and four curves for height growth, LAI growth, SAI growth and annual LAI variation. The values
 * are saved and restored through three paths that are kept in step by their key names:
 * GetProperties with SetProperties, a text form of the curves through
 * GetContainedObjectsProperties with SetContainedObjectProperties, and JSON through
 * WriteProperties with ReadProperties. A settings dialog edits the scalar values through an inner
 * panel and adds four more tabs named for the curves. Both constructors run Initialize first, so
 * every instance starts with a gray color and preset curve shapes before any loaded or passed
 * values replace them.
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

public class STCoverType extends STContent {
    
    /**
     * Settings tab that shows the cover type's scalar values as text and color controls and writes
     * the edits straight back into the outer object's fields. The controls read in
     * GetSettingsFromUI are null until SetSettingsToUI has run, so it must be called first.
     */
    private class  MySettingsPanel extends STControlPanel {
    
        private STTextFieldControl NameControl= null;
        private STTextFieldControl IDControl= null;
        private STTextFieldControl SAIMaxControl= null;
        private STTextFieldControl MaxLeafConductanceControl= null;
        private STTextFieldControl AlbedoControl= null;
    
        private STTextFieldControl Z0Control= null;
        private STTextFieldControl ZdControl= null;
        private STColorControl ColorControl= null;
        private STTextFieldControl ManningsNControl= null;

        
        /**
         * Adds one labeled control per value, in display order, each filled with the current field
         * value. Where a third argument is passed, it is a unit or range text such as "m/day" or
         * "0 to 1".
         */
        public void SetSettingsToUI() throws Exception {
        
            //  Name
            NameControl= AddTextFieldControl("Name:", GetName());
            
            //  ID
            IDControl= AddTextFieldControl("ID:", ID);
        
            ColorControl= AddColorControl("Color:", TheColor);
            //  MaxLeafConductance
            MaxLeafConductanceControl= AddTextFieldControl("Max Leaf Conductance:", MaxLeafConductance_MetersPerDay, "m/day");
            
            //  Albedo
            AlbedoControl= AddTextFieldControl("Albedo:", Albedo);
            
            //  Z0
            Z0Control= AddTextFieldControl("Zero Plane Displacement Factor:", ZeroPlaneDisplacementFactor, "0 to 1");
        
            //	Zd
            ZdControl= AddTextFieldControl("Roughness Height Factor:",RoughnessHeightFactor, "0 to 1");
            
            //  Mannings N
            ManningsNControl= AddTextFieldControl("Mannings N:", ManningsN);
            
            UpdateBounds();
            }
        
        /**
         * Copies each control back into the outer fields in order. If a conversion throws, the
         * exception leaves this method; fields set before that point keep their new values, and
         * later ones are left untouched.
         */
        public void GetSettingsFromUI() throws Exception {
            
            SetName(NameControl.GetText());

            //  Update ID array in STCoverTypes object?
            if (ID != IDControl.GetInt()) {
                // The parent is cast to STCoverTypes, which throws ClassCastException for any
                // other parent type. Its ID lookup is reset only when the typed ID differs from
                // the stored one, and the reset happens before the new value is written into ID.
                STCoverTypes TheParent= (STCoverTypes)STCoverType.this.GetParent();
                TheParent.ResetCoverTypeByIDArray();
                }
            
            ID= IDControl.GetInt();

            TheColor= ColorControl.GetColor();

            MaxLeafConductance_MetersPerDay= MaxLeafConductanceControl.GetDouble();
            
            Albedo= AlbedoControl.GetDouble();

            ZeroPlaneDisplacementFactor= Z0Control.GetDouble();
        
            RoughnessHeightFactor= ZdControl.GetDouble();
            
            ManningsN= ManningsNControl.GetDouble();
            }        
        }

    /**
     * Numeric key of this cover type. It is compared with the ID control to decide whether the
     * parent's ID lookup must be reset. It has no initializer, so it stays 0 until settings, JSON
     * or the long constructor set it.
     */
    private int ID;

    private double MaxLeafConductance_MetersPerDay= 0.0;
    private double Albedo= 0.0;
    private double TopOfCanopy= 0.0;
    /**
     * These defaults, 0.7 and 0.1, remain unless settings, JSON or the long constructor replace
     * them.
     */
    private double ZeroPlaneDisplacementFactor= 0.7;
    private double RoughnessHeightFactor= 0.100;
    private double ManningsN= 0.0;
    /**
     * Each curve object is created here and then reshaped by Initialize. ReadProperties reassigns
     * these fields from GetObject, so a reference obtained earlier through a getter may no longer
     * be the object this cover type holds.
     */
    private STCurve HeightGrowthCurve= new STCurve();
    private double MaxHeightAgeInYears= 100.0;
    private double HeightMax= 100.0;
    private double LAIMax= 0.0;
    private STCurve LAIGrowthCurve= new STCurve();
    private double LAIMaxYears= 100.0;
    private STCurve AnnualLAIFactorCurve= new STCurve();
    private double SAIMax= 0.0;
    private STCurve SAIGrowthCurve= new STCurve();
    private double SAIMaxYears= 100.0;

    /**
     * Null only until Initialize runs; both constructors set it to mid gray.
     */
    private Color TheColor= null;
    
    /**
     * Gives the curves their starting shapes, and each x and y array here matches the control
     * point count set just before it. The annual LAI curve rises from 0 at x 0 to 1.0 at x 0.466,
     * passing 0.25 and 0.5 on each side, and returns to 0 at x 1.0. The LAI and height growth
     * curves reach 0.7 at x 0.5 and 1.0 at x 1.0. SAIGrowthCurve keeps whatever shape a new
     * STCurve has.
     */
    private void Initialize() {
        
        TheColor= new Color(128,128,128);
        
        AnnualLAIFactorCurve.SetNumControlPoints(7);
        AnnualLAIFactorCurve.SetControlXs(new double[] {0.0,  0.13,  0.33,  0.466, 0.69,  0.820, 1.0});
        AnnualLAIFactorCurve.SetControlYs(new double[] {0.0,  0.25,  0.5,   1.0,   0.5,   0.25,  0.0});

        LAIGrowthCurve.SetNumControlPoints(3);
        LAIGrowthCurve.SetControlXs(new double[] {0.0,  0.5,  1.0});
        LAIGrowthCurve.SetControlYs(new double[] {0.0,  0.7,  1.0});
        
        HeightGrowthCurve.SetNumControlPoints(3);
        HeightGrowthCurve.SetControlXs(new double[] {0.0,  0.5,  1.0});
        HeightGrowthCurve.SetControlYs(new double[] {0.0,  0.7,  1.0});       
        }

    /**
     * Adds every scalar under a class-qualified key, after the base class's own entries. The
     * curves are not included here; they are written by GetContainedObjectsProperties. The color
     * entry is keyed with STSoilType.class, and SetProperties reads it with the same class, so the
     * two must stay matched.
     */
    public void GetProperties(STProperties TheSettings) throws Exception {
        
        super.GetProperties(TheSettings);
        
        TheSettings.Add(STCoverType.class,"ID", ID);
        TheSettings.Add(STSoilType.class,"TheColor", TheColor);
        TheSettings.Add(STCoverType.class,"MaxLeafConductance", MaxLeafConductance_MetersPerDay);
        TheSettings.Add(STCoverType.class,"Albedo", Albedo);
        TheSettings.Add(STCoverType.class,"TopOfCanopy", TopOfCanopy);
        TheSettings.Add(STCoverType.class,"ZeroPlaneDisplacementFactor", ZeroPlaneDisplacementFactor);
        TheSettings.Add(STCoverType.class,"RoughnessHeightFactor", RoughnessHeightFactor);
        TheSettings.Add(STCoverType.class,"ManningsN", ManningsN);
        TheSettings.Add(STCoverType.class,"HeightMax", HeightMax);
        TheSettings.Add(STCoverType.class,"MaxHeightAgeInYears", MaxHeightAgeInYears);
        TheSettings.Add(STCoverType.class,"LAIMax", LAIMax);
        TheSettings.Add(STCoverType.class,"LAIMaxYears", LAIMaxYears);
        TheSettings.Add(STCoverType.class,"SAIMax", SAIMax);
        TheSettings.Add(STCoverType.class,"SAIMaxYears", SAIMaxYears);
        
        }
    
    /**
     * Appends the four curves to the base class's text in the order annual LAI, LAI growth, SAI
     * growth, height growth. Each WriteToSTX call receives the text so far and returns it
     * extended. SetContainedObjectProperties reads the curves back in this same order, so
     * reordering one side alone would load each curve's data into the wrong curve.
     */
    public String GetContainedObjectsProperties(int TheLevel) throws Exception {
        
        String TheContent= "";
        
        TheContent= super.GetContainedObjectsProperties(TheLevel);
        
        TheContent= AnnualLAIFactorCurve.WriteToSTX(STCoverType.class,TheContent, TheLevel);
        TheContent= LAIGrowthCurve.WriteToSTX(STCoverType.class,TheContent, TheLevel);
        TheContent= SAIGrowthCurve.WriteToSTX(STCoverType.class,TheContent, TheLevel);
        TheContent= HeightGrowthCurve.WriteToSTX(STCoverType.class,TheContent, TheLevel);
        
        return TheContent;
        }

    /**
     * Reads each scalar back under the same class and key used in GetProperties, passing the
     * current field value in every call. A value only round-trips when the class and key match on
     * both sides.
     */
    public void SetProperties(STProperties TheSettings) throws Exception {

        super.SetProperties(TheSettings);
        
        ID= TheSettings.Get(STCoverType.class, "ID",ID);
        TheColor= TheSettings.Get(STSoilType.class, "TheColor", TheColor);
        MaxLeafConductance_MetersPerDay= TheSettings.Get(STCoverType.class, "MaxLeafConductance",MaxLeafConductance_MetersPerDay);
        Albedo= TheSettings.Get(STCoverType.class, "Albedo",Albedo);
        TopOfCanopy= TheSettings.Get(STCoverType.class, "TopOfCanopy", TopOfCanopy);
        ZeroPlaneDisplacementFactor= TheSettings.Get(STCoverType.class, "ZeroPlaneDisplacementFactor", ZeroPlaneDisplacementFactor);
        RoughnessHeightFactor= TheSettings.Get(STCoverType.class, "RoughnessHeightFactor", RoughnessHeightFactor);
        ManningsN= TheSettings.Get(STCoverType.class, "ManningsN",ManningsN);
        HeightMax= TheSettings.Get(STCoverType.class, "HeightMax", HeightMax);
        MaxHeightAgeInYears= TheSettings.Get(STCoverType.class, "MaxHeightAgeInYears",MaxHeightAgeInYears);
        LAIMax= TheSettings.Get(STCoverType.class, "LAIMax", LAIMax);
        LAIMaxYears= TheSettings.Get(STCoverType.class, "LAIMaxYears",LAIMaxYears);
        SAIMax= TheSettings.Get(STCoverType.class, "SAIMax", SAIMax);
        SAIMaxYears= TheSettings.Get(STCoverType.class, "SAIMaxYears", SAIMaxYears);
        }
        
    /**
     * Parses curve data from TheString starting at StartIndex and returns the index after what was
     * consumed. Anything is loaded only when the container is STCoverType and the object is
     * STCurve; otherwise StartIndex comes back unchanged. A single call loads all four curves in a
     * row, each continuing from the index the previous one returned.
     */
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int StartIndex) throws Exception {

        if (ContainerClassName.equals(STCoverType.class.getSimpleName())) {
            if (ContainedObjectClassName.equals(STCurve.class.getSimpleName())) {
                StartIndex= AnnualLAIFactorCurve.LoadFromString(TheString, StartIndex);
                StartIndex= LAIGrowthCurve.LoadFromString(TheString, StartIndex);
                StartIndex= SAIGrowthCurve.LoadFromString(TheString, StartIndex);
                StartIndex= HeightGrowthCurve.LoadFromString(TheString, StartIndex);
                }
            }
        
        return StartIndex;
        }	
 
    /**
     * Writes the base class's JSON first, then a nested STCoverType object holding the scalars,
     * with the four curves as nested objects of their own. The key names must match those looked
     * up in ReadProperties.
     */
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        
        super.WriteProperties(TheWriter);
        
        TheWriter.OpenObject("STCoverType");
        
        TheWriter.Write("ID", ID);
        TheWriter.Write("TheColor", TheColor);
        TheWriter.Write("MaxLeafConductance", MaxLeafConductance_MetersPerDay);
        TheWriter.Write("Albedo", Albedo);
        TheWriter.Write("TopOfCanopy", TopOfCanopy);
        TheWriter.Write("ZeroPlaneDisplacementFactor", ZeroPlaneDisplacementFactor);
        TheWriter.Write("RoughnessHeightFactor", RoughnessHeightFactor);
        TheWriter.Write("ManningsN", ManningsN);
        TheWriter.Write("HeightMax", HeightMax);
        TheWriter.Write("MaxHeightAgeInYears",MaxHeightAgeInYears);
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
   
        TheWriter.CloseObject();
        }
    
    /**
     * Looks for the nested STCoverType object written by WriteProperties. When it is absent, no
     * field is assigned, so a new instance keeps the defaults from its field initializers and
     * Initialize.
     */
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        
        super.ReadProperties(ParentNode);
        
        STJSONReaderNode MyNode= ParentNode.GetChildNode("STCoverType");
        
        if (MyNode != null) {
            
            ID= MyNode.Get("ID", ID);
            TheColor= MyNode.Get("TheColor", TheColor);
            SAIMax= MyNode.Get("SAIMax", SAIMax);
            MaxLeafConductance_MetersPerDay= MyNode.Get("MaxLeafConductance", MaxLeafConductance_MetersPerDay);
            Albedo= MyNode.Get("Albedo", Albedo);
            TopOfCanopy= MyNode.Get("TopOfCanopy", TopOfCanopy);
            ZeroPlaneDisplacementFactor= MyNode.Get("ZeroPlaneDisplacementFactor", ZeroPlaneDisplacementFactor);
            RoughnessHeightFactor= MyNode.Get("RoughnessHeightFactor", RoughnessHeightFactor);
            ManningsN= MyNode.Get("ManningsN", ManningsN);
            HeightMax= MyNode.Get("HeightMax", HeightMax);
            MaxHeightAgeInYears= MyNode.Get("MaxHeightAgeInYears", MaxHeightAgeInYears);
            // The curve fields are reassigned to the result of GetObject cast to STCurve, so after
            // this a field may hold a different object than it did before.
            HeightGrowthCurve= (STCurve)MyNode.GetObject("HeightGrowthCurve", HeightGrowthCurve);
            LAIMax= MyNode.Get("LAIMax", LAIMax);
            LAIMaxYears= MyNode.Get("LAIMaxYears", LAIMaxYears);
            LAIGrowthCurve= (STCurve)MyNode.GetObject("LAIGrowthCurve", LAIGrowthCurve);
            AnnualLAIFactorCurve= (STCurve)MyNode.GetObject("AnnualLAIFactorCurve", AnnualLAIFactorCurve);
            SAIMax= MyNode.Get("SAIMax", SAIMax);
            SAIMaxYears= MyNode.Get("SAIMaxYears", SAIMaxYears);
            SAIGrowthCurve= (STCurve)MyNode.GetObject("SAIGrowthCurve", SAIGrowthCurve);
            }
        }
	
	/**
	 * Reports this class as being at the beta stage.
	 */
	@Override
    public STBase.PHASE GetPhase() {return STBase.PHASE.BETA;}

    /**
     * Adds the settings and export items before the base class's items, so they come first in the
     * menu.
     */
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {
        
        ThePopupMenu.add(new STMenuItemSettings());
        ThePopupMenu.add(new STMenuItemExportToFile());
        super.AddMenuItems(ThePopupMenu);
        }
    
    /**
     * The base class's tabs come first, then the scalar settings tab built from MySettingsPanel,
     * then four curve tabs.
     */
    public void AddSettingsPanels(STSettingsDialog TheDialog, boolean OKRunsProcess) throws Exception {
        
        super.AddSettingsPanels(TheDialog, OKRunsProcess);
        
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
        TheDialog.AddTabPanel("Height Growth", new STCoverTypeHeightGrowthPanel(), false);
        TheDialog.AddTabPanel("LAI Growth", new STCoverTypeLAIGrowthPanel(), false);
        TheDialog.AddTabPanel("LAI Annual", new STCoverTypeLAIAnnualPanel(), false);
        TheDialog.AddTabPanel("SAI Growth", new STCoverTypeSAIGrowthPanel(), false);
        }

    /**
     * Runs only Initialize, so ID is 0 and every scalar keeps its field default.
     */
    public STCoverType() throws Exception {
        
        Initialize();
        }
	
    /**
     * Builds a cover type from given values. Initialize runs first, so the color and curves are
     * set before the scalars. Z0 and Zd are stored divided by NewTopOfCanopy; for example, NewZ0
     * 14 with NewTopOfCanopy 20 gives 14/20 = 0.7. A top of zero gives an infinite or NaN factor
     * under double division. HeightMax, the year spans and the curves keep their defaults.
     */
    public STCoverType
    (int NewID, 
    String NewName, 
    double NewLAIMax,
    double NewSAIMax,
    double NewMaxLeafConductance,
    double NewAlbedo,
    double NewTopOfCanopy,
    double NewZ0,
    double NewZd,
    double NewManningsN) throws Exception
    
        {
        
        Initialize();
        
        SetName(NewName);
        
        ID= NewID;
        LAIMax= NewLAIMax;
        SAIMax= NewSAIMax;
        MaxLeafConductance_MetersPerDay= NewMaxLeafConductance;
        Albedo= NewAlbedo;
        TopOfCanopy= NewTopOfCanopy;
        ZeroPlaneDisplacementFactor= NewZ0/NewTopOfCanopy;
        RoughnessHeightFactor= NewZd/NewTopOfCanopy;
        ManningsN= NewManningsN;
        }
    
        /**
         * The getters return the fields directly. The curve getters hand out the stored STCurve
         * objects, so edits made through them change this cover type. The protected setters cover
         * the height, LAI and SAI maximums and year spans, which MySettingsPanel does not edit.
         */
        public int GetID() {return ID;}
        protected double GetLeafConductanceMax_MetersPerDay() {return MaxLeafConductance_MetersPerDay;}
        protected double GetAlbedo() {return Albedo;}
        protected double GetManningsN() {return ManningsN;}
        protected Color GetColor() {return TheColor;}
        public STCurve GetHeightGrowthCurve() {return HeightGrowthCurve;}
        public double GetMaxHeightAgeInYears() {return MaxHeightAgeInYears;}
        protected void SetMaxHeightAgeInYears(double New) {MaxHeightAgeInYears= New;}
        public double GetHeightMax() {return HeightMax;}
        protected void SetHeightMax(double New) {HeightMax= New;}
        protected double GetZeroPlaneDisplacementFactor() {return ZeroPlaneDisplacementFactor;}
        protected double GetRoughnessHeightFactor() {return RoughnessHeightFactor;}
        protected double GetLAIMax() {return LAIMax;}
        protected void SetLAIMax(double New) {LAIMax= New;}
        protected STCurve GetAnnualLAIFactorCurve() {return AnnualLAIFactorCurve;}
        protected STCurve GetLAIGrowthCurve() {return LAIGrowthCurve;}
        protected double GetLAIMaxYears() {return LAIMaxYears;}
        protected void SetLAIMaxYears(double New) {LAIMaxYears= New;}
        protected double GetSAIMax() {return SAIMax;}
        protected void SetSAIMax(double New) {SAIMax= New;}
        protected STCurve GetSAIGrowthCurve() {return SAIGrowthCurve;}
        protected double GetSAIMaxYears() {return SAIMaxYears;}
        protected void SetSAIMaxYears(double New) {SAIMaxYears= New;}

    }
