/*
 * Plots data held in the connection session. When the service is ready, handleServiceReady builds
 * the layout, loads the plot configuration from the connection bundle into PlotView, draws what is
 * already there, and registers a local broadcast receiver for new-plot-data intents.
 * refreshPlotData reads the entry at plotIndex while holding the lock on the session's menuItems.
 * It passes PlotView only the range between maxPlotted and the current count. The leaving, loading
 * and menuOpen flags suppress plotting. onPause stops the progress timer and unregisters the
 * receiver. Registration is guarded by plotLock and receiverRegistered, so repeated register or
 * unregister calls do nothing extra.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.widget.LinearLayout;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.IntervalSettings;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;

import java.util.HashMap;

@SuppressLint("Registered")
public class PlotActivity extends PfodBaseActivity {
	
	private PlotView plotView;
	
	// index of the next data entry to plot
	volatile int plotIndex = 0;
	/**
	 * Count of entries already handed to plotView for the current plot index; refreshPlotData
	 * sends only entries beyond it, and loadPlotData resets it to 0.
	 */
	private volatile int maxPlotted;
	
	private LinearLayout plotLayout;
	
	volatile boolean loading = false;
	volatile boolean menuOpen = false;
	private volatile boolean leaving = false;
	private volatile boolean firstMenuPrepare = true;

	private Object plotLock = new Object(); // for registering and unregistering the plot receiver
	private BroadcastReceiver plotReceiver = null;
	/**
	 * Read and written only under plotLock, so the receiver is never registered or unregistered
	 * twice.
	 */
	private boolean receiverRegistered = false;
	
	protected final boolean sessionEnded = false;

	// true while plotting should be skipped
	private boolean getContentRoot() {
		// Each of these flags is cleared again in onCreate and in handleServiceReady.
		return leaving || loading || menuOpen;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		plotIndex = 0;
		leaving = false;
		loading = false;
		menuOpen = false;
	}
	
	@Override
	public boolean dispatchBundle(Bundle extras, boolean fromService) {
		// Returns true only when the app state is gone and the activity dismisses itself;
		// otherwise it returns false and the bundle is left unprocessed here.
		boolean processed = false;
		ConnectionController appState = getAppState();
		if (appState == null) {
			processed = true;
			onDismiss();
		}
		return processed;
	}

	final void refreshPlotData() {
		ConnectionController appState = getAppState();
		if (appState == null) {
			onDismiss();
			return;
		}
		// While suppressed, maxPlotted is left unchanged, so the skipped entries are sent on a
		// later call.
		if (getContentRoot()) {
			return;
		}
		// The session's menuItems is the lock shared with loadPlotData and handleServiceReady, so
		// the index, counts and data are read together.
		synchronized (appState.getSession().menuItems) {
			if (plotIndex < appState.getSession().menuDetails.size()) { 
				IntervalSettings is = appState.getSession().menuDetails.get(plotIndex);
				if (is == null) {
					return;
				}
				int count = is.getCount();
				int retries = is.getRetries();
				// maxPlotted is first raised to the retries count, so entries below it are never
				// sent; e.g. maxPlotted 10, retries 20 and count 14 give maxPlotted 20 and an
				// early return.
				if (maxPlotted < retries) {
					maxPlotted = retries;
				}
				if (count <= maxPlotted) {
					return;
				}
				HashMap<Integer, Number[]> parsedReceivedData = appState.getSession().menuItems.get(plotIndex);
				if (plotView != null) {
					// E.g. maxPlotted 10 and count 14 pass 10 and 14 to the view and move
					// maxPlotted to 14; with no view yet, maxPlotted stays put so those entries
					// are sent later.
					plotView.setData(parsedReceivedData, maxPlotted, count);
					maxPlotted = count;
				}
			} // if plotIndex < size
		} // end synchronized on dataCache
	}
	
	@Override
	synchronized protected boolean handleServiceReady() {
		boolean handled = false;
		if (super.handleServiceReady()) {
			ConnectionController appState = getAppState();
			if (appState == null) {
				onDismiss();
				return handled;
			}
			    		   
	        // Resetting these flags clears any suppression left from before, and re-arming
	        // firstMenuPrepare means the next menu preparation is again not counted as an opening.
	        leaving = false;
	        loading = false;
	        menuOpen = false;
	        firstMenuPrepare = true;
	        appState.refreshRawWriter();
	        // The content view must be set before the plot view and layout lookups below, and
	        // plotView must be found before loadPlotData uses it.
	        setupContentView(LayoutIds.plot_layout, false);
	        getPlotMenu().setListener(new PlotToggleListener(this));
	        plotView = (PlotView) findViewById(ViewIds.plot_view);
	        plotLayout = (LinearLayout)findViewById(ViewIds.plot_layout);
			plotReceiver = new PlotReceiver(this);
			// loadPlotData sets plotIndex and resets maxPlotted, so it must run before the first
			// refreshPlotData; the receiver is registered only after this initial draw.
			loadPlotData(deviceConnection.getBundle(), false, false);
			refreshPlotData();
			registerPlotReceiver();
			synchronized (appState.getSession().menuItems) {
				// Starts the progress timer for the current plot index; onPause stops it with the
				// same index.
				appState.setProgressTimer(true, plotIndex);
			}
			handled = true;
		}
		return handled;
	}
	
	
	private void registerPlotReceiver() {
		synchronized(plotLock) {
			if (!receiverRegistered) {
				LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this.getApplication().getApplicationContext());
				IntentFilter filter = new IntentFilter();
				filter.addAction("au.com.ralmefen.pfodAppBase.newPlotDataIntentFilter");
				mgr.registerReceiver(plotReceiver, filter);
				receiverRegistered = true;
			}
		}
	}
	
	private void unregisterPlotReceiver() {
		synchronized(plotLock) {
			if (receiverRegistered) {
				// The flag is cleared in finally even when unregistering throws, so a later
				// registerPlotReceiver registers afresh.
				try {
					LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this.getApplication().getApplicationContext());
					mgr.unregisterReceiver(plotReceiver);
				} catch(Throwable t) {					
					// ignore failures to unregister
				} finally {
					receiverRegistered = false;
				}
			}
		}
	}

	public void loadPlotData(Bundle extras, boolean atMenuPress, boolean openSettings) {
	    String[] plotMaxes = extras.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotMax");
		String[] plotMins = extras.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotMin");
		String[] plotUnits = extras.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotUnit");
		String[] plotTitles = extras.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotTitles");
		int[] plotLines = extras.getIntArray("au.com.ralmefen.pfodAppBase.rawDataPlotIndices");
		int plotMaxDataPoints = extras.getInt("au.com.ralmefen.pfodAppBase.rawDataMaxDataPoints");
		// The arrays are read before this check; with an empty bundle they go unused and the plot
		// keeps its current setup.
		if (extras.size() == 0) {
			return;
		}

		String rawDataTitle = extras.getString("au.com.ralmefen.pfodAppBase.rawDataTitle");
		// The title is rendered and reduced to plain text before being passed to plotView.
		String rawDataTitleLine = RenderCache.renderLine(rawDataTitle).getText().toString();
 		
		// create Plot
		plotView.setData(getAppState().getDeviceDisplayName(), rawDataTitleLine, 
				             plotLines, plotTitles, 
							 plotMaxes, plotMins, plotUnits, plotMaxDataPoints);
		ConnectionController appState = getAppState();
 		if (appState != null) {
			synchronized (appState.getSession().menuItems) {
				// plotIndex becomes the number of plot lines, e.g. three line indices give
				// plotIndex 3. Setting maxPlotted to 0 makes the next refresh send that entry's
				// data from the start.
				plotIndex = plotLines.length;
				maxPlotted = 0;
			}
		}
	}
	
	@Override
	public void onBackPressed()  {
		// Set before the base call so refreshPlotData stops plotting while the activity exits.
		leaving = true;
		super.onBackPressed();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// the first call does not mark the menu as open
		if (firstMenuPrepare) {
			firstMenuPrepare = false; 
		} else {
			menuOpen = true;
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Closing the menu lifts the suppression that onPrepareOptionsMenu set.
		menuOpen = false;
		super.onOptionsMenuClosed(menu);
	}

	@Override
	protected void onPause() {
		ConnectionController appState = getAppState();
		if (appState != null) {
			// Stops the progress timer and the receiver so no plot updates arrive while paused;
			// handleServiceReady starts both again.
			appState.setProgressTimer(false, plotIndex);
		}
		unregisterPlotReceiver();
		super.onPause();
	}
}
