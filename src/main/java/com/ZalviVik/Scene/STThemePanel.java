/*
 * Edits a layer's theme through two linked combo boxes: choosing a category refills the theme box
 * with that category's themes, and GetSettingsFromUI stores the selected theme on the layer.
 * SetSettingsToUI must run first because it creates both controls that GetSettingsFromUI and the
 * listener use.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;

import java.awt.event.ActionEvent;

/**
 * This class provides a control panel for the theme of a layer.
 */
public class STThemePanel extends STControlPanel
{
    private int NumBlocks = 0;
    private STComboBoxControl TheThemeControl = null;
    private STComboBoxControl TheCategoryControl = null;
    public STThemePanel()
    {
    }
    public void SetSettingsToUI() throws Exception
    {
        STLayer TheLayer = (STLayer)GetObject();
        
        STTheme TheTheme = TheLayer.GetTheme();
        STThematicCategory TheCategory = null;
        // A layer without a theme starts on the first category, Unknown, and null is passed as the
        // selected theme.
        if(TheTheme != null)
        {
            TheCategory = TheTheme.GetCategory();
        }else
        {
           TheCategory = STThematicCategory.TheCategories[0];
        }
       TheCategoryControl = AddComboBoxControl("Category:",STThematicCategory.TheCategories,TheCategory);
       TheCategoryControl.AddActionListener(new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
               // Reads TheThemeControl when the event fires, after it has been created below, and
               // refills it from the newly chosen category.
               STThematicCategory TheCategory = (STThematicCategory)TheCategoryControl.GetSelectedItem();
               TheThemeControl.AddItems(TheCategory.GetThemes(),true);
            }
         });

       STTheme[] TheThemes = null;
       if(TheCategory != null)
       {
         TheThemes = TheCategory.GetThemes();
       }
       TheThemeControl = AddComboBoxControl("Theme:",TheThemes,TheTheme);
    }
    public void GetSettingsFromUI() throws Exception
    {
        STLayer TheLayer = (STLayer)GetObject();
        STTheme TheTheme = (STTheme)TheThemeControl.GetSelectedItem();
        TheLayer.SetTheme(TheTheme);
    }
}
