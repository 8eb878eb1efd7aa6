/*
 * A fill symbol is an STSymbol marked FILL and named "Fill 1"; its mouse handlers pass every
 * press, drag and release on to STSymbol.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;

public class STSymbolFill extends STSymbol{

    @Override
    public boolean MousePressed(STView TheView,java.awt.event.MouseEvent TheEvent)throws Exception{
        boolean Used=false;
        double TheReferenceX=TheView.GetRefXFromPixelX(TheEvent.getX());
        double TheReferenceY=TheView.GetRefYFromPixelY(TheEvent.getY());
        double Range=TheView.GetRefWidthFromPixelWidth(8.0);
        // The press is always handed on to STSymbol.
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

    /**
     * The STSymbol constructor has already made the symbol unmovable with a specified extent; the
     * type and name are set here, and the movement flag and extent are applied again with the same
     * values.
     */
    public STSymbolFill()throws Exception{
        SetType2(STSymbol.TYPE.FILL);
        SetName("Fill 1");
        SetUserCanMove(false);
        SetExtent(new STBounds(-0.5,0.5,1.0,-1));
    }
}
