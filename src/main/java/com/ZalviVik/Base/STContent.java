package com.ZalviVik.Base;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STAppView;
import com.ZalviVik.App.STClassObject;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.App.STTransferableData;
import com.ZalviVik.App.STUndo;
import com.ZalviVik.Exception.STExceptionProgramming;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.FileHandlers.STFileSTX;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Item.STItemRaster;
import com.ZalviVik.Item.STItemScene;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Script.STRhinoScript;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The STContent is the base class for all hierarchal structure in the Schooner Turtle
 * mapping package.
 */
public class STContent extends STBase {

    /** I am using a fixed size for the icons drawn in the tree. This allows most icons created
     * as buttons to display properly. */
    public static int TREE_ICON_WIDTH = 16;
    public static int TREE_ICON_HEIGHT = 16;
    /** I am using a fixed amount of node indentation for the tree. */
    public static final int NODE_INDENT = 10;
    /** These value is used to position the name field in the tree. It is offset -18 from
     * the bottom of the node. */
    private static final int TEXT_REF_HEIGHT = -18;
    /** The horizontal offset of the expansion box in the tree. */
    private static final int BOX_XOFFSET = 2;
    /** The vertical offset of the expansion box in the tree. */
    private static final int BOX_YOFFSET = 4;
    /** This flag turns on and off messages when the objects are deallocated. */
    private static final boolean SHOW_DEALLOCATE_MESSAGE = false;

    /** The INSERT enum is used as a parameter when inserting a STContent object. */
    public enum INSERT {
        /** The enum will insert at the start */
        START,
        /** The enum will insert at the end */
        END,
        /** The enum will insert before the TheTarget content */
        BEFORE,
        /** The enum will insert after the TheTarget content */
        AFTER
    };

    public enum MENU_ITEM {
        SETTINGS,
        EXPORT_TO_FILE
    }

    /** A string indicating the content object.
     * The Name is displayed in the tree.
     * When this field is null, the GetName() function returns the name from the base class.
     */
    private String Name = null;
    /** The Editing flag is used to determine if the node supports deleting or drag and swap.
     */
    private boolean Editing = true;
    /** The Selected flag indicates, if true, that the tree node is selected. Multiple nodes
     * can be selected in the tree. */
    private boolean Selected = false;
    /** The Expanded flag indicates, if true, that the tree node is expanded and showing the child nodes. */
    private boolean Expanded = false;
    /** This variable contains the parent node in the tree. */
    private STContent TheParent = null;
    /** This variable contains the first child node in the tree. */
    private STContent TheFirstContent = null;
    /** This variable contains the last child node in the tree. */
    private STContent TheLastContent = null;
    /** This variable contains the number of content nodes contained in this node. */
    private int NumContent = 0;
    /** This variable contains the next sibling in the content link list. */
    private STContent TheNextSibling = null;
    /** This variable contains the previous sibling in the content link list. */
    private STContent ThePreviousSibling = null;
    /** This variable contains the STContentTree instance when the tree is displayed. When this
     * member is null, the object is not displayed in any tree. */
    private STContentTree TheTree = null;
    /** The NameWidthInPixels is used for most STContent objects to store the width of the
     * name displayed in the tree. */
    private int NameWidthInPixels = -1;
    /** When the CheckNamesForUniqueness flag is false, duplicate content names are not checked.
     */
    private boolean CheckNamesForUniqueness = true;
    /** The AssociateList contains optional associated data. You can use this feature to add information
     * to any of the objects in the mapping package. */
    private STAssociateList TheAssociateList = null;
    /** This variable holds the number of object locks. */
    private int NumLocks = 0;
    /** This variable contains the number of repaint tree locks. */
    private int NumRepaintTreeLocks = 0;
    /** This raw object is used to Lock the object from access by more than one thread */
    private Lock TheLock = new ReentrantLock();
    /** This variable is used to prevent recursively calling the
     * unselect all function. */
    private int NumUnselectAllBlocks = 0;
    /** This variable contains the pointer to the current menu. This menu hierarchy could have
     * many levels, but this tracks what the current menu is. */
    private Container TheCurrentMenu = null;

    /** The STContentPanel class displays the settings UI for the STContent object. */
    public class STContentPanel extends STControlPanel {
        /** The STTextField control is used to edit the Name member variable of the STContent
         * object. */
        private STTextFieldControl NameTextField = null;

        /** When the user wants to edit the current STContent object, they will want to change
         * the object's name. */
        @Override
        public void SetSettingsToUI() throws Exception {
            /** The Name member can be edited with a STTextFieldControl object. */
            NameTextField = AddTextFieldControl("Name:",STContent.this.GetName());
            AddValueControl("Development:","");
            /** Each STContent has an associated number of children nodes. */
            AddValueControl("Content Count:",STContent.this.NumContent);
            /** The STContent Class shows the class name so that the user can see what they
             * have selected. */
            AddValueControl("Class:",STContent.this.GetClassName());
            /** This value shows the current number of locks on the tree object. */
            AddValueControl("Lock Count:",STContent.this.NumLocks);
            /** This value shows the number of repaint tree locks on the tree object. */
            AddValueControl("Repaint Tree Lock Count:",STContent.this.NumRepaintTreeLocks);
            /** The UpdateBounds() function causes the dialog to resize its self. */
            UpdateBounds();
        }

        /** After the user has edited the content, you can set the final data to the STContent
         * base object. */
        @Override
        public void GetSettingsFromUI() throws Exception {
            /** The only field that the user can edit is the Name field. */
            STContent.this.SetName(NameTextField.GetText());
        }
    }
    
    /** This function returns true if the name passed does not match any of the names currently
     * used by the STContent object.
     * @param Name This parameter contains the name to compare with the current names of the
     * STContent object.
     * @param TheCurrent This parameter is optional. When used, the specified STContent object
     * will not be compared. This is used when renaming the node because the TheCurrent node
     * will contain that name.
     * @return Return true only if the specified name is unique.
     */
    private boolean IsUniqueName(String Name,STContent TheCurrent) {
        // Names are compared with equals, so the check is case sensitive. When
        // CheckNamesForUniqueness is false, every name counts as unique.
        boolean Result = true;
        /** Check to see if I need to check for the name. */
        if(CheckNamesForUniqueness == true) {
            /** Walk the STContent node list. When the list is complete,
             * this variable will be null.
             */
            STContent TheContent = GetFirstContent(null,false);
            while(TheContent != null) {
                /** Only compare with objects that are not the same as the current object. */
                if((TheCurrent == null) || (TheContent != TheCurrent)) {
                    /** Compare the two names for an exact match. */
                    if(TheContent.GetName().equals(Name) == true) {
                        // The walk continues after a match but cannot turn the result back to
                        // true.
                        Result = false;
                    }
                }
                /** Walk to the next STContent object and interrogate it's name. */
                TheContent = GetNextContent(TheContent,null,false);
            }
        }
        /** Return the result. This flag indicates if the name is unique. */
        return Result;
    }
    
    /** This function returns a unique name for the specified object. If the passed name is not
     * unique for the current STContent object, the function will return a name constructed of
     * the passed name and then a number.
     * @param TheCurrent This parameter contains the current STContent object whose name is to
     * be made unique.
     * @return The function reads the name from the TheCurrent object and then returns a
     * unique name for the current STContent object.
     * @throws Exception
     */
    private String MakeNameUnique(STContent TheCurrent) throws Exception {
        /** Get the name from the current STContent object. */
        String Name = TheCurrent.GetName();
        /** Return the result from the call to the other MakeNameUnique function.
         */
        Name = MakeNameUnique(Name, TheCurrent);
        return Name;
    }

    /** This function returns a unique name for the specified object. If the passed name is not
     * unique for the current STContent object, the function will return a name constructed of
     * the passed name and then a number.
     * @param Name This parameter contains the name that might not be unique for the current
     * content object.
     * @param TheCurrent This parameter contains the current STContent object whose name is to
     * be made unique.
     * @return The function returns a unique string for the current STContent object.
     * @throws Exception
     */
    public String MakeNameUnique(String Name,STContent TheCurrent) throws Exception {
        /** Keep changing the name until it is unique. */
        boolean Finished = false;
        /** When the name is not unique, append a number to it or increment the number
         * that ends it. */
        while(Finished == false) {
            /** The IsUniqueName function keeps the code cleaner. */
            if(IsUniqueName(Name,TheCurrent) == false) {
                // A name that is taken gets a numeric suffix. With no space in it, " 1" is
                // appended, so "Roads" becomes "Roads 1".
                int Index = Name.lastIndexOf(" ");
                if(Index == -1) {
                    Name = Name + " 1";
                } else {
                    // The text after the last space is tried as a number. "Roads 1" becomes "Roads
                    // 2". In "Road Map" the last word "Map" fails to parse, so it becomes "Road
                    // Map 1". The loop repeats until IsUniqueName passes, which can step through
                    // "Roads 2", "Roads 3" and so on.
                    String Temp = Name.substring(Index + 1);
                    try {
                        int TheInt = Integer.parseInt(Temp);
                        TheInt++;
                        Temp = Name.substring(0,Index) + " " + Integer.toString(TheInt);
                        Name = Temp;
                    } catch(Exception e) {
                        Name = Name + " 1";
                    }
                }
            } else {
                Finished = true;
            }
        }
        return Name;
    }

    /** This function insures that the content is proper and no objects have been
     * lost in the content link list.
     * @throws Exception
     */
    private void CheckContents() throws Exception {
        /** This function, although it slows things down, insures data
         * structures are not messed up.
         */
        if(TheFirstContent != null) {
            /** Check to make sure that the first content does not have a previous sibling.
             * */
            if(TheFirstContent.ThePreviousSibling != null) {
                /** Throw an exception. The content list is hosed. */
                throw new Exception("The previous sibling is not null for the first content");
            } else {
                /** Walk the list of content children and make sure that the tree is consistent. */
                STContent TheNextContent = TheFirstContent;
                STContent ThePreviousContent = null;
                while(TheNextContent != null) {
                    /** Make sure that the sibling content is the same as the previous content declared
                     * within the object.
                     */
                    if(TheNextContent.ThePreviousSibling != ThePreviousContent) {
                        /** Throw the exception. The tree is messed up and I might lose objects. */
                        throw new Exception("A content object has the wrong previous sibling");
                    }
                    /** Walk the list forward. */
                    ThePreviousContent = TheNextContent;
                    TheNextContent = ThePreviousContent.TheNextSibling;
                }
                /** Make sure that the last child are the same. */
                if(ThePreviousContent != TheLastContent) {
                    throw new Exception("The last content is not the last");
                }
            }
        } else {
            /** when the first child of the STContent object is null, check to make sure the
             * last child is null also. */
            if(TheLastContent != null) {
                /** This should really never happen. */
                throw new Exception("The first content is null but not the last!");
            }
        }
        /** Count the number of children in the list. */
        int Temp = 0;
        STContent TheContent = TheFirstContent;
        while(TheContent != null) {
            Temp++;
            TheContent = TheContent.TheNextSibling;
        }
        /** If the linked list and the count do not match up, throw the exception. There is a problem. */
        if(Temp != NumContent) {
            throw new STExceptionProgramming("Sorry, problem with num content");
        }
    }

    /** This function makes sure that the object appears to not be attached to the tree. This
     * code prevents objects from taking up more than one parent and thus corrupting the tree. */
    private void CheckInsert(STContent TheContent) throws Exception {
        /** Check to make sure that the passed object is not linked somehow. */
        if((TheContent.GetParent() == null) &&
                (TheContent.TheNextSibling == null) &&
                (TheContent.ThePreviousSibling == null)) {
            /** The object is something close to free. */
            if(AllowContent(TheContent.getClass()) == true) {
                if(TheContent.AllowContainer(getClass()) == true) {
                    /** The two objects are okay to be used together. Continue with the objects. */
                    if(IsUniqueName(TheContent.GetName(),TheContent) == true) {
                        /** The object name is unique so go ahead and insert it into the tree. */
                    } else {
                        throw new Exception("Sorry, there is already a content in this content with this name.");
                    }
                } else {
                    throw new Exception("Sorry, this content does not allow this type of container.");
                }
            } else {
                throw new Exception("Sorry, this container does not allow this type of content to be inserted.");
            }
        } else {
            throw new Exception("Error: Child appears to be part of a list already");
        }
    }

    /** This function expands the passed content object and all of its parents in the tree.
     * @param TheContent This parameter contains the STContent object that will be made
     * visible in the tree. That STContent and parents will be expanded to the top of the
     * tree.
     * @throws Exception
     */
    private void ExpandBranchesToNode(STContent TheContent) throws Exception {
        if(TheContent == this) {
            int Temp = 12;
        }
        /** Expand the current content. */
        TheContent.SetExpanded(true);
        /** Expand the parents as well. */
        if(TheContent.GetParent() != null) {
            TheContent.ExpandBranchesToNode(TheContent.GetParent());
        }
    }

    /** This function finishes the insert of the STContent object by updating the
     * tree that is representing the data. The object that is inserted into the
     * tree is now updated and the content list is checked again.
     * @throws Exception
     */
    private void FinishInsert(STContent TheContent,boolean Expand) throws Exception {
        /** Check to see if there is a tree defined for the current object. When there is no
         * tree representing the current object, the tree update can be skipped.
         */
        if(TheTree != null) {
            /** Once the content is added to the object, the new object needs to have the same
             * tree as the current object. */
            TheContent.SetTree(TheTree);
            /** Because the visible nodes of the tree have changed, the height
             * of the tree will need to be updated. */
            TheTree.VisibleTreeHeightChanged();
        }
        /** Make sure that the branches to the current content are expanded. The expanded
         * flag is only set to true here and is not set to false. */
        if(Expand == true) {
            ExpandBranchesToNode(TheContent);
        }
        /** Dirty the project when anything changes with the objects. */
        SetProjectDirty(true);
        /** Check the content list and notify the inserted content. */
        CheckContents();
        // BeenInserted comes last, so an override sees a fully linked and validated list.
        TheContent.BeenInserted();
    }
    
    /** This function creates a clone of the current object. All of the
     * content and other STContent objects are cloned as well.
     */
    @Override
    public Object clone() {
        STContent TheClone = null;
        try {
            /** Use the STBase clone object to copy the object. */
            TheClone = (STContent)super.clone();
            /** The current content is linked to the current object, so make sure
             * that the object that is cloned is not linked in any way.
             */
            TheClone.TheAssociateList = null;
            TheClone.NumLocks = 0;
            TheClone.TheParent = null;
            TheClone.TheFirstContent = null;
            TheClone.TheLastContent = null;
            TheClone.TheNextSibling = null;
            TheClone.ThePreviousSibling = null;
            TheClone.TheTree = null;
            TheClone.TheAssociateList = null;
            // Each clone gets its own lock, and its lock count starts at zero.
            TheClone.TheLock = new ReentrantLock();
            TheClone.TheCurrentMenu = null;
            /** The Name object is a string. This creates a new string object for the cloned STContent */
            if(Name != null) {
                TheClone.Name = new String(Name);
            }
            // The count is zeroed before the children are re-added, because InsertContent
            // increments it once for each child.
            TheClone.NumContent = 0;
            /** This code scans the content list of the STContent object and copies each
             * of the children. */
            STContent TheContent = TheFirstContent;
            while(TheContent != null) {
                // Each child is cloned recursively, so the clone is a deep copy of the whole
                // subtree. Expand is true, so the cloned branches are expanded.
                TheClone.InsertContentAtEnd((STContent)TheContent.clone(),true);
                TheContent = TheContent.TheNextSibling;
            }
            // A clone never starts selected, even when the original is.
            TheClone.Selected = false;
        } catch(Exception e) {
            // On failure the error is reported and the partly built clone, or null, is still
            // returned.
            STReport.Error(e);
        }
        /** You have created a new STContent object that is exactly like the current object. */
        return TheClone;
    }
    
    /** This function is necessary when freeing the STContent object and all objects
     * contained by the object.*/
    @Override
    public void Deallocate() throws Exception {
        /** The RemoveAllContent functions will dispose of all the STContent objects
         * contained by the current STContent object. */
        RemoveAllContent();
        // An object can only be freed after its children are gone and it has been unlinked from
        // its siblings. Call RemoveContent on the parent, not Deallocate alone, for an object that
        // is still in a list.
        if((TheNextSibling == null) &&
           (ThePreviousSibling == null) &&
           (TheFirstContent == null) &&
           (TheLastContent == null))
        {
            /** Insure that the object, if it is linked to the parent is removed. */
            if(GetParent() != null) {
                // This path is reached only when the object is the sole child of its parent,
                // because any sibling link would have failed the test above.
                int Index = TheParent.GetContentIndex(this);
                if(Index != -1) {
                    TheParent.RemoveContent(this,false);
                }
            }
            /** Free all of the object members safely to make sure that old references are not left around. */
            Name = null;
            TheParent = null;
            TheTree = null;
            // The associate list is told it is being deleted and is detached from this object
            // before the reference is dropped.
            if(TheAssociateList != null) {
                TheAssociateList.Deleting();
                TheAssociateList.SetParent(null);
                TheAssociateList = null;
            }
            /** Call the base class to finish the call to deallocate. */
            super.Deallocate();
        } else {
            /** This exception is thrown when the current object appears to be linked in some way. */
            throw new Exception("Sorry, the content was not properly deleted");
        }
    }

    /** This function is like the STBase SetName function. The name is the string that is
     * displayed in the tree.
     * @param NewName This parameter contains the new name of the STContent object.
     * @throws Exception
     */
    @Override
    public void SetName(String NewName) throws Exception {
        /** Only change the name when it differs from the current name. */
        if(GetName().equals(NewName) == false) {
            if((NewName != null) && NewName.contains(".tif")) {
                int Temp = 12;
            }
            if(TheParent != null) {
                if(TheParent.IsUniqueName(NewName,this) == false) {
                    NewName = TheParent.MakeNameUnique(NewName,this);
                }
            }
            // The cached pixel width is reset, so the tree measures the new name the next time it
            // is painted.
            Name = NewName;
            NameWidthInPixels = -1;
            BranchChanged();
        }
    }

    /** This function returns name of the STContent object.
     * @return The function returns the name of the STContent object.
     */
    @Override
    public String GetName() {
        // GetName never returns Name as null. It falls back to the base class name.
        String Result = Name;
        if(Result == null) {
            /** When the content object does not have a name, use the base class name. */
            Result = super.GetName();
        }
        return Result;
    }

    /** This function writes the contents of the STContent object to the open
     * js file. The STJSONWriter object contains the file object that is written
     * to.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        /** This function will cause the base object to also write out it's properties to
         * the file stream.
         */
        super.WriteProperties(TheWriter);
        /** Enclose this entire object in a NV pair. This
         * is especially important when the STContent::ReadProperties() function is called. */
        TheWriter.OpenObject(STContent.class.getSimpleName());
        TheWriter.WriteStringValueWithQuotes("Name", Name);
        /** The Expanded flag is used to expand the content in the tree. */
        TheWriter.Write("Expanded",Expanded);
        /** If you have an associate list of data to save out, save it out here.
         */
        if(TheAssociateList != null) {
            TheWriter.OpenObject("TheAssociateList");
            TheAssociateList.WriteProperties(TheWriter);
            TheWriter.CloseObject();
        }
        // The array is written only when there are children. A missing "TheContent" node on read
        // means an empty list.
        if(TheFirstContent != null) {
            TheWriter.OpenArray("TheContent");
            /** Each child is locked while it is written out. */
            STContent TheContent = LockFirstContent(-1.0f,false);
            // Each child is locked with no time limit while it writes. It is unlocked in finally,
            // so a failed write does not leave it locked.
            while(TheContent != null) {
                try {
                    TheWriter.OpenObject();
                    TheContent.WriteProperties(TheWriter);
                    TheWriter.CloseObject();
                } finally {
                    TheContent.Unlock(false);
                }
                /** Call the next access function with the current STContent object. */
                TheContent = LockNextContent(TheContent,-1.0f,false);
            }
            TheWriter.CloseArray();
        }
        /** When finished with the current object, close the top level object. */
        TheWriter.CloseObject();
    }
    
    /** This member reads the properties from the input stream into the STContent object.
     * @param ParentNode This parameter contains the STJSONReaderNode object that connects to
     * a node in a JSON chain.
     */
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        /** The base class reads its own properties from the parent node. */
        super.ReadProperties(ParentNode);
        /** All the content objects must be removed from the current content object to safely
         * add new objects.
         */
        RemoveAllContent();
        STJSONReaderNode TheSTContentNode = ParentNode.GetChildNode(STContent.class);
        if(TheSTContentNode != null) {
            /** The second parameter in each call to Get is the default
            * value when that name value pair is not found. */
            String Temp = TheSTContentNode.Get("Name",Name);
            // The current Name is used as the default, so a file without a "Name" pair keeps the
            // existing name.
            SetName(Temp);
            /** Restore the Expanded flag. */
            Expanded = TheSTContentNode.Get("Expanded",Expanded);
            SetExpanded(Expanded);
            /** When the STContent object is read, check to see if there is an associate
             * list. If there is one, allocate the object and read in the associate
             * list.
             */
            STJSONReaderNode TheAssociateListNode = TheSTContentNode.GetChildNode("TheAssociateList");
            if(TheAssociateListNode != null) {
                TheAssociateList = new STAssociateList();
                TheAssociateList.SetParent(this);
                TheAssociateList.ReadProperties(TheAssociateListNode);
            }
            /** The contents of the STContent objects are stored in an array. The following
             * code will get the array object and then read each of the objects.
             */
            STJSONReaderNode TheContentArrayNode = TheSTContentNode.GetChildNode("TheContent");
            if((TheContentArrayNode != null) && (TheContentArrayNode.GetNumContent() > 0)) {
                for(int i = 0;i < TheContentArrayNode.GetNumContent();i++) {
                    STJSONReaderNode TheArrayEntryNode = TheContentArrayNode.GetChildNode(i);
                    /** The STBase class name for the object to create is stored
                     * as a NV pair. This value is read out and then the object is created
                     * based on the name. */
                    STJSONReaderNode TheNode = TheArrayEntryNode.GetChildNode("STBase");
                    if(TheNode == null) {
                        throw new Exception("Sorry, there was a problem finding the STBase node in the js file");
                    }
                    String ContentClassName = TheNode.Get("ClassName","");
                    if(ContentClassName.equals("STColorRamps")){
                        int Temp2 = 12;
                    }
                    STContent TheContent = (STContent)STJSONReaderNode.NewContentFromName(ContentClassName);
                    // The class is checked before insertion, so a file cannot place a child type
                    // this container refuses.
                    if(AllowContent(TheContent.getClass()) == true) {
                        /** Lock the new object while it is inserted and loaded. */
                        if(TheContent.Lock(60.0f,true) == true) {
                            try {
                                // STItemContainer instances go through their own InsertContent
                                // overload instead of the four-argument one.
                                if(this instanceof STItemContainer) {
                                    STItemContainer TheContainer = (STItemContainer)this;
                                    /** The InsertContent function links the new object to the current STContent object. */
                                    TheContainer.InsertContent(INSERT.END,null,TheContent,false,false);
                                } else {
                                    /** The InsertContent function links the new object to the current STContent object. */
                                    InsertContent(INSERT.END,null,TheContent,false);
                                }
                                /** The content is set to the proper tree and has been updated with the
                                 * correct parents. Read in the node properties to finish up.
                                 */
                                TheContent.ReadProperties(TheArrayEntryNode);
                                if(TheContent.GetExpanded() == true) {
                                }
                            } finally {
                                /** Unlock the object that you locked at the beginning of the loop. */
                                TheContent.Unlock(true);
                            }
                        } else {
                            /** Throw an exception indicating that the lock failed. */
                            throw new Exception("Could not lock the child for loading");
                        }
                    } else {
                        throw new Exception("Unallowed content trying to load (" + ContentClassName + " into " + GetShortClassName() + ")");
                    }
                }
            }
        }
    }
    
    /** This function fills up the STProperties object.
     * @param TheSettings This parameter contains the STProperties object to fill up.
     * @throws Exception
     */
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        // The name is saved only when it is set and differs from the short class name. The
        // Expanded flag is saved only when it is true, so default values add nothing to the
        // settings.
        if((Name != null) && (Name.equals(super.GetShortClassName()) == false)) {
            TheSettings.Add(STContent.class,"Name",Name);
        }
        if(Expanded == true) {
            TheSettings.Add(STContent.class,"Expanded",Expanded);
        }
    }

    /** The GetContainedObjectsProperties function returns the properties of all the contained objects
     * in the current object.
     * @param TheLevel This parameter indicates the number of tabs characters to add to
     * the string.
     * @return The function returns the string with the contained objects.
     */
    @Override
    public String GetContainedObjectsProperties(int TheLevel) throws Exception {
        String TheString = "";
        if(TheFirstContent != null) {
            STContent TheContent = LockFirstContent(-1.0f,false);
            while(TheContent != null) {
                try {
                    TheString = TheContent.WriteToSTX(STContent.class,TheString,TheLevel);
                } finally {
                    TheContent.Unlock(false);
                }
                /** Call the next access function with the current STContent object. */
                TheContent = LockNextContent(TheContent,-1.0f,false);
            }
        }
        if(TheAssociateList != null) {
            TheString = TheAssociateList.WriteToSTX(STContent.class,TheString,TheLevel);
        }
        return TheString;
    }

    /** This function reads the object settings from the STProperties object.
     * @param TheSettings This parameter contains the STProperties object.
     * @throws Exception
     */
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        // The current values are the defaults, so settings without "Name" or "Expanded" leave
        // those fields unchanged.
        String Temp = TheSettings.Get(STContent.class,"Name",Name);
        SetName(Temp);
        Expanded = TheSettings.Get(STContent.class,"Expanded",Expanded);
        SetExpanded(Expanded);
    }

     /** This function reads the properties for the contained object from the input
     * string.
     * @param ContainedObjectClassName This parameter contains the class name for
     * the properties that to be read.
     * @param ContainerClassName This parameter contains the class name of the
     * object that contains the contained object.
     * @param ObjectName This parameter contains the name of the object.
     * @param TheString This string contains the string to read.
     * @param StartIndex This parameter contains the index to start reading the
     * string.
     * @return The function returns the index of the end index of the contained data.
     * @throws Exception
     */
    @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName,String ContainerClassName,String ObjectName,String TheString,int StartIndex) throws Exception {
        // Only entries whose container is STContent are handled here. Any other container name
        // leaves StartIndex unchanged.
        if(ContainerClassName.equals(STContent.class.getSimpleName()) == true) {
            // An STAssociateList entry replaces any existing associate list.
            if(ContainedObjectClassName.equals(STAssociateList.class.getSimpleName()) == true) {
                TheAssociateList = new STAssociateList();
                TheAssociateList.SetParent(this);
                StartIndex = TheAssociateList.LoadFromString(TheString,StartIndex);
            } else {
                /** The object to create is based on the contained object class name. */
                STContent TheContent = (STContent)STJSONReaderNode.NewContentFromName(ContainedObjectClassName);
                // An unknown class name gives null. The entry is then skipped, and StartIndex does
                // not advance past it.
                if(TheContent != null) {
                    if(AllowContent(TheContent.getClass()) == true) {
                        /** Lock the new object while it is inserted and loaded. */
                        if(TheContent.Lock(60.0f,true) == true) {
                            try {
                                if(this instanceof STItemContainer) {
                                    STItemContainer TheContainer = (STItemContainer)this;
                                    /** The InsertContent function links the new object to the current STContent object. */
                                    TheContainer.InsertContent(INSERT.END,null,TheContent,false,false);
                                } else {
                                    /** The InsertContent function links the new object to the current STContent object. */
                                    InsertContent(INSERT.END,null,TheContent,false);
                                }
                                /** The content is set to the proper tree and has been updated with the
                                 * correct parents. Read in the properties to finish up.
                                 */
                                StartIndex = TheContent.LoadFromString(TheString,StartIndex);
                                if(TheContent.GetExpanded() == true) {
                                }
                            } finally {
                                /** Unlock the object that you locked at the beginning. */
                                TheContent.Unlock(true);
                            }
                        } else {
                            /** Throw an exception indicating that the lock failed. */
                            throw new Exception("Could not lock the child for loading");
                        }
                    } else {
                        // A refused child is still parsed, so StartIndex moves past its text. It
                        // is then freed before the exception is thrown.
                        StartIndex = TheContent.LoadFromString(TheString,StartIndex);
                        TheContent.Deallocate();
                        TheContent = null;
                        throw new Exception("Unallowed content trying to load (" + ContainedObjectClassName + " into " + GetShortClassName() + ")");
                    }
                }
            }
        }
        return StartIndex;
    }

    /** This function removes all content and then reads the properties from the string.
     * @param TheString This parameter contains the string to read.
     * @param IndexStart This parameter contains the index to start reading the string.
     * @return The function returns the index after the read data.
     */
    @Override
    public int LoadFromString(String TheString,int IndexStart) throws Exception {
        // Children are cleared before parsing, so the string fully replaces the old content.
        RemoveAllContent();
        /** The base class reads the properties for the object. */
        IndexStart = super.LoadFromString(TheString,IndexStart);
        SetExpanded(GetExpanded());
        return IndexStart;
    }

    /** This function sets the parent of the current content object.
     * @param TheNewParent This parameter contains the new parent of the STContent object.
     * @throws Exception
     */
    @Override
    public void SetParent(STBase TheNewParent) throws Exception {
        // A parent can only be set on a detached object. To move an object, call SetParent(null)
        // first, as RemoveContent does.
        if(TheNewParent != null) {
            if(TheParent == null) {
                TheParent = (STContent)TheNewParent;
            } else {
                /** The current node has already been attached, so you will throw an exception. */
                throw new Exception("Sorry, the parent is already set");
            }
        } else {
            TheParent = null;
        }
    }

    /** This function returns the parent instance as the class STContent.
     */
    @Override
    public final STContent GetParent() {
        return TheParent;
    }

    /** This function locks the current object for editing.
     * @param WaitSeconds This parameter indicates the number of seconds to wait for
     * the lock to occur. You can use -1 to wait forever.
     * @param RepaintTree This parameter flags if the tree is to be repainted automatically
     * when repaint lock count goes to zero.
     * @return The function returns true when the lock was successful.
     */
    @STScriptingFunction(ReturnName="GotLock",Parameters="WaitSeconds,RepaintTree")
    public final boolean Lock(float WaitSeconds,boolean RepaintTree) throws Exception {
        boolean GotLock = false;
        if(this instanceof STLayerPoint) {
            if(this.NumLocks == 1) {
                int Temp = 12;
            }
        }
        // Only exactly -1 blocks without a time limit. Every other value goes through the timed
        // tryLock, so a false result must be handled by the caller.
        if(WaitSeconds == -1) {
            TheLock.lock();
            GotLock = true;
        } else {
            // WaitSeconds is converted to microseconds. For example, 60.0f becomes 60,000,000 and
            // 1.0f becomes 1,000,000. A wait of 0.0f only tries once, and other negative values
            // also return at once without waiting. The int cast saturates, so waits above about
            // 2147 seconds are capped at Integer.MAX_VALUE microseconds.
            GotLock = TheLock.tryLock((int)(WaitSeconds * 1000000.0f),TimeUnit.MICROSECONDS);
        }
        if(GotLock == true) {
            if(RepaintTree == true) {
                // Repaint lock counts nest. The tree is repainted only when the first repaint lock
                // is taken here, and again when the last one is released in Unlock.
                if(NumRepaintTreeLocks == 0) {
                    RepaintTree();
                }
                NumRepaintTreeLocks++;
            }
            // NumLocks mirrors the hold count of the reentrant lock. Each successful Lock must be
            // matched by exactly one Unlock with the same RepaintTree flag, or the repaint count
            // drifts.
            NumLocks++;
        } else {
            int Temp = 12;
        }
        if(this instanceof STView) {
        }
        return GotLock;
    }

    /** This function unlocks the object from editing.
     * @param RepaintTree This parameter flags if the tree is to be repainted automatically
     * when repaint lock count goes to zero.
     */
    @STScriptingFunction(ReturnName="",Parameters="RepaintTree")
    public void Unlock(boolean RepaintTree) throws Exception {
        if(this instanceof STLayerPoint) {
            int Temp = 12;
        }
        // The count is decremented and checked before the underlying lock is released, so an extra
        // Unlock is reported by name.
        NumLocks--;
        if(NumLocks < 0) {
            throw new Exception("Sorry, too many unlocks for " + GetName());
        }
        if(RepaintTree == true) {
            NumRepaintTreeLocks--;
            if(NumRepaintTreeLocks < 0) {
                throw new Exception("Sorry, too many repaint tree unlocks for " + GetName());
            } else if(NumRepaintTreeLocks == 0) {
                // The tree repaints once, when the outermost repaint lock is released.
                RepaintTree();
            }
        }
        if(this instanceof STView) {
        }
        // This must run on the thread that took the lock, as ReentrantLock requires.
        TheLock.unlock();
    }
    
    /**
     * Releases every lock this object holds, then recurses into all children. Each release passes
     * the same RepaintTree flag, so it must match how those locks were taken.
     */
    public void UnlockAll(boolean RepaintTree) throws Exception {
		/** Unlock the current object.
		 */
		while(NumLocks > 0) {
			Unlock(RepaintTree);
		}
		/** Walk the contents and unlock each of those objects. */
		STContent TheContent = GetFirstContent(STContent.class,false);
		while(TheContent != null) {
			TheContent.UnlockAll(RepaintTree);
			TheContent = GetNextContent(TheContent,STContent.class,false);
		}
	}

    /** This function returns the number of times that the current object is locked.
     * @return The function returns the number of locks on the current object.
     */
    public final int GetNumReadLocks() {
        return NumLocks;
    }

    /** This function returns the text that is displayed in the popup menu when the current
     * object is added to a scene or project.
     * @return The function returns null by default.
     */
    public String GetMenuItemText() {
        return null;
    }

    /** This function imports an object from file into the current object.
     * */
    protected void Import(STContent TheNewChild) throws Exception {
        // The user picks an STX file. A cancelled dialog returns null and nothing is imported.
        String FilePath = STFileChooser.GetSTXFilePath(null,STIO.MODE.LOAD,null);
        if(FilePath != null) {
            // Without a prepared child, the object type comes from the file. A file whose object
            // is not STContent is refused.
            if(TheNewChild == null) {
                STBase TheObject = STFileSTX.NewObjectFromSTXFile(FilePath,false);
                if(TheObject instanceof STContent) {
                    TheNewChild = (STContent)TheObject;
                } else {
                    throw new Exception("Sorry, this file does not contain content that can be loaded");
                }
            }
            if(TheNewChild != null) {
                TheNewChild.LoadFromSTXFile(FilePath);
                // The imported object is appended and expanded in the tree, which requires
                // AllowContent to accept it.
                InsertContentAtEnd(TheNewChild,true);
            } 
        }
    }

    @STExtensionFunction(ReturnName="",Parameters="",Default="")
    public String GetDefaultExportFileExtention() {
        return ".js";
    }
    
    /** This function opens the save dialog to export the object to a file.
     * @throws Exception
     */
    public void ExportToFile() throws Exception {
        // The default extension is added only when the name has no dot. "Roads" becomes
        // "Roads.js", while "roads.v2" is left as it is.
        String FileName = GetName();
        if(FileName.contains(".") == false) {
            FileName = FileName + GetDefaultExportFileExtention();
        }
        STFileSelection TheSelection = new STFileSelection(FileName,null);
        /** Ask the user for a file path using the list of available file handlers that
         * support the class of this object.
         */
        TheSelection = STFileChooser.GetFileSelectionUsingClass(TheSelection,STIO.MODE.SAVE,getClass(),null);
        if(TheSelection != null) {
            STFileFormatter TheFormat = TheSelection.GetFormat();
            // The JS format is written with SaveToSTX, and the file becomes this object's data
            // source.
            if(TheFormat == STFileSTX.JS_FORMAT) {
                SaveToSTX(TheSelection.GetFilePath());
                /** The STContent is being exported as a js file. */
                STIO TheIO = new STFileSTX();
                TheIO.SetPath(TheSelection.GetFilePath());
                SetDataSource(TheIO);
            } else {
                STFileHandler TheFileHandler = TheSelection.GetFileHandler();
                Class [] TheClasses = TheFileHandler.GetInputClasses(0);
                boolean SupportsThisClass = false;
                boolean SupportsRasters = false;
                // This inspects the handler's first input slot. A handler that accepts this
                // object's class saves it directly. One that only accepts STRaster gets the data
                // through a To Raster process.
                for(int i = 0;i < TheClasses.length;i++) {
                    Class TheClass = TheClasses[i];
                    if(TheClass.isInstance(this) == true) {
                        SupportsThisClass = true;
                    }
                    if(TheClasses[i] == STRaster.class) {
                        SupportsRasters = true;
                    }
                }
                /** When the file handler supports the class of this object, send it
                 * to the file manager to deal with.
                 */
                if(SupportsThisClass == true) {
                    STFileManager.SaveToFile(TheFileHandler,this,true,true);
                    SetDataSource(TheFileHandler);
                } else if(SupportsRasters == true) {
                    // The raster route is not finished here. The process dialog is shown, and the
                    // save happens when the user runs the process.
                    STToRaster TheProcess = new STToRaster();
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
                    TheDialog.setTitle("To Raster Settings");
                    /** Connect this object to the input of the STToRaster process. */
                    TheDialog.SetInput(0,this);
                    /** When the process executed, save the output to the file selected by the user. */
                    TheProcess.SetOutputToFile(0,TheSelection);
                    /** The visible settings dialog finishes this export to file process for
                     * the user.
                     */
                    TheDialog.setVisible(true);
                } else {
                    throw new Exception("Sorry, this file type does not support this type of data");
                }
            }
        }
    }

    /** This function repaints the tree. It is called when the branch changes,
     * for example when the name changes.
     */
    public final void BranchChanged() {
        RepaintTree();
    }

    /** This function calls the parent STContentTree component to repaint the tree for the
     * object.
     * */
    protected void RepaintTree() {
        if(TheTree != null) {
            TheTree.invalidate();
            TheTree.repaint();
        }
    }

    /** This function repaints the tree so that the tree icon is drawn again. */
    protected void ResetTreeIcon() {
        RepaintTree();
    }

    /**
     * This assigns the tree to this node and its whole subtree, with a null tree detaching them.
     * Each child is locked with a zero wait, so a child held by another thread ends the walk at
     * that point.
     */
    public final void SetTree(STContentTree NewTree) throws Exception {
        TheTree = NewTree;
        STContent TheContent = LockFirstContent(0.0f,false,null,false);
        while(TheContent != null) {
            try {
                TheContent.SetTree(NewTree);
            } finally {
                TheContent.Unlock(false);
            }
            TheContent = LockNextContent(TheContent,0.0f,false,null,false);
        }
    }

    /** This function returns the current tree that the STContent object is attached to.
     * @return The function returns the STContent tree for the STContent object. This variable
     * will be null when the object is not in a tree.
     */
    public final STContentTree GetTree() {
        return TheTree;
    }
    
    /** This function sets up the width of the tree name position. The WidthInPixels
     * indicates the width of the name in pixels when the renderings are done.
     * @param TheGraphics This parameter is the graphics object that is used to draw the string.
     * @param TheContent This parameter contains the STContent object that contains the name
     * to measure.
     */
    public void SetupNameWidth(Graphics2D TheGraphics,STContent TheContent,Font TheTreeFont) {
        double TheWidth;
        FontRenderContext frc = TheGraphics.getFontRenderContext();
        /** Layout out the text to compute the length of the string. */
        TextLayout TheLayout = null;
        String TheText = TheContent.GetName();
        // A null or empty name is measured as "Untitled", so the width is never based on an empty
        // string.
        if((TheText == null) || (TheText.length() == 0)) {
            TheLayout = new TextLayout("Untitled",TheTreeFont,frc);
        } else {
            TheLayout = new TextLayout(TheText,TheTreeFont,frc);
        }
        /** Use this layout to snarfle out the bounds of the text. */
        Rectangle2D TheBounds2D = TheLayout.getBounds();
        // The float bounds are first rounded out to integer bounds. The ceiling then keeps the
        // width whole, so the highlight is never narrower than the text.
        Rectangle2D TheBounds = TheBounds2D.getBounds();
        TheWidth = TheBounds.getWidth();
        /** The width of the string is a double, but we need to work with Integers in the
         * pixel world. First get the ceiling of the width, and then save that value. */
         TheWidth = STBase.Ceil(TheWidth);
         /** Save out the width */
         TheContent.SetNameWidthInPixels((int)TheWidth);
    }

    /** This function sets the width of the node name position in pixels.
     * @param New This parameter contains the width of the name in pixels.
     */
    public final void SetNameWidthInPixels(int New) {
        NameWidthInPixels = New;
    }
    
    /** This function returns the width of the name rendering in pixels.
     * @return The function returns the width of the name render for this object.
     */
    public final int GetNameWidthInPixels() {
        return NameWidthInPixels;
    }

    /** This function returns the depth of the current object in the tree. The top object is
     * level 1 and each child is one level deeper than its parent.
     * @return The function returns the depth of the current object in the tree.
     */
    public int GetDepth() {
        // For example, a root node has depth 1 and its grandchild has depth 3.
        int Depth = 1;
        if(GetParent() != null) {
            Depth += TheParent.GetDepth();
        }
        return Depth;
    }

    /** The GetNodePixelLeft function computes the left of a node symbol based on the depth of the object
     * in the tree. */
    public int GetNodePixelLeft() {
        /** GetDepth is a recursive function that computes the depth of the current object. */
        int Depth = GetDepth();
        /** Each level is indented by the fixed node indentation. */
        int NodeLeft = (Depth - 1) * ( NODE_INDENT );
        return NodeLeft;
    }

    /**
     * This handles a press on this node's row. It selects the node, replacing the previous
     * selection, and returns true only when a double click or popup menu consumed the event.
     */
    public boolean MousePressedInBranch(STContentTree TheTree,java.awt.event.MouseEvent TheEvent,int ContentYPosition) throws Exception {
        boolean Used = false;
        Point ThePoint = TheEvent.getPoint();
        /** Compute the left of the node based on the depth of the branch. */
        int NodeLeft = GetNodePixelLeft();
        if(GetSelected() == false) {
            STApp.UnselectAll();
            SetSelected(true);
        }
        int XPosition = TheEvent.getX();
        // A press within 6 pixels right of the node's indent toggles the expansion. For example,
        // at depth 2 (NodeLeft 10), a press with x below 16 toggles.
        if(XPosition < (NodeLeft + 6)) {
            if(GetExpanded() == false) {
                SetExpanded(true);
            } else {
                SetExpanded(false);
            }
        } else {
            if(TheEvent.getClickCount() > 1) {
                /** A double click is passed to the branch. */
                DoubleClickBranch(STApp.GetAppView());
                Used = true;
            } else if((TheEvent.getButton() == MouseEvent.BUTTON3) || TheEvent.isPopupTrigger()) {
                /** Each content object can have an associated popup menu. The menu items are
                 * added for this object and the menu is shown at the clicked position. */
                STPopupMenu ThePopupMenu = GetPopupMenu();
                if(ThePopupMenu != null) {
                    // The popup's stored location is in screen coordinates, while show() takes
                    // coordinates relative to the tree.
                    Point ThePoint2 = new Point(ThePoint);
                    SwingUtilities.convertPointToScreen(ThePoint2,TheTree);
                    ThePopupMenu.SetLocation(ThePoint2);
                    ThePopupMenu.show(TheTree,ThePoint.x,ThePoint.y);
                    Used = true;
                }
            }
        }
        return Used;
    }

    /** This function is called when the user double clicks on the
     * branch. By default the settings dialog is shown.
     * @param TheView This parameter contains the application view.
     */
    @STExtensionFunction(ReturnName="",Parameters="TheView",Default="Show settings dialog")
    public void DoubleClickBranch(STAppView TheView) throws Exception {
        NewSettingsDialog(null,true,false).setVisible(true);
    }

    /** This function returns the dimensions of the STContent object's symbol in the tree.
     * @param TheView This parameter contains the view whose style is used for the font size.
     * @return The function returns the symbol bounds of the STContent object. The height
     * is negative.
     */
    @STExtensionFunction(ReturnName="NodeHeight",Parameters="",Default="20")
    public STBounds GetLegendSymbolRefDimensions(STView TheView) throws Exception {
        /** Make the default height 18 units down. */
        STBounds TheDimensions = new STBounds(0,0,20,TEXT_REF_HEIGHT);
        if(TheView != null) {
            STStyle TheStyle = TheView.GetStyle();
            /** The dimensions are scaled from the font size of the view style. */
            double FontSize = TheStyle.GetFontSize();
            // For example, a font size of 12 gives 19.2 by -19.2. PaintNode truncates the height
            // to a 19 pixel row.
            TheDimensions.SetWidth(FontSize * 1.6);
            TheDimensions.SetHeight(-FontSize * 1.6);
        }
        return TheDimensions;
    }
    

    /**
     * This draws a box 8 pixels square, starting 4 pixels right of and 6 pixels below the node
     * origin. It is drawn only when the node has children, with a minus sign when the node is
     * expanded and a plus sign when collapsed.
     */
    public final int PaintNodeExpansionBox(STView TheView,int CurrentLeft,int CurrentTop) {
    	if(GetFirstContent(STContent.class,false) != null) {
    		int BoxW = 8;
    		int BoxH = 8;
    		Graphics2D TheGraphics = TheView.GetGraphics();
    		TheGraphics.setColor(Color.BLACK);
    		BasicStroke TheStroke = new BasicStroke(1);
    		TheGraphics.setStroke(TheStroke);
    		TheGraphics.drawRect(CurrentLeft + BOX_XOFFSET + 2,CurrentTop + BOX_YOFFSET + 2,BoxW,BoxH);
    		TheGraphics.drawLine(CurrentLeft + BOX_XOFFSET + 4,CurrentTop + BOX_YOFFSET + 6,CurrentLeft + BOX_XOFFSET + BoxW,CurrentTop + BOX_YOFFSET + 6);
    		if(GetExpanded() == false ) {
    			TheGraphics.drawLine(CurrentLeft + BOX_XOFFSET + 6,CurrentTop + BOX_YOFFSET + 4,CurrentLeft + BOX_XOFFSET + 6,CurrentTop + BOX_YOFFSET + BoxH);
    		}
    	}
        /** Move the left to account for the expansion box. */
    	CurrentLeft += BOX_XOFFSET + 2 + 12;
    	return CurrentLeft;
    }

    /**
     * This draws the icon one pixel below the row top. The name then starts 6 pixels past the
     * image width. With no icon, the left edge does not move.
     */
    public final int PaintNodeIcon(STView TheView,int CurrentLeft,int CurrentTop,int TheTreeNodeHeight) throws Exception {
        /** Draw the icon for the node */
        Image TheImage = GetTreeIcon(TheTreeNodeHeight);
        if(TheImage != null) {
            Graphics2D TheGraphics = TheView.GetGraphics();
            TheGraphics.drawImage(TheImage,CurrentLeft,CurrentTop + 1,null);
            CurrentLeft += TheImage.getWidth(null) + 6;
        }
        return CurrentLeft;
    }

    /** This function draws the name of the node and highlights the name if
     * the item is selected
     * @param TheView This parameter contains the view where the tree is drawn on.
     * @param CurrentLeft This parameter contains the left drawing position
     * @param CurrentTop This parameter contains the current top position of the node to draw
     * @param TheTreeNodeHeight This parameter contains the height of the current node in pixels.
     * @throws Exception
     */
    public final void PaintNodeName(STView TheView,int CurrentLeft,int CurrentTop,int TheTreeNodeHeight,Font TheTreeFont) throws Exception {
        String TheText = GetName();
        if(TheText != null) {
            Graphics2D TheGraphics2D = TheView.GetGraphics();
            /** The name is drawn in a fixed height area. The width of the name is
             * measured the first time it is drawn. */
            int TheHeight = 18;
            int TheWidth = GetNameWidthInPixels();
            // A width of -1 means the name has not been measured yet, or was reset by SetName.
            if(TheWidth == -1) {
                SetupNameWidth(TheGraphics2D,this,TheTreeFont);
                TheWidth = GetNameWidthInPixels();
            }
            if(GetSelected() == true) {
                TheGraphics2D.setColor(Color.BLACK);
                TheGraphics2D.fillRect(CurrentLeft,CurrentTop + 1,TheWidth + 1,TheHeight + 1);
                TheGraphics2D.setColor(Color.WHITE);
            } else {
                TheGraphics2D.setColor(Color.BLACK);
            }
            TheGraphics2D.drawString(TheText,CurrentLeft,CurrentTop + TheHeight - 2);
            // The colour is reset to black, so later drawing on the shared graphics is not left
            // white.
            TheGraphics2D.setColor(Color.BLACK);
        }
    }

    /**
     * A locked object gets a red circle with a slash, 16 pixels square, drawn over the start of
     * its name. The stroke is put back to 1 pixel afterwards.
     */
    public final void PaintNodeLocks(STView TheView,int CurrentLeft,int CurrentTop,int TheTreeNodeHeight) throws Exception {
        if(GetNumReadLocks() > 0) {
            int LockW = 16;
            int LockH = 16;
            Graphics2D TheGraphics = TheView.GetGraphics();
            TheGraphics.setColor(Color.red);
            TheGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            BasicStroke TheStroke = new BasicStroke(2);
            TheGraphics.setStroke(TheStroke);
            /** Draw a circle with a line through it to show the lock. */
            TheGraphics.drawOval(CurrentLeft + 1,CurrentTop + 1,LockW,LockH);
            TheGraphics.drawLine(CurrentLeft + 4,CurrentTop + 4,CurrentLeft + LockW - 1,CurrentTop + LockH - 1);
            TheGraphics.setStroke(new BasicStroke(1));
        }
    }
    
    /**
     * Children are painted only when the node is expanded. Each child returns the top edge below
     * its whole subtree, which becomes the next child's top.
     */
    public final int PaintNodeChildren(STView TheView,int BoundsLeft,int CurrentTop,Font TheTreeFont) throws Exception {
        if(GetExpanded() == true) {
            /** When the current object is expanded in the tree, process each of the child objects
             * and draw them to the screen. The CurrentTop is offset down for each
             * object drawn. */
            STContent TheContent = GetFirstContent(STContent.class,false);
            while(TheContent != null) {
                /** Draw the node and all it's child nodes. */
                CurrentTop = TheContent.PaintNode(TheView,BoundsLeft,CurrentTop,TheTreeFont);
                /** Walk the next on the branch forward. */
                TheContent = GetNextContent(TheContent,STContent.class,false);
            }
        }
    	return CurrentTop;
    }
    
    /** This function paints the node for the current object, along with all it's children.
     * @param TheView This parameter contains the view where the tree is drawn.
     * @param BoundsLeft This parameter contains the left of the current object in the tree.
     * @param CurrentTop This parameter contains the top of the current object in the tree.
     * @return The function returns the top position after the drawn nodes.
     * @throws Exception
     */
    public int PaintNode(STView TheView,double BoundsLeft,int CurrentTop,Font TheTreeFont) throws Exception {
        int CurrentLeft = (int)BoundsLeft;
        STBounds TheDimensions = GetLegendSymbolRefDimensions(TheView);
        double RefHeight = TheDimensions.GetHeight();
        // The reference height is negative, so it is negated to get the row height in pixels.
        int PixelHeight = (int)(-RefHeight);
        /** The first draw the expansion box for the node and then update the left of the node to take that into account. */
        CurrentLeft = PaintNodeExpansionBox(TheView,CurrentLeft,CurrentTop);
        /** Then draw the node icon and then update the CurrentLeft. */
        CurrentLeft = PaintNodeIcon(TheView,CurrentLeft,CurrentTop,PixelHeight);
        /** Draw the name of the current item. */
        PaintNodeName(TheView,CurrentLeft,CurrentTop,PixelHeight,TheTreeFont);
        /** If there are read locks on this object, then draw some extra highlight item here to let the user know. */
        PaintNodeLocks(TheView,CurrentLeft,CurrentTop,PixelHeight);
        /** Indent and move down for the children of this node. */
        BoundsLeft += NODE_INDENT;
        CurrentTop += PixelHeight;
        CurrentTop = PaintNodeChildren(TheView,(int)BoundsLeft,CurrentTop,TheTreeFont);
        return CurrentTop;
    }

    /** The SetExpanded function sets whether the node shows its children in the tree.
     * @param New This parameter contains the new state of the Expanded flag.
     */
    public void SetExpanded(boolean New) throws Exception {
        // Setting the same value does nothing, so there is no needless height recalculation or
        // repaint.
        if(Expanded != New) {
            Expanded = New;
            if(TheTree != null) {
                TheTree.VisibleTreeHeightChanged();
            }
            RepaintTree();
        }
    }

    /** The GetExpanded function returns whether or not the current object is expanded within
     * the tree.
     * @return The function returns true when the STContent object is expanded.
     */
    public boolean GetExpanded() {
        return Expanded;
    }

    /**
     * The base class has no data source. Classes backed by a file or service override these
     * members.
     */
    public void SetDataSource(STIO New) throws Exception {
    }

    public STIO GetDataSource() {
        return null;
    }

    /**
     * This base version only reports an error, so classes that track source dirtiness must
     * override it.
     */
    public void SetSourceDataDirty(boolean Flag) {
        STReport.Error("needs to be overriden");
    }

    /**
     * This base version always reports the source data as dirty.
     */
    public boolean GetSourceDataDirty() {
        return true;
    }

    public boolean NeedsDataSource() {
        return false;
    }

    public void SaveToSource(STProcess TheProcess) throws Exception {
        
    }

    public void LoadFromSource(STProcess TheProcess) throws Exception {
    }

    public void UpdateFilePaths(boolean RelativeFlag,String ProjectFilePath) throws Exception {
    }

    /** This function returns true when the current STContent object is selected.
     * @return The function returns true when the current STContent object is selected.
     */
    public boolean GetSelected() {
        return Selected;
    }

    /** This function sets the selected flag for the current STContent object. Because the
     * selection changed, the tree is repainted.
     * @param New This parameter sets the new state of the Selected flag.
     */
    public void SetSelected(boolean New) throws Exception {
        // The app view is told only when the node becomes selected, not when it is cleared.
        if(Selected != New) {
            Selected = New;
            RepaintTree();
            if(Selected == true) {
                STAppView TheAppView = STApp.GetAppView();
                if(TheAppView != null) {
                    TheAppView.SelectedChanged(this);
                }
            }
        }
    }

    /** Call this function to unselect this object and all of its contents.
     */
    public void UnselectContents() throws Exception {
        // The block counter stops this node from re-entering its own unselect while it is running.
        if(NumUnselectAllBlocks == 0) {
            NumUnselectAllBlocks++;
            if(Selected == true) {
                SetSelected(false);
            }
            /** Unselect all of the children as well. */
            STContent TheContent = LockFirstContent(1.0f,false,STContent.class,false);
            while(TheContent != null) {
                try {
                    TheContent.UnselectContents();
                } finally {
                    TheContent.Unlock(false);
                }
                TheContent = LockNextContent(TheContent,1.0f,false,STContent.class,false);
            }
            NumUnselectAllBlocks--;
        }
    }

    /**
     * This searches depth first and removes at most one selected object per call. A selected child
     * is removed only when nothing inside it was removed first. It returns true once something has
     * been removed.
     */
    public boolean DeleteSelection() throws Exception {
        boolean Used = false;
        STContent TheContent = LockFirstContent(-1.0f,false,STContent.class,false);
        while((TheContent != null) && (Used == false)) {
            try {
                Used = TheContent.DeleteSelection();
                if((Used == false) && (TheContent.GetSelected() == true)) {
                    if(Used == false) {
                        RemoveContent(TheContent,true);
                        Used = true;
                    }
                }
            } finally {
                TheContent.Unlock(false);
            }
            if(Used == false) {
                TheContent = LockNextContent(TheContent,-1.0f,false,STContent.class,false);
            }
        }
        return Used;
    }

    /**
     * The base version never reports itself as selected. It returns true only when some
     * descendant's override does.
     */
    public boolean HasSelected() throws Exception {
        boolean Result = false;
        STContent TheContent = LockFirstContent(-1.0f,false,null,false);
        while((TheContent != null) && (Result == false)) {
            try {
                Result = TheContent.HasSelected();
            } finally {
                TheContent.Unlock(false);
            }
            if(Result == false) {
                TheContent = LockNextContent(TheContent,-1.0f,false,null,false);
            }
        }
        return Result;
    }

    /**
     * This is called by FinishInsert after the object has been linked and the parent list
     * validated. The base version does nothing.
     */
    public void BeenInserted() throws Exception {
    }

    /**
     * Any answer other than 0 from the confirmation throws STExceptionUserCanceled, which aborts
     * the remove. Without dialogs, removal is not confirmed.
     */
    public void BeingDeleted(Point ThePoint) throws Exception {
        if(STApp.GetShowDialogs() == true) {
            int Result = STSystemUtil.OptionDialog("Are you sure you want to remove " + GetName() + "?",
                    "Confirm Remove",2,JOptionPane.WARNING_MESSAGE,ThePoint);
            if(Result != 0) {
                throw new STExceptionUserCanceled();
            }
        }
    }

    public void AddComponentsForSelected(JPanel ThePanelTools) throws Exception {
        
    }
    
	/** This function marks the project as dirty when any data changes occur. The call is
	 * passed up to the parent.
	 */
	public void SetProjectDirty(boolean Dirty) throws Exception {
        // Dirtiness travels up the parent chain. Only an override higher up records it, and a node
        // with no parent drops it.
        if(TheParent != null) {
            TheParent.SetProjectDirty(Dirty);
        }
    }
	
    /**
     * The base class accepts no children, so subclasses must override this before anything can be
     * inserted, loaded or dropped into them.
     */
    public boolean AllowContent(Class TheContent) {
        return false;
    }

    /**
     * By default, any container class is accepted.
     */
    public boolean AllowContainer(Class TheParent) {
        return true;
    }

    /**
     * This recounts the linked list on every call and throws if NumContent disagrees. The cost
     * grows with the number of children.
     */
    public int GetNumContent() throws Exception {
        int Result = NumContent;
        /* Make sure that the number of content objects matches the count within the object. */
        int Temp = 0;
        STContent TheContent = TheFirstContent;
        while(TheContent != null) {
            Temp++;
            TheContent = TheContent.TheNextSibling;
        }
        if(Temp != Result) {
            throw new STExceptionProgramming("Sorry, problem with num content");
        }
        return Result;
    }

    /**
     * This counts only direct children. A null ClassType matches every class.
     */
    public int GetNumContent(Class ClassType,boolean SelectedOnly) {
        int NumChildren = 0;
        /** Count the children that match the class type and selection. */
        STContent TheContent = TheFirstContent;
        while(TheContent != null) {
            if((ClassType == null) || (ClassType.isInstance(TheContent) == true)) {
                if((SelectedOnly == false) || (TheContent.GetSelected() == true)) {
                    NumChildren++;
                }
            }
            TheContent = TheContent.TheNextSibling;
        }
        return NumChildren;
    }
    
    /**
     * This returns the zero-based position of TheTarget among the direct children, or -1 when it
     * is not one of them.
     */
    public int GetContentIndex(STContent TheTarget) {
        int Index = 0;
        int Result = -1;
        STContent TheContent = TheFirstContent;
        while((TheContent != null) && (Result == -1)) {
            if(TheContent == TheTarget) {
                Result = Index;
            } else {
                Index++;
            }
            TheContent = TheContent.TheNextSibling;
        }
        return Result;
    }

    /**
     * The index counts only matching children. For example, index 1 with a class filter is the
     * second match, not the second child. Out-of-range indexes give null.
     */
    public STContent GetContent(Class ClassType,int TargetIndex,boolean SelectedOnly) {
        STContent TheContent = GetFirstContent(ClassType,SelectedOnly);
        for(int i = 0;(i < TargetIndex) && (TheContent != null);i++) {
            TheContent = GetNextContent(TheContent,ClassType,SelectedOnly);
        }
        return TheContent;
    }

    public STContent GetContent(int Index) throws Exception {
        STContent Result = null;
        // An index outside 0 to count - 1 returns null rather than throwing.
        if((Index >= 0) && (Index < GetNumContent())) {
            Result = TheFirstContent;
            for(int i = 0;(i < Index) && (Result != null);i++) {
                Result = Result.TheNextSibling;
            }
        }
        return Result;
    }

    /**
     * This returns the first direct child with an exactly equal name, locked. If the lock times
     * out, the result is null, just as for a name that is not found.
     */
    public STContent LockContent(String Name,float WaitSeconds,boolean RepaintTree) throws Exception {
        STContent Temp = null;
        STContent Result = null;
        Temp = TheFirstContent;
        while((Temp != null) && (Result == null)) {
            if(Temp.GetName().equals(Name) == true) {
                Result = Temp;
            } else {
                Temp = Temp.TheNextSibling;
            }
        }
        if(Result != null) {
            if(Result.Lock(WaitSeconds, RepaintTree) == false) {
                Result = null;
            }
        }
        return Result;
    }

    /** This function returns a clone of the child of the current node.
     * @param Name This parameter contains the name of the child object to clone.
     * @param WaitSeconds This parameter contains the maximum number of seconds to
     * wait for the lock.
     */
    public STContent CloneContent(String Name,float WaitSeconds) throws Exception {
        // The child is locked only while it is copied. The clone itself comes back unlocked and
        // without a parent.
        STContent Temp = LockContent(Name,WaitSeconds,false);
        STContent Result = null;
        if(Temp != null) {
            try {
                Result = (STContent)Temp.clone();
            } finally {
               Temp.Unlock(false);
            }
        }
        return Result;
    }

    /** This function returns the first content whose class type matches.
     * @param ClassType This parameter contains the class type to compare.
     * If this parameter is null, the content objects are all returned.
     * @param SelectedOnly This parameter flags if the method will check for
     * all content of only that selected.
     * @return The function returns the first content with the matching class
     * type. If the content does not match, the method continues to walk the list.
     */
    @STScriptingFunction(ReturnName="TheContent",Parameters="ClassType,SelectedOnly")
    public STContent GetFirstContent(Class ClassType,boolean SelectedOnly) {
        STContent TheResult = null;
        /** Loop through the content of the object to find the content
         * with the correct class type.
         */
        STContent TheContent = TheFirstContent;
        while((TheContent != null) && (TheResult == null)) {
            if((ClassType == null) || (ClassType.isInstance(TheContent) == true)) {
                if((SelectedOnly == false) || (TheContent.Selected == true)) {
                    TheResult = TheContent;
                }
            }
            /** The loop goes to the next content object. If the current
             * content is valid, it is returned and the loop is terminated. */
            TheContent = TheContent.TheNextSibling;
        }
        return TheResult;
    }

    /** This function returns the last content whose class type matches.
     * @param ClassType This parameter contains the class type to compare.
     * If this parameter is null, the content objects are all returned.
     * @param SelectedOnly This parameter flags if the method will check for
     * all content of only that selected.
     * @return The function returns the last content with the matching class
     * type. If the content does not match, the method continues to walk the list.
     */
    @STScriptingFunction(ReturnName="TheContent",Parameters="ClassType,SelectedOnly")
    public STContent GetLastContent(Class ClassType,boolean SelectedOnly) {
        STContent TheResult = null;
        /** Loop through the content of the object to find the content
         * with the correct class type.
         */
        STContent TheContent = TheLastContent;
        while((TheContent != null) && (TheResult == null)) {
            if((ClassType == null) || (ClassType.isInstance(TheContent) == true)) {
                if((SelectedOnly == false) || (TheContent.Selected == true)) {
                    TheResult = TheContent;
                }
            }
            /** The loop goes to the previous content object. If the current
             * content is valid, it is returned and the loop is terminated. */
            TheContent = TheContent.ThePreviousSibling;
        }
        return TheResult;
    }

    /** This function returns the next content whose class type matches.
     * @param TheCurrent This parameter contains the current STContent
     * object to match and walk to the next.
     * @param ClassType This parameter contains the class type to compare.
     * If this parameter is null, the content objects are all returned.
     * @param SelectedOnly This parameter flags if the method will check for
     * all content of only that selected.
     * @return The function returns the next matching content after the current
     * object.
     */
    @STScriptingFunction(ReturnName="TheNext",Parameters="TheCurrent,ClassType,SelectedOnly")
    public STContent GetNextContent(STContent TheCurrent,Class ClassType,boolean SelectedOnly) {
        STContent TheResult = null;
        /** Loop through the content of the object to find the content
         * with the correct class type.
         */
        STContent TheContent = TheCurrent.TheNextSibling;
        while((TheContent != null) && (TheResult == null)) {
            if((ClassType == null) || (ClassType.isInstance(TheContent) == true)) {
                if((SelectedOnly == false) || (TheContent.Selected == true)) {
                    TheResult = TheContent;
                }
            }
            /** The loop goes to the next content object. If the current
             * content is valid, it is returned and the loop is terminated. */
            TheContent = TheContent.TheNextSibling;
        }
        return TheResult;
    }

    /** This function returns the previous content whose class type matches.
     * @param TheCurrent This parameter contains the current STContent
     * object to match and walk to the previous.
     * @param ClassType This parameter contains the class type to compare.
     * If this parameter is null, the content objects are all returned.
     * @param SelectedOnly This parameter flags if the method will check for
     * all content of only that selected.
     * @return The function returns the previous matching content before the
     * current object.
     */
    @STScriptingFunction(ReturnName="TheNext",Parameters="TheCurrent,ClassType,SelectedOnly")
    public STContent GetPreviousContent(STContent TheCurrent,Class ClassType,boolean SelectedOnly) {
        STContent TheResult = null;
        /** Loop through the content of the object to find the content
         * with the correct class type.
         */
        STContent TheContent = TheCurrent.ThePreviousSibling;
        while((TheContent != null) && (TheResult == null)) {
            if((ClassType == null) || (ClassType.isInstance(TheContent) == true)) {
                if((SelectedOnly == false) || (TheContent.Selected == true)) {
                    TheResult = TheContent;
                }
            }
            /** The loop goes to the previous content object. If the current
             * content is valid, it is returned and the loop is terminated. */
            TheContent = TheContent.ThePreviousSibling;
        }
        return TheResult;
    }

    /** This function locks the first matching child of this STContent object.
     * @param WaitSeconds This parameter contains the max number of seconds to wait for the
     * lock to occur.
     * @param RepaintTree This parameter flags if the tree is repainted with the lock.
     * @param ClassType This parameter contains the class type to compare.
     * If this parameter is null, the content objects are all returned.
     * @param SelectedOnly This parameter flags if the method will check for
     * all content of only that selected.
     * @return The function returns the first matching content object.
     * @throws Exception
     */
    @STScriptingFunction(ReturnName="TheContent",Parameters="WaitSeconds,RepaintTree,ClassType,SelectedOnly")
    public STContent LockFirstContent(float WaitSeconds,boolean RepaintTree,Class ClassType,boolean SelectedOnly) throws Exception {
        // A lock timeout returns null, which callers cannot tell apart from having no matching
        // child. Loops written with these members then stop early.
        STContent TheResult = GetFirstContent(ClassType,SelectedOnly);
        if(TheResult != null) {
            if(TheResult.Lock(WaitSeconds,RepaintTree) == false) {
                TheResult = null;
            }
        }
        return TheResult;
    }

    /**
     * This locks the first child of any class, selected or not.
     */
    public STContent LockFirstContent(float WaitSeconds,boolean RepaintTree) throws Exception {
        return LockFirstContent(WaitSeconds,RepaintTree,null,false);
    }
    
    /** This function locks the next matching child after the current child object.
     * @param TheCurrent This parameter contains the current STContent object to match and walk
     * to the next.
     * @param WaitSeconds This parameter contains the max number of seconds to wait for the
     * lock to occur.
     * @param RepaintTree This parameter flags if the tree is repainted with the lock.
     * @param ClassType This parameter contains the class type to compare.
     * If this parameter is null, the content objects are all returned.
     * @param SelectedOnly This parameter flags if the method will check for
     * all content of only that selected.
     * @return The function returns the next matching content object after the current
     * object.
     * @throws Exception
     */
    @STScriptingFunction(ReturnName="TheNextContent",Parameters="TheCurrentContent,WaitSeconds,RepaintTree,ClassType,SelectedOnly")
    public STContent LockNextContent(STContent TheCurrent,float WaitSeconds,boolean RepaintTree,Class ClassType,boolean SelectedOnly) throws Exception {
        STContent TheResult = GetNextContent(TheCurrent,ClassType,SelectedOnly);
        if(TheResult != null) {
            if(TheResult.Lock(WaitSeconds,RepaintTree) == false) {
                TheResult = null;
            }
        }
        return TheResult;
    }

    /**
     * This locks the next child of any class, selected or not.
     */
    public STContent LockNextContent(STContent TheCurrent,float WaitSeconds,boolean RepaintTree) throws Exception {
        return LockNextContent(TheCurrent,WaitSeconds,RepaintTree,null,false);
    }
    
    /** This function locks the last content whose class type matches.
     * @param WaitSeconds This parameter contains the max number of seconds to wait for the
     * lock to occur.
     * @param RepaintTree This parameter flags if the tree is repainted with the lock.
     * @param ClassType This parameter contains the class type to compare.
     * If this parameter is null, the content objects are all returned.
     * @param SelectedOnly This parameter flags if the method will check for
     * all content of only that selected.
     * @return The function returns the last content with the matching class
     * type.
     */
    public STContent LockLastContent(float WaitSeconds,boolean RepaintTree,Class ClassType,boolean SelectedOnly) throws Exception {
        STContent TheResult = null;
        /** Loop through the content of the object to find the content
         * with the correct class type.
         */
        STContent TheContent = TheLastContent;
        while((TheContent != null) && (TheResult == null)) {
            if((ClassType == null) || (ClassType.isInstance(TheContent) == true)) {
                if((SelectedOnly == false) || (TheContent.Selected == true)) {
                    TheResult = TheContent;
                }
            }
            /** The loop goes to the previous content object. If the current
             * content is valid, it is returned and the loop is terminated. */
            TheContent = TheContent.ThePreviousSibling;
        }
        if(TheResult != null) {
            if(TheResult.Lock(WaitSeconds,RepaintTree) == false) {
                TheResult = null;
            }
        }
        return TheResult;
    }
    
    /** This function locks the previous matching child of the current object.
     * @param TheCurrent This parameter contains the current STContent
     * object to match and walk to the previous.
     * @param WaitSeconds This parameter contains the max number of seconds to wait for the
     * lock to occur.
     * @param RepaintTree This parameter flags if the tree is repainted with the lock.
     * @param ClassType This parameter contains the class type to compare.
     * If this parameter is null, the content objects are all returned.
     * @param SelectedOnly This parameter flags if the method will check for
     * all content of only that selected.
     * @return The function returns the previous matching content before the current
     * object.
     */
    public STContent LockPreviousContent(STContent TheCurrent,float WaitSeconds,boolean RepaintTree,Class ClassType,boolean SelectedOnly) throws Exception {
        STContent TheResult = null;
        /** Loop through the content of the object to find the content
         * with the correct class type.
         */
        STContent TheContent = TheCurrent.ThePreviousSibling;
        while((TheContent != null) && (TheResult == null)) {
            if((ClassType == null) || (ClassType.isInstance(TheContent) == true)) {
                if((SelectedOnly == false) || (TheContent.Selected == true)) {
                    TheResult = TheContent;
                }
            }
            /** The loop goes to the previous content object. If the current
             * content is valid, it is returned and the loop is terminated. */
            TheContent = TheContent.ThePreviousSibling;
        }
        /** Insure that the object that this function returns is locked. */
        if(TheResult != null) {
            if(TheResult.Lock(WaitSeconds,RepaintTree) == false) {
                TheResult = null;
            }
        }
        return TheResult;
    }
    
    /** This function returns the tree path to the specific object. Each level of the tree
     * is separated by a colon.
     * @return The function returns the path to the current object.
     */
    public String GetTreePath() {
        // Levels are joined with colons. For example, "Project:Scene:Roads". Names containing a
        // colon cannot be found again by LockContentFromTreePath.
        String Result = GetName();
        String Temp;
        if(GetParent() != null) {
            Temp = TheParent.GetTreePath();
            // An ancestor whose path is empty adds no leading colon.
            if(Temp.equals("") == false) {
                Result = Temp + ":" + Result;
            }
        }
        return Result;
    }
    
    /** This function returns the content belonging to the current object
     * for the specific tree path. Each level of the tree is separated
     * by a colon.
     * @param TheTreePath This parameter contains the tree path to walk
     * down to locate the specified content.
     * @param WaitSeconds This parameter contains the max number of seconds to wait for the
     * lock to occur.
     * @param RepaintTree This parameter flags if the tree is repainted with the lock.
     * @return The function returns the current object for the passed path.
     * This function will lock the returned object.
     */
    public STContent LockContentFromTreePath(String TheTreePath,float WaitSeconds,boolean RepaintTree) throws Exception {
        // The path is split at the first colon. "Project:Scene:Roads" looks up "Project" here and
        // passes "Scene:Roads" down to that child.
        STContent TheResult = null;
        /** The path is a string that contains the object names, each separated by a colon.
         * Start by looking for the first colon in the string.
         */
        String ContentName = TheTreePath;
        int Index = TheTreePath.indexOf(":");
        if(Index != -1) {
            ContentName = TheTreePath.substring(0,Index);
        }
        /** Get the first content object from the string. This locks
         * the STContent object returned.
         */
        STContent TheContent = LockContent(ContentName,WaitSeconds,RepaintTree);
        try {
            if(Index == -1) {
                TheTreePath = "";
            } else {
                TheTreePath = TheTreePath.substring(Index + 1);
            }
            if(TheTreePath.equals("") == false) {
                if(TheContent == null) {
                    throw new Exception("Sorry, the route cannot be found");
                }
                /** The path has more than one level in it, so look for
                 * the child object for the rest of the path.
                 */
                TheResult = TheContent.LockContentFromTreePath(TheTreePath,WaitSeconds,RepaintTree);
            } else {
                TheResult = TheContent;
            }
        } finally {
            // Intermediate nodes are unlocked once the deeper search has finished, so only the
            // final object stays locked for the caller. When both values are null, they compare
            // equal and no unlock is attempted.
            if(TheResult != TheContent) {
                TheContent.Unlock(RepaintTree);
            }
        }
        return TheResult;
    }

    /** This function inserts the STContent object into the current object.
     * @param TheType This parameter indicates the location for the current object.
     * @param TheTarget This parameter contains the STContent object to insert
     * before or after.
     * @param TheContent This parameter contains the STContent object to insert.
     * @param Expand This parameter flags if the branches to the inserted object should be
     * expanded in the STContentTree object.
     * @throws Exception
     */
    public void InsertContent(STContent.INSERT TheType,STContent TheTarget,STContent TheContent,boolean Expand) throws Exception {
        STContent TheNextTarget,ThePreviousTarget;
        if(TheContent == this) {
            throw new Exception("Sorry, an object cannot be inserted into itself");
        }
        /** Inserting before the first or after the last is the same as inserting at the start or end. */
        if((TheType == STContent.INSERT.BEFORE) && (TheTarget.ThePreviousSibling == null)) {
            InsertContent(STContent.INSERT.START,null,TheContent,Expand);
        } else if((TheType == STContent.INSERT.AFTER) && (TheTarget.TheNextSibling == null)) {
            InsertContent(STContent.INSERT.END,null,TheContent,Expand);
        } else {
            /** Make sure that the content list is valid before changing it. */
            CheckContents();
            switch(TheType) {
            case START:
                /** Insert the new object at the top of the list. This section contains two cases,
                 * one when the list is empty, and the second when the list in not empty. */
                if(TheFirstContent == null) {
                    /** The list is empty */
                    TheContent.SetParent(this);
                    TheFirstContent = TheContent;
                    TheLastContent = TheContent;
                    NumContent++;
                } else {
                    // SetParent throws if TheContent already has a parent, so an object must be
                    // removed from its old container before it is inserted.
                    TheContent.SetParent(this);
                    TheFirstContent.ThePreviousSibling = TheContent;
                    TheContent.TheNextSibling = TheFirstContent;
                    TheFirstContent = TheContent;
                    NumContent++;
                }
                break;
            case END:
                /** Add the content to the end of the list. This shows up at the end of the
                 * tree. It is also used by the load routines.
                 */
                if(TheFirstContent == null) {
                    /** The list is empty */
                    TheContent.SetParent(this);
                    TheFirstContent = TheContent;
                    TheLastContent = TheContent;
                    NumContent++;
                } else {
                    TheContent.SetParent(this);
                    TheLastContent.TheNextSibling = TheContent;
                    TheContent.ThePreviousSibling = TheLastContent;
                    TheLastContent = TheContent;
                    NumContent++;
                }
                break;
            case BEFORE:
                /** Insert the new object between the target and its previous sibling. */
                if(TheTarget.GetParent() == this) {
                    TheContent.SetParent(this);
                    // For example, in the list A, C, inserting B before C links A to B and B to C.
                    // Both A's next link and C's previous link must be updated, or CheckContents
                    // fails.
                    ThePreviousTarget = TheTarget.ThePreviousSibling;
                    TheContent.ThePreviousSibling = ThePreviousTarget;
                    TheContent.TheNextSibling = TheTarget;
                    TheTarget.ThePreviousSibling = TheContent;
                    ThePreviousTarget.TheNextSibling = TheContent;
                    NumContent++;
                } else {
                    throw new Exception("Sorry, the previous content is not in this object");
                }
                break;
            case AFTER:
                /** Insert the new object between the target and its next sibling. */
                if(TheTarget.GetParent() == this) {
                    TheContent.SetParent(this);
                    // For example, in the list A, C, inserting B after A links A to B and B to C.
                    // TheNextTarget is never null here because of the redirect above.
                    TheNextTarget = TheTarget.TheNextSibling;
                    TheContent.ThePreviousSibling = TheTarget;
                    TheContent.TheNextSibling = TheNextTarget;
                    TheNextTarget.ThePreviousSibling = TheContent;
                    TheTarget.TheNextSibling = TheContent;
                    NumContent++;
                } else {
                    throw new Exception("Sorry, the next content is not in this object");
                }
                break;
            default:
                break;
            }
            /** Now that I am finished inserting the new object into the list, I will call
             * the finish insert method.
             */
            FinishInsert(TheContent,Expand);
        }
    }

    /**
     * Turning this off lets children share names. Both the insert check and the automatic renaming
     * then accept duplicates.
     */
    public final void SetCheckNamesForUniqueness(boolean New) {
        CheckNamesForUniqueness = New;
    }

    /** This function inserts the STContent at the end of the current object.
     * @param TheContent This parameter contains the STContent object to attach
     * at the end of the current object.
     */
    public final void InsertContentAtEnd(STContent TheContent,boolean Expand) throws Exception {
        InsertContent(STContent.INSERT.END,null,TheContent,Expand);
    }

    /**
     * This is the script entry point and inserts without expanding the tree.
     */
    @STScriptingFunction(ReturnName="",Parameters="TheContent")
    public final void InsertContentAtEnd(STContent TheContent) throws Exception {
        InsertContent(STContent.INSERT.END,null,TheContent,false);
    }

    /** This function inserts the STContent at the top of the current object.
     * @param TheContent This parameter contains the STContent object to attach
     * at the top of the current object.
     */
    public final void InsertContentAtStart(STContent TheContent,boolean Expand) throws Exception {
        InsertContent(STContent.INSERT.START,null,TheContent,Expand);
    }

    /**
     * This inserts at the start without expanding the tree.
     */
    public final void InsertContentAtStart(STContent TheContent) throws Exception {
        InsertContent(STContent.INSERT.START,null,TheContent,false);
    }

    /** This function removes the specified STContent from the current content. The
     * object is unlinked from the list and from the tree.
     * @param TheContent This parameter is the STContent object to remove from the current object.
     * @param Deallocate This parameter indicates whether or not you have to free the object.
     * @throws Exception
     */
    @STScriptingFunction(ReturnName="",Parameters="TheContent,Deallocate")
    public void RemoveContent(STContent TheContent,boolean Deallocate) throws Exception {
        STContent ThePrevious,TheNext;
        if(TheContent.GetParent() == this) {
            // The count is taken before unlinking and compared afterwards, so a removal that did
            // not shorten the list by exactly one throws.
            int StartingNumContent = GetNumContent();
            /** The object needs to be unlinked from the list. */
            if(TheFirstContent == TheContent) {
                if(TheContent.TheNextSibling != null) {
                    TheFirstContent = TheContent.TheNextSibling;
                    TheFirstContent.ThePreviousSibling = null;
                    NumContent--;
                } else {
                    TheFirstContent = null;
                    TheLastContent = null;
                    NumContent--;
                }
            } else if(TheLastContent == TheContent) {
                if(TheContent.ThePreviousSibling != null) {
                    TheLastContent = TheContent.ThePreviousSibling;
                    TheLastContent.TheNextSibling = null;
                    NumContent--;
                } else {
                    // A last child with no previous sibling should also be the first child, which
                    // the branch above already handles. Reaching this point means the links
                    // disagree.
                    throw new Exception("Sorry, there is a problem with the content list.");
                }
            } else {
                ThePrevious = TheContent.ThePreviousSibling;
                TheNext = TheContent.TheNextSibling;
                ThePrevious.TheNextSibling = TheNext;
                TheNext.ThePreviousSibling = ThePrevious;
                NumContent--;
            }
            // The sibling links and the parent are cleared before Deallocate. Deallocate refuses
            // an object that still has siblings, and with the parent already null it skips a
            // second removal.
            TheContent.TheNextSibling = null;
            TheContent.ThePreviousSibling = null;
            TheContent.SetParent(null);
            if(Deallocate == true) {
                TheContent.Deallocate();
            }
            // A removed view is closed whether or not it was deallocated.
            if(TheContent instanceof STView) {
                STView TheView = (STView)TheContent;
                TheView.Close();
            }
            SetProjectDirty(true);
            int EndingNumContent = GetNumContent();
            if((StartingNumContent - 1) != EndingNumContent) {
                throw new Exception("There was a problem deleting the content");
            }
            // The removed subtree is detached from the tree display, and the tree is told its
            // visible height changed.
            if(TheTree != null) {
                TheContent.SetTree(null);
                TheTree.VisibleTreeHeightChanged();
            }
            CheckContents();
        } else {
            throw new Exception("Sorry, this content is not in this object");
        }
    }

    /** This function removes all of the content from the current object and then frees
     * the object content.
     * @throws Exception
     */
    public void RemoveAllContent() throws Exception {
        /** Note that the RemoveContent() function disposes of the content.
         */
        while(TheFirstContent != null) {
            // This always removes the current head, so it stays valid while the list shrinks. Each
            // child is freed.
            RemoveContent(TheFirstContent,true);
        }
    }

    /**
     * This repeatedly locks the first child of ClassType and removes it. Children of other classes
     * are kept. A removed child is freed before its lock is released.
     */
    public void RemoveAllContent(Class ClassType) throws Exception {
        /** Note that the RemoveContent() function disposes of the content.
         */
        STContent TheContent = null;
        TheContent = LockFirstContent(-1.0f,true,ClassType,false);
        while(TheContent != null) {
            try {
                RemoveContent(TheContent,true);
            } finally {
                TheContent.Unlock(true);
            }
            TheContent = LockFirstContent(-1.0f,true,ClassType,false);
        }
    }

	/** This function gets the first matching child or descendant of the current node. This
     * function locks the returned object.
	 * @param WaitSeconds This parameter contains the max number of seconds to wait for the
	 * lock to occur.
     * @param RepaintTree This parameter indicates if then tree is to be repainted.
	 * @param ClassType This parameter contains the class type to compare. If this
     * parameter is null, the content objects are all returned.
	 * @param SelectedOnly This parameter flags if the method will check for
     * all content of only that selected.
     * @return The function returns the first matching content from the recursive search.
	 * @throws java.lang.Exception
	 */
	public STContent LockFirstDescendent(float WaitSeconds,boolean RepaintTree,
                                  Class ClassType,boolean SelectedOnly) throws Exception
	{
		STContent TheResult = null;
		STContent TheContent = null;

		// Children are walked depth first in list order. Each child is locked while it is tested
		// and while its own children are searched.
		TheContent = LockFirstContent(WaitSeconds,RepaintTree,null,false);
		while((TheContent != null) && (TheResult == null))
		{
            try {
				if((ClassType == null) || (ClassType.isInstance(TheContent) == true))
				{
					if((SelectedOnly == false) || (TheContent.Selected == true))
					{
						TheResult = TheContent;
					}
				}
                /** Look for children if this one didn't work. */
                if(TheResult == null) {
                    TheResult = TheContent.LockFirstDescendent(WaitSeconds, RepaintTree, ClassType, SelectedOnly);
                }
            } finally {
                // The lock on the matching object is kept and handed to the caller. Every other
                // visited node is released before moving on.
                if(TheContent != TheResult) {
                    TheContent.Unlock(false);
                }
            }
            if(TheResult == null) {
                TheContent = LockNextContent(TheContent,WaitSeconds,RepaintTree,null,false);
            }
		}
		return TheResult;
	}

	/**
	 * The array is sized by the total child count, so with a class filter the unused trailing
	 * entries stay null. With no children, the result is null rather than an empty array.
	 */
	public String[] GetContentNames(Class TheClass) throws Exception {
		String[] Result = null;
		if(GetNumContent() > 0) {
			Result = new String[GetNumContent()];
			STContent Temp = LockFirstContent(-1.0f,false,TheClass,false);
			int Count = 0;
			while(Temp != null) {
				try {
					Result[Count++] = Temp.GetName();
				} finally {
					Temp.Unlock(false);
				}
				Temp = LockNextContent(Temp,-1.0f,false,TheClass,false);
			}
		}
		return Result;
	}
	
	/** This function moves the current object above the previous object.
     * @throws Exception
     */
    public final void MoveUp() throws Exception {
    	// A node without a parent cannot move, and the call does nothing.
    	STContent TempParent = TheParent;
    	if(TempParent != null) {
    		TempParent.MoveUp(this);
    	}
    }

    /** This function moves the current object below the next object.
     * @throws Exception
     */
    public final void MoveDown() throws Exception {
    	STContent TempParent = TheParent;
    	if(TempParent != null) {
	    	TempParent.MoveDown(this);
    	}
    }

    /** This function moves the target object above the previous object.
     * @param TheTarget This parameter contains the STContent to move
     * up in the content list.
     * @throws Exception
     */
    public final void MoveUp(STContent TheTarget) throws Exception {
        // The previous sibling is read before removal, because RemoveContent clears the sibling
        // links.
        STContent ThePrevious = TheTarget.ThePreviousSibling;
        RemoveContent(TheTarget,false);
        if(ThePrevious != null) {
            InsertContent(STContent.INSERT.BEFORE,ThePrevious,TheTarget,false);
        } else {
            // When the target is already first, it is put back at the start.
            InsertContentAtStart(TheTarget,false);
        }
    }

    /** This function moves the target object below the next object.
     * @param TheTarget This parameter contains the STContent to move
     * down in the content list.
     * @throws Exception
     */
    public final void MoveDown(STContent TheTarget) throws Exception {
        // The next sibling is read before removal, because RemoveContent clears the sibling links.
        STContent TheNext = TheTarget.TheNextSibling;
        RemoveContent(TheTarget,false);
        if(TheNext != null) {
            InsertContent(STContent.INSERT.AFTER,TheNext,TheTarget,false);
        } else {
            InsertContentAtStart(TheTarget,false);
        }
    }

	/** This function moves an object above the anchor object.
	 * @param TheAnchor This parameter contains the STContent to anchor
	 * the STContent to move.
	 * @param TheMovie This parameter contains the STContent to move
	 * in the content list.
	 * @throws Exception
	 */
	public void MoveAbove(STContent TheAnchor,STContent TheMovie) throws Exception {
		// TheMovie must be a child of this object. TheAnchor must also be one, unless it ends up
		// first after the removal.
		RemoveContent(TheMovie,false);
		InsertContent(STContent.INSERT.BEFORE,TheAnchor,TheMovie,false);
	}

	/** This function moves an object below the anchor object.
	 * @param TheAnchor This parameter contains the STContent to anchor
	 * the STContent to move.
	 * @param TheMovie This parameter contains the STContent to move
	 * in the content list.
	 * @throws Exception
	 */
	public void MoveBelow(STContent TheAnchor,STContent TheMovie) throws Exception {
		// TheMovie must be a child of this object. TheAnchor must also be one, unless it ends up
		// last after the removal.
		RemoveContent(TheMovie,false);
		InsertContent(STContent.INSERT.AFTER,TheAnchor,TheMovie,false);
	}

	/** This function puts all the contents into the passed in box and
     * sets the selected item if the TheCurrent is not null.
	 * @param TheBox This parameter contains the box to fill with the
     * content for the current object.
	 * @param ClassType This parameter contains the class type to compare.
	 * If this parameter is null, the content objects are all returned.
	 * @param TheCurrent This parameter contains is not null, the method will
     * set this object as the selected item of the box.
	 * @param RemoveAll This parameter flags the box will be cleared before
     * the selection is made.
	 * @throws Exception
	 */
    public void Fill(JList TheBox,Class ClassType,STContent TheCurrent,boolean RemoveAll) throws Exception {
        int Index = 0;
        String [] ChildNames = new String[GetNumContent()];
        if(RemoveAll == true) {
            TheBox.removeAll();
        }
        int NumExistingItems = TheBox.getComponentCount();
        STContent Temp = GetFirstContent(ClassType,false);
        while(Temp != null) {
            ChildNames[Index++] = Temp.GetName();
            Temp = GetNextContent(Temp,ClassType,false);
        }
        // setListData replaces the whole list model, so names from earlier calls are not kept.
        TheBox.setListData(ChildNames);
        if(TheCurrent != null) {
            Index = GetContentIndex(TheCurrent);
            if(Index >= 0) {
                TheBox.setSelectedIndex(Index + NumExistingItems);
            }
        }
    }

    /** This function puts all the content names into the passed in box and
     * sets the selected item if TheCurrent is not null.
     * @param TheBox This parameter contains the combo box to
     * fill with the content.
     * @param ClassType This parameter contains the STContent class type to
     * compare. When this parameter is null, all content classes are
     * returned when in the list.
     * @param TheCurrent This parameter contains the current object to select
     * in the combo box.
     * @param RemoveAll This parameter flags whether or not to remove
     * all of the existing items in the combo box.
     * @throws Exception
     */
    public void Fill(JComboBox TheBox,Class ClassType,STContent TheCurrent,boolean RemoveAll) throws Exception {
        if(RemoveAll == true) {
            TheBox.removeAllItems();
        }
        // New names are appended after any existing items, so the selection is offset. For
        // example, with 2 existing items and a child at index 3, item 5 is selected, clamped to
        // the last item.
        int NumExistingItems = TheBox.getItemCount();
        STContent Temp = LockFirstContent(-1.0f,false,ClassType,false);
        while(Temp != null) {
            try {
                TheBox.addItem(Temp.GetName());
            } finally {
                Temp.Unlock(false);
            }
            Temp = LockNextContent(Temp,-1.0f,false,ClassType,false);
        }
        if(TheCurrent != null) {
            int Index = GetContentIndex(TheCurrent);
            Index += NumExistingItems;
            if(Index < 0) {
                Index = 0;
            }
            if(Index >= TheBox.getItemCount()) {
                Index = TheBox.getItemCount() - 1;
            }
            if(Index >= 0) {
                TheBox.setSelectedIndex(Index);
            }
        }
    }

    /**
     * This adds the child objects themselves rather than their names. The combo box shows their
     * toString text, and the selection is matched with equals.
     */
    public void Fill2(JComboBox TheBox,Class ClassType,STContent TheCurrent,boolean RemoveAll) throws Exception {
        if(RemoveAll == true) {
            TheBox.removeAllItems();
        }
        STContent Temp = LockFirstContent(-1.0f,false,ClassType,false);
        while(Temp != null) {
            try {
                TheBox.addItem(Temp);
            } finally {
                Temp.Unlock(false);
            }
            Temp = LockNextContent(Temp,-1.0f,false,ClassType,false);
        }
        if(TheCurrent != null) {
            TheBox.setSelectedItem(TheCurrent);
        }
    }

    /**
     * The list is created on first use and owned by this object, so this never returns null.
     */
    public STAssociateList GetAssociateList() throws Exception {
        if(TheAssociateList == null) {
            TheAssociateList = new STAssociateList();
            TheAssociateList.SetParent(this);
        }
        return TheAssociateList;
    }

    /**
     * This menu item runs ExportToFile on the owning object.
     */
    public class STMenuItemExportToFile extends JMenuItem {
        public STMenuItemExportToFile() {
            setText("Export To File...");
            addActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception {
                    STContent.this.ExportToFile();
                }
            });
        }
    }

    /** This class creates a new menu item that can open the Settings dialog for the current
     * STContent object.
     */
    public class STMenuItemSettings extends JMenuItem {
        public STMenuItemSettings() {
            setText("Settings...");
            addActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception {
                     STSettingsDialog TheDialog = STContent.this.NewSettingsDialog(null,true,false);
                     TheDialog.setVisible(true);
                 }
             });
        }
    }

    /** This class creates a new menu item that can remove the current STContent
     * object from the tree.
     */
    public class STMenuItemRemove extends JMenuItem {
        public STMenuItemRemove() {
            setText("Remove...");
            addActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception {
                    // The confirmation dialog opens at the click position. Cancelling throws
                    // before anything is removed.
                    Point ThePoint = STSystemUtil.GetScreenLocation(evt);
                    STContent.this.BeingDeleted(ThePoint);
                    if(STContent.this.TheParent == null) {
                        int Temp = 12;
                    } else {
                        /** The operations for the undo and redo stacks need to be surrounded
                         * by start and end objects for each action.
                         */
                        STUndo.PushStart();
                        STUndo.Push(STUndo.OPERATION.INSERT,STContent.this.TheParent,STContent.this,null);
                        // Kept whole (not deallocated) so that the undo can put it back.
                        STContent.this.TheParent.RemoveContent(STContent.this,false);
                        /** Now finish the current undo. */
                        STUndo.PushEnd();
                    }
                }
            });
        }
    }
    
    /** This function creates the popup menu and adds the items for this object.
     * @return The function returns the current popup menu for the STContent object.
     */
    public final STPopupMenu GetPopupMenu() throws Exception {
        STPopupMenu ThePopupMenu = new STPopupMenu();
        AddMenuItems(ThePopupMenu);
        return ThePopupMenu;
    }

    /**
     * This action inserts TheTarget at the top of the owning object and expands it. Views are also
     * made visible and repainted.
     */
    private class MenuItem extends STActionListener {
        private STContent TheTarget = null;
        
        public MenuItem(STContent NewView) {
            TheTarget = NewView;
        }

        @Override
        public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception {
            STContent.this.InsertContentAtStart(TheTarget, true);
            if(TheTarget instanceof STView) {
                STView TheView = (STView)TheTarget;
                TheView.SetVisible(true);
                TheView.Repaint(null);
            }
        }
    }

    /**
     * This item is added only when the object's phase is shown. Its label is the object's menu
     * text followed by the phase postfix.
     */
    public final void AddMenuItem(Container ThePopupMenu,STContent TheContent) throws Exception {
        if(STApp.ShowFeature(TheContent.GetPhase()) == true) {
            String Label = TheContent.GetMenuItemText();
            Label = Label + TheContent.GetPhase().GetPostfix();
            STSystemUtil.AddMenuItem(ThePopupMenu, "", Label, new MenuItem(TheContent));
        }
    }

    /**
     * This offers each transform whose phase is shown, whose type matches (null matches any type),
     * and whose first input accepts this object. The menu is sorted afterwards, so the order of
     * additions does not matter.
     */
    public final void AddTransformItems(Container TheMenu,STContent TheTarget,STContent TheHost,STTransform.TYPE TheType) throws Exception {
        STClassObject Temp = STClassObject.GetClassObjects(STTransform.class);
        for(int i = 0,Count = Temp.GetNumObjects();i < Count;i++) {
            STTransform TheProcess = (STTransform)Temp.GetObject(i);
            if(STApp.ShowFeature(TheProcess.GetPhase()) == true) {
                if((TheType == null) || (TheType == TheProcess.GetTransformType())) {
                    if(TheProcess.GetMaxInputs() > 0) {
                        boolean ClassesMatch = TheProcess.CheckInputClass(0,this);
                        if(ClassesMatch == true) {
                            TheProcess.AddMenuItems(TheMenu,TheTarget,TheHost);
                        }
                    }
                }
            }
        }
        STGUIUtil.SortMenu(TheMenu);
    }

    /** This function adds the menu items to the popup menu. Any derivative
     * can override this function to add the appropriate menu items.
     * @param ThePopupMenu This parameter is the menu that the items will be
     * added to.
     * @throws Exception
     */
    @STExtensionFunction(ReturnName="",Parameters="ThePopupMenu",Default="Delete and Extensions")
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {
        // The remove item always comes first, and script extensions follow it.
        ThePopupMenu.add(new STMenuItemRemove());
        AddMenuExtensions(ThePopupMenu);
    }

    public final void AddMenuExtensions(Container TheMenu) throws Exception {
        /** The extension scripts get the value GetTreePath. This value can be
         * used to recover the appropriate object.
         */
        String [][] TheProperties = new String[1][2];
        TheProperties[0][0] = "TheTreePath";
        TheProperties[0][1] = GetTreePath();
        /** The scripts go into the folder inside the MenuItems folder under the
         * objects class name. Sub menus use a folder under the class name.
         */
        String TheExtensionPath = STApp.GetExtensionPath();
        TheExtensionPath = TheExtensionPath + "MenuItems/" + GetShortClassName() + "/";
        /** The menu name is used as a folder name with spaces changed to underscores and
         * periods removed.
         */
        String TheMenuName = TheMenu.getName();
        if(TheMenuName != null) {
            // For example, a menu named "Export As..." reads scripts from
            // MenuItems/<ShortClassName>/Export_As/ under the extension path.
            TheMenuName = TheMenuName.replace(" ", "_");
            TheMenuName = TheMenuName.replace(".", "");
            TheExtensionPath = TheExtensionPath + TheMenuName + "/";
        }
        File TheFolder = new File(TheExtensionPath);
        // The current menu is recorded before the scripts run, so a script can fetch it with
        // GetCurrentMenu.
        TheCurrentMenu = TheMenu;
        if(TheFolder.exists() == true) {
            boolean FoundOne = false;
            File [] TheFiles = TheFolder.listFiles();
            // Only files ending in .js, in any letter case, are run. The listing order from
            // File.listFiles is not guaranteed, so script order is not fixed.
            for(int i = 0;i < TheFiles.length;i++) {
                String TheFilePath = TheFiles[i].getAbsolutePath();
                if(TheFiles[i].isFile() == true) {
                    String Extension = STFileUtil.GetFileExtension(TheFilePath);
                    if(Extension.equalsIgnoreCase("js") == true) {
                        // A single separator goes before the first script, and only if at least
                        // one exists.
                        if(FoundOne == false) {
                            if(TheMenu instanceof JPopupMenu) {
                                JPopupMenu ThePopupMenu = (JPopupMenu)TheMenu;
                                ThePopupMenu.addSeparator();
                            } else if(TheMenu instanceof JMenu) {
                                JMenu ThePopupMenu = (JMenu)TheMenu;
                                ThePopupMenu.addSeparator();
                            }
                            FoundOne = true;
                        }
                        STRhinoScript.RunScriptFromFile(TheFilePath,TheProperties,true,null);
                    }
                }
            }
        }
    }

    public Container GetCurrentMenu() {
        return TheCurrentMenu;
    }

    /** This function returns true when the object can be dragged. By default all content
     * can be dragged.
     */
    public boolean CanDrag() {
        return true;
    }

    // <editor-fold defaultstate="collapsed" desc="STContent Import Code">

    /** This function adds any additional data flavors for the object. By default no
     * flavors are added and the passed index is returned.
     */
    public int GetAdditionalDataFlavors(DataFlavor[] DataFlavor,int FlavorIndex) {
        // This returns the next free slot in DataFlavor. Overrides that add flavors must return
        // the index past their last entry.
        return FlavorIndex;
    }

    /**
     * Flavors are tried in priority order: an STBase class, then a file list, then a string or an
     * image. With an empty array, the transfer is asked for an image first, then a string.
     */
    public DataFlavor GetFavoriteFlavor(DataFlavor [] TheFlavors,Transferable TheTransfer) throws Exception {
        DataFlavor Result = null;
        try {
            /** When no flavors are passed, check the transfer for images and then strings.
             */
            if(TheFlavors.length == 0) {
                if(TheTransfer.isDataFlavorSupported(DataFlavor.imageFlavor) == true) {
                    Result = DataFlavor.imageFlavor;
                } else if(TheTransfer.isDataFlavorSupported(DataFlavor.stringFlavor) == true) {
                    Result = DataFlavor.stringFlavor;
                }
            } else {
                for(int i = 0;(i < TheFlavors.length) && (Result == null);i++) {
                    Class TheClass = TheFlavors[i].getRepresentationClass();
                    if(STBase.class.isAssignableFrom(TheClass) == true) {
                        Result = TheFlavors[i];
                    }
                }
                if(Result == null) {
                    for(int i = 0;(i < TheFlavors.length) && (Result == null);i++) {
                        if(TheFlavors[i].isFlavorJavaFileListType() == true) {
                            List<File> TheFileList = (List<File>)TheTransfer.getTransferData(DataFlavor.javaFileListFlavor);
                            Result = DataFlavor.javaFileListFlavor;
                        }
                    }
                }
                if(Result == null) {
                    for(int i = 0;(i < TheFlavors.length) && (Result == null);i++) {
                        Class TheClass = TheFlavors[i].getRepresentationClass();
                        if(TheClass == String.class) {
                            Result = DataFlavor.stringFlavor;
                        } else if(TheClass == java.awt.Image.class) {
                            Result = DataFlavor.imageFlavor;
                        }
                    }
                }
            }
            return Result;
        } catch(Exception e) {
            throw e;
        }
    }

    public Class [] GetClasses(DataFlavor FavoriteFlavor,Transferable TheTransfer) throws Exception {
        Class[] Result = null;
        // There is room for at most 1000 classes. For a file list, only the first file decides the
        // classes, through the loading handler's output classes.
        Class [] TheClasses = new Class[1000];
        int NumClasses = 0;
        if(FavoriteFlavor != null) {
            if(FavoriteFlavor == DataFlavor.imageFlavor) {
                TheClasses[NumClasses++] = STRaster.class;
            } else if(FavoriteFlavor == DataFlavor.stringFlavor) {
                TheClasses[NumClasses++] = String.class;
            } else if(FavoriteFlavor == DataFlavor.javaFileListFlavor) {
                try {
                    List<File> TheFileList = (List<File>)TheTransfer.getTransferData(DataFlavor.javaFileListFlavor);
                    File TheFile = TheFileList.get(0);
                    String TheFilePath = TheFile.getPath();
                    STFileHandler TheFileHandler = STFileManager.GetFileHandler(STIO.MODE.LOAD,TheFilePath,null);
                    if(TheFileHandler != null) {
                        Class [] Temp = TheFileHandler.GetOutputClasses(0);
                        for(int j = 0;j < Temp.length;j++) {
                            TheClasses[NumClasses++] = Temp[j];
                        }
                    }
                } catch(Exception e) {
                    throw e;
                }
            } else {
                Class TheClass = FavoriteFlavor.getRepresentationClass();
                if(STBase.class.isAssignableFrom(TheClass) == true) {
                    TheClasses[NumClasses++] = TheClass;
                }
            }
            if(NumClasses > 0) {
                Result = new Class[NumClasses];
                for(int i = 0;i < NumClasses;i++) {
                    Result[i] = TheClasses[i];
                }
            }
            // The conversion targets are appended after the direct classes.
            Result = AddConversions(Result);
        }
        return Result;
    }

    /**
     * The original classes are kept first, followed by the types they can become. For example,
     * [STRaster] becomes [STRaster, STItemRaster, STLayerRaster] and [String] becomes [String,
     * STItemBox].
     */
    public Class [] AddConversions(Class [] TheInitialClasses) {
        Class [] Result = null;
        Class [] TheClasses = new Class[1000];
        int NumClasses = 0;
        int InitialNumClasses = TheInitialClasses.length;
        for(int i = 0;i < InitialNumClasses;i++) {
            TheClasses[NumClasses++] = TheInitialClasses[i];
        }
        /** Add the objects that the dropped classes can be converted to. */
        for(int i = 0;i < InitialNumClasses;i++) {
            if(TheClasses[i] == STRaster.class) {
                TheClasses[NumClasses++] = STItemRaster.class;
                TheClasses[NumClasses++] = STLayerRaster.class;
            } else if(TheClasses[i] == String.class) {
                TheClasses[NumClasses++] = STItemBox.class;
            } else if(TheClasses[i] == STScene.class) {
                TheClasses[NumClasses++] = STItemScene.class;
            }
        }
        if(NumClasses > 0) {
            Result = new Class[NumClasses];
            for(int i = 0;i < NumClasses;i++) {
                Result[i] = TheClasses[i];
            }
        }
        return Result;
    }

    /**
     * This returns the first class this object accepts, in array order. Direct classes therefore
     * beat conversions.
     */
    public Class GetFavoriteClass(Class [] Classes) {
        Class Result = null;
        for(int i = 0;(i < Classes.length) && (Result == null);i++) {
            if(AllowContent(Classes[i]) == true) {
                Result = Classes[i];
            }
        }
        return Result;
    }

    /** This function returns true if the dragged item can be loaded into the current
     * object.
     */
    public boolean CanImport(DataFlavor [] TheFlavors,Transferable TheTransfer,boolean CheckParent) throws Exception {
        boolean Result = false;
        /** The first step is to get the favorite flavor, and the second step is to make sure that
         * the class is allowed in this object.
         */
        DataFlavor TheFlavor = GetFavoriteFlavor(TheFlavors,TheTransfer);
        if(TheFlavor != null) {
            Class Temp = TheFlavor.getRepresentationClass();
            // An object is never accepted onto itself. A dragged STContent must pass both the
            // container check and the content check.
            if(STContent.class.isAssignableFrom(Temp) == true) {
                Object TheDropObject = TheTransfer.getTransferData(TheFlavor);
                if(TheDropObject != this) {
                    STContent TheDropContent = null;
                    if(TheDropObject instanceof STContent) {
                        TheDropContent = (STContent)TheDropObject;
                    }
                    Class [] TheClasses = GetClasses(TheFlavor,TheTransfer);
                    Class TheClass = GetFavoriteClass(TheClasses);
                    if(TheClass != null) {
                        if(TheDropContent != null) {
                            if((AllowContent(TheDropContent.getClass()) == true) && (TheDropContent.AllowContainer(this.getClass()) == true)) {
                                Result = true;
                            }
                        } else {
                            if(AllowContent(TheClass) == true) {
                                Result = true;
                            }
                        }
                    }
                }
            } else if(TheFlavor.isFlavorJavaFileListType() == true) {
                Result = true;
            }
        }
        return Result;
    }

    /**
     * The STContent flavor is read only to reject a drop onto the object itself. The object that
     * is dropped comes from the favourite flavor.
     */
    public boolean ImportData(DataFlavor [] TheFlavors,Transferable TheTransfer,Point ThePoint,int DropAction,STView TheView) throws Exception {
        boolean Result = false;
        boolean TransferIsSTContent = STTransferableData.TransferHasSTContent(TheTransfer);
        if(TransferIsSTContent == true) {
            DataFlavor FavoriteFlavor = GetFavoriteFlavor(TheFlavors, TheTransfer);
            DataFlavor BaseFlavor = new DataFlavor(STContent.class,STContent.class.getSimpleName());
            Object TheObject = TheTransfer.getTransferData(BaseFlavor);
            if(TheObject != this) {
                Class [] TheClasses = GetClasses(FavoriteFlavor,TheTransfer);
                Class TheClass = GetFavoriteClass(TheClasses);
                if(TheClass == null) {
                    throw new Exception("Sorry, this object cannot import the selected item");
                } else if(STBase.class.isAssignableFrom(TheClass) == true) {
                    TheObject = TheTransfer.getTransferData(FavoriteFlavor);
                    Drop(TheObject,ThePoint,TheView,DropAction);
                    Result = true;
                }
            }
        }
        return Result;
    }

    /**
     * The paste is imported as a move, so an object that still has a parent is taken from it
     * rather than copied.
     */
    public boolean Paste() throws Exception {
        boolean Result = false;
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable TheTransfer = clipboard.getContents(null);
        Result = CanImport(TheTransfer.getTransferDataFlavors(),TheTransfer,true);
        if(Result == true) {
            Result = ImportData(TheTransfer.getTransferDataFlavors(),TheTransfer,null,DnDConstants.ACTION_MOVE,null);
        }
        return Result;
    }

    /** This function adds the dropped object to the current object when it is allowed. A copy
     * is inserted when the drop action is a copy; otherwise the object is moved.
     */
    public boolean Drop(Object TheObject,Point ThePoint,STView TheView,int DropAction) throws Exception {
        boolean Used = false;
        if(TheObject instanceof STContent) {
            STContent TheContent = (STContent)TheObject;
            if((AllowContent(TheContent.getClass()) == true) && (TheContent.AllowContainer(getClass()) == true)) {
                // Dropping an object into its current parent does nothing and returns false.
                if(GetContentIndex(TheContent) == -1) {
                    if(TheContent.GetParent() != null) {
                        // A copy leaves the source in place and inserts a clone. A move unlinks
                        // the original without freeing it before inserting it at the end.
                        if(DropAction == DnDConstants.ACTION_COPY) {
                            TheContent = (STContent)TheContent.clone();
                        } else {
                            TheContent.TheParent.RemoveContent(TheContent,false);
                        }
                    }
                    InsertContentAtEnd(TheContent,true);
                    Used = true;
                }
            }
        }
        return Used;
    }

    // </editor-fold>

    /** This function opens the content dialog for the current object.
     * @param TheDialog This parameter contains the dialog to open.
     */
    public final void OpenContentDialog(STBaseDialog TheDialog,String NewName) {
        TheDialog.setTitle(NewName + " Settings");
        TheDialog.SetObject(this);
        TheDialog.setVisible(true);
    }

    /** This function opens the dialog for a process.
     * @param TheProcess This parameter contains the process to show the dialog for.
     * @param TheTarget This parameter contains the object selected, if any.
     * @param TheHost This parameter contains the host for the inputs and outputs of the process.
     * @param NewName This parameter contains the name of the new item.
     * @param OKRunsProcess This parameter flags whether the OK button
     * executes the process (true).
     * @throws Exception
     */
    public static void OpenProcessDialog(STProcess TheProcess,STContent TheTarget,STContent TheHost,String NewName,boolean OKRunsProcess) throws Exception {
        // The dialog is not modal, and the process's first output takes NewName.
        STSettingsDialog TheDialog = new STSettingsDialog(null,false,TheProcess,null,OKRunsProcess);
        TheDialog.setTitle(TheProcess.GetName() + " Settings");
        /** When a target is passed, it becomes the first input. */
        if(TheTarget != null) {
            TheDialog.SetInput(0,TheTarget);
        }
        int NumInputs = TheProcess.GetMaxInputs();
        int FirstInput = 0;
        for(int i = FirstInput;i < NumInputs;i++) {
            TheDialog.SetInputHost(i,TheHost);
        }
        /** Set the host for all of the outputs. */
        int NumOutputs = TheProcess.GetMaxOutputs();
        for(int i = 0;i < NumOutputs;i++) {
            TheDialog.SetOutputHost(i,TheHost,null);
        }
        /** The first output gets the new name. */
        TheDialog.SetOutputHost(0,TheHost,NewName);
        /** Add any panels that the process might have added. */
        TheProcess.AddSettingsPanels(TheDialog,OKRunsProcess);
        /** Resize the dialog for the appropriate number of tabs. */
        TheDialog.UpdateBounds();
        TheDialog.setVisible(true);
    }

    /** This function returns an STSettingsDialog dialog that will edit the current content object.
     * @param TheHost This parameter contains the object to be used as the host when adding it to
     * the tree.
     * @param Modal This parameter sets the modal mode of the dialog
     * @param OKRunsProcess This parameter flags whether the OK button
     * executes the process (true).
     * @return The function returns a dialog for the current object.
     */
    public final STSettingsDialog NewSettingsDialog(STContent TheHost,boolean Modal,boolean OKRunsProcess) throws Exception {
        // The dialog's panels come from AddSettingsPanels, so subclasses add their own tabs there.
        STSettingsDialog TheDialog = new STSettingsDialog(null,Modal,this,TheHost,OKRunsProcess);
        TheDialog.setTitle(GetName() + " Settings");
        AddSettingsPanels(TheDialog,OKRunsProcess);
        return TheDialog;
    }

    /** This function sets the editing flag to control whether the user can delete or cut and
     * paste the object.
     * @param New This parameter contains the new value with which to set the Editing flag.
     */
    public final void SetEditing(boolean New) {
        Editing = New;
    }

    /** This function returns true when the user can mess with the object in the user interface.
     * @return This parameter indicates if the object is available for manipulating
     */
    public final boolean GetEditing() {
        return Editing;
    }

    /** This function returns the icon for the current object. By default, this function returns
     * null, and no icon is drawn. */
    @STExtensionFunction(ReturnName="Image",Parameters="HeightInPixels",Default="null")
    public Image GetTreeIcon(int HeightInPixels) throws Exception {
        return null;
    }

    /**
     * The base class adds only the Content tab, which edits the name and shows the counts.
     */
    @STExtensionFunction(ReturnName="",Parameters="TheDialog",Default="null")
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        TheDialog.AddTabPanel("Content", new STContentPanel());
    }
    
    /**
     * The OKRunsProcess flag is ignored here. Overrides that need it must replace this overload.
     */
    public void AddSettingsPanels(STSettingsDialog TheDialog,boolean OKRunsProcess) throws Exception {
        AddSettingsPanels(TheDialog);
    }
}
