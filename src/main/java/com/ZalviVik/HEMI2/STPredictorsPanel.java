package com.ZalviVik.HEMI2;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STPopupMenu;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * This class contains the main panel for viewing all the Predictors and their
 * members.
 */
public class STPredictorsPanel extends STProcessPanel implements MouseListener{
	private static final int MOUSE_TOLERANCE=3;
	private static final int TITLE_HEIGHT=20;
	private static final int LEFT_WIDTH=20;
	private static final int NumRows=5;

	private static final int MIN_ROW_HEIGHT=20;
	private static final int MIN_COLUMN_WIDTH=20;
	private static final int COLUMN_WIDTH=160;

	private int[] RowHeights;
	private int[] ColumnWidths;
	private boolean[] RowVisible;
	private boolean[] ColumnVisible;

	private STOnePredictorPanel[] ThePredictors;

	private int SelectedRowBottom=-1;//could be replaced with
		//a variable that says what we are selecting. It now holds the row.
		//-1 means we are not selecting anything.
	private int SelectedColumnRight=-1;

	/**
	 * Gets the width of one of the columns based on whether it is visible.
	 * @param Index The index of the column to get the width for.
	 * @return The width of the column.
	 */
	private int GetColumnWidth(int Index){
		// A hidden column collapses to MIN_COLUMN_WIDTH but keeps its stored width, so showing it
		// again restores the old size.
		int Width=MIN_COLUMN_WIDTH;
		if (ColumnVisible[Index]){
			Width=ColumnWidths[Index];
		}
		return Width;
	}

	/**
	 * Index may equal the number of columns, giving the right edge of the last column; paint
	 * relies on this to draw the closing line.
	 */
	private int GetColumnLeft(int Index){
		//Index is between 0 and NumColumns where the left is at index 0.
		int Left=LEFT_WIDTH;//initially the left is the width off the left edge.

		for(int i=0;i<Index;i++){
			Left+=GetColumnWidth(i);
		}
		return Left;
	}

	private int GetColumnRight(int Index){
		int Right=GetColumnLeft(Index)+GetColumnWidth(Index);
		return Right;
	}

	private int GetRowHeight(int Index){
		// Hidden rows collapse to MIN_ROW_HEIGHT the same way, keeping the stored height for when
		// they are shown.
		int Height=MIN_ROW_HEIGHT;
		if (RowVisible[Index]){
			Height=RowHeights[Index];
		}
		return Height;
	}

	/**
	 * With no rows set up this returns TITLE_HEIGHT for any index, so paint can still run before
	 * Setup2.
	 */
	private int GetRowTop(int Index){
		int Top=TITLE_HEIGHT;
		if (RowHeights!=null){
			//Index is between 0 and NumRows where the Top is at index 0.
			for(int i=0;i<Index;i++){
				Top+=GetRowHeight(i);
			}
		}
		return Top;
	}

	private void SetColumnRight(int Index, int NewWidth){
		// The drag gives a screen X, so the left of the column is subtracted to get a width; a
		// column at left 180 dragged to X 300 becomes 120 wide.
		NewWidth=NewWidth-GetColumnLeft(Index);

		// Widths never drop below MOUSE_TOLERANCE, which keeps the edge far enough from the
		// column's left to be grabbed again.
		if (NewWidth < MOUSE_TOLERANCE){//Don't make it too small!
			//Too small means you can't select it!
			NewWidth=MOUSE_TOLERANCE;
		}
		ColumnWidths[Index]=NewWidth;
		Resized();
	}

	private void SetRowBottom(int Index, int NewHeight){
		NewHeight=NewHeight-GetRowTop(Index);

		// Rows are held to MIN_ROW_HEIGHT, so a row bottom can never be dragged above its own top.
		if (NewHeight < MIN_ROW_HEIGHT){//Don't make it less than min!
			NewHeight=MIN_ROW_HEIGHT;
		}

		if (RowHeights!=null){
			RowHeights[Index]=NewHeight;
		}
		Resized();
	}

	private int GetColumnRightMouseIsIn(int MouseX){
		int Column=-1;

		if (ColumnWidths!=null){
			int CurrentX=LEFT_WIDTH;//skip the leftmost strip that is not a column.

			for(int i=0;i<ColumnWidths.length;i++){//On each column.
				CurrentX+=GetColumnWidth(i);//Widened by how wide the column is.

				// An edge counts as hit within 2 pixels either side; with no break, the last
				// matching edge wins, so where two thin columns meet the rightmost one is dragged.
				if (Math.abs(CurrentX - MouseX) < MOUSE_TOLERANCE){
					Column=i;
				}
			}//a possible speed up would be to break the loop if you find the column you are mouse is in.
		}
		return Column;
	}

	private int GetRowBottomMouseIsIn(int MouseY){
		int RowIndex=-1;

		if (RowHeights!=null){
			int CurrentY=TITLE_HEIGHT;//Title.

			for(int i=0;i<RowHeights.length;i++){//On each Row.
				CurrentY+=GetRowHeight(i);//Widened by how wide the Row is.

				if (Math.abs(CurrentY - MouseY) < MOUSE_TOLERANCE){
					RowIndex=i;
				}
			}//a possible speed up would be to break the loop if you find the Row you are mouse is in.
		}

		return RowIndex;
	}

	private int GetRowMouseIsIn(int MouseY){
		int RowIndex=-1;

		int CurrentY=TITLE_HEIGHT;//This is the title area.

		if (RowHeights!=null){

			for(int i=0;i<RowHeights.length;i++){//On each Row.
				int LastY=CurrentY;
				CurrentY+=GetRowHeight(i);//Widened by how wide the Row is.

				// Both bounds are strict, so a click exactly on a row line belongs to no row.
				if (MouseY < CurrentY && MouseY > LastY){
					RowIndex=i;
				}
			}//a possible speed up would be to break the loop if you find the Row you are mouse is in.
		}

		return RowIndex;
	}

	/**
	 * The parameter holds an X position despite its name; bounds are strict, so a click on a
	 * column line matches no column.
	 */
	private int GetColumnMouseIsIn(int MouseY){
		int ColumnIndex=-1;

		if (ColumnWidths!=null){

			for(int i=0;i<ColumnWidths.length;i++){//On each column.
				int Left=GetColumnLeft(i);
				int Right=GetColumnRight(i);

				if (MouseY > Left && MouseY < Right){
					ColumnIndex=i;
				}
			}//a possible speed up would be to break the loop if you find the column you are mouse is in.
		}
		return ColumnIndex;
	}

	private static int VISIBLE_SYMBOL_WIDTH=10;
	private static int VISIBLE_SYMBOL_HEIGHT=10;

	private void PaintVisibleSymbol(Graphics g, int X, int Y, boolean Visible){
		int HalfWidth=VISIBLE_SYMBOL_WIDTH/2;
		int HalfHeight=VISIBLE_SYMBOL_HEIGHT/2;

		g.drawLine(X-HalfWidth,Y,X+HalfWidth,Y);

		if (Visible){
			g.drawLine(X,Y-HalfHeight,X,Y+HalfHeight);
		}
	}

	/**
	 * Paints the predictor matrix with the row and column widths and visiblities.
	 */
	public void paint(Graphics g){
		super.paint(g);
		try{
			Rectangle TheBounds=getBounds();
			String Name;

			if (ThePredictors!=null){
				//Paint predictor column titles.
				for(int i=0;i<ThePredictors.length;i++){
					if (ThePredictors[i]!= null){
						int Left=GetColumnLeft(i);

						//draw the visibility symbol.
						g.setColor(Color.WHITE);
						g.fillRect(Left+2,2,16,16);
						g.setColor(Color.BLACK);
						g.drawRect(Left+2,2,16,16);

						PaintVisibleSymbol(g, Left+(20/2),10,ColumnVisible[i]);

						STHEMI2 TheProcess=(STHEMI2)GetObject();
						STOnePredictorModel MyModel=TheProcess.GetPredictorModel(i);

						// A cross over the visibility box marks a predictor that is left out of
						// the model.
						if (MyModel!=null && !MyModel.GetUseInModel()){
							int HalfWidth=VISIBLE_SYMBOL_WIDTH/2;
							int HalfHeight=VISIBLE_SYMBOL_HEIGHT/2;

							int X=Left+(20/2);
							int Y=10;

							g.drawLine(X-HalfWidth,Y-HalfHeight,X+HalfWidth,Y+HalfHeight);
							g.drawLine(X+HalfWidth,Y-HalfHeight,X-HalfWidth,Y+HalfHeight);
						}

						// Hidden columns are only MIN_COLUMN_WIDTH wide, so their names are not
						// drawn.
						if (ColumnVisible[i]){
							Name=ThePredictors[i].GetName();
							g.drawString(Name, Left+24,14);
						}

					}
				}

				//draw the column lines.
				for(int i=0;i <= ThePredictors.length;i++){
					int XPosition=GetColumnLeft(i);
					g.drawLine(XPosition,0,XPosition,TheBounds.height);
				}
			}

			//draw the row lines and visibility boxes.
			for(int i=0;i < NumRows;i++){
				int YPosition=GetRowTop(i);

				g.setColor(Color.WHITE);
				g.fillRect(2,YPosition+2,16,16);
				g.setColor(Color.BLACK);
				g.drawRect(2,YPosition+2,16,16);

				if (RowVisible!=null){
					PaintVisibleSymbol(g, LEFT_WIDTH/2,YPosition+(TITLE_HEIGHT/2),RowVisible[i]);
				}

				g.drawLine(0,YPosition,TheBounds.width,YPosition);
			}
		}catch(Exception e){
			STReport.Error(e);
		}
	}

	public void GotSelected()throws Exception{
		STHEMI2 TheProcess=(STHEMI2)GetObject();
		Setup2();
	}

	public void Resized(){
		if (ThePredictors!=null){
			int[] VisibleRowHeights=new int[NumRows];

			//translate to visible rows, hidden rows get the minimum height.
			for(int i=0;i<RowHeights.length;i++){
				VisibleRowHeights[i]=GetRowHeight(i);
			}

			for(int i=0;i<ThePredictors.length;i++){
				int Left=GetColumnLeft(i);
				int Top=GetRowTop(0);//Top of the first row.
				// Every predictor gets the same row heights, so rows line up across all columns.
				ThePredictors[i].Resized(Left, Top, GetColumnWidth(i), VisibleRowHeights);
			}
		}
		repaint();
	}

	public void SetRowVisible(int RowIndex, boolean Visible){
		//Show or hide everything in the row across.
		RowVisible[RowIndex]=Visible;

		for(int ColumnIndex=0;ColumnIndex<ColumnVisible.length;ColumnIndex++){//all columns in the row.
			boolean Temp=false;

			// An item shows only when both its row and its column are visible; the same rule is
			// applied from SetColumnVisible.
			if (RowVisible[RowIndex] && ColumnVisible[ColumnIndex]){
				Temp=true;
			}

			ThePredictors[ColumnIndex].SetItemVisible(RowIndex, Temp);
		}

		Resized();
		repaint();
	}

	public void SetColumnVisible(int ColumnIndex, boolean Visible){
		//Show or hide everything in the Column.
		ColumnVisible[ColumnIndex]=Visible;

		for(int RowIndex=0;RowIndex<RowVisible.length;RowIndex++){//all Rows in the Column.
			boolean Temp=false;

			if (ColumnVisible[ColumnIndex] && RowVisible[RowIndex]){
				Temp=true;
			}
			ThePredictors[ColumnIndex].SetItemVisible(RowIndex, Temp);
		}

		Resized();
		repaint();
	}

	private int PopupMenuColumnIndex=-1;

	public void mousePressed(MouseEvent TheEvent){
		try{
			int MouseX=TheEvent.getX();
			int MouseY=TheEvent.getY();

			SelectedColumnRight=GetColumnRightMouseIsIn(MouseX);
			if (SelectedColumnRight==-1){
				SelectedRowBottom=GetRowBottomMouseIsIn(TheEvent.getY());
			}

			// A press on a column edge leaves SelectedRowBottom unchanged from the last release,
			// so only the -1 set by mouseReleased lets this branch run after a column drag starts.
			if (SelectedRowBottom==-1){
				int RowIndex=GetRowMouseIsIn(MouseY);

				if (RowIndex != -1){
					// Only clicks left of COLUMN_WIDTH toggle the row, so the whole row title
					// strip across the first column acts as the switch.
					if (MouseX < COLUMN_WIDTH){
						//User clicked into a row title, so show or hide it.

						if (RowVisible[RowIndex]){
							SetRowVisible(RowIndex,false);
						}else{
							SetRowVisible(RowIndex,true);
						}
					}
				}else{
					int ColumnIndex=GetColumnMouseIsIn(MouseX);
					// The column title strip is the top 20 pixels, matching TITLE_HEIGHT.
					if (ColumnIndex !=-1 && MouseY < 20){
						//in column title
						STPopupMenu ThePopupMenu=new STPopupMenu();

						// The index is kept in a field because the menu actions run later; a new
						// popup overwrites it.
						PopupMenuColumnIndex=ColumnIndex;

						String Temp="Hide";
						if (! ColumnVisible[PopupMenuColumnIndex]){
							Temp="Show";
						}
						STSystemUtil.AddMenuItem(ThePopupMenu,"",Temp,
							new STActionListener(){
								public void ActionPerformed(ActionEvent evt) throws Exception {
									if (ColumnVisible[PopupMenuColumnIndex]){
										SetColumnVisible(PopupMenuColumnIndex,false);
									}else{
										SetColumnVisible(PopupMenuColumnIndex,true);
									}
								}
							}
						);

						Temp="Don't use in model";
						STHEMI2 TheProcess=(STHEMI2)GetObject();
						STOnePredictorModel MyModel=TheProcess.GetPredictorModel(PopupMenuColumnIndex);

						// Unlike paint, this does not check for a null model, so a column must
						// always have a model here.
						if (! MyModel.GetUseInModel()){
							Temp="Use in model";
						}
						STSystemUtil.AddMenuItem(ThePopupMenu,"",Temp,
							new STActionListener(){
								public void ActionPerformed(ActionEvent evt) throws Exception {
									STHEMI2 TheProcess=(STHEMI2)GetObject();
									STOnePredictorModel MyModel=TheProcess.GetPredictorModel(PopupMenuColumnIndex);

									if (MyModel.GetUseInModel()){
										MyModel.SetUseInModel(false);
									}else{
										MyModel.SetUseInModel(true);
									}
									repaint();
								}
							}
						);

						Point ThePoint2=new Point(MouseX,MouseY);
						SwingUtilities.convertPointToScreen(ThePoint2,this);

						ThePopupMenu.SetLocation(ThePoint2);
						ThePopupMenu.show(this, MouseX, MouseY);
					}
				}
			}
		}catch(Exception e){
			STReport.Error(e);
		}
	}

	public void mouseReleased(MouseEvent TheEvent){
		// Ends any drag, so later mouse moves no longer resize.
		SelectedColumnRight=-1;
		SelectedRowBottom=-1;
	}

	public void mouseClicked(MouseEvent TheEvent){
	}

	public void mouseEntered(MouseEvent TheEvent){
	}

	public void mouseExited(MouseEvent TheEvent){
	}

	public STPredictorsPanel(){
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				try{
					Resized();
				}catch(Exception e){
					STReport.Error(e);
				}
			}
		});

		addMouseListener(this);

		addMouseMotionListener(new MouseMotionListener() {
			public void mouseMoved(MouseEvent TheEvent){
				int MouseX=TheEvent.getX();

				int ColumnIndex=GetColumnRightMouseIsIn(MouseX);
				int RowIndex=GetRowBottomMouseIsIn(TheEvent.getY());

				if (ColumnIndex != -1){
					setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				}else{
					if (RowIndex != -1){
						setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
					}else{
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			}

			public void mouseDragged(MouseEvent TheEvent){
				if (SelectedColumnRight!=-1){
					SetColumnRight(SelectedColumnRight,TheEvent.getX());
				}else
					if (SelectedRowBottom!=-1){
						SetRowBottom(SelectedRowBottom,TheEvent.getY());
					}
			}
		});
	}

	public void Reset(){
		removeAll();

		RowHeights=null;
		ColumnWidths=null;
		RowVisible=null;
		ColumnVisible=null;
		ThePredictors=null;
	}

	/**
	 * Everything is rebuilt from the process each time: old child panels are removed and all
	 * arrays are sized to the current predictor count.
	 */
	public void Setup2(){
		try{
			Reset();
			STHEMI2 TheProcess=(STHEMI2)GetObject();

			int NumPredictors=TheProcess.GetNumPredictors();

			//Set up each predictor in the process.
			for(int i=0;i< NumPredictors;i++){
				TheProcess.Setup(i, null, null, null);
			}

			// Five rows, matching NumRows, which paint and Resized use for their array sizes.
			RowHeights=new int[5];
			ColumnWidths=new int[NumPredictors];
			RowVisible=new boolean[5];
			ColumnVisible=new boolean[NumPredictors];

			RowHeights[0]=100;
			RowHeights[1]=160;
			RowHeights[2]=100;
			RowHeights[3]=100;
			RowHeights[4]=100;

			for(int i=0;i<5;i++){
				RowVisible[i]=true;
			}

			for(int i=0;i<NumPredictors;i++){
				ColumnWidths[i]=COLUMN_WIDTH;
				ColumnVisible[i]=true;
			}

			ThePredictors=new STOnePredictorPanel[NumPredictors];

			// All panels are created and linked before any is set up, so Setup on one panel may
			// reach the others through this panel.
			for(int i=0;i<ThePredictors.length;i++){
				ThePredictors[i]=new STOnePredictorPanel();
				ThePredictors[i].SetSettingsPanel(this,i);
			}

			for(int i=0;i<ThePredictors.length;i++){
				ThePredictors[i].Setup();
			}

			// Lays out the new panels right away rather than waiting for a resize event.
			Resized();
		}catch(Exception e){
			STReport.Error(e);
		}
	}

	public void FitModel() throws Exception{
		STHEMI2 TheProcess=(STHEMI2)GetObject();

		TheProcess.FitModel();
	}
}
