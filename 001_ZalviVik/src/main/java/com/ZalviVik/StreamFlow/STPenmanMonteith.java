package com.ZalviVik.StreamFlow;

/*
 * Penman-Monteith estimates of evapotranspiration and surface evaporation.
 */
public class STPenmanMonteith 
{

	/**
	 * kg/m3
	 */
	private final double MassDensityOfWater = 998;
	/** MJ/kg/C
	 */
	private final double HeatCapacityOfAir = 0.001005D;
	/**
	 * kPa/C
	 */
	private final double PsychrometricConstant = 0.066D;
	private final double ShelterFactor = 0.5D; 

	/**
	 * @param AirTempC
	 * @return kPa
	 * @throws Exception
	 */
	private double GetSaturationVaporPressure_kPa (double AirTempC)
	throws Exception
	{
		// This is a Tetens-type curve; at 19.2 C the exponent is 332.16 / 256.5 = 1.295, giving
		// 0.611 * 3.65 = 2.23 kPa.
		double SaturationVaporPressure = 0.611 * Math.exp(
				(17.3 * AirTempC)/(AirTempC + 237.3));
		return SaturationVaporPressure;	   
	}//end GetSaturationVaporPressure_kPa

	/**
	 * 
	 * @param AirTempC
	 * @return Latent heat of evaporation in MJ/kg
	 */
	private double GetLatentHeatOfVaporization (double AirTempC)
	{
		// The value falls linearly with temperature; at 20 C it is 2.5 - 0.0472 = 2.453 MJ/kg.
		double LatentHeatOfVaporization = 2.5 - (0.00236  * AirTempC);
		return LatentHeatOfVaporization;	   
	}//end GetLatentHeatOfVaporization

	/**
	 * 
	 * @param AirTempC
	 * @return density of air in kg m^-3 (currently a fixed value)
	 */
	private double GetDensityOfAir (double AirTempC)
	{
		double DensityOfAir = 352.0D / (AirTempC + 2732.0D);
		// The returned density is always 1.29 kg/m3, whatever the temperature, so the
		// temperature-based value computed above never reaches the caller.
		DensityOfAir = 1.29;
		return DensityOfAir;
	} // End GetDensityOfAir
	
	/**
	 * Derivative of SaturationVaporPressure with respect to temperature
	 * @param AirTempC
	 * @return kPa/C
	 */
	private double GetSlopeBetweenSaturationVaporPressureAndTemperature
	(double AirTempC)
	{
		//this uses the derivative of the equation 
		//from the function for SaturationVaporPressure
		double Factor1 = 2508.4D / Math.pow((AirTempC + 237.3D), 2);
		double Factor2 = Math.exp((17.3D) * AirTempC /(AirTempC + 237.3D));		
		double
		SlopeBetweenSaturationVaporPressureAndTemperature = Factor1 * Factor2;
		return SlopeBetweenSaturationVaporPressureAndTemperature;
	} // end SlopeBetweenSaturationVaporPressureAndTemperature
	
	/**
	 * net SW = incident SW * (1 - Albedo)
	 * @param IncidentSolarRadiation
	 * @param Albedo
	 * @return net solar radiation
	 */
	private double GeNetSolarRadiation
	(
			double IncidentSolarRadiation
			, double Albedo
		)
	{
		double NetSolarRadiation = IncidentSolarRadiation * (1 - Albedo);
		return NetSolarRadiation;
	} //end GeNetSolarRadiation
	
	/**
	 * K + L = IncidentSolarRadiation * (1 - Albedo) + NetLongwaveRadiation
	 * @param IncidentSolarRadiation
	 * @param Albedo
	 * @param NetLongwaveRadiation
	 * @return net shortwave plus net longwave radiation
	 */
	private double GetKPlusL
	(
			double IncidentSolarRadiation
			, double Albedo
			, double NetLongwaveRadiation
		)
	{
		double KPlusL = IncidentSolarRadiation * (1f - Albedo) + NetLongwaveRadiation;
		return KPlusL;
	} //end GetKPlusL

	/**
	 * Net longwave radiation from the integrated effective emissivity 
	 * of the atmosphere, using a default cloud cover.
	 * SurfaceVaporPressure comes from 
	 * (SaturationVaporPressure * RelativeHumidity) 
	 * 
	 * @param AirTempC
	 * @param RelativeHumidity
	 * @return net longwave radiation
	 */
	private double GeNetLongwaveRadiation
		(
			double AirTempC
			, double RelativeHumidity
		)
	throws Exception
	{
		double Epsilon_s = 0.95D; //emissivity of the Earth's surface
		double Segma = 4.9E-9;
		double CloudCover = 0.2D;
		//Convert Temp to Kelvin
		double AirTempK = AirTempC + 273.15D;
		// Surface temperature is set equal to air temperature, so both fourth-power terms below
		// share the same T^4. Net longwave then reduces to 0.95 * Segma * T^4 * (emissivity - 1),
		// which is never positive.
		double SurfaceTempK = AirTempC + 273.15D;
		double SaturationVaporPressure =  GetSaturationVaporPressure_kPa(AirTempC);
		double SurfaceVaporPressure = SaturationVaporPressure * RelativeHumidity;
		// With CloudCover 0.2 the cloud term is 1 - 0.168 = 0.832. The vapor term rises from 0.65
		// at zero vapor pressure towards 0.83.
		double IntegratedEffectiveEmissiviltyOfTheAtmosphere = 
			( 1.0D - 0.84D * CloudCover ) * ( 0.83D - 0.18D * Math.exp(-1.54D * SurfaceVaporPressure) );
		
		double	NetLongwaveRadiation = (
				 ( Epsilon_s * IntegratedEffectiveEmissiviltyOfTheAtmosphere * Segma 
				 * Math.pow(AirTempK, 4))
				 - Epsilon_s * Segma 
				 * Math.pow(SurfaceTempK, 4));
		return NetLongwaveRadiation;
	} //End GeNetLongwaveRadiation

	
	/**
	 * Create an empty STPenmanMonteith Object
	 * @throws Exception
	 */
	public STPenmanMonteith()
	throws Exception 
	{
	} //end constructor STPenmanMonteith

	/**
	 * Sums, over all soil layers, the amount by which each layer's saturation 
	 * proportion is below its field capacity, weighted by the layer thickness.
	 * @param TheModel
	 * @param x
	 * @param y
	 * @return
	 * @throws Exception
	 */
	private double GetSoilMoistureDeficitInMeters
	(
		STStreamFlow TheModel
		, int x
		, int y
	)
	throws Exception
	{
		int NumSoilLayers = TheModel.GetNumSoilLayers();
		STLayerSoil[] TheSoilLayers = TheModel.GetSoilLayers();
		double SoilMoistureDeficitInMeters = 0.0D;
		// Layers are read by index up to GetNumSoilLayers(), so the array must hold at least that
		// many layers.
		for(int i = 0; i < NumSoilLayers; i++ )
		{
			double SaturationProportion = 
				TheSoilLayers[i].GetSaturationProportion(x, y);
			double FieldCapacity = TheSoilLayers[i].GetFieldCapacity(x, y);
			if (SaturationProportion < FieldCapacity)
			{
				// The layer deficit is stored as field capacity minus saturation, so each term is
				// positive. The total is zero or above, never negative.
				double SoilMoistureDeficitProportion = 
					FieldCapacity - SaturationProportion;
				SoilMoistureDeficitInMeters += SoilMoistureDeficitProportion
					* TheSoilLayers[i].GetThickness();
			}//end if
		}//end for

		return SoilMoistureDeficitInMeters;
	} //end GetSoilMoistureDeficitInMeters (TheModel, x, y)

	/**
	 * Leaf conductance as the maximum leaf conductance reduced by 
	 * radiation, humidity deficit, air temperature and soil moisture deficit factors.
	 * @param SoilMoistureDeficitInCM
	 * @param MaxLeafConductance_MetersPerDay
	 * @param AirTempC
	 * @param RelativeHumidity
	 * @param Albedo
	 * @param SaturationVaporPressure
	 * @param IncidentSolarRadiation
	 * @param NetLongwaveRadiation
	 * @return
	 * @throws Exception
	 */
	private double GetLeafConductance_MetersPerDay
		(
			double SoilMoistureDeficitInCM
			, double MaxLeafConductance_MetersPerDay
			, double AirTempC
			, double RelativeHumidity
			, double Albedo
			, double SaturationVaporPressure	
			, double IncidentSolarRadiation
			, double NetLongwaveRadiation
		)
		throws Exception
	{
		double VaporPresureDeficit = SaturationVaporPressure * (1f - RelativeHumidity);
		double AbsoluteHumidityDeficit = (100.0 * VaporPresureDeficit) / (461.0 * (AirTempC + 273.2));
		//a fixed absolute humidity deficit is used
		AbsoluteHumidityDeficit = 0.0076;
		
		double F_IncomingShortWaveRadiationFlux;
		double F_SoilMoistureDeficit;
		double F_HumidityDeficit;
		double F_AirTemp;
		
		//radiation factor, limited to one
		F_IncomingShortWaveRadiationFlux = (12.78 * IncidentSolarRadiation) / (11.57 * IncidentSolarRadiation + 104.4);
		if(F_IncomingShortWaveRadiationFlux > 1.0D)
			F_IncomingShortWaveRadiationFlux = 1.0D;
		//humidity deficit factor
		F_HumidityDeficit = 1.0 - 66.6 * AbsoluteHumidityDeficit;
		// At 0.01152 the linear form gives 1 - 66.6 * 0.01152 = 0.233, so this floor joins the
		// line without a jump.
		if(	0.01152 <= AbsoluteHumidityDeficit ) F_HumidityDeficit = 0.233;
		
		//air temperature factor, zero outside 0 to 40 C
		F_AirTemp = 0.0f;
	    if(AirTempC > 0.0 && AirTempC <= 40.0)
	    	F_AirTemp = (AirTempC * Math.pow((40.0 - AirTempC), 1.18)) / 691.0;
		
		//soil moisture deficit factor
		F_SoilMoistureDeficit = 1.0D - 0.00119D * Math.exp(0.81D * SoilMoistureDeficitInCM);
		if(F_SoilMoistureDeficit < 0.0D) F_SoilMoistureDeficit = 0.0D;
		if(F_IncomingShortWaveRadiationFlux < 0.0D || F_IncomingShortWaveRadiationFlux > 1.0D)
		{
			int Junk = 12;
		}
		// Each factor scales the maximum conductance and must lie in [0, 1]. Out-of-range factors
		// other than radiation abort the ET step with an exception.
		if(F_HumidityDeficit < 0.0D || F_HumidityDeficit > 1.0D)
		{
			throw new Exception("Sorry, F_HumidityDeficit is out of bounds");
		}
		if(F_AirTemp < 0.0D || F_AirTemp > 1.0D) throw new Exception("Sorry, F_AirTemp is out of bounds");
		if(F_SoilMoistureDeficit < 0.0D || F_SoilMoistureDeficit > 1.0D) 
			throw new Exception("Sorry, F_SoilMoistureDeficit is out of bounds");
		
		double LeafConductance_MetersPerDay = 
			MaxLeafConductance_MetersPerDay 
			* F_IncomingShortWaveRadiationFlux 
			* F_HumidityDeficit 
			* F_AirTemp
			* F_SoilMoistureDeficit;
		return LeafConductance_MetersPerDay;
	}//end GetLeafConductance_MetersPerDay

	
	/**
	 * Canopy conductance as 0.5 * LAI * leaf conductance.
	 * @param SoilMoistureDeficitInCM
	 * @param LAI
	 * @param MaxLeafConductance_MetersPerDay
	 * @param AirTempC
	 * @param RelativeHumidity
	 * @param Albedo
	 * @param SaturationVaporPressure
	 * @param IncidentSolarRadiation
	 * @param NetLongwaveRadiation
	 * @return
	 * @throws Exception
	 */
	private double GetCanopyConductance_MetersPerDay
		(
			double SoilMoistureDeficitInCM
			, double LAI
			, double MaxLeafConductance_MetersPerDay
			, double AirTempC
			, double RelativeHumidity
			, double Albedo
			, double SaturationVaporPressure
			, double IncidentSolarRadiation
			, double NetLongwaveRadiation
		)
	throws Exception
	{
		// Only half the leaf area index is counted, so LAI 4 and leaf conductance g give a canopy
		// conductance of 2 * g.
		double CanopyConductance = 
			0.5D
			* LAI 
			* GetLeafConductance_MetersPerDay(SoilMoistureDeficitInCM, MaxLeafConductance_MetersPerDay, AirTempC, RelativeHumidity
			, Albedo, SaturationVaporPressure, IncidentSolarRadiation, NetLongwaveRadiation);
		return CanopyConductance;
	} // end GetCanopyConductance_MetersPerDay

	private double GetAtmosphericConductance_MetersPerDay
	(
		int x
		, int y
		, STLayerCover TheCoverLayer
		, double WindSpeedInMetersPerDay
	)
	throws Exception
	{
		double ZeroPlaneDisplacement = TheCoverLayer.GetZeroPlaneDisplacement(x, y);
		double RoughnessHeight = TheCoverLayer.GetRoughnessHeight(x, y);
		double TopOfCanopy = TheCoverLayer.GetHeight(x, y) ;
		//wind is taken as measured 2 m above the top of the canopy
		double z_m = TopOfCanopy + 2.0D;
		// z_m must exceed the zero-plane displacement, and the roughness height must be positive.
		// Otherwise the log is NaN or infinite and so is the conductance.
		double Thing = (z_m - ZeroPlaneDisplacement) / RoughnessHeight;
		double Thing2 = Math.log(Thing);
		double Thing3 = Math.pow(Thing2, 2.0D);
		//Conductivity of the atmosphere for momentum transfer
		double AtmosphericConductance = WindSpeedInMetersPerDay / ( 6.25D * Thing3 ) ;
		return AtmosphericConductance;
	}//end GetAtmosphericConductance_MetersPerDay
	
	/**
	 * @param TheModel
	 * @param x
	 * @param y
	 * @param AirTempC
	 * @param RelativeHumidity
	 * @param WindSpeedInMetersPerDay
	 * @param IncidentSolarRadiation
	 * @param InfiniteCanopyConductance
	 * @return
	 * @throws Exception
	 */
	protected double GetETInMetersPerDay
	(
		STStreamFlow TheModel
		, int x
		, int y
		, double AirTempC
		, double RelativeHumidity
		, double WindSpeedInMetersPerDay
		, double IncidentSolarRadiation
		, boolean InfiniteCanopyConductance
	)
	throws Exception
	{
		STLayerCover TheCoverLayer = TheModel.GetCoverLayer();
		STCoverType TheCoverType = TheCoverLayer.GetCoverType(x, y);
		double Albedo = TheCoverType.GetAlbedo();
		double NetSolarRadiation = GeNetSolarRadiation(IncidentSolarRadiation, Albedo);
		double NetLongwaveRadiation = GeNetLongwaveRadiation(AirTempC, RelativeHumidity);
		double ET = GetETInMetersPerDay
			(TheModel, x, y, AirTempC, RelativeHumidity, WindSpeedInMetersPerDay
		, IncidentSolarRadiation, NetSolarRadiation, NetLongwaveRadiation, InfiniteCanopyConductance);
		return ET;
	} // end GetETInMetersPerDay


	protected double GetETInMetersPerDay
	(
		STStreamFlow TheModel
		, int x
		, int y
		, double AirTempC
		, double RelativeHumidity
		, double WindSpeedInMetersPerDay
		, double IncidentSolarRadiation
		, double NetSolarRadiation
		, double NetLongwaveRadiation			
		, boolean InfiniteCanopyConductance
	)
	throws Exception
	{
		double ET = 0.0f;
		STLayerCover TheCoverLayer = TheModel.GetCoverLayer();
		double LAI = TheCoverLayer.GetLAI(x, y);
		STCoverType TheCoverType = TheCoverLayer.GetCoverType(x, y);
		// The deficit is zero or positive and is converted to centimetres for the soil factor,
		// which expects cm.
		double SoilMoistureDeficitInMeters = GetSoilMoistureDeficitInMeters( TheModel, x, y);
		double SoilMoistureDeficitInCM = SoilMoistureDeficitInMeters * 100.0D;
		ET = GetETInMetersPerDay2
		(
				x, y, TheCoverLayer, TheCoverType, LAI, 
				SoilMoistureDeficitInCM , AirTempC, RelativeHumidity, WindSpeedInMetersPerDay, 
				IncidentSolarRadiation
				, NetSolarRadiation, NetLongwaveRadiation			
				, InfiniteCanopyConductance
		);
		return ET;
	} // end GetETInMetersPerDay
		
	private double GetETInMetersPerDay2
	(
			int x, int y, STLayerCover TheCoverLayer, STCoverType TheCoverType, double LAI, 
			double SoilMoistureDeficitInCM, double AirTempC, double RelativeHumidity, 
			double WindSpeedInMetersPerDay, 
			double IncidentSolarRadiation
			, double NetSolarRadiation, double NetLongwaveRadiation			
			, boolean InfiniteCanopyConductance
	)
	throws Exception
	{
		double ETInMetersPerDay = 0.0D;
		double Albedo = TheCoverType.GetAlbedo();
		double ConductanceOfAtmosphere_MetersPerDay = 
			GetAtmosphericConductance_MetersPerDay
			(x, y, TheCoverLayer, WindSpeedInMetersPerDay);		
		double LatentHeatOfVaporization = GetLatentHeatOfVaporization(AirTempC);
		double SaturationVaporPressure =  GetSaturationVaporPressure_kPa(AirTempC);
		double DensityOfAir = GetDensityOfAir(AirTempC);
		double SlopeBetweenSaturationVaporPressureAndTemperature = 
			GetSlopeBetweenSaturationVaporPressureAndTemperature(AirTempC);
		// KPlusL
		double KPlusL = GetKPlusL(IncidentSolarRadiation, Albedo, NetLongwaveRadiation);
		// Numerator: radiation term plus aerodynamic term
		double Numerator = SlopeBetweenSaturationVaporPressureAndTemperature * KPlusL
			+ DensityOfAir * HeatCapacityOfAir  
			* ConductanceOfAtmosphere_MetersPerDay * SaturationVaporPressure  
			* (1f - RelativeHumidity);
		double Denomenator = 0.0f;
	    if(!InfiniteCanopyConductance)
	    {
	    	double MaxLeafConductance_MetersPerDay = TheCoverType.GetLeafConductanceMax_MetersPerDay();
			double CanopyConductance_MetersPerDay =  GetCanopyConductance_MetersPerDay
			( 
				SoilMoistureDeficitInCM, LAI, MaxLeafConductance_MetersPerDay,
		 		AirTempC, RelativeHumidity, Albedo, SaturationVaporPressure, 
		 		IncidentSolarRadiation, NetLongwaveRadiation
			);
			//ET stays zero when there is no canopy conductance
			if(CanopyConductance_MetersPerDay > 0.0D)
			{
				// Canopy conductance sits in the denominator of the ratio, so a zero value would
				// divide by zero. That is why this branch only runs when it is positive.
				Denomenator = MassDensityOfWater * LatentHeatOfVaporization 
				* (SlopeBetweenSaturationVaporPressureAndTemperature + PsychrometricConstant 
				* (1f + ConductanceOfAtmosphere_MetersPerDay / CanopyConductance_MetersPerDay));
				ETInMetersPerDay = Numerator / Denomenator;
			}//end if
	    }
	    else
	    {
			// With infinite canopy conductance the ratio term goes to zero, leaving slope + gamma.
			// This gives the potential rate for a fully wet canopy.
			Denomenator = LatentHeatOfVaporization * MassDensityOfWater 
				* (SlopeBetweenSaturationVaporPressureAndTemperature + PsychrometricConstant);
			ETInMetersPerDay = Numerator / Denomenator;
	    }// end if(!InfiniteCanopyConductance)
		return ETInMetersPerDay;
	} // end GetETInMetersPerDay2

	
	/**
	 * Evaporation from an open surface; negative results are set to zero.
	 * @return
	 * @throws Exception
	 */
	protected double GetSurfaceEvaporationInMetersPerDay
			(
				double Albedo
				, double AirTempC
				, double RelativeHumidity
				, double WindSpeedInMetersPerSecond
				, double IncidentSolarRadiation
			)
	throws Exception
	{
		double ETInMetersPerDay = 0.0D;
		double LatentHeatOfVaporization = GetLatentHeatOfVaporization(AirTempC);
		double SaturationVaporPressure =  GetSaturationVaporPressure_kPa(AirTempC);
		double SlopeBetweenSaturationVaporPressureAndTemperature = 
			GetSlopeBetweenSaturationVaporPressureAndTemperature(AirTempC);
		double NetLongwaveRadiation = GeNetLongwaveRadiation(AirTempC, RelativeHumidity);
		double KPlusL = GetKPlusL(IncidentSolarRadiation, Albedo, NetLongwaveRadiation);
		double Ke = 1.26;
		double Numerator = SlopeBetweenSaturationVaporPressureAndTemperature * KPlusL
			+ PsychrometricConstant * Ke * MassDensityOfWater
			* LatentHeatOfVaporization * WindSpeedInMetersPerSecond * SaturationVaporPressure
			* (1.0 - RelativeHumidity);
		double Denomenator = MassDensityOfWater  * LatentHeatOfVaporization * (SlopeBetweenSaturationVaporPressureAndTemperature + PsychrometricConstant);
		double ETInMMPerDay = Numerator / Denomenator;
		// The ratio is taken as millimetres and divided by 1000. The canopy path returns its ratio
		// without this scaling.
		ETInMetersPerDay = ETInMMPerDay / 1000.0;
		// Net longwave is never positive, so low radiation can make the numerator negative.
		// Condensation is not returned as negative evaporation.
		if(ETInMetersPerDay < 0.0)
		{
			ETInMetersPerDay = 0.0;
		}//end if

		return ETInMetersPerDay;
	} // end GetSurfaceEvaporationInMetersPerDay
	
	/**
	 * 
	 * @param ArgV
	 */
	public static void main (String[] ArgV)
	{
		try 
		{
			//Build a dummy object
			new STPenmanMonteith();
			//Get the vegetation cover type
			STCoverType TheCoverType = 
				new STCoverType (0, "Example"
						, 2.8D, 0.0D, 199.0D, 0.18D, 16.5D, Double.NaN, Double.NaN, 0.0D); 
			double AirTempC = 19.2D;
			double RelativeHumidity = 0.54D;
			// 259200 m/day is 3 m/s times 86400 s per day, matching the per-day conductance units.
			double WindSpeed = 259200;
			double IncidentSolarRadiation = 25.1;
			double NetSolarRadiation = 20.6;
			double NetLongwaveRadiation = -4.99;
			double LAI = TheCoverType.GetLAIMax();
			double SoilMoistureDeficitInCM = 0.0;
            System.exit(0);
		}//end try
		catch (Exception e) 
		{
			System.out.print(e);
		}//end catch
	}//end main()
} //end class STPenmanMonteith
