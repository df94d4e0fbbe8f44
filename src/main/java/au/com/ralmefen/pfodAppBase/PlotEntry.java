package au.com.ralmefen.pfodAppBase;

/**
 * Raw Comparable: compareTo casts, so comparing with a non-PlotEntry throws ClassCastException.
 */
class PlotEntry implements Comparable{
	String name;
	String description;
	double max;
	double min;
	int plotNo;
	int index;

	final PlotView view;

	@Override
	public int compareTo(Object po) {
		return compareOrder((PlotEntry)po);
	}

	public PlotEntry(PlotView context) {
		view = context;
		name = "";
		description = "";
		// NaN until a range is set, so any comparison with min or max is false.
		min = Double.NaN;
		max = Double.NaN;
		plotNo = 0;
		index = 0;
	}

	@Override
	public String toString() {
		String result = " idx:" + index + " plotNo:" + plotNo + " " + name +
				"(" + description + ")  "+ "(" + min + " to " + max + ")";
		return result;
	}

	@Override
	public int hashCode() {
		// Equality and hash use plotNo only. Entries with the same plotNo but different index are
		// equal, yet compareOrder ranks them by index.
		return plotNo;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof PlotEntry) && (((PlotEntry)o).plotNo == plotNo);
	}


	/**
	 * use to get sorted display order
	 * orders by plotNo, then by index
	 * @param other the entry to compare with
	 * @return negative if this plot should be displayed before other, positive if after
	 */
	public int compareOrder(PlotEntry other) {
		// Sorts by plotNo, then by index within the same plotNo.
		if (this.plotNo < other.plotNo) {
			return -1; // first
		} else 	if (this.plotNo > other.plotNo) {
			return +1; // last
		} else {
			return (this.index - other.index);
		}
	}


}
