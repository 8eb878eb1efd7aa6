/*
 * Content containers built on this class keep their entries as files in a user settings folder,
 * load and save them, and fill Swing combo boxes and lists with them. Subclasses supply the folder
 * name, the content class, new content and the cell renderers; the base versions only report an
 * error and return null. LoadStandard reads each .stx or .js file in the folder into new content.
 * SaveStandard rewrites the folder from the current content while all of it is locked. The Fill
 * methods install the renderer before adding entries.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STFileUtil;

import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

public class STSymbolContainer extends STContent{

    /**
     * The selected index is the content's own index shifted past the items already in the box,
     * then clamped to the model: with 2 existing items and content index 3 the index is 5, and a 4
     * entry model brings it down to 3. An empty model leaves it at -1, so nothing is selected.
     */
    protected final void SetSelected(JComboBox TheBox,STContent TheCurrent,int NumExistingItems){
        //Set selected
        if(TheCurrent!=null){
            //Work out the index, it moves with the number of existing items.
            int Index=GetContentIndex(TheCurrent);
            Index+=NumExistingItems;
            ListModel TheModel=TheBox.getModel();
            if(Index<0){
                Index=0;
            }
            if(Index>=TheModel.getSize()){
                Index=TheModel.getSize()-1;
            }
            if(Index>=0){
                TheBox.setSelectedIndex(Index);
            }
        }
    }

    public final void LoadStandard()throws Exception{
        String TheFilePath=STApp.GetUserSettingPath(GetStandardFolderName());
        File TheFile=new File(TheFilePath);
        // File.list returns null when the path is not a readable directory, and then a single new
        // default entry is added, not expanded; an existing empty folder gives an empty array and
        // adds nothing.
        String TheList[]=TheFile.list();
        if(TheList!=null){
            for(int i=0;i<TheList.length;i++){
                String FileName=TheList[i];
                TheFile=new File(TheFilePath+"/"+FileName);
                if(TheFile.isFile()){
                    if(STFileUtil.HasExtension(FileName,"stx")||STFileUtil.HasExtension(FileName,"js")){
                        //Is potential style file
                        STContent TheMark=GetNewContent();
                        TheMark.LoadFromSTXFile(TheFilePath+"/"+FileName);
                        // Each loaded entry goes to the front, so the entries end up in reverse
                        // listing order ahead of any content already held.
                        InsertContentAtStart(TheMark,TheMark.GetExpanded());
                    }
                }
            }
        }else{
            STContent TheMark=GetNewContent();
            InsertContentAtStart(TheMark,false);
        }
    }

    public final void SaveStandard()throws Exception{
        // With no content the array is null and the folder is left as it is.
        STContent TheContents[]=LockAllContents(STContent.class);
        if(TheContents!=null){
            try{
                String TheFolderPath=STApp.GetUserSettingPath(GetStandardFolderName());
                File TheFolder=new File(TheFolderPath);
                //Delete all current markers
                File TheList[]=TheFolder.listFiles();
                if(TheList!=null){
                    for(int i=0;i<TheList.length;i++){
                        File TheFile=TheList[i];
                        String FileName=TheFile.getName();
                        if(TheFile.isFile()){
                            if(STFileUtil.HasExtension(FileName,"stx")||STFileUtil.HasExtension(FileName,"js")){
                                // Every .stx and .js file in the folder is deleted first, so content
                                // removed from the container also disappears from disk.
                                TheFile.delete();
                            }
                        }
                    }
                }
                for(int i=0;i<TheContents.length;i++){
                    STContent TheContent=TheContents[i];
                    // The files are written with the .js extension that LoadStandard and the
                    // delete pass match. A name holding a path separator would go outside the folder.
                    String TheFilePath=TheFolderPath+"/"+TheContent.GetName()+".js";
                    TheContent.SaveToSTX(TheFilePath);
                }
            }finally{
                // Unlocking in finally releases every entry even when a delete or save throws.
                UnlockAllContent(TheContents);
            }
        }
    }

    public final void Fill(JComboBox TheBox,STContent TheCurrent,boolean RemoveAll)throws Exception{
        ListCellRenderer TheRenderer=GetListCellRenderer(TheBox);
        TheBox.setRenderer(TheRenderer);
        //Put in marks...
        if(RemoveAll==true){
            TheBox.removeAllItems();
        }
        // Counted after the optional clear, so SetSelected can offset the content index by the
        // entries already there.
        int NumExistingItems=TheBox.getItemCount();
        Class TheClass=GetContentClass();
        for(STContent Temp=GetFirstContent(TheClass,false);Temp!=null;Temp=GetNextContent(Temp,TheClass,false)){
            TheBox.addItem(Temp);
        }
        SetSelected(TheBox,TheCurrent,NumExistingItems);

    }

    public final void Fill(JList TheBox,STContent TheCurrent)throws Exception{
        ListCellRenderer TheRenderer=GetListCellRenderer(TheBox);
        TheBox.setCellRenderer(TheRenderer);
        //Put in marks...
        DefaultListModel TheModel=null;

        //Make an empty list model
        TheModel=new DefaultListModel();
        // A new model each time drops earlier entries; every STContent is listed here, not just
        // the content class.
        TheBox.setModel(TheModel);

        TheBox.getComponentCount();
        for(STContent Temp=GetFirstContent(STContent.class,false);Temp!=null;Temp=GetNextContent(Temp,STContent.class,false)){
            TheModel.addElement(Temp);
        }
    }

    public final void FillFromSettings(JList TheBox)throws Exception{
        ListCellRenderer TheRenderer=GetListCellRenderer(TheBox);
        TheBox.setCellRenderer(TheRenderer);
        //Put in marks...
        DefaultListModel TheModel=null;

        //Make an empty list model
        TheModel=new DefaultListModel();
        TheBox.setModel(TheModel);

        Class TheClass=GetContentClass();
        // The folder is loaded into this container before listing, adding to whatever content it
        // already holds.
        LoadStandard();

        //Add all back in.
        for(STContent Temp=GetFirstContent(TheClass,false);Temp!=null;Temp=GetNextContent(Temp,TheClass,false)){
            TheModel.addElement(Temp);
        }
    }

    public final STContent[] LockAllContents(Class TheClass)throws Exception{
        STContent[] TheContents=null;
        // The array is sized from the count for TheClass, then filled by locking entries in turn;
        // each locked entry must later go through UnlockAllContent.
        int NumMaps=GetNumContent(TheClass,false);
        if(NumMaps>0){
            TheContents=new STContent[NumMaps];
            int Index=0;
            for(STContent Temp=LockFirstContent(0.0F,false);Temp!=null;Temp=LockNextContent(Temp,0.0F,false)){
                TheContents[Index++]=Temp;
            }
        }
        return(TheContents);
    }

    public final void UnlockAllContent(STContent[] TheContents)throws Exception{
        // Expects a non-null array, so callers check the result of LockAllContents first.
        for(int i=0;i<TheContents.length;i++){
            TheContents[i].Unlock(false);
        }
    }

    /*
    ** Methods that MUST be overridden. They default to error.
    */
    public String GetStandardFolderName(){
        STReport.Error("Sorry, this function must be overriden");
        return(null);
    }

    public Class GetContentClass(){
        STReport.Error("Sorry, this function must be overriden");
        return(null);
    }
    
    public STContent GetNewContent()throws Exception{
        STReport.Error("Sorry, this function must be overriden");
        return(null);
    }

    public ListCellRenderer GetListCellRenderer(JComboBox TheBox)throws Exception{
        STReport.Error("Sorry, this function must be overriden");
        return(null);
    }
    
    public ListCellRenderer GetListCellRenderer(JList TheBox)throws Exception{
        STReport.Error("Sorry, this function must be overriden");
        return(null);
    }
}
