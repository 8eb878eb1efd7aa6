package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Item.STItem;

/**
 * Base of the vector pieces (areas, edges, edge coordinates): a parent link, lazily updated
 * bounds and a selected flag. The pieces are not content items; repaints and dirty bounds are
 * passed up the parents to the first item.
 */
public class STVectorBounds extends STBase
{
	private STBase		TheParent = null;
	private STBounds	Bounds = null;
	private boolean		BoundsDirty = true;
	private boolean		Selected = false;

	//===========================================================================
	// Comparing: pieces of the same class are equal here; subclasses compare their contents
	public boolean equals(Object TheTarget)
	{
		boolean	Result = false;

		if (TheTarget == this)
		{
			Result = true;
		}
		else if ((TheTarget != null) && (TheTarget.getClass() == getClass()))
		{
			Result = true;
		}
		return Result;
	}

	//===========================================================================
	// Parent
	public void SetParent(STBase NewParent)
	{
		TheParent = NewParent;
	}

	public STBase GetParent()
	{
		return TheParent;
	}

	//===========================================================================
	// Bounds
	public STBounds GetBounds() throws Exception
	{
		// The bounds are computed only on first read after being marked dirty. The flag is cleared
		// after UpdateBounds, so if a subclass sets no bounds there, this returns null until
		// SetBoundsDirty is called again.
		if (BoundsDirty == true)
		{
			UpdateBounds();
			BoundsDirty = false;
		}
		return Bounds;
	}

	protected void SetBounds(STBounds New) throws Exception
	{
		// Bounds given here are kept as current, so a later GetBounds returns them without calling
		// UpdateBounds.
		BoundsDirty = false;
		Bounds = New;
	}

	protected void UpdateBounds() throws Exception
	{
	}

	public boolean GetBoundsDirty()
	{
		return BoundsDirty;
	}

	public void SetBoundsDirty() throws Exception
	{
		// Drops the cached bounds and marks every vector parent dirty up to the first non-vector
		// parent, which is told too if it is content-bounded.
		Bounds = null;
		BoundsDirty = true;

		STBase Parent = GetParent();
		if (Parent instanceof STVectorBounds)
		{
			((STVectorBounds)Parent).SetBoundsDirty();
		}
		else if (Parent instanceof STContentBounded)
		{
			((STContentBounded)Parent).SetBoundsDirty();
		}
	}

	//===========================================================================
	// Selection
	public boolean GetSelected()
	{
		return Selected;
	}

	public void SetSelected(boolean New) throws Exception
	{
		Selected = New;
	}

	//===========================================================================
	// Painting
	public void RepaintViews() throws Exception
	{
		STBase Parent = GetParent();
		// Skips all vector parents; only an item at the top is repainted, otherwise nothing
		// happens.
		while (Parent instanceof STVectorBounds)
		{
			Parent = ((STVectorBounds)Parent).GetParent();
		}
		if (Parent instanceof STItem)
		{
			((STItem)Parent).RepaintViews();
		}
	}
}
