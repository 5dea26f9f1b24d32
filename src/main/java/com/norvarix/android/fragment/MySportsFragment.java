/*
 * Shows the user's selected sports competitions. It picks a prime competition and round from the
 * fragment arguments or from the database. It then fills the round labels, competition header,
 * favourite star and live dot, and binds that round's contests to a MyGridAdapter. onCreateView
 * and onAgainActivated resolve the ids, onResume builds the views, requests round and contest data
 * and starts a Timer that re-requests contests at the round's cache interval, and onPause and
 * onStop cancel it. Touch handling gives the fixture button, grid rows and provider icons a
 * delayed pressed state. For anonymous users, provider icons are shown that open a login web view.
 */
package com.norvarix.android.fragment;

import android.content.Context;
import android.database.Cursor;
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

import com.norvarix.android.R;
import com.norvarix.android.activity.PlayUpActivity;
import com.norvarix.android.adapters.MyGridAdapter;
import com.norvarix.android.application.PlayupLiveApplication;
import com.norvarix.android.dialog.InternetConnectivityDialog;
import com.norvarix.android.dialog.NoProviderDialog;
import com.norvarix.android.util.Constants;
import com.norvarix.android.util.DatabaseUtil;
import com.norvarix.android.util.ImageDownloader;
import com.norvarix.android.util.Util;

import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MySportsFragment extends MainFragment implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Static flag set true by onResume after setup and false in onPause; the refresh task checks
	 * it before starting a network fetch.
	 */
	public static boolean isInMySportsRoom = false;
	private MyGridAdapter adapter;
	private TextView weekNumber;
	private List<String> vCompetitionIds;
	private List<String> vCompetitionLogoUrls;
	private ListView leagueBase;
	private String fromFragment = "MySportsFragment";
	/**
	 * The competition on screen; when null during resume, setCompetitionIds takes the first
	 * selected competition from the database, and onDestroy clears it.
	 */
	private String vPrimeCompetitionId = null;
	/**
	 * Round whose contests are shown; when no round is given, the competition's current round from
	 * DatabaseUtil is used.
	 */
	private String vPrimeRoundId = null;
	private Handler handler;
	private TextView leagueName;
	private TextView wkText;
	private LinearLayout provider_layout;
	/**
	 * Provider columns keyed by name (vProviderName, vLoginUrl, vSuccessUrl, vFailureUrl,
	 * vIconLoginUrl, vIconHightLightUrl), each a list indexed by the provider position stored in
	 * the icon's tag.
	 */
	private Hashtable<String, List<String>> providerData;
	/**
	 * 1 when the shown competition is a favourite and 0 otherwise; read from the competition table
	 * and flipped by selectFavouriteStar.
	 */
	private int isFavourite = 0;
	private View firstLayout;
	private View secondLayout;
	private ImageDownloader imageDownloader = new ImageDownloader();
	private ImageView vCompetitionImage;
	private ImageView favouriteStar;
	private ImageView toungueImage;
	private ImageView greenDot;
	private RelativeLayout fixtureIconBase;
	/**
	 * Set when a touch leaves a provider icon or is cancelled, so the following ACTION_UP does not
	 * open the login page.
	 */
	private boolean outSide = false;
	private View loginView;
	/**
	 * mHandler and mUpdater work as a pair: the executor sends one delayed message, and this
	 * handler's reaction highlights the pressed view; a non-null mUpdater means a highlight is
	 * pending.
	 */
	Handler mHandler;
	ScheduledExecutorService mUpdater;
	private TextView mySportsPanelText;

	@Override
	public void onDestroy() {
		super.onDestroy();
		vPrimeCompetitionId = null;
		vPrimeRoundId = null;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Releases the cached tables, stops the refresh schedule and dismisses open dialogs;
		// onResume rebuilds all of it from the database.
		if (vCompetitionIds != null) {
			vCompetitionIds.clear();
			vCompetitionIds = null;
		}
		if (vCompetitionLogoUrls != null) {
			vCompetitionLogoUrls.clear();
			vCompetitionLogoUrls = null;
		}
		if (providerData != null) {
			providerData.clear();
			providerData = null;
		}
		// Both the timer and the task are cancelled, so no refresh fires after the fragment stops.
		if (refreshMatchesTimer != null) {
			refreshMatchesTimer.cancel();
			refreshMatchesTimer = null;
		}
		if (refreshMatchesTask != null) {
			refreshMatchesTask.cancel();
			refreshMatchesTask = null;
		}
		if (internetConnectivityDialog != null && internetConnectivityDialog.isShowing())
			internetConnectivityDialog.dismiss();

		if (noProviderDialog != null && noProviderDialog.isShowing())
			noProviderDialog.dismiss();

		if (contestData != null) {
			contestData.clear();
			contestData = null;
		}
	}

	/**
	 * Stops the fixture button from opening the weekly details twice; setValues resets it on each
	 * rebind.
	 */
	private boolean isFixtureClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentLayout = (RelativeLayout) inflater.inflate(R.layout.mysports, null);
		// On reactivation onAgainActivated has already set the ids from the new arguments, so the
		// original arguments must not overwrite them.
		if (!isAgain)
			setCompetitionId(getArguments());
		return contentLayout;
	}

	/**
	 * True once onAgainActivated has run; checked by onCreateView.
	 */
	private boolean isAgain = false;
	private Hashtable<String, List<String>> contestData;

	@Override
	public void onAgainActivated(Bundle args) {
		isAgain = true;
		setCompetitionId(args);
	}

	@Override
	public void onPause() {
		super.onPause();
		isInMySportsRoom = false;
		// Periodic refresh stops here, and onResume restarts it through refreshMatches.
		if (refreshMatchesTimer != null) {
			refreshMatchesTimer.cancel();
			refreshMatchesTimer = null;
		}
		if (refreshMatchesTask != null) {
			refreshMatchesTask.cancel();
			refreshMatchesTask = null;
		}
	}

	/**
	 * Set the menu according the my sports is empty or not
	 */
	private void setMenu() {
		DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		Hashtable<String, List<String>> data = dbUtil.getMySports();
		// A non-empty vCompetitionId column selects the enabled menu; a null table or empty column
		// selects the disabled one, stored under the key "MySportsFragment".
		if (data != null && data.get("vCompetitionId").size() > 0) {
			Constants.menuMap.put("MySportsFragment", R.menu.my_sports_enabled);
		} else {
			Constants.menuMap.put("MySportsFragment", R.menu.my_sports_disabled);
		}
		if (data != null)
			data.clear();
	}

	private Timer refreshMatchesTimer;

	/**
	 * Timer for refresh matches.
	 */
	private TimerTask refreshMatchesTask;

	/**
	 * Timer for update the data
	 */
	public void refreshMatches() {

		// The old timer and task are cancelled before new ones are made, so repeated calls
		// (resume, round update, selection change) never leave two schedules running.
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
				// A "GET_CONTEST_DATA" entry in runnableList marks a contest request; a new one
				// starts only when no such entry exists, the screen is active and a connection is
				// available.
				if (runnableList != null && !runnableList.containsKey("GET_CONTEST_DATA")) {
					if (isInMySportsRoom && Util.isInternetAvailable()) {
						runnableList.put("GET_CONTEST_DATA", new Util().getContestsData(DatabaseUtil.getInstance().getRoundContestId(vPrimeRoundId),
								vPrimeRoundId, runnableList));
					}
				}
			}
		};
		DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		String vRoundUrl = dbUtil.getRoundUrl(vPrimeRoundId);
		// The cache time stored for the round's url, in seconds, sets the period: for example 30
		// schedules the first run after 30000 ms and then every 30000 ms, while 0 or less leaves
		// the timer unscheduled.
		int cacheTime = Integer.parseInt(dbUtil.getCacheTime(vRoundUrl));
		if (cacheTime > 0)
			refreshMatchesTimer.schedule(refreshMatchesTask, cacheTime * 1000, cacheTime * 1000);

	}

	/**
	 * Initilize the round id and competition id from arguments
	 * 
	 * @param bundle
	 */
	private void setCompetitionId(Bundle bundle) {

		// Missing keys reset the ids to null instead of keeping earlier values, so a bundle
		// without vCompetitionId lets onResume choose from the selected sports.
		if (bundle != null && bundle.containsKey("vCompetitionId"))
			vPrimeCompetitionId = bundle.getString("vCompetitionId");

		else
			vPrimeCompetitionId = null;

		if (bundle != null && bundle.containsKey("vRoundId"))
			vPrimeRoundId = bundle.getString("vRoundId");

		else {
			vPrimeRoundId = null;
			// With a competition but no round, the competition's current round is looked up at
			// once.
			if (vPrimeCompetitionId != null) {
				DatabaseUtil dbUtil = DatabaseUtil.getInstance();
				vPrimeRoundId = dbUtil.getCurrentRoundId(vPrimeCompetitionId);
			}

		}
	}

	private InternetConnectivityDialog internetConnectivityDialog;
	private NoProviderDialog noProviderDialog;
	private RelativeLayout contentLayout;

	private void initialize(RelativeLayout content_layout) {
		// With no connection and Constants.isCurrent set, a connectivity dialog is shown, and
		// setup continues on cached data; if such a dialog is already showing, the method returns
		// before any view is bound.
		if (!Util.isInternetAvailable()) {
			if (Constants.isCurrent) {
				if (internetConnectivityDialog != null && internetConnectivityDialog.isShowing()) {
					return;
				} else {
					internetConnectivityDialog = new InternetConnectivityDialog(PlayUpActivity.context);
					if (internetConnectivityDialog != null)
						internetConnectivityDialog.show();

				}

			}

		}
		initializeViews(content_layout);
		setTypeFaces();
		setListeners();
		// Either resolves a competition from the selected sports or, when one is already set,
		// shows the competition panel and requests its round and contest data.
		if (vPrimeCompetitionId == null) {
			setCompetitionIds();
		} else {
			// The first layout is the empty-state panel and the second is the competition view.
			firstLayout.setVisibility(View.GONE);
			secondLayout.setVisibility(View.VISIBLE);
			setRoundId();
		}

		DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		// Provider data is loaded here too, so callProvider and the icon highlight can index into
		// it even when showProvider has not run.
		providerData = dbUtil.getProviders();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (handler == null) {
			handler = new Handler();
		}
		if (imageDownloader == null) {
			imageDownloader = new ImageDownloader();
		}
		if (fromFragment == null) {
			fromFragment = "MySportsFragment";
		}

		/**
		 * Set My Sports menu according to data available
		 */
		setMenu();

		// contentLayout is normally inflated in onCreateView; this inflates the same layout when
		// it is absent.
		if (contentLayout == null) {
			LayoutInflater inflater = (LayoutInflater) PlayUpActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentLayout = (RelativeLayout) inflater.inflate(R.layout.mysports, null);
		}
		initialize(contentLayout);
		isInMySportsRoom = true;
		setTopBar();
		// Clearing the adapter makes setValues build a new MyGridAdapter for the current list view
		// rather than updating one from an earlier pass.
		adapter = null;
		if (toungueImage != null)
			toungueImage.setImageResource(R.drawable.tounge_selector);

		if (vPrimeCompetitionId == null)
			setCompetitionIds();
		else {
			firstLayout.setVisibility(View.GONE);
			secondLayout.setVisibility(View.VISIBLE);

			setRoundId();
		}
		// refreshMatches must follow the round choice because it reads vPrimeRoundId for the cache
		// time; setValues then fills the header and grid from what the database already holds.
		refreshMatches();
		setValues();
	}

	/**
	 * Asks the top bar fragments to refresh after a short delay.
	 */
	private void setTopBar() {
		// Nothing is posted when handler is null; the top bar update runs 200 ms later on the
		// handler's thread.
		if (handler != null)
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PlayupLiveApplication.callUpdateTopBarFragments(null);
				}
			}, 200);
	}

	/**
	 * Retrieve all the my sports data from db based on roundid and competition id.
	 */
	private void setCompetitionIds() {
		DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		Hashtable<String, List<String>> data = dbUtil.getSelectedMySports();
		// Three outcomes: selected sports exist, so the first becomes the prime competition and
		// its data is requested; an empty list shows the empty-state panel; a null table shows the
		// same panel and also clears the ids, count and favourite state.
		if (data != null && data.get("vCompetitionId").size() > 0) {
			vCompetitionIds = data.get("vCompetitionId");
			vCompetitionLogoUrls = data.get("vLogoUrl");
			vPrimeCompetitionId = vCompetitionIds.get(0);
			setRoundId();
			firstLayout.setVisibility(View.GONE);
			secondLayout.setVisibility(View.VISIBLE);
		} else if (data != null && data.get("vCompetitionId").size() == 0) {
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.GONE);
			// Anonymous users see the login row with provider icons; for signed-in users it is
			// hidden.
			if (dbUtil.isUserAnnonymous()) {
				loginView.setVisibility(View.VISIBLE);
				showProvider();
			} else {
				loginView.setVisibility(View.GONE);
			}
		} else {
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.GONE);
			if (dbUtil.isUserAnnonymous()) {
				loginView.setVisibility(View.VISIBLE);
				showProvider();
			} else {
				loginView.setVisibility(View.GONE);
			}
			vCompetitionIds = null;
			vCompetitionLogoUrls = null;
			vPrimeCompetitionId = null;
			vPrimeRoundId = null;
			count = 0;
			isFavourite = 0;
		}
		// In every branch the refresh schedule is rebuilt for whichever round is now set.
		refreshMatches();
	}

	/**
	 * if  round id is null assigned the current round id from data base.It retrieve the Match data.
	 */
	private void setRoundId() {
		if (vPrimeRoundId == null) {
			DatabaseUtil dbUtil = DatabaseUtil.getInstance();
			vPrimeRoundId = dbUtil.getCurrentRoundId(vPrimeCompetitionId);
		}
		// Round details and the contest list are requested separately, each only if no request
		// under the same key is recorded in runnableList; the contest request needs the round's
		// contest id from the database.
		if (runnableList != null && !runnableList.containsKey("GET_ROUND_DATA")) {
			runnableList.put("GET_ROUND_DATA", new Util().getRoundData(vPrimeRoundId, runnableList));
		}

		if (runnableList != null && !runnableList.containsKey("GET_CONTEST_DATA")) {
			runnableList.put("GET_CONTEST_DATA", new Util().getContestsData(DatabaseUtil.getInstance().getRoundContestId(vPrimeRoundId),
					vPrimeRoundId, runnableList));
		}

	}

	/**
	 * Initilize all the view object from layout file
	 * 
	 * @param content_layout
	 */
	private void initializeViews(RelativeLayout content_layout) {
		// These lookups must run before setTypeFaces, setListeners and any binding, which use the
		// fields without null checks.
		leagueName = (TextView) content_layout.findViewById(R.id.leagueName);
		wkText = (TextView) content_layout.findViewById(R.id.wkText);
		weekNumber = (TextView) content_layout.findViewById(R.id.weekNumber);
		leagueBase = (ListView) content_layout.findViewById(R.id.leagueBase);
		fixtureIconBase = (RelativeLayout) content_layout.findViewById(R.id.fixtureIconBase);
		favouriteStar = (ImageView) content_layout.findViewById(R.id.favouriteStar);
		vCompetitionImage = (ImageView) content_layout.findViewById(R.id.profile_image);
		toungueImage = (ImageView) content_layout.findViewById(R.id.toungeImage);
		firstLayout = (LinearLayout) content_layout.findViewById(R.id.firstLayout);
		provider_layout = (LinearLayout) content_layout.findViewById(R.id.provider_layout);
		secondLayout = content_layout.findViewById(R.id.secondLayout);
		loginView = content_layout.findViewById(R.id.loginView);
		greenDot = (ImageView) content_layout.findViewById(R.id.greenDot);
		mySportsPanelText = (TextView) content_layout.findViewById(R.id.mySportsPanelText);
	}

	/**
	 * Assign all the click listener to onClick event on the view.
	 */
	private void setListeners() {
		// The tongue image and star react to clicks, while the fixture button takes raw touches so
		// it can show a delayed pressed state.
		toungueImage.setOnClickListener(this);
		favouriteStar.setOnClickListener(this);
		fixtureIconBase.setOnTouchListener(this);
	}

	/**
	 * If data is available bind that data to Matches grid
	 */
	private void setValues() {
		// Re-enables fixture navigation each time the values are bound.
		isFixtureClicked = false;
		setCompetitionData();
		// A null or blank round leaves the grid as it was.
		if (vPrimeRoundId != null && vPrimeRoundId.trim().length() != 0) {
			DatabaseUtil dbUtil = DatabaseUtil.getInstance();
			if (contestData != null) {
				contestData.clear();
				contestData = null;
			}
			contestData = dbUtil.getContestsFromRoundId(vPrimeRoundId);
			// The adapter is made once per resume, because onResume nulls it, and after that only
			// receives new data through setData.
			if (adapter == null) {
				adapter = new MyGridAdapter(contestData, getCurrentSportsName(), leagueBase);
				leagueBase.setAdapter(adapter);
			} else {
				adapter.setData(contestData, leagueBase, getCurrentSportsName());
			}
		}
	}

	private String getCurrentSportsName() {
		String SportsName = null;
		// Joins the competition to its sports_competition row and then to sports to read the sport
		// name; the result is null when no row is found.
		Cursor c = PlayupLiveApplication.getDatabaseWrapper().selectQuery(
				" SELECT s.vName AS vName FROM competition c " + "LEFT JOIN sports_competition sc ON sc.vSportsCompetitionId = c.vSportsCompetitionId "
						+ "LEFT JOIN sports s ON s.vSportsId = sc.vSportsId " + "WHERE c.vCompetitionId = \"" + vPrimeCompetitionId + "\" ");

		try {
			// The cursor is closed either inside the branch after a row is read or in finally when
			// no row exists or an exception occurs.
			if (c.getCount() > 0) {
				c.moveToFirst();
				SportsName = c.getString(c.getColumnIndex("vName"));
				c.close();
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();

			}
		}
		return SportsName;
	}

	/**
	 * Retrieve all the current competition data from db and set it to label value and image view.
	 */
	private void setCompetitionData() {
		// Round labels are set first; then, for a non-blank id, the id is passed to
		// setSelectedMySports and the header is filled from the competition row.
		setRoundData();
		if (vPrimeCompetitionId != null && vPrimeCompetitionId.trim().length() != 0) {
			DatabaseUtil dbUtil = DatabaseUtil.getInstance();
			dbUtil.setSelectedMySports(vPrimeCompetitionId);
			Hashtable<String, List<String>> data = PlayupLiveApplication
					.getDatabaseWrapper()
					.select(" SELECT isFavourite,iLiveNum , vCompetitonName, vLogoUrl FROM competition WHERE vCompetitionId = \""
							+ vPrimeCompetitionId + "\" ");

			// Only the first row is used; isFavourite and iLiveNum are parsed as integers, and a
			// positive iLiveNum shows the green live dot.
			if (data != null && data.get("vCompetitonName").size() > 0) {
				String vCompetitonName = data.get("vCompetitonName").get(0);

				isFavourite = Integer.parseInt(data.get("isFavourite").get(0));
				vCompetitionImage.setVisibility(View.VISIBLE);
				imageDownloader.download(data.get("vLogoUrl").get(0), vCompetitionImage, true, null);
				leagueName.setText(vCompetitonName);
				if (isFavourite > 0) {
					favouriteStar.setImageResource(R.drawable.fav_star_selected);
				} else {
					favouriteStar.setImageResource(R.drawable.fav_star);
				}
				if (Integer.parseInt(data.get("iLiveNum").get(0)) > 0) {
					greenDot.setVisibility(View.VISIBLE);
				} else {
					greenDot.setVisibility(View.GONE);
				}
			}
			if (data != null)
				data.clear();
		} else {
			// With no competition the league name is blanked and the star shown unselected.
			leagueName.setText("");
			favouriteStar.setImageResource(R.drawable.fav_star);
		}
	}

	/**
	 * Retrieve the current round data from db and set it to label value and image view.
	 */
	private void setRoundData() {
		// vPeriod goes to wkText and vName to weekNumber; an unknown round leaves both labels
		// unchanged.
		if (vPrimeRoundId != null && vPrimeRoundId.trim().length() > 0) {

			Hashtable<String, List<String>> data = PlayupLiveApplication.getDatabaseWrapper().select(
					" SELECT vPeriod, vName FROM rounds WHERE vRoundId = \"" + vPrimeRoundId + "\" ");
			if (data != null && data.get("vPeriod").size() > 0) {
				String vPeriod = data.get("vPeriod").get(0);
				String vName = data.get("vName").get(0);
				wkText.setText(vPeriod);
				weekNumber.setText(vName);
			}
			if (data != null)
				data.clear();
		}
	}

	/**
	 * set the openSans typefaces to all the text views.
	 */
	private void setTypeFaces() {
		leagueName.setTypeface(Constants.OPEN_SANS_LIGHT);
		wkText.setTypeface(Constants.OPEN_SANS_REGULAR);
		weekNumber.setTypeface(Constants.OPEN_SANS_REGULAR);
		mySportsPanelText.setTypeface(Constants.OPEN_SANS_BOLD);

	}

	@Override
	public void onUpdate(final Message msg) {
		// A null message updates the login row for the current login state; the change runs on the
		// handler's thread and only while the fragment is visible.
		if (msg == null) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isVisible()) {
							DatabaseUtil dbUtil = DatabaseUtil.getInstance();
							if (dbUtil.isUserAnnonymous()) {
								if (loginView != null)
									loginView.setVisibility(View.VISIBLE);
								showProvider();
							} else {
								if (loginView != null)
									loginView.setVisibility(View.GONE);
							}
						}
					}
				});
			}
		} else {
			if (msg != null && msg.obj != null && msg.obj.toString().equalsIgnoreCase("handleBackButton")) {

			}
			// Each navigation message passes the current competition and round with fromMySports
			// set, and calls cancelRunnable before setting the next fragment.
			if (msg.obj != null && msg.obj.toString().equalsIgnoreCase("callCalendar")) {
				PlayupLiveApplication.getFragmentManagerUtil().removeFragment("MyWeeklyDetailsFragment");
				Bundle bundle = new Bundle();
				bundle.putString("vCompetitionId", vPrimeCompetitionId);
				bundle.putString("vRoundId", vPrimeRoundId);
				bundle.putBoolean("fromMySports", true);
				cancelRunnable();
				PlayupLiveApplication.getFragmentManagerUtil().setFragment("MyWeeklyDetailsFragment", bundle);
			} else if (msg.obj != null && msg.obj.toString().equalsIgnoreCase("callLeagues")) {
				PlayupLiveApplication.getFragmentManagerUtil().removeFragment("callLeagues");
				Bundle bundle = new Bundle();
				bundle.putString("vCompetitionId", vPrimeCompetitionId);
				bundle.putString("vRoundId", vPrimeRoundId);
				bundle.putBoolean("fromMySports", true);
				cancelRunnable();
				PlayupLiveApplication.getFragmentManagerUtil().setFragment("MyLeagueSelectionFragment", bundle);
			} else if (msg.obj != null && msg.obj.toString().equalsIgnoreCase("callAllSports")) {
				// If AllSportsFragment is already on the back stack, the stack is popped back to
				// it instead of a new one being set.
				if (PlayupLiveApplication.getFragmentManagerUtil().checkIfFragmentExists("AllSportsFragment"))
					PlayupLiveApplication.getFragmentManagerUtil().popBackStackTill("AllSportsFragment");
				else {
					cancelRunnable();
					PlayupLiveApplication.getFragmentManagerUtil().setFragment("AllSportsFragment");
				}
			} else {

				/**
				 * Set My Sports menu according to data available
				 */
				setMenu();
				// Only a message whose obj is "RoundUpdate" and which carries a data bundle
				// restarts the timer and rebinds the values, on the handler's thread while
				// visible.
				Bundle bundle = msg.getData();
				if (bundle != null && handler != null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isVisible()) {
								if (msg != null && msg.obj != null && msg.obj.toString().equalsIgnoreCase("RoundUpdate")) {
									refreshMatches();
									setValues();
								}
							}
						}
					});

			}
		}
	}

	/**
	 * Screen position and time of the last ACTION_DOWN, used to tell a tap from a drag and to time
	 * the held-press highlight.
	 */
	private float rawX = 0, rawY = 0;
	long downTime = 0;

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		// ACTION_DOWN records position and time and schedules the delayed highlight.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			outSide = false;
			downTime = event.getDownTime();
			rawX = event.getRawX();
			rawY = event.getRawY();
			startUpdating(v);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The pending highlight is cancelled first so it cannot fire after release.
			stopUpdating(null);

			// Ids from 0 to count - 1 are grid rows: a release with unchanged rawY or under 200 ms
			// after the down event flashes the row and resets it 100 ms later; a down at 1000 ms
			// and an up at 1150 ms count as a tap even after movement.
			if (v.getId() >= 0 && v.getId() < count) {
				selectDeSelectState(v, true);
				if ((event.getRawY() == rawY || event.getEventTime() - downTime < 200) && v.getId() >= 0 && v.getId() < count) {
					selectDeSelectState(v, true);
					if (handler != null)
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									selectDeSelectState(v, false);
								} catch (Exception e) {
								}
							}
						}, 100);
					return false;
				}
			}
			// The fixture button shows pressed, then 100 ms later is reset and, if no fixture tap
			// is in progress, opens the weekly details and disables the button; isFixtureClicked
			// blocks a second navigation.
			if (v.getId() == R.id.fixtureIconBase) {
				changeFixtureProperties(true);
				if (handler != null)
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								changeFixtureProperties(false);
								if (!isFixtureClicked) {
									Bundle bundle = new Bundle();
									bundle.putString("vCompetitionId", vPrimeCompetitionId);
									bundle.putString("vRoundId", vPrimeRoundId);
									bundle.putBoolean("fromMySports", true);
									cancelRunnable();
									isFixtureClicked = true;
									PlayupLiveApplication.getFragmentManagerUtil().setFragment("MyWeeklyDetailsFragment", bundle);
									v.setEnabled(false);
								}
							} catch (Exception e) {
							}

						}
					}, 100);
				return false;
			} else if (v.getId() >= 0 && v.getId() < count) {
				selectDeSelectState(v, false);
			} else if (v.getTag() != null) {
				selectDeSelectState(v, false);
				if (!outSide)
					callProvider(Integer.parseInt(v.getTag().toString()));
			}
		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Outside or cancel removes any highlight and marks the touch as outside, so no action
			// follows.
			stopUpdating(v);
			outSide = true;
			filterHightLight(v, false);

		}
		// Held long enough without vertical movement: highlight now
		if (event.getEventTime() > (downTime + 150)) {
			// With a down point at rawY 500, events from 490 to 510 arriving more than 150 ms
			// later highlight the view; at 515 they do not.
			if (event.getRawY() >= (rawY - 10) && event.getRawY() <= (rawY + 10)) {
				stopUpdating(null);
				filterHightLight(v, true);
			}
		}
		return true;
	}

	/**
	 * The fixture button gets its own styling; every other view, grid row or not, goes to
	 * selectDeSelectState.
	 */
	private void filterHightLight(View v, boolean isTrue) {
		if (v.getId() == R.id.fixtureIconBase) {
			changeFixtureProperties(isTrue);
		} else if (v.getId() >= 0 && v.getId() < count) {
			selectDeSelectState(v, isTrue);
		} else {
			selectDeSelectState(v, isTrue);
		}
	}

	/**
	 * Highlights the touched view after a short delay, unless the touch is cancelled first.
	 * 
	 * @param v
	 *            The view to highlight
	 */
	private void startUpdating(final View v) {
		// Only one highlight can be pending; another ACTION_DOWN before stopUpdating keeps the
		// first view's handler.
		if (mUpdater == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					filterHightLight(v, true);
					super.handleMessage(msg);
				}
			};
			// The task runs on a single background thread after 200 ms and only sends an empty
			// message, so the view change happens on the handler's thread.
			mUpdater = Executors.newSingleThreadScheduledExecutor();
			mUpdater.schedule(new UpdateCounterTask(), 200, TimeUnit.MILLISECONDS);
		}

	}

	/**
	 * Cancels the pending highlight and, if a view is given, removes its highlight.
	 * 
	 * @param v
	 *            The view to un-highlight, or null
	 */
	private void stopUpdating(View v) {

		if (v != null) {
			filterHightLight(v, false);
		}

		// shutdownNow stops the scheduled task if it has not yet run; nulling mUpdater lets the
		// next touch schedule again.
		if (mUpdater != null && !mUpdater.isShutdown()) {
			mUpdater.shutdownNow();
			mUpdater = null;
		}
	}

	/**
	 * Upper bound for view ids treated as grid rows.
	 */
	int count;

	private class UpdateCounterTask implements Runnable {
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Listener for the icons that showProvider adds; it tracks whether the finger stays within the
	 * icon's on-screen rectangle.
	 */
	private View.OnTouchListener providerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The location array holds the icon's top-left on screen: with x 100 and width 80, a
			// release at rawX 150 is inside and one at 185 is not; the bounds are strict, so the
			// edges count as outside.
			int location[] = new int[2];
			view.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				outSide = false;
				selectDeSelectState(view, true);
			}

			else if (event.getAction() == MotionEvent.ACTION_UP) {

				selectDeSelectState(view, false);
				if ((event.getRawX() > x && event.getRawX() < (x + view.getWidth())) && (event.getRawY() > y && event.getRawY() < (y + view.getHeight()))
						&& !outSide) {

					callProvider(Integer.parseInt(view.getTag().toString()));
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Once outSide is set it stays set until the next ACTION_DOWN, so moving back
				// inside before release still opens nothing.
				if (!((event.getRawX() > x && event.getRawX() < (x + view.getWidth())) && (event.getRawY() > y && event.getRawY() < (y + view.getHeight())))) {
					outSide = true;
					selectDeSelectState(view, false);
				}
			}
			return true;
		}
	};

	/**
	 * Call the web browser based on position of my sports provider icons.
	 * 
	 * @param pos
	 */
	private void callProvider(int pos) {
		// pos indexes the parallel provider lists; fromFragment is passed so the login view
		// receives the name of the fragment that opened it.
		Bundle bundle = new Bundle();
		bundle.putString("vLoginUrl", providerData.get("vLoginUrl").get(pos));
		bundle.putString("vSuccessUrl", providerData.get("vSuccessUrl").get(pos));
		bundle.putString("vFailureUrl", providerData.get("vFailureUrl").get(pos));
		bundle.putString("fromFragment", fromFragment);
		cancelRunnable();
		PlayupLiveApplication.getFragmentManagerUtil().setFragment("LoginWebViewFragment", bundle);
	}

	/**
	 * Dynamical change the background of the view when the use make select and deselect of the grid
	 * 
	 * @param view
	 * @param isSelected
	 */
	private void selectDeSelectState(final View view, boolean isSelected) {
		// Grid rows swap background and time colour; views with a tag are treated as provider
		// ImageViews, and their image switches between the highlight and login icon urls.
		int position = view.getId();
		if (position >= 0 && position < count) {
			if (isSelected) {
				((RelativeLayout) view.findViewById(R.id.layoutBackground)).setBackgroundResource(R.drawable.live_match_base_d);
				((TextView) view.findViewById(R.id.liveBaseTime)).setTextColor(Color.WHITE);
			} else {
				((RelativeLayout) view.findViewById(R.id.layoutBackground)).setBackgroundResource(R.drawable.live_match_base);
				((TextView) view.findViewById(R.id.liveBaseTime)).setTextColor(Color.parseColor("#736E73"));
			}
		} else if (view.getTag() != null) {
			int pos = Integer.parseInt(view.getTag().toString());
			ImageView imageView = (ImageView) view;
			String icon_url;
			String sel_icon_url;
			if (isSelected) {
				sel_icon_url = providerData.get("vIconHightLightUrl").get(pos);
				imageDownloader.download(sel_icon_url, imageView, false, null);
			} else {
				icon_url = providerData.get("vIconLoginUrl").get(pos);
				imageDownloader.download(icon_url, imageView, false, null);
			}

		}
	}

	/**
	 * The pressed style is skipped while a fixture tap is in progress; the reset branch always
	 * restores the normal background and green text.
	 */
	public void changeFixtureProperties(boolean isSelected) {
		if (isSelected) {
			if (!isFixtureClicked) {
				fixtureIconBase.setBackgroundResource(R.drawable.fixture_button_d);
				wkText.setTextColor(Color.parseColor("#FFFFFF"));
				weekNumber.setTextColor(Color.parseColor("#FFFFFF"));
			}
		} else {
			fixtureIconBase.setBackgroundResource(R.drawable.fixture_button);
			wkText.setTextColor(Color.parseColor("#46FF64"));
			weekNumber.setTextColor(Color.parseColor("#46FF64"));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toungeImage:
			// Acts only while the tongue image is on screen, then opens the league selection for
			// the current competition and round.
			if (view.isShown()) {
				PlayupLiveApplication.getFragmentManagerUtil().removeFragment("MyLeagueSelectionFragment");
				toungueImage.setImageResource(R.drawable.tounge_d);
				Bundle bundle = new Bundle();
				bundle.putString("vCompetitionId", vPrimeCompetitionId);
				bundle.putString("vRoundId", vPrimeRoundId);
				bundle.putBoolean("fromMySports", true);
				cancelRunnable();
				PlayupLiveApplication.getFragmentManagerUtil().setFragment("MyLeagueSelectionFragment", bundle);
			}
			break;
		case R.id.favouriteStar:
			selectFavouriteStar();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggle the favourite state of the current competition
	 */
	private void selectFavouriteStar() {

		if (vPrimeCompetitionId != null) {
			if (vPrimeCompetitionId == null || vPrimeCompetitionId.trim().length() != 0) {
				DatabaseUtil dbUtil = DatabaseUtil.getInstance();
				// Flips local state and the star image, passes the id to deSelectMySports or
				// setSelectedMySports, and stores the new flag with setCompetitionFavourite.
				if (isFavourite > 0) {
					isFavourite = 0;
					favouriteStar.setImageResource(R.drawable.fav_star);
					dbUtil.deSelectMySports(vPrimeCompetitionId);
				} else {
					isFavourite = 1;
					favouriteStar.setImageResource(R.drawable.fav_star_selected);
					dbUtil.setSelectedMySports(vPrimeCompetitionId);
				}
				dbUtil.setCompetitionFavourite(vPrimeCompetitionId, isFavourite);

				// The round is cleared so the current round of the next competition shown is
				// looked up afresh.
				vPrimeRoundId = null;
				Hashtable<String, List<String>> data = dbUtil.getSelectedMySports();
				// If selected sports remain, the first one is shown; otherwise the user goes to
				// all sports: with one back stack entry the stack is popped and the top bar and
				// all sports are set in one transaction, or the stack is popped to an existing
				// AllSportsFragment, or this fragment is replaced.
				if (data != null && data.get("vCompetitionId").size() > 0) {
					setCompetitionIds();
					setValues();
				} else {
					// This local count is the back stack size; it shadows the field of the same
					// name.
					int count = PlayupLiveApplication.getFragmentManager().getBackStackEntryCount();
					if (count == 1) {
						PlayupLiveApplication.getFragmentManagerUtil().popBackStack();
						PlayupLiveApplication.getFragmentManagerUtil().startTransaction();
						PlayupLiveApplication.getFragmentManagerUtil().setFragment("TopBarFragment", R.id.topbar);
						PlayupLiveApplication.getFragmentManagerUtil().setFragment("AllSportsFragment");
						PlayupLiveApplication.getFragmentManagerUtil().endTransaction();
					} else if (PlayupLiveApplication.getFragmentManagerUtil().checkIfFragmentExists("AllSportsFragment"))
						PlayupLiveApplication.getFragmentManagerUtil().popBackStackTill("AllSportsFragment");
					else {
						PlayupLiveApplication.getFragmentManagerUtil().popBackStack("MySportsFragment");
						PlayupLiveApplication.getFragmentManagerUtil().setFragment("AllSportsFragment");
						PlayupLiveApplication.getFragmentManagerUtil().removeFragment("MySportsFragment");
					}
				}
			}
		}
	}

	/**
	 * Based on Provider data it add providers icons to view.
	 */
	private void showProvider() {
		// Icons are rebuilt from scratch on each call, and each icon's tag is its index in
		// providerData so the touch listener and callProvider find its urls.
		provider_layout.removeAllViews();
		DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		providerData = dbUtil.getProviders();
		if (providerData != null && providerData.get("vProviderName").size() > 0) {
			int len = providerData.get("vProviderName").size();
			ImageView imgView;
			for (int i = 0; i < len; i++) {
				imgView = new ImageView(PlayUpActivity.context);
				String icon_url = providerData.get("vIconLoginUrl").get(i);
				String sel_icon_url = providerData.get("vIconHightLightUrl").get(i);
				imgView.setTag(i);
				imgView.setOnTouchListener(providerTouchListener);
				imgView.setPadding(20, 0, 20, 0);
				provider_layout.addView(imgView);
				imageDownloader.download(icon_url, imgView, false, null);

				// DOwnloading selected icon url also
				imageDownloader.download(sel_icon_url, null, false, null);
			}
		}
	}

	/**
	 * Set the match status dynamically
	 * 
	 * @param v
	 *            - the match row view
	 * @param status
	 *            - 0 upComming , 1 live , 2 Complete
	 */
	private void setMatchStatusPanel(View v, int status) {
		// Completed matches hide the scores and live badge with View.INVISIBLE, so they keep their
		// space.
		switch (status) {
		case 0:
			((TextView) v.findViewById(R.id.liveBaseTime)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.firstLeagueName)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.firstLeagueNumber)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.secondLeagueName)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.secondLeagueNumber)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.liveImage)).setVisibility(View.GONE);
			break;
		// Live rows turn every label green and show the live badge, while upcoming rows use grey
		// and remove the badge with GONE.
		case 1:
			((TextView) v.findViewById(R.id.liveBaseTime)).setTextColor(Color.parseColor("#28A645"));
			((TextView) v.findViewById(R.id.firstLeagueName)).setTextColor(Color.parseColor("#28A645"));
			((TextView) v.findViewById(R.id.firstLeagueNumber)).setTextColor(Color.parseColor("#28A645"));
			((TextView) v.findViewById(R.id.secondLeagueName)).setTextColor(Color.parseColor("#28A645"));
			((TextView) v.findViewById(R.id.secondLeagueNumber)).setTextColor(Color.parseColor("#28A645"));
			((TextView) v.findViewById(R.id.liveImage)).setVisibility(View.VISIBLE);
			break;
		case 2:
			((TextView) v.findViewById(R.id.liveBaseTime)).setTextColor(Color.parseColor("#28A645"));
			((TextView) v.findViewById(R.id.firstLeagueName)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.firstLeagueNumber)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.secondLeagueName)).setTextColor(Color.parseColor("#736E73"));
			((TextView) v.findViewById(R.id.secondLeagueNumber)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.liveImage)).setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

}
