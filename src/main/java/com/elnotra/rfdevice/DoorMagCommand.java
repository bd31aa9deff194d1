/*
 * Keeps a door-magnet device and the application context, and gets a sender from RfSenderFactory
 * only when the device is non-null; otherwise sender stays null.
 */
package com.elnotra.rfdevice;

import android.content.Context;

/***
 * 门磁的控制命令类
 */
public class DoorMagCommand {

	protected static final String TAG = "DoorMagCommand";
    private static final int DEFAULT_FLAG = 1;
    	
    public static final int DOOR_MAG_EVENT = 2001;

    Context context;
	DoorMagDevice device;
	RfSender sender;
    
    public DoorMagCommand(DoorMagDevice device, Context context) {
		this.device = device;
		this.context = context.getApplicationContext();
		if (device != null) {
			this.sender = RfSenderFactory.getSender(device, context);
		}
	}
}
