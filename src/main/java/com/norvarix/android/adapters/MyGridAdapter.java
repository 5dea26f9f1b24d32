/*
 * Binds a contest table, which maps each field name to a list of string values indexed by row
 * position, into the match header rows of a ListView. In dummy mode the list shows a fixed number
 * of rows: rows that have a contest id are filled and the rest are blanked; in normal mode it
 * shows one row per entry in "vContestId". getView inflates each row once, caches its child views
 * in a ViewHolder, and hands the row to showHeader. showHeader works out whether the match is
 * live, completed or upcoming, sets a sport background and fills scores for cricket, baseball or
 * AFL. The scroll listener, attached by both constructors and both setData methods, holds back
 * data-set refreshes during a touch scroll or fling and refreshes once the list is idle. A row
 * click reads the contest id from the row's tag and opens the match room after a 500 ms delay.
 */
package com.norvarix.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.activity.PlayUpActivity;
import com.norvarix.android.application.PlayupLiveApplication;
import com.norvarix.android.fragment.CurrentLeagueRoundFragment;
import com.norvarix.android.util.Constants;
import com.norvarix.android.util.DateUtil;
import com.norvarix.android.util.FragmentManagerUtil;
import com.norvarix.android.util.ImageDownloader;
import com.norvarix.android.util.Logs;

import java.util.Hashtable;
import java.util.List;

/**
 * 
 * This adapter shows a match header for each contest in the list.
 * 
 * 
 */
public class MyGridAdapter extends BaseAdapter implements View.OnClickListener {

	/** Contest data, one list of values per field name. */
	private Hashtable<String, List<String>> data;

	/**
	 * List this adapter feeds; the constructors and setData attach scrollListener to it so
	 * refreshes can be deferred while it scrolls.
	 */
	ListView leagueBase;
	/**
	 * Built on each click and read only when the delayed runnable runs, so a second click within
	 * the delay replaces it and the runnable sends the latest contest id.
	 */
	Bundle bundle;

	private DateUtil dateUtil = new DateUtil();
	/**
	 * Taken from PlayUpActivity.context at construction; when that context was null at that point
	 * this stays null, and getView then returns a bare inflated header with no holder and no data.
	 */
	private LayoutInflater inflater;
	private ImageDownloader imageDownloader = new ImageDownloader();

	/** Number of rows shown in dummy mode. */
	private int items = 0;

	/** Whether the adapter shows a fixed number of rows. */
	private boolean isDummy = false;

	private String sportName = null;

	/**
	 * This is the constructor of this class.
	 * 
	 * @param wtbClub
	 *            represents data
	 * @param items
	 *            represents items
	 * @param leagueBase
	 *            represents the list view
	 * @param sportName
	 *            represents sportName
	 */
	public MyGridAdapter(Hashtable<String, List<String>> wtbClub, int items,
			ListView leagueBase, String sportName) {
		if (this.data != null) {
			data.clear();
			data = null;
		}
		// Dummy-mode constructor: getCount will report items no matter how many contest ids the
		// table holds.
		this.data = wtbClub;
		this.items = items;
		// Setting dummy mode here makes getView blank any row past the end of "vContestId" instead
		// of indexing into it.
		this.isDummy = true;
		this.leagueBase = leagueBase;
		// Starts unblocked so the first notifyDataSetChanged reaches the list.
		this.isListViewScrolling = false;

		// AbsListView keeps a single scroll listener, so this replaces any listener already on the
		// list.
		if (leagueBase != null)
			leagueBase.setOnScrollListener(scrollListener);

		// The context is a static field of the activity; without it no inflater is cached and
		// every row comes from the early return in getView.
		if (PlayUpActivity.context != null) {
			inflater = (LayoutInflater) PlayUpActivity.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	}

	/**
	 * This is the constructor of this class.
	 * 
	 * @param matchForfixtures
	 *            Represents matchForfixtures
	 * @param sportName
	 *            represents sportName
	 * @param leagueBase
	 *            represents the list view
	 */
	public MyGridAdapter(Hashtable<String, List<String>> matchForfixtures,
			String sportName, ListView leagueBase) {
		if (this.data != null) {
			data.clear();
			data = null;
		}
		this.sportName = sportName;
		// Normal-mode constructor: the row count comes from the size of the "vContestId" list.
		this.data = matchForfixtures;
		this.isDummy = false;
		this.leagueBase = leagueBase;
		this.isListViewScrolling = false;

		// Without this listener, notifyDataSetChanged is never deferred, because
		// isListViewScrolling stays false.
		if (leagueBase != null)
			leagueBase.setOnScrollListener(scrollListener);

		if (PlayUpActivity.context != null) {
			inflater = (LayoutInflater) PlayUpActivity.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	}

	/**
	 * This method is used to Set the data.
	 * 
	 * @param matchForfixtures
	 *            represents matchForfixtures
	 * @param leagueBase
	 *            represents the list view
	 * @param sportName
	 *            represents sportName
	 */
	public void setData(Hashtable<String, List<String>> matchForfixtures,
			ListView leagueBase, String sportName) {

		// The table held so far is cleared before it is replaced, so passing in the same table
		// object that is already held leaves the adapter with an empty table.
		if (this.data != null) {
			data.clear();
			data = null;
		}
		this.sportName = sportName;
		this.data = matchForfixtures;
		this.isDummy = false;
		this.leagueBase = leagueBase;
		// Resetting the flag before the refresh below means this call always reaches the list,
		// even if a scroll was in progress.
		this.isListViewScrolling = false;

		if (leagueBase != null)
			leagueBase.setOnScrollListener(scrollListener);

		// Goes through the override below, which passes to BaseAdapter only while not scrolling;
		// the flag was just reset, so the refresh happens now.
		this.notifyDataSetChanged();

	}

	/**
	 * This method is used to Set the data.
	 * 
	 * @param wtbClub
	 *            represents data
	 * @param items
	 *            represents items
	 * @param leagueBase
	 *            represents the list view
	 */
	public void setData(Hashtable<String, List<String>> wtbClub, int items,
			ListView leagueBase) {
		// Same clearing rule as the other setData: handing back the currently held table empties
		// it first.
		if (this.data != null) {
			data.clear();
			data = null;
		}
		this.data = wtbClub;
		this.items = items;
		// Switching to dummy mode makes getCount return items on the next layout pass.
		this.isDummy = true;
		this.leagueBase = leagueBase;
		this.isListViewScrolling = false;

		if (leagueBase != null)
			leagueBase.setOnScrollListener(scrollListener);

		// Refreshes immediately, since the scroll flag was reset just above.
		this.notifyDataSetChanged();

	}

	/**
	 * This method is used to get the items count.
	 * 
	 */
	public int getCount() {

		// Dummy mode returns items directly, e.g. items 5 with only 2 contest ids still gives 5
		// rows. Normal mode returns the size of "vContestId", e.g. 3 ids give 3 rows; a null
		// table, a missing key or an empty list gives 0.
		return isDummy ? items : (data != null)
				&& (data.get("vContestId") != null)
				&& (data.get("vContestId").size() > 0) ? data.get(
				"vContestId").size() : 0;

	}

	/**
	 * This method is used to get the item.
	 * 
	 */
	public Object getItem(int position) {

		// Returns the position itself rather than contest data, so callers of getItem get an
		// Integer.
		return position;

	}

	/**
	 * This method is used to get the item id.
	 * 
	 */
	public long getItemId(int position) {

		// Ids are positions, so they are not stable across data changes.
		return position;

	}

	/**
	 * This method is used to get the view after inflating its layout.
	 * 
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		try {
			// With no cached inflater the row is inflated without a holder or tag, so it shows the
			// layout's defaults and cannot be clicked through to a match.
			if (inflater == null) {
				return ((LayoutInflater) PlayUpActivity.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.match_header, null);
			}
			// A new row: inflate the header layout and look up every child view once so later
			// binds of a recycled row skip the findViewById calls.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.match_header, null);
				vh.matchTime = (TextView) convertView
						.findViewById(R.id.matchTime);
				vh.team1Score = (TextView) convertView
						.findViewById(R.id.team1Score);
				vh.team2Score = (TextView) convertView
						.findViewById(R.id.team2Score);
				vh.team1Name = (TextView) convertView
						.findViewById(R.id.team1Name);
				vh.team2Name = (TextView) convertView
						.findViewById(R.id.team2Name);
				vh.liveText = (TextView) convertView
						.findViewById(R.id.liveText);

				vh.matchSummary = (TextView) convertView
						.findViewById(R.id.matchSummary);
				vh.cricketSummary = (LinearLayout) convertView
						.findViewById(R.id.cricketSummary);
				vh.baseballSummary = (LinearLayout) convertView
						.findViewById(R.id.baseballSummary);
				vh.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				vh.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
				vh.player1 = (TextView) convertView.findViewById(R.id.player1);
				vh.player2 = (TextView) convertView.findViewById(R.id.player2);
				vh.subplayer1 = (TextView) convertView
						.findViewById(R.id.subplayer1);
				vh.subplayer2 = (TextView) convertView
						.findViewById(R.id.subplayer2);
				vh.matchStartingTime = (TextView) convertView
						.findViewById(R.id.matchStartingTime);
				vh.upcomingText = (TextView) convertView
						.findViewById(R.id.upcomingText);
				vh.sportMainView = (LinearLayout) convertView
						.findViewById(R.id.sportMainView);
				vh.lastEventView = (LinearLayout) convertView
						.findViewById(R.id.lastEventView);
				vh.lastEventDesc = (TextView) convertView
						.findViewById(R.id.lastEventDesc);
				vh.lastEventName = (TextView) convertView
						.findViewById(R.id.lastEventName);
				vh.fixtureDivider = (ImageView) convertView
						.findViewById(R.id.fixtureDivider);
				// Fonts are set once per inflated row here; showHeader sets most of them again on
				// each bind.
				setTypeFaces(vh);
				// The holder occupies the view's default tag; the contest id is stored under a
				// keyed tag so the two do not collide.
				convertView.setTag(vh);
			} else {

				// A recycled row brings its holder along, and its views still show the previous
				// row's content until showHeader or the blanking branch resets them.
				vh = (ViewHolder) convertView.getTag();
			}
			// In dummy mode only positions inside the "vContestId" list are bound; e.g. items 5
			// with 2 ids fills rows 0 and 1 and blanks rows 2 to 4.
			if (isDummy) {
				if ((data != null) && (data.get("vContestId") != null)
						&& (data.get("vContestId").size() > position)) {
					convertView.setId(position);
					// onClick reads this keyed tag to learn which contest to open.
					convertView.setTag(R.id.about_txtview,
							data.get("vContestId").get(position));
					convertView.setOnClickListener(this);
					showHeader(vh, position);
				} else {
					// Blank rows drop the click listener so a recycled row that once held a
					// contest no longer opens it.
					convertView.setOnClickListener(null);
					vh.icon1.setImageBitmap(null);
					vh.icon2.setImageBitmap(null);
					vh.icon1.setVisibility(View.INVISIBLE);
					vh.icon2.setVisibility(View.INVISIBLE);

					vh.player1.setText("");
					vh.player2.setText("");

					vh.subplayer1.setText("");
					vh.subplayer2.setText("");
					vh.subplayer1.setVisibility(View.GONE);
					vh.subplayer2.setVisibility(View.GONE);
					vh.lastEventView.setVisibility(View.GONE);

					vh.upcomingText.setVisibility(View.GONE);
					vh.matchStartingTime.setVisibility(View.GONE);

					vh.team1Name.setText("");
					vh.team2Name.setText("");
					vh.team1Score.setText("");
					vh.team2Score.setText("");
					vh.matchSummary.setText("");
					vh.matchTime.setText("");
					vh.cricketSummary.setVisibility(View.GONE);
					vh.baseballSummary.setVisibility(View.GONE);
					// Resource 0 removes any sport background left from an earlier bind of this
					// view.
					vh.sportMainView.setBackgroundResource(0);

				}
			} else {
				// Normal mode indexes "vContestId" directly; positions stay in range because
				// getCount is that list's size.
				convertView.setId(position);
				convertView.setTag(R.id.about_txtview,
						data.get("vContestId").get(position));
				convertView.setOnClickListener(this);
				showHeader(vh, position);
			}

		} catch (Exception e) {
			// A failure anywhere in binding is only logged, and the row is returned with whatever
			// was set before the failure.
			Logs.show(e);
		}

		// Every row but the last shows the divider; with getCount() 4, rows 0 to 2 show it and row
		// 3 hides it.
		if (position != (getCount() - 1)) {
			vh.fixtureDivider.setVisibility(View.VISIBLE);
		} else {
			vh.fixtureDivider.setVisibility(View.GONE);
		}

		return convertView;

	}

	/**
	 * This method is used to set the typefaces of the header views.
	 * 
	 * @param vh
	 *            represents vh
	 */
	private void setTypeFaces(ViewHolder vh) {

		// Body text uses the regular sans font, while team names, scores and the start time use
		// the display font.
		vh.matchSummary.setTypeface(Constants.OPEN_SANS_REGULAR);
		vh.matchTime.setTypeface(Constants.OPEN_SANS_REGULAR);
		vh.player1.setTypeface(Constants.OPEN_SANS_REGULAR);
		vh.player2.setTypeface(Constants.OPEN_SANS_REGULAR);
		vh.subplayer1.setTypeface(Constants.OPEN_SANS_REGULAR);
		vh.subplayer2.setTypeface(Constants.OPEN_SANS_REGULAR);
		vh.team1Name.setTypeface(Constants.BEBAS_NEUE);
		vh.team2Name.setTypeface(Constants.BEBAS_NEUE);
		vh.team1Score.setTypeface(Constants.BEBAS_NEUE);
		vh.team2Score.setTypeface(Constants.BEBAS_NEUE);
		vh.lastEventName.setTypeface(Constants.OPEN_SANS_REGULAR);
		vh.lastEventDesc.setTypeface(Constants.OPEN_SANS_REGULAR);
		vh.upcomingText.setTypeface(Constants.OPEN_SANS_REGULAR);
		vh.matchStartingTime.setTypeface(Constants.BEBAS_NEUE);

	}

	/**
	 * Notifies the list of changed data unless it is scrolling.
	 * 
	 */
	public void notifyDataSetChanged() {

		// Refreshes requested during a touch scroll or fling are dropped here; the idle callback
		// issues one refresh afterwards, so data changed mid-scroll still shows once the list
		// stops.
		if (!isListViewScrolling)
			super.notifyDataSetChanged();

	}

	/** Set while the list is scrolling. */
	boolean isListViewScrolling = false;

	/** Tracks the scroll state and refreshes the list once it stops. */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		// Each constructor and setData attach this listener to the list they are given, and it
		// drives the flag that gates notifyDataSetChanged.
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {

			// Clear the flag before refreshing, or the override would skip this refresh too.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				isListViewScrolling = false;
				notifyDataSetChanged();
				break;
			// Both touch scrolling and flinging block refreshes until the list goes idle.
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isListViewScrolling = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isListViewScrolling = true;
				break;
			}

		}

		// Only scroll state matters here; positions during a scroll are not used.
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

	/**
	 * This method is used to show the content of a match header.
	 * 
	 * @param v
	 *            represents v
	 * @param position
	 *            represents position
	 */

	private void showHeader(ViewHolder v, int position) {

		// Any exception in the body, from a missing field list, a short list or an unparsable
		// number, ends the bind at that step and is logged by the catch at the end.
		try {
			// A table with no home-team entries leaves the row's views as they were.
			if ((data != null) && (data.get("vHomeTeamId") != null)
					&& data.get("vHomeTeamId").size() > 0) {

				// null or empty means live, "Completed" means finished,
				// anything else is the upcoming start time
				String output = null;

				try {
					// If the time conversion throws, output stays null and the row is drawn as
					// live.
					output = new DateUtil().Match_TimeRoomFragment(
							data.get("dStartTime").get(position),
							data.get("dEndTime").get(position),
							data.get("dScheduledStartTime").get(
									position));

				} catch (Exception e) {
					Logs.show(e);
				}
				// A recycled view may still show another match, so icons, player lines, last
				// event, upcoming labels and scores are reset before this row's values are set.
				v.icon1.setImageBitmap(null);
				v.icon2.setImageBitmap(null);
				v.icon1.setVisibility(View.INVISIBLE);
				v.icon2.setVisibility(View.INVISIBLE);

				v.player1.setText("");
				v.player2.setText("");

				v.subplayer1.setText("");
				v.subplayer2.setText("");
				v.subplayer1.setVisibility(View.GONE);
				v.subplayer2.setVisibility(View.GONE);
				v.lastEventView.setVisibility(View.GONE);

				v.upcomingText.setVisibility(View.GONE);
				v.matchStartingTime.setVisibility(View.GONE);
				v.team1Score.setText("");
				v.team2Score.setText("");

				// The team names are set before any step that can throw, so a failed bind still
				// shows this row's teams.
				v.team1Name.setText(data.get("vHomeDisplayName").get(
						position));
				v.team2Name.setText(data.get("vAwayDisplayName").get(
						position));

				// Fonts are set again on every bind, in addition to the once-per-row call in
				// getView.
				v.matchSummary.setTypeface(Constants.OPEN_SANS_REGULAR);
				v.matchTime.setTypeface(Constants.OPEN_SANS_REGULAR);
				v.player1.setTypeface(Constants.OPEN_SANS_REGULAR);
				v.player2.setTypeface(Constants.OPEN_SANS_REGULAR);
				v.subplayer1.setTypeface(Constants.OPEN_SANS_REGULAR);
				v.subplayer2.setTypeface(Constants.OPEN_SANS_REGULAR);
				v.team1Name.setTypeface(Constants.BEBAS_NEUE);
				v.team2Name.setTypeface(Constants.BEBAS_NEUE);
				v.team1Score.setTypeface(Constants.BEBAS_NEUE);
				v.team2Score.setTypeface(Constants.BEBAS_NEUE);
				v.lastEventName.setTypeface(Constants.OPEN_SANS_REGULAR);
				v.lastEventDesc.setTypeface(Constants.OPEN_SANS_REGULAR);

				// Live state: the "live" label and the text summary show, and the time line and
				// both sport panels are hidden.
				if (output == null) {
					v.liveText.setVisibility(View.VISIBLE);
					v.matchSummary.setVisibility(View.VISIBLE);
					v.matchTime.setVisibility(View.GONE);
					v.cricketSummary.setVisibility(View.GONE);
					v.baseballSummary.setVisibility(View.GONE);
					v.matchSummary.setText(data.get("vSummary").get(
							position));
				} else if (output.length() != 0) {
					v.liveText.setVisibility(View.GONE);
					v.matchSummary.setVisibility(View.GONE);
					v.matchTime.setVisibility(View.VISIBLE);
					v.cricketSummary.setVisibility(View.GONE);
					v.baseballSummary.setVisibility(View.GONE);
					if (output.equalsIgnoreCase("Completed")) {
						v.matchTime.setText(R.string.completed);
						v.matchTime.setTextColor(Color.parseColor("#696B6E"));
					}

				} else {
					// An empty output is treated the same as live.
					v.liveText.setVisibility(View.VISIBLE);
					v.matchSummary.setVisibility(View.VISIBLE);
					v.matchTime.setVisibility(View.GONE);
					v.cricketSummary.setVisibility(View.GONE);
					v.baseballSummary.setVisibility(View.GONE);
					v.matchSummary.setText(data.get("vSummary").get(
							position));
				}

				// The competition name matters only for football and soccer, where an "NFL"
				// competition gets the NFL background.
				String sportsName = null, competitionName = null, sportType = null;

				// get the competition name to define the sports icon

				if (data.get("vCompetitionName").get(position) != null) {
					competitionName = data.get("vCompetitionName").get(
							position);
				}

				// The sports name is read but not used in the branches below.
				if (data.get("vSportsName").get(position) != null) {
					sportsName = data.get("vSportsName").get(position);
				}

				// get the sports type to define the activity flow

				sportType = data.get("vSportType").get(position);

				// check data
				if (sportType != null) {

					// The sport type picks the row background, compared case-insensitively against
					// Constants; a null or unknown type keeps whatever background the view had.
					if (sportType.equalsIgnoreCase(Constants.CRICKET)) {
						v.sportMainView
								.setBackgroundResource(R.drawable.sport_cricket);

					} else if (sportType.equalsIgnoreCase(Constants.BASEBALL)) {
						v.sportMainView
								.setBackgroundResource(R.drawable.sport_baseball);

					} else if (sportType.equalsIgnoreCase(Constants.AFL)) {
						v.sportMainView
								.setBackgroundResource(R.drawable.sport_afl);

					} else if (sportType.equalsIgnoreCase(Constants.BASKETBALL)) {
						v.sportMainView
								.setBackgroundResource(R.drawable.sport_basketball);

					} else if (sportType.equalsIgnoreCase(Constants.FOOTBALL)
							|| sportType.equalsIgnoreCase(Constants.SOCCER)) {

						// Football and soccer rows use the NFL background when the competition is
						// "NFL" (case-insensitive) and the football background otherwise.
						if ((competitionName != null)
								&& competitionName.equalsIgnoreCase("NFL")) {
							v.sportMainView
									.setBackgroundResource(R.drawable.sport_nfl);
						} else {
							v.sportMainView
									.setBackgroundResource(R.drawable.sport_football);

						}
						// Only a live football or soccer match shows its last event, and only when
						// the event name has visible characters; the short message is shown beside
						// it even if it is null.
						if (output == null || output.length() == 0) {
							String lastEvtName = data.get(
									"vLastEventName").get(position);
							String lastEvtDesc = data.get(
									"vShortMessage").get(position);

							if ((lastEvtName != null)
									&& (lastEvtName.trim().length() != 0)) {
								v.lastEventView.setVisibility(View.VISIBLE);
								v.lastEventName.setText(lastEvtName);
								v.lastEventDesc.setText(lastEvtDesc);
							}
						}

					} else if (sportType.equalsIgnoreCase(Constants.HOCKEY)
							|| sportType.equalsIgnoreCase(Constants.ICE_HOCKEY)) {
						v.sportMainView
								.setBackgroundResource(R.drawable.sport_nhl);

					} else if (sportType
							.equalsIgnoreCase(Constants.RUGBY_LEAGUE)) {
						v.sportMainView
								.setBackgroundResource(R.drawable.sport_league);

					} else if (sportType
							.equalsIgnoreCase(Constants.RUGBY_UNION)) {
						v.sportMainView
								.setBackgroundResource(R.drawable.sport_union);

					} else if (sportType.equalsIgnoreCase(Constants.NFL)) {
						v.sportMainView
								.setBackgroundResource(R.drawable.sport_nfl);

					} else if (sportType
							.equalsIgnoreCase(Constants.TEST_CRICKET)) {
						v.sportMainView
								.setBackgroundResource(R.drawable.sport_cricket_test);

					}
				}

				// Cricket and Test cricket share one score format; each side's score is built from
				// its total and wickets.
				String totalScore1 = null, totalScore2 = null;

				if (sportType != null
						&& (sportType.equalsIgnoreCase(Constants.CRICKET) || sportType
								.equalsIgnoreCase(Constants.TEST_CRICKET))) {

					// Live and completed matches get a runs/wickets score: total 145 with wickets
					// 3 gives "145/3", wickets "10" gives "145", and total 0 with wickets 0 gives
					// "0". Any other output keeps the raw totals, which the upcoming block clears
					// later.
					if (output == null
							|| output.equalsIgnoreCase("Completed") == true) {

						// Both values must parse as integers, or the outer catch ends the header
						// here. With total 0 and wickets 0 the score is "0".
						if ((Integer.parseInt(data.get("iWickets1")
								.get(position)) == 0)
								&& (Integer.parseInt(data
										.get("iTotal1").get(position)) == 0)) {
							totalScore1 = data.get("iTotal1").get(
									position);
						} else {
							totalScore1 = data.get("iTotal1").get(
									position)
									+ (data.get("iWickets1")
											.get(position).trim().equals("10") ? ""
											: "/"
													+ data.get(
															"iWickets1")
															.get(position));
						}

						// Same rule for the second side, and again both values must parse as
						// integers.
						if ((Integer.parseInt(data.get("iWickets2")
								.get(position)) == 0)
								&& (Integer.parseInt(data
										.get("iTotal2").get(position)) == 0)) {
							totalScore2 = data.get("iTotal2").get(
									position);
						} else {
							totalScore2 = data.get("iTotal2").get(
									position)
									+ (data.get("iWickets2")
											.get(position).trim().equals("10") ? ""
											: "/"
													+ data.get(
															"iWickets2")
															.get(position));
						}
					} else {
						// Raw totals for a match that is neither live nor completed.
						totalScore1 = data.get("iTotal1").get(position);
						totalScore2 = data.get("iTotal2").get(position);
					}

					// Player lines are built as an initial plus surname, e.g. first "john" and
					// last "Smith" give "J.Smith"; a missing first name leaves just the surname,
					// and a missing surname leaves the line empty.
					String firstname1 = "", lastname1 = "", firstname2 = "", lastname2 = "";
					String batsmanstats1 = "", batsmanstats2 = "";
					String playerDetails1 = "", playerDetails2 = "";
					firstname1 = data.get("vPlayerFirstName1").get(
							position);
					firstname2 = data.get("vPlayerFirstName2").get(
							position);
					lastname1 = data.get("vPlayerLastName1").get(
							position);
					lastname2 = data.get("vPlayerLastName2").get(
							position);
					batsmanstats1 = data.get("vStats1").get(position);
					batsmanstats2 = data.get("vStats2").get(position);
					String role1 = data.get("vRole1").get(position);
					String role2 = data.get("vRole2").get(position);

					String firstNameStriker = "";
					String lastNameStriker = "";
					String firstNameNonstriker = "";

					String lastNameNonstriker = "";
					String statsStriker = "";
					String statsNonstriker = "";

					// The annotations and the stats strings read in this block are fetched but not
					// placed in any view here.
					String strikerAnnotation = data.get("vAnnotation")
							.get(position);

					String nonStrikerAnnotation = data.get(
							"vAnnotation2").get(position);

					firstNameStriker = data.get("vStrikerFirstName")
							.get(position);
					lastNameStriker = data.get("vStrikerLastName").get(
							position);
					firstNameNonstriker = data.get(
							"vNonStrikerFirstName").get(position);
					lastNameNonstriker = data.get(
							"vNonStrikerLastName").get(position);
					statsStriker = data.get("vStrikerStats").get(
							position);
					statsNonstriker = data.get("vNonStrikerStats").get(
							position);

					String nbatsmanNonstrikername = "";
					String nbatsmanstrikername = "";

					// Striker name uses the same initial-plus-surname rule as the player lines.
					if ((firstNameStriker == null)
							|| (firstNameStriker.length() <= 0)) {
						if ((lastNameStriker != null)
								&& (lastNameStriker.length() > 0)) {
							nbatsmanstrikername = nbatsmanstrikername
									+ lastNameStriker;
						}
					} else {

						if ((lastNameStriker != null)
								&& (lastNameStriker.length() > 0)) {
							nbatsmanstrikername = nbatsmanstrikername
									+ Character.toUpperCase(firstNameStriker
											.charAt(0))
									+ '.';
							nbatsmanstrikername = nbatsmanstrikername
									+ lastNameStriker;
						}

					}
					// Non-striker name: same rule, and the only cricket name that is shortened.
					if ((firstNameNonstriker == null)
							|| (firstNameNonstriker.length() <= 0)) {
						if ((lastNameNonstriker != null)
								&& (lastNameNonstriker.length() > 0)) {
							nbatsmanNonstrikername = nbatsmanNonstrikername
									+ lastNameNonstriker;
						}

					} else {
						if ((lastNameNonstriker != null)
								&& (lastNameNonstriker.length() > 0)) {
							nbatsmanNonstrikername = nbatsmanNonstrikername
									+ Character.toUpperCase(firstNameNonstriker
											.charAt(0))
									+ '.';

							// A surname longer than 15 characters keeps its first 13 and gains
							// "...", e.g. a 16-letter surname becomes 13 letters plus "..." after
							// the initial.
							if (lastNameNonstriker.length() > 15) {
								nbatsmanNonstrikername = nbatsmanNonstrikername
										+ lastNameNonstriker.substring(0, 13)
										+ "...";
							} else {
								nbatsmanNonstrikername = nbatsmanNonstrikername
										+ lastNameNonstriker;
							}
						}

					}
					// Player1

					if ((firstname1 == null) || (firstname1.length() <= 0)) {
						if ((lastname1 != null) && (lastname1.length() > 0)) {
							playerDetails1 = playerDetails1 + lastname1;
						}

					} else {
						if ((lastname1 != null) && (lastname1.length() > 0)) {
							playerDetails1 = playerDetails1
									+ Character.toUpperCase(firstname1.charAt(0))
									+ '.';
							playerDetails1 = playerDetails1 + lastname1;
						}

					}

					// Player2

					if ((firstname2 == null) || (firstname2.length() <= 0)) {
						if ((lastname2 != null) && (lastname2.length() > 0)) {
							playerDetails2 = playerDetails2 + lastname2;
						}

					} else {
						if ((lastname2 != null) && (lastname2.length() > 0)) {
							playerDetails2 = playerDetails2
									+ Character.toUpperCase(firstname2.charAt(0))
									+ '.';
							playerDetails2 = playerDetails2 + lastname2;
						}

					}

					// An empty line hides both the role icon and the text, so the row collapses
					// for that side.
					if ((playerDetails1 == null)
							|| (playerDetails1.trim().length() <= 0)) {
						v.icon1.setVisibility(View.GONE);
						v.player1.setVisibility(View.GONE);
					} else {

						v.icon1.setVisibility(View.VISIBLE);
						v.player1.setVisibility(View.VISIBLE);
						// The batsman icon gets 4 px of top padding and the bowler icon none; any
						// other role keeps the icon's previous image.
						if (role1 != null
								&& role1.equalsIgnoreCase("batsman")) {
							v.icon1.setPadding(0, 4, 0, 0);
							v.icon1.setImageResource(R.drawable.icon_cricket_icon_batsman);
						} else if (role1 != null
								&& role1.equalsIgnoreCase("bowler")) {
							v.icon1.setPadding(0, 0, 0, 0);
							v.icon1.setImageResource(R.drawable.icon_cricket_icon_bowler);
						}
						v.player1.setText(playerDetails1);
					}

					if ((playerDetails2 == null)
							|| (playerDetails2.trim().length() <= 0)) {
						v.icon2.setVisibility(View.GONE);
						v.player2.setVisibility(View.GONE);
					} else {

						v.icon2.setVisibility(View.VISIBLE);
						v.player2.setVisibility(View.VISIBLE);
						if (role2 != null
								&& role2.equalsIgnoreCase("batsman")) {
							v.icon2.setPadding(0, 4, 0, 0);
							v.icon2.setImageResource(R.drawable.icon_cricket_icon_batsman);
						} else if (role2 != null
								&& role2.equalsIgnoreCase("bowler")) {
							v.icon2.setPadding(0, 0, 0, 0);
							v.icon2.setImageResource(R.drawable.icon_cricket_icon_bowler);
						}
						v.player2.setText(playerDetails2);
					}

					// When player1 is a batsman, its sub-line shows the non-striker's name and the
					// icon is forced visible with the batsman image.
					if (role1 != null && role1.equalsIgnoreCase("batsman")) {

						if ((nbatsmanNonstrikername == null)
								|| (nbatsmanNonstrikername.trim().length() <= 0)) {
							v.subplayer1.setVisibility(View.GONE);
						} else {
							v.icon1.setVisibility(View.VISIBLE);
							v.icon1.setImageResource(R.drawable.icon_cricket_icon_batsman);
							v.subplayer1.setVisibility(View.VISIBLE);
							v.subplayer1.setText(nbatsmanNonstrikername);
						}

					}

					// The same check for player2, again using the non-striker's name.
					if (role2 != null && role2.equalsIgnoreCase("batsman")) {

						if ((nbatsmanNonstrikername == null)
								|| (nbatsmanNonstrikername.trim().length() <= 0)) {
							v.subplayer2.setVisibility(View.GONE);
						} else {
							v.icon2.setVisibility(View.VISIBLE);
							v.icon2.setImageResource(R.drawable.icon_cricket_icon_batsman);
							v.subplayer2.setVisibility(View.VISIBLE);
							v.subplayer2.setText(nbatsmanNonstrikername);
						}

					}

					// Overs, run rate and last ball are shown only in the live cricket panel
					// below.
					String overs = data.get("vOvers").get(position);
					String runRate = data.get("vRunRate").get(position);
					String lastball = data.get("vLastBall").get(
							position);

					// A live cricket match replaces the text summary with the cricket panel, whose
					// labels are found by id inside that panel on each bind.
					if (output == null || output.length() == 0) {
						v.matchSummary.setVisibility(View.GONE);
						v.matchTime.setVisibility(View.GONE);
						v.baseballSummary.setVisibility(View.GONE);
						v.cricketSummary.setVisibility(View.VISIBLE);
						v.liveText.setVisibility(View.GONE);

						((TextView) v.cricketSummary.findViewById(R.id.overs))
								.setText(PlayUpActivity.context.getResources()
										.getString(R.string.over)
										+ " "
										+ overs);
						((TextView) v.cricketSummary
								.findViewById(R.id.runrate))
								.setText(PlayUpActivity.context.getResources()
										.getString(R.string.runrate)
										+ " "
										+ runRate);
						((TextView) v.cricketSummary
								.findViewById(R.id.lastball))
								.setText(PlayUpActivity.context.getResources()
										.getString(R.string.lastball)
										+ " "
										+ lastball);

						((TextView) v.cricketSummary.findViewById(R.id.overs))
								.setTypeface(Constants.OPEN_SANS_REGULAR);
						((TextView) v.cricketSummary
								.findViewById(R.id.runrate))
								.setTypeface(Constants.OPEN_SANS_REGULAR);
						((TextView) v.cricketSummary
								.findViewById(R.id.lastball))
								.setTypeface(Constants.OPEN_SANS_REGULAR);

					}

					// Scores are set here for every cricket state; the upcoming and
					// no-live-updates blocks further down may clear them afterwards.
					v.team1Score.setText(totalScore1);
					v.team2Score.setText(totalScore2);

				}

				// baseball
				else if (sportType != null
						&& sportType.equalsIgnoreCase(Constants.BASEBALL)) {

					// Baseball: player lines, role icons and, while live, the count, outs, innings
					// and bases panel.
					String firstname1 = "", lastname1 = "", firstname2 = "", lastname2 = "";
					String playerDetails1 = "", playerDetails2 = "";
					firstname1 = data.get("vPlayerFirstName1").get(
							position);
					firstname2 = data.get("vPlayerFirstName2").get(
							position);
					lastname1 = data.get("vPlayerLastName1").get(
							position);
					lastname2 = data.get("vPlayerLastName2").get(
							position);
					String role1 = data.get("vRole1").get(position);
					String role2 = data.get("vRole2").get(position);
					String base1 = data.get("vBase1").get(position);
					String base2 = data.get("vBase2").get(position);
					String innningsHalf = data.get("vInnningsHalf")
							.get(position);
					// Innings, balls, outs and strikes must parse as integers; otherwise the outer
					// catch ends the header.
					int innings = Integer.parseInt(data
							.get("iInnnings").get(position));
					int balls1 = Integer.parseInt(data.get(
							"iBalls1").get(position));
					int balls2 = Integer.parseInt(data.get(
							"iBalls2").get(position));
					int outs1 = Integer.parseInt(data.get("iOut1")
							.get(position));
					int outs2 = Integer.parseInt(data.get("iOut2")
							.get(position));
					int strikes1 = Integer.parseInt(data.get(
							"iStrikes1").get(position));
					int strikes2 = Integer.parseInt(data.get(
							"iStrikes2").get(position));

					if ((firstname1 == null) || (firstname1.length() <= 0)) {
						if ((lastname1 != null) && (lastname1.length() > 0)) {
							playerDetails1 = playerDetails1 + lastname1;
						}

					} else {
						if ((lastname1 != null) && (lastname1.length() > 0)) {
							playerDetails1 = playerDetails1
									+ Character.toUpperCase(firstname1.charAt(0))
									+ '.';
							// Surnames longer than 10 characters keep their first 9 and gain
							// "...", e.g. an 11-letter surname shows 9 letters plus "...".
							if (lastname1.length() > 10) {
								playerDetails1 = playerDetails1
										+ lastname1.substring(0, 9) + "...";
							} else {
								playerDetails1 = playerDetails1 + lastname1;
							}
						}

					}

					// Player2

					if ((firstname2 == null) || (firstname2.length() <= 0)) {
						if ((lastname2 != null) && (lastname2.length() > 0)) {
							playerDetails2 = playerDetails2 + lastname2;
						}

					} else {
						if ((lastname2 != null) && (lastname2.length() > 0)) {
							playerDetails2 = playerDetails2
									+ Character.toUpperCase(firstname2.charAt(0))
									+ '.';
							if (lastname2.length() > 10) {
								playerDetails2 = playerDetails2
										+ lastname2.substring(0, 9) + "...";
							} else {
								playerDetails2 = playerDetails2 + lastname2;
							}

						}

					}

					if ((playerDetails1 == null)
							|| (playerDetails1.trim().length() <= 0)) {
						v.icon1.setVisibility(View.GONE);
						v.player1.setVisibility(View.GONE);
					} else {

						v.icon1.setVisibility(View.VISIBLE);
						v.player1.setVisibility(View.VISIBLE);
						// Any role other than "batter", including null, gets the pitcher icon.
						if (role1 != null
								&& role1.equalsIgnoreCase("batter")) {
							v.icon1.setImageResource(R.drawable.icon_baseball_icon_batter);
						} else {

							v.icon1.setImageResource(R.drawable.icon_baseball_icon_pitcher);

						}
						v.player1.setText(playerDetails1);
					}

					if ((playerDetails2 == null)
							|| (playerDetails2.trim().length() <= 0)) {
						v.icon2.setVisibility(View.GONE);
						v.player2.setVisibility(View.GONE);
					} else {

						v.icon2.setVisibility(View.VISIBLE);
						v.player2.setVisibility(View.VISIBLE);
						if (role2 != null
								&& role2.equalsIgnoreCase("batter")) {
							v.icon2.setImageResource(R.drawable.icon_baseball_icon_batter);
						} else {
							v.icon2.setImageResource(R.drawable.icon_baseball_icon_pitcher);

						}
						v.player2.setText(playerDetails2);
					}

					// Live baseball shows only the baseball panel; its child views are looked up
					// inside the panel on each bind.
					if (output == null || output.length() == 0) {
						v.liveText.setVisibility(View.GONE);
						v.matchSummary.setVisibility(View.GONE);
						v.matchTime.setVisibility(View.GONE);
						v.cricketSummary.setVisibility(View.GONE);
						v.baseballSummary.setVisibility(View.VISIBLE);

						ImageView matchHalf = (ImageView) v.baseballSummary
								.findViewById(R.id.matchHalf);
						TextView matchQuarter = (TextView) v.baseballSummary
								.findViewById(R.id.matchQuarter);
						ImageView matchLoad = (ImageView) v.baseballSummary
								.findViewById(R.id.matchLoad);
						TextView strikes = (TextView) v.baseballSummary
								.findViewById(R.id.strikes);
						TextView outs = (TextView) v.baseballSummary
								.findViewById(R.id.outs);

						matchQuarter.setTypeface(Constants.OPEN_SANS_REGULAR);
						strikes.setTypeface(Constants.OPEN_SANS_REGULAR);
						outs.setTypeface(Constants.OPEN_SANS_REGULAR);

						String matchLoadStr = null;

						// The bases string comes from whichever side is batting: base1 when the
						// first player bats, else base2. A null one is kept as null and hides the
						// icon.
						if (role1 != null
								&& role1.equalsIgnoreCase("batter")) {
							matchLoadStr = base1 != null ? base1.trim() : null;
						} else {
							matchLoadStr = base2 != null ? base2.trim() : null;
						}

						// Each of the eight three-digit patterns maps to the bases drawable with
						// the same digits; any other value, such as "1" or an empty string, leaves
						// the icon invisible but still taking space.
						if (matchLoadStr != null) {

							matchLoad.setVisibility(View.VISIBLE);
							if (matchLoadStr.equalsIgnoreCase("100")) {
								matchLoad
										.setImageResource(R.drawable.icon_baseball_bases_100);
							} else if (matchLoadStr.equalsIgnoreCase("110")) {
								matchLoad
										.setImageResource(R.drawable.icon_baseball_bases_110);
							} else if (matchLoadStr.equalsIgnoreCase("111")) {
								matchLoad
										.setImageResource(R.drawable.icon_baseball_bases_111);
							} else if (matchLoadStr.equalsIgnoreCase("101")) {
								matchLoad
										.setImageResource(R.drawable.icon_baseball_bases_101);
							} else if (matchLoadStr.equalsIgnoreCase("001")) {
								matchLoad
										.setImageResource(R.drawable.icon_baseball_bases_001);
							} else if (matchLoadStr.equalsIgnoreCase("011")) {
								matchLoad
										.setImageResource(R.drawable.icon_baseball_bases_011);
							} else if (matchLoadStr.equalsIgnoreCase("010")) {
								matchLoad
										.setImageResource(R.drawable.icon_baseball_bases_010);
							} else if (matchLoadStr.equalsIgnoreCase("000")) {
								matchLoad
										.setImageResource(R.drawable.icon_baseball_bases_000);
							} else {
								matchLoad.setVisibility(View.INVISIBLE);
							}
						} else {
							matchLoad.setVisibility(View.INVISIBLE);
						}

						String quarter = "";
						String strikes1s = "";
						String outs1s = "";

						// Innings 1, 2 and 3 give "1ST", "2ND" and "3RD", every other nonzero
						// value takes "TH" (e.g. 21 gives "21TH"), and 0 leaves the label empty.
						if (innings != 0) {
							if (innings == 1) {
								quarter = quarter + innings + "ST";
							} else if (innings == 2) {
								quarter = quarter + innings + "ND";
							} else if (innings == 3) {
								quarter = quarter + innings + "RD";
							} else {
								quarter = quarter + innings + "TH";
							}
						}

						// The count and outs come from the batting side: role1 "batter" uses side
						// 1, otherwise side 2; e.g. balls 2, strikes 1, outs 1 give "2-1" and "1
						// OUT".
						if (role1 != null
								&& role1.equalsIgnoreCase("batter")) {
							strikes1s = balls1 + "-" + strikes1;
							outs1s = outs1 + " OUT";
						} else {
							strikes1s = balls2 + "-" + strikes2;
							outs1s = outs2 + " OUT";
						}

						// Only "Top" (case-insensitive) gets the top arrow; null or any other
						// value gets the bottom arrow.
						if (innningsHalf != null
								&& innningsHalf.equalsIgnoreCase("Top")) {
							matchHalf
									.setImageResource(R.drawable.icon_baseball_arrow_top_innings);
						} else {
							matchHalf
									.setImageResource(R.drawable.icon_baseball_arrow_bottom_innings);

						}

						matchQuarter.setText(quarter);
						strikes.setText(strikes1s);
						outs.setText(outs1s);

					}

					// Baseball scores are the raw totals.
					v.team1Score.setText(data.get("iTotal1").get(
							position));
					v.team2Score.setText(data.get("iTotal2").get(
							position));

				}

				// afl

				else if (sportType != null
						&& sportType.equalsIgnoreCase(Constants.AFL)) {

					// AFL: all six goal counts and both totals must parse as integers, or the
					// outer catch ends the header.
					int superGoals1 = Integer.parseInt(data.get(
							"iSuperGoals1").get(position));
					int superGoals2 = Integer.parseInt(data.get(
							"iSuperGoals2").get(position));
					int goals1 = Integer.parseInt(data.get("iGoals1")
							.get(position));
					int goals2 = Integer.parseInt(data.get("iGoals2")
							.get(position));
					int behinds1 = Integer.parseInt(data.get(
							"iBehinds1").get(position));
					int behinds2 = Integer.parseInt(data.get(
							"iBehinds2").get(position));
					String total1 = "";
					String total2 = "";

					// A side with total 0 gets an empty breakdown; otherwise goals.behinds(total),
					// e.g. goals 12, behinds 8, total 80 give "12.8(80)", and a nonzero super-goal
					// count is put in front, e.g. "1.12.8(86)".
					if (Integer.parseInt(data.get("iTotal1").get(
							position)) == 0) {
						total1 = "";
					} else {
						if (superGoals1 != 0) {
							total1 = total1 + superGoals1 + "." + goals1 + "."
									+ behinds1
									+ "("
									+ Integer.parseInt(data
											.get("iTotal1").get(
													position)) + ")";

						} else {
							total1 = total1 + goals1 + "." + behinds1
									+ "("
									+ Integer.parseInt(data
											.get("iTotal1").get(
													position)) + ")";
						}
					}

					if (Integer.parseInt(data.get("iTotal2").get(
							position)) == 0) {
						total2 = "";
					} else {
						if (superGoals2 != 0) {
							total2 = total2 + superGoals2 + "." + goals2 + "."
									+ behinds2
									+ "("
									+ Integer.parseInt(data
											.get("iTotal2").get(
													position)) + ")";

						} else {
							total2 = total2 + goals2 + "." + behinds2
									+ "("
									+ Integer.parseInt(data
											.get("iTotal2").get(
													position)) + ")";
						}
					}

					// If either side has a breakdown, both are shown in the player lines with
					// icons hidden and 10 px left padding; an empty side shows an empty line.
					if (!total1.equalsIgnoreCase("")
							|| !total2.equalsIgnoreCase("")) {
						v.icon1.setVisibility(View.INVISIBLE);
						v.icon2.setVisibility(View.INVISIBLE);
						v.player1.setVisibility(View.VISIBLE);
						v.player2.setVisibility(View.VISIBLE);
						v.subplayer1.setVisibility(View.GONE);
						v.subplayer2.setVisibility(View.GONE);
						v.player1.setPadding(10, 0, 0, 0);
						v.player2.setPadding(10, 0, 0, 0);

						v.player1.setText(total1);
						v.player2.setText(total2);

					}

					// The score fields still show the raw totals alongside the breakdown.
					v.team1Score.setText(data.get("iTotal1").get(
							position));
					v.team2Score.setText(data.get("iTotal2").get(
							position));

				}

				else {
					// Every other sport, including a null sport type, shows the raw totals.
					v.team1Score.setText(data.get("iTotal1").get(
							position));
					v.team2Score.setText(data.get("iTotal2").get(
							position));
				}

				// For matches without live updates, DateUtil decides from the three times whether
				// to replace the sport-specific content; this runs after the sport branches, so it
				// overrides them.
				if (Integer.parseInt(data.get("iHasLiveUpdates").get(
						position)) == 0) {

					boolean value = new DateUtil().isNotLiveUpdatesMatch(
							data.get("dStartTime").get(position),
							data.get("dEndTime").get(position),
							data.get("dScheduledStartTime").get(
									position));

					// Clears the player lines, icons, panels and scores and shows the post-game
					// message with an "awaiting" start line.
					if (value) {
						v.baseballSummary.setVisibility(View.GONE);
						v.cricketSummary.setVisibility(View.GONE);

						v.player1.setText("");
						v.player2.setText("");

						v.subplayer1.setText("");
						v.subplayer2.setText("");
						v.icon1.setVisibility(View.GONE);
						v.icon2.setVisibility(View.GONE);
						v.team1Score.setText("");
						v.team2Score.setText("");
						v.liveText.setVisibility(View.GONE);
						v.matchSummary.setVisibility(View.GONE);
						v.matchTime.setVisibility(View.VISIBLE);
						v.matchTime.setText(R.string.postGameScoresMsg);

						v.matchStartingTime.setVisibility(View.VISIBLE);
						v.matchStartingTime.setText(R.string.awaiting);

					}
				}

				// Any output other than null, empty or "Completed" is treated as an upcoming start
				// time; this block runs last, so it overrides the time line and the scores set
				// above.
				if (output != null && output.equalsIgnoreCase("Completed") == false) {

					v.matchTime.setVisibility(View.GONE);
					v.matchSummary.setVisibility(View.GONE);
					v.matchStartingTime.setVisibility(View.VISIBLE);
					v.upcomingText.setVisibility(View.VISIBLE);
					v.upcomingText.setText(R.string.upcoming);

					v.matchStartingTime.setVisibility(View.VISIBLE);
					try {
						// The raw output is formatted for the header; if formatting throws, the
						// unformatted text is shown instead.
						v.matchStartingTime.setText(new DateUtil()
								.matchHeaderFutureTime(output.trim()));
					} catch (Exception e) {
						v.matchStartingTime.setText(output);
					}

					// Upcoming matches show no scores, whatever the sport branch set.
					v.team1Score.setText("");
					v.team2Score.setText("");

				}

			}

		} catch (Exception e) {

			// A failure ends the bind at that step, so the row keeps the values set before it,
			// including the team names.
			Logs.show(e);

		}

	}

	/**
	 * Opens the match room of the clicked contest.
	 * 
	 */
	public void onClick(final View v) {

		// The contest id comes from the keyed tag set in getView; the bundle also names the source
		// fragment as "MySportsFragment".
		String vContestId = v.getTag(R.id.about_txtview).toString();
		if (vContestId != null) {
			bundle = new Bundle();
			bundle.putString("vContestId", vContestId);
			bundle.putString("fromFragment", "MySportsFragment");

			// If a CurrentLeagueRoundFragment is held, its pending runnable is cancelled before
			// navigating away.
			FragmentManagerUtil.FragmentHolder fh = PlayupLiveApplication.getFragmentManagerUtil()
					.checkForFragment("CurrentLeagueRoundFragment");

			if (fh != null && fh.fragment != null) {

				((CurrentLeagueRoundFragment) fh.fragment).cancelRunnable();

			}

			// Without the activity's handler the click does nothing beyond building the bundle.
			if (PlayUpActivity.handler != null) {
				// After 500 ms the main container is brought to the front and MatchRoomFragment is
				// placed in it, using the bundle field as it is when the runnable runs.
				PlayUpActivity.handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						LinearLayout li = (LinearLayout) PlayUpActivity.context
								.findViewById(R.id.main);
						li.bringToFront();
						PlayupLiveApplication
								.getFragmentManagerUtil()
								.setFragment("MatchRoomFragment",
										bundle, R.id.main);

					}
				}, 500);

			}
		}

	}

	/**
	 * Holds the views of a match header row.
	 * 
	 * 
	 */
	class ViewHolder {

		/**
		 * Filled once when a row is inflated and kept as the row's default tag for reuse.
		 */
		public LinearLayout cricketSummary, baseballSummary;

		public TextView matchSummary, matchTime, liveText, team1Name,
				team2Name, team1Score, team2Score, player1, player2, subplayer1,
				subplayer2;

		public ImageView icon1, icon2;
		/**
		 * These private fields are still read by the adapter, because Java lets the enclosing
		 * class reach private members of its inner class.
		 */
		private LinearLayout lastEventView;
		private TextView lastEventName, lastEventDesc;
		private TextView upcomingText, matchStartingTime;
        private LinearLayout sportMainView;
        private ImageView fixtureDivider;

	}

}
