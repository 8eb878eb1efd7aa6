/*
 * Edits the settings of an STContour process in a Swing form with an input selector, three numeric
 * fields (number of levels, interval, starting level) and an output name with a browse button.
 * SetSettingsToUI copies the process values into the widgets and GetSettingsFromUI parses them
 * back, so the two methods mirror each other field for field and both rely on GetObject returning
 * an STContour. Widgets are placed with a null layout at fixed pixel bounds, and label texts come
 * from the package resource bundle.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STStringUtil;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class STContourPanel extends STProcessPanel
{
    /**
     * Input_0 and Output_0 are tied to slot 0 of the process inputs and outputs through the Setup
     * and Set helper calls in the two settings methods.
     */
    private JComboBox Input_0;
    private JButton Input_0_Browse;
    private javax.swing.JTextField Interval;
    private javax.swing.JTextField NumberOfLevels;
    private JPanel OutputBox2;
    private javax.swing.JTextField Output_0;
    private JButton Output_0_Browse;
    private javax.swing.JTextField StartingLevel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;

    @Override
    public void SetSettingsToUI() throws Exception
    {
        // The base class runs first so its shared settings are handled before the contour fields;
        // the cast below throws ClassCastException if the panel's object is not an STContour.
        super.SetSettingsToUI();
        STContour TheProcess = (STContour)GetObject();

        SetupInputComboBox(0,Input_0);
        // Values are shown in Java's default text form, so a starting level of 10 appears as
        // "10.0" and 5 levels as "5".
        StartingLevel.setText(Double.toString(TheProcess.GetStartingLevel()));
        NumberOfLevels.setText(Integer.toString(TheProcess.GetNumberOfLevels()));
        Interval.setText(Double.toString(TheProcess.GetInterval()));
        SetupOutputLayer(0,Output_0);

        UpdateEnabled();
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
        super.GetSettingsFromUI();
        STContour TheProcess = (STContour)GetObject();

        SetInputFromComboBox(0,Input_0);
        // Each field is parsed and passed straight to the setter matching the getter used in
        // SetSettingsToUI, in the same order.
        TheProcess.SetStartingLevel(STStringUtil.ParseDouble(StartingLevel.getText(),false));
        TheProcess.SetNumberOfLevels(STStringUtil.ParseInt(NumberOfLevels.getText(),false));
        TheProcess.SetInterval(STStringUtil.ParseDouble(Interval.getText(),false));
        SetOutput(0,Output_0);
    }

    private void UpdateEnabled()
    {
    }

    public STContourPanel()
    {
        initComponents();
    }

    private void initComponents()
    {
        jLabel8 = new javax.swing.JLabel();
        Input_0 = new javax.swing.JComboBox();
        jLabel15 = new javax.swing.JLabel();
        Output_0_Browse = new JButton();
        Input_0_Browse = new JButton();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        NumberOfLevels = new javax.swing.JTextField();
        Interval = new javax.swing.JTextField();
        StartingLevel = new javax.swing.JTextField();
        Output_0 = new javax.swing.JTextField();
        OutputBox2 = new STOutputControl(this,"",0);

        // With a null layout each component needs explicit bounds, since a Swing component added
        // without setBounds keeps a zero size and does not show.
        setLayout(null);

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // One bundle serves every label, with keys of the form STContourPanel.<label>.text; a
        // missing key makes getString throw MissingResourceException.
        ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/RasterExtension/Bundle"); // NOI18N
        jLabel8.setText(bundle.getString("STContourPanel.jLabel8.text")); // NOI18N
        add(jLabel8);
        jLabel8.setBounds(7, 20, 90, 20);

        Input_0.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                Input_0ActionPerformed(evt);
            }
        });
        add(Input_0);
        Input_0.setBounds(100, 20, 350, 22);

        jLabel15.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel15.setText(bundle.getString("STContourPanel.jLabel15.text")); // NOI18N
        add(jLabel15);
        jLabel15.setBounds(20, 240, 120, 20);

        // getResource returns null if the icon is not on the classpath, and ImageIcon then throws,
        // so building the panel depends on that image being packaged.
        Output_0_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png")));
        Output_0_Browse.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                Output_0_BrowseActionPerformed(evt);
            }
        });
        add(Output_0_Browse);
        Output_0_Browse.setBounds(470, 230, 40, 30);

        Input_0_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png")));
        Input_0_Browse.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                Input_0_BrowseActionPerformed(evt);
            }
        });
        add(Input_0_Browse);
        Input_0_Browse.setBounds(460, 20, 40, 30);

        // Bounds inside this etched sub-panel are relative to it; since jPanel1 sits at (30,70),
        // NumberOfLevels at (160,20) appears at (190,90) in the outer panel.
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setLayout(null);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel1.setText(bundle.getString("STContourPanel.jLabel1.text")); // NOI18N
        jPanel1.add(jLabel1);
        jLabel1.setBounds(40, 80, 110, 20);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STContourPanel.jLabel2.text")); // NOI18N
        jPanel1.add(jLabel2);
        jLabel2.setBounds(40, 20, 110, 20);

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setText(bundle.getString("STContourPanel.jLabel3.text")); // NOI18N
        jPanel1.add(jLabel3);
        jLabel3.setBounds(40, 50, 110, 20);
        jPanel1.add(NumberOfLevels);
        NumberOfLevels.setBounds(160, 20, 170, 20);
        jPanel1.add(Interval);
        Interval.setBounds(170, 50, 150, 20);
        jPanel1.add(StartingLevel);
        StartingLevel.setBounds(170, 80, 130, 20);

        add(jPanel1);
        jPanel1.setBounds(30, 70, 510, 140);
        add(Output_0);
        Output_0.setBounds(140, 240, 310, 20);

        OutputBox2.setName("OutputBox2"); // NOI18N
        add(OutputBox2);
        OutputBox2.setBounds(140, 280, 400, 30);
    }

    private void Input_0ActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    /**
     * Browse gets the output text field with SAVE mode, while the input button below passes the
     * combo box with LOAD mode.
     */
    private void Output_0_BrowseActionPerformed(java.awt.event.ActionEvent evt)
    {
        Browse(Output_0, STIO.MODE.SAVE);
    }

    private void Input_0_BrowseActionPerformed(java.awt.event.ActionEvent evt)
    {
        Browse(Input_0, STIO.MODE.LOAD);
    }

}
