/*
 * Labelled control for choosing a style setting from a combo box filled by
 * STStyle.SetStyleToComboBox, with an edit button for a custom style. Index 1 of the combo holds
 * either a placeholder string or an STStyle named Custom Style. Pressing edit turns a placeholder
 * into a style copied from the current choice, selects that entry and opens its settings dialog.
 * GetStyleSetting reads the chosen style and its using mode back from the combo box and stores
 * them in the setting given to the constructor, creating a setting when none was given.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleSetting;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;

public class STStyleSettingControl extends STControl
{
	private JButton							PanelLabels_Edit = null;
	private JComboBox						StyleComboBox = null;
	private STStyleSetting			TheStyleSetting = null;
	private STStyles.TYPE				StyleType = null;

	public class StyleSettingsButtonActionListener implements ActionListener
	{
		JComboBox		StyleComboBox = null;

		public StyleSettingsButtonActionListener(JComboBox New)
		{
			StyleComboBox = New;
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			try
			{
				Object ItemOne = null;
				STStyle TheStyle = null;

				// A string at index 1 means no custom style exists yet; create one from the current selection
				ItemOne = StyleComboBox.getItemAt(1);
				if ( ItemOne instanceof java.lang.String )
				{
					STStyle		NewStyle = new STStyle();
					// Index 0 copies the global default style, and an index above 1 copies the
					// selected style, whose item must then be an STStyle for the cast. Selecting
					// the placeholder at index 1 keeps a fresh STStyle.
					if ( StyleComboBox.getSelectedIndex() == 0 )
					{
						NewStyle = (STStyle)STStyle.GetGlobalDefaultStyle().clone();
					}
					else if ( StyleComboBox.getSelectedIndex() > 1 )
					{
						STStyle AssociatedStyle = (STStyle)StyleComboBox.getSelectedItem();
						NewStyle = (STStyle)AssociatedStyle.clone();
					}

					NewStyle.SetName("Custom Style");
					// Removing and reinserting keeps the custom style at index 1, so later presses
					// find an STStyle there and reuse it.
					StyleComboBox.removeItemAt(1);
					StyleComboBox.insertItemAt(NewStyle,1);
					ItemOne = NewStyle;
				}

				TheStyle = (STStyle)ItemOne;
				// The custom entry is selected before the dialog opens, so the combo box points at
				// the style being edited.
				StyleComboBox.setSelectedIndex(1);
				STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null,true,true);
				TheDialog.setTitle("Label Settings");
				TheDialog.setVisible(true);
				// The combo box is redrawn after the dialog call so its entry is painted again.
				StyleComboBox.repaint();
			}
			catch(Exception e) { STReport.Error(e); }
		}
	}
	/**
	 * Opens the settings dialog for one fixed style under a given title, without touching any
	 * combo box.
	 */
	public class StyleButtonActionListener extends STActionListener
	{
		STStyle		TheStyle = null;
		String		DialogTitle = "Style Settings";

		public StyleButtonActionListener(STStyle New,String NewDialogTitle)
		{
			TheStyle = New;
			DialogTitle = NewDialogTitle;
		}

		@Override
		public void ActionPerformed(ActionEvent evt) throws Exception
		{
			STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null,true,true);
			TheDialog.setTitle(DialogTitle);
			TheDialog.setVisible(true);
		}
	}
	@Override
	public int GetMinUnitWidth()
	{
		return 100;
	}
	@Override
	public void SetUnitBounds(int X, int W)
	{
		if ( PanelLabels_Edit != null )
		{
			Rectangle TheBounds = PanelLabels_Edit.getBounds();
			PanelLabels_Edit.setBounds(X,TheBounds.y,TheBounds.width,TheBounds.height);
		}
	}
	@Override
	public int GetHeight()
	{
		return 40;
	}
	public STStyleSettingControl(String TheLabel,STStyles.TYPE NewStyleType,STStyleSetting NewSettings)
																																																	throws Exception
	{
		AddLabel(TheLabel);

		StyleType = NewStyleType;

		StyleComboBox = STGUIUtil.NewComboBox(0,4,0,30,null,-1);
		AddControl(StyleComboBox);
		TheStyleSetting = NewSettings;
		// The combo box is filled for StyleType with the given setting's current choice, so the
		// setting must be stored before this call.
		STStyle.SetStyleToComboBox(StyleType,StyleComboBox,TheStyleSetting);
		StyleComboBox.setName("StyleComboBox");

		PanelLabels_Edit = new JButton();
		URL imgURL = STApp.class.getResource("resources/Edit.png");
		ImageIcon TheIcon = new ImageIcon(imgURL, "hi" );
		PanelLabels_Edit.setIcon(TheIcon);
		PanelLabels_Edit.setName("PanelLabels_Edit");
		PanelLabels_Edit.addActionListener(new StyleSettingsButtonActionListener(StyleComboBox));
		PanelLabels_Edit.setBounds(470,4,40,30);

		add(PanelLabels_Edit);
	}
	public STStyleSetting GetStyleSetting() throws Exception
	{
		STStyle TheStyle = STStyle.GetStyleFromComboBox(StyleType,StyleComboBox,null);
		STStyle.USING_STYLE GetUsing = STStyle.GetStyleUsingFromComboBox(StyleType,StyleComboBox);

		// When no setting was given, one is created on the first call and reused afterwards, so
		// every call returns the same object.
		if ( TheStyleSetting == null )
		{
			TheStyleSetting = new STStyleSetting();
		}
		// The style and using mode are overwritten on each call from the combo box's current
		// state.
		TheStyleSetting.SetStyle(GetUsing,TheStyle);
		return TheStyleSetting;
	}
	private void initComponents()
	{
	}
}
