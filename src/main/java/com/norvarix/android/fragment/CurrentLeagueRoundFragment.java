/*
 * Displays one competition round: a header with the competition's name, logo, favourite star, live
 * dot and round labels, and below it a list of contests read from the local database through
 * GridAdapter. onCreateView takes the competition, round and caller IDs from the arguments.
 * onResume looks up the views, queues background fetches under keys in runnableList, schedules a
 * repeating contest refresh and fills the views from the database. onUpdate reacts to string
 * messages: some navigate to other fragments, while "RoundUpdate" and "AllSportsResults" re-read
 * the database on the main thread. The static isInRoundRoom flag, set while resumed, gates the
 * repeating refresh.
 */
package com.norvarix.android.fragment;

import android.database.Cursor;
import android.database.DatabaseUtils;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.norvarix.android.R;
import com.norvarix.android.activity.PlayUpActivity;
import com.norvarix.android.adapters.GridAdapter;
import com.norvarix.android.application.PlayupLiveApplication;
import com.norvarix.android.util.Constants;
import com.norvarix.android.util.DatabaseUtil;
import com.norvarix.android.util.FragmentManagerUtil;
import com.norvarix.android.util.ImageDownloader;
import com.norvarix.android.util.ImageDownloaderSports;
import com.norvarix.android.util.Logs;
import com.norvarix.android.util.Util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is its own listener: clicks come from the profile view, star and tongue image, and
 * touches come from the fixture button.
 */
public class CurrentLeagueRoundFragment extends MainFragment implements
		View.OnTouchListener, View.OnClickListener {
	// Posts a message that highlights the fixture button on long press.
	private class UpdateCounterTask implements Runnable {
		/**
		 * Runs once on the mUpdater thread, 3000 ms after the press begins; mHandler was built on
		 * the touch thread, so the highlight runs there.
		 */
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Root view inflated in onCreateView; onResume only initializes and loads data when it is
	 * non-null.
	 */
	RelativeLayout content_layout;
	int count;
	Handler mHandler;
	/**
	 * Non-null only while a long-press timer is pending; startUpdating schedules nothing while it
	 * is set.
	 */
	ScheduledExecutorService mUpdater;
	/**
	 * Static, so it is shared by every instance: true from onResume until onPause, and read by the
	 * refresh timer task so contest fetches are queued only while a round screen is resumed.
	 */
	public static boolean isInRoundRoom = false;
	/**
	 * Replaced on every refreshMatches call and cancelled in onPause and stop, so at most one
	 * repeating refresh runs per fragment.
	 */
	private Timer refreshMatchesTimer;
	private TimerTask refreshMatchesTask;
	private TextView leagueName, wkText, weekNumber;
	private GridAdapter adapter;
	private RelativeLayout starRelative;
	private ListView leagueBase;
	private ImageView vCompetitionImage, favouriteStar, greenDot;
	private RelativeLayout fixtureIconBase;
	private LinearLayout progressLinear;
	private Hashtable<String, List<String>> contestData = null;
	/**
	 * Mirrors the competition's favourite column; any value above zero counts as favourite, and
	 * the star toggles it between 0 and 1.
	 */
	private int isFavourite = 0;
	/**
	 * Set by onAgainActivated so a later onCreateView keeps the IDs from the reactivation bundle
	 * instead of reading the original arguments again.
	 */
	private boolean isAgain = false;
	private String vCompetitionId = null, vRoundId = null, fromFragment = null;
	/**
	 * Stops the fixture button from opening the weekly details more than once; setValues clears it
	 * and the delayed release handler sets it.
	 */
	private boolean isFixtureClicked = false;
	private ImageDownloader imageDownloader = null;
	private ImageDownloaderSports imageDownloaderSports = null;
	private String vSportsId = null;
	private Handler handler;
	/**
	 * True from when a round-data request is queued until a "RoundUpdate" message arrives; while
	 * true, an empty contest list shows the progress indicator instead.
	 */
	private boolean isFetchingCompetitionData = false;
	private ImageView toungeImage;
	private String vSportsName = null;
	private RelativeLayout userProfileView;
	/**
	 * Touch position and time recorded on ACTION_DOWN, used to tell a held press from a drag.
	 */
	private float rawY = 0;
	long downTime = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears cached data, the handler and any refresh timer left from an earlier view before a
		// new view is built.
		stop();
		content_layout = (RelativeLayout) inflater.inflate(
				R.layout.currentleagueround, null);
		// On a first creation the IDs come from getArguments; after onAgainActivated they already
		// hold the newer bundle's values.
		if (!isAgain)
			setCompetitionId(getArguments());
		FlurryAgent.onEvent("league");

		return content_layout;
	}

	@Override
	public void onAgainActivated(Bundle bundle) {
		// Setting the flag first keeps onCreateView from replacing these IDs with the old
		// arguments.
		isAgain = true;
		setCompetitionId(bundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		vCompetitionId = null;
		vRoundId = null;
		fromFragment = null;
	}

	/**
	 * Can be called any number of times, because every resource is checked for null before it is
	 * released.
	 */
	private void stop() {
		if (contestData != null) {
			contestData.clear();
			contestData = null;
		}
		// With the handler null, onUpdate drops "RoundUpdate" and "AllSportsResults" and onTouch
		// skips its delayed navigation until onResume creates a new handler.
		handler = null;
		vSportsId = null;
		if (refreshMatchesTimer != null) {
			refreshMatchesTimer.cancel();
			refreshMatchesTimer = null;
		}

		if (refreshMatchesTask != null) {
			refreshMatchesTask.cancel();
			refreshMatchesTask = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new handler and downloaders are made on each resume, replacing those that stop
		// cleared.
		handler = new Handler();
		imageDownloader = new ImageDownloader();
		imageDownloaderSports = new ImageDownloaderSports();
		if (content_layout != null) {
			initialize();

			isInRoundRoom = true;
			// Clearing the adapter makes setValues build a fresh GridAdapter and attach it to the
			// list, rather than push data into one bound to an older view.
			adapter = null;
			// initialize may already have scheduled a refresh through getCompetitionData; this
			// call cancels that timer and schedules again, so one task remains.
			refreshMatches();
			setValues();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Turning the flag off before cancelling also stops any timer task already running from
		// queueing another fetch.
		isInRoundRoom = false;
		if (refreshMatchesTimer != null) {
			refreshMatchesTimer.cancel();
			refreshMatchesTimer = null;
		}
		if (refreshMatchesTask != null) {
			refreshMatchesTask.cancel();
			refreshMatchesTask = null;
		}

	}

	private void setCompetitionId(Bundle bundle) {
		// All three IDs are cleared first, so any key missing from the bundle, or a null bundle,
		// leaves that ID null instead of keeping an earlier value.
		vCompetitionId = null;
		vRoundId = null;
		fromFragment = null;
		if (bundle != null) {
			if (bundle.containsKey("vCompetitionId"))
				vCompetitionId = bundle.getString("vCompetitionId");
			if (bundle.containsKey("vRoundId"))
				vRoundId = bundle.getString("vRoundId");
			if (bundle.containsKey("fromFragment"))
				fromFragment = bundle.getString("fromFragment");
		}
	}

	/**
	 * A key in runnableList marks a request as already queued, so repeated calls while that key is
	 * present start nothing new; with no round ID nothing is fetched or scheduled.
	 */
	private void getCompetitionData() {
		if (vRoundId != null) {
			if (runnableList != null
					&& !runnableList.containsKey("GET_ROUND_DATA")) {
				// Set before the request so setValues can show progress while the database has no
				// contests for this round yet.
				isFetchingCompetitionData = true;
				runnableList.put("GET_ROUND_DATA",
						new Util().getRoundData(vRoundId, runnableList));
			}
			if (runnableList != null
					&& !runnableList.containsKey("GET_CONTEST_DATA")) {
				// The contest ID is looked up from the round ID in the database, and both go to
				// the request.
				runnableList.put(
						"GET_CONTEST_DATA",
						new Util().getContestsData(DatabaseUtil.getInstance()
								.getRoundContestId(vRoundId), vRoundId,
								runnableList));
			}
			refreshMatches();
		}
	}

	/**
	 * Replaces any existing timer and task with new ones. The task queues a contest fetch only
	 * when none is pending, the screen is resumed and the internet is reachable.
	 */
	public void refreshMatches() {
		if (refreshMatchesTimer != null) {
			refreshMatchesTimer.cancel();
			refreshMatchesTimer = null;
		}
		refreshMatchesTimer = new Timer();
		if (refreshMatchesTask != null) {
			refreshMatchesTask.cancel();
			refreshMatchesTask = null;
		}
		refreshMatchesTask = new TimerTask() {

			@Override
			public void run() {
				if (runnableList != null
						&& !runnableList
								.containsKey("GET_CONTEST_DATA")
						&& CurrentLeagueRoundFragment.isInRoundRoom
						&& Util.isInternetAvailable()) {
					runnableList.put(
							"GET_CONTEST_DATA",
							new Util().getContestsData(DatabaseUtil
									.getInstance().getRoundContestId(vRoundId),
									vRoundId, runnableList));
				}
			}

		};

		// The period comes from the cache time stored for the round's URL, in seconds.
		DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		String vRoundUrl = dbUtil.getRoundUrl(vRoundId);
		// For example, "30" gives a first run after 30000 ms and then one every 30000 ms; zero or
		// a negative value schedules nothing and drops the task. Text that is not an integer makes
		// parseInt throw, and nothing here catches it.
		int cacheTime = Integer.parseInt(dbUtil.getCacheTime(vRoundUrl));
		if (cacheTime > 0)
			refreshMatchesTimer.schedule(refreshMatchesTask,
					cacheTime * 1000, cacheTime * 1000);
		else
			refreshMatchesTask = null;
	}

	private void initialize() {

		// Must run first, because the following steps use the view fields it assigns.
		initializeViews();
		setTopBar();
		getCompetitionData();
		setTypeFaces();
		setListeners();

	}

	private void initializeViews() {
		userProfileView = (RelativeLayout) content_layout
				.findViewById(R.id.user_profile_view);
		vCompetitionImage = (ImageView) content_layout
				.findViewById(R.id.profile_image);
		leagueName = (TextView) content_layout.findViewById(R.id.leagueName);
		wkText = (TextView) content_layout.findViewById(R.id.wkText);
		weekNumber = (TextView) content_layout.findViewById(R.id.weekNumber);
		leagueBase = (ListView) content_layout.findViewById(R.id.leagueBase);
		fixtureIconBase = (RelativeLayout) content_layout
				.findViewById(R.id.fixtureIconBase);
		favouriteStar = (ImageView) content_layout
				.findViewById(R.id.favouriteStar);
		toungeImage = (ImageView) content_layout
				.findViewById(R.id.toungeImage);
		starRelative = (RelativeLayout) content_layout
				.findViewById(R.id.starRelative);
		progressLinear = (LinearLayout) content_layout
				.findViewById(R.id.progressLeagues);
		greenDot = (ImageView) content_layout.findViewById(R.id.greenDot);

	}

	private void setListeners() {
		userProfileView.setOnClickListener(this);
		starRelative.setOnClickListener(this);
		toungeImage.setOnClickListener(this);
		// A touch listener rather than a click listener, so onTouch can handle press, hold and
		// release separately.
		fixtureIconBase.setOnTouchListener(this);
	}

	/**
	 * Fills the header first and then the contest list; with no round ID only the header is
	 * filled. Exceptions are logged and leave the views as they were.
	 */
	private void setValues() {

		DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		try {
			// Reset on every refresh so the fixture button can open the weekly details again after
			// the user returns.
			isFixtureClicked = false;
			setCompetitionData();
			if (vRoundId == null
					|| (vRoundId != null && vRoundId.trim().length() == 0))
				return;
			if (contestData != null) {
				contestData.clear();
				contestData = null;
			}
			contestData = dbUtil.getContestsFromRoundId(vRoundId);
			// With contests present the list replaces the spinner; with none, the spinner shows
			// only while a round fetch is pending, otherwise the views stay unchanged.
			if (contestData != null && contestData.size() != 0) {
				dismissProgressIndicator();
				// A null adapter, set in onResume, means the list needs a new one; otherwise the
				// existing adapter gets the new data.
				if (adapter == null) {
					adapter = new GridAdapter(contestData, leagueBase,
							getCurrentSportsName());
					leagueBase.setAdapter(adapter);
				} else {
					adapter.setData(contestData, leagueBase,
							getCurrentSportsName());

				}
			} else if (isFetchingCompetitionData) {
				showProgressIndicator();
			}

		} catch (Exception e) {
			Logs.show(e);
		}
	}

	/**
	 * The progress view and the list are toggled as a pair; the isShown check skips the change
	 * when the target is already visible.
	 */
	private void showProgressIndicator() {
		if (progressLinear != null && !progressLinear.isShown()) {
			progressLinear.setVisibility(View.VISIBLE);
			leagueBase.setVisibility(View.GONE);
		}
	}

	private void dismissProgressIndicator() {
		if (leagueBase != null && !leagueBase.isShown()) {
			leagueBase.setVisibility(View.VISIBLE);
			progressLinear.setVisibility(View.GONE);
		}
	}

	/**
	 * Queued only when the competition row has no name yet; the request uses vSportsId, which
	 * setTopBar fills.
	 */
	private void getLeagueData() {

		if (runnableList != null
				&& !runnableList.containsKey("GET_LEAGUES")) {
			runnableList.put("GET_LEAGUES",
					new Util().getLeagues(vSportsId, runnableList));
		}
	}

	/**
	 * Round labels are set first and then the competition header; exceptions are logged, which can
	 * leave the header partly filled.
	 */
	private void setCompetitionData() {

		try {
			setRoundData();
			String vCompetitonName = null, vLogoUrl = null;
			// With no competition ID the name is blank and the star shows unselected.
			if (vCompetitionId == null
					|| (vCompetitionId != null && vCompetitionId.trim().length() == 0)) {
				leagueName.setText("");
				favouriteStar.setImageResource(R.drawable.fav_star);
			} else {

				// The result maps each column alias to its values, one per row, and only the first
				// row is used.
				Hashtable<String, List<String>> data = PlayupLiveApplication
						.getDatabaseWrapper().select(
								" SELECT c.isFavourite AS isFavourite, c.vCompetitonName AS vCompetitonName,"
										+ "c.iLiveNum AS iLiveNum,s.vName AS vName, c.vLogoUrl AS vLogoUrl"
										+ " FROM competition c LEFT JOIN sports_competition sc"
										+ " ON sc.vSportsCompetitionId = c.vSportsCompetitionId"
										+ " LEFT JOIN sports s ON s.vSportsId = sc.vSportsId"
										+ " WHERE c.vCompetitionId = "
										+ sqlLiteral(vCompetitionId) + " ");

				if (data != null
						&& data.get("vCompetitonName").size() > 0) {
					vCompetitonName = data.get("vCompetitonName")
							.get(0);
					// A null name means the row exists but lacks details, so a league fetch is
					// queued and the header is left as it is.
					if (data.get("vCompetitonName").get(0) == null) {
						getLeagueData();
					} else {
						if (data.get("isFavourite").get(0) != null) {
							isFavourite = Integer.parseInt(data
									.get("isFavourite").get(0));
						} else {
							isFavourite = 0;
						}
						vLogoUrl = data.get("vLogoUrl").get(0);
						imageDownloader.download(vLogoUrl, vCompetitionImage,
								true, null);
						// Runs again so the top bar follows this competition's sport.
						setTopBar();
						leagueName.setText(vCompetitonName);
						if (isFavourite > 0) {
							favouriteStar
									.setImageResource(R.drawable.fav_star_selected);
						} else {
							favouriteStar.setImageResource(R.drawable.fav_star);
						}
						// A null or non-numeric iLiveNum throws here; the catch below logs it and
						// leaves the dot as it was.
						if (Integer.parseInt(data.get("iLiveNum")
								.get(0)) > 0) {
							greenDot.setVisibility(View.VISIBLE);
						} else {
							greenDot.setVisibility(View.GONE);

						}

					}
				}

				if (data != null)
					data.clear();
			}
		} catch (Exception e) {
			Logs.show(e);
		}
	}

	/**
	 * Reads the round's period and name into the two fixture labels; with no matching row the
	 * labels keep their current text.
	 */
	private void setRoundData() {
		if (vRoundId != null && vRoundId.trim().length() > 0) {
			Hashtable<String, List<String>> data = PlayupLiveApplication
					.getDatabaseWrapper().select(
							" SELECT vPeriod, vName FROM rounds WHERE vRoundId = "
									+ sqlLiteral(vRoundId) + " ");
			if (data != null && data.get("vPeriod").size() > 0) {
				String vPeriod = data.get("vPeriod").get(0);
				String vName = data.get("vName").get(0);
				wkText.setText(vPeriod);
				weekNumber.setText(vName);
				data.clear();
			}
		}
	}

	/**
	 * Sends the current sport's name to the top-bar fragments. With a competition ID it also
	 * stores the sport's ID in vSportsId, which getLeagueData and selectFavouriteStar read; when
	 * no row matches, no message is sent and vSportsId is not changed.
	 */
	private void setTopBar() {

		if (vCompetitionId == null
				|| (vCompetitionId != null && vCompetitionId.trim().length() == 0)) {
			vSportsName = "";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("vSportsName", vSportsName);
			Message msg = new Message();
			msg.obj = map;
			PlayupLiveApplication.callUpdateTopBarFragments(msg);

		} else {

			Cursor c = PlayupLiveApplication.getDatabaseWrapper().selectQuery(
					" SELECT s.vName AS vName, s.vSportsId AS vSportsId"
							+ " FROM competition c LEFT JOIN sports_competition sc"
							+ " ON sc.vSportsCompetitionId = c.vSportsCompetitionId"
							+ " LEFT JOIN sports s ON s.vSportsId = sc.vSportsId"
							+ " WHERE c.vCompetitionId = "
							+ sqlLiteral(vCompetitionId) + " ");
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					HashMap<String, String> map = new HashMap<String, String>();
					vSportsId = c.getString(c
							.getColumnIndex("vSportsId"));
					map.put("vSportsName", c.getString(c
							.getColumnIndex("vName")));

					Message msg = new Message();
					msg.obj = map;
					PlayupLiveApplication.callUpdateTopBarFragments(msg);
				}
				c.close();
			}
		}
	}

	/**
	 * Returns the sport name for the current competition, or null when no row matches or no sport
	 * is joined; the cursor is closed in both cases.
	 */
	private String getCurrentSportsName() {
		String vName = null;
		Cursor c = PlayupLiveApplication.getDatabaseWrapper().selectQuery(
				" SELECT s.vName AS vName, s.vSportsId AS vSportsId"
						+ " FROM competition c LEFT JOIN sports_competition sc"
						+ " ON sc.vSportsCompetitionId = c.vSportsCompetitionId"
						+ " LEFT JOIN sports s ON s.vSportsId = sc.vSportsId"
						+ " WHERE c.vCompetitionId = "
						+ sqlLiteral(vCompetitionId) + "  ");
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			vName = c.getString(c.getColumnIndex("vName"));
		}
		if (c != null)
			c.close();
		return vName;
	}

	/**
	 * Quotes the value for SQL, doubling any single quote: O'Brien becomes 'O''Brien'. A null
	 * becomes the text null in quotes, so a missing ID matches no real row.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void setTypeFaces() {
		leagueName.setTypeface(Constants.OPEN_SANS_LIGHT);
		wkText.setTypeface(Constants.OPEN_SANS_REGULAR);
		weekNumber.setTypeface(Constants.OPEN_SANS_REGULAR);
	}

	/**
	 * Compares the message's string form case-insensitively. The first chain handles navigation,
	 * and the later checks for "RoundUpdate", "LeagueSelectionFragment" and "AllSportsResults" run
	 * separately from it.
	 */
	@Override
	public void onUpdate(Message msg) {
		if (msg != null && msg.obj != null) {
			if (msg.obj.toString().equalsIgnoreCase("handleBackButton")) {
				if (isDetached())
					return;
				else if (fromFragment != null
						&& (fromFragment
								.equalsIgnoreCase("CurrentLeagueRoundFragment")
								|| fromFragment
										.equalsIgnoreCase("LiveSportsFragment")
								|| fromFragment
										.equalsIgnoreCase("MySportsFragment") || fromFragment
									.equalsIgnoreCase("MyLiveSportsFragment")))
					fromFragment = null;
				// Callers cleared above, and a missing fromFragment, go back to AllSportsFragment;
				// any other caller name except the two handled below leaves back presses unhandled
				// here.
				if (fromFragment == null) {
					boolean doesExists = PlayupLiveApplication
							.getFragmentManagerUtil().checkIfFragmentExists(
									"LeagueSelectionFragment");
					if (doesExists)
						PlayupLiveApplication.getFragmentManagerUtil()
								.removeFragment("LeagueSelectionFragment");
					LinearLayout li = (LinearLayout) PlayUpActivity.context
							.findViewById(R.id.main);
					// The main container is cleared only when a league selection was on screen; it
					// is brought to the front in every case.
					if (doesExists) {
						li.removeAllViews();
					}
					li.bringToFront();
					cancelRunnable();
					FragmentManagerUtil.FragmentHolder fh = PlayupLiveApplication
							.getFragmentManagerUtil().checkForFragment(
									"AllSportsFragment");
					if (fh != null && fh.fragment != null) {
						// The target fragment is resumed directly, before the back stack is popped
						// down to it.
						fh.fragment.onResume();
					}
					PlayupLiveApplication.getFragmentManagerUtil()
							.popBackStackTill("AllSportsFragment");

				} else if (fromFragment.equalsIgnoreCase("MyProfileFragment")) {
					LinearLayout li = (LinearLayout) PlayUpActivity.context
							.findViewById(R.id.main);
					boolean doesExists = PlayupLiveApplication
							.getFragmentManagerUtil().checkIfFragmentExists(
									"LeagueSelectionFragment");
					if (doesExists) {
						PlayupLiveApplication.getFragmentManagerUtil()
								.removeFragment("LeagueSelectionFragment");
						li.removeAllViews();
					}
					li.bringToFront();
					cancelRunnable();
					PlayupLiveApplication.getFragmentManagerUtil()
							.popBackStackTill("MyProfileFragment");
				} else if (fromFragment.equalsIgnoreCase("MatchRoomFragment")) {
					LinearLayout li = (LinearLayout) PlayUpActivity.context
							.findViewById(R.id.main);
					boolean doesExists = PlayupLiveApplication
							.getFragmentManagerUtil().checkIfFragmentExists(
									"LeagueSelectionFragment");
					if (doesExists) {
						PlayupLiveApplication.getFragmentManagerUtil()
								.removeFragment("LeagueSelectionFragment");
					}
					if (doesExists)
						li.removeAllViews();
					li.bringToFront();
					cancelRunnable();
					PlayupLiveApplication.getFragmentManagerUtil()
							.popBackStackTill("MatchRoomFragment");

					// If the match room is still present after the pop it is resumed and the
					// method ends.
					if (PlayupLiveApplication.getFragmentManagerUtil()
							.checkIfFragmentExists("MatchRoomFragment")) {
						FragmentManagerUtil.FragmentHolder fh = PlayupLiveApplication
								.getFragmentManagerUtil().checkForFragment(
										"MatchRoomFragment");
						if (fh != null && fh.fragment != null) {
							fh.fragment.onResume();
						}
						return;
					}
				}
			} else if (msg.obj.toString().equalsIgnoreCase("callAllSports")) {
				if (!isDetached()) {

					boolean doesExists = PlayupLiveApplication
							.getFragmentManagerUtil().checkIfFragmentExists(
									"LeagueSelectionFragment");
					if (doesExists)
						PlayupLiveApplication.getFragmentManagerUtil()
								.removeFragment("LeagueSelectionFragment");
					LinearLayout li = (LinearLayout) PlayUpActivity.context
							.findViewById(R.id.main);
					if (doesExists)
						li.removeAllViews();
					li.bringToFront();
					cancelRunnable();
					FragmentManagerUtil.FragmentHolder fh = PlayupLiveApplication
							.getFragmentManagerUtil().checkForFragment(
									"AllSportsFragment");
					if (fh != null && fh.fragment != null) {
						fh.fragment.onResume();
					}
					PlayupLiveApplication.getFragmentManagerUtil()
							.popBackStackTill("AllSportsFragment");
				}
			} else if (msg.obj.toString().equalsIgnoreCase("callChevron")) {
				if (!isDetached()) {
					boolean doesExists = PlayupLiveApplication
							.getFragmentManagerUtil().checkIfFragmentExists(
									"LeagueSelectionFragment");
					if (doesExists)
						PlayupLiveApplication.getFragmentManagerUtil()
								.removeFragment("LeagueSelectionFragment");

					LinearLayout li = (LinearLayout) PlayUpActivity.context
							.findViewById(R.id.main);
					// Unlike callAllSports, the container is always cleared, and AllSportsFragment
					// is pushed with this fragment as its caller instead of popped back to.
					li.removeAllViews();
					li.bringToFront();
					cancelRunnable();

					Bundle bundle = new Bundle();
					bundle.putString("fromFragment",
							"CurrentLeagueRoundFragment");
					PlayupLiveApplication.getFragmentManagerUtil()
							.setFragment("AllSportsFragment", bundle);

				}
			} else if (msg.obj.toString().equalsIgnoreCase("callCalendar")) {
				if (!isDetached()) {

					PlayupLiveApplication.getFragmentManagerUtil()
							.removeFragment("WeeklyDetailsFragment");

					LinearLayout li = (LinearLayout) PlayUpActivity.context
							.findViewById(R.id.main);

					li.removeAllViews();
					li.bringToFront();

					Bundle bundle = new Bundle();
					// The weekly details get the same competition, round and caller, so its back
					// path can lead back here.
					bundle.putString("vCompetitionId", vCompetitionId);
					bundle.putString("vRoundId", vRoundId);
					bundle.putString("fromFragment", fromFragment);
					cancelRunnable();
					PlayupLiveApplication.getFragmentManagerUtil()
							.setFragment("WeeklyDetailsFragment", bundle,
									R.id.main, true);

				}
			} else if (msg.obj.toString().equalsIgnoreCase("callLeagues")) {
				if (!isDetached()) {
					PlayupLiveApplication.getFragmentManagerUtil()
							.removeFragment("LeagueSelectionFragment");

					DatabaseUtil dbUtil = DatabaseUtil.getInstance();

					String vSportsId = dbUtil
							.getSportsIdFromCompetition(vCompetitionId);

					// The main container is cleared only when the sport has leagues stored;
					// showLeagueHome 1 goes to the league selection screen.
					int leagueCount = dbUtil.getLeaguesCount(vSportsId);
					if (leagueCount > 0) {
						LinearLayout li = (LinearLayout) PlayUpActivity.context
								.findViewById(R.id.main);
						li.removeAllViews();
					}

					Bundle bundle = new Bundle();
					bundle.putString("vSportsId",
							dbUtil.getSportsIdFromCompetition(vCompetitionId));
					bundle.putString("vCompetitionId", vCompetitionId);
					bundle.putString("vRoundId", vRoundId);
					bundle.putInt("showLeagueHome", 1);
					bundle.putString("fromFragment", fromFragment);
					cancelRunnable();
					PlayupLiveApplication.getFragmentManagerUtil()
							.setFragment("LeagueSelectionFragment", bundle,
									R.id.main, true);

				}

			}
		}
		// Posting through the handler runs the refresh on the main thread; when stop has cleared
		// the handler the message is dropped.
		if (msg != null && msg.obj != null
				&& msg.obj.toString().equalsIgnoreCase("RoundUpdate")
				&& (handler != null)) {

			handler.post(new Runnable() {
				public void run() {
					// Clearing the flag before setValues means an empty contest list now hides the
					// spinner.
					isFetchingCompetitionData = false;

					// Skipped while the fragment is not visible; onResume reloads everything
					// anyway.
					if (isVisible()) {
						refreshMatches();
						setValues();
					}
				}
			});
		}
		if (msg != null && msg.obj != null
				&& msg.obj.toString().equalsIgnoreCase("LeagueSelectionFragment")) {
			setTopBar();
		} else if (msg != null
				&& msg.obj != null
				&& msg.obj.toString().equalsIgnoreCase("AllSportsResults")
				&& handler != null) {
			handler.post(new Runnable() {
				public void run() {
					if (isVisible()) {
						refreshMatches();

						setValues();
					}
				}
			});
		}
	}

	/**
	 * ACTION_DOWN starts a 3 s long-press highlight. ACTION_UP highlights at once and then, after
	 * 100 ms, restores the look and opens the weekly details. Cancel or outside removes the
	 * highlight.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downTime = event.getDownTime();
			rawY = event.getRawY();
			startUpdating(v);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			stopUpdating();
			changeFixtureProperties(true);
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							changeFixtureProperties(false);
							// The flag keeps a second release within the 100 ms from pushing the
							// details screen twice.
							if (vRoundId != null && !isFixtureClicked) {
								LinearLayout li = (LinearLayout) PlayUpActivity.context
										.findViewById(R.id.main);
								li.removeAllViews();

								Bundle bundle = new Bundle();
								bundle.putString("vCompetitionId",
										vCompetitionId);
								bundle.putString("vRoundId", vRoundId);
								bundle.putString("fromFragment", fromFragment);
								cancelRunnable();
								isFixtureClicked = true;
								PlayupLiveApplication.getFragmentManagerUtil()
										.setFragment("WeeklyDetailsFragment",
												bundle, R.id.main, true);
							}
						} catch (Exception e) {

						}
					}
				}, 100);
			}
			// Returning false leaves the release unconsumed, so the view's own touch handling sees
			// it too.
			return false;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			stopUpdating();
			changeFixtureProperties(false);
			return true;
		}
		// A held touch without vertical movement highlights the fixture button
		if (event.getEventTime() > downTime + 150
				&& event.getRawY() >= rawY - 10
				&& event.getRawY() <= rawY + 10) {
			// For example, pressing at rawY 500 and holding to 200 ms at rawY 505 highlights the
			// button; moving to 520 does not.
			stopUpdating();
			changeFixtureProperties(true);
		}
		return true;
	}

	/**
	 * Builds the handler on the touch thread and schedules one UpdateCounterTask 3000 ms later; a
	 * second press while one is pending reuses it.
	 */
	private void startUpdating(final View v) {
		if (mUpdater == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (v.getId() == R.id.fixtureIconBase) {
						changeFixtureProperties(true);

					}

					super.handleMessage(msg);
				}
			};
			mUpdater = Executors.newSingleThreadScheduledExecutor();
			mUpdater.schedule(new UpdateCounterTask(), 3000,
					TimeUnit.MILLISECONDS);
		}
	}

	private void stopUpdating() {
		if (mUpdater != null && !mUpdater.isShutdown()) {
			// shutdownNow drops the pending task if it has not run, and clearing the field lets
			// the next press schedule a new one.
			mUpdater.shutdownNow();
			mUpdater = null;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toungeImage:
			// The tongue icon switches image, and the league selection is pushed with the sport,
			// competition, round and caller.
			toungeImage.setImageResource(R.drawable.tounge_d);

			PlayupLiveApplication.getFragmentManagerUtil().removeFragment(
					"LeagueSelectionFragment");
			DatabaseUtil dbUtil = DatabaseUtil.getInstance();
			// This local value hides the field of the same name and comes from the database rather
			// than from setTopBar.
			String vSportsId = dbUtil.getSportsIdFromCompetition(vCompetitionId);
			int leagueCount = dbUtil.getLeaguesCount(vSportsId);
			if (leagueCount > 0) {
				LinearLayout li = (LinearLayout) PlayUpActivity.context
						.findViewById(R.id.main);
				li.removeAllViews();
			}

			Bundle bundle = new Bundle();
			bundle.putString("vSportsId", vSportsId);
			bundle.putString("vCompetitionId", vCompetitionId);
			bundle.putString("vRoundId", vRoundId);
			bundle.putString("fromFragment", fromFragment);
			bundle.putInt("showLeagueHome", 1);
			PlayupLiveApplication.getFragmentManagerUtil().setFragment(
					"LeagueSelectionFragment", bundle, R.id.main, true);
			break;
		case R.id.fixtureIconBase:
			changeFixtureProperties(false);
			LinearLayout layout = (LinearLayout) PlayUpActivity.context
					.findViewById(R.id.main);

			bundle = new Bundle();
			bundle.putString("vCompetitionId", vCompetitionId);
			bundle.putString("vRoundId", vRoundId);
			bundle.putString("fromFragment", fromFragment);
			cancelRunnable();
			PlayupLiveApplication.getFragmentManagerUtil().setFragment(
					"WeeklyDetailsFragment", bundle, R.id.main, true);
			// The button stays disabled after the push so further taps cannot open the details
			// again.
			v.setEnabled(false);

			break;
		case R.id.starRelative:
			selectFavouriteStar();
			break;
		default:
			break;
		}
	}

	/**
	 * true shows the pressed look, unless the fixture has already been opened; false always
	 * restores the normal background and text colours.
	 */
	private void changeFixtureProperties(boolean isTrue) {
		try {
			if (isTrue) {
				if (!isFixtureClicked) {
					fixtureIconBase
							.setBackgroundResource(R.drawable.fixture_button_d);
					wkText.setTextColor(Color.parseColor("#FFFFFF"));
					weekNumber.setTextColor(Color.parseColor("#FFFFFF"));
				}
			} else {
				fixtureIconBase
						.setBackgroundResource(R.drawable.fixture_button);
				wkText.setTextColor(Color.parseColor("#46FF64"));
				weekNumber.setTextColor(Color.parseColor("#46FF64"));
			}
		} catch (Exception e) {
			Logs.show(e);
		}
	}

	/**
	 * Does nothing without a competition ID. Otherwise it flips isFavourite between 0 and 1,
	 * updates the star, the my-sports selection and the stored flag, and then requests the sport's
	 * feature logo.
	 */
	private void selectFavouriteStar() {
		if (!(vCompetitionId == null || (vCompetitionId != null && vCompetitionId
				.trim().length() == 0))) {
			DatabaseUtil dbUtil = DatabaseUtil.getInstance();
			if (isFavourite > 0) {
				isFavourite = 0;
				favouriteStar.setImageResource(R.drawable.fav_star);
				dbUtil.deSelectMySports(vCompetitionId);
			} else {
				isFavourite = 1;
				favouriteStar.setImageResource(R.drawable.fav_star_selected);
				dbUtil.setSelectedMySports(vCompetitionId);

			}
			dbUtil.setCompetitionFavourite(vCompetitionId, isFavourite);

			String featureImageUrl = null;

			// Uses vSportsId from setTopBar; when it is null the quoted value matches no row and
			// nothing is downloaded.
			Cursor c = PlayupLiveApplication.getDatabaseWrapper().selectQuery(
					" SELECT vFeatureLogoUrl from sports WHERE vSportsId = "
							+ sqlLiteral(vSportsId) + " ");

			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					featureImageUrl = c.getString(c
							.getColumnIndex("vFeatureLogoUrl"));
				}
				c.close();
			}

			if (featureImageUrl != null) {

				// The download has no target view.
				imageDownloaderSports.download(featureImageUrl, null, false);

			}
		}

	}

}
