package com.ZalviVik.Item;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class STLegendPanel
		extends STSettingsPanel
	{
	
	@Override
	public void SetSettingsToUI()
			throws Exception
		{
		// Fills the scene combo with the document's scenes, marking the legend's current scene as
		// selected, then the title and the pads.
		STLegend TheItem = (STLegend) GetObject();
		STDocument TheDocument = (STDocument) TheItem.GetParent();
		STItemScene TheSceneItem = TheItem.GetItemScene();
		TheDocument.Fill(TheScene, STItemScene.class, TheSceneItem, false);
		if (TheItem.GetTitle() != null)
			{
			Title.setText(TheItem.GetTitle().GetTextFromLines());
			}
		VerticalPad.setText(Double.toString(TheItem.GetVerticalPadProportion()));
		HorizontalPad.setText(Double.toString(TheItem.GetHorizontalPadProportion()));
		}
	
	@Override
	public void GetSettingsFromUI()
			throws Exception
		{
		// Combo index 0 is the "None" entry, so document scene n appears at combo index n + 1.
		int Index = TheScene.getSelectedIndex();
		STLegend TheItem = (STLegend) GetObject();
		if (Index == 0)
			{
			TheItem.SetItemScene(null);
			}
		else
			{
			STDocument TheDocument = (STDocument) TheItem.GetParent();
			STItemScene TheItemScene = (STItemScene) TheDocument.GetContent(STItemScene.class, Index - 1, false);
			TheItem.SetItemScene(TheItemScene);
			}
		// An empty title field takes the title away; other text becomes the title's text.
		STItemText TheTitle = TheItem.GetTitle();
		if (Title.getText().equals(""))
			{
			TheTitle = null;
			}
		else if (TheTitle == null)
			{
			TheItem.SetTitleString(Title.getText());
			TheTitle = TheItem.GetTitle();
			}
		else
			{
			TheTitle.SetLinesFromText(Title.getText());
			}
		TheItem.SetTitle(TheTitle);
		TheItem.SetVerticalPadProportion(STStringUtil.ParseDouble(VerticalPad.getText(), false));
		TheItem.SetHorizontalPadProportion(STStringUtil.ParseDouble(HorizontalPad.getText(), false));
		}
	
	/** Creates new form STLegendPanel */
	public STLegendPanel()
		{
		initComponents();
		}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		Title = new JTextField();
		jLabel3 = new JLabel();
		TitleStyle = new JButton();
		jPanel2 = new JPanel();
		VerticalPad = new JTextField();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		HorizontalPad = new JTextField();
		jLabel8 = new JLabel();
		jLabel1 = new JLabel();
		TheScene = new JComboBox<>();

		add(Title);
		Title.setBounds(50, 100, 130, 20);

		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Item/Bundle");
		jLabel3.setText(bundle.getString("STLegendPanel.jLabel3.text")); // NOI18N
		add(jLabel3);
		jLabel3.setBounds(20, 100, 30, 20);

		TitleStyle.setText(bundle.getString("STLegendPanel.TitleStyle.text")); // NOI18N
		TitleStyle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				TitleStyleActionPerformed(evt);
			}
		});
		add(TitleStyle);
		TitleStyle.setBounds(200, 100, 90, 30);

		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setLayout(null);
		jPanel2.add(VerticalPad);
		VerticalPad.setBounds(90, 50, 130, 20);

		jLabel5.setText(bundle.getString("STLegendPanel.jLabel5.text")); // NOI18N
		jPanel2.add(jLabel5);
		jLabel5.setBounds(10, 10, 230, 20);

		jLabel6.setText(bundle.getString("STLegendPanel.jLabel6.text")); // NOI18N
		jPanel2.add(jLabel6);
		jLabel6.setBounds(20, 90, 70, 20);
		jPanel2.add(HorizontalPad);
		HorizontalPad.setBounds(90, 90, 130, 20);

		jLabel8.setText(bundle.getString("STLegendPanel.jLabel8.text")); // NOI18N
		jPanel2.add(jLabel8);
		jLabel8.setBounds(40, 50, 50, 20);

		add(jPanel2);
		jPanel2.setBounds(330, 90, 250, 130);

		jLabel1.setText(bundle.getString("STLegendPanel.jLabel1.text")); // NOI18N
		add(jLabel1);
		jLabel1.setBounds(30, 50, 40, 20);

		TheScene.setModel(new DefaultComboBoxModel<>(new String[] { "None" }));
		add(TheScene);
		TheScene.setBounds(80, 50, 210, 22);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Opens a style dialog on the legend's style and, after it closes, applies that style as a
	 * custom style to the title, which the legend is first given when it has none.
	 */
	private void TitleStyleActionPerformed(ActionEvent evt)// GEN-FIRST:event_TitleStyleActionPerformed
		{// GEN-HEADEREND:event_TitleStyleActionPerformed
		try
			{
			STLegend TheItem = (STLegend) GetObject();
				{
				STItemBox TheTitle = TheItem.GetTitle();
				if (TheTitle == null)
					{
					// The new title takes the title field's text, "Title" when it is empty
					if (Title.getText().equals("")) Title.setText("Title");
					TheItem.SetTitleString(Title.getText());
					TheTitle = TheItem.GetTitle();
					}
					{
					STStyle TheStyle = TheItem.GetStyle();
					if (TheStyle == null)
						{
						TheStyle = new STStyle();
						}
					// The dialog is modal, so the style is applied only after the user closes it.
					STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null, true, true);
					TheDialog.setVisible(true);
					TheTitle.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
					}
				}
			}
		catch (Exception e)
			{
			STReport.Error(e);
			}
		}// GEN-LAST:event_TitleStyleActionPerformed
		// Variables declaration - do not modify//GEN-BEGIN:variables
	private JTextField HorizontalPad;
	private JComboBox TheScene;
	private JTextField Title;
	private JButton TitleStyle;
	private JTextField VerticalPad;
	private JLabel jLabel1;
	private JLabel jLabel3;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel8;
	private JPanel jPanel2;
	// End of variables declaration//GEN-END:variables
	}
