/*
 * Feeds three points to a series and checks the limits fitted onto the Volts axis.
 */
package au.com.ralmefen.pfodAppBase;

import static org.junit.Assert.assertEquals;

import au.com.ralmefen.pfodAppBase.ActivitySupport.PlotAxis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The project's axis fits its range to the plotted data, margins added and zero kept. */
@RunWith(RobolectricTestRunner.class)
public class PlotAxisTest {

    @Test
    public void rangeFitsTheDataWithZeroAndMargins() {
        a.a.b.b.j series = new a.a.b.b.j("Volts", false, true);
        series.a(1.0, 1.0);
        series.a(2.0, 9.0);
        series.a(3.0, 4.0);
        PlotAxis time = new PlotAxis("time");
        PlotAxis volts = new PlotAxis("Volts");
        new a.a.a.g.p(series, time, volts, null);
        // The y values 1, 9 and 4 give 9.45 at the top, which is 9 plus 0.45, 5 % of the 0 to 9
        // span, while the bottom stays at 0.
        assertEquals(0.0, volts.T().a(), 1e-9);
        assertEquals(9.45, volts.T().b(), 1e-9);

        // After setLimits with 12, refitting reads 12 instead of the fitted 9.45.
        volts.setLimits(12.0, Double.NaN);
        new a.a.a.g.p(series, time, volts, null);
        assertEquals(12.0, volts.T().b(), 1e-9);
    }
}
