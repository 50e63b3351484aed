/*
 * Runs three seconds after doReset requests time injection, marking that step done.
 */
package alan.gpsreset;

class TimeDoneTask implements Runnable 
{
 TimeDoneTask(ResetActivity activity) {this.activity=activity;}
 private final ResetActivity activity;
 @Override
 public void run() 
 {
  activity.findTextView(R.id.time_done).setText("Done!  ");	
 }
}
