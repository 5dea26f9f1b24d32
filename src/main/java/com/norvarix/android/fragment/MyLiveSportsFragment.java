/*
 * Builds a screen of the user's live competitions from the local database, with a league header
 * for each competition and its contests laid out two per row as tappable cards. On each resume it
 * clears the refresh timers, asks for live-match data for every competition live URL not already
 * keyed in runnableList, and draws the list from what the database holds. Later "LiveMatches"
 * messages to onUpdate redraw the list and arm a repeating refresh for the URL named in the
 * message, while "RefreshMatches" only re-arms it. The two maps keyed by live URL hold one
 * TimerTask and one Timer per competition; they are emptied on stop, on resume and before any
 * navigation away. Tapping a card opens MatchRoomFragment, and "handleBackButton" or "callChevron"
 * messages pick a navigation target, the back target chosen by fromFragment.
 */
package com.norvarix.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.activity.PlayUpActivity;
import com.norvarix.android.application.PlayupLiveApplication;
import com.norvarix.android.util.Constants;
import com.norvarix.android.util.DatabaseUtil;
import com.norvarix.android.util.DateUtil;
import com.norvarix.android.util.FragmentManagerUtil;
import com.norvarix.android.util.ImageDownloader;
import com.norvarix.android.util.Logs;
import com.norvarix.android.util.Util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyLiveSportsFragment extends MainFragment implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Header view whose click, handled in onClick, replaces MyLeagueSelectionFragment with a fresh
	 * instance.
	 */
	private RelativeLayout avtarTounge;

	private TextView title;

	private TextView wkText;

	private TextView weekNumber;

	private TextView liveNumber;

	private TextView liveText;

	/**
	 * Container that setMatches empties and refills on every redraw; setLiveAndDate hides it when
	 * the live count from the database is zero.
	 */
	private LinearLayout leagueBase;

	/**
	 * Set from the database's live-match count in setLiveAndDate, then overwritten in setMatches
	 * with each competition's contest count, and reset to 0 by onResume after drawing.
	 */
	private int iLiveNowCount;

	private ImageDownloader imageDownloader = new ImageDownloader();

	/**
	 * Column-keyed table in which each key maps to a list and index i in every list describes the
	 * same competition; it is replaced on each setMatches call and released in onStop.
	 */
	private Hashtable<String, List<String>> liveCompetitionData;

	/**
	 * Created in onResume and nulled in onStop; setTopBar and onUpdate post work only while it is
	 * non-null, so messages that arrive after a stop change nothing on screen.
	 */
	private Handler handler = null;

	/**
	 * One pending refresh task per competition live URL, replaced each time refreshMatches runs
	 * for that URL.
	 */
	private HashMap<String, TimerTask> refreshMatchesTask = new HashMap<String, TimerTask>();

	/**
	 * One Timer per live URL, so each competition's refresh runs on its own timer thread.
	 */
	private HashMap<String, Timer> refreshMatchesTimer = new HashMap<String, Timer>();

	private boolean isAgain = false;

	private ImageView zeroGraphic;

	/**
	 * Chooses the back-button target in onUpdate; null sends the user back to AllSportsFragment.
	 */
	private String fromFragment = null;

	/**
	 * Passed on as "vSportsId" when the back button opens a new MyLeagueSelectionFragment.
	 */
	private String vSportsId = null;

	/**
	 * Root view inflated once in onCreateView and reused by every onResume, which looks up its
	 * children again.
	 */
	RelativeLayout content_layout;

	@Override
	public void onDestroy() {
		super.onDestroy();
		fromFragment = null;
		vSportsId = null;
	}

	@Override
	public void onStop() {
		super.onStop();

		// With the handler gone, setTopBar and the UI part of onUpdate do nothing until onResume
		// creates a new one.
		handler = null;

		if (liveCompetitionData != null) {
			liveCompetitionData.clear();
			liveCompetitionData = null;
		}

		// Both the tasks and their timers are cancelled: cancelling a Timer ends its thread, and
		// clearing the maps lets refreshMatches start from an empty state.
		for (TimerTask t : refreshMatchesTask.values()) {
			t.cancel();
		}
		for (Timer t : refreshMatchesTimer.values()) {
			t.cancel();
		}

		refreshMatchesTask.clear();
		refreshMatchesTimer.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		content_layout = (RelativeLayout) inflater.inflate(R.layout.live_sports, null);
		return content_layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Needed again after onStop, which drops the handler.
		if (handler == null)
			handler = new Handler();

		if (imageDownloader == null) {
			imageDownloader = new ImageDownloader();
		}

		// Timers left from a pause without a stop are cancelled; initialize fetches again, and
		// refreshMatches schedules them into these fresh maps.
		cancelTimers();
		refreshMatchesTask = new HashMap<String, TimerTask>();
		refreshMatchesTimer = new HashMap<String, Timer>();

		setTopBar();

		// Redraws from whatever the database holds now; fresh results arrive later through
		// onUpdate.
		initialize(content_layout);
		iLiveNowCount = 0;
	}

	/**
	 * Asks the application to refresh the top bar 200 ms later on the main thread; skipped when no
	 * handler exists.
	 */
	private void setTopBar() {
		if (handler != null)
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PlayupLiveApplication.callUpdateTopBarFragments(null);
				}
			}, 200);
	}

	@Override
	public void onAgainActivated(Bundle args) {
		isAgain = true;
	}

	/**
	 * Order matters: the views must be looked up before the listener, values and typefaces are set
	 * on them, and getLiveMatches only starts requests whose results come back later as messages.
	 */
	private void initialize(RelativeLayout content_layout) {

		initializeViews(content_layout);
		getLiveMatches();
		setListeners();
		setValues();
		setTypeFaces();

	}

	/**
	 * Reads every competition live URL from the database and, for each URL not yet a key in
	 * runnableList, stores what Util.getLiveMatches returns under that URL, so a URL already
	 * listed is not requested again.
	 */
	private void getLiveMatches() {
		DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		// for getting the competition live urls list of all competition for
		// which
		// we have to get live matches
		Hashtable<String, List<String>> competitionLiveUrl = dbUtil.getCompetitionLiveUrl();
		// Nothing is requested when the table is missing, the URL list is empty or the device has
		// no internet connection.
		if (competitionLiveUrl == null || competitionLiveUrl.get("vCompetitionLiveUrl").size() <= 0 || !Util.isInternetAvailable())
			return;

		for (int i = 0; i < competitionLiveUrl.get("vCompetitionLiveUrl").size(); i++) {
			if (runnableList != null && !runnableList.containsKey(competitionLiveUrl.get("vCompetitionLiveUrl").get(i))) {
				runnableList.put(competitionLiveUrl.get("vCompetitionLiveUrl").get(i),
						new Util().getLiveMatches(competitionLiveUrl.get("vCompetitionLiveUrl").get(i), runnableList));
			}
		}
	}

	/**
	 * With a null layout the view fields keep their earlier values.
	 */
	private void initializeViews(RelativeLayout content_layout) {

		if (content_layout != null) {
			avtarTounge = (RelativeLayout) content_layout.findViewById(R.id.avtarTounge);
			title = (TextView) content_layout.findViewById(R.id.title);
			wkText = (TextView) content_layout.findViewById(R.id.wkText);
			weekNumber = (TextView) content_layout.findViewById(R.id.weekNumber);
			leagueBase = (LinearLayout) content_layout.findViewById(R.id.leagueBase);
			liveText = (TextView) content_layout.findViewById(R.id.liveText);
			liveNumber = (TextView) content_layout.findViewById(R.id.liveNumber);
			zeroGraphic = (ImageView) content_layout.findViewById(R.id.zeroGraphic);
		}
	}

	private void setListeners() {
		avtarTounge.setOnClickListener(this);
	}

	private void setValues() {
		setMatches();
	}

	/**
	 * Rebuilds the list: the header counts first, then for each competition a header, its contests
	 * in rows of two cards, and a divider before the next competition.
	 */
	private void setMatches() {

		setLiveAndDate();
		iLiveNowCount = 0;
		DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		// Without this each redraw would append a second copy of every row.
		leagueBase.removeAllViews();
		DateUtil dateUtil;

		dateUtil = new DateUtil();

		// All cards share weight 1 with 8 px vertical margins, so the two cards in a row split its
		// width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(0, 8, 0, 8);

		LayoutInflater inflater = LayoutInflater.from(PlayUpActivity.context);

		if (liveCompetitionData != null) {
			liveCompetitionData.clear();
			liveCompetitionData = null;
		}

		liveCompetitionData = dbUtil.getMyLiveCompetition();
		int count = 0;

		// Count stays 0 when the table is null or has no ids, so no competition is drawn.
		if (liveCompetitionData != null && liveCompetitionData.get("vCompetitionLiveId").size() > 0) {
			count = liveCompetitionData.get("vCompetitionLiveId").size();
		}

		for (int i = 0; i < count; i++) {
			// Drawing stops at the first null id; competitions after it are not shown.
			if (liveCompetitionData.get("vCompetitionLiveId").get(i) == null)
				break;
			String vCompetitionName = liveCompetitionData.get("vCompetitonName").get(i);
			String vRegion = liveCompetitionData.get("vRegion").get(i);
			RelativeLayout leagueHeader = (RelativeLayout) inflater.inflate(R.layout.league_header, null);

			TextView leagueName = (TextView) leagueHeader.findViewById(R.id.leagueName);
			TextView countryName = (TextView) leagueHeader.findViewById(R.id.countryName);
			leagueName.setText(vCompetitionName);
			countryName.setText(vRegion);
			leagueName.setTypeface(Constants.OPEN_SANS_BOLD);
			countryName.setTypeface(Constants.OPEN_SANS_REGULAR);
			leagueBase.addView(leagueHeader);

			// Contests of one competition, again as parallel lists keyed by column; a null table
			// or missing "vContestId" list ends the whole loop.
			Hashtable<String, List<String>> contestData = dbUtil.getSportsLiveContest(liveCompetitionData.get("vCompetitionLiveId").get(i));
			if (contestData == null || contestData.get("vContestId") == null) {
				break;
			}
			// Rows needed for two cards per row, rounded up: 5 contests give 5/2 + 5%2 = 2 + 1 = 3
			// rows.
			int len = contestData.get("vContestId").size() / 2 + contestData.get("vContestId").size() % 2;

			iLiveNowCount = contestData.get("vContestId").size();

			for (int j = 0; j < len; j++) {
				LinearLayout leagueItemLayout = new LinearLayout(PlayUpActivity.context);
				for (int k = 0; k < 2; k++) {

					// Card index j*2+k walks the contests in order; with 5 contests row 2 gets
					// index 4 and the slot for index 5 takes the filler below.
					if (j * 2 + k < contestData.get("vContestId").size()) {

						LinearLayout lin = (LinearLayout) inflater.inflate(R.layout.currentleague, null);
						lin.setLayoutParams(params);

						ImageView secondLeagueIcon = (ImageView) lin.findViewById(R.id.secondLeagueIcon);
						ImageView firstLeagueIcon = (ImageView) lin.findViewById(R.id.firstLeagueIcon);
						TextView firstLeagueName = (TextView) lin.findViewById(R.id.firstLeagueName);
						TextView firstLeagueNumber = (TextView) lin.findViewById(R.id.firstLeagueNumber);
						TextView secondLeagueName = (TextView) lin.findViewById(R.id.secondLeagueName);
						TextView secondLeagueNumber = (TextView) lin.findViewById(R.id.secondLeagueNumber);
						TextView liveBaseTime = (TextView) lin.findViewById(R.id.liveBaseTime);
						TextView liveImage = (TextView) lin.findViewById(R.id.liveImage);

						setTpyeFaces(firstLeagueName, firstLeagueNumber, secondLeagueName, secondLeagueNumber, liveBaseTime, liveImage);

						firstLeagueName.setText(contestData.get("vTeamName1").get(j * 2 + k));
						firstLeagueNumber.setText(contestData.get("iTotal1").get(j * 2 + k));
						secondLeagueName.setText(contestData.get("vTeamName2").get(j * 2 + k));
						secondLeagueNumber.setText(contestData.get("iTotal2").get(j * 2 + k));

						// These three values decide the card state: completed, live or upcoming.
						String dStartTime = contestData.get("dStartTime").get(j * 2 + k);
						String dEndTime = contestData.get("dEndTime").get(j * 2 + k);
						String sportName = contestData.get("vSportsName").get(j * 2 + k);

						String output;
						// A contest with a start time and a non-empty end time counts as completed.
						// Only otherwise is the time text worked out from the dates.
						if ((dStartTime != null) && (dEndTime != null) && dEndTime.length() > 0) {
							output = "Completed";
						} else {
							// Reached when the start time is null or the end time is null or
							// empty.
							output = dateUtil.Match_Time(dStartTime, dEndTime);
						}

						imageDownloader.download(contestData.get("vTeamUrl1").get(j * 2 + k), firstLeagueIcon, false, null);
						imageDownloader.download(contestData.get("vTeamUrl2").get(j * 2 + k), secondLeagueIcon, false, null);

						// The contest id is stored under this tag key and read back in onTouch to
						// open the match room.
						lin.setTag(R.id.about_txtview, contestData.get("vContestId").get(j * 2 + k));
						// checking for the match status that is it a completed,
						// a
						// live or a future one
						if (output != null && output.equalsIgnoreCase("Completed")) {
							liveBaseTime.setText(PlayUpActivity.context.getString(R.string.completed));
							setMatchStatusPanel(lin, 0);
						} else if (dStartTime != null && dStartTime.length() > 0
								&& (dEndTime == null || (dEndTime != null && dEndTime.length() < 1))) {
							// Cricket cards show the overs and write wickets after each score:
							// total "145" with wickets "3" shows "145/3", wickets "10" shows just
							// "145", and a zero total or zero wickets keeps the plain total.
							if (sportName != null && sportName.trim().equalsIgnoreCase("Cricket")) {
								liveBaseTime.setText(PlayUpActivity.context.getString(R.string.over) + ":" + contestData.get("vOvers").get(j * 2 + k));

								if (contestData.get("iWickets1").get(j * 2 + k) != null && contestData.get("iWickets1").get(j * 2 + k).trim().length() > 0) {
									if (Integer.parseInt(contestData.get("iWickets1").get(j * 2 + k)) != 0) {
										if (Integer.parseInt(contestData.get("iTotal1").get(j * 2 + k)) != 0) {
											firstLeagueNumber.setText(contestData.get("iTotal1").get(j * 2 + k)
													+ (contestData.get("iWickets1").get(j * 2 + k).trim().equals("10") ? "" : ("/" + contestData.get("iWickets1").get(
															j * 2 + k))));
										}
									}

								}

								if (contestData.get("iWickets2").get(j * 2 + k) != null && contestData.get("iWickets2").get(j * 2 + k).trim().length() > 0) {
									if (Integer.parseInt(contestData.get("iWickets2").get(j * 2 + k)) != 0) {
										if (Integer.parseInt(contestData.get("iTotal2").get(j * 2 + k)) != 0) {
											secondLeagueNumber.setText(contestData.get("iTotal2").get(j * 2 + k)
													+ (contestData.get("iWickets2").get(j * 2 + k).trim().equals("10") ? "" : ("/" + contestData.get("iWickets2").get(
															j * 2 + k))));
										}
									}
								}

							} else {
								// Sports other than cricket show the summary text in place of
								// overs.
								liveBaseTime.setText(contestData.get("vSummary").get(j * 2 + k));
							}
							setMatchStatusPanel(lin, 1);
						} else {
							liveBaseTime.setText(dateUtil.Match_Time(dStartTime, dEndTime));
							setMatchStatusPanel(lin, 2);
						}

						lin.setOnTouchListener(this);
						leagueItemLayout.addView(lin);
					} else {
						// Invisible filler keeps a lone last card at half width, since both
						// children of the row share weight 1.
						LinearLayout lin = (LinearLayout) inflater.inflate(R.layout.currentleague, null);
						lin.setLayoutParams(params);
						lin.setVisibility(View.INVISIBLE);
						leagueItemLayout.addView(lin);
					}
				}
				leagueBase.addView(leagueItemLayout);
			}
			contestData.clear();
			// A divider goes only between competitions: with 3 competitions, dividers follow the
			// first and second.
			if (i + 1 < count) {
				ImageView divider = new ImageView(PlayUpActivity.context);
				divider.setBackgroundResource(R.drawable.match_divider);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

				param.setMargins(4, 4, 4, 4);
				leagueBase.addView(divider, param);
			}
		}
	}

	/**
	 * Team names and scores get the bold face, the time line the regular face and the live label
	 * the semibold face.
	 */
	private void setTpyeFaces(TextView firstLeagueName, TextView firstLeagueNumber, TextView secondLeagueName, TextView secondLeagueNumber,
			TextView liveBaseTime, TextView liveImage) {
		firstLeagueName.setTypeface(Constants.OPEN_SANS_BOLD);
		firstLeagueNumber.setTypeface(Constants.OPEN_SANS_BOLD);
		secondLeagueName.setTypeface(Constants.OPEN_SANS_BOLD);
		secondLeagueNumber.setTypeface(Constants.OPEN_SANS_BOLD);
		liveBaseTime.setTypeface(Constants.OPEN_SANS_REGULAR);
		liveImage.setTypeface(Constants.OPEN_SANS_SEMIBOLD);
	}

	/**
	 * Fills the header with the database's live-match count, the current month and the date number
	 * from DateUtil; a zero count shows the no-live title, the grey live icon and the zero graphic
	 * in place of the list.
	 */
	private void setLiveAndDate() {

		try {
			DateUtil dateUtil;
			dateUtil = new DateUtil();

			DatabaseUtil dbUtil = DatabaseUtil.getInstance();
			iLiveNowCount = dbUtil.getMyLiveMatches();

			liveNumber.setText(String.valueOf(iLiveNowCount));
			wkText.setText(dateUtil.getCurrentMonth());
			weekNumber.setText(String.valueOf(dateUtil.getCurrentDate()));
			if (iLiveNowCount > 0) {
				leagueBase.setVisibility(View.VISIBLE);
				zeroGraphic.setVisibility(View.GONE);
			} else {
				liveText.setBackgroundResource(R.drawable.live_icon_grey);
				title.setText(PlayUpActivity.context.getString(R.string.noLive));
				leagueBase.setVisibility(View.GONE);
				zeroGraphic.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Any exception is logged and the remaining header steps are skipped.
			Logs.show(e);
		}
	}

	private void setTypeFaces() {
		title.setTypeface(Constants.OPEN_SANS_REGULAR);
		wkText.setTypeface(Constants.OPEN_SANS_REGULAR);
		weekNumber.setTypeface(Constants.OPEN_SANS_REGULAR);
		liveNumber.setTypeface(Constants.OPEN_SANS_BOLD);
		liveText.setTypeface(Constants.OPEN_SANS_REGULAR);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Re-arms the repeating refresh for one live URL, using the cache time the database stores for
	 * it.
	 */
	private void refreshMatches(final String vCompetitionLiveUrl) {
		DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		int cacheTime = Integer.parseInt(dbUtil.getCacheTime(vCompetitionLiveUrl));
		if (refreshMatchesTask != null) {
			// A TimerTask cannot be scheduled twice, so the old one is cancelled and a new task
			// built on each call.
			if (refreshMatchesTask.containsKey(vCompetitionLiveUrl)) {
				refreshMatchesTask.get(vCompetitionLiveUrl).cancel();
			}
			refreshMatchesTask.put(vCompetitionLiveUrl, new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's thread; like getLiveMatches it adds a request only when
					// the URL is not already a key in runnableList.
					if (runnableList != null && !runnableList.containsKey(vCompetitionLiveUrl)) {
						runnableList.put(vCompetitionLiveUrl, new Util().getLiveMatches(vCompetitionLiveUrl, runnableList));
					}
				}
			});
		}
		if (refreshMatchesTimer != null) {
			if (refreshMatchesTimer.containsKey(vCompetitionLiveUrl)) {
				// The old timer is cancelled so only one schedule per URL stays active.
				refreshMatchesTimer.get(vCompetitionLiveUrl).cancel();
			}
			refreshMatchesTimer.put(vCompetitionLiveUrl, new Timer());
			if (cacheTime <= 0)
				cacheTime = 5;
			// The cache time is in seconds, used as both first delay and period: a cache time of
			// 30 runs the task after 30000 ms and then every 30000 ms. A zero or negative value
			// falls back to 5 seconds.
			refreshMatchesTimer.get(vCompetitionLiveUrl).schedule(refreshMatchesTask.get(vCompetitionLiveUrl), 1000 * cacheTime, 1000 * cacheTime);
		}
	}

	/**
	 * Navigation messages are handled at once on the calling thread, while list updates are posted
	 * to the main thread and run only if the fragment is still visible by then.
	 */
	@Override
	public void onUpdate(final Message msg) {
		if (msg != null && msg.obj != null) {

			if (msg.obj.toString().equalsIgnoreCase("handleBackButton")) {
				// With no source fragment: drop any MyLeagueSelectionFragment and return to
				// AllSportsFragment.
				if (fromFragment == null) {
					boolean doesExists = PlayupLiveApplication.getFragmentManagerUtil().checkIfFragmentExists("MyLeagueSelectionFragment");
					if (doesExists) {
						PlayupLiveApplication.getFragmentManagerUtil().removeFragment("MyLeagueSelectionFragment");
					}
					cancelRunnable();
					PlayupLiveApplication.getFragmentManagerUtil().popBackStackTill("AllSportsFragment");
				} else if (fromFragment.equalsIgnoreCase("MatchRoomFragment")) {
					boolean doesExists = PlayupLiveApplication.getFragmentManagerUtil().checkIfFragmentExists("MyLeagueSelectionFragment");

					if (doesExists) {
						LinearLayout li = (LinearLayout) PlayUpActivity.context.findViewById(R.id.main);
						li.bringToFront();
						FragmentManagerUtil.FragmentHolder fh = PlayupLiveApplication.getFragmentManagerUtil().checkForFragment(
								"MyLeagueSelectionFragment");
						if (fh != null && fh.fragment != null) {
							fh.fragment.onResume();
						}
						PlayupLiveApplication.getFragmentManagerUtil().popBackStackTill("MyLeagueSelectionFragment");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("vSportsId", vSportsId);
						bundle.putInt("showLiveLeague", 1);

						cancelTimers();
						PlayupLiveApplication.getFragmentManagerUtil().setFragment("MyLeagueSelectionFragment", bundle);
					}
					cancelRunnable();
				} else if (fromFragment.equalsIgnoreCase("MyProfileFragment")) {
					cancelRunnable();
					PlayupLiveApplication.getFragmentManagerUtil().popBackStackTill("MyProfileFragment");
				}
				// The back message always ends here, also when fromFragment matches none of the
				// names above.
				return;

			} else if (msg.obj.toString().equalsIgnoreCase("callChevron")) {
				// The chevron pops back to an existing AllSportsFragment, or else stops refreshes
				// and opens a new one.
				if (PlayupLiveApplication.getFragmentManagerUtil().checkIfFragmentExists("AllSportsFragment")) {
					PlayupLiveApplication.getFragmentManagerUtil().popBackStackTill("AllSportsFragment");
				} else {
					cancelRunnable();
					cancelTimers();
					PlayupLiveApplication.getFragmentManagerUtil().setFragment("AllSportsFragment");
				}

			}
		}
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isVisible()) {

						// New data for a competition: redraw from the database, then re-arm that
						// URL's refresh.
						if (msg != null && msg.obj != null && msg.obj.toString().equalsIgnoreCase("LiveMatches")) {
							setValues();
							if (msg.getData() != null && msg.getData().containsKey("vCompetionLiveUrl")) {
								refreshMatches(msg.getData().getString("vCompetionLiveUrl"));
							}
						}
						// A refresh request only re-arms the timer for the URL without redrawing.
						if (msg != null && msg.obj != null && msg.obj.toString().equalsIgnoreCase("RefreshMatches")) {
							if (msg.getData() != null && msg.getData().containsKey("vCompetionLiveUrl")) {
								refreshMatches(msg.getData().getString("vCompetionLiveUrl"));
							}
						}
					}
				}
			});
		}

	}

	/**
	 * Same cleanup as onStop, used before leaving for another fragment so no refresh runs while
	 * this screen is away.
	 */
	private void cancelTimers() {
		for (TimerTask t : refreshMatchesTask.values()) {
			t.cancel();
		}
		for (Timer t : refreshMatchesTimer.values()) {
			t.cancel();
		}

		refreshMatchesTask.clear();
		refreshMatchesTimer.clear();

	}

	/**
	 * Gives cards a pressed look on down, and on up restores it and opens MatchRoomFragment for
	 * the card's contest with this fragment named as the source; returning true consumes every
	 * touch event on the card.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			selectDeSelectState(v, true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			selectDeSelectState(v, false);

			LinearLayout li = (LinearLayout) PlayUpActivity.context.findViewById(R.id.main);
			li.bringToFront();
			String vContestId = v.getTag(R.id.about_txtview).toString();

			Bundle bundle = new Bundle();
			bundle.putString("vContestId", vContestId);
			bundle.putString("fromFragment", "MyLiveSportsFragment");
			cancelRunnable();
			cancelTimers();
			PlayupLiveApplication.getFragmentManagerUtil().setFragment("MatchRoomFragment", bundle, R.id.main);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			selectDeSelectState(v, false);
		}

		return true;
	}

	/**
	 * Pressed cards get the pressed background and white time text; on release the background
	 * depends on whether the live label is visible, which setMatchStatusPanel sets only for live
	 * cards.
	 */
	private void selectDeSelectState(View v, boolean isSelected) {
		if (isSelected) {
			((RelativeLayout) v.findViewById(R.id.layoutBackground)).setBackgroundResource(R.drawable.live_match_base_d);
			((TextView) v.findViewById(R.id.liveBaseTime)).setTextColor(Color.WHITE);

		} else {
			if (((TextView) v.findViewById(R.id.liveImage)).getVisibility() == View.VISIBLE) {
				((RelativeLayout) v.findViewById(R.id.layoutBackground)).setBackgroundResource(R.drawable.live_match_base);
			} else {
				((RelativeLayout) v.findViewById(R.id.layoutBackground)).setBackgroundColor(Color.parseColor("#FFFFFF"));
			}

			((TextView) v.findViewById(R.id.liveBaseTime)).setTextColor(Color.parseColor("#28A645"));
		}
	}

	/**
	 * Only avtarTounge is handled: the current MyLeagueSelectionFragment is removed and a new one
	 * opened with fromMySports false.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avtarTounge:
			PlayupLiveApplication.getFragmentManagerUtil().removeFragment("MyLeagueSelectionFragment");
			Bundle bundle = new Bundle();
			bundle.putBoolean("fromMySports", false);
			cancelRunnable();
			cancelTimers();
			PlayupLiveApplication.getFragmentManagerUtil().setFragment("MyLeagueSelectionFragment", bundle);
			break;
		}
	}

	/**
	 * Styles a card for its status: 0 shows scores in the "#736E73" colour on a plain background
	 * with the live label gone, 1 uses "#28A645" with the live background and visible live label,
	 * and 2 hides the scores and live label while keeping their space.
	 */
	private void setMatchStatusPanel(View v, int status) {
		switch (status) {
		case 0:
			((TextView) v.findViewById(R.id.firstLeagueNumber)).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.secondLeagueNumber)).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.liveBaseTime)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.firstLeagueName)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.firstLeagueNumber)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.secondLeagueName)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.secondLeagueNumber)).setTextColor(Color.parseColor("#736E73"));
			((RelativeLayout) v.findViewById(R.id.layoutBackground)).setBackgroundColor(Color.parseColor("#FFFFFF"));
			((TextView) v.findViewById(R.id.liveImage)).setVisibility(View.GONE);
			break;
		case 1:
			((TextView) v.findViewById(R.id.firstLeagueNumber)).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.secondLeagueNumber)).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.liveBaseTime)).setTextColor(Color.parseColor("#28A645"));
			((TextView) v.findViewById(R.id.firstLeagueName)).setTextColor(Color.parseColor("#28A645"));
			((TextView) v.findViewById(R.id.firstLeagueNumber)).setTextColor(Color.parseColor("#28A645"));
			((TextView) v.findViewById(R.id.secondLeagueName)).setTextColor(Color.parseColor("#28A645"));
			((TextView) v.findViewById(R.id.secondLeagueNumber)).setTextColor(Color.parseColor("#28A645"));
			((RelativeLayout) v.findViewById(R.id.layoutBackground)).setBackgroundResource(R.drawable.live_match_base);
			((TextView) v.findViewById(R.id.liveImage)).setVisibility(View.VISIBLE);
			break;
		case 2:
			((TextView) v.findViewById(R.id.liveBaseTime)).setTextColor(Color.parseColor("#28A645"));
			((TextView) v.findViewById(R.id.firstLeagueName)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.firstLeagueNumber)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.secondLeagueName)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.secondLeagueNumber)).setVisibility(View.INVISIBLE);
			((RelativeLayout) v.findViewById(R.id.layoutBackground)).setBackgroundColor(Color.parseColor("#FFFFFF"));
			((TextView) v.findViewById(R.id.liveImage)).setVisibility(View.INVISIBLE);
			break;
		}
	}

}
