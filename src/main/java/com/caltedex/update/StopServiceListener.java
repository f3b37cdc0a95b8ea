package com.caltedex.update;

import android.content.DialogInterface;
import android.content.Intent;

class StopServiceListener
implements android.content.DialogInterface.OnClickListener
{

	 final DownloadDialogActivity activity;
	 
	StopServiceListener(DownloadDialogActivity activity1)
	{
		activity = activity1;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.dismiss();
		activity.stopService(new Intent(activity, VersionService.class));
		activity.finish();
	}

}
