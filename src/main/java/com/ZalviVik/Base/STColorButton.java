package com.ZalviVik.Base;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 *
 * This is used to support a color button that displays a color dailog box
 * when it is clicked on
 */
public class STColorButton extends JPanel {

 /**
  * Constructor to support the state of the button.
  * @param TheColor Initial color shown by the button
  */
  public STColorButton(Color TheColor) {
    // The raised bevel lets the panel be seen as something that can be clicked, and the colour it
    // shows is stored in the background itself.
    setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    setName("BackgroundColor2");
    this.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent evt) {
        Color PenColor = JColorChooser.showDialog(STColorButton.this,"Select a new pen color",STColorButton.this.getBackground());
        // The dialog returns null when it is cancelled, and in that case the current colour is
        // kept.
        if (PenColor != null) {
          STColorButton.this.setBackground(PenColor);
        }
      }
    });
    this.setBackground(TheColor);
  }

  /**
   * Gets the color selected by the button
   */
  public Color GetColor() {
    // Returns the panel background, which is the last colour picked or the colour given to the
    // constructor.
    return this.getBackground();
  }


}
