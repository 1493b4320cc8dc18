/*
 * Declares a config activity that inherits WeatherConfigActivity without changing anything.
 */
package com.renroza.liquidglass.widgets.activities;

public class WeatherBigL4ConfigActivity extends WeatherConfigActivity{}
