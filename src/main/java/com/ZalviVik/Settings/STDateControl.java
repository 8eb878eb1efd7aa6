/*
 * Provides a labelled settings row with a date-time text field and a Select button that opens a
 * modal calendar dialog. The inner DateSelector starts from the field's text and shows a 7x7 grid
 * of weekday headings and day buttons, with previous and next month navigation. Days outside the
 * optional minimum and maximum from SetMinDateTime and SetMaxDateTime are disabled. Each month
 * change or day click clamps the working date into that range, writes it to the field as
 * yyyy-MM-dd HH:mm and passes it to the single registered STDateControlListener.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STDateTimeUtil;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class STDateControl extends STControl
{
    /**
     * Weekday headings for the first grid row, in Sunday-first order to match
     * Calendar.DAY_OF_WEEK, which runs 1 to 7 from Sunday when days are placed.
     */
    private static String[] DOW={"Sun","Mon","Tues","Wed","Thur","Fri","Sat"};
    
    private JTextField       TheTextField=null;
    private JButton          TheBrowseButton=null;
    /**
     * Holds at most one listener, because AddChangeListener creates a one-element array and
     * refuses a second registration; null means nobody is notified.
     */
    private STDateControlListener[] TheListeners=null;
    
    /**
     * Optional bounds for the calendar, where null leaves that side open. They are read whenever
     * the selector changes month or date, so new values apply from the next opening.
     */
    private LocalDateTime    FirstDateTime=null;
    private LocalDateTime    LastDateTime=null;
        
    /**
     * Writes the field's current text back and hands that text to the listener. DateTimeChanged
     * has already put the formatted selection into the field, so listeners receive it.
     */
    private void SendMessageThatDateChanged()
    {
        if(TheListeners!=null)
        {
            String NewDateTimeString=GetDateTimeString();
            TheTextField.setText(NewDateTimeString);
            for(int i=0;i<TheListeners.length;i++)
            {
                TheListeners[i].DateChanged(NewDateTimeString);
            }
        }
    }
    
    /**
     * Modal calendar picker. As an inner class it edits the outer control's field and reads its
     * bounds directly; TheDateTime is the working date that navigation and day clicks change.
     */
    private class DateSelector
    {
        private LocalDateTime    TheDateTime;
        private JDialog          TheDialog=null;
        /**
         * A 7x7 grid: indices 0 to 6 are the weekday headings and 7 to 48 are six weeks of day
         * cells.
         */
        private JButton[]        TheButtons=new JButton[49];
        private JLabel           CurrentDateTimeControl=null;
        private JButton          PreviousMonthButton=null;
        private JButton          NextMonthButton=null;
                
        private int GetDaysInMonth(LocalDateTime TheDateTime)
        {
            // YearMonth accounts for leap years, so February gives 29 in a leap year and 28
            // otherwise.
            YearMonth yearMonthObject = YearMonth.of(TheDateTime.getYear(), TheDateTime.getMonthValue());
            int daysInMonth = yearMonthObject.lengthOfMonth();
            return(daysInMonth);
        }
               
        /**
         * Clamps the working date into the bounds and then publishes it. It is called after every
         * month change and day click, so the field follows the calendar while the user browses.
         */
        private void DateTimeChanged()
        {
            //Clamp the date to the allowed range
            if(FirstDateTime!=null)
            {
                // Replacing the date with the bound also copies the bound's time of day, so a date
                // one day before the minimum becomes exactly the minimum date-time.
                if(TheDateTime.isBefore(FirstDateTime)) TheDateTime=FirstDateTime;
            }
            
            if(LastDateTime!=null)
            {
                if(TheDateTime.isAfter(LastDateTime)) TheDateTime=LastDateTime;
            }
            
            // Formatting comes after clamping, so the field never receives an out-of-range value
            // from here.
            String NewDateString=GetSelectedDateTimeString();
            TheTextField.setText(NewDateString);
            SendMessageThatDateChanged();
        }
        
        /**
         * Redraws the grid for the working date's month. It clears the day cells and lays out day
         * numbers from the weekday of the 1st. Only days inside the bounds are enabled, one button
         * is marked selected, the month label is updated, and the date is then published through
         * DateTimeChanged.
         */
        private void MonthChanged()
        {
            //Clear the day buttons
            for(int ButtonIndex=7;ButtonIndex<TheButtons.length;ButtonIndex++)
            {
                // Only the text is cleared, so cells beyond this month's last day stay blank once
                // the new month is laid out.
                TheButtons[ButtonIndex].setText("");
            }
            
            //Find first Dayofweek for this month (Calendar months are zero-based)
            Calendar TheDate=Calendar.getInstance();
            TheDate.set(TheDateTime.getYear(),TheDateTime.getMonthValue()-1,1);
            // Calendar.DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday.
            int DOW=TheDate.get(Calendar.DAY_OF_WEEK);
            
            int DaysInMonth=GetDaysInMonth(TheDateTime);
            
            //If this month represents the first Date Time allowed, then the first day of the month should be set
            PreviousMonthButton.setEnabled(true);
            // Both arrows start enabled, and each is disabled below only when this month holds the
            // matching bound.
            NextMonthButton.setEnabled(true);
            
            int FirstDayOfTheMonth=-1; //-1 means not applicable
            if(FirstDateTime!=null)
            {
                if(TheDateTime.getYear()==FirstDateTime.getYear() && TheDateTime.getMonthValue()==FirstDateTime.getMonthValue())
                { //this is the month which contains the first datetime
                    FirstDayOfTheMonth=FirstDateTime.getDayOfMonth();
                    PreviousMonthButton.setEnabled(false);
                }
            }
            
            int LastDayOfTheMonth=-1; //-1 means not applicable
            if(LastDateTime!=null)
            {
                if(TheDateTime.getYear()==LastDateTime.getYear() && TheDateTime.getMonthValue()==LastDateTime.getMonthValue())
                { //this is the month which contains the final datetime
                    LastDayOfTheMonth=LastDateTime.getDayOfMonth();
                    NextMonthButton.setEnabled(false);
                }
            }
            
            // Sunday (1) maps to index 7, the first day cell under "Sun". For example, a month
            // starting on Wednesday (4) puts day 1 at index 10 and day 31 at index 40. The latest
            // start, Saturday at index 13 with 31 days, ends at 43, still inside the 49 cells.
            int ButtonIndex=6+DOW;
            int SelectedButton=-1;
            for(int TheDay=1;TheDay<=DaysInMonth;TheDay++)
            {
                JButton TheButton=TheButtons[ButtonIndex];
                TheButton.setText(""+TheDay);
                boolean ButtonEnabled=true;   
                
                // For example, with the minimum on day 10 of this month, days 1 to 9 are disabled;
                // with the maximum on day 20, days 21 onwards are disabled.
                if( (FirstDayOfTheMonth!=-1) && (FirstDayOfTheMonth>TheDay) ) ButtonEnabled=false;
                if( (LastDayOfTheMonth!=-1 ) && (LastDayOfTheMonth<TheDay) ) ButtonEnabled=false;                       
                                
                if(ButtonEnabled)
                {
                    if(SelectedButton==-1) SelectedButton=ButtonIndex; //keep track of one of the valid buttons
                    // The day matching the working date takes priority; otherwise the first
                    // enabled day stays selected.
                    if(TheDateTime.getDayOfMonth()==TheDay) SelectedButton=ButtonIndex;
                }               
                
                TheButton.setEnabled(ButtonEnabled);
                TheButton.setSelected(false);                
                ButtonIndex++;
            }
            
            // Selection and focus only mark the current day; they do not change the date.
            TheButtons[SelectedButton].setSelected(true);
            TheButtons[SelectedButton].requestFocus();
            // The label shows the abbreviated month name and the four-digit year.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMM uuuu");
            String FormattedDate = TheDateTime.format(formatter);         
            CurrentDateTimeControl.setText(FormattedDate);
            // Publishing here means moving to another month already changes the field. minusMonths
            // and plusMonths keep the day but reduce it to the month's last day when needed, so
            // day 31 moved into a 30-day month becomes day 30.
            DateTimeChanged();
        }
        
        /**
         * Builds the dialog and shows it at the given screen position. The dialog is modal, so the
         * constructor returns only after a day is clicked or the dialog is closed. An exception
         * from STDateTimeUtil.GetDateTime converting the string reaches the caller.
         */
        public DateSelector(int LocationX,int LocationY,String TheDateTimeString) throws Exception
        {
            // With no starting string, or an empty one, the calendar opens on the current date and
            // time.
            TheDateTime=LocalDateTime.now();
            if(TheDateTimeString!=null && TheDateTimeString.isEmpty()==false)
            {
                TheDateTime=STDateTimeUtil.GetDateTime(TheDateTimeString);
            }
            
            TheDialog=new JDialog();
            TheDialog.setModal(true);
            JPanel ThePanel=new JPanel(new GridLayout(7,7));
            ThePanel.setPreferredSize(new Dimension(430, 120));
            for(int ButtonIndex=0;ButtonIndex<TheButtons.length;ButtonIndex++)
            {
                // Copied into a final local so that each listener refers to its own cell.
                final int SelectedButtonIndex=ButtonIndex;
                JButton TheButton=new JButton();
                TheButtons[ButtonIndex]=TheButton;
                TheButton.setBackground(Color.WHITE);
                TheButton.setFocusPainted(false);
                TheButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                
                // The first row holds weekday headings, disabled so they cannot be clicked.
                if(ButtonIndex<7)
                {
                    TheButton.setText(DOW[ButtonIndex]);
                    TheButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 13));
                    TheButton.setEnabled(false);
                }
                else
                {
                    TheButton.addActionListener(new ActionListener() 
                    {
                         @Override
                         public void actionPerformed(ActionEvent ae) 
                         {
                            // With no explicit action command a JButton reports its text, so this
                            // is the day number MonthChanged wrote into the cell.
                            String Temp=TheButtons[SelectedButtonIndex].getActionCommand();
                            int TheDayOfMonth=Integer.parseInt(Temp);
                            // Only the day changes; the year, month and time of day are kept.
                            TheDateTime=TheDateTime.withDayOfMonth(TheDayOfMonth);
                                                        
                            DateTimeChanged();
                            // Closing the modal dialog lets the constructor call that opened it
                            // return.
                            TheDialog.dispose();
                         }
                    });
                }
                
                ThePanel.add(TheButton);
            }
            
            TheDialog.add(ThePanel,BorderLayout.CENTER);
                                  
            JPanel PreviousNextPanel=new JPanel(new GridLayout(1, 3));
                PreviousMonthButton=new JButton("< Previous");
                PreviousMonthButton.addActionListener(new java.awt.event.ActionListener() 
                {
                    public void actionPerformed(java.awt.event.ActionEvent TheEvent) 
                    {                        
                        // The target month is compared with the minimum by year and month number
                        // only; when the check returns early, the calendar stays on the current
                        // month.
                        LocalDateTime NewDateTime=TheDateTime.minusMonths(1);
                        if(FirstDateTime!=null)
                        {
                            if(  NewDateTime.getYear()<=FirstDateTime.getYear() && 
                                    NewDateTime.getMonthValue()<FirstDateTime.getMonthValue()) 
                            {
                                return; //Do not go into this month
                            }
                        }
                        
                        TheDateTime=NewDateTime;
                        MonthChanged();
                    }
                });
                PreviousNextPanel.add(PreviousMonthButton);
            
                CurrentDateTimeControl=new JLabel("",JLabel.CENTER);
                PreviousNextPanel.add(CurrentDateTimeControl);
                
                NextMonthButton=new JButton("Next >");
                NextMonthButton.addActionListener(new java.awt.event.ActionListener() 
                {
                    public void actionPerformed(java.awt.event.ActionEvent TheEvent) 
                    {                        
                        // The same year-and-month comparison, this time against the maximum,
                        // guards the forward step.
                        LocalDateTime NewDateTime=TheDateTime.plusMonths(1);
                        if(LastDateTime!=null)
                        {
                            if(  NewDateTime.getYear()>=LastDateTime.getYear() && 
                                    NewDateTime.getMonthValue()>LastDateTime.getMonthValue()) 
                            {
                                return; //cannot go into this month
                            }
                        }
                        
                        TheDateTime=NewDateTime; //update the date time
                        MonthChanged();
                    }
                });
                PreviousNextPanel.add(NextMonthButton);
            
            TheDialog.add(PreviousNextPanel,BorderLayout.SOUTH);
                     
            // pack sizes the dialog from the grid's preferred 430x120 plus the navigation row.
            TheDialog.pack();
            TheDialog.setLocation(LocationX,LocationY);
            TheDialog.setTitle("Date Selector");
            // MonthChanged needs the grid and both arrow buttons to exist. It must run before
            // setVisible, because showing a modal dialog blocks until it closes.
            MonthChanged();
            TheDialog.setVisible(true);
        }
        
        /**
         * Formats the working date as yyyy-MM-dd HH:mm, which drops seconds and smaller units.
         */
        public String GetSelectedDateTimeString()
        {
            String Result="";
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
            Result=TheDateTime.format(formatter);
            return(Result);
        }    
    }      
        
    @Override
    public int GetHeight() 
    {
        return(40);
    }

    @Override
    public int GetMinUnitWidth() 
    {
        return(100);
    }

    /**
     * Moves the Select button to the given x while keeping its y, width and height.
     */
    @Override
    public void SetUnitBounds(int X,int W) 
    { 
        if(TheBrowseButton!=null)
        {
            Rectangle TheBounds=TheBrowseButton.getBounds();
            TheBrowseButton.setBounds(X, TheBounds.y, TheBounds.width, TheBounds.height);
        }
    }
    
    /** Creates new form STDateControl */
    public STDateControl(String TheLabel,final String TheDateTimeString) 
    {
        AddLabel(TheLabel);
        TheTextField=STGUIUtil.NewTextField(0,4,300,20,TheDateTimeString);
        AddControl(TheTextField);
        
        //Add Browse Button
        TheBrowseButton=new JButton();
        
        TheBrowseButton.setText("Select");
        // Each press builds a new selector. Any exception raised while building it, such as for
        // text that cannot be converted, goes to STReport.Error.
        TheBrowseButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                try
                {
                    // Opens from the field's current text, at a fixed screen position.
                    new DateSelector(100,100,GetDateTimeString());
                }
                catch(Exception e)
                {
                    STReport.Error(e);
                }
            }
        });

        // A fixed position to the right of the text field; SetUnitBounds can later move it
        // horizontally.
        TheBrowseButton.setBounds(470, 4, 40, 30);
        TheBrowseButton.setToolTipText("Press this button to select a new date");
        add(TheBrowseButton);    
    }

    public String GetDateTimeString()
    {
        return(TheTextField.getText());
    }
    
    /**
     * Sets the text without notifying the listener or checking it against the bounds.
     */
    public void SetDateTimeString(String DateString)
    {
        TheTextField.setText(DateString);
    }
    
    /**
     * Accepts a single listener; a second call throws and leaves the first in place.
     */
    public void AddChangeListener(STDateControlListener TheListener) throws Exception
    {   
        if(TheListeners==null)
        {
            TheListeners=new STDateControlListener[1];
            TheListeners[0]=TheListener;
        }
        else
        {
            throw(new Exception("Sorry, only one change listener is implemented in the date control for now"));
        }
    }
    
    /**
     * Passing null removes the lower bound; SetMaxDateTime works the same way for the upper bound.
     */
    public void SetMinDateTime(LocalDateTime NewMinDateTime)
    {
        FirstDateTime=NewMinDateTime;
    }
    
    public void SetMaxDateTime(LocalDateTime NewMaxDateTime)
    {
        LastDateTime=NewMaxDateTime;
    }
}
