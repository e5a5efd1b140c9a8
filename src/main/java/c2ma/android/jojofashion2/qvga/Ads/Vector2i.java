/*
 * Holds a mutable integer 2D vector whose components are plain integers or fixed-point values with
 * BITS (8) fractional bits, so 1.0 is 256. Each method changes this vector in place.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class Vector2i
{
   static final int BITS = 8;
   
   public int x,y;
   
   Vector2i()
   {
   }
   Vector2i( Vector2i v )
   {
      x=v.x;
      y=v.y;
   }
   Vector2i( int _x, int _y )
   {
      x=_x;
      y=_y;
   }
   Vector2i( int v[] )
   {
      x=v[0];
      y=v[1];
   }
   
   static int toFP( int i )
   {
      return( i << BITS );
   }
   static int toInt( int i )
   {
      return( i >> BITS );
   }
   void add( Vector2i a )
   {
      x+=a.x;
      y+=a.y;
   }
   void div( int i )
   {
      x/=i;
      y/=i;
   }
   void div( Vector2i a )
   {
      x/=a.x;
      y/=a.y;
   }
   void divFP( int i )
   {
      // Shifting before dividing keeps the quotient in fixed point; an integer or fixed-point
      // divisor works.
      x=(x<<BITS)/i;
      y=(y<<BITS)/i;
   }
   void divFP( Vector2i a )
   {
      x=(x<<BITS)/a.x;
      y=(y<<BITS)/a.y;
   }
   void mul( Vector2i a )
   {
      x*=a.x;
      y*=a.y;
   }
   void mulFP(  Vector2i a )
   {
      x*=a.x;
      y*=a.y;
      // A product of two fixed-point values has 16 fractional bits, so it shifts back by 8:
      // 512*384 >> 8 = 768, i.e. 2.0*1.5 = 3.0.
      x>>=BITS;
      y>>=BITS;
   }
   void set( Vector2i v )
   {
      x=v.x;
      y=v.y;
   }
   void set( int _x, int _y )
   {
      x=_x;
      y=_y;
   }
   void sub( Vector2i a )
   {
      x-=a.x;
      y-=a.y;
   }
   void toFP()
   {
      x<<=BITS;
      y<<=BITS;
   }
   void toInt()
   {
      x>>=BITS;
      y>>=BITS;
   }
}
