/*
 * Stores a zoom factor and x and y scale factors, all starting at zero.
 */
package au.com.ralmefen.pfodAppBase;

class PlotScale {
	private float scaleX;// scaling factors
	private float scaleY;
	  private double zoom;

	final PlotView view;

	PlotScale(PlotView context) {
		view = context;
		zoom = 0.0;
		scaleX = 0.0f;
		scaleY = 0.0f;
	}



	public double getZoom(){
		return zoom;
	}

	public void setZoom(double z){
		zoom = z;
	}

	public void setScale(float scaleOutX, float scaleOutY) {
		// Only magnitudes are kept, so setScale(-2.5f, 1.0f) stores 2.5 and 1.0.
		scaleX = Math.abs(scaleOutX);
		scaleY = Math.abs(scaleOutY);
	}


}
