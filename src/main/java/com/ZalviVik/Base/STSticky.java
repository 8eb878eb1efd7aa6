package com.ZalviVik.Base;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

//This class is used to make a dialog component behave in a certain way when its parent is resized
public class STSticky {

	// This is the component in the settings panel we are watching 
	private Component TheComponent = null;

	// This is the behavior of this object when the form changes
	private STBaseDialog.STICKY Vertical = STBaseDialog.STICKY.NONE;
	private STBaseDialog.STICKY Horizontal = STBaseDialog.STICKY.NONE;

	// This is the offset of the position in the dialog form.
	private int OffsetFromRight = 0;
	private int OffsetFromBottom = 0;

	public STSticky(Component NewComponent,
			STBaseDialog.STICKY NewHorzizontal,
			STBaseDialog.STICKY NewVertical,
			int NewOffsetFromRight,
			int NewOffsetFromBottom) {
		this.TheComponent = NewComponent;

		this.Vertical = NewVertical;
		this.Horizontal = NewHorzizontal;

		this.OffsetFromRight = NewOffsetFromRight;
		this.OffsetFromBottom = NewOffsetFromBottom;
	}

	public void Update() {
		if (TheComponent != null) {
			// Bounds
			Rectangle TheOldBounds = TheComponent.getBounds();

			int X = TheOldBounds.x;
			int Y = TheOldBounds.y;
			int Width = TheOldBounds.width;
			int Height = TheOldBounds.height;

			Container TheParent = TheComponent.getParent();
			// The component must already have a parent; otherwise getBounds throws
			// NullPointerException.
			Rectangle TheParentBounds = TheParent.getBounds();

			// X location
			switch (Horizontal) {
				case MOVE:
					// MOVE keeps the right edge OffsetFromRight from the parent's right edge; with
					// parent width 400, offset 10 and width 80, X becomes 310.
					X = TheParentBounds.width - OffsetFromRight - Width;
					break;
				case SIZE:
					// SIZE keeps X fixed and stretches the width, which goes negative if the
					// parent is narrower than X plus the offset.
					Width = TheParentBounds.width - X - OffsetFromRight;
					break;
			}

			// Y location
			switch (Vertical) {
				case MOVE:
					Y = TheParentBounds.height - OffsetFromBottom - Height;
					break;
				case SIZE:
					Height = TheParentBounds.height - Y - OffsetFromBottom;
					break;
			}

			// Set it
			TheComponent.setBounds(X, Y, Width, Height);

			// Update the display to be nice
			Dimension Size = TheComponent.getSize();
			// The preferred size is pinned to the new size so a later layout pass does not shrink
			// it back.
			TheComponent.setPreferredSize(Size);

			// Have the component refresh
			TheComponent.validate();
		}
	}
}
