/*
 * Provides the settings panel for an STROC process: two combo boxes choose the occurrences and
 * raster inputs, a Find button runs the process, and a chart panel draws the resulting ROC curve.
 * The constructor builds the widgets, then hosts an STItemGraphXY whose subgraph 0 is an
 * STSubgraphROC. SetSettingsToUI and GetSettingsFromUI map combo box 0 to the occurrences input
 * and combo box 1 to the raster input. Find first copies the UI into the process, then runs it,
 * shows its AUC in a label and hands the process to the subgraph so it can be drawn.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.Settings.STProcessPanel;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** Implementation of the settings panel for a STROC object **/
public class STROCPanel extends STProcessPanel
{
   /**
    * Chart item created in the constructor; FindActionPerformed casts its subgraph 0 to
    * STSubgraphROC, so that slot must keep holding one.
    */
   private STItemGraphXY ROCItem = null;

	@Override
   public void SetSettingsToUI() throws Exception 
	{
		super.SetSettingsToUI();
		// Input index 0 is the occurrences and index 1 the raster layer; GetSettingsFromUI must
		// use the same pairing.
		SetupInputComboBox(0, Occurrences);
		SetupInputComboBox(1, RasterLayer);
      MakeSticky(ROCGraphPanel, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 10);
	}
	
	@Override
   public void GetSettingsFromUI() throws Exception 
	{
		// The base settings are read before the two inputs are copied from the combo boxes.
		super.GetSettingsFromUI();
		STROC TheProcess = (STROC) GetObject();
		SetInputFromComboBox(0, Occurrences);
		SetInputFromComboBox(1, RasterLayer);
	}

   public STROCPanel() 
	{
      // initComponents has to run first, because it creates ROCGraphPanel, which the next line
      // casts to STPanelForItem even though the field is declared as a JPanel.
      initComponents(); 
      STPanelForItem ThePanel = (STPanelForItem) ROCGraphPanel; 
      // A failure while building the chart is passed to STReport.Error, not thrown, so the panel
      // is still created.
      try
      {
         ROCItem = new STItemGraphXY();  
         ROCItem.InsertSubgraph(0, new STSubgraphROC()); 
         ThePanel.SetItem(ROCItem); 
         ROCItem.RepaintViews(); 
         ThePanel.setBounds(ThePanel.GetBounds()); 
      }
      catch (Exception e) { STReport.Error(e); }
   }

   /** This method is called from within the constructor to initialize the form. */
   @SuppressWarnings("unchecked")
   private void initComponents() {
      ROCGraphPanel = new STPanelForItem();
      jLabel1 = new JLabel();
      Occurrences = new JComboBox<>();
      Button_Operand1_Browse = new JButton();
      jLabel3 = new JLabel();
      RasterLayer = new JComboBox<>();
      BrowseLayer0 = new JButton();
      Find = new JButton();
      jLabel5 = new JLabel();
      Information1 = new JLabel();

      ROCGraphPanel.setBorder(BorderFactory.createEtchedBorder());
      // With a null layout, the chart panel's children are placed only by explicit bounds.
      ROCGraphPanel.setLayout(null);
      add(ROCGraphPanel);
      ROCGraphPanel.setBounds(270, 130, 320, 210);

      // All label and button texts come from this bundle under keys prefixed "STROCPanel."; a
      // missing key makes getString throw MissingResourceException.
      java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Modeling/Bundle");
      jLabel1.setText(bundle.getString("STROCPanel.jLabel1.text")); // NOI18N
      add(jLabel1);
      jLabel1.setBounds(40, 130, 230, 20);

      Occurrences.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            OccurrencesActionPerformed(evt);
         }
      });
      add(Occurrences);
      Occurrences.setBounds(160, 20, 340, 22);

      Button_Operand1_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
      Button_Operand1_Browse.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            Button_Operand1_BrowseActionPerformed(evt);
         }
      });
      add(Button_Operand1_Browse);
      Button_Operand1_Browse.setBounds(510, 10, 40, 30);

      jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel3.setText(bundle.getString("STROCPanel.jLabel3.text")); // NOI18N
      add(jLabel3);
      jLabel3.setBounds(30, 20, 130, 20);

      add(RasterLayer);
      RasterLayer.setBounds(160, 60, 340, 22);

      BrowseLayer0.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
      add(BrowseLayer0);
      BrowseLayer0.setBounds(510, 50, 40, 30);

      Find.setText(bundle.getString("STROCPanel.Find.text")); // NOI18N
      Find.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            FindActionPerformed(evt);
         }
      });
      add(Find);
      Find.setBounds(300, 90, 73, 23);

      jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel5.setText(bundle.getString("STROCPanel.jLabel5.text")); // NOI18N
      add(jLabel5);
      jLabel5.setBounds(10, 60, 150, 20);

      Information1.setText(bundle.getString("STROCPanel.Information1.text")); // NOI18N
      Information1.setName("Information1"); // NOI18N
      add(Information1);
      Information1.setBounds(40, 160, 160, 20);
   }

   private void OccurrencesActionPerformed(java.awt.event.ActionEvent evt) {}

	private void Button_Operand1_BrowseActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			// Any exception from the file chooser is reported through STReport.Error and not
			// thrown out of the Swing event handler.
			STFileChooser.AddProcessDataComboBoxItemWithFilePath(Occurrences, null, STIO.MODE.LOAD, null, null);
		}
		catch (Exception e) 
		{ 
			STReport.Error(e);  
		}
	} 

   private void FindActionPerformed(java.awt.event.ActionEvent evt)
   {
      try
      {
         STROC TheProcess = (STROC) GetObject();
         // The settings are read before Run so the process uses the current combo box selections.
         GetSettingsFromUI();
         TheProcess.Run(false); 
			String Text = "AUC: " + TheProcess.GetAUC();
			Information1.setText(Text);
         ROCGraphPanel.repaint();   
         // The subgraph is fetched by index 0, where the constructor inserted the STSubgraphROC;
         // the null check skips drawing if that slot is empty.
         STSubgraphROC ROCGraph = (STSubgraphROC) ROCItem.GetSubgraph(0); 
         if (ROCGraph != null) 
         {
            // STSubgraphROC.Paint reads the process's proportion arrays, so the curve is drawn
            // from the run that just finished.
            ROCGraph.SetROC(TheProcess); 
            ROCItem.RepaintViews(); 
         }
      }
      catch (Exception e) { STReport.Error(e); } 
   } 

   private JButton BrowseLayer0;
   private JButton Button_Operand1_Browse;
   private JButton Find;
   private JLabel Information1;
   private JComboBox Occurrences;
   private JPanel ROCGraphPanel; 
   private JComboBox RasterLayer; 
   private JLabel jLabel1;
   private JLabel jLabel3;
   private JLabel jLabel5;
}
