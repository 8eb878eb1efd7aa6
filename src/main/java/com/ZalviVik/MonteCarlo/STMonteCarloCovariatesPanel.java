/*
 * Builds a Swing panel with one row per covariate of the STMonteCarlo settings object. Each row
 * offers a noise distribution with min and max fields or a file path, plus a raster distribution
 * with two raster-layer inputs. SetSettingsToUI switches to absolute layout and calls SetupPanel,
 * which creates each row and seeds it from the object's stored noise injections when they exist.
 * UpdateEnabled, run after setup and on each selection change of either combo box, shows only the
 * fields the chosen distributions use. GetSettingsFromUI reads every row back into new injection
 * objects and stores both arrays on the object; all parallel arrays share the row index i.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class STMonteCarloCovariatesPanel extends STControlPanel {
    // TODO: Need to be smarter. Hardcoded 1000 here for now.
    private JLabel[] Labels = new JLabel[1000];
    /**
     * Parallel per-row arrays indexed by covariate number; a model with more than 1000 covariates
     * makes SetupPanel throw ArrayIndexOutOfBoundsException when it reaches row 1000.
     */
    private JComboBox[] Distributions = new JComboBox[1000];
    private JTextField[] Minimums = new JTextField[1000];
    private JTextField[] Maximums = new JTextField[1000];
    private STBrowseControl[] FilePaths = new STBrowseControl[1000];
    private JComboBox[] RasterDistributionControls = new JComboBox[1000];
    private STInputControl[] RasterParam1Controls = new STInputControl[1000];
    private STInputControl[] RasterParam2Controls = new STInputControl[1000];

    /**
     * ActionPerformed ignores the stored Index and refreshes every row through UpdateEnabled.
     */
    class DistirbutionActionListner extends STActionListener {
        int Index = -1;

        public DistirbutionActionListner(int New) {
            Index = New;
        }

        public void ActionPerformed(ActionEvent evt) throws Exception {
            UpdateEnabled();
        }
    }

    /**
     * Walks rows until the first null Distributions slot, which marks the end of the rows
     * SetupPanel created. Each row's min, max and file controls are first hidden and disabled,
     * then only those the selected distribution needs are turned back on. UNIFORM and NORMAL show
     * min and max, FILE shows the path, and any other value shows none.
     */
    private void UpdateEnabled() {
        for (int i = 0; (i < Distributions.length)
                && (Distributions[i] != null); i++) {
            Minimums[i].setEnabled(false);
            Maximums[i].setEnabled(false);
            FilePaths[i].setEnabled(false);

            Minimums[i].setVisible(false);
            Maximums[i].setVisible(false);
            FilePaths[i].setVisible(false);

            STNoiseInjection.DISTRIBUTION TheDistribution = (STNoiseInjection.DISTRIBUTION) Distributions[i]
                    .getSelectedItem();
            if (TheDistribution != null) {
                switch (TheDistribution) {
                case UNIFORM:
                case NORMAL:
                    Minimums[i].setVisible(true);
                    Maximums[i].setVisible(true);
                    Minimums[i].setEnabled(true);
                    Maximums[i].setEnabled(true);
                    break;
                case FILE:
                    FilePaths[i].setVisible(true);
                    FilePaths[i].setEnabled(true);
                    break;
                default:
                    break;
                }
            }

            // Raster inputs only change visibility here; their enabled state is never touched.
            RasterParam1Controls[i].setVisible(false);
            RasterParam2Controls[i].setVisible(false);

            // This combo never holds FILE, since SetupPanel leaves it out, so only UNIFORM and
            // NORMAL reveal the two raster inputs.
            STNoiseInjection.DISTRIBUTION RasterDistribution = (STNoiseInjection.DISTRIBUTION) RasterDistributionControls[i]
                    .getSelectedItem();
            if (RasterDistribution != null) {
                switch (RasterDistribution) {
                case UNIFORM:
                case NORMAL:
                    RasterParam1Controls[i].setVisible(true);
                    RasterParam2Controls[i].setVisible(true);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * GetObject must return an STMonteCarlo or the cast throws ClassCastException. Rows are
     * stacked from y = 20 in 40-pixel steps, so row i sits at 20 + 40i; for example the third row
     * (i = 2) is at y = 100.
     */
    private void SetupPanel() throws Exception {
        STMonteCarlo MonteCarlo = (STMonteCarlo) GetObject();
        int NumCovariates = MonteCarlo.GetNumCovariates();

        STNoiseInjection[] CovariateNoiseInjections = MonteCarlo
                .GetCovariateNoiseInjections();
        STNoiseInjectionRaster[] CovariateRasterNoiseInjections = MonteCarlo
                .GetCovariateRasterNoiseInjections();

        int YPosition = 20;
        int YSpacing = 40;

        // covariates...
        for (int i = 0; i < NumCovariates; i++) {
            Labels[i] = new JLabel();

            STLayer TheLayer = (STLayer) MonteCarlo.GetCovariateLayer(i);
            String FileName = TheLayer.GetName();
            FileName = STFileUtil.GetFileNameFromPath(FileName, false);

            // Labels are numbered from 1, so row 0 reads "1. " followed by the layer's file name.
            String Temp = (i + 1) + ". " + FileName;
            Labels[i].setText(Temp);
            Labels[i].setName("Label_" + i);
            add(Labels[i]);

            Labels[i].setBounds(10, YPosition, 200, 20);

            Distributions[i] = new JComboBox();
            Distributions[i].setEditable(false);
            SetupComboBox(Distributions[i], STNoiseInjection.DISTRIBUTION.values(), true);
            // The first distribution is the default; a stored injection then overrides it. When
            // the stored array exists, it must have a non-null entry for every covariate.
            Distributions[i].setSelectedIndex(0);
            if (CovariateNoiseInjections != null) {
                STNoiseInjection.DISTRIBUTION TheDistribution = CovariateNoiseInjections[i]
                        .GetDistribution();
                Distributions[i].setSelectedItem(TheDistribution);
            }
            Distributions[i].addActionListener(new DistirbutionActionListner(i));
            add(Distributions[i]);
            Distributions[i].setBounds(210, YPosition, 100, 20);

            Minimums[i] = new JTextField();
            // With no stored injections the min and max fields start at "0"; otherwise they show
            // the stored Param1 and Param2.
            Temp = "0";
            if (CovariateNoiseInjections != null) {
                Temp = Double.toString(CovariateNoiseInjections[i].GetParam1());
            }
            Minimums[i].setText(Temp);
            add(Minimums[i]);
            Minimums[i].setBounds(320, YPosition, 100, 20);

            Maximums[i] = new JTextField();
            Temp = "0";
            if (CovariateNoiseInjections != null) {
                Temp = Double.toString(CovariateNoiseInjections[i].GetParam2());
            }
            Maximums[i].setText(Temp);
            add(Maximums[i]);
            Maximums[i].setBounds(430, YPosition, 100, 20);

            Temp = "";
            if (CovariateNoiseInjections != null) {
                Temp = CovariateNoiseInjections[i].GetFilePath();
            }
            // The browse control sits at the same x (320) as the min field, and UpdateEnabled
            // keeps only one of them visible at a time.
            FilePaths[i] = new STBrowseControl(null, null, Temp, STIO.MODE.LOAD);
            FilePaths[i].setBounds(320, YPosition, 200, 40);
            FilePaths[i].GetControl().setBounds(10, 4, 130, 20);
            FilePaths[i].GetBrowseButton().setBounds(150, 0, 40, 30);
            add(FilePaths[i]);

            RasterDistributionControls[i] = new JComboBox();
            RasterDistributionControls[i].setEditable(false);
            STNoiseInjection.DISTRIBUTION[] TheDistributions = STNoiseInjection.DISTRIBUTION.values();
            // Every distribution except FILE is listed, so the raster choice never needs a file
            // path.
            for (int j = 0; j < TheDistributions.length; j++) {
                if (TheDistributions[j] != STNoiseInjection.DISTRIBUTION.FILE) {
                    RasterDistributionControls[i].addItem(TheDistributions[j]);
                }
            }
            RasterDistributionControls[i].setSelectedIndex(0);
            if (CovariateRasterNoiseInjections != null) {
                RasterDistributionControls[i]
                        .setSelectedItem(CovariateRasterNoiseInjections[i]
                                .GetDistribution());
            }
            add(RasterDistributionControls[i]);
            RasterDistributionControls[i]
                    .setBounds(540, YPosition, 100, 20);

            RasterParam1Controls[i] = new STInputControl(this, "", -1, null);
            Class[] TheInputClasses = { STLayerRaster.class };
            SetupInputComboBox(TheInputClasses, null, null,
                    (JComboBox) RasterParam1Controls[i].GetControl(),
                    true);
            RasterParam1Controls[i].setBounds(650, YPosition, 200, 40);
            RasterParam1Controls[i].GetControl().setBounds(10, 4, 130, 20);
            RasterParam1Controls[i].GetBrowseButton().setBounds(150, 0, 40, 30);
            add(RasterParam1Controls[i]);

            RasterParam2Controls[i] = new STInputControl(this, "", -1, null);
            SetupInputComboBox(TheInputClasses, null, null,
                    (JComboBox) RasterParam2Controls[i].GetControl(),
                    true);
            RasterParam2Controls[i].setBounds(860, YPosition, 200, 40);
            RasterParam2Controls[i].GetControl().setBounds(10, 4, 130, 20);
            RasterParam2Controls[i].GetBrowseButton().setBounds(150, 0, 40, 30);
            add(RasterParam2Controls[i]);

            // These listeners keep the visible fields in step with the selection; Distributions[i]
            // therefore carries two listeners that both reach UpdateEnabled.
            Distributions[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    UpdateEnabled();
                }
            });

            RasterDistributionControls[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    UpdateEnabled();
                }
            });

            YPosition += YSpacing;
        }
        // Sets initial visibility from the stored selections before any user change.
        UpdateEnabled();
    }

    public void SetSettingsToUI() throws Exception {
        super.SetSettingsToUI();

        setBorder(BorderFactory.createEtchedBorder());
        // Null layout is needed because every control is placed with setBounds.
        setLayout(null);

        SetupPanel();
    }

    /**
     * Stored arrays are reused when present, otherwise new ones of length NumCovariates are made.
     * Every slot gets a fresh object, so earlier values are replaced. SetupPanel must have built
     * rows for the same covariate count, or Distributions[i] is null here.
     */
    public void GetSettingsFromUI() throws Exception {
        super.GetSettingsFromUI();

        STMonteCarlo MonteCarlo = (STMonteCarlo) GetObject();

        int NumCovariates = MonteCarlo.GetNumCovariates();
        STNoiseInjection[] CovariateNoiseInjections = MonteCarlo
                .GetCovariateNoiseInjections();
        STNoiseInjectionRaster[] CovariateRasterNoiseInjections = MonteCarlo
                .GetCovariateRasterNoiseInjections();
        if (CovariateNoiseInjections == null) {
            CovariateNoiseInjections = new STNoiseInjection[NumCovariates];
        }
        if (CovariateRasterNoiseInjections == null) {
            CovariateRasterNoiseInjections = new STNoiseInjectionRaster[NumCovariates];
        }

        for (int i = 0; i < NumCovariates; i++) {
            CovariateNoiseInjections[i] = new STNoiseInjection();
            CovariateNoiseInjections[i]
                    .SetDistribution((STNoiseInjection.DISTRIBUTION) Distributions[i]
                            .getSelectedItem());
            // Min, max and file path are saved for every row whatever the distribution, including
            // values from fields that are currently hidden.
            CovariateNoiseInjections[i].SetParam1(STStringUtil.ParseDouble(
                    Minimums[i].getText(), false));
            CovariateNoiseInjections[i].SetParam2(STStringUtil.ParseDouble(
                    Maximums[i].getText(), false));
            CovariateNoiseInjections[i].SetFilePath(FilePaths[i].GetText());
            CovariateRasterNoiseInjections[i] = new STNoiseInjectionRaster();

            CovariateRasterNoiseInjections[i]
                    .SetDistribution((STNoiseInjection.DISTRIBUTION) RasterDistributionControls[i]
                            .getSelectedItem());

            // A selected raster layer yields its raster; with no selection the injection gets a
            // null raster.
            STLayerRaster TheRasterLayer = (STLayerRaster) RasterParam1Controls[i]
                    .GetSelectedItem(STLayerRaster.class);
            STRaster TheRaster = null;
            if (TheRasterLayer != null) {
                TheRaster = TheRasterLayer.GetRaster();
            }
            CovariateRasterNoiseInjections[i].SetRaster1(TheRaster);

            TheRasterLayer = (STLayerRaster) RasterParam2Controls[i]
                    .GetSelectedItem(STLayerRaster.class);
            TheRaster = null;
            if (TheRasterLayer != null) {
                TheRaster = TheRasterLayer.GetRaster();
            }
            CovariateRasterNoiseInjections[i].SetRaster2(TheRaster);
        }

        // Both arrays are written back even when they are the same arrays the object already held.
        MonteCarlo.SetCovariateNoiseInjections(CovariateNoiseInjections);
        MonteCarlo
                .SetCovariateRasterNoiseInjections(CovariateRasterNoiseInjections);
    }
}
