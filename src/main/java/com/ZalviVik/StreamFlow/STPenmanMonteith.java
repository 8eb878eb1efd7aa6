/*
 * Computes daily evapotranspiration for a grid cell with a Penman-Monteith form, and keeps the
 * intermediate terms of the last call so they can be inspected. CalcETInMetersPerDay1 reads albedo
 * from the cell's cover type, derives net longwave radiation and hands off to
 * GetETInMetersPerDay2. That method gathers the soil moisture deficit, LAI, maximum leaf
 * conductance and atmospheric conductance from the model, then calls CalcETInMetersPerDay3 for the
 * equation itself. CalcETInMetersPerDay3 builds its terms from the small temperature helpers and,
 * when Evaporation is false, from a multiplicative stress-factor canopy conductance. The F_
 * fields, numerators, denominator, conductances and longwave value are overwritten by these calls,
 * so the getters reflect only the most recent one. GetSurfaceEvaporationInMetersPerDay is a
 * separate path with a fixed coefficient and no canopy term.
 */
package com.ZalviVik.StreamFlow;

public class STPenmanMonteith {
	/**
	 * Evaluates to 998 kg per m3 and multiplies latent heat in both ET denominators.
	 */
	private final double MassDensityOfWater=1000.0-2.0; // kg per m3
	private final double HeatCapacityOfAir=0.001005; // MJ per kg per Celsius
	private final double ShelterFactor=0.5;
	private final double AtmosphericPressure=101.3; // KPa at Sea Level
	
	private double Epsilon_s=0.95;
	/**
	 * Used with the Kelvin temperature raised to the fourth power in CalcNetLongwaveRadiation.
	 */
	private double Segma=4.9e-9;
	/**
	 * At 1 the clear-sky part of the emissivity is multiplied by zero, so emissivity is fixed at
	 * 0.84 and humidity has no effect on net longwave radiation.
	 */
	private double CloudCover=1; // Full cloud cover
	/**
	 * Written by CalcETInMetersPerDay3 and read back through the getters, so they hold the values
	 * from the last call.
	 */
	private double Numerator1, Numerator2, Denomenator;
	private double CanopyConductance_MetersPerDay;
	private double F_IncidentShortWaveRadiationFlux;
	private double F_HumidityDeficit;
	private double F_AirTemp;
	private double F_SoilMoistureDeficit;
	private double LeafConductance_MetersPerDay;
	private double NetLongwaveRadiation;
	
	// RelativeHumidity = vapor/vapor at saturation
	public double CalcSaturationVaporPressure_kPa(double AirTempC) throws Exception {
		// p=0.611*exp(17.3*T(celsius)/(T+237.3))
		double SaturationVaporPressure=0.611*Math.exp(17.3*AirTempC/(AirTempC+237.3));
		// At 20 C this gives 0.611*exp(346/257.3), about 0.611*3.837 or 2.34 kPa; at 19.2 C it
		// gives about 2.23 kPa.
		return SaturationVaporPressure; 
	}

	public double CalcDensityOfAir(double AirTempC) {
		// Uses the same 273.2 Kelvin offset as the rest of the class; at 20 C, 352/293.2 is about
		// 1.20.
		double DensityOfAir=352.0/(AirTempC+273.2);
		return DensityOfAir;
	}
	
	public double CalcLatentHeatOfVaporization(double AirTempC) {
		// Falls linearly with temperature: 2.5 at 0 C and 2.4528 at 20 C.
		double LatentHeatOfVaporization=2.5-0.00236*AirTempC;
		return LatentHeatOfVaporization;
	}

	public double CalcPsychrometricConstant(double LatentHeatOfVaporization) {
		// Pressure is the fixed sea-level value, so the result depends only on latent heat; with
		// 2.4528 it is 0.1018/1.5256, about 0.0667.
		double Result=(HeatCapacityOfAir*AtmosphericPressure)/(0.622*LatentHeatOfVaporization);
		return Result; 
	}

	// Slope between Vapor Pressure and Temperature on the Pressure-temp phase plane: rise/run.
	public double CalcSlopeBetweenSaturationVaporPressureAndTemperature(double AirTempC) {
		// slope = 2508.3/(T+237.3)^2 * exp(17.3*T/(T+237.3))
		double Factor1=2508.3/(Math.pow(AirTempC+237.3,2.0));
		double Factor2=Math.exp((17.3*AirTempC)/(AirTempC+237.3));
		// This is the exact derivative of the saturation formula, since 0.611*17.3*237.3 is
		// 2508.3, and it shares that formula's exponential. At 20 C, 2508.3/257.3^2 is about
		// 0.0379, and times 3.837 gives about 0.145.
		double SlopeBetweenSaturationVaporPressureAndTemperature=Factor1*Factor2;
		return SlopeBetweenSaturationVaporPressureAndTemperature;
	}
	
	private double CalcNetSolarRadiation(double IncidentSolarRadiation,double Albedo) {
		// This returns K=IncidentRadiation*(1-a)
		// Albedo=0.12 to 0.18 for coniferous forrest
		///                   0.15 to 0.25 for temperate decidious forrest.
		double NetSolarRadiation=IncidentSolarRadiation*(1.0-Albedo);
		return NetSolarRadiation;
	}
	
	public double CalcKPlusL(double IncidentSolarRadiation, double Albedo, double NetLongwaveRadiation) {
		// Net shortwave is computed the same way as in CalcNetSolarRadiation. The longwave term
		// added here comes out negative, because emissivity stays below 1, so K+L falls below net
		// shortwave.
		double KPlusL=IncidentSolarRadiation*(1.0-Albedo)+NetLongwaveRadiation;
		return KPlusL;
	}
	
	public double CalcNetLongwaveRadiation(double AirTempC, double RelativeHumidity) throws Exception {
		// AirTempC=temp of air in C 
		// RelativHumidity=relative humidity proportion (0-1)
		// Ln=(((1-0.84*CloudCover)*(0.83-0.18*exp(-1.54*SurfaceVaporPressure))+0.84*CloudCover)-1)*segma*T^4
		double AirTempK=AirTempC+273.2;
		double SaturationVaporPressure=CalcSaturationVaporPressure_kPa(AirTempC);
		// Actual vapor pressure from relative humidity; it only enters the clear-sky part of the
		// emissivity.
		double SurfaceVaporPressure=SaturationVaporPressure*RelativeHumidity;
		
		double IntegratedEffectiveEmissiviltyOfTheAtmosphere=
					(1.0-0.84*CloudCover)*
					(0.83-
							0.18*
							Math.exp(-1.54*SurfaceVaporPressure))
				+
				0.84*CloudCover;
		// Also stored in the field for GetNetLongwaveRadiation. Example at 20 C with CloudCover 1:
		// (0.84-1)*4.9e-9*293.2^4 is about -0.16*36.2, or -5.8.
		NetLongwaveRadiation=
				(IntegratedEffectiveEmissiviltyOfTheAtmosphere-1.0)*
				Segma*
				Math.pow(AirTempK,4.0);
		return NetLongwaveRadiation;
	}
	
	/**
	 * Adds up only the layers drier than field capacity. Each of those adds (field capacity -
	 * saturation) * thickness, which is positive for a positive thickness, so the total is zero or
	 * above. Layers at or above field capacity add nothing. Layers 0 to NumSubstrateLayers-1 are
	 * read, so the model must hold at least that many.
	 */
	private double CalcSoilMoistureDeficitInMeters(STStreamFlow TheModel, int x, int y, int NumSubstrateLayers) throws Exception {
		STLayerSubstrate [] TheSoilLayers=TheModel.GetSoilLayers();
		double SoilMoistureDeficitInMeters=0;
		for(int i=0; i<NumSubstrateLayers; i++) {
			double SaturationProportion=TheSoilLayers[i].GetSaturationProportion(x,y);
			double FieldCapacity=TheSoilLayers[i].GetFieldCapacity(x,y);
			if(SaturationProportion<FieldCapacity) {
				// Example: field capacity 0.30, saturation 0.20 and thickness 0.5 add 0.10*0.5, or
				// 0.05 m.
				double SoilMoistureDeficitProportion=FieldCapacity-SaturationProportion;
				SoilMoistureDeficitInMeters+=SoilMoistureDeficitProportion*TheSoilLayers[i].GetThickness(x, y);
			}
		}
		return SoilMoistureDeficitInMeters;
	}
	
	private double CalcLeafConductance_MetersPerDay(
			double SoilMoistureDeficitInCM,
			double MaxLeafConductance_MetersPerDay,
			double AirTempC, 
			double RelativeHumidity, 
			double Albedo,
			double SaturationVaporPressure,
			double IncidentSolarRadiation,
			double NetLongwaveRadiation
			) throws Exception {
		/*
		Leaf Conductance is a function of solar radiation, soil moisture deficit, and air humidity.
		This is a Jarvas type function that describes each factor's contribution to the total: 
			LeafConductance = A*f(I)*g(h)*h(T)*l(M) 
		f(I) = 12.78*I/(11.57*I+104.4), capped at 1
		g(h) = 1-66.6*q (q < 0.01152),  g(h) = 0.233 otherwise, q=absolute humidity deficit of air
		h(T) = T*(40-T)^1.18/691 (0 < T <= 40 (in Celsius)), 0 otherwise
		l(M) = 1-0.00119*e^(.81*M), M is the soil moisture deficit (in cm)
		A = MaxLeafConductance_MetersPerDay
		*/
		if(RelativeHumidity>1.0) throw new Exception("Sorry, the relative humidity should not be above 1"); 
		double AiirVaporPresureDeficit=SaturationVaporPressure*(1-RelativeHumidity);
		// The caller supplies the saturation pressure; the deficit is converted with the Kelvin
		// temperature. Example at 19.2 C and RH 0.54: 2.2306*0.46 is about 1.026 kPa, then
		// 2.17*1.026/292.4 is about 0.0076.
		double AbsoluteHumidityDeficit=2.17*AiirVaporPresureDeficit/(AirTempC+273.2);
		// Formula below is for I in kJ m-2 min-1:
		F_IncidentShortWaveRadiationFlux=12.78*IncidentSolarRadiation/(11.57*IncidentSolarRadiation+104.4);
		if(F_IncidentShortWaveRadiationFlux>1.0) F_IncidentShortWaveRadiationFlux=1.0;
		
		F_HumidityDeficit=0.233;
		// Both branches meet at 0.01152, where 1-66.6*0.01152 is about 0.233, so the factor is
		// continuous. The example deficit of 0.0076 gives about 0.493.
		if(AbsoluteHumidityDeficit<0.01152) F_HumidityDeficit=1.0-66.6*AbsoluteHumidityDeficit;
		F_AirTemp=0.0;
		// Peaks near 18.35 C at about 0.9996, so it stays under the bound checked below; 19.2 C
		// gives about 0.998.
		if(AirTempC>0 && AirTempC<=40) F_AirTemp=AirTempC*Math.pow(40-AirTempC,1.18)/691.0;
		// Reaches zero where exp(0.81*M) equals 1/0.00119, at about M=8.31 cm, and beyond that it
		// goes negative and is clamped to zero just below. At M=0 it is 0.99881.
		F_SoilMoistureDeficit=1-0.00119*Math.exp(0.81*SoilMoistureDeficitInCM);
		if(SoilMoistureDeficitInCM<=0) SoilMoistureDeficitInCM=0;
		if(SoilMoistureDeficitInCM>=8.4) SoilMoistureDeficitInCM=0;
		if(F_SoilMoistureDeficit<0.0) F_SoilMoistureDeficit=0.0;
		if(F_IncidentShortWaveRadiationFlux<0.0 || F_IncidentShortWaveRadiationFlux>1.0) {
			int i=12;
		}
		// Throwing here aborts the whole ET calculation for the cell instead of returning a value.
		if(F_HumidityDeficit<0.0 || F_HumidityDeficit>1.0) throw new Exception("Sorry, F_HumidityDeficit is out of bounds");
		if(F_AirTemp<0.0 || F_AirTemp>1.0) throw new Exception("Sorry, F_AirTemp is out of bounds");
		if(F_SoilMoistureDeficit<0.0 || F_SoilMoistureDeficit>1.0) throw new Exception("Sorry, F_SoilMoistureDeficit is out of bounds");
		// Example from main: 198.72*0.549*0.493*0.998*0.9988 is about 53.6 m per day.
		LeafConductance_MetersPerDay=
			MaxLeafConductance_MetersPerDay*
			F_IncidentShortWaveRadiationFlux*
			F_HumidityDeficit*F_AirTemp*F_SoilMoistureDeficit;
		
		return LeafConductance_MetersPerDay;
	}
	
	public double CalcCanopyConductance_MetersPerDay(
			double SoilMoistureDeficitInCM, 
			double LAI,
			double MaxLeafConductance_MetersPerDay,
			double AirTempC, 
			double RelativeHumidity,
			double Albedo,
			double SaturationVaporPressure,
			double IncidentSolarRadiation,
			double NetLongwaveRadiation
			) throws Exception {
		// G=LAI * (A*f(I)*g(h)*h(T)*l(M)) = LAI * LeafConductance
		double CanopyConductance=LAI*CalcLeafConductance_MetersPerDay(
				SoilMoistureDeficitInCM, 
				MaxLeafConductance_MetersPerDay, AirTempC, 
				RelativeHumidity, Albedo, SaturationVaporPressure,
				IncidentSolarRadiation, NetLongwaveRadiation);
		// halved for the illuminated part of the canopy
		CanopyConductance=0.5*CanopyConductance; 
		// With that leaf conductance and LAI 2.8, 0.5*2.8*53.6 is about 75 m per day. The result
		// is zero whenever any stress factor is zero, and the caller then treats the cell as
		// having no transpiration.
		return CanopyConductance;
	}
	
	public double CalcAtmosphericConductance_MetersPerDay(
			double ZeroPlaneDisplacement,
			double RoughnessHeight,
			double TopOfCanopy,  // SnowCoverDepth+TotalVegetationHeight
			double WindSpeedInMetersPerDay
			) throws Exception {
		/*
		ZeroPlaneDisplacement = height above ground level where wind speed=0
		RoughnessHeight = elevation above zeroplanedisplacement where wind speed=0
		*/
		double zm=TopOfCanopy+2.0;
		// The height above the canopy is set two meters over TopOfCanopy, and the difference is
		// divided by ZeroPlaneDisplacement as passed. Example from main: (18.5-11.55)/1.65 is
		// about 4.21, its log about 1.438, and the square about 2.068, so the divisor is
		// 6.25*2.068, about 12.92.
		double HeightRatio=(zm-RoughnessHeight)/ZeroPlaneDisplacement;
		double LogRatio=Math.log(HeightRatio);
		double SquaredLogRatio=Math.pow(LogRatio,2.0);
		// Ca=WindSpeed/(6.25*(ln((zm-RoughnessHeight)/ZeroPlaneDisplacement))^2)
		
		double AtmosphericConductance=WindSpeedInMetersPerDay/(6.25*SquaredLogRatio);
		// A ratio of exactly 1 makes the log zero and the result infinite, and a ratio at or below
		// zero gives NaN. Non-finite results are only printed, then still returned.
		if(!Double.isFinite(AtmosphericConductance)) System.out.println("AtmosphericConductance="+AtmosphericConductance);
		return AtmosphericConductance;
	}
	
	private double CalcAtmosphericConductance_MetersPerDay2(
			int x, int y,
			STLayerCover TheCoverLayer,
			double WindSpeedInMetersPerDay
			) throws Exception {
		double ZeroPlaneDisplacement=TheCoverLayer.GetZeroPlaneDisplacement(x,y);
		double RoughnessHeight=TheCoverLayer.GetRoughnessHeight(x,y);

		// TopOfCanopy is taken as the cover height alone.
		double TopOfCanopy=TheCoverLayer.GetHeight(x,y);

		double AtmosphericConductance=CalcAtmosphericConductance_MetersPerDay(
				ZeroPlaneDisplacement,RoughnessHeight,TopOfCanopy, WindSpeedInMetersPerDay
				);
		return AtmosphericConductance;
	}
	
	protected double CalcETInMetersPerDay1(
			STStreamFlow TheModel,
			int x, int y,
			double AirTempC, 
			double RelativeHumidity,
			double WindSpeedInMetersPerDay,
			double IncidentSolarRadiation,
			boolean Evaporation,
			int NumSubstrateLayers
			) throws Exception {
		STLayerCover TheCoverLayer=TheModel.GetCoverLayer();
		STCoverType TheCoverType=TheCoverLayer.GetCoverType(x,y);
		
		double Albedo=TheCoverType.GetAlbedo();
		double NetSolarRadiation=CalcNetSolarRadiation(IncidentSolarRadiation,Albedo);
		// Longwave is computed here from air temperature and humidity, then passed down unchanged
		// to CalcETInMetersPerDay3.
		double NetLongwaveRadiation=CalcNetLongwaveRadiation(AirTempC,RelativeHumidity);
		
		// IncidentSolarRadiation is forwarded as is; albedo is applied to it inside CalcKPlusL.
		double ET=GetETInMetersPerDay2(
				TheModel, x, y,
				AirTempC,RelativeHumidity,
				WindSpeedInMetersPerDay,
				IncidentSolarRadiation, 
				NetSolarRadiation,NetLongwaveRadiation,
				Evaporation,NumSubstrateLayers);
		return ET;
	}
	private double GetETInMetersPerDay2(
			STStreamFlow TheModel,
			int x, int y,
			double AirTempC,
			double RelativeHumidity,
			double WindSpeedInMetersPerDay,
			double IncidentSolarRadiation,
			double NetSolarRadiation,
			double NetLongwaveRadiation,
			boolean Evaporation,
			int NumSubstrateLayers) throws Exception {
		double SoilMoistureDeficitInCentimeters=0.0;
		// For evaporation the soil layers are not read and the deficit stays zero; no canopy
		// conductance uses it on that path.
		if(!Evaporation) {
			double SoilMoistureDeficitInMeters=
					CalcSoilMoistureDeficitInMeters(TheModel, x, y,NumSubstrateLayers);
			// Example: a 0.05 m deficit becomes 5 cm, which is the scale the soil moisture factor
			// expects.
			SoilMoistureDeficitInCentimeters=SoilMoistureDeficitInMeters*100.0;
		}
		
		STLayerCover TheCoverLayer=TheModel.GetCoverLayer();
		if(y==61 && x==60) {int i=12;}
		double LAI=TheCoverLayer.GetLAI(x, y);
		STCoverType TheCoverType=TheCoverLayer.GetCoverType(x,y);
		double Albedo=TheCoverType.GetAlbedo();
		// Built from this cell's cover heights; a zero, negative or NaN value makes
		// CalcETInMetersPerDay3 return 0.
		double ConductanceOfAtmosphere_MetersPerDay=
				CalcAtmosphericConductance_MetersPerDay2(x, y, TheCoverLayer,WindSpeedInMetersPerDay);
		double MaxLeafConductance_MetersPerDay=TheCoverType.GetLeafConductanceMax_MetersPerDay();
		double ET=CalcETInMetersPerDay3(
				ConductanceOfAtmosphere_MetersPerDay, LAI,
				SoilMoistureDeficitInCentimeters, 
				AirTempC, 
				RelativeHumidity, 
				Albedo,
				IncidentSolarRadiation,
				NetLongwaveRadiation,
				MaxLeafConductance_MetersPerDay,
				Evaporation
				);
		return ET;
	}
	
	public double CalcETInMetersPerDay3(
			double ConductanceOfAtmosphere_MetersPerDay, 
			double LAI, 
			double SoilMoistureDeficitInCM,
			double AirTempC, 
			double RelativeHumidity, 
			double Albedo, 
			double IncidentSolarRadiation, 
			double NetLongwaveRadiation, 
			double MaxLeafConductance_MetersPerDay,
			boolean Evaporation
			) throws Exception {
		// Penman-Monteith Equation 
		// ET = (slope*(K+L) + DensityOfAir*Cp*Ca*VaporPressureDeficit) /
		// (DensityOfWater*LatentHeat*(slope+psychrometric*(1+Ca/G)))
		
		double ETInMetersPerDay=0.0;
		// NaN also fails this comparison. In that case nothing is computed and the fields keep
		// their previous values.
		if(ConductanceOfAtmosphere_MetersPerDay>0.0) {
			double LatentHeatOfVaporization=CalcLatentHeatOfVaporization(AirTempC);
			double PsychrometricConstant=CalcPsychrometricConstant(LatentHeatOfVaporization);
			double SaturationVaporPressure=CalcSaturationVaporPressure_kPa(AirTempC);
			double DensityOfAir=CalcDensityOfAir(AirTempC);
			double SlopeBetweenSaturationVaporPressureAndTemperature=
					CalcSlopeBetweenSaturationVaporPressureAndTemperature(AirTempC);
			double KPlusL=CalcKPlusL(IncidentSolarRadiation, Albedo, NetLongwaveRadiation);
			// Radiation term: the slope times net radiation, also kept for GetNumerator1.
			Numerator1=SlopeBetweenSaturationVaporPressureAndTemperature*KPlusL;
			// Aerodynamic term: air density times heat capacity times conductance times the vapor
			// pressure deficit taken from relative humidity.
			Numerator2=
					DensityOfAir*
					HeatCapacityOfAir*
					ConductanceOfAtmosphere_MetersPerDay*
					SaturationVaporPressure*
					(1.0-RelativeHumidity);
			double Numerator=Numerator1+Numerator2;
			// Plays the role of (1+Ca/G); it stays 1 for evaporation, meaning no canopy
			// resistance.
			double CanopyFactor=1;
			if(!Evaporation) {
				// Reset to 0 so that a non-positive canopy conductance skips the division below
				// and leaves ET at 0.
				CanopyFactor=0;
				CanopyConductance_MetersPerDay=CalcCanopyConductance_MetersPerDay(
						SoilMoistureDeficitInCM,
						LAI,MaxLeafConductance_MetersPerDay,AirTempC,
						RelativeHumidity,Albedo,SaturationVaporPressure,
						IncidentSolarRadiation, NetLongwaveRadiation);
				if(CanopyConductance_MetersPerDay>0.0) {
					CanopyFactor=
							(1.0+(ConductanceOfAtmosphere_MetersPerDay/CanopyConductance_MetersPerDay));
				}
			}

			if(CanopyFactor>0.0) {
				// For evaporation this is 998*lambda*(slope+gamma); at 20 C it is about
				// 998*2.4528*(0.145+0.0667), or 518.
				Denomenator=
						MassDensityOfWater*(LatentHeatOfVaporization)*
						(SlopeBetweenSaturationVaporPressureAndTemperature+
							PsychrometricConstant*CanopyFactor);
				ETInMetersPerDay=Numerator/Denomenator;
			}
			if(ETInMetersPerDay>1.0) {
				int i=12;
			}
			if(ETInMetersPerDay<0.0) {
				int i=12;
			}
		}
		return ETInMetersPerDay;
	}
	
	public double GetSurfaceEvaporationInMetersPerDay(
			double Albedo,
			double AirTempC, 
			double RelativeHumidity, 
			double WindSpeedInMetersPerSecond,
			double IncidentSolarRadiation
			) throws Exception {
		// Independent of CalcETInMetersPerDay3: it takes albedo directly and wind in meters per
		// second, and uses no atmospheric or canopy conductance.
		double ETInMetersPerDay=0.0;
		// 2.5-0.00236*T - Latent heat of vaporization
		double LatentHeatOfVaporization=CalcLatentHeatOfVaporization(AirTempC);
		// HeatCapacityOfAir*AtmosphericPressure/(0.622*LatentHeat)
		double PsychrometricConstant=CalcPsychrometricConstant(LatentHeatOfVaporization);
		// p=0.611*exp(17.3*T(celsius)/(T+237.3))
		double SaturationVaporPressure=CalcSaturationVaporPressure_kPa(AirTempC);
		// slope=2508.3/(T+237.3)^2*exp(17.3*T/(T+237.3))
		double SlopeBetweenSaturationVaporPressureAndTemperature=
				CalcSlopeBetweenSaturationVaporPressureAndTemperature(AirTempC);
		double NetLongwaveRadiation=
				CalcNetLongwaveRadiation(
						AirTempC, RelativeHumidity);
		double KPlusL=CalcKPlusL(IncidentSolarRadiation, Albedo, NetLongwaveRadiation);

		// Fixed evaporation coefficient
		double Ke=1.26;
		// The aerodynamic part scales with Ke, water density, latent heat and gamma, times wind
		// and the vapor pressure deficit; the radiation part matches the canopy path.
		double Numerator=
				(SlopeBetweenSaturationVaporPressureAndTemperature*KPlusL)+
				(PsychrometricConstant*Ke*MassDensityOfWater*(LatentHeatOfVaporization)*
						WindSpeedInMetersPerSecond*SaturationVaporPressure*
						(1-RelativeHumidity));
		// Same form as the evaporation denominator in CalcETInMetersPerDay3, with a canopy factor
		// of 1.
		double Denomenator=
				MassDensityOfWater*(LatentHeatOfVaporization)*(SlopeBetweenSaturationVaporPressureAndTemperature+PsychrometricConstant);
		double ETInMMPerDay=Numerator/Denomenator;
		// The quotient is treated as millimeters and divided by 1000.
		ETInMetersPerDay=ETInMMPerDay/1000.0;
		// A negative result is clamped to zero; this can happen when a small K+L, driven down by
		// the negative longwave term, outweighs the aerodynamic part.
		if(ETInMetersPerDay<0.0) {
			ETInMetersPerDay=0.0;
		}
		if(ETInMetersPerDay<0.0) {
			int i=12;
		}
		return ETInMetersPerDay;
	}
	
	/**
	 * Each getter returns 0 until its matching calculation first runs.
	 */
	public double GetNumerator1() {return Numerator1;}
	public double GetNumerator2() {return Numerator2;}
	public double GetDenomenator() {return Denomenator;}
	public double GetCanopyConductance_MetersPerDay() {return CanopyConductance_MetersPerDay;}
	public double GetF_IncidentShortWaveRadiationFlux() {return F_IncidentShortWaveRadiationFlux;}
	public double GetF_HumidityDeficit() {return F_HumidityDeficit;}
	public double GetF_AirTemp() {return F_AirTemp;}
	public double GetF_SoilMoistureDeficit() {return F_SoilMoistureDeficit;}
	public double GetLeafConductance_MetersPerDay() {return LeafConductance_MetersPerDay;}
	public double GetNetLongwaveRadiation() {return NetLongwaveRadiation;}
	
	/**
	 * Runs the helpers once with fixed sample inputs, then CalcETInMetersPerDay3 for transpiration
	 * and for evaporation. No result is printed; an exception is printed instead of calling exit.
	 */
	public static void main(String [] args) {
		try {
			double AirTempC=19.2;
			double RelativeHumidity=0.54;
			double WindSpeedInMetersPerDay=3*STCoverType.SECONDS_PER_DAY;
			double IncidentSolarRadiation=8.91; // kJ m-2 per min
			double LAI=2.8;
			double SoilMoistureDeficitInCM=0.0;
			double ZeroPlaneDisplacementFactor=0.1;
			double RoughnessHeightFactor=0.7;
			double TopOfCanopy=16.5;
			// For a 16.5 m canopy these factors give a displacement of 1.65 m and a roughness of
			// 11.55 m.
			double ZeroPlaneDisplacement=TopOfCanopy*ZeroPlaneDisplacementFactor;
			double RoughnessHeight=TopOfCanopy*RoughnessHeightFactor;
			double MaxLeafConductance_MetersPerDay=198.72;
			double Albedo=0.18;
			
			STPenmanMonteith TheCalc=new STPenmanMonteith();
			TheCalc.CalcLatentHeatOfVaporization(AirTempC);
			double SaturationVaporPressure=TheCalc.CalcSaturationVaporPressure_kPa(AirTempC);
			TheCalc.CalcDensityOfAir(AirTempC);
			TheCalc.CalcSlopeBetweenSaturationVaporPressureAndTemperature(AirTempC);
			double NetLongwaveRadiation=
					TheCalc.CalcNetLongwaveRadiation(
							AirTempC, RelativeHumidity);
			TheCalc.CalcKPlusL(IncidentSolarRadiation, Albedo, NetLongwaveRadiation);
			double AtmosphericConductance=TheCalc.CalcAtmosphericConductance_MetersPerDay(
					ZeroPlaneDisplacement, RoughnessHeight, TopOfCanopy,
					WindSpeedInMetersPerDay
					);
			TheCalc.CalcCanopyConductance_MetersPerDay(
					SoilMoistureDeficitInCM, 
					LAI,
					MaxLeafConductance_MetersPerDay,
					AirTempC, 
					RelativeHumidity,
					Albedo,
					SaturationVaporPressure,
					IncidentSolarRadiation,
					NetLongwaveRadiation
			);
			TheCalc.CalcETInMetersPerDay3(
					AtmosphericConductance, LAI,
					SoilMoistureDeficitInCM, 
					AirTempC, 
							RelativeHumidity, 
							Albedo, 
							IncidentSolarRadiation, 
							NetLongwaveRadiation, 
							MaxLeafConductance_MetersPerDay,
							false
			);
			TheCalc.CalcETInMetersPerDay3(
					AtmosphericConductance, LAI,
					SoilMoistureDeficitInCM, 
					AirTempC, 
							RelativeHumidity, 
							Albedo, 
							IncidentSolarRadiation, 
							NetLongwaveRadiation, 
							MaxLeafConductance_MetersPerDay,
							true
			);
			System.exit(0);
		} catch(Exception e) {
			System.out.print(e);
		}
	}
}
