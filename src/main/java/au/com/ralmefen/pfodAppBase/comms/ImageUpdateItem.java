/*
 * Holds one image update: an optional colour and an optional cell range, given as row, col, rows
 * and cols. Items are chained into a singly linked list through next. The getters turn absent or
 * negative values into usable defaults.
 */
package au.com.ralmefen.pfodAppBase.comms;

import au.com.ralmefen.pfodAppBase.ActivitySupport.Colour;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;

public class ImageUpdateItem {

  private final Colour colour;
  private static String typeName = "V2_ImageUpdateItem";
  protected ImageUpdateItem next = null;
  private final Integer row;
  private final Integer col;
  private final Integer rows;
  private final Integer cols;

  public ImageUpdateItem(String colourSet, Integer col, Integer row, Integer cols, Integer rows) {
    this.row = row;
    this.col = col;
    this.rows = rows;
    this.cols = cols;
    // A null colour string leaves the colour null instead of being parsed.
    this.colour = (colourSet != null) ? ColorUtils.parseColour(colourSet, null, null) : null;
  }

  /**
   * The item is empty only when all five values are null.
   */
  public boolean isEmpty() {
    return !((this.colour) != null || (this.row) != null ||
            (this.col) != null || (this.rows) != null || (this.cols) != null);
  }

  public Colour getColour() {
    return this.colour;
  }

  /**
   * A null or negative row reads as 0; for example, a row of -3 gives 0.
   */
  public int getRow() {
    return (this.row) == null || (this.row) < 0 ? 0 : this.row;
  }

  public Integer getCol() {
    return (this.col) == null ? 0 : ((this.col) < 0 ? 0 : this.col);
  }

  /**
   * A missing span defaults to 1 cell, but a negative span gives 0.
   */
  public Integer getRows() {
    return (this.rows) == null ? 1 : ((this.rows) < 0 ? 0 : this.rows);
  }

  public Integer getCols() {
    return (this.cols) == null ? 1 : ((this.cols) < 0 ? 0 : this.cols);
  }

  /**
   * Returns the new tail, or this when nextItem is null, so a caller can write tail =
   * tail.setNext(item). It throws if this item already has a successor or if nextItem is not a
   * lone item.
   */
  public ImageUpdateItem setNext(ImageUpdateItem nextItem) {
    if (this.next != null) {
      throw new IllegalStateException("this.next not null " + this.next);
    }

    if (nextItem != null) {
      if (nextItem.next != null) {
        throw new IllegalStateException("nextItem next not null " + this.next);
      }
      this.next = nextItem;
      return nextItem;
    } else {
      return this;
    }
  }

  public ImageUpdateItem getNext() {
    return this.next;
  }

  @Override
  public String toString() {
    String tmp = "";
    tmp += " colour:" + ((this.colour) == null ? "<null>" : this.colour);
    tmp += " row:" + this.row;
    tmp += " col:" + this.col;
    tmp += " rows:" + this.rows;
    tmp += " cols:" + this.cols;
    return tmp;
  }

}
