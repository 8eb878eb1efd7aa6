/*
 * Keeps the no-data value and color table in fields only.
 */
package org.gdal.gdal;

/**
 * Stand-in for one band of a GDAL dataset (see gdal.java).
 */
public class Band
{
	private final Dataset TheDataset;
	Double NoDataValue = null;
	ColorTable TheColorTable = null;

	Band(Dataset NewDataset) { TheDataset = NewDataset; }

	public int getDataType() { return TheDataset.DataType; }

	public void GetNoDataValue(Double[] Value) { Value[0] = NoDataValue; }

	public int SetNoDataValue(double Value) { NoDataValue = Value; return 0; }

	public ColorTable GetColorTable() { return TheColorTable; }

	public int SetColorTable(ColorTable New) { TheColorTable = New; return 0; }
}
