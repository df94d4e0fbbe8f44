/*
 * Holds two sets of data: entries, set by the first setData, describe each plotted field, and
 * points, filled by the second, map line numbers to that line's values. Both setData calls
 * recompute the bounds and invalidate, so onDraw only reads them. onDraw scales the line-number
 * range and the value range to the view size and draws each entry as a polyline in its own colour.
 * Calling the first setData again drops all points.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Draws streamed CSV data as lines: one PlotEntry per plotted field, each point keyed by its line
 * number. The y range is each entry's fixed max and min when the plot message gives them,
 * otherwise the range of the data; the x range spans the lines held, at most maxPoints of them.
 */
public class PlotView extends View {

	/**
	 * Colours go by an entry's position after sorting and repeat after the sixth entry.
	 */
	private static final int[] LINE_COLOURS = {Color.BLUE, Color.RED, Color.rgb(0, 128, 0), Color.MAGENTA, Color.rgb(255, 128, 0), Color.CYAN};

	final ArrayList<PlotEntry> entries = new ArrayList<PlotEntry>();
	/**
	 * Ordered by line number, so the first key is the oldest line and lines are drawn left to
	 * right.
	 */
	final TreeMap<Integer, Number[]> points = new TreeMap<Integer, Number[]>();
	final PlotBounds yBounds = new PlotBounds(this);
	final PlotBounds xBounds = new PlotBounds(this);
	final PlotScale scale = new PlotScale(this);
	String name = "";
	String title = "";
	/**
	 * Zero or less means no limit on the number of lines held.
	 */
	int maxPoints = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets up the plot: which fields of each line are plotted (lines), their titles and units,
	 * and the fixed max and min of each, where given. Data already held is dropped.
	 */
	public void setData(String name, String title, int[] lines, String[] titles, String[] max, String[] min, String[] units, int maxPoints) {
		this.name = (name == null) ? "" : name;
		this.title = (title == null) ? "" : title;
		this.maxPoints = maxPoints;
		entries.clear();
		points.clear();
		for (int i = 0; (lines != null) && (i < lines.length); i++) {
			PlotEntry entry = new PlotEntry(this);
			entry.index = lines[i];
			// plotNo keeps the field's position as given, since entries are sorted next by
			// PlotEntry's own ordering.
			entry.plotNo = i;
			entry.name = textAt(titles, i);
			entry.description = textAt(units, i);
			entry.max = numberAt(max, i);
			entry.min = numberAt(min, i);
			entries.add(entry);
		}
		Collections.sort(entries);
		computeBounds();
		invalidate();
	}

	/**
	 * Adds the lines numbered from (inclusive) to to (exclusive) that data holds, keeping the last
	 * maxPoints of them.
	 */
	public void setData(HashMap<Integer, Number[]> data, int from, int to) {
		if (data != null) {
			for (int line = from; line < to; line++) {
				Number[] values = data.get(line);
				if (values != null) {
					// A line already held is replaced, and lines missing from data are skipped.
					points.put(line, values);
				}
			}
		}
		while ((maxPoints > 0) && (points.size() > maxPoints)) {
			points.pollFirstEntry();
		}
		computeBounds();
		invalidate();
	}

	private static String textAt(String[] texts, int i) {
		// A null array, a short array or a null item all give an empty string.
		return ((texts == null) || (i >= texts.length) || (texts[i] == null)) ? "" : texts[i].trim();
	}

	private static double numberAt(String[] numbers, int i) {
		try {
			// Blank text also fails to parse, so a missing max or min becomes NaN.
			return Double.parseDouble(textAt(numbers, i));
		} catch (NumberFormatException e) {
			return Double.NaN; // not given, so taken from the data
		}
	}

	private double valueOf(Number[] values, PlotEntry entry) {
		// An index outside the line's values, or a null value, gives NaN, so that line is skipped
		// for this entry.
		if ((entry.index < 0) || (entry.index >= values.length) || (values[entry.index] == null)) {
			return Double.NaN;
		}
		return values[entry.index].doubleValue();
	}

	private void computeBounds() {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (PlotEntry entry : entries) {
			if (!Double.isNaN(entry.min)) {
				min = Math.min(min, entry.min);
			}
			if (!Double.isNaN(entry.max)) {
				max = Math.max(max, entry.max);
			}
			// The data is scanned only for a side that is not fixed; an entry with fixed max 100,
			// no min and values 3 and 7 gives a range of 3 to 100.
			if (Double.isNaN(entry.min) || Double.isNaN(entry.max)) {
				for (Number[] values : points.values()) {
					double v = valueOf(values, entry);
					if (!Double.isNaN(v)) {
						if (Double.isNaN(entry.min)) {
							min = Math.min(min, v);
						}
						if (Double.isNaN(entry.max)) {
							max = Math.max(max, v);
						}
					}
				}
			}
		}
		// With no fixed bounds and no values, min stays at +infinity and max at -infinity, so both
		// become 0.
		if (min > max) {
			min = 0.0;
			max = 0.0;
		}
		yBounds.setMin(min);
		yBounds.setMax(max);
		xBounds.setMin(points.isEmpty() ? 0 : points.firstKey());
		xBounds.setMax(points.isEmpty() ? 0 : points.lastKey());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		double xRange = xBounds.getMax() - xBounds.getMin();
		double yRange = yBounds.getMax() - yBounds.getMin();
		// A zero range divides by 1 instead, so a single line or a flat series does not give an
		// infinite scale.
		float scaleX = (float) (width / ((xRange > 0) ? xRange : 1));
		float scaleY = (float) (height / ((yRange > 0) ? yRange : 1));
		scale.setScale(scaleX, scaleY);
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		canvas.drawText(title, 4, 28, paint);
		for (int e = 0; e < entries.size(); e++) {
			PlotEntry entry = entries.get(e);
			paint.setColor(LINE_COLOURS[e % LINE_COLOURS.length]);
			float lastX = Float.NaN;
			float lastY = Float.NaN;
			for (Map.Entry<Integer, Number[]> point : points.entrySet()) {
				double v = valueOf(point.getValue(), entry);
				// A missing value is skipped without resetting lastX, so the line bridges the gap
				// to the next value.
				if (Double.isNaN(v)) {
					continue;
				}
				float x = (float) ((point.getKey() - xBounds.getMin()) * scaleX);
				// Canvas y grows downward, so values are flipped: with height 200 and a range of 0
				// to 100, scaleY is 2 and 25 is drawn at y 150.
				float y = height - (float) ((v - yBounds.getMin()) * scaleY);
				if (!Float.isNaN(lastX)) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				lastX = x;
				lastY = y;
			}
		}
	}
}
