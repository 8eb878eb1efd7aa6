/*
 * A styles container holds STStyle entries of one category (mark, label or other) and keeps them
 * in a user settings folder chosen by that category. Its popup menu offers creating a style,
 * opening the symbology manager for the category, and importing a style. A private list cell
 * renderer draws each style in combo boxes and lists. It paints a sample shape and the style's
 * name with that style, using a small view of its own. The category is saved to JSON and, when not
 * MARK, to the properties store.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class STStyles extends STSymbolContainer{
    
    public enum TYPE{
        MARK,LABEL,OTHER,
    }
    
    /**
     * Indexed by TYPE ordinal in GetStandardFolderName, so the order must match the TYPE constants
     * MARK, LABEL, OTHER.
     */
    private static final String FolderNames[]={
        "StylesForMarks",
        "StylesForLabels",
        "StylesForOthers",
    };

    private STStyles.TYPE Type=TYPE.MARK;
    

    /**
     * One renderer instance serves every cell: getListCellRendererComponent stores the value and
     * selection state in fields, and paint draws from them.
     */
    private static class STStyleListCellRenderer extends Canvas implements ListCellRenderer{
        private String TheText=null;
        private STView TheView=null;
        private Dimension TheDimension=null;
        private STStyle TheStyle=null;
        private boolean IsSelected=false;
        
        private void SetupView()throws Exception{
            // The view is built once, from the preferred size at the first styled paint, with 72
            // pixels per reference unit: a 200 by 30 cell gets an extent about 2.78 wide, with a
            // height of about 0.42 given as negative.
            if(TheView==null){
                TheView=new STView();
                TheDimension=getPreferredSize();
                TheView.SetDimensionInPixels(TheDimension.width, TheDimension.height);
                TheView.SetExtent(new STBounds(0.0,0.0,TheDimension.width/72.0,-TheDimension.height/72.0));
            }
        }

        public STStyleListCellRenderer() throws Exception{
        }

        @Override
        public void paint(Graphics TheGraphics) {
            // The style object is the one held elsewhere, so its font size is switched to 14, not
            // in reference units, only for this paint and restored afterwards.
            if(TheStyle!=null){
                try{
                    TheGraphics.clearRect(0,0,getWidth(),getHeight());
                    //Remember the old size
                    double OldFontSize=TheStyle.GetFontSize();
                    boolean OldFontSizeInRefUnits=TheStyle.GetFontSizeInRefUnits();
                    //Set to small size
                    TheStyle.SetFontSize(14.0);
                    TheStyle.SetFontSizeInRefUnits(false);
                    //Setup the view
                    SetupView();
                    TheView.SetGraphics((Graphics2D)TheGraphics);
                    TheView.SetStyle(TheStyle);
                    TheView.SetupText();
                    // The sample shape covers the whole cell, ending one pixel in from the right
                    // and bottom edges, and the name is drawn at pixel 10,18 on top of it.
                    Rectangle2D.Double TheRect=new Rectangle2D.Double(0.0,0.0,getWidth()-1,getHeight()-1);
                    TheView.PaintShape(TheRect);
                    String Text=TheStyle.GetName();
                    TheView.PaintText(Text,10.0,18.0);
                    TheStyle.SetFontSize(OldFontSize);
                    TheStyle.SetFontSizeInRefUnits(OldFontSizeInRefUnits);
                }catch(Exception e){
                    STReport.Error(e);
                }
            }else if(TheText!=null){
                // Plain values, such as a text entry added to a combo box, are drawn as their
                // string in black.
                TheGraphics.setColor(Color.black);
                TheGraphics.drawString(TheText,10,18);
            }
            // The selection is shown as a two-pixel black frame.
            if(IsSelected){
                TheGraphics.setColor(Color.BLACK);
                TheGraphics.drawRect(0,0,getWidth()-1, getHeight()-1);
                TheGraphics.drawRect(1,1,getWidth()-3, getHeight()-3);
            }
        }
            
        @Override
        public Component getListCellRendererComponent(JList TheList, Object value, int index, boolean isSelected, boolean cellHasFocus){
            // Background and foreground follow the list's selection colours; the style itself is
            // only drawn later, in paint.
            IsSelected=isSelected;
            if(isSelected){
                setBackground(TheList.getSelectionBackground());
                setForeground(TheList.getSelectionForeground());
            }else{
                setBackground(TheList.getBackground());
                setForeground(TheList.getForeground());
            }
            
            try{
                if(value instanceof STStyle){
                    TheStyle=(STStyle)value;
                }else{
                    // A null value, such as a combo box with no selection, draws an empty entry.
                    TheText=(value!=null)?value.toString():null;
                    TheStyle=null;
                }
            }catch(Exception e){
                STReport.Error(e);
            }
            return(this);
        }
        
    }
    
    private void NewDrawStyle() throws Exception{
        STStyle TheStyle=new STStyle();
        // The new style is passed with this container to its settings dialog, which is then shown.
        JDialog TheDialog=TheStyle.NewSettingsDialog(this, true,false);
        TheDialog.setVisible(true);
    }

    /*
    ** Read and write system
    */
    @Override
    public void WriteProperties(STJSONWriter TheWriter)throws Exception{
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STStyles");
            TheWriter.Write("Type",Type);
        TheWriter.CloseObject();
    }
    
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception{
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode=ParentNode.GetChildNode("STStyles");
        if(MyNode!=null){
            // A missing "STStyles" node leaves the current category as it is.
            Type=(TYPE)MyNode.Get("Type",Type);
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings)throws Exception{
        super.GetProperties(TheSettings);
        //Non-default only settings
        if(Type!=Type.MARK){
            TheSettings.Add(STStyles.class,"Type",Type.name());
        }
    }
    
    @Override
    public void SetProperties(STProperties TheSettings)throws Exception{
        super.SetProperties(TheSettings);
        // An absent key keeps the current category; a stored name that is not a TYPE constant
        // makes valueOf throw.
        Type=Type.valueOf(TheSettings.Get(STStyles.class,"Type",Type.name()));
    }

    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception{
        STSystemUtil.AddMenuItem(ThePopupMenu,"","New...",new ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                try{
                    NewDrawStyle();
                }catch(Exception e){
                    STReport.Error(e);
                }
            }
        });
        STSystemUtil.AddMenuItem(ThePopupMenu,"","Manage...",new ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                try{
                    boolean IsModal=true;
                    // The manager opens modal with no parent and is told this container's category
                    // before it is shown.
                    STSymbologyManager TheDialog=new STSymbologyManager(null,IsModal);
                    TheDialog.SetStypeType(Type);
                    TheDialog.setVisible(true);
                }catch(Exception e){
                    STReport.Error(e);
                }
            }
        });
        STSystemUtil.AddMenuItem(ThePopupMenu,"","Import...",new ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                try{
                    Import(new STStyle());
                }catch(Exception e){
                    STReport.Error(e);
                }
            }
        });
    }

    @Override
    public boolean AllowContent(Class TheContent){
        boolean Allow=false;
        // Only STStyle and its subclasses may be added.
        if(STStyle.class.isAssignableFrom(TheContent)){
            Allow=true;
        }
        return(Allow);
    }

    @Override
    public String GetStandardFolderName(){
        return(FolderNames[Type.ordinal()]);
    }

    @Override
    public Class GetContentClass(){
        return(STStyle.class);
    }
    
    @Override
    public STContent GetNewContent() throws Exception{
        STStyle TheStyle=new STStyle();
        return(TheStyle);
    }
    
    @Override
    public ListCellRenderer GetListCellRenderer(JComboBox TheBox)throws Exception{
        STStyleListCellRenderer TheRenderer=new STStyleListCellRenderer();
        Rectangle TheBounds=TheBox.getBounds();
        // Combo entries are 20 pixels narrower than the box and as tall as it, so a 220 by 24 box
        // gives 200 by 24 cells.
        TheRenderer.setPreferredSize(new Dimension(TheBounds.width-20,TheBounds.height));
        return(TheRenderer);
    }
    
    @Override
    public ListCellRenderer GetListCellRenderer(JList TheBox)throws Exception{
        STStyleListCellRenderer TheRenderer=new STStyleListCellRenderer();
        Rectangle TheBounds=TheBox.getBounds();
        // List rows use a fixed height of 30 pixels, with the same 20 pixel width reduction.
        TheRenderer.setPreferredSize(new Dimension(TheBounds.width-20,30));
        return(TheRenderer);
    }
    
    //Types
    public void SetType(STStyles.TYPE New){
        Type=New;
    }

    public STStyles.TYPE GetType(){
        return(Type);
    }
}
