/*
 * Draws and measures text with a bitmap font whose metrics come from a binary ".hf" stream and
 * whose glyphs are regions of one PNG sheet. Text is held as byte arrays with a four-byte header
 * (bytes 0–1 the width the text was last wrapped to, byte 2 its line count) followed by one font
 * code per character; getFromString and getFromRes produce these, mapping Latin-1 characters above
 * 0x7F through the composed-character table that readBin builds. doLinebreaks turns spaces into CR
 * codes and records the wrap width in the header, after which getWidth, getHeight and drawText
 * walk the same codes. drawText saves the Graphics clip into instance fields, narrows it to the
 * text box and restores it when done. readBin must have run before any conversion, measuring or
 * drawing, since every one of those paths reads its tables.
 */
package c2ma.android.jojofashion2.installer.Ads;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HFont
{
	/**
	 * Possible values of typeOfFont, which readBin takes from the top three bits of the third
	 * header byte; applyColour treats TYPE_OF_FONT_HOMAGE differently from the rest.
	 */
	final static int TYPE_OF_FONT_HOMAGE	=1;//01
	final static int TYPE_OF_FONT_PACKED	=2;//10
	final static int TYPE_OF_FONT_STRIPPED	=3;//11
	final static int TYPE_OF_FONT_RECTS =4;//100

    private final static boolean noColourLookup = false;
    /**
     * Has the same value as COLOUR_WHITE, so decodeColour gives both keys the same colour,
     * 0xFFFFFF.
     */
    final static int COLOUR_NO_CHANGE = -1;     // i.e. use the other colour
    final static int COLOUR_BLACK = -12;
    final static int COLOUR_DARK_GREY = -11;
    final static int COLOUR_MID_GREY = -9;
    final static int COLOUR_LIGHT_GREY = -8;
    final static int COLOUR_WHITE = -1;
    final static int COLOUR_CYAN = -7;
    final static int COLOUR_MAGENTA = -6;
    final static int COLOUR_YELLOW = -5;
    final static int COLOUR_BLUE = -4;
    final static int COLOUR_GREEN = -3;
	final static int COLOUR_RED = -2;

    final static int COLOUR_DARK_GREY_INVERSE = -13;
    final static int COLOUR_BLACK_INVERSE = -14;
    /**
     * glyphs is the sheet that drawGlyph cuts regions from; the constructors or setCurrentColor
     * set it, and it stays null when the image fails to load.
     */
    final static int COLOUR_MID_GREY_INVERSE=-10;    private Image glyphs;

    /**
     * applyColour inverts all three channels when this bit is set; decodeColour drops the top byte
     * of a negative key first, so the bit only takes effect on non-negative keys.
     */
    final static int SHADING_INVERT_FLAG = 0x01000000;

    /**
     * Flags OR-ed into drawText's result. The pixel height sits in the low bits and the line width
     * is shifted left by 10, which drawString reads back with >>10 & 0x7FF. Bit 21 means some text
     * lies above the visible box; bit 22 means some lies below it.
     */
    public static final int HFONT_CANSCROLLUP = 2097152;
    public static final int HFONT_CANSCROLLDOWN = 4194304;
    public static final int HFONT_HEIGHT = 767;

    private static final boolean HF_PACKED = true;
    private static final boolean HF_STRIPS = false;
    private static final boolean HF_RECTS = false;
    private static final boolean HF_HOMAGE = false;



    /**
     * Gap after each glyph, from the font header; getWidth(byte) folds it into every advance, so
     * whole-string widths take it off once at the end.
     */
    private int char_spacing;
    /**
     * Line height in pixels, from the header; each line advance adds extra_vert to it.
     */
    private int line_spacing;
    /**
     * Extra pixels, set by the caller, added after every character by the width, wrapping and
     * drawing code alike, so measurements match what drawText draws.
     */
    private int extra_horiz;
    private int extra_vert;
    /**
     * Vertical offset for each glyph, added to the destination y in drawGlyph.
     */
    private byte[] offsets;
    /**
     * Advance for each font code (glyph width plus char_spacing), filled by readBin from code 32
     * up; codes 0–31, including LF and CR, stay 0 and so add nothing to a measured width.
     */
    private byte[] cwidth;
    private byte[] xpos; //glyph x position in image
    private byte[] ypos; //glyph y position in image
    private byte[] heights;
    /**
     * Glyph widths by glyph number, followed by chars_extend slots for the widths of composed
     * characters, so the layout is plain glyphs, then extra glyphs, then composed characters.
     */
    private byte[] gwidth;
    private byte[] rects;
    private byte[][] rectdata;

    private Image[] glyphStrips;
    private int numStrips;

    /**
     * doLinebreaks never breaks at a space followed by one of these marks, so the mark stays on
     * the same line as the word before it.
     */
    private static final String nbspPunctuationMarks = "!?;:@/-";
    private static final boolean nbspBeforePunctuation = true;


    public static final boolean HFONT_COLORS = false;

    public static final boolean HFONT_DEBUG = false;
    public static final boolean HFONT_DEBUG_FULL = false;


    /**
     * Resource table shared by all instances. getFromRes calls reset() on it and then skips
     * forward, so reset must return to the start of the table. first_res is subtracted from each
     * resource number, so resource first_res reads slot 0.
     */
    private static DataInputStream stream = null;
    private static int first_res = 0;

    // crc lookup table for png cmp, and related
    static final int PNG_IEND              = 0x49454e44;
    static final int PNG_PLTE              = 0x504c5445;
    static final int PNG_tRNS              = 0x74524e53;
    static final int PNG_foNt              = 0x666f4e74;

    /**
     * Start value of the CRC register; recolourPalette resets to it and XORs the final value with
     * 0xFFFFFFFF, as the PNG CRC-32 requires.
     */
    protected static final long png_crc_reset = 0xffffffffL;
    protected long png_crc;
    private static long[] png_laCRC = new long[256];



    /**
     * One image per shade, built by generateColors, with index 0 the unmodified sheet;
     * setCurrentColor copies the chosen one into glyphs.
     */
    private Image[] fntImage = null;
    private int color = 0xFFFFFF;
    private int numShades = 0;
    private int curShade = 0;

    //stuff for new clipped font
    public static final int META = 4;
    private static final int META_WIDE_LO = 1;
    private static final int META_WIDE_HI = 0;
    private static final int META_LINES = 2;

    /**
     * Plain glyphs cover codes from 32 upward and extra glyphs cover codes from 0x80 upward;
     * glyphs_all is their sum and the length of the per-glyph tables.
     */
    private int glyphs_std,glyphs_extra,glyphs_all;
    /**
     * chars_extend counts composed characters, and extend_map holds two chars for each one. The
     * even index holds the character's two-byte UTF-8 form, used as the lookup key. The odd index
     * holds the codes of the two glyphs it is drawn from, first part in the high byte. Entry k has
     * font code 0x80 + glyphs_extra + k.
     */
    private int chars_extend;
    private char[] extend_map = null;

    /**
     * Graphics clip saved by saveClip, with clipR and clipB its right and bottom edges; mergeClip
     * intersects against it and restoreClip puts it back.
     */
    private int clipX, clipY, clipW, clipH, clipR, clipB;


    static {
        // Builds the standard CRC-32 table with the reflected polynomial 0xedb88320, the checksum
        // PNG stores after each chunk; recolourPalette uses it to recompute the edited palette
        // chunk's CRC.
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int k = 0; k < 8; ++k) {
                c = (1 & c) != 0 ?  0xedb88320L ^ (c >> 1) : c >> 1;
            }
            png_laCRC[i] = c;
        }
    }

    public HFont( InputStream m ) {
        this( m, (int[][]) null );
    }

    /**
     * Reads the metrics, then, when shades is null, decodes the glyph sheet from the rest of the
     * same stream, so the PNG must follow the .hf bytes directly. Any exception is swallowed,
     * leaving glyphs null; with non-null shades no image is loaded here.
     */
    public HFont( InputStream m, int[][] shades ) {
        try{
            readBin( m );
            if ( shades == null )
                glyphs = Image.createImage( m );
        } catch (Exception e) {
        };
    }

    /**
     * Loads fname + ".hf" for metrics and fname + ".png" as the sheet; a failed image load is
     * caught and glyphs stays null.
     */
    public HFont( String fname ) {
        readBin( fname); //read fontcoordinates etc
        try {

            glyphs = Image.createImage( fname+".png" );//open png
        } catch (Exception e) {
            debugout( "createImage " + fname + " Exception "+e );
        };
        debugout("Loading Font: "+fname);
    }

    /**
     * Opens the PNG through J2MEProxy.getStream instead and decodes it only when shades is null.
     */
    public HFont( String fname, int[][] shades ) {
        readBin( fname ); //read fontcoordinates etc
        try {
            InputStream m = c2ma.android.J2MEProxy.getStream(fname+".png"); //open png
            if ( shades == null){
                glyphs = Image.createImage( m );
            }
        } catch (Exception e) {
            debugout( "createImage " + fname + " Exception "+e );
        };
        debugout("Loading Font: "+fname);
    }

    public HFont( String fname, int shade ) {
        setupHFont( fname, shade, COLOUR_NO_CHANGE, DEFAULT_HOMAGE_BUFFERSIZE, null );
    }
    public HFont( String fname, int shade, int colour ) {
        setupHFont( fname, shade, colour, DEFAULT_HOMAGE_BUFFERSIZE, null );
    }

    public HFont( String fileName, int shade, int shadeColourOrBufferSize, boolean isBufferSize ) {
        if (isBufferSize) {
            setupHFont( fileName, shade, shadeColourOrBufferSize, COLOUR_NO_CHANGE, null );
        } else {
            setupHFont( fileName, shade, shadeColourOrBufferSize, DEFAULT_HOMAGE_BUFFERSIZE, null );
        }
    }
    public HFont( String fileName, int shade, int bufferSize, HFont rectFont ) {
        setupHFont( fileName, shade, 0, bufferSize, rectFont );
    }

    public HFont( String fileName, int shade, int colour, int bufferSize ) {
        setupHFont( fileName, shade, colour, bufferSize, null );
    }

    public HFont( String fileName, int shade, int colour, int bufferSize, HFont rectFont ) {
        setupHFont( fileName, shade, colour, bufferSize, rectFont );
    }

    /**
     * Metrics load through readBin before the sheet is opened; an image failure is caught and
     * leaves glyphs unset.
     */
    void setupHFont(String fileName, int shade, int colour, int buffersize, HFont rectFont) {
        debugout("setupHFont(String file, int imageNum, int colour,int bufferSize,HFont sharedBuffer)");
        if (fileName==null){
            debugout("(file==null)");
        }
        else{
            debugout("file="+fileName);
        }
        debugout("imageNum="+shade);
        debugout("colour="+colour);
        debugout("bufferSize="+buffersize);
        if (rectFont==null){
            debugout("(sharedBuffer==null)");
        }else{
            debugout("sharedBuffer!=null");
        }
        readBin( fileName );
         debugout("done readBin");
        try {
            glyphs = Image.createImage( fileName+".png" );//open png
        } catch (Exception e) {
            debugout( "createImage " + fileName + " Exception "+e );
        };
    }

    /**
     * Sets the resource stream and number base for every instance; getFromRes returns null until a
     * stream has been set.
     */
    public static void setInputStream(DataInputStream stream, int first_res) {
        HFont.stream = stream;
        HFont.first_res = first_res;
    }

    /**
     * Maps ucs2 to a font code the way getFromString does. Then it scans b forward from start to
     * the end, or backward from start down to index 4, and returns the first matching index. It
     * returns 3 when nothing matches or start lies past the end of its scan, so the public
     * wrappers that subtract 4 report -1. A character outside the font maps to code 0, which is
     * also what getFromString stores for such characters.
     */
    private int _indexOf(byte[] b, int ucs2, int start, boolean forward){
            byte ucs1=0; //assume utf16 losslessly converted to latin1
    		if ((ucs2 & 0xffff)>=0x80){//is this a character that is beyond latin1?
    			// Forms the two-byte UTF-8 form of a character up to 0xFF. For 'é' (0xE9):
    			// (0xE9<<2)&0x1f00 = 0x300, 0xE9&0x3f = 0x29, and OR with 0xc080 gives 0xC3A9,
    			// which is then looked up among the even extend_map entries.
    			char comb=(char)((ucs2 << 2) & 0x1f00 | (ucs2 & 0x3f) | 0xc080); //assume only latin1 extended characters
    			for (int j=0; j<chars_extend<<1; j+=2)
            		if (comb== extend_map[j]){
    					ucs1=(byte)(0x80 + (j>>1) + glyphs_extra);
            			break;
            		}
    		}else{
    			ucs1 = (byte)(ucs2 & 0x7F);
    		}

            int i;
            int dir=forward ? 1:-1;
            // A backward scan stops at 3, so index 4, the first text byte, is the last one
            // checked.
            int end=forward ? b.length : 3;
            if(!(forward && start>=end) && !(!forward && start<=end)){
                for (i=start; i!=end; i+=dir){
                    if (ucs1==b[i]) {
                        return i;
                    }
                }
            }
            return 3; //not found.
        }





    /**
     * Intersects the rectangle with the saved clip and sets the result on g. When the two do not
     * overlap, g's clip is left unchanged and false is returned. saveClip must have run first.
     */
    private boolean mergeClip(Graphics g,int x,int y,int w,int h)
    {
        boolean clipped=false;
    int x1=x+w;
    if (x<clipX) x=clipX;
    if (x1>clipR) x1=clipR;
    if (x1>x)
        {
        int y1=y+h;
        if (y<clipY) y=clipY;
        if (y1>clipB) y1=clipB;
        if (y1>y)
            {
            g.setClip(x,y,x1-x,y1-y);
            clipped=true;
            }
        }
    return clipped;
    }
    private void restoreClip(Graphics g)
    {
    g.setClip(clipX,clipY,clipW,clipH);
    }
    private void saveClip(Graphics g)
    {
    clipX=g.getClipX(); clipY=g.getClipY();
    clipW=g.getClipWidth(); clipH=g.getClipHeight();
    clipR=clipX+clipW; clipB=clipY+clipH;
    }
    /**
     * Copies the glyph's region of the sheet, gwidth by heights pixels starting at xpos/ypos read
     * as unsigned bytes, to x and y plus the glyph's offset. Returns the width so the caller can
     * advance.
     */
    private int drawGlyph( Graphics g, int glyph, int x, int y ) {
            byte rgw = gwidth[glyph];
            byte rgh = heights[glyph];
            byte rgo = offsets[glyph];
            int rx, ry;

            int drx = x;     // Destination x,y
            int dry = y+rgo;
            int dmf = Graphics.TOP | Graphics.LEFT;
            rx = xpos[glyph] & 255;
            ry = ypos[glyph] & 255;
            g.drawRegion(glyphs, rx, ry, rgw, rgh, 0, drx, dry, dmf);
            return rgw;

    }

    int rectColour = 0x00FFFFFF;
    int typeOfFont = -1;

    void applyColour( int key )
    {
        applyColour( key, key, 0xFF , false );
    }

    void applyColour( int key, int keyback )
    {
        applyColour( key, keyback, 0xFF , false );
    }

    /**
     * Builds rectColour as ARGB from key, decoding negative keys first and inverting when
     * SHADING_INVERT_FLAG is set; a homage font leaves rectColour as it was. E.g. key 0x01FF8000
     * with alpha 0xFF inverts to r 0, g 0x7F, b 0xFF, giving 0xFF007FFF.
     */
    void applyColour( int key, int keyback, int alpha, boolean needApply )
    {
        if (key < 0){
            key = decodeColour(key);
        }
        if (keyback < 0){
            keyback = decodeColour(keyback);
        }
        int r =  (key >> 16) & 0xFF;
        int g =  (key >> 8) & 0xFF;
        int b =  (key ) & 0xFF;
        boolean invert = (key & SHADING_INVERT_FLAG) > 0;
        int rb = (keyback >> 16) & 0xFF;
        int gb = (keyback >> 8) & 0xFF;
        int bb = (keyback) & 0xFF;

        switch (typeOfFont){
        case TYPE_OF_FONT_HOMAGE:
            break;
        default:
            if (invert) {
                r = 255 - r;
                g = 255 - g;
                b = 255 - b;
            };
            rectColour = b + (g << 8) + ( r << 16) + (alpha << 24);
        }
    }

    /**
     * Keeps only the low 24 bits of a negative key as RGB: COLOUR_BLACK, -12 or 0xFFFFFFF4, gives
     * 0xFFFFF4. Non-negative keys pass through unchanged.
     */
    int decodeColour(int key) {
        return key < 0 ? ((key >> 16 & 0xff) << 16) + (((key >> 8 & 0xff) << 8) + (key & 0xff)) : key;
    }

    /**
     * Copies the PNG signature and each chunk into a buffer up to and including IEND, noting where
     * PLTE starts and keeping a copy of its palette. Image 0 is built from the unchanged bytes.
     * For each shades[i], the palette is recoloured in the buffer from shades[i][0] to
     * shades[i][1] and image i+1 is decoded from it. Each pass reads from tmppal, so earlier
     * shades do not carry into later ones. Ends by selecting image 0.
     */
    private void generateColors(InputStream m, int[][] shades)
    throws Exception
    {
        DataInputStream stream = new DataInputStream(m);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(out);

        // read png header
        for (int i = 0; i < 8; ++i) {
            os.writeByte(stream.readByte());
        }

    // copy png data to buffer
    boolean flag = false;
    byte[] tmppal = null;
    int palen = 0, palof = 0;
    while (!flag) {
        int chlen = stream.readInt();
        int chnam = stream.readInt();

        boolean applyC = false;
        switch (chnam) {
        case PNG_PLTE:
            // palof is the offset of the chunk's length field in the output; recolourPalette uses
            // it to find the palette bytes at palof+8 and the CRC after them.
            palof = out.size();
            os.writeInt(chlen);
            os.writeInt(chnam);
            tmppal = new byte[palen = chlen];
            stream.read(tmppal, 0, chlen);
            os.write(tmppal, 0, chlen);
            os.writeInt(stream.readInt());
            break;
        case PNG_foNt:
            applyC = true;
            break;
        case PNG_IEND:
            flag = true;
            applyC = true;
            break;
        default:
            applyC = true;
            break;
        }

        if (applyC) {
            os.writeInt(chlen);
            os.writeInt(chnam);
            byte[] ch = new byte[chlen];
            stream.read(ch, 0, chlen);
            os.write(ch, 0, chlen);
            os.writeInt(stream.readInt());
        }
    }

    // write modified png to Image.createImage
    byte[] tmpbsta = out.toByteArray();
    numShades = shades.length + 1;
    fntImage = new Image[numShades];
    fntImage[0] = Image.createImage(tmpbsta, 0, tmpbsta.length);

    for (int i=0; i<numShades-1; i++) {
        recolourPalette(tmpbsta, tmppal, palof, palen, shades[i][0], shades[i][1]);
        fntImage[i+1] = Image.createImage(tmpbsta, 0, tmpbsta.length);
    }
    setCurrentColor(0);
    }



    /**
     * Treats the first byte of each palette entry as an intensity from 0 to 255 and writes a
     * colour interpolated from color1 to color2 into all three channels; entry 0 is left alone.
     * E.g. from 0x000000 to 0xFF0000, intensity 128 gives red 0 + (128*255>>8) = 127, with green
     * and blue 0.
     */
    private void recolourPalette(byte[] tmpbsta, byte[] tmppal, int palof, int palen, int color1, int color2) {
        // shade the palette linearly from color1 to color2
    int[] rgb_from = new int[3];
    int[] rgb_delta = new int[3];

        int color1_r =   (color1 >> 16) & 0xFF;
        int color1_g =   (color1 >> 8) & 0xFF;
        int color1_b =   (color1) & 0xFF;
        int color2_r =   (color2 >> 16) & 0xFF;
        int color2_g =   (color2 >> 8) & 0xFF;
        int color2_b =   (color2) & 0xFF;
        rgb_from[0] = color1_r;
        rgb_from[1] = color1_g;
        rgb_from[2] = color1_b;
        rgb_delta[0] = (color2_r - rgb_from[0]);
        rgb_delta[1] = (color2_g - rgb_from[1]);
        rgb_delta[2] = (color2_b - rgb_from[2]);

        for (int i=1; i<palen/3; i++) {
            int b = tmppal[i*3];

            if (b<0) b+=256; // java and signed bytes..

            int col = i*3+palof+8;
            for (int j=0; j<3; ++j) {
                tmpbsta[col+j] = (byte) (rgb_from[j]  + ((b * rgb_delta[j])>>8));
            }
        }

        // update palette crc
        this.png_crc = png_crc_reset;
        // The PNG CRC covers the chunk type and data, so it runs from palof+4 (the type) through
        // the last palette byte and is stored big-endian right after the data.
        for (int i=palof+4; i<palof+8+palen; ++i) {
            byte b = tmpbsta[i];
            this.png_crc = png_laCRC[(int)(this.png_crc ^ b) & 0xff] ^ (this.png_crc >> 8);
        }

        this.png_crc ^= 0xFFFFFFFFL;
        tmpbsta[palof+8+palen] = (byte) (this.png_crc >> 24);
        tmpbsta[palof+9+palen] = (byte) (this.png_crc >> 16);
        tmpbsta[palof+10+palen] = (byte) (this.png_crc >> 8);
        tmpbsta[palof+11+palen] = (byte) this.png_crc;
    }



    /**
     * Opens fname + ".hf" through J2MEProxy and parses it, closing the stream when one was opened;
     * errors are caught, leaving whatever fields were set before the failure.
     */
    private void readBin( String fname ) {
            InputStream m = null;

            try {
                m = c2ma.android.J2MEProxy.getStream(fname+".hf");
                readBin( m );
            } catch (Exception e) {
               debugout("!"+e.toString());
            } finally {
               if (m!=null) try { m.close(); } catch (IOException io) {};
            };
    }

    /**
     * The header has two skipped bytes, then a byte whose top three bits are the font type, then
     * char_spacing, line_spacing, glyphs_std, glyphs_extra and chars_extend, one byte each. Next
     * come four bytes per composed character, then five tables of glyphs_all bytes: x, y, height,
     * width and vertical offset. The later steps must run in this order: composed widths call
     * getWidth, which reads gwidth, and cwidth is built from getWidth after the composed widths
     * exist.
     */
    private void readBin( InputStream m ) throws Exception{
            byte[] tmpbsta = null;
            char extend_map_entry;

            m.read();//1
    		debugout("HFONT - readBin1");
            m.read();//1
            typeOfFont = m.read();
            typeOfFont  = ((255 & typeOfFont) >>5);
           char_spacing = m.read();//1
           line_spacing = m.read();//1
            glyphs_std = m.read();//1
            glyphs_extra = m.read(); //1
            glyphs_all=glyphs_std+glyphs_extra;
            chars_extend = m.read();              //1 [0-256]
            extend_map = new char[chars_extend<<1];

    		debugout("HFONT - readBin2");
            tmpbsta  = new byte[chars_extend<<2];
            m.read( tmpbsta);
    		debugout("HFONT - readBin3");
            xpos = new byte[glyphs_all];
            m.read(xpos, 0, glyphs_all);
            ypos = new byte[glyphs_all];
            m.read(ypos, 0, glyphs_all);
            heights = new byte[glyphs_all];
            m.read(heights, 0, glyphs_all);
            gwidth = new byte[glyphs_all+chars_extend];
            m.read(gwidth, 0, glyphs_all);
            offsets = new byte[glyphs_all];
            m.read(offsets, 0, glyphs_all);

    		debugout("HFONT - readBin4");

    		debugout("HFONT - readBin5");

            int ichar=glyphs_all;
            int ic=0;
    		for (int j=0; j<chars_extend<<1;){
                // each entry: utf8 pair of the character, then the two glyphs it is composed of
                extend_map_entry = (char)(   (  (tmpbsta[ic++] & 0xff) <<8)  | (tmpbsta[ic++] & 0xff)  );

    			// A composed character is as wide as its wider part; getWidth adds char_spacing,
    			// so it is taken off again to store a plain glyph width in the composed slot after
    			// glyphs_all.
    			gwidth[ichar] = (byte)((Math.max(getWidth((byte) tmpbsta[ic++]), getWidth((byte) tmpbsta[ic++])) - char_spacing) &0xff);

            extend_map[j++]=(char)(extend_map_entry&0xffff);
            // The odd entry keeps the codes of the two parts, the first in the high byte.
            extend_map[j++]=(char)((tmpbsta[ic-2] & 0xff)<<8 | tmpbsta[ic-1]&0xff &0xffff);
    			ichar++;

        }
    		debugout("HFONT - readBin6");
    		debugout("HFONT - readBin7");

            cwidth = new byte[0xff];
            // Codes from 128 become negative bytes when cast, and getWidth maps them to the extra
            // and composed slots, so cwidth covers plain, extra and composed codes up to
            // glyphs_extra + 128 + chars_extend - 1.
            for (int k = 32; k < (glyphs_extra + 128 + chars_extend); k++) cwidth[k] = (byte) (getWidth((byte) k) & 0xff);

    }

    public static final byte bCR = 13;
    public static final byte bLF = 10;
    public static final byte bSPACE =(byte) 0x20;

    /**
     * Codes from 0x80 up are negative as Java bytes, which is why the code masks them with 0xff or
     * XORs them with 0xffffff80 before using them as indexes.
     */
    public static final byte bXTEND =(byte) 0x80; //must fit into signed byte


    /**
     * Has an effect only after generateColors has filled fntImage; an out-of-range index selects
     * shade 0.
     */
    public void setCurrentColor(int n) {
        if (fntImage!=null) {
            if (n<0 || n >= fntImage.length) n = 0;
            curShade = n;
            glyphs = fntImage[n];
        }
    }
    public void setColor(int color) {
        this.color = color;
    }

    public void setCharSpacing(int extra_horiz) {
        this.extra_horiz = extra_horiz;
    }

    /**
     * Returns the resulting line height, the step that drawText and getHeight use.
     */
    public int setLineSpacing(int extra_vert) {
        this.extra_vert = extra_vert;
        return line_spacing + extra_vert;
    }

   int lineHeight(){
        return line_spacing + extra_vert;
   }


    static final int FLAG_HOMAGE_NO_RT_DEPACK = 0xFFFFFFFF;
    static final int DEFAULT_HOMAGE_BUFFERSIZE = 32;

    public byte[] getFromRes(int num) {
        return (0 == 0)
            ? getFromRes( new int[] { num }, (byte[][]) null )
            : null;
    }
    public byte[] getFromRes( int[] nums, String[] strings) {
        byte[][] stringBytes = new byte[strings.length][];

        for (int i = 0; i < stringBytes.length; i++) {
            stringBytes[i] = getFromString(strings[i]);
        }

        return getFromRes(nums, stringBytes);
    }

    /**
     * Builds one text array from several resources, each optionally followed by the body of the
     * matching string, behind a zeroed four-byte header. Each entry of nums is reduced by
     * first_res in place, so the caller's array changes. Returns null when no stream is set, on a
     * read error, or when fewer bytes arrived than were counted.
     */
    public byte[] getFromRes( int[] nums, byte[][] strings) {
        int streamSize;
        byte[] ret;
        if (stream == null) {
            return null;
        }

        streamSize = 4;
        int[] ch = new int[nums.length];
        int[] pos = new int[nums.length];
        if (strings != null && strings.length > 0) {
            for (int i = 0; i < strings.length && i < nums.length; i++ ) {
                if (strings[i] != null) {
                    streamSize += (strings[i].length - 4);
                }
            }
        }
        int retp = 4;
        // get sizes of txt
        try {
            for (int i = 0; i < nums.length; i++) {
                nums[i] -= first_res;

                // Slot n holds an int offset o at byte 4n; the length char comes o+2 bytes after
                // that int, and the text follows right after the char. E.g. n 3 and o 100: the int
                // is at 12, the length at 118 and the text from 120, which is o + 4n + 8, the
                // value pos[i] ends up with.
                stream.reset();
                stream.skip(nums[i]<<2);
                pos[i] = stream.readInt() + 2;
                stream.skip(pos[i]);

                ch[i] = stream.readChar();

                pos[i] += (nums[i]<<2) + 2 + 4;

                streamSize += ch[i];
            }
            ret = new byte[streamSize];
        } catch (IOException ioe) {
            ret = null;
        }

        // parse txt
        if (ret != null) {
            try {
                for (int i = 0; i < nums.length; i++) {
                    stream.reset();
                    stream.skip(pos[i]);

                    // read bytes
                    int ofs = 0;
                    while (ofs < ch[i]) {
                        ofs += stream.read(ret, retp + ofs, ch[i] - ofs);
                    }

                    retp += ofs;

                    // add strings
                    if (strings != null && i < strings.length && strings[i] != null && strings[i].length > 0) {
                        System.arraycopy(strings[i], 4, ret, retp, strings[i].length - 4);
                        retp += (strings[i].length - 4);
                    }
                }
            } catch (IOException ioe) {
                // do nothing; incorrect buffer will be rendered invalid
            }
        }

        // validate answer
        if (retp < streamSize || ret == null) {
            ret = null;
        } else {
            int p1 = 4;
            int p2 = 4;
            // Compacts in place. A byte below 0x80 is copied; a byte with the top bit set is read
            // with the next one as a UTF-8 pair and replaced by its composed code from extend_map.
            // A pair not in the table is dropped, and the array is then trimmed to the bytes kept.
            while (p2 < streamSize) {
                if ((ret[p2] & 0xffffff80) == 0) {
                    ret[p1]=ret[p2];
                    p1++;
                    p2++;
                }else{
                    char c= (char)(   (ret[p2++] << 8) & 0xff00 | (ret[p2++] & 0xff)  );
    
                    for (int j=0; j<chars_extend<<1;j+=2){
                        if (c == extend_map[j]){
                            ret[p1++]=(byte)(0x80 + (j>>1) + glyphs_extra);
                            break;
                        }
                    }
    
                }
            }
            if (p1<streamSize) {
                byte[] ret2 = new byte[p1];
                System.arraycopy(ret, 0, ret2, 0, p1);
                ret = ret2;
            }
        }

        return ret;
    }



    /**
     * Returns a text array with a zeroed header and one code per char. Characters below glyphs_std
     * + 0x20 keep their value, and characters from 0x80 get their composed code. Anything else
     * stays 0, which has no width and is not drawn.
     */
    public byte[] getFromString(String input){
        int length = input.length();

        char[] carr = new char[length];
        byte[] out = new byte[length + 4];

        if (input == null) {
            out = null;
        } else {
            input.getChars( 0, length, carr, 0 );

            for (int i = 0; i < length; i++) {
                if (carr[i] >= 0x80) {
                    carr[i] = (char)(((carr[i] << 2) & 0x1f00) | (carr[i] & 0x3f) | 0xc080); //assume only latin1 extended characters
                    for (int j=0; j<chars_extend<<1;j+=2){
                        if (carr[i] == extend_map[j]){
                            out[i+4]=(byte)(0x80 + (j>>1) + glyphs_extra);
                            break;
                        }
                    }
                } else if (carr[i] < glyphs_std + 0x20) {
                    out[i + 4] = (byte)(carr[i] & 0x7f);
                }
            }
        }

        return out;
    }


    /**
     * Gives the width of the first line only, since getWidth(byte[]) stops at LF or CR.
     */
    public int stringWidth(String input){
        byte[] b = getFromString(input);
        return getWidth(b);
    }

    public int length(byte[] b) {
        return b.length - 4;
    }

    /**
     * Reverses getFromString for one body position: a code from 0x80 reads back its extend_map key
     * and undoes the UTF-8 packing, e.g. 0xC3A9 gives (0x0300>>2)|0x29 = 0xE9. Returns 0 past the
     * end.
     */
    public char charAt(byte[] b, int index) {
        char c = 0;
        index += 4;

        if (index < b.length) {
            c = (char)((int)b[index] & 0xffff);

            if (c >= 0x80) {
                c = extend_map[((int)b[index] ^ 0xffffff80) - glyphs_extra << 1];
                c = (char)(((c & 0x1f00) >> 2) | (c&0x3f));
            }
        }

        return c;
    }

    /**
     * Sums the advances up to the first LF or CR, then takes off the trailing char_spacing and
     * extra_horiz of the last character. E.g. three glyphs 5 wide with char_spacing 1 and no extra
     * give 3*6 - 1 = 17.
     */
    public int getWidth(byte[] b){
        int x, ti;
        x=0;
        ti=4;
        int length=b.length;
        if (length<=ti)return 0;
        while (ti<length && ( b[ti]!=10 && b[ti]!=13) ) {
            x+=cwidth[b[ti]&0xff]+extra_horiz;
            ti++;
        }
            x-=char_spacing+extra_horiz;
        return x;
    }

    /**
     * Full advance of one character, spacing included, for placing the next one.
     */
    int charWidth(char chr) {
        return getWidth(toByte(chr)) + extra_horiz;
    }


    /**
     * Maps a code to its gwidth slot: 32–127 go to code - 32 when within glyphs_std, and codes
     * from 0x80 (negative bytes) go to glyphs_std plus their low seven bits. So extra glyphs land
     * after the plain ones, and composed code 0x80 + glyphs_extra + k lands on slot glyphs_all +
     * k. Codes 0–31 give 0.
     */
    int getWidth( byte chrc) {
        int width;


        //
        width = 0;
        if (chrc < 0 || chrc >= 32) {
            if ((chrc & 0xffffff80) == 0) { // chr <= 0x7f
                if ((chrc - 32) < glyphs_std) {
                    width = gwidth[chrc - 32] + (char_spacing);
                }
            } else {                        // chr > 0x7f
                width = gwidth[(chrc ^ 0xffffff80) + glyphs_std] + (char_spacing);
            }

        }

        return width;
    }
//
    public int getHeight() {
        return line_spacing+extra_vert;
    }

    public int getHeight( String input, int wrapwidth ) {
        byte[] b = getFromString(input);
        doLinebreaks(b, wrapwidth);
        return getHeight(b);
    }

//
    public int getHeight( byte[] str ) {
        int h = line_spacing+extra_vert;
      int i =4;
      int length=str.length;
      if (length<=i) return 0;
      int a;
      while (i<length){
       a=str[i];
       if (a==10 || a==13)h+=line_spacing+extra_vert;
       i++;
      }
      h-=extra_vert+0;
        return h;
    }

    /**
     * Wraps in place and returns the line count. If the header already holds this width, the
     * stored count is returned; otherwise CRs from an earlier wrap turn back into spaces first.
     * Arrays from concat, replace, replaceX, setCharAt and new substring copies have 0xFF header
     * bytes, so they read as wrapped at 32767. E.g. wrapwidth 20, every advance 6, text "ab cd":
     * the width reaches 24 at 'c', the space at index 6 becomes CR, giving 2 lines and header 0,
     * 20, 2.
     */
    public int doLinebreaks(byte[] str, int wrapwidth) {
        if (str == null || str.length<=4)return 0; //header: wrap width (2 bytes), line count, unused

        int length = str.length;
        int space = 0, last_break = 0;
        int lines=0;
        int lastwlen = ((str[0]&0x7f)<<8)+(str[1]&0xff);

        if (lastwlen==wrapwidth){ //already wrapped at this width: reuse the stored line count
      		lines = str[2]&0xff;
        }else {
            if (lastwlen != 0) {                // wrapped before at another width: undo the old breaks
              int i=4;
              do {
                  if (str[ i] == bCR) {
                      str[i] = bSPACE;
                  }
                  i++;
              } while (i < length);
            }

            int i=4;

            while (i < length) {
                int width = 0;
                // A space that itself pushes the width to wrapwidth becomes the break unless
                // punctuation follows it; an earlier space is remembered as the candidate break,
                // again only when the next code is not punctuation.
                while ((width < wrapwidth) && (i < length) && str[ i] != bLF) {
                    width += cwidth[str[i]&0xff] + extra_horiz;

                    if (str[i]==bSPACE){
                        if (width >= wrapwidth) {
                            // never break in front of punctuation
                            if (i+1 < length && nbspPunctuationMarks.indexOf(str[i+1]) != -1) {
                                i++;
                                continue;
                            }
                            space=i;
                            break;
                        }
                        if (++i < length) {
                            if (nbspPunctuationMarks.indexOf(str[i]) == -1) space=i-1;
                            continue;
                        }
                    }
                    i++;
                }
                // If a candidate space lies after the last break, it becomes CR and scanning
                // resumes there; with none, the over-long word is left unbroken and counting
                // simply moves on.
                if (width >= wrapwidth) {


                    if (space > last_break ){
                        str[space]=bCR;
                        i = space;
                    }
                    else{
                        debugout("Word is too long: '"+toString(str,last_break+1,i-last_break-1)+"'");
                    }

                }
                last_break = i;
                i++;

                lines++;
            }

            // Stores the wrap width big-endian in bytes 0–1 and the line count modulo 256 in byte
            // 2, for the next call to read back.
            str[0] = (byte)(wrapwidth >> 8 & 0xff);
            str[1] = (byte)(wrapwidth & 0xff);
            str[2] = (byte)(lines&0xff);
        }
        return lines;
    }


    public byte[] substring(byte[] b, int left){
		return substring(b,left,b.length-(left+4));
    }
    /**
     * A count of 0 gives an empty array with no header, and the full body returns b itself.
     * Otherwise the result is a new array with an 0xFF header and count bytes from left, clamped
     * to what remains.
     */
    public byte[] substring(byte[] b, int left, int count){
            if (count==0)b = new byte[0];
            else if (left!=0 || count!=b.length-4){

                ByteArrayOutputStream out = new ByteArrayOutputStream(count+4);
                for (int i=0;i<4;i++)out.write(-1);
                out.write(b,4+left,count > b.length-(left+4) ? b.length-(left+4) : count);
                b = out.toByteArray();
            }
            return b;
    }

//

    public byte[] concat( byte[] s1, byte[] s2 ) {
        // Returns a new array with an 0xFF header followed by the bodies of s1 and s2, so the
        // header no longer reflects either source's wrap.
        ByteArrayOutputStream out = new ByteArrayOutputStream(s1.length + s2.length - 4); //keep the first four bytes free as header
        for (int i=0; i<4; i++) out.write(-1);
        out.write(s1, 4, s1.length-4);
        out.write(s2, 4, s2.length-4);
        return out.toByteArray();
    }





    /**
     * Indexes are passed and returned relative to the text body, and -1 means not found.
     */
    public int indexOf(byte[] b, int ucs2, int start) {
        return _indexOf(b, ucs2, start+4, true)-4;
    }

    public int indexOf(byte[] b, int ucs2) {
        return _indexOf(b, ucs2, 4, true)-4;
    }

    public int lastIndexOf(byte[] b, int ucs2) {
        return _indexOf(b, ucs2, b.length-1, false)-4;
        }

    public int lastIndexOf(byte[] b, int ucs2, int end) {
        return _indexOf(b, ucs2, end+4, false)-4;
    }


    /**
     * Overwrites every occurrence of oldChar in place with newChar's code and sets the header to
     * 0xFF; if newChar has no code in the font, b is returned untouched.
     */
    public byte[] replace(byte[] b, char oldChar, char newChar) {
            byte chrc = -1; //stays -1 if the character is not in the font

        if ((newChar & 0xffff)>=0x80){//is this a character that is beyond latin1?
            char comb=(char)((newChar << 2) & 0x1f00 | (newChar & 0x3f) | 0xc080); //assume only latin1 extended characters
            for (int j=0; j<chars_extend<<1; j+=2)
                if (comb== extend_map[j]){
                    chrc=(byte)(0x80 + (j>>1) + glyphs_extra);
                    break;
                } 
        }else{
            chrc = (byte)(newChar & 0x7F);
        }
        if (chrc==-1)return b;
        int i = 4;
        // Each search restarts at the last hit, and the 3 that _indexOf returns when nothing is
        // left ends the loop.
        while ((i = _indexOf(b, oldChar, i, true)) >= 4) {
            b[i] = chrc;
        }
        for (i=0;i<4;i++){
            b[i] = (byte) 0xff;
        }
        return b;
    }

    public byte[] replaceX(byte[] b, String oldStr, String newStr) {
        return replaceX(b, getFromString(oldStr), getFromString(newStr));
    }

    /**
     * Builds a new array with an 0xFF header and copies b's body, writing newStr's body in place
     * of each run equal to oldStr's body. The header loop leaves i at 4, where the scan starts. b
     * itself is returned when nothing matched.
     */
    public byte[] replaceX(byte[] b, byte[] oldStr, byte[] newStr) {
        if (b != null && b.length != 0 && oldStr != null && oldStr.length != 0) {
            int length = b.length;
            int oldLength = oldStr.length - 4;
            ByteArrayOutputStream out = new ByteArrayOutputStream(length);
            int i;
            for (i = 0; i < 4; i++) out.write(-1);
            boolean replaced = false;
            int matched = 0;
            while (i < length) {
                while (i + matched < length && b[i + matched] == oldStr[matched + 4]) {
                    if (++matched == oldLength) {
                        replaced = true;
                        out.write(newStr, 4, newStr.length - 4);
                        i += matched;
                        matched = 0;
                    }
                }
                matched = 0;
                if (i < length) out.write(b[i]);
                i++;
            }
            if (replaced) b = out.toByteArray();
        }
        return b;
    }

    /**
     * Replaces the code at a body index and resets the header, but only when the character has a
     * font code; an index past the end leaves b as it was.
     */
    public byte[] setCharAt(byte[] b, int index, int ucs2) {
        index += 4;
        if (index < b.length) {
            byte chrc = -1; //stays -1 if the character is not in the font
            if ((ucs2 & 0xffff)>=0x80){
                char comb=(char)((ucs2 << 2) & 0x1f00 | (ucs2 & 0x3f) | 0xc080); //assume only latin1 extended characters
                for (int j=0; j<chars_extend<<1; j+=2)
                    if (comb== extend_map[j]){
                        chrc=(byte)(0x80 + (j>>1) + glyphs_extra);
                        break;
                    }
            }else{
                chrc = (byte)(ucs2 & 0x7F);
            }
            if (chrc != -1) {
                b[index] = chrc;
                for (int i=0;i<4;i++){
                    b[i] = (byte) 0xff;
                }
            }
        }
        return b;
    }





    private static void debugout(String msg) {
    }

    /**
     * Turns codes back into chars as charAt does; doLinebreaks uses it to log an over-long word.
     */
    private String toString(byte[] b, int start, int len) {
        char[] carr = new char[len];
        for (int i = 0; i < len; i++) {
            if ((b[start + i] & 0xff) < 0x80) {
                carr[i] = (char)(b[start + i] & 0x7f);
            } else {
                carr[i] = extend_map[(b[start + i] ^ 0xffffff80) - glyphs_extra << 1];
                carr[i] = (char)(((carr[i] & 0x1f00) >> 2) | (carr[i] & 0x3f));
            }
        }
        return new String(carr);
    }

    public String toString(byte[] b) {
        return toString(b, 4, b.length - 4);
    }

    /**
     * Draws unwrapped text with no box and returns only the widest line's width, taken from the
     * packed result.
     */
    public int drawString(Graphics g, String input, int x, int y, int flags) {
        return drawText(g, getFromString(input), x, y, -1, -1, 0, flags) >> 10 & 0x7FF;
    }

    public int drawString(Graphics g, String input, int x, int y, int flags, boolean unused) {
        return drawString(g, input, x, y, flags);
    }

    /**
     * Returns drawText's packed result: height in the low bits, width from bit 10 and scroll flags
     * in bits 21–22; 0 for null or empty input.
     */
    public int drawStringWrapped(Graphics g, String input, int x, int y, int wrapwidth, int flags) {
        int ret = 0;
        if (input != null && input.length() != 0) {
            byte[] b = getFromString(input);
            doLinebreaks(b, wrapwidth);
            ret = drawText(g, b, x, y, wrapwidth, -1, 0, flags);
        }
        return ret;
    }

    public int drawStringWrapped(Graphics g, String input, int x, int y, int wrapwidth, int flags, boolean unused) {
        return drawStringWrapped(g, input, x, y, wrapwidth, flags);
    }

    /**
     * Draws a text resource unwrapped and returns its width, or 0 when the resource could not be
     * read.
     */
    public int drawTxtRes(Graphics g, int num, int x, int y, int flags) {
        byte[] b = getFromRes(num);
        return b != null && b.length >= 4 ? drawText(g, b, x, y, -1, -1, 0, flags) >> 10 & 0x7FF : 0;
    }

    public int drawTxtResWrapped(Graphics g, int num, int x, int y, int wrapwidth, int flags) {
        int ret = 0;
        byte[] b = getFromRes(num);
        if (b != null && b.length >= 4) {
            doLinebreaks(b, wrapwidth);
            ret = drawText(g, b, x, y, wrapwidth, -1, 0, flags);
        }
        return ret;
    }

    /**
     * Saves the Graphics clip before drawing and restores it after, so the narrowed clip does not
     * outlast the call; lineFrom scrolls the text up by that many pixels.
     */
    public int drawText(Graphics g, byte[] str, int x, int y, int maxWidth, int maxHeight, int lineFrom, int flags ) {
        saveClip(g);
        int result = drawText( g, str, x, y, maxWidth, maxHeight, lineFrom, flags, false);
        restoreClip(g);
        return result;
    }
    
    /**
     * Anchors y, narrows the clip to the box and skips lines scrolled above it. It then draws line
     * by line until the text ends or passes the bottom of the box. Returns height | width << 10
     * with the scroll flags OR-ed in; when the box overflows, the height part is maxHeight.
     */
    private final int drawText( Graphics g, byte[] str, int x, int y, int maxWidth, int maxHeight, int lineFrom, int flags, boolean isRTLParagraph) {
      int strLength = str.length;
      int fh = line_spacing+extra_vert;
      if (4 >= strLength) return 0;//no text to draw
      if (flags == 0) flags = Graphics.LEFT | Graphics.TOP;
      // BASELINE moves the text up by about three quarters of its height: for 24 pixels,
      // (24>>2)+(24>>1) = 18.
      if ((flags & Graphics.BASELINE) != 0) y -= (getHeight(str)>>2)+(getHeight(str)>>1);
      else
      if ((flags & Graphics.BOTTOM) != 0) y -= getHeight(str);
      else
      if ((flags & Graphics.VCENTER) != 0) y -= getHeight(str)>>1;

      int lineY = y - lineFrom;
      int cx;
      // merge clipRect with current cliprect.
      if (maxWidth > 0) {
        // cx is the left edge of the box, found from the anchor and the width; without maxWidth
        // the saved clip width is used instead.
        if ((flags & Graphics.RIGHT) != 0) cx = x - maxWidth;
        else
        if ((flags & Graphics.HCENTER) != 0) cx = x - (maxWidth>>1);
        else cx = x;
        if (maxHeight > 0) {
            mergeClip(g, cx, y, maxWidth, maxHeight);
        } else {
            mergeClip(g, cx, y, maxWidth, clipH);
        }
      } else {
        if ((flags & Graphics.RIGHT) != 0) cx = x - clipW;
        else
        if ((flags & Graphics.HCENTER) != 0) cx = x - (clipW>>1);
        else cx = x;
        if (maxHeight > 0) mergeClip(g, cx, y, clipW, maxHeight);
      }

      int scrollFlag;
      int i;

      if( maxHeight>0 ) { // skip the lines scrolled above the visible area
        // When lineFrom is negative enough that the first line starts within a glyph height of the
        // box bottom or lower, nothing is drawn and only the up flag is returned.
        if( lineY >= y+maxHeight-(fh - extra_vert) ) {
            return HFONT_CANSCROLLUP;
        }
        scrollFlag=0;
        i=4;
        // Each pass skips a whole line lying fully above y. E.g. fh 12 and lineFrom 30: lineY goes
        // y-30, y-18, y-6, so two lines are skipped and the third starts 6 pixels above y,
        // clipped, with the up flag set.
        while( lineY <= y-fh ) {
     		scrollFlag |= HFONT_CANSCROLLUP;
            int tch;
        	do{
                tch = str[i] & 0xff;
                i++;
            }while (i < strLength && tch!=bLF && tch!=bCR);
            if (i >= strLength) return HFONT_CANSCROLLUP;
            lineY += fh;
        }
        if (lineY < y) scrollFlag |= HFONT_CANSCROLLUP;
      } else {
        i=4;
        scrollFlag=0;
      }

      // right or centred text needs the width of the first line before drawing
      boolean lineStart = (flags & (Graphics.RIGHT | Graphics.HCENTER)) != 0;
      int maxLineWidth = 0;
      while (i < strLength) {
        int ch = str[i] & 0xff;
        if (!lineStart && ch >= 32) {
            if (ch == 32) {
                // Code 32 is glyph 0, so a space advances by that glyph's width without drawing.
                cx += gwidth[0] + char_spacing + extra_horiz;
            } else if (ch < 128) {
                cx += drawGlyph(g, ch - 32, cx, lineY) + char_spacing + extra_horiz;
            } else {
                ch -= 128;
                if (ch < glyphs_extra) {
                    cx += drawGlyph(g, ch + glyphs_std, cx, lineY) + char_spacing + extra_horiz;
                } else {
                    // composed character: draw both of its glyphs centred on the composed width
                    int ext = ch - glyphs_extra;
                    // Draws the high-byte part first, then the low one. Each part code maps to a
                    // glyph index as in getWidth and is centred on the composed width, e.g. a
                    // 5-pixel part in a 7-pixel character sits 1 pixel right of cx.
                    for (int shift = 8; shift >= 0; shift -= 8) {
                        int part = extend_map[(ext << 1) + 1] >> shift & 0xff;
                        if (part >= 32) {
                            if (part < 128) part -= 32;
                            else part -= 128 - glyphs_std;
                            if (part < glyphs_all) {
                                drawGlyph(g, part, ((gwidth[glyphs_all + ext] - gwidth[part]) >> 1) + cx, lineY);
                            }
                        }
                    }
                    cx += gwidth[glyphs_all + ext] + char_spacing + extra_horiz;
                }
            }
        } else if (lineStart || ch == bLF || ch == bCR) {
            // For right or centred text, measures the line starting here up to the next LF or CR
            // and places cx so that the line's end or middle falls on x; a terminator at i counts
            // as 0. Left text instead records the width of the line just finished.
            if ((flags & Graphics.LEFT) == 0) {
                int w;
                int j = i;
                if (ch < 32) w = 0;
                else w = cwidth[str[i] & 0xff] + extra_horiz;
                while (++j < strLength && str[j] != bLF && str[j] != bCR) {
                    w += cwidth[str[j] & 0xff] + extra_horiz;
                }
                int lineWidth = w - (char_spacing + extra_horiz);
                if (lineWidth > maxLineWidth) maxLineWidth = lineWidth;
                if ((flags & Graphics.RIGHT) != 0) cx = x - lineWidth;
                else if ((flags & Graphics.HCENTER) != 0) cx = x - (lineWidth >> 1);
                else cx = x;
            } else {
                int w = cx - x;
                if (w <= maxLineWidth) w = maxLineWidth;
                maxLineWidth = w;
                cx = x;
            }
            if (lineStart) {
                lineStart = false;
                continue;
            }
            // Passing the bottom of the box stops drawing and reports the box size together with
            // the down flag.
            lineY += fh;
            if (maxHeight > 0 && lineY >= y + maxHeight) {
                return HFONT_CANSCROLLDOWN | scrollFlag | maxHeight | maxWidth << 10;
            }
        }
        i++;
      }
      // The last left-aligned line has no terminator to record its width, so it is counted here.
      if ((flags & Graphics.LEFT) != 0) {
        int w = cx - x;
        if (w > maxLineWidth) maxLineWidth = w;
      }

      // Without overflow, the height runs from y to the bottom of the last line; e.g. y 0,
      // lineFrom 0, two lines of fh 12 and width 50 give 24 | 50<<10 = 51224.
      return maxHeight > 0 && lineY + fh > y + maxHeight
            ? HFONT_CANSCROLLDOWN | scrollFlag | maxHeight | maxLineWidth << 10
            : lineY + fh - y | scrollFlag | maxLineWidth << 10;
    }

    /**
     * Single-character form of getFromString's mapping; returns 0 for a character the font does
     * not have.
     */
    byte toByte(char c){
        byte b = 0;         //assume utf16 losslessly converted to latin1
        if (c>=0x80){  //is this a character that is beyond latin1?
            char comb=(char)((c << 2) & 0x1f00 | (c & 0x3f) | 0xc080); //assume only latin1 extended characters
            for (int j=0; j<chars_extend<<1; j+=2)
                if (comb== extend_map[j]){
                    b=(byte)(0x80 + (j>>1) + glyphs_extra);
                    break;
                }
        }else    if ( c < glyphs_std+0x20 ) b=(byte)(c&0x7f);
        return b;
    }

}
