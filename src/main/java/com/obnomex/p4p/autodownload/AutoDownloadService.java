package com.obnomex.p4p.autodownload;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the download that an auto-download trigger push asks for. The push service starts it with
 * the push's extras (its data, the JSON payload under "payload"); the factory makes the action,
 * which runs off the main thread once the network is proper: connected, and Wi-Fi unless mobile
 * networks are allowed.
 */
public class AutoDownloadService extends Service
{
	private static final String EXTRA_PAYLOAD = "payload";
	private static final String EXTRA_AUTODOWNLOAD = "autodownload";
	private static final int NOTIFICATION_ID = 2;

	public interface ActionFactory
	{
		Action autoDownloadCreateAction(Map<String, String> data, JSONObject js);

		int autoDownloadNotificationImportance();

		NotificationCompat.Builder autoDownloadPrepareAutoDownloadInitNotification();

		NotificationCompat.Builder autoDownloadPrepareAutoDownloadInitFailedNoProperNetworkNotification();
	}

	public static abstract class Action
	{
		/**
		 * Called on a worker thread.
		 */
		public abstract void run();
	}

	// ////////
	// static
	// ////////
	private static ActionFactory mActionFactory = null;
	private static boolean mEnabled = false;
	private static boolean mMobileAllowed = false;

	public static void setActionFactory(ActionFactory factory)
	{
		mActionFactory = factory;
	}

	public static void setDefaultSettings(boolean enabled, boolean mobileAllowed)
	{
		mEnabled = enabled;
		mMobileAllowed = mobileAllowed;
	}

	public static boolean isMobileNetworkAllowed()
	{
		return mMobileAllowed;
	}

	public static boolean isAutoDownloadTriggerPush(Map<String, String> data)
	{
		return "1".equals(data.get(EXTRA_AUTODOWNLOAD));
	}

	// //////////
	// service
	// //////////
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId)
	{
		final Action action = createAction(intent);
		if (action == null)
		{
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, mActionFactory.autoDownloadPrepareAutoDownloadInitNotification().build());
		if (!isNetworkProper())
		{
			manager.notify(NOTIFICATION_ID, mActionFactory.autoDownloadPrepareAutoDownloadInitFailedNoProperNetworkNotification().build());
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				action.run();
				// the init notification goes once the action has run
				manager.cancel(NOTIFICATION_ID);
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * The factory's action for the push in the intent's extras; null when auto-download is disabled
	 * or the factory makes none. A payload that is no JSON counts as none.
	 */
	private Action createAction(Intent intent)
	{
		if (!mEnabled)
		{
			return null;
		}
		Bundle extras = intent.getExtras();
		Map<String, String> data = new HashMap<>();
		for (String key : extras.keySet())
		{
			data.put(key, extras.getString(key));
		}
		JSONObject js = null;
		if (data.get(EXTRA_PAYLOAD) != null)
		{
			try
			{
				js = new JSONObject(data.get(EXTRA_PAYLOAD));
			}
			catch (JSONException e)
			{
			}
		}
		return mActionFactory.autoDownloadCreateAction(data, js);
	}

	private boolean isNetworkProper()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			return false;
		}
		return mMobileAllowed || info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
