/*
 * Caches images by numeric resource id, loads binary resources and bounding-box tables, and reads
 * or writes one record per named record store. loadImage creates an image on first request and
 * keeps it in mImages until a destroy method clears its slot; ids in mNeverUnload are never
 * cleared. loadBBox fills gBBoxIndex and gBBoxData, which getWidth and getHeight read to get sizes
 * without loading the image, falling back to loadImage when no entry exists.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameResourceMgr implements Resources
{
	/**
	 * Every destroy method skips these ids, so their images stay cached once loaded.
	 */
	public static final short[]	mNeverUnload	= { 436, 517, 516, 435 };

	/**
	 * Eight bytes per entry, with entry i at offset i*8 matching gBBoxIndex[i]; bytes 4-5 are read
	 * as width and bytes 6-7 as height.
	 */
	public static byte[]			gBBoxData;
	public static short[]  			gBBoxIndex;

	/**
	 * Indexed directly by resource id, so ids must lie in 0..540; a null slot means not loaded.
	 */
	public static Image[]	mImages = new Image[541];

	public static void destroyImage( short res )
	{
		if ( isUnloadable( res ) )
		{
			mImages[res] = null;
			GameState.gc();
		}
	}


	public static void destroyImages()
	{
		int key = 0;

		// i and key advance together, so key walks every slot from 0 to 540.
		for ( int i = 0; i < mImages.length; i++, key++)
		{
			if ( isUnloadable( (short)key ) )
			{
				mImages[key] = null;
			}
		}

		GameState.gc();
	}


	public static void destroyImages( short[] res )
	{
		for ( int i = 0; i < res.length; i++ )
		{
			if( isUnloadable( res[i] ) )
			{
				mImages[res[i]] = null;
			}
		}

		GameState.gc();
	}


	public static int getHeight( short id )
	{
		// Uses the bounding-box entry when one exists for id; if there is none or the read fails,
		// the image itself is loaded to measure it.
		DataInputStream dis = loadImageDataStream( id );

		if ( dis != null )
		{
			try
			{
				dis.readShort();
				dis.readShort();
				dis.readShort();
				int h = dis.readShort();
				dis.close();
				dis = null;

				return h;
			}
			catch ( Exception e )
			{
			}
		}

		return loadImage( id ).getHeight();
	}


	public static InputStream getResource( String name )
	{
		InputStream is = null;

		try
		{
			// Lookups use an absolute path, so a missing leading slash is added; an empty name
			// throws here and the method returns null.
			if ( name.charAt( 0 ) != '/' )
			{
				name = "/" + name;
			}

			is = Boxal.getInputStream( name );
		}
		catch ( Exception e )
		{
			Tools.println( "no resource" + name );
		}

		return is;
	}


	public static int getWidth( short id )
	{
		DataInputStream dis = loadImageDataStream( id );

		if ( dis != null )
		{
			try
			{
				dis.readShort();
				dis.readShort();
				int w = dis.readShort();
				dis.close();
				dis = null;

				return w;
			}
			catch ( Exception e )
			{
			}
		}

		return loadImage( id ).getWidth();
	}


	public static boolean isLoaded( short id )
	{
		return mImages[id] != null ? true : false;
	}


	public static boolean isUnloadable( short res )
	{
		for ( int i = 0; i < mNeverUnload.length; i++ )
		{
			if ( res == mNeverUnload[i] )
			{
				return false;
			}
		}

		return true;
	}


	public static void loadBBox( String bboxName )
	{
		DataInputStream dis = loadBin( bboxName );

		try
		{
			// Layout: a short count, then for each entry a short id followed by 8 data bytes.
			short length = dis.readShort();
			gBBoxIndex = new short[length];
			gBBoxData = new byte[length * 8];
			for ( int i = 0; i < length; i++ )
			{
				gBBoxIndex[i] = dis.readShort();
				dis.read( gBBoxData, i * 8, 8 );
			}
		}
		catch ( Exception e )
		{
		}
	}


	public static DataInputStream loadBin( String path )
	{
		InputStream is = getResource( path );

		if ( is != null )
		{
			DataInputStream dis = new DataInputStream( is );

			return dis;
		}

		return null;
	}


	public static Image loadImage( short res )
	{
		if ( mImages[res] == null )
		{
			try
			{
				Tools.println( "Loading image: " + res );

				// The path is the decimal id, e.g. id 436 loads "/436"; on failure the slot stays
				// null and null is returned.
				mImages[res] = Image.createImage( "/" + res );
			}
			catch ( Exception e )
			{
				Tools.println( "No image : " + res );
				e.printStackTrace();
			}
		}

		return mImages[res];
	}


	public static DataInputStream loadImageDataStream( short res )
	{
		if ( gBBoxIndex != null )
		{
			for ( int i = 0; i < gBBoxIndex.length; i++ )
			{
				if ( gBBoxIndex[i] == res )
				{
					// Linear search where the first matching id wins; the stream covers only that
					// entry's 8 bytes.
					return new DataInputStream( new ByteArrayInputStream( gBBoxData, i * 8, 8 ) );
				}
			}
		}

		return null;
	}


	public static void loadImages( short[] array )
	{
		Tools.println( "load [" );
		for ( int i = 0; i < array.length; i++ )
		{
			loadImage( array[i] );
		}
		Tools.println( "] load" );
	}


	public static void onDestroy()
	{
		destroyImages();
		gBBoxIndex = null;
		gBBoxData = null;
	}


	public static DataInputStream openRecord( String reco )
	{
		try
		{
		    RecordStore rs = RecordStore.openRecordStore( reco, true );
			byte[] data = null;

			// The store is created if absent; with no record 1, data stays null and the method
			// returns null.
			try { data = rs.getRecord( 1 ); } catch ( Exception e ) { }

			rs.closeRecordStore();

			if( data != null )
			{
				return new DataInputStream( new ByteArrayInputStream( data ) );
			}
		}
		catch ( Exception e )
		{
		}

		return null;
	}

	
    public static void saveRecord( String record, ByteArrayOutputStream baos )
    {
        System.out.println( "write record " );
        try
        {
            byte[] data = baos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore( record, true );

            // An empty store gets its first record via addRecord; otherwise record 1 is
            // overwritten in place.
            if ( rs.getNumRecords() == 0 )
            {
                rs.addRecord( data, 0, data.length );
            }
            else
            {
                rs.setRecord( 1, data, 0, data.length );
            }

            rs.closeRecordStore();
            baos.close();
            baos = null;
            data = null;
            Tools.println( "record saved" );
        }
        catch ( Exception e )
        {
        }
    }	
}
