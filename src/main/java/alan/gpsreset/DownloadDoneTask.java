/*
 * Runs two seconds after doReset sends the download command, marking that step done.
 */
package alan.gpsreset;

class DownloadDoneTask implements Runnable 
{
 DownloadDoneTask(ResetActivity activity) {this.activity=activity;}
 private final ResetActivity activity;
 @Override
 public void run() 
 {
  activity.findTextView(R.id.download_done).setText("Done!  ");	
 }
}
