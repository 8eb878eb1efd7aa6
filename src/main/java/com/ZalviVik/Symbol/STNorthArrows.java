/*
 * Holds STNorthArrow symbols and adds popup menu actions to create, manage and import them. The
 * content-class, factory and folder-name methods all point at STNorthArrow, and AllowContent
 * accepts it and its subclasses.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class STNorthArrows extends STSymbolContainer {
    /**
     * Inserts a fresh STNorthArrow at the front of the contents.
     */
    private void New() throws Exception {
        STNorthArrow TheMark = new STNorthArrow();
        InsertContentAtStart(TheMark, true);
    }

    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {
        // Each action catches its exception and reports it through STReport, since actionPerformed
        // cannot throw checked exceptions.
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "New North Arrow...", new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    New();
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        });
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Manage...", new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    // The manager dialog is limited to the STNorthArrow class.
                    STSymbologyManager TheDialog = new STSymbologyManager(null, true);
                    TheDialog.SetClass(STNorthArrow.class);
                    TheDialog.setVisible(true);
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        });
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Import...", new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    // Import is handed a fresh STNorthArrow.
                    Import(new STNorthArrow());
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        });
    }

    @Override
    public boolean AllowContent(Class TheContent) {
        boolean Allow = false;
        // isAssignableFrom admits STNorthArrow and any subclass, and refuses every other class.
        if (STNorthArrow.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }
        return Allow;
    }

    public String GetStandardFolderName() {
        return "NorthArrows";
    }

    public Class GetContentClass() {
        return STNorthArrow.class;
    }

    public STContent GetNewContent() throws Exception {
        return new STNorthArrow();
    }

    public ListCellRenderer GetListCellRenderer(JList TheBox) throws Exception {
        // The manager lists the north arrows by name.
        return new DefaultListCellRenderer();
    }

    public STNorthArrows() throws Exception {
        super();
        SetName("North Arrows");
    }
}
