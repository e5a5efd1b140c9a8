/*
 * Renders bitmap-font text on MIDP Graphics, working on its own byte encoding in which each
 * encoded string carries a four-byte header (wrap width and line count) and each character is one
 * byte: 32 to 127 for standard glyphs, and values from 0x80 up for extra glyphs and then composed
 * characters looked up through a map. A font is loaded by readBin, which fills the per-glyph
 * position, size and offset arrays and the width tables, and then a glyph image, optionally in
 * several recoloured shades made by rewriting the PNG palette. Text enters through getFromString
 * or getFromRes, may be wrapped in place by doLinebreaks, which stores the width it used in the
 * header so repeated calls cost nothing, and is drawn by drawText, which clips, scrolls and aligns
 * it and packs height, width and scroll flags into its result. Editing helpers write a -1 header
 * so the next wrap starts over.
 */
package c2ma.android.jojofashion2.qvga.Ads;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <P>
 * Bitmap font drawn from a glyph image. Text is handled as byte arrays
 * that start with a META byte header.
 * </P>
 */
public class HFont
{
	/** Debug output switches. */
	public static final boolean HFONT_DEBUG = false;
	public static final boolean HFONT_DEBUG_FULL = false;
	public static final boolean HFONT_COLORS = false;
	
	public static final int HFONT_HEIGHT = 767;

	
	/** Flag to confirm the ability to scroll up. */
	public final static int HFONT_CANSCROLLUP = (1<<21);
	/** Flag to confirm the ability to scroll down. */
	public final static int HFONT_CANSCROLLDOWN = (1<<22);

	static final int DEFAULT_HOMAGE_BUFFERSIZE = 32;
	static final int FLAG_HOMAGE_NO_RT_DEPACK = -1;
	
	/** if set lookup isn't used, characters are used as clipped */
	private static final boolean noColourLookup = false;
	private static final boolean nbspBeforePunctuation = true;
	/**
	 * A space directly before any of these characters is not taken as a wrap point by
	 * doLinebreaks; when nbspBeforePunctuation is true this also holds for a space that reaches
	 * the width limit.
	 */
	private static final String nbspPunctuationMarks = "!?;:@/-";
	
	private static final boolean HF_HOMAGE = false;
	private static final boolean HF_PACKED = true;
	private static final boolean HF_STRIPS = false;
	private static final boolean HF_RECTS = false;

	/** <P><B>META</B><BR>Number of header bytes in front of the text of an encoded string</P> */
	public static final int META = 4;
	
	/** <P><B>META_WIDE_HI</B><BR>Width the text was wrapped at (high bits)</P> */
	private static final int META_WIDE_HI = 0;
	/** <P><B>META_WIDE_LO</B><BR>Width the text was wrapped at (low bits)</P> */
	private static final int META_WIDE_LO = 1;
	
	/** <P><B>META_LINES</B><BR>Number of LINES in content</P> */
	private static final int META_LINES = 2;
	
	/** PNG end chunk descriptor. <B>PNG_IEND</B> */
	static final int PNG_IEND=0x49454e44;
	/** PNG palete chunk descriptor. <B>PNG_PLTE</B> */
	static final int PNG_PLTE=0x504c5445;
	/** PNG byte transparency chunk descriptor. <B>PNG_TRNS</B> */	
	static final int PNG_tRNS=0x74524e53;
	/** Our carrier font chunk descriptor. <B>PNG_FONT_CHUNK</B> */
	static final int PNG_foNt=0x666f4e74;
	
	/**
	 * Bytes below this value are control codes: CR and LF end lines, and any other low byte, such
	 * as the 0 left for a character the font cannot show, draws nothing.
	 */
	public static final byte bSPACE = 32;
	static final int SHADING_INVERT_FLAG=1<<24;

	public static final byte bXTEND = -128;
	private static final int INTERLINESPACE = 0;
	public static final byte bCR = 13;
	public static final byte bLF = 10;

	/**
	 * Negative colour codes are reduced by decodeColour to their low 24 bits, so for example -2
	 * becomes 0xFFFFFE; COLOUR_WHITE shares the value -1 with COLOUR_NO_CHANGE.
	 */
	static final int COLOUR_NO_CHANGE = -1;
    static final int COLOUR_RED = -2;
    static final int COLOUR_GREEN = -3;
    static final int COLOUR_BLUE = -4;
    static final int COLOUR_YELLOW = -5;
    static final int COLOUR_MAGENTA = -6;
    static final int COLOUR_CYAN = -7;
    
    static final int COLOUR_WHITE = -1;
    static final int COLOUR_LIGHT_GREY = -8;
    static final int COLOUR_MID_GREY = -9;
    static final int COLOUR_DARK_GREY = -11;
    static final int COLOUR_BLACK = -12;

    static final int COLOUR_MID_GREY_INVERSE = -10;
    static final int COLOUR_DARK_GREY_INVERSE = -13;
    static final int COLOUR_BLACK_INVERSE = -14;
    
    /**
     * The kind of font comes from the top three bits of the third header byte in readBin;
     * applyColour leaves rectColour unchanged for the homage kind.
     */
    static final int TYPE_OF_FONT_HOMAGE=1;
    static final int TYPE_OF_FONT_PACKED=2;
    static final int TYPE_OF_FONT_STRIPPED=3;
    static final int TYPE_OF_FONT_RECTS=4;

	/** <P>Resource stream that text resources are read from.</P> */ 
	private static DataInputStream stream = null;
	/** <P>Resource number offset subtracted before seeking.</P> */ 
	private static int first_res = 0;

	/**
	 * BYTEMASK turns a sign-extended byte into its unsigned value 0..255, which is how encoded
	 * characters index cwidth and the glyph tables.
	 */
	private static final int BYTEMASK= 0xff;
	private static final int CHARMASK= 0xffff;

	/**
	 * Copy of the clip taken by saveClip; clipR and clipB are the right and bottom edges that
	 * mergeClip intersects against, and restoreClip puts the clip back after drawing.
	 */
	private int clipX; //save/restore clip rectangle
	private int clipY; //save/restore clip rectangle
	private int clipW; //save/restore clip rectangle
	private int clipH; //save/restore clip rectangle
	private int clipB; //save/restore clip rectangle
	private int clipR; //save/restore clip rectangle

/**
 * CRC of the last palette chunk rewritten by recolourPalette, kept as a long so the unsigned
 * 32-bit value stays positive.
 */
protected long png_crc;
protected static final long png_crc_reset=0xFFFFFFFFl;
private static long png_laCRC[]=new long[256]; // long for unsigned, won't need 64-bit though

/**
 * Builds the reflected CRC-32 table with polynomial 0xEDB88320 that PNG uses for chunk checksums;
 * entry b is the CRC of byte b after eight shift steps.
 */
static
{
	for (int b=0;b<256;b++)
	{
		long c=b;
		for (int k=0;k<8;k++)
			c=( (c&1)!=0 ? 0xEDB88320L^(c>>1) : c>>1);
		png_laCRC[b]=c;
	}
}
	
	
	/** <P><B>xpos, ypos, heights, gwidth & offsets</B><BR>
	 * glyph data arrays</P> */
	private byte[] xpos, ypos, heights, gwidth, offsets;

	/** <P><B>cwidth</B><BR>Drawn width of each encoded character byte.</P> */
	private byte[] cwidth;

	private byte[] rects;
	
	/** <P><B>line_spacing</B><BR>Font Line Spacing.</P> */
	private int line_spacing;
	/** <P><B>extra_vert</B><BR>Font Line Spacing Extra Padding.</P> */
	private int extra_vert;
	/** <P><B>char_spacing</B><BR>Spacing added after each glyph.</P> */	
	private int char_spacing;
	/** <P><B>extra_horiz</B><BR>Font Letter Width Extra Horizontal Padding.</P> */
	private int extra_horiz;
	/** <P><B>color (color)</B><BR>Font Colour</P> */
	private int color = 0x00FFFFFF;
	/** <P><B>numShades (hfontnumShades)</B><BR>Number of color shades</P> */
	private int numShades = 0;
	/** <P><B>curShade (hfontcurShade)</B><BR>Currently selected color shade</P> */
	private int curShade = 0;
	/** <P><B>fntImage</B><BR>Font Image</P> */
	private Image[] fntImage = null;



	/** <P><B>glyphs</B><BR>Font Image Strip</P> */
	private Image glyphs;
	/** <P><B>glyphs_std</B><BR>Number of chars in std set.</P> */
	private int glyphs_std;
	/** <P><B>glyphs_extra</B><BR>Number of chars in extra set.</P> */
	private int glyphs_extra;
	/** <P><B>glyphs_all</B><BR>Number of chars in std set + extend set.</P> */
	private int glyphs_all;
	/** <P><B>chars_extend</B><BR>Number of entries in the extension map.</P> */
	private int chars_extend;
	/** <P><B>extend_map</B><BR>Font extension map: pairs of character key and glyph bytes.</P> */
	private char[] extend_map = null;

	private Image[] glyphStrips;

	private int numStrips;


	/**
	 * ARGB colour computed by applyColour from the decoded foreground and the alpha argument.
	 */
	int rectColour=0x00FFFFFF;
	/** <P><B>typeOfFont</B><BR>Our type of font.</P> */
	int typeOfFont=-1;
	/** <P><B>rectdata</B><BR>Rect based stuff.</P> */
	private byte[][] rectdata;
	
	/**
	 * Reads the font data and then the glyph PNG from the same stream, so the stream must hold the
	 * binary font immediately followed by the image.
	 */
	public HFont(InputStream is)
	{
		this(is,null);
	}
	public HFont(InputStream is, int[][] extraColors)
	{
		super();
		// With extraColors, generateColors builds one image per shade instead of a single image.
		// An exception during loading ends it without report; fields read before it keep their
		// values.
		try
		{
			// read the file from the input stream
			readBin(is);
			if (extraColors==null)
			{
				glyphs=Image.createImage(is);
			}
			else
			{
				generateColors(is, extraColors);
			}
		}
		catch(Exception e)
		{
		}

	}
	
	/**
	 * <P>
	 * Constructor for simple font.
	 * </P>
	 * 
	 * @param file
	 *            Name for a binary font file relative to font directory.
	 * 
	 */
	public HFont(String file)
	{
		super();

		// read the file from the input stream
		readBin(file);

		// Font data comes from file plus .hf through readBin and the glyph image from file plus
		// .png; a failure in either leaves the matching fields unset or partly set.
		try
		{
			glyphs=Image.createImage(file+".png");
		}
		catch(Exception e)
		{
			debugout("createImage "+file+" Exception "+e);
		}

		debugout("Loading Font: "+file);
	}

	/**
	 * Like the other overloads taking an image number, this only loads file.hf and file.png
	 * through setupHFont.
	 */
	public HFont(String file, int imageNum)
	{
		setupHFont(file,imageNum,0xFFFFFFFF,DEFAULT_HOMAGE_BUFFERSIZE,null);
	}

	public HFont(String file, int imageNum, int colour)
	{
		setupHFont(file,imageNum,colour,DEFAULT_HOMAGE_BUFFERSIZE,null);
	}

	public HFont(String file, int imageNum, int colour, int bufferSize)
	{
		setupHFont(file,imageNum,colour,bufferSize,null);
	}

	public HFont(String file, int imageNum, int colour, int bufferSize, HFont sharedBuffer)
	{
		super();
		setupHFont(file,imageNum,colour,bufferSize,sharedBuffer);
	}
	public HFont(String file, int imageNum, int bufferSize, HFont sharedBuffer)
	{
		super();
		setupHFont(file,imageNum,0,bufferSize,sharedBuffer);
	}

	/**
	 * inBuffer only selects the buffer size passed on, and setupHFont does not use that size for
	 * loading.
	 */
	public HFont(String file, int imageNum, int colour, boolean inBuffer)
	{
		super();
		if (inBuffer)
			setupHFont(file,imageNum,colour,-1,null);
		else
			setupHFont(file,imageNum,colour,DEFAULT_HOMAGE_BUFFERSIZE,null);
	}

	public HFont(String file, int[][] extraColors)
	{
		super();

		// read the file from the input stream
		readBin(file);

		try
		{
			InputStream is = c2ma.android.J2MEProxy.getStream(file+".png");
			if (extraColors==null)
				glyphs=Image.createImage(is);
		}
		catch(Exception e)
		{
			debugout("createImage "+file+" Exception "+e);
		}

		debugout("Loading Font: "+file);
	}
	
	/**
	 * Converts tofind to its encoded byte the same way getFromString does, then scans chars
	 * forwards to the end or backwards while the index stays above 3. The value 3 is META-1 and is
	 * also the not-found result, so callers subtracting META get -1. Example: a backward search
	 * from index 10 checks 10 down to 4.
	 */
	private int _indexOf(byte[] chars, int tofind, int fromIndex, boolean forwards)
	{
    	byte ch;
        if ((tofind&CHARMASK)>=0x0080)
        {
        	// Builds the two-byte UTF-8 form of a character below 0x800 as one char, the form
        	// extend_map keys use; for 0xE9, (0xE9<<2)&0x1F00 is 0x0300 and 0xE9&0x3F is 0x29,
        	// giving 0xC3A9.
        	char key=(char)('\uC080'|((tofind<<2)&0x1F00)|(tofind&0x003F));
			ch=0;
			for (int b=0;b<(chars_extend<<1);b+=2)
			{
				if (key==extend_map[b])
				{
					// Map pair b>>1 is encoded as 0x80 plus glyphs_extra plus the pair index, the
					// range just after the extra glyphs; the cast stores it as a negative byte.
					ch=(byte)((b>>1)-128+glyphs_extra);
					break;
				}
        	}
        }
        else
        {
        	ch=(byte)(tofind&0x007F);
        }

        int step=forwards?1:-1;
        int max=forwards?chars.length:3;
        // A start index already at or past the end (forwards) or at or below 3 (backwards) skips
        // the scan.
        if (forwards&&fromIndex<max||
               !forwards&&fromIndex>max)
        {
            for (int i = fromIndex; i!=max; i+=step)
                if (ch==chars[i])
                    return i;
        }
        return 3;
	}
	
	/** Debug output is disabled in this build. */
	private static void debugout(String message)
	{
	}

	/**
	 * Copies the glyph's rectangle from the glyph image at xpos/ypos with no transform, anchored
	 * top-left (20 is TOP|LEFT) and lowered by its vertical offset; returns the bare glyph width
	 * so callers add char_spacing and extra_horiz themselves.
	 */
	private int drawGlyph(Graphics g, int glyph, int tx, int ty)
	{
		byte wi=gwidth[glyph];
		byte hi=heights[glyph];
		ty+=offsets[glyph];
		int xp=xpos[glyph]&BYTEMASK;
		int yp=ypos[glyph]&BYTEMASK;
		g.drawRegion(glyphs,xp,yp,wi,hi,0,tx,ty,20);

		return wi;
	}
	/**
	 *<P><B>drawText</B><BR>
	 * Display text... with all the inputs......</P> */
	private final int drawText(Graphics g, byte[] tdx, int tx, int ty, int ndx, int height, int lndx, int anchor, boolean nonbspbeforepunctuation)
	{
        // ndx is a box width that clips horizontally when positive, height a box height that
        // enables vertical clipping and scrolling when positive, and lndx a scroll offset in
        // pixels that moves the first line up. The result packs the used height (or the box
        // height) into the low bits, the widest line into bits 10 to 20 and the scroll flags into
        // bits 21 and 22.
        int len=tdx.length;
        int leading = line_spacing+extra_vert;//getHeight();
        if (META>=len)
        	return 0;

        if (anchor==0) anchor=Graphics.TOP|Graphics.LEFT;
        // BASELINE moves up by three quarters of the text height: for a height of 16,
        // (16>>2)+(16>>1) is 12.
        if ((anchor&Graphics.BASELINE)!=0)
        	ty-=(getHeight(tdx)>>2)+(getHeight(tdx)>>1);
        else if ((anchor&Graphics.BOTTOM)!=0)
        	ty-=getHeight(tdx);
        else if ((anchor&Graphics.VCENTER)!=0)
        	ty-=getHeight(tdx)>>1;
        int by=ty-lndx;
        // Takes the clip to intersect with; the public drawText wrapper restores it, which also
        // covers the early returns below.
        saveClip(g);
        int cpx;
        // With a box width the clip is narrowed to the box placed by the anchor; without one only
        // a box height narrows it, using the current clip width.
        if (ndx>0)
        {
            if ((anchor&Graphics.RIGHT)!=0)
            	cpx=tx-ndx;
            else if ((anchor&Graphics.HCENTER)!=0)
            	cpx=tx-(ndx>>1);
            else
            	cpx=tx;
            if (height>0)
            	mergeClip(g, cpx, ty, ndx, height);
            else
            	mergeClip(g, cpx, ty, ndx, clipH);
        }
        else
        {
            if ((anchor&Graphics.RIGHT)!=0)
            	cpx=tx-clipW;
            else if ((anchor&Graphics.HCENTER)!=0)
            	cpx=tx-(clipW>>1);
            else
            	cpx=tx;
            if (height>0)
            	mergeClip(g, cpx, ty, clipW, height);
        }
        int line;
        int reports=0;
        if (height>0)
        {
            // If even the first line starts at or below the last line slot of the box, nothing
            // fits and only scrolling up can reveal text.
            if (by>=ty+height-(leading-extra_vert))
                return HFONT_CANSCROLLUP;
            line=META;
            // skip the lines scrolled above the top of the box
            while (by<=ty-leading)
            {
                reports|=HFONT_CANSCROLLUP;
                int next;
                // Advances line to the byte after the next CR or LF; running off the end means
                // every line lies above the box.
                while (true)
                {
                    next=line+1;
                    int huhk=tdx[line]&BYTEMASK;
                    if ((next>=len)||(huhk==bCR)||(huhk==bLF))
                        break;
                    line=next;
                }
                if (next>=len)
                    return HFONT_CANSCROLLUP;
                by+=leading;
                line=next;
            }
            // A line partly above the top edge also means text can be scrolled up.
            if (by<ty) reports|=HFONT_CANSCROLLUP;
        }
		else line=META;

        // right or centred text measures its first line before drawing it
        boolean align=(anchor&(Graphics.RIGHT|Graphics.HCENTER))!=0;
        // Widest line seen so far, returned in bits 10 to 20.
        int wordwidth=0;
        while (line<len)
        {
            int huhk=tdx[line]&BYTEMASK;
            // Printable bytes are drawn unless the current line still has to be measured for right
            // or centred alignment.
            if (!align&&huhk>=bSPACE)
            {
                if (huhk==bSPACE)
                {
                	// A space advances by glyph 0's width without drawing.
                	cpx+=gwidth[0]+char_spacing+extra_horiz;
                }
                else if (huhk<0x80)
                {
                	cpx+=drawGlyph(g,huhk-32,cpx,by)+char_spacing+extra_horiz;
                }
                else
                {
                    // Bytes from 0x80: first the extra glyphs stored after the standard ones, then
                    // composed characters indexed into extend_map.
                    if ((huhk-=0x80)<glyphs_extra)
                    {
                        cpx+=drawGlyph(g,huhk+glyphs_std,cpx,by)+char_spacing+extra_horiz;
                    }
                    else
                    {
                        // composed character: both glyphs centred in the composed width
                        int ext=huhk-glyphs_extra;
                        for (int g1=8;g1>=0;g1-=8)
                        {
                            // Takes the high glyph byte of the pair first (g1 = 8) and then the
                            // low one; bytes below 32 in a pair are left out.
                            int part=(extend_map[(ext<<1)+1]>>g1)&BYTEMASK;
                            if (part>=bSPACE)
                            {
                            	if (part<0x80)
                            		part-=32;
                            	else
                            		part-=(0x80-glyphs_std);
                            	// A part from 0x80 maps to glyphs_std plus part minus 0x80, as a
                            	// plain extra glyph does. Each part is centred in the composed
                            	// width: a part 6 wide in an 8-wide composition is drawn 1 pixel
                            	// right of cpx.
                            	if (part<glyphs_all)
                            		drawGlyph(g,part,cpx+((gwidth[glyphs_all+ext]-gwidth[part])>>1),by);
                            }
                        }
                        // Composed widths are stored after all real glyphs in gwidth, at
                        // glyphs_all plus the pair index.
                        cpx+=gwidth[glyphs_all+ext]+char_spacing+extra_horiz;
                    }
                }
            }
            else if (align||(huhk==bLF)||(huhk==bCR))
            {
                // For any anchor without LEFT, the line starting here is measured up to the next
                // CR or LF and cpx is set so it ends at tx (RIGHT), centres on tx (HCENTER) or
                // starts at tx. When reached on a break byte, that byte itself adds no width.
                if ((anchor&Graphics.LEFT)==0)
                {
                    int width;
                    if (huhk<32)
                        width=0;
                    else
                        width=cwidth[(tdx[line]&BYTEMASK)]+extra_horiz;
                    int ndxh=line;
                    while ((++ndxh<len)&&(tdx[ndxh]!=bLF)&&(tdx[ndxh]!=bCR))
                        width+=cwidth[(tdx[ndxh]&BYTEMASK)]+extra_horiz;
                    // Every cwidth entry includes char_spacing, so the last character's trailing
                    // spacing is removed; three glyphs 5 wide with char_spacing 1 give 18-1 = 17.
                    int linewidth=width-(char_spacing+extra_horiz);
                    if (linewidth>wordwidth)
                        wordwidth=linewidth;
                    if ((anchor&Graphics.RIGHT)!=0)
                        cpx=tx-linewidth;
                    else if ((anchor&Graphics.HCENTER)!=0)
                        cpx=tx-(linewidth>>1);
                    else
                        cpx=tx;
                }
                else
                {
                    // Left-anchored lines are drawn as they go, so the finished line's width is
                    // cpx-tx, trailing spacing included.
                    int wx=cpx-tx;
                    if (wx<=wordwidth)
                    	wx=wordwidth;
                    wordwidth=wx;
                    cpx=tx;
                }
                // After measuring the first line, continue skips line++ so its first byte is drawn
                // on the next pass.
                if (align)
                {
                    align=false;
                    continue;
                }
                by+=leading;
                // Stops once the next line would start at or below the box bottom; the width slot
                // then carries the box width ndx.
                if ((height>0)&&(by>=ty+height))
                {
                	return HFONT_CANSCROLLDOWN|reports|height|ndx<<10;
                }
            }
            line++;
        }
        // The last left-anchored line has no closing break, so its width is checked here.
        if ((anchor&Graphics.LEFT)!=0)
        {
            int width=cpx-tx;
            if (width>wordwidth)
            	wordwidth=width;
        }
        // The final line extends past the box bottom, so scrolling down can show more.
        if (height>0&&by+leading>ty+height)
        {
            return HFONT_CANSCROLLDOWN|reports|height|wordwidth<<10;
        }
        // Example: two lines with leading 14 leave by 14 below ty, giving 28 in the low bits; a
        // widest line of 100 adds 100<<10.
        return (by+leading-ty)|reports|wordwidth<<10;
    }

		
	/**
	 * Height of one line, including the extra spacing set by setLineSpacing.
	 */
	public int getHeight() {
		return line_spacing+extra_vert;
	}


	
	/**
	 * Copies the PNG from fin chunk by chunk into memory, remembering where the PLTE chunk starts
	 * and a copy of its palette, then creates the unchanged image as shade 0 and one image per
	 * extraColors pair with the palette turned into a gradient from the first colour to the
	 * second. Each recolouring starts from the palette copy, so shades do not build on each other.
	 * Ends with shade 0 selected as glyphs.
	 */
	private void generateColors(InputStream fin, int [][] extraColors) throws Exception
	{
		byte[] palata = null;
		int offset = 0;
		int palLength = 0;
		int passed = 0;
		
		ByteArrayOutputStream contentsfOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(contentsfOut);
		DataInputStream dataIn = new DataInputStream(fin);
		
		// copy the png header
		for (int b=0;b<8;b++)
		{
			dataOut.writeByte(dataIn.readByte());
		}
		// copy every chunk, remembering where the palette is
		while (passed==0)
		{
			// Each chunk is a 4-byte length, 4-byte type, the data and a 4-byte CRC; the loop ends
			// after copying IEND.
			int length =  dataIn.readInt();
				int id = dataIn.readInt();
				boolean pass;
				switch (id)
				{
				case PNG_IEND:
					pass = true;
					passed=1;
					break;
				case PNG_PLTE:
					// Offset of the PLTE length field in the output; recolourPalette finds the
					// palette data at offset plus 8 and the CRC after it.
					offset = contentsfOut.size(); 
					{
					dataOut.writeInt(length);
					dataOut.writeInt(id);
					palata = new byte[length];
					dataIn.read(palata, 0, length); 
					dataOut.write(palata, 0, length);
					}
					{
					int crc = dataIn.readInt(); // CRC
					dataOut.writeInt(crc);
					}
					pass=false;
					palLength=length;
					break;
				case PNG_foNt:
					pass=true;
					break;
				default:
					pass=true;
					break;
				}
				if (pass)
				{
					dataOut.writeInt(length);
					dataOut.writeInt(id);
					byte[] chunkData=new byte[length];
					dataIn.read(chunkData, 0, length);
					dataOut.write(chunkData, 0, length);
					{
					int crc = dataIn.readInt(); // CRC
					dataOut.writeInt(crc);
					}
				}
		}
		
		byte[] outBuff = contentsfOut.toByteArray();
		//LOAD ALL THE IMAGE VERSIONS
		numShades = extraColors.length+1;
		fntImage = new Image[numShades];
		// The untouched copy is shade 0; recolourPalette rewrites outBuff in place before each
		// further image.
		fntImage[0]=Image.createImage(outBuff, 0, outBuff.length);
		for (int i = 0; i < numShades-1; i++)
		{ 
			recolourPalette( outBuff, palata, offset, palLength, extraColors[i][0], extraColors[i][1]);
			fntImage[i+1] = Image.createImage(outBuff, 0, outBuff.length); 
		}
		setCurrentColor(0);
	}
	


	/** Merge/intersect the screen clip with the new specified clip
	 * rectangle. If the intersection is empty the clip is left unchanged
	 * and false is returned. */
	private boolean mergeClip(Graphics g, int tx, int ty, int ndx, int height)
	{
		boolean merged=false;
        // Intersects with the rectangle saved by saveClip, so saveClip must run first. Example:
        // saved clip 0,0,240,320 and box 200,10,100,50 give a right edge of 300 cut to 240, so
        // setClip(200,10,40,50).
        int right=tx+ndx;
        if (tx<clipX) tx=clipX;
        if (right>clipR) right=clipR;
        if (right>tx)
        {
            int bottom=ty+height;
            if (ty<clipY) ty=clipY;
            if (bottom>clipB) bottom=clipB;
            if (bottom>ty)
            {
                g.setClip(tx,ty,right-tx,bottom-ty);
                merged=true;
            }
        }
		return merged;
	}
	
	/**
	 * Reads the binary font: two skipped bytes, a type byte whose top three bits give typeOfFont,
	 * then char spacing, line spacing, standard and extra glyph counts and the number of extension
	 * pairs, one byte each. Then come four bytes per extension pair and, for each glyph, its x, y,
	 * height, width and vertical offset as separate arrays of glyphs_all bytes.
	 */
	private void readBin(InputStream fin) throws  Exception
	{
		int byteIndex=0;
		
		fin.read();
		debugout("HFONT - readBin1");
		fin.read();
		typeOfFont=(fin.read()&BYTEMASK)>>5;
		char_spacing=(fin.read());
		line_spacing=(fin.read());
		glyphs_std=(fin.read());
		glyphs_extra=(fin.read());
		glyphs_all=glyphs_std+glyphs_extra;
		chars_extend=(fin.read());
		extend_map=new char[chars_extend << 1];
		debugout("HFONT - readBin2");

		byte[] fdataInc=new byte[chars_extend << 2];
		fin.read(fdataInc);

		debugout("HFONT - readBin3");
		xpos=new byte[glyphs_all];
		fin.read(xpos,0,glyphs_all);	
		ypos=new byte[glyphs_all];
		fin.read(ypos,0,glyphs_all);	
		heights=new byte[glyphs_all];
		fin.read(heights,0,glyphs_all);
		// gwidth has room after the real glyphs for one composed width per extension pair, filled
		// below.
		gwidth=new byte[glyphs_all+chars_extend];
		fin.read(gwidth,0,glyphs_all);
		offsets=new byte[glyphs_all];
		fin.read(offsets,0,glyphs_all);
		debugout("HFONT - readBin4");
        debugout("HFONT - readBin5");
        // each map entry is a two byte character key followed by two glyph bytes
        int i=glyphs_all;
        int mapIndex=0;
		while (mapIndex<(chars_extend<<1))
        {
			// The key is the character's two-byte UTF-8 form, big-endian; b1 and b2 are the glyph
			// bytes drawn over each other.
			char key=(char)((((fdataInc[byteIndex++]&BYTEMASK)<<8)|(fdataInc[byteIndex++]&BYTEMASK))&CHARMASK);
			byte b1=fdataInc[byteIndex++];
			byte b2=fdataInc[byteIndex++];
			// The composed width is the wider part; getWidth includes char_spacing, so it is
			// subtracted to store a bare width like the others. This needs the plain gwidth
			// entries read above.
			gwidth[i]=(byte)(Math.max(getWidth(b1),getWidth(b2))-char_spacing&BYTEMASK);
			extend_map[mapIndex++]=key;
			extend_map[mapIndex++]=(char)((((b1&BYTEMASK)<<8)|(b2&BYTEMASK))&CHARMASK);
			i++;
		}
		debugout("HFONT - readBin6");
		debugout("HFONT - readBin7");
		// cwidth gives the spaced width for every unsigned byte from 0x20 up to the last composed
		// byte; bytes below 0x20, including CR and LF, stay 0. It is filled last because getWidth
		// reads the composed widths.
		cwidth=new byte[255];
		for (int c=0x20;c<glyphs_extra+128+chars_extend;c++)
			cwidth[c]=(byte)(getWidth((byte)c)&BYTEMASK);
	}
	
	private void readBin(String file)
	{
		InputStream fin=null;
		try
		{
			// The stream is closed in every case; a load error is only passed to debugout.
			fin=c2ma.android.J2MEProxy.getStream(file+".hf");
			readBin(fin);
		}
		catch(Exception e)
		{
			debugout("!"+e.toString());
		}
		finally
		{
			try
			{
			
				if (fin!=null) fin.close();
			}
			catch(IOException ioe)
			{
				// Nothing to do
			}
		}
	}
	
	/** Recolour the palette as a gradient between two colours and rewrite the PLTE chunk CRC. */
	private void recolourPalette(byte[] contentsfOut,byte[] palata,int start, int length,int rgb,int brgb)
	{
		// The red byte of each original palette entry is taken as an intensity from 0 to 255 and
		// mapped onto the gradient as start + diff*pal>>8. Example: from 0x000000 to 0xFF0000 with
		// pal 128, red becomes 255*128>>8 = 127 and green and blue stay 0. Entry 0 is left
		// unchanged.
		int [] diffRgb = new int[3];
		int [] startRgb= new int[3]; 
		startRgb[0] = (rgb>>16)&0xFF;
		startRgb[1] = (rgb>>8)&0xFF;
		startRgb[2] = rgb&0xFF;
		
		diffRgb[0] = ((brgb>>16)&0xFF)-startRgb[0];
		diffRgb[1] = ((brgb>>8)&0xFF)-startRgb[1];
		diffRgb[2] = (brgb&0xFF)-startRgb[2];
		int base = 0, pal = 0;
		for (int i = 1; i < length/3; i++) //Recolour the whole of the palette
		{
			pal = (int)palata[i*3];
			if (pal < 0) 
				pal += 256;
			
			// start points at the chunk length field, so palette data begins 8 bytes later.
			base = start+8+(i*3);
			for (int b= 0; b< 3 ;b++)
				contentsfOut[base+b]= (byte)(startRgb[b]+(diffRgb[b]*pal>>8));
		}

		{
		// PNG computes the chunk CRC over type and data, from start+4 up to the CRC field, and
		// stores it big-endian right after the data.
		png_crc=png_crc_reset;
		for (int k=start+4; k<start+8+length; k++)
			png_crc=png_laCRC[ (int)((png_crc^contentsfOut[k])&0xff) ] ^ (png_crc>>8);
		png_crc^=0xFFFFFFFFl; 
		contentsfOut[start+8+length] = (byte)((int)(png_crc>>24));
		contentsfOut[start+9+length] = (byte)((int)(png_crc>>16));
		contentsfOut[start+10+length] = (byte)((int)(png_crc>>8));
		contentsfOut[start+11+length] = (byte)((int)(png_crc));
		}
		
	}
	private void restoreClip(Graphics g)
	{
		g.setClip(clipX,clipY,clipW,clipH);
	}
	private void saveClip(Graphics g)
	{
		clipX=g.getClipX();
		clipY=g.getClipY();
		clipW=g.getClipWidth();
		clipH=g.getClipHeight();
		clipR=clipX+clipW;
		clipB=clipY+clipH;
	}
	
	/**
	 * getFromRes calls reset() on this stream before each seek, so reset must return it to the
	 * start of the resource table; first_res is subtracted from every requested resource number.
	 */
	public static void setInputStream(DataInputStream dis, int first_res1)
	{
		stream = dis;
	    first_res = first_res1;
	}
	
	/**
	 * Bytes below 0x80 become their ASCII character; higher bytes are taken as composed
	 * characters, their key read at (value-0x80-glyphs_extra)*2 and turned back from UTF-8 form:
	 * 0xC3A9 gives (0x0300>>2)|0x29 = 0xE9.
	 */
	private String toString(byte[] chars, int offset,int count)
	{
		char[]newArr = new char[count];
		for (int i=0;i<count;i++)
		{
			if ((int)(chars[i+offset] &BYTEMASK) < 0x80)
				newArr[i] = (char)( chars[i+offset]&0x7F );
			else
			{
				// XOR with 0xFFFFFF80 strips the sign extension and the top bit, so the byte 0x85
				// gives 5.
				newArr[i] = extend_map[((chars[i+offset] ^ 0xFFFFFF80)-glyphs_extra)<<1];
				newArr[i] = (char)(((newArr[i]&0x1F00)>>2)|(newArr[i]&0x003F));
			}
		}
		return new String(newArr);
	}
	
	void applyColour(int fg)
	{
		applyColour(fg, fg, 0xFF, false);
	}
	
	void applyColour(int fg, int bg)
	{
		applyColour(fg, bg, 0xFF, false);
	}
	
	/**
	 * Decodes both colours, inverts the foreground channels when SHADING_INVERT_FLAG is set, and
	 * stores the result with pwr as alpha in rectColour; homage fonts return before rectColour
	 * changes. decodeColour drops bit 24 from negative codes, so inversion only happens for a
	 * non-negative fg.
	 */
	void applyColour(int fg, int bg, int pwr, boolean dark)
	{
		fg=decodeColour(fg);
		bg=decodeColour(bg);
		
		int dr=(fg>> 16)&0x00FF;
		int dg=(fg>> 8)&0x00FF;
		int db=(fg>> 0)&0x00FF;
		boolean err=(fg&SHADING_INVERT_FLAG)>0;
		int br=(bg>> 16)&0x00FF;
		int bg1=(bg>> 8)&0x00FF;
		int bb=(bg>> 0)&0x00FF;
		
		if (typeOfFont==TYPE_OF_FONT_HOMAGE) return;
		
		if (err==true)
		{
			dr=255-dr;
			dg=255-dg;
			db=255-db;
		}
		
		rectColour=    (pwr<<24)+(dr<<16)+(dg<<8)+(db);
		
		
	}

	/** Returns the character at the given index, decoding extended characters. */
	public char charAt(byte[] tdx,int ndx)
	{
		ndx+=META;
		int huhk=CHARMASK;
		char charat;
        if (ndx <tdx.length)
        {
            // ndx counts characters after the header, and an index past the end gives 0. The char
            // cast keeps the sign extension, so any byte from 0x80 shows as 0xFF80 or more and is
            // looked up in the map.
            charat=(char)(huhk&(tdx[ndx]));
            if (charat>=0x0080)
            {
                charat=(extend_map[((tdx[ndx]^0xFFFFFF80)-glyphs_extra)<<1]);
                charat=(char)((charat&0x003F)|((charat&0x1F00)>>2));
            }
        }
		else charat=0;
		return charat;
	}
	
	int charWidth(char s)
	{
		// Width as drawn, including char_spacing and extra_horiz; a character the font cannot
		// encode gives 0.
		return getWidth(toByte(s)) + extra_horiz;
	}
	public byte[] concat(byte[] a,byte[] b)
	{
		// Joins the text parts of a and b under a fresh header of -1 bytes, which doLinebreaks
		// reads as width 0x7FFF, so a later wrap at a normal width starts over and turns old CRs
		// back into spaces first.
		java.io.ByteArrayOutputStream bs = new java.io.ByteArrayOutputStream(a.length+b.length-META);
		 int i;
		 for (i = 0; i < META; i++) bs.write(-1);
		 bs.write(a,META,a.length  - META);
		 bs.write(b,META,b.length  - META);
		 return bs.toByteArray();
	}
	/** Negative colours keep only their low 24 bits. */
	int decodeColour(int c)
	{
		// -2 (0xFFFFFFFE) becomes 0xFFFFFE; non-negative values, including any bit 24, pass
		// through.
		if (c<0)
		{
			int col = ((c>>16)&0xFF)<<16;
			col|=((c>>8)&0xFF)<<8;
			col|= c&0xFF;
			c = col;
		}
		return c;
	}
	public int doLinebreaks(byte[] tdx,int ndx)
	{
		// Wraps in place by turning spaces into CR, with ndx as the width limit in pixels, and
		// returns the number of lines. LF bytes are hard breaks and are kept, while CR bytes are
		// the breaks this method owns. Width and line count go into the header, the count as a
		// single byte.
		int lines=0;
		if (tdx!=null&&tdx.length>META)
		{
			int len=tdx.length;
			// The high width byte is masked to 7 bits, so a -1 header reads as 0x7FFF and a fresh
			// getFromString header reads as 0.
			int word_len=((tdx[META_WIDE_HI]&0x7F)<<8)+(tdx[META_WIDE_LO]&BYTEMASK);
		    if (word_len==ndx) // already wrapped at this width
		    {
		    	lines=tdx[META_LINES]&BYTEMASK;
		    }
		    else
		    {
		    	if (word_len!=0) // wrapped at another width, remove the old breaks
		    	{
					for (int i=META;i<len;i++)
						if (tdx[i]==bCR)
							tdx[i]=bSPACE;
		    	}

				// Greedy fill: widths add up until they reach ndx, and the last space seen becomes
				// the break. Example: ndx 50, 6-pixel glyphs, 'aaaa bbbb cccc': the fourth b
				// reaches 54, so the space after the a's becomes CR; the next line breaks at the
				// second space, and 'cccc' makes 3 lines.
				int start=0;
				int break_test=META;
				int break_start=0;
				while (break_test<len)
				{
					int word_end=0;
					while (word_end<ndx&&break_test<len&&tdx[break_test]!=bLF)
					{
						word_end+=cwidth[tdx[break_test]&BYTEMASK]+extra_horiz;
						if (tdx[break_test]==bSPACE)
						{
							// At the limit a space normally becomes the break itself, unless the
							// next byte is one of nbspPunctuationMarks; the loop then ends and the
							// earlier candidate is used.
							if (word_end>=ndx)
							{
								// a space before punctuation does not break
								if (nbspBeforePunctuation && break_test+1<len && nbspPunctuationMarks.indexOf(tdx[break_test+1])!=-1)
								{
									break_test++;
									continue;
								}
								start=break_test;
								break;
							}
							// Below the limit a space is remembered as a break candidate only when
							// the byte after it is not a punctuation mark.
							if (++break_test<len)
							{
								if (nbspPunctuationMarks.indexOf(tdx[break_test])==-1)
									start=break_test-1;
								continue;
							}
						}
						break_test++;
					}
					if (word_end>=ndx)
					{
						// No candidate after the line start means one word is wider than ndx; it
						// is left unbroken and the scan goes on from where it stopped.
						if (start>break_start)
						{
							tdx[start]=bCR;
							break_test=start;
						}
						else if (HFONT_DEBUG)
						{
							debugout("Word is too long: '"+toString(tdx,break_start+1,break_test-break_start)+"'");
						}
					}
					// The next line starts after the break byte.
					break_start=break_test;
					break_test++;
					lines++;
				}
				tdx[META_WIDE_HI]=(byte)((ndx>>8)&BYTEMASK);
				tdx[META_WIDE_LO]=(byte)((ndx>>0)&BYTEMASK);
				tdx[META_LINES]=(byte)((lines)&BYTEMASK);

		    }
		}
		return lines;

	}
	public int drawString(Graphics g, String tdx, int tx, int ty, int anchor)
	{
        // Draws one unwrapped string with no box, CR and LF still breaking lines, and returns the
        // widest line width from bits 10 to 20 of drawText's result.
        byte[] rtn=getFromString(tdx);
        int ndx=drawText(g, rtn, tx, ty, -1, -1, 0, anchor);
		return (ndx>>10)&0x7FF;
				
	}
	public int drawString(Graphics g, String tdx, int tx, int ty, int anchor, boolean nonBreakingSpacesBeforePunctuation)
	{
		// Delegates to the five-argument form.
		return drawString(g, tdx, tx, ty, anchor);
	}
	public int drawStringWrapped(Graphics g, String tdx, int tx, int ty, int ndx, int anchor)
	{
		// Wraps to ndx pixels, draws clipped to that width and returns the full packed result, or
		// 0 for null or empty text.
		int rtn=0;
		if (tdx!=null&&tdx.length()!=0)
		{
        byte[] resrc=getFromString(tdx);
        doLinebreaks(resrc, ndx);
            rtn=drawText(g, resrc, tx, ty, ndx, -1, 0, anchor);
		}
		return rtn;
	}
	public int drawStringWrapped(Graphics g, String tdx, int tx, int ty, int ndx, int anchor, boolean nonBreakingSpacesBeforePunctuation)
	{
		return drawStringWrapped(g, tdx, tx, ty, ndx, anchor);
	}
	public int drawText(Graphics g, byte[] tdx, int tx, int ty, int ndx, int height, int lndx, int anchor)
	{
		// Restoring here covers every return path of the private drawText, which changes the clip
		// through mergeClip.
		saveClip(g);
		int rtn=drawText(g, tdx, tx, ty, ndx, height, lndx, anchor, false);
		restoreClip(g);
		return rtn;
	}
	public int drawTxtRes(Graphics g, int tdx, int tx, int ty, int ndx)
	{
        // The last parameter is passed to drawText as the anchor; returns the widest line width,
        // or 0 when the resource cannot be read.
        byte[] resrc=getFromRes(tdx);
        int rtn=0;
        if (resrc!=null&&resrc.length>=META)
        {
             ndx=drawText(g, resrc, tx, ty, -1, -1, 0, ndx);
                rtn=(ndx>>10)&0x7FF;
        }
		return rtn;
	}
	public int drawTxtResWrapped(Graphics g, int tdx, int tx, int ty, int ndx, int anchor)
	{
		// Same as drawStringWrapped but for a text resource; returns 0 when the resource cannot be
		// read.
		int rtn=0;

        byte[] resrc=getFromRes(tdx);
        if (resrc!=null&&resrc.length>=META)
        {
        	doLinebreaks(resrc, ndx);
            rtn=drawText(g, resrc, tx, ty, ndx, -1, 0, anchor);
        }
		return rtn;
	}
	public byte[] getFromRes(int resource)
	{
		// Passes a new one-element array, since getFromRes rewrites res entries in place.
		return getFromRes(new int[]{resource},(byte[][]) null);
	}
	public byte[] getFromRes(int[] resource, String[] text)
	{
		// Each text[i] is encoded and later appended right after resource res[i].
		byte[][] buf=new byte[text.length][];
		for (int i=0;i<text.length;i++)
		{
			buf[i]=getFromString(text[i]);
		}
		return getFromRes(resource, buf);
	}
	public byte[] getFromRes(int[] res, byte[][] text)
	{
		// Without setInputStream nothing can be read.
		if (stream == null) return null;

		byte[] streamgrabbedFromFile;
		int streamLen = META;
		int len[] = new int[res.length]; // the size of the chunk read	
		int pointer[] = new int[res.length]; // the pointer into the file
		int k = META;
		int textAt[] = new int[res.length]; // where each text replacement starts
		int textLen[] = new int[res.length]; // the size of each text replacement
		
		// Replacement text adds its payload length, header excluded, to the output size.
		if (text!=null && text.length>0)
		{
			for (int i = 0; i<text.length && i<res.length ; i++) // find the size of the buffers
			{
				if (text[i]!=null)
					streamLen += text[i].length-META;
			}
		}
		try
		{
			// First pass: res entries are reduced by first_res in place; the int at res*4 is an
			// offset, the text length is a 2-byte char at res*4+6 plus that offset, and the text
			// starts 2 bytes later, at res*4+8 plus the offset.
			for (int i = 0; i<res.length; i++)
			{
				res[i] = res[i] - first_res;
				stream.reset();
				stream.skip((res[i]) << 2); 
				pointer[i] =  stream.readInt()+2; // skip the comment
				stream.skip(pointer[i]);    // skip the comment
				len[i] = stream.readChar();
				pointer[i]+=((res[i] << 2)+2+META);
				streamLen += len[i];
			}
			streamgrabbedFromFile = new byte[streamLen];
		}
		catch (IOException ioe)
		{
			return null;
		}

		try
		{
			// Second pass copies each resource's bytes after the header, then its replacement,
			// recording where each replacement sits so the conversion below leaves it alone.
			for (int i = 0; i<res.length; i++)
			{
				stream.reset();
				stream.skip(pointer[i]); // skip the the bit we don't want
				int glen = 0; // pointer to the output buffer
				// Keeps reading until len[i] bytes are in, since one read may return fewer.
				while (glen < len[i])
					glen += stream.read(streamgrabbedFromFile, glen + k, len[i]-glen);
				
				k += glen;
				if (text!=null && i<text.length && text[i]!=null && text[i].length>0) //output the text replacements
				{
					textAt[i] = k;
					textLen[i] = text[i].length-META;
					System.arraycopy(text[i], META, streamgrabbedFromFile, k, text[i].length-META);
					k += text[i].length-META;
				}
				
			}	
		}
		catch (IOException ioe)
		{
		}

		// A short read, including one stopped by an IOException above, leaves k short and yields
		// null.
		if (k < streamLen)
			return null;

		/* Convert any extra characters back into 1 byte */
		int j=META;
		// Resource bytes with the top bit set are two-byte UTF-8 forms, e.g. 0xC3 0xA9 gives key
		// 0xC3A9, replaced by the single map byte; a key missing from the map gives no byte.
		// Replacement text is already encoded and copied as is. j never passes i, so the
		// compaction works in place.
		for (int i=META; i<streamLen; )
		{	
			boolean inText=false;
			for (int t=0;t<res.length;t++)
				if (i>=textAt[t] && i<textAt[t]+textLen[t])
					inText=true;
			if (inText || (streamgrabbedFromFile[i] & 0x80) == 0)
				streamgrabbedFromFile[j++] = streamgrabbedFromFile[i++];
			else
			{
				char hi = (char)((streamgrabbedFromFile[i++] << 8) & 0xFF00);
				char key = (char)((streamgrabbedFromFile[i++] & BYTEMASK) | hi);
				for (int lpc=0;lpc<(chars_extend << 1);lpc+=2)
				{
					if (key == extend_map[lpc])
					{
						streamgrabbedFromFile[j++] = (byte)(((lpc >> 1)-0x80)+glyphs_extra);
						break;
					}
				}
			}
		}
				
		// Conversions shrink the text, so the result is trimmed to j bytes.
		if (j < streamLen)
		{
			byte streamgrabbedFromFile2[] = new byte[j];
			System.arraycopy(streamgrabbedFromFile, 0, streamgrabbedFromFile2, 0, j);
			
			return streamgrabbedFromFile2;
		}
		return streamgrabbedFromFile;
	}
	public byte[] getFromString(String text)
	{
    	// Header bytes stay 0, which doLinebreaks reads as never wrapped. A character the font
    	// cannot show stays 0: an unmapped one from 0x80, or one at or above 0x20+glyphs_std.
    	// Control characters such as LF (10) and CR (13) are kept, so they break lines.
    	byte[] byteText=new byte[text.length()+META];
    	char[] chars=new char[text.length()];
		if (text == null)
			return null;
		else 
		{
			text.getChars(0, text.length(),chars,0);
			for (int i = 0; i < text.length(); i++)
        	{
        		if (chars[i] >= 0x0080)
        		{
        			chars[i]=(char)('\uC080'|((chars[i]<<2)&0x1F00)|(chars[i]&0x003F));
                	for (int b=0;b<(chars_extend<<1);b+=2)
                	{
            			if (chars[i]==extend_map[b])
            			{
                    		byteText[i+META]=(byte)((b>>1)-128+glyphs_extra);
            				break;
            			}
                	}
        		}
        		else if (chars[i] <0x0020+glyphs_std)
        		{
        			byteText[i+META]=(byte)(chars[i]&0x007F);
        		}
        	}
		}
		return byteText;
	}
	public int getHeight(String text,int ndx)
	{
		// Height of the text once wrapped at ndx pixels.
		byte[] tdx=getFromString(text);
		doLinebreaks(tdx, ndx);
		return getHeight(tdx);
	}
	public int getHeight(byte[] tdx)
	{
		// One line plus one per CR or LF, minus the extra spacing below the last. Example:
		// line_spacing 12, extra_vert 2 and one LF give 14+14-2 = 26. Text without characters
		// gives 0.
		int height=line_spacing+extra_vert;
		int len=tdx.length;
		if (META>=len)
			return 0;
		for (int i=META;i<len;i++)
			if ((tdx[i]==bLF)||(tdx[i]==bCR))
				height+=line_spacing+extra_vert;
		return height-(extra_vert+INTERLINESPACE);
	}
	int getWidth(byte ch)
	{
		// Width of one encoded byte including char_spacing. Standard bytes index gwidth at
		// value-32 when inside glyphs_std; bytes from 0x80 index glyphs_std plus value-0x80, which
		// covers extra glyphs and, from glyphs_all on, composed widths. Bytes 0 to 31 give 0.
		int rtn=0;
		if (ch<0||ch>=0x0020)
		{
            if ((ch&0x0080)==0)
            {
                if (((ch&0x00FF)-0x0000020)<glyphs_std)
                {
                    rtn=(gwidth[(ch&0x00FF)-0x0000020]+char_spacing);
                }
            }
            else
            {
                // ch^0x80 cast back to byte drops the top bit: the byte 0x85 gives 5.
                rtn=(gwidth[((byte)(ch^0x0080))+glyphs_std]+char_spacing);
            }
		}
		return rtn;
	}
	public int getWidth(byte[] tdx)
	{
		// Measures only the first line, up to the first CR or LF, less the trailing spacing of its
		// last character.
		int wide=0;
		int len=tdx.length;
		if (META<len)
		{
				for (int i=META;i<len;i++)
				{
					if ((tdx[i]==bLF)||(tdx[i]==bCR)) break;
					wide+=cwidth[tdx[i]&BYTEMASK]+extra_horiz;
				}
			wide-=char_spacing+extra_horiz;
		}
		return wide;
	}
	public int indexOf(byte[] srcChars,int tofind)
	{
		// Indexes here and in the other search methods count characters after the header; -1 means
		// not found.
		return _indexOf(srcChars,tofind,META,true)-META;
	}
	public int indexOf(byte[] srcChars,int tofind,int startIndex)
	{
		return _indexOf(srcChars,tofind,startIndex+META,true)-META;
	}
	public int lastIndexOf(byte[] srcChars,int tofind)
	{
		// Searches backwards from the last byte.
		return _indexOf(srcChars,tofind,srcChars.length-1,false)-META;
	}
	public int lastIndexOf(byte[] srcChars,int tofind,int startIndex)
	{
		return _indexOf(srcChars,tofind,startIndex+META,false)-META;
	}
	public int length(byte[] tdx)
	{
		// Number of encoded characters, header excluded.
		return tdx.length - META;
	}
	
	int lineHeight()
	{
		return line_spacing+extra_vert;
	}
	/**
	 * <P>Replace a single source charachter with a found one including its
	 * extended values.</P>
	 */
	public byte[] replace(byte[] tdx,char o,char n)
	{
    	// Replaces every occurrence of o with n; an n the font cannot map leaves tdx unchanged.
    	// The header is then set to -1 so a later doLinebreaks rewraps it.
    	byte repl;
    	if(n>=128)
        {
            n=(char)('\uC080'|( (n<<2)&0x1F00 )|(n&0x003F));
        	repl=-1;
            for (int b=0;b<(chars_extend<<1);b+=2)
        	{
    			if (n==extend_map[b])
    			{
            		repl=(byte)( (b>>1)-0x80 + glyphs_extra);
					break;
    			}
        	}
        }
    	else repl=(byte)(n&0x007F);
        if (repl!=-1)
        {
            int ind=META;
            do
            {
                // Each search resumes at the index just replaced; _indexOf returns 3 when none is
                // left, which ends the loop.
                ind=_indexOf(tdx, o, ind, true);
                if (ind >= META)
                {
                    tdx[ind] = repl;
                }
            }
            while (ind >= META);
            for (int j=0;j!=META;j++)
            	tdx[j]=-1;
          }
		return tdx;	
	}
	/**
	 * <P>Replace a range of characters with a set found one..</P>
	 */
	public byte[] replaceX(byte[] oldSrc, String tofind,String sourceReplacement)
	{
		return replaceX(oldSrc, getFromString(tofind),getFromString(sourceReplacement));
	}
	
	/**
	 * <P>Replace a range of characters with a set found one including their
	 * extended values.</P>
	 */
	public byte[] replaceX(byte[] oldSrc, byte[] tofind, byte[] sourceReplacement)
	{
        // Copies oldSrc into a new array under a -1 header, writing the payload of
        // sourceReplacement for each non-overlapping match of tofind's payload, with matching
        // restarting right after a match. When nothing matches, oldSrc itself is returned with its
        // header as it was.
        if (oldSrc != null && oldSrc.length!=0&&tofind!=null&&tofind.length!=0)
		{
            int lenself =oldSrc.length;
            int lentofind=tofind.length-META;
        	java.io.ByteArrayOutputStream bs = new java.io.ByteArrayOutputStream(lenself);
        	int j;
        	for (j = 0; j < META; j++) // normal meta space
        		bs.write(-1);
        	int matches=0;
            boolean found=false;
            while (j<lenself)
            {
                while (j+matches<lenself&&oldSrc[j+matches]==tofind[matches+META])
                {
                    if (++matches==lentofind)
                    {
                        found=true;
                       	bs.write(sourceReplacement,META,sourceReplacement.length - META);
                        j+=matches;
                        matches=0;
                    }
                }
                matches=0;
                if (j<lenself)
                	bs.write(oldSrc[j]);
                j++;
            }
            if(found)
            	oldSrc=bs.toByteArray();
		}
		return oldSrc;
	}
	public byte[] setCharAt(byte[] tdx, int ndx, int c)
	{
		// Sets one character, ndx counted after the header; an out-of-range index or unmappable
		// character leaves tdx unchanged, otherwise the header is reset to -1 so it is rewrapped.
		ndx+=META;
		if (ndx <tdx.length)
        {
            byte astiring;

            if ((c&CHARMASK)>=0x0080)
            {
	            char key=(char)('\uC080'|((c<<2)&0x1F00)|(c&0x003F));
                astiring=-1;
                for (int b=0;b<(chars_extend<<1);b+=2)
            	{
        			if (key==extend_map[b])
        			{
                		astiring=(byte)((b>>1)-128+glyphs_extra);
    					break;
        			}
            	}
            }
        	else
        	{
	        	astiring=(byte)(c&0x007F);
        	}
            if (astiring!=-1)
            {
            	tdx[ndx]=astiring;
    	        for (int j=0;j!=META;j++)
    	        	tdx[j]=-1;
            }
        }
		return tdx;
	}
	public void setCharSpacing(int pixels)
	{

		extra_horiz=pixels;
	}
	
	public void setColor(int rgb)
	{
	
		color=rgb;
	}
	public void setCurrentColor(int shade)
	{
		// Picks one of the images made by generateColors as glyphs; an out-of-range shade selects
		// 0, and nothing happens for a font without shades.
		if (fntImage !=null)
		{
			if (shade < 0 || shade >= fntImage.length)
				shade = 0;
			curShade = shade;
			glyphs = fntImage[curShade];
		}
	}
	/**
	 * <P>Set the space between the lines.</P>
	 */
	public int setLineSpacing(int pixels)
	{

		// extra_vert is added to every line advance and used by getHeight; the new line height is
		// returned.
		extra_vert=pixels;
		int linespacing=line_spacing+extra_vert;
		return linespacing;
	}

	void setupHFont(String file, int imageNum, int colour,int bufferSize,HFont sharedBuffer)
	{
		/* Loads the font data and image; the other parameters are only logged. */
		debugout("setupHFont(String file, int imageNum, int colour,int bufferSize,HFont sharedBuffer)");
		if (file==null)
			debugout("(file==null)");
		else
			debugout("file="+file);
		debugout("imageNum="+imageNum);
		debugout("colour="+colour);
		debugout("bufferSize="+bufferSize);
		if (sharedBuffer==null)
			debugout("(sharedBuffer==null)");
		else
			debugout("sharedBuffer!=null");

		readBin(file);
		debugout("done readBin");
		try
		{
			glyphs=Image.createImage(file+".png");
		}
		catch(Exception e)
		{
			debugout("createImage "+file+" Exception "+e);
		}
	}

	public int stringWidth(String chars)
	{
		int rtn=0;
			// Width of the first line of chars only, as getWidth(byte[]) stops at a break.
			rtn=getWidth(getFromString(chars));
			
		return rtn;
		
	}
	/**
	 * <P>
	 * Return a new byte array containing that piece of the 'chars' array
	 * from 'startIndex' to the end.
	 * </P>
	 * 
	 * @param chars
	 *            Source buffer
	 * @param startIndex
	 *            Start of substring
	 * @return The substring requested
	 */
	public byte[] substring(byte[] chars,int startIndex)
	{
        // startIndex counts characters after the header; the length is whatever follows it.
        return substring(chars, startIndex, chars.length-(startIndex+META));
	}
	/**
	 * <P>
	 * Return a new byte array containing 'length' characters of the 'tdx'
	 * array starting at 'ndx'.
	 * </P>
	 * 
	 * @param tdx
	 *            Source buffer
	 * @param ndx
	 *            Start of substring
	 * @param length
	 *            the number of characters to extract.
	 * @return The substring requested
	 */
	public byte[] substring(byte[] tdx,int ndx, int length)
	{
        // A zero length returns an empty array with no header, which getWidth and getHeight treat
        // as 0.
        if (length==0) return new byte[0];
        // A request for the whole text returns the same array, not a copy; otherwise the copy gets
        // a -1 header and the length is cut to the bytes available.
        if (!(ndx==0&&length==tdx.length-META))
        {
        	java.io.ByteArrayOutputStream bs = new java.io.ByteArrayOutputStream(length+META);
        	for (int i = 0; i < META; i++) // normal meta space
        		bs.write(-1);
        	bs.write(tdx, ndx + META, length> tdx.length-(ndx+META) ? tdx.length-(ndx+META) : length);
        	tdx=bs.toByteArray();
        }
		return tdx;
	}
	byte toByte(char c)
	{
		// Same encoding as getFromString for one character, returning 0 when it cannot be shown.
		byte repl=0;
		if (c >=0x0080)
        {
    		c=(char)('\uC080'|((c<<2)&0x1F00)|(c&0x003F));
        	for (int b=0;b<(chars_extend<<1);b+=2)
        	{
    			if (c==extend_map[b])
    			{
                	return (byte)((b>>1)-128+glyphs_extra);
        		}
        	}
        }
        else
        {
            if ((c)<glyphs_std+0x0020)
            {
                repl=(byte)(c&0x007F);
            }
        }
		return repl;
	}
	
	/**
	 * Returns a normal textual representation without extensions.
	 */
	public String toString(byte[] value) 
	{
		// Decodes every character after the header with toString(byte[], int, int).
		return toString(value, META,value.length-META);
	}
}
