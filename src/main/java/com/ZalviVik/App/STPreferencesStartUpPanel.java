/*
 * Edits the start-up part of an STPreferences object: whether to reopen a recent project or start
 * a new one, which layer to open, the page size, the development phase and whether preferences
 * show at launch. SetSettingsToUI copies the object from GetObject into the Swing controls, and
 * GetSettingsFromUI copies the controls back, mapping combo indices to the page size and to PHASE
 * ordinals. While loading, the NumBlocks counter is raised so the controls' action listeners do
 * nothing. At other times those listeners switch the two ungrouped radio buttons to match
 * whichever option the user touched. The browse buttons add a picked file path to the project or
 * layer list through STFileChooser.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.FileHandlers.STFileSTX;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 *
 * The preferences controlling what the app does at start up and what it opens
 * or creates (blank) at first.
 *
 */
public class STPreferencesStartUpPanel extends STSettingsPanel
{

   /************** This panel as a whole ***************/

   private int NumBlocks = 0;

   /**
    * Fills the controls from the object returned by GetObject. The cast means that object must be
    * an STPreferences, or a ClassCastException is thrown.
    */
   @Override
   public void SetSettingsToUI() throws Exception
   {
      STPreferences TheItem = ( STPreferences )GetObject();

      // NumBlocks is 0 outside this block and 1 inside it. The listeners below act only at 0, so
      // the action events that setSelectedIndex and setSelectedItem fire on the combo boxes here
      // cannot flip the radio buttons away from the stored open type. A nested call made while it
      // is 1 skips the whole refresh.
      if ( NumBlocks == 0 )
      {
         NumBlocks ++;

         // Selects the radio button for the stored open type. An open type matching neither case
         // selects nothing here.
         switch ( TheItem.GetOpenType() )
         {
            case RECENT_PROJECT:
               OpenRecent.setSelected( true );
               break;

            case NEW_PROJECT:
               OpenNew.setSelected( true );
               break;
         }

         STGUIUtil.SetupComboBox( RecentProjects, TheItem.GetRecentProjects(), true );

         // After the recent projects are loaded, the first one, if any, is selected. With an empty
         // list nothing is selected, and GetSettingsFromUI then stores a null open project.
         if ( RecentProjects.getItemCount() > 0 )
         {
            RecentProjects.setSelectedIndex( 0 );
         }

         NewScene.setSelected( TheItem.GetNewScene() );
         STGUIUtil.SetupComboBox( RecentLayers, TheItem.GetRecentLayers(), false );

         // Selecting index 0 first gives the default. GetSettingsFromUI reads index 0 as no layer,
         // so that is what is saved unless the stored layer below replaces it.
         if ( RecentLayers.getItemCount() > 0 )
         {
            RecentLayers.setSelectedIndex( 0 );
         }
         // The chosen start up layer is shown chosen, so OK keeps it.
         if ( TheItem.GetOpenLayer() != null )
         {
            RecentLayers.setSelectedItem( TheItem.GetOpenLayer() );
         }

         NewDocument.setSelected( TheItem.GetNewDocument() );
         // The page size is stored as the combo index, 0 to 4 for the five sizes built in
         // initComponents. A value outside that range makes setSelectedIndex throw
         // IllegalArgumentException.
         PageSize.setSelectedIndex( TheItem.GetPageSize() );

         // The combo index equals the PHASE ordinal, so the five labels in initComponents must
         // follow the order of the PHASE constants. For example, ordinal 2 shows the third label,
         // alpha testing.
         DevelopmentPhaseComboBox.setSelectedIndex( TheItem.GetDevelopmentPhase().ordinal() );

         ShowPreferencesOnLaunch.setSelected( TheItem.GetShowPreferencesOnLaunch() );

         // Back to 0, so later user changes reach the listeners again.
         NumBlocks --;
      }
   }


   /**
    * Copies the controls back into the preferences object. This is the inverse of SetSettingsToUI.
    */
   @Override
   public void GetSettingsFromUI() throws Exception
   {
      STPreferences TheItem = ( STPreferences )GetObject();

      // Only OpenRecent decides the type. Anything else, including neither button selected, is
      // stored as NEW_PROJECT.
      if ( OpenRecent.isSelected() )
      {
         TheItem.SetOpenType( STPreferences.OPEN.RECENT_PROJECT );
      }
      else
      {
         TheItem.SetOpenType( STPreferences.OPEN.NEW_PROJECT );
      }

      // getSelectedItem is null when the project list is empty, which clears the open project.
      // Otherwise its text is stored as the project to open.
      Object Temp = RecentProjects.getSelectedItem();

      if ( Temp != null )
      {
         TheItem.SetOpenProject( Temp.toString() );
      }
      else
      {
         TheItem.SetOpenProject( null );
      }


      TheItem.SetNewScene( NewScene.isSelected() );

      // Index 0 is the no-layer entry, so it stores null rather than its label. For entries [no
      // layer, a, b] with b chosen, index 2 stores b's text. An index of -1 reaches the else
      // branch, finds a null item and also stores null.
      if ( RecentLayers.getSelectedIndex() == 0 )
      {
         TheItem.SetOpenLayer( null );
      }
      else
      {
         Temp = RecentLayers.getSelectedItem();

         if ( Temp != null )
         {
            TheItem.SetOpenLayer( Temp.toString() );
         }
         else
         {
            TheItem.SetOpenLayer( null );
         }
      }

      TheItem.SetNewDocument( NewDocument.isSelected() );

      TheItem.SetPageSize( PageSize.getSelectedIndex() );
      TheItem.SetShowPreferencesOnLaunch( ShowPreferencesOnLaunch.isSelected() );

      // The index is used directly as a PHASE ordinal. The model built from a non-empty array
      // always has a selection, so the index is 0 to 4 and must not exceed the number of PHASE
      // constants.
      int Index =  DevelopmentPhaseComboBox.getSelectedIndex();

      TheItem.SetDevelopmentPhase( STBase.PHASE.values()[Index] );
   }


   /**
    * Creates new form STPreferencesStartUpPanel
    */
   public STPreferencesStartUpPanel()
   {
      // Builds and places the controls. Their values come only later, from SetSettingsToUI.
      initComponents();
   }

   /**
    * This method is called from within the constructor to initialize the form.
    * WARNING: Do NOT modify this code. The content of this method is always
    * regenerated by the Form Editor.
    */
   @SuppressWarnings("unchecked")
        // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
         private void initComponents()
         {

            OpenRecent = new JRadioButton();
            jLabel1 = new JLabel();
            OpenNew = new JRadioButton();
            RecentProjects = new JComboBox<>();
            NewDocument = new JCheckBox();
            NewScene = new JCheckBox();
            RecentLayers = new JComboBox<>();
            ProjectBrowse = new JButton();
            jLabel2 = new JLabel();
            jLabel3 = new JLabel();
            PageSize = new JComboBox<>();
            LayerBrowse = new JButton();
            ShowPreferencesOnLaunch = new JCheckBox();
            jLabel4 = new JLabel();
            DevelopmentPhaseComboBox = new JComboBox<>();

            // Label texts come from the com/ZalviVik/App/Bundle resource bundle. A missing key
            // makes getString throw MissingResourceException while the panel is being built.
            ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/App/Bundle"); // NOI18N
            OpenRecent.setText(bundle.getString("STPreferencesStartUpPanel.OpenRecent.text")); // NOI18N
            OpenRecent.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  OpenRecentActionPerformed(evt);
               }
            });
            add(OpenRecent);
            // Each control is placed with absolute pixel bounds, so moving one means changing its
            // numbers here.
            OpenRecent.setBounds(20, 40, 160, 23);

            jLabel1.setText(bundle.getString("STPreferencesStartUpPanel.jLabel1.text")); // NOI18N
            add(jLabel1);
            jLabel1.setBounds(20, 10, 370, 20);

            OpenNew.setText(bundle.getString("STPreferencesStartUpPanel.OpenNew.text")); // NOI18N
            OpenNew.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  OpenNewActionPerformed(evt);
               }
            });
            add(OpenNew);
            OpenNew.setBounds(20, 80, 170, 23);

            RecentProjects.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  RecentProjectsActionPerformed(evt);
               }
            });
            add(RecentProjects);
            RecentProjects.setBounds(180, 40, 340, 22);

            // NewDocument and NewScene start ticked, but SetSettingsToUI overwrites both from the
            // preferences.
            NewDocument.setSelected(true);
            NewDocument.setText(bundle.getString("STPreferencesStartUpPanel.NewDocument.text")); // NOI18N
            NewDocument.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  NewDocumentActionPerformed(evt);
               }
            });
            add(NewDocument);
            NewDocument.setBounds(50, 190, 150, 23);

            NewScene.setSelected(true);
            NewScene.setText(bundle.getString("STPreferencesStartUpPanel.NewScene.text")); // NOI18N
            NewScene.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  NewSceneActionPerformed(evt);
               }
            });
            add(NewScene);
            NewScene.setBounds(50, 110, 170, 23);

            // This fixed entry becomes index 0, which GetSettingsFromUI reads as no open layer
            // rather than as a file path.
            RecentLayers.setModel(new DefaultComboBoxModel<>(new String[]
            {
               "No layer (Empty)"
            }));
            RecentLayers.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  RecentLayersActionPerformed(evt);
               }
            });
            add(RecentLayers);
            RecentLayers.setBounds(180, 150, 340, 22);

            // getResource returns null if the icon is not on the classpath, and ImageIcon then
            // throws NullPointerException while the panel is built.
            ProjectBrowse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
            ProjectBrowse.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  ProjectBrowseActionPerformed(evt);
               }
            });
            add(ProjectBrowse);
            ProjectBrowse.setBounds(530, 40, 50, 30);

            jLabel2.setText(bundle.getString("STPreferencesStartUpPanel.jLabel2.text")); // NOI18N
            add(jLabel2);
            jLabel2.setBounds(60, 150, 110, 20);

            jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
            jLabel3.setText(bundle.getString("STPreferencesStartUpPanel.jLabel3.text")); // NOI18N
            add(jLabel3);
            jLabel3.setBounds(20, 340, 160, 20);

            // The order of these strings matters, since the selected index is what SetPageSize
            // stores and what GetPageSize must restore.
            PageSize.setModel(new DefaultComboBoxModel<>(new String[]
            {
               "8.5 by 11 (A)", "11 by 17 (B)", "17 by 22 (C)", "22 by 34 (D)", "34 by 44 (E)"
            }));
            PageSize.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  PageSizeActionPerformed(evt);
               }
            });
            add(PageSize);
            PageSize.setBounds(180, 230, 340, 22);

            LayerBrowse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
            LayerBrowse.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  LayerBrowseActionPerformed(evt);
               }
            });
            add(LayerBrowse);
            LayerBrowse.setBounds(530, 150, 50, 30);

            // Has no listener, so ticking it never changes the open type. Its state is read only
            // in GetSettingsFromUI.
            ShowPreferencesOnLaunch.setText(bundle.getString("STPreferencesStartUpPanel.ShowPreferencesOnLaunch.text")); // NOI18N
            add(ShowPreferencesOnLaunch);
            ShowPreferencesOnLaunch.setBounds(20, 290, 570, 23);

            jLabel4.setText(bundle.getString("STPreferencesStartUpPanel.jLabel4.text")); // NOI18N
            jLabel4.setName("jLabel4"); // NOI18N
            add(jLabel4);
            jLabel4.setBounds(50, 230, 120, 20);

            // Has no listener either. The selected index is saved as a PHASE ordinal, so this
            // list's order is part of the stored format.
            DevelopmentPhaseComboBox.setModel(new DefaultComboBoxModel<>(new String[]
            {
               "In investigation (unfinished)", "Being developed (prototyped)", "In internal testing (alpha)", "In external testing (beta)", "Released"
            }));
            DevelopmentPhaseComboBox.setName("DevelopmentPhaseComboBox"); // NOI18N
            add(DevelopmentPhaseComboBox);
            DevelopmentPhaseComboBox.setBounds(180, 340, 350, 22);
         }// </editor-fold>//GEN-END:initComponents

         /***************** Opening files ********************/


         private void OpenRecentActionPerformed( ActionEvent evt )//GEN-FIRST:event_OpenRecentActionPerformed
         {//GEN-HEADEREND:event_OpenRecentActionPerformed

            // OpenRecent and OpenNew are in no ButtonGroup, so each of these two handlers clears
            // the other by hand to keep one choice.
            if ( NumBlocks == 0 )
            {
               OpenNew.setSelected( false );
            }
         }//GEN-LAST:event_OpenRecentActionPerformed


         private void OpenNewActionPerformed( ActionEvent evt )//GEN-FIRST:event_OpenNewActionPerformed
         {//GEN-HEADEREND:event_OpenNewActionPerformed

            if ( NumBlocks == 0 )
            {
               OpenRecent.setSelected( false );
            }

         }//GEN-LAST:event_OpenNewActionPerformed


         private void RecentProjectsActionPerformed( ActionEvent evt )//GEN-FIRST:event_RecentProjectsActionPerformed
         {//GEN-HEADEREND:event_RecentProjectsActionPerformed

            // Choosing a project from the list implies opening it, so the recent-project option is
            // switched on.
            if ( NumBlocks == 0 )
            {
               OpenRecent.setSelected( true );
               OpenNew.setSelected( false );
            }
         }//GEN-LAST:event_RecentProjectsActionPerformed


         private void NewDocumentActionPerformed( ActionEvent evt )//GEN-FIRST:event_NewDocumentActionPerformed
         {//GEN-HEADEREND:event_NewDocumentActionPerformed

            // Changing any new-project option (document, scene, layer or page size) switches the
            // start-up choice to creating a new project.
            if ( NumBlocks == 0 )
            {
               OpenRecent.setSelected( false );
               OpenNew.setSelected( true );
            }

         }//GEN-LAST:event_NewDocumentActionPerformed


         private void NewSceneActionPerformed( ActionEvent evt )//GEN-FIRST:event_NewSceneActionPerformed
         {//GEN-HEADEREND:event_NewSceneActionPerformed

            if ( NumBlocks == 0 )
            {
               OpenRecent.setSelected( false );
               OpenNew.setSelected( true );
            }
         }//GEN-LAST:event_NewSceneActionPerformed


         private void RecentLayersActionPerformed( ActionEvent evt )//GEN-FIRST:event_RecentLayersActionPerformed
         {//GEN-HEADEREND:event_RecentLayersActionPerformed

            if ( NumBlocks == 0 )
            {
               OpenRecent.setSelected( false );
               OpenNew.setSelected( true );
            }

         }//GEN-LAST:event_RecentLayersActionPerformed


         private void ProjectBrowseActionPerformed( ActionEvent evt )//GEN-FIRST:event_ProjectBrowseActionPerformed
         {//GEN-HEADEREND:event_ProjectBrowseActionPerformed

            // The browse handlers do not check NumBlocks, since only clicks reach them. The option
            // is switched before the chooser opens, so it stays switched even if no file is
            // picked.
            try
            {
               OpenRecent.setSelected( true );
               OpenNew.setSelected( false );

               // STFileChooser adds the picked path to RecentProjects. Any exception is passed to
               // STReport.Error rather than leaving the event handler.
               STFileChooser.BrowseForFilePathToAddToComboBox( RecentProjects, STFileSTX.JS_FORMAT, STIO.MODE.LOAD,
                                                               new STFileFormatter[]
                                                               {
                                                                  STFileSTX.JS_FORMAT
                                                               }, "Select the project to open" );
            }
            catch ( Exception e )
            {
               STReport.Error( e );
            }
         }//GEN-LAST:event_ProjectBrowseActionPerformed

         private void PageSizeActionPerformed( ActionEvent evt )//GEN-FIRST:event_PageSizeActionPerformed
         {//GEN-HEADEREND:event_PageSizeActionPerformed

            if ( NumBlocks == 0 )
            {
               OpenRecent.setSelected( false );
               OpenNew.setSelected( true );
               // A page size applies only to a new document, so NewDocument is ticked along with
               // the new-project option.
               NewDocument.setSelected( true );
            }
         }//GEN-LAST:event_PageSizeActionPerformed


         private void LayerBrowseActionPerformed( ActionEvent evt )//GEN-FIRST:event_LayerBrowseActionPerformed
         {//GEN-HEADEREND:event_LayerBrowseActionPerformed

            try
            {
               OpenRecent.setSelected( false );
               OpenNew.setSelected( true );

               // Same flow as ProjectBrowse, but the picked path goes into RecentLayers and the
               // new-project option is chosen.
               STFileChooser.BrowseForFilePathToAddToComboBox( RecentLayers, STFileSTX.JS_FORMAT, STIO.MODE.LOAD,
                                                               new STFileFormatter[]
                                                               {
                                                                  STFileSTX.JS_FORMAT
                                                               }, "Select the layer to open" );

            }
            catch ( Exception e )
            {
               STReport.Error( e );
            }
         }//GEN-LAST:event_LayerBrowseActionPerformed

         // Variables declaration - do not modify//GEN-BEGIN:variables
         private JComboBox DevelopmentPhaseComboBox;
         private JButton LayerBrowse;
         /**
          * Read straight into SetNewDocument. PageSizeActionPerformed also ticks it.
          */
         private JCheckBox NewDocument;
         private JCheckBox NewScene;
         private JRadioButton OpenNew;
         /**
          * Together with OpenNew, this is the only source of the open type that GetSettingsFromUI
          * saves.
          */
         private JRadioButton OpenRecent;
         private JComboBox PageSize;
         private JButton ProjectBrowse;
         /**
          * Index 0 is always the no-layer entry from initComponents. Picked or recent layer paths
          * follow it.
          */
         private JComboBox RecentLayers;
         private JComboBox RecentProjects;
         private JCheckBox ShowPreferencesOnLaunch;
         private JLabel jLabel1;
         private JLabel jLabel2;
         private JLabel jLabel3;
         private JLabel jLabel4;
         // End of variables declaration//GEN-END:variables
}
