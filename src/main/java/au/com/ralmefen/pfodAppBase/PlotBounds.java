/*
 * Holds a plot's minimum and maximum, both starting at 0.0. The setters store any value as given,
 * with no check that min stays below max.
 */
package au.com.ralmefen.pfodAppBase;

class PlotBounds {
	private double min;
	private double max;

	final PlotView view;

	PlotBounds(PlotView context) {
		view = context;
		min = 0.0;
		max = 0.0;
	}



	public double getMin(){
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax(){
		return max;
	}

	public void setMax(double max){
		this.max = max;
	}

}
