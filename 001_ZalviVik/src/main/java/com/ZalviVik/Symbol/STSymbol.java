/*
 * A symbol is an item container that holds views and items and records which of four kinds it is:
 * fill, mark, line or stack. NewSymbol builds the subclass that matches a kind. The kind is saved
 * to JSON under an "STSymbol" object and to the properties store, in each case after the parent
 * class has saved its own data. A tree icon is rendered from the symbol itself and cached, and the
 * cache is dropped whenever views are repainted. While that image is rendered, the symbol's style
 * is briefly detached from the symbol.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Item.STItemRepeater;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class STSymbol extends STItemContainer{

    public enum TYPE{
        FILL,MARK,LINE,STACK,
    }

    //Hot spot pixel size
    protected static int HOT_SPOT_PIXEL_SIZE=16;
    
    
    /**
     * Kind of symbol, MARK unless set; the properties store only records it when it differs from
     * MARK.
     */
    private TYPE SymbolType=TYPE.MARK;
    /**
     * Cached tree icon; null means it must be rendered again on the next GetTreeIcon call.
     */
    private Image TheIcon=null;

    @Override
    public STSymbol clone(){
        STSymbol TheClone=null;
        try{
            // On failure the error is reported and null is returned, so callers must handle a null
            // clone.
            TheClone=(STSymbol)super.clone();
        }catch(Exception e){
            STReport.Error(e);
        }
        return(TheClone);
    }

    /*
    ** Read and write system
    */
    @Override
    public void WriteProperties(STJSONWriter TheWriter)throws Exception{
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STSymbol");
            TheWriter.Write("SymbolType",SymbolType);
        TheWriter.CloseObject();
    }
    
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception{
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode=ParentNode.GetChildNode("STSymbol");
        if(MyNode!=null){
            // A missing "STSymbol" node leaves the current kind as it is; the stored value is cast
            // straight to TYPE.
            SymbolType=(TYPE)MyNode.Get("SymbolType",SymbolType);
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings)throws Exception{
        super.GetProperties(TheSettings);
        //Non-default only settings
        if(SymbolType!=TYPE.MARK){
            TheSettings.Add(STSymbol.class,"SymbolType",SymbolType.name());
        }
    }
        
    @Override
    public void SetProperties(STProperties TheSettings)throws Exception{
        super.SetProperties(TheSettings);
        // The current kind is the default, so an absent key keeps it; a stored name that is not a
        // TYPE constant makes valueOf throw IllegalArgumentException.
        SymbolType=TYPE.valueOf(TheSettings.Get(STSymbol.class,"SymbolType",SymbolType.name()));
    }

    //Specialised child adding
    @Override
    public boolean AllowContent(Class TheContent){
        // Any STView or STItem, including subclasses, may be added; everything else is refused.
        boolean Allow=false;
        if(STView.class.isAssignableFrom(TheContent)){
            Allow=true;
        }
        if(STItem.class.isAssignableFrom(TheContent)){
            Allow=true;
        }
        return(Allow);
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog)throws Exception{
        super.AddSettingsPanels(TheDialog);
    }

    @Override
    public Image GetTreeIcon(int HeightInPixels) throws Exception{
        if(TheIcon==null){
            // Both dimensions use TREE_ICON_WIDTH, so the icon is square and HeightInPixels is not
            // consulted.
            TheIcon=GetImage(TREE_ICON_WIDTH,TREE_ICON_WIDTH,false);
        }
        return(TheIcon);
    }
    
    @Override
    protected void ResetTreeIcon(){
        // The cache is cleared before the parent resets its own state, so GetTreeIcon renders
        // afresh.
        TheIcon=null;
        super.ResetTreeIcon();
    }
    
    @Override
    public STItemRepeater GetItemRepeater()throws Exception{
        return(new STItemRepeater());
    }
    
    @Override
    public BufferedImage GetImage(int WidthInPixel,int HeightInPixels,boolean AllowBGR)throws Exception{
        BufferedImage TheImage=null;
        boolean RenderingThis=false;
        // If the style currently points at this symbol, it is set to null for the parent render
        // and pointed back afterwards, so the render does not see this symbol as the style's
        // symbol.
        STStyle TheStyle=GetStyle();
        if(TheStyle!=null){
            if(TheStyle.GetSymbol()==this){
                //Temporarily unuse this just now
                TheStyle.SetSymbol(null);
                RenderingThis=true;
            }
        }
        TheImage=super.GetImage(WidthInPixel,HeightInPixels,AllowBGR);
        if(RenderingThis==true){
            TheStyle.SetSymbol(this);
        }
        return(TheImage);
    }

    @Override
    public void RepaintViews()throws Exception{
        // Dropping the cached icon here keeps the tree icon in step with what the views show.
        ResetTreeIcon();
        super.RepaintViews();
    }
    
    @Override
    public boolean MouseMoved(STView TheView,java.awt.event.MouseEvent TheEvent)throws Exception{
        boolean Used=false;
        if(GetEditing()){
        }
        // No symbol-specific handling happens, so the event always goes to the parent handler.
        if(!Used){
            Used=super.MouseMoved(TheView,TheEvent);
        }
        return(Used);
    }

    @Override
    public boolean MousePressed(STView TheView,java.awt.event.MouseEvent TheEvent)throws Exception{
        boolean Used=false;
        double TheReferenceX=TheView.GetRefXFromPixelX(TheEvent.getX());
        double TheReferenceY=TheView.GetRefYFromPixelY(TheEvent.getY());
        double Range=TheView.GetRefWidthFromPixelWidth(8.0);
        // The press is always handled by the parent class.
        if(!Used){
            Used=super.MousePressed(TheView,TheEvent);
        }
        return(Used);
    }
    
    
    @Override
    public boolean MouseDragged(STView TheView,java.awt.event.MouseEvent TheEvent)throws Exception{
        boolean Used=false;
        double TheReferenceX=TheView.GetRefXFromPixelX(TheEvent.getX());
        double TheReferenceY=TheView.GetRefYFromPixelY(TheEvent.getY());
        if(!Used){
            Used=super.MouseDragged(TheView,TheEvent);
        }
        return(Used);
    }

    @Override
    public boolean MouseReleased(STView TheView,java.awt.event.MouseEvent TheEvent)throws Exception{
        boolean Used=false;
        if(!Used){
            Used=super.MouseReleased(TheView,TheEvent);
        }
        return(Used);
    }
    
    @Override
    public void PaintHandles(STView TheView)throws Exception{
        super.PaintHandles(TheView);
        if(GetEditing()){
        }
    }

    @Override
    public void SetStyle(STStyle.USING_STYLE UsingStyle,STStyle New)throws Exception{
        // The tree is repainted before the parent applies the new style.
        RepaintTree();
        super.SetStyle(UsingStyle,New);
    }

    //Specialised marking constructor
    public STSymbol()throws Exception{
        // Symbols cannot be dragged by the user and use the extent given here rather than one of
        // another extent type.
        SetUserCanMove(false);
        SetExtentType(STItemBox.EXTENT.SPECIFIED);
        SetExtent(new STBounds(-0.5,0.5,1.0,-1));
    }
    
    
    public void SetType2(TYPE New)throws Exception{
        // Only the stored kind changes; the object's class is not affected.
        SymbolType=New;
    }
    
    public static STSymbol NewSymbol(TYPE Type)throws Exception{
        STSymbol TheMark=null;
        // Each TYPE constant maps to its own subclass; a null Type makes the switch throw
        // NullPointerException.
        switch(Type){
            case MARK:
                TheMark=new STSymbolMark();
            break;
            case LINE:
                TheMark=new STSymbolLine();
            break;
            case FILL:
                TheMark=new STSymbolFill();
            break;
            case STACK:
                TheMark=new STSymbolStack();
            break;
        }
        return(TheMark);
    }
    
}
