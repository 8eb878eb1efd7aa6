package com.ZalviVik.Symbol;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Item.STScaleBar;
import com.ZalviVik.Item.STScaleBars;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STColorRamps;
import com.ZalviVik.StreamFlow.STCoverType;
import com.ZalviVik.StreamFlow.STCoverTypes;
import com.ZalviVik.StreamFlow.STSoilType;
import com.ZalviVik.StreamFlow.STSoilTypes;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * 
 * The class implements a settings manager for import/export/management of
 * symbology classes (colors, symbols etc)
 * 
 * The symbologies show up in two lists side by side
 * - the left list is for the project and the
 * right list is for the standard set...
 * 
 * The settings are loaded from the standard set
 * depending upon the class type that was
 * selected...
 * 
 * When OK is pressed the standard gets written, after
 * the user confirms it - there is a flag to indicate that
 * the standard has been modified...
 *  
 * 
 */

public class STSymbologyManager extends STBaseDialog {

    /**
     * Null until SetClass, SetStypeType or SetSymbolType runs; Resized skips the renderer widths
     * while it is null, and Setup throws for any class it does not list.
     */
    private Class TheClass = null;

    private STStyles.TYPE TheStyleType = STStyles.TYPE.MARK;

    private STSymbol.TYPE TheSymbolType = STSymbol.TYPE.MARK;

    private STProject TheProject = null;

    /**
     * Owned by the project, so edits made through this dialog change the project directly, with no
     * confirmation step.
     */
    private STSymbolContainer TheProjectSymbols = null;

    /**
     * A fresh container for each Setup call; it is written only from OKPressed, after the user
     * confirms.
     */
    private STSymbolContainer TheStandardSymbols = null;

    /**
     * Set by either action on the standard list; OKPressed only offers to save when it is true.
     */
    private boolean StandardChanged = false;

    /**
     * Call this method to reset the dialog to represent the project and standard
     * symbols.
     * 
     * @throws Exception
     */
    private void Setup() throws Exception {
        // The project is fetched again on every call, so a project switched since the last call is
        // picked up.
        TheProject = STApp.GetProject();
        // Set up the appropriate pairs of symbols depending on the class...
        if (TheClass == STColorRamp.class) {
            TheProjectSymbols = TheProject.GetColorRamps();
            TheStandardSymbols = new STColorRamps();
        } else if (TheClass == STStyle.class) {
            TheProjectSymbols = TheProject.GetStyles(TheStyleType);
            STStyles Temp = new STStyles();
            // The type must be set before FillFromSettings below, since that load depends on which
            // kind of style is being managed.
            Temp.SetType(TheStyleType);
            TheStandardSymbols = Temp;
        } else if (TheClass == STSymbol.class) {
            TheProjectSymbols = TheProject.GetSymbols(TheSymbolType);
            STSymbols Temp = new STSymbols();
            // Same reason as for styles: the symbol type picks which standard set is loaded.
            Temp.SetType2(TheSymbolType);
            TheStandardSymbols = Temp;
        } else if (TheClass == STScaleBar.class) {
            TheProjectSymbols = TheProject.GetScaleBars();
            STScaleBars Temp = new STScaleBars();
            TheStandardSymbols = Temp;
        } else if (TheClass == STNorthArrow.class) {
            TheProjectSymbols = TheProject.GetNorthArrows();
            STNorthArrows Temp = new STNorthArrows();
            TheStandardSymbols = Temp;
        } else if (TheClass == STCoverType.class) {
            TheProjectSymbols = TheProject.GetCoverTypes();
            TheStandardSymbols = new STCoverTypes();
        } else if (TheClass == STSoilType.class) {
            TheProjectSymbols = TheProject.GetSoilTypes();
            TheStandardSymbols = new STSoilTypes();
        } else {
            // Reached when SetClass gets a class other than the seven handled above; callers see
            // it as an exception from SetClass.
            throw (new Exception("Sorry, unsupported class type"));
        }
        // Load up the settings list with the standard symbols
        TheStandardSymbols.FillFromSettings(SettingsList);
        // Now load the entries for the project...
        TheProjectSymbols.Fill(ProjectList, null);
    }

    /**
     * Call this method to adjust the given width so the list
     * will adjust to the window size
     * 
     * @param TheProjectRenderer
     * @param NewWidth
     */
    private void SetRendererWidth(ListCellRenderer TheProjectRenderer, int NewWidth) {
        // Renderers that are neither a Canvas nor a Component are left unchanged. Only the width
        // is replaced; the preferred height is kept.
        if (TheProjectRenderer instanceof Canvas) {
            // Update the new width
            Canvas TheCanvas = (Canvas) TheProjectRenderer;
            Dimension TheDimension = TheCanvas.getPreferredSize();
            TheDimension.width = NewWidth;
            TheCanvas.setPreferredSize(TheDimension);
        } else if (TheProjectRenderer instanceof Component) {
            // Update the new width
            Component TheComponent = (Component) TheProjectRenderer;
            Dimension TheDimension = TheComponent.getPreferredSize();
            TheDimension.width = NewWidth;
            TheComponent.setPreferredSize(TheDimension);
        }

    }

    /**
     * Asks the user before permanently writing the standard symbols...
     */
    @Override
    public void OKPressed() throws Exception {
        // Closing without changes never writes the standard set. Project edits are already in
        // place whether OK is pressed or not.
        if (StandardChanged) {
            int Result = STSystemUtil.OptionDialog(
                    "Are you sure you want to write the new set of color ramps to the settings for BlueSpray?",
                    "Confirm replacing BlueSprays color ramps", 3, JOptionPane.WARNING_MESSAGE,
                    null);
            // Only the first option, index 0, saves. Any other choice still closes the dialog with
            // the standard set unsaved.
            if (Result == 0) {
                TheStandardSymbols.SaveStandard();
            }
        }
        setVisible(false);
    }

    @Override
    protected void Resized() throws Exception {
        super.Resized();
        // Access the new bounds
        Rectangle TheNewBounds = getBounds();
        // Each list takes half the width less 50. For example, a width of 700 gives a half of 350,
        // lists 300 wide at x 10 and x 384, and the project buttons at x 316.
        int HalfWidth = TheNewBounds.width / 2;
        int Height = TheNewBounds.height;
        int Width = TheNewBounds.width;
        // Update the bounds of the list
        ProjectScrollPane.setBounds(10, 10, HalfWidth - 50, Height - 100);
        StandardScrollPane.setBounds(HalfWidth + 34, 10, HalfWidth - 50, Height - 100);
        // Position the copy buttons and the delete buttons...
        CopyToProject.setBounds(HalfWidth - 34, 10, 50, 30);
        DeleteFromProject.setBounds(HalfWidth - 34, 50, 50, 30);
        // The standard-side buttons are placed from the bottom up. For example, a height of 500
        // puts them at y 340 and y 380, above the lists' bottom edge at y 410.
        CopyToStandard.setBounds(HalfWidth - 20, Height - 160, 50, 30);
        DeleteFromStandard.setBounds(HalfWidth - 20, Height - 120, 50, 30);
        // Update the size of the list renderers so they display
        // icons at the right width too...
        if (TheClass != null) {
            // Renderers set a fixed preferred width, so they must track the new list width or the
            // icons keep their old size.
            ListCellRenderer TheProjectRenderer = ProjectList.getCellRenderer();
            ListCellRenderer TheSettingsRenderer = SettingsList.getCellRenderer();
            SetRendererWidth(TheProjectRenderer, HalfWidth - 50);
            SetRendererWidth(TheSettingsRenderer, HalfWidth - 50);
        }
        // Always do this to make it update...
        invalidate();
        validate();
        repaint();
    }

    /**
     * Constructor
     * 
     * @param parent
     * @param modal
     */
    public STSymbologyManager(Frame parent, boolean modal) throws Exception {
        // initComponents must run before the button and help calls, since those add to the content
        // pane that it sets up.
        super(parent, modal, null);
        initComponents();
        setTitle("Symbology Manager");
        AddOKCancelButtons(true, true, true);
        AddExportImportButtons();
        SetHelpURL("Topics/STSettingsManager.html");
        // Make sure the field is updated...
        UpdateBounds();
    }

    /**
     * Call this method to set the class type represented by this dialog...
     * 
     * @param New
     */
    public void SetClass(Class New) throws Exception {
        // Setup must follow the assignment, since it picks the containers from TheClass.
        TheClass = New;
        // Make sure everything is set up properly
        Setup();
    }

    /**
     * Sets the style type for styles..
     * 
     * @param New
     */
    public void SetStypeType(STStyles.TYPE New) throws Exception {
        // Forces the class to styles, so callers need not call SetClass first; the type must be
        // set before Setup reads it.
        TheClass = STStyle.class;
        TheStyleType = New;
        // Make sure everything is set up properly
        Setup();
    }

    /**
     * Sets the symbol type for symbols...
     * 
     * @param New
     */
    public void SetSymbolType(STSymbol.TYPE New) throws Exception {
        // Forces the class to symbols, so callers need not call SetClass first; the type must be
        // set before Setup reads it.
        TheClass = STSymbol.class;
        TheSymbolType = New;
        // Make sure everything is set up properly
        Setup();
    }

    @SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        CopyToProject = new JButton();
        DeleteFromProject = new JButton();
        CopyToStandard = new JButton();
        DeleteFromStandard = new JButton();
        ProjectScrollPane = new JScrollPane();
        ProjectList = new JList<>();
        StandardScrollPane = new JScrollPane();
        SettingsList = new JList<>();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        // With a null layout, every child needs explicit bounds; Resized overwrites these values.
        contentPane.setLayout(null);
        contentPane.add(jLabel1);
        jLabel1.setBounds(300, 10, 130, 20);
        contentPane.add(jLabel2);
        jLabel2.setBounds(20, 10, 130, 20);

        //---- CopyToProject ----
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Symbol/Bundle");
        CopyToProject.setText(bundle.getString("STSymbologyManager.CopyToProject.text"));
        CopyToProject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CopyToProjectActionPerformed(e);
            }
        });
        contentPane.add(CopyToProject);
        CopyToProject.setBounds(260, 10, 50, 30);

        //---- DeleteFromProject ----
        DeleteFromProject.setText(bundle.getString("STSymbologyManager.DeleteFromProject.text"));
        DeleteFromProject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DeleteFromProjectActionPerformed(e);
            }
        });
        contentPane.add(DeleteFromProject);
        DeleteFromProject.setBounds(260, 40, 50, 30);

        //---- CopyToStandard ----
        CopyToStandard.setText(bundle.getString("STSymbologyManager.CopyToStandard.text"));
        CopyToStandard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CopyToStandardActionPerformed(e);
            }
        });
        contentPane.add(CopyToStandard);
        CopyToStandard.setBounds(280, 200, 50, 30);

        //---- DeleteFromStandard ----
        DeleteFromStandard.setText(bundle.getString("STSymbologyManager.DeleteFromStandard.text"));
        DeleteFromStandard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DeleteFromStandardActionPerformed(e);
            }
        });
        contentPane.add(DeleteFromStandard);
        DeleteFromStandard.setBounds(280, 240, 50, 30);

        //======== ProjectScrollPane ========
        {
            ProjectScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            ProjectScrollPane.setViewportView(ProjectList);
        }
        contentPane.add(ProjectScrollPane);
        ProjectScrollPane.setBounds(0, 10, 250, 258);

        //======== StandardScrollPane ========
        {
            StandardScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            StandardScrollPane.setViewportView(SettingsList);
        }
        contentPane.add(StandardScrollPane);
        StandardScrollPane.setBounds(340, 10, 275, 258);

        pack();
    }

    private JLabel jLabel1;
    private JLabel jLabel2;
    private JButton CopyToProject;
    private JButton DeleteFromProject;
    private JButton CopyToStandard;
    private JButton DeleteFromStandard;
    private JScrollPane ProjectScrollPane;
    private JList ProjectList;
    private JScrollPane StandardScrollPane;
    private JList SettingsList;

    private void DeleteFromProjectActionPerformed(ActionEvent evt) {
        try {
            // The list is refilled and the same index is selected again, so the next item moves
            // into place for repeated deletes. At the end of the list the index may no longer
            // exist.
            int SelectedIndex = ProjectList.getSelectedIndex();
            if (SelectedIndex != -1) {
                STContent TheContent = TheProjectSymbols.GetContent(SelectedIndex);
                TheProjectSymbols.RemoveContent(TheContent, true);
                TheProjectSymbols.Fill(ProjectList, null);
                ProjectList.setSelectedIndex(SelectedIndex);
            } else {
                STReport.Error("Sorry, you need to select an item fromm the project to delete it");
            }
        } catch (Exception e) {
            STReport.Error(e);
        }
    }

    private void CopyToProjectActionPerformed(ActionEvent evt) {
        try {
            int SelectedIndex = SettingsList.getSelectedIndex();
            if (SelectedIndex != -1) {
                STContent TheContent = TheStandardSymbols.GetContent(SelectedIndex);
                // A clone is inserted so the project and the standard set never share one object.
                TheContent = (STContent) TheContent.clone();
                // New entries go at the top of the list, not after the selected item.
                TheProjectSymbols.InsertContentAtStart(TheContent);
                TheProjectSymbols.Fill(ProjectList, null);
            } else {
                STReport.Error("Sorry, you need to select an item in the project to copy it");
            }
        } catch (Exception e) {
            STReport.Error(e);
        }
    }

    private void CopyToStandardActionPerformed(ActionEvent evt) {
        try {
            int SelectedIndex = ProjectList.getSelectedIndex();
            if (SelectedIndex != -1) {
                STContent TheContent = TheProjectSymbols.GetContent(SelectedIndex);
                // The item is cloned so that later project edits do not change the standard copy.
                TheContent = (STContent) TheContent.clone();
                TheStandardSymbols.InsertContentAtStart(TheContent);
                TheStandardSymbols.Fill(SettingsList, null);
                // Marks the standard set as changed so that OK asks whether to save it.
                StandardChanged = true;
            } else {
                STReport.Error("Sorry, you need to select a color from the standard set to copy it");
            }
        } catch (Exception e) {
            STReport.Error(e);
        }
    }

    private void DeleteFromStandardActionPerformed(ActionEvent evt) {
        try {
            int SelectedIndex = SettingsList.getSelectedIndex();
            if (SelectedIndex != -1) {
                STContent TheContent = TheStandardSymbols.GetContent(SelectedIndex);
                TheStandardSymbols.RemoveContent(TheContent, true);
                TheStandardSymbols.Fill(SettingsList, null);
                SettingsList.setSelectedIndex(SelectedIndex);
                StandardChanged = true;
            } else {
                STReport.Error("Sorry, you need to select an item from the standard set to delete it.");
            }
        } catch (Exception e) {
            STReport.Error(e);
        }
    }

}
