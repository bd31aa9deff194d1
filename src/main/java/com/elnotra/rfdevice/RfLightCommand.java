/*
 * Builds RF command frames for a light and keeps the RfLightDevice model in step with them. Each
 * setter first writes the requested values into the device. It then passes the device's control
 * address, a command code and a payload to RfDeviceFactory.buildCommand, and sends the frame if a
 * sender exists. The two query methods send through sendQuery and parse the reply in the sender's
 * callback. They write the reported state back into the same device before calling the caller's
 * callback. The static parseDevice turns scanned data into an RfDevice, decoding it one of three
 * ways chosen by the frequency argument.
 */
package com.elnotra.rfdevice;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/***
 * 智能灯的控制命令类
 */
public class RfLightCommand {
	protected static final String TAG = "RfLightCommand";
	private static final int DEFAULT_FLAG = 1;
	private static final byte[] EMPTY_BYTES = {};

	RfLightDevice device;
	RfSender sender;

	public RfLightCommand(RfLightDevice device, Context context) {
		this.device = device;
		this.sender = RfSenderFactory.getSender(device, context);
  	}

    /**
     * Returns null for any freq other than 0, 1 or 2. Byte 4 of the built address picks the model
     * string, and an unmatched value leaves the model unset.
     */
    public static RfDevice parseDevice(int address_type, int freq, String data) {
        if(freq == 0){
            // Characters 4 through 13 of the string are converted, and byte 4 of the result picks
            // the model below.
            byte[] addr = RfDeviceFactory.hexToBytes(data.subSequence(4, 14).toString());
            RfDevice rf = new RfDevice();
            rf.setAddress(addr);
            if (rf.getAddress()[4] == 4) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.ise_color_light));
            }else if (rf.getAddress()[4] == 10) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.ise_temp_light));
            }else if (rf.getAddress()[4] == 3) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.rf_door_mag));
            }else if (rf.getAddress()[4] == 6) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.eda_rf_body_name));
            }else if (rf.getAddress()[4] == 7) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.detector_door_bell));
            }else if (rf.getAddress()[4] == 11) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.detector_yanwu));
            }else if (rf.getAddress()[4] == 12) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.detector_ranqi));
            }else if (rf.getAddress()[4] == 9) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.rf_scale));
            }
            rf.setFreq(freq);
            rf.setType(address_type);
            return rf;
        }
		// Frequency 1 data is Base64. Bytes 2 to 6 become the first five address bytes. The last
		// two come from bytes 8 and 9 when byte 7 is 0x99, otherwise they default to 0x00 and
		// 0x01, so the address is seven bytes either way.
		if(freq == 1){
            byte[] base64Bytes = Base64.decode(data,Base64.NO_WRAP);
            byte[] bs = Arrays.copyOfRange(base64Bytes, 2, 7);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // ByteArrayOutputStream.write(byte[]) is declared to throw IOException, so the call
            // must be wrapped.
            try {
                baos.write(bs);
            } catch (Exception e) {

            }
            if((byte)0x99==base64Bytes[7]) {
                baos.write(base64Bytes[8]);
                baos.write(base64Bytes[9]);
            }else {
                baos.write((byte)0x00);
                baos.write(0x01);
            }
            byte[] addr = baos.toByteArray();
            RfDevice rf ;
            rf = new RfDevice();
            rf.setAddress(addr);

            if (rf.getAddress()[4] == 4) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.ise_color_light));
            }else if (rf.getAddress()[4] == 10) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.ise_temp_light));
            }else if (rf.getAddress()[4] == 3) {
                // A door magnet whose data carries 0x99 at byte 7 and 0x84 at byte 13 gets sub
                // type 1 and the double model; every other door magnet gets sub type 0.
                if((byte)0x99==base64Bytes[7] && (byte)0x84==base64Bytes[13]){
                    rf.setSub_type(1);
                    rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.rf_door_mag_double));
                }else{
                    rf.setSub_type(0);
                    rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.rf_door_mag));
                }
            }else if (rf.getAddress()[4] == 6) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.eda_rf_body_name));
            }else if (rf.getAddress()[4] == 9) {
                rf.setModel(IControlApplication.getAppContext().getResources().getString(R.string.rf_scale));
            }
            rf.setType(address_type);
            return rf;
        }

        // Frequency 2 data is Base64 decoded; a head byte of -2 (0xFE) selects the code branch
        // instead of using the bytes as an address.
        if(freq == 2){
            RfDevice rf  = new RfDevice();
            byte[] addr = Base64.decode(data, Base64.NO_WRAP);
            byte head = addr[0];
            if (head == -2) {
                // The bytes after the head are kept as the code, and a fresh random seven-byte
                // address is generated with byte 4 set to address_type. The head is then prefixed,
                // so the stored address is eight bytes.
                rf.setCode(Arrays.copyOfRange(addr, 1,addr.length));
                addr = RfSwitchDevice.createRandomAddress();
                addr[4] = (byte) address_type;
                // head byte followed by the whole random address
                byte[] addr1 = new byte[addr.length + 1];
                addr1[0] = head;
                for (int i = 0; i < addr.length; i++) {
                    addr1[i + 1] = addr[i];
                }
                addr = addr1;
                rf.setAddress(addr);
            }else {
                // Otherwise address_type is appended to the decoded bytes; for example, five
                // decoded bytes become a six-byte address ending in the type.
                byte[] addr1 = new byte[addr.length + 1];
                for (int i = 0; i < addr.length; i++) {
                    addr1[i] = addr[i];
                }
                addr1[addr.length] = (byte) address_type;
                addr = addr1;
                rf.setAddress(addr);
            }
            rf.setType(address_type);
            return rf ;
        }
		return null;
	}

	/**
	 * The RGB payload is read by position as mode, mode value, red, green, blue and white. A
	 * payload shorter than six bytes leaves the device unchanged.
	 */
	private void applyRgbStatus(byte[] bytes){
		if(device == null || bytes.length < 6)
			return;
		device.setMode(bytes[0]);
		device.setModeValue(bytes[1]);
		device.setRed(bytes[2]);
		device.setGreen(bytes[3]);
		device.setBlue(bytes[4]);
		device.setWhite(bytes[5]);
	}

	/**
	 * The warm and cold payload is mode, warm, cold; fewer than three bytes leaves the device
	 * untouched.
	 */
	private void applyCctStatus(byte[] bytes){
		if(device == null || bytes.length < 3)
			return;
		device.setMode(bytes[0]);
		device.setWarm(bytes[1]);
		device.setCold(bytes[2]);
	}

	/***
	 * 单色灯控制(0~255)
	 * @param value
	 */
	public void  setWhiteBrightness(byte value)
	{
		if(device!=null){
			// The same byte serves as the stored mode and the command code, so the mode records
			// which command last set the light.
			device.setMode((byte)-117);
			device.setWhite(value);
			byte[] cmd = RfDeviceFactory.buildCommand(device.getControlAddress(), (byte)-117, new byte[]{value});
			if(sender != null){
				sender.send(cmd);
			}
		}

	}
	
	/***
	 * 双色灯
	 * @param value
	 */
	public void  setWarmCold(byte[] value)
	{
		// value must hold at least two bytes, warm then cold, and the whole array goes out as the
		// payload.
		if(device!=null){
			device.setMode((byte)-80);
			device.setWarm(value[0]);
			device.setCold(value[1]);
			byte[] cmd = RfDeviceFactory.buildCommand(device.getControlAddress(), (byte)-80, value);
			if(sender != null){
				sender.send(cmd);
			}
		}

	
	}

	/***
	 * 查询灯的当前模式
	 */
	public void queryMode(final LightStateCallback callback) {
		RfDevice rf = device;
		if (rf != null) {
			// The query frame uses code 0x83 with four zero bytes. Nothing is sent or reported
			// when the device or sender is null.
			byte[] cmd = RfDeviceFactory.buildCommand(rf.getControlAddress(), (byte) 0x83, new byte[] { 0, 0, 0, 0 });
			Log.e(TAG, "getMode cmd = " + Arrays.toString(cmd));
			if(sender != null) {
				sender.sendQuery(cmd ,new RfCommandCallback(){

					@Override
					public void onResult(int resultCode, Object getMode_data) {
						// A resultCode of 1 from the sender means failure; every failure path
						// reports 1 with a null device.
						if(resultCode != 1 && getMode_data != null) {
							byte[] temp = (byte[]) getMode_data;
							// A valid reply's first byte counts the bytes after it, so a 14-byte
							// reply must start with 13. The payload begins at index 8, which gives
							// six bytes in that case, enough for the RGB layout.
							if(temp.length != temp[0] + 1) {
								callback.onResult(1, null);
							}else {
								byte[] bt = Arrays.copyOfRange(temp, 8, temp.length);
								// Type 4 is parsed with the RGB layout; every other type uses the
								// warm and cold layout.
								if(device.getType() == 4) {
									applyRgbStatus(bt);
								}else {
									applyCctStatus(bt);
								}
								// The caller receives the same device object that the setters
								// mutate.
								callback.onResult(0, device);
							}

						}else {
							callback.onResult(1, null);
						}
					}

				});
			}
		}

	}

	/***
	 * 查询灯的开关状态
	 */
	public void querySwitchStatus(final LightStatusCallback callback) {
		RfDevice rf = device;

		if (rf != null) {
			byte[] cmd = RfDeviceFactory.buildCommand(rf.getControlAddress(), (byte)-121, new byte[] { 0, 0, 0, 0 });
			Log.e(TAG, "getSwitchStatus cmd = " + Arrays.toString(cmd));
			if(sender != null) {
				sender.sendQuery(cmd ,new RfCommandCallback(){
					@Override
					public void onResult(int resultCode, Object getSwitchStatus_data) {
						if(resultCode != 1) {
							if(getSwitchStatus_data != null) {
								byte[] temp = (byte[]) getSwitchStatus_data;
								// Same length rule as queryMode. Byte 8 is 0x79 for on and 0x78
								// for off, the values setPower sends as codes 121 and 120.
								if(temp != null && temp.length == temp[0] + 1) {
									if((int) temp[8] == 0x79) {
										callback.onResult(0, true);
										return;
									}
									if((int) temp[8] == 0x78) {
										callback.onResult(0, false);
										return;
									}
									// A well-formed reply with any other byte 8 still reports
									// failure.
									callback.onResult(1, false);
									return;
								}
							}
						}
						callback.onResult(1, false);
					}

				});
			}
		}
	}
	
	/***
	 * RGB灯控制(rgb区间0~255,这里长度是3)
	 */
	public void  setRgb(byte Rvalue, byte Gvalue, byte Bvalue)
	{
		if(device!=null){
			// Red, green and blue go out as a three-byte payload with code -128, which is also
			// stored as the mode.
			device.setMode((byte)-128);
			device.setRed(Rvalue);
			device.setGreen(Gvalue);
			device.setBlue(Bvalue);
			byte[] cmd = RfDeviceFactory.buildCommand(device.getControlAddress(), (byte)-128, new byte[]{Rvalue, Gvalue, Bvalue});
			if(sender != null){
				sender.send(cmd);
			}
		}

	}
	
	/***
	 * 双温单灯控制
	 * @param value 范围在0~255
	 */
	public void  setColdWhite(byte value)
	{
		if(device!=null){
			device.setMode((byte)-127);
			device.setCold(value);
			// The cast wraps modulo 256, so a signed input still yields the unsigned complement.
			// For example, (byte)200 is -56, 255 + 56 = 311, and (byte)311 is 55, which equals 255
			// - 200.
			device.setWarm((byte)(255-value));
			// Only the cold value is transmitted, padded with two zero bytes; the warm value is
			// kept locally.
			byte[] cmd = RfDeviceFactory.buildCommand(device.getControlAddress(), (byte)-127, new byte[]{value,0x00,0x00});
			Log.e(TAG, "whiteControl cmd = " + Arrays.toString(cmd));
			if(sender != null){
				sender.send(cmd);
			}
		}
	
	}
	
	/***
	 * 开关
	 * @param on_off
	 */
	public void  setPower(boolean on_off)
	{
		if(device!=null){
			// powerOn is stored as 1 or 0, while the command code alone carries the state on the
			// wire: 121 for on and 120 for off, with three zero payload bytes.
			device.setPowerOn(on_off==true?(byte)0x01:(byte)0x00);
			byte cmd_code = (byte)(on_off==true?121:120);
			byte[] cmd = RfDeviceFactory.buildCommand(device.getControlAddress(), cmd_code, new byte[]{0x00,0x00,0x00});
			if(sender != null){
				sender.send(cmd);
			}
		}
	
	}
	
	/***
	 * 变换模式
	 * @param cmd_mode
	 */
	public void setModeValue(LightChangeMode cmd_mode)
	{
		if(device!=null){
			device.setMode((byte)-126);
			// The enum's value byte is stored and sent as a one-byte payload with code -126.
			device.setModeValue(cmd_mode.value);
			byte[] cmd = RfDeviceFactory.buildCommand(device.getControlAddress(), (byte)-126, new byte[]{cmd_mode.value});
			if(sender != null){
				sender.send(cmd);
			}
		}
	
	}

	/***
	 * 白光单控
	 */
	public void setWhiteOnly(byte values) {
		RfLightDevice rf = device;
		if(rf!=null){
			// Sends code -127 with a one-byte payload, unlike setColdWhite, which pads the same
			// code to three bytes; setWhiteLevel builds the identical frame.
			rf.setMode((byte)-127);
            rf.setWhite(values);
			byte[] cmd = RfDeviceFactory.buildCommand(rf.getControlAddress(),(byte)-127,new byte[]{values});
			Log.e(TAG, "whiteControl cmd = " + Arrays.toString(cmd));
			if(sender != null){
				sender.send(cmd);
			}
		}
	}

	/***
	 * 白光调光
	 */
	public void setWhiteLevel(byte values) {
		RfLightDevice rf = device;
		if(rf!=null){
			rf.setMode((byte)-127);
            rf.setWhite(values);
			byte[] cmd = RfDeviceFactory.buildCommand(rf.getControlAddress(),(byte)-127,new byte[]{values});
			Log.e(TAG, "whiteControl cmd = " + Arrays.toString(cmd));
			if(sender != null){
				sender.send(cmd);
			}
		}
	}

	/**
	 * Used by querySwitchStatus: resultCode 0 with the reported state, or 1 with false on any
	 * failure.
	 */
	public interface LightStatusCallback{
		void onResult(int resultCode, boolean status);
	}

	/**
	 * Used by queryMode: resultCode 0 with the updated device, or 1 with null.
	 */
	public interface LightStateCallback{
		void onResult(int resultCode, RfDevice rfDevice);
	}
}
