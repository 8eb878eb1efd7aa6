/*
 * Container of STCoverType items that accepts only STCoverType content and offers popup menu
 * actions to create, manage, import, or load default cover types from a CSV file. It caches an
 * array indexed by each cover type's ID, which is built lazily by GetCoverTypesByIDArray. The
 * InsertContent and RemoveContent overrides clear that cache, so it is rebuilt on the next call.
 * Write uses the array to emit the cover types as a JSON array in ascending ID order.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Symbol.STSymbolContainer;
import com.ZalviVik.Symbol.STSymbologyManager;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class STCoverTypes extends STSymbolContainer {

    /**
     * Slot i holds the cover type whose GetID is i, and IDs with no cover type leave null slots. A
     * null array means the cache must be rebuilt.
     */
    private STCoverType[] CoverTypesByIDArray = null;

    /**
     * A new, blank cover type goes at the start of the container rather than the end.
     */
    private void New() throws Exception {
        STCoverType TheMark = new STCoverType();
        InsertContentAtStart((STContent) TheMark, true);
    }

    /**
     * Loads cover types from a CSV file in the user settings folder "CoverTypes", skipping the
     * header line. Columns 1 to 10 are indexed without a length check. String.split drops trailing
     * empty strings, so a line with fewer than 11 fields, including blank trailing ones, throws
     * ArrayIndexOutOfBoundsException.
     */
    private void SetupDefaultCoverTypes() throws Exception {
        String TheFilePath = STApp.GetUserSettingPath("CoverTypes");
        TheFilePath = TheFilePath + "/" + "CoverTypesFromDingman Table6_4 page 279.csv";
        String[] TheLines = STFileText.LoadLines(TheFilePath, -1, STFileText.CHARSET.ASCII);
        // Assume 1st line is header.
        STCoverType[] TheCoverTypes = new STCoverType[TheLines.length - 1];
        int NumValid = 0;
        for (int i = 0; i < TheLines.length - 1; i++) {
            String TheLine = TheLines[i + 1];
            String[] Tokens = TheLine.split(",");
            // Each numeric field stays NaN when its column is blank.
            double Zveg = Float.NaN;
            double BottomOfCanopy = Float.NaN;
            double Z0 = Float.NaN;
            double Zd = Float.NaN;
            double R_leaf = Float.NaN;
            double CLeafMax = Float.NaN;
            double LAIMin = Float.NaN;
            double LAIMax = Float.NaN;
            double SAI = Float.NaN;
            double a = Float.NaN;
            double ManningN = Float.NaN;
            int NLCDCode = -1;
            String NLCDName = "";
            String DingmanName = Tokens[0];
            // Values are parsed as float and widened to double, so they keep only float precision;
            // for example, "0.1" is stored as 0.10000000149011612.
            if (!Tokens[1].equals("")) {
                Zveg = Float.parseFloat(Tokens[1]);
            }
            if (!Tokens[2].equals("")) {
                BottomOfCanopy = Float.parseFloat(Tokens[2]);
            }
            if (!Tokens[3].equals("")) {
                Z0 = Float.parseFloat(Tokens[3]);
            }
            if (!Tokens[4].equals("")) {
                Zd = Float.parseFloat(Tokens[4]);
            }
            if (!Tokens[5].equals("")) {
                R_leaf = Float.parseFloat(Tokens[5]);
            }
            if (!Tokens[6].equals("")) {
                CLeafMax = Float.parseFloat(Tokens[6]);
            }
            if (!Tokens[7].equals("")) {
                LAIMin = Float.parseFloat(Tokens[7]);
            }
            if (!Tokens[8].equals("")) {
                LAIMax = Float.parseFloat(Tokens[8]);
            }
            if (!Tokens[9].equals("")) {
                SAI = Float.parseFloat(Tokens[9]);
            }
            if (!Tokens[10].equals("")) {
                a = Float.parseFloat(Tokens[10]);
            }
            // Columns 11 to 13 (Manning N, NLCD code and NLCD name) are optional and read only
            // when the line has enough fields.
            if (Tokens.length >= 12) {
                if (!Tokens[11].equals("")) {
                    ManningN = Float.parseFloat(Tokens[11]);
                }
            }
            if (Tokens.length >= 13) {
                if (!Tokens[12].equals("")) {
                    NLCDCode = Integer.parseInt(Tokens[12]);
                }
            }
            if (Tokens.length >= 14) {
                NLCDName = Tokens[13];
            }
            TheCoverTypes[i] = new STCoverType(NLCDCode, NLCDName, LAIMax, SAI, CLeafMax, a, Zveg, Z0, Zd, ManningN);
            // Only rows with an NLCD code in column 12 are added, each at the end. Rows with a
            // blank or missing code create a cover type that is never inserted.
            if (NLCDCode != -1) {
                this.InsertContentAtEnd((STContent) TheCoverTypes[i]);
            }
        }
    }

    /**
     * Adds four popup entries. Only the Import action catches its exception and reports it through
     * STReport.Error. Errors from the other actions propagate out of ActionPerformed.
     */
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "New Cover Type...", new STActionListener() {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
                New();
            }
        });
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Manage...", new STActionListener() {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
                // Opens the symbology manager restricted to the STCoverType class.
                STSymbologyManager TheDialog = new STSymbologyManager(null, true);
                TheDialog.SetClass(STCoverType.class);
                TheDialog.setVisible(true);
            }
        });
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Import...", new STActionListener() {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
                try {
                    Import(new STCoverType());
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        });
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Add Defailts...", new STActionListener() {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
                SetupDefaultCoverTypes();
            }
        });
    }

    /**
     * isAssignableFrom admits STCoverType and any subclass of it and rejects every other class.
     */
    @Override
    public boolean AllowContent(Class TheContent) {
        boolean Allow = false;
        if (STCoverType.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }
        return Allow;
    }

    /**
     * The cache is cleared after the super call, so the next ID lookup rebuilds it with the new
     * content.
     */
    @Override
    public void InsertContent(STContent.INSERT TheType, STContent TheTarget, STContent TheContent, boolean Expand) throws Exception {
        super.InsertContent(TheType, TheTarget, TheContent, Expand);
        CoverTypesByIDArray = null;
    }

    /**
     * Cleared for the same reason as on insert, so a removed cover type does not stay reachable by
     * its ID.
     */
    @Override
    public void RemoveContent(STContent TheContent, boolean Deallocate) throws Exception {
        super.RemoveContent(TheContent, Deallocate);
        CoverTypesByIDArray = null;
    }

    @Override
    public String GetStandardFolderName() {
        return "CoverTypes";
    }

    @Override
    public Class GetContentClass() {
        return STCoverType.class;
    }

    @Override
    public STContent GetNewContent() throws Exception {
        return new STCoverType();
    }

    @Override
    public ListCellRenderer GetListCellRenderer(JList TheBox) throws Exception {
        // The manager lists the cover types by name.
        return new DefaultListCellRenderer();
    }

    /**
     * Uses the same name as GetStandardFolderName.
     */
    public STCoverTypes() throws Exception {
        SetName("CoverTypes");
    }

    /**
     * Forces GetCoverTypesByIDArray to rebuild on its next call.
     */
    protected void ResetCoverTypeByIDArray() {
        CoverTypesByIDArray = null;
    }

    /**
     * Collects all cover types, finds the largest ID, and sizes the array to that ID plus 1. For
     * example, IDs 2 and 5 give a length of 6 with null slots at 0, 1, 3 and 4. With no content
     * the array has length 0. With duplicate IDs the later item wins, and a negative ID throws
     * ArrayIndexOutOfBoundsException.
     */
    public STCoverType[] GetCoverTypesByIDArray() throws Exception {
        if (CoverTypesByIDArray == null) {
            int NumContent = GetNumContent();
            STCoverType[] TempCoverTypes = new STCoverType[NumContent];
            STCoverType Temp = (STCoverType) LockFirstContent(-1, false, STCoverType.class, false);
            int Index = 0;
            while (Temp != null) {
                try {
                    TempCoverTypes[Index++] = Temp;
                } finally {
                    // Each item is unlocked in finally as soon as it is stored, so its lock is
                    // released even if the store throws. The stored reference is used after the
                    // unlock.
                    Temp.Unlock(false);
                }
                // The walk advances from the item just stored.
                Temp = (STCoverType) LockNextContent(Temp, -1, false, STCoverType.class, false);
            }
            // Find the largest ID
            int MaxID = -1;
            for (int i = 0; i < NumContent; i++) {
                if (TempCoverTypes[i].GetID() > MaxID) {
                    MaxID = TempCoverTypes[i].GetID();
                }
            }
            // Size the array
            CoverTypesByIDArray = new STCoverType[MaxID + 1];
            // Store the cover types in the array
            for (int i = 0; i < NumContent; i++) {
                CoverTypesByIDArray[TempCoverTypes[i].GetID()] = TempCoverTypes[i];
            }

        }
        return CoverTypesByIDArray;
    }

    /**
     * Builds the cache first if needed, then writes one JSON object per non-null slot. The output
     * is in ascending ID order, and unused IDs produce no entry.
     */
    public void Write(STJSONWriter TheWriter) throws Exception {
        GetCoverTypesByIDArray();
        TheWriter.OpenArray();
        for (int i = 0; i < CoverTypesByIDArray.length; i++) {
            if (CoverTypesByIDArray[i] != null) {
                TheWriter.OpenObject();
                CoverTypesByIDArray[i].WriteProperties(TheWriter);
                TheWriter.CloseObject();
            }
        }
        TheWriter.CloseArray();
    }
}
