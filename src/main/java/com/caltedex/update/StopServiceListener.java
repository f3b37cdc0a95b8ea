/*
 * Handles a dialog button click by dismissing the dialog, stopping VersionService and closing the
 * activity.
 */
package com.caltedex.update;

import android.content.DialogInterface;
import android.content.Intent;

class StopServiceListener
implements android.content.DialogInterface.OnClickListener
{

	 final DownloadDialogActivity activity;
	 
	StopServiceListener(DownloadDialogActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.stopService(new Intent(activity, VersionService.class));
		activity.finish();
	}

}
