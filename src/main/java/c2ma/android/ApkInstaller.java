/*
 * Chooses which installer activity in this package to start, based on the device's screen size,
 * then closes itself. onCreate builds a BuildSettingsMgr, which reads the display size and orients
 * it, and a BuildElector, which loads android_packages.xml from the assets into an ordered list of
 * BuildInfo entries. Each BuildInfo holds BuildCondition objects that must all pass. The first
 * entry whose conditions pass names the activity class that launchApk starts. The activity
 * finishes whether or not that launch succeeds.
 */
package c2ma.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import c2ma.android.jojofashion2.installer.Ads.R;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ApkInstaller extends Activity {
	/**
	 * Set in onCreate from this class's Java package; it is the package used both for resource
	 * lookups in getString and as the target package in launchApk.
	 */
	public String packageName;
	/**
	 * packageName plus a trailing dot; it prefixes resource names such as the orientation key, so
	 * it must be set before BuildSettingsMgr is constructed.
	 */
	public String prefix;

	public boolean mStartingPackage = false;
	volatile boolean mPaused = false;
	
	
	/**********************************

	START CLASSES

	**********************************/
	
	interface BuildCondition {
		/**
		 * Reads the condition's parameters from one child element of a buildinfo element.
		 */
		void loadXml(Element e);
		boolean checkCondition(BuildSettingsMgr settings);
	}	
	
	/**
	 * One candidate build: a package and class name to launch, plus the conditions it needs. The
	 * class name defaults to AppInstaller when the XML gives none.
	 */
	class BuildInfo  {
		String mPackageName = "";
		String mClassName = "AppInstaller";
		Vector mConditions = new Vector();

		BuildInfo(String packageName) {
			mPackageName = packageName;
		}

		BuildInfo(String packageName, String className) {
			mPackageName = packageName;
			mClassName = className;
		}

		void setClassName(String className) {
			mClassName = className;
		}

		void setPackageName(String packageName) {
			mPackageName = packageName;
		}

		/**
		 * Joins package and class with a dot, giving the fully qualified name that launchApk
		 * passes as the component class.
		 */
		String getFullName() {
			return getPackageName() + "." + getClassName();
		}

		String getClassName() {
			return mClassName;
		}

		String getPackageName() {
			return mPackageName;
		}

		void addCondition(BuildCondition cond) {
			 mConditions.addElement(cond);
		}

		/**
		 * All conditions must hold, and the check stops at the first failure. An entry with no
		 * conditions always matches, so it works as a fallback when listed last.
		 */
		boolean checkConditions(BuildSettingsMgr settings) {
			for(int i=0;i<mConditions.size();i++) {
				BuildCondition cond = (BuildCondition)mConditions.elementAt(i);
				if(!cond.checkCondition(settings))
					return false;
			}
			return true;
		}
	}	
	
	/**
	 * Matches when the oriented screen width and height fall inside inclusive ranges. Any bound
	 * below zero is ignored.
	 */
	class BuildConditionScreenSize implements BuildCondition {
		int mMinWidth;
		int mMaxWidth;

		int mMinHeight;
		int mMaxHeight;

		BuildConditionScreenSize() {
		}

		BuildConditionScreenSize(int minWidth, int maxWidth, int minHeight, int maxHeight) {
			setSize(minWidth, maxWidth, minHeight, maxHeight);
		}

		BuildConditionScreenSize setSize(int minWidth, int maxWidth, int minHeight, int maxHeight) {
			mMinWidth = minWidth;
			mMaxWidth = maxWidth;

			mMinHeight = minHeight;
			mMaxHeight = maxHeight;

			return this;
		}

		/**
		 * Attributes are parsed in the order min width, min height, max width, max height. A
		 * missing or non-numeric attribute makes parseInt throw, so parsing stops there and every
		 * later field keeps its prior value, which is 0 on a fresh instance.
		 */
		public void loadXml(Element e) {
			try {
				mMinWidth = Integer.parseInt(e.getAttribute("min_width"));
				mMinHeight = Integer.parseInt(e.getAttribute("min_height"));

				mMaxWidth = Integer.parseInt(e.getAttribute("max_width"));
				mMaxHeight = Integer.parseInt(e.getAttribute("max_height"));
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}		

		public boolean checkCondition(BuildSettingsMgr settings) {
			int w = settings.getWidth();
			int h = settings.getHeight();

			System.out.println("checking "+mMinWidth+","+mMaxWidth+","+mMinHeight+","+mMaxHeight);
			// For example, with min_width 480, max_width -1, min_height 0 and max_height -1, a
			// 800x480 screen passes: 800 >= 480, the negative max bounds are skipped, and 480 >=
			// 0.
			boolean cond = ((w >= mMinWidth) || (mMinWidth<0)) &&
							((w <= mMaxWidth) || (mMaxWidth<0)) &&
							((h >= mMinHeight) || (mMinHeight<0)) &&
							((h <= mMaxHeight)|| (mMaxHeight<0));

			return cond;
		}
	}	
	
	/**
	 * Captures the display size once, at construction, swapped to match the app's declared
	 * orientation. It uses the enclosing activity's window manager and getString, so it can only
	 * be built once the activity is created and prefix is set.
	 */
	class BuildSettingsMgr  {
		int mWidth;
		int mHeight;
		
		int getWidth() {
			return mWidth;
		}
		
		int getHeight() {
			return mHeight;
		}
		
		BuildSettingsMgr() {
			DisplayMetrics metrics = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int w = metrics.widthPixels;
			int h = metrics.heightPixels;
			int temp;

			// The orientation resource is optional. Its value only has to start with landscape or
			// portrait, and any other value leaves the raw metrics unchanged.
			String s = getString(prefix + "app.orientation");
			if(s != null) {
				if(s.indexOf("landscape")==0) {
					// Landscape makes width the larger side, so a 480x800 reading becomes 800x480.
					// The portrait branch below does the reverse.
					if(w < h) {
						temp = w;
						w = h;
						h = temp;
					}
				}
				else {
					if(s.indexOf("portrait")==0) {
						if(w > h) {
								temp = w;
								w = h;
								h = temp;
						}
					}
				}
			}

			mWidth = w;
			mHeight = h;

			System.out.println("WIDTH= " + mWidth);
			System.out.println("HEIGHT= " + mHeight);
		}

	}	
	
	/**
	 * Holds build entries in the order they appear in the XML and picks the first one whose
	 * conditions match.
	 */
	class BuildElector {
		Vector mBuilds = new Vector();

		void addBuildInfo(BuildInfo buildInfo) {
			mBuilds.addElement(buildInfo);
		}

		/**
		 * Only direct children of the root element are scanned. Text, comments and elements not
		 * named buildinfo are skipped. Any I/O or parse error is printed and leaves whatever
		 * entries were added before it.
		 */
		void loadXml (String url) {
			try {
				// parse xml
			 
				InputStream is = getResources().getAssets().open(url);

				final Document doc = DocumentBuilderFactory.newInstance()
								.newDocumentBuilder().parse(is);

				doc.getDocumentElement().normalize();
				Node n = doc.getDocumentElement().getFirstChild();

				while (n != null) {
					// extract data

					if ("buildinfo".equals(n.getNodeName())) {
						Element e = (Element) n;

						BuildInfo buildInfo = new BuildInfo( e.getAttribute("package") );

						// An empty class attribute, which is also what getAttribute gives when it
						// is absent, keeps the default AppInstaller class name.
						if( e.getAttribute("class").length() != 0 )
							buildInfo.setClassName(e.getAttribute("class"));

						// conditions
						Node n2 = e.getFirstChild();
						while(n2!=null) {
							// Only screen children become conditions, and other child nodes are
							// ignored.
							if ("screen".equals(n2.getNodeName())) {
								BuildConditionScreenSize cond = new BuildConditionScreenSize();

								cond.loadXml((Element) n2);

								buildInfo.addCondition(cond);
							}

							try {
								n2 = n2.getNextSibling();
							} catch (Exception e3) {
								n2 = null;
							}
						}

						addBuildInfo(buildInfo);
					}

					try {
						n = n.getNextSibling();
					} catch (Exception e2) {
						n = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
		
		/**
		 * Returns null when no entry matches or none were loaded.
		 */
		BuildInfo getBuildInfo(BuildSettingsMgr settings) {
			for(int i=0; i<mBuilds.size(); i++) {
				BuildInfo buildInfo = (BuildInfo) mBuilds.elementAt(i);
				if (buildInfo.checkConditions(settings))
					return buildInfo;
			}

			return null;
		}			

	}	
	
	/**********************************

	END CLASSES

	**********************************/	

	public String getString(String i) {
		// Resource names cannot contain hyphens, so "app-x" is looked up as "app_x". Returns null
		// when no string resource by that name exists in packageName.
		String androidName = i.replace('-', '_');

		Resources res = getResources();
		int resId = res.getIdentifier(androidName, "string", packageName);

		// if not found
		if (resId == 0) {
			return null;
		}

		return res.getString(resId);
	}	

	/**
	 * Replaces every occurrence of a with b, searching again from the start after each
	 * replacement. For example, ("ab", "x", "aabb") finds "ab" at index 1 and gives "axb", which
	 * has no further match.
	 */
	static String convertString(String a, String b, String s) {
		while (true) {
			int i = s.indexOf(a);
			if (i < 0)
				break;
			s = s.substring(0, i) + b + s.substring(i + a.length());
		}
		return s;
	}

	
	
	/**
	 * s must be a fully qualified class name inside packageName. If no such activity exists,
	 * startActivity throws ActivityNotFoundException to the caller.
	 */
	void launchApk(String s) throws ActivityNotFoundException {
		Intent i = new Intent();
		i.setComponent(new ComponentName(packageName, s));
		startActivity(i);			
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		packageName = getClass().getPackage().getName();
		prefix = packageName + ".";		
		
		setContentView(R.layout.apkinstaller);
		
		System.getProperties().list(System.out);
		System.out.println("ON START mStartingPackage" + mStartingPackage);
		
		// Order matters: prefix is assigned above because the BuildSettingsMgr constructor reads
		// the orientation resource through it.
		BuildSettingsMgr its = new BuildSettingsMgr();
		BuildElector electron = new BuildElector();
		electron.loadXml("android_packages.xml");
		
		String name = "";
		
		BuildInfo buildInfo =  electron.getBuildInfo(its);
		// With no matching build, name stays empty, the launch below fails, and the failure is
		// only logged.
		if(buildInfo!=null)
			name = buildInfo.getFullName();			
		
		System.out.println("Build name=" + name);

		try
		{
			launchApk(name);
		}
		catch(Exception e)	
		{
			e.printStackTrace();
			System.out.println("unable to find build= "+name);
		}
		// Runs on both success and failure, so this activity never stays on screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Consumes every key press, including Back, while the activity is briefly shown.
	return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("ON STOP");
	}

}
