/*
 * Parses a live-competition JSON feed and writes every contest it lists into the local database
 * through DatabaseUtil, together with each contest's round, competition, league lookups, lobby and
 * headers. The constructor passes non-blank input to parseData. parseData walks the items array
 * and, for each contest, collects the optional metadata, both score entries, the clock and the
 * lobby. It resolves each team's id through JsonUtil, then stores one contest row with
 * setContestData. The inTransaction flag decides whether parseData opens and ends its own
 * transaction or writes inside one the caller already holds.
 */
package com.norvarix.android.util.json;

import android.content.ContentValues;

import com.norvarix.android.util.DatabaseUtil;
import com.norvarix.android.util.Logs;
import com.norvarix.android.util.Util;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All work happens in the constructor and nothing parsed is kept on the object, so callers create
 * it only for its database writes.
 */
public class CompetitionLiveJsonUtil {

	/**
	 * better use constants rather than hard coded key value throughout the code
	 */
	private final String UID_KEY = ":uid", SELF_KEY = ":self", TYPE_KEY = ":type", NAME_KEY = "name", SHORT_NAME_KEY = "short_name", REGION_KEY = "region", LOGO_KEY = "logos", DENSITY_KEY = "density", HREF_KEY = "href", ITEMS_KEY = "items",
			SCHEDULED_START_TIME_KEY = "scheduled_start_time", START_KEY = "start_time", END_KEY = "end_time",LAST_MODIFIED_KEY="last_modified", 
			SHORT_KEY="short_title", TITLE_KEY="title", ANNOTATION_KEY="annotation",
			SCORE_KEY = "scores", CLOCK_KEY = "clock", LOBBY_KEY = "contest_lobby", TOTAL_KEY = "total", SUMMARY_KEY = "summary", TEAM_KEY = "team",
			MINUTES_KEY = "minutes", SECONDS_KEY = "seconds", PERIOD_KEY = "period", INNINGS_KEY = "innings", INNINGS_HALF_KEY = "inningsHalf", 
			OVERS_KEY = "overs", RUNRATE_KEY = "run_rate", LAST_BALL_KEY = "last_ball", 
			ROUND_NAME_KEY = "round_name", COMPETITION_NAME_KEY = "competition_name", SPORT_NAME_KEY = "sport_name",
			WICKET_KEY = "wickets", PLAYER_KEY = "player", FIRSTNAME_KEY = "firstName", LASTNAME_KEY = "lastName", ROLE_KEY = "role", STATS_KEY = "stats", 
			STRIKER_KEY = "striker", NON_STRIKER_KEY = "non_striker", STRIKER_FIRSTNAME_KEY = "first_name", STRIKER_LASTNAME_KEY = "last_name", 
			RUNS_KEY = "runs",  OUT_KEY = "out", BALLS_KEY = "balls", STRIKES_KEY= "strikes", BASES_KEY= "bases", SUPER_GOALS_KEY = "super_goals", GOALS_KEY = "goals", BEHINDS_KEY = "behinds", 
			ANSECTOR_KEY = "ancestors", SHARE_KEY = "share",
			LIVE_UPDATES = "has_live_updates", LAST_EVENT_KEY= "last_event", SHORT_MESSAGE_KEY = "short_message", LONG_MESSAGE_KEY = "long_message",
			ROUND_DATA_TYPE = "application/vnd.playup.sport.round+json", COMPETITION_DATA_TYPE = "application/vnd.playup.sport.competition+json",
			SPORT_DATA_TYPE = "application/vnd.playup.sport.sports+json";

	/**
	 * True when the caller already has a transaction open on the writable database. In that case
	 * parseData never begins, marks or ends one, and commit or rollback is left to the caller.
	 */
	private boolean inTransaction=false;

	/**
	 * A null, empty or whitespace-only string does nothing at all, not even opening a transaction.
	 */
	public CompetitionLiveJsonUtil(String jsonData, boolean inTransaction) {
		this.inTransaction=inTransaction;
		if(jsonData!=null && jsonData.trim().length()>0){
			parseData(jsonData);
		}
	}


	/**
	 * Parses the json string for all contests and stores them in the db.
	 * If no transaction is running yet, a new one is started here
	 * and ended once all the data has been put in the db.
	 * @param jsonData the json string containing the data for all contest under a particular node
	 */
	private void parseData(String jsonData){
		DatabaseUtil dbUtil=DatabaseUtil.getInstance();
		if(!inTransaction){
			Logs.show("begin ------------------------------------CompetitionLiveJsonUtil ");
			// Begun before the first write, so every header, round, competition, lobby and contest
			// row written below commits or rolls back as one unit.
			dbUtil.getWritabeDatabase().beginTransaction();
		}
		// These holders are reused for different nesting levels as parsing moves through each
		// contest, so a name does not mean the same JSON object in every section.
		JSONObject jsonObject = null, jsonObj = null, jsonObj1 = null, jsonObj2 = null,jsonObj3=null,jsonObj4=null;
	try{
		jsonObject = new JSONObject(jsonData);
		// The feed's own uid is written onto every contest row as its live-competition id.
		String vCompetitionLiveId=jsonObject.getString(UID_KEY);
		JSONArray jsonArr1 = jsonObject.getJSONArray(ITEMS_KEY);
		// A missing required key in any contest throws and stops the loop, so later contests in
		// the feed are not stored, and a transaction opened here is rolled back.
		for (int iContestIndex = 0; iContestIndex < jsonArr1.length(); iContestIndex++) {
			jsonObj = jsonArr1.getJSONObject(iContestIndex);

			String vContestId = jsonObj.getString(UID_KEY);
			String vContestUrl = jsonObj.getString(SELF_KEY);
			// The contest's :type is read with getString here, so it is required. A contest
			// without it throws before the optional has(TYPE_KEY) check further down is reached.
			dbUtil.setHeader(vContestUrl, jsonObj.getString(TYPE_KEY), false);
			
			String vScheduledStartTime =null;
			if(jsonObj.has(SCHEDULED_START_TIME_KEY))vScheduledStartTime = jsonObj.getString(SCHEDULED_START_TIME_KEY);
			
			String vCompetitionName = jsonObj.getString(COMPETITION_NAME_KEY);
			String vRoundName = jsonObj.getString(ROUND_NAME_KEY);
			String vSportName = jsonObj.getString(SPORT_NAME_KEY);
			String vSportType= null;
			if(jsonObj.has(TYPE_KEY))vSportType= jsonObj.getString(TYPE_KEY);
			
			String vAnnotation=null;
			if(jsonObj.has(ANNOTATION_KEY))vAnnotation = jsonObj.getString(ANNOTATION_KEY);
			
			String vActualStartTime =null;
			if(jsonObj.has(START_KEY))vActualStartTime = jsonObj.getString(START_KEY);
			
			String vActualEndTime =null;
			if(jsonObj.has(END_KEY))vActualEndTime = jsonObj.getString(END_KEY);
			
			String vLastModified =null;
			if(jsonObj.has(LAST_MODIFIED_KEY))vLastModified = jsonObj.getString(LAST_MODIFIED_KEY);
			
			// Stored as 1 or 0. An absent key and a false value both give 0.
			int iHasLiveUpdates = 0 ;
			if(jsonObj.has(LIVE_UPDATES)){
				if(jsonObj.getBoolean(LIVE_UPDATES)) iHasLiveUpdates = 1;
			}
				
			String vShortTitle = null;
			if(jsonObj.has(SHORT_KEY))vShortTitle = jsonObj.getString(SHORT_KEY);
			
			String vTitle = null;
			if(jsonObj.has(TITLE_KEY))vTitle = jsonObj.getString(TITLE_KEY);
			
			String vLastEventName=null,vShortMsg=null,vLongMsg=null;
			// When last_event is present, optString turns any missing name or message into an
			// empty string. When last_event is absent, all three stay null.
			if(jsonObj.has(LAST_EVENT_KEY)){
				JSONObject eventObj=jsonObj.getJSONObject(LAST_EVENT_KEY);
				vLastEventName =  eventObj.optString(NAME_KEY);
				vShortMsg =  eventObj.optString(SHORT_MESSAGE_KEY);
				vLongMsg =  eventObj.optString(LONG_MESSAGE_KEY);
			}
			
			String vRoundId = null;
			String vCompetitionId = null;
			// The ancestors array is required. Each entry is sorted by its :type, compared without
			// regard to case. If two entries share a type, the last one's uid wins.
			JSONArray jsonArr = jsonObj.getJSONArray(ANSECTOR_KEY);
			for(int iAnsctorCounter = 0 ;iAnsctorCounter < jsonArr.length(); iAnsctorCounter++){
				JSONObject ansObj=jsonArr.getJSONObject(iAnsctorCounter);
				
				// Each round ancestor is stored with its id and URL right away, before the contest
				// row that refers to it is written.
				if(ansObj.getString(TYPE_KEY).equalsIgnoreCase(ROUND_DATA_TYPE)){
					vRoundId = ansObj.getString(UID_KEY);
					ContentValues values=new ContentValues();
					values.put("vRoundId", vRoundId);
					values.put("vRoundUrl", ansObj.getString(SELF_KEY));
					dbUtil.setRoundData(vRoundId, values);
				}else if(ansObj.getString(TYPE_KEY).equalsIgnoreCase(COMPETITION_DATA_TYPE)){
					vCompetitionId = ansObj.getString(UID_KEY);
					dbUtil.setCompetition(vCompetitionId,ansObj.getString(SELF_KEY));
				}else if(ansObj.getString(TYPE_KEY).equalsIgnoreCase(SPORT_DATA_TYPE)){
					// sport ancestors need no handling here
				}else if(!dbUtil.checkForLeague(ansObj.getString(UID_KEY))){
					// The table holds the Runnable that getLeagues returns under GET_LEAGUES and
					// is also passed into that call. It is local, so this method keeps no
					// reference to it after the loop.
					Hashtable<String, Runnable> runnableList = new Hashtable<String, Runnable>();
					runnableList.put("GET_LEAGUES",new Util().getLeagues(ansObj.getString(UID_KEY),runnableList));
				}
			}
			
			/************************************************************START :- Contest Score Scoop************************************************************/
			JSONArray scoreJsonArr = jsonObj.getJSONArray(SCORE_KEY);
			
			/* first json array level home team stuff*/
			jsonObj1 = scoreJsonArr.getJSONObject(0);
			
			// Score entry 0 is read as the home team and entry 1 as the away team. Both entries
			// must exist. Every sport-specific field defaults to 0 when missing, so one record
			// shape serves the different scoring systems.
			int iHomeRuns=0, iHomeBalls=0, iHomeStrikes=0, iHomeGoals=0, iHomeBehinds=0,iHomeSuperGoals=0, iHomePoint=0, iHomeWicket=0, iHomeOut=0;
			String vHomeBases="";
			if(jsonObj1.has(RUNS_KEY))iHomeRuns=jsonObj1.getInt(RUNS_KEY);
			if(jsonObj1.has(OUT_KEY))iHomeOut=jsonObj1.getInt(OUT_KEY);
			if(jsonObj1.has(BALLS_KEY))iHomeBalls=jsonObj1.getInt(BALLS_KEY);
			if(jsonObj1.has(STRIKES_KEY))iHomeStrikes=jsonObj1.getInt(STRIKES_KEY);
			if(jsonObj1.has(BASES_KEY)){
				JSONArray baseArraHome = jsonObj1.getJSONArray(BASES_KEY);
				// Bases become a three-character string of 1s and 0s in array order, for example
				// [true, false, true] becomes "101". An array of any other length leaves the
				// string empty.
				if(baseArraHome.length() == 3){
					for(int i =0; i < 3; i++){
						vHomeBases=vHomeBases+(baseArraHome.getBoolean(i)?"1":"0");
					}
				}
			}
			if(jsonObj1.has(SUPER_GOALS_KEY))iHomeSuperGoals=jsonObj1.getInt(SUPER_GOALS_KEY);
			if(jsonObj1.has(GOALS_KEY))iHomeGoals=jsonObj1.getInt(GOALS_KEY);
			if(jsonObj1.has(BEHINDS_KEY))iHomeBehinds=jsonObj1.getInt(BEHINDS_KEY);
			// total is required. A score entry without it throws and ends the whole feed.
			iHomePoint = jsonObj1.getInt(TOTAL_KEY);
			if(jsonObj1.has(WICKET_KEY))iHomeWicket=jsonObj1.getInt(WICKET_KEY);
			
			/* striker details are shared by both teams, the away team's values overwrite the home team's */
			String vHomePlayerFirstName=null,vHomePlayerLastName=null,vHomePlayerRole=null,vHomePlayerStats=null, vStrickerFirstName=null,vStrickerLastName=null,vStrickerStats=null, 
				vNonStrickerFirstName=null,vNonStrickerLastName=null,vNonStrickerStats=null;
			// A player needs first name, last name and role, or getString throws. Only stats may
			// be absent.
			if(jsonObj1.has(PLAYER_KEY)){
				jsonObj4 = jsonObj1.getJSONObject(PLAYER_KEY);
				vHomePlayerFirstName=jsonObj4.getString(FIRSTNAME_KEY);
				vHomePlayerLastName=jsonObj4.getString(LASTNAME_KEY);
				vHomePlayerRole=jsonObj4.getString(ROLE_KEY);
				if(jsonObj4.has(STATS_KEY))vHomePlayerStats=jsonObj4.getString(STATS_KEY);
			}

			// Unlike player, the striker and non-striker objects require their stats field as well
			// as both names.
			if(jsonObj1.has(STRIKER_KEY)){
				jsonObj4 = jsonObj1.getJSONObject(STRIKER_KEY);
				vStrickerFirstName=jsonObj4.getString(STRIKER_FIRSTNAME_KEY);
				vStrickerLastName=jsonObj4.getString(STRIKER_LASTNAME_KEY);
				vStrickerStats=jsonObj4.getString(STATS_KEY);
			}
			if(jsonObj1.has(NON_STRIKER_KEY)){
				jsonObj4 = jsonObj1.getJSONObject(NON_STRIKER_KEY);
				vNonStrickerFirstName=jsonObj4.getString(STRIKER_FIRSTNAME_KEY);
				vNonStrickerLastName=jsonObj4.getString(STRIKER_LASTNAME_KEY);
				vNonStrickerStats=jsonObj4.getString(STATS_KEY);
			}
		
			
			// The team summary is required on both score entries.
			String vHomeTeamSummary = jsonObj1.getString(SUMMARY_KEY);

			jsonObj2 = jsonObj1.getJSONObject(TEAM_KEY);
			
			/* pass team json object to team juason util*/
			JsonUtil jsonUtil = new JsonUtil();
			// The team object is turned back into a string for JsonUtil, and the home team id is
			// then read from that parser.
			jsonUtil.parse(new StringBuffer(jsonObj2.toString()), 29, true);
			String vHomeTeamId = jsonUtil.getTeamId();

			/* second json array level away team stuff*/
			jsonObj1 = scoreJsonArr.getJSONObject(1);
			
			// Same defaults and required fields as the home entry. Here summary is read before
			// wickets, so a missing summary throws before the wicket count is taken.
			int iAwayRuns=0, iAwayBalls=0, iAwayStrikes=0, iAwayGoals=0, iAwayBehinds=0,iAwaySuperGoals=0, iAwayPoint=0, iAwayWicket=0, iAwayOut=0;
			String vAwayBases="";
			if(jsonObj1.has(RUNS_KEY))iAwayRuns=jsonObj1.getInt(RUNS_KEY);
			if(jsonObj1.has(OUT_KEY))iAwayOut=jsonObj1.getInt(OUT_KEY);
			if(jsonObj1.has(BALLS_KEY))iAwayBalls=jsonObj1.getInt(BALLS_KEY);
			if(jsonObj1.has(STRIKES_KEY))iAwayStrikes=jsonObj1.getInt(STRIKES_KEY);
			if(jsonObj1.has(BASES_KEY)){
				JSONArray baseArraAway = jsonObj1.getJSONArray(BASES_KEY);
				if(baseArraAway.length() == 3){
					for(int i =0; i < 3; i++){
						vAwayBases=vAwayBases+(baseArraAway.getBoolean(i)?"1":"0");
					}
				}
			}

			if(jsonObj1.has(SUPER_GOALS_KEY))iAwaySuperGoals=jsonObj1.getInt(SUPER_GOALS_KEY);
			if(jsonObj1.has(GOALS_KEY))iAwayGoals=jsonObj1.getInt(GOALS_KEY);
			if(jsonObj1.has(BEHINDS_KEY))iAwayBehinds=jsonObj1.getInt(BEHINDS_KEY);
			iAwayPoint = jsonObj1.getInt(TOTAL_KEY);
			String vAwayTeamSummary = jsonObj1.getString(SUMMARY_KEY);
			if(jsonObj1.has(WICKET_KEY))iAwayWicket=jsonObj1.getInt(WICKET_KEY);
			
			// Only player fields get separate away variables. Striker and non-striker values read
			// below reuse the variables filled from the home entry.
			String vAwayPlayerFirstName=null,vAwayPlayerLastName=null,vAwayPlayerRole=null,vAwayPlayerStats=null;
			if(jsonObj1.has(PLAYER_KEY)){
				jsonObj3 = jsonObj1.getJSONObject(PLAYER_KEY);
				vAwayPlayerFirstName=jsonObj3.getString(FIRSTNAME_KEY);
				vAwayPlayerLastName=jsonObj3.getString(LASTNAME_KEY);
				vAwayPlayerRole=jsonObj3.getString(ROLE_KEY);
				if(jsonObj3.has(STATS_KEY))vAwayPlayerStats=jsonObj3.getString(STATS_KEY);
			}

			if(jsonObj1.has(STRIKER_KEY)){
				jsonObj3 = jsonObj1.getJSONObject(STRIKER_KEY);
				vStrickerFirstName=jsonObj3.getString(STRIKER_FIRSTNAME_KEY);
				vStrickerLastName=jsonObj3.getString(STRIKER_LASTNAME_KEY);
				vStrickerStats=jsonObj3.getString(STATS_KEY);
			}
			if(jsonObj1.has(NON_STRIKER_KEY)){
				jsonObj3 = jsonObj1.getJSONObject(NON_STRIKER_KEY);
				vNonStrickerFirstName=jsonObj3.getString(STRIKER_FIRSTNAME_KEY);
				vNonStrickerLastName=jsonObj3.getString(STRIKER_LASTNAME_KEY);
				vNonStrickerStats=jsonObj3.getString(STATS_KEY);
			}		
			
			jsonObj2 = jsonObj1.getJSONObject(TEAM_KEY);
			
			/* pass team json object to team juason util*/
			JsonUtil jsonUtil1 = new JsonUtil();
			jsonUtil1.parse(new StringBuffer(jsonObj2.toString()), 29, true);
			// A second JsonUtil is used so the away team id cannot be confused with the home one
			// read above.
			String vAwayTeamId = jsonUtil1.getTeamId();
			
			/************************************************************END :- Contest Score Scoop************************************************************/

			/************************************************************START :- Contest Clock Scoop************************************************************/
			/* second json object level only one is there in json string*/
			jsonObj1 = jsonObj.getJSONObject(CLOCK_KEY);
			
			
			// Defaults differ by type: the cricket fields start as empty strings, while the
			// baseball half and the clock annotation start as null.
			int iSportsMins=0,iSportsSecs=0,iSportsperiod=0,iBaseballInnings=0;
			String vBaseballHalf=null,vCricketOvers="",vCricketRate="",vCricketLast="";
			// Clock-level annotation, kept apart from the contest-level vAnnotation. Both are
			// passed to setContestData in different positions.
			String vAnotation=null;
			// The clock's shape is picked by the first key present: minutes for timed sports,
			// innings for baseball, overs for cricket. A clock with none of these keys keeps 0s.
			if(jsonObj1.has(MINUTES_KEY)){
				iSportsMins=jsonObj1.getInt(MINUTES_KEY);
				iSportsSecs=jsonObj1.getInt(SECONDS_KEY);
				iSportsperiod=jsonObj1.getInt(PERIOD_KEY);
			}else if(jsonObj1.has(INNINGS_KEY)){
				iBaseballInnings=jsonObj1.getInt(INNINGS_KEY);
				vBaseballHalf=jsonObj1.getString(INNINGS_HALF_KEY);
			}else if(jsonObj1.has(OVERS_KEY)){
				vCricketOvers=jsonObj1.getString(OVERS_KEY);
				vCricketRate=jsonObj1.getString(RUNRATE_KEY);
				vCricketLast=jsonObj1.getString(LAST_BALL_KEY);
				if(jsonObj1.has(ANNOTATION_KEY))vAnotation=jsonObj1.getString(ANNOTATION_KEY);
			}else{
				// Minutes is known to be absent here, so it stays 0. Seconds and period are still
				// read if the clock carries them and give 0 otherwise.
				iSportsMins=jsonObj1.optInt(MINUTES_KEY);
				iSportsSecs=jsonObj1.optInt(SECONDS_KEY);
				iSportsperiod=jsonObj1.optInt(PERIOD_KEY);
			}
			
			// Every clock must have a summary, whichever of the branches above was taken.
			String vClockSummary = jsonObj1.getString(SUMMARY_KEY);

			/************************************************************END :- Contest Clock Scoop************************************************************/

			/************************************************************START :- Contest Lobby Scoop************************************************************/
			/* second json object level only one is there in json string*/
			jsonObj1 = jsonObj.getJSONObject(LOBBY_KEY);
			
			String vContestLobbyUid = jsonObj1.getString(UID_KEY);
			String vContestLobbyUrl = jsonObj1.getString(SELF_KEY);
			String vShareUrl=null;
			// Share is looked up on the contest object, not on the lobby object now held in
			// jsonObj1. Without it, the share URL stays null.
			if(jsonObj.has(SHARE_KEY)){
				JSONObject shareObj=jsonObj.getJSONObject(SHARE_KEY);
				vShareUrl = shareObj.getString(SELF_KEY);
			}

			/* store the contest lobby of this contest */
			dbUtil.setContestLobbyData(vContestLobbyUid, vContestLobbyUrl, vContestId);
			// The lobby's header uses the lobby's own :type, which is therefore required on the
			// contest_lobby object.
			dbUtil.setHeader(vContestLobbyUrl,jsonObj1.getString(TYPE_KEY), false);
			/************************************************************END :- Contest Lobby Scoop************************************************************/

			dbUtil.setContestData(vContestId,vContestUrl, vScheduledStartTime, vActualStartTime, vActualEndTime, vLastModified,
					vShortTitle, vTitle,iHomePoint, vHomeTeamSummary, vHomeTeamId,
					iAwayPoint, vAwayTeamSummary, vAwayTeamId, iSportsMins, iSportsSecs, iSportsperiod, iBaseballInnings, vBaseballHalf, vCricketOvers, vCricketRate, vCricketLast,vClockSummary,
					null, vCompetitionId, vCompetitionLiveId, vCompetitionName, vRoundName,
					vSportName, vAnnotation,iHomeWicket,vHomePlayerFirstName, vHomePlayerLastName,vHomePlayerRole,vHomePlayerStats,
					iAwayWicket, vAwayPlayerFirstName,vAwayPlayerLastName,vAwayPlayerRole,vAwayPlayerStats,vStrickerFirstName, 
					vStrickerLastName, vStrickerStats ,vNonStrickerFirstName,vNonStrickerLastName, vNonStrickerStats, vAnotation, 
					iHomeRuns, iHomeOut, iHomeBalls, iHomeStrikes, vHomeBases,
					iAwayRuns, iAwayOut, iAwayBalls, iAwayStrikes,vAwayBases,
					iHomeSuperGoals, iHomeGoals, iHomeBehinds, iAwaySuperGoals, iAwayGoals, iAwayBehinds, vRoundId, vShareUrl,iHasLiveUpdates,vLastEventName,vShortMsg,vLongMsg, vSportType);

			// Called only after the contest row is written. A contest that throws earlier skips
			// this call.
			new Util().releaseMemory(jsonObj);
		}
		// Reached only when every contest was parsed and stored without a JSONException.
		new Util().releaseMemory(jsonObject);
		// Success is marked only once the whole feed is stored; a failure rolls it all back.
		if(!inTransaction)
			dbUtil.getWritabeDatabase().setTransactionSuccessful();
		
	}catch(JSONException e){
		// The exception is logged and not rethrown, so the constructor returns normally and the
		// caller cannot tell that the feed failed. A transaction owned here rolls back. Inside a
		// caller's transaction, the contests already written before the failure stay pending with
		// it.
		Logs.show(e);
	}finally{
		if(!inTransaction){
			// endTransaction commits only if setTransactionSuccessful ran. Otherwise, for example
			// after a JSONException or any runtime exception passing through, the whole feed's
			// writes are discarded.
			dbUtil.getWritabeDatabase().endTransaction();
			Logs.show("end ------------------------------------CompetitionLiveJsonUtil ");
		}
	}
		
	}

}
