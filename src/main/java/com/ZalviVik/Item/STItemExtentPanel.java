package com.ZalviVik.Item;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class STItemExtentPanel extends STControlPanel 
{
   private STComboBoxControl TypeControl = null;
   private STBoundsControl BoundsControl = null;

   /**
    * The bounds control is editable only for a box item whose extent type is SPECIFIED; other
    * items leave TypeControl null and keep it disabled.
    */
   private void UpdateEnabled()
   {
      BoundsControl.setEnabled(false);
      
      // TypeControl is null for items that are not STItemBox, and also when the listener's call
      // comes before the bounds control exists.
      if (TypeControl != null)
      {
         STItemBox.EXTENT ExtentType = (STItemBox.EXTENT) TypeControl.GetSelectedItem();
         
         if (ExtentType == STItemBox.EXTENT.SPECIFIED)
         {
            BoundsControl.setEnabled(true);
         }
      }
   }
   
   public void SetSettingsToUI() throws Exception
   {
      STItem TheItem = (STItem) GetObject();      
      
      if (TheItem instanceof STItemBox)
      {
         STItemBox TheItemBox = (STItemBox) TheItem;
         
         TypeControl = AddComboBoxControl("Type", STItemBox.EXTENT.values(), TheItemBox.GetExtentType());
         TypeControl.AddActionListener(new STActionListener() 
         {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
               UpdateEnabled();
            }
         });
      }
      
      // Created for every item, after the type control, so UpdateEnabled never sees a null
      // BoundsControl once this method finishes.
      BoundsControl = AddBoundsControl("Extent", TheItem.GetExtent(), true, true, true);
      
      UpdateEnabled();
      UpdateBounds();
   }
   
   public void GetSettingsFromUI() throws Exception
   {
      STItem TheItem = (STItem) GetObject();   
    
      if (TheItem instanceof STItemBox)
      {
         STItemBox TheItemBox = (STItemBox) TheItem;
         
         STItemBox.EXTENT ExtentType = (STItemBox.EXTENT) TypeControl.GetSelectedItem();
         TheItemBox.SetExtentType(ExtentType);
         
         // For a box whose extent is not SPECIFIED the stored extent is left as it was and the
         // bounds shown are ignored.
         if (ExtentType == STItemBox.EXTENT.SPECIFIED)
         {
            TheItem.SetExtent(BoundsControl.GetRefBounds());
         }
      }
      else
      {
         // Items that are not boxes always take the bounds from the control, even though the
         // control stays disabled for them.
         TheItem.SetExtent(BoundsControl.GetRefBounds());
      }
   }
   
   public STItemExtentPanel() 
   {
   }
   
}
