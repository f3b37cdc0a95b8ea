package com.caltedex.update;

import android.content.DialogInterface;

class DownloadClickListener
    implements android.content.DialogInterface.OnClickListener
{

  
    final DownloadDialogActivity activity;

    DownloadClickListener(DownloadDialogActivity activity1)
    {
        activity = activity1;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        DownloadDialogActivity.isDownLoading = true;
        activity.showProgressDialog();
        (new ApkDownloadTask(activity)).execute(new String[] {
            activity.newDownloadURL
        });
    }

}
