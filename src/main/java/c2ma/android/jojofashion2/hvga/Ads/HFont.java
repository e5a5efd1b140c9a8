/*
 * Draws bitmap text from a glyph-sheet image described by a binary metrics file, and edits text
 * kept in a compact byte form. A text array starts with a four-byte header: bytes 0-1 hold the
 * cached wrap width and byte 2 the line count. After the header comes one byte per glyph, where
 * ASCII codes select standard glyphs and bytes from 128 upward select extra glyphs and then the
 * composite characters listed in extend_map. getFromString and getFromRes build these arrays, and
 * doLinebreaks writes CR bytes and caches its result in the header. drawText then walks the bytes
 * and draws sheet regions through drawGlyph, inside a clip set by saveClip and mergeClip. readBin
 * must load the metrics before any conversion, measuring or drawing, and generateColors can build
 * recoloured copies of the sheet by rewriting the PNG palette.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields hold one font's metrics and its glyph images, while stream and first_res are
 * static, so every HFont shares a single text resource.
 */
public class HFont {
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
    /**
     * Bit 24 of a colour: applyColour inverts the RGB channels when this bit is set on a
     * non-negative colour.
     */
    static final int SHADING_INVERT_FLAG = 0x1000000;
    static final int FLAG_HOMAGE_NO_RT_DEPACK = -1;
    static final int TYPE_OF_FONT_HOMAGE = 1;
    static final int TYPE_OF_FONT_PACKED = 2;
    static final int TYPE_OF_FONT_STRIPPED = 3;
    static final int TYPE_OF_FONT_RECTS = 4;
    static final int DEFAULT_HOMAGE_BUFFERSIZE = 32;
    private static final boolean noColourLookup = false;
    private static final boolean HF_PACKED = true;
    private static final boolean HF_STRIPS = false;
    private static final boolean HF_RECTS = false;
    private static final boolean HF_HOMAGE = false;
    private static final int BYTEMASK = 0xFF;
    private static final int CHARMASK = 0xFFFF;
    private static final int META_LINES = 2;
    private static final int META_WIDE_HI = 0;
    private static final int META_WIDE_LO = 1;
    private static final int INTERLINESPACE = 0;
    private static final boolean nbspBeforePunctuation = true;
    private static final String nbspPunctuationMarks = "!?;:@/-";
    /**
     * Shared string-table stream for getFromRes; it must support reset() back to the start of the
     * offset table.
     */
    private static DataInputStream stream = null;
    private static int first_res = 0;
    /**
     * Per-glyph arrays indexed by glyph number: sheet x and y (read unsigned), advance width,
     * height and signed vertical offset from the line top.
     */
    private byte[] xpos;
    private byte[] ypos;
    private byte[] gwidth;
    private byte[] heights;
    private byte[] offsets;
    /**
     * glyphs_std glyphs cover ASCII from code 32 upward, and glyphs_extra glyphs follow them at
     * glyph numbers glyphs_std onward; glyphs_all is their sum.
     */
    private int glyphs_std;
    private int glyphs_extra;
    private int glyphs_all;
    /**
     * Number of composite characters, each drawn from two component glyphs.
     */
    private int chars_extend;
    private int char_spacing;
    private int line_spacing;
    private int extra_horiz;
    private int extra_vert;
    /**
     * Two chars per composite: the even slot holds the 16-bit lookup key in UTF-8 two-byte form,
     * and the odd slot holds the two component glyph bytes, high byte first.
     */
    private char[] extend_map = null;
    private Image glyphs;
    private int color = 0xFFFFFF;
    /**
     * numShades counts fntImage entries, which are the unmodified sheet at 0 and one recoloured
     * sheet per shade pair.
     */
    private int numShades = 0;
    private int curShade = 0;
    private Image[] fntImage = null;
    /**
     * Advance width for each text byte value, including char_spacing but not extra_horiz; entries
     * below 32 stay 0.
     */
    private byte[] cwidth;
    private Image[] glyphStrips;
    private int numStrips;
    private byte[][] rectdata;
    private byte[] rects;
    /**
     * Clip captured by saveClip at the start of drawText; clipR and clipB are its right and bottom
     * edges, used by mergeClip.
     */
    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;
    private int clipR;
    private int clipB;
    /**
     * ARGB colour computed by applyColour.
     */
    int rectColour = 0xFFFFFF;
    /**
     * Running CRC-32 used when patching the PLTE chunk in recolourPalette.
     */
    protected static final long png_crc_reset = 0xffffffffL;
    private static long[] png_laCRC;
    protected long png_crc;
    /**
     * Stays -1 until readBin stores the top three bits of the metrics header.
     */
    int typeOfFont = -1;
    public static final boolean HFONT_DEBUG = false;
    public static final boolean HFONT_DEBUG_FULL = false;
    public static final boolean HFONT_COLORS = false;
    /**
     * Byte 0x80, the first value of the extended (extra glyph and composite) range.
     */
    public static final byte bXTEND = -128;
    public static final int HFONT_HEIGHT = 767;
    public static final byte bSPACE = 32;
    public static final byte bLF = 10;
    public static final byte bCR = 13;
    /**
     * Scroll flags that drawText ORs into its packed result: 0x200000 when lines lie above the
     * box, 0x400000 when text runs past its bottom.
     */
    public static final int HFONT_CANSCROLLUP = 2097152;
    public static final int HFONT_CANSCROLLDOWN = 4194304;
    public static final int META = 4;
    static final int PNG_foNt = 1718570612;
    static final int PNG_PLTE = 1347179589;
    static final int PNG_tRNS = 1951551059;
    static final int PNG_IEND = 1229278788;
    
    /**
     * Each of these six constructors ends in setupHFont, which loads file.hf metrics and then the
     * file.png glyph sheet.
     */
    public HFont(final String file, final int imageNum, final int colour, final int bufferSize, final HFont hf_Font) {
        this.setupHFont(file, imageNum, colour, bufferSize, hf_Font);
    }
    
    public HFont(final String file, final int imageNum, final int colour, final int bufferSize) {
        this.setupHFont(file, imageNum, colour, bufferSize, null);
    }
    
    public HFont(final String file, final int imageNum, final int bufferSize, final HFont hf_Font) {
        this.setupHFont(file, imageNum, 0, bufferSize, hf_Font);
    }
    
    public HFont(final String file, final int imageNum, final int colour) {
        this.setupHFont(file, imageNum, colour, 32, null);
    }
    
    public HFont(final String file, final int imageNum) {
        this.setupHFont(file, imageNum, -1, 32, null);
    }
    
    /**
     * unbounded passes -1 as bufferSize instead of the default 32.
     */
    public HFont(final String file, final int imageNum, final int colour, final boolean unbounded) {
        if (unbounded) {
            this.setupHFont(file, imageNum, colour, -1, null);
        }
        else {
            this.setupHFont(file, imageNum, colour, 32, null);
        }
    }
    
    /**
     * Metrics come from file.hf and the sheet from file.png through J2MEProxy.getStream; with
     * shades, generateColors builds one sheet per shade and selects sheet 0.
     */
    public HFont(final String file, final int[][] shades) {
        this.readBin(file);
        try {
            final InputStream s = c2ma.android.J2MEProxy.getStream(file + ".png");
            if (shades == null) {
                this.glyphs = Image.createImage(s);
            }
            else {
                this.generateColors(s, shades);
            }
        }
        catch (Exception e) {
            debugout("createImage " + file + " Exception " + e);
        }
        debugout("Loading Font: " + file);
    }
    
    /**
     * Unlike the shades constructor, this one loads the sheet by resource name through
     * Image.createImage.
     */
    public HFont(final String file) {
        this.readBin(file);
        try {
            this.glyphs = Image.createImage(file + ".png");
        }
        catch (Exception e) {
            debugout("createImage " + file + " Exception " + e);
        }
        debugout("Loading Font: " + file);
    }
    
    /**
     * The stream must carry the metrics block directly followed by the PNG data, because readBin
     * consumes the metrics bytes before createImage reads the rest; any exception is swallowed.
     */
    public HFont(final InputStream s, final int[][] shades) {
        try {
            this.readBin(s);
            if (shades == null) {
                this.glyphs = Image.createImage(s);
            }
        }
        catch (Exception ex) {}
    }
    
    public HFont(final InputStream s) {
        this(s, (int[][]) null);
    }
    
    /**
     * The body is empty, so every diagnostic string passed here is discarded.
     */
    private static void debugout(final String output) {
    }
    
    /**
     * Only file is used for loading: readBin reads file.hf, then createImage loads file.png; an
     * image failure is caught and leaves glyphs unset.
     */
    void setupHFont(final String file, final int imageNum, final int colour, final int bufferSize, final HFont hf_Font) {
        debugout("setupHFont(String file, int imageNum, int colour,int bufferSize,HFont sharedBuffer)");
        if (file == null) {
            debugout("(file==null)");
        }
        else {
            debugout("file=" + file);
        }
        debugout("imageNum=" + imageNum);
        debugout("colour=" + colour);
        debugout("bufferSize=" + bufferSize);
        if (hf_Font == null) {
            debugout("(sharedBuffer==null)");
        }
        else {
            debugout("sharedBuffer!=null");
        }
        this.readBin(file);
        debugout("done readBin");
        try {
            this.glyphs = Image.createImage(file + ".png");
        }
        catch (Exception e) {
            debugout("createImage " + file + " Exception " + e);
        }
    }
    
    /**
     * Reads in this order: two skipped bytes, a type byte, char_spacing, line_spacing, glyphs_std,
     * glyphs_extra and chars_extend, one byte each. Then come chars_extend four-byte composite
     * records, then five arrays of glyphs_all bytes (x, y, height, width, offset).
     */
    private void readBin(final InputStream s) throws Exception {
        int file_p = 0;
        s.read();
        debugout("HFONT - readBin"+ 1);
        s.read();
        // Keeps the top three bits, so typeOfFont is 0 to 7; a byte of 0x40 gives 2.
        this.typeOfFont = (s.read() & 0xFF) >> 5;
        this.char_spacing = s.read();
        this.line_spacing = s.read();
        this.glyphs_std = s.read();
        this.glyphs_extra = s.read();
        this.glyphs_all = this.glyphs_std + this.glyphs_extra;
        this.chars_extend = s.read();
        // Two chars per composite, key then component pair, which is why lookups step by 2.
        this.extend_map = new char[this.chars_extend << 1];
        debugout("HFONT - readBin"+ 2);
        final byte[] indeces = new byte[this.chars_extend << 2];
        s.read(indeces);
        debugout("HFONT - readBin"+ 3);
        this.xpos = new byte[this.glyphs_all];
        s.read(this.xpos, 0, this.glyphs_all);
        this.ypos = new byte[this.glyphs_all];
        s.read(this.ypos, 0, this.glyphs_all);
        this.heights = new byte[this.glyphs_all];
        s.read(this.heights, 0, this.glyphs_all);
        // The extra chars_extend slots receive composite widths in the loop below, so getWidth can
        // index any extended byte as glyphs_std + (byte - 128).
        this.gwidth = new byte[this.glyphs_all + this.chars_extend];
        s.read(this.gwidth, 0, this.glyphs_all);
        this.offsets = new byte[this.glyphs_all];
        s.read(this.offsets, 0, this.glyphs_all);
        debugout("HFONT - readBin"+ 4);
        debugout("HFONT - readBin"+ 5);
        int g = this.glyphs_all;
        int e = 0;
        // each extended entry: 2 bytes unicode key, then two component glyph bytes
        while (e < this.chars_extend << 1) {
            // Builds the key big-endian from the first two record bytes, so 0xC3 followed by 0xA9
            // gives 0xC3A9.
            final char unicode = (char)(((indeces[file_p] & 0xFF) << 8 | (indeces[file_p + 1] & 0xFF)) & 0xFFFF);
            final byte width_hi = indeces[file_p + 2];
            final byte width_lo = indeces[file_p + 3];
            file_p += 4;
            // Stores the wider component's advance minus char_spacing, because getWidth adds
            // char_spacing back; components of width 6 and 4 with spacing 1 give getWidth values 7
            // and 5, and 6 is stored.
            this.gwidth[g] = (byte)(Math.max(this.getWidth(width_hi), this.getWidth(width_lo)) - this.char_spacing & 0xFF);
            this.extend_map[e++] = unicode;
            this.extend_map[e++] = (char)(((width_hi & 0xFF) << 8 | (width_lo & 0xFF)) & 0xFFFF);
            ++g;
        }
        debugout("HFONT - readBin"+ 6);
        debugout("HFONT - readBin"+ 7);
        // Built after gwidth is complete and covers bytes 32 through 127 + glyphs_extra +
        // chars_extend; ASCII codes past the standard set get 0.
        this.cwidth = new byte[255];
        for (int w = 32; w < this.glyphs_extra + 128 + this.chars_extend; ++w) {
            this.cwidth[w] = (byte)(this.getWidth((byte)w) & 0xFF);
        }
    }
    
    /**
     * Opens file.hf through J2MEProxy.getStream and always closes it; read errors are swallowed,
     * leaving whatever fields were filled so far.
     */
    private void readBin(final String file) {
        InputStream s = null;
        try {
            s = c2ma.android.J2MEProxy.getStream(file + ".hf");
            this.readBin(s);
        }
        catch (Exception e) {
            debugout("!" + e.toString());
        }
        finally {
            if (s != null) {
                try {
                    s.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Bytes below 128 become ASCII chars; higher bytes are looked up as composite keys and folded
     * from the UTF-8 two-byte form back to a code point, so key 0xC3A9 becomes 0xE9.
     */
    private String toString(final byte[] bytes, final int offset, final int length) {
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            if ((bytes[offset + i] & 0xFF) < 128) {
                chars[i] = (char)(bytes[offset + i] & 0x7F);
            }
            else {
                // For a negative byte, XOR with 0xFFFFFF80 yields byte - 128 as an unsigned value;
                // subtracting glyphs_extra gives the composite number, and the shift turns it into
                // its even extend_map slot.
                chars[i] = this.extend_map[(bytes[offset + i] ^ 0xFFFFFF80) - this.glyphs_extra << 1];
                chars[i] = (char)((chars[i] & 0x1F00) >> 2 | (chars[i] & 0x3F));
            }
        }
        return new String(chars);
    }
    
    /**
     * Returns the advance including char_spacing: 0 for control bytes 0 to 31 and for ASCII past
     * the standard set, otherwise the glyph width plus spacing.
     */
    int getWidth(final byte ch) {
        if (ch < 32 && ch >= 0) {
            return 0;
        }
        if ((ch & 0x7F) == ch) {
            return (ch - 32 < this.glyphs_std) ? (this.gwidth[ch - 32] + this.char_spacing) : 0;
        }
        // For byte 0x82 (-126 signed) the XOR gives 2, so the width comes from gwidth[glyphs_std +
        // 2]; composite bytes land in the slots past glyphs_all.
        return this.gwidth[(ch ^ 0xFFFFFF80) + this.glyphs_std] + this.char_spacing;
    }
    
    /**
     * Measures only the first line, since getWidth(byte[]) stops at the first LF or CR.
     */
    public int stringWidth(final String text) {
        return this.getWidth(this.getFromString(text));
    }
    
    /**
     * Adds extra_horiz on top of the char_spacing already in getWidth.
     */
    int charWidth(final char ch) {
        return this.getWidth(this.toByte(ch)) + this.extra_horiz;
    }
    
    /**
     * Extra pixels added after every character in measuring, wrapping and drawing, on top of the
     * font's char_spacing.
     */
    public void setCharSpacing(final int chSpacing) {
        this.extra_horiz = chSpacing;
    }
    
    /**
     * Returns the resulting line height, line_spacing plus the extra gap.
     */
    public int setLineSpacing(final int lineSpacing) {
        this.extra_vert = lineSpacing;
        return this.line_spacing + this.extra_vert;
    }
    
    public int getHeight() {
        return this.line_spacing + this.extra_vert;
    }
    
    /**
     * Wraps a fresh byte copy of text at width, then counts its lines.
     */
    public int getHeight(final String text, final int width) {
        final byte[] cmdText = this.getFromString(text);
        this.doLinebreaks(cmdText, width);
        return this.getHeight(cmdText);
    }
    
    /**
     * Sums cwidth plus extra_horiz for the first line, then removes one trailing spacing. With
     * cwidth 6 and 5, extra_horiz 1 and char_spacing 1, "ab" gives 7 + 6 - 2 = 11; a header-only
     * array gives 0.
     */
    public int getWidth(final byte[] text) {
        int wd = 0;
        int s = 4;
        final int len = text.length;
        if (4 < len) {
            while (s < len && text[s] != 10 && text[s] != 13) {
                wd += this.cwidth[text[s] & 0xFF] + this.extra_horiz;
                ++s;
            }
            wd -= this.char_spacing + this.extra_horiz;
        }
        else {
            wd = 0;
        }
        return wd;
    }
    
    /**
     * Adds one line height for the first line and one per LF or CR, so a CR LF pair counts as two
     * breaks.
     */
    public int getHeight(final byte[] text) {
        int h = 0;
        int s = 4;
        h = this.line_spacing + this.extra_vert;
        final int len = text.length;
        if (4 < len) {
            while (s < len) {
                if (text[s] == 10 || text[s] == 13) {
                    h += this.line_spacing + this.extra_vert;
                }
                ++s;
            }
            // No gap follows the last line; three lines with line_spacing 12 and extra_vert 2 give
            // 14 * 3 - 2 = 40.
            h -= this.extra_vert + INTERLINESPACE;
        }
        else {
            h = 0;
        }
        return h;
    }
    
    int lineHeight() {
        return this.line_spacing + this.extra_vert;
    }
    
    /**
     * Both inputs need the four-byte header; the result's header of -1 bytes marks any cached wrap
     * as stale for doLinebreaks.
     */
    public byte[] concat(final byte[] str_dest, final byte[] str_source) {
        final ByteArrayOutputStream strm_dest = new ByteArrayOutputStream(str_dest.length + str_source.length - 4);
        for (int i = 0; i < 4; ++i) {
            strm_dest.write(-1);
        }
        strm_dest.write(str_dest, 4, str_dest.length - 4);
        strm_dest.write(str_source, 4, str_source.length - 4);
        return strm_dest.toByteArray();
    }
    
    /**
     * Positions are relative to the payload after the header; _indexOf returns 3 on a miss, so
     * these wrappers return -1.
     */
    public int indexOf(final byte[] text, final int ch) {
        return this._indexOf(text, ch, 4, true) - 4;
    }
    
    public int indexOf(final byte[] text, final int ch, final int fromIndex) {
        return this._indexOf(text, ch, fromIndex + 4, true) - 4;
    }
    
    public int lastIndexOf(final byte[] text, final int ch) {
        return this._indexOf(text, ch, text.length - 1, false) - 4;
    }
    
    public int lastIndexOf(final byte[] text, final int ch, final int fromIndex) {
        return this._indexOf(text, ch, fromIndex + 4, false) - 4;
    }
    
    /**
     * Converts ch to its text byte in the same way as toByte, then scans forward or backward from
     * fromIndex, an absolute array index, for that byte.
     */
    private int _indexOf(final byte[] text, final int ch, final int fromIndex, final boolean inc) {
        byte chb = 0;
        if ((ch & 0xFFFF) >= 128) {
            // Builds the UTF-8 two-byte form of ch; for U+00E9, ch << 2 masked gives 0x300 and the
            // low six bits give 0x29, so the key is 0xC3A9.
            char mut = (char)(0xC080 | (ch << 2 & 0x1F00) | (ch & 0x3F));
            int i;
            for (i = 0; i < this.chars_extend << 1 && mut != this.extend_map[i]; i += 2) {}
            if (i < this.chars_extend << 1) {
                // Composite number n = i / 2 maps to byte 128 + glyphs_extra + n, written here as
                // its signed value.
                chb = (byte)((i >> 1) - 128 + this.glyphs_extra);
            }
            else {
                // An unmapped character searches for byte 0, the byte getFromString leaves for
                // characters it cannot map.
                chb = 0;
            }
        }
        else {
            chb = (byte)(ch & 0x7F);
        }
        final int step = inc ? 1 : -1;
        // A backward scan stops before index 3, so it never enters the header bytes; out-of-range
        // starting points skip the scan.
        final int limit = inc ? text.length : 3;
        if ((!inc || fromIndex < limit) && (inc || fromIndex > limit)) {
            for (int i = fromIndex; i != limit; i += step) {
                if (chb == text[i]) {
                    return i;
                }
            }
        }
        return 3;
    }
    
    /**
     * Edits text in place, changing every occurrence of ch into the byte for ch2; when ch2 has no
     * glyph, the sentinel -1 leaves text untouched.
     */
    public byte[] replace(final byte[] text, final char ch, final char ch2) {
        byte chb = 0;
        if ((ch2 & 0xFFFF) >= 128) {
            char mut = (char)(0xC080 | (ch2 << 2 & 0x1F00) | (ch2 & 0x3F));
            int i;
            for (i = 0; i < this.chars_extend << 1 && mut != this.extend_map[i]; i += 2) {}
            if (i < this.chars_extend << 1) {
                chb = (byte)((i >> 1) - 128 + this.glyphs_extra);
            }
            else {
                chb = -1;
            }
        }
        else {
            chb = (byte)(ch2 & 0x7F);
        }
        if (chb != -1) {
            int fromIndex = 4;
            // _indexOf returns 3 once no match remains, which ends the loop; each search resumes
            // at the last replaced position.
            while ((fromIndex = this._indexOf(text, ch, fromIndex, true)) >= 4) {
                text[fromIndex] = chb;
            }
            // Marks the cached wrap as stale.
            for (int i = 0; i < 4; ++i) {
                text[i] = -1;
            }
            return text;
        }
        return text;
    }
    
    /**
     * index is relative to the payload; an out-of-range index or an unmapped ch2 leaves text
     * unchanged.
     */
    public byte[] setCharAt(final byte[] text, final int index, final int ch2) {
        if (index + 4 < text.length) {
            byte chb = 0;
            if ((ch2 & 0xFFFF) >= 128) {
                char mut = (char)(0xC080 | (ch2 << 2 & 0x1F00) | (ch2 & 0x3F));
                int i;
                for (i = 0; i < this.chars_extend << 1 && mut != this.extend_map[i]; i += 2) {}
                if (i < this.chars_extend << 1) {
                    chb = (byte)((i >> 1) - 128 + this.glyphs_extra);
                }
                else {
                    chb = -1;
                }
            }
            else {
                chb = (byte)(ch2 & 0x7F);
            }
            if (chb != -1) {
                text[index + 4] = chb;
                for (int i = 0; i < 4; ++i) {
                    text[i] = -1;
                }
            }
        }
        return text;
    }
    
    /**
     * Converts both strings to byte form before matching.
     */
    public byte[] replaceX(final byte[] text, final String replace, final String replaceWith) {
        return this.replaceX(text, this.getFromString(replace), this.getFromString(replaceWith));
    }
    
    /**
     * Copies text into a new array, swapping each run that matches replace's payload for
     * replaceWith's payload. In "aabx" with replace "ab", the first 'a' fails at the second byte
     * and is copied; the match at the second 'a' writes replaceWith; then 'x' is copied.
     */
    public byte[] replaceX(byte[] text, final byte[] replace, final byte[] replaceWith) {
        if (text == null || text.length == 0 || replace == null || replace.length == 0) {
            return text;
        }
        final int splen = text.length;
        final int relen = replace.length - 4;
        boolean replaced = false;
        final ByteArrayOutputStream strm_dest = new ByteArrayOutputStream(splen);
        for (int i = 0; i < 4; ++i) {
            strm_dest.write(-1);
        }
        int rc = 0;
        int pos;
        for (pos = 4; pos < splen; ++pos) {
            rc = 0;
            // After a full match, pos jumps past it and matching restarts at once, so adjacent
            // matches are each replaced.
            while (pos + rc < splen && text[pos + rc] == replace[rc + 4]) {
                if (++rc == relen) {
                    replaced = true;
                    strm_dest.write(replaceWith, 4, replaceWith.length - 4);
                    pos += rc;
                    rc = 0;
                }
            }
            if (pos < splen) {
                strm_dest.write(text[pos]);
            }
        }
        // The original array comes back when nothing matched; otherwise a new array with a -1
        // header.
        if (replaced) {
            text = strm_dest.toByteArray();
        }
        return text;
    }
    
    public byte[] substring(final byte[] text, final int beginIndex) {
        return this.substring(text, beginIndex, text.length - (beginIndex + 4));
    }
    
    /**
     * The third argument is used as a count, not an end index, and is clamped to what remains. For
     * "hello", (1, 3) copies three bytes from payload index 1, giving "ell". A count of 0 returns
     * a zero-length array with no header.
     */
    public byte[] substring(byte[] text, final int beginIndex, final int endIndex) {
        if (endIndex == 0) {
            text = new byte[0];
        }
        else if (beginIndex != 0 || endIndex != text.length - 4) {
            final ByteArrayOutputStream strm_dest = new ByteArrayOutputStream(endIndex + 4);
            for (int i = 0; i < 4; ++i) {
                strm_dest.write(-1);
            }
            strm_dest.write(text, beginIndex + 4, (endIndex > text.length - (beginIndex + 4)) ? (text.length - (beginIndex + 4)) : endIndex);
            text = strm_dest.toByteArray();
        }
        return text;
    }
    
    public int length(final byte[] text) {
        return text.length - 4;
    }
    
    /**
     * Returns '\0' for an index past the end.
     */
    public char charAt(final byte[] text, final int index) {
        char mch = '\0';
        if (index + 4 < text.length) {
            // Casting a negative byte through & 0xFFFF sign-extends it, so every byte from 128 up
            // yields a char of at least 0x80 and takes the composite lookup.
            mch = (char)(text[index + 4] & 0xFFFF);
            if (mch >= '\u0080') {
                mch = this.extend_map[(text[index + 4] ^ 0xFFFFFF80) - this.glyphs_extra << 1];
                mch = (char)((mch & 0x1F00) >> 2 | (mch & 0x3F));
            }
        }
        else {
            mch = '\0';
        }
        return mch;
    }
    
    public String toString(final byte[] text) {
        return this.toString(text, 4, text.length - 4);
    }
    
    /**
     * The new array's zero header means never wrapped, so doLinebreaks will not turn CR bytes into
     * spaces. Unmapped characters and ASCII beyond the standard set stay byte 0. Control
     * characters such as '\n' are kept and act as line breaks.
     */
    public byte[] getFromString(final String text) {
        final int len = text.length();
        final char[] buf = new char[len];
        byte[] mbuf = new byte[len + 4];
        if (text == null) {
            mbuf = null;
        }
        else {
            text.getChars(0, len, buf, 0);
            for (int i = 0; i < len; ++i) {
                // A character from 0x80 up is rewritten to its UTF-8 two-byte key and searched in
                // the even extend_map slots.
                if (buf[i] >= '\u0080') {
                    buf[i] = (char)(0xC080 | (buf[i] << 2 & 0x1F00) | (buf[i] & 0x3F));
                    for (int j = 0; j < this.chars_extend << 1; j += 2) {
                        if (buf[i] == this.extend_map[j]) {
                            mbuf[i + 4] = (byte)((j >> 1) - 128 + this.glyphs_extra);
                            break;
                        }
                    }
                }
                else if (buf[i] < this.glyphs_std + 32) {
                    mbuf[i + 4] = (byte)(buf[i] & 0x7F);
                }
            }
        }
        return mbuf;
    }
    
    /**
     * offset is the resource number of the first string, which getFromRes subtracts from every id.
     */
    public static void setInputStream(final DataInputStream is, final int offset) {
        HFont.stream = is;
        HFont.first_res = offset;
    }
    
    public byte[] getFromRes(final int text) {
        return this.getFromRes(new int[] { text }, (byte[][])null);
    }
    
    public byte[] getFromRes(final int[] texts, final String[] boldtext) {
        final byte[][] b = new byte[boldtext.length][];
        for (int i = 0; i < boldtext.length; ++i) {
            b[i] = this.getFromString(boldtext[i]);
        }
        return this.getFromRes(texts, b);
    }
    
    /**
     * Reads each resource text from the shared stream, appends boldtext[j] after text j, then
     * folds two-byte characters into single glyph bytes. Returns null without a stream, on short
     * or failed reads, or on an IOException.
     */
    public byte[] getFromRes(int[] texts, final byte[][] boldtext) {
        if (HFont.stream == null) {
            return null;
        }
        byte[] restext = null;
        final int[] loc = new int[texts.length];
        final int[] len = new int[texts.length];
        int total = 4;
        int offset = 4;
        // Bold payloads count toward the total only for indices that also have a text.
        if (boldtext != null && boldtext.length > 0) {
            for (int i = 0; i < boldtext.length && i < texts.length; ++i) {
                if (boldtext[i] != null) {
                    total += boldtext[i].length - 4;
                }
            }
        }
        try {
            for (int t = 0; t < texts.length; ++t) {
                // Rewrites the caller's texts entries in place, making them relative to first_res.
                texts[t] -= HFont.first_res;
                HFont.stream.reset();
                HFont.stream.skip(texts[t] << 2);
                // The table entry at 4t holds an int v; the 16-bit length sits v + 2 bytes after
                // the entry ends, and the text follows it. For t = 0 and v = 100, the length is
                // read at 106 and the text starts at 108, which loc ends up holding (v + 4t + 8).
                loc[t] = HFont.stream.readInt() + 2;
                HFont.stream.skip(loc[t]);
                len[t] = HFont.stream.readChar();
                loc[t] += (texts[t] << 2) + 2 + 4;
                total += len[t];
            }
            restext = new byte[total];
            for (int j = 0; j < texts.length; ++j) {
                HFont.stream.reset();
                HFont.stream.skip(loc[j]);
                // Loops because read can return fewer bytes than asked.
                for (int b = 0, k = 0; k < len[j]; k += b) {
                    b = HFont.stream.read(restext, k + offset, len[j] - k);
                }
                offset += len[j];
                // Bold text is inserted right after its matching resource text, skipping its own
                // header.
                if (boldtext != null && j < boldtext.length && boldtext[j] != null && boldtext[j].length > 0) {
                    System.arraycopy(boldtext[j], 4, restext, offset, boldtext[j].length - 4);
                    offset += boldtext[j].length - 4;
                }
            }
        }
        catch (IOException e) {}
        // Any shortfall, from an exception or a short read, yields null.
        if (offset < total || restext == null) {
            restext = null;
        }
        else {
            // collapse two-byte extended characters into single glyph indices
            offset = 4;
            int j;
            for (j = 4; j < total; ++j) {
                // Bytes below 128 are copied unchanged toward the front of the same array.
                if ((restext[j] & 0xFFFFFF80) == 0x0) {
                    restext[offset++] = restext[j];
                }
                else {
                    // A high-bit byte and the one after it form a 16-bit key, e.g. 0xC3 0xA9 gives
                    // 0xC3A9, and both bytes are consumed.
                    char mut = (char)((restext[j++] << 8 & 0xFF00) | (restext[j] & 0xFF));
                    int i;
                    // A key that matches no composite writes nothing, so its two bytes drop out of
                    // the text.
                    for (i = 0; i < this.chars_extend << 1; i += 2) {
                        if (mut == this.extend_map[i]) {
                            restext[offset] = (byte)((i >> 1) - 128 + this.glyphs_extra);
                            ++offset;
                            break;
                        }
                    }
                }
            }
            // Trims the array when folding made it shorter; the header bytes stay zero.
            if (offset < total) {
                final byte[] r = new byte[offset];
                System.arraycopy(restext, 0, r, 0, offset);
                restext = r;
            }
        }
        return restext;
    }
    
    /**
     * Returns the single text byte for ch, or 0 when the font has no glyph or composite for it.
     */
    byte toByte(final char ch) {
        byte rc = 0;
        if (ch >= '\u0080') {
            char mut = (char)(0xC080 | (ch << 2 & 0x1F00) | (ch & 0x3F));
            for (int i = 0; i < this.chars_extend << 1; i += 2) {
                if (mut == this.extend_map[i]) {
                    rc = (byte)((i >> 1) - 128 + this.glyphs_extra);
                    break;
                }
            }
        }
        else if (ch < this.glyphs_std + 32) {
            rc = (byte)(ch & 0x7F);
        }
        return rc;
    }
    
    /**
     * A negative colour keeps only its low 24 bits, so -1 becomes 0xFFFFFF; the inversion flag in
     * bit 24 survives only on non-negative input.
     */
    int decodeColour(int colour) {
        if (colour < 0) {
            final int r = colour >> 16 & 0xFF;
            final int g = colour >> 8 & 0xFF;
            final int b = colour & 0xFF;
            colour = (r << 16) + (g << 8) + b;
        }
        return colour;
    }
    
    void applyColour(final int fore) {
        this.applyColour(fore, fore, 255, false);
    }
    
    void applyColour(final int fore, final int back) {
        this.applyColour(fore, back, 255, false);
    }
    
    /**
     * Sets rectColour to ARGB, except for fonts whose typeOfFont is 1. Input 0x1FF0000 (flag plus
     * red) is inverted to 0x00FFFF, and alpha 255 gives 0xFF00FFFF.
     */
    void applyColour(final int fore, final int back, final int alpha, final boolean rgbSwap) {
        final int f_col = this.decodeColour(fore);
        final int b_col = this.decodeColour(back);
        int f_r = f_col >> 16 & 0xFF;
        int f_g = f_col >> 8 & 0xFF;
        int f_b = f_col & 0xFF;
        final boolean f_inv = (f_col & 0x1000000) > 0;
        int b_r = b_col >> 16 & 0xFF;
        int b_g = b_col >> 8 & 0xFF;
        int b_b = b_col & 0xFF;
        if (this.typeOfFont != 1) {
            if (f_inv) {
                f_r = 255 - f_r;
                f_g = 255 - f_g;
                f_b = 255 - f_b;
            }
            this.rectColour = f_b + (f_g << 8) + (f_r << 16) + (alpha << 24);
        }
    }
    
    /**
     * Wraps text in place for a pixel width by turning chosen spaces into CR, caching the width
     * and line count in the header, and returns the line count. A cached width match returns at
     * once, and a null or header-only array returns 0.
     */
    public int doLinebreaks(final byte[] bytes, final int width) {
        if (bytes == null || bytes.length <= 4) {
            return 0;
        }
        int lines = 0;
        final int len = bytes.length;
        // The header width reads bits 8-14 from byte 0, so a -1 header gives 32767.
        final int wide = ((bytes[0] & 0x7F) << 8) + (bytes[1] & 0xFF);
        if (wide == width) {
            lines = (bytes[2] & 0xFF);
        }
        else {
            // A non-zero header means the text was wrapped before or edited, so earlier CR breaks
            // go back to spaces before rewrapping.
            if (wide != 0) {
                int s = 4;
                do {
                    if (bytes[s] == 13) {
                        bytes[s] = 32;
                    }
                    ++s;
                } while (s < len);
            }
            int s = 4;
            int begin = 0;
            int wrap = 0;
            int w = 0;
            // Each pass measures one line from s, stopping at an LF or once w reaches width;
            // reaching width exactly counts as overflow.
            while (s < len) {
                w = 0;
                // Widths use cwidth plus extra_horiz, matching how drawText advances.
                while (w < width && s < len && bytes[s] != 10) {
                    w += this.cwidth[bytes[s] & 0xFF] + this.extra_horiz;
                    if (bytes[s] == 32) {
                        if (w >= width) {
                            // A space followed by one of "!?;:@/-" is not a break point, which
                            // keeps such a mark on the same line as the word before it.
                            if (s + 1 < len && "!?;:@/-".indexOf(bytes[s + 1]) != -1) {
                                ++s;
                                continue;
                            }
                            wrap = s;
                            break;
                        }
                        else if (++s < len) {
                            // A space that fits becomes the latest break candidate unless
                            // punctuation follows it.
                            if ("!?;:@/-".indexOf(bytes[s]) == -1) {
                                wrap = s - 1;
                            }
                            continue;
                        }
                    }
                    ++s;
                }
                // When the line overflowed and a candidate exists after begin, that space becomes
                // CR and the next line starts after it. With cwidth 10 and width 50, "ab cd ef"
                // becomes "ab\rcd\ref" with 3 lines.
                if (w >= width) {
                    if (wrap > begin) {
                        bytes[wrap] = 13;
                        s = wrap;
                    }
                    else {
                        if (HFONT_DEBUG) {
                            debugout("Word is too long: '" + this.toString(bytes, begin + 1, s - begin) + "'");
                        }
                    }
                }
                begin = s++;
                ++lines;
            }
            // Stores the width across header bytes 0-1 and the line count, modulo 256, in byte 2.
            bytes[0] = (byte)(width >> 8 & 0xFF);
            bytes[1] = (byte)(width & 0xFF);
            bytes[2] = (byte)(lines & 0xFF);
        }
        return lines;
    }
    
    /**
     * Returns bits 10-20 of drawText's packed result, which hold the widest line's pixel width.
     */
    public int drawString(final Graphics g, final String text, final int x, int y, final int anchor) {
        final byte[] cmdText = this.getFromString(text);
        final int lwhT = this.drawText(g, cmdText, x, y, -1, -1, 0, anchor);
        return lwhT >> 10 & 0x7FF;
    }
    
    public int drawString(final Graphics g, final String text, final int x, int y, final int anchor, final boolean alt) {
        return this.drawString(g, text, x, y, anchor);
    }
    
    public int drawStringWrapped(final Graphics g, final String text, final int x, int y, final int width, final int anchor, final boolean alt) {
        return this.drawStringWrapped(g, text, x, y, width, anchor);
    }
    
    /**
     * Wraps a fresh byte copy of the text to width and returns drawText's packed result; an empty
     * or null string returns 0.
     */
    public int drawStringWrapped(final Graphics g, final String text, final int x, int y, final int width, final int anchor) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        final byte[] cmdText = this.getFromString(text);
        this.doLinebreaks(cmdText, width);
        return this.drawText(g, cmdText, x, y, width, -1, 0, anchor);
    }
    
    /**
     * Draws resource text unwrapped; a missing stream or failed read returns 0.
     */
    public int drawTxtRes(final Graphics g, final int text, final int x, int y, final int anchor) {
        final byte[] cmdText = this.getFromRes(text);
        if (cmdText == null || cmdText.length < 4) {
            return 0;
        }
        final int lwhT = this.drawText(g, cmdText, x, y, -1, -1, 0, anchor);
        return lwhT >> 10 & 0x200;
    }
    
    public int drawTxtResWrapped(final Graphics g, final int text, final int x, int y, final int width, final int anchor) {
        final byte[] cmdText = this.getFromRes(text);
        if (cmdText == null || cmdText.length < 4) {
            return 0;
        }
        this.doLinebreaks(cmdText, width);
        return this.drawText(g, cmdText, x, y, width, -1, 0, anchor);
    }
    
    /**
     * Returns a packed int: pixel height in the low bits, widest line width from bit 10, and the
     * 0x200000 and 0x400000 scroll flags. A width or height at or below 0 means no box on that
     * axis.
     */
    public int drawText(final Graphics g, final byte[] text, final int x, int y, final int width, final int height, final int xclip, int anchor) {
        return this.drawText(g, text, x, y, width, height, xclip, anchor, false);
    }
    
    /**
     * xclip scrolls the text up by that many pixels inside the box.
     */
    private int drawText(final Graphics g, final byte[] text, final int x, int y, final int w, final int h, final int xclip, int anchor, final boolean ignoreEscapedCharacters) {
        final int totalLen = text.length;
        final int lineheight = this.line_spacing + this.extra_vert;
        int ptr = 4;
        int flags = 0;
        int nw = 0;
        int mw = 0;
        boolean justretry = false;
        if (ptr >= totalLen) {
            return 0;
        }
        // 0 becomes TOP | LEFT (16 | 4) in the MIDP Graphics anchor constants.
        if (anchor == 0) {
            anchor = 20;
        }
        // BASELINE (0x40) lifts y by three quarters of the text height, BOTTOM (0x20) by all of
        // it, VCENTER (0x2) by half.
        if ((anchor & 0x40) != 0x0) {
            y -= (this.getHeight(text) >> 2) + (this.getHeight(text) >> 1);
        }
        else if ((anchor & 0x20) != 0x0) {
            y -= this.getHeight(text);
        }
        else if ((anchor & 0x2) != 0x0) {
            y -= this.getHeight(text) >> 1;
        }
        // top is where the current line is drawn; it starts xclip pixels above the box.
        int top = y - xclip;
        int last_x = x;
        this.saveClip(g);
        // For RIGHT (8) or HCENTER (1), last_x here places only the clip box; the start of each
        // line is recomputed in the loop below.
        if (w > 0) {
            if ((anchor & 0x8) != 0x0) {
                last_x -= w;
            }
            else if ((anchor & 0x1) != 0x0) {
                last_x -= w >> 1;
            }
            if (h > 0) {
                this.mergeClip(g, last_x, y, w, h);
            }
            else {
                this.mergeClip(g, last_x, y, w, this.clipH);
            }
        }
        else {
            if ((anchor & 0x8) != 0x0) {
                last_x -= this.clipW;
            }
            else if ((anchor & 0x1) != 0x0) {
                last_x -= this.clipW >> 1;
            }
            if (h > 0) {
                this.mergeClip(g, last_x, y, this.clipW, h);
            }
        }
        if (h > 0) {
            // If top already lies within one line_spacing of the box bottom, only
            // HFONT_CANSCROLLUP is returned.
            if (top >= y + h - (lineheight - this.extra_vert)) {
                return 2097152;
            }
            // skip the lines scrolled above the visible area
            while (top <= y - lineheight) {
                // Every whole line skipped above the box sets the can-scroll-up flag; running out
                // of text returns that flag alone.
                flags |= 0x200000;
                while (ptr < totalLen) {
                    final byte b = text[ptr++];
                    if (b == 13 || b == 10) {
                        break;
                    }
                }
                if (ptr >= totalLen) {
                    return 2097152;
                }
                top += lineheight;
            }
            // A line that starts partly above the box also sets the flag.
            if (top < y) {
                flags |= 0x200000;
            }
        }
        // For right or centred text the first pass only measures the first line to set its start
        // x, without advancing ptr.
        justretry = ((anchor & 0x9) != 0x0);
        while (ptr < totalLen) {
            int ch = text[ptr] & 0xFF;
            if (!justretry && ch >= 32) {
                if (ch == 32) {
                    // A space advances by glyph 0's width and draws nothing.
                    last_x += this.gwidth[0] + this.char_spacing + this.extra_horiz;
                }
                else if (ch >= 128) {
                    ch -= 128;
                    if (ch < this.glyphs_extra) {
                        // Extra glyph k sits at glyph number glyphs_std + k.
                        last_x += this.drawGlyph(g, ch + this.glyphs_std, last_x, top) + this.char_spacing + this.extra_horiz;
                    }
                    else {
                        ch -= this.glyphs_extra;
                        // composite character: draw both component glyphs centred in the slot
                        for (int shifter = 8; shifter >= 0; shifter -= 8) {
                            // Component bytes 32 to 127 map to glyph byte - 32, bytes from 128 map
                            // to byte - 128 + glyphs_std, and bytes below 32 draw nothing.
                            int part = this.extend_map[(ch << 1) + 1] >> shifter & 0xFF;
                            if (part >= 32) {
                                if (part < 128) {
                                    part -= 32;
                                }
                                else {
                                    part -= 128 - this.glyphs_std;
                                }
                                if (part < this.glyphs_all) {
                                    // Each component is centred in the composite's slot by half
                                    // the width difference.
                                    this.drawGlyph(g, part, last_x + (this.gwidth[this.glyphs_all + ch] - this.gwidth[part] >> 1), top);
                                }
                            }
                        }
                        last_x += this.gwidth[this.glyphs_all + ch] + this.char_spacing + this.extra_horiz;
                    }
                }
                else {
                    last_x += this.drawGlyph(g, ch - 32, last_x, top) + this.char_spacing + this.extra_horiz;
                }
            }
            else if (justretry || ch == 10 || ch == 13) {
                // For LEFT text, the width drawn so far becomes a candidate for the widest line,
                // and x resets to the left edge.
                if ((anchor & 0x4) != 0x0) {
                    nw = last_x - x;
                    if (nw > mw) {
                        mw = nw;
                    }
                    last_x = x;
                }
                else {
                    int p;
                    // Otherwise the width of the next line is summed from cwidth, starting at the
                    // break byte (which adds 0) or at the first character on the initial measuring
                    // pass.
                    if (ch < 32) {
                        nw = 0;
                        p = ptr;
                    }
                    else {
                        nw = this.cwidth[text[ptr] & 0xFF] + this.extra_horiz;
                        p = ptr;
                    }
                    while (++p < totalLen && text[p] != 10 && text[p] != 13) {
                        nw += this.cwidth[text[p] & 0xFF] + this.extra_horiz;
                    }
                    nw -= this.char_spacing + this.extra_horiz;
                    if (nw > mw) {
                        mw = nw;
                    }
                    if ((anchor & 0x8) != 0x0) {
                        last_x = x - nw;
                    }
                    else if ((anchor & 0x1) != 0x0) {
                        last_x = x - (nw >> 1);
                    }
                    else {
                        last_x = x;
                    }
                }
                // The measuring pass ends here without moving down a line or advancing ptr, so the
                // first character is then drawn.
                if (justretry) {
                    justretry = false;
                    continue;
                }
                top += lineheight;
                // The next line would start below the box: returns the box height and width with
                // HFONT_CANSCROLLDOWN.
                if (h > 0 && top >= y + h) {
                    return 0x400000 | flags | h | w << 10;
                }
            }
            ++ptr;
        }
        // The last line of LEFT text has no break after it, so it is measured here.
        if ((anchor & 0x4) != 0x0) {
            nw = last_x - x;
            if (nw > mw) {
                mw = nw;
            }
        }
        // height in the low bits, widest line from bit 10, scroll flags above
        if (h > 0 && top + lineheight > y + h) {
            // The last line crosses the box bottom, so the height reported is h and the
            // can-scroll-down flag is set.
            return 0x400000 | flags | h | mw << 10;
        }
        // With no box, two lines and line height 12, top ends at y + 12 and the low bits hold 24.
        return top + lineheight - y | flags | mw << 10;
    }
    
    /**
     * Copies the glyph's sheet region untransformed (0) with TOP | LEFT anchoring, shifted down by
     * its offset, then puts back the clip saved by saveClip; returns the glyph width.
     */
    private int drawGlyph(final Graphics g, final int ch, final int x, final int top) {
        final int gwid = this.gwidth[ch];
        final int ghei = this.heights[ch];
        final int gtop = top + this.offsets[ch];
        final int ixpos = this.xpos[ch] & 0xFF;
        final int iypos = this.ypos[ch] & 0xFF;
        g.drawRegion(this.glyphs, ixpos, iypos, gwid, ghei, 0, x, gtop, 20);
        this.restoreClip(g);
        return gwid;
    }
    
    /**
     * Intersects the rectangle with the saved clip and applies it only when it is non-empty;
     * otherwise the current clip is kept and false is returned.
     */
    private boolean mergeClip(final Graphics g, int x, int y, final int w, final int h) {
        boolean res = false;
        int r = x + w;
        int b = y + h;
        if (x < this.clipX) {
            x = this.clipX;
        }
        if (r > this.clipR) {
            r = this.clipR;
        }
        if (r > x) {
            if (y < this.clipY) {
                y = this.clipY;
            }
            if (b > this.clipB) {
                b = this.clipB;
            }
            if (b > y) {
                g.setClip(x, y, r - x, b - y);
                res = true;
            }
        }
        return res;
    }
    
    /**
     * Must run before mergeClip and restoreClip, which read these fields.
     */
    private void saveClip(final Graphics g) {
        this.clipX = g.getClipX();
        this.clipY = g.getClipY();
        this.clipW = g.getClipWidth();
        this.clipH = g.getClipHeight();
        this.clipR = this.clipX + this.clipW;
        this.clipB = this.clipY + this.clipH;
    }
    
    private void restoreClip(final Graphics g) {
        g.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
    }
    
    /**
     * Rebuilds the PNG chunk by chunk into memory, recording where the PLTE chunk starts and
     * keeping a copy of its data. Sheet 0 is made from the unchanged bytes, then each shade pair
     * recolours the palette and yields one more sheet.
     */
    private void generateColors(final InputStream s, final int[][] shades) throws Exception {
        byte[] paCol = null;
        int paOff = 0;
        int paLen = 0;
        boolean copyChunk = false;
        final ByteArrayOutputStream strm = new ByteArrayOutputStream();
        final DataOutputStream strmDOS = new DataOutputStream(strm);
        final DataInputStream strmDIS = new DataInputStream(s);
        // Copies the eight-byte PNG signature.
        for (int i = 0; i < 8; ++i) {
            strmDOS.writeByte(strmDIS.readByte());
        }
        boolean IEND = false;
        while (!IEND) {
            int chunkLength = strmDIS.readInt();
            int chunkType = strmDIS.readInt();
            copyChunk = true;
            switch (chunkType) {
                // The case values equal PNG_foNt, PNG_PLTE and PNG_IEND; every other chunk type is
                // copied unchanged.
                case 1718570612: {
                    copyChunk = true;
                    break;
                }
                case 1347179589: {
                    copyChunk = false;
                    // paOff is the output position of the PLTE length field, so its data starts at
                    // paOff + 8.
                    paOff = strm.size();
                    paLen = chunkLength;
                    strmDOS.writeInt(chunkLength);
                    strmDOS.writeInt(chunkType);
                    paCol = new byte[chunkLength];
                    strmDIS.read(paCol, 0, chunkLength);
                    strmDOS.write(paCol, 0, chunkLength);
                    strmDOS.writeInt(strmDIS.readInt());
                    break;
                }
                case 1229278788: {
                    copyChunk = true;
                    IEND = true;
                    break;
                }
            }
            // A chunk is copied as its length, type, data and original CRC.
            if (copyChunk) {
                strmDOS.writeInt(chunkLength);
                strmDOS.writeInt(chunkType);
                final byte[] chunkData = new byte[chunkLength];
                strmDIS.read(chunkData, 0, chunkLength);
                strmDOS.write(chunkData, 0, chunkLength);
                strmDOS.writeInt(strmDIS.readInt());
            }
        }
        final byte[] pngData = strm.toByteArray();
        // One image per shade pair plus the unmodified sheet.
        this.numShades = shades.length + 1;
        this.fntImage = new Image[this.numShades];
        this.fntImage[0] = Image.createImage(pngData, 0, pngData.length);
        // recolourPalette reads from the original paCol each time, so every shade depends only on
        // its own pair, not on earlier rewrites of pngData.
        for (int j = 0; j < this.numShades - 1; ++j) {
            this.recolourPalette(pngData, paCol, paOff, paLen, shades[j][0], shades[j][1]);
            this.fntImage[1 + j] = Image.createImage(pngData, 0, pngData.length);
        }
        this.setCurrentColor(0);
    }
    
    /**
     * Replaces palette entries 1 onward with a gradient from cFrom to cTo, weighted by each
     * original entry's first (red) byte. For example, cFrom black, cTo 0xFF0000 and level 128 give
     * red 255 * 128 >> 8 = 127. Then it recomputes the chunk CRC.
     */
    private void recolourPalette(final byte[] pngData, final byte[] paCol, final int paOff, final int paLen, final int cFrom, final int cTo) {
        final int[] shadeFrom = new int[3];
        final int[] shadeDelta = new int[3];
        shadeFrom[0] = (cFrom >> 16 & 0xFF);
        shadeFrom[1] = (cFrom >> 8 & 0xFF);
        shadeFrom[2] = (cFrom & 0xFF);
        shadeDelta[0] = (cTo >> 16 & 0xFF) - shadeFrom[0];
        shadeDelta[1] = (cTo >> 8 & 0xFF) - shadeFrom[1];
        shadeDelta[2] = (cTo & 0xFF) - shadeFrom[2];
        for (int t = 1; t < paLen / 3; ++t) {
            // The signed byte is brought into the range 0 to 255.
            int alpha = paCol[t * 3];
            if (alpha < 0) {
                alpha += 256;
            }
            // Skips the 8 bytes of length and type to reach entry t's RGB triple.
            final int pos = paOff + 8 + 3 * t;
            for (int c = 0; c < 3; ++c) {
                // Each channel is from + delta * level / 256, so level 0 gives cFrom and level 255
                // comes one step short of cTo.
                pngData[pos + c] = (byte)(shadeFrom[c] + (shadeDelta[c] * alpha >> 8));
            }
        }
        // recompute the CRC of the PLTE chunk
        this.png_crc = 0xffffffffL;
        // PNG CRC-32 covers the chunk type and data but not the length field.
        for (int b = paOff + 4; b < paOff + 8 + paLen; ++b) {
            this.png_crc = HFont.png_laCRC[(int)((this.png_crc ^ pngData[b]) & 0xFFL)] ^ this.png_crc >> 8;
        }
        this.png_crc = (this.png_crc ^ 0xffffffffL);
        // The CRC is written big-endian right after the palette data.
        pngData[paOff + 8 + paLen] = (byte)(this.png_crc >> 24);
        pngData[paOff + 9 + paLen] = (byte)(this.png_crc >> 16);
        pngData[paOff + 10 + paLen] = (byte)(this.png_crc >> 8);
        pngData[paOff + 11 + paLen] = (byte)this.png_crc;
    }
    
    public void setColor(final int newColor) {
        this.color = newColor;
    }
    
    /**
     * Does nothing unless generateColors built shaded sheets; an out-of-range index falls back to
     * sheet 0.
     */
    public void setCurrentColor(int colour) {
        if (this.fntImage == null) {
            return;
        }
        if (colour < 0 || colour >= this.fntImage.length) {
            colour = 0;
        }
        this.glyphs = this.fntImage[this.curShade = colour];
    }
    
    static {
        // Builds the standard 256-entry CRC-32 table that PNG uses, with reflected polynomial
        // 0xEDB88320.
        png_laCRC = new long[256];
        for (int i = 0; i < 256; ++i) {
            long c = i;
            for (int k = 0; k < 8; ++k) {
                if ((c & 0x1L) != 0x0L) {
                    c = (0xEDB88320L ^ c >> 1);
                }
                else {
                    c >>= 1;
                }
            }
            HFont.png_laCRC[i] = c;
        }
    }
}
