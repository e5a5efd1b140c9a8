/*
 * Keeps a static cache of images indexed by resource number, loading each from a classpath
 * resource named after its index on first use and letting callers drop them to free memory, except
 * the indices listed in mNeverUnload. Width and height can be answered without decoding an image
 * by reading an 8-byte entry from a table that loadBBox fills; with no entry the image is loaded
 * and cached instead. It also opens raw resource streams and saves or reads one byte record in a
 * named RecordStore.
 */
package c2ma.android.jojofashion2.qvga.Ads;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// loading/unloading of resources
public class GameResourceMgr implements Resources {

    // this cannot be destroyed
    public static final short[] mNeverUnload = { 436, 517, 516, 435 };

    /**
     * Clears one slot only if it is unloadable, then calls GameState.gc so the freed image can be
     * reclaimed.
     */
    public static void destroyImage(short index) {

        if (isUnloadable(index)) {
            mImages[index] = null;
            GameState.gc();
        }
    }

    public static void destroyImages() {
        // Walks every slot, so all cached images except the protected indices are released in one
        // pass.
        for (short i = 0; i < mImages.length; i++) {
            if (isUnloadable(i))
                mImages[i] = null;
        }
        GameState.gc();
    }

    // destroy images in indices
    public static void destroyImages(short[] indices) {
        int img;

        for (img = 0; img < indices.length; img++) {
            if (isUnloadable(indices[img]))
                mImages[indices[img]] = null;
        }
        GameState.gc();
    }

    // return the height of the image (with out loading)
    public static int getHeight(short index) {
        // Each table entry holds four shorts; this method skips three and reads the fourth as the
        // height.
        DataInputStream dis = loadImageDataStream(index);
        int height;

        if (dis != null) {
            try {
                dis.readShort();
                dis.readShort();
                dis.readShort();
                height = dis.readShort();
                dis.close();
                return height;
            } catch (Exception e) {
            }
        }

        // No table entry or a read failure falls back to decoding the image, which also leaves it
        // cached.
        height = loadImage(index).getHeight();

        return height;
    }

    public static InputStream getResource(String fileName) {
        try {
            // Resource names are made absolute; an empty name throws here, is caught, and null is
            // returned.
            if (fileName.charAt(0) != '/')
                fileName = "/" + fileName;
            InputStream in = Boxal.getInputStream(fileName);
            return in;
        } catch (Exception e) {
            Tools.println("no resource" + fileName);
        }
        return null;
    }

    // return the width of the image (with out loading)
    public static int getWidth(short index) {
        DataInputStream dis = loadImageDataStream(index);
        int width;

        if (dis != null) {
            try {
                dis.readShort();
                dis.readShort();
                // The third short of the entry is the width.
                width = dis.readShort();
                dis.close();
                return width;
            } catch (Exception e) {
            }
        }

        width = loadImage(index).getWidth();

        return width;
    }

    public static boolean isLoaded(short index) {
        return mImages[index] != null;
    }

    // check if resource can be unloaded, static members are not...
    public static boolean isUnloadable(short index) {
        // Linear scan over the protected list, so an index matching any entry is never nulled by
        // the destroy methods.
        for (int i = 0; i < mNeverUnload.length; i++) {
            if (index == mNeverUnload[i])
                return false;
        }
        return true;
    }

    public static void loadBBox(String fileName) {
        try {
            DataInputStream dis = loadBin(fileName);
            // The file starts with an entry count, then per entry a short image index and 8 bytes
            // of data; for example a count of 3 gives 24 bytes in gBBoxData. Any exception is
            // swallowed, keeping whatever was filled so far.
            short num = dis.readShort();
            gBBoxIndex = new short[num];
            gBBoxData = new byte[num * 8];
            for (int i = 0; i < num; i++) {
                gBBoxIndex[i] = dis.readShort();
                dis.read(gBBoxData, i * 8, 8);
            }
        } catch (Exception e) {
        }
    }

    public static DataInputStream loadBin(String fileName) {
        InputStream in = getResource(fileName);
        // Returns null when the resource cannot be opened, so callers must check before reading.
        return in == null ? null : new DataInputStream(in);
    }

    public static Image loadImage(short index) {

        try {
            if (mImages[index] == null) {
                Tools.println("Loading image: " + index);
                // The resource name is a slash plus the decimal index, so index 436 loads "/436".
                // If creation fails the slot stays null and null is returned.
                mImages[index] = Image.createImage('/' + String.valueOf(index));
            }
        } catch (Exception e) {
            Tools.println("No image : " + index);
            e.printStackTrace();
        }
        return mImages[index];
    }

    public static DataInputStream loadImageDataStream(short index) {
        if (gBBoxIndex != null)
            for (int i = 0; i < gBBoxIndex.length; i++) {
                if (gBBoxIndex[i] == index) {
                    // Entry i starts at byte i*8; for example the third entry reads bytes 16 to
                    // 23.
                    return new DataInputStream(new ByteArrayInputStream(gBBoxData, i * 8, 8));
                }
            }
        return null;
    }

    // loads the collection of images
    public static void loadImages(short[] indices) {
        int img;

        Tools.println("load [");
        for (img = 0; img < indices.length; img++) {
            loadImage(indices[img]);
        }

        Tools.println("] load");
    }

    public static void onDestroy() {
        destroyImages();
        gBBoxData = null;
        gBBoxIndex = null;
    }

    public static DataInputStream openRecord(String persistID) {
        byte data[] = null;

        // get the byte[] from the record store
        try {
            // Opening with true creates the store if it does not exist yet.
            RecordStore store = RecordStore.openRecordStore(persistID, true);

            try {
                // Only record id 1 is used; a missing record leaves data null and the method
                // returns null.
                data = store.getRecord(1);

            } catch (Exception e) {
            }
            store.closeRecordStore();
            if (data != null) {
                return new DataInputStream(new ByteArrayInputStream(data));
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static void saveRecord(String persistID, ByteArrayOutputStream baos) {
        System.out.println("write record ");
        try {
            // convert the output stream to a byte[]
            byte data[] = baos.toByteArray();

            // save the byte[] to the record store
            RecordStore store = RecordStore.openRecordStore(persistID, true);
            // The first save adds a record, and later saves overwrite record 1. Failures are
            // silently ignored.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            baos.close();
            Tools.println("record saved");
        } catch (Exception e) {
        }
    }

    /**
     * Fixed capacity of 539 slots, so valid indices run from 0 to 538.
     */
    public static Image[] mImages = new Image[539];

    public static byte[] gBBoxData;
    public static short[] gBBoxIndex;
}
