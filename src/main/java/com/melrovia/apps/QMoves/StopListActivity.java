/*
 * Opens one line's detail screen. It reads the line and direction from the starting intent, loads
 * that line with its stops through the transport manager for the given type, and then links a
 * ViewPager with action bar tabs so that each follows the other. onCreate fixes the order of these
 * steps: parameters before loading, and loading before the pager, because each step reads fields
 * the previous one set. The pager adapter receives both the stop list and the line. A page change
 * on either side is mirrored on the other.
 */
package com.melrovia.apps.QMoves;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.common.FontUtils;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.List;

/**
 * Shows the stops of one line as two pager pages, the stop list and the line map, with one action
 * bar tab per page. Started by LineListFragment.openStopList.
 */
public class StopListActivity extends AppCompatActivity implements ActionBar.TabListener {

	// Extras as LineListFragment sends them: "linename" holds the line number and "linenumber"
	// the line name.
	public static final String EXTRA_LINE_NUMBER = "com.melrovia.apps.QMoves.StopListActivity.linename";
	public static final String EXTRA_TOWARDS = "com.melrovia.apps.QMoves.StopListActivity.towards";
	public static final String EXTRA_LINE_NAME = "com.melrovia.apps.QMoves.StopListActivity.linenumber";
	public static final String EXTRA_TRANSPORT_TYPE = "com.melrovia.apps.QMoves.StopListActivity.transporttype";

	private int lineNumber;
	private boolean towards;
	private String lineName;
	private TransportMngFactory.TransportType transportType;
	private ILine line;
	LineDetailPagerAdapter pagerAdapter;
	ViewPager viewPager;

	private void readParameters(){
		// With no extra, the line number falls back to 0 and the direction to true. The transport
		// type has no fallback, because Enum.valueOf throws on a missing or unknown name.
		lineNumber = getIntent().getIntExtra(EXTRA_LINE_NUMBER, 0);
		towards = getIntent().getBooleanExtra(EXTRA_TOWARDS, true);
		lineName = getIntent().getStringExtra(EXTRA_LINE_NAME);
		transportType = TransportMngFactory.TransportType.valueOf(getIntent().getStringExtra(EXTRA_TRANSPORT_TYPE));
	}

	private void loadLine(){
		// The line with its stops, path and timetables
		ITransportMng transportMng = TransportMngFactory.createTransportMng(transportType, getApplicationContext());
		// Reads lineNumber, towards and transportType, so readParameters must have run first;
		// setupViewPager later reads the stops from the line set here.
		line = transportMng.findLine(lineNumber, towards, true, true, true);
	}

	private void setupActionBar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionBarBackground));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(lineName);
		// Tab navigation mode is set here, before setupViewPager adds the tabs.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	private void setupViewPager(){
		final ActionBar actionBar = getSupportActionBar();
		List<IStop> stops = line.getStops();
		pagerAdapter = new LineDetailPagerAdapter(getSupportFragmentManager(), stops, line, getApplicationContext());

		viewPager = findViewById(R.id.stopListPager);
		viewPager.setAdapter(pagerAdapter);
		// Swiping selects the matching tab
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selecting the tab in turn calls onTabSelected, which moves the pager to the
				// position it already shows.
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// Add a tab for each page
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			// Adding the first tab to an empty bar selects it and so calls onTabSelected, which is
			// why viewPager must be assigned before this loop. Tab i carries the adapter's title
			// for page i, so tab and page positions match one to one.
			actionBar.addTab(actionBar.newTab().setText(
					pagerAdapter.getPageTitle(i)).setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Relies on the tab index being the page index, which holds because tabs were added in
		// page order.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// not used
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// not used
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set theme (must be before setContentView)
		setTheme(R.style.appTheme);

		// The pager looked up in setupViewPager and the decor view passed to FontUtils exist only
		// after this call.
		setContentView(R.layout.activityStopList);

		readParameters();

		loadLine();

		setupActionBar();

		// Runs after setContentView and setupActionBar, over the window's whole decor view.
		FontUtils.applyFonts(this, (ViewGroup) getWindow().getDecorView());

		setupViewPager();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Returning true consumes the event; any other item goes to the default handling.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
