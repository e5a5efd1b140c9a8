/*
 * Lays out and paints a text string through the shared font table in GameState, either as one line
 * or as a scrollable block of lines. Setters and changeText mark the object dirty, and the next
 * onPaint calls recalc to split the font's byte form of the text into per-line arrays. onPaint
 * then positions and clips those lines and records in lastFlags whether more lines lie below.
 * onFocus (key input) and onUpdate (auto-loop) read that flag to move the scroll offset, and
 * onFocus also shows or hides sibling arrow objects.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameText extends GameDrawable {

    public static final int DEFAULT_ANCHOR = Graphics.BASELINE | Graphics.HCENTER;
    /**
     * Static, so the 100 ms repeat throttle in onFocus is shared by every GameText instance;
     * onInit resets it.
     */
    public static long gLastTimeClicked;
    public byte font = DEFAULT_FONT();
    public String mText;
    public byte[] mTextByte;
    public Vector2i position = new Vector2i();
    public Vector2i refPosition = new Vector2i();
    public int mAnchor;
    public int width = -1;
    public int height = -1;
    /**
     * One byte array per line, each with four leading zero bytes before the line's bytes; a null
     * entry is a blank line.
     */
    public Vector textVector;
    /**
     * Index of the first line painted; it is never decremented below zero.
     */
    public byte scroll = 0;
    public boolean needScroll;
    public boolean autoLoop;
    public boolean autoLoopDirection;
    /**
     * Set to 0x400000 by onPaint when lines remain past the visible area, otherwise 0; onFocus and
     * onUpdate read it from the previous paint.
     */
    public int lastFlags = 0;
    public boolean dirty;

    GameText() {
        this(null);
    }

    GameText(String text) {
        this(text, DEFAULT_FONT());
    }

    GameText(String text, byte font) {
        this(text, font, 0);
    }

    GameText(String text, byte font, int flags) {
        this(text, font, flags, DEFAULT_ANCHOR);
    }

    GameText(String text, byte font, int flags, int anchor) {
        this(text, font, flags, anchor, 0, 0);
    }

    GameText(String text, byte font, int flags, int anchor, int x, int y) {
        mHashType = Hash.GAME_TEXT;

        mText = text;
        // Clearing BASELINE with OR-then-XOR and adding VCENTER makes onPaint centre the block
        // vertically on the reference point.
        if ((anchor & Graphics.BASELINE) != 0) {
            anchor = (anchor | Graphics.BASELINE) ^ Graphics.BASELINE | Graphics.VCENTER;
        }
        mAnchor = anchor;
        refPosition.x = x;
        refPosition.y = y;
        this.font = font;

        dirty = true;
    }

    /**
     * Returns font index 1 on handsets 2 and 3, otherwise 0.
     */
    public static final byte DEFAULT_FONT() {
        if (GameCanvas.isHandset(2) || GameCanvas.isHandset(3)) {
            return (byte) 1;
        }
        return (byte) 0;
    }

    void changeText(String text) {
        mText = text;
        dirty = true;
    }

    @Override
    BaseObject createCopy(BaseObject copyReference) {

        GameText copy = (GameText) copyReference;

        if (copy == null) {
            copy = new GameText();
        }
        copy.mText = mText;
        copy.font = font;
        copy.width = width;
        copy.height = height;
        copy.autoLoop = autoLoop;
        copy.autoLoopDirection = autoLoopDirection;
        copy.dirty = true;
        copy.mAnchor = mAnchor;
        copy.position.set(position);
        copy.refPosition.set(refPosition);

        return copy;
    } // createCopy

    @Override
    void onDestroy(GameObject caller) {
        super.onDestroy(caller);
        mText = null;
    }

    @Override
    void onFocus(GameObject caller) {
        // A held key repeats at most once per 100 ms, while a click (keyClicked) always acts.
        boolean canClick = (System.currentTimeMillis() - gLastTimeClicked) > 100;
        if ((GameState.getInstance().keyPressed == 4 && canClick) || GameState.getInstance().keyClicked == 4) {
            // 0x400000: more lines remain below the visible area
            if ((lastFlags & 0x400000) != 0) {
                scroll++;
            }
            gLastTimeClicked = System.currentTimeMillis();
        } else if ((GameState.getInstance().keyPressed == 3 && canClick) || GameState.getInstance().keyClicked == 3) {
            scroll = (byte) Math.max(0, scroll - 1);
            gLastTimeClicked = System.currentTimeMillis();
        }

        // Arrows are looked up among the caller's parent's children; both must exist for either to
        // be toggled.
        GameObject arrowUp = caller.mParent.getChildByHashName(Hash.ARROW_UP);
        GameObject arrowDown = caller.mParent.getChildByHashName(Hash.ARROW_DOWN);

        if (arrowUp != null && arrowDown != null) {
            if (scroll > 0) {
                arrowUp.visible(true);
            } else {
                arrowUp.visible(false);
            }

            if ((lastFlags & 0x400000) != 0) {
                arrowDown.visible(true);
            } else {
                arrowDown.visible(false);
            }
        }
    }

    @Override
    void onInit(GameObject caller) {
        gLastTimeClicked = System.currentTimeMillis();
    }

    @Override
    void onPaint(GameObject caller, Graphics g) {
        // Recomputed each paint, so moving the owning object moves the text without marking it
        // dirty.
        position.set((caller.getGlobalXY().x + refPosition.x) + 0,
                (caller.getGlobalXY().y + refPosition.y) + 0);

        if (dirty) {
            recalc();
        }

        // The multi-line path rewrites VCENTER and BOTTOM anchors to TOP and adjusts y itself,
        // because each line is drawn separately.
        if (height > 0) {
            int x = position.x;
            int y = position.y;

            int anchor = mAnchor;
            int fh = GameState.gFonts[font].getHeight();

            if ((mAnchor & Graphics.VCENTER) != 0) {
                anchor = (anchor | Graphics.VCENTER) ^ Graphics.VCENTER | Graphics.TOP;
                if (needScroll) {
                    y = y - (height >> 1);
                } else {
                    // When the lines fit, the block is centred on its real height (line count
                    // times font height) rather than on the box height.
                    y = y - ((textVector.size() * GameState.gFonts[font].getHeight()) >> 1);
                }
            }
            else if ((mAnchor & Graphics.TOP) != 0) {
                y = y - (height >> 1);
            }
            else if ((mAnchor & Graphics.BOTTOM) != 0) {
                anchor = (anchor | Graphics.BOTTOM) ^ Graphics.BOTTOM | Graphics.TOP;
                y = y + (height >> 1) - (textVector.size() * GameState.gFonts[font].getHeight());
            }

            if ((mAnchor & Graphics.LEFT) != 0) {
                x = x - (width >> 1);
            }

            // Drawing stops once y reaches this limit; e.g. y=0, height=100, fh=20 gives
            // bottom=90, so five lines are drawn (y after each: 20..100).
            int bottom = y + height - (fh >> 1);
            lastFlags = 0;

            for (int i = scroll; i < textVector.size(); i++) {
                byte[] draw = (byte[]) textVector.elementAt(i);
                if (draw != null) {
                    GameState.gFonts[font].drawText(g, draw, x, y, -1, -1, 0, anchor);
                }
                y += fh;

                if (y >= bottom) {
                    // Flag only if a later line was cut off, so an exact fit leaves the down arrow
                    // hidden.
                    if (i != textVector.size() - 1) {
                        lastFlags = 0x400000;
                    }
                    return;
                }
            }
        } else if (width > 0) {
            GameState.gFonts[font].drawText(g, mTextByte, position.x, position.y, -1, -1, 0, mAnchor);
        } else {
            GameState.gFonts[font].drawText(g, mTextByte, position.x, position.y, -1, -1, 0, mAnchor);
        }
    }

    @Override
    void onUpdate(GameObject caller) {
        // Ping-pongs the scroll offset one line per update: down until the last line shows, then
        // up to zero, then down again.
        if (autoLoop) {
            if (autoLoopDirection) {
                if ((lastFlags & 0x400000) != 0) {
                    scroll++;
                } else {
                    autoLoopDirection = false;
                }
            }
            else {
                scroll = (byte) Math.max(0, scroll - 1);

                if (scroll == 0) {
                    autoLoopDirection = true;
                }
            }
        }
    }

    void recalc() {
        // The first four bytes of the converted text are skipped, and each line array reserves
        // four leading bytes.
        int start = 4;

        mTextByte = GameState.gFonts[font].getFromString(mText);
        
        if (height > 0) {
            if (width > 0) {
                GameState.gFonts[font].doLinebreaks(mTextByte, width);
            }

            textVector = new Vector();
            int i;
            for (i = 4; i < mTextByte.length; i++) {
                // Each LF or CR ends a segment, so two breaks in a row add a null entry. For
                // example, bytes h0..h3,'a','b',LF,'c' give a line 'a','b' (length 6), then the
                // tail 'c' (length 5) after the loop.
                if (mTextByte[i] == 10 || mTextByte[i] == 13) {
                    if (i > start) {
                        byte[] draw = new byte[i - start + 4];

                        for (int a = 0; a < i - start; a++) {
                            draw[a + 4] = mTextByte[start + a];
                        }

                        textVector.addElement(draw);
                    } else {
                        textVector.addElement(null);
                    }

                    start = i + 1;
                }
            }

            if (start != i) {
                byte[] draw = new byte[i - start + 4];

                for (int a = 0; a < i - start; a++) {
                    draw[a + 4] = mTextByte[start + a];
                }

                textVector.addElement(draw);
            }

            if (height > 0) {
                // needScroll is only ever set here, never cleared, and is also set when the lines
                // exactly fill the height.
                if (textVector.size() * GameState.gFonts[font].getHeight() >= height) {
                    needScroll = true;
                }
            }
            
            // After splitting, only textVector is painted; mTextByte is used for drawing only when
            // height is not positive.
            mTextByte=null;
            
        } else if (width > 0) {
            GameState.gFonts[font].doLinebreaks(mTextByte, width);
        }

        dirty = false;
    }

    GameText setHeight(int h) {
        dirty = true;
        height = h;
        return this;
    }

    GameText setWidth(int w) {
        dirty = true;
        width = w;
        return this;
    }

    GameText setAutoLoop(boolean l) {
        autoLoop = l;
        // Enabling or disabling always restarts the loop in the downward direction.
        autoLoopDirection = true;
        return this;
    }
}
