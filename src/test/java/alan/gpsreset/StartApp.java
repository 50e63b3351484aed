package alan.gpsreset;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a launch: Robolectric stands in for the phone and its launcher. It starts
 * ResetActivity, answers the permission request as a user tapping Allow, prints the screen and
 * draws it into target/screen.png. Run it by name: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	/** Builds the activity as the launcher does; the permission request stays unanswered. */
	static ResetActivity launch()
	{
		// setup() takes the activity through create, start, resume and visible; the permission
		// request it makes stays pending.
		return Robolectric.buildActivity(ResetActivity.class).setup().get();
	}

	/** Answers the pending permission request as the system does, every permission with result. */
	static void answerPermissions(Activity activity, int result)
	{
		// Taking the request removes it from the queue, so each call answers a fresh request; with
		// none pending, this throws.
		Intent request=shadowOf(activity).getNextStartedActivityForResult().intent;
		String[] names=request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		int[] results=new int[names.length];
		// One result for every permission requested, e.g. three names give three identical
		// results.
		Arrays.fill(results,result);
		Intent answer=new Intent()
			.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,names)
			.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,results);
		// Delivered as the result of that request, as if the user tapped through the system
		// dialog.
		shadowOf(activity).receiveResult(request,Activity.RESULT_OK,answer);
	}

	@Test
	public void start() throws Exception
	{
		ResetActivity activity=launch();
		answerPermissions(activity,PackageManager.PERMISSION_GRANTED);
		System.out.println("Title: "+activity.getTitle());
		ViewGroup root=activity.findViewById(R.id.root);
		// Prints only the root's direct children; views nested deeper are skipped.
		for (int n=0;n<root.getChildCount();n++)
		{
			View view=root.getChildAt(n);
			if (view instanceof CheckBox)
				System.out.println((((CheckBox) view).isChecked() ? "[x] " : "[ ] ")+((CheckBox) view).getText());
			else if (view instanceof TextView && ((TextView) view).length()>0)
				System.out.println(((TextView) view).getText());
		}
		View window=activity.getWindow().getDecorView();
		Bitmap bitmap=Bitmap.createBitmap(window.getWidth(),window.getHeight(),Bitmap.Config.ARGB_8888);
		// Real pixels come out only because the class runs in NATIVE graphics mode.
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, the project root under Maven.
		try (FileOutputStream out=new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
		}
		System.out.println("Drawn into target/screen.png");
	}
}
