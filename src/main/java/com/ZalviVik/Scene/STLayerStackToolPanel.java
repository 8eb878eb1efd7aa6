/*
 * Provides a small navigation strip for a raster stack layer: a previous button, a slider, a next
 * button and a text field, each of which moves the layer's current stack index. The layer is
 * fetched from the project when the panel is built and kept in TheLayer. Every handler then reads
 * that layer and updates it through SetStackIndex. The buttons and slider keep the other controls
 * in step by setting their values, and all controls sit at fixed pixel bounds on a panel with no
 * layout manager.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Item.STItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class STLayerStackToolPanel extends JPanel {
    
    private JTextField CurrentIndexTextField = null;
    private JSlider TheSlider = null;
    private JButton LeftButton = null;
    private JButton RightButton = null;
    /**
     * The constructor locks this layer only while reading its count and index. The listeners use
     * the layer afterwards without taking the lock.
     */
    private STLayerStack TheLayer = null;

    /**
     * Runs on every change of the slider's value, including changes made in code by the buttons.
     * It copies the new value into the layer and into the text field.
     */
    private class SliderListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent TheEvent) {
            try {
                int Index = TheSlider.getValue();
                TheLayer.SetStackIndex(Index);
                // The field shows the index as an integer, which the key handler parses with
                // Integer.parseInt.
                CurrentIndexTextField.setText(Integer.toString(Index));
            }
            catch (Exception e) {
                // Only a fixed message is shown; the exception itself is not passed on.
                STReport.Error("Sorry, there was a problem setting the index");
            }
        }
    }     
    
    /** Creates new form STLayerStackToolPanel */
    public STLayerStackToolPanel(STItem NewItem) throws Exception {
        // Make the Form
        initComponents();
        
        //
        // Get information from the project
        //
        
        // Get the project
        STContent TheProject = STApp.GetProject();
        
        // Get current layer
        TheLayer = (STLayerStack)TheProject.LockFirstDescendent(0.0F, false, STItem.class, true);
        
        // Get the total number of rasters
        int NumRasters = TheLayer.GetNumRasters();

        // Get the current index
        int CurrentIndex = TheLayer.GetStackIndex();
        
        // Adding Buttons
        LeftButton = new JButton();
        LeftButton.setText("<");
        // Steps back one raster and does nothing at index 0. When setting the slider changes its
        // value, SliderListener also sets the layer index and the text. The two calls after it
        // then repeat the same value.
        LeftButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    int RasterIndex = TheLayer.GetStackIndex();
                    if (RasterIndex > 0) {
                        RasterIndex = RasterIndex - 1;
                        TheSlider.setValue(RasterIndex);
                        TheLayer.SetStackIndex(RasterIndex);
                        CurrentIndexTextField.setText(Integer.toString(RasterIndex));
                    }
                }
                catch (Exception e) {
                  STReport.Error(e);
                }                
            }   
        });
        add(LeftButton);
        this.LeftButton.setBounds(5, 10, 40, 30);
        
        // The range runs from 0 to NumRasters inclusive, one past the last index. SetStackIndex
        // clamps a value of NumRasters to NumRasters - 1. For 3 rasters the slider spans 0 to 3,
        // and dragging it to 3 selects raster 2.
        TheSlider = new JSlider(JSlider.HORIZONTAL, 0, NumRasters, CurrentIndex);
        SliderListener TheSliderListener = new SliderListener();
        this.TheSlider.addChangeListener(TheSliderListener);
        add(TheSlider);
        this.TheSlider.setBounds(55, 10, 100, 30);

        RightButton = new JButton();
        RightButton.setText(">");
        // Steps forward only while the next index stays below the raster count. With 3 rasters,
        // index 1 moves to 2, but index 2 stays. Here the layer is set before the slider, whose
        // listener then sets the same index again.
        RightButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    int RasterIndex = TheLayer.GetStackIndex();
                    int NumRasters = TheLayer.GetNumRasters();
                    if ((RasterIndex + 1) < NumRasters) {
                        RasterIndex = RasterIndex + 1;
                        TheLayer.SetStackIndex(RasterIndex);
                        TheSlider.setValue(RasterIndex);
                        CurrentIndexTextField.setText(Integer.toString(RasterIndex));
                    }
                }
                catch (Exception e) {
                  STReport.Error(e);
                }                    
            }   
        });
        add(RightButton);
        this.RightButton.setBounds(165, 10, 40, 30);

        CurrentIndexTextField = new JTextField();
        // Applies the typed index on every key release, so partial entries take effect as they are
        // typed. Typing 12 sets index 1 and then 12, which SetStackIndex clamps to 4 when there
        // are 5 rasters. Non-numeric text, including an empty field, raises NumberFormatException
        // and gets its own message. The slider is not moved here.
        CurrentIndexTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                try {
                    // Get the content
                    int RasterIndex = Integer.parseInt(CurrentIndexTextField.getText());
                    
                    TheLayer.SetStackIndex(RasterIndex);
                }
                catch (Exception e) {
                    if (e instanceof NumberFormatException)
                        STReport.Error("Sorry, the stack index must be an integer", e);
                    else
                        STReport.Error(e);
                }
            }
        });
        // Starts the field at the layer's index, matching the slider's initial value.
        this.CurrentIndexTextField.setText(Integer.toString(TheLayer.GetStackIndex()));
        add(CurrentIndexTextField);
        this.CurrentIndexTextField.setBounds(215, 20, 40, 20);
        
                        
        //
        // Tell the layer that we are done with it
        //
        TheLayer.Unlock(false);
        
        //
        // Refresh the components
        //
        this.invalidate();
        
        // 
        // Resize
        //
        this.setBounds(0, 0, 300, 150);
        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        setName("Form"); // NOI18N
        // With no layout manager, each child is placed only by the setBounds calls in the
        // constructor.
        setLayout(null);
    }
    
}
