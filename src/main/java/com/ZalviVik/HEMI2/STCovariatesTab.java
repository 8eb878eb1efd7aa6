/*
 * Builds the model tab of the HEMI 2 window: a scrolling predictors panel on the left and, on the
 * right, the habitat map above a results panel and an ROC graph. The toolbar handlers call into
 * the STHEMI2 object from GetObject to fit, build a map, run Monte Carlo, export, import or show
 * help. The map handler copies the raster, parameter count, AIC, log likelihood and AUC from the
 * process into the map item and labels. SetSettingsToUI registers the tab as a listener on the
 * process and Deallocate removes it, so the MapChanged callback can refresh the ROC graph in
 * between.
 */
package com.ZalviVik.HEMI2;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STPopupMenu;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Item.STItemRaster;
import com.ZalviVik.Modeling.STAICC;
import com.ZalviVik.Modeling.STROC;
import com.ZalviVik.Modeling.STSubgraphROC;
import com.ZalviVik.MonteCarlo.STMonteCarloDialog;
import com.ZalviVik.MonteCarlo.STMonteCarloHEMI;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Dimension;

public class STCovariatesTab extends STSettingsPanel implements STHEMI2.STHEMIListener
	{
	/**
	 * Re-entry counter for the settings methods: they only act while it is 0, raise it to 1 around
	 * their work and drop it back, so a nested call made while the UI refreshes does nothing.
	 */
	private int NumBlocks = 0;
	/**
	 * Raster item shown in ModelPanel; the map handler sets its raster and the Send To Scene entry
	 * clones that raster.
	 */
	private STItemRaster ModelRasterItem;
	/**
	 * XY graph shown in OverallROCPanel; its subgraph 0 is the STSubgraphROC that MapChanged
	 * updates.
	 */
	private STItemGraphXY ROCItem;
	private javax.swing.JLabel AICValue;
	private javax.swing.JLabel AUCValue;
	private javax.swing.JPanel CovariatesPanel;
	private javax.swing.JScrollPane CovariatesScrollPane;
	private javax.swing.JButton ExportButton;
	private javax.swing.JButton FitButton;
	private javax.swing.JSplitPane Habitat_Uncertainty_Split_Panel;
	private javax.swing.JButton HelpButton;
	private javax.swing.JButton ImportButton;
	private javax.swing.JLabel LogLikelihoodLabel;
	private javax.swing.JButton MapButton;
	private javax.swing.JPanel ModelPanel;
	private javax.swing.JPanel ModelResultsPanel;
	private javax.swing.JButton MonteCarloButton;
	private javax.swing.JLabel NumParametersLabel;
	private javax.swing.JPanel OverallROCPanel;
	private javax.swing.JSplitPane Settings_Output_SplitPanel;
	private javax.swing.JButton UpdateButton1;
	private javax.swing.JPanel UpdatePanel;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JSplitPane jSplitPane1;

	/**
	 * Popup entry that adds the current habitat map to the scene holding the occurrence layer, as
	 * a new raster layer. It is an inner class so it can reach ModelRasterItem and GetObject of
	 * the enclosing tab.
	 */
	public class STMenuItemSendToScene extends javax.swing.JMenuItem
		{
		public STMenuItemSendToScene()
			{
			setText("Send To Scene");
			addActionListener(new STActionListener()
					{
					@Override
					public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception
						{
						STHEMI2 TheProcess = (STHEMI2)GetObject();
						STLayerPoint TheOccurrences = TheProcess.GetOccurrences();
						// The scene is reached through the occurrence layer's parent, so the cast
						// needs the occurrences to sit directly in an STScene.
						STScene TheScene = (STScene)TheOccurrences.GetParent();
						STRaster TheRaster = ModelRasterItem.GetRaster();
						STLayerRaster TheLayer = new STLayerRaster();
						TheLayer.SetName("Habitat Map");
						// The layer gets a clone rather than the raster held by ModelRasterItem,
						// so the item and the scene layer do not share one raster object.
						TheLayer.SetRaster((STRaster)TheRaster.clone());
						TheScene.InsertContentAtStart(TheLayer);
						}
					});
			}
		}


	/**
	 * The raster item type the constructor places in ModelPanel; it adds a right-click popup to an
	 * ordinary raster item.
	 */
	private class STItemHabitatMap extends STItemRaster
		{
		STItemHabitatMap() throws Exception
			{
			super();
			}

		//Check if the map has been right-clicked and if so, offer to send it to the scene
		@Override
		public boolean MousePressed(STView TheView, java.awt.event.MouseEvent TheEvent) throws Exception
			{
			boolean Used = false;
			// BUTTON3 is the right mouse button in AWT; for any other button the method returns
			// false.
			if(!Used && TheEvent.getButton() == java.awt.event.MouseEvent.BUTTON3)
				{
				STPopupMenu ThePopupMenu = new STPopupMenu();
				ThePopupMenu.add(new STMenuItemSendToScene());
				// The popup appears at the click point, in the coordinates of the view's panel.
				ThePopupMenu.show((java.awt.Component)TheView.GetPanelView(), TheEvent.getX(), TheEvent.getY());
				Used = true;
				}
			return(Used);
			}
		}


	/**
	 * The predictors panel has a null layout, so its preferred size of 330 by 500 is what tells
	 * the enclosing scroll pane how much there is to scroll.
	 */
	private void SetupOptions()
		{
		CovariatesPanel.setBounds(0, 0, 330, 500);
		CovariatesPanel.setPreferredSize(new Dimension(330, 500));
		invalidate();
		repaint();
		}

	private void GetOptions()
		{
		}

	/**
	 * Selecting this tab is passed on to the predictors panel.
	 */
	@Override
	public void GotSelected() throws Exception
		{
		((STPredictorsPanel)CovariatesPanel).GotSelected();
		}

	@Override
	public void SetSettingsToUI() throws Exception
		{
		// Runs before and outside the re-entry guard, so it is applied even on a nested call.
		MakeSticky(Settings_Output_SplitPanel, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 10);

		//Prevent us from entering this block twice as a result of refreshing changes
		if(NumBlocks == 0)
			{
			NumBlocks++;
			SetupOptions();

			//Register for when things change to be notified of events we need to respond to
			STHEMI2 TheProcess = (STHEMI2)GetObject();
			// Registering makes MapChanged reach this tab; Deallocate removes the registration
			// when the tab is torn down.
			TheProcess.AddListener(this);
			NumBlocks--;
			}
		}

	@Override
	public void Deallocate() throws Exception
		{
		// A closed window's tab no longer hears of the model's changes
		((STHEMI2)GetObject()).RemoveListener(this);
		// The listener is removed before the superclass releases the tab.
		super.Deallocate();
		}

	@Override
	public void GetSettingsFromUI() throws Exception
		{
		if(NumBlocks == 0)
			{
			NumBlocks++;
			GetOptions();
			NumBlocks--;
			}
		}

	@Override
	public void MapChanged() throws Exception
		{
		// Gets a fresh ROC from the process, with null for both arguments, hands it to subgraph 0
		// and repaints; if GetSubgraph(0) yields null, nothing is updated or repainted.
		STHEMI2 TheProcess = (STHEMI2)GetObject();
		STROC TheROC = TheProcess.GetROC(null, null);
		STSubgraphROC ROCGraph = (STSubgraphROC)ROCItem.GetSubgraph(0);
		if(ROCGraph != null)
			{
			ROCGraph.SetROC(TheROC);
			ROCItem.RepaintViews();
			}
		}

	public STCovariatesTab()
		{
		// Must run first: it creates ModelPanel and OverallROCPanel as STPanelForItem, which the
		// casts below depend on.
		initComponents();

		//Customize the display of the panel
		try
			{
			STPanelForItem TheModelPanel = (STPanelForItem)ModelPanel;
			ModelRasterItem = new STItemHabitatMap();
			ModelRasterItem.SetType(STItemRaster.TYPE.MATCH_WIDTH);
			TheModelPanel.SetItem(ModelRasterItem);

			STPanelForItem TheOverallROCPanel = (STPanelForItem)OverallROCPanel;
			ROCItem = new STItemGraphXY();
			// MapChanged looks this subgraph up by index, so it has to stay at index 0.
			ROCItem.InsertSubgraph(0, new STSubgraphROC());

			TheOverallROCPanel.SetItem(ROCItem);
			ROCItem.RepaintViews();
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		}

	/**
	 * Passes through to the predictors panel; the update button does the same.
	 */
	public void Setup2() throws Exception
		{
		((STPredictorsPanel)CovariatesPanel).Setup2();
		}

	/**
	 * Lays out a toolbar strip of icon buttons 40 pixels apart, with a 20 pixel gap before export,
	 * then a horizontal split: predictors scroll pane on the left, and on the right a vertical
	 * split of the map over a further split of the result labels and the ROC panel.
	 */
	private void initComponents()
		{

		UpdatePanel = new javax.swing.JPanel();
		UpdateButton1 = new javax.swing.JButton();
		FitButton = new javax.swing.JButton();
		MapButton = new javax.swing.JButton();
		MonteCarloButton = new javax.swing.JButton();
		ExportButton = new javax.swing.JButton();
		ImportButton = new javax.swing.JButton();
		HelpButton = new javax.swing.JButton();
		Settings_Output_SplitPanel = new javax.swing.JSplitPane();
		CovariatesScrollPane = new javax.swing.JScrollPane();
		// Created as STPredictorsPanel but held in a JPanel field, so the methods that need the
		// subclass cast it back.
		CovariatesPanel = new STPredictorsPanel();
		Habitat_Uncertainty_Split_Panel = new javax.swing.JSplitPane();
		// These three are STPanelForItem so the constructor can attach items to them.
		ModelPanel = new STPanelForItem();
		jSplitPane1 = new javax.swing.JSplitPane();
		ModelResultsPanel = new STPanelForItem();
		jLabel1 = new javax.swing.JLabel();
		AUCValue = new javax.swing.JLabel();
		jLabel5 = new javax.swing.JLabel();
		LogLikelihoodLabel = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		NumParametersLabel = new javax.swing.JLabel();
		jLabel4 = new javax.swing.JLabel();
		AICValue = new javax.swing.JLabel();
		OverallROCPanel = new STPanelForItem();

		UpdatePanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		// With a null layout, each child is placed by the setBounds call that follows its add.
		UpdatePanel.setLayout(null);

		UpdateButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/HEMI2/resources/DataIcon.png")));
		UpdateButton1.setToolTipText("Update the models based on changes to the data.");
		UpdateButton1.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				UpdateButton1ActionPerformed(evt);
				}
			});
		UpdatePanel.add(UpdateButton1);
		UpdateButton1.setBounds(10, 10, 40, 40);

		FitButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/HEMI2/resources/OptomizeIcon.png")));
		FitButton.setToolTipText("Fit the model to the occurances based on the predictors.");
		FitButton.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				FitButtonActionPerformed(evt);
				}
			});
		UpdatePanel.add(FitButton);
		FitButton.setBounds(50, 10, 40, 40);

		MapButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/HEMI2/resources/MapIcon.png")));
		MapButton.setToolTipText("Create a new habitat map");
		MapButton.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				MapButtonActionPerformed(evt);
				}
			});
		UpdatePanel.add(MapButton);
		MapButton.setBounds(90, 10, 40, 40);

		MonteCarloButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/HEMI2/resources/MonteCarloIcon.png")));
		MonteCarloButton.setToolTipText("Run a Monte Carlo series for noise injection, sensitivity testing, and validation.");
		MonteCarloButton.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				MonteCarloButtonActionPerformed(evt);
				}
			});
		UpdatePanel.add(MonteCarloButton);
		MonteCarloButton.setBounds(130, 10, 40, 40);

		ExportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/HEMI2/resources/ExportIcon.png")));
		ExportButton.setToolTipText("Save the current model to a file.");
		ExportButton.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				ExportButtonActionPerformed(evt);
				}
			});
		UpdatePanel.add(ExportButton);
		ExportButton.setBounds(190, 10, 40, 40);

		ImportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/HEMI2/resources/ImportIcon.png")));
		ImportButton.setToolTipText("Load an existing model from a file.");
		ImportButton.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				ImportButtonActionPerformed(evt);
				}
			});
		UpdatePanel.add(ImportButton);
		ImportButton.setBounds(230, 10, 40, 40);

		HelpButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
		HelpButton.setText("?");
		HelpButton.setToolTipText("Open help for HEMI2");
		HelpButton.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				HelpButtonActionPerformed(evt);
				}
			});
		UpdatePanel.add(HelpButton);
		HelpButton.setBounds(270, 10, 39, 40);

		add(UpdatePanel);
		UpdatePanel.setBounds(50, 10, 1050, 60);

		// Divider locations are in pixels from the left or top edge.
		Settings_Output_SplitPanel.setDividerLocation(400);

		CovariatesPanel.setLayout(null);
		CovariatesScrollPane.setViewportView(CovariatesPanel);

		Settings_Output_SplitPanel.setLeftComponent(CovariatesScrollPane);

		Habitat_Uncertainty_Split_Panel.setDividerLocation(400);
		Habitat_Uncertainty_Split_Panel.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		ModelPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		Habitat_Uncertainty_Split_Panel.setTopComponent(ModelPanel);

		jSplitPane1.setDividerLocation(300);
		ModelResultsPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		ModelResultsPanel.setLayout(null);

		jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel1.setText("AUC: ");
		ModelResultsPanel.add(jLabel1);
		jLabel1.setBounds(80, 10, 60, 20);
		ModelResultsPanel.add(AUCValue);
		AUCValue.setBounds(140, 10, 80, 20);

		jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel5.setText("- Log Likelihood: ");
		ModelResultsPanel.add(jLabel5);
		jLabel5.setBounds(50, 30, 90, 20);
		ModelResultsPanel.add(LogLikelihoodLabel);
		LogLikelihoodLabel.setBounds(140, 30, 130, 20);

		jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel2.setText("Number of Parameters: ");
		ModelResultsPanel.add(jLabel2);
		jLabel2.setBounds(10, 50, 130, 20);
		ModelResultsPanel.add(NumParametersLabel);
		NumParametersLabel.setBounds(140, 50, 110, 20);

		jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel4.setText("AIC: ");
		ModelResultsPanel.add(jLabel4);
		jLabel4.setBounds(80, 70, 60, 20);
		ModelResultsPanel.add(AICValue);
		AICValue.setBounds(140, 70, 70, 20);

		jSplitPane1.setLeftComponent(ModelResultsPanel);
		jSplitPane1.setRightComponent(OverallROCPanel);

		Habitat_Uncertainty_Split_Panel.setRightComponent(jSplitPane1);

		Settings_Output_SplitPanel.setRightComponent(Habitat_Uncertainty_Split_Panel);

		add(Settings_Output_SplitPanel);
		// Sits below the toolbar strip, which spans y 10 to 70.
		Settings_Output_SplitPanel.setBounds(20, 80, 1060, 600);
		}//GEN-END:initComponents

	private void UpdateButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_UpdateButton1ActionPerformed
		{
		((STPredictorsPanel)CovariatesPanel).Setup2();
		}//GEN-LAST:event_UpdateButton1ActionPerformed

	/**
	 * SetTask comes first so Run carries out the model fit rather than an earlier task.
	 */
	private void FitButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FitButtonActionPerformed
		{
		try
			{
			STHEMI2 TheProcess = (STHEMI2)GetObject();
			TheProcess.SetTask(STHEMI2.PROCESS_TASK.FIT_MODEL);
			TheProcess.Run(true);
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		}//GEN-LAST:event_FitButtonActionPerformed

	private void MapButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_MapButtonActionPerformed
		{
		try
			{
			STHEMI2 TheProcess = (STHEMI2)GetObject();
			// ModelPanel's current width is passed to GetMap; before the panel is laid out, Swing
			// reports a width of 0.
			STRaster TheRaster = TheProcess.GetMap(ModelPanel.getWidth());
			ModelRasterItem.SetRaster(TheRaster);

			STPanelForItem ThePanelForItem = (STPanelForItem)ModelPanel;
			STView TheView = ThePanelForItem.GetView();
			// Zooms the view so the new raster's bounds are shown.
			TheView.ZoomToBounds(TheRaster.GetBounds());

			ModelPanel.invalidate();
			ModelPanel.repaint();

			// The statistics are read after the map is shown, so if one of these calls throws, the
			// new map stays up while the labels keep their old values.
			int NumParameters = TheProcess.GetNumParameters();
			STAICC TheAICC = TheProcess.GetAICC(null, null);
			double AIC = TheAICC.GetAIC();
			double LogLikelihood = TheAICC.GetLogLikelihood();

			NumParametersLabel.setText(Integer.toString(NumParameters));

			String Text = STStringUtil.FormatDouble(AIC, 5);
			AICValue.setText(Text);

			//Negative log likelihood is what is really displayed
			Text = STStringUtil.FormatDouble(-LogLikelihood, 5);
			LogLikelihoodLabel.setText(Text);

			//AUC Value
			STROC TheROC = TheProcess.GetROC(null, null);
			double AUC = TheROC.GetAUC();
			AUCValue.setText(STStringUtil.FormatDouble(AUC, 5));
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		}//GEN-LAST:event_MapButtonActionPerformed

	private void MonteCarloButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_MonteCarloButtonActionPerformed
		{
		STHEMI2 TheProcess = (STHEMI2)GetObject();
		try
			{
			//Get the MonteCarlo object (if already existing, will keep all its settings)
			STMonteCarloHEMI TheMonteCarlo = TheProcess.GetMonteCarlo();
			// The new object is linked both ways, to the process and stored on it, so later clicks
			// get it back from GetMonteCarlo.
			if(TheMonteCarlo == null)
				{
				TheMonteCarlo = new STMonteCarloHEMI();
				TheMonteCarlo.SetHEMI2(TheProcess);
				TheProcess.SetMonteCarlo(TheMonteCarlo);
				}
			//Open MonteCarlo dialog
			STMonteCarloDialog TheDialog = new STMonteCarloDialog(null, true, TheMonteCarlo);
			TheDialog.setVisible(true);
			// Pressing OK only triggers a repaint of this tab; any other close leaves it as it
			// was.
			if(TheDialog.GetOKPressed())
				{
				repaint();
				}
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		}//GEN-LAST:event_MonteCarloButtonActionPerformed

	private void ExportButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ExportButtonActionPerformed
		{
		try
			{
			STHEMI2 TheProcess = (STHEMI2)GetObject();
			TheProcess.ExportModels();
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		}//GEN-LAST:event_ExportButtonActionPerformed

	private void ImportButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ImportButtonActionPerformed
		{
		try
			{
			STHEMI2 TheProcess = (STHEMI2)GetObject();
			TheProcess.ImportModels();
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}
		}//GEN-LAST:event_ImportButtonActionPerformed

	private void HelpButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_HelpButtonActionPerformed
		{
		// Opens the STHEMI2 help page, passing the process object along.
		STApp.DisplayHelp(GetObject(), "SettingsDialogHelp/STHEMI2.html");
		}//GEN-LAST:event_HelpButtonActionPerformed

	}
