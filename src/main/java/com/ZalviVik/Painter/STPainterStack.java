/*
 * Painter that hands line drawing to an optional STSymbolStack. It accepts no container, reports
 * no paint type and marks itself as in development. DrawRefLines passes every argument straight to
 * the stack, or draws nothing when no stack is set. The stack comes from SetSymbol, or from
 * ReadProperties building a new one from the saved "TheStack" node.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STSymbolStack;
import com.ZalviVik.Table.STTable;

import java.awt.Container;

public class STPainterStack extends STPainter
{
  /**
   * Stays null until SetSymbol or a read sets it; while null, DrawRefLines does nothing.
   */
  private STSymbolStack TheStack = null;

  // Public Methods /////////////////////////////////////////////////////////////////////////////////////////////////

  @Override public STBase.PHASE GetPhase()
  {
    return STBase.PHASE.DEVELOPMENT;
  }

  // File ///////////////////////////////////////////////////////////////////////////////////////////

  @Override public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);

    TheWriter.OpenObject("STPainterStack");
    {
      TheWriter.Write("TheStack", TheStack);
    }
    TheWriter.CloseObject();
  }
  @Override public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);

    STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterStack");

    // If either node is missing, the stack already held is kept, not cleared.
    if(MyNode != null)
    {
      STJSONReaderNode TheChildNode = MyNode.GetChildNode("TheStack");

      if(TheChildNode != null)
      {
        // Each successful read builds a new stack, replacing any earlier one.
        TheStack = new STSymbolStack();

        TheStack.ReadProperties(TheChildNode);
      }
    }
  }

  @Override protected void AddMenuItems(Container ThePopupMenu) throws Exception
  {
    super.AddMenuItems(ThePopupMenu);
  }
  @Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
  {
    TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
    TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
    TheDialog.AddTabPanel("Symbol", new STPainterStackPanel(), true);
  }
  /**
   * Returns false for every container class.
   */
  @Override public boolean AllowContainer(Class ContainerClass)
  {
    return false;
  }
  /**
   * Returns false for every paint type.
   */
  @Override public boolean Paints(PAINT Type)
  {
    return false;
  }
  @Override public void DrawRefLines(STView TheView, double[][] LineRefXs, double[][] LineRefYs, double[][] LineRefZs, int[] NumPointsArray, STTable TheTable, int TableRow, boolean Closed) throws Exception
  {
    if(TheStack != null)
    {
      TheStack.DrawRefLines(TheView, LineRefXs, LineRefYs, LineRefZs, NumPointsArray, TheTable, TableRow, Closed);
    }
  }

   // Constructors ////////////////////////////////////////////////////////////////////////////////////////////////

  public STPainterStack() throws Exception
  {
    SetName("Network Painter");
  }

  /**
   * Replaces the stack; passing null turns line drawing off.
   */
  public void SetSymbol(STSymbolStack New)
  {
    TheStack = New;
  }
  @Override public STSymbolStack GetSymbol()
  {
    return TheStack;
  }
}
