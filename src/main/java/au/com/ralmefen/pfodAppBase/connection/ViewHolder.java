/*
 * Caches a row's two TextViews and its list position so a recycled row view needs no new lookups.
 */
package au.com.ralmefen.pfodAppBase.connection;

import android.widget.TextView;

class ViewHolder {

    final TextView text;
    final TextView textLine; 
    int position; // position of the row in the list

    ViewHolder(TextView mtext, TextView mtextLine) {
        text =  mtext;
        textLine = mtextLine;
    }

    final void setPosition(int position) {
        this.position = position;
    }
}
