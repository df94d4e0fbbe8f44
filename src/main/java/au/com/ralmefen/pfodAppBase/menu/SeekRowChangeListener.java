/*
 * Turns seek bar drags into menu callbacks. During a drag the label updates live and deselectItem
 * reports each new step; on release, selectItem sends the final stepped value. It shares lastValue
 * with the holder and ignores touches on hidden, disabled and leading-flag rows.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import android.widget.SeekBar;

import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledText;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;

class SeekRowChangeListener implements SeekBar.OnSeekBarChangeListener {

    final SeekRowHolder holder;
    private final MenuItem2 item;
    private final SelectableListView callback;
    private final int position;

    SeekRowChangeListener(SeekRowHolder holder, MenuItem2 item, SelectableListView callback, int position) {
        this.holder = holder;
        this.item = item;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!(item.isHidden() || item.isDisabled()||item.getSubType().isLeadingFlag())) {

            // On release the thumb is clamped again to a valid position, the step is recorded, and
            // this row is selected with that step so the activity receives the final value.
            holder.pendingUpdate = true;
            int progress = holder.setProgressClamped(holder.seekBar.getProgress()); // update thumb position if needed
            holder.lastValue = progress;

            callback.setEditable(true);
            callback.selectItem(position, progress); // clicked so select {position}
            holder.rowView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Called when user first touches SeekBar.
        holder.lastValue = item.getCurrent();
        callback.setEditable(true);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressIn, boolean fromUser) {
        // setProgressClamped calls setProgress itself, and that call arrives here with fromUser
        // false. Returning early keeps it from re-entering this method.
        if (!fromUser) {
            // ignore programmatic changes
            return;
        }

        if (!(item.isHidden() || item.isDisabled()||item.getSubType().isLeadingFlag())) {
            int progress = holder.setProgressClamped(progressIn); // update thumb position if needed

            callback.setEditable(true);

            StyledText text = holder.getTextAt(progress);
            int outlineColor = ColorUtils.blackOrWhiteFor(holder.color);
            outlineColor = outlineColor | 0xff000000; // solid
            holder.valueText.setTextColor(outlineColor);
            holder.valueText.setText(MarkupSpanner.applyBlackWhiteColor(text.getText(), holder.color));
            // now inform parent Activity about the change
            if (progress != holder.lastValue) {
                callback.deselectItem(position, progress); // clicked so deselect {position}
                holder.lastValue = progress;
            }
            holder.rowView.invalidate();
        }
    }
}
