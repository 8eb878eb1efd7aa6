/*
 * Swing settings panel for a raster sampling process. It keeps four linked groups of fields in
 * step: the X/Y sample rates, the output pixel reference width/height, the output size in pixels,
 * and the resulting change in reference width/height. Each edit handler starts from the group the
 * user touched and recomputes the rest through the private Update methods, under the NumBlocks
 * guard. SetSettingsToUI must fill the panel from the STSample object before any edits.
 * GetSettingsFromUI turns the fields back into output pixel size, reference bounds and sampling
 * method.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class STSamplePanel extends STProcessPanel
{
	//------------------------------------------------------------------------------------------
	//
	// Private instance variable(s)
	//
	//------------------------------------------------------------------------------------------

	// Re-entrancy guard so that programmatic field updates do not trigger further updates
	private int NumBlocks=0;

	//------------------------------------------------------------------------------------------
	//
	// Private method(s)
	//
	//------------------------------------------------------------------------------------------

	private void UpdateDimensionsInPixelsFromPixelRefDimensions()
	{
		// Any exception, such as a half-typed number that fails to parse, is swallowed here, so
		// the pixel-size fields simply keep their previous text.
		try
		{
			// Input 0 is cast to a raster layer; no input means nothing is recomputed.
			STLayerRaster TheLayer=(STLayerRaster)GetInput(0);
			if(TheLayer!=null)
			{
				STRaster TheRaster=TheLayer.GetRaster();
				STBounds TheBounds=TheRaster.GetBounds();

				double ThePixelRefWidth=STStringUtil.ParseDouble(PixelRefWidthTextField.getText(),false);
				double ThePixelRefHeight=STStringUtil.ParseDouble(PixelRefHeightTextField.getText(),false);

				// Pixel count is the input's reference extent divided by the pixel reference size,
				// rounded: a bounds width of 1000 with pixel width 2.5 gives 400. A bounds width
				// of 1001 gives round(400.4), which is also 400.
				int Width=(int)Math.round(TheBounds.GetWidth()/ThePixelRefWidth);
				int Height=(int)Math.round(TheBounds.GetHeight()/ThePixelRefHeight);
				WidthInPixelsTextField.setText(Integer.toString(Width));
				HeightInPixelsTextField.setText(Integer.toString(Height));
			}
		}
		catch(Exception TheException)
		{
		}
	}

	//------------------------------------------------------------------------------------------

	private void UpdatePixelRefDimensionsFromSampleRate() throws Exception
	{
		// The rates are parsed first, before checking for an input layer, so bad text throws to
		// the caller even when there is no layer.
		double XRate=STStringUtil.ParseDouble(XSampleRateTextField.getText(),false);
		double YRate=STStringUtil.ParseDouble(YSampleRateTextField.getText(),false);

		STLayerRaster TheLayer=(STLayerRaster)GetInput(0);
		if(TheLayer!=null)
		{
			STRaster TheRaster=TheLayer.GetRaster();
			// The new pixel reference size is the rate times the input's own pixel size: rate 2 on
			// an input pixel width of 0.5 gives 1.0.
			double ThePixelRefWidth=XRate*TheRaster.GetPixelRefWidth();
			double ThePixelRefHeight=YRate*TheRaster.GetPixelRefHeight();
			PixelRefWidthTextField.setText(Double.toString(ThePixelRefWidth));
			// With the aspect ratio kept, the height field is written as the negated new width
			// (1.0 gives -1.0) and YRate is not used.
			if(MaintainAspectRatio.isSelected())
				PixelRefHeightTextField.setText(Double.toString(-ThePixelRefWidth));
			else
				PixelRefHeightTextField.setText(Double.toString(ThePixelRefHeight));
		}
	}

	//------------------------------------------------------------------------------------------

	private void UpdateSampleRateFromPixelRefDimensions() throws Exception
	{
		STLayerRaster TheLayer=(STLayerRaster)GetInput(0);
		if(TheLayer!=null)
		{
			STRaster TheRaster=TheLayer.GetRaster();

			double ThePixelRefWidth=STStringUtil.ParseDouble(PixelRefWidthTextField.getText(),false);
			double ThePixelRefHeight=STStringUtil.ParseDouble(PixelRefHeightTextField.getText(),false);

			// This is the inverse of UpdatePixelRefDimensionsFromSampleRate: a typed pixel width
			// of 1.0 over an input pixel width of 0.5 gives rate 2.0.
			double XRate=ThePixelRefWidth/TheRaster.GetPixelRefWidth();
			double YRate=ThePixelRefHeight/TheRaster.GetPixelRefHeight();

			// In aspect mode the X rate wins, matching the disabled Y fields set by UpdateEnabled.
			if(MaintainAspectRatio.isSelected())
				YRate=XRate;

			XSampleRateTextField.setText(Double.toString(XRate));
			YSampleRateTextField.setText(Double.toString(YRate));
		}
	}

	//------------------------------------------------------------------------------------------

	private void UpdateSampleRateFromPixelDimensions(boolean XChanged) throws Exception
	{
		STLayerRaster TheLayer=(STLayerRaster)GetInput(0);
		if(TheLayer!=null)
		{
			// Uses GetRasterInfo rather than GetRaster; only the pixel counts of the input are
			// read here.
			STRaster TheRaster=TheLayer.GetRasterInfo();

			int WidthInPixels=STStringUtil.ParseInt(WidthInPixelsTextField.getText(),false);
			int HeightInPixels=STStringUtil.ParseInt(HeightInPixelsTextField.getText(),false);

			// Rate is the input pixel count over the requested count: 1000 input columns requested
			// as 500 gives 2.0. A requested count of 0 becomes a double divisor, so the result is
			// Infinity rather than an exception.
			double XRate=(double)TheRaster.GetWidthInPixels()/(double)WidthInPixels;
			double YRate=(double)TheRaster.GetHeightInPixels()/(double)HeightInPixels;

			if(MaintainAspectRatio.isSelected())
			{
				// XChanged tells which field the user edited, so that axis drives the other when
				// the aspect ratio is kept.
				if(XChanged)
					YRate=XRate;
				else
					XRate=YRate;
			}

			XSampleRateTextField.setText(Double.toString(XRate));
			YSampleRateTextField.setText(Double.toString(YRate));
		}
	}

	//------------------------------------------------------------------------------------------

	private STBounds GetOutputRasterBounds() throws Exception
	{
		// Stays null when there is no input layer; callers such as UpdateRefBoundsChanges only
		// call this after confirming the layer exists.
		STBounds TheResult=null;

		STLayerRaster TheLayer=(STLayerRaster)GetInput(0);
		if(TheLayer!=null)
		{
			STRaster TheRaster=TheLayer.GetRasterInfo();

			STBounds TheBounds=TheRaster.GetBounds();

			int WidthInPixels=STStringUtil.ParseInt(WidthInPixelsTextField.getText(),false);
			int HeightInPixels=STStringUtil.ParseInt(HeightInPixelsTextField.getText(),false);

			double ThePixelRefWidth=STStringUtil.ParseDouble(PixelRefWidthTextField.getText(),false);
			double ThePixelRefHeight=STStringUtil.ParseDouble(PixelRefHeightTextField.getText(),false);


			// Output extent is pixel size times pixel count: 0.5 by 800 pixels gives a reference
			// width of 400.
			double RasterRefWidth=ThePixelRefWidth*WidthInPixels;
			double RasterRefHeight=ThePixelRefHeight*HeightInPixels;

			// The output keeps the input's XMin/YMax corner and only its width and height change.
			TheResult=new STBounds(TheBounds.GetXMin(),TheBounds.GetYMax(),RasterRefWidth,RasterRefHeight);
		}

		return(TheResult);
	}

	//------------------------------------------------------------------------------------------

	private void UpdateRefBoundsChanges() throws Exception
	{
		STLayerRaster TheLayer=(STLayerRaster)GetInput(0);
		if(TheLayer!=null)
		{
			STRaster TheRaster=TheLayer.GetRasterInfo();
			STBounds TheBounds=TheRaster.GetBounds();

			STBounds NewBounds=GetOutputRasterBounds();

			// Shows how far the rounded pixel count moves the extent. A 1001-wide input at pixel
			// width 2.5 rounds to 400 pixels, giving 1000 and a change of -1.
			double ChangeInWidth=NewBounds.GetWidth()-TheBounds.GetWidth();
			double ChangeInHeight=NewBounds.GetHeight()-TheBounds.GetHeight();

			RefWidthChange.setText(Double.toString(ChangeInWidth));
			RefHeightChange.setText(Double.toString(ChangeInHeight));
		}
	}

	//------------------------------------------------------------------------------------------
	//
	// Private instance method(s)
	//
	//------------------------------------------------------------------------------------------

	private void UpdateEnabled() throws Exception
	{
		// Entering aspect mode makes Y follow X: the Y fields are locked, the X rate is copied
		// over, and the pixel reference and pixel-count fields are rebuilt from it. The change
		// labels are not refreshed here.
		if(MaintainAspectRatio.isSelected())
		{
			YSampleRateTextField.setEnabled(false);
			PixelRefHeightTextField.setEnabled(false);

			YSampleRateTextField.setText(XSampleRateTextField.getText());
			UpdatePixelRefDimensionsFromSampleRate();
			UpdateDimensionsInPixelsFromPixelRefDimensions();
		}
		else
		{
			YSampleRateTextField.setEnabled(true);
			PixelRefHeightTextField.setEnabled(true);
		}
	}

	//------------------------------------------------------------------------------------------
	//
	// Event method(s)
	//
	//------------------------------------------------------------------------------------------

	private void MaintainAspectRatioChanged()
	{
		try
		{
			// Skips the update when another update already holds the guard, for example while
			// SetSettingsToUI is running.
			if(NumBlocks==0)
			{
				NumBlocks++;
				try
				{
					// The finally block releases the guard even when UpdateEnabled throws; the
					// outer catch then discards the exception.
					UpdateEnabled();
				}
				finally
				{
					NumBlocks--;
				}
			}
		}
		catch(Exception TheException)
		{
			// Todo: Handle
		}
	}

	//------------------------------------------------------------------------------------------

	private void SampleRateChanged()
	{
		try
		{
			if(NumBlocks==0)
			{
				NumBlocks++;
				try
				{
					// Called from the key handlers of both rate fields; in aspect mode a Y edit is
					// overwritten by the X text before anything is recomputed.
					if(MaintainAspectRatio.isSelected())
						YSampleRateTextField.setText(XSampleRateTextField.getText());
					// Order matters: pixel reference sizes come from the rates, pixel counts from
					// those sizes, and the change labels from both.
					UpdatePixelRefDimensionsFromSampleRate();
					UpdateDimensionsInPixelsFromPixelRefDimensions();
					UpdateRefBoundsChanges();
				}
				finally
				{
					NumBlocks--;
				}
			}
		}
		catch(Exception TheException)
		{
			// Todo: Handle
		}
	}

	//------------------------------------------------------------------------------------------

	private void PixelRefDimensionsChanged()
	{
		try
		{
			if(NumBlocks==0)
			{
				NumBlocks++;
				try
				{
					// A typed pixel reference size drives the rates, then the rounded pixel
					// counts, then the change labels.
					UpdateSampleRateFromPixelRefDimensions();
					UpdateDimensionsInPixelsFromPixelRefDimensions();
					UpdateRefBoundsChanges();
				}
				finally
				{
					NumBlocks--;
				}
			}
		}
		catch(Exception TheException)
		{
			// Todo: Handle
		}
	}

	//------------------------------------------------------------------------------------------

	private void PixelDimensionChanged(boolean XChanged)
	{
		// Unlike the other handlers, exceptions are caught inside the guarded block, so the
		// decrement after the catch still runs after a failed parse.
		if(NumBlocks==0)
		{
			NumBlocks++;
			try
			{
				// Pixel counts give rates, rates give pixel reference sizes, and those sizes give
				// pixel counts again. The typed count is therefore replaced by its rounded
				// recomputation, and in aspect mode the other axis is replaced too.
				UpdateSampleRateFromPixelDimensions(XChanged);
				UpdatePixelRefDimensionsFromSampleRate();
				UpdateDimensionsInPixelsFromPixelRefDimensions();
				UpdateRefBoundsChanges();
			}
			catch(Exception TheException)
			{
				// Todo: handle
			}
			NumBlocks--;
		}
	}

	//------------------------------------------------------------------------------------------

	private void SetTo() throws Exception
	{
		// While SetSettingsToUI refills the SetTo list the guard is held, so the selection events
		// that refill may cause do nothing here.
		if(NumBlocks==0)
		{
			NumBlocks++;

			try
			{
				// With no input layer, GetParent is called on null and the resulting
				// NullPointerException reaches SetToActionPerformed, which reports it.
				STLayerRaster TheLayer=(STLayerRaster)GetInput(0);
				STContent TheHost=TheLayer.GetParent();
				// The combo index is used as a position among the host's raster layers, which
				// relies on SetSettingsToUI having filled the list in
				// GetFirstContent/GetNextContent order.
				int Index=SetTo.getSelectedIndex();
				STLayerRaster TheItem=(STLayerRaster)TheHost.GetContent(STLayerRaster.class,Index,false);

				if(TheItem!=null)
				{
					STRaster TheRasterInfo=TheItem.GetRasterInfo();

					// Copies the chosen sibling layer's pixel size so the output can be resampled
					// onto its grid.
					double ThePixelRefWidth=TheRasterInfo.GetPixelRefWidth();
					double ThePixelRefHeight=TheRasterInfo.GetPixelRefHeight();

					PixelRefWidthTextField.setText(Double.toString(ThePixelRefWidth));
					PixelRefHeightTextField.setText(Double.toString(ThePixelRefHeight));

					UpdateRefBoundsChanges();
				}
			}
			finally
			{
				NumBlocks--;
			}

			// Runs after the guard is released so the copied sizes propagate to the rates and
			// pixel counts as if typed by the user.
			PixelRefDimensionsChanged();
		}
	}

	//------------------------------------------------------------------------------------------
	//
	// Super class override(s)
	//
	//------------------------------------------------------------------------------------------

	@Override
	public void InputChanged(int Index) throws Exception
	{
		STLayerRaster TheLayer=(STLayerRaster)GetInput(0);
	}

	//------------------------------------------------------------------------------------------

	@Override
	public void SetSettingsToUI() throws Exception
	{
		// The superclass is filled first; the guard then covers the whole refill so no field
		// listener recomputes mid-way.
		super.SetSettingsToUI();
		STSample TheProcess=(STSample)GetObject();

		STLayerRaster TheLayer=null;
		STContent TheHost=null;

		if(NumBlocks==0)
		{
			NumBlocks++;

			SetupInputComboBox(0,ComboBox_Operand1);
			// Replaces the placeholder strings from initComponents with STSample.METHOD values,
			// which GetSettingsFromUI later casts back.
			SetupComboBox(SamplingMethod,STSample.METHOD.values(),true);
			SamplingMethod.setSelectedItem(TheProcess.GetSamplingMethod());

			double RateX=TheProcess.GetRateX();
			// A stored rate of 0.0 is treated as unset and shown as 1.0, which leaves the size
			// unchanged.
			if(RateX==0.0)
				RateX=1.0;
			double RateY=TheProcess.GetRateY();
			if(RateY==0.0)
				RateY=1.0;

			XSampleRateTextField.setText(Double.toString(RateX));
			YSampleRateTextField.setText(Double.toString(RateY));

			// The aspect checkbox is forced on at every load. UpdateEnabled then copies X into Y,
			// so a different stored RateY is not shown.
			MaintainAspectRatio.setSelected(true);
			UpdateEnabled();

			TheLayer=(STLayerRaster)GetInput(0);
			if(TheLayer!=null)
			{
				// Pixel counts start from the input layer's size but are recomputed from the rates
				// a few steps later.
				int WidthInPixels=TheLayer.GetWidth();
				int HeightInPixels=TheLayer.GetHeight();

				WidthInPixelsTextField.setText(Integer.toString(WidthInPixels));
				HeightInPixelsTextField.setText(Integer.toString(HeightInPixels));
				TheHost=TheLayer.GetParent();
			}
			if(TheHost!=null)
			{
				SetTo.removeAllItems();
				// Lists every raster layer under the same parent, the input itself included, in
				// the order SetTo later relies on to index back into the host.
				for(STLayerRaster TheRasterLayer=(STLayerRaster)TheHost.GetFirstContent(STLayerRaster.class,false);TheRasterLayer!=null;TheRasterLayer=(STLayerRaster)TheHost.GetNextContent(TheRasterLayer,STLayerRaster.class,false))
					SetTo.addItem(TheRasterLayer.GetName());
			}
			SetupOutputLayer(0,Output_0);

			// Same propagation as SampleRateChanged, run directly because the guard is already
			// held.
			UpdatePixelRefDimensionsFromSampleRate();
			UpdateDimensionsInPixelsFromPixelRefDimensions();
			UpdateRefBoundsChanges();
			NumBlocks--;
		}
	}

	//------------------------------------------------------------------------------------------

	@Override
	public void GetSettingsFromUI() throws Exception
	{
		super.GetSettingsFromUI();
		STSample TheProcess=(STSample)GetObject();

		// The input is resolved from the combo before the output bounds are computed, since
		// GetOutputRasterBounds reads input 0.
		SetInputFromComboBox(0,ComboBox_Operand1);

		int WidthInPixels=STStringUtil.ParseInt(WidthInPixelsTextField.getText(),false);
		int HeightInPixels=STStringUtil.ParseInt(HeightInPixelsTextField.getText(),false);
		TheProcess.SetOutputWidthInPixels(WidthInPixels);
		TheProcess.SetOutputHeightInPixels(HeightInPixels);

		// Clipping is always turned off, so the output may extend past the input, as the anchored
		// GetOutputRasterBounds result allows.
		TheProcess.SetClipToInputBounds(false);

		// Null when no input layer is set; that null is passed on to the process as is.
		STBounds TheBounds=GetOutputRasterBounds();
		TheProcess.SetRefBounds(TheBounds);
		// The cast only holds after SetSettingsToUI has loaded METHOD values; the initial model
		// holds plain strings.
		TheProcess.SetSamplingMethod((STSample.METHOD)SamplingMethod.getSelectedItem());

		SetOutput(0,Output_0);
	}

	//------------------------------------------------------------------------------------------
	//
	// Construction/Destruction
	//
	//------------------------------------------------------------------------------------------

	public STSamplePanel()
	{

		// Only builds the widgets; the fields stay empty until SetSettingsToUI loads a process.
		initComponents();
	}

	//------------------------------------------------------------------------------------------
	//
	// Private interface method(s) (generated code)
	//
	//------------------------------------------------------------------------------------------

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Components are placed with absolute setBounds coordinates, so moving or resizing one
		// means editing its numbers here.
		ComboBox_Operand1 = new JComboBox<>();
		jLabel4 = new JLabel();
		jLabel15 = new JLabel();
		Button_Destin_Browse = new JButton();
		Button_Operand1_Browse = new JButton();
		Output_0 = new JTextField();
		jPanel2 = new JPanel();
		jLabel1 = new JLabel();
		jLabel5 = new JLabel();
		SamplingMethod = new JComboBox<>();
		MethodLabel = new JLabel();
		MaintainAspectRatio = new JCheckBox();
		jLabel23 = new JLabel();
		PixelRefHeightTextField = new JTextField();
		PixelRefWidthTextField = new JTextField();
		jLabel14 = new JLabel();
		SetTo = new JComboBox<>();
		XSampleRateTextField = new JTextField();
		YSampleRateTextField = new JTextField();
		jLabel2 = new JLabel();
		jLabel22 = new JLabel();
		jLabel25 = new JLabel();
		jLabel27 = new JLabel();
		jLabel17 = new JLabel();
		jLabel28 = new JLabel();
		jLabel3 = new JLabel();
		jPanel3 = new JPanel();
		WidthInPixelsTextField = new JTextField();
		HeightInPixelsTextField = new JTextField();
		jLabel12 = new JLabel();
		jLabel7 = new JLabel();
		jLabel18 = new JLabel();
		jLabel19 = new JLabel();
		jLabel20 = new JLabel();
		RefHeightChange = new JLabel();
		jLabel8 = new JLabel();
		RefWidthChange = new JLabel();

		add(ComboBox_Operand1);
		ComboBox_Operand1.setBounds(110, 20, 380, 20);

		jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
		// Label text comes from this resource bundle; its keys carry the STResizerPanel prefix.
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/RasterTransform/Bundle"); // NOI18N
		jLabel4.setText(bundle.getString("STResizerPanel.jLabel4.text")); // NOI18N
		add(jLabel4);
		jLabel4.setBounds(20, 20, 90, 20);

		jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel15.setText(bundle.getString("STResizerPanel.jLabel15.text")); // NOI18N
		add(jLabel15);
		jLabel15.setBounds(30, 400, 130, 20);

		// Both browse buttons load the same icon from the application resources; getResource
		// returning null here would fail at construction.
		Button_Destin_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
		Button_Destin_Browse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				STSamplePanel.this.Button_Destin_BrowseActionPerformed(evt);
			}
		});
		add(Button_Destin_Browse);
		Button_Destin_Browse.setBounds(520, 390, 40, 30);

		Button_Operand1_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
		Button_Operand1_Browse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				STSamplePanel.this.Button_Operand1_BrowseActionPerformed(evt);
			}
		});
		add(Button_Operand1_Browse);
		Button_Operand1_Browse.setBounds(500, 10, 40, 30);
		add(Output_0);
		Output_0.setBounds(160, 400, 350, 20);

		// Upper group, with null layout: pixel reference width/height, the sampling method, the
		// aspect checkbox, the X/Y rates and the SetTo layer chooser.
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setLayout(null);

		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setText(bundle.getString("STResizerPanel.jLabel1.text")); // NOI18N
		jPanel2.add(jLabel1);
		jLabel1.setBounds(20, 60, 60, 20);

		jLabel5.setText(bundle.getString("STResizerPanel.jLabel5.text")); // NOI18N
		jPanel2.add(jLabel5);
		jLabel5.setBounds(230, 60, 60, 20);

		// Placeholder model; SetSettingsToUI replaces it with STSample.METHOD values.
		SamplingMethod.setModel(new DefaultComboBoxModel<>(new String[] { "Nearest Neighbor (most accurate)", "Bilinear(2x2 interpolation)" }));
		jPanel2.add(SamplingMethod);
		SamplingMethod.setBounds(80, 90, 210, 20);

		MethodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		MethodLabel.setText(bundle.getString("STResizerPanel.MethodLabel.text")); // NOI18N
		jPanel2.add(MethodLabel);
		MethodLabel.setBounds(10, 90, 70, 20);

		MaintainAspectRatio.setText(bundle.getString("STResizerPanel.MaintainAspectRatio.text")); // NOI18N
		MaintainAspectRatio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				STSamplePanel.this.MaintainAspectRatioActionPerformed(evt);
			}
		});
		jPanel2.add(MaintainAspectRatio);
		MaintainAspectRatio.setBounds(350, 90, 140, 23);

		jLabel23.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel23.setText(bundle.getString("STResizerPanel.jLabel23.text")); // NOI18N
		jPanel2.add(jLabel23);
		jLabel23.setBounds(20, 30, 60, 20);

		// Key-released listeners fire after each keystroke, so partial entries are parsed on every
		// key and failures are swallowed by the handlers.
		PixelRefHeightTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				STSamplePanel.this.PixelRefHeightTextFieldKeyReleased(evt);
			}
		});
		jPanel2.add(PixelRefHeightTextField);
		PixelRefHeightTextField.setBounds(80, 60, 150, 20);

		PixelRefWidthTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				STSamplePanel.this.PixelRefWidthTextFieldKeyReleased(evt);
			}
		});
		jPanel2.add(PixelRefWidthTextField);
		PixelRefWidthTextField.setBounds(80, 30, 150, 20);

		jLabel14.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel14.setText(bundle.getString("STResizerPanel.jLabel14.text")); // NOI18N
		jPanel2.add(jLabel14);
		jLabel14.setBounds(30, 130, 120, 20);

		// Placeholder items, replaced by the sibling layer names in SetSettingsToUI.
		SetTo.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		SetTo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				STSamplePanel.this.SetToActionPerformed(evt);
			}
		});
		jPanel2.add(SetTo);
		SetTo.setBounds(150, 130, 290, 20);

		XSampleRateTextField.setToolTipText(bundle.getString("STResizerPanel.XSampleRate.toolTipText")); // NOI18N
		XSampleRateTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				STSamplePanel.this.XSampleRateTextFieldKeyReleased(evt);
			}
		});
		jPanel2.add(XSampleRateTextField);
		XSampleRateTextField.setBounds(380, 30, 120, 20);

		YSampleRateTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				STSamplePanel.this.YSampleRateTextFieldKeyReleased(evt);
			}
		});
		jPanel2.add(YSampleRateTextField);
		YSampleRateTextField.setBounds(380, 60, 120, 20);

		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setText(bundle.getString("STResizerPanel.jLabel2.text")); // NOI18N
		jPanel2.add(jLabel2);
		jLabel2.setBounds(310, 60, 70, 20);

		jLabel22.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel22.setText(bundle.getString("STResizerPanel.jLabel22.text")); // NOI18N
		jPanel2.add(jLabel22);
		jLabel22.setBounds(300, 30, 80, 20);

		jLabel25.setText(bundle.getString("STResizerPanel.jLabel25.text")); // NOI18N
		jPanel2.add(jLabel25);
		jLabel25.setBounds(510, 60, 30, 20);

		jLabel27.setText(bundle.getString("STResizerPanel.jLabel27.text")); // NOI18N
		jPanel2.add(jLabel27);
		jLabel27.setBounds(510, 30, 50, 20);

		jLabel17.setText(bundle.getString("STResizerPanel.jLabel16.text")); // NOI18N
		jPanel2.add(jLabel17);
		jLabel17.setBounds(10, 0, 240, 20);

		jLabel28.setText(bundle.getString("STResizerPanel.jLabel26.text")); // NOI18N
		jPanel2.add(jLabel28);
		jLabel28.setBounds(230, 30, 60, 20);

		jLabel3.setText("Sample Rates:");
		jPanel2.add(jLabel3);
		jLabel3.setBounds(300, 0, 180, 20);

		add(jPanel2);
		jPanel2.setBounds(20, 60, 560, 170);

		// Lower group: output width/height in pixels and the two labels that display the change in
		// reference extent.
		jPanel3.setBorder(BorderFactory.createEtchedBorder());
		jPanel3.setLayout(null);

		WidthInPixelsTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				STSamplePanel.this.WidthInPixelsTextFieldKeyReleased(evt);
			}
		});
		jPanel3.add(WidthInPixelsTextField);
		WidthInPixelsTextField.setBounds(120, 40, 100, 20);

		HeightInPixelsTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				STSamplePanel.this.HeightInPixelsTextFieldKeyReleased(evt);
			}
		});
		jPanel3.add(HeightInPixelsTextField);
		HeightInPixelsTextField.setBounds(350, 40, 100, 20);

		jLabel12.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel12.setText(bundle.getString("STResizerPanel.jLabel11.text")); // NOI18N
		jPanel3.add(jLabel12);
		jLabel12.setBounds(10, 70, 190, 20);

		jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel7.setText(bundle.getString("STResizerPanel.jLabel6.text")); // NOI18N
		jPanel3.add(jLabel7);
		jLabel7.setBounds(250, 100, 100, 20);

		jLabel18.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel18.setText(bundle.getString("STResizerPanel.jLabel11.text")); // NOI18N
		jPanel3.add(jLabel18);
		jLabel18.setBounds(10, 10, 190, 20);

		jLabel19.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel19.setText(bundle.getString("STResizerPanel.jLabel10.text")); // NOI18N
		jPanel3.add(jLabel19);
		jLabel19.setBounds(60, 40, 60, 20);

		jLabel20.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel20.setText(bundle.getString("STResizerPanel.jLabel10.text")); // NOI18N
		jPanel3.add(jLabel20);
		jLabel20.setBounds(20, 100, 100, 20);

		// Initial text is replaced by UpdateRefBoundsChanges once a layer is loaded.
		RefHeightChange.setText(bundle.getString("STResizerPanel.jLabel26.text")); // NOI18N
		jPanel3.add(RefHeightChange);
		RefHeightChange.setBounds(350, 100, 100, 20);

		jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel8.setText(bundle.getString("STResizerPanel.jLabel6.text")); // NOI18N
		jPanel3.add(jLabel8);
		jLabel8.setBounds(290, 40, 60, 20);

		RefWidthChange.setText(bundle.getString("STResizerPanel.jLabel26.text")); // NOI18N
		jPanel3.add(RefWidthChange);
		RefWidthChange.setBounds(120, 100, 100, 20);

		add(jPanel3);
		jPanel3.setBounds(20, 240, 560, 140);
	}//GEN-END:initComponents
    // </editor-fold>

	private void Button_Destin_BrowseActionPerformed(ActionEvent evt)//GEN-FIRST:event_Button_Destin_BrowseActionPerformed
	{//GEN-HEADEREND:event_Button_Destin_BrowseActionPerformed
		// Lets the user pick the output destination into Output_0, which GetSettingsFromUI passes
		// to SetOutput.
		Browse(Output_0,STIO.MODE.SAVE);
	}//GEN-LAST:event_Button_Destin_BrowseActionPerformed

	private void Button_Operand1_BrowseActionPerformed(ActionEvent evt)//GEN-FIRST:event_Button_Operand1_BrowseActionPerformed
	{//GEN-HEADEREND:event_Button_Operand1_BrowseActionPerformed
		// Picks the input into the operand combo, which SetInputFromComboBox reads back.
		Browse(ComboBox_Operand1,STIO.MODE.LOAD);
	}//GEN-LAST:event_Button_Operand1_BrowseActionPerformed

	private void MaintainAspectRatioActionPerformed(ActionEvent evt)//GEN-FIRST:event_MaintainAspectRatioActionPerformed
	{//GEN-HEADEREND:event_MaintainAspectRatioActionPerformed
		// Toggling the checkbox only switches the Y fields and, when turned on, copies X into Y.
		MaintainAspectRatioChanged();
	}//GEN-LAST:event_MaintainAspectRatioActionPerformed

	private void PixelRefHeightTextFieldKeyReleased(KeyEvent evt)//GEN-FIRST:event_PixelRefHeightTextFieldKeyReleased
	{//GEN-HEADEREND:event_PixelRefHeightTextFieldKeyReleased
		// Height and width edits share one handler because both fields feed
		// UpdateSampleRateFromPixelRefDimensions.
		PixelRefDimensionsChanged();
	}//GEN-LAST:event_PixelRefHeightTextFieldKeyReleased

	private void PixelRefWidthTextFieldKeyReleased(KeyEvent evt)//GEN-FIRST:event_PixelRefWidthTextFieldKeyReleased
	{//GEN-HEADEREND:event_PixelRefWidthTextFieldKeyReleased
		PixelRefDimensionsChanged();
	}//GEN-LAST:event_PixelRefWidthTextFieldKeyReleased

	private void SetToActionPerformed(ActionEvent evt)//GEN-FIRST:event_SetToActionPerformed
	{//GEN-HEADEREND:event_SetToActionPerformed
		try
		{
			// Unlike the other handlers, failures here are reported to the user rather than
			// discarded.
			SetTo();

		}
		catch(Exception TheException)
		{
			STReport.Error(TheException);
		}
	}//GEN-LAST:event_SetToActionPerformed

	private void XSampleRateTextFieldKeyReleased(KeyEvent evt)//GEN-FIRST:event_XSampleRateTextFieldKeyReleased
	{//GEN-HEADEREND:event_XSampleRateTextFieldKeyReleased
		SampleRateChanged();
	}//GEN-LAST:event_XSampleRateTextFieldKeyReleased

	private void YSampleRateTextFieldKeyReleased(KeyEvent evt)//GEN-FIRST:event_YSampleRateTextFieldKeyReleased
	{//GEN-HEADEREND:event_YSampleRateTextFieldKeyReleased
		SampleRateChanged();
	}//GEN-LAST:event_YSampleRateTextFieldKeyReleased

	private void WidthInPixelsTextFieldKeyReleased(KeyEvent evt)//GEN-FIRST:event_WidthInPixelsTextFieldKeyReleased
	{//GEN-HEADEREND:event_WidthInPixelsTextFieldKeyReleased
		// true marks width as the driving axis for UpdateSampleRateFromPixelDimensions.
		PixelDimensionChanged(true);
	}//GEN-LAST:event_WidthInPixelsTextFieldKeyReleased

	private void HeightInPixelsTextFieldKeyReleased(KeyEvent evt)//GEN-FIRST:event_HeightInPixelsTextFieldKeyReleased
	{//GEN-HEADEREND:event_HeightInPixelsTextFieldKeyReleased
		// false makes height the driving axis when the aspect ratio is kept.
		PixelDimensionChanged(false);
	}//GEN-LAST:event_HeightInPixelsTextFieldKeyReleased

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton Button_Destin_Browse;
	private JButton Button_Operand1_Browse;
	/**
	 * Raw types: this combo holds input choices, and SamplingMethod later holds METHOD values.
	 */
	private JComboBox ComboBox_Operand1;
	private JTextField HeightInPixelsTextField;
	private JCheckBox MaintainAspectRatio;
	private JLabel MethodLabel;
	private JTextField Output_0;
	private JTextField PixelRefHeightTextField;
	private JTextField PixelRefWidthTextField;
	/**
	 * Shows the new minus the old reference height after rounding to whole pixels.
	 */
	private JLabel RefHeightChange;
	private JLabel RefWidthChange;
	private JComboBox SamplingMethod;
	/**
	 * Holds the names of the raster layers under the input's parent; the selection index maps back
	 * to the host content order.
	 */
	private JComboBox SetTo;
	private JTextField WidthInPixelsTextField;
	private JTextField XSampleRateTextField;
	private JTextField YSampleRateTextField;
	private JLabel jLabel1;
	private JLabel jLabel12;
	private JLabel jLabel14;
	private JLabel jLabel15;
	private JLabel jLabel17;
	private JLabel jLabel18;
	private JLabel jLabel19;
	private JLabel jLabel2;
	private JLabel jLabel20;
	private JLabel jLabel22;
	private JLabel jLabel23;
	private JLabel jLabel25;
	private JLabel jLabel27;
	private JLabel jLabel28;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JPanel jPanel2;
	private JPanel jPanel3;
	// End of variables declaration//GEN-END:variables
}
