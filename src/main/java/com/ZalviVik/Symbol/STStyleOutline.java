/*
 * Holds the settings of a drawing pen: whether an outline is drawn, its width, its color with
 * alpha, antialiasing, cap and join style, miter limit and dash pattern. Setup applies them to a
 * Graphics2D by building a BasicStroke from width, cap, join and miter limit, then setting the
 * color and the antialiasing hint. GetProperties writes only values that differ from the field
 * defaults. SetProperties reads each key back with the current value as fallback, so saving and
 * then loading into a default object restores the pen. Copy transfers every field and clone relies
 * on it.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Utility.STArrayUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Defines a pen with a color, style, tip, etc.,
 * @see STStyleAreaPaint
 */
public class STStyleOutline extends STBase
   {
      /**
       * Display names in the order of the BasicStroke constants (CAP_BUTT 0, CAP_ROUND 1,
       * CAP_SQUARE 2; JOIN_MITER 0, JOIN_ROUND 1, JOIN_BEVEL 2), so an array index equals the
       * stored Cap or Join value.
       */
      static public String [] PenCapNames     = {"Butt", "Round", "Square"};
      static public String [] PenJoinNames    = {"Miter", "Round", "Bevel"};

      /**
        Different dash styles to choose from
       */
      static public float [] Dash1            = {10.f, 5.f};
      /**
       * Each preset alternates dash length and gap length in user-space units, so Dash2 draws 5 on
       * and 10 off; GetDashPattern identifies a stored array by comparing it with these three.
       */
      static public float [] Dash2            = {5.f, 10.f};
      static public float [] Dash3            = {10.f, 10.f};


      /**
       * Ready-made shared strokes: widths 2 and 1 with butt caps, miter joins and a miter limit of
       * 12; TheDashedStroke repeats 5 on and 5 off starting at phase 0.
       */
      static public final BasicStroke TheSolidStroke = new BasicStroke (2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 12.0f);
      static public final BasicStroke TheThinStroke  = new BasicStroke (1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 12.0f);
      static public final float [] TheDash           = {5.0f, 5.0f};
      static public final BasicStroke TheDashedStroke= new BasicStroke (2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 12.0f, TheDash, 0.0f);

      /**
       * These initial values are the defaults that GetProperties treats as unchanged and leaves
       * out, so changing one here means changing the matching test there.
       */
      private boolean       HasOutline        = true;
      /**
       * Starts as the short class name; only a name different from it is saved.
       */
      private String        Name              = GetShortClassName ();
      private double        Size              = 1.0;
      /**
       * Stays null until a color is set, and GetProperties then writes no Color key.
       */
      private Color         Color             = null;
      private boolean       Antialiased       = true;
      /**
       * 1 is CAP_ROUND and JOIN_ROUND, so a new pen draws rounded ends and rounded corners.
       */
      private int           Cap               = 1;
      private int           Join              = 1;
      /**
       * Kept at 1 or more by SetMiterLimit, because BasicStroke rejects a smaller miter limit.
       */
      private float         MiterLimit        = 10.0f;
      /**
       * Null means a solid line; otherwise it holds a dash array such as one of the Dash presets.
       */
      private float []      DashArray         = null;
      private float         DashPhase         = 0.0f;

      @Override
      public Object clone ()
         {
            // super.clone makes the shallow copy; Copy then overwrites every field from this
            // object.
            STStyleOutline TheClone = (STStyleOutline) super.clone ();

            TheClone.Copy (this);
            return (TheClone);
         }

      @Override
      public String GetName ()
         {
            return (Name);
         }

       @Override
       public void SetName (String New)
         {
            Name = New;
         }

       @Override
       public void GetProperties (STProperties TheSettings)
          throws Exception
         {
            // Each key is written only when its field differs from its default, which keeps saved
            // settings short; on load a missing key falls back as SetProperties describes.
            if (!HasOutline)
                  TheSettings.Add (STStyleOutline.class, "HasOutline",  HasOutline);

            if (!Name.equals (GetShortClassName ()))
                  TheSettings.Add (STStyleOutline.class, "Name",  Name);

            if (Color != null)
                  TheSettings.Add (STStyleOutline.class, "Color",  Color);
               
            if (Size != 1.0)
                  TheSettings.Add (STStyleOutline.class, "Size",  Size);
               
            if (!Antialiased)
                  TheSettings.Add (STStyleOutline.class, "Antialiased",  Antialiased);
               
             if (Cap != 1)
                  TheSettings.Add (STStyleOutline.class, "Cap",  Cap);
               
            if (Join != 1)
                  TheSettings.Add (STStyleOutline.class, "Join",  Join);
               
             if (MiterLimit != 10.0f)
                  TheSettings.Add (STStyleOutline.class, "MiterLimit",  MiterLimit);
               
            if (DashArray != null)
                  TheSettings.Add (STStyleOutline.class, "DashArray",  DashArray);
               
           if (DashPhase != 0.0f)
                  TheSettings.Add (STStyleOutline.class, "DashPhase",  DashPhase);
               
         }

       @Override
       public void SetProperties (STProperties TheSettings)
          throws Exception
         {
            // Every Get passes the current field value as its fallback, so keys absent from
            // TheSettings, such as defaults that GetProperties skipped, leave the field as it is.
            HasOutline     = TheSettings.Get (STStyleOutline.class, "HasOutline", HasOutline);
            Name           = TheSettings.Get (STStyleOutline.class, "Name", Name);
            Color          = TheSettings.Get (STStyleOutline.class, "Color", Color);
            Size           = TheSettings.Get (STStyleOutline.class, "Size", Size);
            Antialiased    = TheSettings.Get (STStyleOutline.class, "Antialiased", Antialiased);
            Cap            = TheSettings.Get (STStyleOutline.class, "Cap", Cap);
            Join           = TheSettings.Get (STStyleOutline.class, "Join", Join);
            MiterLimit     = TheSettings.Get (STStyleOutline.class, "MiterLimit", MiterLimit);
            DashArray      = TheSettings.Get (STStyleOutline.class, "DashArray", DashArray);
            DashPhase      = TheSettings.Get (STStyleOutline.class, "DashPhase", DashPhase);
         }
      /**
        Copies an outline
       */
      public void Copy (STStyleOutline TheCopy)
         {
            Color = null;
            if (TheCopy.Color != null)
                  Color = new Color (TheCopy.Color.getRed (),
                     TheCopy.Color.getGreen (), 
                     TheCopy.Color.getBlue ());
            // Fields are copied by plain assignment, so the Name string and the DashArray array
            // are shared with TheCopy rather than duplicated.
            HasOutline  = TheCopy.HasOutline;
            Name        = TheCopy.Name;
            Size        = TheCopy.Size;
            Color       = TheCopy.Color;
            Antialiased = TheCopy.Antialiased;
            Cap         = TheCopy.Cap;
            Join        = TheCopy.Join;
            MiterLimit  = TheCopy.MiterLimit;
            DashArray   = TheCopy.DashArray;
            DashPhase   = TheCopy.DashPhase;
         }

      public boolean GetHasOutline ()
         {
            return (HasOutline);
         }

      public void SetHasOutline (boolean New)
         {
            HasOutline = New;
         }

      /**
        Get the current outline stroke width
       */
      public double GetSize ()
         {
            return (Size);
         }

      /**
        Set the current outline stroke width
       */
      public void SetSize (double New)
         {
            Size = New;
         }

      /**
        Sets the current outline color and transparency
       */
      public void SetColor (Color New)
         {
            Color = New;
         }

      /**
        Gets the current outline color and transparency
       */
      public Color GetColor ()
         {
            return (Color);
         }

      /**
        Turns on or off antialiasing
       */
      public void SetAntialiased (boolean New)
         {
            Antialiased = New;
         }

      /**
        Returns true if antialiasing is on
       */
      public boolean GetAntialiased ()
         {
            return (Antialiased);
         }

      /**
        Sets a new outline dash pattern (0 = none, 1 to 3 = Dash1 to Dash3); only 0 is accepted
       */
      public void SetDashPattern (int New) throws Exception
         {
            // Any value other than 0 throws and leaves DashArray unchanged; 0 clears it to a solid
            // line; the dialog passes its combo box index here.
            if (New != 0)
               throw new Exception ("Sorry, the dash pattern is no longer supported due to a defect in the JVM");
            switch (New)
               {
                  case 0:
                     DashArray = null;
                     break;

                  case 1:
                     DashArray = Dash1;
                     break;

                  case 2:
                     DashArray = Dash2;
                     break;

                  case 3:
                     DashArray = Dash3;
                     break;
               }
         }

      /**
        Gets the current dash pattern (0 = none, 1 to 3 = Dash1 to Dash3)
       */
      public int GetDashPattern ()
         {
            int Result = 0;

            // A null array yields 0; otherwise the three presets are compared in turn, and an
            // array matching none of them also yields 0.
            if (DashArray != null)
               {
                  if (STArrayUtil.ArraysAreEqual (DashArray, Dash1))
                        Result = 1;
                  if (STArrayUtil.ArraysAreEqual (DashArray, Dash2))
                        Result = 2;
                  if (STArrayUtil.ArraysAreEqual (DashArray, Dash3))
                        Result = 3;
               }
            return (Result);
         }

        /**
        Set the current outline join style
       */
      public void SetJoin (int New)
         {
            Join = New;
         }

      /**
        Get the current outline join style
       */
      public int GetJoin ()
         {
            return (Join);
         }

        /**
        Set the current outline CAP style
       */
      public void SetCap (int New)
         {
            Cap = New;
         }

      /**
        Get the current outline CAP style
       */
      public int GetCap ()
         {
            return (Cap);
         }

       /**
        Set the current outline miter limit (at least 1)
       */
      public void SetMiterLimit (float New)
         {
            // Values below 1 are raised to 1, so 0.5 becomes 1.0.
            if (New < 1.0f)
                  MiterLimit = 1.0f;
            else
                  MiterLimit = New;
         }

      /**
        Get the current outline miter limit
       */
      public float GetMiterLimit ()
         {
            return (MiterLimit);
         }

      /**
        Sets up a graphics context for this outline
       */
      public void Setup (Graphics2D TheGraphics2D)
         {
            // Cap and Join go straight into BasicStroke, which throws IllegalArgumentException for
            // values outside 0 to 2. The stroke is created before the null check, so it is built
            // even when no graphics context is given.
            BasicStroke TheStroke = new BasicStroke ((int) Size, Cap, Join, MiterLimit);

            if (TheGraphics2D != null)
               {
                  TheGraphics2D.setStroke (TheStroke);
                  TheGraphics2D.setColor (Color);
                  // The hint is set in both branches so that a hint left on the Graphics2D by
                  // earlier drawing does not carry over.
                  if (Antialiased)
                        TheGraphics2D.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                  else
                        TheGraphics2D.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
         
               }
         }

   }
