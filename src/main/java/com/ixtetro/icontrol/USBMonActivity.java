/*
 * Reacts to a USB insertion: it tells DeviceManager, sends the inserted broadcast through
 * UsbDeviceUtil, then sends a usb_inserted broadcast limited by setPackage to the package from
 * getPackageNameCached. It finishes at once without setting any layout.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;

import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.UsbDeviceUtil;
import com.ixtetro.icontrol.util.Logger;

public class USBMonActivity extends BaseActivity {

   private static final String TAG = "USBMonActivity";
   @Override
   protected void onCreate(Bundle savedInstanceState) {
   	super.onCreate(savedInstanceState);
   	Logger.debug(TAG, "USBMonActivity...........onCreate........");
   	Logger.debug(TAG, "USBMonActivity..........onCreate.............发送usb插入广播");
   	
   	// Any failure in these two calls is only printed, so the package-limited broadcast below is
   	// still sent and the activity still finishes.
   	try{
   		DeviceManager.getInstance().onUsbInserted();

       	UsbDeviceUtil.sendUsbInsertedBroadcast(IControlApplication.getAppContext());	
    }catch(Throwable e){
    	e.printStackTrace();
    }
   	
   	Intent in = new Intent("com.elnotra.netservice.intent.action.usb_inserted");
   	in.setPackage(IControlApplication.getPackageNameCached());
   	sendBroadcast(in);
   	
    	finish();
   }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, "USBMonActivity...........onDestroy........");
	}
    
    
}
