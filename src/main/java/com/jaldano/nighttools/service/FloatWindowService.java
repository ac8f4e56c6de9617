/*
 * Runs a foreground service with an ongoing notification. Each start command shows the float and
 * night views through FloatWindowManager, unless the guide screen must come first. Destroying the
 * service hides both views. The notification's close action opens TransitActivity with a "close"
 * extra.
 */
package com.jaldano.nighttools.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.jaldano.nighttools.R;
import com.jaldano.nighttools.activity.GuideActivity;
import com.jaldano.nighttools.activity.TransitActivity;
import com.jaldano.nighttools.b.DeviceUtils;
import com.jaldano.nighttools.b.FloatWindowManager;

public class FloatWindowService extends Service {

    private final static String LOG_TAG = FloatWindowService.class.getSimpleName();
 
    @Override
    public IBinder onBind(Intent i) {
        // Binding is not offered; the service is driven only by start commands.
        return null;
    }
 
    public void onCreate()
    {
        Log.d(LOG_TAG, "onCreate");
        
        Notification notification = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.notification_notify), System.currentTimeMillis());
        // This targets the service itself, so each tap delivers another onStartCommand and shows
        // the views again.
        PendingIntent showIntent = PendingIntent.getService(this, 
        		0, 
        		new Intent(this, FloatWindowService.class), 
        		PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intent = new Intent(this, TransitActivity.class);
        intent.putExtra("close", true);
        PendingIntent closeIntent = 
				PendingIntent.getActivity(this, 
						1, 
						intent, 
						PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification);
        notification.contentView = view;
        // Before HONEYCOMB_MR1 the whole notification acts as the close action and the separate
        // close button is hidden. On later versions the button closes and tapping the body shows
        // the views again.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1){
        	notification.contentIntent = closeIntent;
        	
        	notification.contentView.setCharSequence(R.id.noti_msg_desc, "setText", "触摸退出");
            notification.contentView.setInt(R.id.close, "setVisibility", View.GONE);
        }
        else {
        	notification.contentView.setOnClickPendingIntent(R.id.close, closeIntent);
        	notification.contentIntent = showIntent;
        }
        // The ongoing flag keeps the notification from being dismissed while the service runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        
        // The notification, with id 9529, stays up for as long as this service is in the
        // foreground.
        startForeground(9529, notification);
        super.onCreate();
    }
 
    @Override
    public void onDestroy()
    {
    	Log.d(LOG_TAG, "onDestroy exit all");
    	FloatWindowManager.hideNightView(this);
		FloatWindowManager.hideFloatView(this);
        super.onDestroy();
    }
    
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.d(LOG_TAG, "onStartCommand");
    	Log.d(LOG_TAG, "model="+Build.MODEL);
    	// On an unsupported device the service keeps running after the guide opens; on a supported
    	// one it stops instead.
    	boolean unsupported = false;
    	if(!DeviceUtils.isSupportedDevice())
    	{
    		unsupported = true;
    	}
        if (DeviceUtils.needsGuide(this))
        {
        	Intent i=new Intent(getApplicationContext(), GuideActivity.class);
        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        	getApplicationContext().startActivity(i);
        	if(!unsupported)
        	{
        		// Stopping here leads to onDestroy, which hides any views already shown.
        		stopSelf();
        		return super.onStartCommand(intent, flags, startId);
        	}
        }
        FloatWindowManager.showFloatView(getApplicationContext());
        FloatWindowManager.showNightView(getApplicationContext());
		
		return super.onStartCommand(intent, flags, startId); 
	}
}
