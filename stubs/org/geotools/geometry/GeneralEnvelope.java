package org.geotools.geometry;

/**
 * Stand-in for GeoTools' envelope (GeoTools is not served here): the minimum and maximum of each
 * axis.
 */
public class GeneralEnvelope
{
	private final double[] Minimum;
	private final double[] Maximum;

	public GeneralEnvelope(double[] NewMinimum, double[] NewMaximum)
	{
		// No check that both arrays have one length, unlike GeoTools.
		Minimum = NewMinimum.clone();
		Maximum = NewMaximum.clone();
	}

	public int getDimension() { return Minimum.length; }

	public double getMinimum(int Dimension) { return Minimum[Dimension]; }

	public double getMaximum(int Dimension) { return Maximum[Dimension]; }
}
