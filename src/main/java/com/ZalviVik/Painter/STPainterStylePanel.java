/*
 * Edits a painter's style setting. SetSettingsToUI adds one style control for the MARK style type,
 * preset from the painter, and GetSettingsFromUI copies its value back. That second call needs the
 * control created by the first.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyles;

/**
 * Settings panel for the painter object
 */
public class STPainterStylePanel extends STControlPanel {
   ///////////////////////////
   // Private local variables:
   ///////////////////////////

   private STComboBoxControl MarkComboBox = null;
   private STStyleSettingControl StyleComboBox = null;
   private STComboBoxControl MarkSizeUnitsComboBox = null;
   private STTextFieldControl MarkSizeTextField = null;

   @Override public void SetSettingsToUI() throws Exception {
      STPainter TheItem = (STPainter)GetObject();

      // The returned control is kept so GetSettingsFromUI can read the chosen style later.
      StyleComboBox = AddStyleSettingControl("Style:", STStyles.TYPE.MARK, TheItem.GetStyleSetting());

      UpdateBounds();
   }

   @Override public void GetSettingsFromUI() throws Exception {
      STPainter TheItem = (STPainter)GetObject();

      TheItem.SetStyleSetting(StyleComboBox.GetStyleSetting());
   }

}
