/*
 * Holds a spatial reference system as a geographic coordinate system plus an optional projection
 * system, where a null projection means plain geographic coordinates. Factory methods, the EPSG
 * setter and the string or JSON loaders fill these two fields. Equality, equivalence, text output
 * and bounds queries read them back. Any projection system stored through the setter, the EPSG
 * lookup or the contained-object loader is parented to this object. Static helpers expose
 * projected-code bounds and factories to scripting.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.EPSG.STEPSG_Area;
import com.ZalviVik.EPSG.STEPSG_Area_Defs;
import com.ZalviVik.EPSG.STEPSG_PCS;
import com.ZalviVik.EPSG.STEPSG_PCS_Defs;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STStringUtil;

@STScriptingClass
public class STSRS extends STContent{
    //############################################################################################
    //Fields
    //############################################################################################
    private STGCS TheGCS=STGCS.WGS_84;
    /**
     * Null means the system is geographic only: toString then omits the PCS part, GetEPSGCode
     * falls back to the GCS code, and both bounds methods return null.
     */
    private STProjectionSystem TheProjectionSystem=null;

    //############################################################################################
    public Object clone(){
        // Stays null if cloning fails, so a caller can receive null after the error is reported.
        STSRS TheClone=null;
        try {
            // Whatever super.clone copies, the GCS reference is not replaced here, so clone and
            // original share the same GCS object unless the parent class copies it.
            TheClone=(STSRS)super.clone();
            if (TheProjectionSystem!=null){
                // Passing a fresh copy makes the identity check in SetProjectionSystem succeed, so
                // the copy is re-parented to the clone rather than left pointing at this object.
                TheClone.SetProjectionSystem((STProjectionSystem)this.TheProjectionSystem.clone());
            }
        }catch (Exception e){STReport.Error(e);}
        return TheClone;
    }
    //############################################################################################
    public boolean equals(Object TheTarget){
        boolean Result=false;
        try {
            if (this==TheTarget){
                Result=true;
            } else {
                // Subclass instances also pass this test, and only the GCS and projection fields
                // are compared.
                if ((TheTarget!=null)&&(TheTarget instanceof STSRS)) {
                    STSRS TheRefTarget=(STSRS)TheTarget;
                    Result=true;
                    //Check the Geographic Coordinate System
                    if ((TheGCS==null)&&(TheRefTarget.TheGCS!=null)) {
                        Result=false;
                    }else if ((TheGCS!=null)&&(!TheGCS.equals(TheRefTarget.TheGCS))){
                        Result=false;
                    } else if ((TheProjectionSystem!=null)||(TheRefTarget.TheProjectionSystem!=null)) {
                        if ((TheProjectionSystem==null)&&(TheRefTarget.TheProjectionSystem!=null)) {
                            Result=false;
                        } else if (!TheProjectionSystem.equals(TheRefTarget.TheProjectionSystem)) {
                            Result = false;
                        }
                    }
                }
            }//End if this==TheTarget
        }catch (Exception e){STReport.Error(e);}
        return Result;
    }
    //############################################################################################
    public String toString(){
        String Temp= GetName();
        // An explicit name wins; the default name "STSRS" is treated as no name, so the generated
        // description is used instead.
        if ((Temp!=null)&&(!Temp.equals("STSRS"))) return Temp;
        String GCSString=null;
        String PCSString=null;
        if (TheGCS!=null){
            GCSString=TheGCS.GetGCSName();
            // Empty names count as absent so no bare "GCS: " label is produced.
            if ((GCSString!=null)&&(GCSString.equals(""))) GCSString=null;
        }
        if (TheProjectionSystem!=null){
            PCSString=TheProjectionSystem.toString();
            if ((PCSString!=null)&&(PCSString.equals(""))) PCSString=null;
        }
        Temp="";
        if (GCSString!=null){
            Temp+="GCS: "+GCSString;
        }
        if (PCSString!=null){
            // The separator is added only when a GCS part precedes, giving for example "GCS: WGS
            // 84, PCS: UTM 33N", or just "PCS: ..." alone; with neither part the result is an
            // empty string.
            if (!Temp.equals("")) Temp+=", ";
            Temp+="PCS: "+PCSString;
        }
        return Temp;
    }
    //############################################################################################
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);//Call Super Class first
        TheWriter.OpenObject("STSRS");
        //########################################################################
        TheWriter.WriteObject("TheGCS",TheGCS);
        // The projection goes through a different writer call than the GCS, and it may be null for
        // a geographic-only system.
        TheWriter.Write("TheProjectionSystem",TheProjectionSystem);
        //########################################################################
        TheWriter.CloseObject();
    }
    //############################################################################################
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);//Call Super Class first
        //#####################################################################
        STJSONReaderNode MyNode=ParentNode.GetChildNode("STSRS");
        // If the node is absent, both fields keep their current values; when present, the current
        // values are passed as the fallbacks for missing keys.
        if (MyNode!=null){
            TheGCS=(STGCS)MyNode.GetObject("TheGCS",TheGCS);
            TheProjectionSystem=
                    (STProjectionSystem)MyNode.GetObject("TheProjectionSystem",TheProjectionSystem);
        }
        //#####################################################################
    }
    //############################################################################################
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);//Call Super Class first
        // Only an EPSG-based GCS is exported as a setting; custom GCS values and the projection
        // are not part of this property set.
        if (TheGCS instanceof STGCS_EPSG){
            STGCS_EPSG TheGCSEPSG=(STGCS_EPSG)TheGCS;
            TheSettings.Add(STSRS.class,"GCSEPSGCode",TheGCSEPSG.GetEPSGCode());
        }
    }
    //############################################################################################
    public String GetContainedObjectsProperties(int TheLevel) throws Exception {
    //This method Returns to a string all the children objects that are not COMTypes Directly Contained
        String TheContent="";
        //***************************
        TheContent=super.GetContainedObjectsProperties(TheLevel);
        //***************************
        if (TheGCS instanceof STGCSValues){
            STGCSValues TheGCSValues=(STGCSValues)TheGCS;
            // Custom GCS parameters are appended to the content, while EPSG GCS objects contribute
            // nothing here.
            TheContent+=TheGCSValues.GetContainedObjectsProperties(TheLevel);
        }
        if (TheProjectionSystem!=null){
            // WriteToSTX receives the content built so far and returns the extended text, so the
            // result is reassigned rather than appended.
            TheContent=TheProjectionSystem.WriteToSTX(STSRS.class,TheContent,TheLevel);
        }
        //***************************
        return TheContent;
    }

    public void SetProperties(STProperties TheSettings) throws Exception {
        // A missing key yields 0, which, like any non-positive code, leaves the current GCS
        // untouched.
        int GCSEPSGCode=TheSettings.Get(STSRS.class,"GCSEPSGCode",0);
        if (GCSEPSGCode>0){
            TheGCS=STGCS_EPSG.GetFromEPSGCode(GCSEPSGCode);
        }
    }
    //############################################################################################
    public int SetContainedObjectProperties(String ContainedObjectClassName,String ContainerClassName,
        String ObjectName,String TheString,int StartIndex) throws Exception {
    //This method loads the double bracketed data in reverse order.
    //Loading all data for parent containers must occur in the WriteToStream method for the
    //parent.  So a parent must be added more than once in a stream since data will not necessarily
    //occur anywhere near the parent tags.
        if (ContainerClassName.equals(STSRS.class.getSimpleName())){
            // Dispatch is by simple class name; each new object is parented to this before it
            // parses, and LoadFromString returns the index just past what it consumed, which is
            // passed back to the caller.
            if (ContainedObjectClassName.equals(STGCSValues.class.getSimpleName())){
                this.TheGCS=new STGCSValues();
                this.TheGCS.SetParent(this);
                StartIndex=this.TheGCS.LoadFromString(TheString,StartIndex);
            } else if (ContainedObjectClassName.equals(STPCSValues.class.getSimpleName())){
                this.TheProjectionSystem=new STPCSValues();
                this.TheProjectionSystem.SetParent(this);
                StartIndex=this.TheProjectionSystem.LoadFromString(TheString,StartIndex);
            } else if (ContainedObjectClassName.equals(STPCSEPSGCode.class.getSimpleName())){
                this.TheProjectionSystem=new STPCSEPSGCode();
                this.TheProjectionSystem.SetParent(this);
                StartIndex=this.TheProjectionSystem.LoadFromString(TheString,StartIndex);
            } else {
                // An empty class name clears the projection before the exception propagates.
                if (ContainedObjectClassName.equals("")){
                   this.TheProjectionSystem=null;
                   throw new Exception("This should not get called");
                } else {
                    if (ContainedObjectClassName.equals(STUTM.class.getSimpleName())) {
                        this.TheProjectionSystem=new STUTM();
                        this.TheProjectionSystem.SetParent(this);
                        StartIndex=this.TheProjectionSystem.LoadFromString(TheString, StartIndex);
                    } else {
                        // A class name matching none of the branches leaves both fields and
                        // StartIndex unchanged.
                        if (ContainedObjectClassName.equals(STStatePlane.class.getSimpleName())) {
                            this.TheProjectionSystem=new STStatePlane();
                            this.TheProjectionSystem.SetParent(this);
                            StartIndex=this.TheProjectionSystem.LoadFromString(TheString, StartIndex);
                        }
                    }//End of STUTM
                }
            }
        } else {//Not the parent
            // Data for other containers is handed to the parent class with the same arguments.
            StartIndex=super.SetContainedObjectProperties(
                    ContainedObjectClassName,ContainerClassName,ObjectName,TheString,StartIndex);
        }
        return StartIndex;
    }
//############################################################################################
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
    //This method adds the Settings panel after the super class panels
        super.AddSettingsPanels(TheDialog);
        //*****************************************************************
        TheDialog.AddTabPanel("Settings",new STSRSPanel(),true);
        //*****************************************************************
    }
    //############################################################################################
    public String GetInformation() throws Exception {
        //***********************************************
        String Temp="";
        //***********************************************
        if (TheGCS!=null){
            Temp="GCS: "+TheGCS.toString()+"<br>";
            // GCS information always comes from STGCSValues; other GCS types are copied into a
            // temporary instance first so the same parameter listing is produced.
            if (TheGCS instanceof STGCSValues){
                Temp+=((STGCSValues)TheGCS).GetInformation();
            } else {
                STGCSValues TheGCSValues=new STGCSValues();
                TheGCSValues.Copy(TheGCS);
                Temp+=TheGCSValues.GetInformation();
            }
            Temp+="<br>";
        }
        if (TheProjectionSystem!=null){
            Temp+=TheProjectionSystem.GetInformation();
        } else {
            // The output is HTML, with each section ending in a <br> tag.
            Temp+="Projection: None (Geographic)";
        }
        Temp+="<br>";
        //**********
        return Temp;
    }
    //############################################################################################
    public void SetGCS(STGCS NewGCS) throws Exception {
        if (TheProjectionSystem!=null){
            //Change ProjectionSystem based on Datum.
        }
        this.TheGCS=NewGCS;
    }
    public STGCS GetGCS() throws Exception {
        return TheGCS;
    }
    //############################################################################################
    public void SetProjectionSystem(STProjectionSystem TheNew) throws Exception {
        // Re-setting the same instance is a no-op, so SetParent is not called again for it.
        if (this.TheProjectionSystem!=TheNew) {
            this.TheProjectionSystem = TheNew;
            if (this.TheProjectionSystem!=null) this.TheProjectionSystem.SetParent(this);
        }
    }
    //############################################################################################
    public STProjectionSystem GetProjectionSystem() throws Exception {
        return TheProjectionSystem;
    }
    //############################################################################################
    public void SetEPSGCode(int NewEPSGCode) throws Exception {
        // Geographic lookup is tried first; a code found there clears any projection.
        STGCS TempGCS= STGCS_EPSG.GetFromEPSGCode(NewEPSGCode);
        if (TempGCS!=null){//Geographic code
            TheGCS=TempGCS;
            TheProjectionSystem=null;
        } else {
            //Otherwise look it up as a projected code
            STEPSG_PCS ThePCS=STEPSG_PCS_Defs.GetElementFromEPSGCode(NewEPSGCode);
            if (ThePCS!=null){
                // The GCS comes from the index the projected definition refers to, so a projected
                // code replaces both fields together.
                TheGCS=STGCS_EPSG.GetFromIndex(ThePCS.GetGCSIndex());
                // If the code is neither geographic nor projected, the current GCS and projection
                // are left as they were.
                TheProjectionSystem=new STPCSEPSGCode(NewEPSGCode);
                TheProjectionSystem.SetParent(this);
            }
        }
    }
    //############################################################################################
    public int GetEPSGCode() throws Exception {
        int Result=0;
        // A projection takes precedence, so a projected system reports its PCS code even when its
        // GCS is an EPSG one; a geographic system with a non-EPSG GCS yields 0.
        if (TheProjectionSystem!=null){
            Result=TheProjectionSystem.GetPCSEPSGCode();
        } else if (TheGCS instanceof STGCS_EPSG){
            STGCS_EPSG TheEPSGGCS=(STGCS_EPSG)TheGCS;
            Result=TheEPSGGCS.GetEPSGCode();
        }
        return Result;
    }
    //############################################################################################
    public STBounds GetBounds() throws Exception {
    //This method returns a bounds object converted to the projection system.
        STBounds Result=null;
        // Both bounds methods delegate entirely to the projection system.
        if (TheProjectionSystem!=null) return TheProjectionSystem.GetBounds();
        return Result;
    }//End of GetBounds
    //############################################################################################
    public STBounds GetGeographicBounds() throws Exception {
    //This method returns a bounds object converted from the projection system back to lat/lon.
        STBounds Result=null;
        if (TheProjectionSystem!=null) return TheProjectionSystem.GetGeographicBounds();
        return Result;
    }//End of GetGeographicBounds
    //############################################################################################
    public boolean Equivalent(STSRS TheTarget) throws Exception {
    /*This method checks to see if a Spatial Reference System is equivalent to another one.
      A Geographic SRS may not be equivalent to a Projected one which is its unrefined metric
      derivative even if their horizontal datum elements are equivalent.
    */
        boolean Result=equals(TheTarget);
        // equals is tried first; the looser comparison below runs only when strict equality fails.
        if (!Result) {
            if (this==TheTarget){
                Result=true;
            } else {
                if ((TheTarget!=null)&&(TheTarget instanceof STSRS)) {
                    STSRS TheRefTarget=TheTarget;
                    Result=true;
                    //Check the Geographic Coordinate System
                    if ((TheGCS==null)&&(TheRefTarget.TheGCS!=null)) {
                        Result=false;
                    }else if (!TheGCS.Equivalent(TheRefTarget.TheGCS)){
                        Result=false;
                    } else if ((TheProjectionSystem==null)&&(TheRefTarget.TheProjectionSystem!=null)) {
                        Result=false;
                    } else if ((TheProjectionSystem!=null)&&(!TheProjectionSystem.Equivalent(TheRefTarget.TheProjectionSystem))) {
                        Result = false;
                    }
                }
            }//End if this==TheTarget
        }
        return Result;
    }
    //############################################################################################
    public static STBounds GetGeographicBounds(int DestinEPSG){
        STBounds TheBounds=null;
        // Only positive codes are looked up as projected; any non-positive code returns null
        // without a lookup.
        if (DestinEPSG>0) {//Projected codes only
            STEPSG_PCS TheEPSGPCS=STEPSG_PCS_Defs.GetElementFromEPSGCode(DestinEPSG);
            if (TheEPSGPCS!=null) {
                int AreaIndex=TheEPSGPCS.GetAreaIndex();
                STEPSG_Area TheArea=STEPSG_Area_Defs.GetElementFromIndex(AreaIndex);
                double East=TheArea.GetEastLongitude();
                double West=TheArea.GetWestLongitude();
                double North=TheArea.GetNorthLatitude();
                double South=TheArea.GetSouthLatitude();
                // Arguments are west, north, east minus west and south minus north; for example,
                // west -10, east 20, north 50, south 40 gives (-10, 50, 30, -10), so the last
                // value is negative whenever south lies below north.
                TheBounds=new STBounds(West,North,East-West,South-North);
            }
        }//End of Is Projection
        return TheBounds;
    }//End of GetGeographicBounds
    //############################################################################################
    //Constructors
    //############################################################################################
    @STScriptingFunction(ReturnName="",Parameters="TheGCS")
    public static STSRS NewGeographic(STGCS TheGCS) throws Exception {
        STSRS TheSRS=null;
        // A null GCS yields null instead of an SRS.
        if (TheGCS!=null) {
            TheSRS=new STSRS();
            TheSRS.SetGCS(TheGCS);
            // Passing null clears any projection; for a fresh object it keeps the field at null.
            TheSRS.SetProjectionSystem(null);
        }
        return TheSRS;
    }
    //############################################################################################
    @STScriptingFunction(ReturnName="",Parameters="TheGCS,UTMZone,South")
    public static STSRS NewUTM(STGCS TheGCS,int UTMZone,boolean South) throws Exception {
        // Unlike NewGeographic, there is no null check on the GCS, so a null argument is stored as
        // given.
        STSRS TheSRS=new STSRS();
        TheSRS.SetGCS(TheGCS);
        TheSRS.SetProjectionSystem(new STUTM(UTMZone,South));
        return TheSRS;
    }
    //############################################################################################
    @STScriptingFunction(ReturnName="",Parameters="TheGCS,StateName,Zone,LinearUnitIndex")
    public static STSRS NewStatePlane(STGCS TheGCS,String State,String Zone,STLinearUnit LinearUnit) throws Exception {
        STSRS TheSRS=new STSRS();
        TheSRS.SetGCS(TheGCS);
        TheSRS.SetProjectionSystem(new STStatePlane(State,Zone,LinearUnit));
        return TheSRS;
    }
    //############################################################################################
    @STScriptingFunction(ReturnName="",Parameters="EPSGCode")
    public static STSRS NewEPSG(int NewEPSGCode) throws Exception {
        STSRS TheSRS=new STSRS();
        // An unknown code leaves the default WGS_84 GCS with no projection.
        TheSRS.SetEPSGCode(NewEPSGCode);
        return TheSRS;
    }
    //############################################################################################
    @STScriptingFunction(ReturnName="",Parameters="")
    public static STSRS NewGoogleMercator() throws Exception {
        STSRS TheSRS=new STSRS();
        // The GCS is not set, so the field keeps its WGS_84 initial value.
        TheSRS.SetProjectionSystem(new STGoogleMercator());
        return TheSRS;
    }
    //############################################################################################

    public static void main(String[] args){
    //Writes a test geographic grid out as a JavaScript array
        try {
            // Each grid has 10 rows for latitudes 0 to 90 and 19 columns for longitudes 0 to 180
            // in steps of 10.
            double[][] TheGridXs=new double[10][19];
            double[][] TheGridYs=new double[10][19];
            for (int y=0;y<=9;y++){
                // The fill covers columns 0 to 17, so column 18 keeps Java's default 0.0 in both
                // grids, while the output loop below writes all 19 columns.
                for (int x=0;x<18;x++){
                    TheGridXs[y][x]=x*10;
                    TheGridYs[y][x]=y*10;
                }
            }
            // Twelve lines: the opening declaration, one line per row, and the closing bracket.
            String[] TheStrings=new String[12];
            TheStrings[0]="var GeographicGrid=[";
            for (int y=0;y<=9;y++){
                String Temp="";
                Temp+="[";
                for (int x=0;x<=18;x++){
                    if (x!=0) Temp+=",";
                    Temp+="[";
                    // Each point is written as [x,y] with 10 decimal places.
                    Temp+=STStringUtil.FormatDouble(TheGridXs[y][x],10);
                    Temp+=",";
                    Temp+=STStringUtil.FormatDouble(TheGridYs[y][x],10);
                    Temp+="]";
                }
                Temp+="]";
                // Only the last row omits its trailing comma, so the result is a valid array
                // literal.
                if (y!=9) Temp+=",";
                TheStrings[y+1]=Temp;
            }
            TheStrings[11]="];";
            STFileText.SaveLines("C:\\inetpub\\wwwroot\\users\\GeoJSON\\Test.js",TheStrings);
        }catch (Exception e){STReport.Error(e);}
    }//End of Main
}//End of STSRS
