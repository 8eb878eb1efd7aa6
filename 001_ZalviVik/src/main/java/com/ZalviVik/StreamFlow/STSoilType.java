/*
 * Holds the hydraulic parameters of one soil type, plus a control-point curve that maps positions
 * 0 to 1 onto hydraulic conductivity between KMin and KMax on a log10 scale. The settings panel,
 * the property methods and the JSON methods each copy fields in and out, but they do not cover the
 * same fields. b and air entry tension are set only through the panel or the full constructor, and
 * the curve is saved only through the contained-object and JSON paths. Whenever b is assigned, c
 * is recomputed as 2b + 3. GetKValuesInMetersPerDay samples the curve at 101 evenly spaced points
 * and converts each sample to meters per day.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Settings.STColorControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;

@STScriptingClass
public class STSoilType extends STContent
{
    // Variables
    private int ID = 0;

    /**
     * These defaults hold after the no-argument constructor. The full constructor overrides KMax,
     * porosity, wilting point, field capacity, b and air entry tension, but it keeps this KMin.
     */
    private double KMaxInMetersPerDay = 0.4;
    private double KMinInMetersPerDay = 0.000000001;
    private double Porosity = 0.437, WiltingPoint = 0.3, FieldCapacity = 0.3;
    /**
     * c is derived from b, so the defaults give 2 * 4.05 + 3 = 11.1. Field initializers run in
     * order, so b is already set here, and every later assignment to b must be followed by
     * recomputing c.
     */
    private double b = 4.05, c = 2.0 * b + 3.0;
    private double AirEntryTension = 12.1;

    /**
     * Control-point curve whose y values, from 0 to 1, pick a fraction of the log10 range between
     * KMin and KMax. Both constructors create it, and CopyProperties,
     * GetContainedObjectsProperties and SetContainedObjectProperties dereference it without a null
     * check.
     */
    private STCurve TheCurve = null;

    private Color TheColor = null;
    private Image TheIcon = null;

    // Private functions
    private class MySettingsPanel extends STControlPanel
    {
        // Variables

        private STTextFieldControl NameControl = null;
        private STTextFieldControl IDControl = null;
        private STColorControl ColorControl = null;
        private STTextFieldControl WiltingPointControl = null;
        private STTextFieldControl FieldCapacityControl = null;
        private STTextFieldControl bControl = null;
        private STTextFieldControl AirEntryTensionControl = null;

        // Functions
        public void SetSettingsToUI() throws Exception
        {
            // The panel edits only name, ID, color, wilting point, field capacity, b and air entry
            // tension. This tab leaves KMin, KMax and porosity untouched.
            NameControl = AddTextFieldControl("Name:", STSoilType.this.GetName());
            IDControl = AddTextFieldControl("ID:", ID);
            ColorControl = AddColorControl("Color:", TheColor);
            WiltingPointControl = AddTextFieldControl("Wilting Point:", WiltingPoint);
            FieldCapacityControl = AddTextFieldControl("Field Capacity:", FieldCapacity);
            bControl = AddTextFieldControl("b:", b);
            AirEntryTensionControl = AddTextFieldControl("Air Entry Tension:", AirEntryTension);
            UpdateBounds();
        }

        public void GetSettingsFromUI() throws Exception
        {
            STSoilType.this.SetName(NameControl.GetText());
            ID = IDControl.GetInt();
            TheColor = ColorControl.GetColor();
            WiltingPoint = WiltingPointControl.GetDouble();
            FieldCapacity = FieldCapacityControl.GetDouble();            
            b = bControl.GetDouble();
            // c is recomputed right after b, so the derived exponent matches the value typed in.
            c = 2.0 * b + 3.0;
            AirEntryTension = AirEntryTensionControl.GetDouble();
        }
    }
    
    // Scripting API*************************************************************
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);
        // The property set omits b, c and air entry tension, so those fields are neither exported
        // here nor restored by SetProperties.
        TheSettings.Add(STSoilType.class, "ID", ID);
        TheSettings.Add(STSoilType.class, "TheColor", TheColor);
        TheSettings.Add(STSoilType.class, "KMaxInMetersPerDay", KMaxInMetersPerDay);
        TheSettings.Add(STSoilType.class, "KMinInMetersPerDay", KMinInMetersPerDay);
        TheSettings.Add(STSoilType.class, "Porosity", Porosity);
        TheSettings.Add(STSoilType.class, "WiltingPoint", WiltingPoint);
        TheSettings.Add(STSoilType.class, "FieldCapacity", FieldCapacity);
    }

    public String GetContainedObjectsProperties(int TheLevel) throws Exception
    {
        String TheContent = "";
        TheContent = super.GetContainedObjectsProperties(TheLevel);
        // Appends the curve's serialized form after the base content at the same nesting level.
        // SetContainedObjectProperties reads it back.
        TheContent = TheCurve.WriteToSTX(STSoilType.class, TheContent, TheLevel);
        return TheContent;
    }

    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        // Each Get falls back to the field's current value, so a missing key leaves that field
        // unchanged.
        ID = TheSettings.Get(STSoilType.class, "ID", ID);
        TheColor = TheSettings.Get(STSoilType.class, "TheColor", TheColor);
        KMaxInMetersPerDay = TheSettings.Get(STSoilType.class, "KMaxInMetersPerDay", KMaxInMetersPerDay);
        KMinInMetersPerDay = TheSettings.Get(STSoilType.class, "KMinInMetersPerDay", KMinInMetersPerDay);
        Porosity = TheSettings.Get(STSoilType.class, "Porosity", Porosity);
        WiltingPoint = TheSettings.Get(STSoilType.class, "WiltingPoint", WiltingPoint);
        FieldCapacity = TheSettings.Get(STSoilType.class, "FieldCapacity", FieldCapacity);
    }

    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int StartIndex) throws Exception
    {
        // Only a curve held directly by a soil type is parsed. Any other class pair returns
        // StartIndex unchanged, so the caller's read position does not advance.
        if (ContainerClassName.equals(STSoilType.class.getSimpleName()))
        {
            if (ContainedObjectClassName.equals(STCurve.class.getSimpleName()))
            {
                StartIndex = TheCurve.LoadFromString(TheString, StartIndex);
            }
        }
        return StartIndex;
    }

    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        // Fields are written into a child object named after the class. ReadProperties looks up
        // that same name, so the two names must match.
        TheWriter.OpenObject("STSoilType");
        TheWriter.Write("ID",ID);
        TheWriter.Write("TheColor",TheColor);
        TheWriter.Write("KMaxInMetersPerDay",KMaxInMetersPerDay);
        TheWriter.Write("KMinInMetersPerDay",KMinInMetersPerDay);
        TheWriter.Write("Porosity",Porosity);
        TheWriter.Write("WiltingPoint",WiltingPoint);
        TheWriter.Write("FieldCapacity",FieldCapacity);
        TheWriter.WriteObject("TheCurve", TheCurve);
        TheWriter.CloseObject();
    }
    
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STSoilType");
        // If the node is absent, every field, including the curve, keeps its current value.
        if (MyNode != null)
        {
            ID = MyNode.Get("ID",ID);
            TheColor = MyNode.Get("TheColor",TheColor);
            KMaxInMetersPerDay = MyNode.Get("KMaxInMetersPerDay",KMaxInMetersPerDay);
            KMinInMetersPerDay = MyNode.Get("KMinInMetersPerDay",KMinInMetersPerDay);
            Porosity = MyNode.Get("Porosity",Porosity);
            WiltingPoint = MyNode.Get("WiltingPoint",WiltingPoint);
            FieldCapacity = MyNode.Get("FieldCapacity",FieldCapacity);
            // GetObject is given the current curve as its fallback.
            TheCurve = (STCurve)MyNode.GetObject("TheCurve", TheCurve);
        }
    }

    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }
    
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {
        ThePopupMenu.add(new STMenuItemSettings());
        ThePopupMenu.add(new STMenuItemExportToFile());

        super.AddMenuItems(ThePopupMenu);
    }

    public void AddSettingsPanels(STSettingsDialog TheDialog, boolean OKRunsProcess) throws Exception
    {
        super.AddSettingsPanels(TheDialog, OKRunsProcess);
        TheDialog.AddTabPanel("K Curve", (new STSoilTypeEditPanel()), false);
        TheDialog.AddTabPanel("Settings", (new MySettingsPanel()), true);

    }

    public Image GetTreeIcon(int HeightInPixels) throws Exception
    {
        if (TheIcon == null)
        {
        }
        return TheIcon;
    }

    protected void ResetTreeIcon()
    {
        TheIcon = null;
        super.ResetTreeIcon();
    }
    
    // Functions

    public final void CopyProperties(STSoilType OtherMap)
    {
        // Only the curve is taken from the other soil type, through clone. ID, name, color and the
        // scalar parameters are not copied.
        TheCurve = (STCurve) OtherMap.TheCurve.clone();
    }

    public STSoilType() throws Exception
    {
        // Unlike the full constructor, this one sets no control points, so the curve keeps
        // whatever a new STCurve starts with.
        TheCurve = new STCurve();
        TheColor = new Color(128, 128, 128);
    }

    public STSoilType(String NewName, int NewID, double NewSaturatedKInMetersPerDay, 
            double NewPorosity, double NewWiltingPoint, double NewFieldCapacity, double Newb, double NewAirEntryTension) throws Exception
    {
        SetName(NewName);
        ID = NewID;
        KMaxInMetersPerDay = NewSaturatedKInMetersPerDay;
        Porosity = NewPorosity;
        WiltingPoint = NewWiltingPoint;
        FieldCapacity = NewFieldCapacity;
        b = Newb;
        c = 2.0 * b + 3.0;
        AirEntryTension = NewAirEntryTension;
        
        TheCurve = new STCurve();
        // Three control points run from (0.1, 0) to (1, 1), with the middle one at about (0.139,
        // 0.669). The point count is set before the coordinate arrays.
        double[] ControlXs = {0.1,0.13938053097345132,1.0}, ControlYs = {0.0,0.6686046511627907,1.0};
        TheCurve.SetNumControlPoints(3);
        TheCurve.SetControlXs(ControlXs);
        TheCurve.SetControlYs(ControlYs);
    }
    
    public final void SetType()
    {
        ResetTreeIcon();
    }
    
    public double GetKMaxInMetersPerDay()
    {
        return KMaxInMetersPerDay;
    }

    public void SetKMaxInMetersPerDay(double New) throws Exception
    {
        // KMax must be at least KMin, and this check runs first. With the default KMin of 1e-9, a
        // negative value fails here with the KMin message rather than the "less than 0" one.
        if (New < KMinInMetersPerDay)
        {
            throw new Exception("Sorry, KMax cannot be smaller than KMin");
        }
        if (New < 0)
        {
            throw new Exception("Sorry, KMax cannot be less than 0");
        }
        KMaxInMetersPerDay = New;
    }

    public double GetKMinInMetersPerDay()
    {
        return KMinInMetersPerDay;
    }

    public void SetKMinInMetersPerDay(double New) throws Exception
    {
        // Mirrors the KMax setter, and the message reuses the KMax wording. Equal KMin and KMax
        // pass both setters and give a zero log range, so every value from
        // GetKValuesInMetersPerDay equals KMin.
        if (New > KMaxInMetersPerDay)
        {
            throw new Exception("Sorry, KMax cannot be smaller than KMin");
        }
        if (New < 0)
        {
            throw new Exception("Sorry, KMin cannot be less than 0");
        }
        KMinInMetersPerDay = New;
    }

    public double GetPorosity()
    {
        return Porosity;
    }

    public void SetPorosity(double New) throws Exception
    {
        // Both bounds are inclusive, so 0 and 1 are accepted. The wilting point setter uses the
        // same range.
        if (New < 0)
        {
            throw new Exception("Sorry, Porosity cannot be less than 0");
        }
        if (New > 1)
        {
            throw new Exception("Sorry, Porosity cannot be greater than 1");
        }
        Porosity = New;
    }
    
    public double GetWiltingPoint()
    {
        return WiltingPoint;
    }

    public void SetWiltingPoint(double New) throws Exception
    {
        if (New < 0)
        {
            throw new Exception("Sorry, the Wilting Point cannot be less than 0");
        }
        if (New > 1)
        {
            throw new Exception("Sorry, the Wilting Point cannot be greater than 1");
        }
        WiltingPoint = New;
    }
    
    public double GetFieldCapacity()
    {
        return FieldCapacity;
    }

    public void SetFieldCapacity(double New) throws Exception
    {
        FieldCapacity = New;
    }
    
    public double GetAirEntryTension()
    {
        return AirEntryTension;
    }
    
    public double Getb()
    {
        return b;
    }
        
    public double Getc()
    {
        return c;
    }
    
    public Color GetColor()
    {
        return TheColor;
    }
    
    public double[] GetKValuesInMetersPerDay()
    {
        // Samples 101 y values at evenly spaced x from 0 to 1 and treats each as a fraction of the
        // log10 range. With the defaults, KMinLog is -9 and KMaxLog is log10(0.4) ≈ -0.398. So y =
        // 0.5 gives -9 + 0.5 * 8.602 ≈ -4.699, which is about 2.0e-5 m/day, while y = 0 gives KMin
        // and y = 1 gives KMax.
        double[] Values = TheCurve.GetYValuesWithLinearX(0,1,101);
        // Range is computed once, so each sample maps linearly in log space. A y value outside 0
        // to 1 would give a K outside the KMin to KMax range.
        double KMinLog = Math.log10(KMinInMetersPerDay), KMaxLog = Math.log10(KMaxInMetersPerDay), Range = KMaxLog - KMinLog;
        for (int i = 0;i < Values.length;i++)
        {
            Values[i] = KMinLog + Values[i] * Range;
        }
        // The conversion back from log10 runs as a separate pass after every sample has been
        // mapped into log space.
        for (int i = 0;i < Values.length;i++)
        {
            Values[i] = Math.pow(10,Values[i]);
        }
        return Values;
    }
    
    public int GetID()
    {
        return ID;
    }
    
    public STCurve GetCurve()
    {
        return TheCurve;
    }
    
    public static void main(String[] args)
    {
        // Repeats the conversion in GetKValuesInMetersPerDay on a default soil type and prints the
        // 101 values after a separator line. Any exception is passed to STReport.
        try
        {
            STSoilType TheSoilType = new STSoilType();
            STCurve TheCurve = TheSoilType.GetCurve();
            double[] Values = TheCurve.GetYValuesWithLinearX(0,1,101);
            double KMinLog = Math.log10(TheSoilType.KMinInMetersPerDay), KMaxLog = Math.log10(TheSoilType.KMaxInMetersPerDay), Range = KMaxLog - KMinLog;
            for (int i = 0;i < Values.length;i++)
            {
                Values[i] = KMinLog + Values[i] * Range;
            }
            for (int i = 0;i < Values.length;i++)
            {
                Values[i] = Math.pow(10,Values[i]);
            }
            System.out.println("**************************");
            for (int i = 0;i < Values.length;i++)
            {
                System.out.println(Values[i]);
            }
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
    }
}
