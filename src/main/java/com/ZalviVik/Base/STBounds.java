package com.ZalviVik.Base;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 *
 * This class suports the management and manipulation of rectangular areas.
 */
@STScriptingClass
public class STBounds extends STBase {
  /**
   * X is the left edge and Y is the maximum (top) edge, so for an ordinary box Height is negative
   * and Y + Height gives the minimum Y; for example Y = 10 and Height = -4 span Y from 6 to 10.
   */
  private double X = 0;
  private double Y = 0;
  private double Z = 0;
  private double Width = 0;
  private double Height = 0;
  private double Depth = 0;
  /**
   * Only 2 or 3 are accepted through SetNumDimensions, but the readers and the copy methods store
   * whatever value they are given.
   */
  private int NumDimensions = 2;

  /**
   * Returns a string description version of this STBounds
   * @return String description of this STBounds
   */
  @Override
  public String toString() {
    String Result = super.toString();
    Result += " (" + X + ", " + Y;
    if (NumDimensions > 2) {
      Result += ", " + Z;
    }
    Result += ")";
    Result += " " + Width + ", " + Height;
    if (NumDimensions > 2) {
      Result += ", " + Depth;
    }
    return Result;
  }

  /**
   * Compairs the given bounds to this one
   * This will match if X, Y, Width and Height are the same, and for more than
   * 2 dimensions also Z and Depth
   * @param TheRect Bounds to check
   * @return True if the given bounds are the same as this one
   */
  public boolean equals(STBounds TheRect) {
    boolean Result = false;
    if (TheRect != null) {
      // Only the NumDimensions of this object decides whether Z and Depth are compared, so
      // a.equals(b) and b.equals(a) can give different answers when the two differ.
      if (TheRect.X == X && TheRect.Y == Y && TheRect.Width == Width &&
              TheRect.Height == Height) {
              if (NumDimensions == 2) {
                Result = true;
              }
              else if ( TheRect.Z == Z && TheRect.Depth == Depth) {
                Result = true;
              }
            }
    }
    return Result;
  }

  /**
   * Information to save to the file for this bounds object
   * @param TheSettings Holds the information to save to the file
   * @throws Exception
   */
  @Override
  public void GetProperties(STProperties TheSettings) throws Exception {
    // Fields at their default value are left out, so SetProperties must keep passing the current
    // value as the fallback for a missing key.
    if ( X != 0 ) { TheSettings.Add(STBounds.class,"X",X); }
    if ( Y != 0 ) { TheSettings.Add(STBounds.class,"Y",Y); }
    if ( Z != 0 ) { TheSettings.Add(STBounds.class,"Z",Z); }
    if ( Width != 0 ) { TheSettings.Add(STBounds.class,"Width",Width); }
    if ( Height != 0 ) { TheSettings.Add(STBounds.class,"Height",Height); }
    if ( Depth != 0 ) { TheSettings.Add(STBounds.class,"Depth",Depth); }
    if ( NumDimensions != 2 ) { TheSettings.Add(STBounds.class,"NumDimensions",NumDimensions); }
  }

  /**
   * Sets the properties for this bounds from what was read in from a file
   * @param TheSettings Properties read in from a file
   * @throws Exception
   */
  @Override
  public void SetProperties(STProperties TheSettings) throws Exception {
    // Each read falls back to the current field value, so keys that GetProperties skipped because
    // they were zero or 2 keep the defaults.
    X = TheSettings.Get(STBounds.class,"X",X);
    Y = TheSettings.Get(STBounds.class,"Y",Y);
    Z = TheSettings.Get(STBounds.class,"Z",Z);
    Width = TheSettings.Get(STBounds.class,"Width",Width);
    Height = TheSettings.Get(STBounds.class,"Height",Height);
    Depth = TheSettings.Get(STBounds.class,"Depth",Depth);
    NumDimensions = TheSettings.Get(STBounds.class,"NumDimensions",NumDimensions);
  }

  /**
   * Saves this bounds object as properties to a file
   * @param TheWriter file stream to write to
   * @throws Exception
   */
  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception {
    // The base class writes its own properties first, and ReadProperties reads them back in the
    // same order before looking for the "STBounds" node.
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STBounds");
    // As in GetProperties, zero values and two dimensions are not written, so reading depends on
    // the defaults being 0 and 2.
    if ( X != 0 ) { TheWriter.Write("X",X); }
    if ( Y != 0 ) { TheWriter.Write("Y",Y); }
    if ( Z != 0 ) { TheWriter.Write("Z",Z); }
    if ( Width != 0 ) { TheWriter.Write("Width",Width); }
    if ( Height != 0 ) { TheWriter.Write("Height",Height); }
    if ( Depth != 0 ) { TheWriter.Write("Depth",Depth); }
    if ( NumDimensions != 2 ) { TheWriter.Write("NumDimensions",NumDimensions); }
    TheWriter.CloseObject();
  }

  /**
   * Reads in all of the STBounds properties for this object
   * @param ParentNode Node to get the properties from
   * @throws Exception
   */
  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STBounds");
    // If there is no "STBounds" node, all the fields keep the values they already had.
    if ( MyNode != null ) {
      X = MyNode.Get("X",X);
      Y = MyNode.Get("Y",Y);
      Z = MyNode.Get("Z",Z);
      Width = MyNode.Get("Width",Width);
      Height = MyNode.Get("Height",Height);
      Depth = MyNode.Get("Depth",Depth);
      NumDimensions = MyNode.Get("NumDimensions",NumDimensions);
    }
  }

  /**
   * Basic constructor.
   */
  @STScriptingConstructor(Parameters="")
  public STBounds() {
  }

  /**
   * Constructor that copies supplied bounds
   * @param New Bounds to copy
   */
  public STBounds(STBounds New) {
    // A null source leaves the default empty two dimensional bounds.
    if ( New != null ) {
      X = New.X;
      Y = New.Y;
      Z = New.Z;
      Width = New.Width;
      Height = New.Height;
      Depth = New.Depth;
      NumDimensions = New.NumDimensions;
    }
  }

  /**
   * Constructor that sets all the fields
   * @param NewX Left most x position for the bounds
   * @param NewY Maximum y position for the bounds
   * @param NewWidth Width of bounds
   * @param NewHeight Height of bounds
   */
  @STScriptingConstructor(Parameters="NewX,NewY, NewWidth, NewHeight")
  public STBounds(double NewX, double NewY, double NewWidth, double NewHeight) {
    X = NewX;
    Y = NewY;
    Z = 0;
    Width = NewWidth;
    Height = NewHeight;
    Depth = 0;
    NumDimensions = 2;
  }

  /**
   * Constructor that sets all the fields
   * @param NewX Left most x position for the bounds
   * @param NewY Maximum y position for the bounds
   * @param NewZ Minimum Z position for the bounds
   * @param NewWidth Width of bounds
   * @param NewHeight Height of bounds
   * @param NewDepth Depth of Bounds
   */
  public STBounds(double NewX, double NewY, double NewZ, double NewWidth, double NewHeight, double NewDepth) {
    X = NewX;
    Y = NewY;
    Z = NewZ;
    Width = NewWidth;
    Height = NewHeight;
    Depth = NewDepth;
    NumDimensions = 3;
  }

  /**
   * Constructor that takes a Graphics Rectangle2D object
   * @param TheRect Graphics rectangle to create this bounds object from
   */
  public STBounds(Rectangle2D TheRect) {
    // A null rectangle leaves the default empty two dimensional bounds.
    if (TheRect == null) {
      int i = 12;
    }
    else {
      X = TheRect.getX();
      Y = TheRect.getY();
      Z = 0;
      Width = TheRect.getWidth();
      Height = TheRect.getHeight();
      Depth = 0;
      NumDimensions = 2;
    }
  }

  /**
   * Sets the number of dimensions this set of bounds represents
   * @param New Number of dimensions to use
   * @throws Exception
   */
  public void SetNumDimensions(int New) throws Exception {
    if ((New < 2) || (New > 3)) {
      throw new Exception("Sorry, only 2 and 3 dimensions are supported by the STBounds object");
    }
    else {
      NumDimensions = New;
    }
  }

  /**
   * Gets the number of dimensions that are managed by these bounds
   * @return Number of dimensions that are managed by these bounds
   */
  public int GetNumDimensions() {
    return NumDimensions;
  }

  /**
   * Sets the bounds from another bounds object
   * @param TheBounds Bounds to set from
   */
  public void Set(STBounds TheBounds) {
    // TheBounds must not be null, because its fields are read with no check.
    X = TheBounds.X;
    Y = TheBounds.Y;
    Z = TheBounds.Z;
    Width = TheBounds.Width;
    Height = TheBounds.Height;
    Depth = TheBounds.Depth;
    NumDimensions = TheBounds.NumDimensions;
  }

  /**
   * Gets the minimum X position
   * @return Minimum X position
   */
  @STScriptingFunction(ReturnName="XMin",Parameters="")
  public double GetXMin() {
    return X;
  }

  /**
   * Sets the X minimum position
   * @param New New X Minimum position
   */
  @STScriptingFunction(ReturnName="",Parameters="XMin")
  public void SetXMin(double New) {
    // The right edge stays where it is; with X = 2, Width = 5 and New = 0, Width becomes 7 and X +
    // Width stays at 7.
    double WidthDelta = X - New;
    X = New;
    Width += WidthDelta;
  }

  /**
   * Gets the maximum X position
   * @return Maximum X position
   */
  @STScriptingFunction(ReturnName="XMax",Parameters="")
  public double GetXMax() {
    return X + Width;
  }

  /**
   * Sets the X maximum position by adjusting the width
   * @param New New X Maximum position
   */
  @STScriptingFunction(ReturnName="",Parameters="XMax")
  public void SetXMax(double New) {
    Width = New - X;
  }

  /**
   * Gets the maximum Y postion
   * @return Maximum Y position
   */
  @STScriptingFunction(ReturnName="YMax",Parameters="")
  public double GetYMax() {
    return Y;
  }

  /**
   * Sets the Y maximum position
   * @param New New Y maximum position
   */
  @STScriptingFunction(ReturnName="",Parameters="YMax")
  public void SetYMax(double New) {
    // The minimum edge Y + Height stays where it is; with Y = 10, Height = -4 and New = 12, Height
    // becomes -6 and Y + Height stays at 6.
    double HeightDelta = Y - New;
    Y = New;
    Height += HeightDelta;
  }

  /**
   * Gets the minimum Y position (adjusts for offset from maximum Y position)
   * @return Minimum Y position
   */
  @STScriptingFunction(ReturnName="YMin",Parameters="")
  public double GetYMin() {
    // The result is only the smaller Y value when Height is zero or negative.
    return Y + Height;
  }

  /**
   * Sets the minimum Y position
   * @param New Minimum Y position to set
   */
  @STScriptingFunction(ReturnName="",Parameters="YMin")
  public void SetYMin(double New) {
    Height = New - Y;
  }

  /**
   * Gets the minimum Z position
   * @return Minimum Z position
   */
  @STScriptingFunction(ReturnName="ZMin",Parameters="")
  public double GetZMin() {
    return Z;
  }

  /**
   * Sets the minimum Z position by adjusting the depth
   * @param New New Minimum Z position
   */
  @STScriptingFunction(ReturnName="",Parameters="ZMin")
  public void SetZMin(double New) {
    // The maximum Z edge stays where it is, as in SetXMin: with Z = 2, Depth = 3 and New = 1, Depth
    // becomes 4 and Z + Depth stays at 5.
    double DeltaDepth = Z - New;
    Z = New;
    Depth += DeltaDepth;
  }

  /**
   * Gets the maximum Z position
   * @return Maximum Z position
   */
  @STScriptingFunction(ReturnName="ZMax",Parameters="")
  public double GetZMax() {
    return Z + Depth;
  }

  /**
   * Sets the maximum Z position by adjusting the stored depth
   * @param New New maximum Z Position
   */
  @STScriptingFunction(ReturnName="",Parameters="ZMax")
  public void SetZMax(double New) {
    Depth = New - Z;
  }

  /**
   * Positions the bounds position so that the minimum X position is at the specified position
   * @param NewX New position to set as the minimum X position
   */
  public void PositionXMin(double NewX) {
    // Only the origin moves; Width is unchanged, so the right edge shifts by the same amount.
    X = NewX;
  }

  /**
   * Positions the bounds position so that the maximum Y position is at the specified position
   * @param New New position to set as the maximum Y position
   */
  public void PositionYMax(double New) {
    Y = New;
  }

  /**
   * Positions the bounds so that the minimum Z position is at the specified position
   * @param New New position to set as the minimum Z position
   */
  public void PositionZMin(double New) {
    Z = New;
  }

  /**
   * Gets the width of the bounds
   * @return Width of the bounds
   */
  public double GetWidth() {
    return Width;
  }

  /**
   * Sets the width of the bounds
   * @param New New width to set
   */
  public void SetWidth(double New) {
    Width = New;
  }

  /**
   * Gets the height of the bounds
   * @return Height of the bounds
   */
  public double GetHeight() {
    return Height;
  }

  /**
   * Sets the height of the bounds
   * @param New New height to set
   */
  public void SetHeight(double New) {
    Height = New;
  }

  /**
   * Gets the Depth of the bounds
   * @return Depth of the bounds
   */
  public double GetDepth() {
    return Depth;
  }

  /**
   * Sets the depth of the bounds
   * @param New New depth to set
   */
  public void SetDepth(double New) {
    Depth = New;
  }

  /**
   * Returns the X position that represents the center position
   * @return X position that represents the center position
   */
  public double GetCenterX() {
    return X + (Width / 2);
  }

  /**
   * Returns the Y position that represents the center position
   * @return Y position that represents the center position
   */
  public double GetCenterY() {
    return Y + (Height / 2);
  }

  /**
   * Returns the Z position that represents the center position
   * @return Z position that represents the center position
   */
  public double GetCenterZ() {
    return Z + (Depth / 2);
  }

  /**
   * Sets the X, y and Z position from a reference position
   * @param RefX Reference X position
   * @param RefY Reference Y position
   * @param RefZ Reference Z position
   */
  public void SetCenter(double RefX, double RefY, double RefZ) {
    // The box keeps its size; with Width = 4 and RefX = 10, X becomes 8 and GetCenterX returns 10.
    X = RefX - (Width / 2);
    Y = RefY - (Height / 2);
    Z = RefZ - (Depth / 2);
  }

  /**
   * Checks to see if a point is within this rectangle bounds
   * If the point if within a tolerance more then the actual bounds zone then it is
   * also considered to be within the bounds
   * @param RefX Reference X position
   * @param RefY Reference Y position
   * @param Tolerance Tolerance value to check for
   * @return True if the point is inside this bounds
   */
  public boolean In(double RefX, double RefY, double Tolerance) {
    boolean Result = false;
    // The Y tests expect RefY to lie between Y + Height and Y, which means Height must be zero or
    // negative. A positive Height always gives false when the tolerance is zero.
    if ((RefX + Tolerance > X) &&
            (RefX - Tolerance < X + Width) &&
            (RefY - Tolerance < Y) &&
            (RefY + Tolerance > Y + Height)) {
      Result = true;
    }
    return Result;
  }

  /**
   * Checks to see if a point is within this rectangle bounds
   * If the point if within a tolerance more then the actual bounds zone then it is
   * also considered to be within the bounds
   * @param RefX Reference X position
   * @param RefY Reference Y position
   * @param RefZ Reference Z position
   * @param Tolerance Tolerance value to check for
   * @return True if the point is inside this bounds
   */
  @STScriptingFunction(ReturnName="",Parameters="X,Y,Z,Tolerance")
  public boolean In(double RefX, double RefY, double RefZ, double Tolerance) {
    boolean Result = false;
    // Z is tested in the usual direction, with Z at the minimum and Depth zero or positive, unlike
    // Y. This test runs no matter what NumDimensions is.
    if ((RefX + Tolerance > X) &&
            (RefX - Tolerance < X + Width) &&
            (RefY - Tolerance < Y) &&
            (RefY + Tolerance > Y + Height) &&
            (RefZ + Tolerance > Z) &&
            (RefZ - Tolerance < Z + Depth)) {
      Result = true;
    }
    return Result;
  }

  /**
   * Checks to see if another bounds region is completely within this bounds region
   * @param TheTarget Bounds to check
   * @return True if the other bounds is completely contained within this bounds
   */
  @STScriptingFunction(ReturnName="",Parameters="TheTarget")
  public boolean Contains(STBounds TheTarget) {
    boolean Result = false;
    // TheTarget must not be null. The Y tests assume Height is negative, the same as in In.
    if ((TheTarget.X >= X) &&
            (TheTarget.X + TheTarget.Width <= X + Width) &&
            (TheTarget.Y <= Y) &&
            (TheTarget.Y + TheTarget.Height >= Y + Height)) {
              if (NumDimensions == 2) {
                Result = true;
              }
              else if ((TheTarget.Z >= Z) &&
                      (TheTarget.Z + TheTarget.Depth <= Z + Depth)) {
                      Result = true;
                    }
            }
    return Result;
  }

  /**
   * Expands this bounds to the specified bounds to completely include the other bounds
   * @param TheBounds New bounds the fully include this bounds and the other bounds
   */
  @STScriptingFunction(ReturnName="",Parameters="TheBounds")
  public void Include(STBounds TheBounds) {
    if (TheBounds != null) {
      if ( TheBounds.X < X ) {
        Width = (X + Width) - TheBounds.X;
        X = TheBounds.X;
      }
      // Y is the maximum edge, so the box grows when the other Y is larger, and the minimum edge Y
      // + Height stays where it is.
      if ( TheBounds.Y > Y ) {
        Height = (Y + Height) - TheBounds.Y;
        Y = TheBounds.Y;
      }
      // The Z tests only run for three dimensional bounds, with Z at the minimum edge as for X.
      if (NumDimensions > 2) {
        if ( TheBounds.Z < Z ) {
          Depth = (Z + Depth) - TheBounds.Z;
          Z = TheBounds.Z;
        }
      }
      // The maximum edges are compared after X and Y may already have moved, so both comparisons
      // are made against the new origin.
      if ( TheBounds.X + TheBounds.Width > X + Width ) {
        Width = TheBounds.X + TheBounds.Width - X;
      }
      if ( TheBounds.Y + TheBounds.Height < Y + Height ) {
        Height = TheBounds.Y + TheBounds.Height - Y;
      }
      if (NumDimensions > 2) {
        if ( TheBounds.Z + TheBounds.Depth > Z + Depth ) {
          Depth = TheBounds.Z + TheBounds.Depth - Z;
        }
      }

    }
  }

  /**
   * Expands this bounds to the specified X and Y positions to completely include the position
   * @param NewX Additional X position to include
   * @param NewY Additional Y position to include
   */
  @STScriptingFunction(ReturnName="",Parameters="NewX,NewY")
  public void Include(double NewX,double NewY) {
    if ( NewX < X ) {
      Width = (X + Width) - NewX;
      X = NewX;
    }
    // The same negative Height rule applies: a point above Y lifts Y, and a point below Y + Height
    // makes Height more negative.
    if ( NewY > Y ) {
      Height = (Y + Height) - NewY;
      Y = NewY;
    }
    if ( NewX > X + Width ) {
      Width = NewX - X;
    }
    if ( NewY < Y + Height ) {
      Height = NewY - Y;
    }
  }

  /**
   * Checks to see if another bounds object overlaps an area with this bounds object
   * @param TheBounds Other bounds object to check for overlaps
   * @return True if the two bounds have overlapping areas
   */
  @STScriptingFunction(ReturnName="",Parameters="TheBounds")
  public boolean Overlaps(STBounds TheBounds) {
    boolean Result = false;
    if (TheBounds == null) {
      int i = 12;
    }
    else {
      // Each axis passes when the two ranges touch or overlap, so bounds that only share an edge
      // count as overlapping.
      if ((TheBounds.GetXMin() <= X + Width) && (TheBounds.GetXMax() >= X) &&
              (TheBounds.GetYMax() >= Y + Height) && (TheBounds.GetYMin() <= Y)) {
                if (NumDimensions == 2) {
                  Result = true;
                }
                else if ( (TheBounds.GetZMin() <= Z + Depth) && (TheBounds.GetZMax() >= Z)) {
                  Result = true;
                }
              }
    }
    return Result;
  }

  /**
   * Moves a bounds by the specified delta amounts
   * @param DeltaX Amount to move the X position in
   * @param DeltaY Amount to move the Y position in
   * @param DeltaZ Amount to move the Z position in
   */
  @STScriptingFunction(ReturnName="",Parameters="DeltaX, DeltaY, DeltaZ")
  public void Move(double DeltaX, double DeltaY, double DeltaZ) {
    X += DeltaX;
    Y += DeltaY;
    Z += DeltaZ;
  }

  /**
   * Expands or contracks this bounds area using the specified delta positions
   * @param DeltaX Amout to change the width of the object by
   * @param DeltaY Amount to change the height of the object by
   * @param DeltaZ Amount to change the depth of the object by
   */
  @STScriptingFunction(ReturnName="",Parameters="DeltaX,DeltaY,DeltaZ")
  public void Expand(double DeltaX, double DeltaY, double DeltaZ) {
    // Each side moves by its delta, so the size grows by twice that amount: with DeltaX = 1, X = 5
    // and Width = 4, the result is X = 4 and Width = 6. A negative delta shrinks the box and can
    // make a size negative.
    X -= DeltaX;
    Y -= DeltaY;
    Z -= DeltaZ;
    Width += DeltaX * 2;
    Height += DeltaY * 2;
    Depth += DeltaZ * 2;
  }

  /**
   * Resizes this bounds area to completely be within another bounds object
   * @param TheClip Bounds object to limit this bounds object into
   */
  @STScriptingFunction(ReturnName="",Parameters="TheClip")
  public void ClipTo(STBounds TheClip) {
    // TheClip must not be null. SetXMin is used so the right edge stays fixed while the left edge
    // moves.
    if ( X < TheClip.X ) {
      SetXMin(TheClip.X);
    }
    if ( X + Width > TheClip.X + TheClip.Width ) {
      Width = TheClip.X + TheClip.Width - X;
    }
    // Here Y is the maximum edge, so SetYMax lowers the top and the minimum edge stays where it
    // is.
    if ( Y > TheClip.Y ) {
      SetYMax(TheClip.Y);
    }
    if ( Y + Height < TheClip.Y + TheClip.Height) {
      Height = TheClip.Y + TheClip.Height - Y;
    }
    if (NumDimensions > 2) {
      if ( Z < TheClip.Z ) {
        SetZMin(TheClip.Z);
      }
      if ( Z + Depth > TheClip.Z + TheClip.Depth) {
        Depth = TheClip.Z + TheClip.Depth - Z;
      }
    }
  }

  /**
   * Converts the bounds object to a Rectangle object
   * Depth is always lost in the conversion
   * @return Rectangle object that represents this bounds
   */
  public Rectangle GetRectangle() {
    // Z and Depth are dropped, and each value is rounded separately, so the rounded edges can
    // differ from rounding X + Width.
    Rectangle TheRectangle = new Rectangle(Round(X),Round(Y),Round(Width), Round(Height));
    return TheRectangle;
  }

  /**
   * Converts the bounds object to a graphics Rectangle2D object
   * @return Graphics Rectangle2D object that represents this bounds
   */
  public Rectangle2D.Double GetRectangle2D() {
    Rectangle2D.Double TheOutput = new Rectangle2D.Double();
    TheOutput.x = X;
    TheOutput.y = Y;
    TheOutput.width = Width;
    TheOutput.height = Height;
    return TheOutput;
  }

  /**
   * Recalculates the bounds object to the minimum needed to extend a set of points
   * The Zs object does not need to be specified if only 2 dimensions are to be
   * supported
   * @param Xs X positions of points to calculate bounds from
   * @param Ys Y positions of points to calculate bounds from
   * @param Zs Z positions of points to calculate bounds from (may be null)
   */
  public void SetToBounds(double[] Xs, double[] Ys, double[] Zs) {
    // Ys, and Zs when it is given, must be at least as long as Xs. Null or empty Xs leaves the
    // bounds unchanged.
    if ( (Xs != null) && (Xs.length > 0) ) {
      double MinX = Xs[0];
      double MaxX = Xs[0];
      double MinY = Ys[0];
      double MaxY = Ys[0];
      double MinZ = 0;
      double MaxZ = 0;
      if (Zs != null) {
        MinZ = Zs[0];
        MaxZ = Zs[0];
      }
      for(int i = 0; i < Xs.length; i++) {
        if ( Xs[i] < MinX ) { MinX = Xs[i]; }
        if ( Xs[i] > MaxX ) { MaxX = Xs[i]; }
        if ( Ys[i] < MinY ) { MinY = Ys[i]; }
        if ( Ys[i] > MaxY ) { MaxY = Ys[i]; }
        if (Zs != null) {
          if ( Zs[i] < MinZ ) { MinZ = Zs[i]; }
          if ( Zs[i] > MaxZ ) { MaxZ = Zs[i]; }
        }
      }
      X = MinX;
      Width = MaxX - MinX;
      // Y takes the largest value and Height comes out zero or negative, which matches the Y
      // maximum rule. NumDimensions is not changed.
      Y = MaxY;
      Height = MinY - MaxY;
      Z = MinZ;
      Depth = MaxZ - MinZ;
    }
  }

  /**
   * Does these two bounds have the same positions and size
   * @param TheBounds First bounds to check
   * @param TheBounds2 Second bounds to check
   * @return True if both bounds have the same values
   */
  public static boolean Equivalent(STBounds TheBounds, STBounds TheBounds2) {
    boolean Result = false;
    // Returns true when both are the same object, including when both are null; returns false when
    // only one is null.
    if (TheBounds == TheBounds2) {
      Result = true;
    }
    else if ((TheBounds != null) && (TheBounds2 != null)) {
      if (TheBounds.equals(TheBounds2)) {
        Result = true;
      }
    }
    return Result;
  }

}
