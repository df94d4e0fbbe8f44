package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.graphics.Canvas;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Axis whose automatic range is widened by the limits given to setLimits.
 */
public class PlotAxis extends a.a.a.b.g {
    /**
     * NaN means no limit on that side.
     */
    double lowerLimit = Double.NaN;
    double upperLimit = Double.NaN;

    public PlotAxis(String title) {
        super(title);
    }

    /**
     * Not ordered or checked: lower only raises the range maximum and upper only lowers the range
     * minimum, so setLimits(10, -5) makes the range cover at least -5..10.
     */
    public void setLimits(double lower, double upper) {
        lowerLimit = lower;
        upperLimit = upper;
    }


    @Override
    protected void a() {
        a.a.a.g.i dataSet = w();
        // Any other dataset, or none, leaves the axis range unchanged.
        if ((dataSet == null) || !(dataSet instanceof a.a.a.g.n)) {
            return;
        }
        a.a.b.c dataRange = ((a.a.a.g.n) dataSet).a(this);
        if (dataRange == null) {
            // default if datarange is empty
            dataRange = N();
        }
        double dataRangeMaxValue = dataRange.b();
        double dataRangeMinValue = dataRange.a();
        a.a.b.e typeOfPlotAxis = A();
        if (a.a.b.e.b == typeOfPlotAxis) {
            // mimimum or starting value on a Chart axis is 0 (zero)
            dataRangeMinValue = Math.max(0, dataRangeMinValue);
            dataRangeMaxValue = Math.max(0, dataRangeMaxValue);
        } else if (a.a.b.e.c == typeOfPlotAxis) {
            // maximum or end value on a Chart axis is 0 (zero)
            dataRangeMinValue = Math.min(0, dataRangeMinValue);
            dataRangeMaxValue = Math.min(0, dataRangeMaxValue);
        }

        if (B()) {
            // include 0 up 0 down
            dataRangeMinValue = Math.min(dataRangeMinValue, 0);
            dataRangeMaxValue = Math.max(dataRangeMaxValue, 0);
        }

        // Example: data 2..8 gives deltaValue 6. It is taken before the minimum-range widening
        // below, so the margins use the unwidened span.
        double deltaValue = dataRangeMaxValue - dataRangeMinValue;// will be zero if dataRangeMinValue == dataRangeMaxValue

        double rangeMax;
        double rangeMin;

        double fixedinterval = Q();
        // A positive fixedinterval pins the range to [max - fixedinterval, max] and skips widening
        // and margins; max 100 with interval 30 gives 70..100.
        if (fixedinterval > 0) {
            rangeMax = dataRangeMaxValue;
            rangeMin = dataRangeMaxValue - fixedinterval;
        } else {
            double minimumRange = M();
            // Example: data 5..5 with minimumRange 2 gives excess 2 and the range 4..6.
            if (deltaValue < minimumRange) {
                // adjust rangeMax and rangeMin  so are at least the minimumRange apart
                // spread chage by minimumRange between dataRangeMaxValue and dataRangeMinValue
                double excessRange = minimumRange - deltaValue;
                double adjustedRangeMin = dataRangeMinValue - excessRange / 2.0;
                double adjustedRangeMax = dataRangeMaxValue + excessRange / 2.0;
                // Reached only when minimumRange and the data span are both zero; 50..50 becomes
                // 45..55, but 0..0 stays 0..0.
                if (adjustedRangeMin == adjustedRangeMax) {
                    adjustedRangeMin = adjustedRangeMin - Math.abs(adjustedRangeMin) / 10.0;
                    adjustedRangeMax = adjustedRangeMax + Math.abs(adjustedRangeMax) / 10.0;
                }
                // check if adjusted range is still valid
                if (typeOfPlotAxis == a.a.b.e.b) {
                    // Shifts up while keeping the width: -1..3 becomes 0..4.
                    if (adjustedRangeMin < 0) {// minus gone below 0
                        adjustedRangeMax = adjustedRangeMax - adjustedRangeMin;// add in magnitude of minus max-min increases
                        adjustedRangeMin = 0;
                    }
                } else if (typeOfPlotAxis == a.a.b.e.c) {
                    // Shifts down while keeping the width: -3..1 becomes -4..0.
                    if (adjustedRangeMax > 0) {
                        adjustedRangeMin = adjustedRangeMin - adjustedRangeMax; // subtract adjustedRangeMax increases
                        // min becomes more negative
                        adjustedRangeMax = 0;
                    }
                }

                dataRangeMinValue = adjustedRangeMin;
                dataRangeMaxValue = adjustedRangeMax;
            }

            // When deltaValue is 0 no margins are added, even if the range was widened above. A
            // margin that would carry a one-sided range across 0 stops at 0: 2..8 with a lower
            // margin of half the span would reach -1 but stays at 0.
            if (C()) {
                if (dataRangeMaxValue <= 0) {
                    rangeMax = Math.min(0, dataRangeMaxValue + (P() * deltaValue));
                } else {
                    rangeMax = dataRangeMaxValue + (P() * deltaValue);
                }
                if (dataRangeMinValue >= 0) {
                    rangeMin = Math.max(0, dataRangeMinValue - (deltaValue * O()));
                } else {
                    rangeMin = dataRangeMinValue - (O() * deltaValue);
                }
            } else {
                rangeMax = dataRangeMaxValue + (P() * deltaValue);
                rangeMin = dataRangeMinValue - O() * deltaValue;
            }

        }
        // Example: a computed range of 2..8 with setLimits(10, 0) becomes 0..10.
        if (!Double.isNaN(lowerLimit)) {
            // max should be more than the lowerLimit  ie should be a larger positive number
            rangeMax = Math.max(rangeMax, lowerLimit);
        }
        if (!Double.isNaN(upperLimit)) {
            // min should be less than the upperLimit  ie should be a smaller negative number
            rangeMin = Math.min(rangeMin, upperLimit);
        }
        a(new a.a.b.c(rangeMin, rangeMax), false, false);
    }


    /**
     * Builds the tick and label list for this orientation.
     */
    @Override
    protected List a(Canvas g2, a.a.c.a.h plotArea, a.a.d.g plotEdge) {
        List flow = new ArrayList();
        flow.clear();
        if (U()) {
            c(g2, plotArea, plotEdge);
        }

        a.a.a.b.l ll = D();
        double labelDelta = ll.a();
        int gridTicks = H();
        double first = G();
        // Above 500 grid ticks the list comes back empty: no ticks and no labels.
        boolean getTicks = (gridTicks <= 500);

        if (getTicks) {
            // draw minor H tick marks
            int minorTicks = W();
            // With minorTicks of 1 or less the minor loops add nothing.
            if (minorTicks <= 0) {
                minorTicks = ll.b();
            }
            // Minor ticks below the first major one: first 10, delta 5 and minorTicks 5 give 9, 8,
            // 7, 6, each kept only if the range test accepts it.
            for (int i = 1; i < minorTicks; i++) {
                // minor tick marks before the first major tick mark
                double v = first - i * labelDelta / minorTicks;
               if (p.a(v)) {
                  flow.add(new a.a.a.b.h(a.a.a.b.k.b, v, "", a.a.d.l.b, a.a.d.l.h, 0));
               }
            }

            // draw major H tick marks
            for (int i = 0; i < gridTicks; i++) {
                double v = first + i * labelDelta;
                NumberFormat formatter = null;
                // A formatter, when present, takes precedence for the label text.
                formatter = E();
                String label = null;
                if (formatter != null) {
                    label = formatter.format(v);
                } else {
                    label = D().a(v);
                }
                a.a.d.l valignment;
                a.a.d.l halignment;
                double rotation = 0;
                if (J()) {
                    // rotate labels by 90 degrees
                    if (plotEdge == a.a.d.g.c) {
                        rotation = -1.5708;   // 90 degrees right is +Pi/2 but (0,0)  will be in top left corner so reverse sign here
                        halignment = a.a.d.l.n;
                        valignment = a.a.d.l.n;
                    } else {
                        rotation = 1.5708;
                        halignment = a.a.d.l.n;
                        valignment = a.a.d.l.n;
                    }
                } else {
                    if (plotEdge == a.a.d.g.c) {
                        halignment = a.a.d.l.i;
                        valignment = a.a.d.l.i;
                    } else {
                        halignment = a.a.d.l.g;
                        valignment = a.a.d.l.g;
                    }
                }
                flow.add(new a.a.a.b.h(v, label, halignment, valignment, rotation));
                // draw minor H tick marks
                // up to the next major tick mark
                double nextV = first + (i + 1) * labelDelta;
                // Minor ticks run up to the next major position even after the last label; v 10,
                // next 15 and minorTicks 5 give 11, 12, 13, 14.
                for (int m = 1; m < minorTicks; m++) {
                    double vv = v + (nextV - v) * m / minorTicks;
                   if (p.a(vv)) {
                      flow.add(new a.a.a.b.h(a.a.a.b.k.b, vv, "", a.a.d.l.b, a.a.d.l.h, 0));
                   }
                }
            }
        }
        return flow;
    }

   /**
    * Same flow as the other tick builder; only label alignment, rotation and the minor-tick range
    * test differ.
    */
   @Override
   protected List b(Canvas g2, a.a.c.a.h plotArea, a.a.d.g plotEdge) {

      List flow = new ArrayList();

      if (U()) {
         c(g2, plotArea, plotEdge);
      }

      a.a.a.b.l ll = D();
      double labelDelta = ll.a();
      int gridTicks = H();
      double first = G();
      boolean getTicks = (gridTicks <= 500);

      if (getTicks) {
         // draw minor V tick marks
         int minorTicks = W();
         if (minorTicks <= 0) {
            minorTicks = ll.b();
         }
         for (int i = 1; i < minorTicks; i++) {
            // minor tick marks before the first major tick mark
            double v = first - i * labelDelta / minorTicks;
            if (T().a(v)) {
               flow.add(new a.a.a.b.h(a.a.a.b.k.b, v, "", a.a.d.l.b, a.a.d.l.h, 0));
            }
         }

         // draw major V tick marks
         for (int i = 0; i < gridTicks; i++) {
            double v = first + i * labelDelta;
            NumberFormat formatter = null;
            formatter = E();
            String label = null;
            if (formatter != null) {
               label = formatter.format(v);
            } else {
               label = D().a(v);
            }
            a.a.d.l valignment;
            a.a.d.l halignment;
            double rotation = 0;
            if (J()) {
               // diagonal labels
               if (plotEdge == a.a.d.g.a) {
                  halignment = a.a.d.l.i;
                  valignment = a.a.d.l.i;
                  rotation = 0.7854; // plus 45 degrees 
               } else {
                  halignment = a.a.d.l.i;
                  valignment = a.a.d.l.i;
                  rotation = -0.7854; // minus 45  degrees 
               }
            } else {
               if (plotEdge == a.a.d.g.a) {
                  halignment = a.a.d.l.n;
                  valignment = a.a.d.l.n;
               } else {
                  halignment = a.a.d.l.b;
                  valignment = a.a.d.l.b;
               }
            }
            flow.add(new a.a.a.b.h(v, label, halignment, valignment, rotation));
            // draw minor V tick marks
            // up to the next major tick mark
            double nextV = first + (i + 1) * labelDelta;
            for (int m = 1; m < minorTicks; m++) {
               double vv = v + (nextV - v) * m / minorTicks;
               if (T().a(vv)) {
                  flow.add(new a.a.a.b.h(a.a.a.b.k.b, vv, "", a.a.d.l.b, a.a.d.l.h, 0));
               }
            }
         }
      }
      return flow;
   }
}
