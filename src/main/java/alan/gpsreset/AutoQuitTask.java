/*
 * Posted by doReset to run last; when auto-quit is checked it finishes the activity, first opening
 * maps if auto-map is also checked.
 */
package alan.gpsreset;

import android.content.Intent;
import android.util.Log;

class AutoQuitTask implements Runnable 
{
 AutoQuitTask(ResetActivity activity) {this.activity=activity;}
 private final ResetActivity activity;
 @Override
 public void run() 
 { // see  ResetActivity::finish    
	if (activity.findCheckBox(R.id.cb_autoquit).isChecked()) 
	{
	  if (activity.findCheckBox(R.id.cb_automap).isChecked()) 
	  {
	  	// A failed launch is only logged, so finish still runs.
	  	try 
	  	{
	  		Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setPackage("com.google.android.apps.maps");
			activity.startActivity(intent);
		} 
	  	catch (Exception e) {Log.e("",e.toString());}
		}
	  activity.finish();
	}
 }	
}
