package com.ZalviVik.Base;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class STSettingsPanel extends JPanel {

	// This is the object bounds padding
	public static final int MARGIN_PAD = 5;

	// Variables
	private int NumUpdateBlocks = 0;
	private STBase TheObject = null;
	private LinkedList TheStickyList = null;
	private Rectangle TheLastBounds = null;

	public class StyleSettingsButtonActionListener implements ActionListener {

		JComboBox StyleComboBox = null;

		public StyleSettingsButtonActionListener(JComboBox New) {
			StyleComboBox = New;
		}

		public void actionPerformed(java.awt.event.ActionEvent evt) {
			try {
				// Get the style that is already in the combo box
				Object ItemOne = StyleComboBox.getItemAt(1);

				// A String at index 1 is the placeholder entry, so no custom style has been made
				// yet; an STStyle there is reused and edited directly.
				if (ItemOne instanceof String) {
					// It does not exist so we must create a new style
					STStyle NewStyle = new STStyle();

					// Index 0 starts from a clone of the global default and index 2 or higher from
					// a clone of the selected style; index 1 keeps the blank new STStyle.
					if (StyleComboBox.getSelectedIndex() == 0) {
						// Use the default and make a custom style
						NewStyle = (STStyle) STStyle.GetGlobalDefaultStyle().clone();
					} else if (StyleComboBox.getSelectedIndex() > 1) {
						// Copy the custom style to create this style

						// The original style
						STStyle AssociatedStyle = (STStyle) StyleComboBox.getSelectedItem();
						// Cloned so that editing the custom style never changes the style it was
						// copied from.
						NewStyle = (STStyle) AssociatedStyle.clone();
					}

					// change the name
					NewStyle.SetName("Custom Style");

					// Add the custom list
					StyleComboBox.removeItemAt(1);
					// The new style replaces the placeholder at index 1, so the next click takes
					// the reuse branch and skips this block.
					StyleComboBox.insertItemAt(NewStyle, 1);
					ItemOne = NewStyle;
				}

				STStyle TheStyle = (STStyle) ItemOne;

				// Select the custom style
				StyleComboBox.setSelectedIndex(1);

				// The dialog shown is the custom style's own, so its edits land on the object held
				// at index 1 of the combo box.
				STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null, true, true);
				TheDialog.setTitle("Label Settings");
				TheDialog.setVisible(true);

				// Refresh
				StyleComboBox.repaint();
			} catch (Exception e) {
				// Any failure is reported here and not rethrown, so one bad click leaves the panel
				// usable.
				STReport.Error(e);
			}
		}
	}

	// Makes the button open the style settings of the style in the combo box. A listener from an
	// earlier load is replaced, so one press opens them once.
	protected void SetStyleSettingsButton(javax.swing.AbstractButton TheButton, JComboBox StyleComboBox) {
		for (ActionListener Old : TheButton.getActionListeners())
			if (Old instanceof StyleSettingsButtonActionListener)
				TheButton.removeActionListener(Old);
		TheButton.addActionListener(new StyleSettingsButtonActionListener(StyleComboBox));
	}

	public class StyleButtonActionListener extends STActionListener {

		STStyle TheStyle = null;
		String DialogTitle = "Style Settings";

		public StyleButtonActionListener(STStyle New, String NewDialogTitle) {
			TheStyle = New;
			DialogTitle = NewDialogTitle;
		}

		@Override
		public void ActionPerformed(ActionEvent evt) throws Exception {

			// TheStyle must not be null, since the constructor does not check it.
			STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null, true, true);
			TheDialog.setTitle(DialogTitle);
			TheDialog.setVisible(true);
		}
	}

	public class STOutputBrowseListener extends STActionListener {

		JTextField TheComboBox = null;

		public STOutputBrowseListener(JTextField New) {
			TheComboBox = New;
		}

		@Override
		public void ActionPerformed(ActionEvent evt) throws Exception {
			// Always opens in SAVE mode with no default format, format list or title.
			STSettingsPanel.this.Browse(TheComboBox, null, STIO.MODE.SAVE, null, null);
		}
	}

	// Returns the bounds of the component area of the panel.
	private Rectangle FindComponentBounds() {
		// Stays null when the panel has no components, and callers then leave the bounds
		// unchanged.
		Rectangle TheRect = null;

		Component[] TheComponents = getComponents();

		if (TheComponents != null && TheComponents.length > 0) {
			Component TheComponent = TheComponents[0];

			if (TheComponent != null) {
				TheRect = TheComponent.getBounds();

				// Grows the first component's rectangle so it covers the union of all component
				// bounds.
				for (int i = 1; i < TheComponents.length; i++) {
					TheComponent = TheComponents[i];

					Rectangle TheRect2 = TheComponent.getBounds();

					// Add the component bounds to our bounds list
					TheRect.add(TheRect2);
				}

				// Add some padding
				TheRect.width = TheRect.width + MARGIN_PAD;
				// The height gets 16 times the margin, 80 pixels with a margin of 5, while the
				// width gets only 5.
				TheRect.height = TheRect.height + MARGIN_PAD * 16;
			}
		}

		return TheRect;
	}

	/**
	 * Creates new form STSettingsPanel
	 */
	public STSettingsPanel() {
		initComponents();
	}

	public final void MakeSticky(Component TheComponent,
			STBaseDialog.STICKY Horzizontal,
			STBaseDialog.STICKY Vertical,
			int OffsetFromRight,
			int OffsetFromBottom) {
		STSticky New = new STSticky(TheComponent, Horzizontal, Vertical, OffsetFromRight, OffsetFromBottom);

		if (TheStickyList == null) {
			// The list is made on the first call, so a panel with no sticky components keeps it
			// null and Resized skips the update loop.
			TheStickyList = new LinkedList();
		}

		TheStickyList.add(New);
	}

	public final STContent GetOutputHost() {
		STContent Result = null;

		STSettingsDialog TheDialog = GetParentSettingsDialog();

		if (TheDialog != null) {
			Result = TheDialog.GetOutputHost();
		}

		return Result;
	}

	public final STBase GetObject() {
		STBase Result = null;

		// First use programing logic
		if (TheObject != null) {
			Result = TheObject;
		} else // Fallback to parenting chain
		{
			// The cast throws ClassCastException if the nearest enclosing JDialog is not an
			// STBaseDialog.
			STBaseDialog TheDialog = (STBaseDialog) GetParentDialog();

			if (TheDialog != null) {
				Result = TheDialog.GetObject();
			}
		}

		return Result;
	}

	public final void SetObject(STBase New) {
		TheObject = New;
	}

	// This is the host of the containing dialog box or of the STContent we came in from
	public final STContent GetHost() throws Exception {

		STContent TheHost = null;

		STContent TheContent = GetInput(0);

		// When the dialog has no first input, an object that is itself STContent serves as the
		// content.
		if (TheContent == null && GetObject() instanceof STContent) {
			TheContent = (STContent) GetObject();
		}

		if (TheContent != null) {
			TheHost = TheContent.GetParent();
		}

		if (TheHost == null) {
			// Tried in order: parent of the content, output host of the dialog, then the first
			// output host of a process.
			TheHost = GetOutputHost();
		}

		if (TheHost == null && TheContent instanceof STProcess) {
			STProcess TheProcess = (STProcess) TheContent;
			TheHost = TheProcess.GetOutputHost(0);
		}

		return TheHost;
	}

	public final javax.swing.JDialog GetParentDialog() {
		javax.swing.JDialog TheParentDialog = null;

		Container ThePane = getParent();

		// Walks up the container chain to the nearest JDialog; returns null if the panel is not
		// inside one.
		while (ThePane != null && !(ThePane instanceof javax.swing.JDialog)) {
			ThePane = ThePane.getParent();
		}

		if (ThePane != null) {
			TheParentDialog = (javax.swing.JDialog) ThePane;
		}

		return TheParentDialog;
	}

	public final STSettingsDialog GetParentSettingsDialog() {
		STSettingsDialog TheParentDialog = null;

		JDialog Temp = GetParentDialog();

		if (Temp != null) {
			if (Temp instanceof STSettingsDialog) {
				TheParentDialog = (STSettingsDialog) Temp;
			}
		}

		return TheParentDialog;
	}

	// Input windows to select the files involve
	public final void Browse(JTextField TheBox, STIO.MODE TheMode) {
		Browse(TheBox, null, TheMode, null, null);
	}

	public final void Browse(JComboBox TheBox, STIO.MODE TheMode) {
		Browse(TheBox, null, TheMode, null, null);
	}

	public final void Browse(JTextField TheBox, STFileFormatter DefaultFormat, STIO.MODE TheMode, STFileFormatter[] TheFileFormats, String Title) {
		try {
			STFileChooser.SetTextFieldToFilePath(TheBox, DefaultFormat, TheMode, TheFileFormats, Title);
		} catch (Exception e) {
			STReport.Error(e);
		}
	}

	public final String Browse(JComboBox TheComboBox, STFileFormatter DefaultFormat, STIO.MODE TheMode, STFileFormatter[] TheFileFormats, String Title) {
		String FilePath = null;

		try {
			FilePath = STFileChooser.BrowseForFilePathToAddToComboBox(TheComboBox, DefaultFormat, TheMode, TheFileFormats, Title);
		} catch (Exception e) {
			STReport.Error(e);
		}

		return FilePath;
	}

	// Input handling

	public final STContent GetInput(int Index) throws Exception {

		STContent Result = null;

		STSettingsDialog TheDialog = GetParentSettingsDialog();

		// No null check is made, so this throws NullPointerException when the panel is not inside
		// an STSettingsDialog.
		Result = TheDialog.GetInput(Index);

		return Result;
	}

	public final void SetupInputComboBox(int Index, JComboBox TheComboBox) throws Exception {
		STSettingsDialog TheDialog = GetParentSettingsDialog();
		TheDialog.SetupInputComboBox(Index, TheComboBox, true);
	}

	public final void SetupInputComboBox(int Index, JComboBox TheComboBox, boolean RemoveAll) throws Exception {
		STSettingsDialog TheDialog = GetParentSettingsDialog();
		TheDialog.SetupInputComboBox(Index, TheComboBox, RemoveAll);
	}

	public final void SetupInputComboBox(Class[] TheInputClasses, STContent Input, STContent NewInputHost, JComboBox TheComboBox, boolean RemoveAll) throws Exception {
		STSettingsDialog TheDialog = GetParentSettingsDialog();
		TheDialog.SetupInputComboBox(TheInputClasses, Input, NewInputHost, TheComboBox, RemoveAll);
	}

	public final void SetInputFromComboBox(int Index, JComboBox TheComboBox) throws Exception {

		STSettingsDialog TheDialog = GetParentSettingsDialog();

		TheDialog.SetInputFromComboBox(Index, TheComboBox);
	}

	public final void SetInput(int Index, STContent TheContent) throws Exception {

		STSettingsDialog TheDialog = GetParentSettingsDialog();

		TheDialog.SetInput(Index, TheContent);

	}

	// Output interface

	public final void SetupOutputLayer(int Index, JTextField TheTextField) throws Exception {

		STSettingsDialog TheDialog = GetParentSettingsDialog();

		// This overload alone returns quietly when there is no settings dialog; the others here
		// throw.
		if (TheDialog != null) {
			TheDialog.SetupOutput(Index, TheTextField);
		}
	}

	public final void SetupOutputLayer(int Index, STOutputControl TheTextField)
			throws Exception {

		STSettingsDialog TheDialog = GetParentSettingsDialog();

		TheDialog.SetupOutput(Index, TheTextField);
	}

	public final void SetOutput2(int Index, JTextField TheTextField) throws Exception {
		STSettingsDialog TheDialog = GetParentSettingsDialog();

		TheDialog.SetOutput(Index, TheTextField);
	}

	// Updates the given item with the style that is in the given combo box using the given STYPE.
	// This is seen to apply to all Items with STStyles which are of type STYPE.
	// Two items are potentially updated. The combo box and the Item given in the argument list.
	protected final void SetStyleFromComboBox(STStyles.TYPE StyleType, JComboBox TheStyle2, STItem TheItem) throws Exception {
		STStyle.USING_STYLE GetUsing = STStyle.GetStyleUsingFromComboBox(StyleType, TheStyle2);
		// The item's current style is passed, probably as the fallback when the combo box holds no
		// usable style.
		STStyle TheStyle = STStyle.GetStyleFromComboBox(StyleType, TheStyle2, TheItem.GetStyle());

		TheItem.SetStyle(GetUsing, TheStyle);
	}

	// Virtual functions

	public void Deallocate() throws Exception {
		TheObject = null;
	}

	// Writes the settings from the item into the UI controls
	public void SetSettingsToUI() throws Exception {
	}

	// Reads the settings from the UI controls into the item
	public void GetSettingsFromUI() throws Exception {
	}

	public void InputChanged(int Index) throws Exception {
	}

	public void OutputChanged(int Index) throws Exception {
	}

	protected void UpdateBounds() {
		// The counter is raised around the resize so code that reads it can tell that the bounds
		// change came from here.
		NumUpdateBlocks++;

		Rectangle TheRect = FindComponentBounds();

		// We computed a new size
		if (TheRect != null) {
			// The preferred size is set first so revalidate lays out any enclosing scroll pane
			// with the new size before the bounds are set.
			setPreferredSize(new Dimension(TheRect.width, TheRect.height));
			revalidate();
			setBounds(TheRect);
		}

		NumUpdateBlocks--;
	}

	public void Resized() {
		// Get the new bounds
		Rectangle TheNewBounds = getBounds();

		// See if the bounds changed from the last time
		if (TheNewBounds != null
				&& (TheLastBounds == null
				|| TheNewBounds.equals(TheLastBounds) == false)) {
			// Potentially this is a change

			// Update all the others if we have some
			if (TheStickyList != null) {
				ListIterator TheIterator = TheStickyList.listIterator();

				while (TheIterator.hasNext()) {
					STSticky TheSticky = (STSticky) TheIterator.next();

					TheSticky.Update();
				}

				// Sticky components are updated in the order they were made sticky, so a later one
				// can depend on an earlier one's new bounds.
				invalidate();
			}

			// It really did change
			TheLastBounds = TheNewBounds;
		}
	}

	// Once this is selected the edit object can update any controls as needed
	public void GotSelected() throws Exception {
	}

	// Just reset the settings panel for another effort
	public void ResetControls() {
	}

	// Puts the list in the combo box.
	// It wipes out any existing items
	public static void SetupComboBox(JComboBox TheComboBox, Object[] Values, boolean RemoveExisting) {
		STGUIUtil.SetupComboBox(TheComboBox, Values, RemoveExisting);
	}

	/**
	 * This method is called from within the constructor to initialize the form. WARNING: Do NOT
	 * modify this code. The content of this method is always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	//GEN-BEGIN:initComponents
	private void initComponents() {

		// Absolute layout: each component keeps its own bounds, which FindComponentBounds and
		// STSticky depend on.
		setLayout(null);
	}// </editor-fold>//GEN-END:initComponents
}
