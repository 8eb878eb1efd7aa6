/*
 * Every popup command runs in its own try block, so a failure is passed to STReport instead of
 * leaving the action listener. AllowContent, GetContentClass and GetNewContent all name
 * STColorRamp, so a change of content type has to be made in all three. The two
 * GetListCellRenderer overloads each build a fresh STColorRampListCellRenderer sized to the combo
 * box or list it will draw in. That preferred width becomes the number of palette entries the
 * renderer requests from each ramp, so wider boxes get finer ramps.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Symbol.STSymbolContainer;
import com.ZalviVik.Symbol.STSymbologyManager;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * The project's set of color ramps: a container that accepts only STColorRamp content, with
 * popup commands to create, manage and import ramps. The standard ramps are kept in the user
 * settings folder "ColorRamps".
 */
public class STColorRamps extends STSymbolContainer {
    /**
     * Creates a ramp with the STColorRamp defaults and places it first in the container.
     */
    private void New() throws Exception {
        STColorRamp TheColorRamp = new STColorRamp();
        // New ramps go at the start of the list.
        InsertContentAtStart(TheColorRamp, true);
    }

    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {
        // actionPerformed cannot throw checked exceptions, so each listener catches and reports
        // its own errors.
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "New Color Ramp...", new ActionListener() {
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
                    STSymbologyManager TheDialog = new STSymbologyManager(null, true);
                    // SetClass is called before setVisible so the dialog opens already limited to
                    // color ramps.
                    TheDialog.SetClass(STColorRamp.class);
                    TheDialog.setVisible(true);
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        });
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Import...", new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    // Import is given a new, empty STColorRamp rather than an existing one.
                    Import(new STColorRamp());
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        });
    }

    @Override
    public boolean AllowContent(Class TheContent) {
        boolean Allow = false;
        // isAssignableFrom also accepts subclasses of STColorRamp.
        if (STColorRamp.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }
        return Allow;
    }

    @Override
    public String GetStandardFolderName() {
        return "ColorRamps";
    }

    @Override
    public Class GetContentClass() {
        return STColorRamp.class;
    }

    @Override
    public STContent GetNewContent() throws Exception {
        return new STColorRamp();
    }

    @Override
    public ListCellRenderer GetListCellRenderer(JComboBox TheBox) throws Exception {
        STColorRampListCellRenderer TheRenderer = new STColorRampListCellRenderer();
        Rectangle TheBounds = TheBox.getBounds();
        // Room is left for the arrow button of the combo box
        TheRenderer.setPreferredSize(new Dimension(Math.max(TheBounds.width - 20, 60), 20));
        return TheRenderer;
    }

    @Override
    public ListCellRenderer GetListCellRenderer(JList TheBox) throws Exception {
        STColorRampListCellRenderer TheRenderer = new STColorRampListCellRenderer();
        Rectangle TheBounds = TheBox.getBounds();
        // Lists use their full width with the same 60-pixel floor; every cell is 20 pixels high in
        // both overloads.
        TheRenderer.setPreferredSize(new Dimension(Math.max(TheBounds.width, 60), 20));
        return TheRenderer;
    }

    /**
     * Sets the display name shown for the container.
     */
    public STColorRamps() throws Exception {
        super();
        SetName("Color Ramps");
    }
}
