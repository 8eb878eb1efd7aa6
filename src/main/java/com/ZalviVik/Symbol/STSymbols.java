package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 
 * The class is used to manage collections of STSymbol content objects.
 * 
 */

public class STSymbols extends STSymbolContainer {

    /**
     * The type selects the folder name, the new-symbol kind and the manager filter; it defaults to
     * MARK.
     */
    private STSymbol.TYPE Type = STSymbol.TYPE.MARK;

    /**
     * These are folder names to use in the standard package for the various type of
     * symbols.
     */
    private static final String[] FolderNames = new String[] {
            "SymbolsForFilling",
            "SymbolsForMarks",
            "SymbolsForLines",
            "NorthArrows",
            "SymbolsForEndings",
            "SymbolsForNetworks" };

    /**
     * This render class is used to display the symbols in combo boxes and lists for
     * selection.
     * 
     * 
     */
    static class STSymbolListCellRenderer extends JLabel implements ListCellRenderer {

        public STSymbolListCellRenderer() {
            // Without opacity the selection background set below would not paint.
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            try {
                if (value instanceof STSymbol) {
                    STSymbol TheSymbol = (STSymbol) value;
                    // Symbols that have no icon still show their name, as text only.
                    Image TheIcon = TheSymbol.GetTreeIcon(STContent.TREE_ICON_WIDTH);
                    if (TheIcon != null)
                        setIcon(new ImageIcon(TheIcon));
                    setText(TheSymbol.GetName());
                } else {
                    setIcon(null);
                    // A null value keeps the previous text, since the renderer object is reused
                    // for every cell.
                    if (value != null)
                        setText(value.toString());
                }
                setFont(list.getFont());
            } catch (Exception e) {
                STReport.Error(e);
            }
            return this;
        }
    }

    /**
     * The method implements methods to create new symbols of the
     * proper type...
     */
    private void NewSymbol(STSymbol.TYPE Type) throws Exception {
        STSymbol TheMark = null;
        // Switch on the type
        switch (Type) {
            // A stack is not inserted here; it is created through its settings dialog instead.
            case STACK:
                TheMark = new STSymbolStack();
                JDialog TheDialog = TheMark.NewSettingsDialog(this, true, false);
                TheDialog.setVisible(true);
                break;
            default:
                TheMark = STSymbol.NewSymbol(Type);
                // A new symbol gets a view child, which is made visible so the symbol can be seen.
                InsertContentAtStart(TheMark, true);
                TheMark.SetSelected(true);
                STView TheView = new STView();
                TheMark.InsertContentAtStart(TheView, true);
                TheView.SetVisible(true);
                break;
        }
    }

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STSymbols");
        TheWriter.Write("Type", Type);
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        // Read properties as usual
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STSymbols");
        if (MyNode != null) {
            // When the node is missing or has no type, the current type is kept.
            Type = (STSymbol.TYPE) MyNode.Get("Type", Type);
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        // Add the type of this class if it is not the default
        if (Type != STSymbol.TYPE.MARK)
            TheSettings.Add(STSymbols.class, "Type", Type.name());
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        // Extract properties of this class
        Type = STSymbol.TYPE.valueOf(TheSettings.Get(STSymbols.class, "Type", Type.name()));
    }

    /**
     * The method adds menu items to the given popup menu for controlling the
     * symbols represented by the object.
     */
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {
        // WE'LL ADD THE "NEW" MENU ITEM FOR ADDING A NEW SYMBOL HERE
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "New...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    NewSymbol(Type);
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        });

        // WE'LL ADD THE "Manage" menu item here...
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Manage...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    STSymbologyManager TheDialog = new STSymbologyManager(null, true);
                    TheDialog.SetSymbolType(Type);
                    TheDialog.setVisible(true);
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        });

        // The import item
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Import...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    STSymbol TheSymbol = STSymbol.NewSymbol(Type);
                    if (Type == STSymbol.TYPE.STACK)
                        TheSymbol = new STSymbolStack();
                    Import(TheSymbol);
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        });
    }

    /**
     * These kinds of objects can only have symbol contents
     */
    public boolean AllowContent(Class TheContent) {
        boolean Allow = false;
        if (STSymbol.class.isAssignableFrom(TheContent))
            Allow = true;
        return Allow;
    }

    /**
     * Returns the folder name in the standard package for symbols of this type...
     */
    public String GetStandardFolderName() {
        // The type ordinal picks the entry in FolderNames. An enum with more constants than there
        // are names would throw here.
        return FolderNames[Type.ordinal()];
    }

    /**
     * The method returns the type of content supported by this object...
     */
    public Class GetContentClass() {
        return STSymbol.class;
    }

    /**
     * This creates a new instance of the content type...
     */
    public STContent GetNewContent() throws Exception {
        STSymbol Result = null;
        if (Type != STSymbol.TYPE.STACK)
            Result = STSymbol.NewSymbol(Type);
        else
            Result = new STSymbolStack();
        return Result;
    }

    public ListCellRenderer GetListCellRenderer(JComboBox TheBox) throws Exception {
        STSymbolListCellRenderer TheRenderer = new STSymbolListCellRenderer();
        Rectangle TheBounds = TheBox.getBounds();
        // The width is reduced by 20; for example, a box 200 wide gives a renderer width of 180.
        TheRenderer.setPreferredSize(new Dimension(TheBounds.width - 20, TheBounds.height));
        return TheRenderer;
    }

    public ListCellRenderer GetListCellRenderer(JList TheBox) throws Exception {
        STSymbolListCellRenderer TheRenderer = new STSymbolListCellRenderer();
        Rectangle TheBounds = TheBox.getBounds();
        // Rows use a fixed height of 30, and the width is reduced by 20 as for combo boxes.
        TheRenderer.setPreferredSize(new Dimension(TheBounds.width - 20, 30));
        return TheRenderer;
    }

    /**
     * Only the field is set; callers must refill the lists themselves.
     */
    public void SetType2(STSymbol.TYPE New) {
        Type = New;
    }

    public STSymbol.TYPE GetType() {
        return Type;
    }
}
