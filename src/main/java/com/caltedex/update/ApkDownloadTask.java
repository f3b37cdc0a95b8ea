/*
 * Downloads an APK on a background thread from the first URL given to execute and saves it under
 * DownloadDialogActivity.PATH_UPDATE as the package name plus ".apk". While writing, it raises the
 * progress in steps of 5 on the activity's static progressDialog and percent fields, and it
 * records the saved file in the static newVersionFile. doInBackground casts its parameters to
 * String[] and hands them to downloadInBackground, whose byte count reaches onPostExecute and then
 * handleResult. On the UI thread, handleResult shows the finished or the failure notification
 * depending on the failed flag.
 */
package com.caltedex.update;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class  ApkDownloadTask extends AsyncTask
 {

     final DownloadDialogActivity dialogActivity;
     /**
      * Set to true only in the exception path of downloadInBackground; handleResult reads it on
      * the UI thread after the background work ends.
      */
     boolean failed;

      ApkDownloadTask(DownloadDialogActivity activity)
    {
        super();
        failed = false;
        dialogActivity = activity;

    }

     /**
      * Returns the number of bytes written, or 0 after any exception. A null or empty first URL
      * only logs a warning and returns 0 with failed still false, so handleResult then shows the
      * finished notification.
      */
     protected Long downloadInBackground(String urls[])
    {
        long downloaded = 0L;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection connection = null;
        try {
	        if(urls[0] != null && !urls[0].equals("")){
	        	URL url = new URL(urls[0]);
	        	connection = (HttpURLConnection)url.openConnection();
	        	connection.setRequestMethod("GET");
	        	connection.setDoInput(true);
	        	connection.setConnectTimeout(10000);
	        	connection.setReadTimeout(20000);
	        	// When the server sends no length this is -1, which makes the percentage below
	        	// negative, so the progress never advances.
	        	int contentLength = connection.getContentLength();
	        	inputStream = connection.getInputStream();
	        	byte buffer[] = new byte[1024];
	
	        	File file = new File(DownloadDialogActivity.PATH_UPDATE);
	        	if(!file.exists())
	        	{
	        		file.mkdirs();
	        	}
	        	LogUtil.debug("DownloadDialogActivity", file.getAbsolutePath());
	        	// The package name is appended directly to PATH_UPDATE, so that path must end with
	        	// its own separator.
	        	DownloadDialogActivity.newVersionFile = new File((new StringBuilder()).append(DownloadDialogActivity.PATH_UPDATE).append(dialogActivity.getPackageName()).append(".apk").toString());
	        	if(DownloadDialogActivity.newVersionFile.exists())
	        	{
	        		DownloadDialogActivity.newVersionFile.delete();
	        	}
	        	fileOutputStream = new FileOutputStream(DownloadDialogActivity.newVersionFile);
	        	int progress = 0;
	        	while(true)
	        	{
	        		int read = inputStream.read(buffer);
	        		if(read > 0)
	        		{
	        			fileOutputStream.write(buffer, 0, read);
	        			downloaded += read;
	        			// m is the percent done minus 5, so progress moves up 5 only once the
	        			// download is at least 5 points past it. For example, with contentLength
	        			// 2000 and 300 bytes written, the percent is 15 and m is 10, which is at
	        			// least 0, so progress becomes 5. Progress moves only one step per chunk,
	        			// so a big jump is caught up over later reads.
	        			int m = (int)(100L * downloaded / contentLength);
	        			m -= 5;
	        			if(m >= progress)
	        			{
	        				progress += 5;
	        				// The dialog may be null or already dismissed; in that case, percent
	        				// is not updated either.
	        				if(DownloadDialogActivity.progressDialog != null && DownloadDialogActivity.progressDialog.isShowing())
	        				{
	        					DownloadDialogActivity.progressDialog.setProgress(progress);
	        					DownloadDialogActivity.percent = progress;
	        					LogUtil.debug("DownloadDialogActivity", "progressDialog.setProgress(downloadCount)   --1--");
	        				}
	        			
	        				LogUtil.debug("DownloadDialogActivity", (new StringBuilder()).append("progressDialog.setProgress(downloadCount)   ---2-  ").append(DownloadDialogActivity.progressDialog).toString());
	               
	        			}
	        		}else
	        		{
	        			break;
	        		}	
	        	}
	        	
	        	fileOutputStream.flush();
                fileOutputStream.close();
                
	        } 
	        else {
                LogUtil.warn("DownloadDialogActivity", "the new version download url is null or blank.");
	        }
	    
        }
        catch (Exception e){
            downloaded = 0L;
            e.printStackTrace();
            failed = true;
            
        }finally{
        	    try {
                 if (fileOutputStream != null) {
                     fileOutputStream.close();
                 }
                 if (inputStream != null) {
                     inputStream.close();
                 }
                 if (connection != null) {
                     connection.disconnect();
                 }
             } 
             catch (Exception ex) {
                 ex.printStackTrace();
             }
        }
        return downloaded;
    }

     /**
      * Runs on the UI thread once the background download has returned.
      */
     protected void handleResult(Long result)
    {
        if(!failed)
        {
            dialogActivity.showDownloadFinishNotification();
        } else
        {
            dialogActivity.showDownloadExceptionNotification();
        }
    }

     protected Object doInBackground(Object params[])
    {
        return downloadInBackground((String[])params);
    }

     protected void onPostExecute(Object result)
    {
        handleResult((Long)result);
    }
}
