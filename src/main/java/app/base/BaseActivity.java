package app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class BaseActivity extends Activity
{
	/**
	 * Static and shared by every activity; it stays null until some subclass's onCreate has run,
	 * so the save and restore helpers below must not be called before then.
	 */
	public static SharedPreferences prefs;
	
	/** cast the result of findViewById to Button  as a convenience */
	public Button findButton(int id) 
	{
		return findViewById(id);
	}
	
	/** convenience method to match restoreCheckBox below */
	public void saveViewById(int id,String key)
	{
		saveView(findViewById(id),key);
	}
	
	/** cast to CheckBox as convenience*/
	public void restoreCheckBox(int id, String key,boolean defaultVal)
	{
		((CheckBox) findViewById(id)).setChecked(prefs.getBoolean(key,defaultVal));
	}
		
	/** This is convenient but a hack - it stores 2 types or more things in the  
	 * preferences, type based on view type (CheckBox vs EditText) */
	public void saveView(View view, String key) 
	{
		SharedPreferences.Editor editor;
		// Only CheckBox and EditText are stored, as boolean and string respectively; any other
		// view throws, so editor is never null by the time apply() runs.
		if (view instanceof CheckBox) 
			editor=prefs.edit().putBoolean(key,((CheckBox) view).isChecked());
		else if (view instanceof EditText) 
			editor=prefs.edit().putString(key,((EditText) view).getText().toString());
		else 
			throw new RuntimeException("unknown view");		
		// apply() writes asynchronously and returns at once, so callers such as finish() are not
		// blocked on disk.
		editor.apply();
	}
		
	/**shows the err message in a toast */
	public void showError(Exception e)
	{
		Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show();
	}
	
	/**show a standard alertDialog with OK button**/ 
	public void showMessage(String msg) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog=builder.setMessage(msg)		
			.setPositiveButton("ok", null) 
			.create();
		dialog.show();
	}
	
	/** returns true if this is running in Firebase Test Lab.**/
	public boolean isRunningInTestLab() 
	{
	 // The string comparison puts "true" first, so it yields false when the setting is absent and
	 // getString returns null.
	 return "true".equals(Settings.System.getString(getContentResolver(), "firebase.test.lab"));
	}
	
	/** cast the result of findViewById to CheckBox as a convenience */
	public CheckBox findCheckBox(int id) 
	{
		return findViewById(id);
	}
	
	public void openMarketPage(String id) 
	{
		openInPlayStore("market://details?id="+id);
	}
	
	/** cast the result of findViewById to TextView as a convenience */
	public TextView findTextView(int id) 
	{
		return findViewById(id);
	}
	
	/**
	 * Skipped under Test Lab. Restricting the intent to the Play Store package means a device
	 * without it throws, and that error is shown as a toast rather than crashing.
	 */
	public void openInPlayStore(String url) 
	{
		if (isRunningInTestLab())
			return;
		try 
		{
			Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			intent.setPackage("com.android.vending");
			startActivity(intent);
		} 
		catch (Exception e) 
		{
			showError(e);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Every subclass reads and writes the same "shared" file.
		prefs=getSharedPreferences("shared",MODE_PRIVATE);
	}
}
