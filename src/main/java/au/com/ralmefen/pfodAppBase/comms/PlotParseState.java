/*
 * Declares eight plot parse stages, START_PLOT_SCREEN_TITLE through END.
 */
package au.com.ralmefen.pfodAppBase.comms;

enum PlotParseState {
    START_PLOT_SCREEN_TITLE,
    START_PLOT_MAX_POINTS,

    START_PLOT_TITLE,	
    START_PLOT_IDX,

    START_PLOT_MAX,	
    START_PLOT_MIN,
    START_PLOT_UNIT,
    END;
}
