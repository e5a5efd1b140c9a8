/*
 * Keeps a static cache of images indexed by resource id, loaded lazily from the resource path "/"
 * plus the id. The ids in mNeverUnload survive every destroy call. Image sizes come from a
 * bounding-box table filled by loadBBox; when an id has no entry, the full image is decoded
 * instead. Resource files are opened through Boxal with a leading slash, and single-record
 * RecordStores hold saved data.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameResourceMgr implements Resources {

	/**
	 * Protected ids are left cached. When a slot is cleared, GameState.gc is run.
	 */
	public static void destroyImage(short resource) {
		if (isUnloadable(resource) == true) {
			mImages[resource] = null;
			GameState.gc();
		}
	}

	public static void destroyImages() {
		for (short i = 0; i < mImages.length; i++) {
			if (isUnloadable(i) == true) {
				mImages[i] = null;
			}
		}

		GameState.gc();
	}

	public static void destroyImages(short[] resources) {
		for (short i = 0; i < resources.length; i++) {
			if (isUnloadable(resources[i]) == true) {
				mImages[resources[i]] = null;
			}
		}

		GameState.gc();
	}

	/**
	 * Each bbox entry is four shorts in 8 bytes, and height is the fourth. For example, entry 2
	 * reads bytes 16–23 and takes bytes 22–23. Without an entry, or if reading fails, the image is
	 * loaded, which also caches it.
	 */
	public static int getHeight(short res) {
		// read the size from the bbox data if available
		int h = 0;
		DataInputStream dis = loadImageDataStream(res);
		if (dis != null) {
			try {
				dis.readShort();
				dis.readShort();
				dis.readShort();
				h = dis.readShort();
				dis.close();
				return h;
			} catch (Exception ex) {
			}
		}

		Image img = loadImage(res);
		h = img.getHeight();
		return h;
	}

	public static InputStream getResource(String path) {
		try {
			// Adds a leading slash, so "data.bin" becomes "/data.bin". Any failure returns null.
			if (path.charAt(0) != '/') {
				path = "/" + path;
			}

			InputStream is = Boxal.getInputStream(path);

			return is;
		} catch (Exception e) {
			Tools.println("no resource" + path);
			return null;
		}
	}

	public static int getWidth(short id) {
		// read the size from the bbox data if available
		int w = 0;
		DataInputStream dis = loadImageDataStream(id);
		if (dis != null) {
			try {
				dis.readShort();
				dis.readShort();
				// Width is the third short of the entry.
				w = dis.readShort();
				dis.close();
				return w;
			} catch (Exception ex) {
			}
		}

		Image img = loadImage(id);
		w = img.getWidth();
		return w;
	}

	public static boolean isLoaded(short id) {
		return (mImages[id] != null);
	}

	public static boolean isUnloadable(short id) {
		for (int i = 0; i < mNeverUnload.length; i++) {
			if (id == mNeverUnload[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The format is a short count, then per entry a short image id and 8 bytes of box data. Errors
	 * are swallowed, which can leave the arrays partly filled.
	 */
	public static void loadBBox(String path) {
		DataInputStream dis = loadBin(path);

		try {
			int ibox_max = dis.readShort();

			gBBoxIndex = new short[ibox_max];
			gBBoxData = new byte[ibox_max * 8];

			for (short imgid = 0; imgid < ibox_max; imgid++) {
				short id = dis.readShort();
				gBBoxIndex[imgid] = id;
				// Entry data goes at offset index*8; for example, entry 3 fills bytes 24–31.
				dis.read(gBBoxData, imgid * 8, 8);
			}

		} catch (Exception e) {

		}
	}

	public static DataInputStream loadBin(String path) {
		InputStream is = getResource(path);
		if (is != null) {
			return new DataInputStream(is);
		}

		return null;
	}

	public static Image loadImage(short imgid) {
		// A failed load leaves the slot null and returns null, so the next call retries.
		if (mImages[imgid] == null) {
			try {
				Tools.println("Loading image: " + imgid);
				mImages[imgid] = Image.createImage("/" + imgid);

			} catch (Exception e) {
				Tools.println("No image : " + imgid);
				e.printStackTrace();
			}
		}
		return mImages[imgid];
	}

	/**
	 * Linear search of the table. The result is an 8-byte view of the matching entry, or null when
	 * no table is loaded or the id is absent.
	 */
	public static DataInputStream loadImageDataStream(short id) {
		if (gBBoxIndex == null) {
			return null;
		}

		for (int i = 0; i < gBBoxIndex.length; i++) {
			if (gBBoxIndex[i] == id) {
				ByteArrayInputStream bais = new ByteArrayInputStream(
						gBBoxData, i * 8, 8);
				DataInputStream dis = new DataInputStream(bais);
				return dis;
			}
		}
		return null;
	}

	public static void loadImages(short[] imgids) {
		Tools.println("load [");
		for (int i = 0; i < imgids.length; i++) {
			GameResourceMgr.loadImage(imgids[i]);
		}
		Tools.println("] load");
	}

	/**
	 * Protected images stay cached, but the bbox table is dropped until loadBBox runs again.
	 */
	public static void onDestroy() {
		destroyImages();

		gBBoxIndex = null;
		gBBoxData = null;
	}

	public static DataInputStream openRecord(String filename) {
		try {
			// Passing true creates the store if it is missing. Only record 1 is read; if it is
			// absent or an error occurs, null is returned.
			RecordStore rs = RecordStore.openRecordStore(filename, true);

			byte[] data = null;
			try {
				data = rs.getRecord(1);
			} catch (Exception e) {

			}

			rs.closeRecordStore();

			if (data != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				return dis;
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static void saveRecord(String filename, ByteArrayOutputStream baos) {
		System.out.println("write record ");
		try {
			byte[] data = baos.toByteArray();

			RecordStore rs = RecordStore.openRecordStore(filename, true);

			// The first save adds the record, and later saves overwrite record 1, which openRecord
			// reads.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}

			rs.closeRecordStore();
			baos.close();

			Tools.println("record saved");
		} catch (Exception e) {

		}
	}

	public static short[] gBBoxIndex = null;
	public static byte[] gBBoxData = null;

	/**
	 * Ids exempt from every destroy method.
	 */
	public static final short mNeverUnload[] = { 436, 517, 516, 435 };

	/**
	 * Fixed capacity, so image ids must be below 539.
	 */
	public static Image mImages[] = new Image[539];
}
