/*
 * Edits an STColorRamp, taken from GetObject, in place. A graph panel plots each band's curve and
 * control points on a unit square with Y rising from the bottom, and a swath panel paints the
 * resulting palette one pixel column at a time. Mouse presses pick a point. A left press starts a
 * drag, which SetPosition clamps and stores. A right press recolors the point through a color
 * chooser. The other widgets write straight into the ramp, and each change ends in
 * ColorRampChanged. NumBlocks is a shared counter: handlers act only while it is zero, so the
 * panel's own widget updates do not feed back into the ramp.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

public class STColorRampEditPanel extends STSettingsPanel {
    // Constants
    private static final int HANDLE_WIDTH = 8;   // Only use an even number
    /**
     * Inset in pixels between the panel edge and the plotted unit square; with HANDLE_WIDTH 8 this
     * is 8 * 3 / 4 = 6, so handles at 0 or 1 stay inside the panel.
     */
    private static final int GRAPH_PAD = HANDLE_WIDTH * 3 / 4;
    private static final int NUM_SEGMENTS = 10;
    // Global variables
    private int NumBlocks = 0;
    /**
     * Data range as {min, max}, used only by the graph to draw a marker at value zero; null means
     * no marker.
     */
    private double[] MinMax = null;

    /**
     * Graph area that draws the control points and curves of the edited ramp and turns mouse
     * presses and drags into point edits.
     */
    private class Panel_ColorRamp extends JPanel {
        // Global variables
        private int SelectedBand = 0;
        /**
         * Index of the control point under the last press, or -1 when the press hit nothing.
         */
        private int SelectedIndex = -1;
        /**
         * Index of the point being dragged with the left button, or -1 when no drag is in
         * progress; cleared on mouse release.
         */
        private int DraggingIndex = -1;

        /**
         * Picks the line color for a band when the ramp has several: band 0 red, 1 green, 2 blue;
         * any other band keeps the current color.
         */
        private void SetColorFromBand(Graphics TheGraphics, int Band) {
            switch (Band) {
                case 0:
                    TheGraphics.setColor(new Color(255, 0, 0));
                    break;
                case 1:
                    TheGraphics.setColor(new Color(0, 255, 0));
                    break;
                case 2:
                    TheGraphics.setColor(new Color(0, 0, 255));
                    break;
            }
        }

        /**
         * Hit test for a press. X is a panel pixel column and Y is measured up from the bottom
         * edge. Both are shifted by GRAPH_PAD and compared with each control point scaled to the
         * inner area. A point counts as hit when the press lies strictly within HANDLE_WIDTH / 2
         * pixels on both axes. Example on a 460 pixel wide panel: Width is 460 - 12 = 448, and a
         * point at X 0.5 sits at 224. A press at column 232 becomes 226, inside 220 to 228, so it
         * hits. Bands are scanned from 0 and the first hit ends both loops, so band 0 wins where
         * points overlap.
         */
        private void SetSelected(int X, int Y) {
            int Width = this.getWidth() - GRAPH_PAD * 2;
            int Height = this.getHeight() - GRAPH_PAD * 2;
            STColorRamp TheProcess = (STColorRamp) GetObject();
            double[][] Xs = TheProcess.GetControlXs();
            double[][] Ys = TheProcess.GetControlYs();
            double TempX;
            double TempY;
            // Adjust X and Y to compensate for the borders
            X -= GRAPH_PAD;
            Y -= GRAPH_PAD;
            // Clear selection
            SelectedIndex = -1;
            // Check for selection
            int NumBands = TheProcess.GetNumBands();
            // Both loop conditions stop as soon as a point has been found.
            for (int Band = 0; Band < NumBands && SelectedIndex == -1; Band++) {
                for (int i = 0; i < TheProcess.GetNumControlPoints() && SelectedIndex == -1; i++) {
                    TempX = Xs[Band][i] * Width;
                    TempY = Ys[Band][i] * Height;
                    if ((X < (TempX + HANDLE_WIDTH / 2)) && (X > (TempX - HANDLE_WIDTH / 2)) && (Y < (TempY + HANDLE_WIDTH / 2)) && (Y > (TempY - HANDLE_WIDTH / 2))) {
                        SelectedBand = Band;
                        SelectedIndex = i;
                    }
                }
            }
        }

        /**
         * Moves the point at SelectedBand and DraggingIndex, set by the mouse handlers, to NewX
         * and NewY, given as fractions of the graph. Both parameters are clamped before they are
         * stored, and then both panels are repainted. The BandIndex and Index arguments are not
         * read.
         */
        public void SetPosition(int BandIndex, int Index, double NewX, double NewY) throws Exception {
            STColorRamp TheProcess = (STColorRamp) GetObject();
            // Not one of the stored ramps, so switch the combo box to New
            if (!(TheProcess.GetParent() instanceof STColorRamps)) {
                // Block the combo box handler
                NumBlocks++;
                // Switch to New
                ColorRampComboBox.setSelectedIndex(0);
                // Remove blocking
                NumBlocks--;
            }
            // Get control point lists
            double[][] Xs = TheProcess.GetControlXs();
            double[][] Ys = TheProcess.GetControlYs();
            // Check NewX to enforce adjacent contstraints
            if ((DraggingIndex > 0) && (NewX < Xs[SelectedBand][DraggingIndex - 1])) {
                NewX = Xs[SelectedBand][DraggingIndex - 1];
            }
            // The last point has no right neighbour, so only the 0 to 1 range below limits it.
            if ((DraggingIndex < (TheProcess.GetNumControlPoints() - 1)) && (NewX > Xs[SelectedBand][DraggingIndex + 1])) {
                NewX = Xs[SelectedBand][DraggingIndex + 1];
            }
            // NewX and NewY must range from 0 to 1 inclusive
            if (NewX < 0.0) {
                NewX = 0.0;
            }
            if (NewX > 1.0) {
                NewX = 1.0;
            }
            if (NewY < 0.0) {
                NewY = 0.0;
            }
            if (NewY > 1.0) {
                NewY = 1.0;
            }
            // Set the point
            TheProcess.SetPoint(SelectedBand, DraggingIndex, NewX, NewY);
            // Update the display
            ColorRampChanged();
        }

        /**
         * Wires the mouse handlers. A press runs the hit test. A right press on a point recolors
         * it, and any other button starts a drag. Motion while dragging moves the point, and a
         * release ends the drag.
         */
        public Panel_ColorRamp() {
            this.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent TheEvent) {
                    try {
                        // Select the point
                        SetSelected(TheEvent.getX(), STColorRampEditPanel.Panel_ColorRamp.this.getHeight() - TheEvent.getY());
                        // Did we hit it?
                        if (!(SelectedIndex == -1)) {
                            // Right click or left?
                            if (TheEvent.getButton() == MouseEvent.BUTTON3) {
                                // Right
                                // Get color of point
                                STColorRamp TheProcess = (STColorRamp) GetObject();
                                // Builds the chooser's starting color from the point's Y values,
                                // each in 0 to 1, scaled to 0 to 255. A one band ramp shows its
                                // single value as gray, and otherwise bands 0, 1 and 2 give red,
                                // green and blue.
                                int NumBands = TheProcess.GetNumBands();
                                double[][] Xs = TheProcess.GetControlXs();
                                double[][] Ys = TheProcess.GetControlYs();
                                int Red;
                                int Green;
                                int Blue;
                                if (NumBands == 1) {
                                    Red = STBase.Round(Ys[0][SelectedIndex] * 255.0);
                                    Green = Red;
                                    Blue = Red;
                                } else {
                                    Red = STBase.Round(Ys[0][SelectedIndex] * 255.0);
                                    Green = STBase.Round(Ys[1][SelectedIndex] * 255.0);
                                    Blue = STBase.Round(Ys[2][SelectedIndex] * 255.0);
                                }
                                Color TheColor = new Color(Red, Green, Blue);
                                // Prompt for new color
                                Color NewColor = JColorChooser.showDialog(STColorRampEditPanel.this, "Select a new color for the point", TheColor);
                                // A null result means the chooser was cancelled, and the ramp is
                                // left unchanged.
                                if (NewColor != null) {
                                    // Components come back in 0 to 1, the same scale as the
                                    // control Ys. Each band keeps its X, and band i takes
                                    // component i, so a one band ramp takes the red component.
                                    float[] NewYs = NewColor.getRGBColorComponents(null);
                                    for (int i = 0; i < NumBands; i++) {
                                        TheProcess.SetPoint(i, SelectedIndex, Xs[i][SelectedIndex], NewYs[i]);
                                    }
                                    ColorRampChanged();
                                }
                            } else {
                                // Left
                                DraggingIndex = SelectedIndex;
                                ColorRampChanged();
                            }
                        }
                    } catch (Exception e) {
                        STReport.Error(e);
                    }
                }

                @Override
                public void mouseReleased(MouseEvent evt) {
                    DraggingIndex = -1;
                    STColorRampEditPanel.Panel_ColorRamp.this.repaint();
                }
            });
            this.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseDragged(MouseEvent evt) {
                    try {
                        // Are we dragging?
                        if (!(DraggingIndex == -1)) {
                            // Yes, Set the new point
                            int Width = STColorRampEditPanel.Panel_ColorRamp.this.getWidth() - HANDLE_WIDTH;
                            int Height = STColorRampEditPanel.Panel_ColorRamp.this.getHeight() - HANDLE_WIDTH;
                            double NewX = (double) (evt.getX() - HANDLE_WIDTH / 2) / Width;
                            // Y grows upwards from the bottom of the panel
                            double NewY = (double) (STColorRampEditPanel.Panel_ColorRamp.this.getHeight() - evt.getY() - HANDLE_WIDTH / 2) / Height;
                            SetPosition(0, DraggingIndex, NewX, NewY);
                        }
                    } catch (Exception e) {
                        STReport.Error(e);
                    }
                }
            });
        }

        @Override
        public void paint(Graphics TheGraphics) {
            super.paint(TheGraphics);
            int Width;
            int Height;
            double TempY;
            int PixelX;
            int PixelY;
            int LastPointX;
            int LastPointY;
            Graphics2D TheGraphics2;

            try {
                // Initialize some variables
                Width = STColorRampEditPanel.Panel_ColorRamp.this.getWidth() - GRAPH_PAD * 2;
                Height = STColorRampEditPanel.Panel_ColorRamp.this.getHeight() - GRAPH_PAD * 2;
                // Get the arrays of X's and Y's that we will plot
                STColorRamp TheProcess = (STColorRamp) STColorRampEditPanel.this.GetObject();
                double[][] ControlXs = TheProcess.GetControlXs();
                double[][] ControlYs = TheProcess.GetControlYs();
                // Initialize last point
                LastPointX = 0;
                LastPointY = 0;
                // So we can use anti aliasing
                TheGraphics2 = (Graphics2D) TheGraphics;
                // Anti-aliasing smooths the curve lines and the round handles.
                TheGraphics2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Paint background white
                TheGraphics.setColor(Color.WHITE);
                TheGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                // Draw border in black
                TheGraphics.setColor(Color.BLACK);
                TheGraphics.drawRect(0, 0, this.getWidth(), this.getHeight());

                // Draw grid
                TheGraphics.setColor(Color.LIGHT_GRAY);
                double RowHeight = (double) Height / 8.0;
                for (int Row = 0; Row <= 8; Row++) {
                    TempY = (double) Row * RowHeight + (double) GRAPH_PAD;
                    PixelY = STBase.Round(TempY);
                    TheGraphics.drawLine(GRAPH_PAD, PixelY, GRAPH_PAD + Width, PixelY);
                }

                double ColumnWidth = (double) Width / 16.0;
                for (int Column = 0; Column <= 16; Column++) {
                    PixelX = STBase.Round((double) Column * ColumnWidth + (double) GRAPH_PAD);
                    TheGraphics.drawLine(PixelX, GRAPH_PAD, PixelX, GRAPH_PAD + Height);
                }

                // Is there a MinMax set?
                if (!(MinMax == null)) {
                    // Yes, mark the 0 position if it is inside the range
                    double Min = MinMax[0];
                    double Max = MinMax[1];
                    // The marker is drawn only when zero lies strictly inside the range. Its X is
                    // the fraction -Min / (Max - Min) of the width. Example: Min -50 and Max 150
                    // give 0.25, which is 112 pixels of a 448 wide area, plus GRAPH_PAD, so column
                    // 118. The stroke is widened to 2 and then restored.
                    if ((Min < 0) && (Max > 0)) {
                        double Range = Max - Min;
                        double Position = -Min / Range;
                        double PixelPosition = Position * Width;
                        PixelX = STBase.Round(PixelPosition + GRAPH_PAD);
                        Stroke OldStroke = TheGraphics2.getStroke();
                        TheGraphics2.setStroke(new BasicStroke(2));
                        // Draw line at 0 position
                        TheGraphics.drawLine(PixelX, GRAPH_PAD, PixelX, GRAPH_PAD + Height);
                        TheGraphics2.setStroke(OldStroke);
                    }
                }

                int NumBands = TheProcess.GetNumBands();
                int NumControlPoints = TheProcess.GetNumControlPoints();
                int NumCurvePoints = TheProcess.GetNumCurvePoints();
                double[][] CurveXs = TheProcess.GetCurveXs();
                double[][] CurveYs = TheProcess.GetCurveYs();
                int MyLastX;
                int MyLastY;
                // Iterate the color bands from last to first so the first band
                // will be drawn on top
                for (int Band = NumBands - 1; Band >= 0; Band--) {
                    // Draw the line
                    // Set the line color
                    if (NumBands > 1) {
                        SetColorFromBand(TheGraphics, Band);
                    } else {
                        TheGraphics.setColor(Color.BLACK);
                    }
                    // The curve is a polyline through the ramp's computed curve points. Each is
                    // mapped to pixels by scaling to the inner area, offsetting by GRAPH_PAD and
                    // flipping Y so 0 is at the bottom.
                    MyLastX = (int) Math.round(CurveXs[Band][0] * (double) Width) + GRAPH_PAD;
                    MyLastY = STColorRampEditPanel.Panel_ColorRamp.this.getHeight() - (int) Math.round(CurveYs[Band][0] * (double) Height) - GRAPH_PAD;
                    for (int i = 1; i < NumCurvePoints; i++) {
                        PixelX = (int) Math.round(CurveXs[Band][i] * (double) Width + GRAPH_PAD);
                        PixelY = STColorRampEditPanel.Panel_ColorRamp.this.getHeight() - (int) Math.round(CurveYs[Band][i] * (double) Height) - GRAPH_PAD;
                        TheGraphics2.drawLine(PixelX, PixelY, MyLastX, MyLastY);
                        MyLastX = PixelX;
                        MyLastY = PixelY;
                    }

                    // Draw the points
                    for (int i = 0; i < NumControlPoints; i++) {
                        // Draw the point at X, Y
                        PixelX = (int) Math.round(ControlXs[Band][i] * (double) Width) + GRAPH_PAD;
                        PixelY = this.getHeight() - (int) Math.round(ControlYs[Band][i] * (double) Height) - GRAPH_PAD;
                        // Is this the currently selected point?
                        if ((SelectedBand == Band) && (i == SelectedIndex)) {
                            // Highlight it
                            TheGraphics.fillOval(PixelX - HANDLE_WIDTH / 2, PixelY - HANDLE_WIDTH / 2, HANDLE_WIDTH, HANDLE_WIDTH);
                        }
                        TheGraphics.drawOval(PixelX - HANDLE_WIDTH / 2, PixelY - HANDLE_WIDTH / 2, HANDLE_WIDTH, HANDLE_WIDTH);
                        LastPointX = PixelX;
                        LastPointY = PixelY;
                    }
                }
            } catch (Exception e) {
                String Temp = e.getMessage();
                STReport.Error(e);
            }

        }
    }

    /**
     * Strip that previews the ramp as colors, one palette entry for each pixel column.
     */
    private class Panel_ColorSwath extends JPanel {

        @Override
        public void paint(Graphics TheGraphics) {
            // Perform base processing
            super.paint(TheGraphics);
            // Paint color swath based upon the color map
            STColorRamp TheProcess = (STColorRamp) STColorRampEditPanel.this.GetObject();
            double[][] Colors;
            try {
                // Create color palette based upon width
                int Width = this.getWidth();
                int Height = this.getHeight();
                // Asks for one color per pixel column, with channel values on a 0 to 255 scale,
                // indexed as Colors[band][column].
                Colors = TheProcess.GetDoublePalette(0.0, 255.0, Width);
                // Clear the area
                TheGraphics.clearRect(0, 0, Width, Height);
                // Draw colors
                for (int i = 0; i < Width; i++) {
                    // Set the color
                    if (TheProcess.GetType() == STColorRamp.COLOR_RAMP_TYPE.GRAY) {
                        // A gray ramp fills all three channels from band 0. The int cast truncates
                        // fractional values.
                        TheGraphics.setColor(new Color((int) Colors[0][i], (int) Colors[0][i], (int) Colors[0][i]));
                    } else {
                        TheGraphics.setColor(new Color((int) Colors[0][i], (int) Colors[1][i], (int) Colors[2][i]));
                    }
                    // Draw the color
                    TheGraphics.drawLine(i, 0, i, Height);
                }
            } catch (Exception e) {
                STReport.Error(e);
            }
        }
    }

    /**
     * Repaints the graph and the swath after any change to the ramp. It does not touch NumBlocks
     * or any widget values.
     */
    private void ColorRampChanged() {
        Panel_Edit.repaint();
        ThePanel_ColorSwath.repaint();
    }

    /**
     * Applies a new ramp type while NumBlocks is 0. It sets both radio buttons so that exactly one
     * is selected, stores the type in the ramp and repaints. While NumBlocks is raised, the call
     * does nothing at all.
     */
    private void SetColorRampType(STColorRamp.COLOR_RAMP_TYPE NewType) {
        // Are we currently block from changing things?
        if (NumBlocks == 0) {
            // No
            // Block other handlers while changing things
            NumBlocks++;
            // Get colormap
            STColorRamp TheProcess = (STColorRamp) STColorRampEditPanel.this.GetObject();
            // Set type
            if (NewType == STColorRamp.COLOR_RAMP_TYPE.RGB) {
                Radio_RGB.setSelected(true);
                Radio_Gray.setSelected(false);
            } else {
                Radio_RGB.setSelected(false);
                Radio_Gray.setSelected(true);
            }
            TheProcess.SetType(NewType);
            // Update UI element
            ColorRampChanged();
            // Remove blocking
            NumBlocks--;
        }
    }

    private void InitialColorRampChanged() throws Exception {
        // Entry 0 of the combo box is "New", so subtracting 1 maps the stored ramps to 0 and up.
        // "New", or no selection at all, gives a negative index and leaves the ramp as it is.
        int Index = ColorRampComboBox.getSelectedIndex() - 1;
        // Not the "New" entry?
        STColorRamp TheMap = (STColorRamp) GetObject();
        if (Index >= 0) {
            // No, make the new one this one
            STColorRamp NewMap = (STColorRamp) ColorRampComboBox.getSelectedItem();
            // Copy the properties of the chosen ramp
            TheMap.CopyProperties(NewMap);
            // Refresh the display
            STColorRampEditPanel.this.repaint();
            STColorRampEditPanel.this.invalidate();
        }
    }

    /**
     * Loads the ramp's current state into the widgets. NumBlocks stays raised for the whole
     * refill, so the events fired by clearing and filling the combo boxes and moving the slider
     * change nothing in the ramp.
     */
    public void SetSettingsToUI() throws Exception {
        super.SetSettingsToUI();
        // Block any changes from updating this
        NumBlocks++;
        STColorRamp TheProcess = (STColorRamp) GetObject();
        // Color ramp
        ColorRampComboBox.removeAllItems();
        // "New" must be added first, because both InitialColorRampChanged and SetPosition treat
        // index 0 as "New".
        ColorRampComboBox.addItem("New");
        STColorRamps TheColorRamps = STApp.GetProject().GetColorRamps();
        TheColorRamps.Fill(ColorRampComboBox, TheProcess, false);
        // Type
        if (TheProcess.GetType() == STColorRamp.COLOR_RAMP_TYPE.RGB) {
            Radio_RGB.setSelected(true);
            Radio_Gray.setSelected(false);
        } else {
            Radio_RGB.setSelected(false);
            Radio_Gray.setSelected(true);
        }
        ColorRampComboBox.setSelectedItem(TheProcess);
        // Number of control points
        ComboBox_NumPoints.setSelectedIndex(TheProcess.GetNumControlPoints() - 2);
        // Curvature
        double CurvatureAmount = TheProcess.GetCurvatureAmount();
        // Curvature is stored on the slider multiplied by 200, the inverse of the division in
        // CurvatureAmountSliderStateChanged. Example: 0.25 becomes 50.
        CurvatureAmountSlider.setValue((int) Math.round(CurvatureAmount * 100.0 * 2.0));
        // Release blocking
        NumBlocks--;
    }

    /**
     * The handlers write every edit into the ramp as it happens, so nothing needs to be read back
     * from the widgets here.
     */
    public void GetSettingsFromUI() throws Exception {
        super.GetSettingsFromUI();
        STColorRamp TheProcess = (STColorRamp) GetObject();
        // We should never set values here
    }

    public STColorRampEditPanel() {
        initComponents();
    }

    /**
     * Stores the range for the zero marker. The graph uses it on its next paint; this call does
     * not repaint.
     */
    public void SetMinMax(double[] NewMinMax) {
        MinMax = NewMinMax;
    }

    /**
     * Compact layout: the type radios, the stored-ramp chooser and the reverse button are hidden.
     * The point count moves to the top row, the graph moves up from y 80 to y 40, and the swath
     * moves up to y 240 and shrinks from 40 to 20 pixels tall.
     */
    public void HideAdvanced() {
        Label_Type.setVisible(false);
        Radio_RGB.setVisible(false);
        Radio_Gray.setVisible(false);
        ColorRampComboBox.setVisible(false);
        LabelColorRamp.setVisible(false);
        ReverseButton.setVisible(false);
        Panel_Edit.setBounds(10, 40, 460, 180);
        ThePanel_ColorSwath.setBounds(10, 240, 460, 20);
        ComboBox_NumPoints.setBounds(370, 10, 100, 20);
        LabelNumberOfPoints.setBounds(270, 10, 90, 20);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The graph and swath are the inner panel classes above, so their paint methods draw the
        // ramp. Every widget below is placed with fixed bounds.
        Panel_Edit = new Panel_ColorRamp();
        LabelNumberOfPoints = new javax.swing.JLabel();
        Radio_RGB = new javax.swing.JRadioButton();
        Radio_Gray = new javax.swing.JRadioButton();
        ThePanel_ColorSwath = new Panel_ColorSwath();
        Label_Type = new javax.swing.JLabel();
        ComboBox_NumPoints = new javax.swing.JComboBox();
        LabelCurvature = new javax.swing.JLabel();
        ColorRampComboBox = new javax.swing.JComboBox();
        ReverseButton = new javax.swing.JButton();
        CurvatureAmountSlider = new javax.swing.JSlider();
        LabelColorRamp = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEtchedBorder());

        Panel_Edit.setBackground(new java.awt.Color(255, 255, 255));
        Panel_Edit.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        Panel_Edit.setLayout(null);
        add(Panel_Edit);
        Panel_Edit.setBounds(10, 80, 460, 180);

        // Label and button texts come from the package's resource bundle.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/RasterTransform/Bundle"); // NOI18N
        LabelNumberOfPoints.setText(bundle.getString("STColorRampEditPanel.LabelNumberOfPoints.text")); // NOI18N
        add(LabelNumberOfPoints);
        LabelNumberOfPoints.setBounds(270, 50, 90, 20);

        Radio_RGB.setText(bundle.getString("STColorRampEditPanel.Radio_RGB.text")); // NOI18N
        Radio_RGB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Radio_RGBActionPerformed(evt);
            }
        });
        add(Radio_RGB);
        Radio_RGB.setBounds(50, 50, 50, 23);

        Radio_Gray.setText(bundle.getString("STColorRampEditPanel.Radio_Gray.text")); // NOI18N
        Radio_Gray.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Radio_GrayActionPerformed(evt);
            }
        });
        add(Radio_Gray);
        Radio_Gray.setBounds(100, 50, 50, 23);

        ThePanel_ColorSwath.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        ThePanel_ColorSwath.setLayout(null);
        add(ThePanel_ColorSwath);
        ThePanel_ColorSwath.setBounds(10, 270, 460, 40);

        Label_Type.setText(bundle.getString("STColorRampEditPanel.Label_Type.text")); // NOI18N
        add(Label_Type);
        Label_Type.setBounds(10, 50, 40, 20);

        // Choices 2 to 20 are the allowed control point counts; entry i means i + 2 points.
        ComboBox_NumPoints.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"}));
        ComboBox_NumPoints.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ComboBox_NumPointsActionPerformed(evt);
            }
        });
        add(ComboBox_NumPoints);
        ComboBox_NumPoints.setBounds(370, 50, 100, 20);

        LabelCurvature.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        LabelCurvature.setText(bundle.getString("STColorRampEditPanel.LabelCurvature.text")); // NOI18N
        LabelCurvature.setName("LabelCurvature"); // NOI18N
        add(LabelCurvature);
        LabelCurvature.setBounds(10, 10, 70, 20);

        ColorRampComboBox.setName("ColorRampComboBox"); // NOI18N
        ColorRampComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ColorRampComboBoxActionPerformed(evt);
            }
        });
        add(ColorRampComboBox);
        ColorRampComboBox.setBounds(270, 10, 200, 20);

        ReverseButton.setText(bundle.getString("STColorRampEditPanel.ReverseButton.text")); // NOI18N
        ReverseButton.setName("ReverseButton"); // NOI18N
        ReverseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ReverseButtonActionPerformed(evt);
            }
        });
        add(ReverseButton);
        ReverseButton.setBounds(170, 50, 73, 20);

        CurvatureAmountSlider.setName("CurvatureAmountSlider"); // NOI18N
        CurvatureAmountSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                CurvatureAmountSliderStateChanged(evt);
            }
        });
        add(CurvatureAmountSlider);
        CurvatureAmountSlider.setBounds(80, 10, 110, 26);

        LabelColorRamp.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        LabelColorRamp.setText(bundle.getString("STColorRampEditPanel.LabelColorRamp.text")); // NOI18N
        LabelColorRamp.setName("LabelColorRamp"); // NOI18N
        add(LabelColorRamp);
        LabelColorRamp.setBounds(180, 10, 90, 20);
    }// </editor-fold>//GEN-END:initComponents

    private void Radio_RGBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Radio_RGBActionPerformed
        SetColorRampType(STColorRamp.COLOR_RAMP_TYPE.RGB);
    }//GEN-LAST:event_Radio_RGBActionPerformed

    private void Radio_GrayActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Radio_GrayActionPerformed
        SetColorRampType(STColorRamp.COLOR_RAMP_TYPE.GRAY);
    }//GEN-LAST:event_Radio_GrayActionPerformed

    private void ComboBox_NumPointsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ComboBox_NumPointsActionPerformed
        // Are we currently block from changing things?
        if (NumBlocks == 0) {
            // No
            // Block other handlers while changing things
            NumBlocks++;
            STColorRamp TheProcess = (STColorRamp) STColorRampEditPanel.this.GetObject();
            // Entry i of the list means i + 2 control points.
            TheProcess.SetNumPoints(ComboBox_NumPoints.getSelectedIndex() + 2);
            // Update non-UI elements
            ColorRampChanged();
            // Remove blocking
            NumBlocks--;
        }
    }//GEN-LAST:event_ComboBox_NumPointsActionPerformed

    private void ColorRampComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ColorRampComboBoxActionPerformed
        try {
            // Are we currently block from changing things?
            if (NumBlocks == 0) {
                // No
                // Block other handlers while changing things
                NumBlocks++;
                SetColorRampType(STColorRamp.COLOR_RAMP_TYPE.RGB);
                // Copies a stored ramp into the edited one when one other than "New" is chosen.
                InitialColorRampChanged();
                // Remove blocking
                NumBlocks--;
            }
        } catch (Exception e) {
            STReport.Error(e);
        }
    }//GEN-LAST:event_ColorRampComboBoxActionPerformed

    private void ReverseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ReverseButtonActionPerformed
        // Are we currently block from changing things?
        if (NumBlocks == 0) {
            // No
            // Block other handlers while changing things
            NumBlocks++;
            STColorRamp TheProcess = (STColorRamp) STColorRampEditPanel.this.GetObject();
            // Reverse is applied to the ramp directly, and the repaint shows the result.
            TheProcess.Reverse();
            // Update non-UI elements
            ColorRampChanged();
            // Remove blocking
            NumBlocks--;
        }
    }//GEN-LAST:event_ReverseButtonActionPerformed

    private void CurvatureAmountSliderStateChanged(ChangeEvent evt) {//GEN-FIRST:event_CurvatureAmountSliderStateChanged
        // Are we currently block from changing things?
        if (NumBlocks == 0) {
            // No
            // Block other handlers while changing things
            NumBlocks++;
            // Divides by 200 to map the slider value back to a curvature amount. With a JSlider's
            // default range of 0 to 100, this gives amounts from 0 to 0.5.
            double CurvatureAmount = CurvatureAmountSlider.getValue() / 200.0;
            STColorRamp TheProcess = (STColorRamp) STColorRampEditPanel.this.GetObject();
            TheProcess.SetCurvatureAmount(CurvatureAmount);
            // Update non-UI elements
            ColorRampChanged();
            // Remove blocking
            NumBlocks--;
        }
    }//GEN-LAST:event_CurvatureAmountSliderStateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox ColorRampComboBox;
    private javax.swing.JComboBox ComboBox_NumPoints;
    private javax.swing.JSlider CurvatureAmountSlider;
    private javax.swing.JLabel LabelColorRamp;
    private javax.swing.JLabel LabelCurvature;
    private javax.swing.JLabel LabelNumberOfPoints;
    private javax.swing.JLabel Label_Type;
    private javax.swing.JPanel Panel_Edit;
    private javax.swing.JRadioButton Radio_Gray;
    private javax.swing.JRadioButton Radio_RGB;
    private javax.swing.JButton ReverseButton;
    private javax.swing.JPanel ThePanel_ColorSwath;
    // End of variables declaration//GEN-END:variables
}
