package com.norvarix.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvarix.android.R;
import com.norvarix.android.activity.PlayUpActivity;
import com.norvarix.android.adapters.MyWeekAdapter;
import com.norvarix.android.application.PlayupLiveApplication;
import com.norvarix.android.util.DatabaseUtil;
import com.norvarix.android.util.Util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * This Class is for My WeeklyDetails fragment
 */

public class MyWeeklyDetailsFragment extends MainFragment {
	private MyWeekAdapter weekAdapter;
	private ListView weeklyDetailsListView;
	private String searchString, vCompetitionId = null, vRoundId = null;
	private boolean isFromMySports = false, isAgain = false;
	private int selectionPosition = -1;
	Hashtable<String, List<String>> weekData;
	private Handler handler;
	RelativeLayout content_layout;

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
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		content_layout = (RelativeLayout) inflater.inflate(R.layout.league_selection, null);
		// After onAgainActivated the ids and fromMySports flag come from its bundle and must not
		// be replaced by getArguments().
		if(!isAgain) {
			setCompetitionId(getArguments());
		}
		return content_layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		vCompetitionId = null;
		vRoundId = null;
		searchString = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Without a handler, onUpdate drops CalendarUpdate refreshes that arrive after stop.
		handler = null;
		if (weekData != null) {
			weekData.clear();
			weekData = null;
		}
	}

	/**
	 * This Method is for updating the values when resuming the fragment
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (handler == null)
			handler = new Handler();
		MySportsFragment.isInMySportsRoom = false;
		initialize(content_layout);
		final Message msg1 = new Message();
		msg1.obj = "resetSearchValue";
		PlayupLiveApplication.getFragmentManagerUtil().updateTopBarFragment(msg1);
		// The adapter is closed and dropped after initialize has bound the list view, so setValues
		// creates a new one for that view.
		if (weekAdapter != null) {
			weekAdapter.close();
			weekAdapter = null;
		}
		setValues();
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
		// A missing flag resets isFromMySports to false instead of keeping the value from an
		// earlier bundle.
		if (bundle != null && bundle.containsKey("fromMySports"))
			isFromMySports = bundle.getBoolean("fromMySports");
		else
			isFromMySports = false;
	}

	/**
	 * This Method is for setting the Arguments Bundle when Activity Again and Setting the Competition ID to the Bundle
	 * 
	 * @param args
	 *            - passing the Argument bundle to this FUNCTION
	 */
	@Override
	public void onAgainActivated(final Bundle args) {
		isAgain = true;
		setCompetitionId(args);
	}

	/**
	 * This Method for initializing all the views in the screen
	 * 
	 * @param contentLayout
	 *            - passing the layout
	 */
	private void initialize(final RelativeLayout contentLayout) {
		setTopBar();

		initializeViews(contentLayout);

		getRoundData();

		setTypeFaces();

		setListeners();
	}

	private void getRoundData() {
		// Round data is requested only once while the "GET_COMPETITION_ROUND_DATA" entry stays in
		// runnableList.
		if (runnableList != null && !runnableList.containsKey("GET_COMPETITION_ROUND_DATA")) {
			final Runnable api_runnable = new Util().getCompetitionRoundData(vCompetitionId, runnableList);
			runnableList.put("GET_COMPETITION_ROUND_DATA", api_runnable);
		}
	}

	/**
	 * This Method for Setting Type Faces.
	 */

	private void setTypeFaces() {

	}

	/**
	 * This Method is for receiving the message and update the View based on the message and call the update method for other handlers
	 * 
	 * @param msg
	 *            - for passing the message to this fragment
	 */
	@Override
	public void onUpdate(final Message msg) {
		if (msg != null && msg.obj != null && msg.obj.toString().equalsIgnoreCase("handleBackButton")) {
			if (searchString != null && searchString.trim().length() > 0) {
				final Message msg1 = new Message();
				msg1.obj = "resetSearchValue";
				PlayupLiveApplication.getFragmentManagerUtil().updateTopBarFragment(msg1);
			} else {
				// Back returns to MySportsFragment with the same competition, round and origin,
				// after cancelRunnable() has run.
				final Bundle bundle = new Bundle();
				bundle.putString("vCompetitionId", vCompetitionId);
				bundle.putString("vRoundId", vRoundId);
				bundle.putBoolean("fromMySports", isFromMySports);
				final LinearLayout li = (LinearLayout) PlayUpActivity.context.findViewById(R.id.main);
				li.bringToFront();
				cancelRunnable();
				PlayupLiveApplication.getFragmentManagerUtil().setFragment("MySportsFragment", bundle, R.id.main);
			}
		} else {
			if (msg != null && msg.getData() != null) {
				final Bundle bundle = msg.getData();
				if (bundle.containsKey("search_value")) {
					bundle.getString("search_value");
					filterText(msg.getData().get("search_value").toString());
					return;
				}
			}
			if (handler != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isVisible()) {
							// Only CalendarUpdate reloads the weeks; other messages are ignored
							// here.
							if (msg != null && msg.obj != null && msg.obj.toString().equalsIgnoreCase("CalendarUpdate"))
								setValues();
						}
					}
				});
		}

	}

	/**
	 * This Method is for setting the Values to each and every View in the Fragment
	 */
	private void setValues() {
		final DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		if (weekData != null) {
			weekData.clear();
			weekData = null;
		}
		weekData = dbUtil.getWeekData(vCompetitionId);
		// The highlighted row is found from vRoundId within the rows just loaded.
		final int selectedPosition = dbUtil.getWeekSelectedPosition(vRoundId, weekData);

		if (weekAdapter == null) {
			weekAdapter = new MyWeekAdapter(weekData, selectedPosition, isFromMySports, weeklyDetailsListView);
			weeklyDetailsListView.setAdapter(weekAdapter);
		} else {
			weekAdapter.setData(weekData, selectedPosition, isFromMySports, weeklyDetailsListView);
		}
		weekAdapter.setCompetitionId(vCompetitionId);
		// The list scrolls so the selected round is shown.
		weeklyDetailsListView.setSelection(selectedPosition);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (weeklyDetailsListView != null)
			selectionPosition = weeklyDetailsListView.getFirstVisiblePosition();
	}

	/**
	 * This Method for setting the Listeners for the Views in the screen
	 */
	private void setListeners() {

	}

	/**
	 * This Method is for initializing all the Views in the Particular Fragment
	 */
	private void initializeViews(final RelativeLayout contentLayout) {
		weeklyDetailsListView = (ListView) contentLayout.findViewById(R.id.leaguesListView);
	}

	private void setTopBar() {
		// A blank id skips the query and clears the top bar name instead.
		if (vCompetitionId != null && vCompetitionId.trim().length() > 0) {
			final StringBuilder query = new StringBuilder();
			query.append(" SELECT  c.vCompetitonName AS vCompetitonName") // 0
					.append(" FROM competition c ")
					.append(" WHERE c.vCompetitionId = \"")
					// double embedded quotes so the id stays inside the quoted literal
					.append(vCompetitionId.replace("\"", "\"\""))
					.append("\" ");
			final Cursor c = PlayupLiveApplication.getDatabaseWrapper().selectQuery(query.toString());
			if (c != null) {
				// When no competition row matches, the name is left unchanged, but the cursor is
				// still closed and the search is still reset.
				if (c.getCount() > 0) {
					c.moveToFirst();
					final HashMap<String, String> map = new HashMap<String, String>();
					map.put("vCompetitionName", c.getString(c.getColumnIndex("vCompetitonName")));
					final Message msg = new Message();
					msg.obj = map;
					PlayupLiveApplication.callUpdateTopBarFragments(msg);
				}
				c.close();
			}
		} else {
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("vCompetitionName", "");
			final Message msg = new Message();
			msg.obj = map;
			PlayupLiveApplication.callUpdateTopBarFragments(msg);
		}
		final Message msg1 = new Message();
		msg1.obj = "resetSearchValue";
		PlayupLiveApplication.getFragmentManagerUtil().updateTopBarFragment(msg1);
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
		searchString = s;
		final DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		if (weekData != null) {
			weekData.clear();
			weekData = null;
		}
		weekData = dbUtil.getWeekDetails(vCompetitionId, searchString);
		// The selected round is worked out again within the filtered rows, so the highlight
		// matches their positions.
		final int selectedPosition = dbUtil.getWeekSelectedPosition(vRoundId, weekData);
		final Animation anim1 = AnimationUtils.loadAnimation(PlayUpActivity.context, R.anim.enter);
		// Filtering always builds a new adapter instead of reusing the old one through setData.
		weekAdapter = new MyWeekAdapter(weekData, selectedPosition, isFromMySports, weeklyDetailsListView);
		weeklyDetailsListView.setAdapter(weekAdapter);
		weekAdapter.setCompetitionId(vCompetitionId);
		anim1.setDuration(300);
		weeklyDetailsListView.startAnimation(anim1);
	}

}
