/*
 * Mutable record of one air conditioner's settings, with one enum for each control. The
 * constructor fills every field with a default, so a new state never holds null, but each setter
 * stores whatever it is given, null included.
 */
package com.ixtetro.remote.entity;

/**
 * What an air conditioner is set to now. A new state is off, in auto mode at 26 degrees with
 * auto wind and no swing.
 */
public class AirState {

    private PowerState power;
    /**
     * Stored as an AirMode enum, whose value() gives the number from 0 to 4 used when the mode is
     * stored or reported.
     */
    private AirMode mode;
    private AirTemp temp;
    private WindAmount wind_amount;
    private WindDirection wind_direction;
    private HorizontalWindState wind_hoz;
    /**
     * Horizontal and vertical swing are kept apart, so either can change without the other.
     */
    private VerticalWindState wind_ver;

    public AirState() {
        power = PowerState.POWER_OFF;
        mode = AirMode.AUTO;
        temp = AirTemp.T26;
        wind_amount = WindAmount.AUTO;
        wind_direction = WindDirection.AUTO;
        wind_hoz = HorizontalWindState.HOZ_OFF;
        wind_ver = VerticalWindState.VER_OFF;
    }

    public PowerState getPower() {
        return power;
    }

    public void setPower(PowerState power) {
        this.power = power;
    }

    public AirMode getMode() {
        return mode;
    }

    public void setMode(AirMode mode) {
        this.mode = mode;
    }

    public AirTemp getTemp() {
        return temp;
    }

    public void setTemp(AirTemp temp) {
        this.temp = temp;
    }

    public WindAmount getWind_amount() {
        return wind_amount;
    }

    public void setWind_amount(WindAmount wind_amount) {
        this.wind_amount = wind_amount;
    }

    public WindDirection getWind_direction() {
        return wind_direction;
    }

    public void setWind_direction(WindDirection wind_direction) {
        this.wind_direction = wind_direction;
    }

    public HorizontalWindState getWind_hoz() {
        return wind_hoz;
    }

    public void setWind_hoz(HorizontalWindState wind_hoz) {
        this.wind_hoz = wind_hoz;
    }

    public VerticalWindState getWind_ver() {
        return wind_ver;
    }

    public void setWind_ver(VerticalWindState wind_ver) {
        this.wind_ver = wind_ver;
    }
}
