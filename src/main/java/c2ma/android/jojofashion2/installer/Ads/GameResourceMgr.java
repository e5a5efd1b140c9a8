/*
 * Caches images by numeric id in a static array, loading each one lazily from the resource named
 * by its id and freeing any except the ids in mNeverUnload. An optional table read by loadBBox
 * gives an image's width and height without decoding it, and getWidth and getHeight fall back to
 * loading the image. Resources are opened through Boxal with a leading slash added. saveRecord and
 * openRecord keep one byte record per named RecordStore.
 */
package c2ma.android.jojofashion2.installer.Ads;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameResourceMgr implements Resources
{
	/**
	 * Indexed directly by image id, so ids must be 0 to 538.
	 */
	public static Image[] mImages = new Image[539];
	public static final short[] mNeverUnload = {436, 517, 516, 435};
    /**
     * Entry i holds an image id whose 8 bytes of box data start at gBBoxData[i * 8]; they are read
     * as four shorts, the third being width and the fourth height.
     */
    public static short[] gBBoxIndex;
    public static byte[] gBBoxData;

	public static void destroyImage(short id) {
        if(isUnloadable(id)) {
            mImages[id] = null;

            GameState.gc();
        }
    }

	public static void destroyImages() {
        for(short i = 0; i < mImages.length; i = (short)(i + 1)) {
            if(isUnloadable(i)) {
                mImages[i] = null;
            }
        }

        GameState.gc();
	}

	public static void destroyImages(short[] aArray) {
		for(int i = 0; i < aArray.length; i++)
			if(isUnloadable(aArray[i]))
				mImages[aArray[i]] = null;

		GameState.gc();
	}

	public static int getHeight(short id) {
	    DataInputStream dis = loadImageDataStream(id);
	    if ((dis != null)) {
            try {
                // Skips the first two shorts; a failed read or a missing entry falls back to
                // decoding the image, which also caches it.
                dis.readShort();
                dis.readShort();
                dis.readShort();
                int h = dis.readShort();
                dis.close();
                return h;
            }
            catch (Exception e) {
            }
	    }
        return loadImage(id).getHeight();
    }

	public static InputStream getResource(String aName)
	{
		InputStream mResource = null;

		try {
			// Adds the leading slash so "a" and "/a" name the same resource; an empty or null name
			// throws here and the method returns null.
			if(aName.charAt(0) != '/')
				aName = "/" + aName;

			mResource = Boxal.getInputStream(aName);
		}
		catch(Exception e) {
			Tools.println("no resource" + aName);
		}

		return mResource;
	}

	public static int getWidth(short id) {
        DataInputStream dis = loadImageDataStream(id);
        if ((dis != null)) {
            try {
                dis.readShort();
                dis.readShort();
                int w = dis.readShort();
                dis.close();
                return w;
            }
            catch (Exception e) {
            }
        }
        return loadImage(id).getWidth();
	}

	public static boolean isLoaded(short id) {
        return mImages[id] != null;
	}

	public static boolean isUnloadable(short id)
	{
		boolean b = true;

        for(int i = 0; i < mNeverUnload.length; i++) {
            if(id == mNeverUnload[i]) {
                b = false;
                break;
            }
        }

        return b;
	}

	public static void loadBBox(String bboxes) {
        DataInputStream dis = loadBin(bboxes);
        try {
            // Format is a short count n, then n entries of a short id followed by 8 bytes; if the
            // file is missing, the tables keep their previous contents.
            short n = dis.readShort();
            gBBoxIndex = new short[n];
            gBBoxData = new byte[n * 8];
            int i = 0;
            for ( ; i < n ; i++) {
                gBBoxIndex[i] = dis.readShort();
                dis.read(gBBoxData, i * 8, 8);
            }
        }
        catch (Exception e) {}
	}

	public static DataInputStream loadBin(String aName)
	{
		DataInputStream mFile = null;
	    InputStream mResource = getResource(aName);

	    if(mResource != null) {
            mFile = new DataInputStream(mResource);
        }

		return mFile;
	}
	
	public static Image loadImage(short id)
    {
        if(mImages[id] == null) {
            try {
                Tools.println("Loading image: " + id);
                // For example, id 42 is loaded from "/42"; a failed load leaves the slot null, so
                // the next call tries again.
                mImages[id] = Image.createImage("/" + id);
            }
            catch(Exception e) {
                Tools.println("No image : " + id);
                e.printStackTrace();
            }
        }

        return mImages[id];
    }

	public static DataInputStream loadImageDataStream(short id)
    {
	    if (gBBoxIndex != null) {
            int i = 0;
	        // Linear search where the first matching id wins; a match at index 2 reads bytes 16 to
	        // 23.
	        for ( ; i < gBBoxIndex.length ; i++) {
                if (gBBoxIndex[i] == id)
                    break;
            }
	        if (i < gBBoxIndex.length) {
                return new DataInputStream(new ByteArrayInputStream(gBBoxData, i * 8, 8));
            }
	    }
        return null;
	}

	public static void loadImages(short[] aNumImage)
	{
		Tools.println("load [");
		for(int i = 0; i < aNumImage.length; i++)
			loadImage(aNumImage[i]);
		Tools.println("] load");
	}

	public static void onDestroy() {
        destroyImages();
        // Images in mNeverUnload survive, while the box tables are dropped entirely.
        gBBoxIndex = null;
        gBBoxData = null;
	}
	
	public static DataInputStream openRecord(String aName)
	{
        try {
            RecordStore strms = RecordStore.openRecordStore(aName, true);
            byte[] tmp = null;
            try {
                // Only record 1 is read; a missing record leaves tmp null and the method returns
                // null.
                tmp = strms.getRecord(1);
            }
            catch (Exception ex) {
            }
            strms.closeRecordStore();
            if (tmp != null)
                return new DataInputStream(new ByteArrayInputStream(tmp));
        }
        catch (Exception e) {}
		return null;
	}

	public static void saveRecord(String aName, ByteArrayOutputStream out)
	{
		System.out.println("write record ");
		try {
			byte[] stuff = out.toByteArray();
			RecordStore strms = RecordStore.openRecordStore(aName, true);
			// The first save adds the record, which a new store numbers 1, so later saves
			// overwrite that same record.
			if (strms.getNumRecords() == 0) {
			    strms.addRecord(stuff, 0, stuff.length);
			}
			else {
			    strms.setRecord(1, stuff, 0, stuff.length);
			}
			strms.closeRecordStore();

			out.close();
			Tools.println("record saved");
		}
        catch (Exception e) {
        }
	}
}
