/*
 * Gives a game object one per-frame behaviour: either it moves from its current local position to
 * a fixed end point over a set number of frames, or it is destroyed when a time budget runs out.
 * onInit must run before onUpdate, because onInit captures the start position and works out the
 * fixed-point step that onUpdate then applies once per call.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class ObjectExtension extends GameProperty
{
   public static final byte TYPE_MOVER = 1;
   public static final byte TYPE_DESTROY   = 2;
   
   public byte mType;
   
   // end position (step by stepNum)
   public Vector2i start = new Vector2i();
   public Vector2i end = new Vector2i();
   public Vector2i step = new Vector2i();
   public int stepsNum;
   
   // destroy after time
   public long mTime;
   
   public boolean destroyAtEnd = false;
   
   UiListener listener;
   
   //-----------------------------------------------
   
   ObjectExtension( int xEnd, int yEnd, int stepNum )
   {
      mType = TYPE_MOVER;
      end.set( xEnd, yEnd );
      stepsNum = stepNum;
      
      mHashType = 44;
   }
   ObjectExtension( long time )
   {
      mType = TYPE_DESTROY;
      mTime = time;
      
      mHashType = 44;
   }
   
   @Override
   BaseObject createCopy( BaseObject source )
   {
      // Copies configuration only; start and step are left for onInit to compute on the copy.
      ObjectExtension ret = (ObjectExtension)source;
      if( ret == null )
         ret = new ObjectExtension( 0, 0, 0 );
      ret.mType = mType;
      ret.end.set( end.x, end.y );
      ret.stepsNum = stepsNum;
      ret.mTime = mTime;
      ret.destroyAtEnd = destroyAtEnd;
      ret.listener = listener;
      return ret;
   }
   ObjectExtension destroyAtEnd( boolean destroy )
   {
      destroyAtEnd = destroy;
      return this;
   }
   
   @Override
   void onInit( GameObject owner )
   {
      switch( mType )
      {
         case TYPE_MOVER:
            start.set( owner.getLocalXY() );
            // Example: start (0,0), end (10,0), stepsNum 4 gives step.x = (10<<8)/4 = 640, so
            // successive frames place the owner at x 0, 2, 5, 7.
            step.set( end.x - start.x, end.y - start.y );
            step.toFP();
            // stepsNum must be nonzero here, since the step is divided by it.
            step.div( stepsNum );
            start.toFP();
         break;
         case TYPE_DESTROY:
            // no init
         break;
      }
   }
   
   @Override
   void onUpdate( GameObject owner )
   {
      switch( mType )
      {
         case TYPE_MOVER:
         
            if( stepsNum < 0 )
               break;
            
            // The post-decrement lets the end branch run exactly once: it leaves stepsNum at -1,
            // which the check above then skips on later frames.
            if( stepsNum-- > 0 )
            {
               owner.setLocalXY( Vector2i.toInt( start.x ), Vector2i.toInt( start.y ) );
               start.add( step );
            }
            else
            {
               owner.setLocalXY( end.x, end.y );
               if( listener != null )
                  listener.onMessage( owner, UiListener.MOVER_END );
               if( destroyAtEnd )
                  owner.destroy();
            }
         break;
         case TYPE_DESTROY:
         
            // A time of zero or less never triggers destruction.
            if( mTime > 0 )
            {
               mTime -= GameState.getInstance().mFrameTime;
               if( mTime <= 0 )
                  owner.destroy();
            }
            
         break;
      }         
   }
   
   
   ObjectExtension setListener( UiListener listener )
   {
      this.listener = listener;
      return this;
   }
}
