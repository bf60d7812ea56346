/*
 * Groups current weather: a list of description and icon entries, integer temperature and
 * humidity, visibility, and wind speed and direction as floats.
 */
package com.apps.main.kamyar.ResponseStructures;

import java.util.ArrayList;

public class CurrentWeatherDataModel {

    public ArrayList<Weather> weather;
    public Main main;
    public int visibility;
    public Wind wind;

    public class Weather{
        public String description;
        public String icon;
    }
    public class Main{
        public int temp;
        public int humidity;
    }
    public class Wind{
        public float speed;
        public float deg;
    }
}
