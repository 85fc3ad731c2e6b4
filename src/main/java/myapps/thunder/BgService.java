/*
 * Plays seven looping background sounds and keeps an ongoing notification up while any of them is
 * counted as playing. The players are created once in onCreate, and a client in the same process
 * binds, casts the binder to LocalBinder and calls playSound or stopSound with ids 0-6. checkMap
 * records which ids were started, and the playing counter decides when createNotificaton posts the
 * notification and when cancelNotification removes it. onDestroy releases every player.
 */
package myapps.thunder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.HashMap;

public class BgService extends Service {

	/**
	 * Keys are the sound ids that playSound recorded and stopSound has not yet removed; only key
	 * presence matters, since every value is 1. getCheckMap hands out this same map rather than a
	 * copy.
	 */
	private HashMap<Integer, Integer> checkMap;
	/**
	 * Stays null until the first createNotificaton, so cancelNotification called before any sound
	 * has played has no effect.
	 */
	private NotificationManager mNotificationManager;
	
	private MediaPlayer thunder1Mp;
	private MediaPlayer thunder2Mp;
	private MediaPlayer thunder3Mp;
	private MediaPlayer rainMp;
	private MediaPlayer fierceMp;
	private MediaPlayer sirenMp;
	private MediaPlayer lightRainMp;
	/**
	 * Every bind receives this same binder instance.
	 */
	private IBinder mBinder = new LocalBinder(); 
	/**
	 * Rises on every playSound call whose start() does not throw but falls only when stopSound
	 * removes an id. The notification is cancelled once it drops below 1.
	 */
	private int playing = 0;

	/**
	 * Lets a bound client reach the service object directly; this cast only works when the client
	 * runs in the same process.
	 */
	public class LocalBinder extends Binder {
		public BgService getServerInstance() {
			return BgService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}
	
	/**
	 * The null check guards creation of all seven players together, so they are either all built
	 * here or all already present.
	 */
	private void init() {
		checkMap = new HashMap<Integer, Integer>();
		if (thunder1Mp == null) {
			thunder1Mp = MediaPlayer.create(this, R.raw.thunder);
			thunder2Mp = MediaPlayer.create(this, R.raw.thunder2);
			thunder3Mp = MediaPlayer.create(this, R.raw.thunder3);
			rainMp = MediaPlayer.create(this, R.raw.rain);
			lightRainMp = MediaPlayer.create(this, R.raw.lightrain);
			fierceMp = MediaPlayer.create(this, R.raw.fierce);
			sirenMp = MediaPlayer.create(this, R.raw.siren);
		} 
		// Looping makes each sound repeat until stopSound stops it.
		thunder1Mp.setLooping(true);
		thunder2Mp.setLooping(true);
		thunder3Mp.setLooping(true);
		rainMp.setLooping(true);
		lightRainMp.setLooping(true);
		fierceMp.setLooping(true);
		sirenMp.setLooping(true);
	}
	
	// Sound index: 0-2 thunder, 3 rain, 4 light rain, 5 fierce, 6 siren
	public void playSound(int id) {
		try {
			switch (id) {
			case 0:
				thunder1Mp.start();
				break;
			case 1:
				thunder2Mp.start();
				break;
			case 2:
				thunder3Mp.start();
				break;
			case 3:
				rainMp.start();
				break;
			case 4:
				lightRainMp.start();
				break;
			case 5:
				fierceMp.start();
				break;
			case 6:
				sirenMp.start();
				break;
			}
			// Recorded and counted only once start() has not thrown. An id outside 0-6 is still
			// recorded and counted, but nothing starts.
			checkMap.put(id, 1);
			playing++;
			// Each successful call posts the notification again under the same id, which replaces
			// the existing notification rather than adding a second one.
			if (playing > 0) {
				createNotificaton();
			}
		} catch (Exception e){
		}
	}
	
	public HashMap<Integer, Integer> getCheckMap() {
		return checkMap;
	}
	
	public void stopSound(int id) {
		try {
			// Only a recorded id lowers the count, so stopping a sound that never started, or
			// stopping the same id twice, lowers playing at most once.
			if (checkMap.containsKey(id)) {
				checkMap.remove(id);
				playing--;
			}
			// A stopped MediaPlayer cannot be started again until it is prepared, so prepare()
			// runs here synchronously and leaves the player ready for the next playSound.
			switch (id) {
			case 0:
				thunder1Mp.stop();
				thunder1Mp.prepare();
				break;
			case 1:
				thunder2Mp.stop();
				thunder2Mp.prepare();
				break;
			case 2:
				thunder3Mp.stop();
				thunder3Mp.prepare();
				break;
			case 3:
				rainMp.stop();
				rainMp.prepare();
				break;
			case 4:
				lightRainMp.stop();
				lightRainMp.prepare();
				break;
			case 5:
				fierceMp.stop();
				fierceMp.prepare();
				break;
			case 6:
				sirenMp.stop();
				sirenMp.prepare();
				break;
			}
			// With ids 0 and 3 playing, stopping 0 leaves playing at 1 and keeps the notification;
			// stopping 3 then drops it to 0 and cancels it.
			if (playing < 1) {
				cancelNotification();
			}
		} catch (Exception e) {
		}
	}
	
	public void createNotificaton() {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)  
				.setSmallIcon(R.drawable.ic_launcher)  
				.setContentTitle("Thunder Storm Sounds")  
				.setContentText("");
		Intent resultIntent = new Intent(this, MainActivity.class);  
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);  
		stackBuilder.addParentStack(MainActivity.class);  
		stackBuilder.addNextIntent(resultIntent);  
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls, updating
		// it in place.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);  
		// Ongoing keeps the notification from being swiped away, so it only goes through
		// cancelNotification.
		mBuilder.setOngoing(true);
		mBuilder.setContentIntent(resultPendingIntent);  
		// Kept in a field so cancelNotification can reach the same manager later.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
		mNotificationManager.notify(TConstants.NOTIFICATION_ID, mBuilder.build());
	}
	
	public void cancelNotification() {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(TConstants.NOTIFICATION_ID);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Released players cannot be reused; a new service instance builds fresh ones in init.
		thunder1Mp.release();
		thunder2Mp.release();
		thunder3Mp.release();
		rainMp.release();
		lightRainMp.release();
		fierceMp.release();
		sirenMp.release();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

}
