package com.ixtetro.smartscene.bean;

/**
 * The air conditioner state an IR scene action sets, kept as JSON in the action's remarks:
 * power, mode, temperature and wind amount, each as its value.
 */
public class AirStateRemark {

    private int power;
    private int mode;
    private int temp;
    private int wind_amount;

    public AirStateRemark(int power, int mode, int temp, int wind_amount) {
        this.power = power;
        this.mode = mode;
        this.temp = temp;
        this.wind_amount = wind_amount;
    }

    public int getPower() {
        return power;
    }

    public int getMode() {
        return mode;
    }

    public int getTemp() {
        return temp;
    }

    public int getWind_amount() {
        return wind_amount;
    }
}
