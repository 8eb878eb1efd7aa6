/*
 * Builds a legend that lists the layers of an associated scene as a column of rows under an
 * optional title, with rows for each layer's painters placed after that layer's row. The work runs
 * in two lazy stages that PaintContent triggers. SetupLegend rebuilds the rows when ContentValid
 * is false, and UpdateGraphSize measures and stacks them when SizeValid is false. Setters and
 * SetExtent clear these flags. Painter rows subclass layer rows, add a symbol column and are
 * indented by their Level. Settings persist through JSON and a settings dialog.
 */
package com.ZalviVik.Item;

import com.ZalviVik.Base.STAssociate;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Color;
import java.awt.Container;

public class STLegend extends STItemContainer
	{
	
	/**
	 * One legend row for a layer. It holds a text child with the item's name and an associate that
	 * points back at the described item. Its extent is in reference units with negative heights,
	 * because rows grow downward from a top-left reference.
	 */
	private class STItemLegendLayer
			extends STItemContainer
			{
			protected STAssociate TheAssociate = null;
			private STItemText TheTextItem = null;
			private int Level = 0;
			
			protected double GetVerticalPad(STStyle TheStyle)
				{
				double VerticalPad = STLegend.this.LayerVerticalPadProportion * TheStyle.GetFontSize();
				return(VerticalPad);
				}
			
			protected double GetHorizontalPad(STStyle TheStyle)
				{
				double HorizontalPad = STLegend.this.HorizontalPadProportion * TheStyle.GetFontSize();
				return(HorizontalPad);
				}
			
			@Override
			protected void AddMenuItems(Container ThePopupMenu)
					throws Exception
				{
				ThePopupMenu.add(new STContent.STMenuItemSettings());
				ThePopupMenu.add(new STContent.STMenuItemRemove());
				}
			
			@Override
			public void Paint(STView TheView)
					throws Exception
				{
				super.Paint(TheView);
				STStyle OldStyle = TheView.GetStyle();
				STBounds TheExtent = GetExtent();
				if (TheExtent != null)
					{
					}
				TheView.SetStyle(OldStyle);
				}
			
			/**
			 * Level 0 is a layer row. Painter rows are created with their parent's level plus one,
			 * and UpdateGraphSize turns that into indentation.
			 */
			public STItemLegendLayer(int NewLevel)
					throws Exception
				{
				Level = NewLevel;
				}
			
			public void SetupItem(STItem TheItem, STStyle TheStyle)
					throws Exception
				{
				String TheItemName = TheItem.GetName();
				TheAssociate = new STAssociate();
				// Copying the item's associate list lets Paint find the described item later
				// through GetAssociatedContent, without holding a direct reference.
				TheAssociate.SetAssociateList(TheItem.GetAssociateList());
				SetName("Legend Item for " + TheItemName);
				SetReferenceContentTo(STItem.REFERENCE_TO.TOP_LEFT);
					{
					TheTextItem = new STItemText();
					TheTextItem.SetLinesFromText(TheItemName);
					TheTextItem.SetName(TheItemName);
					TheTextItem.SetUserCanMove(false);
					TheTextItem.SetStyle(STStyle.USING_STYLE.ASSOCIATE, TheStyle);
					TheTextItem.SetHorizontalAlign(STItemText.HORIZONTAL.LEFT);
					// The text child is the row's only content. Painter rows go into the legend
					// itself, so they are siblings that follow this row.
					InsertContent(STContent.INSERT.END, null, TheTextItem, false, false);
					}
					{
					// Painter entries are added to the legend itself, after this layer entry
					STPainter ThePainter = (STPainter) TheItem.LockFirstContent(1.0f * 60.0f,
							false, STPainter.class, false);
					while (ThePainter != null)
						{
						try
							{
							// The row is inserted before SetupItem runs, so it lands directly
							// after this layer's row and ahead of any rows that its own SetupItem
							// inserts.
							STItemLegendPainter TheLegendPainter = new STItemLegendPainter(Level + 1);
							STLegend.this.InsertContent(STContent.INSERT.END, null, TheLegendPainter, false, false);
							TheLegendPainter.SetupItem(ThePainter, STLegend.this.PainterStyle);
							}
						finally
							{
							// Unlocking happens in finally so that a failure while building the
							// row still releases the painter before the exception propagates.
							ThePainter.Unlock(false);
							}
						ThePainter = (STPainter) TheItem.LockNextContent(ThePainter, 1.0f * 60.0f,
								false, STPainter.class, false);
						}
					}
				}
			
			/**
			 * Sizes the text child and this row from the given style. With font 0.25 and pad
			 * proportions 0.1 and 0.2, VerticalPad is 0.025, HorizontalPad is 0.05 and RefHeight
			 * is -0.3. A text width of 1.0 then gives a text width of 1.1 and a row extent of
			 * width 1.2 and height -0.35.
			 */
			protected void SetupDimensions(STStyle TheStyle, STView TheView)
					throws Exception
				{
				double HorizontalPad = GetHorizontalPad(TheStyle);
				double VerticalPad = GetVerticalPad(TheStyle);
				double RefHeight = -TheStyle.GetFontSize() - VerticalPad * 2.0d;
				double RefWidth = 0.0d;
				if (TheTextItem != null)
					{
					String TheItemName = TheTextItem.GetTextFromLines();
					STStyle OldStyle = TheView.GetStyle();
					// The view's style is switched to the row style so that GetRefBounds measures
					// the name in the row's font, and it is restored afterwards.
					TheView.SetStyle(TheStyle);
					STBounds TheTextBounds = TheView.GetRefBounds(TheItemName);
					RefWidth = TheTextBounds.GetWidth() + HorizontalPad * 2.0d;
					TheTextItem.SetExtent(new STBounds(0.0d, 0.0d, RefWidth, RefHeight));
					TheView.SetStyle(OldStyle);
					}
				SetExtent(new STBounds(HorizontalPad, -VerticalPad, RefWidth + HorizontalPad *
						2.0d, RefHeight - VerticalPad * 2.0d));
				}
			
			public int GetLevel()
				{
				return(Level);
				}
			}
	
	/**
	 * Row for a single painter. It uses its own vertical pad proportion and reserves a square
	 * symbol column to the left of its text.
	 */
	private class STItemLegendPainter
			extends STItemLegendLayer
			{
			@Override
			protected double GetVerticalPad(STStyle TheStyle)
				{
				double VerticalPad = STLegend.this.PainterVerticalPadProportion * TheStyle.GetFontSize();
				return(VerticalPad);
				}
			
			@Override
			public void Paint(STView TheView)
					throws Exception
				{
				super.Paint(TheView);
				STBounds TheExtent = GetExtent();
				if (TheExtent != null)
					{
					// The symbol is a square 80% of the row height, inset by 10% from the
					// top-left. For a row height of -0.35, Size is 0.28 and Padding is 0.035.
					double XMin = TheExtent.GetXMin();
					double Size = -TheExtent.GetHeight() * 0.8d;
					double Padding = -TheExtent.GetHeight() * 0.1d;
					double BaseLine = TheExtent.GetYMax() - TheExtent.GetHeight() * 0.2d;
					if (TheAssociate != null)
						{
						// The associate was built from the painter's list in SetupItem, so it
						// resolves back to that painter.
						STPainter ThePainter = (STPainter) TheAssociate.GetAssociatedContent();
						if (ThePainter != null)
							{
							STStyle OldStyle = TheView.GetStyle();
							// The painter draws with its own style, and the view's style is
							// restored afterwards.
							TheView.SetStyle(ThePainter.GetStyle());
							ThePainter.PaintLegendSymbol(TheView, new STBounds(XMin + Padding,
									TheExtent.GetYMax() - Padding, Size, -Size), false);
							TheView.SetStyle(OldStyle);
							}
						}
					}
				}
			
			@Override
			protected void SetupDimensions(STStyle TheStyle, STView TheView)
					throws Exception
				{
				// Lets the base class size the text first, then widens the row by the symbol
				// column and shifts the text's left edge past the symbol.
				super.SetupDimensions(TheStyle, TheView);
				STBounds TheExtent = GetExtent();
				double SymbolWidth = GetSymbolWidth(TheStyle);
				double RefWidth = TheExtent.GetWidth() + SymbolWidth;
					{
					STItemText TheTextItem = (STItemText) GetFirstContent(STItemText.class, false);
					if (TheTextItem != null)
						{
						STBounds TheTextItemExtent = TheTextItem.GetExtent();
						TheTextItemExtent.PositionXMin(SymbolWidth);
						TheTextItem.SetExtent(TheTextItemExtent);
						}
					}
				TheExtent.SetWidth(RefWidth);
				SetExtent(TheExtent);
				}
			
			public double GetSymbolWidth(STStyle TheStyle)
				{
				// With the legend style passed by UpdateGraphSize, font 0.25 and
				// HorizontalPadProportion 0.2 give 0.25 + 2 × 0.05 = 0.35.
				double SymbolWidth = TheStyle.GetFontSize() + GetHorizontalPad(TheStyle) * 2.0d;
				return(SymbolWidth);
				}
			
			public STItemLegendPainter(int NewLevel)
					throws Exception
				{
				super(NewLevel);
				}
			
			@Override
			public void SetupItem(STItem TheItem, STStyle TheStyle)
					throws Exception
				{
				// The base call also looks for painter content inside this painter. The name is
				// set after that call so it replaces the layer-style name the base call sets.
				super.SetupItem(TheItem, TheStyle);
				SetName("Painter Item");
				}
			}
	
	/**
	 * Optional title text. When it is drawn it sits among the legend's own content as the first
	 * child.
	 */
	private STItemText Title = null;
	private double VerticalPadProportion = 0.2d;
	private double HorizontalPadProportion = 0.2d;
	private double IconHeightProportion = 1.0d;
	private double PainterFontSizeProportion = 0.8d;
	private double LayerVerticalPadProportion = 0.1d;
	private double PainterVerticalPadProportion = 0.1d;
	private double IndentProportion = 1.0d;
	/**
	 * Not read by the layout or written by WriteProperties.
	 */
	private int NumColumns = 1;
	private STStyle LayerStyle = null;
	private STStyle PainterStyle = null;
	/**
	 * Cleared when the scene or title changes. It is false until SetupLegend has rebuilt the rows.
	 */
	private boolean ContentValid = false;
	/**
	 * Cleared by any change to size, pads, title or extent. PaintContent re-lays out the rows
	 * while it is false.
	 */
	private boolean SizeValid = false;
	private STAssociate TheItemSceneAssociate = null;
	
	private void SetupLegend(STView TheView)
			throws Exception
		{
		if (!ContentValid)
			{
			// Clearing all content first prevents rows from a previous scene from accumulating.
			// The title is taken out first, as clearing frees what it removes, and is then
			// reinserted at the start.
			if ((Title != null) && (Title.GetParent() == this))
				{
				RemoveContent(Title, false);
				}
			RemoveAllContent();
			if (Title != null)
				{
				InsertContentAtStart(Title, false);
				}
			if (TheItemSceneAssociate != null)
				{
				STItemScene TheItemScene = (STItemScene) TheItemSceneAssociate.GetAssociatedContent();
				STScene TheScene = (TheItemScene != null) ? TheItemScene.GetScene() : null;
				// Set up the painter and layer styles
					{
					if (PainterStyle == null)
						{
						// Painter text is drawn at PainterFontSizeProportion of the legend font,
						// so 0.2 for the default 0.25.
						PainterStyle = new STStyle(false, null, false, null, true, 0.5d, true);
						}
					double PainterFontSize = GetStyle().GetFontSize() * PainterFontSizeProportion;
					PainterStyle.SetFontSizeInRefUnits(true);
					PainterStyle.SetFontSize(PainterFontSize);
					}
					{
					if (LayerStyle == null)
						{
						LayerStyle = new STStyle(false, null, false, null, true, 0.5d, true);
						}
					double TheFontSize = GetStyle().GetFontSize();
					LayerStyle.SetFontSizeInRefUnits(true);
					LayerStyle.SetFontSize(TheFontSize);
					}
				// Add a legend item for each layer in the scene
				int NumLayers = 0;
					{
					STLayer TheLayer = (TheScene != null) ? (STLayer) TheScene.LockFirstContent(1.0f * 60.0f, false,
							STLayer.class, false) : null;
					while (TheLayer != null)
						{
						try
							{
							// Layer rows start at Level 0, and each one appends its painters' rows
							// right after itself.
							STItemLegendLayer TheLegendItem = new STItemLegendLayer(0);
							InsertContentAtEnd(TheLegendItem, false);
							TheLegendItem.SetupItem(TheLayer, LayerStyle);
							}
						finally
							{
							TheLayer.Unlock(false);
							}
						// The current layer is passed in as the position even though it has
						// already been unlocked, so the walk continues from where it was.
						TheLayer = (STLayer) TheScene.LockNextContent(TheLayer, 1.0f * 60.0f,
								false, STLayer.class, false);
						NumLayers++;
						}
					}
				}
			ContentValid = true;
			}
		// Cleared on every call, so each UpdateGraphSize run re-measures even when the rows were
		// kept.
		SizeValid = false;
		}
	
	private void UpdateGraphSize(STView TheView)
			throws Exception
		{
		// Content must exist before it is measured. This call also guarantees the layout below
		// runs whenever the legend has an extent.
		SetupLegend(TheView);
		STBounds TheLegendExtent = GetExtent();
		STBounds TheTitleExtent = null;
		// With no extent yet, the layout is skipped but SizeValid is still set at the end, so no
		// layout is attempted until something clears it again.
		if (TheLegendExtent != null && !SizeValid)
			{
			if (LayerStyle == null)
				{
				LayerStyle = new STStyle();
				}
			LayerStyle.SetHasFill(false);
			LayerStyle.SetFontSizeInRefUnits(true);
			LayerStyle.SetFontSize(GetStyle().GetFontSize());
			double LayerHeight = LayerStyle.GetFontSize();
			double VerticalPad = VerticalPadProportion * LayerHeight;
			double HorizontalPad = HorizontalPadProportion * LayerHeight;
			double PainterHeight = PainterFontSizeProportion * LayerHeight;
			double Indent = IndentProportion * LayerHeight;
			double RefMaxWidth = 0.0d;
			double RefLeft = HorizontalPad;
			double RefTop = -VerticalPad;
			if (Title != null)
				{
				// The title's current font size is written back as a reference-unit size, so it
				// scales with the legend like the rows do.
				double TitleHeight = Title.GetStyle().GetFontSize();
					{
					STStyle TheStyle = Title.GetStyle();
					TheStyle.SetFontSizeInRefUnits(true);
					TheStyle.SetFontSize(TitleHeight);
					}
				// The title is measured without first switching the view to the title's style.
				STBounds TitleBounds = TheView.GetRefBounds(Title.GetTextFromLines());
				if (TitleBounds.GetWidth() > RefMaxWidth)
					{
					RefMaxWidth = TitleBounds.GetWidth();
					}
				Title.SetUserCanMove(false);
				Title.SetExtentType(STItemBox.EXTENT.SPECIFIED);
				// The title spans the legend's width as it stands before the final resize below.
				Title.SetExtent(new STBounds(RefLeft, RefTop, TheLegendExtent.GetWidth(), -TitleHeight));
				TheTitleExtent = Title.GetExtent();
				RefTop += -TitleHeight - VerticalPad;
				}
			if (PainterStyle == null)
				{
				PainterStyle = new STStyle();
				}
			PainterStyle.SetHasFill(false);
			PainterStyle.SetFontSizeInRefUnits(true);
			PainterStyle.SetFontSize(PainterHeight);
				{
				STItemLegendLayer TheLayerLegendItem = (STItemLegendLayer) LockFirstContent(1.0f * 60.0f,
						false, STItemLegendLayer.class, false);
				while (TheLayerLegendItem != null)
					{
					try
						{
						// Every row is sized with the legend's style, not LayerStyle or
						// PainterStyle.
						TheLayerLegendItem.SetupDimensions(GetStyle(), TheView);
						STBounds TheExtent = TheLayerLegendItem.GetExtent();
						double ItemRefHeight = TheExtent.GetHeight();
						double ItemRefWidth = TheExtent.GetWidth();
						if (ItemRefWidth > RefMaxWidth)
							{
							RefMaxWidth = ItemRefWidth;
							}
						// Indentation grows with Level. With a font of 0.25, a level-1 row starts
						// at 0.25 + 0.05 = 0.3.
						RefLeft = Indent * (TheLayerLegendItem.GetLevel()) + HorizontalPad;
						TheExtent.PositionYMax(RefTop);
						TheExtent.PositionXMin(RefLeft);
						TheLayerLegendItem.SetExtent(TheExtent);
						// Heights are negative, so RefTop moves down. Starting at -0.05, a row of
						// height -0.35 leaves RefTop at -0.45.
						RefTop += ItemRefHeight - VerticalPad;
						}
					finally
						{
						TheLayerLegendItem.Unlock(false);
						}
					TheLayerLegendItem = (STItemLegendLayer) LockNextContent(TheLayerLegendItem, 1.0f * 60.0f,
							false, STItemLegendLayer.class, false);
					}
				}
			STBounds TheExtent = GetExtent();
			TheExtent.SetWidth(RefMaxWidth + HorizontalPad * 2.0d);
			TheExtent.SetHeight(RefTop - VerticalPad);
			// This override clears SizeValid, so the assignment below must come after it for the
			// layout to count as done.
			SetExtent(TheExtent);
			}
		SizeValid = true;
		}
	
	@Override
	public void Deallocate()
			throws Exception
		{
		if (TheItemSceneAssociate != null)
			{
			// The associate is freed and cleared first so that nothing resolves the scene during
			// the rest of teardown.
			TheItemSceneAssociate.Deallocate();
			}
		TheItemSceneAssociate = null;
		if (Title != null)
			{
			// A drawn title stands among the legend's rows, which it is taken out of first
			if (Title.GetParent() == this)
				{
				RemoveContent(Title, false);
				}
			Title.Deallocate();
			}
		Title = null;
		// The base class is called last, after the title has been detached and freed.
		super.Deallocate();
		}
	
	@Override
	public void WriteProperties(STJSONWriter TheWriter)
			throws Exception
		{
		// The base properties are written first, and this class's fields go in their own
		// "STLegend" object, which ReadProperties looks up by the same name.
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STLegend");
		TheWriter.WriteObject("TheItemSceneAssociate", TheItemSceneAssociate);
		TheWriter.WriteObject("Title", Title);
		TheWriter.Write("VerticalPadProportion", VerticalPadProportion);
		TheWriter.Write("HorizontalPadProportion", HorizontalPadProportion);
		TheWriter.Write("IconHeightProportion", IconHeightProportion);
		TheWriter.Write("PainterFontSizeProportion", PainterFontSizeProportion);
		TheWriter.Write("LayerVerticalPadProportion", LayerVerticalPadProportion);
		TheWriter.Write("PainterVerticalPadProportion", PainterVerticalPadProportion);
		TheWriter.Write("IndentProportion", IndentProportion);
		TheWriter.Write("LayerStyle", LayerStyle);
		TheWriter.Write("PainterStyle", PainterStyle);
		TheWriter.CloseObject();
		}
	
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode)
			throws Exception
		{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLegend");
		if (MyNode != null)
			{
			// The current field values are passed as fallbacks, so a file without a key keeps the
			// existing value.
			TheItemSceneAssociate = (STAssociate) MyNode.GetObject("TheItemSceneAssociate", TheItemSceneAssociate);
			Title = (STItemText) MyNode.GetObject("Title", Title);
			VerticalPadProportion = MyNode.Get("VerticalPadProportion", VerticalPadProportion);
			HorizontalPadProportion = MyNode.Get("HorizontalPadProportion", HorizontalPadProportion);
			IconHeightProportion = MyNode.Get("IconHeightProportion", IconHeightProportion);
			PainterFontSizeProportion = MyNode.Get("PainterFontSizeProportion", PainterFontSizeProportion);
			LayerVerticalPadProportion = MyNode.Get("LayerVerticalPadProportion", LayerVerticalPadProportion);
			PainterVerticalPadProportion = MyNode.Get("PainterVerticalPadProportion", PainterVerticalPadProportion);
			IndentProportion = MyNode.Get("IndentProportion", IndentProportion);
			LayerStyle = (STStyle) MyNode.GetObject("LayerStyle", LayerStyle);
			PainterStyle = (STStyle) MyNode.GetObject("PainterStyle", PainterStyle);
			}
		}
	
	@Override
	public void GetProperties(STProperties TheSettings)
			throws Exception
		{
		super.GetProperties(TheSettings);
		if (TheItemSceneAssociate != null)
			{
			TheSettings.Add(STLegend.class, "ItemSceneAssociateID", TheItemSceneAssociate);
			}
		}
	
	@Override
	public void SetProperties(STProperties TheSettings)
			throws Exception
		{
		super.SetProperties(TheSettings);
		TheItemSceneAssociate = TheSettings.Get(STLegend.class, "ItemSceneAssociateID",
				TheItemSceneAssociate, new STAssociate());
		}
	
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog)
			throws Exception
		{
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		TheDialog.AddTabPanel("Drawing", new STItemStylePanel());
		TheDialog.AddTabPanel("Legend", new STLegendPanel(), true);
		}
	
	@Override
	public void UpdateBounds()
			throws Exception
		{
		super.UpdateBounds();
		}
	
	@Override
	public void SetBounds(STBounds New)
			throws Exception
		{
		super.SetBounds(New);
		}
	
	@Override
	public void PaintContent(STView TheView)
			throws Exception
		{
		// Layout is done lazily, just before drawing, so it can measure text with the live view.
		if (!SizeValid)
			{
			UpdateGraphSize(TheView);
			}
		super.PaintContent(TheView);
		}
	
	@Override
	public void SetExtent(STBounds New)
			throws Exception
		{
		super.SetExtent(New);
		// Any resize, including the one inside UpdateGraphSize, marks the layout stale.
		SizeValid = false;
		}
	
	@Override
	public void Paint(STView TheView)
			throws Exception
		{
		super.Paint(TheView);
		}
	
	public STLegend()
			throws Exception
		{
		// A top-left reference matches the layout, which starts at the top-left and stacks rows
		// downward with negative heights.
		SetReferenceContentTo(STItem.REFERENCE_TO.TOP_LEFT);
		SetCreateLocalViews(false);
		STStyle TheStyle = new STStyle();
		TheStyle.SetHasPen(true);
		TheStyle.SetPenColor(new Color(0, 0, 0));
		TheStyle.SetHasFill(false);
		TheStyle.SetFontSizeInRefUnits(true);
		// Base font size in reference units. The title, layer and painter font sizes are all
		// derived from it.
		TheStyle.SetFontSize(0.25d);
		SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
		SetName("Legend");
		SetUserCanMove(true);
		}
	
	public void SetItemScene(STItemScene TheScene)
			throws Exception
		{
		if (TheScene != null)
			{
			// A fresh associate is built from the scene's associate list, and the rows are rebuilt
			// on the next paint.
			TheItemSceneAssociate = new STAssociate(TheScene.GetAssociateList());
			ContentValid = false;
			}
		else
			{
			TheItemSceneAssociate = null;
			}
		}
	
	public STItemScene GetItemScene()
		{
		STItemScene Result = null;
		if (TheItemSceneAssociate != null)
			{
			Result = (STItemScene) TheItemSceneAssociate.GetAssociatedContent();
			}
		return(Result);
		}
	
	public void SetTitle(STItemText New)
		{
		Title = New;
		// Both flags are cleared so that SetupLegend reinserts the new title first and the layout
		// makes room for it.
		ContentValid = false;
		SizeValid = false;
		}
	
	public STItemText GetTitle()
		{
		return(Title);
		}
	
	public void SetVerticalPadProportion(double New)
		{
		VerticalPadProportion = New;
		SizeValid = false;
		}
	
	public double GetVerticalPadProportion()
		{
		return(VerticalPadProportion);
		}
	
	public void SetHorizontalPadProportion(double New)
		{
		HorizontalPadProportion = New;
		SizeValid = false;
		}
	
	public double GetHorizontalPadProportion()
		{
		return(HorizontalPadProportion);
		}
	
	public void SetTitleString(String New)
			throws Exception
		{
		// Acts only when there is no title yet. An existing title keeps its text, and callers
		// change it through SetLinesFromText.
		if (Title == null)
			{
			Title = new STItemText();
			Title.SetLinesFromText(New);
			Title.SetName("Title");
			Title.SetUserCanMove(false);
			// A placeholder extent. UpdateGraphSize replaces it with the title's laid-out position
			// and width.
			Title.SetExtent(new STBounds(0.0d, 0.0d, 2.0d, 0.2d));
			// The title's font is as tall as the legend's own
			STStyle TheStyle = new STStyle(true, Color.GREEN, false, null, true, GetStyle().GetFontSize(), true);
			Title.SetHorizontalAlign(STItemText.HORIZONTAL.LEFT);
			Title.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
			ContentValid = false;
			SizeValid = false;
			}
		}
	}
