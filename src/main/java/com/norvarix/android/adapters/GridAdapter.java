/*
 * Binds a column-oriented table of match data to the rows of a ListView, with one match_header row
 * per match. The table maps each field name to a list of strings, and a row's values are the
 * entries at its position in every list; the vContestId list alone fixes how many rows there are.
 * getView creates or recycles a row with a ViewHolder, tags it with its contest id and passes it
 * to showHeader. showHeader first resets the recycled widgets, then picks a live, upcoming,
 * completed or awaiting layout and adds sport-specific details. Tapping a row opens that contest's
 * match room, and the scroll listener rebinds the rows when scrolling stops.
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
import com.norvarix.android.util.Constants;
import com.norvarix.android.util.DateUtil;
import com.norvarix.android.util.ImageDownloader;
import com.norvarix.android.util.Logs;

import java.util.Hashtable;
import java.util.List;

public class GridAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater;
	/**
	 * Column table where each key is a field name such as vContestId or iTotal1, and each value
	 * holds one string per match in row order. Every list that a row reads must have an entry at
	 * that row's position, or showHeader throws and stops part way.
	 */
	private Hashtable<String, List<String>> data;
	private DateUtil dateUtil = new DateUtil();
	private ImageDownloader imageDownloader = null;
	private int items = 0;
	private boolean isDummy = false;
	private String sportName = null;
	/**
	 * The list this adapter registers its scroll listener on; setData replaces it.
	 */
	ListView leagueBase;
	/**
	 * True while the list is touch-scrolled or flung, and false once it settles. It is written
	 * only by the constructor, setData and the scroll listener.
	 */
	boolean isListViewScrolling = false;

	/**
	 * Stores the table and list, registers scrollListener on the list and gets a LayoutInflater
	 * from PlayUpActivity.context, so that static context must already be set when the adapter is
	 * built.
	 */
	public GridAdapter(Hashtable<String, List<String>> data,
			ListView leagueBase, String sportName) {
		dateUtil = new DateUtil();
		imageDownloader = new ImageDownloader();
		this.sportName = sportName;
		this.data = data;
		isDummy = false;

		this.leagueBase = leagueBase;
		isListViewScrolling = false;
		// scrollListener is a field initializer, so Java has already assigned it before this
		// constructor body runs, even though it is declared lower in the class.
		this.leagueBase.setOnScrollListener(scrollListener);

		inflater = (LayoutInflater) PlayUpActivity.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}



	/**
	 * Swaps in a new table, list and sport name without rebuilding the adapter. The listener is
	 * registered again because the list may be a different one, and notifyDataSetChanged makes the
	 * list call getCount and getView again against the new table.
	 */
	public void setData(Hashtable<String, List<String>> data,
			ListView leagueBase, String sportName) {
		this.sportName = sportName;
		this.data = data;
		this.leagueBase = leagueBase;
		isListViewScrolling = false;
		this.leagueBase.setOnScrollListener(scrollListener);
		notifyDataSetChanged();
	}



	/**
	 * The row count is the length of the vContestId list alone. A null table, a missing key or an
	 * empty list gives 0, and any exception is logged and also gives 0; showHeader then reads the
	 * other columns at the same positions.
	 */
	public int getCount() {
		try {
			if (data != null && data.get("vContestId") != null)
				if(data.get("vContestId").size()>0)
					return data.get("vContestId").size();
				else
					return 0;
			else
				return 0;
		} catch (Exception e) {
			Logs.show(e);
			 return 0;
		}
	}

	/**
	 * Rows are identified by the contest id tag set in getView rather than through this method,
	 * which returns null for every position.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	/**
	 * Every position reports id 0.
	 */
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Builds or recycles one row. A new view gets a ViewHolder filled by findViewById plus the
	 * fixed fonts, while a recycled view reuses the holder from its tag. The row is then tagged
	 * with its position and contest id, made clickable through this adapter and bound by
	 * showHeader. Finally it gets a divider or, for the last row, a bottom shadow.
	 */
	public View getView(int pos, View v, ViewGroup p) {
		ViewHolder vh = null;
		
		try {
			// Fallback for when no inflater was obtained at construction: a fresh match_header
			// view is returned with no holder, no data and no click handler.
			if(inflater==null){
				LayoutInflater layoutInflater = (LayoutInflater) PlayUpActivity.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v=layoutInflater.inflate(R.layout.match_header,null);
				return v;
			}
			if (v == null) {
				vh = new ViewHolder();
				v = inflater.inflate(R.layout.match_header, null);
				vh.matchTime = (TextView) v.findViewById(R.id.matchTime);
				vh.team1Score = (TextView) v.findViewById(R.id.team1Score);
				vh.team2Score = (TextView) v.findViewById(R.id.team2Score);
				vh.team1Name = (TextView) v.findViewById(R.id.team1Name);
				vh.team2Name = (TextView) v.findViewById(R.id.team2Name);
				vh.liveText = (TextView) v.findViewById(R.id.liveText);
				vh.matchSummary = (TextView) v.findViewById(R.id.matchSummary);
				vh.cricketSummary = (LinearLayout) v
						.findViewById(R.id.cricketSummary);
				vh.baseballSummary = (LinearLayout) v
						.findViewById(R.id.baseballSummary);
				vh.icon1 = (ImageView) v.findViewById(R.id.icon1);
				vh.icon2 = (ImageView) v.findViewById(R.id.icon2);
				vh.player1 = (TextView) v.findViewById(R.id.player1);
				vh.player2 = (TextView) v.findViewById(R.id.player2);
				vh.subplayer1 = (TextView) v.findViewById(R.id.subplayer1);
				vh.subplayer2 = (TextView) v.findViewById(R.id.subplayer2);
				vh.matchStartingTime = (TextView) v
						.findViewById(R.id.matchStartingTime);
				vh.upcomingText = (TextView) v.findViewById(R.id.upcomingText);
				vh.sportMainView = (LinearLayout) v
						.findViewById(R.id.sportMainView);
				vh.lastEventView = (LinearLayout) v
						.findViewById(R.id.lastEventView);
				vh.lastEventDesc = (TextView) v.findViewById(R.id.lastEventDesc);
				vh.lastEventName = (TextView) v.findViewById(R.id.lastEventName);
				vh.fixtureDivider = (ImageView) v.findViewById(R.id.fixtureDivider);
				vh.bottomShadow = (ImageView) v.findViewById(R.id.bottomShadow);
				setTypeFaces(vh);
				v.setTag(vh);
			} else {
				// Recycled row: the holder stored by the unkeyed setTag above is reused, so
				// findViewById runs once per view rather than once per bind.
				vh = (ViewHolder) v.getTag();
			}

			// The view id is set to the row position, so it changes whenever a recycled view is
			// bound to a different row.
			v.setId(pos);

			// A keyed tag lets the contest id sit beside the ViewHolder, which occupies the
			// unkeyed tag; onClick reads it back with the same key. A position past the end of
			// vContestId throws here, and showHeader is then skipped.
			v.setTag(R.id.about_txtview, data.get("vContestId").get(pos));
			v.setOnClickListener(this);
			showHeader(vh, pos);

		} catch (Exception e) {
			Logs.show(e);
		}
		
		// Every row except the last shows the divider and hides the shadow, and the last row does
		// the opposite. Both are set every time because a recycled view keeps whichever state it
		// had. With a count of 5, positions 0 to 3 show the divider and position 4 shows the
		// shadow.
		if(pos!=getCount()-1){
			vh.fixtureDivider.setVisibility(View.VISIBLE);
			vh.bottomShadow.setVisibility(View.GONE);
		}else{
			vh.fixtureDivider.setVisibility(View.GONE);
			vh.bottomShadow.setVisibility(View.VISIBLE);
		}

		return v;
	}

	/**
	 * Applies the fixed fonts once, when a row's holder is created: the body texts get
	 * OPEN_SANS_REGULAR, and the team names, scores and start time get BEBAS_NEUE.
	 */
	private void setTypeFaces(ViewHolder vh){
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
	 * Fills a row from the table entries at pos. It first clears everything a previous row may
	 * have left on the recycled view and derives output from the start, end and scheduled times.
	 * It then chooses the summary layout, sets the sport background and any cricket, baseball or
	 * AFL details, and writes the scores. Last, the awaiting-scores and upcoming banners may
	 * overwrite those parts. Any exception, such as a missing key, a short list or a non-numeric
	 * count, is logged and leaves the row with whatever was set before it.
	 */
	private void showHeader(ViewHolder v, int pos) {
		String output = null;
		String competitionName = null;
		String sportsName = null;
		String sportType = null;
		String total1 = null;
		String total2 = null;
		String playerDetails1 = "";
		String playerDetails2 = "";
		String subPlayerDetails1 = "";
		String subPlayerDetails2 = "";

		String vFirstName1 = null;
		String vFirstName2 = null;
		String vLastName1 = null;
		String vLastName2 = null;
		String vStats1 = null;
		String vStats2 = null;
		String vRole1 = null;
		String vRole2 = null;
		String vStrikerFirstName = null;
		String vStrikerLastName = null;

		String vNonStrikerFirstName = null;
		String vNonStrikerLastName = null;
		String vStrikerStats = null;
		String vNonStrikerStats = null;
		String vAnnotation = null;
		String vAnnotation2 = null;

		int strikes1 = 0;
		int strikes2 = 0;
		int out1 = 0;
		int out2 = 0;
		int balls1 = 0;
		int balls2 = 0;

		String base1 = "";
		String base2 = "";
		String inningsHalf = null;
		int innings = 0;
		int superGoals1 = 0;
		int superGoals2 = 0;
		int goals1 = 0;
		int goals2 = 0;
		int behinds1 = 0;
		int behinds2 = 0;

		try {
			// Nothing is bound unless vHomeTeamId holds at least one entry; in that case the
			// recycled view is left as it was.
			if (data != null && data.get("vHomeTeamId") != null) {
				if(data.get("vHomeTeamId").size()>0)
				{ 
					
					// dynamic display of upcoming time
					DateUtil dateUtil = new DateUtil();
					// If the time helper throws, output stays null and the row is laid out as
					// live. Later, null and empty output both take the live summary layout,
					// Completed means finished, and any non-null value other than Completed ends
					// in the upcoming banner.
					try{
					 output = dateUtil.Match_TimeRoomFragment(data.get("dStartTime").get(pos),data.get("dEndTime").get(pos),data.get("dScheduledStartTime").get(pos));
					}catch(Exception e){
						Logs.show(e);
					}
					// A recycled view keeps the previous row's icons, player lines, last event,
					// upcoming text and scores, so all of them are cleared or hidden here. The
					// later branches then show only what this row needs.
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
					v.team1Name.setText(data.get("vHomeDisplayName").get(pos));
					v.team2Name.setText(data.get("vAwayDisplayName").get(pos));
					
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
					// Score size is reset to 28 on every bind because test cricket rows shrink it
					// to 24, and a recycled view would otherwise keep the smaller size.
					v.team1Score.setTextSize(28);
					v.team2Score.setTextSize(28);
					
					// Live layout: the live label and the vSummary text take the place of the
					// match time.
					if (output == null) {
						v.liveText.setVisibility(View.VISIBLE);
						v.matchSummary.setVisibility(View.VISIBLE);
						v.matchTime.setVisibility(View.GONE);
						v.cricketSummary.setVisibility(View.GONE);
						v.baseballSummary.setVisibility(View.GONE);
						v.matchSummary.setText(data.get("vSummary").get(pos));
					} else if (output.length() != 0) {
						// A time or status text: only the match time slot is shown. For Completed
						// it reads the completed string in a fixed color; for any other text the
						// upcoming banner at the end hides this slot again.
						v.liveText.setVisibility(View.GONE);
						v.matchSummary.setVisibility(View.GONE);
						v.matchTime.setVisibility(View.VISIBLE);
						v.cricketSummary.setVisibility(View.GONE);
						v.baseballSummary.setVisibility(View.GONE);
						if(output.equalsIgnoreCase("Completed")){
							v.matchTime.setText(R.string.completed);
							v.matchTime.setTextColor(Color.parseColor("#696B6E"));
						}
					}else {
						// Empty output is laid out exactly like null.
						v.liveText.setVisibility(View.VISIBLE);
						v.matchSummary.setVisibility(View.VISIBLE);
						v.matchTime.setVisibility(View.GONE);
						v.cricketSummary.setVisibility(View.GONE);
						v.baseballSummary.setVisibility(View.GONE);
						v.matchSummary.setText(data.get("vSummary").get(pos));
						
					}
					
					// Each name stays null when its entry is null; competitionName feeds the NFL
					// check in the football branch.
					if (data.get("vCompetitionName").get(pos) != null)
						competitionName = data.get("vCompetitionName").get(pos);
					if (data.get("vSportsName").get(pos) != null)
						sportsName = data.get("vSportsName").get(pos).toString();
					
					sportType = data.get("vSportType").get(pos);

					// The background image is chosen by a case-insensitive match of vSportType
					// against the Constants names; an unmatched or null type sets no background.
					if (sportType != null) {
						if (sportType.equalsIgnoreCase(Constants.CRICKET))
							v.sportMainView
									.setBackgroundResource(R.drawable.sport_cricket);
						else if (sportType.equalsIgnoreCase(Constants.BASEBALL))
							v.sportMainView
							.setBackgroundResource(R.drawable.sport_baseball);
						else if (sportType.equalsIgnoreCase(Constants.AFL))
							v.sportMainView
							.setBackgroundResource(R.drawable.sport_afl);
						else if (sportType.equalsIgnoreCase(Constants.BASKETBALL))
							v.sportMainView
							.setBackgroundResource(R.drawable.sport_basketball);
						else if (sportType.equalsIgnoreCase(Constants.FOOTBALL)
								|| sportType.equalsIgnoreCase(Constants.SOCCER)) {
							// Football and soccer rows whose competition is NFL, compared ignoring
							// case, get the NFL background instead of the football one.
							if(competitionName!=null && competitionName.equalsIgnoreCase("NFL")){
								v.sportMainView
								.setBackgroundResource(R.drawable.sport_nfl);
							}else{
								v.sportMainView
								.setBackgroundResource(R.drawable.sport_football);
							}
							
							// The last event panel appears only on live rows, and only when
							// vLastEventName has non-blank text; its description comes from
							// vShortMessage.
							if (output == null || output.length()==0) {
								String vLastEventName = data.get("vLastEventName").get(pos);
								String vLastEventDesc = data.get("vShortMessage").get(pos);
								if (vLastEventName != null && vLastEventName.trim().length()!=0) {
									v.lastEventView.setVisibility(View.VISIBLE);
									v.lastEventName.setText(vLastEventName);
									v.lastEventDesc.setText(vLastEventDesc);
								}
							}
						}else if (sportType.equalsIgnoreCase(Constants.HOCKEY)
								|| sportType.equalsIgnoreCase(Constants.ICE_HOCKEY))
							v.sportMainView
							.setBackgroundResource(R.drawable.sport_nhl);
						else if (sportType.equalsIgnoreCase(Constants.RUGBY_LEAGUE))
							v.sportMainView
							.setBackgroundResource(R.drawable.sport_league);
						else if (sportType.equalsIgnoreCase(Constants.RUGBY_UNION))
							v.sportMainView
							.setBackgroundResource(R.drawable.sport_union);
						else if (sportType.equalsIgnoreCase(Constants.NFL))
							v.sportMainView
							.setBackgroundResource(R.drawable.sport_nfl);
						else if (sportType.equalsIgnoreCase(Constants.TEST_CRICKET))
						{
							v.sportMainView.setBackgroundResource(R.drawable.sport_cricket_test);
							
							// Test cricket scores use size 24 instead of 28; the reset near the
							// top of this method undoes it on the next bind.
							v.team1Score.setTextSize(24);
							v.team2Score.setTextSize(24);
							
						}
					}

					
					// Cricket and test cricket share this branch, which builds the player lines
					// and, for live rows, the overs, run rate and last ball summary.
					if (sportType != null
							&& (sportType.equalsIgnoreCase(Constants.CRICKET) || sportType.equalsIgnoreCase(Constants.TEST_CRICKET))) {
						
						if (output != null && !output.equalsIgnoreCase("Completed")) {

							   total1 = data.get("iTotal1").get(pos);
							   total2 = null;
							   total2 = data.get("iTotal2").get(pos);
						         
						} else {
							if(Integer.parseInt(data.get("iWickets1").get(pos))==0 && Integer.parseInt(data.get("iTotal1").get(pos))==0){
								total1 = data.get("iTotal1").get(pos);
							 }else{
							total1 = (data.get("iTotal1").get(pos)
									+ (data.get("iWickets1").get(pos)
											.trim().equals("10") ? ""
											: "/" + data.get("iWickets1")
													.get(pos)));
							 }
							 if(Integer.parseInt(data.get("iWickets2").get(pos))==0 && Integer.parseInt(data.get("iTotal2").get(pos))==0){
									total2 = data.get("iTotal2").get(pos);
								 }else{
								 total2 = (data.get("iTotal2").get(pos)
									+ (data.get("iWickets2").get(pos)
											.trim().equals("10") ? ""
											: "/" + data.get("iWickets2")
													.get(pos)));
							 }
						}

						
						vFirstName1 = data.get("vPlayerFirstName1").get(
								pos);
						vFirstName2 = data.get("vPlayerFirstName2").get(
								pos);
						vLastName1 = data.get("vPlayerLastName1").get(pos);
						vLastName2 = data.get("vPlayerLastName2").get(pos);
						vStats1 = data.get("vStats1").get(pos);
						vStats2 = data.get("vStats2").get(pos);
						vRole1 = data.get("vRole1").get(pos);
						vRole2 = data.get("vRole2").get(pos);
						vStrikerFirstName = data.get("vStrikerFirstName")
								.get(pos);
						vStrikerLastName = data.get("vStrikerLastName").get(
								pos);
						vNonStrikerFirstName = data.get(
								"vNonStrikerFirstName").get(pos);
						vNonStrikerLastName = data.get(
								"vNonStrikerLastName").get(pos);
						vStrikerStats = data.get("vStrikerStats").get(pos);
						vNonStrikerStats = data.get("vNonStrikerStats")
								.get(pos);
						vAnnotation = data.get("vAnnotation").get(pos);
						vAnnotation2 = data.get("vAnnotation2").get(pos);
						// Names are shortened to an uppercase first initial, a dot and the last
						// name, so steve and Smith give S.Smith. A first name without a last name
						// gives nothing, and a last name on its own is used as it is.
						if (vFirstName1 != null && vFirstName1.length() > 0) {
							if (vLastName1 != null && vLastName1.length() > 0) {
								playerDetails1 += Character
										.toUpperCase(vFirstName1.charAt(0));
								playerDetails1 += ".";
								playerDetails1 += vLastName1;
							}
						} else if (vLastName1 != null && vLastName1.length() > 0) {
							playerDetails1 += vLastName1;
						}

						if (vFirstName2 != null && vFirstName2.length() > 0) {
							if (vLastName2 != null && vLastName2.length() > 0) {
								playerDetails2 += Character
										.toUpperCase(vFirstName2.charAt(0));
								playerDetails2 += ".";
								playerDetails2 += vLastName2;
							}
						} else if (vLastName2 != null && vLastName2.length() > 0) {
							playerDetails2 += vLastName2;
						}

						if (vStrikerFirstName != null
								&& vStrikerFirstName.length() > 0) {
							if (vStrikerLastName != null
									&& vStrikerLastName.length() > 0) {
								subPlayerDetails1 += Character
										.toUpperCase(vStrikerFirstName.charAt(0));
								subPlayerDetails1 += ".";
								subPlayerDetails1 += vStrikerLastName;
							}
						} else if (vStrikerLastName != null
								&& vStrikerLastName.length() > 0) {
							subPlayerDetails1 += vStrikerLastName;
						}

						if (vNonStrikerFirstName != null
								&& vNonStrikerFirstName.length() > 0) {
							if (vNonStrikerLastName != null
									&& vNonStrikerLastName.length() > 0) {
								subPlayerDetails2 += Character
										.toUpperCase(vNonStrikerFirstName.charAt(0));
								subPlayerDetails2 += ".";

								// Non-striker last names longer than 15 characters keep their
								// first 13 and gain three dots, so a 16-character name shows as 13
								// characters plus the dots.
								if (vNonStrikerLastName.length() > 15) {
									subPlayerDetails2 += vNonStrikerLastName
											.substring(0, 13) + "...";
								} else {
									subPlayerDetails2 += vNonStrikerLastName;
								}
							}

						} else if (vNonStrikerLastName != null
								&& vNonStrikerLastName.length() > 0) {
							subPlayerDetails2 += vNonStrikerLastName;
						}

						// A blank line hides both the player text and its icon. The role picks the
						// icon: batsman also adds 4 pixels of top padding, bowler removes the
						// padding, and any other role leaves the icon image cleared at the start
						// of the bind.
						if (playerDetails1 != null
								&& playerDetails1.trim().length() > 0) {
							v.icon1.setVisibility(View.VISIBLE);
							v.player1.setVisibility(View.VISIBLE);
							if (vRole1 != null && vRole1.equalsIgnoreCase("batsman")) {
								v.icon1.setPadding(0, 4, 0, 0);
								v.icon1.setImageResource(R.drawable.icon_cricket_icon_batsman);
							} else if (vRole1 != null && vRole1.equalsIgnoreCase("bowler")) {
								v.icon1.setPadding(0, 0, 0, 0);
								v.icon1.setImageResource(R.drawable.icon_cricket_icon_bowler);
							}
							v.player1.setText(playerDetails1);
						} else {
							v.icon1.setVisibility(View.GONE);
							v.player1.setVisibility(View.GONE);
						}
						if (playerDetails2 != null
								&& playerDetails2.trim().length() > 0) {
							v.icon2.setVisibility(View.VISIBLE);
							v.player2.setVisibility(View.VISIBLE);
							if (vRole2 != null && vRole2.equalsIgnoreCase("batsman")) {
								v.icon2.setPadding(0, 4, 0, 0);
								v.icon2.setImageResource(R.drawable.icon_cricket_icon_batsman);
							} else if (vRole2 != null && vRole2.equalsIgnoreCase("bowler")) {
								v.icon2.setPadding(0, 0, 0, 0);
								v.icon2.setImageResource(R.drawable.icon_cricket_icon_bowler);
							}
							v.player2.setText(playerDetails2);
						} else {
							v.icon2.setVisibility(View.GONE);
							v.player2.setVisibility(View.GONE);
						}

						// the batting side shows the non-striker below the batsman
						if (vRole1 != null && vRole1.equalsIgnoreCase("batsman")) {
							if (subPlayerDetails2 != null
									&& subPlayerDetails2.trim().length() > 0) {
								v.icon1.setVisibility(View.VISIBLE);
								v.icon1.setImageResource(R.drawable.icon_cricket_icon_batsman);
								v.subplayer1.setVisibility(View.VISIBLE);
								v.subplayer1.setText(subPlayerDetails2);
							} else {
								v.subplayer1.setVisibility(View.GONE);
							}
						}
						// Side 2 gets the same non-striker text, under the same rule, when its
						// role is batsman.
						if (vRole2 != null && vRole2.equalsIgnoreCase("batsman")) {
							if (subPlayerDetails2 != null
									&& subPlayerDetails2.trim().length() > 0) {
								v.icon2.setVisibility(View.VISIBLE);
								v.icon2.setImageResource(R.drawable.icon_cricket_icon_batsman);
								v.subplayer2.setVisibility(View.VISIBLE);
								v.subplayer2.setText(subPlayerDetails2);
							} else {
								v.subplayer2.setVisibility(View.GONE);
							}
						}

						// These values are read for every cricket row, but the cricketSummary
						// panel is filled only on live rows, where it replaces the other summary
						// views. Each label is its string resource prefix, a space and the raw
						// value, so a null value shows as the text null.
						String vOvers = data.get("vOvers").get(pos);
						String vRunRate = data.get("vRunRate").get(pos);
						String vLastBall = data.get("vLastBall").get(pos);
						if (output == null || output.length()==0) {
							v.matchSummary.setVisibility(View.GONE);
							v.matchTime.setVisibility(View.GONE);
							v.baseballSummary.setVisibility(View.GONE);
							v.cricketSummary.setVisibility(View.VISIBLE);
							v.liveText.setVisibility(View.GONE);
							TextView textView = (TextView) v.cricketSummary
									.findViewById(R.id.overs);
							
							textView.setText(PlayUpActivity.context.getResources().getString(R.string.over) + " "
									+ vOvers);
							TextView textView1 = (TextView) v.cricketSummary
									.findViewById(R.id.runrate);
							textView1.setText(PlayUpActivity.context.getResources().getString(R.string.runrate)
									+ " " + vRunRate);
							TextView textView2 = (TextView) v.cricketSummary
									.findViewById(R.id.lastball);
							textView2
									.setText(PlayUpActivity.context.getResources().getString(R.string.lastball)+ " "
									+ vLastBall);
							((TextView) v.cricketSummary.findViewById(R.id.overs)).setTypeface(Constants.OPEN_SANS_REGULAR);
							((TextView) v.cricketSummary.findViewById(R.id.runrate)).setTypeface(Constants.OPEN_SANS_REGULAR);
							((TextView) v.cricketSummary.findViewById(R.id.lastball)).setTypeface(Constants.OPEN_SANS_REGULAR);
						}

					} else if (sportType != null
							&& sportType.equalsIgnoreCase(Constants.BASEBALL)) {

						// Baseball branch: the counts are parsed with Integer.parseInt, so a null
						// or non-numeric innings, balls, outs or strikes entry throws and ends the
						// bind here. That happens after the background is set but before the
						// player lines are built.
						vFirstName1 = data.get("vPlayerFirstName1").get(
								pos);
						vFirstName2 = data.get("vPlayerFirstName2").get(
								pos);
						vLastName1 = data.get("vPlayerLastName1").get(pos);
						vLastName2 = data.get("vPlayerLastName2").get(pos);
						vRole1 = data.get("vRole1").get(pos);
						vRole2 = data.get("vRole2").get(pos);
						base1 = data.get("vBase1").get(pos);
						base2 = data.get("vBase2").get(pos);
						inningsHalf = data.get("vInnningsHalf").get(pos);
						innings = Integer.parseInt(data.get("iInnnings")
								.get(pos));
						balls1 = Integer.parseInt(data.get("iBalls1").get(pos));
						balls2 = Integer.parseInt(data.get("iBalls2").get(pos));
						out1 = Integer.parseInt(data.get("iOut1").get(pos));
						out2 = Integer.parseInt(data.get("iOut2").get(pos));
						strikes1 = Integer.parseInt(data.get("iStrikes1").get(pos));
						strikes2 = Integer.parseInt(data.get("iStrikes2").get(pos));

						if (vFirstName1 != null && vFirstName1.length() > 0) {
							if (vLastName1 != null && vLastName1.length() > 0) {
								playerDetails1 += Character
										.toUpperCase(vFirstName1.charAt(0));
								playerDetails1 += ".";

								// Baseball last names longer than 10 characters keep their first 9
								// plus three dots, so Fitzgerald-Smith becomes Fitzgeral...
								if (vLastName1.length() > 10) {
									playerDetails1 += vLastName1
											.substring(0, 9) + "...";
								} else {
									playerDetails1 += vLastName1;
								}
							}
						} else if (vLastName1 != null && vLastName1.length() > 0) {
							playerDetails1 += vLastName1;
						}

						if (vFirstName2 != null && vFirstName2.length() > 0) {
							if (vLastName2 != null && vLastName2.length() > 0) {
								playerDetails2 += Character
										.toUpperCase(vFirstName2.charAt(0));
								playerDetails2 += ".";
								if (vLastName2.length() > 10) {
									playerDetails2 += vLastName2
											.substring(0, 9) + "...";
								} else {
									playerDetails2 += vLastName2;
								}
							}
						} else if (vLastName2 != null && vLastName2.length() > 0) {
							playerDetails2 += vLastName2;
						}

						if (playerDetails1 != null
								&& playerDetails1.trim().length() > 0) {
							v.icon1.setVisibility(View.VISIBLE);
							v.player1.setVisibility(View.VISIBLE);
							// Role batter shows the batter icon; every other role, including null,
							// shows the pitcher icon.
							if (vRole1 != null && vRole1.equalsIgnoreCase("batter")) {
								v.icon1.setImageResource(R.drawable.icon_baseball_icon_batter);
							} else {
								v.icon1.setImageResource(R.drawable.icon_baseball_icon_pitcher);
							}
							v.player1.setText(playerDetails1);
						} else {
							v.icon1.setVisibility(View.GONE);
							v.player1.setVisibility(View.GONE);
						}
						if (playerDetails2 != null
								&& playerDetails2.trim().length() > 0) {
							v.icon2.setVisibility(View.VISIBLE);
							v.player2.setVisibility(View.VISIBLE);
							if (vRole2 != null && vRole2.equalsIgnoreCase("batter")) {
								v.icon2.setImageResource(R.drawable.icon_baseball_icon_batter);
							} else {
								v.icon2.setImageResource(R.drawable.icon_baseball_icon_pitcher);
							}
							v.player2.setText(playerDetails2);
						} else {
							v.icon2.setVisibility(View.GONE);
							v.player2.setVisibility(View.GONE);
						}
						// Live rows show the baseballSummary panel with bases, inning, count and
						// outs. All of them are taken from side 1 when vRole1 is batter, and from
						// side 2 otherwise.
						if (output == null || output.length()==0) {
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
							TextView strikesTxt = (TextView) v.baseballSummary
									.findViewById(R.id.strikes);
							TextView outsTxt = (TextView) v.baseballSummary
									.findViewById(R.id.outs);
							

							matchQuarter.setTypeface(Constants.OPEN_SANS_REGULAR);
							strikesTxt.setTypeface(Constants.OPEN_SANS_REGULAR);
							outsTxt.setTypeface(Constants.OPEN_SANS_REGULAR);
							String baseString;
							// The base string is the trimmed vBase entry of the chosen side. Each
							// of the eight three-character strings made of 0 and 1 picks its
							// matching image; anything else, or null, hides the image while
							// keeping its space.
							if (vRole1 != null && vRole1.equalsIgnoreCase("batter")) {
								baseString = base1 != null ? base1.trim() : null;
							} else {
								baseString = base2 != null ? base2.trim() : null;
							}

							if (baseString != null) {
								matchLoad.setVisibility(View.VISIBLE);
								if (baseString.equalsIgnoreCase("100")) {
									matchLoad.setImageResource(R.drawable.icon_baseball_bases_100);
								} else if (baseString.equalsIgnoreCase("110")) {
									matchLoad.setImageResource(R.drawable.icon_baseball_bases_110);
								} else if (baseString.equalsIgnoreCase("111")) {
									matchLoad.setImageResource(R.drawable.icon_baseball_bases_111);
								} else if (baseString.equalsIgnoreCase("101")) {
									matchLoad.setImageResource(R.drawable.icon_baseball_bases_101);
								} else if (baseString.equalsIgnoreCase("001")) {
									matchLoad.setImageResource(R.drawable.icon_baseball_bases_001);
								} else if (baseString.equalsIgnoreCase("011")) {
									matchLoad.setImageResource(R.drawable.icon_baseball_bases_011);
								} else if (baseString.equalsIgnoreCase("010")) {
									matchLoad.setImageResource(R.drawable.icon_baseball_bases_010);
								} else if (baseString.equalsIgnoreCase("000")) {
									matchLoad.setImageResource(R.drawable.icon_baseball_bases_000);
								} else
									matchLoad.setVisibility(View.INVISIBLE);
							} else {
								matchLoad.setVisibility(View.INVISIBLE);
							}
							String quarterText = "";
							// The inning number gets an English ordinal suffix: 1ST, 2ND, 3RD, and
							// TH for every other value, so 11 gives 11TH; 0 leaves the text empty.
							if (innings != 0) {
								if (innings == 1) {
									quarterText += innings + "ST";
								} else if (innings == 2) {
									quarterText += innings + "ND";
								} else if (innings == 3) {
									quarterText += innings + "RD";
								} else {
									quarterText += innings + "TH";
								}

							}

							// The count reads balls then strikes, so 3 balls and 2 strikes show
							// 3-2, and the outs read like 1 OUT.
							if (vRole1 != null && vRole1.equalsIgnoreCase("batter")) {
								strikesTxt
								.setText(balls1 + "-" + strikes1);
								outsTxt.setText(out1 + " OUT");
							} else {
								strikesTxt
								.setText(balls2 + "-" + strikes2);
								outsTxt.setText(out2 + " OUT");
							}

							// Only a vInnningsHalf of Top, ignoring case, shows the top arrow; any
							// other value, or null, shows the bottom arrow.
							if (inningsHalf != null
									&& inningsHalf.equalsIgnoreCase("Top")) {
								matchHalf
								.setImageResource(R.drawable.icon_baseball_arrow_top_innings);
							} else {
								matchHalf
								.setImageResource(R.drawable.icon_baseball_arrow_bottom_innings);
							}

							matchQuarter.setText(quarterText);

						}

					} else if (sportType != null
							&& sportType.equalsIgnoreCase(Constants.AFL)) {
						// AFL branch: each side's score breakdown is built from super goals,
						// goals, behinds and total. With 1 super goal, 10 goals, 8 behinds and a
						// total of 74 the text is 1.10.8(74); with no super goals, 10 goals, 8
						// behinds and 68 it is 10.8(68). A total of 0 gives an empty string.
						superGoals1 = Integer.parseInt(data.get("iSuperGoals1")
								.get(pos));
						superGoals2 = Integer.parseInt(data.get("iSuperGoals2")
								.get(pos));
						goals1 = Integer.parseInt(data.get("iGoals1").get(pos));
						goals2 = Integer.parseInt(data.get("iGoals2").get(pos));
						behinds1 = Integer.parseInt(data.get("iBehinds1").get(
								pos));
						behinds2 = Integer.parseInt(data.get("iBehinds2").get(
								pos));

						if (Integer.parseInt(data.get("iTotal1").get(pos)) == 0) {
							total1 = "";
						} else {
							total1 = "";
							// total1 is still empty at this point, so adding it to itself only
							// appends the super goals and a dot; the same holds for total2 below.
							if (superGoals1 != 0)
								total1 += total1 + superGoals1 + ".";
							total1 += goals1 + "." + behinds1 + "("
									+ Integer.parseInt(data.get("iTotal1").get(pos))
									+ ")";
						}
						if (Integer.parseInt(data.get("iTotal2").get(pos)) == 0) {
							total2 = "";
						} else {
							total2 = "";
							if (superGoals2 != 0)
								total2 += total2 + superGoals2 + ".";
							total2 += goals2 + "." + behinds2 + "("
									+ Integer.parseInt(data.get("iTotal2").get(pos))
									+ ")";
						}

						// The breakdown replaces the player lines only when at least one side has
						// a non-zero total. The icons stay hidden but keep their space, and the
						// text is indented by 10 pixels.
						if (!(total1.equalsIgnoreCase("")
								&& total2.equalsIgnoreCase(""))) {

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

					}

					 // Scores come from vSummary1 and vSummary2, except on AFL rows, which show
					 // the raw iTotal values instead.
					 v.team1Score.setText(data.get("vSummary1").get(pos));
					 v.team2Score.setText(data.get("vSummary2").get(pos));
					 if(sportType!=null && sportType.equalsIgnoreCase(Constants.AFL)){
						 v.team1Score.setText(data.get("iTotal1").get(pos));
						 v.team2Score.setText(data.get("iTotal2").get(pos));
					 }
					
					// show banner
					
					if(Integer.parseInt(data.get("iHasLiveUpdates").get(pos) )==0 )
					{
						// Runs when iHasLiveUpdates parses to 0 and the time helper reports a
						// match without live updates. It clears every score, player and summary
						// view set above and shows the post-game scores message with the awaiting
						// text. Because it comes after the sport branches, it overrides them.
						boolean value = new DateUtil().isNotLiveUpdatesMatch(data.get("dStartTime").get(pos), data.get("dEndTime").get(pos), data.get("dScheduledStartTime").get(pos) );
						if(value)
						{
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
					// ending banner 
					
					if (output != null && !output.equalsIgnoreCase("Completed")) {
						// Upcoming banner, placed last so it wins over everything above. For any
						// non-null output other than Completed, the match time and summary are
						// hidden, the upcoming label shows, and the scores are cleared.
						v.matchTime.setVisibility(View.GONE);
						v.matchSummary.setVisibility(View.GONE);
						v.matchStartingTime.setVisibility(View.VISIBLE);
						v.upcomingText.setVisibility(View.VISIBLE);
						v.upcomingText.setText(R.string.upcoming);
						v.matchStartingTime.setVisibility(View.VISIBLE);
						
						// show dynamic msg on match Header on the basis of
						// their schedule time
						try
						{
							// matchHeaderFutureTime turns the trimmed output into header text; if
							// that throws, the raw output is shown instead.
							v.matchStartingTime.setText(new DateUtil().matchHeaderFutureTime(output.trim()));
						}catch(Exception e)
						{
		 					v.matchStartingTime.setText(output);
						}
						
						v.team1Score.setText("");
						v.team2Score.setText("");
					}

				}
			} 

		} catch (Exception e) {
			Logs.show(e);
		}
	}

	/**
	 * Opens the match room for the tapped row. The contest id that getView stored under the
	 * about_txtview key goes into a Bundle together with the fixed source name
	 * FixturesAndResultsFragment. The application's fragment manager helper then switches to
	 * MatchRoomFragment.
	 */
	public void onClick(View v) {
		String contestidString = v.getTag(R.id.about_txtview).toString();
		if(contestidString!=null){
			Bundle bundle = new Bundle();
			bundle.putString("vContestId", contestidString);
			bundle.putString("fromFragment", "FixturesAndResultsFragment");
			PlayupLiveApplication.getFragmentManagerUtil().setFragment("MatchRoomFragment", bundle);
		}
	}

	/**
	 * Caches the widgets of one match_header row, so rebinding a recycled view needs no
	 * findViewById calls for them. The children of cricketSummary and baseballSummary are still
	 * looked up on each live bind.
	 */
	class ViewHolder {
		public TextView matchTime;
		public TextView matchSummary;
		public TextView team1Score;
		public TextView team2Score;
		public TextView team1Name;
		public TextView team2Name;
		public TextView liveText;
		public ImageView icon1;
		public ImageView icon2;
		public TextView player1;
		public TextView player2;
		public TextView subplayer1;
		public TextView subplayer2;
		private TextView upcomingText;
		private TextView matchStartingTime;
		public LinearLayout cricketSummary;
		public LinearLayout baseballSummary;
		private LinearLayout sportMainView;
		private LinearLayout lastEventView;
		private TextView lastEventName;
		private TextView lastEventDesc;
		private ImageView fixtureDivider;
		private ImageView bottomShadow;
	}

	/**
	 * Tracks scroll state: touch scrolling and flinging set isListViewScrolling, and coming to
	 * rest clears it and calls notifyDataSetChanged so the visible rows are bound again. onScroll
	 * does nothing.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    isListViewScrolling = false;
                    GridAdapter.this.notifyDataSetChanged();
                    break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    isListViewScrolling = true;
                    break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    isListViewScrolling = true;
                    break;
            default:
                    break;
		}
		}
	};

}
