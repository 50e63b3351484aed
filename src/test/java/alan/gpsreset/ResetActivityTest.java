/*
 * Robolectric tests drive ResetActivity through launch, the permission answer, clicks and the main
 * looper's clock, then check the toasts, checkbox states, button states and GPS commands that
 * follow. A LocationManager shadow records each extra command as "provider command" in a static
 * list, which is emptied before every test so a test can compare it to the commands it expects.
 * Helpers launch with every permission granted, click and then run whatever is due, move the
 * paused clock on by whole seconds, and write booleans into the "shared" preferences. Tests that
 * rely on stored choices save them before launching.
 */
package alan.gpsreset;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering CommandRecorder here sends every LocationManager.sendExtraCommand in these tests to
 * the recorder instead of Robolectric's default shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows=ResetActivityTest.CommandRecorder.class)
public class ResetActivityTest
{
	/** Robolectric's LocationManager keeps no record of the GPS commands; this one does. */
	@Implements(LocationManager.class)
	public static class CommandRecorder extends ShadowLocationManager
	{
		/**
		 * Static, so every LocationManager instance and every test writes to this one list;
		 * forgetCommands empties it so one test's commands never reach the next.
		 */
		static final List<String> commands=new ArrayList<>();

		/**
		 * Returning true reports each command as accepted, so the activity sees no failure.
		 */
		@Implementation
		protected boolean sendExtraCommand(String provider,String command,Bundle extras)
		{
			commands.add(provider+" "+command);
			return true;
		}
	}

	@Before
	public void forgetCommands()
	{
		CommandRecorder.commands.clear();
	}

	/**
	 * Returns after the launch's permission request has been answered with PERMISSION_GRANTED for
	 * every requested name.
	 */
	static ResetActivity launchGranted()
	{
		ResetActivity activity=StartApp.launch();
		StartApp.answerPermissions(activity,PackageManager.PERMISSION_GRANTED);
		return activity;
	}

	/**
	 * Idling after the click runs only work that is due now, without moving the clock, so delayed
	 * steps wait for waitSeconds.
	 */
	static void click(View view)
	{
		view.performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Moves the paused main looper's clock on by the given seconds and runs each task that falls
	 * due on the way.
	 */
	static void waitSeconds(int seconds)
	{
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * commit writes before returning, so a launch that follows finds the value; mode 0 is
	 * MODE_PRIVATE.
	 */
	static void save(String key,boolean value)
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("shared",0).edit().putBoolean(key,value).commit();
	}

	@Test
	public void launchShowsFirstRunDefaultsAndRequestsPermissions()
	{
		ResetActivity activity=StartApp.launch();
		assertTrue(activity.findCheckBox(R.id.cb_reset).isChecked());
		assertTrue(activity.findCheckBox(R.id.cb_download).isChecked());
		assertTrue(activity.findCheckBox(R.id.cb_time).isChecked());
		assertFalse(activity.findCheckBox(R.id.cb_autostart).isChecked());
		assertFalse(activity.findCheckBox(R.id.cb_autoquit).isChecked());
		assertFalse(activity.findCheckBox(R.id.cb_automap).isChecked());
		// assertArrayEquals also checks order, so the three permissions must be requested in
		// exactly this sequence.
		assertArrayEquals(new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
			Manifest.permission.ACCESS_COARSE_LOCATION},
			shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void grantedPermissionsAutoStartTheReset()
	{
		save("autostart",true);
		ResetActivity activity=launchGranted();
		assertEquals("Starting Reset...",ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findButton(R.id.b_start).isEnabled());
	}

	@Test
	public void deniedPermissionsAreRequestedTenTimesMoreAndStartRefuses()
	{
		ResetActivity activity=StartApp.launch();
		// Each answer uses up one pending request, so 11 denials need the first request plus ten
		// more; the assertNull below shows that no twelfth request follows.
		for (int n=0;n<11;n++)
			StartApp.answerPermissions(activity,PackageManager.PERMISSION_DENIED);
		assertEquals("Those permissions are necessary",ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		click(activity.findButton(R.id.b_start));
		assertEquals("Required Permissions Missing!",shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(activity.findButton(R.id.b_start).isEnabled());
		assertTrue(CommandRecorder.commands.isEmpty());
	}

	@Test
	public void startSendsTheCheckedCommandsAndMarksEachStepDone()
	{
		ResetActivity activity=launchGranted();
		// Clearing only the time box leaves reset and download checked, so exactly two GPS
		// commands are expected.
		click(activity.findCheckBox(R.id.cb_time));
		// Putting "Done!  " in place first lets the test see that start blanks the old result.
		activity.findTextView(R.id.reset_done).setText("Done!  ");
		click(activity.findButton(R.id.b_start));
		assertEquals("Starting Reset...",ShadowToast.getTextOfLatestToast());
		assertEquals("",activity.findTextView(R.id.reset_done).getText().toString());
		assertFalse(activity.findButton(R.id.b_start).isEnabled());
		assertEquals(List.of("gps delete_aiding_data","gps force_xtra_injection"),CommandRecorder.commands);
		// Timeline after the click: reset is marked done at 1 s, download at 2 s, the unchecked
		// time step stays blank at 3 s, and the finish toast and the re-enabled button come at 4
		// s.
		waitSeconds(1);
		assertEquals("Done!  ",activity.findTextView(R.id.reset_done).getText().toString());
		assertEquals("",activity.findTextView(R.id.download_done).getText().toString());
		waitSeconds(1);
		assertEquals("Done!  ",activity.findTextView(R.id.download_done).getText().toString());
		waitSeconds(1);
		assertEquals("",activity.findTextView(R.id.time_done).getText().toString());
		assertFalse(activity.findButton(R.id.b_start).isEnabled());
		waitSeconds(1);
		assertEquals("Finished! Wait a minute for new GPS fix.",ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findButton(R.id.b_start).isEnabled());
	}

	@Test
	public void autoQuitFinishesAtFiveSecondsUnlessUncheckedFirst()
	{
		save("autoquit",true);
		save("automap",true);
		ResetActivity activity=launchGranted();
		click(activity.findButton(R.id.b_start));
		waitSeconds(4);
		// At 4 s the toast carries the shutdown notice. Clearing autoquit during the next second
		// stops the finish that was due at 5 s. Checking it again and restarting gives a finish 5
		// s after the new start.
		assertEquals("Finished! Wait a minute for new GPS fix. Shutting Down App...",ShadowToast.getTextOfLatestToast());
		click(activity.findCheckBox(R.id.cb_autoquit));
		// automap is expected unchecked even though true was stored before launch.
		assertFalse(activity.findCheckBox(R.id.cb_automap).isChecked());
		waitSeconds(1);
		assertFalse(activity.isFinishing());
		click(activity.findCheckBox(R.id.cb_autoquit));
		click(activity.findButton(R.id.b_start));
		waitSeconds(5);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void autoOpenMapsRequiresPro()
	{
		ResetActivity activity=launchGranted();
		click(activity.findCheckBox(R.id.cb_automap));
		assertEquals("Requires Pro(paid) version",ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findCheckBox(R.id.cb_automap).isChecked());
	}

	@Test
	public void getProAndOtherAppsOpenThePlayStoreOutsideTestLab()
	{
		ResetActivity activity=launchGranted();
		ArrayList<View> otherApps=new ArrayList<>();
		activity.findViewById(R.id.root).findViewsWithText(otherApps,"Other apps",View.FIND_VIEWS_WITH_TEXT);
		View[] controls={activity.findViewById(R.id.pro),otherApps.get(0)};
		String[] urls={"market://details?id=alan.gpsreset.pro","market://search?q=pub:Sample+Publisher"};
		// Each control is paired with the market URL it should open, and both intents must target
		// the Play Store package.
		for (int n=0;n<2;n++)
		{
			click(controls[n]);
			Intent intent=shadowOf(activity).getNextStartedActivity();
			assertEquals(urls[n],intent.getDataString());
			assertEquals("com.android.vending",intent.getPackage());
		}
		// With checkActivities(true), startActivity throws when nothing can handle the intent, and
		// the test expects the exception's text in a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(activity.findViewById(R.id.pro));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("android.content.ActivityNotFoundException"));
		// Once the "firebase.test.lab" setting reads "true", Other apps starts nothing and shows
		// nothing. Resetting toasts and started intents first makes the two nulls refer to this
		// click alone.
		Settings.System.putString(activity.getContentResolver(),"firebase.test.lab","true");
		ShadowToast.reset();
		shadowOf(activity).clearNextStartedActivities();
		click(otherApps.get(0));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitSavesEveryBoxForTheNextLaunch()
	{
		int[] boxes={R.id.cb_reset,R.id.cb_download,R.id.cb_time,R.id.cb_autostart,R.id.cb_autoquit};
		// Each value is the state a box holds after one click from the first-run defaults true,
		// true, true, false, false. The relaunch must show the same states, as saved by quit.
		boolean[] flipped={false,false,false,true,true};
		ResetActivity activity=launchGranted();
		for (int id:boxes)
			click(activity.findCheckBox(id));
		click(activity.findViewById(R.id.b_quit));
		assertTrue(activity.isFinishing());
		activity=StartApp.launch();
		for (int n=0;n<boxes.length;n++)
			assertEquals(flipped[n],activity.findCheckBox(boxes[n]).isChecked());
	}

	@Test
	public void saveViewStoresCheckBoxesAndEditTextsAndRefusesOtherViews()
	{
		ResetActivity activity=StartApp.launch();
		CheckBox box=new CheckBox(activity);
		box.setChecked(true);
		activity.saveView(box,"box");
		EditText text=new EditText(activity);
		text.setText("typed");
		activity.saveView(text,"text");
		assertTrue(ResetActivity.prefs.getBoolean("box",false));
		assertEquals("typed",ResetActivity.prefs.getString("text",null));
		// Only CheckBox and EditText are stored; any other View is expected to throw
		// RuntimeException.
		assertThrows(RuntimeException.class,()->activity.saveView(new View(activity),"view"));
	}

	@Test
	public void smallScreensGiveBackMarginsThenHideTheActionBar()
	{
		// At 320x420 dp the pro view keeps a margin greater than 0 and less than 8 and stays above
		// start, with the action bar showing. At 240 dp high the margin drops to 0 and the bar is
		// hidden.
		RuntimeEnvironment.setQualifiers("w320dp-h420dp-mdpi");
		ResetActivity activity=StartApp.launch();
		View pro=activity.findViewById(R.id.pro);
		int margin=((ViewGroup.MarginLayoutParams) pro.getLayoutParams()).topMargin;
		assertTrue(margin>0 && margin<8);
		assertTrue(pro.getBottom()<=activity.findButton(R.id.b_start).getTop());
		assertTrue(activity.getActionBar().isShowing());
		RuntimeEnvironment.setQualifiers("w320dp-h240dp-mdpi");
		activity=StartApp.launch();
		assertEquals(0,((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.pro).getLayoutParams()).topMargin);
		assertFalse(activity.getActionBar().isShowing());
	}
}
