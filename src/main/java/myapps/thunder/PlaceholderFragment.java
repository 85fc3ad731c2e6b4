/*
 * Shows seven sound toggles, a stop button, an LED-styled clock and an ad, and drives BgService
 * from them. onCreateView both binds and starts the service; when the connection arrives, the
 * fragment keeps the service reference and re-checks the toggles for the sounds already in its
 * checkMap. Toggle clicks map each button to a sound id 0-6 and call play or stop through guarded
 * helpers. onStop unbinds, but the started service keeps running, so sounds go on while the
 * fragment is hidden.
 */
package myapps.thunder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PlaceholderFragment extends Fragment {

	private ToggleButton thunder1;
	private ToggleButton thunder2;
	private ToggleButton thunder3;
	private ToggleButton rain;
	private ToggleButton fierce;
	private ToggleButton lightRain;
	private ToggleButton siren;
	private Button stop;
	private AdView adView2;
	private DigitalClock clock;
	/**
	 * True from onServiceConnected until onServiceDisconnected or the unbind in onStop; it keeps
	 * onStop from unbinding a connection that is not bound.
	 */
	private boolean mBounded;
	/**
	 * Null until the connection arrives; before then the helpers' service calls throw and are
	 * caught, so nothing plays or stops.
	 */
	private BgService bgService;

	Button button;
	ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBounded = false;
			bgService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			mBounded = true;
			BgService.LocalBinder mLocalBinder = (BgService.LocalBinder)service;
			bgService = mLocalBinder.getServerInstance();
			// Restores toggle states for sounds that kept playing in the service while this view
			// did not exist.
			updateCheckMap();
		}
	};


	public PlaceholderFragment() {
	}

	/**
	 * A ToggleButton flips its checked state before the click listener runs, so checked means the
	 * user just turned the sound on and unchecked means off.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.thunder1:
				if (!thunder1.isChecked()) {
					stopSound(0);
				} else {
					playSound(0);
				}
				break;
			case R.id.thunder2:
				if (!thunder2.isChecked()) {
					stopSound(1);
				} else {
					playSound(1);
				}
				break;
			case R.id.thunder3:
				if (!thunder3.isChecked()) {
					stopSound(2);
				} else {
					playSound(2);
				}
				break;
			case R.id.rain:
				if (!rain.isChecked()) {
					stopSound(3);
				} else {
					playSound(3);
				}
				break;
			case R.id.light_rain:
				if (!lightRain.isChecked()) {
					stopSound(4);
				} else {
					playSound(4);
				}
				break;
			case R.id.fierce:
				if (!fierce.isChecked()) {
					stopSound(5);
				} else {
					playSound(5);
				}
				break;
			case R.id.siren:
				if (!siren.isChecked()) {
					stopSound(6);
				} else {
					playSound(6);
				}
				break;
			case R.id.stop:
				if (bgService != null) {
					bgService.cancelNotification();
				}
				// Stops ids 0-6 one by one; each stopSound call also unchecks its toggle and lets
				// the service cancel the notification once its count falls below 1.
				for (int i = 0; i < 7; i++) {
					stopSound(i);
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		thunder1 = (ToggleButton) rootView.findViewById(R.id.thunder1);
		thunder2 = (ToggleButton) rootView.findViewById(R.id.thunder2);
		thunder3 = (ToggleButton) rootView.findViewById(R.id.thunder3);
		rain = (ToggleButton) rootView.findViewById(R.id.rain);
		lightRain = (ToggleButton) rootView.findViewById(R.id.light_rain);
		fierce = (ToggleButton) rootView.findViewById(R.id.fierce);
		siren = (ToggleButton) rootView.findViewById(R.id.siren);
		stop = (Button) rootView.findViewById(R.id.stop);
		clock = (DigitalClock) rootView.findViewById(R.id.clock);
		adView2 = (AdView) rootView.findViewById(R.id.adView2);
		thunder1.setOnClickListener(btnClickListener);
		thunder2.setOnClickListener(btnClickListener);
		thunder3.setOnClickListener(btnClickListener);
		fierce.setOnClickListener(btnClickListener);
		rain.setOnClickListener(btnClickListener);
		lightRain.setOnClickListener(btnClickListener);
		siren.setOnClickListener(btnClickListener);
		stop.setOnClickListener(btnClickListener);
		// Binding starts here, so the service callback can fire only after the toggles above are
		// assigned and updateCheckMap can set them.
		startService();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because getActivity() is needed for the assets, and the clock view has already
		// been found in onCreateView.
		init();
	}

	private void init() {
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/led_real.ttf");
		clock.setTypeface(tf);
		// The null check allows a layout that has no ad view.
		if (adView2 != null) {
			AdRequest adRequest2 = new AdRequest.Builder().build();
			adView2.loadAd(adRequest2);
		}
	}

	/**
	 * Only sets toggles to checked and never clears them; a map holding keys 3 and 6 checks rain
	 * and siren and leaves the other five as they are.
	 */
	private void updateCheckMap() {
		HashMap<Integer, Integer> checkMap = bgService.getCheckMap();
		Set<Map.Entry<Integer, Integer>> set = checkMap.entrySet();
		for (Map.Entry<Integer, Integer> element : set) {
			switch (element.getKey().intValue()) {
			case 0:
				thunder1.setChecked(true);
				break;
			case 1:
				thunder2.setChecked(true);
				break;
			case 2:
				thunder3.setChecked(true);
				break;
			case 3:
				rain.setChecked(true);
				break;
			case 4:
				lightRain.setChecked(true);
				break;
			case 5:
				fierce.setChecked(true);
				break;
			case 6:
				siren.setChecked(true);
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adView2.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			adView2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binding gives direct access to the service, while the separate start keeps it alive after
	 * onStop unbinds.
	 */
	public void startService() {
		Intent intent = new Intent(getActivity(), BgService.class);
		getActivity().bindService(intent, mConnection,
				Context.BIND_AUTO_CREATE);
		getActivity().startService(new Intent(getActivity(), BgService.class));
	}

	/**
	 * A started service that a client still has bound keeps running until that client unbinds.
	 */
	public void stopService() {
		getActivity().stopService(
				new Intent(getActivity(), BgService.class));
	}

	@Override
	public void onStop() {
		super.onStop();
		// unbindService throws IllegalArgumentException for a connection that is not bound, hence
		// the flag check.
		if(mBounded) {
			getActivity().unbindService(mConnection);
			mBounded = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Ids outside 0-6 never reach the service, where they would still be recorded and counted
	 * without playing anything.
	 */
	private void playSound(int type) {
		switch(type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			try {
				bgService.playSound(type);
			} catch (Exception e){
			}
			break;
		}
	}

	/**
	 * Each toggle is unchecked only after the service call returns; if bgService is null or the
	 * call throws, the toggle keeps its state.
	 */
	private void stopSound(int type) {
		switch(type) {
		case 0:
			try {
				bgService.stopSound(type);
				thunder1.setChecked(false);
			} catch (Exception e) {
			}
			break;
		case 1:
			try {
				bgService.stopSound(type);
				thunder2.setChecked(false);
			} catch (Exception e) {
			}
			break;
		case 2:
			try {
				bgService.stopSound(type);
				thunder3.setChecked(false);
			} catch (Exception e) {
			}
			break;
		case 3:
			try {
				bgService.stopSound(type);
				rain.setChecked(false);
			} catch (Exception e) {
			}
			break;
		case 4:
			try {
				bgService.stopSound(type);
				lightRain.setChecked(false);
			} catch (Exception e) {
			}
			break;
		case 5:
			try {
				bgService.stopSound(type);
				fierce.setChecked(false);
			} catch (Exception e) {
			}
			break;
		case 6:
			try {
				bgService.stopSound(type);
				siren.setChecked(false);
			} catch (Exception e) {
			}
			break;
		}
	}

	public void backPressed() {
	}
}
