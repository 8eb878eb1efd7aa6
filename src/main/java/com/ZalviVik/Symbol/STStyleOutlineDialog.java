/*
 * Swing dialog that edits one STStyleOutline held as the dialog object and writes each change into
 * a host STStyle, as either its pen outline or its font outline depending on Which.
 * SetSettingsToUI copies the outline into the controls while NumUpdateBlocks is raised, so
 * listener events fired by those programmatic updates do not write back. Every control listener
 * calls GetSettingsFromUI, which reads all controls at once, updates the outline and the style,
 * repaints the ExamplePanel preview and refreshes which controls are enabled. The color is split
 * across two controls: the Color1 swatch holds red, green and blue, and the Transparency slider
 * holds alpha.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog that edits an outline (pen or font outline) of a style.

 @see STView
 */
public class STStyleOutlineDialog extends STBaseDialog
   {
      /**
        What kind of object are we messing with... outline or font?
       */
      private STStyle.WHICH     Which = STStyle.WHICH.OUTLINE;
      
      /**
       * Host style that receives the edited outline; the preview panel also paints with it on
       * every repaint.
       */
      private STStyle           TheStyle = null;
      
      /**
        This inner class provides an example of how the pen will look
       */
      private class ExamplePanel extends JPanel
         {
            /**
              This is the view that actually paints the example object
             */
            STView   TheView                 = null;
            
            public ExamplePanel ()
               {
               }
            
            /**
             * Builds the view on the first paint, when the panel's size is known, mapping 0 to
             * width/100 across and 0 to -height/100 down. For the 230 by 80 panel the extent is
             * 2.3 by -0.8 and the label is centered at 1.15, -0.4; the view keeps this first
             * extent afterwards.
             */
            @Override
            public void paint (Graphics TheGraphics)
               {
                  try
                     {
                        double RefWidth         = (double)getWidth () / 100.0;
                        double RefHeight        = -(double)getHeight () / 100.0;
                        
                        if (TheView == null)
                           {
                              TheView = new STView ();
                              TheView.SetDimensionInPixels (getWidth (), getHeight ());
                              TheView.SetExtent (new STBounds (0, 0, RefWidth, RefHeight));
                           }
                        String            Text            = "Example";
                        
                        TheGraphics.clearRect (0, 0, getWidth (), getHeight ());
                        // The style is set again on every paint, so the preview picks up the
                        // latest pen after GetSettingsFromUI calls repaint.
                        TheView.SetStyle (TheStyle);
                        TheView.SetGraphics ((Graphics2D)TheGraphics);
                        TheView.PaintLabelWithRefCenter (RefWidth / 2.0, RefHeight / 2.0, Text, 0.0);
                     }
                  catch (Exception e)
                     {
                        // Painting errors are reported instead of being thrown out of the Swing
                        // paint call.
                        STReport.Error (e);
                     }
               }
         }

      private void UpdateEnabled ()
         {
            STStyleOutline          TheOutline = (STStyleOutline) GetObject ();
            
            // Every pen control is enabled or disabled together with HasOutline; FontHasOutline
            // itself stays enabled, so the user can switch the outline back on.
            if (TheOutline.GetHasOutline ())
               {
                  Size.setEnabled (true);
                  Color1.setEnabled (true);
                  Antialiased.setEnabled (true);
                  Transparency.setEnabled (true);
                  DashPattern.setEnabled (true);
                  JoinStyle.setEnabled (true);
                  EndStyle.setEnabled (true);
                  MiterLimit.setEnabled (true);
               }
            else
               {
                  Size.setEnabled (false);
                  Color1.setEnabled (false);
                  Antialiased.setEnabled (false);
                  Transparency.setEnabled (false);
                  DashPattern.setEnabled (false);
                  JoinStyle.setEnabled (false);
                  EndStyle.setEnabled (false);
                  MiterLimit.setEnabled (false);
               }
         }
      /**
        Sets settings to the dialog from the object
       */
      @Override
      public void SetSettingsToUI () throws Exception
         {
            // Raised while the controls are filled: setSelectedIndex on the combo boxes fires
            // their action listeners and setValue on the slider fires change listeners.
            // GetSettingsFromUI ignores those calls while this count is above zero, which stops
            // half-filled controls from being written back into the outline.
            NumUpdateBlocks++;
            STStyleOutline          TheOutline = (STStyleOutline) GetObject ();
    
            FontHasOutline.setSelected (TheOutline.GetHasOutline ());
            Size.setText (Double.toString (TheOutline.GetSize ()));
            Antialiased.setSelected (TheOutline.GetAntialiased ());
            // A null color shows as fully opaque (255) and leaves the swatch background as it was;
            // otherwise the swatch shows the color without alpha and the slider shows its alpha.
            int     TransparencyValue = 255;
            Color   Temp = TheOutline.GetColor ();
            if (Temp != null)
               {
                  Color1.setBackground (new Color (Temp.getRed (), Temp.getGreen (), Temp.getBlue ()));
                  TransparencyValue = Temp.getAlpha ();
               }
            Transparency.setMinimum (0);
            Transparency.setMaximum (255);
            Transparency.setValue (TransparencyValue);
            // Combo indices equal the stored values: dash pattern 0 to 3, and join and cap as the
            // BasicStroke constants in the order of the combo models.
            DashPattern.setSelectedIndex (TheOutline.GetDashPattern ());
            JoinStyle.setSelectedIndex (TheOutline.GetJoin ());
            EndStyle.setSelectedIndex (TheOutline.GetCap ());
            MiterLimit.setText (Float.toString (TheOutline.GetMiterLimit ()));
            // The block is lifted before UpdateEnabled, which reads HasOutline from the outline
            // itself rather than from the checkbox.
            NumUpdateBlocks--;
            UpdateEnabled ();
         }

      /**
        Gets settings from the dialog and puts them in the object
       */
      @Override
      public void GetSettingsFromUI () throws Exception
         {
            STStyleOutline          TheOutline = (STStyleOutline) GetObject ();

            // Does nothing while SetSettingsToUI is filling the controls.
            if (NumUpdateBlocks == 0)
               {
                  TheOutline.SetHasOutline (FontHasOutline.isSelected ());
                  // Alpha comes from the slider, not from the swatch: a red swatch with the slider
                  // at 128 gives Color(255, 0, 0, 128).
                  Color Temp = Color1.getBackground ();
                  Temp = new Color (Temp.getRed (), Temp.getGreen (), Temp.getBlue (), Transparency.getValue ());
                  TheOutline.SetColor (Temp);
                  // Size is parsed as a decimal, so fractional widths are kept.
                  TheOutline.SetSize (STStringUtil.ParseDouble (Size.getText (), false));
                  TheOutline.SetAntialiased (Antialiased.isSelected ());
                  // SetDashPattern throws for any index except 0. The exception leaves this method
                  // with HasOutline, color, size and antialiasing already set, and with the
                  // remaining fields, the style update and the repaint not done; the calling
                  // listener reports it.
                  TheOutline.SetDashPattern (DashPattern.getSelectedIndex ());
                  TheOutline.SetJoin (JoinStyle.getSelectedIndex ());
                  TheOutline.SetCap (EndStyle.getSelectedIndex ());
                  TheOutline.SetMiterLimit (STStringUtil.ParseFloat (MiterLimit.getText (), false));
                  // Which decides where the outline lands in the host style; any value other than
                  // OUTLINE goes to the font outline.
                  if (Which == STStyle.WHICH.OUTLINE)
                        TheStyle.SetPenOutline (TheOutline);
                  else
                        TheStyle.SetFontOutline (TheOutline);
                  // The repaint comes after the style update, so the preview paints with the new
                  // pen.
                  Panel_Example.repaint ();
                  UpdateEnabled ();
               }
         }

      /**
       * Creates new form STStyleOutlineDialog.
       * @see STStyleOutline
       */
      public STStyleOutlineDialog (java.awt.Frame parent, boolean modal, STBase NewContent, STStyle NewStyle)
         {
            super (parent, modal, NewContent);
            if (NewStyle == null)
                  STReport.Error ("Sorry, the StyleOutlineDialog requires a host");
            TheStyle = NewStyle;
            // Without content, a fresh default outline is created and passed to SetObject, because
            // every other method casts GetObject to STStyleOutline.
            if (NewContent == null)
               {
                  NewContent = new STStyleOutline ();
                  SetObject (NewContent);
               }
            // Controls are created here, so the listeners below can only be attached after this
            // call.
            initComponents ();
            UpdateBounds ();
            AddOKCancelButtons (true, true, true);
            // Slider listener: each change reads the whole UI back through GetSettingsFromUI.
            ChangeListener TheListener = new ChangeListener () 
               {
                  public void stateChanged (ChangeEvent evt)
                     {
                        try
                           {
                              GetSettingsFromUI ();          
                           }
                        catch (Exception e)
                           {
                              STReport.Error (e);
                           }
                     }
               };
            Transparency.addChangeListener (TheListener);
            Transparency.addChangeListener (TheListener);
            Transparency.addChangeListener (TheListener);
            // keyReleased fires after the keystroke has changed the text field, so the parsed
            // value includes the character just typed; the adapter is added to both free-text
            // fields.
            KeyAdapter TheKeyAdapter = new KeyAdapter ()
               {
                  public void keyReleased (KeyEvent evt)
                     {
                        try
                           {
                              GetSettingsFromUI ();          
                           }
                        catch (Exception e)
                           {
                              STReport.Error (e);
                           }
                     }
               };
            MiterLimit.addKeyListener (TheKeyAdapter);
            Size.addKeyListener (TheKeyAdapter);
         }
         
      /**
       * Chooses whether GetSettingsFromUI stores the outline as the style's pen outline (OUTLINE,
       * the default) or as its font outline; it takes effect from the next edit on.
       */
      public void SetWhich (STStyle.WHICH New)
         {
            Which = New;
         }

       /**
         * This method is called from within the constructor to
         * initialize the form.
         * WARNING: Do NOT modify this code. The content of this method is
         * always regenerated by the Form Editor.
         */
      private void initComponents ()//GEN-BEGIN:initComponents
      {
         jLabel12 = new javax.swing.JLabel();
         FontHasOutline = new javax.swing.JCheckBox();
         jLabel27 = new javax.swing.JLabel();
         Size = new javax.swing.JTextField();
         DashPattern = new javax.swing.JComboBox<>();
         jLabel1 = new javax.swing.JLabel();
         JoinStyle = new javax.swing.JComboBox<>();
         jLabel3 = new javax.swing.JLabel();
         EndStyle = new javax.swing.JComboBox<>();
         jLabel5 = new javax.swing.JLabel();
         jLabel10 = new javax.swing.JLabel();
         MiterLimit = new javax.swing.JTextField();
         Antialiased = new javax.swing.JCheckBox();
         Transparency = new javax.swing.JSlider();
         jLabel11 = new javax.swing.JLabel();
         Panel_Example = new ExamplePanel ();
         jLabel14 = new javax.swing.JLabel();
         jLabel18 = new javax.swing.JLabel();
         jLabel20 = new javax.swing.JLabel();
         Color1 = new javax.swing.JPanel ();

         setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
         // With no layout manager, every control is placed by the absolute setBounds calls below.
         getContentPane().setLayout(null);

         jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
         // Label texts come from the Bundle resource, while the combo box entries below are fixed
         // strings.
         java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Symbol/Bundle"); // NOI18N
         jLabel12.setText(bundle.getString("STStyleOutlineDialog.jLabel12.text")); // NOI18N
         getContentPane().add(jLabel12);
         jLabel12.setBounds(0, 100, 60, 20);

         FontHasOutline.setText(bundle.getString("STStyleOutlineDialog.FontHasOutline.text")); // NOI18N
         FontHasOutline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               FontHasOutlineActionPerformed(evt);
            }
         });
         getContentPane().add(FontHasOutline);
         FontHasOutline.setBounds(20, 20, 110, 23);

         jLabel27.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
         jLabel27.setText(bundle.getString("STStyleOutlineDialog.jLabel27.text")); // NOI18N
         getContentPane().add(jLabel27);
         jLabel27.setBounds(0, 70, 60, 20);
         getContentPane().add(Size);
         Size.setBounds(60, 70, 110, 20);

         // Entry order matches GetDashPattern's numbers: 0 for None up to 3 for Dash 3.
         DashPattern.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "None", "Dash 1", "Dash 2", "Dash 3" }));
         DashPattern.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               DashPatternActionPerformed(evt);
            }
         });
         getContentPane().add(DashPattern);
         DashPattern.setBounds(310, 70, 120, 22);

         jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
         jLabel1.setText(bundle.getString("STStyleOutlineDialog.jLabel1.text")); // NOI18N
         getContentPane().add(jLabel1);
         jLabel1.setBounds(210, 70, 100, 20);

         // Miter, Round, Bevel give indices 0 to 2, the same values as BasicStroke's JOIN
         // constants, so the index is stored as Join directly.
         JoinStyle.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Miter", "Round", "Bevel" }));
         JoinStyle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               JoinStyleActionPerformed(evt);
            }
         });
         getContentPane().add(JoinStyle);
         JoinStyle.setBounds(310, 100, 120, 22);

         jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
         jLabel3.setText(bundle.getString("STStyleOutlineDialog.jLabel3.text")); // NOI18N
         getContentPane().add(jLabel3);
         jLabel3.setBounds(210, 100, 100, 20);

         // Butt, Round, Square give indices 0 to 2, matching BasicStroke's CAP constants, so the
         // index is stored as Cap directly.
         EndStyle.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Butt", "Round", "Square" }));
         EndStyle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               EndStyleActionPerformed(evt);
            }
         });
         getContentPane().add(EndStyle);
         EndStyle.setBounds(310, 130, 120, 22);

         jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
         jLabel5.setText(bundle.getString("STStyleOutlineDialog.jLabel5.text")); // NOI18N
         getContentPane().add(jLabel5);
         jLabel5.setBounds(211, 130, 100, 20);

         jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
         jLabel10.setText(bundle.getString("STStyleOutlineDialog.jLabel10.text")); // NOI18N
         getContentPane().add(jLabel10);
         jLabel10.setBounds(210, 160, 100, 20);

         // This listener runs on keyTyped; the constructor adds a second one on keyReleased to the
         // same field.
         MiterLimit.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
               MiterLimitKeyTyped(evt);
            }
         });
         getContentPane().add(MiterLimit);
         MiterLimit.setBounds(310, 160, 120, 20);

         Antialiased.setText(bundle.getString("STStyleOutlineDialog.Antialiased.text")); // NOI18N
         Antialiased.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               AntialiasedActionPerformed(evt);
            }
         });
         getContentPane().add(Antialiased);
         Antialiased.setBounds(20, 140, 160, 23);

         // Range 0 to 255 is the alpha value; inverted so the maximum, fully opaque, sits at the
         // left end.
         Transparency.setMaximum(255);
         Transparency.setValue(255);
         Transparency.setInverted(true);
         Transparency.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
               TransparencyStateChanged(evt);
            }
         });
         getContentPane().add(Transparency);
         Transparency.setBounds(30, 220, 170, 30);

         jLabel11.setText(bundle.getString("STStyleOutlineDialog.jLabel11.text")); // NOI18N
         getContentPane().add(jLabel11);
         jLabel11.setBounds(20, 200, 90, 20);

         Panel_Example.setBorder(javax.swing.BorderFactory.createEtchedBorder());
         Panel_Example.setLayout(null);
         getContentPane().add(Panel_Example);
         Panel_Example.setBounds(240, 230, 230, 80);

         jLabel14.setText(bundle.getString("STStyleOutlineDialog.jLabel14.text")); // NOI18N
         getContentPane().add(jLabel14);
         jLabel14.setBounds(240, 200, 70, 20);

         jLabel18.setText(bundle.getString("STStyleOutlineDialog.jLabel18.text")); // NOI18N
         getContentPane().add(jLabel18);
         jLabel18.setBounds(30, 250, 30, 20);

         jLabel20.setText(bundle.getString("STStyleOutlineDialog.jLabel20.text")); // NOI18N
         getContentPane().add(jLabel20);
         jLabel20.setBounds(170, 250, 40, 20);

         Color1.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
         // Clicking the swatch opens the color chooser handled in Color1MouseClicked.
         Color1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
               Color1MouseClicked(evt);
            }
         });
         getContentPane().add(Color1);
         Color1.setBounds(60, 100, 110, 20);

         pack();
      }//GEN-END:initComponents
      /**
       * Like the other generated handlers below, this reads all controls back through
       * GetSettingsFromUI and reports any exception through STReport.Error, so a failure never
       * propagates into Swing event dispatch.
       */
      private void FontHasOutlineActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_FontHasOutlineActionPerformed
      {//GEN-HEADEREND:event_FontHasOutlineActionPerformed
         try
            {
               GetSettingsFromUI ();          
            }
         catch (Exception e)
            {
               STReport.Error (e);
            }
   }//GEN-LAST:event_FontHasOutlineActionPerformed

      /**
       * Choosing Dash 1 to 3 reaches SetDashPattern, which throws, and the error is reported here.
       */
      private void DashPatternActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_DashPatternActionPerformed
      {//GEN-HEADEREND:event_DashPatternActionPerformed
         try
            {
               GetSettingsFromUI ();          
            }
         catch (Exception e)
            {
               STReport.Error (e);
            }
   }//GEN-LAST:event_DashPatternActionPerformed

      private void JoinStyleActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_JoinStyleActionPerformed
      {//GEN-HEADEREND:event_JoinStyleActionPerformed
         try
            {
               GetSettingsFromUI ();          
            }
         catch (Exception e)
            {
               STReport.Error (e);
            }
   }//GEN-LAST:event_JoinStyleActionPerformed

      private void EndStyleActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_EndStyleActionPerformed
      {//GEN-HEADEREND:event_EndStyleActionPerformed
         try
            {
               GetSettingsFromUI ();          
            }
         catch (Exception e)
            {
               STReport.Error (e);
            }
   }//GEN-LAST:event_EndStyleActionPerformed

      /**
       * Runs on keyTyped, before the typed character reaches the field, so this read sees the
       * previous text; the keyReleased listener from the constructor then reads the new text.
       */
      private void MiterLimitKeyTyped (java.awt.event.KeyEvent evt)//GEN-FIRST:event_MiterLimitKeyTyped
      {//GEN-HEADEREND:event_MiterLimitKeyTyped
         try
            {
               GetSettingsFromUI ();          
            }
         catch (Exception e)
            {
               STReport.Error (e);
            }
   }//GEN-LAST:event_MiterLimitKeyTyped

      private void AntialiasedActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_AntialiasedActionPerformed
      {//GEN-HEADEREND:event_AntialiasedActionPerformed
         try
            {
               GetSettingsFromUI ();          
            }
         catch (Exception e)
            {
               STReport.Error (e);
            }
   }//GEN-LAST:event_AntialiasedActionPerformed

      /**
       * Slider moves arrive here and through the constructor's listener, each one reading the
       * whole UI back.
       */
      private void TransparencyStateChanged (javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_TransparencyStateChanged
         {//GEN-HEADEREND:event_TransparencyStateChanged
            try
               {
                  GetSettingsFromUI ();          
               }
            catch (Exception e)
               {
                  STReport.Error (e);
               }
         }//GEN-LAST:event_TransparencyStateChanged

      private void Color1MouseClicked (java.awt.event.MouseEvent evt)//GEN-FIRST:event_Color1MouseClicked
      {//GEN-HEADEREND:event_Color1MouseClicked
         STStyleOutline TheOutline = (STStyleOutline) GetObject ();
                  
         // The chooser starts from the swatch color; a null result means the user cancelled, and
         // nothing changes.
         Color TheColor = JColorChooser.showDialog (this, "Select a new outline color", Color1.getBackground ());
         if (TheColor != null)
            {
               Color1.setBackground (TheColor);
               // The chosen color goes straight to the outline here rather than through
               // GetSettingsFromUI.
               TheOutline.SetColor (TheColor);
               Panel_Example.repaint ();
            }
      }//GEN-LAST:event_Color1MouseClicked


      // Variables declaration - do not modify//GEN-BEGIN:variables
      private javax.swing.JCheckBox Antialiased;
      /**
       * Swatch whose background holds the red, green and blue of the outline color; its alpha is
       * ignored when read back.
       */
      private javax.swing.JPanel Color1;
      private javax.swing.JComboBox DashPattern;
      private javax.swing.JComboBox EndStyle;
      private javax.swing.JCheckBox FontHasOutline;
      private javax.swing.JComboBox JoinStyle;
      private javax.swing.JTextField MiterLimit;
      /**
       * Preview area, created as an ExamplePanel in initComponents.
       */
      private javax.swing.JPanel Panel_Example;
      private javax.swing.JTextField Size;
      /**
       * Holds the alpha of the outline color, from 0 to 255.
       */
      private javax.swing.JSlider Transparency;
      private javax.swing.JLabel jLabel1;
      private javax.swing.JLabel jLabel10;
      private javax.swing.JLabel jLabel11;
      private javax.swing.JLabel jLabel12;
      private javax.swing.JLabel jLabel14;
      private javax.swing.JLabel jLabel18;
      private javax.swing.JLabel jLabel20;
      private javax.swing.JLabel jLabel27;
      private javax.swing.JLabel jLabel3;
      private javax.swing.JLabel jLabel5;
      // End of variables declaration//GEN-END:variables

   }
