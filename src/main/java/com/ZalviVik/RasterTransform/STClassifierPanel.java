/*
 * Provides the Swing settings panel for a raster classifier process, where each row of combo boxes
 * gives a minimum, a maximum and a new value. Rows sit at fixed positions in a null-layout panel
 * inside a scroll pane, and there are at most 1000 of them. SetSettingsToUI copies the process
 * settings into the rows, and GetSettingsFromUI parses the row text back into the process. Row
 * text can be a special word or a comma-separated list with one entry per band. The NumBlocks
 * counter stops nested rebuilds while other code is filling the rows, and the radio buttons switch
 * between matching ranges and matching single values.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Settings panel for an STClassifier, which it reaches through the inherited GetObject. The rows
 * are kept in four parallel arrays that share one index.
 */
public class STClassifierPanel extends STProcessPanel
    {
    // Re-entrancy guard: while non-zero, changes to the number of ranges
    // are not processed again.
    private int NumBlocks = 0;

    // This specifies the last number of ranges that the user selected.
    private int LastNumRanges = 1;

    // Specifies the storage/interface objects used by the ranges.
    private JLabel[] Labels = new JLabel[1000];
    /**
     * Index 0 of each of these arrays holds the designer-built row components, set in the
     * constructor. The capacity of 1000 matches the clamp in SetupNumRanges and the limit in
     * AddValues.
     */
    private JComboBox[] Minimums = new JComboBox[1000];
    private JComboBox[] Maximums = new JComboBox[1000];
    private JComboBox[] NewValues = new JComboBox[1000];

    // Holds the unique values associated with the raster.
    private int[] UniqueValueCounts = null;
    /**
     * Filled by AddValues the first time it finds UniqueValueCounts null, and reused unchanged on
     * every later click.
     */
    private double[] UniqueValues = null;

    /**
     * Grows or shrinks the visible rows to match the requested count. Row components are never
     * discarded, so a row removed when shrinking is re-added later with the same objects and their
     * contents.
     */
    private void SetupNumRanges(int NewNumRanges)
        {
        // Make sure we are operating in an acceptable range.
        if (NewNumRanges < 1 )
            NewNumRanges = 1;
        // Values above the array capacity are clamped, so a request for 5000 rows builds 1000.
        if (NewNumRanges > 1000)
            NewNumRanges = 1000;

        // Only change if needed.
        if (LastNumRanges != NewNumRanges)
            {
            // When shrinking from 5 rows to 3, the loop below removes indices 3 and 4 from the
            // panel but keeps them in the arrays.
            if (NewNumRanges < LastNumRanges)
                {
                for (int i = NewNumRanges; i < LastNumRanges; i++)
                    {
                    Panel_Ranges.remove(Labels[i]);
                    Panel_Ranges.remove(Minimums[i]);
                    Panel_Ranges.remove(Maximums[i]);
                    Panel_Ranges.remove(NewValues[i]);
                    }
                }
            else
                {
                for (int i = LastNumRanges; i < NewNumRanges; i++)
                    {
                    // Components are created lazily. Only an index that has never been shown gets
                    // new objects.
                    if (Labels[i] == null)
                        {
                        Labels[i] = new JLabel();
                        String Temp = Integer.toString(i + 1)+".";
                        Labels[i].setText(Temp);
                        Labels[i].setName("Label_"+i);
                        Panel_Ranges.add(Labels[i]);
                        // Each row is 25 pixels below the previous one, so index 2 (label "3.")
                        // sits at y = 20 + 2*25 = 70.
                        Labels[i].setBounds(10, 20 + (i*25), 40, 20);
                        }
                    if (Minimums[i] == null)
                        {
                        Minimums[i] = new JComboBox();
                        Minimums[i].setEditable(true);
                        Minimums[i].setModel(new DefaultComboBoxModel(new String[]{"-Infinity"}));
                        Minimums[i].setSelectedIndex(0);
                        Minimums[i].setName("Minimum_" + i);
                        Panel_Ranges.add(Minimums[i]);
                        Minimums[i].setBounds(50, 20 + (i*25), 130, 20);
                        }
                    if (Maximums[i] == null)
                        {
                        Maximums[i] = new JComboBox();
                        Maximums[i].setEditable(true);
                        Maximums[i].setModel(new DefaultComboBoxModel(new String[]{"Infinity"}));
                        Maximums[i].setSelectedIndex(0);
                        Maximums[i].setName("Maximum_" + i);
                        Panel_Ranges.add(Maximums[i]);
                        Maximums[i].setBounds(190, 20 + (i*25), 130, 20);
                        // A new maximum box starts disabled in values mode, matching what
                        // RangeIntegerOptionChanged does for existing rows.
                        if (RangesRadioButton.isSelected() == false)
                            Maximums[i].setEnabled(false);
                        }
                    if (NewValues[i] == null)
                        {
                        NewValues[i] = new JComboBox();
                        NewValues[i].setEditable(true);
                        NewValues[i].setModel(new DefaultComboBoxModel(new String[] { "Masked" }));
                        NewValues[i].setName("NewValue_" + i);
                        Panel_Ranges.add(NewValues[i]);
                        NewValues[i].setBounds(330, 20 + (i*25), 130, 22);
                        }

                    // Make sure that even if they exist, they are in the view.
                    Panel_Ranges.add(Labels[i]);
                    Panel_Ranges.add(Minimums[i]);
                    Panel_Ranges.add(Maximums[i]);
                    Panel_Ranges.add(NewValues[i]);
                    }
                }

            // Finally, set the new size and indicate what we did.
            LastNumRanges = NewNumRanges;
            // The panel height leaves a 20-pixel top margin and one spare row. For 4 rows this is
            // 20 + 100 + 25 = 145.
            Panel_Ranges.setBounds(0, 0, 330, 20 + (LastNumRanges*25) + 25);
            // The preferred height gives the scroll pane its scrollable extent, so for 4 rows it
            // can scroll over 125 pixels.
            Panel_Ranges.setPreferredSize(new Dimension(330, (LastNumRanges*25) + 25));
            // Marks the panel as needing layout, so the added or removed rows take effect when it
            // is next validated.
            Panel_Ranges.invalidate();
            }
        }

    /**
     * Resets the drop-down choices of every visible row to the defaults for the current mode. On
     * each of these editable boxes, the first item added becomes the shown selection, which
     * replaces any text the user typed.
     */
    private void UpdateRangeComboBoxContents()
        {
        for (int i = 0; i < LastNumRanges; i++)
            {
            // What we add next depends on the option chosen.
            Minimums[i].removeAllItems();
            // In ranges mode a minimum can only be unbounded below. Values mode also offers the
            // words +Infinity and NaN as exact values to match. These strings must stay identical
            // to the ones compared in GetSettingsFromUI and selected in SetSettingsToUI.
            if (RangesRadioButton.isSelected())
                Minimums[i].addItem("-Infinity");
            else
                {
                Minimums[i].addItem("-Infinity");
                Minimums[i].addItem("Infinity");
                Minimums[i].addItem("Not A Number (NAN)");
                }

            // Add elements to combo boxes as needed.
            Maximums[i].removeAllItems();
            Maximums[i].addItem("Infinity");

            // These are the new values.
            NewValues[i].removeAllItems();
            NewValues[i].addItem("Masked");
            }
        }

    /**
     * Rebuilds the rows from the NumRanges choice. It runs only when NumBlocks is zero, so a call
     * that arrives while AddValues or SetSettingsToUI is filling rows is ignored.
     */
    private void NumRangesChanged()
        {
        // Only allow one instance of this at a time.
        if (NumBlocks == 0)
            {
            // The counter is raised before any work, so a nested call made during this rebuild
            // sees a non-zero value and returns at once.
            NumBlocks++;

            // Watch for errors.
            try
                {
                // First see if they want to use all possible intergers
                if (NumRanges.getSelectedItem().toString().equals("All Values"))
                    {
                    // Get the current process.
                    STClassifier TheProcess = (STClassifier) GetObject();

                    // Get the raster.
                    STContent TheContent = TheProcess.GetInput(0);
                    // Input 0 is cast to a raster layer. If it is something else, the
                    // ClassCastException lands in the catch below and is reported.
                    STLayerRaster TheLayer = (STLayerRaster) TheContent;
                    STRaster TheRaster = TheLayer.GetRasterInfo();
                    STRasterHistogram TheHistogram = TheRaster.GetHistogram(null);

                    // Get the counts that we will use!
                    long[] Counts = TheHistogram.GetCounts(0);

                    // Build up our histogram with the generated data.
                    int CountIndex = 0;
                    // One row per used bucket of band 0. SetupNumRanges still caps this at 1000
                    // rows, while the loop below runs NumValues times.
                    int NumValues = TheHistogram.GetNumBucketsUsed(0);
                    SetupNumRanges(NumValues);
                    UpdateRangeComboBoxContents();
                    // The loop walks the counts and skips empty buckets. Suppose the counts are
                    // {0,4,0,7} and two buckets are reported used. Row 0 skips index 0 and takes
                    // index 1, so CountIndex becomes 2. Row 1 skips index 2 and takes index 3.
                    for (int i = 0; i < NumValues; i++)
                        {
                        // Start around here.
                        while (Counts[CountIndex] == 0)
                            CountIndex++;

                        // Get the value being used.
                        double BinValue = TheHistogram.GetBinValue(TheRaster, TheHistogram.GetBandMinMaxes(), 0, CountIndex);

                        // Set the values.
                        Minimums[i].setSelectedItem(BinValue);
                        // The same bin value is put in the minimum, maximum and new value, so each
                        // bucket value maps to itself until edited. A Double object is selected
                        // here, and GetSettingsFromUI reads it back through toString.
                        Maximums[i].setSelectedItem(BinValue);
                        NewValues[i].setSelectedItem(BinValue);

                        // Move to the next bin.
                        CountIndex++;
                        }
                    }
                else
                    {
                    // Figure out how many classes they specified.
                    int NewNumRanges = STStringUtil.ParseInt(NumRanges.getSelectedItem().toString(), false);

                    // Setup the tools for these fields and update.
                    SetupNumRanges(NewNumRanges);
                    // The count is parsed from the text. Out-of-range counts such as 0 or 2000 are
                    // clamped to 1 or 1000 by SetupNumRanges.
                    UpdateRangeComboBoxContents();
                    }
                }
            catch (Exception e)
                {
                // Report the error!
                STReport.Error(e);
                }

            // The counter is lowered after the catch, so the guard is released even when the
            // rebuild threw.
            NumBlocks--;
            }
        }

    /**
     * Switches between ranges mode (true) and single-values mode (false). The two radio buttons
     * are kept exclusive here by clearing the other one. In values mode the minimum column is
     * relabelled to hold the original value and the maximum column is disabled.
     */
    private void RangeIntegerOptionChanged(boolean RangeSelected)
        {
        if (RangeSelected)
            {
            ValuesRadioButton.setSelected(false);
            MinimumLabel.setText("Minimum");
            MaximumLabel.setText("Maximum");
            MaximumLabel.setEnabled(true);
            for (int i = 0; i < LastNumRanges; i++)
                Maximums[i].setEnabled(true);
            }
        else
            {
            RangesRadioButton.setSelected(false);
            MinimumLabel.setText("Original Value");
            MaximumLabel.setText("Not Used");
            MaximumLabel.setEnabled(false);
            for (int i = 0; i < LastNumRanges; i++)
                Maximums[i].setEnabled(false);
            }

        // Switch to the new ranges values.
        NumRangesChanged();
        }

    /**
     * Fills one row per distinct value of band 0 of the input raster, in values mode. The counter
     * is raised without a check, so both the NumRanges selection below and the NumRangesChanged
     * reached through RangeIntegerOptionChanged are skipped. That leaves this method in control of
     * row count and contents.
     */
    private void AddValues()
        {
        // Make sure we don't end up with any recusion.
        NumBlocks++;

        // Any failure, such as an input that is not a raster layer, is reported through STReport
        // and leaves the rows as they were.
        try
            {
            // See if we can get a raster from this.
            STClassifier TheProcess = (STClassifier) GetObject();

            // Try to get the raster from inputs of the selected object.
            STContent TheContent = TheProcess.GetInput(0);
            STLayerRaster TheLayer = (STLayerRaster) TheContent;
            STRaster TheRaster = TheLayer.GetRasterInfo();
            TheRaster.GetHistogram(null);

            // See if the process has already been established for us.
            if (UniqueValueCounts == null)
                {
                // If not, setup it up.
                STUniqueValues UniqueValueProcess = new STUniqueValues();
                UniqueValueProcess.ComputeUniqueValues(TheRaster, 0);
                UniqueValueCounts = UniqueValueProcess.GetUniqueValueCounts();
                UniqueValues = UniqueValueProcess.GetUniqueValues();
                }

            // Only use reasonable number of values.
            int NumUniqueValues = UniqueValues.length;
            // The limit matches the capacity of the row arrays. Above it, no rows are changed.
            if (NumUniqueValues > 1000)
                STReport.Error("Sorry, there are more than 1000 unique values");
            else
                {
                // Build up our histogram with the generated data.
                NumRanges.setSelectedItem(Integer.toString(NumUniqueValues));
                RangesRadioButton.setSelected(false);
                ValuesRadioButton.setSelected(true);

                // Setup the ranges.
                SetupNumRanges(NumUniqueValues);
                // Relabels the columns and disables the maximums for values mode. Its call to
                // NumRangesChanged is blocked here, so the defaults are not reloaded over the
                // values set next.
                RangeIntegerOptionChanged(false);
                for (int i = 0; i < LastNumRanges; i++)
                    Minimums[i].setSelectedItem(Double.toString(UniqueValues[i]));
                }
            }
        catch (Exception e)
            {
            // Report the error!
            STReport.Error(e);
            }
        // Lowered outside the try, so the counter returns to its earlier value on both success and
        // error.
        NumBlocks--;
        }

    /**
     * Loads the process settings into the panel. The mode is set first so that
     * RangeIntegerOptionChanged and NumRangesChanged build the right number of rows with the right
     * choices. Only after that are the stored values selected, with the rebuild blocked.
     */
    @Override
    public void SetSettingsToUI() throws Exception
        {
        // Call the parent.
        super.SetSettingsToUI();

        // First, grab our parameters.
        STClassifier TheProcess = (STClassifier) GetObject();

        // -----------  Start with the inputs.
        SetupInputComboBox(0, ComboBox_Operand1);

        // -----------  Get the NumRanges
        NumRanges.setSelectedItem(TheProcess.GetNumRanges());
        // Both buttons are set here, and RangeIntegerOptionChanged then clears the one that does
        // not match.
        if (TheProcess.GetUseRanges())
            RangesRadioButton.setSelected(true);
        else
            ValuesRadioButton.setSelected(true);

        // -----------  Set the properties depending on the number of ranges.
        RangeIntegerOptionChanged(TheProcess.GetUseRanges());
        // Runs the rebuild again after the mode change. This makes sure the row count and lists
        // match the stored count before values are selected.
        NumRangesChanged();

        // -----------  Gather the Minimums, Maximums and new Values.
        // Indicate that we are setting things.
        NumBlocks++;
        // Only band 0 of each stored value is shown. Index 0 of each list is its special word:
        // "-Infinity" for minimums, "Infinity" for maximums and "Masked" for new values.
        for (int i = 0; i < LastNumRanges; i++)
            {
            // The +Infinity and NaN words are only offered as minimums in values mode. In ranges
            // mode those flags fall through to the numeric minimum.
            if (TheProcess.GetIsNegativeInfinity(i, 0))
                Minimums[i].setSelectedIndex(0);
            else if (!TheProcess.GetUseRanges() && TheProcess.GetIsInfinity(i, 0))
                Minimums[i].setSelectedItem("Infinity");
            else if (!TheProcess.GetUseRanges() && TheProcess.GetIsNaN(i, 0))
                Minimums[i].setSelectedItem("Not A Number (NAN)");
            else
                Minimums[i].setSelectedItem(Double.toString(TheProcess.GetMinValue(i, 0)));
            // The infinity flag is read for the maximum in both modes. In values mode it may have
            // been set by a minimum of "Infinity", in which case this also selects "Infinity" in
            // the disabled maximum box.
            if (TheProcess.GetIsInfinity(i, 0))
                Maximums[i].setSelectedIndex(0);
            else
                Maximums[i].setSelectedItem(Double.toString(TheProcess.GetMaxValue(i, 0)));
            // A masked new value is shown as "Masked", and any other value as its double text.
            if (TheProcess.GetNewValueIsMask(i))
                NewValues[i].setSelectedIndex(0);
            else
                NewValues[i].setSelectedItem(Double.toString(TheProcess.GetNewValue(i, 0)));
            }
       // Rows are filled, so later NumRanges events may rebuild again.
       NumBlocks--;

        // ----------   Output image.
        SetupOutputLayer(0, Output_0);

        // Let the range list grow and the output row move when resizing.
        MakeSticky(jScrollPane1, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.SIZE, 0, 60);
        MakeSticky(OutputLabel, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 0, 20);
        MakeSticky(Output_0, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 0, 20);
        MakeSticky(OutputBrowseButton, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 0, 20);
        }

    /**
     * Writes the panel state back to the process. The number of ranges is the count of rows
     * actually shown, not the raw NumRanges text.
     */
    @Override
    public void GetSettingsFromUI() throws Exception
        {
        // Call the parent.
        super.GetSettingsFromUI();

        // Get our objects.
        STClassifier TheProcess = (STClassifier) GetObject();

        // Get the inputs
        SetInputFromComboBox(0, ComboBox_Operand1);

        // Get the number of ranges.
        TheProcess.SetNumRanges(LastNumRanges);
        if (RangesRadioButton.isSelected())
            TheProcess.SetUseRanges(true);
        else
            TheProcess.SetUseRanges(false);

        // Setup the minimums, maximums and new values.
        String Temp, Tokens[];
        // The band index is declared with the loop but is reset by each inner loop that uses it.
        for (int Band, i = 0; i < LastNumRanges; i++)
            {
            // Clear the special-value flags.
            TheProcess.SetIsNegativeInfinity(i, false);
            TheProcess.SetIsInfinity(i, false);
            TheProcess.SetIsNaN(i, false);
            TheProcess.SetNewValueIsMask(i, false);

            // Get the minimum value.
            Temp = Minimums[i].getSelectedItem().toString();

            // Get the tokens and only set the value if an array is not used.
            Tokens = Temp.split(",");
            // A single entry applies to the whole row through the setters without a band index. A
            // list such as "1.5,-Infinity,3" sets band 0 to 1.5, flags band 1 as -Infinity and
            // sets band 2 to 3.
            if (Tokens.length == 1)
                {
                // A single value or other option is used.
                if (Temp.equals("-Infinity"))
                    TheProcess.SetIsNegativeInfinity(i, true);
                else if (Temp.equals("Infinity"))
                    TheProcess.SetIsInfinity(i, true);
                else if (Temp.equals("Not A Number (NAN)"))
                    TheProcess.SetIsNaN(i, true);
                else
                    TheProcess.SetMinValue(i, STStringUtil.ParseDouble(Temp, false));
                }
            else
                {
                // We are using an array.
                for (Band = 0; Band < Tokens.length; Band++)
                    {
                    // Process the text token.
                    Temp = Tokens[Band];
                    // Tokens are not trimmed, so " Infinity" with a leading space does not equal
                    // the special word and is passed to ParseDouble instead.
                    if (Temp.equals("-Infinity"))
                        TheProcess.SetIsNegativeInfinity(i, Band, true);
                    else if (Temp.equals("Infinity"))
                        TheProcess.SetIsInfinity(i, Band, true);
                    else if (Temp.equals("Not A Number (NAN)"))
                        TheProcess.SetIsNaN(i, Band, true);
                    else
                        TheProcess.SetMinValue(i, Band, STStringUtil.ParseDouble(Temp, false));
                    }
                }

            // Get the maximum value.
            if (TheProcess.GetUseRanges())
                {
                // Get the selected value string.
                Temp = Maximums[i].getSelectedItem().toString();

                // Get the tokens corresponding to this string.
                Tokens = Temp.split(",");
                // Maximums are only read in ranges mode, because in values mode the column is
                // disabled and unused.
                if (Tokens.length == 1)
                    {
                    // A single value is used for all.
                    if (Temp.equals("Infinity"))
                        TheProcess.SetIsInfinity(i, true);
                    else
                        TheProcess.SetMaxValue(i, STStringUtil.ParseDouble(Temp, false));
                    }
                else
                    {
                    // This will be a list.
                    for (Band = 0; Band < Tokens.length; Band++)
                        {
                        // Process the text token.
                        Temp = Tokens[Band];
                        // "Infinity" in a maximum sets the same infinity flag that a values-mode
                        // minimum of "Infinity" sets. SetSettingsToUI reads that flag back for
                        // both columns.
                        if (Temp.equals("Infinity"))
                            TheProcess.SetIsInfinity(i, Band, true);
                        else
                            TheProcess.SetMaxValue(i, Band, STStringUtil.ParseDouble(Temp, false));
                        }
                    }
                }

            // Now do the new value
            Temp = NewValues[i].getSelectedItem().toString();
            Tokens = Temp.split(",");
            // "Masked" as a single entry masks the row. Any other single entry is parsed as the
            // new value for all bands.
            if (Tokens.length == 1)
                {
                // A single value is used for all.
                if (Temp.equals("Masked"))
                    TheProcess.SetNewValueIsMask(i, true);
                else
                    TheProcess.SetNewValue(i, STStringUtil.ParseDouble(Temp, false));
                }
            else
                {
                // This will be a list. They can only be doubles!
                for (Band = 0; Band < Tokens.length; Band++)
                    {
                    // Process the text token.
                    Temp = Tokens[Band];
                    // Inside a list, "Masked" sets the row-wide mask flag, not a per-band one,
                    // while numeric tokens are stored for their band.
                    if (Temp.equals("Masked"))
                        TheProcess.SetNewValueIsMask(i, true);
                    else
                        TheProcess.SetNewValue(i, Band, STStringUtil.ParseDouble(Temp, false));
                    }
                }
            }

        // Setup the output value.
        SetOutput(0, Output_0);
        }

    /**
     * Creates new form STClassifierPanel
     */
    public STClassifierPanel()
        {
        // The designer builds row 0, and the arrays are pointed at those components. Because
        // LastNumRanges starts at 1, SetupNumRanges never recreates this row.
        initComponents();

        Labels[0] = this.Label_0;
        Minimums[0] = this.Minimum_0;
        Maximums[0] = this.Maximum_0;
        NewValues[0] = this.NewValue_0;
        }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
        {

        jLabel1 = new JLabel();
        ComboBox_Operand1 = new JComboBox();
        jLabel2 = new JLabel();
        OutputLabel = new JLabel();
        OutputBrowseButton = new JButton();
        Button_Operand1_Browse = new JButton();
        Output_0 = new JTextField();
        NumRanges = new JComboBox();
        MinimumLabel = new JLabel();
        jLabel3 = new JLabel();
        MaximumLabel = new JLabel();
        Update_NumRanges = new JButton();
        jScrollPane1 = new JScrollPane();
        Panel_Ranges = new JPanel();
        NewValue_0 = new JComboBox();
        Label_0 = new JLabel();
        Minimum_0 = new JComboBox();
        Maximum_0 = new JComboBox();
        RangesRadioButton = new JRadioButton();
        ValuesRadioButton = new JRadioButton();
        AddValuesButton = new JButton();

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        // All fixed captions come from this resource bundle by key. The per-row labels "2.", "3."
        // and so on are built in SetupNumRanges instead.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/RasterTransform/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STClassifierPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(0, 64, 130, 20);

        ComboBox_Operand1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
                {
                ComboBox_Operand1ActionPerformed(evt);
                }
        });
        add(ComboBox_Operand1);
        ComboBox_Operand1.setBounds(100, 20, 340, 22);

        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STClassifierPanel.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(9, 20, 90, 20);

        OutputLabel.setText(bundle.getString("STClassifierPanel.OutputLabel.text")); // NOI18N
        add(OutputLabel);
        OutputLabel.setBounds(30, 390, 90, 20);

        OutputBrowseButton.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        OutputBrowseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
                {
                OutputBrowseButtonActionPerformed(evt);
                }
        });
        add(OutputBrowseButton);
        OutputBrowseButton.setBounds(450, 380, 40, 30);

        Button_Operand1_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Button_Operand1_Browse.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
                {
                Button_Operand1_BrowseActionPerformed(evt);
                }
        });
        add(Button_Operand1_Browse);
        Button_Operand1_Browse.setBounds(450, 10, 40, 30);
        add(Output_0);
        Output_0.setBounds(120, 390, 320, 20);

        NumRanges.setEditable(true);
        // "All Values" is the one non-numeric choice, and NumRangesChanged checks for it by exact
        // text. The box is editable, so any other typed count is parsed as an integer.
        NumRanges.setModel(new DefaultComboBoxModel(new String[] { "1", "2", "3", "5", "10", "20", "All Values" }));
        NumRanges.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
                {
                NumRangesActionPerformed(evt);
                }
        });
        // The key handler it calls has an empty body, so typing alone does nothing until an action
        // event or the Update button.
        NumRanges.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent evt)
                {
                NumRangesKeyReleased(evt);
                }
        });
        add(NumRanges);
        NumRanges.setBounds(130, 60, 150, 22);

        MinimumLabel.setHorizontalAlignment(SwingConstants.CENTER);
        MinimumLabel.setText(bundle.getString("STClassifierPanel.MinimumLabel.text")); // NOI18N
        add(MinimumLabel);
        MinimumLabel.setBounds(40, 140, 160, 20);

        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText(bundle.getString("STClassifierPanel.jLabel3.text")); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(350, 140, 130, 20);

        MaximumLabel.setHorizontalAlignment(SwingConstants.CENTER);
        MaximumLabel.setText(bundle.getString("STClassifierPanel.MaximumLabel.text")); // NOI18N
        add(MaximumLabel);
        MaximumLabel.setBounds(200, 140, 140, 20);

        Update_NumRanges.setText(bundle.getString("STClassifierPanel.Update_NumRanges.text")); // NOI18N
        Update_NumRanges.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
                {
                Update_NumRangesActionPerformed(evt);
                }
        });
        add(Update_NumRanges);
        Update_NumRanges.setBounds(300, 60, 80, 20);

        // The vertical bar is always shown, so the panel width inside the viewport does not change
        // as rows are added.
        jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setAutoscrolls(true);

        // With no layout manager, the setBounds calls place each row, which is why SetupNumRanges
        // must set positions and sizes itself.
        Panel_Ranges.setLayout(null);

        NewValue_0.setEditable(true);
        NewValue_0.setModel(new DefaultComboBoxModel(new String[] { "Masked" }));
        Panel_Ranges.add(NewValue_0);
        NewValue_0.setBounds(330, 20, 130, 22);

        Label_0.setText(bundle.getString("STClassifierPanel.Label_0.text")); // NOI18N
        Panel_Ranges.add(Label_0);
        Label_0.setBounds(10, 20, 40, 20);

        Minimum_0.setEditable(true);
        Minimum_0.setModel(new DefaultComboBoxModel(new String[] { "-Infinity" }));
        Panel_Ranges.add(Minimum_0);
        Minimum_0.setBounds(50, 20, 130, 22);

        Maximum_0.setEditable(true);
        Maximum_0.setModel(new DefaultComboBoxModel(new String[] { "Infinity" }));
        Panel_Ranges.add(Maximum_0);
        Maximum_0.setBounds(190, 20, 130, 22);

        // Panel_Ranges becomes the scrolled view, so its preferred size from SetupNumRanges
        // decides how far the list scrolls.
        jScrollPane1.setViewportView(Panel_Ranges);

        add(jScrollPane1);
        jScrollPane1.setBounds(20, 160, 530, 210);

        RangesRadioButton.setText(bundle.getString("STClassifierPanel.RangesRadioButton.text")); // NOI18N
        RangesRadioButton.setName("RangesRadioButton"); // NOI18N
        RangesRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
                {
                RangesRadioButtonActionPerformed(evt);
                }
        });
        add(RangesRadioButton);
        RangesRadioButton.setBounds(30, 100, 120, 23);

        ValuesRadioButton.setText(bundle.getString("STClassifierPanel.ValuesRadioButton.text")); // NOI18N
        ValuesRadioButton.setName("ValuesRadioButton"); // NOI18N
        ValuesRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
                {
                ValuesRadioButtonActionPerformed(evt);
                }
        });
        add(ValuesRadioButton);
        ValuesRadioButton.setBounds(160, 100, 130, 23);

        AddValuesButton.setText(bundle.getString("STClassifierPanel.AddValuesButton.text")); // NOI18N
        AddValuesButton.setName("AddValuesButton"); // NOI18N
        AddValuesButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
                {
                AddValuesButtonActionPerformed(evt);
                }
        });
        add(AddValuesButton);
        AddValuesButton.setBounds(400, 60, 140, 23);
        }// </editor-fold>//GEN-END:initComponents

        /**
         * Empty handler, so picking an input does not refresh the rows or the cached unique
         * values.
         */
        private void ComboBox_Operand1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_ComboBox_Operand1ActionPerformed
            {//GEN-HEADEREND:event_ComboBox_Operand1ActionPerformed
            }//GEN-LAST:event_ComboBox_Operand1ActionPerformed

        private void OutputBrowseButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_OutputBrowseButtonActionPerformed
            {//GEN-HEADEREND:event_OutputBrowseButtonActionPerformed
            // Opens a save-mode browser whose choice goes into the output path field.
            Browse(Output_0, STIO.MODE.SAVE);
            }//GEN-LAST:event_OutputBrowseButtonActionPerformed

        private void Button_Operand1_BrowseActionPerformed(ActionEvent evt)//GEN-FIRST:event_Button_Operand1_BrowseActionPerformed
            {//GEN-HEADEREND:event_Button_Operand1_BrowseActionPerformed
            // Opens a load-mode browser for choosing the input.
            Browse(ComboBox_Operand1, STIO.MODE.LOAD);
            }//GEN-LAST:event_Button_Operand1_BrowseActionPerformed

        private void NumRangesActionPerformed(ActionEvent evt)//GEN-FIRST:event_NumRangesActionPerformed
            {//GEN-HEADEREND:event_NumRangesActionPerformed
            // A selection in NumRanges goes through the same guarded rebuild as the Update button.
            NumRangesChanged();
            }//GEN-LAST:event_NumRangesActionPerformed

        private void NumRangesKeyReleased(KeyEvent evt)//GEN-FIRST:event_NumRangesKeyReleased
            {//GEN-HEADEREND:event_NumRangesKeyReleased
            }//GEN-LAST:event_NumRangesKeyReleased

        private void Update_NumRangesActionPerformed(ActionEvent evt)//GEN-FIRST:event_Update_NumRangesActionPerformed
            {//GEN-HEADEREND:event_Update_NumRangesActionPerformed
            // Re-runs the rebuild on demand, for example to rescan the histogram for "All Values"
            // when that choice is already selected.
            NumRangesChanged();
            }//GEN-LAST:event_Update_NumRangesActionPerformed

        private void RangesRadioButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_RangesRadioButtonActionPerformed
            {//GEN-HEADEREND:event_RangesRadioButtonActionPerformed
            // Each radio button passes its own mode, and RangeIntegerOptionChanged deselects the
            // other button.
            RangeIntegerOptionChanged(true);
            }//GEN-LAST:event_RangesRadioButtonActionPerformed

        private void ValuesRadioButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_ValuesRadioButtonActionPerformed
            {//GEN-HEADEREND:event_ValuesRadioButtonActionPerformed
            RangeIntegerOptionChanged(false);
            }//GEN-LAST:event_ValuesRadioButtonActionPerformed

        private void AddValuesButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_AddValuesButtonActionPerformed
            {//GEN-HEADEREND:event_AddValuesButtonActionPerformed
            // Fills the rows from the distinct values of the current input.
            AddValues();
            }//GEN-LAST:event_AddValuesButtonActionPerformed


        // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton AddValuesButton;
    private JButton Button_Operand1_Browse;
    private JComboBox ComboBox_Operand1;
    private JLabel Label_0;
    private JLabel MaximumLabel;
    private JComboBox Maximum_0;
    private JLabel MinimumLabel;
    private JComboBox Minimum_0;
    private JComboBox NewValue_0;
    /**
     * Holds the requested number of rows as text, or the "All Values" choice.
     */
    private JComboBox NumRanges;
    private JButton OutputBrowseButton;
    private JLabel OutputLabel;
    private JTextField Output_0;
    /**
     * Holds every row component, including those created at run time by SetupNumRanges.
     */
    private JPanel Panel_Ranges;
    private JRadioButton RangesRadioButton;
    private JButton Update_NumRanges;
    private JRadioButton ValuesRadioButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
    }
