/*
 * Moves its owner object in a straight line to a target point, or destroys it once a countdown
 * ends, advancing once per onUpdate call. For a mover, onInit must run first: it takes the owner's
 * local position as start and derives a fixed-point step. createCopy copies the settings but not
 * start or step.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public class ObjectExtension extends GameProperty
{
	public static final byte	TYPE_MOVER 		= 1;
	public static final byte	TYPE_DESTROY 	= 2;

	public Vector2i	start 			= new Vector2i();
	public Vector2i	end 			= new Vector2i();
	public Vector2i	step 			= new Vector2i();
	public int		stepsNum;

	public byte		mType;
	public long		mTime;
	UiListener		listener;

	public boolean	destroyAtEnd 	= false;

	BaseObject createCopy(BaseObject newObject)
	{
		ObjectExtension copy = (ObjectExtension)newObject;
		if(copy == null)
			copy = new ObjectExtension(0, 0, 0);

		copy.mType 		  = mType;
		copy.mTime 		  = mTime;
		copy.end.set(end.x, end.y);
		copy.stepsNum 	  = stepsNum;
		copy.destroyAtEnd = destroyAtEnd;
		copy.listener 	  = listener;

		return copy;
	}
	
	// Destroys the owner object once the given time has elapsed
	ObjectExtension(long time)
	{
		mHashType = 44;
		mType 	  = TYPE_DESTROY;
		mTime 	  = time;
	}
	
	// Moves the owner object to (endX, endY) over the given number of steps
	ObjectExtension(int endX, int endY, int steps)
	{
		mHashType = 44;
		mType 	  = TYPE_MOVER;
		end.set(endX, endY);
		stepsNum = steps;
	}
	
	ObjectExtension destroyAtEnd(boolean val)
	{
		destroyAtEnd = val;
		return this;
	}
	
	ObjectExtension setListener(UiListener list)
	{
		listener = list;
		return this;
	}

	void onInit(GameObject obj)
	{
		switch(mType)
		{
			case TYPE_MOVER:
			{
				start.set(obj.getLocalXY());
				
				// From (0,0) to (100,0) in 4 steps: (100<<8)/4 = 6400, i.e. 25 pixels per call;
				// steps must be nonzero, since this divides by it.
				step.set(end.x - start.x, end.y - start.y);
				step.toFP();
				step.div(stepsNum);
				
				start.toFP();
			}
		}
	}
	
    void onUpdate(GameObject obj)
	{
		switch(mType)
		{
			case TYPE_MOVER:
			{
				if(stepsNum >= 0)
				{
					// With 4 steps the owner sits at 0, 25, 50 and 75; the fifth call snaps it to
					// end and notifies, leaving stepsNum at -1 so later calls do nothing.
					if(stepsNum-- > 0)
					{
						obj.setLocalXY(Vector2i.toInt(start.x), Vector2i.toInt(start.y));
						start.add(step);
					}
					else
					{
						obj.setLocalXY(end.x, end.y);
						if(listener != null)
							listener.onMessage(obj, UiListener.MOVER_END);

						if(destroyAtEnd)
							obj.destroy();
					}
				}
				break;
			}
			
			case TYPE_DESTROY:
			{
				// A time of zero or less never destroys the owner.
				if(mTime > 0)
				{
					mTime -= GameState.getInstance().mFrameTime;
					if(mTime <= 0)
						obj.destroy();
				}
				break;
			}
		}
	}
}
