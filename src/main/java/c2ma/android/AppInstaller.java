/*
 * Gathers download settings and UI strings from string resources, then starts this package's
 * Downloader activity for a result. When that activity reports a completed download, it starts
 * J2MEProxy. onCreate packs the settings into the intent, and onActivityResult handles the reply
 * to request code 1. makeIntent resolves both activity names inside this class's Java package.
 */
package c2ma.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

public class AppInstaller extends Activity {
	public String packageName;
	
	/**
	 * Differs from ApkInstaller.getString in that it searches the application's package from
	 * getPackageName(), not this class's Java package. It returns null for names that do not
	 * exist.
	 */
	public String getString(String i)
	{
		String androidName = i.replace('-', '_');

		Resources res = getResources();		
		int resId = res.getIdentifier(androidName, "string", getPackageName());
		
		// if not found
		if(resId == 0)
		{
			return null;
		}
		
		return res.getString(resId);
	}	
	
	/**
	 * Replaces every occurrence of a with b, rescanning from the start of the string after each
	 * replacement.
	 */
	static String convertString(String a, String b, String s)
	{
		while(true)
		{
			int i = s.indexOf(a);
			if(i<0)	
				break;
			s = s.substring(0, i) + b + s.substring(i + a.length());
		}
		return s;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		packageName = getClass().getPackage().getName();
		String prefix = packageName + ".";
		
		Intent i = makeIntent("Downloader");
		
		// Missing resources yield null extras here rather than errors.
		i.putExtra("files", getString(prefix + "app.files"));
		i.putExtra("dataSize", getString(prefix + "app.dataSize"));
		
		
		try
		{
			// When the value is missing or not an integer, parseInt throws and the extra is left
			// out entirely.
			i.putExtra("fullDataSize", Integer.parseInt(getString(prefix + "app.fullDataSize")));
		}
		catch (Exception e)
		{
			
		}
				
		try
		{
			// Boolean.parseBoolean returns true only for "true", ignoring case, and false for null
			// or anything else, so a missing resource means false.
			i.putExtra("showAds", Boolean.parseBoolean(getString("property.showAds")));
		}
		catch (Exception e)
		{
					
		}		
		
		i.putExtra("serverPath", getString(prefix + "app.serverPath"));
		i.putExtra("serverUrl", getString(prefix + "app.serverUrl"));
		
		i.putExtra("STR_WELCOME", getString("STR_WELCOME"));
		i.putExtra("STR_YES", getString("STR_YES"));
		i.putExtra("STR_NO", getString("STR_NO"));
		i.putExtra("STR_ERROR_READ_ONLY", getString("STR_ERROR_READ_ONLY"));
		i.putExtra("STR_RETRY", getString("STR_RETRY"));
		i.putExtra("STR_EXIT", getString("STR_EXIT"));
		i.putExtra("STR_NO_CARD", getString("STR_NO_CARD"));
		i.putExtra("STR_NO_INTERNET_CONNECTION", getString("STR_NO_INTERNET_CONNECTION"));
		i.putExtra("STR_EXIT_APP", getString("STR_EXIT_APP"));
		i.putExtra("STR_DOWNLOAD_MESSAGE", getString("STR_DOWNLOAD_MESSAGE"));
		i.putExtra("STR_DOWNLOAD_TITLE", getString("STR_DOWNLOAD_TITLE"));
		i.putExtra("STR_WELCOME_NO_WIFI", getString("STR_WELCOME_NO_WIFI"));
		i.putExtra("STR_ENABLING_WIFI", getString("STR_ENABLING_WIFI"));
		i.putExtra("STR_WIFI_SETTINGS", getString("STR_WIFI_SETTINGS"));
		i.putExtra("STR_3G", getString("STR_3G"));
		i.putExtra("STR_WIFI", getString("STR_WIFI"));
		i.putExtra("STR_BACK", getString("STR_BACK"));
		
		i.putExtra("indexFile", "/index.dat");

		// Request code 1 is the only code onActivityResult handles.
		startActivityForResult(i, 1);		
	}
	
	/**
	 * Tries to load the class so it can build an explicit intent. If the class cannot be loaded,
	 * it targets the component by package name and the short name cls instead.
	 */
	protected Intent makeIntent(String cls)
	{
			Class c = null;
			try
			{
					c = Class.forName(getClass().getPackage().getName() + "." + cls);
			}
			catch(Exception e)
			{
					System.out.println("no class");
			}

		Intent i = new Intent(AppInstaller.this, c);
		if(c==null)
		{
			i.setClassName(getClass().getPackage().getName(), cls);
		}
		return i;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	  {
		if(data!=null)
		{
			System.out.println("onActivityResult requestCode:" + requestCode + ",resultCode=" + resultCode + ",acton=" +  data.getAction());
		}
		else
			System.out.println("onActivityResult requestCode:" + requestCode + ",resultCode=" + resultCode);
		switch(requestCode) 
		{
			case (1) : 
			{
				// canceled by user
				if(resultCode == Activity.RESULT_CANCELED)
				  {
					System.out.println("Canceled");
					finish();
			      }
			      else
			      {
			    	  String actionName = data.getAction();
			    	  
			    	  // Takes this path when the returned action is a substring of "Downloaded",
			    	  // such as "Downloaded" itself.
			    	  if(0 <= "Downloaded".indexOf(actionName))
			    	  {
			    		   // The proxy activity is started before this installer finishes, so the
			    		   // app moves on to J2MEProxy.
			    		   startActivity(makeIntent("J2MEProxy"));
			    		   finish();
				    	  
			    	  }
			    	  else
			    	  {
			    		  System.out.println("EXIT");
			    		  finish();
			    	  }
			      }
			}
		}
	} 
	

	
	@Override
	protected void onDestroy() {
		System.out.println("app on destroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Swallows every key event, so Back cannot leave this screen.
	return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		System.out.println("app on stop");
		super.onStop();
	}
	
}
