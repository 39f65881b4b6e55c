package com.lordador;

/**
 * The twenty life indices of one area, in the order the server sends them.
 */
public class WeatherIndex {
	public String astemizolIndex;
	public String airDiffusionIndex;
	public String coldIndex;
	public String ultravioletIndex;
	public String clothesIndex;
	public String comfortIndex;
	public String makeupIndex;
	public String hairIndex;
	public String washCarIndex;
	public String roadIndex;
	public String trafficIndex;
	public String tourIndex;
	public String sportIndex;
	public String morningExerciseIndex;
	public String fishingIndex;
	public String boatIndex;
	public String appointmentIndex;
	public String shoppingIndex;
	public String shineIndex;
	public String umbrellaIndex;
}
