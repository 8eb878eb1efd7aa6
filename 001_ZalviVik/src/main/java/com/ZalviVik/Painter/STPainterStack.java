/*
 * Painter that hands its drawing to an STSymbolStack: DrawRefLines forwards the reference-height
 * lines and table row to the stack when one is set, and the stack is saved and restored inside an
 * "STPainterStack" JSON object written after the superclass properties.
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
  
  
public STBase.PHASE GetPhase()
{ return STBase.PHASE.DEVELOPMENT;
}


/**
 * Null until SetSymbol or ReadProperties supplies a stack; while it is null, DrawRefLines draws
 * nothing.
 */
private STSymbolStack	TheStack	= null;

  
  
  
  
public void WriteProperties(STJSONWriter TheWriter) throws Exception
{ super.WriteProperties(TheWriter);  
  
  TheWriter.OpenObject("STPainterStack");
  TheWriter.Write("TheStack",TheStack);
  TheWriter.CloseObject();
}




public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
{ STJSONReaderNode MyNode;

  super.ReadProperties(ParentNode);
  // If the node has no STPainterStack child, the current stack is kept; otherwise the value read,
  // with the current stack passed as the second argument, is cast to STSymbolStack.
  MyNode	= ParentNode.GetChildNode("STPainterStack");
  if(MyNode != null)
  { TheStack	= (STSymbolStack)MyNode.Get("TheStack",TheStack);
  }
}




protected void AddMenuItems(Container ThePopupMenu) throws Exception
{
  super.AddMenuItems(ThePopupMenu);
}




public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
{
  TheDialog.AddTabPanel("Content",new STContent.STContentPanel());
  TheDialog.AddTabPanel("Visiblity",new STPainterVisibilityPanel(),true);
  TheDialog.AddTabPanel("Symbol",new STPainterStackPanel(),true);
}




/**
 * Returns false for every container class.
 */
public boolean AllowContainer(Class ContainerClass)
{ boolean Result = false;

  return Result;
}




/**
 * Returns false for every paint type.
 */
public boolean Paints(PAINT Type)
{ boolean Result = false;

  return Result;
}




public void DrawRefLines
	(STView TheView
	,double[][] LineRefXs,double[][] LineRefYs,double[][] LineRefZs			//The x,y,z coordinates on reference height
	,int[] NumPointsArray,STTable TheTable,int TableRow,boolean Closed
	) throws Exception
{
  if(TheStack != null)
  { TheStack.DrawRefLines(TheView,LineRefXs,LineRefYs,LineRefZs,NumPointsArray,TheTable,TableRow,Closed);
  }
}




public STPainterStack() throws Exception
{ SetName("Network Painter");
}




public void SetSymbol(STSymbolStack New)
{ TheStack	= New;
}




public STSymbolStack GetSymbol()
{ return TheStack;
}


}
