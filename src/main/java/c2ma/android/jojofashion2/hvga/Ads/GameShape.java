/*
 * Draws an outlined, filled or rounded rectangle relative to the game object that owns it. setRect
 * or setRoundRect picks the shape type, size and colours and returns this for chaining. On every
 * paint, onPaint takes the owner's global XY plus refPosition, shifts left and up by half the size
 * for centred anchors, then draws according to type. Rounded rectangles are built from corner
 * circles and crossing bands in color, with an inset copy in color2. When Boxal.bInfSimpleFrames
 * is set, they are drawn as two nested plain rectangles instead. createCopy fills a given or new
 * instance with the same state.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import javax.microedition.lcdui.Graphics;

public class GameShape extends GameDrawable {

    public static final int DEFAULT_ANCHOR = Graphics.HCENTER | Graphics.VCENTER;
    public static final int TYPE_RECT = 0x01;
    public static final int TYPE_FILLED_RECT = 0x02;
    public static final int TYPE_ROUND_RECT = 0x03;

    public Vector2i position = new Vector2i();

    public Vector2i refPosition = new Vector2i();

    public Vector2i size = new Vector2i();

    public int type;

    public int color;

    public int color2;

    public int mAnchor;

    GameShape() {
        this(0);
    }

    GameShape(int flags) {
        this(flags, DEFAULT_ANCHOR);
    }

    GameShape(int flags, int anchor) {
        this(flags, anchor, 0, 0);
    }

    /**
     * type is set to 0, which matches no case in onPaint, so nothing is drawn until setRect or
     * setRoundRect chooses a shape.
     */
    GameShape(int flags, int anchor, int x, int y) {
        mAnchor = anchor;
        refPosition.x = x;
        refPosition.y = y;
        type = 0;
    }

    @Override
    BaseObject createCopy(BaseObject copyReference) {

        GameShape copy = (GameShape) copyReference;

        if (copy == null) {
            copy = new GameShape();
        }

        copy.mAnchor = mAnchor;
        copy.position.set(position);
        copy.refPosition.set(refPosition);
        copy.size.set(size);
        copy.color = color;
        copy.color2 = color2;
        copy.type = type;

        return copy;
    } // createCopy

    @Override
    void onDestroy(GameObject caller) {
        super.onDestroy(caller);
    }

    @Override
    void onInit(GameObject caller) {
    }

    @Override
    void onPaint(GameObject caller, Graphics g) {
        // Recomputed on every paint so the shape follows its owner as the owner moves.
        position.set(0 + (caller.getGlobalXY().x + refPosition.x),
                0 + (caller.getGlobalXY().y + refPosition.y));
        int x = position.x;
        int y = position.y;
        g.setColor(color);
        // Only the centring bits of the anchor are applied; with both set, a 30x10 shape at
        // (100,50) is drawn from (85,45).
        if ((mAnchor & Graphics.HCENTER) != 0) {
            x -= (size.x >> 1);
        }
        if ((mAnchor & Graphics.VCENTER) != 0) {
            y -= (size.y >> 1);
        }

        switch (type) {
            case TYPE_RECT:
                g.drawRect(x, y, size.x, size.y);
                break;
            case TYPE_FILLED_RECT:
                g.fillRect(x, y, size.x, size.y);
                break;
            case TYPE_ROUND_RECT: {

                boolean bInfSimpleFrames = Boxal.bInfSimpleFrames;
                // The corner geometry comes from the height: for size.y 40, outerSize is 10,
                // innerSize is 5+2=7 and diff is (10-7)>>1=1.
                int outerSize = (size.y >> 2);
                int innerSize = (outerSize >> 1) + (outerSize >> 2);
                int diff = (outerSize - innerSize) >> 1;
                int widht = size.x;
                int height = size.y;

                // Full frame: the box grows by diff on every side, a rounded block is painted in
                // color, then an inset rounded block in color2, leaving a border in color.
                if (!bInfSimpleFrames) {
                    // get relative position
                    x -= diff;
                    y -= diff;
                    widht += (diff << 1);
                    height += (diff << 1);

                    // draw external rect
                    g.setColor(color);

                    fillArc(
                            g,
                            x, y, outerSize, outerSize, widht, height);

                    // This horizontal band is shortened by outerSize and the next, vertical, band
                    // is shortened in height; together they cover everything except the corners,
                    // which the circles round off.
                    g.fillRect(x + (outerSize >> 1),
                            y,
                            widht - (outerSize),
                            height);

                    g.fillRect(x,
                            y + (outerSize >> 1),
                            widht,
                            height - (outerSize));

                    // draw inner rect
                    g.setColor(color2);

                    fillArc(
                            g,
                            x, y, innerSize, outerSize, widht, height);

                    // The inner layer is inset by (outerSize-innerSize)>>1 on every side, which is
                    // 1 pixel when outerSize is 10 and innerSize is 7.
                    g.fillRect(x + (outerSize >> 1),
                            y + ((outerSize - innerSize) >> 1),
                            widht - (outerSize),
                            height - (((outerSize - innerSize) >> 1) << 1));

                    g.fillRect(x + ((outerSize - innerSize) >> 1),
                            y + (outerSize >> 1),
                            widht - (((outerSize - innerSize) >> 1) << 1),
                            height - (outerSize));

                } else {
                    // The border is outerSize>>3 wide, so 1 pixel for size.y 40 and 0 for any
                    // height under 32, which leaves only the color2 rectangle visible.
                    int borderSize = (outerSize >> 3);

                    // draw external rect
                    g.setColor(color);

                    g.fillRect(x - borderSize, y - borderSize,
                            widht + (borderSize << 1),
                            height + (borderSize << 1));

                    // draw inner rect
                    g.setColor(color2);
                    g.fillRect(x, y, widht, height);
                }

            }
            break;
        }
    }

    /**
     * x and y are the width and height; color is the only colour these types use.
     */
    GameShape setRect(int x, int y, int color, boolean bFilled) {

        if (bFilled) {
            this.type = TYPE_FILLED_RECT;
        } else {
            this.type = TYPE_RECT;
        }

        this.size.x = x;
        this.size.y = y;
        this.color = color;

        return this;
    }

    /**
     * color paints the outer border and color2 the inner fill.
     */
    GameShape setRoundRect(int x, int y, int color, int color2) {

        this.type = TYPE_ROUND_RECT;
        this.size.x = x;
        this.size.y = y;
        this.color = color;
        this.color2 = color2;
        return this;
    }

    /**
     * Paints four full circles of diameter innerSize, each centred about outerSize/2 in from one
     * corner of the box x,y,widht,height. The border layer passes outerSize for both sizes and the
     * inner layer passes innerSize, so both layers share the same corner centres.
     */
    void fillArc(Graphics g, int x, int y, int innerSize, int outerSize, int widht, int height) {
        g.fillArc(x + (outerSize >> 1) - (innerSize >> 1),
                y + (outerSize >> 1) - (innerSize >> 1),
                innerSize,
                innerSize,
                0,
                360);

        g.fillArc(x + (outerSize >> 1) - (innerSize >> 1),
                y + height - (innerSize >> 1) - (outerSize >> 1),
                innerSize,
                innerSize,
                0,
                360);

        g.fillArc(x + widht - (innerSize >> 1) - (outerSize >> 1),
                y + (outerSize >> 1) - (innerSize >> 1),
                innerSize,
                innerSize,
                0,
                360);

        g.fillArc(x + widht - (innerSize >> 1) - (outerSize >> 1),
                y + height - (innerSize >> 1) - (outerSize >> 1),
                innerSize,
                innerSize,
                0,
                360);
    }

    /**
     * Draws a pill shape: circles of diameter size at both ends, inset by diff, joined by a
     * rectangle. Width and height come from the field this.size, which the parameter size shadows.
     */
    void drawLabel(Graphics g, int x, int y, int size, int diff) {
        g.fillArc(x + diff, y + diff, size, size, 0, 360);
        g.fillArc(this.size.x + x - size - diff, y + diff, size, size, 0, 360);
        g.fillRect(x + (size >> 1) + diff, y + diff, this.size.x - size - (diff << 1), this.size.y - (diff << 1));
    }
}
