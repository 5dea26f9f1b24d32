package com.norvarix.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvarix.android.R;
import com.norvarix.android.activity.PlayUpActivity;
import com.norvarix.android.adapters.MyLeagueAdapter;
import com.norvarix.android.application.PlayupLiveApplication;
import com.norvarix.android.util.DatabaseUtil;
import com.norvarix.android.util.FragmentManagerUtil;
import com.norvarix.android.util.Util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * This Class is for MyLeague Selection Page Displays list of Leagues in A Sport
 */

public class MyLeagueSelectionFragment extends MainFragment implements AdapterView.OnItemSelectedListener {

	private String vSportsId = null, vCompetitionId = null, vRoundId = null;
	String searchStr;

	private ListView leaguesListView;
	Hashtable<String, List<String>> leagueData, data_for_search;
	private MyLeagueAdapter leagueAdapter;
	RelativeLayout content_layout;
	private Handler handler;
	private boolean isAgain = false;
	private boolean showLiveNow = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		vSportsId = null;
		vCompetitionId = null;
		vRoundId = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dropping the handler makes onUpdate ignore refreshes after the fragment stops; onResume
		// creates a new one and rebuilds the data.
		handler = null;
		searchStr = null;
		if (leagueData != null) {
			leagueData.clear();
			leagueData = null;
		}
		if (data_for_search != null) {
			data_for_search.clear();
			data_for_search = null;
		}
	}

	/**
	 * This Method is for creating the view and return the view
	 * 
	 * @param inflater
	 *            - for inflating the view
	 * @param container
	 *            - attaching using this view
	 * @param savedInstanceState
	 *            - for getting to create the view for first time
	 * @return - return the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		content_layout = (RelativeLayout) inflater.inflate(R.layout.league_selection, null);
		// When onAgainActivated has already run, the ids come from its bundle, and reading
		// getArguments() here would overwrite them with the first launch's values.
		if(!isAgain) {
			setCompetitionId(getArguments());
		}
		return content_layout;
	}

	/**
	 * To set the Competition Id
	 * 
	 * @param bundle
	 *            - passing this bundle
	 */
	private void setCompetitionId(final Bundle bundle) {
		if (bundle != null && bundle.containsKey("vCompetitionId"))
			vCompetitionId = bundle.getString("vCompetitionId");
		if (bundle != null && bundle.containsKey("vRoundId"))
			vRoundId = bundle.getString("vRoundId");
	}

	/**
	 * This Method for setting the Sports ID
	 * 
	 * @param bundle
	 *            - passing the bundle
	 */
	private void setSportsId(final Bundle bundle) {
		if (bundle != null && bundle.containsKey("vSportsId"))
			vSportsId = bundle.getString("vSportsId");
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// A keyboard left open from the search field is hidden on pause; any failure, such as
			// leaguesListView not yet being set, is ignored.
			final InputMethodManager inputManager = (InputMethodManager) PlayUpActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(leaguesListView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	private void setTopBar() {
		final HashMap<String, String> map = new HashMap<String, String>();
		// An empty sport name is passed on to the other fragments' top bars.
		map.put("vSportsName", "");// topbar for home screen msg
		final Message msg = new Message();
		msg.obj = map;
		PlayupLiveApplication.callUpdateOnFragments(msg);
	}

	/**
	 * This Method is for receiving the message and update the View based on the message and call the update method for other handlers
	 * 
	 * @param msg
	 *            - for passing the message to this fragment
	 */
	@Override
	public void onUpdate(final Message msg) {
		// Back first clears an active search; only a blank search leaves the screen.
		if (msg != null && msg.obj != null && msg.obj.toString().equalsIgnoreCase("handleBackButton")) {
			if (searchStr != null && searchStr.trim().length() > 0) {
				final Message msg1 = new Message();
				msg1.obj = "resetSearchValue";
				PlayupLiveApplication.getFragmentManagerUtil().updateTopBarFragment(msg1);
			} else {

				// Before this fragment is popped, the main container is raised and an existing
				// MySportsFragment is resumed so it refreshes.
				final LinearLayout li = (LinearLayout) PlayUpActivity.context.findViewById(R.id.main);
				li.bringToFront();
				if (PlayupLiveApplication.getFragmentManagerUtil().checkIfFragmentExists("MySportsFragment")) {
					final FragmentManagerUtil.FragmentHolder fh = PlayupLiveApplication.getFragmentManagerUtil().checkForFragment("MySportsFragment");
					if (fh != null && fh.fragment != null) {
						fh.fragment.onResume();
					}
				}
				PlayupLiveApplication.getFragmentManagerUtil().popBackStack("MyLeagueSelectionFragment");
			}
		} else {
			if (msg != null && msg.getData() != null) {
				final Bundle bundle = msg.getData();
				// A search result replaces the adapter directly, and the return stops the posted
				// refresh from reloading the unfiltered list over it.
				if (bundle.containsKey("search_value")) {
					searchStr = "";
					searchStr = bundle.getString("search_value");
					filterText(msg.getData().get("search_value").toString());
					return;
				}
			}
			// Updates run only while a handler exists (between onResume and onStop) and only while
			// the fragment is visible.
			if (handler != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isVisible()) {
							// A live count update refreshes only while the search is blank, where
							// live-now display is on; any other message reloads the whole list.
							if (msg != null && msg.obj != null && msg.obj.toString().equalsIgnoreCase("LiveMatchesCount")) {
								if (searchStr != null && searchStr.trim().length() == 0) {
									setLiveMatches();
								}
							} else {
								setValues();
							}
						}
					}
				});
		}

	}

	/**
	 * This Method is for setting the Arguments Bundle when Activity Again and Setting the Competition ID, Sport ID to the Bundle
	 * 
	 * @param args
	 *            - passing the Argument bundle to this FUNCTION
	 */
	@Override
	public void onAgainActivated(final Bundle args) {
		isAgain = true;
		setCompetitionId(args);
		setSportsId(args);
	}

	/**
	 * On Resume of this Fragment Method
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onStop nulls searchStr, so it is reset to empty here and onUpdate's trim checks never
		// see null.
		if (searchStr == null)
			searchStr = "";
		if (handler == null)
			handler = new Handler();
		MySportsFragment.isInMySportsRoom = false;
		// initialize runs on every resume, not only once, because onStop discards the data it
		// loads.
		initialize(content_layout);
		final Message msg1 = new Message();
		msg1.obj = "resetSearchValue";
		PlayupLiveApplication.getFragmentManagerUtil().updateTopBarFragment(msg1);
	}

	/**
	 * This Method for initializing all the views in the screen
	 * 
	 * @param content_layout
	 *            - passing the layout
	 */
	private void initialize(final RelativeLayout content_layout) {
		getLiveMatches();
		setTopBar();
		initializeViews(content_layout);
		setListeners();
		// Dropping the adapter makes setValues build a new one and attach it to the list view
		// looked up from the current layout.
		leagueAdapter = null;
		setValues();
	}

	/**
	 * This Method for get LiveMatches Count RunnableList
	 */
	private void getLiveMatches() {
		final DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		final Hashtable<String, List<String>> competitionUrl = dbUtil.getCompetitionUrl();
		if (competitionUrl != null) {
			// A non-null result is expected to hold the "vCompetitionUrl" key; an empty list or no
			// internet queues nothing.
			if (competitionUrl.get("vCompetitionUrl").size() > 0) {
				if (Util.isInternetAvailable()) {
					for (int i = 0; i < competitionUrl.get("vCompetitionUrl").size(); i++) {
						// runnableList is keyed by competition URL, so each URL gets only one live
						// count request; a null runnableList skips all of them.
						if (runnableList != null && !runnableList.containsKey(competitionUrl.get("vCompetitionUrl").get(i))) {
							final Runnable runnable = new Util().getLiveMatchesCount(competitionUrl.get("vCompetitionUrl").get(i), runnableList);
							runnableList.put(competitionUrl.get("vCompetitionUrl").get(i), runnable);
						}
					}
				}
			}
		}
	}

	/**
	 * This Method for setting the Listeners for the Views in the screen
	 */
	private void setListeners() {
		leaguesListView.setOnItemSelectedListener(this);
	}

	/**
	 * This Method is for setting the Values to each and every View in the Fragment
	 */
	private void setValues() {
		// Any failure is swallowed and the list keeps its previous contents.
		try {
			final DatabaseUtil dbUtil = DatabaseUtil.getInstance();
			if (leagueData != null) {
				leagueData.clear();
				leagueData = null;
			}
			leagueData = dbUtil.getMyLeagues();
			if (leagueAdapter == null) {
				leagueAdapter = new MyLeagueAdapter(leagueData, vCompetitionId, true);
				leaguesListView.setAdapter(leagueAdapter);
			} else {
				leagueAdapter.setData(leagueData, vCompetitionId, true);
			}
		} catch (Exception e) {
		}
	}

	private void setLiveMatches() {
		try {
			if (leagueAdapter != null) {
				leagueAdapter.setData();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This Method is for initializing all the Views in the Particular Fragment
	 */
	private void initializeViews(final RelativeLayout contentLayout) {
		leaguesListView = (ListView) contentLayout.findViewById(R.id.leaguesListView);
	}

	/**
	 * This Method for Item selection for User Selection in ListView
	 */
	@Override
	public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
	}

	/**
	 * This Method is called when nothing is selected in the ListView
	 */
	@Override
	public void onNothingSelected(final AdapterView<?> adapterView) {

	}

	/**
	 * This Method is used to when you use search field to filter the data from database and filter the data
	 * 
	 * @param s
	 *            - passing the string
	 */
	private void filterText(String s) {
		if (s == null)
			s = "";
		searchStr = s;
		final DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		data_for_search = dbUtil.getMyLeagueNames(s);
		final Animation anim1 = AnimationUtils.loadAnimation(PlayUpActivity.context, R.anim.enter);
		boolean showLiveNow = false;
		// Live-now display is on only for a blank search; whitespace-only text counts as blank.
		// This local hides the field of the same name.
		if (s.trim().length() == 0)
			showLiveNow = true;
		// A new adapter is built on each filter, so the next setValues reuses this filtered
		// adapter through setData.
		leagueAdapter = new MyLeagueAdapter(data_for_search, vCompetitionId, showLiveNow);
		leaguesListView.setAdapter(leagueAdapter);
		anim1.setDuration(300);
		leaguesListView.startAnimation(anim1);
	}
}
