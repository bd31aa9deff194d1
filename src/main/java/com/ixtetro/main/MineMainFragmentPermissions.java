/*
 * Makes MineMainFragment's sendUserName depend on the storage-write and camera permissions.
 * requestStoragePermissions either calls it at once or asks the system using request code 13. The
 * fragment must pass its permission result to onPermissionsResult. That method calls sendUserName
 * when verifyPermissions passes, onPermissionNeverAskAgain when no rationale is to be shown, and
 * showSettingsDialog otherwise. Any other request code is ignored.
 */
package com.ixtetro.main;

import android.Manifest;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class MineMainFragmentPermissions
{
	private static final int PERMISSION_REQUEST_CODE = 13;
	private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE ,Manifest.permission.CAMERA };

	private MineMainFragmentPermissions(){
	}

	static void requestStoragePermissions(@NonNull MineMainFragment frg)
	{
		if (PermissionUtils.hasSelfPermissions(frg.getActivity(), PERMISSIONS))
		{
			frg.sendUserName();
		}
		else
		{
			frg.requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
		}
	}


	static void onPermissionsResult(@NonNull MineMainFragment frg, int requestCode, int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSION_REQUEST_CODE:
			{
				if (PermissionUtils.verifyPermissions(grantResults))
				{
					frg.sendUserName();
				}
				else if (!PermissionUtils.shouldShowRequestPermissionRationale(frg, PERMISSIONS))
				{
					frg.onPermissionNeverAskAgain();
				}
				else
				{
					frg.showSettingsDialog();
				}

				return;
			}
		}
	}

}
