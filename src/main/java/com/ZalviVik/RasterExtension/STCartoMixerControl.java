/*
 * Holds four 0–100 blend proportions for an STCartoMixer: color ramp, overlay, hillshade and
 * filter. Each proportion appears as a vertical slider paired with an STSpinner, and the two
 * mirror each other. SetSettingsToUI scales the mixer's fractional values by 100 into the widgets
 * and attaches the spinner-to-slider listeners, and GetSettingsFromUI reads the sliders back and
 * divides by 100. Slider handlers copy into spinners and MySpinnerListener copies into sliders,
 * while the shared NumBlocks counter stops each copy from echoing back. The constructor must run
 * first, because every method uses the widget fields it creates.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Settings.STSpinner;
import com.ZalviVik.Settings.STSpinnerListener;

import javax.swing.JSlider;

////////////////////////////////////////////////////////////////////////////////
//
//  STCartoMixerControl
//
////////////////////////////////////////////////////////////////////////////////
public class STCartoMixerControl extends javax.swing.JPanel
{
/**
 * Guard shared by all four slider/spinner pairs. A handler copies only while this is 0, and raises
 * it around its own update so the partner's resulting change event is ignored.
 */
private int NumBlocks = 0;


////////////////////////////////////////////////////////////////////////////////
//  MySpinnerListener - This listens to the spinner so we can set the slider
//      for changes to the spinner. It needs to remember the slider.
////////////////////////////////////////////////////////////////////////////////
private class MySpinnerListener implements STSpinnerListener
{
private STSpinner MySpinner = null;
private JSlider MySlider = null;
public MySpinnerListener(STSpinner New, JSlider NewSlider){MySpinner = New; MySlider = NewSlider;}
/**
 * Copies the spinner value into the slider. The int cast truncates, so 35.7 becomes 35, unlike the
 * Math.round used in SetSettingsToUI.
 */
public void StateChanged()
{
if (NumBlocks == 0)
{
NumBlocks++; 
double Value = MySpinner.GetValue();
MySlider.setValue((int)Value);
NumBlocks--;
}
}
}


////////////////////////////////////////////////////////////////////////////////
//  SetSettingsToUI() - This places the Settings into the Proportions
////////////////////////////////////////////////////////////////////////////////
public void SetSettingsToUI(STCartoMixer TheProcess)
{double Value;
Value = TheProcess.GetProportionColorRamp() * 100.0;
// The field is typed JPanel but holds the STSpinner built in initComponents, so the cast is needed
// to reach Setup.
STSpinner ColorRampProportionSpinner2 = (STSpinner)ColorRampProportionSpinner;
// Range 0 to 100 in steps of 1, the same as the default 0–100 range of the no-argument JSlider
// constructor used in initComponents.
ColorRampProportionSpinner2.Setup(Value,0,100,1,"000");
// The spinner listener is attached only here, so spinner edits reach the slider only after this
// method has run.
ColorRampProportionSpinner2.addChangeListener(new MySpinnerListener(ColorRampProportionSpinner2,ColorRampProportionSlider));
// The slider is set after the spinner, while the count is 0, so its handler copies the rounded
// integer back into the spinner. A stored 0.357 shows as 36, not 35.7.
ColorRampProportionSlider.setValue((int)Math.round(Value));

// The same scale, setup, listener and rounded slider steps repeat for the overlay pair.
Value = TheProcess.GetProportionOverlay() * 100.0;
STSpinner OverlayProportionSpinner2 = (STSpinner)OverlayProportionSpinner;
OverlayProportionSpinner2.Setup(Value,0,100,1,"000");
OverlayProportionSpinner2.addChangeListener(new MySpinnerListener(OverlayProportionSpinner2,OverlayProportionSlider));
OverlayProportionSlider.setValue((int)Math.round(Value));

// The filter pair pairs FilterProportionSpinner with FilteredProportionSlider.
Value = TheProcess.GetProportionFiltered() * 100.0;
STSpinner FilterProportionSpinner2 = (STSpinner)FilterProportionSpinner;
FilterProportionSpinner2.Setup(Value,0,100,1,"000");
FilterProportionSpinner2.addChangeListener(new MySpinnerListener(FilterProportionSpinner2,FilteredProportionSlider));
FilteredProportionSlider.setValue((int)Math.round(Value));

// Hillshade pair, with the same steps as the color ramp pair.
Value = TheProcess.GetProportionHillshade() * 100.0;
STSpinner HillshadeProportionSpinner2 = (STSpinner)HillshadeProportionSpinner;
HillshadeProportionSpinner2.Setup(Value,0,100,1,"000");
HillshadeProportionSpinner2.addChangeListener(new MySpinnerListener(HillshadeProportionSpinner2,HillshadeProportionSlider));
HillshadeProportionSlider.setValue((int)Math.round(Value));
}

////////////////////////////////////////////////////////////////////////////////
//  GetSettingsFromUI() - This pulls Settings from the Proportions
////////////////////////////////////////////////////////////////////////////////
public void GetSettingsFromUI(STCartoMixer TheProcess)
{
// Only sliders are read, and they hold ints, so each stored proportion is a whole number of
// hundredths: slider 36 stores 0.36.
TheProcess.SetProportionHillshade((double)HillshadeProportionSlider.getValue()/100.0);
TheProcess.SetProportionFiltered((double)FilteredProportionSlider.getValue()/100.0);
TheProcess.SetProportionColorRamp((double)ColorRampProportionSlider.getValue()/100.0);
TheProcess.SetProportionOverlay((double)OverlayProportionSlider.getValue()/100.0);
}


/**
 * Creates new form CartoMixerControl
 */
public STCartoMixerControl() {
// Creates and places the widgets only. Their values and the spinner-to-slider listeners come from
// SetSettingsToUI.
initComponents();
}


/**
 * This method is called from within the constructor to initialize the form.
 */
// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
private void initComponents() {
    ColorRampProportionSlider = new javax.swing.JSlider();
    OverlayProportionSlider = new javax.swing.JSlider();
    HillshadeProportionSlider = new javax.swing.JSlider();
    FilteredProportionSlider = new javax.swing.JSlider();
    jLabel13 = new javax.swing.JLabel();
    jLabel14 = new javax.swing.JLabel();
    jLabel12 = new javax.swing.JLabel();
    jLabel15 = new javax.swing.JLabel();
    ColorRampProportionSpinner = new STSpinner();
    FilterProportionSpinner = new STSpinner();
    OverlayProportionSpinner = new STSpinner();
    HillshadeProportionSpinner = new STSpinner();

    // With no layout manager, each component's position and size come only from the setBounds
    // calls below.
    setLayout(null);

    ColorRampProportionSlider.setOrientation(javax.swing.JSlider.VERTICAL);
    // Each slider sends its change events to a handler that copies the value into the matching
    // spinner.
    ColorRampProportionSlider.addChangeListener(new javax.swing.event.ChangeListener() {
        public void stateChanged(javax.swing.event.ChangeEvent evt) {
            ColorRampProportionSliderStateChanged(evt);
        }
    });
    add(ColorRampProportionSlider);
    ColorRampProportionSlider.setBounds(40, 10, 40, 120);

    OverlayProportionSlider.setOrientation(javax.swing.JSlider.VERTICAL);
    OverlayProportionSlider.addChangeListener(new javax.swing.event.ChangeListener() {
        public void stateChanged(javax.swing.event.ChangeEvent evt) {
            OverlayProportionSliderStateChanged(evt);
        }
    });
    add(OverlayProportionSlider);
    OverlayProportionSlider.setBounds(140, 10, 40, 120);

    HillshadeProportionSlider.setOrientation(javax.swing.JSlider.VERTICAL);
    HillshadeProportionSlider.addChangeListener(new javax.swing.event.ChangeListener() {
        public void stateChanged(javax.swing.event.ChangeEvent evt) {
            HillshadeProportionSliderStateChanged(evt);
        }
    });
    add(HillshadeProportionSlider);
    HillshadeProportionSlider.setBounds(240, 10, 40, 120);

    FilteredProportionSlider.setOrientation(javax.swing.JSlider.VERTICAL);
    FilteredProportionSlider.addChangeListener(new javax.swing.event.ChangeListener() {
        public void stateChanged(javax.swing.event.ChangeEvent evt) {
            FilteredProportionSliderStateChanged(evt);
        }
    });
    add(FilteredProportionSlider);
    // The filter slider, label and spinner sit at x 660–760, far right of the other three pairs,
    // which are spaced 100 pixels apart from x 40.
    FilteredProportionSlider.setBounds(660, 10, 40, 120);

    jLabel13.setText("Filter");
    add(jLabel13);
    jLabel13.setBounds(710, 10, 50, 20);

    jLabel14.setText("Hillshade");
    add(jLabel14);
    jLabel14.setBounds(280, 10, 50, 20);

    jLabel12.setText("Overlay");
    add(jLabel12);
    jLabel12.setBounds(180, 10, 40, 20);

    jLabel15.setText("Color Ramp");
    add(jLabel15);
    jLabel15.setBounds(80, 10, 60, 20);

    ColorRampProportionSpinner.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    add(ColorRampProportionSpinner);
    ColorRampProportionSpinner.setBounds(80, 30, 50, 30);

    FilterProportionSpinner.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    add(FilterProportionSpinner);
    FilterProportionSpinner.setBounds(710, 40, 50, 30);

    OverlayProportionSpinner.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    add(OverlayProportionSpinner);
    OverlayProportionSpinner.setBounds(180, 30, 50, 30);

    HillshadeProportionSpinner.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    add(HillshadeProportionSpinner);
    HillshadeProportionSpinner.setBounds(280, 30, 50, 30);
}// </editor-fold>//GEN-END:initComponents

private void ColorRampProportionSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_ColorRampProportionSliderStateChanged
// Skips the copy while another copy is running. Otherwise it raises the guard, so any notification
// the spinner raises is ignored by MySpinnerListener and does not reset the slider.
if (NumBlocks == 0)
{
NumBlocks++; 
// The int slider value becomes the spinner's double, so 42 becomes 42.0.
double Value = ColorRampProportionSlider.getValue();
((STSpinner)ColorRampProportionSpinner).SetValue(Value);
NumBlocks--;
}
}//GEN-LAST:event_ColorRampProportionSliderStateChanged

/**
 * The same guarded copy as the color ramp handler, for the overlay pair.
 */
private void OverlayProportionSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_OverlayProportionSliderStateChanged
if (NumBlocks == 0)
{
NumBlocks++; 
double Value = OverlayProportionSlider.getValue();
((STSpinner)OverlayProportionSpinner).SetValue(Value);
NumBlocks--;
}
}//GEN-LAST:event_OverlayProportionSliderStateChanged

/**
 * The same guarded copy, for the hillshade pair.
 */
private void HillshadeProportionSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_HillshadeProportionSliderStateChanged
if (NumBlocks == 0)
{
NumBlocks++; 
double Value = HillshadeProportionSlider.getValue();
((STSpinner)HillshadeProportionSpinner).SetValue(Value);
NumBlocks--;
}
}//GEN-LAST:event_HillshadeProportionSliderStateChanged

/**
 * The same guarded copy, for the filter pair. Its slider field is named FilteredProportionSlider
 * and its spinner FilterProportionSpinner.
 */
private void FilteredProportionSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_FilteredProportionSliderStateChanged
if (NumBlocks == 0)
{
NumBlocks++; 
double Value = FilteredProportionSlider.getValue();
((STSpinner)FilterProportionSpinner).SetValue(Value);
NumBlocks--;
}

double Value = FilteredProportionSlider.getValue();
}//GEN-LAST:event_FilteredProportionSliderStateChanged


// Variables declaration//GEN-BEGIN:variables
private javax.swing.JSlider ColorRampProportionSlider;
/**
 * Declared as JPanel, although initComponents stores STSpinner instances here, so every use casts
 * to STSpinner.
 */
private javax.swing.JPanel ColorRampProportionSpinner;
private javax.swing.JPanel FilterProportionSpinner;
private javax.swing.JSlider FilteredProportionSlider;
private javax.swing.JSlider HillshadeProportionSlider;
private javax.swing.JPanel HillshadeProportionSpinner;
private javax.swing.JSlider OverlayProportionSlider;
private javax.swing.JPanel OverlayProportionSpinner;
private javax.swing.JLabel jLabel12;
private javax.swing.JLabel jLabel13;
private javax.swing.JLabel jLabel14;
private javax.swing.JLabel jLabel15;
// End of variables declaration//GEN-END:variables

}
