/*
 * Runs a download screen that fetches a comma-separated list of data files from a server into a
 * folder on external storage, then returns control with an activity result. onCreate reads the
 * file list, server location, sizes and all UI strings from the launching intent. If the index
 * file shows files still missing, it posts MSG_START so that changeState drives a chain of
 * dialogs: storage check, welcome prompt with or without WiFi, an optional wait for WiFi, then the
 * download. A background thread downloads the files in order and records the last finished index
 * and byte count in a 12-byte index file, so later runs resume from there. It reports progress,
 * errors and completion through mHandler on the UI thread, and the activity finishes with action
 * "Downloaded" or "Exit".
 */
package c2ma.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import c2ma.android.jojofashion2.installer.Ads.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Downloader extends Activity {

	/**
	 * Default prompt texts. onCreate replaces each one with the intent extra of the same name, and
	 * getStringExtra yields null for an absent extra. The {SIZE} token is swapped for mDataSizeMB
	 * by convertString.
	 */
	String STR_WELCOME = "You are about to download {SIZE} MB of additional game data. Are you sure?";
	String STR_YES = "Yes";
	String STR_NO = "No";
	String STR_ERROR_READ_ONLY = "There is no memory card available or card is in read only mode.";
	String STR_RETRY = "Retry";
	String STR_EXIT = "Exit";
	String STR_NO_CARD = "There is no memory card available. Please insert card";	
	String STR_NO_INTERNET_CONNECTION = "Error. Can't download some files. Please insert memory card and check your internet connection.";
	String STR_EXIT_APP = "This will exit the application. Are you sure?";	
	String STR_DOWNLOAD_MESSAGE = "Please don't remove memory card!";
	String STR_DOWNLOAD_TITLE = "Downloading files.";
	
	/**
	 * These start empty and get text only from the intent. They feed the no-WiFi welcome,
	 * WiFi-waiting and WiFi-problem dialogs and their buttons.
	 */
	String STR_WELCOME_NO_WIFI = "";
	String STR_ENABLING_WIFI = "";
	String STR_WIFI_SETTINGS = "";

	String STR_3G = "";
	String STR_WIFI = "";
	String STR_BACK = "";

	
	/**
	 * Comma-separated file names, downloaded in list order; the index file records a position in
	 * this list.
	 */
	String mFiles;
	/**
	 * Relative folder used both under the server URL and under the external storage root, so the
	 * remote and local layouts match.
	 */
	String mServerPath;
	String mServerUrl;
	/**
	 * Text put in place of {SIZE}; isAllDownloaded sets it to "some" when the intent gave none.
	 */
	private String mDataSizeMB;
	
	boolean mShowAds;
	
	/**
	 * Guards onCreate so its setup runs once until onDestroy clears it.
	 */
	private boolean played;
	private boolean started;
	/**
	 * Appended to the local folder path to locate the resume index; onCreate overwrites it from
	 * the "indexFile" extra.
	 */
	private String mIndexFileName = "/index.dat";
	/**
	 * Polled by the download thread between reads and between files. True makes the thread abandon
	 * the current file and post MSG_STOP.
	 */
	private boolean mShouldStop = false;
	
	/**
	 * Message codes travel in Message.arg1, not Message.what; MSG_SET_PROGRESS also carries the
	 * byte count in arg2.
	 */
	public static final int MSG_SET_PROGRESS = 1;
	public static final int MSG_STOP = 2;
	public static final int MSG_COMPLETED = 3;
	public static final int MSG_DOWNLOAD_ERROR = 4;
	public static final int MSG_WIFI_ENABLED = 5;
	public static final int MSG_WIFI_TIMEOUT = 6;
	public static final int MSG_EXIT = 7;
	public static final int MSG_START = 8;
	
	private ProgressDialog mProgress;
	private AlertDialog mSDCardDialog;
	private AlertDialog mDownloadErrorDialog;
	private AlertDialog mSDCardReadDialog;
	private AlertDialog mExitDialog;
	private AlertDialog mTurnWifiOnDialog;
	private AlertDialog mWelcomeDialog;
	private AlertDialog mWelcomeNoWifiDialog;
	private AlertDialog mWifiEnableProblemDialog;
	
	/**
	 * States of the dialog flow driven by changeState. Each state that shows a dialog owns one of
	 * the dialog fields above, which is dismissed and nulled when that state is left.
	 */
	public static final int STATE_START = 0;
	public static final int STATE_WELCOME_SCREEN = 1;
	public static final int STATE_EXIT_SCREEN = 2;
	public static final int STATE_DOWNLOADING = 3;
	public static final int STATE_SDCARD_WRITE_ERROR = 4;
	public static final int STATE_SDCARD_READ_ERROR = 5;
	public static final int STATE_DOWNLOAD_ERROR = 6;
	public static final int STATE_WELCOME_NO_WIFI = 7;
	public static final int STATE_WELCOME_IS_WIFI = 8;
	public static final int STATE_TURN_WIFI_ON = 9;
	public static final int STATE_WIFI_ENABLE_PROBLEM = 10;
	
	/**
	 * Milliseconds the WiFi thread polls for a connection after the user returns from settings; at
	 * 100 ms per poll this is about 300 checks.
	 */
	private long ENABLE_WIFI_TIMEOUT = 30000;
	/**
	 * -1 matches no state, so the first changeState call has no dialog to dismiss. mLastState is
	 * where the exit dialog's No button returns.
	 */
	private int mState = -1;
	private int mLastState = mState;
	
	
	
	/**
	 * Current WiFi-polling thread; a new one replaces it each time STATE_TURN_WIFI_ON is entered.
	 */
	Thread mWifiThread;
	private File mSdFile = null;
	private File dataFile;
	Activity mActivity;
	/**
	 * imei_from_card is read from bytes 4-7 of the index file. imei_from_handset is a checksum of
	 * the device id, computed in onCreate and written there by setLastFile.
	 */
	private int imei_from_card = 0;
	private int imei_from_handset = 0;
	
	/**
	 * Total bytes of fully downloaded files. It is loaded from the index file, advanced by
	 * DownloadFromUrl only after a file completes, and saved back after each file. It is volatile
	 * because the download thread writes it.
	 */
	private volatile int gGlobalDataCounter = 0;
	/**
	 * Expected total bytes from the "fullDataSize" extra, used as the progress bar maximum.
	 */
	private int mFullDataSize = 0;
	private String name;
	WifiManager.WifiLock mWifilock = null;
	/**
	 * Set to make the WiFi polling thread return without posting a message. mIsWaitingForWifi
	 * tells onStart that a thread is parked on mWifiObject.
	 */
	volatile boolean mShouldWifiThreadStop = false;
	volatile boolean mIsWaitingForWifi = false;
	
	/**
	 * mWifiObject is the monitor the WiFi thread waits on until onStart notifies it.
	 * mDownloadObject is held by the download thread for its whole run, so startDownload blocks
	 * until any earlier download thread has returned.
	 */
	Object mWifiObject = new Object();
	Object mDownloadObject = new Object();
	
	
	/**
	 * Runs on the UI thread and turns messages from the download and WiFi threads into dialog and
	 * state changes, so those threads never touch views.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message m) 
		{
			int arg1I = 0;
			System.out.println("handleMessage: " + m.arg1);
			
			switch (m.arg1) 
			{
				case MSG_SET_PROGRESS:
					arg1I = m.arg2 + 0;
					if (mProgress != null)
					{
						// The byte count can pass the declared total; raising the maximum keeps
						// the bar at full rather than past it. Example: a total of 1000 and a
						// count of 1200 set the max to 1200.
						if (arg1I > mFullDataSize) {
							mProgress.setMax( arg1I);
						}
						mProgress.setProgress(arg1I);
					}
					break;
				case MSG_STOP:
					if (mProgress != null) {
						mProgress.dismiss();
						mProgress = null;
					}
					break;
					
				case MSG_COMPLETED:
					 if (mProgress != null) {
						mProgress.dismiss();
						mProgress = null;
					}
					
					System.out.println("MSG_COMPLETED");
					
					// Finishes the activity with the "Downloaded" result.
					nextIntent();
					
					break;
				case MSG_DOWNLOAD_ERROR:
					if (mProgress != null) {
						mProgress.dismiss();
						mProgress = null;
					}
					changeState(STATE_DOWNLOAD_ERROR);
					break;
					
				case MSG_WIFI_ENABLED:
					requestAd();
					changeState(STATE_DOWNLOADING);
					break;
					
				case MSG_WIFI_TIMEOUT:
					changeState(STATE_WIFI_ENABLE_PROBLEM);
					break;
					
				case MSG_EXIT:
					changeState(STATE_EXIT_SCREEN);
					break;
					
				case MSG_START:
					changeState(STATE_START);
					break;
			}
		}
	};
	
	
	/**
	 * Replaces every occurrence of oldStr in source with newStr, rebuilding the string around the
	 * first match until none remains. Example: "{SIZE}" to "25" turns "get {SIZE} MB" into "get 25
	 * MB".
	 */
	static String convertString(String oldStr, String newStr, String source) {
		String r = null;
		
		for (int i = 0; (i = source.indexOf(oldStr)) >= 0;) {
			r = source.substring(0, i);
			r += newStr;
			r += source.substring(i + oldStr.length());
			source = r;
		}
		
		return source;
	}
	
	/**
	 * Decides whether the whole file list is already on storage by comparing the last finished
	 * index from the index file with the last list position. Example: the four files "a,b,c,d" are
	 * complete when the stored index is 3. Returns false when storage is not readable.
	 */
	private boolean isAllDownloaded() {
		boolean isAllDownloaded = true;
		
		// The do/while(false) blocks serve as breakable scopes, so break jumps straight to the
		// return.
		do 
		{
			do {
				
				if (mSdFile == null)
				{
					// checkSdCard also sets mSdFile, which the path below needs.
					if (!checkSdCard(false))
					{
						isAllDownloaded = false;
						break;
					}
				}
				
				
				if (mDataSizeMB == null)
				{
					mDataSizeMB = "some";
				}
				
				System.out.println("Files size= " + mFullDataSize);
				
				if (mFiles == null) {
					// With no file list there is nothing to fetch, so the activity finishes at
					// once and true is still returned.
					nextIntent();
				} else {
					// Checking if all files downloaded
					String strArr[] = mFiles.split(",");
					// getLastFile also reloads gGlobalDataCounter from the index, so a later
					// download continues the byte count.
					int lastFile = getLastFile(mSdFile.getAbsolutePath() + "/" + mServerPath);
					if (lastFile != strArr.length - 1)
					{
						isAllDownloaded = false;
						break;
					}
				}
				
			}while (false);
			
			
		}while(false);
		
		return isAllDownloaded;
	}
	
	/**
	 * Downloads one URL into fileName, overwriting any existing file, and returns true only when
	 * the stream reaches its end. Bytes are counted from gGlobalDataCounter and posted as progress
	 * after each chunk. The shared counter is updated only on success, so a failed or stopped file
	 * adds nothing to the total and a retry counts from the same base.
	 */
	public boolean DownloadFromUrl(String fileUrl, String fileName) {
		do 
		{
			try {
	            URL url = new URL(fileUrl);
	            File file = new File(fileName);
	            // mkdirs makes the parent folders and also an empty folder at the file's own path;
	            // the delete below removes that folder so createNewFile can make a plain file.
	            file.mkdirs();

	            if (file.exists()) {
	            	if (!file.delete()) {
	            		System.out.println("can't delete");
	            	}
	            }

		        if(!file.createNewFile())
		        {
		        	System.out.println("can't create new file");
		        }

	    		URLConnection ucon = url.openConnection();

	    		InputStream is = ucon.getInputStream();
	    		
	    		// Reads in chunks of up to 128 KiB, matching the buffer size below.
	    		BufferedInputStream bis = new BufferedInputStream(is, 128 * 1024);
	    		long timeSlicer = System.currentTimeMillis();
	    		
	    		FileOutputStream fos = new FileOutputStream(file);
	    		
	    		int counterCopy = gGlobalDataCounter;
	    		
	    		byte[] buffer = new byte[128 * 1024];

	    		
	    		
	    		while (true)
	    		{
		    		int current = bis.read(buffer, 0, buffer.length);
		    		if (current == -1)
		    		{
		    			break;
		    		}
		    		// Checked after each read, so onDestroy or a new startDownload can end the
		    		// transfer within one chunk.
		    		if (mShouldStop)
		    		{
		    			return false;
		    		}
		    		
		    		if (current == 0)
		    			continue;

	    			counterCopy += current;
		    		fos.write(buffer, 0, current);

	    	         Message m = mHandler.obtainMessage();
	    	         m.arg1 = MSG_SET_PROGRESS;
	    	         m.arg2 = counterCopy;
	    	         mHandler.sendMessage(m);

	    	         System.out.println("set progress= " + counterCopy + "fileName=" + fileName);
	    	         
	    	         // Every 5 seconds of transfer, the thread pauses for 50 ms.
	    	         if (System.currentTimeMillis() > timeSlicer + 5000)
	    	         {
	    	        	 try {
							Thread.sleep(50);
						} catch (Exception e) {}
	    	        	 timeSlicer = System.currentTimeMillis();
	    	         }
	    		}
	    		
			    fos.close();
	    		gGlobalDataCounter = counterCopy;
	            return true;
	        } catch (IOException e) 
	        {
	            Log.d("ImageManager", "Error: " + e);
	        }
    	}while(false);
		return false;
	}

	/**
	 * Moves the dialog flow to newState. The first switch dismisses and clears whatever the
	 * current state shows, then mLastState and mState are updated, then the second switch shows
	 * the new dialog or starts work. Several states call changeState again at once, so one call
	 * can pass through a chain such as STATE_START, STATE_WELCOME_SCREEN, STATE_WELCOME_IS_WIFI.
	 * mLastState ends as the last state left in that chain.
	 */
	void changeState(int newState) {
		do
		{
			System.out.println("old state= " + mState);
			switch (mState) 
			{
			case STATE_WELCOME_NO_WIFI:
				if (mWelcomeNoWifiDialog != null) {
					mWelcomeNoWifiDialog.dismiss();
				}
				mWelcomeNoWifiDialog = null;
				break;
			case STATE_EXIT_SCREEN:
				if (mExitDialog != null) {
					mExitDialog.dismiss();
				}
				mExitDialog = null;
				break;
			case STATE_TURN_WIFI_ON:
				
				if (mTurnWifiOnDialog != null) {
					mTurnWifiOnDialog.dismiss();
				}
				mTurnWifiOnDialog = null;
				// Leaving the WiFi-wait state makes its polling thread return without posting.
				mShouldWifiThreadStop = true;
				mIsWaitingForWifi = false;
				break;
			case STATE_WIFI_ENABLE_PROBLEM:
				if (mWifiEnableProblemDialog != null) {
					mWifiEnableProblemDialog.dismiss();
				}
				mWifiEnableProblemDialog = null;
				break;
			case STATE_SDCARD_WRITE_ERROR:
				if (mSDCardDialog != null) {
					mSDCardDialog.dismiss();
				}
				mSDCardDialog = null;
				break;
			case STATE_SDCARD_READ_ERROR:
				if (mSDCardReadDialog != null) {
					mSDCardReadDialog.dismiss();
				}
				mSDCardReadDialog = null;
				break;
			case STATE_DOWNLOAD_ERROR:
				if (mDownloadErrorDialog != null) {
					mDownloadErrorDialog.dismiss();
				}
				mDownloadErrorDialog = null;
				break;
			case STATE_DOWNLOADING:
				if (mProgress != null) {
					mProgress.dismiss();
				}
				mProgress = null;
				break;
				
			case STATE_WELCOME_IS_WIFI:
				if (mWelcomeDialog != null) {
					mWelcomeDialog.dismiss();
				}
				mWelcomeDialog = null;
				break;
			}
			
			mLastState = mState;
			mState = newState;
			
			switch (newState)
			{
			case STATE_START:
				// Only read access is needed here; write access is checked when STATE_DOWNLOADING
				// is entered.
				if (!checkSdCard(false))
				{
					changeState(STATE_SDCARD_READ_ERROR);
				}
				else
				{
					if (isAllDownloaded())
					{
						nextIntent();
					}
					else
					{
						requestAd();
						changeState(STATE_WELCOME_SCREEN);
					}
				}
				break;
			// A passing state that picks the welcome dialog variant from the current WiFi
			// connection.
			case STATE_WELCOME_SCREEN:
				
				if (isWifiAvailable())
				{
					changeState(STATE_WELCOME_IS_WIFI);
				}
				else
				{
					changeState(STATE_WELCOME_NO_WIFI);
				}
				break;
			case STATE_WELCOME_NO_WIFI:
				displayWelcomeNoWifiDialog();
				break;
			case STATE_WELCOME_IS_WIFI:
				displayWelcomeDialog();
				break;
			case STATE_EXIT_SCREEN:
				displayExitDialog();
				break;
			case STATE_TURN_WIFI_ON:
				// Ends the loop of any previous polling thread before the settings screen opens.
				mShouldWifiThreadStop = true;
				displayTurnWifiOnDialog();
				mIsWaitingForWifi = true;
				// Opens the system WiFi settings. This activity stops, and onStart on return wakes
				// the thread created below.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				// Interrupting the old thread ends its wait; the loop spins until it has exited,
				// so only one polling thread exists.
				if (mWifiThread != null) {
					mWifiThread.interrupt();
					while (mWifiThread.isAlive()) {
						try {
							Thread.sleep(10);
							System.out.println("mWifiThread is alive!!!!!!!!!!!!");
						} catch (Exception e) {}
					}
				}
				
				mWifiThread = new Thread(new Runnable() {
					long mStartTime;
					@Override
					public void run() {
						do 
						{
							// Wait until the user returns from the WiFi settings screen
							synchronized (mWifiObject)
							{
								try {
									System.out.println("waiting...............");
									// Parks until onStart calls notify after the user returns from
									// settings; an interrupt ends the thread with no message.
									mWifiObject.wait();
								} catch (InterruptedException e) {
									return;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							mStartTime = System.currentTimeMillis();
							// Cleared here so that a stop requested before the user returned does
							// not end this poll.
							mShouldWifiThreadStop = false;
							
							// Polls every 100 ms until WiFi connects, the state is left (stop
							// flag), or ENABLE_WIFI_TIMEOUT passes.
							while (!isWifiAvailable())
							{
								try {
									Thread.sleep(100);
								} catch (Exception e) {}
								System.out.println("waiting " + mShouldWifiThreadStop + " time= " + (System.currentTimeMillis() - mStartTime));
								if (mShouldWifiThreadStop)
								{
									return;
								}
								if (ENABLE_WIFI_TIMEOUT + mStartTime < System.currentTimeMillis())
								{
									break;
								}
								
							}
							
							// Checked again because the loop may have ended on the timeout. The
							// result is posted to the UI thread as MSG_WIFI_ENABLED or
							// MSG_WIFI_TIMEOUT.
							if (isWifiAvailable()) {
								System.out.println("wifi on!!");
								Message m = mHandler.obtainMessage();
								m.arg1 = MSG_WIFI_ENABLED;
								mHandler.sendMessage(m);
								
							} else {
								Message m = mHandler.obtainMessage();
								m.arg1 = MSG_WIFI_TIMEOUT;
								mHandler.sendMessage(m);
							}

						} while (false);
					}
				});
				mWifiThread.setName("WIFI_ON");
				mWifiThread.start();
				
				System.out.println("app installer on create end");
				break;
			case STATE_SDCARD_WRITE_ERROR:
				displaySDCardWriteDialog();
				break;
			case STATE_SDCARD_READ_ERROR:
				displaySDCardReadDialog();
				break;
			case STATE_DOWNLOAD_ERROR:
				displayDownloadErrorDialog();
				break;
			case STATE_WIFI_ENABLE_PROBLEM:
				// Stops any polling thread so it cannot post after this dialog is shown.
				mShouldWifiThreadStop = true;
				displayWifiEnableProblemDialog();
				break;
			case STATE_DOWNLOADING:
				// Writing needs a mounted, writable card. A read-only card leads to the
				// write-error dialog, whose Retry comes back here.
				if (checkSdCard(true)) {
					startDownload();
				} else {
					changeState(STATE_SDCARD_WRITE_ERROR);
				}
				break;
			}
			
		}while(false);
	}
	
	/**
	 * Refreshes mSdFile with the external storage root and reports whether it is usable. With
	 * shouldCheckForWrite, only a mounted read/write state counts; otherwise a read-only mount
	 * also passes. Any other state yields false.
	 */
	protected boolean checkSdCard(boolean shouldCheckForWrite) {
		boolean isAvailable = false;
		do 
		{
			mSdFile = Environment.getExternalStorageDirectory();
			if (mSdFile == null)
			{
				break;
			}

			String status = Environment.getExternalStorageState();
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;
			if (Environment.MEDIA_MOUNTED.equals(status)) {
			    // We can read and write the media
			    mExternalStorageAvailable = mExternalStorageWriteable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
			    // We can only read the media
			    mExternalStorageAvailable = true;
			    mExternalStorageWriteable = false;
			} else {
			    // Something else is wrong. It may be one of many other states, but all we need
			    //  to know is we can neither read nor write
			    mExternalStorageAvailable = mExternalStorageWriteable = false;
			}
			
			if (shouldCheckForWrite)
			{
				if (mExternalStorageAvailable && mExternalStorageWriteable)
				{
					isAvailable = true;
				}
			}
			else
			{
				isAvailable = mExternalStorageAvailable;
			}

		}while (false);
		
		return isAvailable;
	}
	
	/**
	 * Shows the download-failure dialog. Retry re-enters STATE_DOWNLOADING, which resumes after
	 * the last recorded file, and Exit finishes with the "Exit" result.
	 */
	protected void displayDownloadErrorDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					changeState(Downloader.STATE_DOWNLOADING);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					exit("download error");
					break;
				}
			}
		};
		
		// Returning true consumes every key, so Back cannot close the dialog and leave the flow
		// without a state.
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		};

		mDownloadErrorDialog = new AlertDialog.Builder(this)
			.setMessage(STR_NO_INTERNET_CONNECTION)
			.setPositiveButton(STR_RETRY, listener)
			.setNegativeButton(STR_EXIT, listener)
			.setOnKeyListener(onKeyListener)
			.show(); 
	
		updateDialog(mDownloadErrorDialog);

	}
	
	/**
	 * Confirms leaving: Yes finishes with "Exit", and No returns to mLastState, which shows again
	 * the dialog that state owns.
	 */
	protected void displayExitDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					exit("exit");
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					changeState(mLastState);
					break;
				}
			}
		};
		
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		};

		mExitDialog = new AlertDialog.Builder(this)
			.setMessage(STR_EXIT_APP)
			.setPositiveButton(STR_YES, listener)
			.setNegativeButton(STR_NO, listener)
			.setOnKeyListener(onKeyListener)
			.show(); 
		
		updateDialog(mExitDialog);
		
	}
	
	/**
	 * Shown when storage cannot be read; Retry restarts the flow from STATE_START.
	 */
	protected void displaySDCardReadDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					changeState(Downloader.STATE_START);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					exit("sd reading error");
					break;
				}
			}
		};

		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		};
		
		mSDCardReadDialog = new AlertDialog.Builder(this)
			.setMessage(STR_NO_CARD)
			.setPositiveButton(STR_RETRY, listener)
			.setNegativeButton(STR_EXIT, listener)
			.setOnKeyListener(onKeyListener)
			.show(); 	
		
		updateDialog(mSDCardReadDialog);
	}
	
	/**
	 * Shown when storage is not writable at download time; Retry checks again by re-entering
	 * STATE_DOWNLOADING.
	 */
	protected void displaySDCardWriteDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					changeState(Downloader.STATE_DOWNLOADING);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					exit("Sd card error");
					break;
				}
			}
		};
		
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		};

		mSDCardDialog = new AlertDialog.Builder(this)
			.setMessage(STR_ERROR_READ_ONLY)
			.setPositiveButton(STR_RETRY, listener)
			.setNegativeButton(STR_EXIT, listener)
			.setOnKeyListener(onKeyListener)
			.show();
		updateDialog(mSDCardDialog);
	}
	
	/**
	 * Shows a non-cancelable spinner while the user is in WiFi settings and the polling thread
	 * waits. Back moves to STATE_WIFI_ENABLE_PROBLEM, which dismisses this dialog and stops the
	 * thread.
	 */
	protected void displayTurnWifiOnDialog() {
		String enable_wifi_message = convertString("{SIZE}", ""+mDataSizeMB, STR_ENABLING_WIFI);

		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					changeState(STATE_WIFI_ENABLE_PROBLEM);
					System.out.println("mShouldWifiThreadStop= " + mShouldWifiThreadStop);
				}
				return true;
			}
		};

		mTurnWifiOnDialog = new ProgressDialog(this);
		mTurnWifiOnDialog.setMessage(enable_wifi_message);
		mTurnWifiOnDialog.setCancelable(false);
		mTurnWifiOnDialog.setOnKeyListener(onKeyListener);
		mTurnWifiOnDialog.show();
			
			
		updateDialog(mTurnWifiOnDialog);
	}
	
	/**
	 * Welcome prompt used when WiFi is connected: Yes starts the download, and No asks to confirm
	 * exit. The message shows the data size through {SIZE}.
	 */
	protected void displayWelcomeDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				System.out.println("which= " + whichButton);
				switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					changeState(Downloader.STATE_DOWNLOADING);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					changeState(Downloader.STATE_EXIT_SCREEN);
					break;
				default :
					System.out.println("which= " + whichButton);
					break;
				}
			}
		};
		
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		};

		mWelcomeDialog = new AlertDialog.Builder(this)
		.setMessage(convertString("{SIZE}", "" + mDataSizeMB, STR_WELCOME))
			.setPositiveButton(STR_YES, listener)
			.setNegativeButton(STR_NO, listener)
			.setOnKeyListener(onKeyListener)
			.show();
		updateDialog(mWelcomeDialog);
	}
	
	

	/**
	 * Welcome prompt used without WiFi. The positive button (STR_3G) downloads over the current
	 * connection, the negative button (STR_WIFI) goes to STATE_TURN_WIFI_ON, and Back asks to
	 * confirm exit.
	 */
	protected void displayWelcomeNoWifiDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				System.out.println("which= " + whichButton);
				switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					changeState(Downloader.STATE_DOWNLOADING);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					changeState(Downloader.STATE_TURN_WIFI_ON);
					break;
				default :
					System.out.println("which= " + whichButton);
					break;
				}
			}
		};

		
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					changeState(STATE_EXIT_SCREEN);
				}
				return true;
			}
		};
		mWelcomeNoWifiDialog = new AlertDialog.Builder(this)
		.setMessage(convertString("{SIZE}", "" + mDataSizeMB, STR_WELCOME_NO_WIFI))
			.setPositiveButton(STR_3G, listener)
			.setNegativeButton(STR_WIFI, listener)
			.setOnKeyListener(onKeyListener)
			.show();
		
		updateDialog(mWelcomeNoWifiDialog);
	}
	
	/**
	 * Shown when WiFi did not connect in time or the user backed out. Retry opens settings again,
	 * and Back returns to STATE_WELCOME_SCREEN, which checks WiFi again.
	 */
	protected void displayWifiEnableProblemDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				System.out.println("which= " + whichButton);
				switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					changeState(Downloader.STATE_TURN_WIFI_ON);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					changeState(Downloader.STATE_WELCOME_SCREEN);
					break;
				default :
					System.out.println("which= " + whichButton);
					break;
				}
			}
		};

		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		};
		mWifiEnableProblemDialog = new AlertDialog.Builder(this)
		.setMessage(convertString("{SIZE}", "" + mDataSizeMB, STR_WIFI_SETTINGS))
			.setPositiveButton(STR_RETRY, listener)
			.setNegativeButton(STR_BACK, listener)
			.setOnKeyListener(onKeyListener)
			.show();
		updateDialog(mWifiEnableProblemDialog);
	}


	/**
	 * Asks WifiManager to switch WiFi on or off and returns its answer, or false if the call
	 * throws.
	 */
	boolean enableWifi(boolean isEnable) {
		boolean result = false;
		do
		{
			try
			{
				WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
				result = wifiManager.setWifiEnabled(isEnable);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}while(false);
		
		return result;
	}


	/**
	 * Finishes with RESULT_OK and action "Exit". nextIntent also uses RESULT_OK, so the caller
	 * tells the two outcomes apart by the action.
	 */
	void exit (String str)
	{
		System.out.println(str);
		
		Intent i = new Intent();
		i.setAction("Exit");
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * Reads the index file under pathName: bytes 0-3 hold the last finished file index, bytes 4-7
	 * imei_from_card and bytes 8-11 the byte counter, each little-endian. Example: bytes 03 00 00
	 * 00 give index 3. The counter is reset to 0 first and clamped at 0. The method returns -1
	 * when the file is absent or unreadable, so callers start at file 0.
	 */
	public int getLastFile(String pathName) {
		int lastFile = -1;
		do 
		{
			File index = new File(pathName + mIndexFileName);
			gGlobalDataCounter = 0;
			if (!index.exists())
			{
				System.out.println("no index file");
				break;
			}

			try {
				FileInputStream in = new FileInputStream(index);
				int pos = in.read();
				pos += (in.read()) << 8;
				pos += (in.read()) << 16;
				pos += (in.read()) << 24;

				imei_from_card = in.read();
				imei_from_card += (in.read()) << 8;
				imei_from_card += (in.read()) << 16;
				imei_from_card += (in.read()) << 24;

				gGlobalDataCounter = readInt(in, 0);
				if (gGlobalDataCounter < 0)
				{
					gGlobalDataCounter = 0;
				}
				
				in.close();
				
				System.out.println("found index file, resume downloading from pos: " + pos + "counter: " + gGlobalDataCounter);
				lastFile = pos;

			} catch (Exception e) {
				e.printStackTrace();
			}

		} while (false);

		if (lastFile < 0) 
		{
			lastFile = -1;
		}
		
		return lastFile;
		
	}
	
	/**
	 * True only when WiFi is enabled and the WiFi network reports connected; any exception from
	 * the system services yields false.
	 */
	boolean isWifiAvailable() {
		boolean isOn = false;

		do 
		{
			
			try
			{

				String msg = "checking wifi state ";
				System.out.println(msg);
				WifiManager w = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
				if (w.isWifiEnabled())
				{
					ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (ni.isConnected()) {
						isOn = true;
					}
				}

			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		} while (false);
			
		return isOn;
		
		
	}

	/**
	 * Finishes with RESULT_OK and action "Downloaded", telling the caller the data is in place.
	 */
	protected void nextIntent() {
		System.out.println("result Downloaded");

		Intent i = new Intent();
		i.setAction("Downloaded");
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Runs setup once per instance: reads configuration and texts from the intent and goes full
	 * screen. It then either finishes at once when nothing is missing, or shows the layout and
	 * posts MSG_START.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		do
		{
			super.onCreate(savedInstanceState);

			if (played)
			{
				break;
			}

			mActivity = this;
			Intent i = getIntent();
			System.out.println("intent =" + i);
			if (i != null) 
			{
				mFiles = i.getStringExtra("files");
				mDataSizeMB = i.getStringExtra("dataSize");
				mFullDataSize = i.getIntExtra("fullDataSize", 0);
				mServerPath =  i.getStringExtra("serverPath");
				mServerUrl = i.getStringExtra("serverUrl");
				mShowAds = i.getBooleanExtra("showAds", false);
				mIndexFileName = i.getStringExtra("indexFile");
				
				STR_WELCOME = i.getStringExtra("STR_WELCOME");
				STR_YES = i.getStringExtra("STR_YES");
				STR_NO = i.getStringExtra("STR_NO");
				STR_ERROR_READ_ONLY = i.getStringExtra("STR_ERROR_READ_ONLY");
				STR_RETRY = i.getStringExtra("STR_RETRY");
				STR_EXIT = i.getStringExtra("STR_EXIT");
				STR_NO_CARD = i.getStringExtra("STR_NO_CARD");
				STR_NO_INTERNET_CONNECTION = i.getStringExtra("STR_NO_INTERNET_CONNECTION");
				STR_EXIT_APP = i.getStringExtra("STR_EXIT_APP");
				STR_DOWNLOAD_MESSAGE = i.getStringExtra("STR_DOWNLOAD_MESSAGE");
				STR_DOWNLOAD_TITLE = i.getStringExtra("STR_DOWNLOAD_TITLE");
				
				STR_WELCOME_NO_WIFI = i.getStringExtra("STR_WELCOME_NO_WIFI");
				STR_ENABLING_WIFI = i.getStringExtra("STR_ENABLING_WIFI");
				STR_WIFI_SETTINGS = i.getStringExtra("STR_WIFI_SETTINGS");

				STR_3G = i.getStringExtra("STR_3G");
				STR_WIFI = i.getStringExtra("STR_WIFI");
				STR_BACK = i.getStringExtra("STR_BACK");
			}


			played = true;
			// requestWindowFeature must come before setContentView, which happens below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			final Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			if (mFiles != null)
			{
				// Checking if all files downloaded
				boolean isAllDownloaded = isAllDownloaded();
				
				if (!isAllDownloaded)
				{
					setContentView(R.layout.downloader);

					String id = "";
					try {
						TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
						id = tm.getDeviceId();
						do 
						{
							imei_from_handset = 0;
							if (id == null)
							{
								break;
							}
							for (int i1 = 0; i1 < id.length(); i1++)
							{
								// Sums each character code weighted by its 1-based position.
								// Example: "12" gives 49*1 + 50*2 = 149.
								imei_from_handset += id.charAt(i1) * (i1 + 1);
							}
							

						} while (false);

					} catch (Exception e) {}

					System.out.println(id + " int= " + imei_from_handset);
					

					Message m = mHandler.obtainMessage();
					m.arg1 = MSG_START;
					// Posted with a 100 ms delay instead of calling changeState directly, so the
					// state machine starts from the message loop after onCreate has returned.
					mHandler.sendMessageDelayed(m, 100);

				}
				else
				{
					nextIntent();
				}
			}
			else
			{
				nextIntent();
			}
		}while (false);
		
	}
	
	protected void onDestroy() {
		super.onDestroy();
  
		played = false;
		// Makes a running download thread stop at its next check.
		mShouldStop = true;
	
		System.out.println("on destroy");
	
	}

	/**
	 * Consumes every key, so Back does not close the activity while the flow is running.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * Acquires the WiFi lock each time the activity becomes visible, paired with the release in
	 * onStop. The started flag skips repeat calls until onStop clears it.
	 */
	protected void onStart() {
		super.onStart();

		if (started) 
		{
			return;
		}

		started = true;

		if (mWifilock == null) {
			WifiManager wm = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
			mWifilock = wm.createWifiLock("wifilock");
		}
		
		mWifilock.acquire();
		
		// Wakes the polling thread parked in STATE_TURN_WIFI_ON, now that the user is back from
		// the settings screen.
		if (mState == STATE_TURN_WIFI_ON && mIsWaitingForWifi)
		{
			synchronized (mWifiObject) 
			{
				try {
					mWifiObject.notify();
					mIsWaitingForWifi = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	protected void onStop() {
		super.onStop();

		started = false;
		
		System.out.println("downloader on stop");
		
		// Release the lock
		if (mWifilock != null)
		{
			mWifilock.release();
		}
	
	}

	public void p(String mes) {
		if (mes == null)
		{
			System.out.println("NULL");
			
		}
		else
		{
			System.out.println(mes);
		}
	}

	/**
	 * Reads four bytes as a little-endian int; if a read throws, the fallback i is returned.
	 */
	public int readInt(FileInputStream in, int i) {
		int j = i;
		try {
			j = in.read() + ((in.read()) << 8) + ((in.read()) << 16) + ((in.read()) << 24);

		} catch (Exception e) {
		};
		return j;
	}
	
	/**
	 * Loads an ad only when ads are enabled and the current layout contains the ad view.
	 */
	void requestAd() {
		if (mShowAds)
		{
			AdView adView = (AdView)findViewById(c2ma.android.jojofashion2.installer.Ads.R.id.adView);
			if (adView != null) {
				adView.loadAd(new AdRequest());
			}
		}
	}

	
	/**
	 * Rewrites the index file with three little-endian ints, 12 bytes in all: the last finished
	 * file index, the imei value and the byte counter. Example: file 258 is written as 02 01 00
	 * 00. Returns true only if every write succeeds.
	 */
	public boolean setLastFile(String pathName, int file, int imei, int globalCounter) {
		boolean result = false;
		do 
		{
			File index = new File(pathName + mIndexFileName);
			// As in DownloadFromUrl, mkdirs leaves an empty folder at the index path, which the
			// delete below clears before createNewFile.
			index.mkdirs();
			
			if (index.exists())
			{
				if (!index.delete())
				{
					System.out.println("can't delete index file");
				}
			}
			try {
				if(!index.createNewFile())
				{
					System.out.println("can't create new index file");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				FileOutputStream out = new FileOutputStream(index);

				out.write((file >> 0) & 0xff);
				out.write((file >> 8) & 0xff);
				out.write((file >> 16) & 0xff);
				out.write((file >> 24) & 0xff);

				out.write((imei >> 0) & 0xff);
				out.write((imei >> 8) & 0xff);
				out.write((imei >> 16) & 0xff);
				out.write((imei >> 24) & 0xff);

				writeInt(out, globalCounter);
				
				out.close();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} while (false);
		
		return result;
	}

	/**
	 * Shows the horizontal progress dialog and starts a thread that downloads the remaining files
	 * in order, starting with the one after the last recorded index.
	 */
	protected void startDownload() {
		do 
		{
			// Set before locking, so an earlier download thread still holding mDownloadObject
			// stops and frees it. It is cleared again before the new thread starts.
			mShouldStop = true;

			synchronized (mDownloadObject) 
			{
				mProgress = new ProgressDialog(this);
				mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgress.setTitle(STR_DOWNLOAD_TITLE);
				mProgress.setMessage(STR_DOWNLOAD_MESSAGE);
				mProgress.setMax(mFullDataSize);
				
				mProgress.setCancelable(false);
				updateDialog(mProgress);

				mProgress.show();
				
			}
			
			final String strArr[] = mFiles.split(",");
			mShouldStop = false;
			
			Thread downloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (mDownloadObject) 
					{
						String serverPath = mServerUrl + "/" + mServerPath;
						// Prepends the scheme unless the combined path already starts with it at
						// index 0.
						if (serverPath.indexOf("http://") != 0)
						{
							serverPath ="http://" + serverPath;
						}
						

						if (mSdFile != null) {

							String status = Environment.getExternalStorageState();
							
							if (Environment.MEDIA_MOUNTED.equals(status)) {
							    // We can read and write the media
							} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
							    // We can only read the media
							}

							
							String path = mSdFile.getAbsolutePath();
							
							System.out.println("sd card= " + path);

							String pathName = path + "/" + mServerPath;
							String fileName = "";

							// Resumes after the recorded index; with no index this is -1 + 1 = 0.
							int lastFile = getLastFile(pathName) + 1;
							if (lastFile < 0)
							{
								lastFile = 0;
							}
							
							// Failure budget for the current file. The post-decrement check passes
							// while the value is 0 or more, so from 5 a file gets six retries and
							// the seventh failure posts MSG_DOWNLOAD_ERROR. A success resets it to
							// 10.
							int errorTimer = 5;

							for (int i = lastFile; i < strArr.length; i++)
							{
								do 
								{
									String fileUrl = serverPath + "/" + strArr[i];

									fileName = pathName + "/" + strArr[i];
									if (!DownloadFromUrl(fileUrl, fileName))
									{
										if (errorTimer-- < 0)
										{
											Message m = mHandler.obtainMessage();
											m.arg1 = MSG_DOWNLOAD_ERROR;
					    			    	    mHandler.sendMessage(m);
					    			    	    return;
										}
										
										// Retry the same file on the next pass
										i = i - 1;
										System.out.println("error fileUrl= " + fileUrl + ", fileName= " + fileName);
										try {
											Thread.sleep(500);
										} catch (Exception e) {}
										// Leaves the do block; the for loop's i++ then lands on
										// the same file again.
										break;
									}
									errorTimer = 10;
									
									// Recording after each file lets a later run or Retry skip
									// files already on storage.
									setLastFile(pathName, i, imei_from_handset, gGlobalDataCounter);

								}while (false);

								try {
									Thread.sleep(5);
								} catch (Exception e) {}
								
								// Checked after every file, so onDestroy or a newer startDownload
								// ends this thread and closes the progress dialog.
								if (mShouldStop)
								{
						            Message m = mHandler.obtainMessage();
	    		    	            m.arg1 = MSG_STOP;
	    		    	            mHandler.sendMessage(m);
	    		    	    		
	    		    	    	    return;
								}
							}

							System.out.println("all downloaded");

				            Message m = mHandler.obtainMessage();
    	    		    	    m.arg1 = MSG_COMPLETED;
    	    		    	    mHandler.sendMessage(m);
    	    		    	    
    	    		    	    return;
						}

					}
					
				}
			});
			downloadThread.setName("Download");
			downloadThread.start();

			System.out.println("app installer on create end");

			
		} while (false);
		
	}

	/**
	 * When ads are shown, makes the dialog non-touch-modal, undimmed and bottom-aligned, so the ad
	 * view behind it stays visible and can receive touches outside the dialog.
	 */
	protected void updateDialog(Dialog dialog) {
		try
		{
			System.out.println("showAds:=" + mShowAds);
			
			if (mShowAds)
			{
				Window w = dialog.getWindow();
				if (w != null) {
					w.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					w.setGravity(Gravity.BOTTOM);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes j as four little-endian bytes and returns false if a write throws.
	 */
	public boolean writeInt(FileOutputStream out, int j) {

		boolean result = false;
		try {

			out.write((j >> 0) & 0xff);
			out.write((j >> 8) & 0xff);
			out.write((j >> 16) & 0xff);
			out.write((j >> 24) & 0xff);
			result = true;

		} catch (Exception e) {
		};
		return result;
	}

}
