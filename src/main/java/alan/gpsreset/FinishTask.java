/*
 * Runs four seconds into a reset: it re-enables the start button that doReset disabled and toasts
 * completion, adding a shutdown notice when auto-quit is checked.
 */
package alan.gpsreset;

import android.widget.Toast;

class FinishTask implements Runnable 
{
 FinishTask(ResetActivity activity) {this.activity=activity;}
 private final ResetActivity activity;
 @Override
 public void run() 
 {
   String message="Finished! Wait a minute for new GPS fix.";
   if (activity.findCheckBox(R.id.cb_autoquit).isChecked()) 
   {
    message+=" Shutting Down App...";
   }
   activity.findButton(R.id.b_start).setEnabled(true);
   Toast.makeText(activity,message,Toast.LENGTH_LONG).show();
 }	
}
