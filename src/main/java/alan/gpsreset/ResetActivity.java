/*
 * Main screen that resets the GPS. onCreate restores the option checkboxes and requests location
 * permissions, and the permission result can start a reset automatically. doReset sends each
 * checked extra command to the GPS provider and posts timed tasks on the shared handler: they mark
 * the steps done at one to three seconds, finish at four and may quit at five. finish saves the
 * checkboxes under the same keys that onCreate reads.
 */
package alan.gpsreset;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import app.base.BaseActivity;

public class ResetActivity extends BaseActivity 
{
	/**
	 * Created in onCreate; doReset posts all its delayed tasks on it.
	 */
	Handler handler;	
	Boolean permissionsGranted;
	/**
	 * Counts re-requests after a denial so that they stop after ten.
	 */
	int permissionRequests=0;
	
	static boolean isProVersion() {return false;}

	public void resetIfAutoStart()
	{
		if (findCheckBox(R.id.cb_autostart).isChecked())
			 doReset(null);
	}
	
	/**
	 * Checkbox click handler: auto-map needs auto-quit, because AutoQuitTask opens maps only when
	 * it also quits, so checking it also checks auto-quit.
	 */
	public void doAutoMaps(View cb) 
	{
		// isProVersion returns false here, so the box is always unchecked again.
		if (!isProVersion()) 
		{
			Toast.makeText(this,"Requires Pro(paid) version",Toast.LENGTH_LONG).show();
			((CheckBox) cb).setChecked(false);
			return;
		}
		if (findCheckBox(R.id.cb_automap).isChecked()) 
		{
			if (!findCheckBox(R.id.cb_autoquit).isChecked()) 
			{
				Toast.makeText(this,"Implies auto-quit",Toast.LENGTH_SHORT).show();
				findCheckBox(R.id.cb_autoquit).setChecked(true);
			}
		}
	}
	
	/**
	 * Unchecking auto-quit also clears auto-map, which keeps the rule that auto-map implies
	 * auto-quit.
	 */
	public void doAutoQuit(View v) 
	{
		if (!findCheckBox(R.id.cb_autoquit).isChecked()) 
		{
		    findCheckBox(R.id.cb_automap).setChecked(false);
		}
	}
	
	public void doGetPro(View view) 
	{
		openMarketPage("alan.gpsreset.pro");
	}

	public void doOtherApps(View view) 
	{
		openInPlayStore("market://search?q=pub:Sample+Publisher");
	}
	
	public void doQuit(View view) 
	{
		finish();
	}
	
	public void doReset(View view) 
	{
		// A denial that is still pending has already been re-requested, so by the time this shows
		// the user has refused repeatedly, unless the request was cancelled.
		if (!permissionsGranted) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			Dialog dialog=builder.setTitle("Required Permissions Missing!")
			.setMessage("You've prevented this app from having access to the GPS. I can't reset the GPS without it. Furthermore, you've told Android to always deny my requests for that permission. At this point if you actually want this app to function you'll have to uninstall and reinstall it.")
			.setPositiveButton("OK", null)
			.create();
			dialog.show();
			return;
		}
		Toast.makeText(this,"Starting Reset...",Toast.LENGTH_SHORT).show();
		findTextView(R.id.reset_done).setText("");
		findTextView(R.id.download_done).setText("");
		findTextView(R.id.time_done).setText("");
		// Stays disabled until FinishTask re-enables it, so a second reset cannot start while the
		// tasks are pending.
		findButton(R.id.b_start).setEnabled(false);

		LocationManager locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (locationManager==null) 
		{
		 showMessage("Could not get location manager, have you granted GPS permissions? If yes, OS/phone needs rebooting");
		 return;
		}
		if (findCheckBox(R.id.cb_reset).isChecked()) 
		{
         locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,"delete_aiding_data",null);
         // The done labels come from timed tasks, not from any result of these commands.
         handler.postDelayed(new ResetDoneTask(this),1000);
	    }
	    // One empty bundle is shared by both injection commands.
	    Bundle bundle = new Bundle();
	    if (findCheckBox(R.id.cb_download).isChecked()) 
	    {
	     handler.postDelayed(new DownloadDoneTask(this),2000);
	     locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", bundle);
	    }
	    if (findCheckBox(R.id.cb_time).isChecked()) 
	    {
	    	handler.postDelayed(new TimeDoneTask(this),3000);
	    	locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", bundle);
	    }
	    // Posted whichever boxes are checked, so the start button always comes back and auto-quit
	    // is checked at five seconds.
	    handler.postDelayed(new FinishTask(this),4000);
	    handler.postDelayed(new AutoQuitTask(this),5000);
	}
	
	/**
	 * Both the quit button and AutoQuitTask go through here, so the checkboxes are saved; the keys
	 * must match those used in onCreate.
	 */
	@Override
	public void finish() 
	{
		saveViewById(R.id.cb_autostart,"autostart");
		saveViewById(R.id.cb_reset,"delete_aiding_data");
		saveViewById(R.id.cb_download,"download gps");	
		saveViewById(R.id.cb_time,"download time");
		saveViewById(R.id.cb_autoquit,"autoquit");
		saveViewById(R.id.cb_automap,"automap");		
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		handler=new Handler();
		
		// On first run the defaults apply: the three reset steps are on and the automatic options
		// off.
		restoreCheckBox(R.id.cb_autostart,"autostart",false);
		restoreCheckBox(R.id.cb_reset,"delete_aiding_data",true);
		restoreCheckBox(R.id.cb_download,"download gps",true);
		restoreCheckBox(R.id.cb_time,"download time",true);
		restoreCheckBox(R.id.cb_autoquit,"autoquit",false);
		restoreCheckBox(R.id.cb_automap,"automap",false);
		
		try 
		{
			// The fallback passes one granted result, so the handler sets permissionsGranted and
			// can auto-start a reset just as a real grant would.
			requestPermissions(new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
			Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
		} 
		catch (Throwable e)
		{
			//previous api levels. The system will grant/deny this without asking
			onRequestPermissionsResult(0,new String[0],new int[] {PackageManager.PERMISSION_GRANTED});
		}
		if (isProVersion()) 
		{
			findTextView(R.id.pro).setText("A positive review would really help!");
			setTitle("GPS Reset Pro version");
		}
		View startButton=findViewById(R.id.b_start);
		// Attached to the start button's view tree so GlobalLayoutAdjuster runs again after each
		// layout pass.
		startButton.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutAdjuster(this));
	}
	
	@Override
	/**android 6 - permissions**/
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions,int[] grantResults) 
	{
	    // An interrupted request delivers empty arrays: a cancellation, with nothing to re-request.
	    if (grantResults.length==0)
	    {
	    	permissionsGranted=false;
	    	return;
	    }
	    // A single denial makes the whole request count as refused, e.g. granted, denied, granted
	    // gives false.
	    permissionsGranted=true;
	    for (int result:grantResults)
	    {
	    	if (result==PackageManager.PERMISSION_DENIED)
	    		permissionsGranted=false;
	    }
		if (permissionsGranted) 
		{
		 // Auto-start happens here rather than in onCreate, so a reset never begins before the
		 // permissions are known.
		 resetIfAutoStart(); 
		 return;
		}
		Toast.makeText(this,"Those permissions are necessary",Toast.LENGTH_LONG).show();
		// The post-increment compares the old count, so counts 0 through 9 pass: at most ten
		// re-requests, after which the denial stays and doReset shows its dialog.
		if (permissionRequests++<10) 
		 requestPermissions(permissions,0);
	}
}
