/*
 * Renders text from a bitmap font. readBin loads per-glyph metrics and an extended-character map
 * from a .hf stream, and the glyph sheet is loaded as a PNG, optionally recoloured into several
 * palette shades. Text is handled as byte arrays with a META-byte header in front of the
 * characters: bytes below 128 are ASCII, and higher bytes select extra glyphs or composite glyphs
 * built from two base glyphs via extend_map. getFromString, getFromRes and the edit helpers
 * produce these arrays, and doLinebreaks turns spaces into CR soft breaks and caches the wrap
 * width and line count in the header. drawText then draws line by line inside a clip window and
 * returns a packed height, scroll flags and widest width. getFromRes reads from a static stream
 * shared by all instances, which setInputStream must set first.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class HFont {
	
	public static final boolean HFONT_DEBUG = false;
	public static final boolean HFONT_DEBUG_FULL = false;
	public static final boolean HFONT_COLORS = false;
	/**
	 * Logging hook that returns at once because HFONT_DEBUG is false, so the messages passed to it
	 * are never shown.
	 */
	private static void debugout(String s) {
		if (!HFONT_DEBUG) return;		
	}
	
	
	public static final int HFONT_HEIGHT 		= 0x2ff;

	/**
	 * Flag bits in drawText's packed result. Bit 21 says text lies above the window and bit 22
	 * says text continues below it; the widest line width sits from bit 10 up, below these flags.
	 */
	public static final int HFONT_CANSCROLLUP 	= 0x200000;			
	public static final int HFONT_CANSCROLLDOWN = 0x400000;
	/**
	 * Number of header bytes before the characters in every encoded string. Bytes 0 and 1 hold the
	 * width doLinebreaks last wrapped to and byte 2 its line count; edit helpers fill the header
	 * with 0xFF so the next wrap redoes the layout.
	 */
	public static final int META				= 0x000004;
	
	private static final int BYTEMASK = 0xFF;
	private static final int CHARMASK = 0xFFFF;

	static final int COLOUR_NO_CHANGE = -1;
	static final int COLOUR_WHITE = -1;
	static final int COLOUR_RED = -2;
	static final int COLOUR_GREEN = -3;
	static final int COLOUR_BLUE = -4;
	static final int COLOUR_YELLOW = -5;
	static final int COLOUR_MAGENTA = -6;
	static final int COLOUR_CYAN = -7;
	static final int COLOUR_LIGHT_GREY = -8;
	static final int COLOUR_MID_GREY = -9;
	static final int COLOUR_MID_GREY_INVERSE = -10;
	static final int COLOUR_DARK_GREY = -11;
	static final int COLOUR_BLACK = -12;
	static final int COLOUR_DARK_GREY_INVERSE = -13;
	static final int COLOUR_BLACK_INVERSE = -14;

	static final int DEFAULT_HOMAGE_BUFFERSIZE = 32;
	static final int FLAG_HOMAGE_NO_RT_DEPACK = -1;

	private static final boolean HF_HOMAGE = false;
	private static final boolean HF_PACKED = true;
	private static final boolean HF_RECTS = false;
	private static final boolean HF_STRIPS = false;

	static final int TYPE_OF_FONT_HOMAGE = 1;
	static final int TYPE_OF_FONT_PACKED = 2;
	static final int TYPE_OF_FONT_STRIPPED = 3;
	static final int TYPE_OF_FONT_RECTS = 4;

	public static final byte bCR = 13;
	public static final byte bLF = 10;
	public static final byte bSPACE = 32;
	public static final byte bXTEND = -128;

	private static final boolean noColourLookup = false;	//testing variable

	private static final int META_WIDE_HI = 0;
	private static final int META_WIDE_LO = 1;
	private static final int META_LINES = 2;

	private static final int INTERLINESPACE = 0;
	
	private static final boolean nbspBeforePunctuation = true;
	/**
	 * A space directly before one of these marks is not used as a wrap point, so the mark stays on
	 * the line of the word before it.
	 */
	private static final String nbspPunctuationMarks = "!?;:@/-";

	private int line_spacing;				//gap between lines.
	private int char_spacing;				//gap between chars.
	private int glyphs_std;					//how many characters in the basic set.
	private int glyphs_extra;				//how many in the extended set.
	private int glyphs_all;					//how many total (usually extra+std)
	private int chars_extend;				//how many the extended character set needs to cover actual unicode set.
	/**
	 * Pairs of entries: an even index holds the two-byte UTF-8 form of a char, and the odd index
	 * after it holds two component glyph codes, high byte drawn first.
	 */
	private char[] extend_map=null;			//utf->glyph pairs, Forward Mapping of 3 byte UTF char to offset plus extended glyph number.

    /**
     * One decoded image per shade: index 0 is the PNG as loaded and each later index is a
     * palette-recoloured copy; setCurrentColor points glyphs at one of them.
     */
    private Image[] fntImage=null;
	private int color=0x00FFFFFF;
	private int numShades=0;
	private int curShade=0;

	int rectColour=0x00FFFFFF;
	int typeOfFont=-1;

	private byte[] xpos;								//source graphics x
	private byte[] ypos;								//source graphics y
	private byte[] heights;								//source graphics height
	/**
	 * Signed, added to the pen y when the glyph is drawn.
	 */
	private byte[] offsets;								//normal to extremes offsets
	private byte[] gwidth;								//the widths (collected from source font.)
	/**
	 * Values include char_spacing; indexed by unsigned byte, with control codes left at 0.
	 */
	private byte[] cwidth;								//widths indexed by encoded character code

	protected long png_crc;							//custom png colours crc

	/**
	 * Chunk type values compared with the type int read from each PNG chunk in generateColors.
	 */
	static final int PNG_foNt = 0x666f4e74;			//local prefix for new png chunk
	static final int PNG_PLTE = 0x504c5445;
	static final int PNG_IEND = 0x49454e44;
	static final int PNG_tRNS = 0x74524e53;
	static final int SHADING_INVERT_FLAG=0x01000000;	//High byte of 4 possible channel shading flags
	private Image glyphs;							//the source graphics.
	private Image[] glyphStrips;

	private static final long[]					png_laCRC = new long[256];
	protected static final long					png_crc_reset = 0xffffffffL;

	static {
		// Builds the standard CRC-32 lookup table that PNG chunk checksums use, one entry per byte
		// value.
		for (int n = 0;n < 256;n++) {
			long c = (long)n;
			for (int k = 0;k < 8;k++)
				if ((c & 1) != 0) {
					c = 0xedb88320L ^ (c >> 1);
				}
				else {
					c >>= 1;
				}
			png_laCRC[n] = c;
		};
	};

	private int numStrips;							//how many chunks the graphics is divided into
	private byte rects[];
	private byte rectdata[][];

	/**
	 * Extra pixels set by setCharSpacing and setLineSpacing, added to every char advance and every
	 * line pitch.
	 */
	private int extra_horiz=0;
	private int extra_vert=0;

	/**
	 * Each of these constructors goes through setupHFont, which reads file+".hf" and file+".png";
	 * the homage flag only changes the buffer size value passed on.
	 */
	public HFont(String file,int imageNum) {
		setupHFont(file,imageNum,-1,DEFAULT_HOMAGE_BUFFERSIZE,null);		//no colour change
	}
	public HFont(String file,int imageNum,int colour) {
		setupHFont(file,imageNum,colour,DEFAULT_HOMAGE_BUFFERSIZE,null);
	}
	public HFont(String file,int imageNum,int colour,int bufferSize) {
		setupHFont(file,imageNum,colour,bufferSize,null);
	}
	public HFont(String file,int imageNum,int colour,int bufferSize,HFont sharedBuffer) {
		setupHFont(file,imageNum,colour,bufferSize,sharedBuffer);
	}
	public HFont(String file,int imageNum,int bufferSize,HFont sharedBuffer) {
		setupHFont(file,imageNum,0,bufferSize,sharedBuffer);
	}
	public HFont(String file,int imageNum,int colour,boolean homage) {
		if (homage) {
			setupHFont(file,imageNum,colour,FLAG_HOMAGE_NO_RT_DEPACK,null);
		}
		else {
			setupHFont(file,imageNum,colour,DEFAULT_HOMAGE_BUFFERSIZE,null);
		}
	}
	public HFont(InputStream file) {
		this(file,(int[][])null);
	}
	/**
	 * Reads the .hf tables and then, when cols is null, decodes a PNG from the rest of the same
	 * stream, so the stream must hold the font tables followed directly by the image. Any
	 * exception leaves the font partly loaded without reaching the caller.
	 */
	public HFont(final InputStream file,final int[][] cols) {
		try {
			//EXTRACT THE BIN AND PNG
			readBin(file);
			
			if (cols == null) {
				glyphs = Image.createImage(file);
			}
		}
		catch (Exception ex) {
		}
	}

	public HFont(final String fontName) {
		readBin(fontName);
		try {
			glyphs = Image.createImage(fontName+".png");
		}
		catch (Exception ex) {
			debugout("createImage " + fontName + " Exception " + ex);
		}
		debugout("Loading Font: " + fontName);
	}
	
	/**
	 * With cols, the PNG is decoded into one image per colour pair through generateColors instead
	 * of a single glyph image.
	 */
	public HFont(final String fontName,final int[][] cols) {
		//BUILD BIN
		readBin(fontName);
        try {
            
            InputStream file = c2ma.android.J2MEProxy.getStream(fontName+".png");
            if (cols == null) {
                glyphs = Image.createImage(file);
            }
            else {
                generateColors(file,cols);
            }
		}
		catch (Exception ex) {
			debugout("createImage " + fontName + " Exception " + ex);
		}
		debugout("Loading Font: " + fontName);
	}

	/**
	 * Copies glyph glirph from the sheet to the pen position, shifted down by its signed offset.
	 * Source coordinates are read unsigned, so they range from 0 to 255. Returns the width without
	 * spacing so the caller can advance the pen.
	 */
	private int drawGlyph(Graphics g,int glirph,int xpos,int ypos) {
		int w,h,xx,yy;
		int y;

		w=this.gwidth[glirph];
		h=this.heights[glirph];
		y=ypos+this.offsets[glirph];
		xx=this.xpos[glirph] & 0x000000FF;
		yy=this.ypos[glirph] & 0x000000FF;

		g.drawRegion(glyphs, xx,yy, w,h, Sprite.TRANS_NONE, xpos, y, Graphics.TOP|Graphics.LEFT);

		return w;
	}
	private int clipX;
	private int clipY;
	private int clipW;
	private int clipH;
	private int clipR;
	private int clipB;

	/**
	 * Records the caller's clip so mergeClip can intersect against it and restoreClip can put it
	 * back; it must run before either.
	 */
	private void saveClip(Graphics g) {
		this.clipX=g.getClipX();
		this.clipY=g.getClipY();
		this.clipW=g.getClipWidth();
		this.clipH=g.getClipHeight();
		this.clipR=this.clipX+this.clipW;
		this.clipB=this.clipY+this.clipH;
	}
	/**
	 * Returns false and leaves the clip unchanged when the intersection is empty. For example, a
	 * window at x=300 with w=50, against a saved clip ending at 320, becomes x=300 with width 20.
	 */
	private boolean mergeClip(Graphics g,int x,int y,int w,int h) {				//Used to set a rect clip window, restrict clipping to within original window.

		int r=x+w;
		int b=y+h;
		if (x<this.clipX) x=this.clipX;
		if (r>this.clipR) r=this.clipR;
		if (r<=x) return false;

		if (y<this.clipY) y=this.clipY;
		if (b>this.clipB) b=this.clipB;
		if (b<=y) return false;

		g.setClip(x,y,(r-x),(b-y));

		return true;
	}
	private void restoreClip(Graphics g) {
		g.setClip(this.clipX,this.clipY,this.clipW,this.clipH);
	}

	/**
	 * Decodes the composite char at text index idx (header excluded) back to Unicode, and gives 0
	 * past the end. Minus binds before the shift: with glyphs_extra 10, byte 0x8C gives pair
	 * 12-10=2 and reads extend_map[4], whose form 0xC3A9 unpacks to 0xE9.
	 */
	public char charAt(byte[] str,int idx) {
		char w;
		idx+=META;
		if (idx<str.length) {
			w=(char)(0xFFFF&str[idx]);
			if (w>=128) {
				w=this.extend_map[(((int)str[idx])^0xFFFFFF80)-this.glyphs_extra<<1];
				w=(char)((w&0x3F)|((w&0x1F00)>>2));
			}
		}
		else {
			w=0;
		}
		return w;
	}
	/**
	 * Encodes a Unicode char to the font's byte code. A char from 128 up is packed into two-byte
	 * UTF-8 form (0xE9 becomes 0xC3A9) and looked up among the even extend_map entries, where pair
	 * i gives byte i-128+glyphs_extra. A char with no glyph gives 0.
	 */
	byte toByte(char ch) {
		byte ret=0;

		if (ch>=128) {

			ch=(char)((ch & 0x3F) | ((ch << 2) & 0x1F00) | 0xC080);				// convert 3 byte (proper) UTF 8 to local pair mapping.		

			for (int i=0;i<(this.chars_extend<<1);i+=2) {							//match characters or pairs of characters (into those representing 3 UTF chars)
				if (ch==this.extend_map[i]) {
					ret=(byte)((i>>1)-128+this.glyphs_extra);
					break;
				}
			}
		}
		else if (ch<this.glyphs_std+32) {
			ret=(byte)(ch & 0x7F);
		}

		return ret;
	}
	/**
	 * Joins the texts of two encoded strings into a new array whose header bytes are all 0xFF, so
	 * any earlier layout is dropped and doLinebreaks will rewrap.
	 */
	public byte[] concat(byte[] strHomage,byte[] strCollect) {

		ByteArrayOutputStream bos=new ByteArrayOutputStream((strHomage.length+strCollect.length)-META);
		for (int i=0;i<META;i++) {
			bos.write(-1);
		}
		bos.write(strHomage,META,strHomage.length-META);
		bos.write(strCollect,META,strCollect.length-META);

		return bos.toByteArray();
	}
	/**
	 * Advance for one char: glyph width plus char_spacing plus extra_horiz.
	 */
	int charWidth(char ch) {
		int w=0;
		w=getWidth(toByte(ch))+this.extra_horiz;
		return w;
	}
	void applyColour(int newback) {
		applyColour(newback,newback,255,false);	//total opacity
	}
	void applyColour(int newcol,int newback) {
		applyColour(newcol,newback,255,false);	//total opacity
	}
	/**
	 * Only rectColour changes, and only when the font type is not homage. The decoded colour is
	 * packed as ARGB with alphafactor in the top byte, with its RGB inverted when bit 24 of the
	 * colour is set. Decoding a negative colour keeps only its low 24 bits, which clears that bit.
	 */
	void applyColour(int newcol,int newback, int alphafactor, boolean reverseVideo) {
		newcol=decodeColour(newcol);
		newback=decodeColour(newback);

		int b;
		int g;
		int r;
		boolean inverse;

		b=newcol & 0xFF;
		g=(newcol>>8)& 0xFF; 
		r=(newcol>>16)& 0xFF;
		inverse=((newcol & HFont.SHADING_INVERT_FLAG)>0);

		int nr=(newback>>16)& 0xFF;
		int ng=(newback>>8)& 0xFF;
		int nb=newback & 0xFF;

		if (this.typeOfFont!=HFont.TYPE_OF_FONT_HOMAGE) {	//NOT RECTS
			if (inverse) {
				g=255-g;
				b=255-b;
				r=255-r;
			}
			// pack to column forms.
			this.rectColour=b + (g<<8) + (r<<16) + (alphafactor<<24);
		}
	}
	/**
	 * Loads fontName+".hf" through readBin and fontName+".png" as the glyph sheet. A failed image
	 * load only reaches debugout and leaves glyphs null.
	 */
	void setupHFont(String fontName,int imageNum,int colour,int bufSize,HFont backBuffer) {

		debugout("setupHFont(String file, int imageNum, int colour,int bufferSize,HFont sharedBuffer)");
		if (fontName==null) {
			debugout("(file==null)");
		}
		else {
			debugout("file="+fontName);
		}
		debugout("imageNum=" + imageNum);
		debugout("colour=" + colour);
		debugout("bufferSize=" + bufSize);
		if (backBuffer==null) {
			debugout("(sharedBuffer==null)");
		}
		else {
			debugout("sharedBuffer!=null");
		}

		readBin(fontName);			

		debugout("done readBin");
		try {
			glyphs = Image.createImage(fontName+".png");
		}
		catch (Exception ex) {
			debugout("createImage " + fontName + " Exception " + ex);
		}
	}

	/**
	 * Copies the PNG chunk by chunk through IEND, keeping the PLTE data and the offset of its
	 * length field. It decodes the untouched bytes as shade 0, then for each {key, other} pair in
	 * cols it rewrites the palette in the copied bytes and decodes another shade. Each pass works
	 * from the saved plte bytes, so shades do not build on one another.
	 */
	private void generateColors(InputStream file,int[][] cols) throws Exception {
		byte[] plte=null;
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		DataOutputStream out=new DataOutputStream(bos);
		DataInputStream in=new DataInputStream(file);

		//png signature
		for (int i=0;i<8;i++) {
			out.writeByte(in.readByte());
		}

		boolean done=false;
		int plteLen=0;
		int plteStart=0;
		while (!done) {
			int len=in.readInt();
			int type=in.readInt();
			boolean copy;
			switch (type) {
				case PNG_IEND:
					copy=true;
					done=true;
					break;
				case PNG_PLTE:
					plteStart=bos.size();
					out.writeInt(len);
					out.writeInt(type);
					plte=new byte[len];
					in.read(plte,0,len);
					out.write(plte,0,len);
					out.writeInt(in.readInt());
					copy=false;
					plteLen=len;
					break;
				case PNG_foNt:
				default:
					copy=true;
					break;
			}
			if (copy) {
				//copy chunk unchanged: length, type, data, crc
				out.writeInt(len);
				out.writeInt(type);
				byte[] chunk=new byte[len];
				in.read(chunk,0,len);
				out.write(chunk,0,len);
				out.writeInt(in.readInt());
			}
		}

		byte[] png=bos.toByteArray();
		this.numShades=cols.length+1;
		this.fntImage=new Image[this.numShades];
		this.fntImage[0]=Image.createImage(png,0,png.length);
		for (int i=0;i<this.numShades-1;i++) {
			recolourPalette(png,plte,plteStart,plteLen,cols[i][0],cols[i][1]);
			this.fntImage[i+1]=Image.createImage(png,0,png.length);
		}
		setCurrentColor(0);
	}

	private void readBin(final InputStream is) throws Exception {			//LOAD FONT STRUCTURES
   		int i;
		char cw1;char cw2;
		char c;

		is.read();	
        debugout("HFONT - readBin1");
		is.read();
		// The top three bits of the third header byte give the font type; the first two bytes are
		// skipped.
		this.typeOfFont= (is.read()&0xff)>>5;

		this.char_spacing=is.read();
		this.line_spacing=is.read();
		this.glyphs_std=is.read();
		this.glyphs_extra=is.read();
		this.glyphs_all=this.glyphs_std+this.glyphs_extra;
		this.chars_extend=is.read();

		// Each extended char takes four bytes in the file, a two-byte UTF-8 code and then two
		// component glyph codes, stored here as two chars.
		this.extend_map=new char[this.chars_extend<<1];

		byte [] extends_in;	
        debugout("HFONT - readBin2");
		extends_in=new byte[this.chars_extend<<2];
		is.read(extends_in);
        debugout("HFONT - readBin3");

		//POSITIONS, WIDTHS, ETC
		this.xpos=new byte[this.glyphs_all];
		is.read(this.xpos,0,this.glyphs_all); 

		this.ypos=new byte[this.glyphs_all];
		is.read(this.ypos,0,this.glyphs_all); 

		this.heights=new byte[this.glyphs_all];
		is.read(this.heights,0,this.glyphs_all);

		this.gwidth=new byte[this.glyphs_all+this.chars_extend];				// the extra widths are for the extended glyphs, they come later since that is the glyph number.
		is.read(this.gwidth,0,this.glyphs_all);

		this.offsets=new byte[this.glyphs_all];									
		is.read(this.offsets,0,this.glyphs_all);

        debugout("HFONT - readBin4");
        
		//EXTENDED CHARS CONVERSION LOOKUP
		debugout("HFONT - readBin5");
		
		int idx0=0;
		i=this.glyphs_all;
		// Composite widths fill gwidth from glyphs_all upward, in extend_map pair order. Each is
		// the wider component's width with getWidth's added char_spacing taken back off, so this
		// step must follow the read of the base widths.
		for (int idx1=0; idx1<(this.chars_extend<<1); ) {
			//pick up mapping
			c = (char)(((extends_in[idx0++]&0xff)<<8) | ((extends_in[idx0++]&0xff))&0xFFFF);
			cw1= (char)(0xFF&extends_in[idx0++]);						//whole chars
			cw2= (char)(0xFF&extends_in[idx0++]);
			this.gwidth[i]=(byte)((Math.max(getWidth((byte)cw1),getWidth((byte)cw2))-this.char_spacing)&0xFF);
			this.extend_map[idx1++]=c;									//utf->glyph pairs, Forward Mapping of 3 byte utf char to offset plus extended glyph number.
			this.extend_map[idx1++]=(char)((((cw1)&0xFF)<<8)|(cw2&0xFF)&0xFFFF);        
			i++;
		}

		debugout("HFONT - readBin6");

		//STANDARD CODES TO WIDTHS
		debugout("HFONT - readBin7");
		this.cwidth=new byte[0xFF];					//width lookup by encoded character code
		// Runs after the composite widths exist because getWidth reads them for codes past
		// 127+glyphs_extra. Codes below 32 stay 0, so control bytes add no width.
		for (c=32;c<this.glyphs_extra+128+this.chars_extend;c++) {
			this.cwidth[(int)c]=(byte)(getWidth((byte)c)&0xFF);
		}
	}

	/**
	 * Opens file+".hf" through J2MEProxy.getStream and closes it in every case. A read failure
	 * only reaches debugout and keeps whatever fields were set before it.
	 */
	private void readBin(final String file) {	 							//CONVERT NEW bin
		InputStream stream=null;
		try {
			stream=c2ma.android.J2MEProxy.getStream(file+".hf");
			readBin(stream);
		}
		catch (Exception e) {
			debugout("!" + e.toString());
		}
		finally {
			if (stream!=null) {
				try {
					stream.close();
				}
				catch (IOException ex) {
				}
			}
		}
	}

	int lineHeight() {	//determine a standard line height
		return this.line_spacing+this.extra_vert;
	}



	/**
	 * Searches for ch, encoded as getFromString would encode it, from absolute index offset
	 * forward to the end or backward to META. Returns the absolute index, or META-1 when ch is
	 * absent or offset is out of range. An extended char with no glyph is searched for as 0.
	 */
	private int _indexOf(byte[] str,int ch,int offset,boolean forward) {
		int idx;
		int chr;

		if (((int)ch&0xFFFF)>=128) {
			ch=((int)(((char)(0xC080| ((char)(ch<<2)&0x1F00) | ((char)ch&0x3F)))&0xFFFF));
			chr=0;
			for (idx=0;idx<(this.chars_extend<<1);idx+=2) {
				if ((char)ch==this.extend_map[idx]) {
					chr=(int)((byte)((int)(((int)(idx>>1))-128+this.glyphs_extra)));
					break;
				}
			}
		}
		else 
		{
			chr=(ch &0x7F);
		}

		int step=forward?1:-1;
		int to=forward?str.length:META-1;

		// Example: a forward search from offset 10 in a 10-byte array returns 3 at once, which
		// indexOf turns into -1.
		if (!((forward&&offset<to) || (!forward&&offset>to))) return META-1;

		idx=offset;
		while (idx!=to) {
			if (chr==(str[idx])) return idx;
			idx+=step;
		}

		return META-1;
	}

	/**
	 * Saves and restores the caller's clip around the private drawText, which narrows the clip and
	 * can return early. The result packs, from low bits up, the drawn height (or h when cut off),
	 * the scroll flags, and a width shifted left by 10.
	 */
	public int drawText(Graphics g,byte[] str,int x,int y,int w,int h,int scroll,int anchor) {
		this.saveClip(g);
		int r=drawText(g,str,x,y,w,h,scroll,anchor,false);
		this.restoreClip(g);
		return r;
	}
	/**
	 * Places text by the anchor, narrows the clip to the window, and skips lines scrolled above
	 * it. It then draws byte by byte, moving down a pitch at each CR or LF, and stops once a line
	 * would start below a set height.
	 */
	private final int drawText(Graphics g,byte[] str,int x,int y,int w,int h,int scroll,int anchor,boolean compute) {

		int line;				//scroll flags
		int segment;			//current position in str
		int segmentpos;			//pen x position
		int segmentwidth;
		int ch,code,j,next;
		int vmin=0;				//widest line

		//initialise prerequisites
		int strLen=str.length;
		int pitchy=this.line_spacing+this.extra_vert;

		if (META>=strLen) return 0;	//no text
		//set up orientation flag RIGHT/CENTERED/defaultLEFT
		if ((anchor==0)) 
		{
			anchor=(int)(Graphics.TOP|Graphics.LEFT);
		}

		//ADJUST Y POSITION TO ANCHOR
		if ((anchor&Graphics.BASELINE)!=0)  {
			// BASELINE lifts the text by three quarters of its height: a 40-pixel block moves up
			// 10+20=30.
			y-=(getHeight(str)>>2) + (getHeight(str) >> 1);
		}
		else if ((anchor&Graphics.BOTTOM)!=0)  {
			y-=getHeight(str);
		}
		else if ((anchor&Graphics.VCENTER)!=0)  {
			y-=(getHeight(str)>> 1);
		}
		//Starting y position
		int ypos=y-scroll;

		//SET CLIP WINDOW, SAVE CURRENT CONTEXT
		this.saveClip(g);

		// With a width, the clip narrows to a w-wide window placed at x by the horizontal anchor.
		// Without one, the saved clip width is used for placement and the clip narrows only when h
		// is set.
		if (w>0)  {
			//actual window within a window clipped.
			if ((anchor&Graphics.RIGHT)!=0) segmentpos=x-w;
			else if ((anchor&Graphics.HCENTER)!=0) segmentpos=x-(w>>1);
			else segmentpos=x;

			if (h>0)
				mergeClip(g,segmentpos,y,w,h);
			else
				mergeClip(g,segmentpos,y,w,this.clipH);
		}
		else  {
			//actual window within a window clipped.
			if ((anchor&Graphics.RIGHT)!=0) segmentpos=x-this.clipW;
			else if ((anchor&Graphics.HCENTER)!=0) segmentpos=x-(this.clipW>>1);
			else segmentpos=x;

			if (h>0)  {
				mergeClip(g,segmentpos,y,this.clipW,h);
			}
		}

		//emit CANSCROLL Scroll constraints flags, skip lines scrolled above the window.
		if (h>0) {
			// Text starting below the last line slot of the window draws nothing and only reports
			// that it can scroll up.
			if (ypos>=y+h-(pitchy-this.extra_vert)) return HFONT_CANSCROLLUP;
			line=0;
			segment=META;
			// Skips each line lying wholly above the window by moving segment past its CR or LF.
			// Every skipped line sets CANSCROLLUP, and running out of text returns with only that
			// flag.
			while (ypos<=y-pitchy) {
				line|=HFONT_CANSCROLLUP;
				while (true) {
					next=segment+1;
					ch=str[segment] & 0xFF;
					if ((next>=strLen) || (ch==HFont.bCR) || (ch==HFont.bLF)) break;
					segment=next;
				}
				if (next>=strLen) return HFONT_CANSCROLLUP;
				ypos+=pitchy;
				segment=next;
			}

			// A first line that is partly hidden also counts as scrolled.
			if (ypos<y) line|=HFONT_CANSCROLLUP;
		}
		else {
			line=0;
			segment=META;	//scroll start.
		}

		//right or centred text measures each line before drawing it
		boolean ALLCAPPED=((anchor&(Graphics.RIGHT|Graphics.HCENTER))!=0);

		// For right or centred anchors ALLCAPPED starts true, so the first pass goes to the
		// measuring branch to place the first line, then reruns the same byte to draw it.
		while (segment<strLen) {

			ch=(int)(str[segment] & 0xFF);
			// Bytes from 32 up are drawn: ASCII uses glyph ch-32, bytes from 128 below
			// 128+glyphs_extra use glyph glyphs_std+(ch-128), and higher bytes are composites.
			// Control bytes other than CR and LF are skipped, including the 0 left for unmapped
			// chars.
			if (!ALLCAPPED && ch>=32)  {
				if (ch==32)  {
					// Glyph 0 is the space, so only its width is added and nothing is drawn.
					segmentpos+=this.gwidth[0]+(this.char_spacing+this.extra_horiz);
				}  
				else  {
					if (ch<128)  {
						//ASCII character mapping
						segmentpos+=(int)(this.drawGlyph(g,(int)(ch-32),(int)(segmentpos),(int)(ypos))+(this.char_spacing+this.extra_horiz));
					}
					else  {
						ch-=128;
						if (ch<this.glyphs_extra)   {
							//extended ranges, glyph_std+ch
							segmentpos+=(int)(this.drawGlyph(g,(int)(ch+this.glyphs_std), (segmentpos), ypos)+(this.char_spacing+this.extra_horiz));
						}
						else  {		
							//composite char, drawn as up to two glyphs centred in its width
							int verypos=ch-this.glyphs_extra;
							// Draws the high and then the low component code of the pair; codes
							// below 32 are skipped, so a composite can be a single glyph. Each
							// glyph is centred in the composite width: width 8 with a 6-wide glyph
							// gives a 1-pixel shift.
							for (j=8;j>=0;j-=8) {
								code=(int)((int)(this.extend_map[(verypos<<1)+1]>>j) & 0xFF);

								if (code>=32) {
									if (code<128)
										code-=32;
									else
										code-=(128-this.glyphs_std);

									if (code<this.glyphs_all) {
										this.drawGlyph(g,(int)(code),(segmentpos+((int)(this.gwidth[this.glyphs_all+verypos]-this.gwidth[code])>>1)),(int)(ypos));
									}
								}
							}
							segmentpos+=(int)(this.gwidth[this.glyphs_all+verypos]+(this.char_spacing+this.extra_horiz));
						}
					}
				}  
			}		
			else if (ALLCAPPED || ch==10 || ch==13) 
			{
				//check everyline before gobbling up a new segment
				if ((anchor&Graphics.LEFT)==0) 
				{
					//measure the line to align it
					int p=segment;
					if (ch<32) segmentwidth=0;
					else
					{
						segmentwidth=(this.cwidth[0xff&str[segment]]+this.extra_horiz);
					}
					while ((++p<strLen) && (str[p]!=10) && (str[p]!=13))
					{
						segmentwidth+=(this.cwidth[0xff&str[p]]+this.extra_horiz);
					}
					//BACKING OUT THE LAST SPACE						
					segmentwidth-=(this.char_spacing+this.extra_horiz);
					if (segmentwidth>vmin) vmin=segmentwidth;
					if ((anchor&Graphics.RIGHT)!=0) segmentpos=x-segmentwidth;
					else if ((anchor&Graphics.HCENTER)!=0) segmentpos=x-(segmentwidth>>1);
					else segmentpos=x;
				}			
				else {
					//MEASURE ALL
					segmentwidth=segmentpos-x;
					// Left-anchored text needs no measuring beforehand: the pen position at the
					// break gives the width just drawn.
					if (segmentwidth>vmin) vmin=segmentwidth;
					segmentpos=x;
				}

				//first line measured, now draw it
				if (ALLCAPPED) {
					ALLCAPPED=false;
					continue;
				}
				// Each CR or LF moves down one pitch. With a window height, drawing stops once a
				// line would start below the window, returning CANSCROLLDOWN with h in the low
				// bits and w in the width field.
				ypos+=pitchy;
				//SOFTCLIP BOTTOM
				if ((h>0) && (ypos>=y+h)) return HFONT_CANSCROLLDOWN|line|h|(w<<10);
			}

			segment++;

		}

		if ((anchor&Graphics.LEFT)!=0) {
			segmentwidth=segmentpos-x;
			if (segmentwidth>vmin) vmin=segmentwidth;
		}
		// Without a cut-off the low bits hold the full text height: three lines at pitch 22 give
		// 44+22=66, with the widest line shifted to bit 10.
		return ((h>0 && ypos+pitchy>y+h)?HFONT_CANSCROLLDOWN|line|h|(vmin<<10):(ypos+pitchy-y)|line|(vmin<<10));					
	}

	//public drawString									// JUST ADAPTOR
	public int drawString(Graphics g,String str,int x,int y,int anchor) {
		// Draws unclipped, unwrapped text and returns only the widest line width, taken from bits
		// 10 to 20 of the result.
		return drawText(g,getFromString(str),x,y,-1,-1,0,anchor)>>10&0x7FF;
	}
	public int drawString(Graphics g,String str,int x,int y,int anchor,boolean compute) {
		return drawString(g,str,x,y,anchor);
	}

	/**
	 * Wraps a fresh encoding of str to w and draws it in a w-wide window with no height limit,
	 * returning drawText's packed result. Null or empty gives 0.
	 */
	public int drawStringWrapped(Graphics g,String str,int x,int y,int w,int anchor) {
		if ((str==null) || (str.length()==0)) return 0;						//sanity check

		int r=0;
		byte[] wbuf=getFromString(str);
		doLinebreaks(wbuf,w);
		r=drawText(g,wbuf,x,y,w,-1,0,anchor);

		return r;
	}
	public int drawStringWrapped(Graphics g,String str,int x,int y,int w,int anchor,boolean compute) {
		return drawStringWrapped(g,str,x,y,w,anchor);
	}

	/**
	 * Measures only the first line, since getWidth(byte[]) stops at CR or LF.
	 */
	public int stringWidth(String str) {
		int r=getWidth(getFromString(str));
		return r;
	}

	/**
	 * Wraps text to width by turning chosen spaces into CR and keeps LF as hard breaks, then
	 * records the width and line count in the header. A width of 300 is stored as bytes 1 and 44,
	 * and a later call with the same width returns byte 2 at once.
	 */
	public int doLinebreaks(byte[] strval,int width) {

		if (strval==null || strval.length<=META) return 0;

		// Byte 0 is masked to 7 bits, so a 0xFF header reads as 32767. Any nonzero stored width
		// first turns every CR back into a space, so the wrap restarts from plain text; a
		// getFromString array has a zero header and skips this step.
		int LAYOUTREV=((strval[0]&0x7F)*256)+(strval[1]&0xFF);

		if (LAYOUTREV==width) return (int)((int)strval[2]&0xFF);

		int idx=META;
		int lw;
		int lines=0;
		int end=strval.length;

		int nbsp_pos=0;
		int linestart=0;
		boolean endWhile=end<=idx;

		if ((LAYOUTREV!=0)) {										//Clean data if made layout already
			idx=META;
			while(idx<end) {
				if (strval[idx]!=(byte)13) {
					idx++;
				}
				else {
					strval[idx]=(byte)32;
				}
			}
			idx=META;
		}

		while (!endWhile) {
			lw=0;
			nbsp_pos=META-1;
			// Adds widths until the line reaches width, the text ends, or an LF. Each space passed
			// while under width becomes the break candidate unless punctuation follows it, and a
			// space reached at or past width becomes the break unless punctuation follows.
			while (!(lw>=width || idx>=end || strval[idx]==(byte)10)) {

				lw+=(this.cwidth[0xff&strval[idx]]+this.extra_horiz);

				if (strval[idx]!=32) {
					idx++;
				}
				else {
					if (lw>=width) {
						if (idx+1<end && HFont.nbspPunctuationMarks.indexOf(strval[idx+1])!=-1) {
							idx++;
						}
						else {
							nbsp_pos=idx;
							break;
						}
					}
					else {
						idx++;
						if (idx<end) {

							if (HFont.nbspPunctuationMarks.indexOf(strval[idx])==-1) {
								nbsp_pos=idx-1;
							}
						}
					}
				}
			}
			// An overfull line breaks at its last candidate, which becomes CR; when there is no
			// candidate after linestart, the long word is left unbroken. idx then moves past the
			// break byte and one line is counted.
			if (lw>=width) {
				if (nbsp_pos>linestart) {
					strval[idx=nbsp_pos]=(byte)13;
				}
				else {
					if (HFONT_DEBUG) debugout("Word is too long: '"+toString(strval,linestart+1,idx-linestart)+"'");
				}
			}
			linestart=idx;
			idx++;
			lines++;
			endWhile=end<=idx;
		}
		//store layout revision
		strval[0]=(byte)(((int)width>>8)&0xFF);	//MSB
		strval[1]=(byte)(width&0xFF);			//Lsb
		strval[2]=(byte)(lines&0xFF);
		return lines;
	}

	/**
	 * Width of one encoded byte plus char_spacing. ASCII from 32 indexes gwidth[ch-32] within the
	 * standard set; bytes from 128 index gwidth[glyphs_std+(ch-128)], which runs on into the
	 * composite widths past glyphs_all. Control bytes and ASCII past the standard set give 0.
	 */
	int getWidth(byte ch) {

		int w=0;
		if ((ch<0) || (ch>=32)) {

			if ((ch&0xFFFFFF80)==0) {
				if (ch-32<this.glyphs_std) {
					w=this.gwidth[ch-32]+this.char_spacing;
				}
			}
			else {
				w=this.gwidth[(ch^0xFFFFFF80)+this.glyphs_std]+this.char_spacing;
			}
		}
		return w;
	}
	/**
	 * Sums cwidth plus extra_horiz over the first line's text, then removes one spacing so no gap
	 * trails the last char.
	 */
	public int getWidth(byte[] str) {
		//determine width
		int wl=0;
		int i,j;
		j=str.length;
		if (META<j) {
			for (i=META;i<j;i++) {	//width of the first line
				if ((str[i]==(byte)10) || (str[i]==(byte)13)) {
					break;
				}

				wl+=(this.cwidth[0xff&str[i]]+this.extra_horiz);			//Note this width figure does not include the METADATA LAYOUT REVISION BYTES
			}
			wl-=(this.char_spacing+this.extra_horiz);
		}
        return wl;
	}

	//public getHeight
	public int getHeight() {
		return this.line_spacing+this.extra_vert;
	}
	public int getHeight(String str,int width) {
		byte[] wbuf=getFromString(str);
		doLinebreaks(wbuf,width);
		return getHeight(wbuf);
	}
	/**
	 * One line pitch plus one per CR or LF, less one extra_vert since no gap follows the last
	 * line. Three lines at line_spacing 20 and extra_vert 2 give 66-2=64; header-only text gives
	 * 0.
	 */
	public int getHeight(byte[] str) {
		int H=this.line_spacing+this.extra_vert;
		int i=META;
		int	len=str.length;
		if (META>=len) return 0;					//no text

		while (i<len) {
			if ((str[i]==bLF) || (str[i]==bCR)) {
				H+=this.line_spacing+this.extra_vert;
			}
			i++;
		}

		H-=(0+this.extra_vert);
		return H;
	}

	//public setColor
	public void setColor(int col) {
		this.color=col;
	}

	/**
	 * Selects the shade image used for drawing; an out-of-range index falls back to shade 0, and
	 * the call does nothing when no shades were built.
	 */
	public void setCurrentColor(int shading) {
		if (this.fntImage!=null) {
			this.curShade=(shading>=0 && shading<this.fntImage.length?shading:0);
			this.glyphs=this.fntImage[this.curShade];
		}
	}

	//public charSpacing
	public void setCharSpacing(int spacing) {
		this.extra_horiz=spacing;
	}

	//public lineSpacing
	public int setLineSpacing(int spacing) {
		// Returns the new line pitch.
		this.extra_vert=spacing;
		return this.line_spacing+this.extra_vert;
	}

	/**
	 * -2, held as 0xFFFFFFFE, becomes 0x00FFFFFE; non-negative values pass through unchanged.
	 */
	int decodeColour(int col) {
		if (col<0) {
			col=(((col>>16)&0xFF)<<16)+(((col>>8)&0xFF)<<8)+(col&0xFF);
		}

		return col;
	}

	/**
	 * Replaces every occurrence of search with the encoded replace, in place, and returns the same
	 * array. An extended replacement with no glyph leaves text and header untouched; otherwise the
	 * header becomes 0xFF so the next doLinebreaks call rewraps.
	 */
	public byte[] replace(byte[] str,char search,char replace) {

		byte repl;

		if (((int)replace&0xFFFF)>=128) {
			replace=(char)((replace&0x3F) | ((replace<<2)&0x1F00) | 0xC080);				// convert 3 byte (proper) UTF 8 to local pair mapping.		
			int i=0;
			repl=-1;
			while (i<(this.chars_extend<<1)) {							//match characters or pairs of characters (into those representing 3 UTF chars)
				if (replace==this.extend_map[i]) {
					repl=(byte)((byte)((i>>1)-128+this.glyphs_extra));
					break;
				}
				i+=2;
			}
		}
		else
		{
			repl=(byte)(replace & 0x7F);
		}

		if (repl!=-1) {
			int i=META;
			int len=str.length;

			while (i<len) {
				// _indexOf returns below META once nothing more is found.
				if ((i=_indexOf(str,(int)search,i,true))<META) break;
				str[i++]=repl;
			}

			for (i=0;i<META;i++) {
				str[i]=-1;
			}
		}
		return str;
	}

	/*
	 * speed and memory usage is mediocre here, avoid rather than espouse..
	 */
	public byte[] replaceX(byte[] str,String search,String replace) {
		return replaceX(str,getFromString(search),getFromString(replace));
	}
	/**
	 * Builds a new array with a 0xFF header, copying the text and writing replace's text wherever
	 * search's text matches; when nothing matches, the original array is returned. The header loop
	 * leaves i at META, so scanning starts at the first text byte.
	 */
	public byte[] replaceX(byte[] _str,byte[] search,byte[] replace) {
		if (_str==null || _str.length==0 || search==null || search.length==0) return _str;

		int len=_str.length;
		int searchLen=search.length-META;
		int i;
		int matched;

		boolean found=false;	
		ByteArrayOutputStream bos=new ByteArrayOutputStream(len);

		for (i=0;i<META;i++) {
			bos.write((int)-1);		//prefix 4 -1's
		}

		while (i<len) {
			matched=0;
			// After a full match the inner loop keeps testing at the new position, so back-to-back
			// matches are all replaced; a partial match falls through and copies one byte.
			while (i+matched<len && _str[i+matched]==search[META+matched]) {
				if (++matched==searchLen) {
					//match continue FROM next
					found=true;
					bos.write(replace,META,replace.length-META);
					i+=matched;
					matched=0;
				}
			}
			if (i<len) bos.write(_str[i]);
			i++;
		}
		if (found) _str=bos.toByteArray();
		return _str;
	}

	/**
	 * Rewrites palette entries from 1 up in place, using the first byte of each original entry in
	 * alpha as a 0-255 blend weight from keycol toward otherc; entry 0 keeps its colour. With
	 * keycol black, otherc 0xFF0000 and weight 128, red becomes 255*128>>8=127.
	 */
	private void recolourPalette(byte[] png,byte[] alpha,int start,int plte_len,int keycol,int otherc) {

		int[] keys={(keycol>>16)&0xFF,(keycol>>8)&0xFF,keycol&0xFF};
		int[] offsets={((otherc>>16)&0xFF)-keys[0],((otherc>>8)&0xFF)-keys[1],(otherc&0xFF)-keys[2]};
		int mul,ofs;

		for (int i=1;i<plte_len/3;i++) {
			mul=(alpha[i*3]>=0)?(int)alpha[i*3]&0xFF:(int)alpha[i*3]+256;
			// Palette data begins 8 bytes past start, after the chunk's length and type fields.
			ofs=(start+8)+(i*3);
			for (int j=0;j<3;j++) {
				png[ofs+j]=(byte)((keys[j]+((offsets[j]*mul)>>8))&0xFF);      
			}      
		}

		//recompute the PLTE chunk crc
		this.png_crc=HFont.png_crc_reset;
		// Computes the CRC-32 over the chunk type and data, as PNG requires, and writes it
		// big-endian into the four bytes after the data.
		for (int i=start+4;i<start+8+plte_len;i++) {
			this.png_crc=(long)(HFont.png_laCRC[(int)((this.png_crc^(long)(png[i]))& 0xFF)] ^ (this.png_crc>>8));
		}
		this.png_crc^=0xFFFFFFFFL;

		png[start+8+plte_len  ]=(byte)(0xFF & (this.png_crc>>24));
		png[start+8+plte_len+1]=(byte)(0xFF & (this.png_crc>>16));
		png[start+8+plte_len+2]=(byte)(0xFF & (this.png_crc>>8));
		png[start+8+plte_len+3]=(byte)(0xFF & this.png_crc);
	}

	/**
	 * Takes the text from idx to the end.
	 */
	public byte[] substring(byte[] str,int idx) {
		return substring(str,idx,str.length-(idx+META));
	}

	/**
	 * Returns an empty array for len 0 and the same array when the whole text is asked for.
	 * Otherwise it returns a new copy with a 0xFF header and len clamped to the text left after
	 * idx.
	 */
	public byte[] substring(byte[] str,int idx,int len) {
		if (len==0) {
			str=new byte[0];
		}
		else if (idx!=0 || len!=str.length-META) {
			
			ByteArrayOutputStream bos=new ByteArrayOutputStream(len+META);
			for (int i=0;i<META;i++) {
				bos.write(-1);
			}
			bos.write(str,idx+META,len>str.length-(idx+META)?str.length-(idx+META):len);
			str=bos.toByteArray();
		}
		return str;
	}

	/**
	 * Text-relative wrappers over _indexOf: offsets exclude the header and a miss returns -1;
	 * lastIndexOf without ofs starts at the last byte.
	 */
	public int indexOf(byte[] str,int c)				{return _indexOf(str,(int)c,META,true)-META;}
	public int indexOf(byte[] str,int c,int ofs)		{return _indexOf(str,(int)c,ofs+META,true)-META;}
	public int lastIndexOf(byte[] str,int c)			{return _indexOf(str,c,str.length-1,false)-META;}
	public int lastIndexOf(byte[] str,int c,int ofs)	{return _indexOf(str,(int)c,ofs+META,false)-META;}
	public int length(byte[] str)						{return str.length-META;}
	/**
	 * Writes the encoding of c at text index idx in place and sets the header to 0xFF so the
	 * layout is redone. An index past the end, or an extended char with no glyph, leaves the array
	 * untouched.
	 */
	public byte[] setCharAt(byte[] str,int idx,int c)	{
		int len=str.length;
		byte repl;

		idx+=META;
		if (idx<len) {
			if ((c&0xFFFF)>=128) {
				c=(char)((c & 0x3F) | ((c << 2) & 0x1F00) | 0xC080);				// convert 3 byte (proper) UTF 8 to local pair mapping.		
				int i=0;
				repl=-1;
				while (i<(this.chars_extend<<1)) {							//match characters or pairs of characters (into those representing 3 UTF chars)
					if (c==this.extend_map[i]) {
						repl=(byte)((byte)((i>>1)-128+this.glyphs_extra));
						break;
					}
					i+=2;
				}
			}
			else
			{
				repl=(byte)(c & 0x7F);
			}
			if (repl==-1) return str;

			str[idx]=repl;

			for (int i=0;i<META;i++) {
				str[i]=-1;
			}
		}
		return str;
	}

	/**
	 * Encodes str into a new array with a zero header, one byte per char. ASCII past the standard
	 * glyph set and extended chars missing from extend_map stay 0, which draws and measures as
	 * nothing; null gives null.
	 */
	public byte[] getFromString(String str) {
		if (str==null) return null;

		int len=str.length();
		char[] buf=new char[len];
		byte[] ret=new byte[len+META];

		str.getChars(0,len,buf,0);

		char c;
		int i,j;
		for (i=0;i<len;i++) {
			if (buf[i]<128) {
				if (buf[i]<this.glyphs_std+32) {
					ret[i+META]=(byte)(buf[i] & 0x7F);
				}
			}
			else {

				c=(char)((buf[i] & 0x3F) | ((buf[i] << 2) & 0x1F00) | 0xC080);		// convert 3 byte (proper) UTF 8 to local pair mapping.		
				for (j=0;j<(this.chars_extend<<1);j+=2) {							//match characters or pairs of characters (into those representing 3 UTF chars)
					if (c==this.extend_map[j]) {
						ret[i+META]=(byte)((j>>1)-128+this.glyphs_extra);
						break;
					}
				}
			}
		}		

		return ret;
	}

	public byte[] getFromRes(int id) {
		return getFromRes(new int[]{id},(byte[][])null);
	}
	/**
	 * Encodes each string so it can be appended after the matching resource text.
	 */
	public byte[] getFromRes(int[] ids,String[] strings) {
		byte[][] data=new byte[strings.length][];
		for (int i=0;i<strings.length;i++) {
			data[i]=getFromString(strings[i]);
		}
		return getFromRes(ids,data);
	}
	/**
	 * Reads resource texts from the static stream set by setInputStream, returning null when it is
	 * unset, and joins them with any supplied encoded strings before decoding the result in place.
	 * ids is changed in place: first_res is subtracted from each entry.
	 */
	public byte[] getFromRes(int[] ids,byte[][] data) {
		if (stream==null) return null;

		int total=META;
		int[] lens=new int[ids.length];
		int[] offs=new int[ids.length];

		if (data!=null && data.length>0) {
			for (int i=0;i<data.length && i<ids.length;i++) {
				if (data[i]!=null) {
					total+=data[i].length-META;
				}
			}
		}

		int pos=META;
		byte[] buf;

		//locate each resource in the index table
		try {
			// Entry id sits at byte 4*id and holds an int; the 2-byte text length lies that many
			// plus 2 bytes past the end of the entry, and the text follows it. Measured from where
			// reset() returns, the text starts at readInt()+4*id+8.
			for (int i=0;i<ids.length;i++) {
				ids[i]-=first_res;
				stream.reset();
				stream.skip(ids[i]<<2);
				offs[i]=stream.readInt()+2;
				stream.skip(offs[i]);
				lens[i]=stream.readChar();
				offs[i]+=(ids[i]<<2)+2+4;
				total+=lens[i];
			}
			buf=new byte[total];
		}
		catch (IOException e) {
			buf=null;
		}

		//read resource bytes, appending the supplied strings after each one
		if (buf!=null) {
			try {
				for (int i=0;i<ids.length;i++) {
					stream.reset();
					stream.skip(offs[i]);
					int n;
					// Keeps reading until the resource's full length arrives, since one read may
					// return fewer bytes.
					for (n=0;n<lens[i];n+=stream.read(buf,n+pos,lens[i]-n)) {
					}
					pos+=n;
					if (data!=null && i<data.length && data[i]!=null && data[i].length>0) {
						System.arraycopy(data[i],META,buf,pos,data[i].length-META);
						pos+=data[i].length-META;
					}
				}
			}
			catch (IOException e) {
			}
		}

		// Returns null when a lookup failed or fewer bytes were collected than the lengths
		// promised.
		if (pos<total || buf==null) return null;

		//map two byte codes to extended glyph numbers
		int out=META;
		int in=META;
		// Bytes below 128 are copied. A byte from 128 up starts a two-byte UTF-8 pair, which is
		// matched against extend_map and replaced by its extended glyph byte, or dropped when the
		// font lacks it. The header stays zero, so the text counts as not yet laid out.
		while (in<total) {
			if ((buf[in]&0xFFFFFF80)==0) {
				buf[out++]=buf[in++];
				continue;
			}
			char hi=(char)((buf[in++]<<8)&0xFF00);
			char c=(char)((buf[in++]&0xFF)|hi);
			for (int j=0;j<(this.chars_extend<<1);j+=2) {
				if (c==this.extend_map[j]) {
					buf[out++]=(byte)((j>>1)-128+this.glyphs_extra);
					break;
				}
			}
		}

		// Trims the array when decoding shrank the text.
		if (out<total) {
			byte[] ret=new byte[out];
			System.arraycopy(buf,0,ret,0,out);
			return ret;
		}
		return buf;
	}

	/**
	 * Draws resource resID unwrapped and returns its widest line width, or 0 when the resource is
	 * missing or empty.
	 */
	public int drawTxtRes(Graphics g,int resID,int x,int y,int anchor) {
		byte[] wbuf=getFromRes(resID);
		int r=0;
		if (wbuf!=null && wbuf.length>HFont.META) {
			r=drawText(g,wbuf,x,y,-1,-1,0,anchor)>>10&0x7FF;
		}

		return r;
	}
	/**
	 * Wraps resource resID to w and returns drawText's packed result, or 0 when the resource is
	 * missing or empty.
	 */
	public int drawTxtResWrapped(Graphics g,int resID,int x,int y,int w,int anchor) {
		byte[] wbuf=getFromRes(resID);

		int r=0;
		if (wbuf!=null && wbuf.length>HFont.META) {
			doLinebreaks(wbuf,w);
			r=drawText(g,wbuf,x,y,w,-1,0,anchor);
		}

		return r;
	}

	/**
	 * Decodes len text bytes from ofs back to Unicode, turning ASCII and extend_map pairs back
	 * into chars the way getFromString encoded them.
	 */
	private String toString(byte[] str,int ofs,int len) {
		char[] buf=new char[len];
		for (int i=0;i<len;i++) {
			if ((str[ofs+i]&0xFF)<128) {
				buf[i]=(char)(str[ofs+i]&0x7F);
			}
			else {
				buf[i]=this.extend_map[((str[ofs+i])^0xFFFFFF80)-this.glyphs_extra<<1];
				buf[i]=(char)(((buf[i]&0x1F00)>>2)|(buf[i]&0x3F));
			}
		}
		return new String(buf);
	}
	public String toString(byte[] str) {
		return toString(str,META,str.length-META);
	}

	/**
	 * Both fields are static, so this sets the resource stream and the id of its first table entry
	 * for every HFont; getFromRes subtracts ofs from each id.
	 */
	public static void setInputStream(DataInputStream in,int ofs) {
		stream=in;
		first_res=ofs;
	}
	private static DataInputStream stream=null;
	private static int first_res=0;


}
