/*
 * Draws an image for its owning game object and can turn pointer presses inside it into listener
 * messages. The constructor records the anchor and loads the image through changeImage.
 * changeImage calls reposition, which sets the reference offset and size from the image, or from
 * its optional layout data, then shifts that offset for the anchor. On each paint, onPaint places
 * the image at the owner's global XY plus that offset, with special placements for handsets and
 * the pointer. If a touch listener is set, it then hit-tests the pointer against the bbox or the
 * image bounds.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameSprite extends GameDrawable {

    public static final short NULL_IMAGE = -1;
    public static final int DEFAULT_ANCHOR = Graphics.HCENTER | Graphics.VCENTER;
    // Constantes de anchor
    public static final int ANCHOR_TOP = Graphics.TOP;
    public static final int ANCHOR_TOP_LEFT = Graphics.LEFT | Graphics.TOP;
    public static final int ANCHOR_CENTERED = Graphics.HCENTER | Graphics.VCENTER;
    static int counter;

    /**
     * Any negative id, NULL_IMAGE included, makes changeImage skip loading and repositioning.
     */
    public short mImageId = NULL_IMAGE;
    // Imagem para a sprite
    public Image mImage;

    public Vector2i position = new Vector2i();
    public Vector2i refPosition = new Vector2i();
    public Vector2i size = new Vector2i();
    public int mAnchor;
    /**
     * Optional hit box {x, y, w, h} relative to the owner's global position; when it is null, the
     * image's drawn bounds are used.
     */
    int[] bbox = null;
    /**
     * When true, the normal draw goes to the touch pointer position, 20 pixels higher and centred
     * on it, instead of to position.
     */
    boolean bDrawExtraOnPointer = false;
    UiListener mTouchListener;

    GameSprite() {
        this(NULL_IMAGE);
    }

    GameSprite(short imageId) {
        this(imageId, 0);
    }

    GameSprite(short imageId, int flags) {
        this(imageId, flags, DEFAULT_ANCHOR);
    }

    GameSprite(short imageId, int flags, int anchor) {
        this(imageId, flags, anchor, 0, 0);
    }

    /**
     * x and y are added after changeImage, because reposition resets refPosition to the image's
     * own reference point and anchor shift.
     */
    GameSprite(short imageId, int flags, int anchor, int x, int y) {
        mAnchor = anchor;
        changeImage(imageId);
        refPosition.x += x;
        refPosition.y += y;
        // This hash type is what getSprite matches when it searches an owner's properties.
        mHashType = Hash.GAME_SPRITE;
    }

    static GameSprite getSprite(GameObject obj) {
        return (GameSprite) obj.getPropertyByHashType(Hash.GAME_SPRITE);
    }

    /**
     * Loads the image with the given id through GameResourceMgr and recomputes its offset and
     * size; negative ids only record the id.
     */
    void changeImage(short imageId) {
        destroyImage();

        this.mImageId = imageId;
        if (imageId >= 0) {
            Tools.print("load image");
            Tools.println(this.mImageId);
            mImage = GameResourceMgr.loadImage(mImageId);
            Tools.println("image loaded");
            reposition();
        }
    }

    /**
     * Fills a given or new sprite with the same Image reference, anchor, position and refPosition.
     */
    @Override
    BaseObject createCopy(BaseObject copyReference) {

        GameSprite copy = (GameSprite) copyReference;

        if (copy == null) {
            copy = new GameSprite();
        }
        copy.mImage = mImage;
        copy.mAnchor = mAnchor;
        copy.position.set(position);
        copy.refPosition.set(refPosition);

        return copy;
    } // createCopy

    void destroyImage() {
    }

    Vector2i getSize() {
        return size;
    }

    @Override
    void onDestroy(GameObject caller) {
        super.onDestroy(caller);
        mImage = null;
        destroyImage();
    }

    @Override
    void onInit(GameObject caller) {
    }

    @Override
    void onPaint(GameObject caller, Graphics g) {
        position.set((caller.getGlobalXY().x + refPosition.x),
                (caller.getGlobalXY().y + refPosition.y));
        // mImage must be loaded before painting, because its width is read here and every branch
        // below draws it.
        int imgTotalWidth = mImage.getWidth();

        // True only for model objects while a GameState instance has a runway level and
        // LevelRunway.mState is 2.
        boolean bObj = (caller.mHashName == Hash.ON_MODEL || caller.mHashName == Hash.MODEL)
                && GameState.gInstance != null && GameState.gInstance.mLevelRunway != null && LevelRunway.mState == 2;

        // On handsets 0, 1 and 2, such objects are drawn three times at fixed pixel offsets that
        // differ per handset.
        if ((GameCanvas.isHandset(0) || GameCanvas.isHandset(2) || GameCanvas.isHandset(1)) && bObj) {
            if (GameCanvas.isHandset(0)) {
                g.drawImage(mImage, (int) position.x, (int) position.y, Graphics.TOP | Graphics.LEFT);
                g.drawImage(mImage, (int) (position.x + 163), (int) (position.y - 54), Graphics.TOP | Graphics.LEFT);
                g.drawImage(mImage, (int) (position.x + 314), (int) (position.y - 94), Graphics.TOP | Graphics.LEFT);
            } else if (GameCanvas.isHandset(1)) {
                g.drawImage(mImage, (int) position.x, (int) position.y, Graphics.TOP | Graphics.LEFT);
                g.drawImage(mImage, (int) (position.x + 287), (int) (position.y - 121), Graphics.TOP | Graphics.LEFT);
                g.drawImage(mImage, (int) (position.x + 567), (int) (position.y - 221), Graphics.TOP | Graphics.LEFT);
            } else if (GameCanvas.isHandset(2)) {
                g.drawImage(mImage, (int) (position.x + 10), (int) (position.y + 20), Graphics.TOP | Graphics.LEFT);
                g.drawImage(mImage, (int) (position.x + 120), (int) (position.y - 25), Graphics.TOP | Graphics.LEFT);
                g.drawImage(mImage, (int) (position.x + 230), (int) (position.y - 55), Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (bDrawExtraOnPointer) {
                g.drawImage(mImage, TouchScreen._pointer_x,
                        TouchScreen._pointer_y - 20, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                // TOP|LEFT is correct here because reposition has already folded the anchor into
                // refPosition.
                g.drawImage(mImage, (int) position.x, (int) position.y, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Touch handling runs during paint, so hits are checked only for sprites that are actually
        // painted.
        if (mTouchListener != null) {
            int xt, yt, w, h;
            if (bbox != null) {
                xt = caller.getGlobalXY().x + bbox[0];
                yt = caller.getGlobalXY().y + bbox[1];
                w = bbox[2];
                h = bbox[3];
            } else {
                xt = position.x;
                yt = position.y;
                w = mImage.getWidth();
                h = mImage.getHeight();
            }

            // A press takes precedence: release is tested only when this box was not pressed in
            // the same paint, and the message goes out only while the owner is enabled. The code
            // sends 105 on press and 106 on release.
            if (TouchScreen.PointerPressed(xt, yt, w, h)) {
                if (caller != null && caller.isEnabled()) {
                    System.out.println("send UiListener.TOUCHED");
                    mTouchListener.onMessage(caller, 105);
                }
            } else if (TouchScreen.PointerReleased(xt, yt, w, h)) {
                if (caller != null && caller.isEnabled()) {
                    System.out.println("send UiListener.RELEASED");
                    mTouchListener.onMessage(caller, 106);
                }
            }
        }
    }

    /**
     * Starts from a zero offset and the image's own width and height. Unless flag 4096 is set,
     * optional layout data for the image overrides these values.
     */
    public void reposition() {
        refPosition.x = 0;
        refPosition.y = 0;
        size.x = mImage.getWidth();
        size.y = mImage.getHeight();

        if (!isFlag(4096)) {
            DataInputStream is = GameResourceMgr.loadImageDataStream(mImageId);

            if (is != null) {
                // Any read failure is swallowed: fields already read keep their new values, and
                // the rest keep the image defaults.
                try {

                    // The layout data is four shorts in this order: reference x, reference y,
                    // width, height.
                    refPosition.x = is.readShort();
                    refPosition.y = is.readShort();
                    size.x = is.readShort();
                    size.y = is.readShort();

                    is.close();

                    Tools.println("img=");
                    Tools.println(mImageId);
                    Tools.println("refX= ");
                    Tools.println(refPosition.x);
                    Tools.println(" refY= ");
                    Tools.println(refPosition.y);
                    Tools.println("sizx= ");
                    Tools.println(size.x);
                    Tools.println(" sizy= ");
                    Tools.println(size.y);
                } catch (Exception ex) {

                }
            }
        }

        // For example, a 40x20 image with both centre bits and no layout data ends with
        // refPosition (-20,-10), so its middle sits on the owner's point.
        if ((mAnchor & Graphics.HCENTER) != 0) {
            refPosition.x -= (size.x >> 1);
        }

        if ((mAnchor & Graphics.RIGHT) != 0) {
            refPosition.x -= size.x;
        }

        if ((mAnchor & Graphics.VCENTER) != 0) {
            refPosition.y -= (size.y >> 1);
        }

        if ((mAnchor & Graphics.BOTTOM) != 0) {
            refPosition.y -= size.y;
        }


    }

    /**
     * Enables the pointer hit test in onPaint; press and release messages go to this listener.
     */
    GameSprite setTouchListener(UiListener listener) {
        mTouchListener = listener;
        return this;
    }

    /**
     * Replaces any earlier box; its offsets are relative to the owner's global position, not to
     * the sprite's anchored position.
     */
    GameSprite setBBox(int x, int y, int w, int h) {
        bbox = new int[4];
        bbox[0] = x;
        bbox[1] = y;
        bbox[2] = w;
        bbox[3] = h;
        return this;
    }
}
