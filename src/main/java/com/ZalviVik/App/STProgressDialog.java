package com.ZalviVik.App;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * This class puts up a small window with a multi-level progress bar. It can be
 * made modal by setting it up correctly.
 *
 */
public final class STProgressDialog extends JDialog
{

   /**
    * Set only by the Cancel button and never reset. Callers poll GetCanceled to stop their work.
    */
   private boolean Canceled = false;

   /**
    * Caps nesting depth: levels 0..9 have bars. IncrementLevel past 9 throws
    * ArrayIndexOutOfBoundsException.
    */
   private static final int MAX_LEVELS = 10;
   private static final int VERTICAL_SPACING = 36;
   private static final int LEFT_BOUNDS = 20;

   /** The current level (0 means just one - no sub-levels) */
   protected int CurrentLevel = 0;

   private JLabel[] Label_Messages;
   private JProgressBar[] ProgressBars;


   private JButton Button_Cancel;


   /**
    * Makes the window adjust and reposition as necessary so that the user can
    * see all the levels displayed.
    */
   private void SetBounds()
   {
      Rectangle TheScreenBounds = STSystemUtil.GetDefaultScreenBounds();
      Rectangle TheBounds = this.getBounds();

      // Keeps the bottom of the growing dialog on screen. Each extra level lifts the allowed top
      // by VERTICAL_SPACING, with 160 pixels of margin. For example, a screen 1080 high at level 2
      // gives 1080 - 72 - 160 = 848.
      int NewY = TheScreenBounds.height - ( CurrentLevel * VERTICAL_SPACING ) - 160;

      TheBounds.x = 0;

      // The dialog only ever moves up, never back down, so it does not jump when levels are
      // removed.
      if ( NewY < TheBounds.y )
      {
         TheBounds.y = NewY;
      }

      setBounds( TheBounds );
   }




   /**
    * Adds the given level to the bar - with no message.
    *
    * @param Index which one to add
    */
   private void AddBar( int Index )
   {
      // Bars are created once and reused, so a level entered again after DecrementLevel keeps its
      // widgets. The dialog grows when a bar is created but never shrinks.
      if ( Label_Messages[Index] == null )
      {
         JLabel TheLabel = new JLabel();
         JProgressBar TheProgressBar = new JProgressBar();

         Label_Messages[Index] = TheLabel;
         ProgressBars[Index] = TheProgressBar;

         getContentPane().add( TheLabel );

         TheLabel.setBounds( LEFT_BOUNDS, 10 + ( Index * VERTICAL_SPACING ), 300, 24 );

         getContentPane().add( TheProgressBar );
         TheProgressBar.setBounds( LEFT_BOUNDS, 30 + ( Index * VERTICAL_SPACING ), 300, 20 );
         TheProgressBar.setBorder( BorderFactory.createLineBorder( new Color( 0, 0, 0 ) ) );
         // Moves Cancel and resizes the dialog below the newest bar. For index 1 the button sits
         // at y=96 and the height becomes 166.
         Button_Cancel.setBounds( 130,  60 + ( Index * VERTICAL_SPACING ), 90, 23 );
         setSize( 370, 130 + ( Index * VERTICAL_SPACING ) );
      }
   }


   /**
    * Creates new form STProgressDialog
    */
   public STProgressDialog( Frame parent, boolean modal )
   {
      super( parent, modal );

      ProgressBars = new JProgressBar[MAX_LEVELS];
      Label_Messages = new JLabel[MAX_LEVELS];

      initComponents();

      // Level 0 always exists, so SetMessage and SetProgress work before any IncrementLevel.
      AddBar( 0 );

      SetBounds();
   }


   public boolean GetCanceled()
   {
      return Canceled;
   }


   public int GetCurrentLevel()
   {
      return CurrentLevel;
   }


   public void IncrementLevel()
   {
      CurrentLevel ++;
      AddBar( CurrentLevel );
      SetBounds();
   }

   public void DecrementLevel()
   {
      // When CurrentLevel is 0 this still resets level 0 and leaves CurrentLevel at -1. After
      // that, SetMessage and SetProgress throw until IncrementLevel is called.
      if ( CurrentLevel >= 0 )
      {
         // A range of 0..1 at value 0 shows an empty bar for the level being left.
         ProgressBars[CurrentLevel].setMinimum( 0 );
         ProgressBars[CurrentLevel].setMaximum( 1 );
         ProgressBars[CurrentLevel].setValue( 0 );

         Label_Messages[CurrentLevel].setText( "" );

         CurrentLevel --;
         SetBounds();
      }
      else
      {
         STReport.Error( "Sorry, DecrementLevel() called once more than IncrementLevel()" );
      }
   }


   public void SetMessage( String Message )
   {
      Label_Messages[CurrentLevel].setText( Message );
   }


   /**
    * Applies to the current level only; outer levels keep their last values.
    */
   public void SetProgress( int Min, int Max, int Current )
   {
      ProgressBars[CurrentLevel].setMinimum( Min );
      ProgressBars[CurrentLevel].setMaximum( Max );
      ProgressBars[CurrentLevel].setValue( Current );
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

            Button_Cancel = new JButton();

            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            setAutoRequestFocus(false);
            setType(Window.Type.UTILITY);
            getContentPane().setLayout(null);

            ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/App/Bundle"); // NOI18N
            Button_Cancel.setText(bundle.getString("STProgressDialog.Button_Cancel.text")); // NOI18N
            Button_Cancel.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent evt)
               {
                  Button_CancelActionPerformed(evt);
               }
            });
            getContentPane().add(Button_Cancel);
            // These bounds are temporary; AddBar(0) in the constructor repositions the button.
            Button_Cancel.setBounds(130, 240, 90, 20);

            pack();
         }// </editor-fold>//GEN-END:initComponents

         private void Button_CancelActionPerformed( ActionEvent evt )//GEN-FIRST:event_Button_CancelActionPerformed

         {//GEN-HEADEREND:event_Button_CancelActionPerformed

            Canceled = true;
         }//GEN-LAST:event_Button_CancelActionPerformed
}
