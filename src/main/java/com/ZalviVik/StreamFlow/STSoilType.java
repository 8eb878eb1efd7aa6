/*
 * Holds one soil type's parameters: conductivity bounds, porosity, wilting point, field capacity,
 * Campbell's b and its derived c, air-entry tension, ID, code and color, plus a curve that shapes
 * conductivity between its bounds. Values move in and out through a settings panel
 * (SetSettingsToUI builds controls, GetSettingsFromUI reads them back), a property list
 * (GetProperties/SetProperties), and a JSON node (WriteProperties/ReadProperties). The curve
 * travels separately through the contained-object methods and as a nested JSON object.
 * GetKValuesInMetersPerDay samples the curve and maps each 0-to-1 value onto the log10 span
 * between KMin and KMax. SetCampbellsb keeps c equal to 2b+3, but ReadProperties and
 * CopyProperties take c as stored.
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

//***************************************************************************************
// class STSoilType
//
// Steps necessary to add a new property
//  1.  Add property
//  2.  Add control
//  3.  Update SetSettingsToUI and GetSettingsFromUI
//  4.  Update SetProperties(STProperties TheSettings), WriteProperties(STJSONWriter TheWriter), and ReadProperties(STJSONReaderNode ParentNode)
//  5.  Copy Properties
//  6.  Update Test
//***************************************************************************************
@STScriptingClass
public class STSoilType extends STContent
{
/**
 * Integer identifier, edited through the panel as an int and saved both in the property list and
 * in JSON.
 */
private int ID = 0;
private String Code = "";

/**
 * KMax and KMin bound the conductivity scale. Only the setters enforce KMin <= KMax and
 * non-negative values. The constructors and the load methods assign these fields directly.
 */
private double KMaxInMetersPerDay = .4D;
/**
 * Kept small but positive because GetKValuesInMetersPerDay takes its log10, and log10 of zero is
 * negative infinity.
 */
private double KMinInMetersPerDay = .000000001D;
private double Porosity = .437D;

// The actual water content where plant death starts.
private double WiltingPoint = .3D;
private double FieldCapacity = .3D;
private double Campbellsb = 4.05D;
/**
 * Derived as 2b+3, so the default b of 4.05 gives 11.1. SetCampbellsb recomputes it whenever b
 * changes.
 */
private double Campbellsc = (Campbellsb * 2D) + 3D;
private double AirEntryTensionIn_cm = 12.1D;

// This is from 0 to 1 and from kmin to Kmax
private STCurve TheCurve = null;

/**
 * The default constructor sets gray here. The eight-argument constructor leaves it null.
 */
private Color TheColor = null;
/**
 * Cached tree icon. ResetTreeIcon clears it back to null.
 */
private Image TheIcon = null;

//***************************************************************************************
private class MySettingsPanel extends STControlPanel
//***************************************************************************************
{
  /**
   * These handles are filled in SetSettingsToUI, so GetSettingsFromUI only works after that method
   * has run on the same panel.
   */
  private STTextFieldControl NameControl = null;
  private STTextFieldControl IDControl = null;
  private STTextFieldControl CodeControl = null;
  private STColorControl ColorControl = null;
  private STTextFieldControl WiltingPointControl = null;
  private STTextFieldControl FieldCapacityControl = null;
  private STTextFieldControl bControl = null;
  private STTextFieldControl AirEntryTensionControl = null;

  //*************************************************************************************
  public MySettingsPanel() throws Exception
  //*************************************************************************************
  {
  }

  //*************************************************************************************
  @Override
  public void SetSettingsToUI() throws Exception
  //*************************************************************************************
  {
    // Each Add call creates a control seeded from the current field and keeps its handle for
    // reading back later. Campbell's c gets no control because it is derived from b.
    NameControl = AddTextFieldControl("Name:", GetName());
    IDControl = AddTextFieldControl("ID:", ID);
    
    CodeControl = AddTextFieldControl("Code:", Code);
    ColorControl = AddColorControl("Color:",TheColor);
    
    WiltingPointControl = AddTextFieldControl("Wilting Point:", WiltingPoint,"proportion of volume");
    FieldCapacityControl = AddTextFieldControl("Field Capacity:", FieldCapacity,"proportion of volume");
    
    bControl = AddTextFieldControl("Campbell's b:", Campbellsb);
    
    
    AirEntryTensionControl = AddTextFieldControl("Air Entry Tension:", AirEntryTensionIn_cm,"cm");

    UpdateBounds();
  }

  //*************************************************************************************
  @Override
  public void GetSettingsFromUI() throws Exception
  //*************************************************************************************
  {
    // The name goes through SetName because it is stored in the base class rather than in a field
    // here.
    SetName(NameControl.GetText());
    ID = IDControl.GetInt();
    Code = CodeControl.GetText();
    TheColor = ColorControl.GetColor();
    
    WiltingPoint = WiltingPointControl.GetDouble();
    FieldCapacity = FieldCapacityControl.GetDouble();
    
    // b is applied through SetCampbellsb, not assigned directly, so c follows it. Entering 5, for
    // example, stores c = 13.
    double Newb = bControl.GetDouble();
    SetCampbellsb(Newb);
    
    AirEntryTensionIn_cm = AirEntryTensionControl.GetDouble();
  }
}

  //*************************************************************************************
  @Override
  public void GetProperties(STProperties TheSettings) throws Exception
  //*************************************************************************************
  {
    // The base class adds its properties first. Each name below is registered under
    // STSoilType.class and must match the name SetProperties reads back. The list covers ID, code,
    // color, both K bounds, porosity, wilting point and field capacity.
    super.GetProperties(TheSettings);

    TheSettings.Add(STSoilType.class, "ID", ID);
    TheSettings.Add(STSoilType.class, "Code", Code);
    TheSettings.Add(STSoilType.class, "TheColor", TheColor);
    TheSettings.Add(STSoilType.class, "KMaxInMetersPerDay", KMaxInMetersPerDay);
    TheSettings.Add(STSoilType.class, "KMinInMetersPerDay", KMinInMetersPerDay);
    TheSettings.Add(STSoilType.class, "Porosity", Porosity);
    TheSettings.Add(STSoilType.class, "WiltingPoint", WiltingPoint);
    TheSettings.Add(STSoilType.class, "FieldCapacity", FieldCapacity);

  }

  //*************************************************************************************
  @Override
  public String GetContainedObjectsProperties(int TheLevel) throws Exception
  //*************************************************************************************
  {
    String TheContent = "";
    
    TheContent = super.GetContainedObjectsProperties(TheLevel);

    // The curve's text is appended after the base class's contained objects. This needs TheCurve
    // to be non-null; both constructors create one.
    TheContent = TheCurve.WriteToSTX(STSoilType.class,TheContent,TheLevel);

    return TheContent;
  }
  
  //*************************************************************************************
  @Override
  public void SetProperties(STProperties TheSettings) throws Exception
  //*************************************************************************************
  {
    super.SetProperties(TheSettings);

    // Each Get passes the current field as its default, so a name absent from TheSettings leaves
    // that value unchanged.
    ID = TheSettings.Get(STSoilType.class, "ID", ID);
    Code = TheSettings.Get(STSoilType.class, "Code", Code);
    TheColor = TheSettings.Get(STSoilType.class, "TheColor", TheColor);
    KMaxInMetersPerDay = TheSettings.Get(STSoilType.class, "KMaxInMetersPerDay", KMaxInMetersPerDay);
    KMinInMetersPerDay = TheSettings.Get(STSoilType.class, "KMinInMetersPerDay", KMinInMetersPerDay);
    Porosity = TheSettings.Get(STSoilType.class, "Porosity", Porosity);
    
    WiltingPoint = TheSettings.Get(STSoilType.class, "WiltingPoint", WiltingPoint);
    FieldCapacity = TheSettings.Get(STSoilType.class, "FieldCapacity", FieldCapacity);
   }

  //*************************************************************************************
  @Override
  public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int StartIndex) throws Exception
  //*************************************************************************************
  {
    // Only a curve nested directly in a soil type is loaded here. For any other pairing,
    // StartIndex comes back unchanged.
    if (ContainerClassName.equals(STSoilType.class.getSimpleName()) && ContainedObjectClassName.equals(STCurve.class.getSimpleName()))
    {
      // LoadFromString consumes the curve's text and returns the index where parsing should
      // resume.
      StartIndex = TheCurve.LoadFromString(TheString, StartIndex);
    }
    return StartIndex;
  }
  
  //*************************************************************************************
  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  //*************************************************************************************
  {
    super.WriteProperties(TheWriter);
    
    // Fields are written inside a child object named after the simple class name, which is the
    // name ReadProperties looks up. The base class's fields stay outside it.
    TheWriter.OpenObject(STSoilType.class.getSimpleName());

    TheWriter.Write("ID",ID);
    TheWriter.Write("Code",Code);
    
    TheWriter.Write("KMaxInMetersPerDay",KMaxInMetersPerDay);
    TheWriter.Write("KMinInMetersPerDay",KMinInMetersPerDay);
    TheWriter.Write("Porosity",Porosity);
    
    TheWriter.Write("WiltingPoint",WiltingPoint);
    TheWriter.Write("FieldCapacity",FieldCapacity);
    
    // Both b and c are written; on reading, c is restored as stored rather than recomputed from b.
    TheWriter.Write("Campbellsb",Campbellsb);
    TheWriter.Write("Campbellsc",Campbellsc);
    TheWriter.Write("AirEntryTension",AirEntryTensionIn_cm);
    
    TheWriter.Write("TheColor",TheColor);
    
    // The curve is written as a nested object under "TheCurve", matching the GetObject call in
    // ReadProperties.
    TheWriter.WriteObject("TheCurve",TheCurve);

    // Closes the object opened above; the two calls must stay paired.
    TheWriter.CloseObject();
  }
  
  //*************************************************************************************
  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  //*************************************************************************************
  {
    super.ReadProperties(ParentNode);

    // If the node has no such child, MyNode is null and every field keeps its current value.
    STJSONReaderNode MyNode = ParentNode.GetChildNode(STSoilType.class.getSimpleName());

    
    if (MyNode != null)
    {
    
    // As with SetProperties, each current value serves as the default for a missing key.
    ID = MyNode.Get("ID",ID);
    Code = MyNode.Get("Code",Code);
    
    KMaxInMetersPerDay = MyNode.Get("KMaxInMetersPerDay",KMaxInMetersPerDay);
    KMinInMetersPerDay = MyNode.Get("KMinInMetersPerDay",KMinInMetersPerDay);
    Porosity = MyNode.Get("Porosity",Porosity);
    
    WiltingPoint = MyNode.Get("WiltingPoint",WiltingPoint);
    FieldCapacity = MyNode.Get("FieldCapacity",FieldCapacity);
    Campbellsb = MyNode.Get("Campbellsb",Campbellsb);
    Campbellsc = MyNode.Get("Campbellsc",Campbellsc);
    AirEntryTensionIn_cm = MyNode.Get("AirEntryTension",AirEntryTensionIn_cm);
    
    TheColor = MyNode.Get("TheColor",TheColor);
    
    // The existing curve is passed as the default, and the result is cast back to STCurve.
    TheCurve = (STCurve)MyNode.GetObject("TheCurve",TheCurve);
   
    }
  }
   
  //*************************************************************************************
  @Override
  public STBase.PHASE GetPhase()
  //*************************************************************************************
  {
    return STBase.PHASE.BETA;
  }

  //***************************************************************************************
  @Override
  protected void AddMenuItems(Container ThePopupMenu) throws Exception
  //***************************************************************************************
  {
    // The settings and export items are placed ahead of the items the base class adds.
    ThePopupMenu.add(new STMenuItemSettings());
    ThePopupMenu.add(new STMenuItemExportToFile());
    
    super.AddMenuItems(ThePopupMenu);

  }
  
  //*************************************************************************************
  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog, boolean OKRunsProcess) throws Exception
  //*************************************************************************************
  {
    // Base tabs come first, followed by a K Curve tab for editing the curve and a Settings tab
    // built from MySettingsPanel.
    super.AddSettingsPanels(TheDialog, OKRunsProcess);
    TheDialog.AddTabPanel("K Curve", new STSoilTypeEditPanel(), false);
    TheDialog.AddTabPanel("Settings", new STSoilType.MySettingsPanel(), true);
  }

  //*************************************************************************************
  @Override
  public Image GetTreeIcon(int HeightInPixels) throws Exception
  //*************************************************************************************
  {
    if (TheIcon == null)
    {
    }

    return TheIcon;
  }

  //*************************************************************************************
  @Override
  protected void ResetTreeIcon()
  //*************************************************************************************
  {
    // Clears the cache before the base class resets its own state, so the next GetTreeIcon starts
    // from null.
    TheIcon = null;
    super.ResetTreeIcon();
  }

  //*************************************************************************************
  public final void CopyProperties(STSoilType OtherMap) throws Exception
  //*************************************************************************************
  {
    // Copies every field from OtherMap. The curve is cloned so that the two soil types do not
    // share and edit one curve. Color is shared by reference; java.awt.Color is immutable. c is
    // copied as stored, not recomputed.
    SetName(OtherMap.GetName());
    ID = OtherMap.ID;
    Code = OtherMap.Code;
    KMaxInMetersPerDay = OtherMap.KMaxInMetersPerDay;
    KMinInMetersPerDay = OtherMap.KMinInMetersPerDay;
    Porosity = OtherMap.Porosity;
    WiltingPoint = OtherMap.WiltingPoint;
    FieldCapacity = OtherMap.FieldCapacity;
    Campbellsb = OtherMap.Campbellsb;
    Campbellsc = OtherMap.Campbellsc;
    AirEntryTensionIn_cm = OtherMap.AirEntryTensionIn_cm;
    TheColor = OtherMap.TheColor;
    TheCurve = (STCurve)OtherMap.TheCurve.clone();
  }
  
  //*************************************************************************************
  public STSoilType() throws Exception
  //*************************************************************************************
  {
    super();
    // Creates the curve so that GetContainedObjectsProperties, WriteProperties and
    // GetKValuesInMetersPerDay have one to use.
    TheCurve = new STCurve();
    TheColor = new Color(128,128,128);
  }
  
  //*************************************************************************************
  public STSoilType(String NewName, int NewID, double NewSaturatedKInMetersPerDay, double NewPorosity, double NewWiltingPoint, double NewFieldCapacity, double Newb, double NewAirEntryTension) throws Exception
  //*************************************************************************************
  {
    // KMin and Code keep their field defaults here. The saturated K argument becomes KMax, and b
    // goes through SetCampbellsb so c is derived. For example, b = 4.05 gives c = 11.1.
    SetName(NewName);
    ID = NewID;
    KMaxInMetersPerDay = NewSaturatedKInMetersPerDay;
    Porosity = NewPorosity;
    WiltingPoint = NewWiltingPoint;
    FieldCapacity = NewFieldCapacity;
    SetCampbellsb(Newb);
    AirEntryTensionIn_cm = NewAirEntryTension;

    TheCurve = new STCurve();

    // The three control points pin y at 0 where x is .1 and at 1 where x is 1, with one interior
    // point between. Through GetKValuesInMetersPerDay, y 0 maps to KMin and y 1 maps to KMax.
    double[] ControlXs = { .1D, 0.13938053097345132D, 1D };
    double[] ControlYs = { 0D, 0.6686046511627907D, 1D };
    TheCurve.SetNumControlPoints(3);
    TheCurve.SetControlXs(ControlXs);
    TheCurve.SetControlYs(ControlYs);
  }

  //*************************************************************************************
  public final void SetType()
  //*************************************************************************************
  {
    // Only clears the cached icon.
    ResetTreeIcon();
  }

  //*************************************************************************************
  public double GetKMaxInMetersPerDay()
  //*************************************************************************************
  {
    return KMaxInMetersPerDay;
  }
  
  //*************************************************************************************
  public void SetKMaxInMetersPerDay(double New) throws Exception
  //*************************************************************************************
  {
    // The KMin comparison runs first, so a negative value below KMin gets the KMin message. With
    // the defaults, New = -1 is rejected as smaller than KMin. The second branch can only fire
    // when KMin itself is negative.
    if (New < KMinInMetersPerDay)
    {
      throw new Exception("Sorry, KMax cannot be smaller than KMin");
    }
    else if (New < 0)
    {
      throw new Exception("Sorry, KMax cannot be less than 0");
    }
    else
    {
      KMaxInMetersPerDay = New;
    }
  }

  //*************************************************************************************
  public double GetKMinInMetersPerDay()
  //*************************************************************************************
  {
    return KMinInMetersPerDay;
  }

  //*************************************************************************************
  public void SetKMinInMetersPerDay(double New) throws Exception
  //*************************************************************************************
  {
    // A value above KMax is rejected first. With the default KMax of .4, New = .5 throws the KMax
    // message.
    if (New > KMaxInMetersPerDay)
    {
      throw new Exception("Sorry, KMin cannot be larger than KMax");
    }
    else if (New < 0)
    {
      throw new Exception("Sorry, KMin cannot be less than 0");
    }
    else
    {
      KMinInMetersPerDay = New;
    }
  }

  //*************************************************************************************
  public double GetPorosity()
  //*************************************************************************************
  {
    return Porosity;
  }

  //*************************************************************************************
  public void SetPorosity(double New) throws Exception
  //*************************************************************************************
  {
    // Accepts 0 through 1 inclusive; values outside that range throw and leave the field
    // unchanged.
    if (New < 0)
    {
      throw new Exception("Sorry, Porosity cannot be less than 0");
    }
    else if (New > 1)
    {
      throw new Exception("Sorry, Porosity cannot be greater than 1");
    }
    else
    {
      Porosity = New;
    }
  }

  //*************************************************************************************
  public double GetWiltingPoint()
  //*************************************************************************************
  {
    return WiltingPoint;
  }

  //*************************************************************************************
  public void SetWiltingPoint(double New) throws Exception
  //*************************************************************************************
  {
    // Same inclusive 0-to-1 range as porosity.
    if (New < 0)
    {
      throw new Exception("Sorry, the Wilting Point cannot be less than 0");
    }
    else if (New > 1)
    {
      throw new Exception("Sorry, the Wilting Point cannot be greater than 1");
    }
    else
    {
      WiltingPoint = New;
    }
  }

  //*************************************************************************************
  public double GetFieldCapacity()
  //*************************************************************************************
  {
    return FieldCapacity;
  }

  //*************************************************************************************
  public void SetFieldCapacity(double New) throws Exception
  //*************************************************************************************
  {
    // Unlike the wilting point, any value is accepted here without a range check.
    FieldCapacity = New;
  }

  //*************************************************************************************
  public double GetAirEntryTensionInCentimeters()
  //*************************************************************************************
  {
    return AirEntryTensionIn_cm;
  }

  //*************************************************************************************
  public double GetCampbellsb()
  //*************************************************************************************
  {
    return Campbellsb;
  }

  //*************************************************************************************
  public double GetCampbellsc()
  //*************************************************************************************
  {
    return Campbellsc;
  }

  //*************************************************************************************
  public void SetCampbellsb(double Newb)
  //*************************************************************************************
  {
    Campbellsb = Newb;
    // Keeps c equal to 2b+3; b = 5 gives c = 13.
    Campbellsc = (Campbellsb * 2D) + 3D;
  }

  //*************************************************************************************
  public Color GetColor()
  //*************************************************************************************
  {
    return TheColor;
  }

  //*************************************************************************************
  public double[] GetKValuesInMetersPerDay()
  //*************************************************************************************
  {
    // Samples the curve at 101 evenly spaced x values from 0 to 1, a step of .01. Each y is
    // treated as a fraction of the log10 range from KMin to KMax.
    double[] Values = TheCurve.GetYValuesWithLinearX(0,1,101);
    
    // First convert from 0 to 1 to logarithmic Log values
    double KMinLog = Math.log10(KMinInMetersPerDay);
    // Both bounds must be positive for these logs to be finite. With the defaults, KMinLog is -9,
    // KMaxLog is about -0.398, and Range is about 8.602.
    double KMaxLog = Math.log10(KMaxInMetersPerDay);
    double Range = KMaxLog - KMinLog;
    for (int i = 0; i < Values.length; i++)
    {
      // y = 0 gives KMinLog and y = 1 gives KMaxLog. With the defaults, y = .5 gives about -4.699.
      Values[i] = KMinLog + (Values[i] *Range);
    }
    
    // Now convert from Log K Values to K values with the power of ten command
    for (int i = 0; i < Values.length; i++)
    {
      // Converts back from log to linear, so -4.699 becomes about 2e-5 m/day. That is the
      // geometric mean of KMin and KMax.
      Values[i] = Math.pow(10,Values[i]);
    }
    return Values;
    
  }
  
  //*************************************************************************************
  public int GetID()
  //*************************************************************************************
  {
    return ID;
  }

  //*************************************************************************************
  public String GetCode()
  //*************************************************************************************
  {
    return Code;
  }

  //*************************************************************************************
  public STCurve GetCurve()
  //*************************************************************************************
  {
    // Returns the live curve, not a copy, so edits through it change this soil type.
    return TheCurve;
  }

  
  /**
   * Repeats the GetKValuesInMetersPerDay calculation on a default-constructed soil type and prints
   * the 101 resulting K values.
   */
  public static void main(String[] args)
  {

    try
    {

      STSoilType TheSoilType = new STSoilType();
      STCurve TheCurve = TheSoilType.GetCurve();
      // The default constructor uses a new STCurve with no control points set here, so the shape
      // comes from STCurve's own defaults.
      double[] Values = TheCurve.GetYValuesWithLinearX(0,1,101);

      // First convert from 0 to 1 to logarithmic Log values
      double KMinLog = Math.log10(TheSoilType.KMinInMetersPerDay);
      double KMaxLog = Math.log10(TheSoilType.KMaxInMetersPerDay);
      double Range = KMaxLog - KMinLog;
      for (int i = 0; i < Values.length; i++)
      {
        Values[i] = KMinLog + (Values[i] *Range);
      }

      // Now convert from Log K Values to K values with the power of ten command
      for (int i = 0; i < Values.length; i++)
      {
        Values[i] = Math.pow(10,Values[i]);
      }
      System.out.println("**************************");

      for (int i = 0; i < Values.length; i++)
      {
        System.out.println(Values[i]);
      }
      
    }
    catch (Exception e)
    {
      // Any exception is passed to STReport.Error instead of being rethrown.
      STReport.Error(e);
    }

  }
}
