package org.geotools.referencing;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.geotools.geometry.GeneralEnvelope;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

import com.ZalviVik.EPSG.STEPSG_Area;
import com.ZalviVik.EPSG.STEPSG_Area_Defs;
import com.ZalviVik.EPSG.STEPSG_PCS;
import com.ZalviVik.EPSG.STEPSG_PCS_Defs;

/**
 * Stand-in for GeoTools' CRS utility (GeoTools is not served here). A decoded system is made by
 * proj4j from its EPSG code; its envelope is the EPSG area of use of a projected system, projected
 * into the system's coordinates (x, then y).
 */
public class CRS
{
	private static final CRSFactory TheFactory = new CRSFactory();

	// The decoded system: an opengis CoordinateReferenceSystem that knows its proj4j system
	private static class Handler implements InvocationHandler
	{
		final int Code;
		final org.locationtech.proj4j.CoordinateReferenceSystem TheCRS;

		Handler(int NewCode)
		{
			Code = NewCode;
			TheCRS = TheFactory.createFromName("EPSG:" + NewCode);
		}

		public Object invoke(Object TheProxy, Method TheMethod, Object[] Arguments)
		{
			switch (TheMethod.getName()) {
				case "toString": case "toWKT": return "EPSG:" + Code + " " + TheCRS.getParameterString();
				case "hashCode": return Code;
				// Two decodes of one code are unequal here, while GeoTools gives equal systems.
				case "equals": return TheProxy == Arguments[0];
				default: throw new UnsupportedOperationException(TheMethod.getName() + " is not available in the GeoTools stand-in");
			}
		}
	}

	public static CoordinateReferenceSystem decode(String Code) throws Exception
	{
		// Any authority before the colon is read as EPSG; GeoTools rejects unknown authorities.
		String Number = Code.substring(Code.indexOf(':') + 1).trim();
		return (CoordinateReferenceSystem)Proxy.newProxyInstance(CRS.class.getClassLoader(), new Class[] { CoordinateReferenceSystem.class },
				new Handler(Integer.parseInt(Number)));
	}

	/**
	 * Null when the system has no known area
	 */
	public static GeneralEnvelope getEnvelope(CoordinateReferenceSystem TheSystem) throws Exception
	{
		Handler TheHandler = (Handler)Proxy.getInvocationHandler(TheSystem);
		STEPSG_PCS ThePCS = STEPSG_PCS_Defs.GetElementFromEPSGCode(TheHandler.Code);
		STEPSG_Area TheArea = ThePCS == null ? null : STEPSG_Area_Defs.GetElementFromIndex(ThePCS.GetAreaIndex());
		if (TheArea == null) return null;
		CoordinateTransform TheTransform = new CoordinateTransformFactory().createTransform(TheFactory.createFromName("EPSG:4326"), TheHandler.TheCRS);
		double[] Minimum = { Double.MAX_VALUE, Double.MAX_VALUE };
		double[] Maximum = { -Double.MAX_VALUE, -Double.MAX_VALUE };
		// Samples along the edges of the area, as lines of constant latitude or longitude bend
		for (int i = 0; i <= 10; i++) {
			double Longitude = TheArea.GetWestLongitude() + (TheArea.GetEastLongitude() - TheArea.GetWestLongitude()) * i / 10;
			double Latitude = TheArea.GetSouthLatitude() + (TheArea.GetNorthLatitude() - TheArea.GetSouthLatitude()) * i / 10;
			double[][] Points = { { Longitude, TheArea.GetSouthLatitude() }, { Longitude, TheArea.GetNorthLatitude() },
					{ TheArea.GetWestLongitude(), Latitude }, { TheArea.GetEastLongitude(), Latitude } };
			for (double[] Point : Points) {
				ProjCoordinate Result = new ProjCoordinate();
				TheTransform.transform(new ProjCoordinate(Point[0], Point[1]), Result);
				Minimum[0] = Math.min(Minimum[0], Result.x);
				Maximum[0] = Math.max(Maximum[0], Result.x);
				Minimum[1] = Math.min(Minimum[1], Result.y);
				Maximum[1] = Math.max(Maximum[1], Result.y);
			}
		}
		return new GeneralEnvelope(Minimum, Maximum);
	}
}
