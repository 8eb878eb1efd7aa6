package com.ZalviVik.Utility;

import com.ZalviVik.Table.STColumn;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Operations to convert other data types into strings
 *
 */
public class STStringUtil{

     public static final String NewLine = "\r\n";

/**
 * Default date format (yyyy-MM-dd) used when parsing dates.
 */
public static final SimpleDateFormat TheFormatter = new SimpleDateFormat ("yyyy-MM-dd");

/**
 * A null input is treated as empty. The inner arrays are shared by reference, not copied.
 */
public static String[][] Concat(String A[][], String B[][]){
     String C[][] = null;
     if (A == null)A = new String[0][];
     if (B == null)B = new String[0][];
     C = new String[A.length + B.length][];
     System.arraycopy (A, 0, C, 0, A.length);
     System.arraycopy (B, 0, C, A.length, B.length);
     return C;
     }

     
/**
 * First counts the elements so the result array has the exact size, then copies them. Null rows
 * are skipped, but null elements are kept.
 */
public static String[] FlattenArray(String[][] Original){
     String[] Result = null;
     int Count = 0;
     for (int i=0; i < Original.length; i++){
         if (Original[i] != null) {
             for (int j=0; j < Original[i].length; j++){
                  Count++;
                  }
             }
         }
     Result = new String[Count];
     Count = 0;
     for (int i=0; i < Original.length; i++){
         if (Original[i] != null) {
             for (int j=0; j < Original[i].length; j++){
                  Result[Count++] = Original[i][j];
                  }
             }
         }
      return Result;
     }
     
     
/**
 * Null rows are skipped. A null element inside a row throws.
 */
public static boolean In(String A, String B[][]){
     boolean Result = false;
     if (A != null && B != null) {
         for (int i=0; i < B.length; i++){
             if (B[i] != null) {
                 for (int j=0; j < B[i].length; j++){
                      if (B[i][j].equals(A)) Result = true;
                      }
                 }
              }
         }
     return Result;
     }
     
public static String[] Concat(String A[], String B[]){
     String C[] = null;
     if (A == null)A = new String[0];
     if (B == null)B = new String[0];
     C = new String[A.length + B.length];
     System.arraycopy (A, 0, C, 0, A.length);
     System.arraycopy (B, 0, C, A.length, B.length);
     return C;
     }

/**
 * B and its elements must not be null. A null A gives false.
 */
public static boolean In(String A, String B[]){
     boolean Result = false;
     for (int i=0; i < B.length; i++){
         if (B[i].equals(A)) Result = true;
         }
     return Result;
     }

public static String GetNewLine(){

    return NewLine;

}

/**
 * The first letter and each letter after a space are upper-cased. An empty string throws in
 * substring. A trailing space throws, because there is no character after it.
 */
public static String FirstCharCaps(String StandardMethodName){
     String FirstChar = StandardMethodName.substring(0,1);
     StandardMethodName = FirstChar.toUpperCase() + StandardMethodName.substring (1);
     int Index = StandardMethodName.indexOf(" ");
     while (Index != -1){
          FirstChar = StandardMethodName.substring(Index+1,Index+2);
          StandardMethodName = StandardMethodName.substring(0,Index+1) + FirstChar.toUpperCase() + StandardMethodName.substring (Index+2);
          Index = StandardMethodName.indexOf(" ", Index+1);
     }
     return StandardMethodName;
}

/**
 * Adds one to a string that has a number at the end. For example, convert
 * "Color Ranges 1" into "Color Ranges 2", or "Color Range Filter" into
 * "Color Range Filter 1"
 * Used for creating the next table or graph name.
 *
 * @param Name - the string to change
 * @return the new string
 */
public static String AddOneToStringWithCount(String Name){

     // Only the text after the last space is read as a number. Example: "Range 9" becomes "Range
     // 10" and "Range" becomes "Range 1". A name ending in a space appends " 1" after that space,
     // because the empty text does not parse.
     int SpaceIndex = Name.lastIndexOf(" ");
     if (SpaceIndex != -1){    // we have at least one space in the name, check if we have a number past that
         String Postscript = Name.substring(SpaceIndex+1);
         boolean IsANumber = true;
         int TheNumber = 0;
         try{
             // parseInt accepts a sign, so "Set -1" becomes "Set 0".
             TheNumber = Integer.parseInt(Postscript);
             }catch (java.lang.NumberFormatException e){
                       IsANumber = false;
                       }
         if (IsANumber){  // we have a number at the end of the string, change the number
             TheNumber++;
             Name = Name.substring(0, SpaceIndex) + " " + TheNumber;
         }else{   // we have a string with one or more spaces at the end, but no number - append the number 1
             Name = Name + " " + 1;
              }
         }else{   // we have a single word, append the number 1 after it
             Name = Name + " " + 1;
              }

return Name;
}

     
private static int SkipWhiteCharacters(String TheString, int Index){
	 while (Index < TheString.length() && 
			 (TheString.charAt(Index) == ' ' || TheString.charAt(Index) == '\r' || TheString.charAt(Index) == '\n' || TheString.charAt(Index) == '\t')){
		 Index++;
		 }
	 return Index;
	 }

private static int SkipComments(String TheString, int Index){
	// The comment test runs only when more than four characters remain past Index. If the comment
	// has no closing "-->", indexOf returns -1 and Index becomes 2, which can move the scan
	// backward.
	if (TheString.length() - Index > 4){
		String StartString = TheString.substring(Index, Index + 4);
		if (StartString.equals("<!--")){
			int EndIndex = TheString.indexOf("-->", Index);
			Index = EndIndex + 3;
			}
		}
	return Index;
	}

public static int SkipWhiteSpace(String TheString, int Index){

	// move until there are no tabs, blank spaces, carriage returns, or any comments.
	// XML also supports comments of the form <!--  comment text  -->
	boolean Change = true;
	// Whitespace and comments can follow each other in any order, so the loop repeats until a full
	// pass moves nothing. Example: " <!--a--> x" ends at the 'x'.
	while (Change){
		 Change = false;
		 int NewIndex = SkipWhiteCharacters(TheString, Index);
		 if (NewIndex > Index){
			Change = true;
			Index = NewIndex;
			}
		 NewIndex = SkipComments(TheString, Index);
		 if (NewIndex > Index){
			Change = true;
			Index = NewIndex;
			}
		 }
	return Index;
	
	}
	
	
public static String ToString(boolean[] TheArray){
     
     String Temp = null;
     if (TheArray != null && TheArray.length > 0){
         Temp = Boolean.toString(TheArray[0]);
         for (int i=1; i < TheArray.length; i++){
              Temp = Temp + "," + Boolean.toString(TheArray[i]);
              }
           }
     return Temp;
}


public static String ToString(byte[] TheArray){
     
     String Temp = null;
     if (TheArray != null && TheArray.length > 0){
         Temp = Byte.toString(TheArray[0]);
         for (int i=1; i < TheArray.length; i++){
              Temp = Temp + "," + Byte.toString(TheArray[i]);
              }
           }
     return Temp;
}


public static String ToString(short[] TheArray){
     
     String Temp = null;
     if (TheArray != null && TheArray.length > 0){
         Temp = Short.toString(TheArray[0]);
         for (int i=1; i < TheArray.length; i++){
              Temp = Temp + "," + Short.toString(TheArray[i]);
              }
           }
     return Temp;
}


public static String ToString(int[] TheArray){
     
     String Temp = null;
     if (TheArray != null && TheArray.length > 0){
         Temp = Integer.toString(TheArray[0]);
         for (int i=1; i < TheArray.length; i++){
              Temp = Temp + "," + Integer.toString(TheArray[i]);
              }
           }
     return Temp;
}

public static String ToString(long[] TheArray){

     String Temp = null;
     if (TheArray != null && TheArray.length > 0){
         Temp = Long.toString(TheArray[0]);
         for (int i=1; i < TheArray.length; i++){
              Temp = Temp + "," + Long.toString(TheArray[i]);
              }
           }
     return Temp;
}


public static String ToString(float[] TheArray){
     
     String Temp = null;
     if (TheArray != null && TheArray.length > 0){
         Temp = Float.toString(TheArray[0]);
         for (int i=1; i < TheArray.length; i++){
              Temp = Temp + "," + Float.toString(TheArray[i]);
              }
           }
     return Temp;
}


public static String ToString(double[] TheArray){
     
     String Temp = null;
     if (TheArray != null && TheArray.length > 0){
         Temp = Double.toString(TheArray[0]);
         for (int i=1; i < TheArray.length; i++){
              Temp = Temp + "," + Double.toString(TheArray[i]);
              }
           }
     return Temp;
}

/**
 * A null entry becomes empty text between delimiters. A null or empty array gives null, not "".
 * Any entry that contains the delimiter fails the whole call, so the text can be split back apart.
 */
public static String ToString(String[] TheArray, String Delimiter)throws Exception{
     
     String Temp = null;
     if (TheArray != null && TheArray.length > 0){
         for (int i=0; i < TheArray.length; i++){
              // Contains is called with Delimiter, so Delimiter must not be null.
              if (TheArray[i] != null && TheArray[i].contains(Delimiter)) throw new Exception("Sorry, strings cannot be saved if they have the delimiter (" + Delimiter + ") in them");
              if (Temp == null) Temp = "";
              if (i > 0)Temp = Temp + Delimiter;
              if (TheArray[i] != null){
                  Temp = Temp + TheArray[i];
                 }
              }
            }
     return Temp;
}

/**
 * The entries are joined with commas in the yyyy-MM-dd form that ParseDate reads. Null entries
 * are skipped, and an array of all nulls gives null.
 */
public static String ToString(GregorianCalendar[] TheArray){
     
     String Temp = null;
     if (TheArray != null && TheArray.length > 0){
         for (int i=0; i < TheArray.length; i++){
              if (TheArray[i] != null){
                  if (Temp == null) Temp = ""; else Temp = Temp + ",";
                  if (TheArray[i] != null){
                      Temp = Temp + TheFormatter.format(TheArray[i].getTime());
                     }
                  }
              }
            }
     return Temp;
}
     

public static String ToString(Color TheColor){
          
     String Temp = null;
     if (TheColor != null){
         Temp = TheColor.getRed() + "," + TheColor.getGreen() + "," + TheColor.getBlue();
     }
     return Temp;
}


/**
 * Only "true" or "1" after trimming give true. Anything else gives false with no error. Only a
 * null Text reaches the catch.
 */
public static boolean ParseBoolean(String Text,boolean ReportErrors)throws Exception{
     
     boolean Value = false;
     try{
         Text = Text.trim();
         if (Text.equals("true"))Value = true;
         if (Text.equals("1"))Value = true;
     }catch (Exception e){
	 if (ReportErrors)throw new Exception("Sorry, '" + Text + "' cannot be converted to an integer value");
     }
return Value;
}


/**
 * These parsers do not trim, so " 5" fails, unlike ParseBoolean. When ReportErrors is false, a
 * failure gives 0.
 */
public static byte ParseByte(String Text,boolean ReportErrors)throws Exception{
     
     byte Value = 0;
     String Temp = Text;
     try{
         Value = Byte.parseByte(Temp);
     }catch (Exception e){
	 if (ReportErrors)throw new Exception("Sorry, '" + Text + "' cannot be converted to an integer value");
     }
     return Value;
}


public static short ParseShort(String Text,boolean ReportErrors)throws Exception{
     
     short Value = 0;
     String Temp = Text;
     try{
         Value = Short.parseShort(Temp);
     }catch (Exception e){
	 if (ReportErrors)throw new Exception("Sorry, '" + Text + "' cannot be converted to an integer value");
     }
return Value;
}

/**
 * Text with a '.' is parsed as a double and rounded to the nearest whole number. Example: "2.5"
 * gives 3. Out of range doubles are clamped to the int limits. Any failure gives 0 unless
 * ReportErrors is set.
 */
public static int ParseInt(String Text,boolean ReportErrors)throws Exception{
     
     int Value = 0;
     String Temp = Text;
     try{
         int Index = Temp.indexOf(".");
         if (Index != -1){
             double Demp = Double.parseDouble(Temp);
             Value = (int)Math.round(Demp);
             }else{
               Value = Integer.parseInt(Temp);
                   }
     }catch (Exception e){
	 if (ReportErrors)throw new Exception("Sorry, '" + Text + "' cannot be converted to an integer value");
     }
     return Value;
}

/**
 * Same as ParseInt with long range. Example: "-2.5" rounds to -2.
 */
public static long ParseLong(String Text,boolean ReportErrors)throws Exception{
     
     long Value = 0;
     String Temp = Text;
     try{
     int Index = Temp.indexOf(".");
     if (Index != -1){
         double Demp = Double.parseDouble(Temp);
         Value = Math.round(Demp);
         }else{
             Value = Long.parseLong(Temp);
                 }
     }catch (Exception e){
	 if (ReportErrors)throw new Exception("Sorry, '" + Text + "' cannot be converted to a long value");
     }
     return Value;
}

public static float ParseFloat(String Text,boolean ReportErrors)throws Exception{
     
     float Value = 0;
     try{
         Value = Float.parseFloat(Text);
     }catch (Exception e){
	 if (ReportErrors)throw new Exception("Sorry, '" + Text + "' cannot be converted to a float value");
     }
return Value;
}


/**
 * A null Text gives 0.0 with no error, even when ReportErrors is set.
 */
public static double ParseDouble(String Text,boolean ReportErrors)throws Exception{
     
     double Value = 0.0;
     try{
         if (Text != null)Value = Double.parseDouble(Text);
     }catch (Exception e){
	 if (ReportErrors)throw new Exception("Sorry, '" + Text + "' cannot be converted to a double value");
     }
return Value;
}

public static GregorianCalendar ParseDate(String Text,boolean ReportErrors)throws Exception{
     
return ParseDate (Text,ReportErrors, TheFormatter);
}

/**
 * A null Text gives null with no error. SimpleDateFormat is not thread safe, and the shared
 * TheFormatter is used whenever no formatter is passed in.
 */
public static GregorianCalendar ParseDate(String Text,boolean ReportErrors, SimpleDateFormat TheFormatter)throws Exception{
     
     GregorianCalendar Value = null;
     try{
         if (Text != null){
             Date TheDate = TheFormatter.parse(Text);
             Value = new GregorianCalendar();
             Value.setTime(TheDate);
             }
     }catch (Exception e){
	 if (ReportErrors)throw new Exception("Sorry, '" + Text + "' cannot be converted to a date value");
     }
return Value;
}

/**
 * A null Value throws a NullPointerException outside the try. Split drops trailing empties, so
 * "1,2," gives two entries, and "" gives one entry parsed from "".
 */
public static boolean[] ParseBooleanArray(String Value, boolean ReportErrors)throws Exception{
     
     boolean[] Result = null;
                
     String Values[] = Value.split(",");
     if (Values != null && Values.length > 0){
         Result = new boolean[Values.length];
         for (int i=0; i < Values.length; i++){
              Result[i] = ParseBoolean (Values[i], ReportErrors);
              }
         }
         
     return Result;
}


public static byte[] ParseByteArray(String Value, boolean ReportErrors)throws Exception{
     
     byte[] Result = null;
                
     String Values[] = Value.split(",");
     if (Values != null && Values.length > 0){
         Result = new byte[Values.length];
         for (int i=0; i < Values.length; i++){
              Result[i] = ParseByte(Values[i], ReportErrors);
              }
         }
         
     return Result;
}

public static short[] ParseShortArray(String Value, boolean ReportErrors)throws Exception{
     
     short[] Result = null;
                
     String Values[] = Value.split(",");
     if (Values != null && Values.length > 0){
         Result = new short[Values.length];
         for (int i=0; i < Values.length; i++){
              Result[i] = ParseShort (Values[i], ReportErrors);
              }
         }
         
     return Result;
}

public static int[] ParseIntArray(String Value, boolean ReportErrors)throws Exception{
     
     int[] Result = null;
                
     String Values[] = Value.split(",");
     if (Values != null && Values.length > 0){
         Result = new int[Values.length];
         for (int i=0; i < Values.length; i++){
              Result[i] = ParseInt (Values[i], ReportErrors);
              }
         }
         
     return Result;
}


public static long[] ParseLongArray(String Value, boolean ReportErrors)throws Exception{
     
     long[] Result = null;
                
     String Values[] = Value.split(",");
     if (Values != null && Values.length > 0){
         Result = new long[Values.length];
         for (int i=0; i < Values.length; i++){
              Result[i] = ParseLong (Values[i], ReportErrors);
              }
         }
         
     return Result;
}


public static float[] ParseFloatArray(String Value, boolean ReportErrors)throws Exception{
     
     float[] Result = null;
                
     String Values[] = Value.split(",");
     if (Values != null && Values.length > 0){
         Result = new float[Values.length];
         for (int i=0; i < Values.length; i++){
              Result[i] = ParseFloat (Values[i], ReportErrors);
              }
         }
         
     return Result;
}


public static double[] ParseDoubleArray(String Value, boolean ReportErrors)throws Exception{
     
     double[] Result = null;
                
     String Values[] = Value.split(",");
     if (Values != null && Values.length > 0){
         Result = new double[Values.length];
         for (int i=0; i < Values.length; i++){
              Result[i] = ParseDouble (Values[i], ReportErrors);
              }
         }
         
     return Result;
}

public static String[] ParseStringArray(String Value, String Delimiter, boolean ReportErrors)throws Exception{
     
     // Delimiter is a regular expression for split but a literal for replace. Split also drops
     // trailing empty entries, so a null saved at the end is not restored.
     String[] Values = Value.split(Delimiter);
     for (int i=0; i < Values.length; i++){
	  // can just remove delimiters from strings and all is fine
          Values[i] = Values[i].replace(Delimiter, "");
          }
         
     return Values;
}
         
public static GregorianCalendar[] ParseDateArray(String Value, boolean ReportErrors)throws Exception{
     
     GregorianCalendar[] Result = null;
                
     String Values[] = Value.split(",");
     if (Values != null && Values.length > 0){
         Result = new GregorianCalendar[Values.length];
         for (int i=0; i < Values.length; i++){
              Result[i] = ParseDate (Values[i], ReportErrors);
              }
         }
         
     return Result;
}

/**
 * This does not catch anything, so an unknown name throws no matter what ReportErrors is. Names
 * must match the enum exactly and are not trimmed.
 */
public static STColumn.COLUMN_TYPE[] ParseColumnTYPEArray(String Value, boolean ReportErrors)throws Exception{

     STColumn.COLUMN_TYPE[] Result = null;

     String Values[] = Value.split(",");
     if (Values != null && Values.length > 0){
         Result = new STColumn.COLUMN_TYPE[Values.length];
         for (int i=0; i < Values.length; i++){
              Result[i] = STColumn.COLUMN_TYPE.valueOf (Values[i]);
              }
         }

     return Result;
}

/**
 * Converts Roman Numbers I-IX to English Numbers 1-9
 * 
 * @param RomanNumber
 * @return The English Number, or the original number if it is not a roman number I-IX
 */
public static String ConvertRomanToEnglishNumber(String RomanNumber){

     String Result = RomanNumber;
     
     if (RomanNumber.equals("I")){
         Result = "1";
         }else 
     if (RomanNumber.equals("II")){
         Result = "2";
         }else 
     if (RomanNumber.equals("III")){
         Result = "3";
         }else 
     if (RomanNumber.equals("IV")){
         Result = "4";
         }else 
     if (RomanNumber.equals("V")){
         Result = "5";
         }else 
     if (RomanNumber.equals("VI")){
         Result = "6";
         }else 
     if (RomanNumber.equals("VII")){
         Result = "7";
         }else 
     if (RomanNumber.equals("VIII")){
         Result = "8";
         }else 
     if (RomanNumber.equals("IX")){
         Result = "9";
         }

return Result;
}


public static String GetKString(int TheTotalSize){
    
     return GetKString ((long)TheTotalSize);
     }


/**
 * Sizes at or below 1024 give "". Each threshold is strict, so exactly 1048576 gives "1024 K". The
 * result is cut off, not rounded: 1536 gives "1 K".
 */
public static String GetKString(long TheTotalSize){
    
     String Result = "";

     if (TheTotalSize > 1073741824L){
         int Gig = (int)(TheTotalSize/1073741824L);
         Result = Gig + " Gig";
         }else
             if (TheTotalSize > 1048576L){
                 int Meg = (int)(TheTotalSize/1048576L);
                 Result = Meg + " Meg";
                 }else
                     if (TheTotalSize > 1024L){
                         int K = (int)(TheTotalSize/1024L);
                         Result = K + " K";
                         }

      return Result;
     
     }
     

public static String FormatDouble (double Value, int MaxDigits){
     
     return FormatDouble (Value, MaxDigits, MaxDigits);
}

public static String FormatDouble (double Value, int MaxDigits, int MaxFractionDigits){
     
     return FormatDouble (Value, MaxDigits, MaxFractionDigits, false);
}

/**
 * Builds the text digit by digit instead of using a library formatter. Example: 1234.5 with
 * MaxDigits 6 and commas gives "1,234.5".
 */
public static String FormatDouble (double Value, long MaxDigits, long MaxFractionDigits, boolean IncludeCommas){
     
     String Result = "";
     if (Value < 0.0){
         Result = Result + "-";
         Value = -Value;
         }
     // The cast drops the fraction toward zero. Values past the long range are clamped, so the
     // whole part is only exact within that range.
     long WholePortion = (long)Value;
     double Fraction = Value - WholePortion;
     Result = Result + Long.toString(WholePortion);
     // The comma pass rebuilds Result from empty, then puts back any "-" added above for a
     // negative value. Example: -1234 with commas gives "-1,234".
     if (IncludeCommas && WholePortion > 999){
         // need to insert the commas into the string as appropriate
         String Sign = Result.startsWith("-") ? "-" : "";
         Result = "";
         int Count = 0;  // digits added to string
         long Temp = WholePortion;
         while (Temp > 0){
                // A comma goes in before every fourth, seventh and later digit counted from the
                // right. The empty check keeps a comma off the front of the number.
                if (Count % 3 == 0 && (!Result.equals(""))){  // any time we have 3 digits
                    Result = "," + Result;
                    }
                long Digit = (Temp % 10);
                Result = Digit + Result;  // adding digit to front of string
                Count++;
                Temp /= 10;
               }
         Result = Sign + Result;
         }
     // The fraction digits only fit if the whole part, with any sign and commas, is shorter than
     // MaxDigits. Digits are cut off, not rounded: 2.999 with MaxDigits 3 gives "2.9".
     if (Fraction != 0.0){
         int NumDigits = Result.length();
         if (NumDigits < MaxDigits){
             Result = Result + ".";
             int NumFractionDigits = 0;
             while (NumDigits < MaxDigits && NumFractionDigits < MaxFractionDigits){
                    Fraction *= 10.0;
                    int Digit = (int)Fraction;
                    Fraction -= Digit;
                    Result= Result + Digit;
                    NumDigits++;
                    NumFractionDigits++;
                    }
             }
     }
     
return Result;
}


/**
  Creates a string representation of a number in scientific notation
  
  @param Value - the number to convert to a string
  @param MaxDigits - the maximum number of characters for the string
  
  @return the Result string
  
  */
public static String FormatScientific (double Value, int MaxDigits){
    
    String Result = null;
    String JavaResult = Double.toString(Value);
    JavaResult = JavaResult.replace('E','e');
    if (JavaResult.length() <= MaxDigits){
       Result = JavaResult;
       }else{
          int Exponent = 0;  // power of 10 to multiply value by
          Result = "";
          int NumDigits = 0;  // number of digits we have added to the string
          if (Value < 0.0){
              Result = "-";
              NumDigits = 1;
              Value = -Value;
              }
          if (Value < 1.0){   // less than one, need to multiply by powers of 10 to get a number greater than one.
              while (Value < 1.0){
                     Value *= 10.0;
                     Exponent--;
                     }
              }else{     // one or greater, need to divide by powers of 10 until no greater than ten.
                    // The loop stops at 10.0 itself, so exactly 10 keeps a leading part of 10 and
                    // an exponent of 0. A value of 0 would never reach 1.0 in the loop above, but
                    // a zero fits in MaxDigits and returns first.
                    while (Value > 10.0){
                           Value /= 10.0;
                           Exponent++;
                          }
                   }
              
         String ExponentString = Integer.toString(Exponent);   // set the exponent
         // now need to see if we can avoid using exponent...
          
         int MaxNonExponentDigits = MaxDigits - NumDigits - 2;   // room for the period, and at least one number before the period
          
         // Plain notation is used only if Java's text has no exponent and the exponent fits in
         // that room. The text is then cut, not rounded, to MaxDigits characters.
         if ((!JavaResult.contains("e")) && Exponent >= -1 * MaxNonExponentDigits && Exponent <= MaxNonExponentDigits){
             Result = JavaResult.substring(0, MaxDigits);
             }else{
                 // The exponent digits and the "e" are counted before the mantissa digits are
                 // added, so the whole string stays near MaxDigits. The "e" counts as the one
                 // digit added to NumDigits after the point.
                 NumDigits = NumDigits + ExponentString.length();
                 int Temp = (int)Value;
                 Value = (Value - (double)Temp)*10.0;
                 Result = Result + Temp + ".";
                 NumDigits = NumDigits + 2;
                 String ValueString = "";
                 // Each step takes the next digit and shifts the rest up by ten. Floating point
                 // error can make the trailing digits differ from the decimal value.
                 while (NumDigits < MaxDigits){
                        Temp = (int)Value;
                        Value = (Value - (double)Temp)*10.0;
                        ValueString = ValueString + Temp;
                        NumDigits++;
                 }
                 Result = Result + ValueString + "e" + Integer.toString(Exponent);
                 }
          }
    
    return Result;
    }
      
/**
 * Values under one degree are scaled by 60 to give minutes, then by 60 again to give seconds.
 * Example: 0.0001 gives about 0.36 seconds. Each result ends with "\n".
 */
public static String GetGeographicResolutionString(double ResolutionInDegrees){

     String Result = "";
     if (ResolutionInDegrees >= 1.0){
         Result = Result + ResolutionInDegrees + " (degrees)\n";
         }else{
               ResolutionInDegrees *= 60.0;
               if (ResolutionInDegrees >= 1.0){
                   Result = Result + ResolutionInDegrees + " (minutes)\n";
                   }else{   // convert to seconds
                         ResolutionInDegrees *= 60.0;
                         Result = Result + ResolutionInDegrees + " (seconds)\n";
                         }
                   }
     return Result;
}


/**
 * Same as FirstCharCaps but it allows an empty string and a trailing space. Other letters keep
 * their case.
 */
public static String ToCamelCase(String Target){
     
     // makes the first letter capitolized, and any letter after a space capitolized.
     
     if (Target.length() > 0){
         String Temp = Target.substring(0,1);
         Temp = Temp.toUpperCase();
         Target = Temp + Target.substring(1);
     }
     int Index = Target.indexOf(" ");
     while (Index != -1){
            if (Index + 1 < Target.length()){
                String Temp = Target.substring(Index + 1, Index + 2);
                Temp = Temp.toUpperCase();
                Target = Target.substring(0,Index + 1) + Temp + Target.substring(Index + 2);
                }
             Index = Target.indexOf(" ", Index + 1);
            }
     
     return Target;
     
}


/**
 * Two nulls match, and one null does not match. Underscores count as spaces and case is ignored,
 * so "Max_Value" matches "max value".
 */
public static boolean StringsMatch(String Value1, String Value2){
     
     // spaces and underscores will be interchangeable, and case should not matter

     boolean Result = true;

     if (Value1 != null || Value2 != null){
         if (Value1 == null && Value2 != null) Result = false;
         else if (Value1 != null && Value2 == null) Result = false;
         else{
              Value1 = Value1.replace('_',' ');
              Value2 = Value2.replace('_',' ');
              if (!Value1.equalsIgnoreCase(Value2))Result = false;
             }
         }

return Result;
}



/**
 * Null-safe and case-sensitive. Two nulls are equal.
 */
public static boolean Equal(String Value1, String Value2){

    boolean Result = true;
    if (Value1 == null){
        if (Value2 != null) Result = false;
        }else{
              if (!Value1.equals(Value2)) Result = false;
             }
    return Result;

}

}
