/*
 * Builds the HEMI 2 settings window around an STHEMI2 process: the process adds its panels, and
 * the first one is kept as the covariates tab, made to follow the window's size whenever settings
 * go to the UI. A Settings menu opens the predictor dialog on the scene holding the occurrence
 * layer.
 */
package com.ZalviVik.HEMI2;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;

public class STHEMI2Dialog extends STSettingsDialog
	{
	/**
	 * Set from settings panel 0 in the constructor; stays null if adding the panels fails.
	 */
	private STCovariatesTab TheTab = null;

	@Override
	public void SetSettingsToUI() throws Exception
		{
		super.SetSettingsToUI();
		MakeSticky(TheTab, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 10);
		}

	public STHEMI2Dialog(java.awt.Frame parent, boolean modal, STHEMI2 NewObject)
		{
		super(parent, modal, NewObject,null,false,false,false);

		try
			{
			// The process adds its "Model" tab, the covariates tab that SetSettingsToUI sizes.
			NewObject.AddSettingsPanels(this);
			TheTab = (STCovariatesTab)GetSettingsPanel(0);
			}
		catch(Exception e)
			{
			STReport.Error(e);
			}

		setTitle("HEMI 2");

		javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();
		setJMenuBar(menuBar);

		javax.swing.JMenu SettingsMenu = new javax.swing.JMenu();
		SettingsMenu.setText("Settings");
		menuBar.add(SettingsMenu);

		javax.swing.JMenuItem Predictors = new javax.swing.JMenuItem();
		Predictors.setText("Predictors...");
		SettingsMenu.add(Predictors);
		Predictors.addActionListener(new java.awt.event.ActionListener()
			{
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{
				try
					{
					STHEMI2 TheHEMI2 = (STHEMI2)GetObject();

					STPredictorDialog TheDialog = new STPredictorDialog(null, true, TheHEMI2);

					STLayer TheLayer = TheHEMI2.GetOccurrences();
					STScene TheScene = (STScene)TheLayer.GetParent();
					// The predictor dialog takes its inputs from the scene holding the occurrence
					// layer and is pointed back at this dialog.
					TheDialog.SetInputHost(0, TheScene);
					TheDialog.SetDialog(STHEMI2Dialog.this);
					TheDialog.setVisible(true);
					}
				catch(Exception e)
					{
					STReport.Error(e);
					}
				}
			});

		UpdateBounds();
		}
	}
