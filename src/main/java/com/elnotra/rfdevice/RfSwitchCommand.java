/*
 * Builds control frames for a switch device and hands them to the sender that RfSenderFactory
 * picks for it. Each method reads the control address, chooses a code and payload, and builds the
 * frame with RfDeviceFactory.buildCommand. Nothing is sent when the device or sender is null.
 * Devices flagged as strong-box addresses use other codes for power and status.
 */
package com.elnotra.rfdevice;

import android.content.Context;
import android.util.Log;

import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.wifi.plug.WifiPlugApi;

import java.util.Arrays;

/***
 * 智能插座的控制命令类
 * 
 *
 */
public class RfSwitchCommand{
	protected static final String TAG = "RFSwitchCommand";
	private static final int DEFAULT_FLAG = 1;

	public static final byte CMD_REFRESH = (byte) 0x91;
	public static final byte CMD_SET_DEFAULT_POWER = (byte) 0x93;
	public static final byte CMD_RESET = (byte) 0x88;
	public static final byte CMD_POWER_NORMAL = (byte) 0x52;
	public static final byte CMD_POWER_STRONGBOX =  (byte) 0x89;

	Context context;
	RfSwitchDevice device;
	RfSender sender;
	
	public RfSwitchCommand(RfSwitchDevice device, Context context) {
		this.device = device;
		this.context = context.getApplicationContext();
		// Without a device the sender stays null, which turns every command below into a no-op.
		if (device != null) {
			this.sender = RfSenderFactory.getSender(device, context);
		}
	}



	public void forwardToWifiPlug(int type, byte[] cmd, int freq, byte[] mac, PlugCallbacks.Callback callback) {
		// Acts only when the sender is a WifiPlugApi; any other sender drops the command.
		if (sender instanceof WifiPlugApi) {
			((WifiPlugApi) sender).sendRfCommand(type, cmd, freq, mac, callback);
		}
	}

	public void sendReset() {
		RfSwitchDevice rf = device;
		if (rf != null) {
			byte[] cmd_args = new byte[] { 0x00 };
			byte[] cmd = RfDeviceFactory.buildCommand(rf.getControlAddress(), CMD_RESET, cmd_args);
			if (sender != null) {
				sender.send(cmd);
			}
		}
	}

    public void sendRefresh() {
		RfSwitchDevice rf = device;
		if (rf != null) {
			// Refresh carries an empty payload, so the frame holds only the address and the code.
			byte[] cmd_args = new byte[] { };
			byte[] cmd = RfDeviceFactory.buildCommand(rf.getControlAddress(), CMD_REFRESH, cmd_args);
			if (sender != null) {
				sender.send(cmd);
			}
		}
	}
    
    /***
     * 查询插座的当前状态
     */
	public void queryStatus(final SwitchStatusCallback callback) {
		RfSwitchDevice rf = device;
		if (rf != null) {
			// -121 is the status code for normal devices; strong-box devices use -112.
			byte cmdCode = (byte) -121;
			if (device.isUsedByStrongBoxAddress()) {
				cmdCode = (byte) -112;
			}
			byte[] cmd = RfDeviceFactory.buildCommand(device.getControlAddress(), cmdCode, new byte[] { });
			Log.e(TAG, "getSwitchStatus cmd = " + Arrays.toString(cmd));
			if(sender != null) {
				sender.sendQuery(cmd ,new RfCommandCallback(){
					@Override
					public void onResult(int resultCode, Object getSwitchStatus_data) {
						if(resultCode == 1) {
							callback.onResult(1, false);
						}else {
							if(getSwitchStatus_data != null) {
								byte[] temp = (byte[]) getSwitchStatus_data;
								// A valid reply is exactly 12 bytes with the state at index 9:
								// 0x79 means on, 0x78 means off, and anything else reports
								// failure.
								if(temp != null && temp.length == 12) {
									if((int) temp[9] == 0x79) {
										callback.onResult(0, true);
										return;
									}
									if((int) temp[9] == 0x78) {
										callback.onResult(0, false);
										return;
									}
									callback.onResult(1, false);
								}else {
									callback.onResult(1, false);
								}
							}

						}
					}

				});
			}
		}
	}
    
    /***
     * 定义插座的默认状态
     * @param defaultPower
     */
    public void setDefaultPower(boolean defaultPower){
    		RfSwitchDevice rf = device;
    		if(rf != null){
    			byte[] cmd_args = defaultPower ? new byte[] { 0x01 } : new byte[] { 0x00 };
				byte[] cmd = RfDeviceFactory.buildCommand(rf.getControlAddress(), CMD_SET_DEFAULT_POWER, cmd_args);
				if(sender != null){
					sender.send(cmd);
				}
    		}
    }


    /***
     * 插座开或者关(单个开关指令)
     * @param power
     */
    public void setPower(boolean power) {
		RfSwitchDevice rf = device;
    		if(rf != null){
    			// The local status is updated before sending, so it reflects the request whether
    			// or not the frame arrives.
    			rf.setPowerStatus(power);
    			// On is argument 0x02 and off is 0x04, sent with code 0x52 or, for strong-box
    			// devices, 0x89.
    			byte[] cmd_args = power ? new byte[] { 0x02 } : new byte[] { 0x04 };
    			byte cmdCode = CMD_POWER_NORMAL;
    			if (device.isUsedByStrongBoxAddress()) {
    				cmdCode = CMD_POWER_STRONGBOX;
				}
				byte[] cmd = RfDeviceFactory.buildCommand(rf.getControlAddress(), cmdCode, cmd_args);
				if(sender != null){
					sender.send(cmd);
				}
    		}
    }

}
