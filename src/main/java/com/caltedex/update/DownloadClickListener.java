/*
 * Handles the confirm click: dismisses the prompt, sets the static downloading flag, shows the
 * progress dialog and starts an ApkDownloadTask with the activity's newDownloadURL.
 */
package com.caltedex.update;

import android.content.DialogInterface;

class DownloadClickListener
    implements android.content.DialogInterface.OnClickListener
{

  
    final DownloadDialogActivity activity;

    DownloadClickListener(DownloadDialogActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        DownloadDialogActivity.isDownLoading = true;
        // The progress dialog has to be showing before the task starts, because the task skips
        // progress updates on a null or hidden dialog.
        activity.showProgressDialog();
        (new ApkDownloadTask(activity)).execute(new String[] {
            activity.newDownloadURL
        });
    }

}
