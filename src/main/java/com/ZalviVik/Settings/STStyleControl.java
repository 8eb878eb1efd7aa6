/*
 * Labelled control that shows a live preview of an STStyle and has an edit button that opens the
 * style's settings dialog under a given title. The preview panel draws the word Example centred
 * when the style has a font, and otherwise draws a sample rectangle. It paints through an STView
 * whose reference extent is the panel's pixel size divided by 100. GetStyle returns the style
 * object passed to the constructor.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class STStyleControl extends STControl
{
	private JButton				PanelLabels_Edit = null;
	private STStyle				TheStyle = null;
	private ExamplePanel	TheExamplePanel = null;
	private	String				TheDialogTitle = "Style Settings";

	class ExamplePanel extends JPanel
	{
		STView TheView = null;

		public ExamplePanel()
		{
		}
		@Override
    public void paint(Graphics TheGraphics)
    {
      try
      {
      	// Reference units are a hundredth of the panel's pixels, with height negated; for example,
      	// a 200x40 panel gives an extent 2 wide and -0.4 high.
      	double RefWidth = (double)getWidth()/100.;
      	double RefHeight = -(double)getHeight()/100.;

				// The view is built on the first paint only, so its pixel size and extent keep the
				// panel size from that moment.
				if ( TheView == null )
				{
					TheView = new STView();
					TheView.SetDimensionInPixels(getWidth(),getHeight());
					TheView.SetExtent(new STBounds(0,0,RefWidth,RefHeight));
				}

				String	Text = "Example";

				TheGraphics.clearRect(0,0,getWidth(),getHeight());

				// Style and graphics are set again on every paint, so the preview follows the
				// current style and graphics context.
				TheView.SetStyle(TheStyle);
        TheView.SetGraphics((Graphics2D)TheGraphics);

        if ( TheStyle.GetHasFont() )
        	TheView.PaintLabelWithRefCenter(RefWidth/2,RefHeight/2,Text,0);
        else
        	TheView.PaintRefBounds(new STBounds(-0.6,0.15,1.2,-0.3));
      }
      catch(Exception e)
      {
      	STReport.Error(e);
      }
    }
	}
	@Override
	public int GetMinUnitWidth()
	{
		return 100;
	}
	@Override
	public int GetHeight()
	{
		return 60;
	}
	/**
	 * Only the edit button is repositioned, moved to X while keeping its y, width and height.
	 */
	@Override
	public void SetUnitBounds(int X, int W)
	{
		if ( PanelLabels_Edit != null )
		{
			Rectangle TheBounds = PanelLabels_Edit.getBounds();
			PanelLabels_Edit.setBounds(X,TheBounds.y,TheBounds.width,TheBounds.height);
		}
	}
	public STStyleControl(String TheLabel,STStyle NewStyle,String NewDialogTitle) throws Exception
	{
		AddLabel(TheLabel);

  	TheExamplePanel = new ExamplePanel();
  	TheExamplePanel.setBounds(0,10,0,40);
  	AddControl(TheExamplePanel);

    TheStyle = NewStyle;
    TheDialogTitle = NewDialogTitle;

		PanelLabels_Edit = new JButton();
		// The edit icon is loaded as a resource relative to the STApp class.
		URL imgURL = STApp.class.getResource("resources/Edit.png");
		ImageIcon TheIcon = new ImageIcon(imgURL, "hi" );
		PanelLabels_Edit.setIcon(TheIcon);
		PanelLabels_Edit.setName("PanelLabels_Edit");
		PanelLabels_Edit.addActionListener(new STActionListener()
		{
			@Override
			public void ActionPerformed(ActionEvent evt) throws Exception
			{
				// The dialog is built from TheStyle as it stands when the button is pressed and
				// shown under the title given to the constructor.
				STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null,true,true);
				TheDialog.setTitle(TheDialogTitle);
				TheDialog.setVisible(true);
			}
		});
		PanelLabels_Edit.setBounds(470,10,40,30);

		add(PanelLabels_Edit);
	}
	public STStyle GetStyle() throws Exception
	{
		return TheStyle;
	}
}
