package com.ZalviVik.Symbol;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Scene.STLayerRaster;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

///
/// Displays a tool panel to make working with pen and fill style info faster.
///
public class STStyleToolPanel extends JPanel {

    ///
    /// The JPanel which represents the color of the pen.
    ///
    private JPanel PanelDrawing_PenColor = null;

    ///
    /// The JPanel which represents the color of the fill.
    ///
    private JPanel PanelDrawing_FillColor = null;

    ///
    /// The JTextField which represents the pen size.
    ///
    private JTextField PanelDrawing_PenWidth = null;

    ///
    /// The JComboBox which represents font size.
    ///
    private JComboBox PanelLabels_FontSize = null;

    ///
    /// The JTextField which represents a single pen value.
    ///
    private JTextField PanelDrawing_PenValue = null;


    /// Number of update blocks (so that we don't update unless NumUpdateBlocks=0)
    private int PanelDrawing_PenColor_NumBlocks = 0;
    private int PanelDrawing_FillColor_NumBlocks = 0;

    /// The item who's style we're working on
    private STItem TheItem = null;

    /// The style we're working on
    private STStyle TheStyle = null;


    /**
     * Picks the style to edit in order: the item's own, a copy of the preference default, then a
     * new one.
     */
    private void SetupStyle() throws Exception {
        // If we have an item, try to get it's style
        if (TheItem != null) {
            TheStyle = TheItem.GetStyle();
        }

        // If there's no style yet, then use the default one we keep around
        if (TheStyle == null && STApp.GetPreferences().GetDefaultStyle() != null) {
            STStyle Temp = STApp.GetPreferences().GetDefaultStyle();
            // A copy is taken so edits here do not alter the shared default; this copy is not
            // handed to the item until StyleChanged.
            TheStyle = (STStyle) Temp.clone();
        }

        // Last ditch, create a new style
        if (TheStyle == null) {
            // Only a brand-new style is attached right away, to the item or else as the preference
            // default.
            TheStyle = new STStyle();
            if (TheItem != null) {
                // Give the style to the item
                TheItem.SetStyle(TheStyle);
            } else {
                // Give the style to the preferences
                STApp.GetPreferences().SetDefaultStyle(TheStyle);
            }
        }
    }


    ///
    /// Called when the user changes the style. Propagates this back up to "normal" code.
    ///
    private void StyleChanged() throws Exception {
        // Apply the style to the item
        if (TheItem != null) {
            TheItem.SetStyle(TheStyle);
            TheItem.RepaintViews();
        }
    }


    // Constructor
    public STStyleToolPanel(STItem NewItem) throws Exception {

        // Store basic arguments
        TheItem = NewItem;

        // Runs before the components are added so the null layout is in place for the setBounds
        // calls below.
        initComponents();

        // Set up TheStyle
        SetupStyle();

        // See whether the "Value" layer tool should be presented
        STContent TheProject = STApp.GetProject();
        // The first selected item is only locked long enough to be found and is released at once;
        // its band count is read after unlocking.
        STItem SelectedItem = (STItem) TheProject.LockFirstDescendent(0, false, STItem.class, true);
        boolean IsOneBandRaster = false;
        if (SelectedItem != null) {
            SelectedItem.Unlock(false);
            if (SelectedItem instanceof STLayerRaster) {
                STLayerRaster TheLayerRaster = (STLayerRaster) SelectedItem;
                // Only a single-band raster gets the value field instead of pen, fill and font
                // controls.
                if (TheLayerRaster.GetNumBands() == 1) {
                    IsOneBandRaster = true;
                }
            }
        }

        // Create the user interface for this tool panel. One-band rasters get a value field,
        // everything else gets pen, fill and font size options
        if (IsOneBandRaster) {
                // Create UI for value
                PanelDrawing_PenValue = new JTextField();
                PanelDrawing_PenValue.addKeyListener(new KeyAdapter() {

                        @Override
                        public void keyReleased(KeyEvent evt) {
                            // Update the text
                            try {
                                // The value is parsed as a double, so fractions are accepted; text
                                // that is not a number ends in the error branch and leaves the
                                // style unchanged.
                                TheStyle.SetPenValue(Double.parseDouble(PanelDrawing_PenValue.getText()));
                                // Entering a value also turns the pen on.
                                TheStyle.SetHasPen(true);
                                StyleChanged();
                            } catch (Exception e) {
                                if (e instanceof NumberFormatException) {
                                    STReport.Error("Sorry, the pen size must be an integer", e);
                                } else {
                                    STReport.Error(e);
                                }
                            }
                        }
                    });
                PanelDrawing_PenValue.setText(Double.toString(TheStyle.GetPenValue()));
                add(PanelDrawing_PenValue);
                PanelDrawing_PenValue.setBounds(80, 20, 30, 20);

        } else {
            // Pen color
            PanelDrawing_PenColor = new JPanel();
            PanelDrawing_PenColor.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            PanelDrawing_PenColor.setBackground(TheStyle.GetPenColor());
            PanelDrawing_PenColor.addMouseListener(new MouseListener() {

                @Override
                public void mousePressed(MouseEvent evt) {
                }


                @Override
                public void mouseReleased(MouseEvent evt) {
                }


                @Override
                public void mouseEntered(MouseEvent evt) {
                }


                @Override
                public void mouseExited(MouseEvent evt) {
                }


                @Override
                public void mouseClicked(MouseEvent evt) {
                    try {
                        // The counter keeps a second click from opening another chooser while one
                        // is showing; it is released only when the chooser returns without an
                        // exception.
                        if (PanelDrawing_PenColor_NumBlocks == 0) {
                            PanelDrawing_PenColor_NumBlocks++;

                            // Get the new color
                            Color PenColor = JColorChooser.showDialog(null, "Select a new pen color", PanelDrawing_PenColor.getBackground());
                            if (PenColor != null) {
                                // Set to panel
                                PanelDrawing_PenColor.setBackground(PenColor);

                                // Tell the Style
                                TheStyle.SetPenColor(PenColor);
                                StyleChanged();
                            }
                            PanelDrawing_PenColor_NumBlocks--;
                        }
                    } catch (Exception e) {
                        STReport.Error(e);
                    }
                }
            });

            // Fill color
            PanelDrawing_FillColor = new JPanel();
            PanelDrawing_FillColor.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            PanelDrawing_FillColor.setBackground(TheStyle.GetFillColor());
            PanelDrawing_FillColor.addMouseListener(new MouseListener() {

                @Override
                public void mousePressed(MouseEvent evt) {
                }


                @Override
                public void mouseReleased(MouseEvent evt) {
                }


                @Override
                public void mouseEntered(MouseEvent evt) {
                }


                @Override
                public void mouseExited(MouseEvent evt) {
                }


                @Override
                public void mouseClicked(MouseEvent evt) {
                    try {
                        if (PanelDrawing_FillColor_NumBlocks == 0) {
                            PanelDrawing_FillColor_NumBlocks++;

                            // Get the new color
                            Color FillColor = JColorChooser.showDialog(null, "Select a new fill color", PanelDrawing_FillColor.getBackground());
                            if (FillColor != null) {
                                // Set to the panel
                                PanelDrawing_FillColor.setBackground(FillColor);

                                // Tell the Style
                                TheStyle.SetFillColor(FillColor);
                                // Picking a fill color also turns fill on, while picking a pen
                                // color leaves the pen flag as it is.
                                TheStyle.SetHasFill(true);
                                StyleChanged();
                            }
                            PanelDrawing_FillColor_NumBlocks--;
                        }
                    } catch (Exception e) {
                        STReport.Error(e);
                    }
                }
            });

            PanelDrawing_PenWidth = new JTextField();
            PanelDrawing_PenWidth.addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(KeyEvent evt) {
                    // Update the text
                    try {
                        // Only whole numbers are accepted; a width of zero or less is stored but
                        // does not turn the pen on, nor does it turn it off.
                        TheStyle.SetPenWidth(Integer.parseInt(PanelDrawing_PenWidth.getText()));
                        if (TheStyle.GetPenWidth() > 0) {
                            TheStyle.SetHasPen(true);
                        }
                        StyleChanged();
                    } catch (Exception e) {
                        if (e instanceof NumberFormatException) {
                            STReport.Error("Sorry, the pen size must be an integer", e);
                        } else {
                            STReport.Error(e);
                        }
                    }
                }
            });

            // Add Pen label
            JLabel Label = new JLabel();
            Label.setText("Pen:");
            Label.setBounds(10, 20, 30, 20);
            add(Label);

            // Add pen color and size
            if (TheStyle.GetPenColor() != null) {
                PanelDrawing_PenColor.setBackground(TheStyle.GetPenColor());
            }
            add(PanelDrawing_PenColor);
            PanelDrawing_PenColor.setBounds(40, 18, 30, 24);
            STStyleOutline PenOutline = TheStyle.GetPenOutline();
            if (PenOutline != null) {
                // The field shows the outline size, not the width read back by GetPenWidth.
                double PenSize = PenOutline.GetSize();
                PanelDrawing_PenWidth.setText(PenSize == Math.rint(PenSize) ? Long.toString((long) PenSize) : Double.toString(PenSize));
            }
            add(PanelDrawing_PenWidth);
            PanelDrawing_PenWidth.setBounds(80, 20, 30, 20);

            // Add Fill label
            Label = new JLabel();
            Label.setText("Fill:");
            Label.setBounds(120, 20, 20, 20);
            add(Label);

            // Add fill color
            PanelDrawing_FillColor.setBackground(TheStyle.GetFillColor());
            add(PanelDrawing_FillColor);
            PanelDrawing_FillColor.setBounds(150, 18, 40, 24);

            // Create font size pull-down
            PanelLabels_FontSize = new JComboBox(new String[]{"8","10","12","14","18","20","24","28","30","32","40","48","60","72"  });
            PanelLabels_FontSize.setEditable(true);
            PanelLabels_FontSize.setName("PanelLabels_FontSize");
            PanelLabels_FontSize.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Apply the selected size.
                    try {
                        // Copy the selection into the combo box. This lets us pick off
                        // manually entered values.
                        String TheFontSize = (String) PanelLabels_FontSize.getSelectedItem();
                        // Setting the selection again keeps a typed size as the current entry of
                        // the editable box.
                        PanelLabels_FontSize.setSelectedItem(TheFontSize);

                        // The font sizes in our menu are in "Reference units" not points,
                        // so we any value we want in here will follow the same rule.
                        TheStyle.SetFontSize(Double.parseDouble(TheFontSize));
                        // Sizes from this box are always marked as reference units, so a typed
                        // value follows the same rule as the listed ones.
                        TheStyle.SetFontSizeInRefUnits(true);

                        // Notify the layer and its clients
                        StyleChanged();
                    } catch (Exception e) {
                        STReport.Error(e);
                    }
                }
            });
            add(PanelLabels_FontSize);
            PanelLabels_FontSize.setBounds(200, 20, 120, 22);
        }

        // Invalidate stuff inside the JPanel so that we redraw things. Note that this will
        // only work if we were added to something before this point. Otherwise, we'll
        // be ready for action, but the actual stuff breakout might have already happened.
        invalidate();

        // Set the size
        setBounds(0, 0, 300, 150);
    }


    ///
    /// Returns the style we're working on.
    ///
    public STStyle GetStyle() {
        return TheStyle;
    }


///////////////////////////////////////////////////////////////////////////////
//  ___     _ _
// |_ _|_ _(_) |_
//  | || ' \ |  _|
// |___|_||_|_\__|
//
///////////////////////////////////////////////////////////////////////////////


    private void initComponents() {

        setName("Form"); // NOI18N
        setLayout(null);
    }

}
