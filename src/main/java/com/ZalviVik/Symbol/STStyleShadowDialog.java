/*
 * Edits a shadow object held by the base dialog and writes it into a host STStyle, previewing the
 * result in an example panel. SetSettingsToUI copies the shadow's values into the controls while
 * NumUpdateBlocks is raised, so listener calls back into GetSettingsFromUI do nothing meanwhile.
 * GetSettingsFromUI reads the controls back into the shadow, hands it to the style as an outline
 * or font shadow according to Which, repaints the example and refreshes which controls are
 * enabled. Most controls call GetSettingsFromUI from their listeners, so edits take effect as they
 * are made rather than on confirmation.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

///
/// Dialog box for working with properties of STStyleShadow objects.<p>
///
/// This uses ExamplePanel to display output.
///
public class STStyleShadowDialog extends STBaseDialog {

    /// Which shadow does this configure?
    STStyle.WHICH Which = STStyle.WHICH.FONT;

    /// The style we're working on.
    STStyle TheStyle = null;


    /**
     * Holds an ExamplePanel, repainted after each stored change and after a color is picked.
     */
    private JPanel Panel_Example;
    private JCheckBox Antialiased;
    /**
     * Its background holds only the RGB part of the shadow color; the alpha part lives in the
     * Transparency slider, and the two are recombined in GetSettingsFromUI.
     */
    private JPanel Color1;
    private JCheckBox HasShadow2;

    private JTextField HorizontalOffset;
    private JTextField Size;
    /**
     * Shadow alpha from 0 to 255.
     */
    private JSlider Transparency;
    private JTextField VerticalOffset;

    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel14;
    private JLabel jLabel18;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel29;
    private JLabel jLabel7, jLabel8, jLabel9;


    ///
    /// A JPanel which draws an example label with the current style
    ///
    private class ExamplePanel extends JPanel {

        ///
        /// The view which we're displaying
        ///
        STView TheView = null; // The view which will make our nice pixmap of the image


        public ExamplePanel() {
            super();
        }


        ///
        /// Normally reimplemented to do the actual drawing.
        ///
        @Override
        public void paint(Graphics TheGraphics) {
            try {
                // The reference extent is the pixel size divided by 100, with the height negated.
                // For a 230 by 80 panel this gives an extent from (0, 0) to (2.3, -0.8).
                double RefWidth = (double) getWidth() / 100.0, RefHeight = -(double) getHeight() / 100.0;
                // The view is built once, on the first paint, from the panel size at that moment;
                // later resizes do not change its dimensions or extent.
                if (TheView == null) {
                    // Set up the view object
                    TheView = new STView();
                    TheView.SetDimensionInPixels(getWidth(), getHeight());
                    TheView.SetExtent(new STBounds(0.0, 0.0, RefWidth, RefHeight));
                }

                String Text = "Example";

                // paint replaces JPanel.paint without calling it, so the area is cleared here or
                // earlier drawings would remain under the new label.
                TheGraphics.clearRect(0, 0, getWidth(), getHeight());

                // Set up the view
                TheView.SetStyle(TheStyle);
                TheView.SetGraphics((Graphics2D) TheGraphics);
                // Centers the label in the extent, for example at (1.15, -0.4) for a 230 by 80
                // panel.
                TheView.PaintLabelWithRefCenter(RefWidth / 2, RefHeight / 2, Text, 0);

            } catch (Exception e) {
                // Errors are reported rather than thrown out of the Swing paint call.
                STReport.Error(e);
            }
        }

    }


    /**
     * Follows the has-shadow flag stored in the shadow object, not the checkbox itself, so
     * GetSettingsFromUI stores that flag before calling here. All six value editors are switched
     * together.
     */
    private void UpdateEnabled() {
        STStyleShadow TheShadow = (STStyleShadow) GetObject(); // The STStyleShadow we're working on

        // Enable things that should be enabled
        if (TheShadow.GetHasShadow()) {
            Size.setEnabled(true);
            Color1.setEnabled(true);
            Antialiased.setEnabled(true);
            Transparency.setEnabled(true);
            HorizontalOffset.setEnabled(true);
            VerticalOffset.setEnabled(true);

        } else {
            // Disable things that should be disabled
            Size.setEnabled(false);
            Color1.setEnabled(false);
            Antialiased.setEnabled(false);
            Transparency.setEnabled(false);
            HorizontalOffset.setEnabled(false);
            VerticalOffset.setEnabled(false);
        }
    }


    ///
    /// Reimplemented to display the shadow settings in the dialog box.
    ///
    @Override
    public void SetSettingsToUI() throws Exception {
        // Update preliminaries
        NumUpdateBlocks++;
        // NumUpdateBlocks was raised just above so that setSelected, setText and setValue, which
        // can fire listeners, do not make GetSettingsFromUI read half-filled controls back into
        // the shadow.
        STStyleShadow TheShadow = (STStyleShadow) GetObject(); // The STStyleShadow we're working on
        HasShadow2.setSelected(TheShadow.GetHasShadow());
        Size.setText(Double.toString(TheShadow.GetSize()));
        Antialiased.setSelected(TheShadow.GetAntialiased());

        // Update drawing color
        int TransparencyValue = 255;
        // A null color leaves the swatch as it was, and the slider falls back to 255, fully
        // opaque.
        Color Temp = TheShadow.GetColor();
        if (Temp != null) {
            // The swatch gets an opaque copy, and the alpha goes to the slider: a color of (0, 0,
            // 0, 128) shows a black swatch and a slider value of 128.
            Color1.setBackground(new Color(Temp.getRed(), Temp.getGreen(), Temp.getBlue()));
            TransparencyValue = Temp.getAlpha();
        }

        // Update transparency (can't be null)
        Transparency.setMinimum(0);
        // The range is set again before the value so that any alpha from 0 to 255 fits.
        Transparency.setMaximum(255);
        Transparency.setValue(TransparencyValue);

        Size.setText(Double.toString(TheShadow.GetSize()));
        HorizontalOffset.setText(Double.toString(TheShadow.GetHorizontalOffset()));
        VerticalOffset.setText(Double.toString(TheShadow.GetVerticalOffset()));

        // Update the Enabled property
        UpdateEnabled();

        // Must balance the increment above; if a getter throws first, the count stays raised and
        // GetSettingsFromUI skips all later updates.
        NumUpdateBlocks--;
    }


    ///
    /// Reimplemented to get the information out of the dialog box.
    ///
    @Override
    public void GetSettingsFromUI() throws Exception {
        STStyleShadow TheShadow = (STStyleShadow) GetObject(); // The STStyleShadow we're working on

        // While SetSettingsToUI is filling the controls, the whole method is skipped, including
        // the repaint and the enable update.
        if (NumUpdateBlocks == 0) {

            TheShadow.SetHasShadow(HasShadow2.isSelected());

            // Get the shadow color and transparency.
            Color Temp = Color1.getBackground();
            // Rebuilds the color from the swatch's RGB and the slider's alpha, so a swatch of
            // (255, 0, 0) with the slider at 64 stores (255, 0, 0, 64).
            Temp = new Color(Temp.getRed(), Temp.getGreen(), Temp.getBlue(), Transparency.getValue());
            TheShadow.SetColor(Temp);

            TheShadow.SetSize(STStringUtil.ParseInt(Size.getText(), false));
            TheShadow.SetAntialiased(Antialiased.isSelected());

            TheShadow.SetSize(STStringUtil.ParseDouble(Size.getText(), false));
            TheShadow.SetHorizontalOffset(STStringUtil.ParseDouble(HorizontalOffset.getText(), false));
            TheShadow.SetVerticalOffset(STStringUtil.ParseDouble(VerticalOffset.getText(), false));

            // Only OUTLINE stores the shadow with SetShadow; FONT, the default, and any other
            // value use SetFontShadow. Which is read on every call.
            if (Which == STStyle.WHICH.OUTLINE) {
                TheStyle.SetShadow(TheShadow);
            } else {
                TheStyle.SetFontShadow(TheShadow);
            }

            // Redraw the example
            Panel_Example.repaint();

            // Update the Enabled property
            UpdateEnabled();
        }
    }


    // Constructor
    public STStyleShadowDialog(Frame parent, boolean modal, STBase NewContent, STStyle NewHost) {
        // Set up the superclass
        super(parent, modal, NewContent);

        // Set up the content of the object if we didn't receive any
        if (NewContent == null) {
            // Registered with SetObject so that the GetObject calls in the other methods return
            // this new shadow.
            NewContent = new STStyleShadow();
            SetObject(NewContent);
        }

        // Keep track of our host
        TheStyle = NewHost;

        // Initialize UI
        initComponents();
        // initComponents runs first because the listeners attached below need the control fields
        // to exist.
        UpdateBounds();
        AddOKCancelButtons(true, true, true);

        // Set up listeners so we get changes
        ChangeListener TheListener = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                try {
                    GetSettingsFromUI();
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        };

        // Slider changes store the settings at once, which also repaints the example.
        Transparency.addChangeListener(TheListener);
        Transparency.addChangeListener(TheListener);
        Transparency.addChangeListener(TheListener);

        // Each key release in the text fields stores all settings, so the example follows typing
        // without needing Enter.
        KeyAdapter TheKeyAdapter = new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent evt) {
                try {
                    GetSettingsFromUI();
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
        };

        HorizontalOffset.addKeyListener(TheKeyAdapter);
        VerticalOffset.addKeyListener(TheKeyAdapter);
        Size.addKeyListener(TheKeyAdapter);

    }


    ///
    /// Sets which effect will be configured by this dialog box
    ///
    public void SetWhich(STStyle.WHICH New) {
        // Only changes where later calls to GetSettingsFromUI send the shadow; nothing is written
        // to the style here.
        Which = New;
    }


    /**
     * Creates the controls and places each one at fixed pixel bounds in a content pane with no
     * layout manager. Label texts come from the resource bundle.
     */
    private void initComponents() {

        //
        // Add the various GUI components.
        //
        HorizontalOffset = new JTextField();
        jLabel7 = new JLabel();
        jLabel29 = new JLabel();
        jLabel8 = new JLabel();
        Size = new JTextField();
        jLabel9 = new JLabel();
        VerticalOffset = new JTextField();
        Antialiased = new JCheckBox();
        jLabel11 = new JLabel();
        Transparency = new JSlider();
        jLabel18 = new JLabel();
        jLabel20 = new JLabel();
        Panel_Example = new ExamplePanel();
        jLabel14 = new JLabel();
        jLabel1 = new JLabel();
        HasShadow2 = new JCheckBox();
        Color1 = new JPanel();
        jLabel2 = new JLabel();

        // Closing the window disposes the dialog rather than just hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            // With a null layout, each setBounds call below fixes a component's position and size
            // directly.
            getContentPane().setLayout(null);

            HorizontalOffset.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    HorizontalOffsetActionPerformed(evt);
                }
            });

        getContentPane().add(HorizontalOffset);
        HorizontalOffset.setBounds(380, 50, 120, 20);

        jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
        // ResourceBundle.getBundle throws MissingResourceException if the bundle cannot be found,
        // and getString throws it for a missing key.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Symbol/Bundle"); // NOI18N
        jLabel7.setText(bundle.getString("STStyleShadowDialog.jLabel7.text")); // NOI18N
        getContentPane().add(jLabel7);
        jLabel7.setBounds(270, 50, 110, 20);

        jLabel29.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel29.setText(bundle.getString("STStyleShadowDialog.jLabel29.text")); // NOI18N
        getContentPane().add(jLabel29);
        jLabel29.setBounds(10, 130, 70, 20);

        jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel8.setText(bundle.getString("STStyleShadowDialog.jLabel8.text")); // NOI18N
        getContentPane().add(jLabel8);
        jLabel8.setBounds(20, 50, 70, 20);

            Size.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    SizeActionPerformed(evt);
                }
            });

        getContentPane().add(Size);
        Size.setBounds(90, 50, 90, 20);

        jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel9.setText(bundle.getString("STStyleShadowDialog.jLabel9.text")); // NOI18N
        getContentPane().add(jLabel9);
        jLabel9.setBounds(280, 80, 100, 20);

            VerticalOffset.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    VerticalOffsetActionPerformed(evt);
                }
            });

        getContentPane().add(VerticalOffset);
        VerticalOffset.setBounds(380, 80, 120, 20);

        Antialiased.setText(bundle.getString("STStyleShadowDialog.Antialiased.text")); // NOI18N
            Antialiased.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    AntialiasedActionPerformed(evt);
                }
            });

        getContentPane().add(Antialiased);
        Antialiased.setBounds(40, 90, 140, 23);

        jLabel11.setText(bundle.getString("STStyleShadowDialog.jLabel11.text")); // NOI18N
        getContentPane().add(jLabel11);
        jLabel11.setBounds(90, 190, 90, 20);

        // Starts fully opaque. Inverting the slider puts the maximum at its left end, so dragging
        // right lowers the alpha.
        Transparency.setMaximum(255);
        Transparency.setValue(255);
        Transparency.setInverted(true);
            // Routes slider changes to TransparencyStateChanged, which stores the settings.
            Transparency.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    TransparencyStateChanged(evt);
                }
            });

        getContentPane().add(Transparency);
        Transparency.setBounds(40, 210, 170, 30);

        jLabel18.setText(bundle.getString("STStyleShadowDialog.jLabel18.text")); // NOI18N
        getContentPane().add(jLabel18);
        jLabel18.setBounds(40, 240, 30, 20);

        jLabel20.setText(bundle.getString("STStyleShadowDialog.jLabel20.text")); // NOI18N
        getContentPane().add(jLabel20);
        jLabel20.setBounds(180, 240, 40, 20);

        Panel_Example.setBorder(BorderFactory.createEtchedBorder());
        Panel_Example.setLayout(null);
        getContentPane().add(Panel_Example);
        Panel_Example.setBounds(290, 180, 230, 80);

        jLabel14.setText(bundle.getString("STStyleShadowDialog.jLabel14.text")); // NOI18N
        getContentPane().add(jLabel14);
        jLabel14.setBounds(290, 150, 70, 20);

        jLabel1.setText(bundle.getString("STStyleShadowDialog.jLabel1.text")); // NOI18N
        getContentPane().add(jLabel1);
        jLabel1.setBounds(260, 20, 120, 20);

        HasShadow2.setText(bundle.getString("STStyleShadowDialog.HasShadow2.text")); // NOI18N
            HasShadow2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    HasShadow2ActionPerformed(evt);
                }
            });

        getContentPane().add(HasShadow2);
        HasShadow2.setBounds(10, 10, 120, 23);

        Color1.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            Color1.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    Color1MouseClicked(evt);
                }
            });

        getContentPane().add(Color1);
        Color1.setBounds(80, 130, 110, 20);

        getContentPane().add(jLabel2);
        jLabel2.setBounds(180, 50, 80, 20);

        pack();
    }

    /**
     * Pressing Enter stores the settings as well; the key-release listener has usually already
     * done so.
     */
    private void HorizontalOffsetActionPerformed(ActionEvent evt) {

        try {
            GetSettingsFromUI();
        } catch (Exception e) {
            STReport.Error(e);
        }
    }

    /**
     * Size and VerticalOffset rely only on their key-release listeners to store typed values.
     */
    private void SizeActionPerformed(ActionEvent evt) {

    }

    private void VerticalOffsetActionPerformed(ActionEvent evt) {

    }

    /**
     * The checkbox state is stored at once, and the example is redrawn through GetSettingsFromUI.
     */
    private void AntialiasedActionPerformed(ActionEvent evt) {

        // Store the new settings.
        try {
            GetSettingsFromUI();
        } catch (Exception e) {
            STReport.Error(e);
        }
    }

    private void TransparencyStateChanged(ChangeEvent evt) {

        // Store the new settings.
        try {
            GetSettingsFromUI();
        } catch (Exception e) {
            STReport.Error(e);
        }
    }

    /**
     * Toggling the shadow stores the new flag, and UpdateEnabled then enables or disables the
     * value editors to match.
     */
    private void HasShadow2ActionPerformed(ActionEvent evt) {

        try {
            GetSettingsFromUI();
        } catch (Exception e) {
            STReport.Error(e);
        }
    }

    /**
     * Picks a color starting from the current swatch and stores it directly in the shadow,
     * including whatever alpha the chooser returns. The slider's alpha is applied again at the
     * next GetSettingsFromUI call.
     */
    private void Color1MouseClicked(MouseEvent evt) {

        STStyleShadow TheShadow = (STStyleShadow) GetObject(); // The STStyleShadow we're working on

        // Get a new color
        Color TheColor = JColorChooser.showDialog(this, "Select a new shadow color", Color1.getBackground());
        // showDialog returns null when the chooser is cancelled, leaving both the swatch and the
        // shadow unchanged.
        if (TheColor != null) {
            Color1.setBackground(TheColor);
            // Unlike GetSettingsFromUI, this does not call SetShadow or SetFontShadow on the host
            // style.
            TheShadow.SetColor(TheColor);

            // Redraw example panel
            Panel_Example.repaint();
        }
    }

}
