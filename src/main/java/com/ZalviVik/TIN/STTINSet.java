/*
 * Groups several triangulated surfaces as one item. It paints them in array order and merges their
 * bounds into one box, recomputed after SetTINs marks them dirty.
 */
package com.ZalviVik.TIN;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Vector.STRegion;

public class STTINSet extends STItem {
	private STTIN[] TheTINs = null;
	
	@Override
	public void UpdateBounds() throws Exception {
		if(GetBoundsDirty()) {
			STBounds TheBounds = null;
			
			for(int i = 0; i < TheTINs.length; i++) {
				STTIN TheTIN = TheTINs[i];
				if(TheTIN != null) {
					STBounds Temp = TheTIN.GetBounds();
					
					if(TheBounds == null) {
						TheBounds = Temp;	
					}
					else {
						TheBounds.Include(Temp);
					}
				}
				else {
					int Value = 12;
				}
			}
			
			SetBounds(TheBounds);
		}
	}
	
	public STTINSet() throws Exception {
		// Starts with a single empty TIN in the set.
		TheTINs = new STTIN[1];
		TheTINs[0] = new STTIN();
	}
	
	/**
	 * Entries are painted in array order, so later ones draw on top.
	 */
	public void PaintWithPainter(STView TheView, STPainter ThePainter) throws Exception {
		if(TheTINs != null) {
			for(int i = 0; i < TheTINs.length; i++) {
				TheTINs[i].Paint(TheView, ThePainter);
			}
		}
	}
	
	public STRegion GetRegion() throws Exception {
		throw new Exception("not done");
	}	
	
	/**
	 * Marks the bounds dirty so the merged box is rebuilt on the next UpdateBounds.
	 */
	public void SetTINs(STTIN[] NewTINs) throws Exception {
	
		TheTINs = NewTINs;
		SetBoundsDirty();
	}
	
	
	

}
