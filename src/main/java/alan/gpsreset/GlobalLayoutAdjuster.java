/*
 * Frees vertical space on small screens when the lowest movable view overlaps the lowest fixed
 * one. Each global layout callback trims one pixel from every positive child margin and requests
 * another layout, so the check repeats until no margins remain; only then is the action bar
 * hidden.
 */
package alan.gpsreset;

import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/** Remove unnecessary whitespace - v. small screens.  Also hide actionbar when not enough space. */
class GlobalLayoutAdjuster implements OnGlobalLayoutListener 
{
	final private ResetActivity activity;
	GlobalLayoutAdjuster(ResetActivity activity) { this.activity=activity;}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onGlobalLayout() 
	{
		RelativeLayout root=activity.findViewById(R.id.root);
		View lowestFixed=root.findViewWithTag("lowest_fixed");
		View lowestMovable=root.findViewWithTag("lowest_movable");
		// Overlap in pixels, e.g. a bottom of 820 and a top of 800 give 20; zero or less means
		// nothing to do.
		int extraSpace=lowestMovable.getBottom()-lowestFixed.getTop();
		if (extraSpace>0)
		{
			int tweaks=0;
			for (int n=0;n<root.getChildCount();n++)
			{
				View view=root.getChildAt(n);
				LayoutParams lp=(LayoutParams) view.getLayoutParams();
				if (lp.topMargin>0) 
				{
				 lp.topMargin--;
				 tweaks++;
				}
				if (lp.bottomMargin>0) 
				{
				 tweaks++;
				 lp.bottomMargin--;
				}
				if (tweaks>0) 
					view.setLayoutParams(lp);
			}
			if (tweaks>0)
				root.requestLayout();
			else
			{
				// With margins used up, hiding the bar is the last resort; immersive mode is also
				// set when the bar alone is shorter than the overlap.
				if (activity.getActionBar().isShowing()) 
				{
					if (activity.getActionBar().getHeight()<extraSpace) 
					{
						root.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						|        		    
						View.SYSTEM_UI_FLAG_FULLSCREEN    
						|
					    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY    
						);
					}
					activity.getActionBar().hide();
				}
			}
		 }
	 }
}
