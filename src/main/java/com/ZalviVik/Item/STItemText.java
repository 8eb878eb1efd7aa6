package com.ZalviVik.Item;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsDrawing;
import com.ZalviVik.Utility.STBezierUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Utility.STTextLayout;
import com.ZalviVik.Vector.STArea;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class STItemText extends STItemBox {
	/*********************************************************************************************************
	 * STItemText class 
     *
	 * The text item can draw text. Unlike many other applications, the text item draws text as curves.
	 * This means that changing layouts does not effect the appearance of the text. The is no necitity to save 
	 * the document with embedded fonts or anything.
	 *  
	 * The text item becomes visible when the text tool places it on the page, the text tool can also
	 * used to edit the particular text item
	 *  
	 * **********************************************************************************************************
	 */	
	public static double TotalPaintTime = 0;
	public static double ShadowPaintTime = 0;
	
	public enum HORIZONTAL {CENTER, LEFT, RIGHT, JUSTIFIED, SIZE_FONT_TO_EXTENT};
	public enum VERTICAL {CENTER, TOP, BOTTOM, JUSTIFIED, SIZE_EXTENT_TO_FONT};
	public enum ORIENTATION {HORIZONTAL, VERTICAL};
	public enum SHAPE {STRAIGHT, CURVED};
	private HORIZONTAL HorizontalAlign = HORIZONTAL.CENTER;
	private VERTICAL VerticalAlign = VERTICAL.CENTER;
	private double VerticalPad = .1;
	private double HorizontalPad = .1;
	private boolean SizeTextToBox = false;
	private ORIENTATION CharacterOrientation = ORIENTATION.HORIZONTAL;
	private SHAPE TheShape = SHAPE.STRAIGHT;
	private BORDER_SHAPE ShapeType = BORDER_SHAPE.BOX;
	private boolean AutoPlacement = false;
	private int SelectionLineStart = -1;			// Starting line index for cursor selection.
	private int SelectionLineEnd = -1;				// Ending line index for cursor selection.
	private int SelectionCharStart = -1;			// Starting character index for cursor selection.
	private int SelectionCharEnd = -1;				// Ending character index for cursor selection.
	private STTextLine[] Lines = null;				// Optional d precalculated set of character boxed for cashing.
	private boolean CharBoxesNeedUpdate = true;
	private boolean FontSizeNeedsUpdate = true;
	public static final int NUM_STEPS =  20;
	private STArea TheRefBorder = null;
	
	
	private double GetTotalLineRefHeight() {
		/* Find the height on the paper of all the text lines.
		 */
		double TotalLineHeight = 0;
		for (int i = 0; i < Lines.length; i++) {
			TotalLineHeight += Lines[i].GetRefHeight();
		}
		return TotalLineHeight;
	}
	
	private double GetTotalLineRefWidth() {
		double TotalLineWidth = 0;
		for (int i = 0; i < Lines.length; i++) {
			TotalLineWidth += Lines[i].GetMaxCharRefWidth();
		}
		return TotalLineWidth;
	}

	private double FindRefWidth(double[][] TheBottomCurve) {
		/* This is the 2 D distance used to place the glyphs on the path, it doesn't really represent the
		 * width of the text since the text snakes back and foth trying to follow the curve.
		 */
		double RefWidth = 0;
		for (int j = 0; j < TheBottomCurve[0].length - 1; j++) {
			double X1 = TheBottomCurve[0][j];
			double Y1 = TheBottomCurve[1][j];
			double X2 = TheBottomCurve[0][j + 1];
			double Y2 =  TheBottomCurve[1][j + 1];				
			double Distance = Math.sqrt((X2 - X1) * (X2 - X1) + (Y2 - Y1) * (Y2 - Y1));
			RefWidth += Distance;
		}
		return RefWidth;
	}	
	
	private int GetLineIndexFromTextIndex(int TextIndex) {
		/* Convert a text index, which is the index used by the GetText, SetText functions, to a line index,
		 * which is the index that should be used with the set of lines.
		 */
		int Result = -1;
		if (Lines != null && Lines.length > 0) {
			for (int LineIndex = 0; LineIndex < Lines.length && Result == -1; LineIndex++) {
				// Each line is assumed to take GetNumChars() - 1 text indexes.
				// GetTextIndexFromLineIndexes counts GetNumChars() + 1 per line, so the two
				// conversions do not round-trip.
				TextIndex -= Lines[LineIndex].GetNumChars() -1;
				if (TextIndex <= 0) {
					Result = LineIndex;
				}
			}
		}
		return Result;
	}
	
	private int GetCharIndexFromTextIndex(int TextIndex) {
		/* Convert a text index, which is the index used by the GetText, SetText functions, to a char index,
		 * which is the index that should be used with a line of char boxes.
		 */
		int Result = -1;
		if (Lines != null && Lines.length > 0) {
			for (int LineIndex = 0; LineIndex < Lines.length && Result == -1; LineIndex++) {
				if (TextIndex < Lines[LineIndex].GetNumChars()) {
					Result = TextIndex;
				} else {
					// Subtracts GetNumChars() - 1 per line, which is the same per-line count as
					// GetLineIndexFromTextIndex.
					TextIndex -= Lines[LineIndex].GetNumChars() - 1;
				}
			}
		}
		return Result;
	}
	
	private int GetTextIndexFromLineIndexes(int LineIndex, int CharIndex) {
		/* Convert a line index and a char index to text index.
		 */
		int Result = 0;
		if (Lines != null && Lines.length > 0) {
			for (int i = 0; i < LineIndex; i++) {
				// Counts one extra index per earlier line for the newline separator that
				// GetTextFromLines inserts between lines.
				Result += Lines[i].GetNumChars() + 1;
			}
			Result += CharIndex;
		}
		return Result;
	}
	
	private void SetSelectionFromRef(STView TheView, double RefX, double RefY) throws Exception {
		/* A mouse was clicked here, find the best insertion point in the text.
		 */
		SelectionLineStart = -1;
		SelectionLineEnd = -1;
		SelectionCharStart = -1;
		SelectionCharEnd = -1;
		STBounds TheExtent = GetExtent();
		if (TheExtent != null && Lines != null && Lines.length > 0) {
			double BoxRefLeft = TheExtent.GetXMin();
			double BoxRefTop = TheExtent.GetYMax();
			double BoxRefWidth = TheExtent.GetWidth();
			double BoxRefHeight = TheExtent.GetHeight();

			double CurrentRefX = BoxRefLeft;
			double CurrentRefY = 0;
			
			UpdateCharBoxes(TheView);
			for (int LineIndex = 0; LineIndex < Lines.length && SelectionLineStart == -1; LineIndex++) {
				String TheLine = Lines[LineIndex].GetTextLine();
				STTextChar[] TheBoxes = Lines[LineIndex].GetCharBoxes();
				
				double BaselineRefY = Lines[LineIndex].GetBaselineRefY();
				double BottomlineRefY = BaselineRefY + Lines[LineIndex].GetRefDescent();
				double ToplineRefY = BaselineRefY - Lines[LineIndex].GetRefAscent();
				
				/* This is the correct line?
				 */
				if ( RefY <= ToplineRefY && RefY >= BottomlineRefY) {
					SelectionLineStart = LineIndex;
					SelectionCharStart = 0;
					if (TheLine != null) {
						for (int CharIndex = 0; CharIndex < TheLine.length(); CharIndex++) {
							CurrentRefX = TheBoxes[CharIndex].GetRefX();
							CurrentRefY = TheBoxes[CharIndex].GetRefY();
							if (CurrentRefX <= RefX) {
								SelectionCharStart = CharIndex;
							}
						}
						/* If this was clicked beyond the end of the line adjust the index
						 */
						if (TheLine.length() > 0 && TheBoxes[TheLine.length() - 1].GetRefX() + TheBoxes[TheLine.length() - 1].GetRefWidth() <= RefX) {
							SelectionCharStart = TheLine.length();
						}
					}
					SelectionLineEnd = SelectionLineStart;
					SelectionCharEnd = SelectionCharStart;
				}
			}
		}
	}

	private double SetBestFontSizeFromWidth(STView TheView, String TextLine, double DesiredWidth) throws Exception {
		// Starting guess for the font size before measuring; only the final ratio below is
		// returned.
		double FontSize = DesiredWidth / 5.0;
		if (TextLine != null && TextLine.length() > 0) {
			STStyle OldStyle = TheView.GetStyle();
			STStyle TheStyle = GetStyle();
			TheStyle.SetFontSize(FontSize);
			TheStyle.SetFontSizeInRefUnits(true);
			TheView.SetStyle(TheStyle);
			TheView.SetupText();
		
			Graphics2D TheGraphics2D = TheView.GetGraphics();
			Font TheFont = TheGraphics2D.getFont();		
			FontRenderContext TheFontRenderContext = TheGraphics2D.getFontRenderContext();
			GlyphVector TheGlyphVector = TheFont.createGlyphVector(TheFontRenderContext, TextLine);
			int NumGlyphs = TheGlyphVector.getNumGlyphs();
			// The text width is the position of the last glyph plus that glyph's own width. An
			// empty TextLine has no glyphs and is skipped above.
			Point2D TheGlyphPosition = TheGlyphVector.getGlyphPosition(NumGlyphs - 1);
			Shape TheGlyphOutline = TheGlyphVector.getGlyphOutline(NumGlyphs - 1);
			Rectangle2D TheGlyphBounds  = TheGlyphOutline.getBounds2D();			
			double TextPixelWidth = TheGlyphPosition.getX() + TheGlyphBounds.getWidth();
			// Converts a 72 per inch pixel width into reference units, then scales the font so the
			// measured line exactly fills DesiredWidth.
			double RefWidth = TextPixelWidth / 72.0;	
			FontSize = DesiredWidth / RefWidth;
			TheStyle.SetFontSize(FontSize);
			TheStyle.SetFontSizeInRefUnits(true);
			SetStyle(TheStyle);
			// The view style is restored so that this measuring leaves the view as it was found.
			// The item's own style keeps the new size.
			TheView.SetStyle(OldStyle);
		}		
		return FontSize;
	}
	
	private double SetBestFontSizeFromRefHeight(STView TheView, String TextLine, double DesiredRefHeight) throws Exception {

		// TODO - Need to actually write this code
		return DesiredRefHeight;
	}
	
	private void UpdateFontSize(STView TheView) throws Exception {
		if (FontSizeNeedsUpdate) {
			if (CharacterOrientation == ORIENTATION.HORIZONTAL) {
				if (HorizontalAlign == HORIZONTAL.SIZE_FONT_TO_EXTENT) {
					STBounds TheExtent = GetExtent();
					if (TheExtent != null) {
						double RefWidth = TheExtent.GetWidth() - HorizontalPad * 2.0;
						// Only the first line is used to size the font; the other lines share that
						// size.
						SetBestFontSizeFromWidth(TheView, Lines[0].GetTextLine(), RefWidth);
					}
				}
				if (VerticalAlign == VERTICAL.SIZE_EXTENT_TO_FONT) {
					STBounds TheExtent = GetExtent();
					if (TheExtent != null) {
						double RefCenterY = TheExtent.GetCenterY();
						double LineHeight = Lines[0].GetRefHeight() - VerticalPad * 2.0;
						// Recentres the extent on its old centre with the new line height.
						TheExtent.SetYMax(RefCenterY - LineHeight / 2.0);
						TheExtent.SetHeight(LineHeight);
					}
				}
			} else {	// Text is vertical
				if (VerticalAlign == VERTICAL.SIZE_EXTENT_TO_FONT) {
					STBounds TheExtent = GetExtent();
					if (TheExtent != null) {
						double RefHeight = TheExtent.GetHeight() + HorizontalPad * 2.0;
						SetBestFontSizeFromRefHeight(TheView, Lines[0].GetTextLine(), RefHeight);
					}
				}
				if (HorizontalAlign == HORIZONTAL.SIZE_FONT_TO_EXTENT) {
					STBounds TheExtent = GetExtent();
					if (TheExtent != null) {
						double RefCenterX = TheExtent.GetCenterX();
						double LineWidth= Lines[0].GetMaxCharRefWidth() + VerticalPad * 2.0;
						// Recentres the extent horizontally on its old centre with the new width.
						TheExtent.SetXMin(RefCenterX - LineWidth / 2.0);
						TheExtent.SetWidth(LineWidth);
					}
				}				
			}
			FontSizeNeedsUpdate = false;
		}
	}
	
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STItemText");
			TheWriter.Write("HorizontalAlign", HorizontalAlign);
			TheWriter.Write("VerticalAlign", VerticalAlign);	
			TheWriter.Write("VerticalPad", VerticalPad);	
			TheWriter.Write("HorizontalPad", HorizontalPad);
			TheWriter.Write("SizeTextToBox", SizeTextToBox);	
			TheWriter.Write("CharacterOrientation", CharacterOrientation);	
			TheWriter.Write("TheShape", TheShape);
			TheWriter.Write("ShapeType", ShapeType);
			TheWriter.Write("AutoPlacement", AutoPlacement);			
			String Text = GetTextFromLines();
			TheWriter.Write("Text", Text);
		TheWriter.CloseObject();
	}
		
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);			
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STItemText");
		if (MyNode != null) {
			HorizontalAlign = (HORIZONTAL)MyNode.Get("HorizontalAlign", HorizontalAlign);
			VerticalAlign = (VERTICAL)MyNode.Get("VerticalAlign", VerticalAlign);	
			VerticalPad = MyNode.Get("VerticalPad", VerticalPad);
			HorizontalPad = MyNode.Get("HorizontalPad", HorizontalPad);
			SizeTextToBox = MyNode.Get("SizeTextToBox", SizeTextToBox);	
			CharacterOrientation = (ORIENTATION)MyNode.Get("CharacterOrientation", CharacterOrientation);	
			TheShape = (SHAPE)MyNode.Get("TheShape", TheShape);
			ShapeType = (BORDER_SHAPE)MyNode.Get("ShapeType", ShapeType);
			AutoPlacement = MyNode.Get("AutoPlacement", AutoPlacement);
			// The existing text serves as the default when the saved node has no "Text" entry.
			String Text = GetTextFromLines();		
			Text = MyNode.Get("Text", Text);
			SetLinesFromText(Text);
		}
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		String Text = GetTextFromLines();
		if (Text != null) {
			TheSettings.Add(STItemText.class, "Text", Text);
		}
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		String Text = GetTextFromLines();
		Text = TheSettings.Get(STItemText.class, "Text", Text);
		SetLinesFromText(Text);		
	}
	
	@Override
	public int GetAdditionalDataFlavors(DataFlavor[] TheDataFlavors, int FlavorIndex) {
		/* Return the next data flavor that this class supports in the array.
		 */
		TheDataFlavors[FlavorIndex++] = DataFlavor.stringFlavor;
		return FlavorIndex;
	}

	@Override
	public void SetSelected(boolean New) throws Exception {
		/* Update the selection
		 */
		if (GetSelected() != New) {
			// The text cursor is cleared only when the item is being deselected, with a repaint
			// only if a cursor existed.
			if (!New) {
				if (SelectionLineStart >= 0) {
					SelectionLineStart = -1;
					SelectionLineEnd = -1;
					SelectionCharStart = -1;
					SelectionCharEnd = -1;
					RepaintViews();
				}
			}
		}
		super.SetSelected(New);
	}
		
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		TheDialog.AddTabPanel("Extent", new STItemExtentPanel(), true);		
		TheDialog.AddTabPanel("Item", new STItemBoxPanel(), true);
		TheDialog.AddTabPanel("Settings", new STItemTextPanel(), true);
		TheDialog.AddTabPanel("Text", new STItemTextTextPanel(), false);
	}
	
	@Override
	public boolean DeleteSelection() throws Exception {
		boolean Used = false;
		if (!Used) {
			Used = super.DeleteSelection();
		}
		return Used;
	}
	
	@Override	
	protected void UpdateBounds() throws Exception {
		super.UpdateBounds();
		if (TheRefBorder == null) {
			// The reference border is cached until SetBoundsDirty clears it, and the item bounds
			// are widened to include it.
			TheRefBorder = GetRefBorder();
		}
		if (TheRefBorder != null && TheRefBorder.GetBounds() != null) {
			STBounds TheBounds = GetBounds();
			if (TheBounds == null) {
				TheBounds = (STBounds)TheRefBorder.GetBounds().clone();
			} else {
				TheBounds.Include(TheRefBorder.GetBounds());
			}
			SetBounds(TheBounds);
		}	
	}
	
	@Override
	public void SetBoundsDirty() throws Exception {
		super.SetBoundsDirty();
		TheRefBorder = null;
	}
	
	@Override
	public void SetExtent(STBounds New) throws Exception {
		super.SetExtent(New);
		ResetCharBoxes();
	}
			
	@Override
	public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception {
		/* The mouse has moved to a new position, mouse coordinates are in the pixel units of the screen.
		 */
		boolean Used = false;

		Used = super.MouseMoved(TheView, TheEvent);
				
		return Used;
	}
	
	@Override
	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception {
		/* The mouse was pressed at a new position, mouse coordinates are in the pixel units of the screen.
		 */
		boolean Used = false;
		
		/* Convert coordinates of mouse into coordinates of paper.
		 */
		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

		/* Convert the pixel tolerance to paper tolerance.
		 */
		double Tolerance = TheView.GetRefWidthFromPixelWidth(8);
		
		boolean StartEditing = false;
		// A double click, or any click while the add text tool is active, starts editing.
		if (TheEvent.getClickCount() > 1) {
			StartEditing = true;
		} else {
			
			// Is the Add Text tool currently selected
           	STTool tool = STApp.GetCurrentTool();
			STToolsDrawing drawing = STToolsDrawing.TOOLS;
			if (tool == STToolsDrawing.TOOL_ADD_TEXT) {
                StartEditing = true;
			}
		}
		
		// Editing starts only for a click inside the middle part of the item; other parts fall
		// through to the base class handling such as move or resize.
		if (InPart(RefX, RefY, Tolerance) == PART.MIDDLE && StartEditing) {
			SetSelected(true);
			SetSelectionFromRef(TheView, RefX, RefY);
			RepaintViews();
			Used = true;
		}
		
		if (!Used) {
			Used = super.MousePressed(TheView, TheEvent);
		}
		
		return Used;
	}
	
	@Override
	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception {
		/* The user dragged the mouse, mouse coordinates are in the pixel units of the screen.
		 */
		boolean Used = false;
		
		/* Convert coordinates of mouse into coordinates of paper.
		 */
		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

		Used = super.MouseDragged(TheView, TheEvent);
		if (Used) {
			// A drag handled by the base class may resize the extent, so the font size and glyph
			// positions are recalculated before the repaint.
			FontSizeNeedsUpdate = true;
			ResetCharBoxes();
			RepaintViews();
		}
		
		return Used;
	}
	
	
	@Override
	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception {
		/* The mouse was released at a new position, mouse coordinates are in the pixel units of the screen.
		 */
		boolean Used = false;
		Used = super.MouseReleased(TheView, TheEvent);
		
		return Used;
	}
	
	
	
	@Override
	public boolean KeyPressed(STView TheView, KeyEvent TheEvent) throws Exception {
		/* There is a selection point in the text, add the typed key to text at the selection point.
		 */
		boolean Used = false;
		if (!Used) {
			if (SelectionLineStart >= 0) {
				char TheChar = TheEvent.getKeyChar();
				boolean ValidChar = false;
				// Only printable ASCII characters from space to tilde are inserted. Any other key
				// goes on to the key code switch.
				if (TheChar >= ' ' && TheChar <= '~') {
					ValidChar = true;
				}
				if (ValidChar) {
					Lines[SelectionLineStart].InsertChar(SelectionCharStart, TheChar);
					ResetCharBoxes();
					SelectionCharStart++;
					SelectionCharEnd++;
					Used = true;
				} else {
					switch (TheEvent.getKeyCode()) {
						case KeyEvent.VK_BACK_SPACE:
							if (SelectionLineEnd == SelectionLineStart && SelectionCharEnd == SelectionCharStart) {
								if (SelectionCharStart > 0) {
									Lines[SelectionLineStart].CutChars(SelectionCharStart - 1, SelectionCharStart - 1, null);
									SelectionCharStart--;
									SelectionCharEnd--;
								} else if (SelectionLineStart > 0){
									
									/* Append this line to the previous line and delete it.
									 */
									int PrevNumChars = Lines[SelectionLineStart - 1].GetNumChars();
									Lines[SelectionLineStart -1].PasteChars(-1, Lines[SelectionLineStart].GetCharBoxes());
									// At the start of a line, backspace merges this line into the
									// one before. The cursor moves to the join point on that line.
									DeleteLine(SelectionLineStart);
									SelectionLineStart--;
									SelectionLineEnd = SelectionLineStart;
									SelectionCharStart = PrevNumChars;
									SelectionCharEnd = SelectionCharStart;
								}
								ResetCharBoxes();
							} else {
								DeleteSelection();
							}
							Used = true;
							break;
						case KeyEvent.VK_ENTER:
							{								
								DeleteSelection();
								
								/* Split the line up into the 2 parts.
								 */
								STTextLine NewLine = new STTextLine();
								if (SelectionCharStart > 0) {
									// The characters before the cursor are cut into NewLine, which
									// becomes its own line ahead of the current one. The cursor
									// then sits at the start of the remainder.
									Lines[SelectionLineStart].CutChars(0, SelectionCharStart -1, NewLine);
								}
								
								/* Insert the cut-off first part as a new line before this line.
								 */
								InsertLine(SelectionLineStart, NewLine);
								SelectionLineStart ++;
								SelectionCharStart = 0;
								SelectionLineEnd = SelectionLineStart;
								SelectionCharEnd = SelectionCharStart;
								ResetCharBoxes();
								Used = true;
							}
							break;
						case KeyEvent.VK_DELETE:
							if (SelectionLineEnd == SelectionLineStart && SelectionCharEnd == SelectionCharStart) {
								if (SelectionCharStart >= 0) {
									Lines[SelectionLineStart].CutChars(SelectionCharStart, SelectionCharStart, null);
								}
								ResetCharBoxes();
							} else {
								DeleteSelection();
							}
							Used = true;
							break;
							
						case KeyEvent.VK_LEFT:
						// The keypad arrow keys are handled alongside the regular arrow keys.
						case KeyEvent.VK_KP_LEFT:
							if (SelectionCharStart > 0) {	
								SelectionCharStart--;
							} else {
								if (SelectionLineStart > 0) {
									SelectionLineStart--;
									// Moving left from the start of a line places the cursor after
									// the last character of the line above.
									SelectionCharStart = Lines[SelectionLineStart].GetNumChars();
								}	
							}
							SelectionLineEnd = SelectionLineStart;
							SelectionCharEnd = SelectionCharStart;
							Used = true;
							break;
						
							
							
						case KeyEvent.VK_UP:
						case KeyEvent.VK_KP_UP:
							if (SelectionLineStart > 0) {	
								SelectionLineStart--;
								if (SelectionCharStart >= Lines[SelectionLineStart].GetNumChars()) {
									// Clamps the column to the last character of the shorter line
									// above.
									SelectionCharStart = Lines[SelectionLineStart].GetNumChars()-1;
								}
							}
							SelectionLineEnd = SelectionLineStart;
							SelectionCharEnd = SelectionCharStart;
							Used = true;
							break;
						
							
						
						case KeyEvent.VK_RIGHT:
						case KeyEvent.VK_KP_RIGHT:
							// Right and down move the end of the selection and then collapse the
							// start onto it, whereas left and up move the start and collapse the
							// end.
							if (SelectionCharEnd < Lines[SelectionLineStart].GetNumChars()) {
								SelectionCharEnd++;
							} else {
								if (SelectionLineEnd +1 < Lines.length) {
									SelectionLineEnd++;
									SelectionCharEnd = 0;
								}
							}
							SelectionLineStart = SelectionLineEnd;
							SelectionCharStart = SelectionCharEnd;
							Used = true;
							break;
						
						case KeyEvent.VK_DOWN:
						case KeyEvent.VK_KP_DOWN:
							if (SelectionLineEnd+1 < Lines.length) {	
								SelectionLineEnd++;
								if (SelectionCharEnd >= Lines[SelectionLineEnd].GetNumChars()) {
									SelectionCharEnd = Lines[SelectionLineEnd].GetNumChars()-1;
								}
							}		
							SelectionLineStart = SelectionLineEnd;
							SelectionCharStart = SelectionCharEnd;
							Used = true;
							break;
					}
				}
				if (Used) {
					RepaintViews();
				}
			}
		}
		if (!Used) {
			Used = super.KeyPressed(TheView, TheEvent);
		}
		return Used;
	}
	
	@Override
	public void PaintContent(STView TheView) throws Exception  {
		/* Draw the text as glyphs. If selected highlight the selected text.
		 */
		super.PaintContent(TheView);
		double StartTime = STSystemUtil.GetSeconds();
	    if (Lines != null && Lines.length > 0) {
			STStyle OldStyle = TheView.GetStyle();
			UpdateCharBoxes(TheView);
		    STStyle TheStyle = GetStyle();
		    if (TheStyle == null) {
		    	TheStyle = new STStyle();
		    }
		    TheView.SetStyle(TheStyle);
			TheView.SetupText();
			Graphics2D TheGraphics2D = TheView.GetGraphics();
			
			Font TheFont = TheGraphics2D.getFont();		
			FontRenderContext TheRenderingContext = TheGraphics2D.getFontRenderContext();
			
			int LineIndex = 0;
			double LineRefHeight =  Lines[LineIndex].GetRefHeight();
			double PixelLineHeight = TheView.GetPixelHeightFromRefHeight(LineRefHeight);

			try {

				AffineTransform OldTransform = TheGraphics2D.getTransform();
	
				for (int i = 0; i < Lines.length; i++) {
					String TheLine = Lines[i].GetTextLine();
					STTextChar[] TheBoxes = Lines[i].GetCharBoxes();
					if (TheLine != null) {
					    GlyphVector gv = TheFont.createGlyphVector(TheRenderingContext,  TheLine);	
					    int length = gv.getNumGlyphs();
						boolean HasShadow = false;
					    if (TheStyle.GetFontShadow() != null) {
					    	HasShadow = true;
					    }
					    Shape[] TheGlyphs = null;

						TheGlyphs = new Shape[length];
					    for (int j = 0; j < length; j++) {
							// Assumes one char box per glyph; a glyph count above the box count
							// would index past the box array.
							char TheChar = TheBoxes[j].GetTheChar();
							Shape TheGlyph = gv.getGlyphOutline(j);
							TheGlyph = TheBoxes[j].TransformGlyph(TheView, TheGlyph);
							// Characters outside '!' to '~', such as spaces, get no outline and no
							// shadow. Shadows are all painted before any outline so that no shadow
							// covers a neighbouring glyph.
							if (TheChar >= '!' && TheChar <= '~') {
								TheGlyphs[j] = TheGlyph;	
								if (HasShadow) {
									TheView.PaintGlyphShadow(TheGlyph, 0, 0, PixelLineHeight);
								}
							}
					    }
					    for (int j = 0; j < length; j++) {
					    	if (TheGlyphs[j] != null) {
					    		TheView.PaintGlyphOutline(TheGlyphs[j], 0, 0, PixelLineHeight);
					    	}
					    }
					}
				}
		    TheGraphics2D.setTransform(OldTransform);	
			
			/* This line is selected, draw a cursor, the cursor should depend upon what part of the line 
			 * is selected, broken text selection, vertical text selection, vertical line selection, etc.
			 */
			if (SelectionLineStart >= 0) {
				STTextChar[] TheBoxes = Lines[SelectionLineStart].GetCharBoxes();	
				STTextChar TheCharBox = null;
				if (TheBoxes != null) {
					double BaselineRefY = Lines[SelectionLineStart].GetBaselineRefY();
					double BottomlineRefY = BaselineRefY + Lines[SelectionLineStart].GetRefDescent();
					double ToplineRefY = BaselineRefY - Lines[SelectionLineStart].GetRefAscent();
					double RefLeft = Lines[SelectionLineStart].GetBaselineRefX();
					if (TheBoxes.length > 0) {
						// A cursor past the last box is drawn at the right edge of the final
						// character.
						if (SelectionCharStart < TheBoxes.length) {
							TheCharBox = TheBoxes[SelectionCharStart];
						} else {
							TheCharBox = TheBoxes[TheBoxes.length - 1];
						}
						RefLeft = TheCharBox.GetRefX();
						if (SelectionCharStart == TheBoxes.length) {
							RefLeft += TheCharBox.GetRefWidth();
						}
					}
					double PixelLeft = TheView.GetPixelXFromRefX(RefLeft);
					double PixelTop = TheView.GetPixelYFromRefY(ToplineRefY);
					double PixelBottom = TheView.GetPixelYFromRefY(BottomlineRefY);
					// The cursor line extends 2 pixels beyond the line's top and bottom.
					TheView.DrawLine(PixelLeft, PixelTop - 2, PixelLeft, PixelBottom + 2);
				}
			}
			} catch (Exception e) {
				throw e;
			}
		TheView.SetStyle(OldStyle);
		}
		TotalPaintTime += STSystemUtil.GetSeconds() - StartTime;
	}
	
	
	
	@Override
	public boolean KeyReleased(STView TheView, KeyEvent TheEvent) throws Exception {
		/* A key was released.
		 */
		boolean Used = false;
		Used = super.KeyReleased(TheView, TheEvent);
		return Used;
	}	
	
	public STItemText() throws Exception {
		SetName("Text");
	}
	
	protected double[][] GetTextSpineCurve() throws Exception  {
		/* Return the curve around which the text should be layed out, this may be the 
		 * base of the object's bounding box or perhaps the spline of a curved line.
		 */
		double[][] TheSplineCurve = null;
		STBounds TheExtent = GetExtent();
		if (TheExtent != null) {
			TheSplineCurve = new double[2][2];
			if (CharacterOrientation == ORIENTATION.HORIZONTAL) {			
				TheSplineCurve[0][0] = TheExtent.GetXMin();
				TheSplineCurve[0][1] = TheExtent.GetXMin() + TheExtent.GetWidth();
				switch (VerticalAlign) {
					case BOTTOM:
						// With BOTTOM alignment the spine runs along YMax plus the height, the
						// default runs along the middle, and TOP runs along YMax itself.
						TheSplineCurve[1][0] = TheExtent.GetYMax() + TheExtent.GetHeight();
						TheSplineCurve[1][1] = TheExtent.GetYMax() + TheExtent.GetHeight();
						break;
					default:
						TheSplineCurve[1][0] = TheExtent.GetYMax() + TheExtent.GetHeight() / 2.0;	
						TheSplineCurve[1][1] = TheExtent.GetYMax() + TheExtent.GetHeight() / 2.0;	
						break;
					case TOP:
						TheSplineCurve[1][0] = TheExtent.GetYMax();
						TheSplineCurve[1][1] = TheExtent.GetYMax();
						break;
				}
			} else {
				// Vertical text runs along a vertical spine from YMax down the height, at the
				// left, right or middle of the extent.
				TheSplineCurve[1][0] = TheExtent.GetYMax();
				TheSplineCurve[1][1] = TheExtent.GetYMax()  + TheExtent.GetHeight();
				switch (HorizontalAlign) {
					case LEFT:
						TheSplineCurve[0][0] = TheExtent.GetXMin();
						TheSplineCurve[0][1] = TheExtent.GetXMin();
						break;
					case RIGHT:
						TheSplineCurve[0][0] = TheExtent.GetXMin() + TheExtent.GetWidth();
						TheSplineCurve[0][1] = TheExtent.GetXMin() + TheExtent.GetWidth();
						break;
					default:
						TheSplineCurve[0][0] = TheExtent.GetXMin() + TheExtent.GetWidth() / 2.0;						
						TheSplineCurve[0][1] = TheExtent.GetXMin() + TheExtent.GetWidth() / 2.0;
						break;
				}
			}
		}
		return TheSplineCurve;
	}

	
	
	public void InsertLine(int Index, STTextLine TheNewLine) {
		/* Insert the new line at the indicated point.
		 */
		if (Index == -1) {
			// An index of -1 appends the line at the end. Lines must be non-null here.
			Index = Lines.length;
		}
		
		STTextLine[] TheNewLines = new STTextLine[Lines.length + 1];
		for (int i = 0; i < Index; i++) {
			TheNewLines[i] = Lines[i];
		}
		TheNewLines[Index] = TheNewLine;
		for (int i = Index; i < Lines.length; i++) {
			TheNewLines[i + 1] = Lines[i];
		}
		Lines = TheNewLines;
	}	
	
	public void DeleteLine(int Index) {
		/* Delete the indicated line from the set of lines.
		 */
		if (Lines.length < 0) {
			Lines = null;
		}
		if (Index == -1) {
			// An index of -1 removes the last line. Removing from an empty array fails because the
			// new array size would be negative.
			Index = Lines.length - 1;
		}
		
		STTextLine[] TheNewLines = new STTextLine[Lines.length - 1];
		for (int i = 0; i < Index; i++) {
			TheNewLines[i] = Lines[i];
		}
		for (int i = Index + 1; i < Lines.length; i++) {
			TheNewLines[i - 1] = Lines[i];
		}
		Lines = TheNewLines;
	}
	
	/**
	 * Clears the cached layout and marks the bounds dirty so the next paint or hit test rebuilds
	 * them.
	 */
	public void ResetCharBoxes() throws Exception {
		if (Lines != null) {
			for (int i = 0; i < Lines.length; i++) {
				Lines[i].Reset();
			}
		}
		CharBoxesNeedUpdate = true;
		FontSizeNeedsUpdate = true;
		SetBoundsDirty();
	}
	
	private void ResetLines()  {
		/* Initialize each line and free all associated resources.
		 */
		if (Lines != null) {
			for (int i = 0; i < Lines.length; i++) {
				Lines[i].Reset();
			}
		}
	}
	
	private void FindCharDimensions(STView TheView) {
		/* We have a line with no position associated with it. Determine the maximum width and width
		 * for all of the characters in the string. Also determine the dimensions of the whole string.
		 */
		for (int i = 0; i < Lines.length; i++) {
			Lines[i].FindCharDimensions(CharacterOrientation, TheView.GetGraphics(), TheView.GetStyle());
		}
	}
	
	private void FindCharBoxes(Graphics2D TheGraphics2D, STStyle TheStyle) throws Exception  {
		/* Find the position of each letter along the line. The line number determines the 
		 * number of control point, so just add points.
		 */
		if (TheStyle == null) {
			TheStyle = new STStyle();
		}
		// Glyph metrics are measured with a 72 point font and then scaled by Factor. Example: a
		// font size of 18 gives Factor 0.25, so a 144 unit glyph advance becomes 36 reference
		// units.
		Font TheFont = new Font(TheStyle.GetFontName(), Font.PLAIN, 72);
		double Factor =  TheStyle.GetFontSize() / 72.0;
		TheGraphics2D.setFont(TheFont);		
		FontRenderContext TheFontRenderContext = TheGraphics2D.getFontRenderContext();
			
		/* Get the spline curve for a base line onto which we should lay the text.
		 */
		double[][] TheSplineCurve = GetTextSpineCurve();
		if (TheSplineCurve != null) {
			double OffsetFromSplineToCenterLine = 0;
			if (CharacterOrientation == ORIENTATION.HORIZONTAL) {
				double TotalLineHeight = GetTotalLineRefHeight();
				double FirstLineHeight = Lines[0].GetRefHeight();
				switch (VerticalAlign) {
					case BOTTOM:
						// For bottom alignment the first line starts above the spine by the height
						// of all the other lines, so the last line ends on the spine.
						OffsetFromSplineToCenterLine = TotalLineHeight - FirstLineHeight; 
						break;
					case CENTER:
					case JUSTIFIED:
					case SIZE_EXTENT_TO_FONT:
					default:
						// Centring places the first line half of the extra height above the spine.
						// Example: three lines of height 1 give an offset of (3 - 1) / 2 = 1.
						OffsetFromSplineToCenterLine = (TotalLineHeight - FirstLineHeight) / 2.0; 
						break;
					case TOP:
						break;
				}
			} else {
				double TotalLineWidth = GetTotalLineRefWidth();
				double FirstLineWidth = Lines[0].GetMaxCharRefWidth();
				switch (HorizontalAlign) {
					default:
					case CENTER:
					case JUSTIFIED:
					case SIZE_FONT_TO_EXTENT:
						OffsetFromSplineToCenterLine = (TotalLineWidth - FirstLineWidth) / 2.0; 
						break;
					case LEFT:
						break;
					case RIGHT:
						OffsetFromSplineToCenterLine = TotalLineWidth - FirstLineWidth; 
						break;
				}				
			}
			
			double TheBottomCurve[][] = null;;
			
			/* For each line, basically each piece of contiguous text work our way out throw the control
			 * points of the path.
			 */
			for (int LineIndex = 0; LineIndex < Lines.length; LineIndex++) {
				String Line = Lines[LineIndex].GetTextLine();
				if (Line != null) {
					STTextChar[] TheBoxes = Lines[LineIndex].GetCharBoxes();
					double MaxCharHeight = Lines[LineIndex].GetMaxCharRefHeight();
					Lines[LineIndex].GetMaxCharRefWidth();
					double LineRefAscent = Lines[LineIndex].GetRefAscent();
					double LineRefDescent =  Lines[LineIndex].GetRefDescent();
					double LineRefHeight = Lines[LineIndex].GetMaxCharRefHeight();

					/* The total width of this string of glyphs, we can spread this width out over the path.
					 */
				    GlyphVector TheGlyphVector = TheFont.createGlyphVector(TheFontRenderContext, Line);	
				    int NumGlyphs = TheGlyphVector.getNumGlyphs();
	
					/* On the entire set of the control point, start the text a the beginning of the spline
					 * and extend it over the the set of points.
					 */
					TheBottomCurve = STBezierUtil.GetOffsetCurve(TheSplineCurve, OffsetFromSplineToCenterLine);
					Lines[LineIndex].SetBaselineRefX(TheBottomCurve[0][0]);
					Lines[LineIndex].SetBaselineRefY(TheBottomCurve[1][0]);
					
					double StartPositionOnCurve = 0;
					double RefSpacePerChar = 0;
					if (CharacterOrientation == ORIENTATION.HORIZONTAL) {
						double AvailableRefWidth = FindRefWidth(TheBottomCurve) - HorizontalPad * 2;
						double TextPixelWidth = STTextLayout.GetTextWidth(TheGlyphVector);				// In 72ppi units
						double TextRefWidth = TextPixelWidth * Factor;					// In real units
						double AdditionalRefWidth = AvailableRefWidth - TextRefWidth;	// Left over
						switch (HorizontalAlign) {
							case CENTER:
								StartPositionOnCurve = AdditionalRefWidth / 2.0 + HorizontalPad;
								break;
							case JUSTIFIED:
							case SIZE_FONT_TO_EXTENT:
								// Justified spacing spreads the leftover width across the gaps
								// between glyphs. A line with one glyph has no gaps, so at least
								// one gap is assumed.
								RefSpacePerChar = AdditionalRefWidth / Math.max(NumGlyphs - 1, 1) + HorizontalPad;
								break;
							case LEFT:
								StartPositionOnCurve = HorizontalPad;
								break;
							case RIGHT:
								StartPositionOnCurve = AdditionalRefWidth + HorizontalPad;
								break;
							default:
								break;
						}
					} else {	// This is vertical text.
						double AvailableRefWidth = FindRefWidth(TheBottomCurve) - HorizontalPad * 2;
						// Vertical text advances along the curve in negative steps of
						// MaxCharHeight per glyph, so the text width is taken as negative to match
						// the signs used when each character is placed.
						double TextRefWidth = -MaxCharHeight * NumGlyphs;
						double AdditionalRefWidth = AvailableRefWidth - TextRefWidth;	// Left over
						switch (VerticalAlign) {
							case CENTER:
								StartPositionOnCurve = AdditionalRefWidth / 2.0 + HorizontalPad;
								break;
							case JUSTIFIED:
							case SIZE_EXTENT_TO_FONT:
								// Same gap spreading for vertical text; a single-glyph line
								// assumes one gap.
								RefSpacePerChar = AdditionalRefWidth / Math.max(NumGlyphs - 1, 1) + HorizontalPad;
								break;
							case BOTTOM:
								StartPositionOnCurve = AdditionalRefWidth + HorizontalPad;
								break;
							case TOP:
								StartPositionOnCurve = HorizontalPad;
								break;
							default:
								break;
						}
					}
					
					/* For each letter, try to get the letter half way through the text.
					 */
					for (int CharIndex = 0; CharIndex < NumGlyphs; CharIndex++) {
						double RefCharX = 0;
						double RefCharY = 0;
						double RefCharPosition = 0;
						
						/* Starting here, we try to step down the control points and draw the letter on the appropriate 
						 * point of a segment.
						 */
						Point2D TheGlyphPosition = TheGlyphVector.getGlyphPosition(CharIndex);
						RefCharPosition = StartPositionOnCurve;
						if (CharacterOrientation == ORIENTATION.HORIZONTAL) {
							RefCharPosition += TheGlyphPosition.getX() * Factor;
						} else {	// This is vertical text.
							// Vertical characters are stacked one MaxCharHeight apart, stepping
							// backwards along the spine.
							RefCharPosition -= MaxCharHeight * CharIndex;
						}
						RefCharPosition += RefSpacePerChar * CharIndex;
						
						/* Initial value so that it is line up with the end of the spline
						 */ 
						double Angle = 90.0;
						RefCharX = TheBottomCurve[0][0] + RefCharPosition;
						RefCharY = TheBottomCurve[1][0];

						/* Start with a copy of the flattened path and be successful.
						 */		
						double DistanceToLastSegment = 0;
						double LastSegmentLength = 0;
						int PointIndex = 0;
						// The "|| PointIndex == 0" clause forces at least one segment to be
						// walked, so PointIndex is always at least 1 afterwards and the "never
						// happen" branch below is unreachable for a curve of two or more points. A
						// curve with a single point would index past its end here.
						while (DistanceToLastSegment < RefCharPosition && PointIndex < TheBottomCurve[0].length - 1 || PointIndex == 0) {
					       double X1 = TheBottomCurve[0][PointIndex];
					       double Y1 = TheBottomCurve[1][PointIndex];
					       double X2 = TheBottomCurve[0][PointIndex + 1];
					       double Y2 =  TheBottomCurve[1][PointIndex + 1];				
					       LastSegmentLength = Math.sqrt((X2 - X1) * (X2 - X1) + (Y2 - Y1) * (Y2 - Y1));
					       DistanceToLastSegment += LastSegmentLength;
							PointIndex++;
						}
						if (PointIndex > 0) {
							// The loop has already added the segment that contains the character,
							// so that length is taken back off to leave the distance to the start
							// of that segment.
							DistanceToLastSegment -= LastSegmentLength;
							double PreviousRefX = TheBottomCurve[0][PointIndex - 1];
							double PreviousRefY = TheBottomCurve[1][PointIndex - 1];
							double NextRefX = TheBottomCurve[0][PointIndex];
							double NextRefY = TheBottomCurve[1][PointIndex];
							
							/* What percentage of the segment should the character be at?
							 */
							double DeltaX = NextRefX - PreviousRefX;
							double DeltaY = NextRefY - PreviousRefY;
							// Fraction is the distance into the current segment divided by its
							// length. Example: segment from 0 to 4, RefCharPosition 5 after a
							// first segment of length 4 gives (5 - 4) / 4 = 0.25. A zero-length
							// segment makes this divide by zero, and a position past the end of
							// the curve gives a Fraction above 1, extrapolating along the last
							// segment.
							double Fraction = (RefCharPosition - DistanceToLastSegment) / LastSegmentLength;
							RefCharX = PreviousRefX + Fraction * DeltaX;
							RefCharY = PreviousRefY + Fraction * DeltaY;							
							
							/* Calculate the angle of the letter from the segment of the path.
							 */
							Angle = STGeometryUtil.FindLineAngle(PreviousRefX, PreviousRefY, NextRefX, NextRefY);
							if (CharacterOrientation == ORIENTATION.HORIZONTAL) {
								switch (VerticalAlign) {
									case BOTTOM:
										RefCharY += LineRefDescent + VerticalPad;
										break;
									case CENTER:
										// Centring moves the character from the spine to its
										// baseline by the ascent minus half of the tallest
										// character height.
										RefCharY += -LineRefHeight / 2.0 + LineRefAscent; 
										break;
									case TOP:
										RefCharY += LineRefAscent - VerticalPad;
										break;
								}
								// The segment angle is turned by 90 degrees for horizontal text
								// and by 180 degrees for vertical text to get the glyph rotation.
								Angle -= 90;
							} else {	// This is vertical text.
								switch (HorizontalAlign) {
									case CENTER:
									case JUSTIFIED:
									case SIZE_FONT_TO_EXTENT:
										RefCharX -= (TheBoxes[CharIndex].GetRefWidth() / 2.0);
										break;
									case LEFT:
										RefCharX += VerticalPad;
										break;
									case RIGHT:
										// Right aligned vertical characters end at the spine, less
										// the padding.
										RefCharX = RefCharX - TheBoxes[CharIndex].GetRefWidth() - VerticalPad;
										break;
								}
								RefCharY += MaxCharHeight;
								Angle -= 180;
							}
						} else {
							int j = 12;
							throw new Exception("Sorry, this should never happen");
						}
						TheBoxes[CharIndex].SetAngle(Angle);
						TheBoxes[CharIndex].SetRefX(RefCharX);
						TheBoxes[CharIndex].SetRefY(RefCharY);
					}
				}
				/* Adjust the active curve down for each line.
				 */
				if (CharacterOrientation == ORIENTATION.HORIZONTAL) {
					// Each later line is laid on a curve offset one line height further from the
					// first. This requires the lines to be visited in order.
					OffsetFromSplineToCenterLine -= Lines[LineIndex].GetRefHeight();
				} else {
					OffsetFromSplineToCenterLine -= Lines[LineIndex].GetMaxCharRefWidth();
				}
			}
	
			// Only cleared when a spine curve exists. A missing extent leaves the flag set, so the
			// boxes are recomputed on every later call.
			CharBoxesNeedUpdate = false;
		}
	}
	
	public void UpdateCharBoxes(STView TheView) throws Exception  {
		if (CharBoxesNeedUpdate) {
			STStyle OldStyle = TheView.GetStyle();
			TheView.SetStyle(GetStyle());
			TheView.SetupText();
			// Order matters: character sizes must be known before the font size is fitted and the
			// glyphs are placed along the spine.
			ResetLines();
			FindCharDimensions(TheView);
			UpdateFontSize(TheView);
			FindCharBoxes(TheView.GetGraphics(), GetStyle());
			TheView.SetStyle(OldStyle);
		}
	}
			
	public void SetLinesFromText(String New) throws Exception {
		/* We have a new text string, parse this into lines and charbox it.
		 */
		Lines = null;
		SelectionLineStart = -1;
		SelectionLineEnd = -1;
		SelectionCharStart = -1;
		SelectionCharEnd = -1;
		if (New != null && New.length() > 0) {
			int NumLines = 1;
			for (int i = 0; i < New.length(); i++) {
				if (New.charAt(i) == '\n') {
					NumLines++;
				}
			}
			Lines = new STTextLine[NumLines];
			for (int i = 0; i < NumLines; i++) {
				Lines[i] = new STTextLine();
			}
			CharBoxesNeedUpdate = true;
			int LineIndex = 0;
			int CharIndex = 0;
			while (CharIndex < New.length()) {
				char TheChar = New.charAt(CharIndex);
				// Each newline starts the next line. Consecutive or trailing newlines leave empty
				// lines, and an empty or null string leaves Lines null.
				if (TheChar == '\n') {					
					LineIndex++;
				} else {
					Lines[LineIndex].Append(TheChar);
				}
				CharIndex++;
			}
		}	
		RepaintViews();
	}
	
	public String GetTextFromLines() {
		/* Ignore the processed lines and scan the string for the text.
		 */
		String Result = null;
		if (Lines != null) {
			Result = "";
			for (int i = 0; i < Lines.length; i++) {
				if (i > 0) {
					// Lines are joined with a single newline, which is the inverse of
					// SetLinesFromText.
					Result = Result + "\n";
				}
				Result = Result + Lines[i].GetTextLine();
			}
		}
		return Result;
	}
	
	public HORIZONTAL GetHorizontalAlign() {
		return HorizontalAlign;
	}

	public void SetHorizontalAlign(HORIZONTAL New) throws Exception {
		HorizontalAlign = New;
		ResetCharBoxes();
		RepaintViews();
	}


	public VERTICAL GetVerticalAlign() {
		return VerticalAlign;
	}
	public void SetVerticalAlign(VERTICAL New) throws Exception {
		VerticalAlign = New;
		ResetCharBoxes();
		RepaintViews();
	}

	public double GetHorizontalPad() {
		return HorizontalPad;
	}

	public void SetHorizontalPad(double New) throws Exception  {
		HorizontalPad = New;
		ResetCharBoxes();
		RepaintViews();
	}

	public double GetVerticalPad() {
		return VerticalPad;
	}

	public void SetVerticalPad(double New) throws Exception  {
		VerticalPad = New;
		ResetCharBoxes();
		RepaintViews();
	}

	public boolean GetSizeTextToBox() {
		return SizeTextToBox;
	}

	public void SetSizeTextToBox(boolean New) throws Exception {
		SizeTextToBox = New;
		ResetCharBoxes();
		RepaintViews();
	}

	public ORIENTATION GetCharacterOrientation() {
		return CharacterOrientation;
	}

	public void SetCharacterOrientation(ORIENTATION New) throws Exception  {
		CharacterOrientation = New;
		ResetCharBoxes();
		RepaintViews();
	}

	public SHAPE GetShape() {
		return TheShape;
	}

	public void SetShape(SHAPE New) throws Exception {
		TheShape = New;
		ResetCharBoxes();
		RepaintViews();
	}

	public BORDER_SHAPE GetShapeType() {
		return ShapeType;
	}

	public void SetShapeType(BORDER_SHAPE New) throws Exception {
		ShapeType = New;
		ResetCharBoxes();
		RepaintViews();
	}

	public boolean GetAutoPlacement() {
		return AutoPlacement;
	}

	/**
	 * Despite its name, this overload sets AutoPlacement. Unlike the other setters, it does not
	 * reset the layout or repaint.
	 */
	public void SetShapeType(boolean New) {
		AutoPlacement = New;		
	}
	
	public int GetNumLines() {
		/* Return the number of text lines this item.
		 */
		int Result = 0;
		if (Lines != null) {
			Result = Lines.length;
		}
		return Result;
	}
	
	public ORIENTATION GetCharOrientation() {
		return CharacterOrientation;
	}
	
	public STTextLine[] GetLines() {
		return Lines;
	}
}
