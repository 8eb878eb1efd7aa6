/*
 * Holds the settings for one layer of a symbol stack: a type that chooses how the layer is painted
 * along a line, the style set on the view while it paints, an optional symbol with its size, and a
 * repeat distance. Plain setters and getters expose each value, and the JSON reading and writing
 * go through the base class and a node named STSymbolStackLayer.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;

public class STSymbolStackLayer extends STBase
  {
  /** TYPE **/
  public enum TYPE
    {
    /**
     * OUTLINE strokes the whole line, MARK paints the symbol at a middle point, LINE_SYMBOL and
     * START paint it at the first point, and END paints it at the last point.
     */
    OUTLINE,MARK,LINE_SYMBOL,START,END
    };

  /** Properties **/
  private TYPE Type;
  /**
   * Set on the view before this layer paints; null by default.
   */
  private STStyle TheStyle;
  private STSymbol TheSymbol;
  /**
   * Passed as the scale to the symbol's PaintScaledFromRef.
   */
  private double SymbolSize;
  private double RepeatDistance;


  /** WriteProperties **/
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
    // The base class writes first, then this layer's own named object is opened and closed so that
    // ReadProperties can find it by that name.
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STSymbolStackLayer");

    // TODO add properties

    TheWriter.CloseObject();
    }

  /** ReadProperties **/
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
    super.ReadProperties(ParentNode);
    ParentNode.GetChildNode("STSymbolStackLayer");

    // TODO add properties
    }

  /** GetProperties **/
  public void GetProperties(STProperties TheSettings) throws Exception
    {
    }

  /** SetProperties **/
  public void SetProperties(STProperties TheSettings) throws Exception
    {
    }

  /** Constructor **/

  public STSymbolStackLayer()
    {
    // OUTLINE needs no symbol, so a fresh layer paints a plain line; the size starts at 1.0 and
    // the repeat distance at zero.
    Type = TYPE.OUTLINE;
    TheStyle = null;
    TheSymbol = null;
    SymbolSize = 1.0;
    RepeatDistance = 0.0;
    }

  /** Properties **/
  public void SetType(TYPE New)
    {
    Type = New;
    }
  public TYPE GetType()
    {
    return(Type);
    }

  public void SetStyle(STStyle New)
    {
    TheStyle = New;
    }
  public STStyle GetStyle()
    {
    return(TheStyle);
    }

  public void SetSymbol(STSymbol New)
    {
    TheSymbol = New;
    }
  public STSymbol GetSymbol()
    {
    return(TheSymbol);
    }

  public void SetSymbolSize(double New)
    {
    SymbolSize = New;
    }
  public double GetSymbolSize()
    {
    return(SymbolSize);
    }

  public void SetRepeatDistance(double New)
    {
    RepeatDistance = New;
    }
  public double GetRepeatDistance()
    {
    return(RepeatDistance);
    }
  }

// END
