/*
 * Edits one STStyle, taken from GetObject, through a Swing form with pen, fill and font groups and
 * a live preview. SetSettingsToUI copies the style into the controls while NumUpdateBlocks is
 * raised. GetSettingsFromUI copies the controls back into the style and repaints the preview, but
 * only when that counter is zero, so loading never echoes back into the style. Most control events
 * end in GetSettingsFromUI, and many first tick their group's Has check box, so editing a group
 * turns it on. The outline, shadow and 3D buttons open a dialog on the same style and reload the
 * form when OK is pressed.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Exception.STExceptionProgramming;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STColorControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The check boxes HasPen, HasFill and HasFont mirror the style's on/off flags. GetSettingsFromUI
 * writes a group's other controls to the style only while that group's check box is ticked.
 */
public class STStyleSettingsPanel extends STSettingsPanel
	{
	// While non-zero, changes to the controls are not written back to the style
	int NumUpdateBlocks = 0;

	/** Creates new form STStyleSettingsPanel */
	public STStyleSettingsPanel()
		{
		// The controls must exist before the listeners below are attached to them; otherwise these
		// calls would hit null fields.
		initComponents();
		// One listener shared by the three transparency sliders. initComponents also wires each
		// slider to its own handler, so one slider move reaches GetSettingsFromUI along both
		// paths. Because GetSettingsFromUI checks NumUpdateBlocks, the setValue calls made while
		// loading do not write back.
		ChangeListener TheListener = new ChangeListener()
			{
			@Override
			public void stateChanged(ChangeEvent evt)
				{
				try
					{
					GetSettingsFromUI();
					}
				catch (Exception e)
					{
					// Failures, such as a missing style, are reported here instead of escaping
					// from the Swing event.
					STReport.Error(e);
					}
				}
			};
		OutlineTransparency.addChangeListener(TheListener);
		FillTransparency.addChangeListener(TheListener);
		FontTransparency.addChangeListener(TheListener);

		// HasGradient already has HasGradientActionPerformed from initComponents, so one click
		// makes this listener write back as well as that handler.
		ActionListener TheActionListener = new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent evt)
				{
				try
					{
					GetSettingsFromUI();
					}
				catch (Exception e)
					{
					STReport.Error(e);
					}
				}
			};
		HasGradient.addActionListener(TheActionListener);

		// The text fields write back on every key release, so the style and preview follow typing
		// without pressing Enter. Any exception from parsing half-typed text is reported through
		// STReport.Error.
		KeyAdapter TheKeyAdapter = new KeyAdapter()
			{
			@Override
			public void keyReleased(KeyEvent evt)
				{
				try
					{
					GetSettingsFromUI();
					}
				catch (Exception e)
					{
					STReport.Error(e);
					}
				}
			};
		// Only these two text fields listen for keys. The symbol factor fields have no listener,
		// so they are read only when some other control triggers GetSettingsFromUI.
		OutlineSize.addKeyListener(TheKeyAdapter);
		FontPadding.addKeyListener(TheKeyAdapter);
		UpdateBounds();
		}

	/**
	 * Preview area that draws the edited style through STView. When the style has a font it paints
	 * the label text; otherwise it paints fixed reference bounds.
	 */
	class ExamplePanel extends JPanel
		{
		/**
		 * Created on the first paint and reused after that, so the pixel size and extent set at
		 * that moment stay fixed for all later paints.
		 */
		private STView TheView = null;

		public ExamplePanel()
			{
			}

		@Override
		public void paint(Graphics TheGraphics)
			{
			try
				{
				// Reference units are one hundredth of the pixel size, with the vertical axis
				// negated. At the 220 by 80 size set in initComponents, RefWidth is 2.2 and
				// RefHeight is -0.8.
				double RefWidth = (double)getWidth() / 100.0;
				double RefHeight = -((double)getHeight() / 100.0);
				if (TheView == null)
					{
					TheView = new STView();
					TheView.SetDimensionInPixels(getWidth(), getHeight());
					TheView.SetExtent(new STBounds(0, 0, RefWidth, RefHeight));
					}
				String Text = "Example";

				// The style is fetched on every paint, so the preview shows whatever
				// GetSettingsFromUI or a colour handler last wrote.
				STStyle TheStyle = (STStyle)GetObject();
				// paint is overridden directly rather than paintComponent, so the previous sample
				// has to be cleared here before redrawing.
				TheGraphics.clearRect(0, 0, getWidth(), getHeight());
				TheView.SetStyle(TheStyle);
				TheView.SetGraphics((Graphics2D)TheGraphics);
				// With the 220 by 80 example, the label is centred at (1.1, -0.4), the middle of
				// the extent.
				if (TheStyle.GetHasFont())
					TheView.PaintLabelWithRefCenter(RefWidth / 2, RefHeight / 2, Text, 0.0);
				else
					TheView.PaintRefBounds(new STBounds(-0.6, 0.15, 1.2, -0.30));
				}
			catch (Exception e)
				{
				// Errors while painting, such as a null style, are reported rather than thrown out
				// of paint.
				STReport.Error(e);
				}
			}

		}

	/**
	 * Tab for the 3D dialog opened by ThreeDButtonActionPerformed. SetSettingsToUI creates one
	 * control per 3D property, filled from the style, and GetSettingsFromUI copies those controls
	 * back.
	 */
	private class My3DPanel extends STControlPanel
		{
		/**
		 * Guard counter. It is 1 while the controls are being added, so a GetSettingsFromUI
		 * arriving then returns without touching the style or the control fields that are still
		 * null.
		 */
		private int NumBlocks = 0;

		private STTextFieldControl ShininessControl = null;
		private STColorControl SpecularColorControl = null;
		private STCheckBoxControl AmbientForAllColorsControl = null;
		private STColorControl DiffuseColorControl = null;
		private STTextFieldControl ExtrusionControl = null;

		@Override
		public void SetSettingsToUI() throws Exception
			{
			STStyle TheStyle = (STStyle)GetObject();

			if (NumBlocks == 0)
				{
				NumBlocks++;
				// Each control is created holding the style's current value, so the dialog opens
				// showing the stored 3D settings.
				AmbientForAllColorsControl = AddCheckBoxControl("Use Ambient For All Colors:", TheStyle.GetAmbientForAllColors());
				DiffuseColorControl = AddColorControl("Diffuse Color:", TheStyle.GetDiffuseColor());
				SpecularColorControl = AddColorControl("SpecularColor:", TheStyle.GetSpecularColor());
				ShininessControl = AddTextFieldControl("Shininess:", TheStyle.GetShininess());
				ExtrusionControl = AddTextFieldControl("Extrusion:", TheStyle.GetExtrusion());
				NumBlocks--;
				}
			}


		@Override
		public void GetSettingsFromUI() throws Exception
			{
			// Each control field must already have been set by SetSettingsToUI, since they are
			// read here without null checks.
			STStyle TheStyle = (STStyle)GetObject();
			if (NumBlocks == 0)
				{
				NumBlocks++;
				TheStyle.SetAmbientForAllColors(AmbientForAllColorsControl.GetSelected());
				TheStyle.SetDiffuseColor(DiffuseColorControl.GetColor());
				TheStyle.SetSpecularColor(SpecularColorControl.GetColor());
				TheStyle.SetShininess(ShininessControl.GetDouble());
				TheStyle.SetExtrusion(ExtrusionControl.GetDouble());
				NumBlocks--;
				}
			}
		}

	/**
	 * Enables or greys out each group's controls from the style's own flags, not from the check
	 * boxes. It must therefore run after GetSettingsFromUI has copied the check boxes in, which is
	 * the order the Has handlers use.
	 */
	public void UpdateEnabled()
		{
		STStyle TheStyle = (STStyle)GetObject();

		if (TheStyle.GetHasPen())
			{
			OutlineSizeLabel.setEnabled(true);
			OutlineColor2.setEnabled(true);
			OutlineSize.setEnabled(true);
			OutlineAntialiased.setEnabled(true);
			OutlineTransparency.setEnabled(true);
			}
		else
			{
			OutlineSizeLabel.setEnabled(false);
			OutlineColor2.setEnabled(false);
			OutlineSize.setEnabled(false);
			OutlineAntialiased.setEnabled(false);
			OutlineTransparency.setEnabled(false);
			}

		if (TheStyle.GetHasFill())
			{
			// The gradient swatch FillColor21 follows HasFill, not HasGradient, so it stays
			// editable whenever fill is on.
			FillColor11.setEnabled(true);
			FillTransparency.setEnabled(true);
			HasGradient.setEnabled(true);
			FillColor21.setEnabled(true);
			}
		else
			{
			FillColor11.setEnabled(false);
			FillTransparency.setEnabled(false);
			HasGradient.setEnabled(false);
			FillColor21.setEnabled(false);
			}

		if (TheStyle.GetHasFont())
			{
			// FontSizeUnits, the symbol controls and the outline, shadow and 3D buttons are not in
			// these lists and keep their current enabled state.
			FontSize.setEnabled(true);
			FontColor1.setEnabled(true);
			Font.setEnabled(true);
			PanelDrawing_FontAntialiased.setEnabled(true);
			FontTransparency.setEnabled(true);
			FontPadding.setEnabled(true);
			}
		else
			{
			FontSize.setEnabled(false);
			FontColor1.setEnabled(false);
			Font.setEnabled(false);
			PanelDrawing_FontAntialiased.setEnabled(false);
			FontTransparency.setEnabled(false);
			FontPadding.setEnabled(false);
			}

		}

	@Override
	public void SetSettingsToUI() throws Exception
		{
		STStyle TheStyle = (STStyle)GetObject();

		// Raised before any control is touched. The setSelected, setValue, removeAllItems and
		// addItem calls below fire change or action events, and those lead to GetSettingsFromUI or
		// a guarded handler that would otherwise write half-loaded values into the style.
		NumUpdateBlocks++;

		java.awt.Color Temp = TheStyle.GetPenColor();

		HasPen.setSelected(TheStyle.GetHasPen());
		// Swatches hold only red, green and blue; the alpha goes to the matching slider. A null
		// colour leaves both the swatch and the slider as they were.
		if (Temp != null)
			OutlineColor2.setBackground(new java.awt.Color(Temp.getRed(), Temp.getGreen(), Temp.getBlue()));
		OutlineSize.setText(Double.toString(TheStyle.GetPenWidth()));

		STStyleOutline PenOutline = TheStyle.GetPenOutline();
		if (PenOutline != null)
			OutlineAntialiased.setSelected(PenOutline.GetAntialiased());

		// The range 0 to 255 matches java.awt.Color alpha, so the slider value is the alpha
		// itself: 255 is opaque, 0 is fully transparent.
		OutlineTransparency.setMinimum(0);
		OutlineTransparency.setMaximum(255);
		if (Temp != null)
			OutlineTransparency.setValue(Temp.getAlpha());

		Temp = TheStyle.GetFillColor();

		HasFill.setSelected(TheStyle.GetHasFill());
		if (Temp != null)
			FillColor11.setBackground(new java.awt.Color(Temp.getRed(), Temp.getGreen(), Temp.getBlue()));
		FillTransparency.setMinimum(0);
		FillTransparency.setMaximum(255);
		if (Temp != null)
			FillTransparency.setValue(Temp.getAlpha());

		// The gradient's second colour has its own swatch but no slider of its own.
		// GetSettingsFromUI gives it the FillTransparency alpha.
		Temp = TheStyle.GetFillColor2();

		HasGradient.setSelected(TheStyle.GetHasGradient());
		if (Temp != null)
			FillColor21.setBackground(new java.awt.Color(Temp.getRed(), Temp.getGreen(), Temp.getBlue()));

		// The pattern list is rebuilt from the project's FILL symbols on every load. "None" is
		// always index 0, which SymbolComboBoxActionPerformed turns into no symbol; with no symbol
		// set, "None" is the only entry.
		STSymbols ThePatterns = STApp.GetProject().GetSymbols(STSymbol.TYPE.FILL);
		SymbolComboBox.removeAllItems();
		SymbolComboBox.addItem("None");
		if (ThePatterns != null)
			ThePatterns.Fill(SymbolComboBox, TheStyle.GetSymbol(), false);

		SymbolWidthFactorTextField.setText(Double.toString(TheStyle.GetSymbolWidthFactor()));
		SymbolHeightFactorTextField.setText(Double.toString(TheStyle.GetSymbolHeightFactor()));

		HasFont.setSelected(TheStyle.GetHasFont());
		// FontSize is editable, so a stored size missing from the preset list is still shown in
		// the box.
		FontSize.setSelectedItem(Double.toString(TheStyle.GetFontSize()));
		// Index 1 ("map units") means the size is in reference units and index 0 ("pixels") means
		// it is not. GetSettingsFromUI maps it back the same way.
		if (TheStyle.GetFontSizeInRefUnits())
			FontSizeUnits.setSelectedIndex(1);
		else
			FontSizeUnits.setSelectedIndex(0);
		Temp = TheStyle.GetFontColor();
		if (Temp != null)
			FontColor1.setBackground(new java.awt.Color(Temp.getRed(), Temp.getGreen(), Temp.getBlue()));
		PanelDrawing_FontAntialiased.setSelected(TheStyle.GetFontAntialiased());
		FontTransparency.setMinimum(0);
		FontTransparency.setMaximum(255);
		if (Temp != null)
			FontTransparency.setValue(Temp.getAlpha());
		FontPadding.setText(Double.toString(TheStyle.GetPadding()));
		// The font list is rebuilt from every font installed in the local graphics environment on
		// each load, and then the style's font name is selected. This box is not editable, so a
		// name missing from the list leaves the current selection in place.
		GraphicsEnvironment TheEnviron = GraphicsEnvironment.getLocalGraphicsEnvironment();
		java.awt.Font[] TheFonts = TheEnviron.getAllFonts();
		Font.removeAllItems();
		for (int i = 0; i < TheFonts.length; i++)
			Font.addItem(new String(TheFonts[i].getFontName()));
		Font.setSelectedItem(TheStyle.GetFontName());

		// SetSettingsToUI does not repaint the preview itself; the dialog handlers that call it
		// repaint afterwards.
		NumUpdateBlocks--;
		}

	@Override
	public void GetSettingsFromUI() throws Exception
		{
		STStyle TheStyle = (STStyle)GetObject();

		// Skipped entirely while SetSettingsToUI is loading; in that case not even the preview is
		// repainted.
		if (NumUpdateBlocks == 0)
			{
			// The null check sits inside the guard, so a missing style is only reported when a
			// write is attempted.
			if (TheStyle == null)
				throw new STExceptionProgramming("Sorry, the style is not allocated");

			// Each group writes its flag first and the rest of its values only when the flag is
			// on. With a group turned off, its colours, sizes and options stay as last stored.
			boolean TempHas = HasPen.isSelected();
			TheStyle.SetHasPen(TempHas);
			if (TempHas)
				{
				java.awt.Color Temp = OutlineColor2.getBackground();
				// The swatch supplies RGB and the slider supplies the alpha. For example, a pure
				// red swatch with the slider at 128 stores Color(255, 0, 0, 128).
				Temp = new Color(Temp.getRed(), Temp.getGreen(), Temp.getBlue(), OutlineTransparency.getValue());
				TheStyle.SetPenColor(Temp);
				TheStyle.SetPenWidth(STStringUtil.ParseDouble(OutlineSize.getText(), false));
				STStyleOutline PenOutline = TheStyle.GetPenOutline();
				// The antialias setting lives on the style's pen outline object, which must
				// already exist at this point.
				PenOutline.SetAntialiased(OutlineAntialiased.isSelected());
				}

			TempHas = HasFill.isSelected();
			TheStyle.SetHasFill(TempHas);
			if (TempHas)
				{
				java.awt.Color Temp = FillColor11.getBackground();
				Temp = new Color(Temp.getRed(), Temp.getGreen(), Temp.getBlue(), FillTransparency.getValue());
				TheStyle.SetFillColor(Temp);
				// Both fill colours take their alpha from the single FillTransparency slider, so
				// on this path the two gradient ends get the same transparency.
				TheStyle.SetHasGradient(HasGradient.isSelected());
				Temp = FillColor21.getBackground();
				Temp = new Color(Temp.getRed(), Temp.getGreen(), Temp.getBlue(), FillTransparency.getValue());
				TheStyle.SetFillColor2(Temp);
				}
			// The symbol size factors are written regardless of HasFill, and only here, because
			// their text fields have no listeners.
			TheStyle.SetSymbolWidthFactor(STStringUtil.ParseDouble(SymbolWidthFactorTextField.getText(), false));
			TheStyle.SetSymbolHeightFactor(STStringUtil.ParseDouble(SymbolHeightFactorTextField.getText(), false));

			TempHas = HasFont.isSelected();
			TheStyle.SetHasFont(TempHas);
			if (TempHas)
				{
				// The size comes from the editable combo's text and is parsed below, so a typed
				// value that is not in the preset list is accepted.
				String Temp2 = (String)FontSize.getSelectedItem();
				if (FontSizeUnits.getSelectedIndex() == 0)
					TheStyle.SetFontSizeInRefUnits(false);
				else
					TheStyle.SetFontSizeInRefUnits(true);

				double TheFontSize = STStringUtil.ParseDouble(Temp2, false);
				TheStyle.SetFontSize(TheFontSize);
				TheStyle.SetFontName((String)Font.getSelectedItem());
				java.awt.Color Temp = FontColor1.getBackground();
				Temp = new Color(Temp.getRed(), Temp.getGreen(), Temp.getBlue(), FontTransparency.getValue());
				TheStyle.SetFontColor(Temp);
				TheStyle.SetPadding(STStringUtil.ParseDouble(FontPadding.getText(), false));
				TheStyle.SetFontAntialiased(PanelDrawing_FontAntialiased.isSelected());
				}
			// The repaint happens only after a real write, so the preview shows the style just
			// stored.
			Panel_Example.repaint();
			}
		}
	/**
	 * Builds the form from three etched group panels with null layouts: pen settings on the left,
	 * fill in the middle, font on the right. The preview sits below the fill group, and the
	 * pen-shadow and 3D buttons sit below the pen group. Every control is placed at fixed pixel
	 * bounds, and most texts come from the Bundle resource bundle.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
		{
		jLabel14 = new javax.swing.JLabel();
		HasFill = new javax.swing.JCheckBox();
		HasPen = new javax.swing.JCheckBox();
		Panel_Example = new ExamplePanel();
		HasFont = new javax.swing.JCheckBox();
		jPanel1 = new javax.swing.JPanel();
		FillTransparency = new javax.swing.JSlider();
		HasGradient = new javax.swing.JCheckBox();
		jLabel26 = new javax.swing.JLabel();
		jLabel23 = new javax.swing.JLabel();
		jLabel19 = new javax.swing.JLabel();
		jLabel25 = new javax.swing.JLabel();
		FillColor21 = new javax.swing.JPanel();
		FillColor11 = new javax.swing.JPanel();
		jLabel10 = new javax.swing.JLabel();
		SymbolComboBox = new javax.swing.JComboBox<>();
		SymbolWidthFactorTextField = new javax.swing.JTextField();
		SymbolHeightFactorTextField = new javax.swing.JTextField();
		jPanel2 = new javax.swing.JPanel();
		jLabel13 = new javax.swing.JLabel();
		Font = new javax.swing.JComboBox<>();
		FontSize = new javax.swing.JComboBox<>();
		jLabel16 = new javax.swing.JLabel();
		PanelDrawing_FontAntialiased = new javax.swing.JCheckBox();
		FontPadding = new javax.swing.JTextField();
		jLabel8 = new javax.swing.JLabel();
		FontTransparency = new javax.swing.JSlider();
		jLabel21 = new javax.swing.JLabel();
		jLabel22 = new javax.swing.JLabel();
		jLabel24 = new javax.swing.JLabel();
		jLabel28 = new javax.swing.JLabel();
		FontOutline = new javax.swing.JButton();
		FontShadow = new javax.swing.JButton();
		FontColor1 = new javax.swing.JPanel();
		FontSizeUnits = new javax.swing.JComboBox<>();
		jPanel3 = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		jLabel9 = new javax.swing.JLabel();
		OutlineSize = new javax.swing.JTextField();
		OutlineAntialiased = new javax.swing.JCheckBox();
		OutlineTransparency = new javax.swing.JSlider();
		OutlineSizeLabel = new javax.swing.JLabel();
		jLabel11 = new javax.swing.JLabel();
		jLabel18 = new javax.swing.JLabel();
		jLabel20 = new javax.swing.JLabel();
		PenOutline = new javax.swing.JButton();
		OutlineColor2 = new javax.swing.JPanel();
		OutlineShadow = new javax.swing.JButton();
		ThreeDButton = new javax.swing.JButton();

		// Texts are looked up by key. A missing key makes getString throw a
		// MissingResourceException, which makes the constructor fail.
		ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Symbol/Bundle"); // NOI18N
		jLabel14.setText(bundle.getString("STStyleSettingsPanel.jLabel14.text")); // NOI18N
		add(jLabel14);
		jLabel14.setBounds(230, 250, 70, 20);

		HasFill.setText(bundle.getString("STStyleSettingsPanel.HasFill.text")); // NOI18N
		HasFill.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				HasFillActionPerformed(evt);
				}
			});
		add(HasFill);
		HasFill.setBounds(230, 10, 170, 23);

		HasPen.setText(bundle.getString("STStyleSettingsPanel.HasPen.text")); // NOI18N
		HasPen.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				HasPenActionPerformed(evt);
				}
			});
		add(HasPen);
		HasPen.setBounds(10, 10, 160, 23);

		Panel_Example.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		// The preview gets a null layout of its own; it has no children and draws everything in
		// ExamplePanel.paint.
		Panel_Example.setLayout(null);
		add(Panel_Example);
		Panel_Example.setBounds(230, 270, 220, 80);

		HasFont.setText(bundle.getString("STStyleSettingsPanel.HasFont.text")); // NOI18N
		HasFont.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				HasFontActionPerformed(evt);
				}
			});
		add(HasFont);
		HasFont.setBounds(470, 10, 160, 23);

		jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jPanel1.setLayout(null);

		// Starts at 255, fully opaque. Inverting only flips the slider's drawn direction; getValue
		// still returns the alpha.
		FillTransparency.setMaximum(255);
		FillTransparency.setValue(255);
		FillTransparency.setInverted(true);
		FillTransparency.addChangeListener(new javax.swing.event.ChangeListener()
			{
			@Override
			public void stateChanged(javax.swing.event.ChangeEvent evt)
				{
				FillTransparencyStateChanged(evt);
				}
			});
		jPanel1.add(FillTransparency);
		FillTransparency.setBounds(20, 150, 180, 24);

		HasGradient.setText(bundle.getString("STStyleSettingsPanel.HasGradient.text")); // NOI18N
		HasGradient.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				HasGradientActionPerformed(evt);
				}
			});
		jPanel1.add(HasGradient);
		HasGradient.setBounds(20, 40, 70, 23);

		jLabel26.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel26.setText(bundle.getString("STStyleSettingsPanel.jLabel26.text")); // NOI18N
		jPanel1.add(jLabel26);
		jLabel26.setBounds(10, 10, 80, 20);

		jLabel23.setText(bundle.getString("STStyleSettingsPanel.jLabel23.text")); // NOI18N
		jPanel1.add(jLabel23);
		jLabel23.setBounds(20, 130, 90, 20);

		jLabel19.setText(bundle.getString("STStyleSettingsPanel.jLabel19.text")); // NOI18N
		jPanel1.add(jLabel19);
		jLabel19.setBounds(20, 180, 60, 14);

		jLabel25.setText(bundle.getString("STStyleSettingsPanel.jLabel25.text")); // NOI18N
		jPanel1.add(jLabel25);
		jLabel25.setBounds(170, 180, 40, 10);

		FillColor21.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		FillColor21.addMouseListener(new java.awt.event.MouseAdapter()
			{
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt)
				{
				FillColor21MouseClicked(evt);
				}
			});

		jPanel1.add(FillColor21);
		FillColor21.setBounds(90, 40, 110, 20);

		FillColor11.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		FillColor11.addMouseListener(new java.awt.event.MouseAdapter()
			{
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt)
				{
				FillColor11MouseClicked(evt);
				}
			});

		jPanel1.add(FillColor11);
		FillColor11.setBounds(90, 10, 110, 20);

		jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel10.setText(bundle.getString("STStyleSettingsPanel.jLabel10.text")); // NOI18N
		jPanel1.add(jLabel10);
		jLabel10.setBounds(10, 70, 70, 20);

		// Fires whenever the selection changes, including during the reload in SetSettingsToUI,
		// which is why its handler checks NumUpdateBlocks.
		SymbolComboBox.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				SymbolComboBoxActionPerformed(evt);
				}
			});
		jPanel1.add(SymbolComboBox);
		SymbolComboBox.setBounds(10, 100, 200, 22);
		jPanel1.add(SymbolWidthFactorTextField);
		SymbolWidthFactorTextField.setBounds(90, 70, 50, 20);

		SymbolHeightFactorTextField.setText(bundle.getString("STStyleSettingsPanel.SymbolHeightFactorTextField.text")); // NOI18N
		SymbolHeightFactorTextField.setName("SymbolHeightFactorTextField"); // NOI18N
		jPanel1.add(SymbolHeightFactorTextField);
		SymbolHeightFactorTextField.setBounds(150, 70, 50, 20);

		add(jPanel1);
		jPanel1.setBounds(230, 40, 220, 200);

		jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jPanel2.setLayout(null);

		jLabel13.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel13.setText(bundle.getString("STStyleSettingsPanel.jLabel13.text")); // NOI18N
		jPanel2.add(jLabel13);
		jLabel13.setBounds(10, 10, 70, 20);

		Font.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				FontActionPerformed(evt);
				}
			});
		jPanel2.add(Font);
		Font.setBounds(80, 40, 140, 22);

		// Editable so that any size can be typed; the four entries are only presets.
		FontSize.setEditable(true);
		FontSize.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
			{
			"0.1", "0.25", "0.5", "1.0"
			}));
		FontSize.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				FontSizeActionPerformed(evt);
				}
			});
		jPanel2.add(FontSize);
		FontSize.setBounds(80, 10, 90, 22);

		jLabel16.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel16.setText(bundle.getString("STStyleSettingsPanel.jLabel16.text")); // NOI18N
		jPanel2.add(jLabel16);
		jLabel16.setBounds(10, 40, 70, 20);

		PanelDrawing_FontAntialiased.setText(bundle.getString("STStyleSettingsPanel.PanelDrawing_FontAntialiased.text")); // NOI18N
		PanelDrawing_FontAntialiased.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				PanelDrawing_FontAntialiasedActionPerformed(evt);
				}
			});
		jPanel2.add(PanelDrawing_FontAntialiased);
		PanelDrawing_FontAntialiased.setBounds(70, 100, 110, 23);

		FontPadding.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				FontPaddingActionPerformed(evt);
				}
			});
		jPanel2.add(FontPadding);
		FontPadding.setBounds(50, 220, 120, 20);

		jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel8.setText(bundle.getString("STStyleSettingsPanel.jLabel8.text")); // NOI18N
		jPanel2.add(jLabel8);
		jLabel8.setBounds(8, 220, 40, 20);

		FontTransparency.setMaximum(255);
		FontTransparency.setValue(255);
		FontTransparency.setInverted(true);
		FontTransparency.addChangeListener(new javax.swing.event.ChangeListener()
			{
			@Override
			public void stateChanged(javax.swing.event.ChangeEvent evt)
				{
				FontTransparencyStateChanged(evt);
				}
			});
		jPanel2.add(FontTransparency);
		FontTransparency.setBounds(20, 150, 190, 24);

		jLabel21.setText(bundle.getString("STStyleSettingsPanel.jLabel21.text")); // NOI18N
		jPanel2.add(jLabel21);
		jLabel21.setBounds(180, 170, 40, 20);

		jLabel22.setText(bundle.getString("STStyleSettingsPanel.jLabel22.text")); // NOI18N
		jPanel2.add(jLabel22);
		jLabel22.setBounds(20, 170, 30, 20);

		jLabel24.setText(bundle.getString("STStyleSettingsPanel.jLabel24.text")); // NOI18N
		jPanel2.add(jLabel24);
		jLabel24.setBounds(20, 130, 80, 20);

		jLabel28.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel28.setText(bundle.getString("STStyleSettingsPanel.jLabel28.text")); // NOI18N
		jPanel2.add(jLabel28);
		jLabel28.setBounds(10, 70, 70, 20);

		FontOutline.setText(bundle.getString("STStyleSettingsPanel.FontOutline.text")); // NOI18N
		FontOutline.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				FontOutlineActionPerformed(evt);
				}
			});
		jPanel2.add(FontOutline);
		FontOutline.setBounds(15, 270, 80, 24);

		FontShadow.setText(bundle.getString("STStyleSettingsPanel.FontShadow.text")); // NOI18N
		FontShadow.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				FontShadowActionPerformed(evt);
				}
			});
		jPanel2.add(FontShadow);
		FontShadow.setBounds(110, 270, 100, 24);

		FontColor1.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		FontColor1.addMouseListener(new java.awt.event.MouseAdapter()
			{
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt)
				{
				FontColor1MouseClicked(evt);
				}
			});

		jPanel2.add(FontColor1);
		FontColor1.setBounds(80, 70, 140, 20);

		// Item order matters: SetSettingsToUI and GetSettingsFromUI treat index 0 as pixels and
		// index 1 as reference units.
		FontSizeUnits.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
			{
			"pixels", "map units"
			}));
		FontSizeUnits.setName("FontSizeUnits"); // NOI18N
		jPanel2.add(FontSizeUnits);
		FontSizeUnits.setBounds(180, 10, 72, 22);

		add(jPanel2);
		jPanel2.setBounds(460, 40, 310, 310);

		jPanel3.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jPanel3.setLayout(null);

		jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel2.setText(bundle.getString("STStyleSettingsPanel.jLabel2.text")); // NOI18N
		jPanel3.add(jLabel2);
		jLabel2.setBounds(10, 40, 70, 20);
		jPanel3.add(jLabel9);
		jLabel9.setBounds(270, 280, 0, 20);
		jPanel3.add(OutlineSize);
		OutlineSize.setBounds(80, 10, 110, 20);

		OutlineAntialiased.setText(bundle.getString("STStyleSettingsPanel.OutlineAntialiased.text")); // NOI18N
		OutlineAntialiased.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				OutlineAntialiasedActionPerformed(evt);
				}
			});
		jPanel3.add(OutlineAntialiased);
		OutlineAntialiased.setBounds(80, 90, 120, 23);

		OutlineTransparency.setMaximum(255);
		OutlineTransparency.setValue(255);
		OutlineTransparency.setInverted(true);
		OutlineTransparency.addChangeListener(new javax.swing.event.ChangeListener()
			{
			@Override
			public void stateChanged(javax.swing.event.ChangeEvent evt)
				{
				OutlineTransparencyStateChanged(evt);
				}
			});
		jPanel3.add(OutlineTransparency);
		OutlineTransparency.setBounds(20, 140, 170, 30);

		OutlineSizeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		OutlineSizeLabel.setText(bundle.getString("STStyleSettingsPanel.OutlineSizeLabel.text")); // NOI18N
		jPanel3.add(OutlineSizeLabel);
		OutlineSizeLabel.setBounds(10, 10, 70, 20);

		jLabel11.setText(bundle.getString("STStyleSettingsPanel.jLabel11.text")); // NOI18N
		jPanel3.add(jLabel11);
		jLabel11.setBounds(10, 120, 120, 20);

		jLabel18.setText(bundle.getString("STStyleSettingsPanel.jLabel18.text")); // NOI18N
		jPanel3.add(jLabel18);
		jLabel18.setBounds(20, 170, 30, 20);

		jLabel20.setText(bundle.getString("STStyleSettingsPanel.jLabel20.text")); // NOI18N
		jPanel3.add(jLabel20);
		jLabel20.setBounds(160, 170, 40, 20);

		PenOutline.setText(bundle.getString("STStyleSettingsPanel.PenOutline.text")); // NOI18N
		PenOutline.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				PenOutlineActionPerformed(evt);
				}
			});
		jPanel3.add(PenOutline);
		PenOutline.setBounds(20, 210, 100, 24);

		OutlineColor2.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		OutlineColor2.addMouseListener(new java.awt.event.MouseAdapter()
			{
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt)
				{
				OutlineColor2MouseClicked(evt);
				}
			});

		jPanel3.add(OutlineColor2);
		OutlineColor2.setBounds(80, 40, 110, 20);

		add(jPanel3);
		jPanel3.setBounds(10, 40, 210, 260);

		OutlineShadow.setText(bundle.getString("STStyleSettingsPanel.OutlineShadow.text")); // NOI18N
		OutlineShadow.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				OutlineShadowActionPerformed(evt);
				}
			});
		add(OutlineShadow);
		OutlineShadow.setBounds(20, 310, 100, 24);

		ThreeDButton.setText(bundle.getString("STStyleSettingsPanel.ThreeDButton.text")); // NOI18N
		ThreeDButton.setName("ThreeDButton"); // NOI18N
		ThreeDButton.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				ThreeDButtonActionPerformed(evt);
				}
			});
		add(ThreeDButton);
		ThreeDButton.setBounds(130, 310, 90, 24);
		}// </editor-fold>//GEN-END:initComponents

    /**
     * Copies the new flag into the style before calling UpdateEnabled, because UpdateEnabled reads
     * the flags from the style, not from the check boxes.
     */
    private void HasFillActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_HasFillActionPerformed
	{//GEN-HEADEREND:event_HasFillActionPerformed
	try
	    {
	    if (NumUpdateBlocks == 0)
	    	{
		GetSettingsFromUI();
		UpdateEnabled();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_HasFillActionPerformed
	/**
	 * Same order as HasFillActionPerformed: first write the flag to the style, then refresh the
	 * enabled states.
	 */
	private void HasPenActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_HasPenActionPerformed
		{//GEN-HEADEREND:event_HasPenActionPerformed
		try
			{
			if (NumUpdateBlocks == 0)
				{
				GetSettingsFromUI();
				UpdateEnabled();
				}
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		}//GEN-LAST:event_HasPenActionPerformed

    /**
     * Same order as HasFillActionPerformed, for the font group.
     */
    private void HasFontActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_HasFontActionPerformed
	{//GEN-HEADEREND:event_HasFontActionPerformed
	try
	    {
	    if (NumUpdateBlocks == 0)
	    	{
		GetSettingsFromUI();
		UpdateEnabled();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_HasFontActionPerformed

    /**
     * Moving the fill transparency ticks HasFill so the change is visible. setSelected fires no
     * action event, so UpdateEnabled is not rerun here.
     */
    private void FillTransparencyStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_FillTransparencyStateChanged
	{//GEN-HEADEREND:event_FillTransparencyStateChanged
	try
	    {
	    if (NumUpdateBlocks == 0)
	    	{
		HasFill.setSelected(true);
		GetSettingsFromUI();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_FillTransparencyStateChanged

    /**
     * Only turning the gradient on forces fill on; turning it off leaves HasFill as it is.
     */
    private void HasGradientActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_HasGradientActionPerformed
	{//GEN-HEADEREND:event_HasGradientActionPerformed
	try
	    {
	    if (NumUpdateBlocks == 0)
	    	{
		if (HasGradient.isSelected())
		    HasFill.setSelected(true);
		GetSettingsFromUI();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_HasGradientActionPerformed
	/**
	 * Choosing a font name ticks HasFont, so the font is drawn with the new name.
	 */
	private void FontActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FontActionPerformed
		{//GEN-HEADEREND:event_FontActionPerformed
		try
			{
			if (NumUpdateBlocks == 0)
				{
				HasFont.setSelected(true);
				GetSettingsFromUI();
				}
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		}//GEN-LAST:event_FontActionPerformed
    /**
     * Fires when a preset is picked or typed text is committed; it ticks HasFont before writing
     * back.
     */
    private void FontSizeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FontSizeActionPerformed
	{//GEN-HEADEREND:event_FontSizeActionPerformed
	try
	    {
	    if (NumUpdateBlocks == 0)
	    	{
		HasFont.setSelected(true);
		GetSettingsFromUI();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_FontSizeActionPerformed

    /**
     * Toggling antialiasing ticks HasFont before writing back.
     */
    private void PanelDrawing_FontAntialiasedActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_PanelDrawing_FontAntialiasedActionPerformed
	{//GEN-HEADEREND:event_PanelDrawing_FontAntialiasedActionPerformed
	try
	    {
	    if (NumUpdateBlocks == 0)
	    	{
		HasFont.setSelected(true);
		GetSettingsFromUI();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_PanelDrawing_FontAntialiasedActionPerformed

    /**
     * Runs when Enter is pressed in FontPadding. Typing is already handled by the key listener
     * added in the constructor, which does not tick HasFont.
     */
    private void FontPaddingActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FontPaddingActionPerformed
	{//GEN-HEADEREND:event_FontPaddingActionPerformed
	try
	    {
	    if (NumUpdateBlocks == 0)
	    	{
		HasFont.setSelected(true);
		GetSettingsFromUI();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_FontPaddingActionPerformed

    /**
     * Ticks HasFont, so a transparency change takes effect on the stored font colour.
     */
    private void FontTransparencyStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_FontTransparencyStateChanged
	{//GEN-HEADEREND:event_FontTransparencyStateChanged
	try
	    {
	    if (NumUpdateBlocks == 0)
	    	{
		HasFont.setSelected(true);
		GetSettingsFromUI();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_FontTransparencyStateChanged

    /**
     * Flushes pending edits into the style so the dialog starts from current values, and hands the
     * dialog a new STStyleOutline when the style has none. GetOKPressed is read once setVisible
     * returns. On OK, the form is reloaded from the style and the preview repainted.
     */
    private void FontOutlineActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FontOutlineActionPerformed
	{//GEN-HEADEREND:event_FontOutlineActionPerformed
	try
	    {
	    GetSettingsFromUI();
	    STStyle TheStyle = (STStyle)GetObject();
	    STStyleOutline TheOutline = TheStyle.GetFontOutline();
	    if (TheOutline == null)
	        TheOutline = new STStyleOutline();

	    STStyleOutlineDialog TheDialog = new STStyleOutlineDialog(null, true, TheOutline, TheStyle);
	    TheDialog.SetWhich(STStyle.WHICH.FONT);
	    TheDialog.setVisible(true);
	    if (TheDialog.GetOKPressed())
	    	{
		HasFont.setSelected(true);
		SetSettingsToUI();

		Panel_Example.repaint();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_FontOutlineActionPerformed

    /**
     * Same flow as FontOutlineActionPerformed, using the font's shadow, or a new STStyleShadow
     * when the style has none, with STStyleShadowDialog.
     */
    private void FontShadowActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FontShadowActionPerformed
	{//GEN-HEADEREND:event_FontShadowActionPerformed
	try
	    {
	    STStyle TheStyle = (STStyle)GetObject();
	    STStyleShadow TheShadow = TheStyle.GetFontShadow();
	    if (TheShadow == null)
	        TheShadow = new STStyleShadow();

	    STStyleShadowDialog TheDialog = new STStyleShadowDialog(null, true, TheShadow, TheStyle);
	    TheDialog.SetWhich(STStyle.WHICH.FONT);
	    TheDialog.setVisible(true);
	    if (TheDialog.GetOKPressed())
	    	{
		HasFont.setSelected(true);
		SetSettingsToUI();
		Panel_Example.repaint();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_FontShadowActionPerformed

    /**
     * Toggling antialiasing ticks HasPen, so the setting is written with the rest of the pen
     * values.
     */
    private void OutlineAntialiasedActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_OutlineAntialiasedActionPerformed
	{//GEN-HEADEREND:event_OutlineAntialiasedActionPerformed
	try
	    {
	    if (NumUpdateBlocks == 0)
	    	{
		HasPen.setSelected(true);
		GetSettingsFromUI();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_OutlineAntialiasedActionPerformed

    /**
     * Ticks HasPen, so the new alpha is combined with the pen swatch and stored.
     */
    private void OutlineTransparencyStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_OutlineTransparencyStateChanged
	{//GEN-HEADEREND:event_OutlineTransparencyStateChanged
	try
	    {
	    if (NumUpdateBlocks == 0)
	    	{
		HasPen.setSelected(true);
		GetSettingsFromUI();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_OutlineTransparencyStateChanged

    /**
     * Same flow as FontOutlineActionPerformed, for the style's pen outline, passing
     * STStyle.WHICH.OUTLINE.
     */
    private void PenOutlineActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_PenOutlineActionPerformed
	{//GEN-HEADEREND:event_PenOutlineActionPerformed
	try
	    {
	    GetSettingsFromUI();
	    STStyle TheStyle = (STStyle)GetObject();
	    STStyleOutline TheOutline = TheStyle.GetPenOutline();
	    if (TheOutline == null)
	        TheOutline = new STStyleOutline();
	    STStyleOutlineDialog TheDialog = new STStyleOutlineDialog(null, true, TheOutline, TheStyle);
	    TheDialog.SetWhich(STStyle.WHICH.OUTLINE);
	    TheDialog.setVisible(true);
	    if (TheDialog.GetOKPressed())
	    	{
		HasPen.setSelected(true);
		SetSettingsToUI();

		Panel_Example.repaint();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_PenOutlineActionPerformed

    /**
     * Flushes the form, then edits the shadow from GetShadow, or a new one, passing
     * STStyle.WHICH.OUTLINE. On OK, the form is reloaded.
     */
    private void OutlineShadowActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_OutlineShadowActionPerformed
	{//GEN-HEADEREND:event_OutlineShadowActionPerformed
	try
	    {
	    GetSettingsFromUI();
	    STStyle TheStyle = (STStyle)GetObject();
	    STStyleShadow TheShadow = TheStyle.GetShadow();
	    if (TheShadow == null)
	        TheShadow = new STStyleShadow();

	    STStyleShadowDialog TheDialog = new STStyleShadowDialog(null, true, TheShadow, TheStyle);
	    TheDialog.SetWhich(STStyle.WHICH.OUTLINE);
	    TheDialog.setVisible(true);
	    if (TheDialog.GetOKPressed())
	    	{
		HasPen.setSelected(true);
		SetSettingsToUI();

		Panel_Example.repaint();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_OutlineShadowActionPerformed

    /**
     * Writes the chooser's colour straight to the style without going through GetSettingsFromUI,
     * so the stored alpha is the chooser's, not the slider's. The ticked HasPen reaches the style
     * only on the next GetSettingsFromUI. A cancelled chooser returns null and changes nothing.
     */
    private void OutlineColor2MouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_OutlineColor2MouseClicked
	{//GEN-HEADEREND:event_OutlineColor2MouseClicked
	STStyle TheStyle = (STStyle)GetObject();
	java.awt.Color PenColor = JColorChooser.showDialog(this, "Select a new pen color", OutlineColor2.getBackground());
	if (PenColor != null)
	    {
	    OutlineColor2.setBackground(PenColor);
	    HasPen.setSelected(true);
	    TheStyle.SetPenColor(PenColor);
	    Panel_Example.repaint();
	    }

	}//GEN-LAST:event_OutlineColor2MouseClicked

    /**
     * Unlike the other swatches, this one goes through GetSettingsFromUI, so the new gradient
     * colour is stored with the FillTransparency alpha, and both HasGradient and HasFill reach the
     * style.
     */
    private void FillColor21MouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_FillColor21MouseClicked
	{//GEN-HEADEREND:event_FillColor21MouseClicked
	java.awt.Color PenColor = JColorChooser.showDialog(this, "Select a new gradient color", FillColor21.getBackground());
	if (PenColor != null)
	    {
	    FillColor21.setBackground(PenColor);
	    HasGradient.setSelected(true);
	    HasFill.setSelected(true);
	    try
	        {
	        GetSettingsFromUI();
	        }
	    catch(Exception e)
	        {
	        STReport.Error(e);
	        }
	    }
	}//GEN-LAST:event_FillColor21MouseClicked
    /**
     * Like OutlineColor2MouseClicked: the chosen colour, with the chooser's alpha, goes straight
     * to the style, and the HasFill tick stays in the form until the next write.
     */
    private void FillColor11MouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_FillColor11MouseClicked
	{//GEN-HEADEREND:event_FillColor11MouseClicked
	STStyle TheStyle = (STStyle)GetObject();
	java.awt.Color PenColor = JColorChooser.showDialog(this, "Select a new fill color", FillColor11.getBackground());
	if (PenColor != null)
	    {
	    FillColor11.setBackground(PenColor);
	    HasFill.setSelected(true);
		TheStyle.SetFillColor(PenColor);
		Panel_Example.repaint();
	    }
	}//GEN-LAST:event_FillColor11MouseClicked

    /**
     * Like OutlineColor2MouseClicked, for the font colour. Errors are reported instead of escaping
     * the mouse event.
     */
    private void FontColor1MouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_FontColor1MouseClicked
	{//GEN-HEADEREND:event_FontColor1MouseClicked
	try
	    {
	    STStyle TheStyle = (STStyle)GetObject();
	    java.awt.Color PenColor = JColorChooser.showDialog(this, "Select a new font color", FontColor1.getBackground());
	    if (PenColor != null)
	        {
	        FontColor1.setBackground(PenColor);
	        HasFont.setSelected(true);
	        TheStyle.SetFontColor(PenColor);
	        Panel_Example.repaint();
	        }
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_FontColor1MouseClicked
    /**
     * Guarded because removeAllItems and addItem in SetSettingsToUI fire this event while the list
     * is being rebuilt. Any other index is cast to STSymbol, which holds for the entries added
     * after "None".
     */
    private void SymbolComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_SymbolComboBoxActionPerformed
	{//GEN-HEADEREND:event_SymbolComboBoxActionPerformed
	if (NumUpdateBlocks == 0)
	    {
		STStyle TheStyle = (STStyle)GetObject();
		int Index = SymbolComboBox.getSelectedIndex();
		// Index 0 is the "None" entry
		if (Index == 0)
		    TheStyle.SetSymbol(null);
		else
		    TheStyle.SetSymbol((STSymbol)SymbolComboBox.getSelectedItem());
		Panel_Example.repaint();
	    }

	}//GEN-LAST:event_SymbolComboBoxActionPerformed
    /**
     * Flushes the form, then shows an STSettingsDialog on the same style with a My3DPanel tab. On
     * OK, the main form is reloaded and the preview repainted, though this form shows none of the
     * 3D values itself.
     */
    private void ThreeDButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ThreeDButtonActionPerformed
	{//GEN-HEADEREND:event_ThreeDButtonActionPerformed
	try
	    {
	    GetSettingsFromUI();
	    STStyle TheStyle = (STStyle)GetObject();
	    STSettingsDialog TheDialog = new STSettingsDialog(null, true, TheStyle, null, false);
	    TheDialog.setTitle("3D");
	    TheDialog.AddTabPanel("General", new My3DPanel());
	    TheDialog.setVisible(true);
	    if (TheDialog.GetOKPressed())
	    	{
		SetSettingsToUI();

		Panel_Example.repaint();
		}
	    }
	catch(Exception e)
	    {
	    STReport.Error(e);
	    }
	}//GEN-LAST:event_ThreeDButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel FillColor11;
    /**
     * Swatch whose background is the gradient's second colour, RGB only.
     */
    private javax.swing.JPanel FillColor21;
    /**
     * Fill alpha from 0 to 255, shared by both fill colours.
     */
    private javax.swing.JSlider FillTransparency;
    /**
     * Installed font names, rebuilt on each SetSettingsToUI.
     */
    private javax.swing.JComboBox Font;
    private javax.swing.JPanel FontColor1;
    private javax.swing.JButton FontOutline;
    private javax.swing.JTextField FontPadding;
    private javax.swing.JButton FontShadow;
    /**
     * Editable size entry; its text is parsed as a double.
     */
    private javax.swing.JComboBox FontSize;
    /**
     * Index 0 means pixels and index 1 means reference units.
     */
    private javax.swing.JComboBox FontSizeUnits;
    private javax.swing.JSlider FontTransparency;
    private javax.swing.JCheckBox HasFill;
    private javax.swing.JCheckBox HasFont;
    private javax.swing.JCheckBox HasGradient;
    private javax.swing.JCheckBox HasPen;
    private javax.swing.JCheckBox OutlineAntialiased;
    /**
     * Pen colour swatch; its alpha lives in OutlineTransparency.
     */
    private javax.swing.JPanel OutlineColor2;
    private javax.swing.JButton OutlineShadow;
    private javax.swing.JTextField OutlineSize;
    private javax.swing.JLabel OutlineSizeLabel;
    private javax.swing.JSlider OutlineTransparency;
    private javax.swing.JCheckBox PanelDrawing_FontAntialiased;
    /**
     * Holds an ExamplePanel. It is repainted after each write so the sample follows the style.
     */
    private javax.swing.JPanel Panel_Example;
    private javax.swing.JButton PenOutline;
    /**
     * Index 0 is "None"; the later entries are the project's fill symbols.
     */
    private javax.swing.JComboBox SymbolComboBox;
    private javax.swing.JTextField SymbolHeightFactorTextField;
    private javax.swing.JTextField SymbolWidthFactorTextField;
    private javax.swing.JButton ThreeDButton;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JLabel jLabel23;
    private javax.swing.JLabel jLabel24;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JLabel jLabel26;
    private javax.swing.JLabel jLabel28;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    // End of variables declaration//GEN-END:variables


	}
