package com.caltedex.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionService  extends Service implements VersionCheckCallback
{

    protected static final String logTag = VersionService.class.getSimpleName();

    public final static String storageDir = Environment.getExternalStorageDirectory().toString();
    public static String updateDir = "";

    public static boolean running = true;
    public static boolean destroyed = true;
    public static int newVersionCode = -1;


    protected static Context context = null;

    protected static NotificationManager notificationManager = null;
    static boolean pendingRefresh = false;


    static boolean downloading;
    static boolean downloadComplete = false;
    static boolean downloadSucceeded = false;
    static boolean cancelled = false;

    public static VersionService instance = null;
    protected static boolean dialogShown = false;
    public static String newDownloadUrl = null;


    protected long checkIntervalMs = 60000;
    public static File apkFile = null;

    static String getUpdateFilePath(Context context)
    {
        return storageDir+getResourceString(context,"update_file_path");
    }

    static String getResourceString(Context context, String key)
    {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return context.getResources().getString(id);
    }


    private void applyDefaults(Notification notification) {
        notification.defaults = Notification.DEFAULT_SOUND;
    }

    private final static int notificationId = 11;
    static String appName;
    public static void setNewDownloadUrl(String url)
    {
        newDownloadUrl = url;
        Log.d(logTag, "newDownloadURL = "+newDownloadUrl);
        pendingRefresh = true;
    }

    private void showUpdateDialog( String tickerText, String contentTitle, String contentText,
                                         String newUpdateInfo,  Object[] params )
    {

        int curVersionCode = PackageVersionInfo.getVersionCode(VersionService.this );
        int newVersionCode=Integer.parseInt(params[2].toString());
        boolean isUpdate = checkVersionDifference(curVersionCode,newVersionCode);
        Intent intent=null;
        if(isUpdate)
        {
            LogUtil.debug(logTag, "CheckVersionName == true");
             intent = new Intent(this, DownloadDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("dialog_type", 5);
            intent.putExtra("newDownloadURL", params[3].toString());
        }
        else
        {
            intent = new Intent(this, UpdateDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("dialog_type", 1);
        }
        intent.putExtra("newVersionInfo", newUpdateInfo);
        startActivity(intent);

    }


    // true when the new version code is at least 100 above the current one
    private boolean checkVersionDifference(int curVersionCode,int newVersionCode )
    {
        boolean isUpdate = false;
        Log.d(logTag, "newCode="+newVersionCode);
        Log.d(logTag, "oldCode="+curVersionCode);
        if (newVersionCode - curVersionCode >= 100)
        {
            isUpdate=true;
            VersionService.newVersionCode = newVersionCode;
        }
        return isUpdate;
    }


    public static void onDownloadSuccess()
    {
        pendingRefresh = true;
    }

    public static void onDownloadFailure()
    {
        pendingRefresh = true;
        downloadComplete = false;
        cancelled=false;
        apkFile.delete();
        onDownloadSuccess();
    }



    public static void cancelDownload()
    {
        if (!downloadComplete)
        {
            cancelled = true;
            notificationManager.cancel(notificationId);
        }
    }

    public static boolean isDialogShown()
    {
        return dialogShown;
    }

    public static boolean isDownloading()
    {
        return downloading;
    }

    final void showUpdateAlert()
    {
        Intent intent = new Intent(this, UpdateDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_type", 4);
        startActivity(intent);
    }

    final void showDownloadFailedNotification()
    {
        Notification notification = new Notification(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()), getResourceString(this, appName + "notification_new_version_download_fail"),
                System.currentTimeMillis());
        applyDefaults(notification);
        vibrate2();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(this, UpdateDialogActivity.class);

        intent.putExtra("dialog_type", 3);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this, getResourceString(this, appName + "notification_new_version_download_fail_retry"), "", contentIntent);

        notificationManager.notify(notificationId, notification);
    }

    final void requestVersionUpdate()
    {
        String url="http://update.example/data/game_version/"+getResourceString(this,"update_file");
        Log.d("Tag", "version_update_url "+url);
        VersionChecker.check(this,url,0);
    }

    public static int progress=0;
    private void vibrate2() {
        long milliseconds = 130;
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }


    public void onDownloadStart(){}

    public void showDownloadProgress(int progress) {
        Log.d(logTag, "showDownloadingNotification "+11+progress);
        Notification notification = new Notification(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()),
                appName + getResourceString(context, "notification_new_version_downloading"),
                System.currentTimeMillis());
        Log.d(logTag, "showDownloadingNotification "+" "+22+notification);
        Intent intent = new Intent(this, UpdateDialogActivity.class);
        if (progress < 100)
        {
            intent.putExtra("dialog_type", 2);
        }
        else
        {
            intent.putExtra("dialog_type", 0);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if( UpdateDialogActivity.dialog != null && UpdateDialogActivity.dialog.isShowing())
        {
            contentIntent.cancel();
        }
        Log.d(logTag, "showDownloadingNotification "+" "+33+progress);
        notification.setLatestEventInfo(context, appName + getResourceString(context, "notification_new_version_downloading")+progress+"%", "", contentIntent);

        notificationManager.notify(notificationId, notification);
        Log.d(logTag, "showDownloadingNotification "+" "+44+progress);
    }


    @Override
    public void onVersionInfo(Object... params)
    {
        int curVersionCode =-1;
        int newVersionCode=0;
        curVersionCode = PackageVersionInfo.getVersionCode(VersionService.this);
        if (params[2] != null)
        {
            newVersionCode=Integer.parseInt(params[2].toString());
        }
        LogUtil.debug(logTag, "old version info: ---cur_version_code="+curVersionCode);
        LogUtil.debug(logTag,"new version info:---new_version_code= "+newVersionCode);
        String newUpdateInfo = params[5].toString();
        int checkUpdate = -1;

        if(params[1].toString() != null && !params[1].toString().equals(""))
        {
            checkUpdate = Integer.parseInt(params[1].toString());
        }

        switch ( checkUpdate)
        {
            case 0:
            {
                if( newVersionCode > curVersionCode )
                {
                    newDownloadUrl = params[3].toString();
                    if(!dialogShown)
                    {
                        showUpdateDialog(appName + getResourceString(this, "notification_tickerText_version"),
                                appName + getResourceString(this, "notification_contentTitle_version"),
                                appName + getResourceString(this, "notification_contentText_version"),
                                newUpdateInfo, params );
                        dialogShown = true;
                    }
                }
                else
                {
                    Intent service=new Intent(this,VersionService.class);
                    stopService(service);
                }
            }
            break;
            default:
            break;
        }



    }

    public String getPackageSuffix()
    {
        String packageName = getApplication().getPackageName();
        String fields[] = packageName.split("\\.");
        String suffix = "";
        if (fields.length > 3)
        {
            suffix = "_" + fields[fields.length - 1];
        }

        return suffix;
    }


    public boolean downloadApk(){
        boolean isDownloadComplete = false;
        progress = 0;
        showDownloadProgress(progress);
        long downloadCount = 0;
        int count = 0;
        InputStream is = null;
        HttpURLConnection con = null;
        try
        {
            if (newDownloadUrl == null || newDownloadUrl.equals("")) {
                LogUtil.warn(logTag, "the new version download url is null or blank.");
                return false;
            }

            URL url = new URL(newDownloadUrl);
             con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);

            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(20 *1000);

            int size = con.getContentLength();
            is = con.getInputStream();
            byte[] bytes = new byte[1024];

            String base_update_dir = updateDir;
            File file = new File(base_update_dir);
            if (!file.exists())
            {
                file.mkdirs();
            }
            LogUtil.debug(logTag, file.getAbsolutePath());
            apkFile = new File(base_update_dir+context.getPackageName()+".apk");
            if (apkFile.exists())
            {
                apkFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(apkFile);
            while ((count = is.read(bytes)) > 0)
            {
                // data read while not downloading or after cancelling is discarded
                if(downloading && !cancelled)
                {
                    fos.write(bytes, 0, count);
                    downloadCount += count;

                    int percent = (int) (100L * downloadCount / size);
                    if ((percent - 5) >= progress)
                    {
                        progress+=5;
                        showDownloadProgress(progress);
                    }
                }
            }
            if (downloadCount > 0)
            {
                downloadSucceeded = true;
            }
            else
            {
                downloadSucceeded = false;
            }
            downloading = false;
            downloadComplete = true;

            fos.flush();
            fos.close();
            isDownloadComplete = downloadCount > 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            isDownloadComplete = false;
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (con != null)
                {
                    con.disconnect();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return isDownloadComplete;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }


    @Override
    public void onCreate()
    {
        Log.d(logTag, "checkUpdate 1");
        LogUtil.debug(logTag, "onCreate");
        super.onCreate();
        running = true;
        dialogShown = false;
        context = this;
        instance = this;
        updateDir = getUpdateFilePath(this);
        appName = getResourceString(this,"app_name");

        notificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);

        Thread thread = new Thread(new UpdateLoopTask(this));
        thread.start();

        Log.d(logTag, "checkUpdate 2");
    }


    @Override
    public void onDestroy()
    {
        LogUtil.debug(logTag,"onDestroy---------Service is closed ! ");
        super.onDestroy();
        running = false;
        dialogShown = false;
        destroyed = true;
        notificationManager.cancelAll();

    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        LogUtil.debug(logTag,"onStart");
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }



}
