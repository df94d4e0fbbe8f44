/*
 * Plot that passes its dataset, axes and options to the superclass and returns the renderer given
 * at construction from a().
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public class RenderedPlot extends a.a.a.g.p {

    private final a.a.a.g.e renderer;

    public RenderedPlot(a.a.a.g.e renderer, a.a.b.b.g dataset, a.a.a.b.o xAxis, a.a.a.b.o yAxis, a.a.a.h.a.d plotOptions) {
        super(dataset, xAxis, yAxis, plotOptions);
        this.renderer = renderer;
    }

    @Override
    public a.a.a.g.e a() {
        return renderer;
    }
}
