/*
 * Mutable state holder for a light that extends RfDevice. RfLightCommand writes these fields both
 * when it sends a command and when it parses a query reply, so they hold the last requested or
 * reported values. All values are raw signed bytes, so readers wanting 0 to 255 must mask with
 * 0xFF.
 */
package com.elnotra.rfdevice;

import com.ixtetro.common.IJsonable;

/***
 * RF智能LED彩灯 实体类
 *
 */
public class RfLightDevice extends RfDevice implements IJsonable{

	private byte red;
    private byte green;
    private byte blue;
    private byte cold; //冷光
    private byte warm; //暖光
    /**
     * Holds the code of the last setter, or the first payload byte of a mode query reply.
     */
    private byte mode;
    private byte modeValue;
    private byte powerOn;
    private byte white;

	public byte getWhite() {
		return white;
	}
	public void setWhite(byte white) {
		this.white = white;
	}
	public byte getMode() {
		return mode;
	}
	public void setMode(byte mode) {
		this.mode = mode;
	}
	public byte getModeValue() {
		return modeValue;
	}
	public void setModeValue(byte modeValue) {
		this.modeValue = modeValue;
	}
	public byte getWarm() {
		return warm;
	}
	public void setWarm(byte warm) {
		this.warm = warm;
	}
	public byte getCold() {
		return cold;
	}
	public void setCold(byte cold) {
		this.cold = cold;
	}
	public byte getPowerOn() {
		return powerOn;
	}
	public void setPowerOn(byte powerOn) {
		this.powerOn = powerOn;
	}
	public byte getRed() {
		return red;
	}
	public void setRed(byte red) {
		this.red = red;
	}
	public byte getGreen() {
		return green;
	}
	public void setGreen(byte green) {
		this.green = green;
	}
	public byte getBlue() {
		return blue;
	}
	public void setBlue(byte blue) {
		this.blue = blue;
	}



}
