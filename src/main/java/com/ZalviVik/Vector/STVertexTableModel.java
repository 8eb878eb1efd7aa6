/*
 * Presents the topological edges of the regions held by an owning edit window as a read-only Swing
 * table, with one row per vertex holding its index and its X, Y and Z values. Every query fetches
 * the edges again through the window, so SetWindow must be called before the table shows anything;
 * until then the row count is zero and every cell is null. Nothing is cached here: listeners learn
 * of changes only through the fire methods, and SelectedEdgeChanged sends a structure change so
 * views read the rows and columns again.
 */
package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class STVertexTableModel extends STBase implements TableModel, TableModelListener
{ 
  private STRegionEditWindow2 TheWindow = null;		//owning edit window
  //--------------------------------------------------------------------------------------------
  // extra window variables
  // --------------------------------------------------------------------------------------------
  private STRegions GetRegions()
  {
	  // A null window gives null regions, which the callers below turn into an empty table.
	  STRegions TheRegions = null;
	  if (TheWindow != null)
		  TheRegions = TheWindow.GetRegions();
	  return TheRegions;
  }
  private STEdgesTopological GetEdgesTopological()
  {
	  STEdgesTopological TheEdges = null;
	  // Null regions leave the edges null; otherwise the regions' edges are cast to the
	  // topological type.
	  STRegions TheRegions = GetRegions();
	  if (TheRegions != null)
		  TheEdges = (STEdgesTopological) TheRegions.GetEdges();
	  return TheEdges;
  }
  
  
  //--------------------------------------------------------------------------------------------
  //properties
  //--------------------------------------------------------------------------------------------
  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
  	//just for namespace
  	super.WriteProperties(TheWriter);
  	// Writes an empty named object so this class has its own section next to the base properties;
  	// ReadProperties steps into the same name.
  	TheWriter.OpenObject("STVertexTableModel");
  	TheWriter.CloseObject();
  }
  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
  	//just for namespace
  	super.ReadProperties(ParentNode);
  	ParentNode.GetChildNode("STVertexTableModel");
  }
  @Override
  public void GetProperties(STProperties TheSettings) throws Exception
  {
  }
  @Override
  public void SetProperties(STProperties TheSettings) throws Exception
  {
  	
  }
  
  //--------------------------------------------------------------------------------------------
  // table stuff
  // --------------------------------------------------------------------------------------------
  
  protected EventListenerList listenerList = new EventListenerList();
  @Override
  public void addTableModelListener(TableModelListener l) 
  {
	  listenerList.add(TableModelListener.class, l);
  }
  @Override
  public void removeTableModelListener(TableModelListener l) 
  {
	  listenerList.remove(TableModelListener.class, l);
  }
  
  @Override
  public Class getColumnClass(int c)
  {
	 // Every column reports String as its class, whatever the column index.
	 String Temp = "";
	 return Temp.getClass();
  }
  
  @Override
  public int getColumnCount() 
  {
	  // The four columns are the vertex index, X, Y and Z, matching getColumnName and getValueAt.
	  return 4;
  }
  
  @Override
  public String getColumnName(int col)
  {
	  String Result = "";
	  switch(col)
	  {
		  case 0: Result = "Vertices"; break;
		  case 1: Result = "X";break;
		  case 2: Result = "Y";break;
		  case 3: Result = "Z";break;
	  }
	  return Result;
  }
 
  @Override
  public int getRowCount() 
  {
	int NumRows = 0;
	
	STEdgesTopological TheEdges = GetEdgesTopological();
	if (TheEdges != null)
	{
		try
		{
			// The row count comes from the maximum vertex count of the edges; a failure is
			// reported and the table shows zero rows.
			NumRows = TheEdges.GetMaxVertices();
		} catch (Exception e)
		{
			STReport.Error(e);
		}	
	}
	return NumRows;
  }
  
  
  @Override
  public Object getValueAt(int row, int col)
  {
	  Object Result = null;
	  
	  try
	  {
		  STEdgesTopological TheEdges = GetEdgesTopological();
		  if (TheEdges != null)
		  {
			  //get the vertex coordinate for the row
			  double TheCoordinate[] = TheEdges.GetVertexCoordinate(row);
			  
			  // Column 0 needs no coordinate and shows the row index as text; columns 1 to 3
			  // return a boxed component, and Z stays null when the coordinate has only two
			  // values.
			  switch(col)
			  {
			  	case 0:
			  	{
			  		//vertex name
			  		Result = Integer.toString(row);
				} break;
			  	case 1:
				{
					if (TheCoordinate != null)
						Result = TheCoordinate[0];
				} break;
				case 2:
				{
					if (TheCoordinate != null)
						Result = TheCoordinate[1];
				} break;
				case 3:
				{
					if (TheCoordinate != null && TheCoordinate.length > 2)
						Result = TheCoordinate[2];
				} break;
				
			  	default:
			  	{
			  		
			  	} break;
			  }
		  }
	  } catch (Exception e)
	  {
		  // Any failure is reported, and the cell shows null instead of the exception reaching the
		  // caller.
		  STReport.Error(e);
	  }
	  return Result;
  }
  @Override
  public void setValueAt(Object value, int row, int col)
  {
	  // Values are never stored; for columns after the first this only tells listeners that the
	  // cell changed, and isCellEditable rejects every edit anyway.
	  if (col > 0)
		  fireTableCellUpdated(row, col);
  }
  @Override
  public boolean isCellEditable(int row, int col)
  {
  	return false;
  	
  }
  @Override
  public void tableChanged(TableModelEvent e) {}


  public void fireTableChanged(TableModelEvent e)
  {
	  // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = listeners.length-2; i>=0; i-=2) 
      {
          // The listener list holds class and listener pairs, so i is the class entry and i+1 is
          // its listener.
          if (listeners[i]==TableModelListener.class) 
          {
        	  ((TableModelListener)listeners[i+1]).tableChanged(e);
          }
      }
  }
  public void fireTableDataChanged() 
  {
	  fireTableChanged(new TableModelEvent(this));
  }
  public void fireTableCellUpdated(int row, int column) 
  {
	  // The event covers one row, from row to row, in a single column.
	  fireTableChanged(new TableModelEvent(this, row, row, column));
  }
  public void fireTableStructureChanged() 
  {
	  // HEADER_ROW marks a structure change, so listeners must read the columns and all rows
	  // again.
	  fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
  }

  //--------------------------------------------------------------------------------------------
  //Window stuff
  //--------------------------------------------------------------------------------------------
  public void SetWindow(STRegionEditWindow2 NewParent)
  {
	  TheWindow = NewParent;
  }
  
  
  //--------------------------------------------------------------------------------------------
  //Topological TheEdges Changed
  //--------------------------------------------------------------------------------------------
  public void SelectedEdgeChanged()
  {
	  // Choosing another edge changes which vertices the model reports, so listeners get a full
	  // structure change.
	  fireTableStructureChanged();
  }
}
