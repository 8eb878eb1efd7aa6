/*
 * Edits one STPainterSymbol through a Swing form whose controls sit at fixed pixel positions.
 * SetSettingsToUI copies the object's symbol, style, apply-to rule, color, size, depth and name
 * into the controls, and GetSettingsFromUI writes them back. Combo box entry positions are mapped
 * to enum ordinals in both directions, so each model list must keep the order of its enum. Mode
 * combo listeners switch which controls are visible, because several controls share one screen
 * slot. Choosing an attribute column refills the list of that column's values. The NumBlocks
 * counter stops the two copy methods and the attribute-column listener from running inside one
 * another.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STView;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STColorRamps;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Symbol.STSymbol;
import com.ZalviVik.Symbol.STSymbols;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Every method that reads settings casts GetObject() to STPainterSymbol, so the panel must be
 * given such an object before it copies settings or paints a sample.
 */
public class STPainterSymbolPanel extends STSettingsPanel
{
   // guards against re-entrant updates while the UI and the settings are being synchronized
   private int NumBlocks = 0;
   /**
    * Set on each SetSettingsToUI run, from the symbol's parent layer or else from the output host;
    * SetupAttributeColumnPopup reads it.
    */
   private STLayer            TheLayer     = null;
   /**
    * The table of TheLayer; it keeps its earlier value when no layer is found, and
    * SetupAttributeColumnPopup does nothing while this or TheLayer is null.
    */
   private STTable            TheTable     = null;

   
   /**
    * Preview that draws the edited symbol at the reference point of a scratch view sized to this
    * panel, using the style stored in the object.
    */
   class STPatch_Sample extends JPanel 
   {
      @Override
      public void paint(Graphics TheGraphics) 
      {
         try
         {
            STView TheView      = new STView();
            STPainterSymbol TheItem = (STPainterSymbol)GetObject();
            TheView.SetGraphics((Graphics2D)TheGraphics);
            TheView.SetDimensionInPixels(this.getWidth(), this.getHeight());
            // The last two bounds values are the pixel size divided by 20, with the height
            // negated; for the 70 by 40 samples this gives 3.5 and -2, or twenty pixels per unit.
            TheView.SetExtent(new STBounds(0, 0, this.getWidth() / 20.0, -this.getHeight() / 20.0));
            STStyle Temp = TheItem.GetStyle();
            TheView.SetStyle(Temp);
            if (TheItem != null) 
               TheItem.PaintRefPoint(TheView, 0, 0, 0, null, 0);
         }
         catch (Exception e) { STReport.Error(e); }
      }
   }

   /**
    * Both previews read the object rather than the combo boxes, so after a selection change they
    * show the stored settings until GetSettingsFromUI has run.
    */
   private void RepaintSamples()
   {
      try
      {
         SampleMin.repaint();
         SampleMax.repaint();
      }
      catch (Exception e) { STReport.Error(e); }
   }
   
   /**
    * Fills a column combo box from the table and selects the stored column. It must run after
    * SetSettingsToUI has set TheLayer and TheTable, and it leaves the box untouched when either is
    * null.
    */
   private void SetupAttributeColumnPopup(JComboBox TheBox, int ColumnIndex) throws Exception
   {
         if((TheLayer == null) || (TheTable == null))
            return;

         // Replaces the box's entries with the table's columns; later code passes an entry's
         // position on as a table column index.
         TheTable.SetComboBoxToColumns(TheBox, false);

         if(TheBox.getItemCount() > 0)
         {
            // An out-of-range index, such as -1 for no stored column, leaves whatever selection
            // the fill produced.
            if(ColumnIndex >= 0 && ColumnIndex < TheBox.getItemCount())
               TheBox.setSelectedIndex(ColumnIndex);
         }
   }
   
   /**
    * Derives the name from the apply-to choice: index 1 (Single Value) copies the chosen value,
    * and index 2 (Range of Values) joins the two text fields. Index 0 keeps the current text.
    */
   public void UpdateName()
   {
      if(ApplyToComboBox.getSelectedIndex() == 1)
      {
         Name.setText((String)SingleValueFromAttribute.getSelectedItem());
      }
      else if(ApplyToComboBox.getSelectedIndex() == 2)
      {
         // With MinValue "1.0" and MaxValue "5.0" the name becomes "1.0 to 5.0"; the raw text is
         // used, not parsed numbers.
         String Temp = MinValue.getText() + " to " + MaxValue.getText();
         Name.setText(Temp);
      }
   }
   
   /**
    * Everything is hidden first because the value controls overlap: AttributeColumn and MinValue
    * share one slot, and SingleValueFromAttribute and MaxValue share another. Only the pair for
    * the chosen mode must show.
    */
   private void UpdateApplyToVisible(STPainter.APPLY_TO ApplyTo)
   {
      AttributeColumn.setVisible(false);
      SingleValueFromAttribute.setVisible(false);
      MinValue.setVisible(false);
      ValueLabel.setVisible(false);
      MaxValue.setVisible(false);
      DepthUseLabel.setVisible(false);
      LabelMax.setVisible(false);

      // Any other mode, such as the first "All Values" entry, leaves every value control hidden;
      // DepthUseLabel is hidden here and not shown in any case.
      switch(ApplyTo)
      {
         case SINGLE:
            AttributeColumn.setVisible(true);
            ValueLabel.setVisible(true);
            ValueLabel.setText("Attribute:");
            SingleValueFromAttribute.setVisible(true);
            LabelMax.setVisible(true);
            LabelMax.setText("Value:");
            break;
         case RANGE:
            MinValue.setVisible(true);
            ValueLabel.setVisible(true);
            ValueLabel.setText("Minimum:");
            MaxValue.setVisible(true);
            LabelMax.setVisible(true);
            LabelMax.setText("Maximum:");
            break;
         default:
      }
   }
   
   /**
    * It also sets ColorModeComboBox to the mode's ordinal, so the combo entry and the visible
    * controls stay in step when the caller passes a stored mode.
    */
   private void UpdateColorVisible(STPainterSymbol.COLOR_MODE ColorMode)
   {
      ColorModeComboBox.setSelectedIndex(ColorMode.ordinal());
      // ColorRamp and ColorColumn share one slot, so both are hidden before the one for the mode
      // is shown.
      ColorRamp.setVisible(false);
      ColorColumn.setVisible(false);
      ColorValue.setVisible(false);
      switch(ColorMode)
      {
         case IN_COLUMN:
            ColorColumn.setVisible(true);
            ColorValue.setVisible(true);
            ColorValue.setText("Column:");
            break;
         case COLOR_RAMP:
            ColorRamp.setVisible(true);
            ColorValue.setVisible(true);
            ColorValue.setText("Ramp:");
            break;
         default:
      }
   }
   /**
    * SizeValue, SizeColumn and SizeMin share one slot, so all are hidden before the mode picks
    * one. CHANGES_WITH_VALUES also shows SizeMax and its label below.
    */
   private void UpdateSizeVisible(STPainterSymbol.SIZE_MODE SizeMode)
   {
      SizeValue.setVisible(false);
      SizeMin.setVisible(false);
      SizeMax.setVisible(false);
      SizeColumn.setVisible(false);
      SizeValueOrMinLabel.setVisible(false);
      SizeMaxLabel.setVisible(false);
      switch(SizeMode)
      {
         case ONE_SIZE:
            SizeValue.setVisible(true);
            SizeValueOrMinLabel.setVisible(true);
            SizeValueOrMinLabel.setText("Value:");
            break;
         case IN_COLUMN:
            SizeColumn.setVisible(true);
            SizeValueOrMinLabel.setVisible(true);
            SizeValueOrMinLabel.setText("Column:");
            break;
         case CHANGES_WITH_VALUES:
            SizeMin.setVisible(true);
            SizeValueOrMinLabel.setVisible(true);
            SizeValueOrMinLabel.setText("Minimum:");
            SizeMax.setVisible(true);
            SizeMaxLabel.setVisible(true);
            SizeMaxLabel.setText("Maximum:");
      default:
      }
   }
   
   /**
    * Same scheme as UpdateSizeVisible, for the depth controls: DepthValue, DepthColumn and
    * DepthMin overlap at one slot.
    */
   private void UpdateDepthVisible(STPainterSymbol.SIZE_MODE DepthMode)
   {
      DepthValue.setVisible(false);
      DepthMin.setVisible(false);
      DepthMax.setVisible(false);
      DepthColumn.setVisible(false);
      DepthValueOrMinLabel.setVisible(false);
      DepthMaxLabel.setVisible(false);
      switch(DepthMode)
      {
         case ONE_SIZE:
            DepthValue.setVisible(true);
            DepthValueOrMinLabel.setVisible(true);
            DepthValueOrMinLabel.setText("Value:");
            break;
         case IN_COLUMN:
            DepthColumn.setVisible(true);
            DepthValueOrMinLabel.setVisible(true);
            DepthValueOrMinLabel.setText("Column:");
            break;
         case CHANGES_WITH_VALUES:
            DepthMin.setVisible(true);
            DepthValueOrMinLabel.setVisible(true);
            DepthValueOrMinLabel.setText("Minimum:");
            DepthMax.setVisible(true);
            DepthMaxLabel.setVisible(true);
            DepthMaxLabel.setText("Maximum:");
            break;
      default:
      }
   }
   
   /**
    * Rebuilds SingleValueFromAttribute from the values of the column chosen in AttributeColumn,
    * and then reselects the object's stored single value.
    */
   private void SetupSingleValueFromAttributePopup() throws Exception
   {
      // The layer and table here are locals that shadow the fields, so this method does not change
      // TheLayer or TheTable.
      STPainterSymbol TheItem = (STPainterSymbol)GetObject();
      STLayer TheLayer       = TheItem.GetParentLayer();
      // Unlike SetSettingsToUI, the fallback here is the output host of the parent settings
      // dialog.
      if(TheLayer == null)
         TheLayer = (STLayer)GetParentSettingsDialog().GetOutputHost();
      
      if(TheLayer == null)
         return;

      STTable TheTable = TheLayer.GetTable();
      if(TheTable == null)
         return;

      // With no attribute column selected (-1), the value list is left as it was.
      int RangeColumnIndex = this.AttributeColumn.getSelectedIndex();
      if(RangeColumnIndex < 0)
         return;

      // The box position is passed straight on as the table column index, so AttributeColumn must
      // list the table's columns in table order.
      STColumn TheColumn = TheTable.GetColumn(RangeColumnIndex);
      // Clearing first keeps values from a previously chosen column out of the list.
      SingleValueFromAttribute.removeAllItems();
      TheColumn.Fill(SingleValueFromAttribute);
      if(TheColumn.GetNumRows() > 0)
      {
         // The first entry is selected before the stored value. For this non-editable combo,
         // setSelectedItem ignores a value that is not in the list, so the first entry remains as
         // the fallback.
         SingleValueFromAttribute.setSelectedIndex(0);
         SingleValueFromAttribute.setSelectedItem(TheItem.GetSingleValue());
      }
   }

   /**
    * Loads every control from the object. The order matters: the layer and table come first so
    * that the column boxes can be filled, then the value list, then the stored selections.
    * Visibility and the name are set last.
    */
   @Override
   public void SetSettingsToUI() throws Exception
   {
      STPainterSymbol  TheItem = (STPainterSymbol)GetObject();
      // While the count is above zero, GetSettingsFromUI and AttributeColumnActionPerformed return
      // at once. This keeps a half-loaded form from being written back or rebuilt by the combo
      // events fired below.
      if(NumBlocks == 0)
      {
         NumBlocks++;
         try
         {
         TheLayer = TheItem.GetParentLayer();
         if(TheLayer == null)
            TheLayer = (STLayer)this.GetOutputHost();
      
         if(TheLayer != null)
            TheTable = TheLayer.GetTable();
         
         // The symbol list depends on the object's type. When the project has none for it,
         // SymbolComboBox keeps its old entries.
         STSymbols TheSymbols    = STApp.GetProject().GetSymbols(TheItem.GetType());
         if(TheSymbols != null)
         {
            SymbolComboBox.removeAllItems();
            // Position 0 is reserved for "Default", which stands for a null symbol;
            // GetSettingsFromUI maps it back to null.
            SymbolComboBox.addItem("Default");
            TheSymbols.Fill(SymbolComboBox, (STSymbol)TheItem.GetSymbol(), false);
            if(TheItem.GetSymbol() == null)
               SymbolComboBox.setSelectedIndex(0);
         }
         STStyle.SetStyleToComboBox(STStyles.TYPE.MARK, StyleComboBox, TheItem.GetStyleSetting());
         // The listener from an earlier call is replaced, so one press opens the style settings once.
         SetStyleSettingsButton(PanelDrawing_Edit, StyleComboBox);

         // ApplyToComboBox's listener is not blocked by NumBlocks, so this selection immediately
         // updates visibility and the name.
         ApplyToComboBox.setSelectedIndex(TheItem.GetApplyTo().ordinal());

         SetupAttributeColumnPopup(AttributeColumn, TheItem.GetValueColumnIndex());

         // This is called directly because AttributeColumnActionPerformed skips its work while
         // NumBlocks is nonzero.
         SetupSingleValueFromAttributePopup();

         // The stored value is selected again after the list is built; if it is missing from the
         // list, the first entry stays selected.
         String Temp = TheItem.GetSingleValue();
         SingleValueFromAttribute.setSelectedItem(Temp);

         // Double.toString writes, for example, 5 as "5.0"; GetSettingsFromUI parses this text
         // back with STStringUtil.ParseDouble.
         MinValue.setText(Double.toString(TheItem.GetMinValue()));
         MaxValue.setText(Double.toString(TheItem.GetMaxValue()));

         ColorModeComboBox.setSelectedIndex(TheItem.GetColorMode().ordinal());
         
         STPainterSymbol.COLOR_MODE TheColorMode = TheItem.GetColorMode();
         
         ColorModeComboBox.setSelectedIndex(TheColorMode.ordinal());
         
         SetupAttributeColumnPopup(ColorColumn, TheItem.GetColorColumnIndex());
         // A negative stored index falls back to the first column; for example, -1 with three
         // columns selects column 0. With no entries, nothing is selected.
         int Index = TheItem.GetColorColumnIndex();
         if(Index < 0) 
            Index = 0;
         if(Index < ColorColumn.getItemCount())
            ColorColumn.setSelectedIndex(Index);
         
         // The ramp list comes from the project, not from the layer, so it is filled even when no
         // table was found.
         STColorRamps TheColorRamps = STApp.GetProject().GetColorRamps();
         TheColorRamps.Fill(ColorRamp, TheItem.GetColorRamp(), true);
         STColorRamp TheColorRamp = TheItem.GetColorRamp();
         ColorRamp.setSelectedItem(TheColorRamp);

         SizeModeComboBox.setSelectedIndex(TheItem.GetDepthMode().ordinal());
         
         STPainterSymbol.SIZE_MODE TheSizeMode = TheItem.GetSizeMode();
         // This later call, from the size mode, decides the entry left in SizeModeComboBox.
         SizeModeComboBox.setSelectedIndex(TheSizeMode.ordinal());
         
         SizeValue.setText(Double.toString(TheItem.GetSymbolSize()));

         SetupAttributeColumnPopup(SizeColumn, TheItem.GetSymbolSizeColumnIndex());
         Index = TheItem.GetSymbolSizeColumnIndex();
         if(Index < 0) 
            Index = 0;
         if(Index < SizeColumn.getItemCount())
            SizeColumn.setSelectedIndex(Index);

         SizeMin.setText(Double.toString(TheItem.GetSymbolSizeMin()));
         SizeMax.setText(Double.toString(TheItem.GetSymbolSizeMax()));

         // The position must match the order of STPainter.SIZE_UNITS, which GetSettingsFromUI
         // reads back with values().
         Size_Units.setSelectedIndex(TheItem.GetMarkSizeUnits().ordinal());

         DepthModeComboBox.setSelectedIndex(TheItem.GetSizeMode().ordinal());
         
         STPainterSymbol.SIZE_MODE TheDepthMode = TheItem.GetDepthMode();
         // This later call, from the depth mode, decides the entry left in DepthModeComboBox.
         DepthModeComboBox.setSelectedIndex(TheDepthMode.ordinal());
         
         SetupAttributeColumnPopup(DepthColumn, TheItem.GetSymbolDepthColumnIndex());
         Index = TheItem.GetSymbolDepthColumnIndex();
         // When no table was found, DepthColumn still holds the four placeholder entries from
         // initComponents, so index 0 selects "Item 1".
         if(Index < 0) 
            Index = 0;
         if(Index < DepthColumn.getItemCount())
            DepthColumn.setSelectedIndex(Index);
         DepthValue.setText(Double.toString(TheItem.GetSymbolDepth()));

         DepthMin.setText(Double.toString(TheItem.GetSymbolDepthMin()));
         DepthMax.setText(Double.toString(TheItem.GetSymbolDepthMax()));

         // The combo listeners have already changed visibility during loading; these calls set the
         // final state from the stored modes.
         UpdateApplyToVisible(TheItem.GetApplyTo());
         UpdateColorVisible(TheItem.GetColorMode());
         UpdateSizeVisible(TheItem.GetSizeMode());
         UpdateDepthVisible(TheItem.GetDepthMode());

         // The stored name is shown first, and UpdateName then replaces it for the Single Value
         // and Range of Values choices.
         Name.setText(TheItem.GetName());
         UpdateName();
         }
         finally
         {
         // Decrementing in finally returns the counter to zero even when loading throws, so later
         // edits are not blocked for good.
         NumBlocks--;
         }
      }
   }

   /**
    * Writes every control back to the object. Each mode combo must have a selection, because its
    * index is used directly as an index into the enum's values() array, and -1 would throw.
    */
   @Override
   public void GetSettingsFromUI() throws Exception
   {
      STPainterSymbol  TheItem = (STPainterSymbol)GetObject();
      // Skipped while SetSettingsToUI is filling the controls, so events fired during loading
      // cannot overwrite the object.
      if(NumBlocks == 0)
      {
         NumBlocks++;
         try
         {
         // Position 0 is the "Default" entry added in SetSettingsToUI, stored as a null symbol.
         if(SymbolComboBox.getSelectedIndex() == 0) //default
            TheItem.SetSymbol(null);
         else
         {
            STSymbol TheSelectedSymbol = (STSymbol)SymbolComboBox.getSelectedItem();
            TheItem.SetSymbol(TheSelectedSymbol);
         }
         // The style is read as two parts, how it is used and the style itself, and both are
         // passed to SetStyle together.
         STStyle.USING_STYLE GetUsing = STStyle.GetStyleUsingFromComboBox(STStyles.TYPE.MARK, StyleComboBox);
         STStyle TheStyle2      = STStyle.GetStyleFromComboBox(STStyles.TYPE.MARK, StyleComboBox, null);

         TheItem.SetStyle(GetUsing, TheStyle2);

         // summarize Apply_To sub panels
         STPainter.APPLY_TO ApplyTo = STPainter.APPLY_TO.values()[ApplyToComboBox.getSelectedIndex()];
         TheItem.SetApplyTo(ApplyTo);
         
         //  apply to specific column panel
         int RangeColumnIndex = AttributeColumn.getSelectedIndex();
         // Stores -1 when no attribute column is selected.
         TheItem.SetValueColumnIndex(RangeColumnIndex);
         // The selected value is cast to String; it is null when the value list is empty.
         TheItem.SetSingleValue((String)SingleValueFromAttribute.getSelectedItem());
         // The minimum and maximum are parsed from the same text that UpdateName uses to build a
         // range name.
         TheItem.SetMinValue(STStringUtil.ParseDouble(MinValue.getText(), false));
         TheItem.SetMaxValue(STStringUtil.ParseDouble(MaxValue.getText(), false));

         //  size and color panel
         TheItem.SetMarkSizeUnits(STPainter.SIZE_UNITS.values()[Size_Units.getSelectedIndex()]);

         TheItem.SetColorMode(STPainterSymbol.COLOR_MODE.values()[ColorModeComboBox.getSelectedIndex()]);
         // -1 is stored when no color column is selected; SetSettingsToUI turns a negative index
         // into column 0 on the next load.
         TheItem.SetColorColumnIndex(ColorColumn.getSelectedIndex());
         STColorRamp TheColorRamp = (STColorRamp)ColorRamp.getSelectedItem();
         TheItem.SetColorRamp(TheColorRamp);
         
         // The size and depth modes use the same SIZE_MODE enum, so SizeModeComboBox and
         // DepthModeComboBox must both list entries in its order.
         TheItem.SetSizeMode(STPainterSymbol.SIZE_MODE.values()[SizeModeComboBox.getSelectedIndex()]);
         TheItem.SetSymbolSize(STStringUtil.ParseDouble(SizeValue.getText(), false));
         TheItem.SetSymbolSizeColumnIndex(SizeColumn.getSelectedIndex());
         TheItem.SetSymbolSizeMin(STStringUtil.ParseDouble(SizeMin.getText(), false));
         TheItem.SetSymbolSizeMax(STStringUtil.ParseDouble(SizeMax.getText(), false));

         TheItem.SetDepthMode(STPainterSymbol.SIZE_MODE.values()[DepthModeComboBox.getSelectedIndex()]);
         TheItem.SetSymbolDepth(STStringUtil.ParseDouble(DepthValue.getText(), false));
         TheItem.SetSymbolDepthColumnIndex(DepthColumn.getSelectedIndex());
         TheItem.SetSymbolDepthMin(STStringUtil.ParseDouble(DepthMin.getText(), false));
         TheItem.SetSymbolDepthMax(STStringUtil.ParseDouble(DepthMax.getText(), false));

         //  label summary panel
         TheItem.SetName(Name.getText());
         }
         finally
         {
         // The finally block keeps the counter balanced if a parse or setter throws partway
         // through.
         NumBlocks--;
         }
      }
   }
   
   /**
    * Controls are built before UpdateBounds runs, so it sees the full set of components.
    */
   public STPainterSymbolPanel() 
   {
      initComponents();

      UpdateBounds();
   }

   /**
    * Returns -1 when no attribute column is selected.
    */
   public int GetRangeColumnIndex() { return AttributeColumn.getSelectedIndex(); }
   
   /**
    * Creates the controls and places each one with setBounds at fixed pixel coordinates. Several
    * controls share coordinates on purpose, and the visibility methods show one of each group.
    */
   private void initComponents() 
   {
      DepthUseLabel = new JLabel();
      PanelDrawing_Edit = new JButton();
      jLabel2 = new JLabel();
      jLabel10 = new JLabel();
      StyleComboBox = new JComboBox<>();
      SymbolComboBox = new JComboBox<>();
      jLabel13 = new JLabel();
      AttributeColumn = new JComboBox<>();
      Name = new JTextField();
      SingleValueFromAttribute = new JComboBox<>();
      jLabel24 = new JLabel();
      jLabel16 = new JLabel();
      jLabel18 = new JLabel();
      jLabel17 = new JLabel();
      MaxValue = new JTextField();
      MinValue = new JTextField();
      SampleMin = new STPatch_Sample();
      SampleMax = new STPatch_Sample();
      SizeValue = new JTextField();
      SizeMax = new JTextField();
      ColorRamp = new JComboBox<>();
      SizeColumn = new JComboBox<>();
      ColorColumn = new JComboBox<>();
      LabelMax = new JLabel();
      SizeModeComboBox = new JComboBox<>();
      ColorModeComboBox = new JComboBox<>();
      ApplyToComboBox = new JComboBox<>();
      ValueLabel = new JLabel();
      SizeMaxLabel = new JLabel();
      DepthModeComboBox = new JComboBox<>();
      jLabel25 = new JLabel();
      ColorValue = new JLabel();
      LabelValue3 = new JLabel();
      SizeValueOrMinLabel = new JLabel();
      LabelValue2 = new JLabel();
      DepthValue = new JTextField();
      DepthColumn = new JComboBox<>();
      DepthValueOrMinLabel = new JLabel();
      DepthMaxLabel = new JLabel();
      DepthMax = new JTextField();
      jLabel14 = new JLabel();
      DepthMin = new JTextField();
      SizeMin = new JTextField();
      Size_Units = new JComboBox<>();

      DepthUseLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      // Label texts come from this resource bundle by key. A missing key makes getString throw,
      // which stops construction of the panel.
      java.util.ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Painter/Bundle"); // NOI18N
      DepthUseLabel.setText(bundle.getString("STPainterSymbolPanel.DepthUseLabel.text")); // NOI18N
      add(DepthUseLabel);
      DepthUseLabel.setBounds(640, 130, 70, 20);

      // The icon is loaded from the classpath at a fixed path. The button's listener is attached
      // later by SetStyleSettingsButton in SetSettingsToUI.
      PanelDrawing_Edit.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Edit.png"))); // NOI18N
      add(PanelDrawing_Edit);
      PanelDrawing_Edit.setBounds(540, 20, 40, 30);

      jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel2.setText(bundle.getString("STPainterSymbolPanel.jLabel2.text")); // NOI18N
      add(jLabel2);
      jLabel2.setBounds(310, 20, 70, 30);

      jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel10.setText(bundle.getString("STPainterSymbolPanel.jLabel10.text")); // NOI18N
      add(jLabel10);
      jLabel10.setBounds(10, 20, 90, 20);

      // A style change only repaints the previews, which still draw the style stored in the
      // object.
      StyleComboBox.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            StyleComboBoxActionPerformed(evt);
         }
      });
      add(StyleComboBox);
      StyleComboBox.setBounds(380, 20, 150, 30);

      SymbolComboBox.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            SymbolComboBoxActionPerformed(evt);
         }
      });
      add(SymbolComboBox);
      SymbolComboBox.setBounds(100, 20, 210, 20);

      jLabel13.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel13.setText(bundle.getString("STPainterSymbolPanel.jLabel13.text")); // NOI18N
      add(jLabel13);
      jLabel13.setBounds(30, 280, 130, 20);

      // Picking a column rebuilds the value list below it, unless a settings copy is in progress.
      AttributeColumn.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            AttributeColumnActionPerformed(evt);
         }
      });
      add(AttributeColumn);
      AttributeColumn.setBounds(90, 170, 140, 20);
      add(Name);
      Name.setBounds(160, 280, 250, 20);

      // These placeholder entries are replaced by SetupSingleValueFromAttributePopup once a column
      // is chosen.
      SingleValueFromAttribute.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
      SingleValueFromAttribute.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            SingleValueFromAttributeActionPerformed(evt);
         }
      });
      add(SingleValueFromAttribute);
      SingleValueFromAttribute.setBounds(90, 200, 140, 22);

      jLabel24.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel24.setText(bundle.getString("STPainterSymbolPanel.jLabel24.text")); // NOI18N
      add(jLabel24);
      jLabel24.setBounds(710, 110, 130, 20);

      jLabel16.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel16.setText(bundle.getString("STPainterSymbolPanel.jLabel16.text")); // NOI18N
      add(jLabel16);
      jLabel16.setBounds(300, 110, 120, 20);

      jLabel18.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel18.setText(bundle.getString("STPainterSymbolPanel.jLabel18.text")); // NOI18N
      add(jLabel18);
      jLabel18.setBounds(490, 280, 70, 20);

      jLabel17.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel17.setText(bundle.getString("STPainterSymbolPanel.jLabel17.text")); // NOI18N
      add(jLabel17);
      jLabel17.setBounds(90, 110, 130, 20);

      // The name is updated on every key release, so typing into MaxValue changes a range name at
      // once.
      MaxValue.addKeyListener(new KeyAdapter() 
      {
         public void keyReleased(KeyEvent evt) 
         {
            MaxValueKeyReleased(evt);
         }
      });
      add(MaxValue);
      MaxValue.setBounds(90, 200, 140, 20);

      MinValue.addKeyListener(new KeyAdapter() 
      {
         public void keyReleased(KeyEvent evt) 
         {
            MinValueKeyReleased(evt);
         }
      });
      add(MinValue);
      MinValue.setBounds(90, 170, 140, 20);

      SampleMin.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

      GroupLayout SampleMinLayout = new GroupLayout(SampleMin);
      SampleMin.setLayout(SampleMinLayout);
      // The 66 by 36 gap plus the two-pixel bevel on each side matches the 70 by 40 bounds set
      // below.
      SampleMinLayout.setHorizontalGroup(
         SampleMinLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 66, Short.MAX_VALUE)
      );
      SampleMinLayout.setVerticalGroup(
         SampleMinLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 36, Short.MAX_VALUE)
      );

      add(SampleMin);
      SampleMin.setBounds(570, 270, 70, 40);

      SampleMax.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

      GroupLayout SampleMaxLayout = new GroupLayout(SampleMax);
      SampleMax.setLayout(SampleMaxLayout);
      SampleMaxLayout.setHorizontalGroup(
         SampleMaxLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 66, Short.MAX_VALUE)
      );
      SampleMaxLayout.setVerticalGroup(
         SampleMaxLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 36, Short.MAX_VALUE)
      );

      add(SampleMax);
      SampleMax.setBounds(650, 270, 70, 40);
      // SizeValue, SizeColumn and SizeMin all sit at 500,170; UpdateSizeVisible decides which one
      // shows.
      add(SizeValue);
      SizeValue.setBounds(500, 170, 110, 20);
      add(SizeMax);
      SizeMax.setBounds(500, 200, 110, 20);
      // ColorRamp and ColorColumn overlap at 310,170; UpdateColorVisible decides which one shows.
      add(ColorRamp);
      ColorRamp.setBounds(310, 170, 110, 22);

      SizeColumn.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            SizeColumnActionPerformed(evt);
         }
      });
      add(SizeColumn);
      SizeColumn.setBounds(500, 170, 110, 22);

      ColorColumn.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            ColorColumnActionPerformed(evt);
         }
      });
      add(ColorColumn);
      ColorColumn.setBounds(310, 170, 110, 22);

      LabelMax.setHorizontalAlignment(SwingConstants.RIGHT);
      LabelMax.setText(bundle.getString("STPainterSymbolPanel.LabelMax.text")); // NOI18N
      add(LabelMax);
      LabelMax.setBounds(30, 200, 60, 20);

      // Entry positions map to SIZE_MODE ordinals in both directions: Single Value to ONE_SIZE, In
      // Column to IN_COLUMN, Range to CHANGES_WITH_VALUES.
      SizeModeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Single Value", "In Column", "Range" }));
      SizeModeComboBox.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            SizeModeComboBoxActionPerformed(evt);
         }
      });
      add(SizeModeComboBox);
      SizeModeComboBox.setBounds(500, 130, 110, 22);

      // Entry positions map to COLOR_MODE ordinals; position 1 shows the column box and position 2
      // shows the ramp box.
      ColorModeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "In Style", "In Column", "From Color Ramp" }));
      ColorModeComboBox.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            ColorModeComboBoxActionPerformed(evt);
         }
      });
      add(ColorModeComboBox);
      ColorModeComboBox.setBounds(310, 130, 108, 22);

      // UpdateName depends on these positions, reading 1 as a single value and 2 as a range.
      ApplyToComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "All Values", "Single Value", "Range of Values" }));
      ApplyToComboBox.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            ApplyToComboBoxActionPerformed(evt);
         }
      });
      add(ApplyToComboBox);
      ApplyToComboBox.setBounds(90, 130, 140, 22);

      ValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      ValueLabel.setText(bundle.getString("STPainterSymbolPanel.ValueLabel.text")); // NOI18N
      add(ValueLabel);
      ValueLabel.setBounds(20, 170, 70, 20);

      SizeMaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      SizeMaxLabel.setText(bundle.getString("STPainterSymbolPanel.SizeMaxLabel.text")); // NOI18N
      add(SizeMaxLabel);
      SizeMaxLabel.setBounds(440, 200, 60, 20);

      // Same ordinal mapping as SizeModeComboBox, since both use SIZE_MODE.
      DepthModeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Single Value", "In Column", "Range of Values" }));
      DepthModeComboBox.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            DepthModeComboBoxActionPerformed(evt);
         }
      });
      add(DepthModeComboBox);
      DepthModeComboBox.setBounds(710, 130, 110, 22);

      jLabel25.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel25.setText(bundle.getString("STPainterSymbolPanel.jLabel25.text")); // NOI18N
      add(jLabel25);
      jLabel25.setBounds(520, 110, 70, 20);

      ColorValue.setHorizontalAlignment(SwingConstants.RIGHT);
      ColorValue.setText(bundle.getString("STPainterSymbolPanel.ColorValue.text")); // NOI18N
      add(ColorValue);
      ColorValue.setBounds(240, 170, 70, 20);

      LabelValue3.setHorizontalAlignment(SwingConstants.RIGHT);
      LabelValue3.setText(bundle.getString("STPainterSymbolPanel.LabelValue3.text")); // NOI18N
      add(LabelValue3);
      LabelValue3.setBounds(240, 130, 70, 20);

      SizeValueOrMinLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      SizeValueOrMinLabel.setText(bundle.getString("STPainterSymbolPanel.SizeValueOrMinLabel.text")); // NOI18N
      add(SizeValueOrMinLabel);
      SizeValueOrMinLabel.setBounds(430, 170, 70, 20);

      LabelValue2.setHorizontalAlignment(SwingConstants.RIGHT);
      LabelValue2.setText(bundle.getString("STPainterSymbolPanel.LabelValue2.text")); // NOI18N
      add(LabelValue2);
      LabelValue2.setBounds(430, 130, 70, 20);
      add(DepthValue);
      DepthValue.setBounds(710, 170, 110, 20);

      // Placeholder entries remain here until SetupAttributeColumnPopup finds a table.
      DepthColumn.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
      add(DepthColumn);
      DepthColumn.setBounds(710, 170, 110, 22);

      DepthValueOrMinLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      DepthValueOrMinLabel.setText(bundle.getString("STPainterSymbolPanel.DepthValueOrMinLabel.text")); // NOI18N
      add(DepthValueOrMinLabel);
      DepthValueOrMinLabel.setBounds(640, 170, 70, 20);

      // No text is set here; UpdateDepthVisible sets "Maximum:" when the range mode is shown.
      DepthMaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      add(DepthMaxLabel);
      DepthMaxLabel.setBounds(650, 200, 60, 20);
      add(DepthMax);
      DepthMax.setBounds(710, 200, 110, 20);

      jLabel14.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel14.setText(bundle.getString("STPainterSymbolPanel.jLabel14.text")); // NOI18N
      add(jLabel14);
      jLabel14.setBounds(30, 130, 60, 20);
      add(DepthMin);
      // DepthMin shares its slot with DepthValue and DepthColumn.
      DepthMin.setBounds(710, 170, 110, 20);
      add(SizeMin);
      SizeMin.setBounds(500, 170, 110, 20);

      // Entry positions map to STPainter.SIZE_UNITS ordinals in both copy methods.
      Size_Units.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Pixels", "Reference Units" }));
      Size_Units.setName("Size_Units"); // NOI18N
      add(Size_Units);
      Size_Units.setBounds(500, 230, 110, 22);
   }

   private void SymbolComboBoxActionPerformed(ActionEvent evt) 
   {
      RepaintSamples();
   }

   private void StyleComboBoxActionPerformed(ActionEvent evt) 
   {
      RepaintSamples();
   }

   /**
    * Guarded by NumBlocks so that programmatic selections made in SetSettingsToUI do not rebuild
    * the value list midway through loading.
    */
   private void AttributeColumnActionPerformed(ActionEvent evt) 
   {
      if(NumBlocks == 0)
      {
         NumBlocks++;
         try 
         {
            SetupSingleValueFromAttributePopup();
            UpdateName();
         }
         catch (Exception e) {  STReport.Error(e); }
         // The decrement comes after the catch rather than in finally; because the catch takes any
         // Exception, the counter returns to zero on those failures too.
         NumBlocks--;
      }
   }

   private void SingleValueFromAttributeActionPerformed(ActionEvent evt) 
   {
      UpdateName();
   }

   private void MaxValueKeyReleased(KeyEvent evt) 
   {
      UpdateName();
   }

   private void MinValueKeyReleased(KeyEvent evt) 
   {
      UpdateName();
   }

   /**
    * Selecting a size column has no immediate effect on the form; the index is read in
    * GetSettingsFromUI.
    */
   private void SizeColumnActionPerformed(ActionEvent evt) 
   {

   }

   /**
    * Selecting a color column has no immediate effect on the form; the index is read in
    * GetSettingsFromUI.
    */
   private void ColorColumnActionPerformed(ActionEvent evt) 
   {
 
   }

   private void SizeModeComboBoxActionPerformed(ActionEvent evt) 
   {
      try 
      {
         // The selected position is mapped to the enum; during a model change with nothing
         // selected, the -1 index throws and the error is reported.
         UpdateSizeVisible(STPainterSymbol.SIZE_MODE.values()[SizeModeComboBox.getSelectedIndex()]);
      }
      catch (Exception e) { STReport.Error(e); }
   }

   private void ColorModeComboBoxActionPerformed(ActionEvent evt) 
   {
      // No try here, so an exception from this mapping goes to Swing's event dispatch instead of
      // STReport.
      UpdateColorVisible(STPainterSymbol.COLOR_MODE.values()[ColorModeComboBox.getSelectedIndex()]);
   }

   private void ApplyToComboBoxActionPerformed(ActionEvent evt) 
   {
      try 
      {
         // Visibility is updated before the name, so switching to a range at once shows "min to
         // max" in the name field.
         UpdateApplyToVisible(STPainter.APPLY_TO.values()[ApplyToComboBox.getSelectedIndex()]);
         UpdateName();
      }
      catch (Exception e) { STReport.Error(e); }
   }

   private void DepthModeComboBoxActionPerformed(ActionEvent evt) 
   {
      try 
      { 
         UpdateDepthVisible(STPainterSymbol.SIZE_MODE.values()[DepthModeComboBox.getSelectedIndex()]); 
      }
      catch (Exception e) { STReport.Error(e); }
   }

   /**
    * Each of these controls is created in initComponents and read or written by the two settings
    * copy methods.
    */
   private JComboBox ApplyToComboBox;
   private JComboBox AttributeColumn;
   private JComboBox ColorColumn;
   private JComboBox ColorModeComboBox;
   private JComboBox ColorRamp;
   private JLabel ColorValue;
   private JComboBox DepthColumn;
   private JTextField DepthMax;
   private JLabel DepthMaxLabel;
   private JTextField DepthMin;
   private JComboBox DepthModeComboBox;
   private JLabel DepthUseLabel;
   private JTextField DepthValue;
   private JLabel DepthValueOrMinLabel;
   private JLabel LabelMax;
   private JLabel LabelValue2;
   private JLabel LabelValue3;
   private JTextField MaxValue;
   private JTextField MinValue;
   private JTextField Name;
   private JButton PanelDrawing_Edit;
   private JPanel SampleMax;
   private JPanel SampleMin;
   private JComboBox SingleValueFromAttribute;
   private JComboBox SizeColumn;
   private JTextField SizeMax;
   private JLabel SizeMaxLabel;
   private JTextField SizeMin;
   private JComboBox SizeModeComboBox;
   private JTextField SizeValue;
   private JLabel SizeValueOrMinLabel;
   private JComboBox Size_Units;
   private JComboBox StyleComboBox;
   private JComboBox SymbolComboBox;
   private JLabel ValueLabel;
   private JLabel jLabel10;
   private JLabel jLabel13;
   private JLabel jLabel14;
   private JLabel jLabel16;
   private JLabel jLabel17;
   private JLabel jLabel18;
   private JLabel jLabel2;
   private JLabel jLabel24;
   private JLabel jLabel25;
   // End of variables declaration//GEN-END:variables
}
