/*
 * Builds an HTML table as text: TableStart and TableEnd wrap any number of rows from GetRow.
 */
package com.ZalviVik.Utility;

public class STHTMLUtil {

    public static String TableStart()
    {
        return "<table width='100%' border='1'>\n";
    }

    public static String TableEnd()
    {
        return "</table>\n";
    }

    public static String GetRow(String Cell1, String Cell2)
    {
        String Temp = "";

        Temp += "<tr>\n";

        // A null cell is left out rather than written empty; angle brackets become parentheses, so
        // "a<b>" is shown as "a(b)" and cannot open a tag.
        if (Cell1 != null)
        {
            Cell1 = Cell1.replace('<','(');
            Cell1 = Cell1.replace('>',')');
            Temp += "<td>" + Cell1 + "</td>\n";
        }

        if (Cell2 != null)
        {
            Cell2 = Cell2.replace('<','(');
            Cell2 = Cell2.replace('>',')');
            Temp += "<td>" + Cell2 + "</td>\n";
        }

        Temp += "</tr>\n";

        return Temp;
    }
}
