/*
 * Attaches a per-frame behaviour to a GameObject. It either slides the object from its position at
 * init to a target across a fixed number of updates, or destroys it once a time budget runs out.
 * The constructor picks the mode, and destroyAtEnd and setListener can be chained on. onInit must
 * run before onUpdate so that the mover's fixed-point start and step exist.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class ObjectExtension extends GameProperty {
	public static final byte TYPE_MOVER = 1;
	public static final byte TYPE_DESTROY = 2;

	public Vector2i start = new Vector2i();
	public Vector2i end = new Vector2i();
	public Vector2i step = new Vector2i();
	public int stepsNum;
	public boolean destroyAtEnd = false;
	public long mTime;

	UiListener listener;

	public byte mType;

	ObjectExtension(long destroyTime) {
		mType = TYPE_DESTROY;
		mTime = destroyTime;
		mHashType = 44;
	}

	ObjectExtension(int endx, int endy, int steps) {
		mType = TYPE_MOVER;
		end.set(endx, endy);
		stepsNum = steps;
		mHashType = 44;
	}

	@Override
	BaseObject createCopy(BaseObject toCopy) {
		ObjectExtension copyMe = (ObjectExtension) toCopy;

		if (copyMe != null) {
			ObjectExtension eMover = new ObjectExtension(0, 0, 0);
			return eMover;
		}

		return copyMe;
	}

	ObjectExtension destroyAtEnd(boolean doDestroy) {
		destroyAtEnd = doDestroy;
		return this;
	}

	@Override
	void onInit(GameObject o) {
		switch (mType) {
		case TYPE_MOVER:
			start.set(o.getLocalXY());
			// The whole distance is converted to fixed point and split over stepsNum updates, e.g.
			// (0,0) to (10,0) in 5 steps moves 2 units per update.
			step.set(end.x - start.x, end.y - start.y);
			step.toFP();
			step.div(stepsNum);
			start.toFP();
			break;

		default:
			break;
		}
	}

	@Override
	void onUpdate(GameObject o) {
		switch (mType) {
		case TYPE_MOVER:
			if (stepsNum < 0)
				break;

			// The post-decrement makes the end branch run once; stepsNum then sits at -1, and
			// later updates skip it.
			if (stepsNum-- > 0) {
				o.setLocalXY(Vector2i.toInt(start.x), Vector2i.toInt(start.y));
				start.add(step);
			} else {
				o.setLocalXY(end.x, end.y);

				if (listener != null) {
					listener.onMessage(o, UiListener.MOVER_END);
				}

				if (destroyAtEnd) {
					o.destroy();
				}

			}
			break;

		case TYPE_DESTROY:
			if (mTime > 0) {
				// The object is destroyed on the update that takes the time to zero or below; a
				// starting value of zero or less never destroys it.
				mTime -= GameState.getInstance().mFrameTime;

				if (mTime <= 0) {
					o.destroy();
				}
			}
			break;
		}
	}

	ObjectExtension setListener(UiListener aL) {
		listener = aL;
		return this;
	}

}
