/*
 * Moves a GameObject in a straight line to a target position over a fixed number of updates, or
 * destroys it once a countdown of frame time runs out. The behaviour is chosen by which
 * constructor is used. For movers, onInit must run before onUpdate: it records the object's
 * current position as start and computes the per-update step in fixed point. createCopy copies
 * only the configuration, so a copy needs its own onInit.
 */
package c2ma.android.jojofashion2.installer.Ads;

public class ObjectExtension extends GameProperty {

	public static final byte TYPE_MOVER 	= 1;
	public static final byte TYPE_DESTROY 	= 2;	
	
	UiListener listener;
	
	public byte mType;
	
	// mover
	
	public Vector2i start = new Vector2i();
	public Vector2i end = new Vector2i();
	public Vector2i step = new Vector2i();
	public boolean destroyAtEnd = false;
	
	public int stepsNum;
	
	// destroy
	
	public long mTime;
	
	ObjectExtension(int x, int y, int steps){
		mType = TYPE_MOVER;
		end.set(x, y); stepsNum = steps;
		mHashType = Hash.OBJECT_MOVER;
	}	
	ObjectExtension(long time){
		mType = TYPE_DESTROY;
		mTime = time;
		mHashType = Hash.OBJECT_MOVER;
	}
	
	ObjectExtension destroyAtEnd(boolean destroy){
		destroyAtEnd = destroy;
		return this;
	}
	
	@Override
	void onInit(GameObject object){
		switch(mType){
		case TYPE_MOVER:
			start.set(object.getLocalXY());
			
			// The step is (end - start) in fixed point divided by the step count: start (10,0),
			// end (20,0), 4 steps gives 2560 / 4 = 640, or 2.5 pixels per update.
			step.set(end.x - start.x, end.y - start.y);
			step.toFP();
			step.div(stepsNum); // it is already in FP
			start.toFP();
		break;
		}
	}
	@Override
	void onUpdate(GameObject object){
		switch(mType){
		case TYPE_MOVER:
			if(stepsNum<0){
				
			}
			else if(stepsNum--<=0){
				// Reached when the count was 0 before the post-decrement. It is then -1, so later
				// updates take the empty first branch and the end position is set only once.
				object.setLocalXY(end.x, end.y);
				if(listener!=null)
					listener.onMessage(object, UiListener.MOVER_END);
				if(destroyAtEnd) object.destroy();
			}else{
				// The position is set before it is advanced, so the first update shows start
				// itself.
				object.setLocalXY(Vector2i.toInt(start.x), Vector2i.toInt(start.y));				
				start.add(step);
			}
		break;
		case TYPE_DESTROY:
			if(mTime<=0){				
			}
			else{
				// Destroys the object only once, when the remaining time crosses zero.
				mTime -= GameState.getInstance().mFrameTime;
				if(mTime<=0) object.destroy();
			}
		break;			
		}
	}
	
	ObjectExtension setListener(UiListener listener){
		this.listener = listener;
		return this;
	}
	
	@Override
	BaseObject createCopy(BaseObject copy) {
		ObjectExtension e = (ObjectExtension)copy;
		if(e==null){
			e = new ObjectExtension(0, 0, 0);
		}
		e.mType = mType;
		e.end.set(end.x, end.y);
		e.stepsNum = stepsNum;
		e.destroyAtEnd = destroyAtEnd;
		e.mTime = mTime;
		e.listener = listener;
		return e;
	}
}
