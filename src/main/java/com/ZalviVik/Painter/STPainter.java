package com.ZalviVik.Painter;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTableColumnControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleSetting;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STQuery;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STArea;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;

import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.ListCellRenderer;

/**
 * Painter holds settings for painting features stored in a Layer, such as the style.
 */
public class STPainter extends STItem
{
	/** Kinds of painting a painter may do. */
	static public enum PAINT
	{
		/** Paint the reference shape of the feature. */
		FILL_REF_SHAPE,
		/** Paint a raster. */
		RASTER,
		/** Paint a reference point. */
		PAINT_REF_POINT,
		/** Draw reference lines. */
		DRAWS_REF_LINES
	} // PAINT
	
	static public enum APPLY_TO
	{
		/** Apply the painter to all features. */
		ALL,
		/** Apply the painter to features with a single attribute value. */
		SINGLE,
		/** Apply the painter to features within a range of values. */
		RANGE
	} // APPLY_TO
	
	static public enum SIZE_UNITS
	{
	    /**
	     * toString returns the label that is shown in the units combo box.
	     */
	    PIXELS ("Pixels"),
	    REF ("Reference Units");
	    
	    private String Name;
	    public String toString()
	    {
	    	return Name;
	    } // toString();
	    SIZE_UNITS(String NewString)
	    {
	    	Name = NewString;
	    }
	} // SIZE_UNITS
	
	private STStyleSetting TheStyleSetting = null;
	
	private APPLY_TO ApplyTo = APPLY_TO.ALL;
	private STPolyUtil.MARK_TYPE TheMarkType = STPolyUtil.MARK_TYPE.CIRCLE;
	/** Size of the mark in MarkSizeUnits. */
	private double MarkSize = 8;
	private SIZE_UNITS MarkSizeUnits = SIZE_UNITS.PIXELS;
	/** Column of the attribute used to select the features to paint. */
	private int ValueColumnIndex = -1;
	private double MinValue = 0.0;
	private double MaxValue = 0.0;
	private String SingleValue = null;
	/** Only draw if the scale is above this. */
	private boolean MinScaleFlag = false;
	private double MinScale = 0.0;
	/** Only draw if the scale is below this. */
	private boolean MaxScaleFlag = false;
	private double MaxScale = 0.0;
	private boolean Extrude = false;
	private int ExtrudeColumnIndex = 0;
	private double ExtrudeMultiplier = 1.0;
	private boolean TopIsPoint = false;
	
	private STQuery TheQuery = null;
	
    private Image TheIcon = null;
    private class STPainterListener extends STActionListener
	{
    	private STContent TheTarget = null;
		public void ActionPerformed(ActionEvent evt) throws Exception 
		{
			// Create the new painter.
			STPainter ThePainter = (STPainter)STPainter.this.clone();
			TheTarget.InsertContentAtStart(ThePainter, true);
			STSettingsDialog TheDialog = ThePainter.NewSettingsDialog(TheTarget, true, false);
			TheDialog.SetDeleteOnCancel(true);
			TheDialog.setVisible(true);
		} // ActionPerformed()
		public STPainterListener(STContent NewTarget)
		{
			TheTarget = NewTarget;
		} // STPainterListener()
	} // STPainterListener
   
    private class MySettingsPanel extends STControlPanel
	{
	    private STComboBoxControl MarkComboBox = null;  
	    private STStyleSettingControl StyleComboBox = null;
	    
	    private STComboBoxControl MarkSizeUnitsComboBox = null;  
	    private STTextFieldControl MarkSizeTextField = null;  
	    
		public void SetSettingsToUI() throws Exception
		{
			StyleComboBox = AddStyleSettingControl("Style:", STStyles.TYPE.MARK, STPainter.this.GetStyleSetting());
			STLayer TheLayer = STPainter.this.GetParentLayer();
			if (TheLayer == null)
				TheLayer = (STLayer)GetOutputHost();
			// The mark controls exist only for point layers. GetSettingsFromUI applies the same
			// test before reading them.
			if (TheLayer instanceof STLayerPoint || (TheLayer instanceof STLayerRegions && ((STLayerRegions)TheLayer).GetRegionType() == STRegion.TYPE.POINTS))
			{
				// Combo box for the mark or line type.
				MarkComboBox = new STComboBoxControl("Mark:", STPolyUtil.MARK_TYPE.values(), TheMarkType, null, 40);
				AddControl(MarkComboBox);
				ListCellRenderer TheRenderer = STPolyUtil.GetListCellRenderer(MarkComboBox.GetComboBox());
				MarkComboBox.SetRenderer(TheRenderer);
                MarkSizeTextField = AddTextFieldControl("Size:", MarkSize, "pixels");
                MarkSizeUnitsComboBox = AddComboBoxControl("Size Units:", SIZE_UNITS.values(), MarkSizeUnits);
			}
			UpdateBounds();
		} // SetSettingsToUI()
		public void GetSettingsFromUI() throws Exception
		{
            // Applying the style setting also resets the tree icon and repaints the views.
            STPainter.this.SetStyleSetting(StyleComboBox.GetStyleSetting());
            
			// Need the parent.  If the parent is a painter, get the parent painter's parent.
            STContent TheParent = STPainter.this.GetParent();
            if (TheParent instanceof STPainter)
            	TheParent = TheParent.GetParent();
			STLayer TheLayer = (STLayer)TheParent;
			if (TheLayer instanceof STLayerPoint || (TheLayer instanceof STLayerRegions && ((STLayerRegions)TheLayer).GetRegionType() == STRegion.TYPE.POINTS))
			{
				TheMarkType = (STPolyUtil.MARK_TYPE)MarkComboBox.GetSelectedItem();
				MarkSize = MarkSizeTextField.GetDouble();
	            MarkSizeUnits = (SIZE_UNITS)MarkSizeUnitsComboBox.GetSelectedItem();
			}
		} // GetSettingsFromUI()
	} // MySettingsPanel
    
	private class My3DPanel extends STControlPanel
	{
	    private STCheckBoxControl ExtrudeControl = null;  
		private STTableColumnControl ExtrudeColumnIndexControl = null;
		private STTextFieldControl ExtrudeMultiplierControl = null;
		private STCheckBoxControl TopIsPointControl = null;
		
		public void SetSettingsToUI() throws Exception                     	
		{
			ExtrudeControl = AddCheckBoxControl("Extrude with Attribute", Extrude);
			
		    STLayer TheParentLayer = STPainter.this.GetParentLayer();
		    if (TheParentLayer != null && TheParentLayer instanceof STLayer)
		    {
		        STTable TheTable = null;
		        TheTable = TheParentLayer.GetTable();
		        ExtrudeColumnIndexControl = AddTableColumnControl("Attribute for Extrusion", TheTable, ExtrudeColumnIndex);
		        ExtrudeMultiplierControl = AddTextFieldControl("Extrusion Multiplier:", ExtrudeMultiplier);
		        
				if (TheParentLayer instanceof STLayerPoint)
				{		
					TopIsPointControl = AddCheckBoxControl("Top Is Point", TopIsPoint);
				}
		    }
			UpdateBounds();
		} // SetSettingsToUI()
		
		public void GetSettingsFromUI() throws Exception                     	
		{
            // Extrusion settings are read here; TopIsPoint is read only for point layers, where
            // its control was created.
            Extrude = ExtrudeControl.GetSelected();
            ExtrudeColumnIndex = ExtrudeColumnIndexControl.GetSelectedIndex();
    		ExtrudeMultiplier = ExtrudeMultiplierControl.GetDouble();
    		
			STLayer TheLayer = STPainter.this.GetParentLayer();
			if (TheLayer instanceof STLayerPoint)
			{
				TopIsPoint = TopIsPointControl.GetSelected();
			}
		} // GetSettingsFromUI()
	} // My3DPanel
	
	/** For query by single value or value range. */
	private void SetupQuery()
	{
		// The query is built once and cached until a setter or a column change clears it. A
		// column index of -1, or ApplyTo ALL, leaves TheQuery null, so the layer is painted
		// without a filter.
		if (TheQuery == null && ValueColumnIndex != -1)
		{
			switch (ApplyTo)
			{
				case ALL:
					break;
				case SINGLE:
					TheQuery = new STQuery();
					TheQuery.SetEquals(ValueColumnIndex, SingleValue);
					break;
				case RANGE:
					TheQuery = new STQuery();
					// The range bounds are passed as decimal text, so 5 is sent as "5.0".
					TheQuery.SetRange(ValueColumnIndex, Double.toString(MinValue), Double.toString(MaxValue)); 
					break;
			} // switch (ApplyTo)
		}
	} // SetupQuery()
	
	/** Clones the object except for the TheQuery. */
	public Object clone()
	{
		STPainter TheClone = null;
		try
		{
			// super.clone() copies fields shallowly, so the style setting is deep-copied below and
			// the query is dropped.
			TheClone = (STPainter)super.clone();
			
			if (TheStyleSetting != null)
			{
				// The copied style setting is re-parented to the clone, so deallocating either
				// painter leaves the other's style intact.
				TheClone.TheStyleSetting = (STStyleSetting)TheStyleSetting.clone();
				TheClone.TheStyleSetting.SetParent(TheClone);
			}
			
			if (TheQuery != null)
				TheClone.TheQuery = (STQuery)null;
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
		return TheClone;
	} // clone()
	
	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.BETA;
	} // GetPhase()
	
	public void Deallocate() throws Exception
	{
		if (TheStyleSetting != null)
		{
			// The style setting is detached before it is deallocated, so it no longer points back
			// at this painter.
			TheStyleSetting.SetParent(null);
			TheStyleSetting.Deallocate();
			TheStyleSetting = null;
		}
		super.Deallocate();
	} // Deallocate()
	
	/** Write the painter's properties. */
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		// Save the parent's properties.
		super.WriteProperties(TheWriter);
		
		// Save my stuff.
		TheWriter.OpenObject("STPainter");
		// The property keys must match those used by ReadProperties, or saved values load back as
		// defaults.
		if (TheStyleSetting != null)
			TheWriter.Write("TheStyleSetting", TheStyleSetting);
		TheWriter.Write("ApplyTo", ApplyTo);
		TheWriter.Write("TheMarkType", TheMarkType);
		TheWriter.Write("MarkSize", MarkSize);
		TheWriter.Write("MarkSizeUnits", MarkSizeUnits);
		
		TheWriter.Write("ValueColumnIndex", ValueColumnIndex);
		TheWriter.Write("MinValue", MinValue);
		TheWriter.Write("MaxValue", MaxValue);
		TheWriter.Write("SingleValue", SingleValue);
		
		TheWriter.Write("MinScaleFlag", MinScaleFlag);
		TheWriter.Write("MinScale", MinScale);
		TheWriter.Write("MaxScaleFlag", MaxScaleFlag);
		TheWriter.Write("MaxScale", MaxScale);
		
		TheWriter.Write("Extrude", Extrude);
		TheWriter.Write("ExtrudeColumnIndex", ExtrudeColumnIndex);
		TheWriter.Write("ExtrudeMultiplier", ExtrudeMultiplier);
		TheWriter.Write("TopIsPoint", TopIsPoint);

		TheWriter.CloseObject();
	} // WriteProperties()
	
	/** Read the painter's properties. */
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainter");
		if (MyNode != null)
		{
			// Each Get falls back to the current value, so keys missing from older saves keep the
			// field defaults.
			TheStyleSetting = (STStyleSetting)MyNode.GetObject("TheStyleSetting", TheStyleSetting);
			ApplyTo = (APPLY_TO)MyNode.Get("ApplyTo", ApplyTo);
			TheMarkType = (STPolyUtil.MARK_TYPE)MyNode.Get("TheMarkType", TheMarkType);
			MarkSize = MyNode.Get("MarkSize", MarkSize);
			MarkSizeUnits = (SIZE_UNITS)MyNode.Get("MarkSizeUnits", MarkSizeUnits);
			
			ValueColumnIndex = MyNode.Get("ValueColumnIndex", ValueColumnIndex);
			MinValue = MyNode.Get("MinValue", MinValue);
			MaxValue = MyNode.Get("MaxValue", MaxValue);
			SingleValue = MyNode.Get("SingleValue", SingleValue);
			
			MinScaleFlag = MyNode.Get("MinScaleFlag", MinScaleFlag);
			MinScale = MyNode.Get("MinScale", MinScale);
			MaxScaleFlag = MyNode.Get("MaxScaleFlag", MaxScaleFlag);
			MaxScale = MyNode.Get("MaxScale", MaxScale);
			
			Extrude = MyNode.Get("Extrude", Extrude);
			ExtrudeColumnIndex = MyNode.Get("ExtrudeColumnIndex", ExtrudeColumnIndex);
			ExtrudeMultiplier = MyNode.Get("ExtrudeMultiplier", ExtrudeMultiplier);
			TopIsPoint = MyNode.Get("TopIsPoint", TopIsPoint);
		}
	} // ReadProperties()
	
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);
		
		// Only non-default values are added, which keeps the property set small.
		if (MinScaleFlag != false) 
			TheSettings.Add(STPainter.class, "MinScaleFlag", MinScaleFlag); 
		if (MinScale != 0.0) 
			TheSettings.Add(STPainter.class, "MinScale", MinScale); 
		if (MaxScaleFlag != false) 
			TheSettings.Add(STPainter.class, "MaxScaleFlag", MaxScaleFlag); 
		if (MaxScale != 0.0) 
			TheSettings.Add(STPainter.class, "MaxScale", MaxScale); 
		
		if (ValueColumnIndex != -1) 
			TheSettings.Add(STPainter.class, "ValueColumnIndex", ValueColumnIndex); 
		if (MinValue != 0.0) 
			TheSettings.Add(STPainter.class, "MinValue", MinValue); 
		if (MaxValue != 0.0) 
			TheSettings.Add(STPainter.class, "MaxValue", MaxValue); 
		
		if (Extrude != false) 
			TheSettings.Add(STPainter.class, "Extrude", Extrude); 
		if (ExtrudeColumnIndex != -1) 
			TheSettings.Add(STPainter.class, "ExtrudeColumnIndex", ExtrudeColumnIndex); 
	} // GetProperties()
	
	public String GetContainedObjectsProperties(int TheLevel) throws Exception
	{
		String TheContent = super.GetContainedObjectsProperties(TheLevel);
		if (TheStyleSetting != null)
		{
			TheContent = TheStyleSetting.WriteToSTX(STPainter.class, TheContent, TheLevel);
		}
		return TheContent;
	} // GetContainedObjectsProperties()
	
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);
		
		MinScaleFlag = TheSettings.Get(STPainter.class, "MinScaleFlag", MinScaleFlag);
		MinScale = TheSettings.Get(STPainter.class, "MinScale", MinScale);
		MaxScaleFlag = TheSettings.Get(STPainter.class, "MaxScaleFlag", MaxScaleFlag);
		MaxScale = TheSettings.Get(STPainter.class, "MaxScale", MaxScale);
		
		ValueColumnIndex = TheSettings.Get(STPainter.class, "ValueColumnIndex", ValueColumnIndex);
		MinValue = TheSettings.Get(STPainter.class, "MinValue", MinValue);
		MaxValue = TheSettings.Get(STPainter.class, "MaxValue", MaxValue);

		Extrude = TheSettings.Get(STPainter.class, "Extrude", Extrude);
		ExtrudeColumnIndex = TheSettings.Get(STPainter.class, "ExtrudeColumnIndex", ExtrudeColumnIndex);
	} // SetProperties()

	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, 
			String TheString, int IndexStart) throws Exception
	{
		if (ContainerClassName.equals(STPainter.class.getSimpleName()))
		{
			if (ContainedObjectClassName.equals(STStyleSetting.class.getSimpleName()))
			{
				// Replaces any existing style setting. The return value is the string index just
				// past the consumed text.
				TheStyleSetting = new STStyleSetting();
				TheStyleSetting.SetParent(this);
				IndexStart = TheStyleSetting.LoadFromString(TheString, IndexStart);
			}
		}
		else
		{
			IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		}
		return IndexStart;
    } // SetContainedObjectProperties()
    	
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		// First add the settings tabs from the STContent parent class.
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		
		// Then add the 3D tab.
   		TheDialog.AddTabPanel("3D", new My3DPanel(), true);
		
		// Then add the Visibility tab.
   		TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
   		
		// Then add the Mark tab.
	    TheDialog.AddTabPanel("Mark", new MySettingsPanel(), true);
	} // AddSettingsPanels()
	
	/** Return TRUE if the class can be added to this container.
	 * A painter holds no content. */
	public boolean AllowContent(Class TheContent)
	{
		return false;
	} /* AllowContent() */

	/** Return TRUE if the class can be added to this container.
	 * All symbols can be painted in a vector layer. */
	public boolean AllowContainer(Class ContainerClass)
	{
		boolean Allow = false;
		// Accepts STLayerVectors and any subclass of it.
		if (STLayerVectors.class.isAssignableFrom(ContainerClass))
		{
			Allow = true;
		}
		return Allow;
	} /* AllowContainer() */

	protected void AddMenuItems(Container ThePopupMenu) throws Exception 
	{
		ThePopupMenu.add(new STContent.STMenuItemSettings());
		ThePopupMenu.add(new STContent.STMenuItemRemove());
	} // AddMenuItems()
	
	/** Return the tree icon, painting it on first use. */
	public Image GetTreeIcon(int HeightInPixels) throws Exception 
	{
	    // The icon is rendered once and cached until ResetTreeIcon clears it, for example after a
	    // style change.
	    if (TheIcon == null)
	    {
	    	int WidthInPixels = TREE_ICON_HEIGHT;
			// Get our bounds in reference units.
            STBounds TheRefBounds = new STBounds(0.0, 0.0, WidthInPixels, -HeightInPixels);
            
            // Create the raster to render into.
            STRaster TheRaster = STToRaster.NewRaster(STRaster.PIXEL_TYPE.RGB, null, STRaster.DATA_TYPE.UINT8,
            		TheRefBounds, WidthInPixels, HeightInPixels, 0);

	    	if (TheRaster != null)
	    	{
                // Create the view to render into the raster.
                STView TheView = STToRaster.NewView(TheRaster, GetStyle(), null, false, false);
                if (TheView != null)
                {
    				PaintLegendSymbol(TheView, TheRefBounds, true);

					// Get the rendered image.
					BufferedImage TheImage = TheView.GetImage();
   
    				// Take the rendered image and copy it to the raster.
    				TheRaster.TakeRenderedImage(TheImage);
                }
	    	}
		    // Store the icon.
		    TheIcon = TheRaster.GetBufferedImage(false);
	    }
	    return TheIcon;
	} // GetTreeIcon()
	
	/** Reset the icon, for when the style is changed. */
	protected void ResetTreeIcon()
	{
		TheIcon = null;
		super.ResetTreeIcon();
	} // ResetTreeIcon()

	/** Repaint the views of the parent item. */
	final public void RepaintViews() throws Exception
	{
		// Repainting goes through the parent, and does nothing while the painter is detached.
		STItem TheParent = GetParentItem();
		if (TheParent != null)
		{
			TheParent.RepaintViews();
		}
	} // RepaintViews()

	//==================================================================
	// Callbacks from parent for when something about the parent changes.
	//------------------------------------------------------------------
	/** Called when there is new data, such as a new tile loaded. */
	public void DataChanged() 
	{
	} // DataChanged()
	
	//==================================================================
	// Methods to get information from the parent.
	//------------------------------------------------------------------
	/** Return true if the Index is a column index that is protected from deletion by children. */
	public boolean IndexIsProtected(int Index) 
	{
		boolean Result = false;
		// The column that drives value selection is protected from deletion.
		if (Index == ValueColumnIndex)
			Result = true;
		return Result;
	} // IndexIsProtected()
	
	/** The table is going to insert a new column.  
	 * If we have a stored column Index, 
	 * increment it if necessary, if Index is less than the stored column index. */
	public boolean ColumnInserted(int Index) 
	{
		// This keeps ValueColumnIndex on the same column when the table inserts one. With the
		// index at 3, inserting at 1 or 3 moves it to 4, and inserting at 5 leaves it at 3. A
		// stored -1 never changes, because a column index is never below 0.
		boolean Error = false;
		if (Index <= ValueColumnIndex)
		{
			ValueColumnIndex++;
			TheQuery = null;
		}
		return Error;
	} // ColumnInserted()
	
	/** The table is going to delete a column.  
	 * If we have a stored column Index, 
	 * decrement it if necessary, if Index is less than the stored column index. */
	public boolean ColumnDeleted(int Index) 
	{
		boolean Error = false;
		// With the index at 3, deleting column 1 moves it to 2, and deleting column 5 leaves it at
		// 3. The query is dropped on every deletion, whichever column goes, because its column
		// index may now be stale.
		if (Index <= ValueColumnIndex)
		{
			ValueColumnIndex--;
		}
		
		// Just reset the query if deleting a column.
		TheQuery = null;
		return Error;
	} // ColumnDeleted()
	
	/** For tree menu item. */
	public String GetMenuItemText()
	{
		// The "..." suffix marks a menu item that opens a dialog.
		return GetName() + "...";
	} // GetMenuItemText()
   
	/** Get menu items for targets.  Don't overide if single-clicking on the item in the tree should edit it.
	 * Otherwise, override this to add your own menu item to the set of possible targets
	 * for the item. */
	public void AddMyMenuItemsToTargetsMenu(Container TheMenu, STContent TheTarget)
	{
		String TheText = GetMenuItemText();
        if (TheText != null)
        {
			// The listener works on a clone, so this painter stays unchanged.
			STPainterListener TheMenuListener = new STPainterListener(TheTarget);
			// Add items for this
			TheText += " " + GetPhase().GetPostfix() + "";
			STSystemUtil.AddMenuItem(TheMenu, "", TheText, TheMenuListener);
        }
	} // AddMyMenuItemsToTargetsMenu()
	
	public STStyleSetting GetStyleSetting()
	{
		return TheStyleSetting;
	} // GetStyleSetting()

	public final STStyle GetStyle() throws Exception
	{
		STStyle Result = null;
		if (TheStyleSetting != null)
		{
			Result = TheStyleSetting.GetStyle();
		}
		return Result;
	} // GetStyle()
	
	public void SetStyle(STStyle.USING_STYLE NewUsingStyle, STStyle New) throws Exception
	{
		if (TheStyleSetting == null)
		{
			// The style setting is created lazily, so SetStyle works on a painter that has none
			// yet.
			TheStyleSetting = new STStyleSetting();
		}
		TheStyleSetting.SetStyle(NewUsingStyle, New);
		
		// Reset the tree icon.
		ResetTreeIcon();
		
		// Repaint stuff.
		RepaintViews();
	} // SetStyle()
	
	public void SetStyleSetting(STStyleSetting NewStyleSetting) throws Exception
	{
		// The icon reset and repaint happen even when the same setting is passed again.
		if (TheStyleSetting != NewStyleSetting)
		{
			TheStyleSetting = NewStyleSetting;
		}
		
		// Reset the tree icon.
		ResetTreeIcon();
		
		// Repaint stuff.
		RepaintViews();
	} // SetStyleSetting()
	
	/** 
	 * Return whether the painter paints the given type.
	 * The default is TRUE, except for RASTER.
	 * @param Type The kind of painting.
	 * @return TRUE if the painter paints this type.
	 * @throws Exception 
	 */
	public boolean Paints(PAINT Type) throws Exception
	{
		boolean Result = true;
		// Every kind except RASTER reports true; subclasses override this to change it.
		switch (Type)
		{
			case RASTER:
				Result = false;
				break;
		}
		return Result;
	} // Paints()
	
	/** Checks the value range or single value to see if the subclass should paint. */
	final public boolean CheckPainting(STColumn TheValueColumn, int RowIndex) throws Exception
	{
		// A null column means every row is drawn, whatever ApplyTo says.
		boolean Drawing = true;
		double Value = 0;

		// If there is no value column, draw regardless.
		if (TheValueColumn != null)
		{
			switch (ApplyTo)
			{
				case ALL:
					break;
				case RANGE:
				    // If the value is outside the range, don't draw the feature.
					Value = TheValueColumn.GetDoubleCell(RowIndex);
					// The range is inclusive at both ends. With MinValue 10 and MaxValue 20, the
					// values 10 and 20 are drawn and 20.5 is not.
					if (Value < MinValue || Value > MaxValue)
					{
						Drawing = false;
					}
					break;
				case SINGLE:
					String CurrentValue = TheValueColumn.GetStringCell(RowIndex);
					// A null cell never matches, even when SingleValue is null. The comparison is
					// exact and case-sensitive text.
					if (CurrentValue == null || !CurrentValue.equals(SingleValue))
						Drawing = false;
					break;
			} // switch
		}
		return Drawing;
	} // CheckPainting()
	
	public STPainter() throws Exception
	{
		SetName("Simple Painter");
	} // STPainter()

    public boolean HasSimpleLegendSymbol()
    {
    	return true;
    } // HasSimpleLegendSymbol()
    
    /** Subclasses must override to paint the layers symbol in a legend.
     * @throws Exception */
    public void PaintLegendSymbol(STView TheView, STBounds TheBounds, boolean InProjectTree) throws Exception
    {
        // Figure out the size based on the size of the rectangle.
		STLayer TheParent = GetParentLayer();

    	double CenterY = TheBounds.GetCenterY();
    	double Left = TheBounds.GetXMin();
    	double Size = TheBounds.GetWidth();
		// Bounds heights are negative here, so -GetHeight() is the positive height. The mark takes
		// 60% of the smaller side. For a width of 32 and a height of -16: Size = 16 * 0.6 = 9.6
		// and Padding = 1.6.
		if (Size > -TheBounds.GetHeight())
			Size = -TheBounds.GetHeight();
		Size *= .6;
		double Padding = -TheBounds.GetHeight() * .1;
        double BaseLine = TheBounds.GetYMin() + Padding;

    	if (TheParent instanceof STLayerPoint || (TheParent instanceof STLayerRegions && ((STLayerRegions)TheParent).GetRegionType() == STRegion.TYPE.POINTS))
    	{
			TheView.PaintRefMark(TheMarkType, Size, Left + Padding + Size / 2, CenterY, 0);
    	}
    	else if (TheParent instanceof STLayerRegions)
    	{
    		STLayerRegions TheLayerVector = (STLayerRegions)TheParent;
    		STRegions TheRegions = TheLayerVector.GetRegions();
    		if (TheRegions.GetRegionType() == STRegion.TYPE.LINESTRINGS)
    		{
    			TheView.DrawRefLine(Left + Padding, CenterY, Left + Padding + Size, CenterY);
    		}
    		else 
    		{
    			TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE, Size, Left + Padding + Size / 2, CenterY, 0);
    		}
    	}
    	else 
		{
			TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE, Size, Left + Padding + Size / 2, CenterY, 0);
		}
    } // PaintLegendSymbol()
    
	public final void SetApplyTo(APPLY_TO New) throws Exception
	{
		ApplyTo = New;
		// The cached query is cleared here, so the next PaintLayer rebuilds it with the new mode.
		TheQuery = null;
		RepaintViews();
		
		// Reset the tree for display of the range.
		RepaintTree();
	} // SetApplyTo()
	
	public final APPLY_TO GetApplyTo()
	{
		return ApplyTo;
	} // GetApplyTo()

	public final void SetSingleValue(String New) throws Exception
	{
		SingleValue = New;
		TheQuery = null;
		RepaintViews();
	} // SetSingleValue()
	
	public final String GetSingleValue()
	{
		return SingleValue;
	} // GetSingleValue()

	public final boolean GetMinScaleFlag()
	{
		return MinScaleFlag;
	} // GetMinScaleFlag()
	
	public final void SetMinScaleFlag(boolean New) throws Exception
	{
		MinScaleFlag = New;
		RepaintViews();
	} // SetMinScaleFlag()
	
	public final double GetMinScale()
	{
		return MinScale;
	} // GetMinScale()
	
	public final void SetMinScale(double New) throws Exception
	{
		MinScale = New;
		RepaintViews();
	} // SetMinScale()
	
	public final boolean GetMaxScaleFlag()
	{
		return MaxScaleFlag;
	} // GetMaxScaleFlag()
	
	public final void SetMaxScaleFlag(boolean New) throws Exception
	{
		MaxScaleFlag = New;
		RepaintViews();
	} // SetMaxScaleFlag()
	
	public final double GetMaxScale()
	{
		return MaxScale;
	} // GetMaxScale()
	
	public final void SetMaxScale(double New) throws Exception
	{
		MaxScale = New;
		RepaintViews();
	} // SetMaxScale()
	
	public final boolean IsVisible(STView TheView) throws Exception
	{
		boolean Visible = true;
		// Both limits are exclusive. With MinScale 100, a scale of exactly 100 hides the painter;
		// with MaxScale 500, exactly 500 also hides it. Each limit applies only when its flag is
		// set.
		if (MinScaleFlag && TheView.GetScaleX() <= MinScale)
			Visible = false;
		if (MaxScaleFlag && TheView.GetScaleX() >= MaxScale)
			Visible = false;
		return Visible;
	} // IsVisible()
	
	public final int GetValueColumnIndex()
	{
		return ValueColumnIndex;
	} // GetValueColumnIndex()
	
	public final void SetValueColumnIndex(int New)
	{
		// Unlike the other setters, this does not repaint the views.
		ValueColumnIndex = New;
		TheQuery = null;
	} // SetValueColumnIndex()
	
	public final double GetMinValue()
	{
		return MinValue;
	} // GetMinValue()
	
	public final void SetMinValue(double New) throws Exception
	{
		MinValue = New;
		TheQuery = null;
		RepaintViews();
	} // SetMinValue()
	
	public final double GetMaxValue()
	{
		return MaxValue;
	} // GetMaxValue()
	
	public final void SetMaxValue(double New) throws Exception
	{
		MaxValue = New;
		TheQuery = null;
		RepaintViews();
	} // SetMaxValue()
	
	/** Get the item the symbol is painting into. */
	final public STItem GetParentItem()
	{
		STItem TheParentItem = null;
		
		// Need the parent.  If the parent is a painter, get the parent painter's parent.
		STContent TheParent = GetParent();
		// Walks up past at most one enclosing painter, so a painter nested in a painter reports
		// the grandparent. This returns null when there is no parent, or when two painter levels
		// are stacked.
		if (TheParent != null && !STPainter.class.isAssignableFrom(TheParent.getClass()))
			TheParentItem = (STItem)TheParent;
		else if (TheParent != null)
		{
            TheParent = TheParent.GetParent();
            if (TheParent != null && !STPainter.class.isAssignableFrom(TheParent.getClass()))
    			TheParentItem = (STItem)TheParent;
		}
		return TheParentItem;
	} // GetParentItem()

	/** Get the layer the symbol is painting into. */
	final public STLayer GetParentLayer()
	{
		STLayer TheLayer = null;
		STItem TheParentItem = GetParentItem();
		// This returns null when the parent item is not a layer, so callers must handle a painter
		// that is not attached to a layer.
		if (TheParentItem != null && STLayer.class.isAssignableFrom(TheParentItem.getClass()))
			TheLayer = (STLayer)TheParentItem;
		return TheLayer;
	} // GetParentLayer()

	/** Override to get symbols to paint at a point. */
	public Object[] GetSymbols() throws Exception
	{
		// Offers every mark type; TheMarkType holds the one selected.
		return STPolyUtil.MARK_TYPE.values();
	} // GetSymbols()
	
	/** Override to set symbols to paint at a point. */
	public void SetSymbol(Object New) throws Exception
	{
		// The argument must be a MARK_TYPE, or the cast throws.
		TheMarkType = (STPolyUtil.MARK_TYPE)New;
		RepaintViews();
	} // SetSymbol()
	
	/** Override to get the symbol to paint at a point. */
	public Object GetSymbol()
	{
		return TheMarkType;
	} // GetSymbol()
	
	public void SetMarkSize(double New) throws Exception
    {
    	MarkSize = New;
		RepaintViews();
    } // SetMarkSize()
	
	public void SetMarkSizeUnits(SIZE_UNITS New) throws Exception
    {
		MarkSizeUnits = New;
		RepaintViews();
    } // SetMarkSizeUnits()

	/** Return the units of the mark size. */
	public final SIZE_UNITS GetMarkSizeUnits()
	{
		return MarkSizeUnits;
	} // GetMarkSizeUnits()

	/** Helper method to get the mark size in pixels based on the stored value (pixels or ref) and units. */
	public final double GetMarkSizeInPixels(STView TheView) throws Exception
	{
		double Result = MarkSize;
		if (MarkSizeUnits == SIZE_UNITS.REF)
		{
			// Converts only when the stored size is in ref units; a pixel size is returned
			// unchanged.
			Result = TheView.GetPixelWidthFromRefWidth(Result);
		}
		return Result;
	} // GetMarkSizeInPixels()

	/** Helper method to get the mark size in reference units based on the stored value (pixels or ref) and units. */
	public final double GetMarkSizeInRef(STView TheView) throws Exception
	{
		double Result = MarkSize;
		if (MarkSizeUnits == SIZE_UNITS.PIXELS)
		{
			// Converts only when the stored size is in pixels; a ref size is returned unchanged.
			Result = TheView.GetRefWidthFromPixelWidth(Result);
		}
		return Result;
	} // GetMarkSizeInRef()
	
	/** The painter should anticipate that there is a table to get attribute data from. 
	 * @param Row is the row in TheTable that can be used to access attributes. */
	public void FillRefRegion(STView TheView, STArea TheArea, STTable TheTable, int Row) throws Exception
	{
		boolean DoDrawing = true;

		if (TheArea != null)
		{
			// Multi-part areas recurse until they reach leaf areas, and each leaf is tested and
			// filled on its own.
			if (TheArea.GetMaxSubareas() > 0)
			{
				for (int SubAreaIndex = 0; SubAreaIndex < TheArea.GetMaxSubareas(); SubAreaIndex++)
				{
					if (SubAreaIndex > 0)
					{
						int i = 12;
					}
					FillRefRegion(TheView, TheArea.GetSubarea(SubAreaIndex), TheTable, Row);
				}
			}
			else 
			{
				if (TheTable != null)
				{
					// A value column index of -1 is passed to GetColumn as is; CheckPainting draws
					// every row when that column is null.
					STColumn TheValueColumn = TheTable.GetColumn(GetValueColumnIndex());
					DoDrawing = CheckPainting(TheValueColumn, Row);
				}
				if (DoDrawing)
				{
					// Get the style.
					SetupStyleForRow(TheView, TheTable, Row);
					TheView.FillRefArea(TheArea);
				}
			}
		}
	} // FillRefRegion()
    
    /** Just before drawing, set the style for the row, which may be different than the row that set the style. */
    private void SetupStyleForRow(STView TheView, STTable TheTable, int Row) throws Exception
    {
    	// Get the style.
    	STStyle TheStyle = GetStyle();
    	// With no style setting, the default style that PaintLayer set on the view is kept.
    	if (TheStyle == null) TheStyle = TheView.GetStyle();
    	if (Extrude)
    	{
    		double ExtrudeValue = TheTable.GetDoubleCell(Row, ExtrudeColumnIndex);
    		ExtrudeValue *= ExtrudeMultiplier;
    		TheStyle.SetExtrusion(ExtrudeValue);
    	}
    	TheView.SetStyle(TheStyle);
    } // SetupStyleForRow()
    
    /** 
     * This calls PaintRefMarkWithTopAsPoint() on an STView3D if TopIsPoint is TRUE,
     * otherwise PaintRefMark() on the view. 
     * @param TheView
     * @param CenterRefX
     * @param CenterRefY
     * @param CenterRefZ
     * @param TheTable
     * @param Row
     * @throws Exception
     */
    public void PaintRefPoint(STView TheView, double CenterRefX, double CenterRefY, double CenterRefZ, 
    		STTable TheTable, int Row) throws Exception
	{
	    // The view takes ref units, so a pixel size is converted using the view's current scale.
	    double RefMarkSize = GetMarkSizeInRef(TheView);
	    
		boolean DoDrawing = true;
		
	    // Get the style.
	    SetupStyleForRow(TheView, TheTable, Row);
	    
	    STColumn TheValueColumn = null;
		if (TheTable != null)
			TheValueColumn = TheTable.GetColumn(GetValueColumnIndex());
	    DoDrawing = CheckPainting(TheValueColumn, Row);

	    if (DoDrawing)
	    {
	    	// The top-as-point mark is used only for a 3D view with TopIsPoint set; every other
	    	// case falls back to the ordinary mark.
	    	if (TheView instanceof STView3D && TopIsPoint)
	    	{
    		    STView3D TheView3D = (STView3D)TheView;
    			TheView3D.PaintRefMarkWithTopAsPoint(TheMarkType, RefMarkSize, CenterRefX, CenterRefY, CenterRefZ);
	    	}
			else
				TheView.PaintRefMark(TheMarkType, RefMarkSize, CenterRefX, CenterRefY, CenterRefZ);
	    }
	} // PaintRefPoint()
	
	/**
	 * @param TheView
	 * @param CurveRefXs
	 * @param CurveRefYs
	 * @param CurveNumPoints
	 * @param Row
	 * @param Closed If the last point and first point should be closed.
	 * @throws Exception
	 */
	public void DrawRefLines(STView TheView, double CurveRefXs[][], double CurveRefYs[][], double CurveRefZs[][], 
			int CurveNumPoints[], STTable TheTable, int Row, boolean Closed) throws Exception
	{
		double[] RefZs = null;
		STColumn TheValueColumn = null;
		if (TheTable != null)
			TheValueColumn = TheTable.GetColumn(GetValueColumnIndex());
		boolean DoDrawing = false;
		try
		{
		    DoDrawing = CheckPainting(TheValueColumn, Row);
		}
		catch (Exception e)
		{
			throw e;
		}
		if (DoDrawing)
		{
			for (int i = 0; i < CurveRefXs.length; i++)
			{	
				// Curves with no points are skipped. CurveNumPoints must be at least as long as
				// CurveRefXs.
				if (CurveNumPoints[i] > 0)
				{	
					double[] RefXs = CurveRefXs[i];
					double[] RefYs = CurveRefYs[i];
					if (CurveRefZs != null)
					{
						RefZs = CurveRefZs[i];
					}
						
					TheView.DrawRefLines(RefXs, RefYs, RefZs, CurveNumPoints[i], Closed, 1);
				}
			}
		}
	} // DrawRefLines()
	
	/** Calls DrawRefLines with four points. */
	public void DrawRefRect(STView TheView, STBounds TheRefRect, STTable TheTable, int Row) throws Exception
	{
	    double[] Xs = new double[4];
	    double[] Ys = new double[4];
	    // The corners go clockwise from the top-left, relying on a negative height. For XMin 0,
	    // width 10, YMax 5 and height -5, the points are (0,5), (10,5), (10,0), (0,0). The last
	    // edge is closed by DrawRefLines.
	    Xs[0] = TheRefRect.GetXMin();
	    Ys[0] = TheRefRect.GetYMax();
	    
	    Xs[1] = TheRefRect.GetXMin() + TheRefRect.GetWidth();
	    Ys[1] = TheRefRect.GetYMax();
	    
		Xs[2] = TheRefRect.GetXMin() + TheRefRect.GetWidth();
	    Ys[2] = TheRefRect.GetYMax() + TheRefRect.GetHeight();
	    
		Xs[3] = TheRefRect.GetXMin();
	    Ys[3] = TheRefRect.GetYMax() + TheRefRect.GetHeight();
	    
	    double[][] ArrayXs = new double[1][];
	    double[][] ArrayYs = new double[1][];
	    int[] NumPoints = new int[1];
	    ArrayXs[0] = Xs;
	    ArrayYs[0] = Ys;
	    NumPoints[0] = 4;
	    
		DrawRefLines(TheView, ArrayXs, ArrayYs, null, NumPoints, TheTable, Row, true);
	} // DrawRefRect()
	
	/** Paint raster point.  For use by raster symbols mainly, such as pixelated and pattern. */
	public void PaintRaster(STView TheView, STRaster TheRaster) throws Exception
	{
		// Paint the entire tile raster with the symbol.
		TheView.PaintRaster(TheRaster);
	} // PaintRaster()
	
    /** Called by the parent layer to paint the layer's features with this painter.
     * @throws Exception */
    public void PaintLayer(STView TheView, STLayer TheLayer) throws Exception
    {
    	if (TheLayer instanceof STLayerRaster)
    	{
    		STLayerRaster TheLayerRaster = (STLayerRaster)TheLayer;
    		TheLayerRaster.Paint(TheView, this);
    	}
    	else
    	{
        	// The view's style is saved and restored, so this painter's style does not leak into
        	// whatever paints next on the same view.
        	STStyle OldStyle = TheView.GetStyle();
			// This should handle all fills and outlines, but not single line draws.
			STStyle TheStyle = GetStyle();
	    	// With no style setting, a default STStyle is used, so the layer still paints.
	    	if (TheStyle == null)
	    	{
	    		TheStyle = new STStyle();
	    	}
			TheView.SetStyle(TheStyle);
    	   	// This must run before TheLayer.Paint so the cached query reflects the current ApplyTo
    	   	// and values.
    	   	SetupQuery();
        	TheLayer.Paint(TheView, this, TheQuery);
        	TheView.SetStyle(OldStyle);
    	}
    	
    } // PaintLayer()
} // class STPainter
