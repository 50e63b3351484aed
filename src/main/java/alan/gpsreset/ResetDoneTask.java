/*
 * Runs one second after doReset deletes the aiding data, marking that step done.
 */
package alan.gpsreset;

class ResetDoneTask implements Runnable 
{
 ResetDoneTask(ResetActivity activity) {this.activity=activity;}
 private final ResetActivity activity;
 @Override
 public void run() 
 {
   activity.findTextView(R.id.reset_done).setText("Done!  ");	
 }
}
