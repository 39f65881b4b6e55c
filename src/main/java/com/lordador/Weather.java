package com.lordador;

import java.io.Serializable;

/**
 * One day of the forecast, as GetWeatherAreaCode fills it. Every field starts as "" because
 * Day7Activity and Day7Adapter call length() on them. Serializable, as the days travel to
 * Day7Activity in the intent's "data" HashMap.
 */
public class Weather implements Serializable {
	public String date="";
	public String chinaDate="";
	public String dayWeather="";
	public String dayTemperature="";
	public String dayWindOrient="";
	public String dayWindStrong="";
	public String nightWeather="";
	public String nightTemperature="";
	public String nightWindOrient="";
	public String nightWindStrong="";
}
