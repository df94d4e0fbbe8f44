/*
 * Supplies a chart style whose a() hands out palette entries in turn, plus a static builder for
 * the marker shape array that the constructor forwards to the superclass. Each call to a()
 * advances a per-instance counter, so successive calls on one instance receive successive entries
 * and different instances keep separate positions.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import a.a.a.b_2;

import android.graphics.Color;

public class ChartSeriesStyle extends a.a.a.g.d {

   private int colorIndex = 0;
   /**
    * Nine entries; a() wraps around them, so the order here fixes which value each successive call
    * receives.
    */
   a.a.c.b[] colorPalette = new a.a.c.b[]{
         new a.a.c.d(b_2.b),
         new a.a.c.d(b_2.r),
         new a.a.c.d(b_2.j),
         new a.a.c.d(b_2.f),
         new a.a.c.d(-16777216), // black
         new a.a.c.d(Color.argb(255, 255, 85, 85)), // red
         new a.a.c.d(Color.argb(255, 85, 85, 255)), // blue
         new a.a.c.d(Color.argb(255, 85, 255, 85)),  // green
         new a.a.c.d(Color.argb(255, 255, 85, 255))
   };

   /**
    * The casts truncate toward zero; with s = 18 every coordinate passed in is 0, 9 or -9, so no
    * fraction is lost.
    */
   private static int[] toIntArray3(double a, double b, double c) {
      return new int[]{(int) a, (int) b, (int) c};
   }

   private static int[] toIntArray4(double a, double b, double c, double d) {
      return new int[]{(int) a, (int) b, (int) c, (int) d};
   }

   /**
    * The shapes argument is forwarded as the last superclass argument; every other argument is
    * fixed, including a one-element array of a.a.c.d and a float array holding 3.
    */
   public ChartSeriesStyle(a.a.c.a.i[] shapes) {
      super(a.a.a.g.d.b, new a.a.c.b[]{new a.a.c.d(-16777216)}, a.a.a.g.d.f,
            new float[]{3}, a.a.a.g.d.c, a.a.a.g.d.j_2, a.a.a.g.d.g,
            shapes);
   }

   // cycles through the palette
   @Override
   public a.a.c.b a() {
      // Example: the tenth call has colorIndex 9, and 9 % 9 = 0, so it returns the first entry
      // again.
      a.a.c.b ret = colorPalette[colorIndex % colorPalette.length];
      colorIndex = colorIndex + 1;
      return ret;
   }

   public static a.a.c.a.i[] createShapes() {
      // Each shape is centred on the origin: with s = 18 the square runs from -9 to 9 on both
      // axes, and the wide and tall shapes halve one side to 9.
      double s = 18d;

      /* Creating shapes */
      a.a.c.a.i[] shapes = new a.a.c.a.i[]
            {
                  /* Square */
                  new a.a.c.a.h(-s / 2d, -s / 2d, s, s),
                  /* Circle */
                  new a.a.c.a.e(-s / 2d, -s / 2d, s, s),
                  /* Triangle up */
                  new a.a.c.a.g(toIntArray3(0, s / 2, -s / 2),
                        toIntArray3(-s / 2, s / 2, s / 2), 3),
                  /* Diamond */
                  new a.a.c.a.g(toIntArray4(0, s / 2, 0, -s / 2),
                        toIntArray4(-s / 2, 0, s / 2, 0), 4),
                  /* Wide rectangle */
                  new a.a.c.a.h(-s / 2d, -s / 2d / 2, s, s / 2d),
                  /* Triangle down */
                  new a.a.c.a.g(toIntArray3(-s / 2, s / 2, 0),
                        toIntArray3(-s / 2, -s / 2, s / 2), 3),
                  /* Wide ellipse */
                  new a.a.c.a.e(-s / 2d, -s / 2d / 2, s, s / 2d),
                  /* Triangle right */
                  new a.a.c.a.g(toIntArray3(-s / 2, s / 2, -s / 2),
                        toIntArray3(-s / 2, 0, s / 2), 3),

                  /* Tall rectangle */
                  new a.a.c.a.h(-s / 2d / 2, -s / 2d, s / 2d, s),
                  /* Triangle left */
                  new a.a.c.a.g(toIntArray3(-s / 2, s / 2, s / 2),
                        toIntArray3(0, -s / 2, s / 2), 3)
            };
      return shapes;
   }
}
