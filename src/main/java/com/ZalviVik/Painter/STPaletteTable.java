/*
 * Adapts an STPalette and an array of category labels to Swing's TableModel, with one row per
 * category and the columns label, color, red, green and blue. Row count comes from the categories
 * alone, while color cells read the palette by row index. Edits replace a whole color or set a
 * single channel through ThePalette.Set. Listeners sit in an EventListenerList and are notified
 * only through the fire methods. Neither the setters nor setValueAt fire events, so callers must
 * fire one to refresh attached tables.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STPalette;

import java.awt.Color;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table model showing the categories and colors of a palette
 */
public class STPaletteTable implements TableModel, TableModelListener
{
    //*********************************************************************************************
    // TableModel interface
    //*********************************************************************************************
    public void addTableModelListener(TableModelListener l)
    {
        listenerList.add(TableModelListener.class, l);
    }

    public void removeTableModelListener(TableModelListener l)
    {
        listenerList.remove(TableModelListener.class, l);
    }
    
    /**
     * Any column outside 0 to 4 gets null.
     */
    public Class getColumnClass(int col)
    {
        Class Result = null;
        
        try
        {
            switch (col)
            {
                case 0: Result = Integer.class;
                        break;

                case 1: Result = Color.class;
                        break;
                    
                case 2: Result = Integer.class;
                        break;

                case 3: Result = Integer.class;
                        break;
                    
                case 4: Result = Integer.class;
                        break;

                default:
                        break;
            }
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
    
        return Result;
    }
    
    public int getColumnCount()
    {
        // The column count is fixed at five by ColumnNames.
        return ColumnNames.length;
    }
    
    public String getColumnName(int col)
    {
        // No range check; a column outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return ColumnNames[col];
    }
    
    public int getRowCount()
    {
        // With null categories the table has zero rows even when a palette is set.
        int Result = 0;
        
        if (TheCategories!=null)
        {
            Result = TheCategories.length;
        }
        
        return Result;
    }
    
    /**
     * A null palette, a null color or an unknown column yields null. A row beyond the category
     * array throws in column 0; the exception is caught and reported, and null is returned.
     */
    public Object getValueAt(int row, int col)
    {
        Object Result = null;
        
        try
        {
            switch (col)
            {
                case 0: if (TheCategories!=null)
                        {
                            Result = TheCategories[row];
                        }
                        break;         

                case 1: if (ThePalette!=null)
                        {
                            Result = ThePalette.GetColor(row);
                        }
                        break;

                // The channel columns re-read the palette color on every call; a color of
                // (255,128,0) shows 255, 128 and 0 in columns 2 to 4.
                case 2: if (ThePalette!=null)
                        {
                            Color Temp = ThePalette.GetColor(row);
                            if (Temp!=null)
                            {
                                Result = Temp.getRed();
                            }
                        }
                        break;

                case 3: if (ThePalette!=null)
                        {
                            Color Temp = ThePalette.GetColor(row);
                            if (Temp!=null)
                            {
                                Result = Temp.getGreen();
                            }
                        }
                        break;

                case 4: if (ThePalette!=null)
                        {
                            Color Temp = ThePalette.GetColor(row);
                            if (Temp!=null)
                            {
                                Result = Temp.getBlue();
                            }
                        }
                        break;

                default:
                        break;
            }
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
    
        return Result;
    }

    /**
     * Values are cast straight to Color or Integer. A mismatched type or an unset palette throws,
     * and the exception is caught and reported, leaving the palette unchanged. Column 0 has no
     * case, so edits there are ignored.
     */
    public void setValueAt(Object value, int row, int col)
    {
        try
        {
            switch (col)
            {
                case 1  : {
                            Color TheColor = (Color)value;
                            ThePalette.SetColor(row,TheColor);
                        } 
                        break;

                // The channel index passed to Set is the column minus two: red 0, green 1, blue 2.
                case 2  : {
                            Integer Temp = (Integer)value;
                            ThePalette.Set(0, row, Temp);
                        }
                        break;

                case 3  : {
                            Integer Temp = (Integer)value;
                            ThePalette.Set(1, row, Temp);
                        }
                        break;

                case 4  : {
                            Integer Temp = (Integer)value;
                            ThePalette.Set(2, row, Temp);
                        }
                        break;

                default: break;
            }
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
    }
    
    public boolean isCellEditable(int row, int col)
    {
        boolean Result = false;
        
        // Only the category column, 0, is read-only.
        if (col>=1)
        {
            Result = true;
        }
        
        return Result;
    }

    public void tableChanged(TableModelEvent TheEvent)
    {
        try
        {
            int x = 12;
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
    }
    
    /**
     * EventListenerList stores class and listener pairs, so the loop steps by two from the end; i
     * holds the class and i+1 the listener.
     */
    public void fireTableChanged(TableModelEvent e) 
    {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) 
        {
            if (listeners[i]==TableModelListener.class) 
            {
                ((TableModelListener)listeners[i+1]).tableChanged(e);
            }
        }
    }
    
    public void fireTableDataChanged() 
    {
        // An event with no row range tells listeners that every row may have changed.
        fireTableChanged(new TableModelEvent(this));
    }

    public void fireTableCellUpdated(int row, int column) 
    {
        // A single-cell event; row 3, column 2 gives first and last row 3 and column 2.
        fireTableChanged(new TableModelEvent(this, row, row, column));
    }
    
    public void fireTableStructureChanged() 
    {
        // HEADER_ROW marks a structure change, so tables rebuild their columns.
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    //*********************************************************************************************
    // Methods
    //*********************************************************************************************
    public final void SetPalette(STPalette New)
    {
        // Only the reference is replaced, and no event is fired.
        ThePalette = New;
    }
    
    public final void SetCategories(String[] New)
    {
        TheCategories = New;
    }

    /**
     * Converts numbers to labels, so {1, 20} becomes {"1", "20"}; null clears the categories and
     * empties the table.
     */
    public final void SetCategories(int[] New)
    {
        TheCategories = null;
        
        if (New!=null)
        {
            TheCategories = new String[New.length];
            for (int i=0;i<TheCategories.length;i++)
            {
                TheCategories[i] = Integer.toString(New[i]);
            }
        }
    }
    
    //*********************************************************************************************
    // Instance variables
    //*********************************************************************************************
    private final String [] ColumnNames = {"Category", "Color", "Red", "Green", "Blue"};
    /**
     * Holds the listeners added through addTableModelListener, which fireTableChanged walks.
     */
    private final EventListenerList listenerList = new EventListenerList();    
    private String TheCategories [];
    private STPalette ThePalette;
}
