package com.ZalviVik.Painter;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STColorRamps;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;

import javax.swing.ListModel;

public class STPainterCreatorPanel extends STBaseDialog
{
	/**
	 * True means the category list holds distinct column values; false means it holds numeric
	 * range labels.
	 */
	private boolean UseDistinct = true;
	
	// Get a new painter of the interested type.
	private STPainter GetNewPainter() throws Exception
	{
		STPainter ThePainter = null;
		// Index 0 is "Simple" in PainterComboBox's model. Any other index makes a symbol painter,
		// so the order of that model matters here.
		if (PainterComboBox.getSelectedIndex() == 0)
			ThePainter = new STPainter();
		else
			ThePainter = new STPainterSymbol();
		return ThePainter;
	}
	
	// Set up the symbols for the selected painter type.
	public void UpdatePainterSymbols() throws Exception
	{
		// Get the symbols from a new painter.
		STPainter ThePainter = GetNewPainter();
		// A throwaway painter is built only to ask which symbols its type offers.
		Object[] TheSymbols = ThePainter.GetSymbols();
		STGUIUtil.SetupComboBox(SymbolComboBox, TheSymbols, true);
		if (TheSymbols.length > 0)
			SymbolComboBox.setSelectedIndex(0);
	}
	
	public void UpdateCategories() throws Exception
	{
		// The dialog's object must be an STPainterCategory, and its parent an STLayer, or these
		// casts throw.
		STPainterCategory TheCategoryPainter = (STPainterCategory) GetObject();
		
		// Clear what's in there.
		CategoryList.removeAll();
		// Get the index of the selected column.
		int Index = AttributeColumn.getSelectedIndex();
		// With no column selected the count shows 0, and UseDistinct keeps its previous value.
		if (Index >= 0)
		{
			// Get the parent layer.
			STLayer TheLayer = (STLayer) TheCategoryPainter.GetParent();
			// Get the table.
			STTable TheTable = TheLayer.GetTable();
			// Get the column.
			STColumn TheColumn = TheTable.GetColumn(Index);
			// Get the distinct values.
			String[] TheCategoryNames = TheColumn.GetDisintct();
			// Add these to the list box.
			CategoryList.setListData(TheCategoryNames);
			// Set the category count.
			NumCategories.setText(Integer.toString(TheCategoryNames.length));
			// This flag tells GetSettingsFromUI whether the list holds distinct values
			// (single-value painters) or numeric range labels (range painters). Whichever of
			// UpdateCategories or SetNumCategories ran last decides it.
			UseDistinct = true;
		}
		else
		{
			NumCategories.setText("0");
		}
	}
	
	public void SetNumCategories(int NumCategories) throws Exception
	{
		STPainterCategory TheCategoryPainter = (STPainterCategory) GetObject();
		
		// Clear what's in there.
		CategoryList.removeAll();
		// Get the index of the selected column.
		int Index = AttributeColumn.getSelectedIndex();
		if (Index >= 0)
		{
			// Get the parent layer.
			STLayer TheLayer = (STLayer) TheCategoryPainter.GetParent();
			// Get the table.
			STTable TheTable = TheLayer.GetTable();
			// Get the column.
			STColumn TheColumn = TheTable.GetColumn(Index);
			// An empty column leaves the list as cleared and UseDistinct unchanged.
			if (TheColumn.GetNumRows() > 0)
			{
				// Get the range.
				double[] MinMax = TheColumn.GetMinMax();
				// Set up the category array.
				String[] TheCategoryNames = new String[NumCategories];
				// Get the factor for each range.
				double Factor = (MinMax[1] - MinMax[0]) / NumCategories;
				// Setup the labels for the new categories.
				for (int i = 0;i < NumCategories;i++)
				{
					// Equal-width bins. With a min of 0, a max of 10 and 4 categories, Factor is
					// 2.5, giving 0 to 2.5, 2.5 to 5, 5 to 7.5 and 7.5 to 10.
					double Temp = MinMax[0] + Factor * i;
					double Temp2 = MinMax[0] + Factor * (i + 1);
					TheCategoryNames[i] = String.format("%.6g to %.6g", Temp, Temp2);
				}
				// Add these to the list box.
				CategoryList.setListData(TheCategoryNames);
				// Range mode: each list entry is only a label. GetSettingsFromUI recomputes the
				// same bounds from the column min and max rather than parsing these strings.
				UseDistinct = false;
			}
		}
	}
	
	@Override public void SetSettingsToUI() throws Exception
	{
		// Get the parent category painter.
		STPainterCategory TheCategoryPainter = (STPainterCategory) GetObject();

		// Setup the painter.
		UpdatePainterSymbols();
		
		// Get the parent layer.
		STLayer TheLayer = (STLayer) TheCategoryPainter.GetParent();
		// Get the table.
		STTable TheTable = TheLayer.GetTable();
		if (TheTable != null)
		{
			// Fill the attribute column.
			for (int i = 0;i < TheTable.GetNumColumns();i++)
			{
				// Headings are added in table order, so a combo index equals a column index in
				// GetColumn.
				AttributeColumn.addItem(TheTable.GetHeading(i));
			}
		}
		
		// Fill the color ramps combo box.
		STColorRamps TheColorRamps = STApp.GetProject().GetColorRamps();
		// "<None>" must stay first, because GetSettingsFromUI subtracts 1 from the selected index
		// to map onto the color ramps.
		ColorRampControl.removeAllItems();
		ColorRampControl.addItem("<None>");
		TheColorRamps.Fill(ColorRampControl, null, false);
		
		// Update the categories.
		UpdateCategories();
	}

	// Set the settings from the UI to the underlying object.
	@Override public void GetSettingsFromUI() throws Exception
	{
		// Get the parent category painter.
		STPainterCategory TheCategoryPainter = (STPainterCategory) GetObject();
		// Get the parent layer.
		STLayer TheLayer = (STLayer) TheCategoryPainter.GetParent();
		// Get the table.
		STTable TheTable = TheLayer.GetTable();
		// Get the selected column index.
		int ColumnIndex = AttributeColumn.getSelectedIndex();
		// Get the color palette.
		int ColorRampIndex = ColorRampControl.getSelectedIndex() - 1; // Account for <None>
		byte[][] ThePalette = null;
		// Index 0 of the combo box is the "<None>" entry, so after the -1 adjustment a negative
		// index means no ramp was chosen and no style override is applied.
		if (ColorRampIndex >= 0)
		{
			STColorRamps TheColorRamps = STApp.GetProject().GetColorRamps();
			STColorRamp TheColorRamp = (STColorRamp) TheColorRamps.GetContent(ColorRampIndex);
			// The ramp is sampled into 256 entries covering 0 to 255, so the per-category color
			// index computed below always falls inside this palette.
			ThePalette = TheColorRamp.GetBytePalette(0,255,256);
		}
		// If there is no table in the layer then announce.
		if (TheTable == null)
			throw new Exception("Sorry, the layer must have at least one attribute");
		// Get the column instance.
		STColumn TheColumn = TheTable.GetColumn(ColumnIndex);
		// A column index of -1, when nothing is selected, reaches this check through GetColumn.
		if (TheColumn == null)
			throw new Exception("Sorry, the layer must have at least one attribute");
		// Get the min max of the column.
		double[] TheColumnMinMax = TheColumn.GetMinMax();
		// Get the min max size.
		double TheSizeMin = STStringUtil.ParseDouble(SizeMin.getText(),false);
		// Sizes grow linearly from SizeMin in steps of (max - min) / count. The last category gets
		// max - step, not max. For example, min 2, max 10 and 4 categories give sizes 2, 4, 6 and
		// 8.
		double TheSizeMax = STStringUtil.ParseDouble(SizeMax.getText(),false);
		// Get the number of categories to create.
		int TheNumCategories = Math.min(STStringUtil.ParseInt(NumCategories.getText(),false), CategoryList.getModel().getSize());
		// Get the factor by which sizes will change.
		double SizeFactor = (TheSizeMax - TheSizeMin) / TheNumCategories;
		// Get the factor by which the range will change.
		double RangeFactor = (TheColumnMinMax[1] - TheColumnMinMax[0]) / TheNumCategories;
		// Create the painters.
		for (int i=0;i < TheNumCategories;i++)
		{
			// Get the model for the list.
			ListModel TheModel = CategoryList.getModel();
			// Get the name from the current row.
			String Name = (String) TheModel.getElementAt(i);
			// Create the painter.
			STPainter ThePainter = GetNewPainter();
			// Set up the painter's basic properties.
			ThePainter.SetSymbol(SymbolComboBox.getSelectedItem());
			// Every generated painter reads the same column, the one selected when OK is applied,
			// not necessarily the one used to build the list.
			ThePainter.SetValueColumnIndex(ColumnIndex);
			// Setup the name of the painter.
			ThePainter.SetName(Name);
			// Set up the apply to range.
			if (UseDistinct)
			{
				// In distinct mode the category name itself is the value the painter matches.
				ThePainter.SetApplyTo(STPainter.APPLY_TO.SINGLE);
				ThePainter.SetSingleValue(Name);
			}
			else
			{
				// Set to use ranges.
				ThePainter.SetApplyTo(STPainter.APPLY_TO.RANGE);
				// Get the min and max for the range.
				double MinValue = TheColumnMinMax[0] + RangeFactor * i;
				// These must match the bounds used for the labels in SetNumCategories, so the
				// painter names agree with the ranges they apply to.
				double MaxValue = TheColumnMinMax[0] + RangeFactor * (i + 1);
				// Set the range.
				ThePainter.SetMinValue(MinValue);
				ThePainter.SetMaxValue(MaxValue);
			}			
			// Set the mark size.
			ThePainter.SetMarkSize(TheSizeMin + SizeFactor * i);
			// Check if we need to set a style override.
			if (ThePalette != null)
			{
				// Set up a new style override.
				STStyle TheStyle = new STStyle();
				// Get the color value.
				double Temp = (double)i / (double)TheNumCategories * 255.0;
				// Truncation spreads categories over 0 to 254, never reaching 255. With 4
				// categories, i = 0..3 gives 0, 63, 127 and 191.
				int Iemp = (int) Temp;
				// Setup the fill.
				TheStyle.SetHasFill(true);
				// Get the appropriate color.
				Color TheColor = STPalette.GetColor(ThePalette, Iemp);
				// Set the fill color.
				TheStyle.SetFillColor(TheColor);
				// Set the style.
				ThePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
			}
			// Add it to the parent.
			TheCategoryPainter.InsertContentAtStart(ThePainter, true);
		}
	}
	
	/** Creates new form STPainterCreatorPanel */
	public STPainterCreatorPanel(java.awt.Frame parent, boolean modal, STBase New)
	{
		super(parent, modal, New);
		initComponents();
		// Layout must exist before UpdateBounds and the OK/Cancel buttons are added.
		UpdateBounds();
		AddOKCancelButtons(true, true, true);
	}

	/** This method is called from within the constructor to initialize the form. */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents()
	{
	jLabel1 = new javax.swing.JLabel();
	AttributeColumn = new javax.swing.JComboBox<String>();
	SymbolComboBox = new javax.swing.JComboBox<String>();
	jLabel3 = new javax.swing.JLabel();
	jLabel2 = new javax.swing.JLabel();
	SizeMax = new javax.swing.JTextField();
	jLabel4 = new javax.swing.JLabel();
	jLabel5 = new javax.swing.JLabel();
	NumCategories = new javax.swing.JTextField();
	SizeMin = new javax.swing.JTextField();
	jLabel6 = new javax.swing.JLabel();
	ColorRampControl = new javax.swing.JComboBox<String>();
	Histogram = new javax.swing.JPanel();
	jScrollPane1 = new javax.swing.JScrollPane();
	CategoryList = new javax.swing.JList<String>();
	jLabel7 = new javax.swing.JLabel();
	SetNumCategories = new javax.swing.JButton();
	jLabel8 = new javax.swing.JLabel();
	PainterComboBox = new javax.swing.JComboBox<String>();

	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	getContentPane().setLayout(null);

	jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Painter/Bundle"); // NOI18N
	jLabel1.setText(bundle.getString("STPainterCreatorPanel.jLabel1.text")); // NOI18N
	getContentPane().add(jLabel1);
	jLabel1.setBounds(10, 20, 70, 20);

	AttributeColumn.addActionListener(new java.awt.event.ActionListener()
	{

	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		AttributeColumnActionPerformed(evt);
	    }
	});
	getContentPane().add(AttributeColumn);
	AttributeColumn.setBounds(80, 20, 250, 20);
	getContentPane().add(SymbolComboBox);
	SymbolComboBox.setBounds(440, 60, 200, 20);

	jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel3.setText(bundle.getString("STPainterCreatorPanel.jLabel3.text")); // NOI18N
	getContentPane().add(jLabel3);
	jLabel3.setBounds(350, 60, 90, 20);

	jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel2.setText(bundle.getString("STPainterCreatorPanel.jLabel2.text")); // NOI18N
	getContentPane().add(jLabel2);
	jLabel2.setBounds(10, 60, 140, 20);

	SizeMax.setText(bundle.getString("STPainterCreatorPanel.SizeMax.text")); // NOI18N
	getContentPane().add(SizeMax);
	SizeMax.setBounds(560, 100, 80, 20);

	jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel4.setText(bundle.getString("STPainterCreatorPanel.jLabel4.text")); // NOI18N
	getContentPane().add(jLabel4);
	jLabel4.setBounds(530, 100, 30, 20);

	jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel5.setText(bundle.getString("STPainterCreatorPanel.jLabel5.text")); // NOI18N
	getContentPane().add(jLabel5);
	jLabel5.setBounds(380, 100, 60, 20);
	getContentPane().add(NumCategories);
	NumCategories.setBounds(150, 60, 100, 20);

	SizeMin.setText(bundle.getString("STPainterCreatorPanel.SizeMin.text")); // NOI18N
	getContentPane().add(SizeMin);
	SizeMin.setBounds(440, 100, 70, 20);

	jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel6.setText(bundle.getString("STPainterCreatorPanel.jLabel6.text")); // NOI18N
	getContentPane().add(jLabel6);
	jLabel6.setBounds(360, 140, 80, 20);
	getContentPane().add(ColorRampControl);
	ColorRampControl.setBounds(440, 140, 200, 20);

	Histogram.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
	getContentPane().add(Histogram);
	Histogram.setBounds(400, 250, 320, 90);

	jScrollPane1.setViewportView(CategoryList);

	getContentPane().add(jScrollPane1);
	jScrollPane1.setBounds(30, 140, 300, 200);

	jLabel7.setText(bundle.getString("STPainterCreatorPanel.jLabel7.text")); // NOI18N
	getContentPane().add(jLabel7);
	jLabel7.setBounds(30, 120, 80, 20);

	SetNumCategories.setText(bundle.getString("STPainterCreatorPanel.SetNumCategories.text")); // NOI18N
	SetNumCategories.addActionListener(new java.awt.event.ActionListener()
	{

	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		SetNumCategoriesActionPerformed(evt);
	    }
	});
	getContentPane().add(SetNumCategories);
	SetNumCategories.setBounds(260, 60, 70, 20);

	jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel8.setText(bundle.getString("STPainterCreatorPanel.jLabel8.text")); // NOI18N
	jLabel8.setName("jLabel8"); // NOI18N
	getContentPane().add(jLabel8);
	jLabel8.setBounds(340, 20, 100, 20);

	PainterComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]
	{
	    "Simple", "Custom"
	}));
	PainterComboBox.setName("PainterComboBox"); // NOI18N
	PainterComboBox.addActionListener(new java.awt.event.ActionListener()
	{

	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		PainterComboBoxActionPerformed(evt);
	    }
	});
	getContentPane().add(PainterComboBox);
	PainterComboBox.setBounds(440, 20, 200, 20);

	pack();
	}// </editor-fold>//GEN-END:initComponents

	private void AttributeColumnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_AttributeColumnActionPerformed
	{//GEN-HEADEREND:event_AttributeColumnActionPerformed
		try
		{
			UpdateCategories();
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
	}//GEN-LAST:event_AttributeColumnActionPerformed

	private void SetNumCategoriesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_SetNumCategoriesActionPerformed
	{//GEN-HEADEREND:event_SetNumCategoriesActionPerformed
		try
		{
			// The count comes from the same text field that UpdateCategories fills with the
			// distinct-value count.
			SetNumCategories(STStringUtil.ParseInt(NumCategories.getText(), false));
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
	}//GEN-LAST:event_SetNumCategoriesActionPerformed

	private void PainterComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_PainterComboBoxActionPerformed
	{//GEN-HEADEREND:event_PainterComboBoxActionPerformed
		try
		{
			UpdatePainterSymbols();
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
	}//GEN-LAST:event_PainterComboBoxActionPerformed



	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JComboBox AttributeColumn;
	private javax.swing.JList CategoryList;
	private javax.swing.JComboBox ColorRampControl;
	private javax.swing.JPanel Histogram;
	private javax.swing.JTextField NumCategories;
	private javax.swing.JComboBox PainterComboBox;
	private javax.swing.JButton SetNumCategories;
	private javax.swing.JTextField SizeMax;
	private javax.swing.JTextField SizeMin;
	private javax.swing.JComboBox SymbolComboBox;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JScrollPane jScrollPane1;
	// End of variables declaration//GEN-END:variables
}
