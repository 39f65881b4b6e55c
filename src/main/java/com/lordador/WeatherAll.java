package com.lordador;

import java.util.TreeMap;

/**
 * What GetWeatherAreaCode posts: the days under keys "1" to "7" and the indices. Both stay null
 * when the server gave no reply.
 */
public class WeatherAll {
	public TreeMap weatherMap;
	public WeatherIndex weatherIndex;
}
