/*
 * Shows the weeks (rounds) of one competition as a list, reading them from the local database and
 * refreshing when a "CalendarUpdate" message arrives. Arguments set the competition, round and
 * caller, either at creation or through onAgainActivated, and onResume then sets the top bar,
 * queues a background data fetch and fills the list. A search value from the top bar swaps the
 * full week list for a filtered one until the back button clears it. The back button either clears
 * the search or pops the back stack to the screen that opened this one.
 */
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
import com.norvarix.android.adapters.WeekAdapter;
import com.norvarix.android.application.PlayupLiveApplication;
import com.norvarix.android.util.DatabaseUtil;
import com.norvarix.android.util.Util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class WeeklyDetailsFragment extends MainFragment {

    private ListView weeklyDetailsListView;
    private Hashtable<String , List<String>> weekData ;
    private WeekAdapter weekAdapter;
    private String vCurrentSeasonUrl;
    private String vCompetitionId = null;
    private String vRoundId = null;
    private Handler handler;
    private boolean isFromMySports = false;
    private String fromFragment = null;
    /**
     * Set once the fragment is reused with new arguments, so onCreateView does not overwrite them
     * with the original getArguments() bundle.
     */
    private boolean isAgain = false;
    RelativeLayout content_layout;
    private String searchString;
    private LinearLayout progressLinear;
    /**
     * First visible row saved in onPause, or -1 when none has been saved; once set it wins over
     * the selected round's position.
     */
    private int selectionPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        content_layout = (RelativeLayout)inflater.inflate(R.layout.league_selection,null);
        if(!isAgain) {
            Bundle bundle = getArguments();
            setCompetitionId(bundle);
        }
        return content_layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        vCompetitionId = null;
        vRoundId = null;
        fromFragment = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the handler gone, a "CalendarUpdate" arriving while stopped is dropped; onResume
        // creates a new handler and reloads the list anyway.
        handler = null;
        // Clearing the search here means a resume after a stop shows the full list, while a plain
        // pause and resume keeps the filter.
        searchString = null;
        if (weekData != null) {
            weekData = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler == null) {
            handler = new Handler();
        }
        LiveSportsFragment.isInLiveRoom = false;
        CurrentLeagueRoundFragment.isInRoundRoom = false;
        initialize(content_layout);
        // Forces setValues to build a new adapter, because initialize has just looked up the list
        // view again from content_layout.
        weekAdapter = null;
        if (searchString != null && searchString.trim().length() > 0) {
            filterText(searchString);
        } else {
            setValues();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (weeklyDetailsListView != null){
            selectionPosition = weeklyDetailsListView.getFirstVisiblePosition();
        }
    }

    /**
     * Competition and round ids keep their previous values when a key is missing, while caller,
     * my-sports flag and season URL fall back to null or false.
     */
    private void setCompetitionId(Bundle bundle) {

        if (bundle != null && bundle.containsKey("vCompetitionId")) {
            vCompetitionId = bundle.getString("vCompetitionId");
        }
        if (bundle != null && bundle.containsKey("vRoundId")) {
            vRoundId = bundle.getString("vRoundId");
        }
        if (bundle != null && bundle.containsKey("fromFragment")) {
            fromFragment = bundle.getString("fromFragment");
        } else {
            fromFragment = null;
        }
        if (bundle != null && bundle.containsKey("fromMySports")) {
            isFromMySports = bundle.getBoolean("fromMySports");
        } else {
            isFromMySports = false;
        }
        if (bundle != null && bundle.containsKey("vCurrentSeasonUrl")) {
            vCurrentSeasonUrl= bundle.getString("vCurrentSeasonUrl");
        } else {
            vCurrentSeasonUrl= null;
        }
    }

    @Override
    public void onAgainActivated(Bundle args) {
        isAgain = true;
        setCompetitionId(args);
    }

    private void initialize(RelativeLayout content_layout) {
        setTopBar();
        initializeViews(content_layout);
        getRoundData();
        setListeners();
    }

    /**
     * A blank id sends an empty name; a non-blank id with no matching row sends no name message at
     * all, leaving the previous title. The search box reset is sent in every case.
     */
    private void setTopBar(){
        if (vCompetitionId != null && vCompetitionId.trim().length() > 0) {
            // double any quote characters so the id cannot break out of the quoted literal
            final Cursor c = PlayupLiveApplication.getDatabaseWrapper().selectQuery(" SELECT  c.vCompetitonName AS vCompetitonName " +
                    "FROM competition c  " +
                    "WHERE c.vCompetitionId = " + "\"" + vCompetitionId.replace("\"", "\"\"") + "\" ");
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    HashMap<String,String> map = new HashMap<String, String>();
                    map.put("vCompetitionName", c.getString(c.getColumnIndex("vCompetitonName")));
                    Message msg = new Message();
                    msg.obj = map;
                    PlayupLiveApplication.callUpdateTopBarFragments(msg);
                }
                c.close();
            }
        } else {
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("vCompetitionName","");
            Message msg = new Message();
            msg.obj = map;
            PlayupLiveApplication.callUpdateTopBarFragments(msg);
        }

        Message msg = new Message();
        msg.obj = "resetSearchValue";
        PlayupLiveApplication.getFragmentManagerUtil().updateTopBarFragment(msg);
    }

    private void getRoundData(){
        // A season URL takes precedence over the competition id; the key check prevents queuing a
        // second job while one with the same key is still in runnableList.
        if (vCurrentSeasonUrl != null && vCurrentSeasonUrl.trim().length() > 0  ) {
            if (runnableList != null && !runnableList.containsKey("GET_CURRENT_SEASON_DATA")) {
                runnableList.put("GET_CURRENT_SEASON_DATA",new Util().getCurrentSeasonData(vCurrentSeasonUrl, runnableList));
            }
        } else {
            if (runnableList != null && !runnableList.containsKey("GET_COMPETITION_ROUND_DATA")) {
                runnableList.put("GET_COMPETITION_ROUND_DATA", new Util().getCompetitionRoundData(vCompetitionId,runnableList));
            }
        }
    }

    @Override
    public void onUpdate(Message msg) {
        // Back button: a non-blank search is cleared first, so one press leaves search and a
        // second press leaves the screen.
        if (msg != null && msg.obj != null && msg.obj.toString().equalsIgnoreCase("handleBackButton")) {
            // A blank search from a named fragment falls through to the branches below.
            if ((searchString != null && searchString.trim().length() > 0) || fromFragment == null) {
                if (searchString != null && searchString.trim().length() > 0) {
                    cancelRunnable();
                    Message msg1 = new Message();
                    msg1.obj = "resetSearchValue";
                    PlayupLiveApplication.getFragmentManagerUtil().updateTopBarFragment(msg1);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("vCompetitionId",vCompetitionId);
                    bundle.putString("vRoundId",vRoundId);
                    bundle.putString("fromFragment",fromFragment);
                    if (fromFragment == null) {
                        PlayupLiveApplication.getFragmentManagerUtil().popBackStack("WeeklyDetailsFragment");
                    }
                }
            } else if (fromFragment == null){
                cancelRunnable();
                PlayupLiveApplication.getFragmentManagerUtil().popBackStackTill("AllSportsFragment");
            } else if (fromFragment.equalsIgnoreCase("MyProfileFragment")) {
                final LinearLayout li = (LinearLayout) PlayUpActivity.context.findViewById(R.id.main);
                li.bringToFront();
                cancelRunnable();
                PlayupLiveApplication.getFragmentManagerUtil().popBackStackTill("MyProfileFragment");
            }
        } else if (msg != null && msg.getData() != null && msg.getData().containsKey("search_value")) {
            // Each change to the search text rebuilds the list from the filtered query.
            filterText(msg.getData().get("search_value").toString());
        } else if (msg != null && msg.obj != null && msg.obj.toString().equalsIgnoreCase("CalendarUpdate")){
            if (handler != null) {
                // Posting to the handler moves the refresh onto the thread the handler was created
                // on in onResume, and isVisible skips it once the fragment is off screen.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isVisible()){
                            dismissProgressIndicator();
                            setValues();
                        }
                    }
                });
            }
        }
    }

    private void setValues() {
        DatabaseUtil dbUtil = DatabaseUtil.getInstance();
        // The old table is cleared before the new one is fetched, so no row from a previous
        // competition can stay in the adapter.
        if (weekData != null) {
            weekData.clear();
            weekData = null;
        }
        weekData = dbUtil.getWeekData(vCompetitionId);
        // No weeks yet means the fetch from getRoundData is still pending; the spinner stays until
        // a "CalendarUpdate" triggers this method again.
        if (weekData == null || weekData.size() == 0) {
            showProgressIndicator();
        } else {
            dismissProgressIndicator();
        }
        int selectedPosition = dbUtil.getWeekSelectedPosition(vRoundId, weekData);
        // The adapter is reused if it exists, but onResume nulls it, so reuse happens only on
        // repeated calendar updates.
        if (weekAdapter == null) {
            weekAdapter = new WeekAdapter(weekData,selectedPosition,isFromMySports,fromFragment,weeklyDetailsListView);
            weeklyDetailsListView.setAdapter(weekAdapter);
        } else {
            weekAdapter.setData(weekData, selectedPosition, isFromMySports, fromFragment, weeklyDetailsListView);
        }
        // Example: the user scrolled to row 5 and the current round is at row 2; after returning,
        // row 5 is shown rather than row 2.
        if (selectionPosition != -1) {
            weeklyDetailsListView.setSelection(selectionPosition);
        } else {
            weeklyDetailsListView.setSelection(selectedPosition);
        }
        weekAdapter.setCompetitionId(vCompetitionId);
    }

    private void setListeners() {

    }

    private void initializeViews(RelativeLayout contentLayout) {
        weeklyDetailsListView = (ListView)contentLayout.findViewById(R.id.leaguesListView);
        progressLinear = (LinearLayout) contentLayout.findViewById(R.id.progressLeagues);
    }

    private void showProgressIndicator() {
        // isShown also reports false when a parent is hidden, so this guard skips the toggle only
        // if the progress view is already on screen.
        if (progressLinear != null && !progressLinear.isShown()) {
            progressLinear.setVisibility(View.VISIBLE);
            weeklyDetailsListView.setVisibility(View.GONE);
        }
    }

    private void dismissProgressIndicator() {
        // Mirrors showProgressIndicator: swaps only while the list is not on screen, so repeated
        // calls do nothing.
        if (weeklyDetailsListView != null && !weeklyDetailsListView.isShown()) {
            weeklyDetailsListView.setVisibility(View.VISIBLE);
            progressLinear.setVisibility(View.GONE);
        }
    }

    private void filterText(String s) {
        // A null search is kept as an empty string, so searchString is never null after a filter.
        if (s != null) {
            searchString = s;
        } else {
            searchString = "";
        }

        DatabaseUtil dbUtil = DatabaseUtil.getInstance();
        if (weekData != null) {
            weekData.clear();
            weekData = null;
        }
        // getWeekDetails takes the search text, unlike the unfiltered getWeekData used by
        // setValues; the progress indicator is not touched here.
        weekData = dbUtil.getWeekDetails(vCompetitionId,searchString);
        int selectedPosition = dbUtil.getWeekSelectedPosition(vRoundId, weekData);
        final Animation anim1 = AnimationUtils.loadAnimation(PlayUpActivity.context, R.anim.enter);
        // Unlike setValues, a new adapter is always built, so each keystroke replaces the list and
        // replays the enter animation.
        weekAdapter = new WeekAdapter(weekData,selectedPosition,isFromMySports,fromFragment,weeklyDetailsListView);
        weeklyDetailsListView.setAdapter(weekAdapter);

        // The fixed 300 ms overrides whatever duration the enter animation resource defines.
        anim1.setDuration(300);
        weeklyDetailsListView.startAnimation(anim1);
        weekAdapter.setCompetitionId(vCompetitionId);
    }
}
