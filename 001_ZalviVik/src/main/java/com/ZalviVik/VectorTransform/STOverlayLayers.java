/*
 * Overlays two region layers feature by feature: each chosen feature of the first input is
 * combined with geometry gathered from the second input by union, subtraction, intersection or
 * symmetric difference, and the non-empty results fill one output layer. The selected-only flags,
 * attribute column indexes and operation are saved and restored through JSON and property sets,
 * and can be set from a settings panel or from the static scripting entry point. Process takes
 * inputs 0 and 1 and output 0 and hands them to the private Operate. That method groups the second
 * input's geometry, either into one combined shape or into one shape per attribute value. It then
 * calls the static geometry Operate for each feature.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingEnum;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.vividsolutions.jts.geom.Geometry;

import java.util.Arrays;

/**
 * Transform with two region-layer inputs and one region-layer output; fields ending in 0 apply to
 * the first input and fields ending in 1 to the second.
 */
@STScriptingClass
public class STOverlayLayers extends STTransformVector
{
/**
 * Operations offered to scripts and the settings panel; toString gives the display label, while
 * name() is the text that gets stored.
 */
@STScriptingEnum
public enum OVERLAY_OPERATION
{
UNION("Union (Add)"),
SUBTRACT("Subtract"),
INTERSECTION("Intersection"),
SYMETRIC_DIFFERENCE("Symetric Difference");

String Name;

@Override
public String toString()
{
return Name;
}// toString

OVERLAY_OPERATION(String NewName)
{
Name=NewName;
}// OVERLAY_OPERATION
}// OVERLAY_OPERATION

private boolean SelectedOnly0=false;
private boolean SelectedOnly1=false;
/**
 * Column indexes into each input's table, used to pair features by matching text value; -1 means
 * no pairing, and Operate requires the second to be set whenever the first is.
 */
private int AttributeColumn0=-1;
private int AttributeColumn1=-1;
private OVERLAY_OPERATION TheOperation=OVERLAY_OPERATION.UNION;

@Override
public void WriteProperties(STJSONWriter TheWriter) throws Exception
{
super.WriteProperties(TheWriter);

TheWriter.OpenObject(STOverlayLayers.class.getSimpleName());

TheWriter.Write("SelectedOnly0",SelectedOnly0);
TheWriter.Write("SelectedOnly1",SelectedOnly1);
TheWriter.Write("AttributeColumn0",AttributeColumn0);
TheWriter.Write("AttributeColumn1",AttributeColumn1);
TheWriter.Write("TheOperation",TheOperation.name());
TheWriter.CloseObject();
}// WriteProperties

@Override
public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
{
super.ReadProperties(ParentNode);
STJSONReaderNode MyNode=ParentNode.GetChildNode(STOverlayLayers.class.getSimpleName());

if(MyNode!=null)
{
SelectedOnly0=MyNode.Get("SelectedOnly0",SelectedOnly0);
SelectedOnly1=MyNode.Get("SelectedOnly1",SelectedOnly1);

AttributeColumn0=MyNode.Get("AttributeColumn0",AttributeColumn0);
AttributeColumn1=MyNode.Get("AttributeColumn1",AttributeColumn1);

// The stored text must be an exact enum constant name, otherwise valueOf throws.
TheOperation=OVERLAY_OPERATION.valueOf(MyNode.Get("TheOperation",TheOperation.name()));
}// if
}// ReadProperties

@Override
public void GetProperties(STProperties TheSettings) throws Exception
{
super.GetProperties(TheSettings);
// Only values that differ from their defaults are added, so a default setting leaves no entry.
if(SelectedOnly0)
TheSettings.Add(STOverlayLayers.class,"SelectedOnly0",SelectedOnly0);

if(SelectedOnly1)
TheSettings.Add(STOverlayLayers.class,"SelectedOnly1",SelectedOnly1);

if(AttributeColumn0!=-1)
TheSettings.Add(STOverlayLayers.class,"AttributeColumn0",AttributeColumn0);

if(AttributeColumn1!=-1)
TheSettings.Add(STOverlayLayers.class,"AttributeColumn1",AttributeColumn1);

if(TheOperation!=OVERLAY_OPERATION.UNION)
TheSettings.Add(STOverlayLayers.class,"TheOperator",TheOperation.name());
}// GetProperties

@Override
public void SetProperties(STProperties TheSettings) throws Exception
{
super.SetProperties(TheSettings);
SelectedOnly0=TheSettings.Get(STOverlayLayers.class,"SelectedOnly0",SelectedOnly0);
SelectedOnly1=TheSettings.Get(STOverlayLayers.class,"SelectedOnly1",SelectedOnly1);

AttributeColumn0=TheSettings.Get(STOverlayLayers.class,"AttributeColumn0",AttributeColumn0);
AttributeColumn1=TheSettings.Get(STOverlayLayers.class,"AttributeColumn1",AttributeColumn1);

// A missing key keeps the current operation; a present one must name an enum constant exactly.
TheOperation=OVERLAY_OPERATION.valueOf(TheSettings.Get(STOverlayLayers.class,"TheOperator",TheOperation.name()));
}

@Override
public STBase.PHASE GetPhase()
{
return STBase.PHASE.BETA;
}

@Override
public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
{
super.AddSettingsPanels(TheDialog);

TheDialog.AddTabPanel("Settings", new STOverlayLayersPanel(),true);
}// AddSettingsPanels

@Override
public int GetNumInputs()
{
return 2;
}// GetNumInputs

@Override
public Class [] GetInputClasses(int Index) throws Exception
{
// Both inputs accept region layers, whatever the index.
return(new Class[] {STLayerRegions.class});
}// GetInputClasses

@Override
public int GetNumOutputs()
{
return 1;
}// GetNumOutputs

@Override
public Class [] GetOutputClasses(int Index) throws Exception
{
return(new Class[] {STLayerRegions.class});
}// GetOutputClasses

@Override
public void Process() throws Exception
{
STLayerVectors TheInput0=(STLayerVectors)GetInput(0);
STLayerVectors TheInput1=(STLayerVectors)GetInput(1);
STLayerVectors TheOutput=(STLayerVectors)GetOutput(0);

Operate(TheInput0,TheInput1,TheOutput);
}// Process

public void SetOperation(OVERLAY_OPERATION New)
{
TheOperation=New;
}// SetOperation

public OVERLAY_OPERATION GetTheOperator()
{
return TheOperation;
}// GetTheOperator

/**
 * Any index other than 0 addresses the second input, here and in the other indexed accessors.
 */
public void SetSelectedOnly(int Index,boolean New)
{
if(Index==0)
SelectedOnly0=New;
else
SelectedOnly1=New;
}// SetSelectedOnly

public boolean GetSelectedOnly(int Index)
{
boolean Result=SelectedOnly0;

if(Index!=0)
Result=SelectedOnly1;
return Result;
}// GetSelectedOnly

public void SetAttributeColumn(int Index,int New)
{
if(Index==0)
AttributeColumn0=New;
else
AttributeColumn1=New;
}// SetAttributeColumn

public int GetAttributeColumn(int Index)
{
int Result=AttributeColumn0;

if(Index!=0)
Result=AttributeColumn1;
return Result;
}// GetAttributeColumn

@Override
public String GetMenuItemText()
{
return "Overlay Layers...";
}// GetMenuItemText

@Override
public STTransform.TYPE GetTransformType()
{
return STTransform.TYPE.GENERAL;
}// GetTransformType

/**
 * Builds one geometry per entry of AttributeValues, in the same order, from the features of
 * TheLayer whose TheColumn1 value equals that entry, honouring SelectedOnly. A single match is
 * used as is; otherwise the matches become a geometry collection, which is empty if none
 * qualified. For values A,B over rows A,B,A the result is a collection of rows 0 and 2, then row
 * 1's geometry. Returns null when AttributeValues is null.
 */
private static Geometry [] GetGeometries(String [] AttributeValues, STLayerVectors TheLayer, STColumn TheColumn1, boolean SelectedOnly) throws Exception
{
Geometry [] Geometries1=null;

if(AttributeValues!=null)
{
Geometries1=new Geometry [AttributeValues.length];
String [] Values=TheColumn1.GetStringArray();
int NumOccurrences;

for(int i=0;i<AttributeValues.length;i++)
{
String AttributeValue=AttributeValues[i];

NumOccurrences=STArrayUtil.CountInArray(Values, AttributeValue);

// Sized for every occurrence, selected or not; the copy below trims it to the TempCount actually
// filled.
Geometry [] TempGeometries=new Geometry[NumOccurrences];

int TempCount=0;

for(int j=0;j<Values.length;j++)
if((!SelectedOnly || TheLayer.GetSelected(j)) && AttributeValue.equals(Values[j]))
TempGeometries[TempCount++]=TheLayer.GetGeometry(j);

if(TempCount==1)
Geometries1[i]=TempGeometries[0];
else
Geometries1[i]=STJTSUtil.TheGeometryFactory.createGeometryCollection(Arrays.copyOf(TempGeometries, TempCount));
}// for
}// if

return Geometries1;
}// GetGeometries

private void Operate(STLayerVectors Input0,STLayerVectors Input1,STLayerVectors Output) throws Exception
{
StartProgress("Performing spatial operation", "");
try
{
if(Input0==null)
throw new Exception("Sorry, at least one input is required");

Geometry InputShape1=null;
Geometry OutputShape=null;
int NumInput0Features=Input0.GetNumFeatures();
int NumInput1Features=Input1.GetNumFeatures();
STTable TheTable0=Input0.GetTable();
STTable TheTable1=Input1.GetTable();
STColumn TheColumn0=null;
STColumn TheColumn1=null;

String [] AttributeValues1=null;
Geometry [] Geometries1=null;

// With attribute columns, features pair by value; without them, every feature of the first input
// meets one shape combining all of the second input.
if(AttributeColumn0>=0)
{
if(AttributeColumn1<0)
throw new Exception("Sorry, either both attribute columns must be specified or neither");

TheColumn0=TheTable0.GetColumn(AttributeColumn0);
TheColumn1=TheTable1.GetColumn(AttributeColumn1);

// The unique values and Geometries1 share indexes, so FindInArray below gives the slot of the
// matching group.
AttributeValues1=STColumn.GetUniqueValues(TheColumn1, Input1, SelectedOnly1);

Geometries1=GetGeometries(AttributeValues1, Input1, TheColumn1, SelectedOnly1);
}// if
else
{
// Null geometries are skipped on this path, unlike in GetGeometries.
int TempCount=0;
Geometry [] Temp=new Geometry[NumInput1Features];

for(int i=0;i<NumInput1Features;i++)
if(!SelectedOnly1 || Input1.GetSelected(i))
{
Geometry TempGeometry=Input1.GetGeometry(i);

if(TempGeometry!=null)
Temp[TempCount++]=TempGeometry;
}// if

Geometries1=new Geometry[1];
// A single geometry is used directly; zero or several become a collection.
if(TempCount==1)
Geometries1[0]=Temp[0];
else if(Temp!=null)
Geometries1[0]=STJTSUtil.TheGeometryFactory.createGeometryCollection(Arrays.copyOf(Temp, TempCount));
}// else

int NumOutputFeatures=0;

for(int i=0;i<NumInput0Features;i++)
if(!SelectedOnly0 || Input0.GetSelected(i))
NumOutputFeatures++;

// Sized for all first-input features up front and trimmed to OutputFeatureCount at the end.
Output.SetNumFeatures(NumInput0Features);

int Index1;
String Value0;
STTable OutputTable=new STTable();

// The output table keeps the first input's columns, and its rows are copied from the first input's
// rows for kept features.
OutputTable.CopyColumnStructure(TheTable0);
OutputTable.SetNumRows(NumInput0Features);

Output.SetTable(OutputTable);

int OutputFeatureCount=0;

for(int i=0;i<NumInput0Features;i++)
{
UpdateProgress("Operating on feature "+(i+1)+" of "+NumInput0Features+" features",0,NumInput0Features,i);

if(!SelectedOnly0 || Input0.GetSelected(i))
{
OutputShape=Input0.GetGeometry(i);

// Without attribute pairing, index 0 selects the single combined shape.
Index1=0;

if(AttributeValues1!=null)
{
Value0=TheColumn0.GetStringCell(i);

Index1=STArrayUtil.FindInArray(AttributeValues1, Value0);
}// if

// A value absent from the second input gives -1, so the first input's geometry passes through
// unchanged; for example, value C when the second column holds only A and B.
if(Index1!=-1)
{
InputShape1=Geometries1[Index1];
OutputShape=Operate(OutputShape,InputShape1,TheOperation);
}// if

// Null results are dropped, as are results that are empty with zero length. Kept features are
// packed at OutputFeatureCount so that output geometry and rows stay contiguous.
if((OutputShape!=null) && (!OutputShape.isEmpty() || (OutputShape.getLength()!=0)))
{
Output.SetGeometry(OutputFeatureCount,OutputShape);
String [] Rows=TheTable0.GetRow(i);

OutputTable.SetRow(OutputFeatureCount,Rows);

OutputFeatureCount++;
}// if
}// if
}// for

Output.SetNumFeatures(OutputFeatureCount);
} catch(Exception e)
{
throw e;
}// catch
finally
{
EndProgress();
}//finally
}// Operate

/**
 * Scripting entry point: it configures a new instance with the given inputs, settings and output,
 * then runs it with Run(false).
 */
@STScriptingFunction(ReturnName="",Parameters="Input0,AttributeColumn0,SelectedOnly0,Input1,AttributeColumn1,SelectedOnly1,TheOperator,STLayerGeometry Output")
public static void Operate(STLayerVectors Input0,int AttributeColumn0,boolean SelectedOnly0,
STLayerVectors Input1,int AttributeColumn1,boolean SelectedOnly1,OVERLAY_OPERATION TheOperator,STLayerVectors Output) throws Exception
{
STOverlayLayers TheProcess=new STOverlayLayers();

TheProcess.SetInput(0,Input0);
TheProcess.SetAttributeColumn(0,AttributeColumn0);
TheProcess.SetSelectedOnly(0,SelectedOnly0);

TheProcess.SetInput(1,Input1);
TheProcess.SetAttributeColumn(1,AttributeColumn1);
TheProcess.SetSelectedOnly(1,SelectedOnly1);

TheProcess.SetOperation(TheOperator);

TheProcess.SetOutput(0,Output);

TheProcess.Run(false);
}// Operate

@STScriptingFunction(ReturnName="",Parameters="TheGeometry1,TheGeometry2,TheOperator")
public static Geometry Operate(Geometry TheGeometry1,Geometry TheGeometry2,OVERLAY_OPERATION TheOperator) throws Exception
{
Geometry TheOutputGeometry=null;

// Both operands go through GetMultiGeometry before the JTS operation is applied.
TheGeometry1=STJTSUtil.GetMultiGeometry(TheGeometry1);
TheGeometry2=STJTSUtil.GetMultiGeometry(TheGeometry2);

switch(TheOperator)
{
// Union with one null operand returns the other operand.
case UNION:
if((TheGeometry1 != null) && (TheGeometry2 != null))
TheOutputGeometry=TheGeometry1.union(TheGeometry2);
else if(TheGeometry1 != null)
TheOutputGeometry=TheGeometry1;
else
TheOutputGeometry=TheGeometry2;
break;
// Intersection and symmetric difference need both operands; otherwise the result stays null and
// the calling loop drops the feature.
case INTERSECTION:
if((TheGeometry1 != null) && (TheGeometry2 != null))
{
try
{
TheOutputGeometry=TheGeometry1.intersection(TheGeometry2);

                } catch(Exception e)
{
throw e;
}// catch
}// if
break;
// When the first operand is null the result is the second operand; when only the second is null
// the result stays null.
case SUBTRACT:
if(TheGeometry1!=null)
{
if(TheGeometry2!=null)
{

TheOutputGeometry=TheGeometry1.difference(TheGeometry2);
}// if
}// if
else
TheOutputGeometry=TheGeometry2;
break;
case SYMETRIC_DIFFERENCE:
if((TheGeometry1 != null) && (TheGeometry2 != null))
TheOutputGeometry=TheGeometry1.symDifference(TheGeometry2);
break;
}// switch

// Every result, null included, goes through FixPolygonIntersections before it is returned.
TheOutputGeometry=STJTSUtil.FixPolygonIntersections(TheOutputGeometry);
return TheOutputGeometry;
}// Operate
}// STOverlayLayers
