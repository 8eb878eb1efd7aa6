/*
 * A Swing dialog that lets the user pick one entry from the GCS or PCS EPSG definition tables and
 * returns its numeric code. GCSFlag decides which table SetupList reads. The radio buttons, the
 * search and reset buttons, and SetGCSOnly or SetPCSOnly each change the flag or the filter and
 * then rebuild the list. Entries are shown as "code: name" strings, and OKPressed parses the code
 * back out of the selected entry, so the list format and the parser must match. Callers read the
 * result through GetEPSGCode.
 */
package com.ZalviVik.EPSG;

import com.ZalviVik.Base.STBaseDialog;

public class STEPSGLookupDialog extends STBaseDialog
{
   /**
    * Selects which table SetupList lists; the initial true matches the GCS radio button that the
    * constructor selects.
    */
   boolean GCSFlag = true;
   /**
    * Stays 0 until OK is pressed, and OKPressed sets it to -1 when no entry is selected.
    */
   int EPSGCode = 0;

   /**
    * The code is the text before the first colon of the selected entry, so "1234: Some name" gives
    * 1234. Every entry SetupList builds contains ": ", so the colon is always found.
    */
   @Override
   public void OKPressed() throws Exception
   {
      super.OKPressed();

      EPSGCode = -1;

      String TheText = (String) EPSGList.getSelectedValue();
      if (TheText != null)
      {
         int Index = TheText.indexOf(":");
         String EPSGString = TheText.substring(0, Index);
         EPSGCode = Integer.parseInt(EPSGString);
      }
   }

   /**
    * Rebuilds the list from the current table. It keeps the entries whose lowercase "code: name"
    * text contains the lowercase search text, so matching ignores case and can also match on the
    * code digits.
    */
   private void SetupList()
   {
      String[] ChildNames = null;
      String Filter = SearchTextField.getText();
      Filter = Filter.toLowerCase();
      EPSGList.removeAll();

      int NumAfterFilter = 0;
      if (GCSFlag)
      {
         int NumElements = STEPSG_GCS_Defs.GetNumElements();
         ChildNames = new String[NumElements];
         for (int i = 0; i < NumElements; i++)
         {
            STEPSG_GCS TheGCS = STEPSG_GCS_Defs.GetElementFromIndex(i);
            String Temp = TheGCS.GetEPSGCode() + ": " + TheGCS.GetName();
            String SmallCase = Temp.toLowerCase();
            // An empty search keeps every entry.
            if (Filter.equals("") || SmallCase.contains(Filter))
            {
               ChildNames[NumAfterFilter++] = Temp;
            }
         }
      }
      else
      {
         int NumElements = STEPSG_PCS_Defs.GetNumElements();
         ChildNames = new String[NumElements];
         for (int i = 0; i < NumElements; i++)
         {
            STEPSG_PCS ThePCS = STEPSG_PCS_Defs.GetElementFromIndex(i);
            String Temp = ThePCS.GetEPSGCode() + ": " + ThePCS.GetName();
            String SmallCase = Temp.toLowerCase();
            if (Filter.equals("") || SmallCase.contains(Filter))
            {
               ChildNames[NumAfterFilter++] = Temp;
            }
         }
      }

      // ChildNames was sized for the whole table and filled from the front, so only its first
      // NumAfterFilter slots are copied. Otherwise the list would show null rows for the unmatched
      // entries.
      String[] Temp = new String[NumAfterFilter];
      for (int i = 0; i < NumAfterFilter; i++)
      {
         Temp[i] = ChildNames[i];
      }
      EPSGList.setListData(Temp);
   }

   @Override
   public void SetSettingsToUI() throws Exception
   {
      MakeSticky(EPSGScrollPane, STICKY.SIZE, STICKY.SIZE, 10, 50);
   }

   /**
    * initComponents must run first, because the OK/Cancel setup and SetupList use the components
    * it creates. The GCS button is then selected to match the initial GCSFlag.
    */
   public STEPSGLookupDialog(java.awt.Frame parent, boolean modal)
   {
      super(parent, modal, null);

      initComponents();

      AddOKCancelButtons(true, true, false);
      UpdateBounds();
      GCS.setSelected(true);
      SetupList();
   }

   /**
    * Changes only the flag; neither the radio buttons nor the list follow it until something calls
    * SetupList.
    */
   public void SetGCSFlag(boolean New)
   {
      GCSFlag = New;
   }

   public boolean GetGCSFlag()
   {
      return GCSFlag;
   }

   public int GetEPSGCode()
   {
      return EPSGCode;
   }

   /**
    * Hides both radio buttons so the user cannot switch tables, then rebuilds the list from the
    * GCS table.
    */
   public void SetGCSOnly()
   {
      GCSFlag = true;
      GCS.setVisible(false);
      PCS.setVisible(false);
      SetupList();
   }

   /**
    * Works the same as SetGCSOnly but locks the dialog to the PCS table.
    */
   public void SetPCSOnly()
   {
      GCSFlag = false;
      GCS.setVisible(false);
      PCS.setVisible(false);
      SetupList();
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents()
   {

      EPSGScrollPane = new javax.swing.JScrollPane();
      EPSGList = new javax.swing.JList();
      GCS = new javax.swing.JRadioButton();
      PCS = new javax.swing.JRadioButton();
      jLabel1 = new javax.swing.JLabel();
      SearchTextField = new javax.swing.JTextField();
      ResetButton = new javax.swing.JButton();
      SearchButton = new javax.swing.JButton();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/EPSG/Bundle"); // NOI18N
      setTitle(bundle.getString("STEPSGLookupDialog.title")); // NOI18N
      // With no layout manager, each component is placed only by the setBounds call that follows
      // its add.
      getContentPane().setLayout(null);

      // Single selection means getSelectedValue in OKPressed refers to exactly one chosen entry.
      EPSGList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
      EPSGScrollPane.setViewportView(EPSGList);

      getContentPane().add(EPSGScrollPane);
      EPSGScrollPane.setBounds(10, 70, 490, 360);

      GCS.setText(bundle.getString("STEPSGLookupDialog.GCS.text")); // NOI18N
      GCS.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            GCSActionPerformed(evt);
         }
      });
      getContentPane().add(GCS);
      GCS.setBounds(20, 0, 220, 23);

      PCS.setText(bundle.getString("STEPSGLookupDialog.PCS.text")); // NOI18N
      PCS.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            PCSActionPerformed(evt);
         }
      });
      getContentPane().add(PCS);
      PCS.setBounds(250, 0, 230, 23);

      jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
      jLabel1.setText(bundle.getString("STEPSGLookupDialog.jLabel1.text")); // NOI18N
      jLabel1.setName("jLabel1"); // NOI18N
      getContentPane().add(jLabel1);
      jLabel1.setBounds(20, 30, 100, 20);

      SearchTextField.setText(bundle.getString("STEPSGLookupDialog.SearchTextField.text")); // NOI18N
      SearchTextField.setName("SearchTextField"); // NOI18N
      getContentPane().add(SearchTextField);
      SearchTextField.setBounds(130, 30, 170, 20);

      ResetButton.setText(bundle.getString("STEPSGLookupDialog.ResetButton.text")); // NOI18N
      ResetButton.setName("ResetButton"); // NOI18N
      ResetButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            ResetButtonActionPerformed(evt);
         }
      });
      getContentPane().add(ResetButton);
      ResetButton.setBounds(390, 30, 75, 23);

      SearchButton.setText(bundle.getString("STEPSGLookupDialog.SearchButton.text")); // NOI18N
      SearchButton.setName("SearchButton"); // NOI18N
      SearchButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            SearchButtonActionPerformed(evt);
         }
      });
      getContentPane().add(SearchButton);
      SearchButton.setBounds(310, 30, 67, 23);

      pack();
   }// </editor-fold>//GEN-END:initComponents

   /**
    * The two radio buttons are not in a button group, so each handler clears the other button
    * itself before switching tables.
    */
   private void GCSActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_GCSActionPerformed
   {//GEN-HEADEREND:event_GCSActionPerformed
      GCSFlag = true;
      PCS.setSelected(false);
      SetupList();
   }//GEN-LAST:event_GCSActionPerformed

   private void PCSActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_PCSActionPerformed
   {//GEN-HEADEREND:event_PCSActionPerformed
      GCSFlag = false;
      GCS.setSelected(false);
      SetupList();
   }//GEN-LAST:event_PCSActionPerformed

   /**
    * Clearing the field empties the filter, so the rebuilt list shows the whole table.
    */
   private void ResetButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ResetButtonActionPerformed
   {//GEN-HEADEREND:event_ResetButtonActionPerformed
      SearchTextField.setText("");
      SetupList();
   }//GEN-LAST:event_ResetButtonActionPerformed

   /**
    * SetupList reads the filter from the field, so typing alone does not refilter; the list
    * changes only when this button or another trigger rebuilds it.
    */
   private void SearchButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_SearchButtonActionPerformed
   {//GEN-HEADEREND:event_SearchButtonActionPerformed
      SetupList();
   }//GEN-LAST:event_SearchButtonActionPerformed
   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JList EPSGList;
   private javax.swing.JScrollPane EPSGScrollPane;
   private javax.swing.JRadioButton GCS;
   private javax.swing.JRadioButton PCS;
   private javax.swing.JButton ResetButton;
   private javax.swing.JButton SearchButton;
   private javax.swing.JTextField SearchTextField;
   private javax.swing.JLabel jLabel1;
   // End of variables declaration//GEN-END:variables

}
