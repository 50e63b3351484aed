package alan.gpsreset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest
{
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
		assertArrayEquals(new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
			Manifest.permission.ACCESS_COARSE_LOCATION},
			shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}
}
