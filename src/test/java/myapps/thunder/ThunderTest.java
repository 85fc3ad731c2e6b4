/*
 * Drives MainActivity and BgService together on a simulated device and checks the toggles, the
 * MediaPlayers and the ongoing notification. Before each test, phone builds one real BgService and
 * hands its binder to every bind of that component, so the screen and the test share one service.
 * The open helper sets up a fresh activity. The click and checked helpers act on the activity it
 * stored, so each test calls open first. The player helper reads one of the service's private
 * MediaPlayer fields by reflection.
 */
package myapps.thunder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ThunderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BgService service;
	private ActivityController<MainActivity> controller;

	/** The phone's part: clips for the fake media player, one BgService served to every bind. */
	static BgService phone() {
		// Every clip reports a 1000 ms duration and a preparation delay of 0, so players prepare
		// without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		// Only created, never bound by the system; onBind(null) yields the binder that every later
		// bind receives.
		BgService service = Robolectric.buildService(BgService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BgService.class), service.onBind(null));
		return service;
	}

	@Before
	public void setUp() {
		service = phone();
	}

	/**
	 * Reassigns the controller, so after a second open the helpers act on the newest activity.
	 */
	private MainActivity open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		return controller.get();
	}

	private void click(int id) {
		controller.get().findViewById(id).performClick();
		// Draining the looper lets posted work, such as the service connection callback, finish
		// before assertions run.
		shadowOf(getMainLooper()).idle();
	}

	private boolean checked(int id) {
		return ((CompoundButton) controller.get().findViewById(id)).isChecked();
	}

	private MediaPlayer player(String name) throws Exception {
		// The name must match a field declared on BgService exactly, or NoSuchFieldException fails
		// the test.
		Field field = BgService.class.getDeclaredField(name);
		field.setAccessible(true);
		return (MediaPlayer) field.get(service);
	}

	private Notification notification() {
		// Returns null when nothing is posted under that id, which the tests use to check removal.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(TConstants.NOTIFICATION_ID);
	}

	@Test
	public void startShowsTheTogglesStartsAndBindsTheServiceAndFillsClockAndBanner() {
		MainActivity activity = open();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlaceholderFragment);
		// Started as well as bound, which is what keeps the sounds playing after the screen
		// unbinds in the reopen test.
		assertEquals(BgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		TextView clock = activity.findViewById(R.id.clock);
		assertEquals("fonts/led_real.ttf",
				((ShadowLegacyTypeface) Shadow.extract(clock.getTypeface())).getFontDescription().getFamilyName());
		// A non-null request shows loadAd was called on the banner.
		assertNotNull(((AdView) activity.findViewById(R.id.adView2)).request);
	}

	@Test
	public void soundOnPlaysItsLoopingPlayerUnderOneOngoingNotification() throws Exception {
		open();
		click(R.id.thunder1);
		assertTrue(player("thunder1Mp").isPlaying());
		assertTrue(player("thunder1Mp").isLooping());
		assertEquals("Thunder Storm Sounds", notification().extras.getString(Notification.EXTRA_TITLE));
		assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		click(R.id.rain);
		assertTrue(player("thunder1Mp").isPlaying());
		assertTrue(player("rainMp").isPlaying());
		// The second sound reuses the same notification id, so only one notification exists.
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
	}

	@Test
	public void soundOffStopsItsPlayerAndTheLastOneTakesTheNotification() throws Exception {
		open();
		click(R.id.light_rain);
		click(R.id.siren);
		click(R.id.light_rain);
		// Turning a sound off must leave its player in PREPARED, not stopped or released.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player("lightRainMp")).getState());
		assertNotNull(notification());
		// Not followed by a looper drain, so the notification must be gone within the click
		// itself.
		controller.get().findViewById(R.id.siren).performClick();
		assertNull(notification());
		// Turning siren back on shows its player can restart after being stopped.
		click(R.id.siren);
		assertTrue(player("sirenMp").isPlaying());
	}

	@Test
	public void stopUnchecksEveryToggleStopsEveryPlayerAndTakesTheNotification() throws Exception {
		open();
		click(R.id.thunder2);
		click(R.id.fierce);
		click(R.id.stop);
		// All seven toggles must be unchecked, not only the two that were on.
		for (int id : new int[] {R.id.thunder1, R.id.thunder2, R.id.thunder3, R.id.rain, R.id.light_rain, R.id.fierce, R.id.siren}) {
			assertFalse(checked(id));
		}
		assertFalse(player("thunder2Mp").isPlaying());
		assertFalse(player("fierceMp").isPlaying());
		assertNull(notification());
	}

	@Test
	public void reopenedScreenChecksTheSoundsStillPlaying() throws Exception {
		open();
		click(R.id.thunder3);
		click(R.id.fierce);
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// Destroying the activity unbinds once, yet the started service keeps thunder3 playing.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(player("thunder3Mp").isPlaying());
		// A new activity against the same service must check its toggles from what is still
		// playing.
		open();
		assertTrue(checked(R.id.thunder3));
		assertTrue(checked(R.id.fierce));
		assertFalse(checked(R.id.rain));
	}

	@Test
	public void notificationTapOpensMainActivity() throws Exception {
		open();
		click(R.id.thunder1);
		notification().contentIntent.send();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rotationHidesTheBannerInLandscapeWithoutRebuildingTheActivity() {
		MainActivity activity = open();
		View banner = activity.findViewById(R.id.adView2);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// Same instance means the activity handles the change itself instead of being recreated,
		// so the banner reference from before stays live.
		assertSame(activity, controller.get());
		assertEquals(View.GONE, banner.getVisibility());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void toggleClickedBeforeTheServiceIsBoundDoesNotCrash() {
		// The bind never connects, so the toggle and stop clicks must run with no service at hand.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BgService.class));
		open();
		click(R.id.thunder1);
		assertNull(notification());
		click(R.id.stop);
	}

	@Test
	public void stoppingSoundsThatAreOffLeavesTheCountAndNotificationAlone() {
		open();
		click(R.id.stop);
		assertNull(notification());
		// The stop above ran with nothing playing, and this click must still post the
		// notification.
		click(R.id.thunder1);
		assertNotNull(notification());
		// A direct call with 1 while thunder1 plays must leave the notification posted.
		service.stopSound(1);
		assertNotNull(notification());
	}
}
