/*
 * Sets the launcher screen's layout, adds PlaceholderFragment to the container on a fresh start
 * only, and lets that fragment react to Back before the default handling runs.
 */
package myapps.thunder;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher screen. It holds PlaceholderFragment, which binds BgService and shows the toggles.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On a restore the fragment manager re-creates the saved fragment itself, so adding
		// another here would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		((PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container)).backPressed();
		// Relies on the container holding a PlaceholderFragment, and calls it first so it acts
		// while the activity is still alive.
		super.onBackPressed();
	}
}
