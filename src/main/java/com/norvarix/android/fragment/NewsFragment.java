/*
 * Shows a news section as a gallery of features with a row of dots and a grid of tiles, read from
 * the local database under a section id looked up from the section URL. onResume finds the views,
 * starts the network fetch for that URL and draws whatever the database already holds; most reads
 * run on new threads and post their view changes to PlayUpActivity.handler. When onUpdate gets
 * "Sectiondata" it redraws and starts one repeating timer per contest URL and per display URL,
 * each firing at that URL's cache time in seconds. These timers sit in maps keyed by URL, are
 * guarded by the fragment's monitor, and are cancelled by onStop and onResume.
 */
package com.norvarix.android.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvarix.android.R;
import com.norvarix.android.activity.PlayUpActivity;
import com.norvarix.android.adapters.EuroTilesGridGenerator;
import com.norvarix.android.adapters.HeaderGalleryAdapter;
import com.norvarix.android.application.PlayupLiveApplication;
import com.norvarix.android.util.DatabaseUtil;
import com.norvarix.android.util.Logs;
import com.norvarix.android.util.Util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * runnableList, inherited from MainFragment, maps a URL to its running fetch; every fetch here
 * checks it first, so a URL already in it is not fetched a second time.
 */
public class NewsFragment extends MainFragment {

	/**
	 * Root view inflated from league_lobby; every other view is found through it.
	 */
	RelativeLayout content_layout;
	/**
	 * Set by onAgainActivated so onCreateView does not overwrite the values read from that call's
	 * bundle with getArguments.
	 */
	private boolean isAgain = false;
	private HeaderGalleryAdapter headerAdapter;
	private Gallery headerGallery;
	private LinearLayout tilesBase;
	private LinearLayout progress_li;
	private LayoutInflater inflater;
	private String fromFragment = null;
	/**
	 * Looked up in setValues from vSectionUrl; every database read in this class is keyed by it.
	 */
	private String vSectionId;
	private String vSectionUrl;
	/**
	 * Column name to list of values, rows aligned by index, so the size of the "vContentId" list
	 * is the row count; set on a background thread and read in a runnable posted to the UI thread.
	 */
	private Hashtable<String, List<String>> tilesData;
	private Hashtable<String, List<String>> featuresData;
	/**
	 * Display refresh tasks and timers keyed by display URL, at most one of each per URL.
	 */
	private HashMap<String, TimerTask> refreshDisplayTask = new HashMap<String, TimerTask>();
	private HashMap<String, Timer> refreshDisplayTimer = new HashMap<String, Timer>();
	/**
	 * Gallery selection saved by onStop and restored by setHeaders when it is still within the
	 * feature count.
	 */
	private int galleryPosition = 0;
	/**
	 * Live contest refresh tasks and timers keyed by contest URL.
	 */
	private HashMap<String, TimerTask> refreshMatchesTask = new HashMap<String, TimerTask>();
	private HashMap<String, Timer> refreshMatchesTimer = new HashMap<String, Timer>();
	private Timer refreshSectionTimer = null;
	private TimerTask refreshSectionTask = null;
	/**
	 * Becomes true once "Sectiondata" arrives, so an empty tile table hides the spinner only after
	 * a download, not while the cache is still empty before the first one.
	 */
	private boolean isDownLoaded = false;
	/**
	 * Set by onStop and cleared by onResume, so threads still running after a stop schedule no
	 * timer that onStop would have cancelled.
	 */
	private boolean isStopped = false;
	/**
	 * One dot per feature; the dot for the selected feature is white, the rest grey.
	 */
	private LinearLayout dots;
	private int featuresCount = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		content_layout = (RelativeLayout) inflater.inflate(
				R.layout.league_lobby, null);

		// On reactivation onAgainActivated has already read the new bundle, so the original
		// arguments are not applied again.
		if (!isAgain)
			setFromFragment(this.getArguments());
		return content_layout;
	}

	@Override
	public void onAgainActivated(Bundle bundle) {
		isAgain = true;
		setFromFragment(bundle);
	}

	/**
	 * A missing key resets its field to null, so a URL from an earlier activation does not
	 * survive; with a null URL fetchSections starts nothing.
	 */
	private void setFromFragment(Bundle bundle) {
		if (bundle != null && bundle.containsKey("fromFragment"))
			fromFragment = bundle.getString("fromFragment");
		else
			fromFragment = null;
		if (bundle != null && bundle.containsKey("vSectionUrl"))
			vSectionUrl = bundle.getString("vSectionUrl");
		else
			vSectionUrl = null;
	}

	public void onDestroy() {
		super.onDestroy();
		// Code to set defaults for reactivating the same fragment again
		fromFragment = null;
		// Starts the next activation at the first feature rather than the position saved by
		// onStop.
		galleryPosition = 0;
	}

	/**
	 * Cancels the refresh timers and tasks
	 */
	public synchronized void onStop() {
		super.onStop();
		// Set first, inside the monitor, so a refresh thread waiting for the lock sees it and
		// returns without scheduling.
		isStopped = true;
		Iterator<TimerTask> refreshMatchesTasks = refreshMatchesTask.values()
				.iterator();
		while (refreshMatchesTasks.hasNext()) {
			refreshMatchesTasks.next().cancel();
		}
		// The selection is kept here so setHeaders can select the same feature after the fragment
		// comes back.
		if (headerGallery != null)
			galleryPosition = headerGallery.getSelectedItemPosition();
		else
			galleryPosition = 0;
		Iterator<Timer> refreshMatchesTimers = refreshMatchesTimer.values()
				.iterator();
		while (refreshMatchesTimers.hasNext()) {
			refreshMatchesTimers.next().cancel();
		}
		// The maps are emptied because a cancelled java.util.Timer cannot schedule again; the next
		// refresh puts new timers in.
		refreshMatchesTask.clear();
		refreshMatchesTimer.clear();
		Iterator<TimerTask> refreshDisplayTasks = refreshDisplayTask.values()
				.iterator();
		while (refreshDisplayTasks.hasNext()) {
			refreshDisplayTasks.next().cancel();
		}
		Iterator<Timer> refreshDisplayTimers = refreshDisplayTimer.values()
				.iterator();
		while (refreshDisplayTimers.hasNext()) {
			refreshDisplayTimers.next().cancel();
		}
		refreshDisplayTask.clear();
		refreshDisplayTimer.clear();
	}

	public synchronized void onResume() {
		super.onResume();
		isStopped = false;
		if (this.inflater == null)
			this.inflater = LayoutInflater.from(PlayUpActivity.context);
		// Timers left from a pause without a stop are cancelled; Sectiondata schedules them again.
		for (Timer t : refreshMatchesTimer.values())
			t.cancel();
		for (Timer t : refreshDisplayTimer.values())
			t.cancel();
		refreshMatchesTask = new HashMap<String, TimerTask>();
		refreshMatchesTimer = new HashMap<String, Timer>();
		refreshDisplayTask = new HashMap<String, TimerTask>();
		refreshDisplayTimer = new HashMap<String, Timer>();
		// Cleared so setHeaders creates a new HeaderGalleryAdapter instead of calling setData on
		// the old one.
		headerAdapter = null;
		try {
			initializeViews();
			// An exception here, such as a view that was not found, is logged and setValues is
			// skipped for this resume.
			headerGallery.setOnItemSelectedListener(headerGalleryItemListener);
			// Set Displays
			setValues();
		} catch (Exception e) {
			Logs.show(e);
		}
	}

	/**
	 * Does nothing when onCreateView has not run; the progress and tile views are nested inside
	 * tiles_progress_li.
	 */
	private void initializeViews() {
		if (content_layout != null) {
			headerGallery = (Gallery) content_layout
					.findViewById(R.id.headerGallery);
			LinearLayout sportsBase_progress_li = (LinearLayout) content_layout
					.findViewById(R.id.tiles_progress_li);
			progress_li = (LinearLayout) sportsBase_progress_li
					.findViewById(R.id.progress_li);
			tilesBase = (LinearLayout) sportsBase_progress_li
					.findViewById(R.id.tilesBase);
			dots = (LinearLayout) content_layout.findViewById(R.id.dots);
			fetchSections(false);
		}
	}

	/**
	 * Skips a null or blank URL and a URL whose fetch is already in runnableList; fromRefresh is
	 * passed on to Util.getNewsData.
	 */
	private void fetchSections(boolean fromRefresh) {
		if (vSectionUrl != null && vSectionUrl.trim().length() > 0
				&& runnableList != null
				&& !runnableList.containsKey(vSectionUrl))
			runnableList.put(vSectionUrl,
					new Util().getNewsData(vSectionUrl, vSectionUrl,
							runnableList, fromRefresh));
	}

	/**
	 * Runs only while visible; the section id is read on the calling thread first because the
	 * three threads started next all read vSectionId.
	 */
	private void setValues() {
		try {
			if (isVisible()) {
				vSectionId = DatabaseUtil.getInstance()
						.getSectionIdFromLinkUrl(vSectionUrl);
				setTopBar();
				setHeaders();
				setTiles();
			}

		} catch (Exception e) {
			Logs.show(e);
		}
	}

	/**
	 * The title is read off the UI thread and sent to the top bar fragments as a map under
	 * "vTitle".
	 */
	private void setTopBar() {
		Thread th = new Thread(new Runnable() {
			public void run() {
				String vSectionTitle = DatabaseUtil.getInstance()
						.getSectionTile(vSectionId);
				Message m = new Message();
				HashMap<String, String> title = new HashMap<String, String>();
				title.put("vTitle", vSectionTitle);
				m.obj = title;
				PlayupLiveApplication.callUpdateTopBarFragments(m);
			}
		});
		th.start();
	}

	
	private void setTiles() {
		// With no connection no download will end the spinner, so it is hidden at once.
		if (!Util.isInternetAvailable())
			progress_li.setVisibility(View.GONE);
		Thread th = new Thread(new Runnable() {
			public void run() {
				DatabaseUtil dbUtil = DatabaseUtil.getInstance();
				tilesData = dbUtil.getTilesData(vSectionId);
				if (PlayUpActivity.handler != null) {
					PlayUpActivity.handler.post(new Runnable() {
						public void run() {
							// The data is read in the background, but the views are changed only
							// in this posted runnable, and only while the fragment is attached.
							if (!isDetached()) {
								if (tilesData != null
										&& tilesData.get("vContentId") != null
										&& tilesData.get("vContentId").size() > 0) {
									progress_li.setVisibility(View.GONE);
									tilesBase.setVisibility(View.VISIBLE);
									new EuroTilesGridGenerator(tilesData,
											tilesBase, "NewsFragment");
								} else if (isDownLoaded
										&& (tilesData == null || (tilesData != null && tilesData
												.get("vContentId").size() == 0)))
									progress_li.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		});
		th.start();
	}

	

	/**
	 * Reads the feature count first: with zero features the gallery and grey bar are hidden and
	 * the feature rows are never loaded.
	 */
	private void setHeaders() {
		Thread th = new Thread(new Runnable() {
			public void run() {
				DatabaseUtil dbUtil = DatabaseUtil.getInstance();
				featuresCount = dbUtil.getFeaturesCount(vSectionId);
				if (featuresCount == 0) {
					if (PlayUpActivity.handler != null) {
						PlayUpActivity.handler.post(new Runnable() {
							public void run() {
								if (!isDetached()) {
									content_layout
											.findViewById(R.id.galleryView)
											.setVisibility(View.GONE);
									content_layout.findViewById(R.id.graybar)
											.setVisibility(View.GONE);
								}
							}
						});
					}
				} else {
					featuresData = dbUtil.getFeaturesData(vSectionId);
					if (PlayUpActivity.handler != null) {
						PlayUpActivity.handler.post(new Runnable() {
							public void run() {
								if (!isDetached()) {
									content_layout
											.findViewById(R.id.galleryView)
											.setVisibility(View.VISIBLE);
									content_layout.findViewById(R.id.graybar)
											.setVisibility(View.VISIBLE);
									// The live selection is read before setAdapter resets it.
									int currentPosition = headerGallery
											.getSelectedItemPosition();
									headerGallery.setAdapter(headerAdapter);

									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									// Only a positive selection replaces the saved one; for
									// example a saved 2 stays when the gallery reports 0 or -1,
									// and a live 3 replaces it.
									if (currentPosition > 0) {
										galleryPosition = currentPosition;
									}
									// The dots are rebuilt so their count always matches
									// featuresCount, which onItemSelected needs when it indexes
									// them.
									dots.removeAllViews();
									for (int i = 0; i < featuresCount; i++) {
										ImageView imgView = new ImageView(
												PlayUpActivity.context);
										params.setMargins(10, 10, 10, 10);
										imgView.setLayoutParams(params);
										if (i == currentPosition)
											imgView.setBackgroundResource(R.drawable.white_dot);
										else
											imgView.setBackgroundResource(R.drawable.grey_dot);
										dots.addView(imgView, i);
									}

									if (featuresData != null
											&& featuresData.get("vContentId") != null
											&& featuresData.get("vContentId")
													.size() > 0) {
										// The adapter built in an earlier pass is refilled with
										// setData; a new one is created only after onResume has
										// cleared it.
										if (headerAdapter != null) {
											headerAdapter.setData(featuresData,
													"NewsFragment");
										} else {
											headerAdapter = new HeaderGalleryAdapter(
													featuresData, "NewsFragment");
											headerGallery
													.setAdapter(headerAdapter);
										}
										headerGallery
												.setOnItemClickListener(headerAdapter);
										// The saved index is applied only if it is a valid row;
										// with 3 features a saved 3 is skipped.
										if (featuresData.get("vContentId")
												.size() > galleryPosition) {
											headerGallery
													.setSelection(galleryPosition);
										}
									}
								}
							}
						});
					}
				}
			}
		});
		th.start();
	}

	/**
	 * The display URL, content id and block content id lists are aligned by index, and each row
	 * starts one display refresh timer.
	 */
	private void refreshTiles() {
		Thread th = new Thread(new Runnable() {
			public void run() {
				DatabaseUtil dbUtil = DatabaseUtil.getInstance();
				Hashtable<String, List<String>> contestData = dbUtil
						.getDisplayUrl(vSectionId);
				if (contestData != null
						&& contestData.get("vDisplayUrl").size() > 0) {
					List<String> displayUrlList = contestData
							.get("vDisplayUrl");
					for (int i = 0; i < contestData.get("vDisplayUrl").size(); i++) {
						final String vDisplayUrl = displayUrlList.get(i);
						final String vContentId = contestData.get("vContentId")
								.get(i);
						final String vBlockContentId = contestData.get(
								"vBlockContentId").get(i);
						refreshDisplay(vDisplayUrl, vContentId, vBlockContentId);
					}
				}
			}
		});
		th.start();
	}

	/**
	 * The cache time is in seconds; 30 gives a first run after 30000 ms and then one every 30000
	 * ms. A value of zero or less leaves the new timer with nothing scheduled, and a value that is
	 * not a number throws, is logged and schedules nothing.
	 */
	private void refreshDisplay(final String vDisplayUrl,
			final String vContentId, final String vBlockContentId) {
		Runnable r = new Runnable() {
			public void run() {
				try {
					DatabaseUtil dbUtil = DatabaseUtil.getInstance();
					final int cacheTime = Integer.parseInt(dbUtil
							.getCacheTime(vDisplayUrl));
					// The maps are shared with onStop, onResume and the other URLs' threads.
					synchronized (NewsFragment.this) {
					if (isStopped)
						return;
					// The earlier task and timer for this URL are cancelled before they are
					// replaced, so a URL is never refreshed by two timers.
					if (refreshDisplayTask != null
							&& refreshDisplayTask.containsKey(vDisplayUrl)) {
						refreshDisplayTask.get(vDisplayUrl).cancel();
					}
					refreshDisplayTask.put(vDisplayUrl, new TimerTask() {
						public void run() {
							if (runnableList != null
									&& !runnableList.containsKey(vDisplayUrl))
								runnableList.put(vDisplayUrl,
										new Util().getDisplayUpdate(
												vDisplayUrl, vContentId,
												vBlockContentId, runnableList));
						}
					});
					if (refreshDisplayTimer != null
							&& refreshDisplayTimer.containsKey(vDisplayUrl)) {
						refreshDisplayTimer.get(vDisplayUrl).cancel();
					}
					// A new Timer each time, since the one just cancelled cannot be used to
					// schedule again.
					refreshDisplayTimer.put(vDisplayUrl, new Timer());
					if (cacheTime > 0)
						refreshDisplayTimer.get(vDisplayUrl).schedule(
								refreshDisplayTask.get(vDisplayUrl),
								(cacheTime * 1000), (cacheTime * 1000));
					}
				} catch (Exception e) {
					Logs.show(e);
				}
			}
		};
		Thread th = new Thread(r);
		th.start();
	}

	/**
	 * Recolours the dots when the gallery selection changes; it indexes dots by position, which
	 * relies on setHeaders having added featuresCount dots.
	 */
	private AdapterView.OnItemSelectedListener headerGalleryItemListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			for (int i = 0; i < featuresCount; i++) {
				if (i == position)
					dots.getChildAt(i).setBackgroundResource(R.drawable.white_dot);
				else
					dots.getChildAt(i).setBackgroundResource(R.drawable.grey_dot);
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Messages are told apart by msg.obj's string, ignoring case, and are handled on the UI
	 * thread; with no handler, or once detached, they are dropped.
	 */
	public void onUpdate(final android.os.Message msg) {
		super.onUpdate(msg);
		if (PlayUpActivity.handler != null) {
			PlayUpActivity.handler.post(new Runnable() {
				public void run() {
					if (!isDetached()) {
						if (msg != null && msg.obj != null
								&& msg.obj.toString().equalsIgnoreCase("Sectiondata")) {
							// The flag is set before setValues so setTiles can already hide the
							// spinner when the downloaded section has no tiles.
							isDownLoaded = true;
							setValues();
							refreshContests();
							refreshTiles();
						}

						if (msg != null && msg.obj != null
								&& msg.obj.toString().equalsIgnoreCase("UpdateTiles")) {
							setTiles();
						}if (msg != null
								&& msg.obj != null
								&& msg.obj.toString().equalsIgnoreCase(
										"MatchHomeFragment_getScores")) {
							int currentPosition = headerGallery
									.getSelectedItemPosition();
							// -1 means no selection and is treated as the first feature.
							if (currentPosition < 0)
								currentPosition = 0;
							// The header is refreshed only when the feature on screen has the
							// highlight URL that matches the vContestUrl in the message's bundle.
							if (featuresData != null
									&& featuresData.get("vHighlightUrl")
											.get(currentPosition) != null
									&& featuresData
											.get("vHighlightUrl")
											.get(currentPosition)
											.equalsIgnoreCase(
													msg.getData().getString(
															"vContestUrl"))
									&& headerAdapter != null
									&& headerGallery != null) {
								headerAdapter.refresh();
								headerGallery.setSelection(currentPosition);
							}
						}

						if (msg != null
								&& msg.obj != null
								&& (msg.obj.toString().equalsIgnoreCase("LiveMatches")
										|| msg.obj.toString().equalsIgnoreCase(
												"RefreshMatches"))) {
							// The selection is read before refresh and set again after it, so the
							// gallery stays on the same feature.
							if (headerAdapter != null && headerGallery != null) {
								int currentPosition = headerGallery
										.getSelectedItemPosition();
								headerAdapter.refresh();
								headerGallery.setSelection(currentPosition);
							}
						}

						if(msg!=null && msg.obj!=null && msg.obj.toString().equalsIgnoreCase("callChevron")){
							// Removes this fragment from the back stack under the name
							// "NewsFragment".
							PlayupLiveApplication.getFragmentManagerUtil().popBackStack("NewsFragment");
							
						}
					}
				}
			});
		}
	};

	

	

	/**
	 * Each highlight id is turned into its contest URL, and each URL starts its own repeating
	 * refresh.
	 */
	private void refreshContests() {
		Thread th = new Thread(new Runnable() {
			public void run() {
				DatabaseUtil dbUtil = DatabaseUtil.getInstance();
				Hashtable<String, List<String>> contestData = dbUtil
						.getLiveContestsOnWelocmeScreenData(vSectionId);
				if (contestData != null
						&& contestData.get("vHighlightId").size() > 0) {
					List<String> competitionLiveUrlIdList = contestData
							.get("vHighlightId");
					for (int i = 0; i < contestData.get("vHighlightId").size(); i++) {
						final String vCompetitionLiveUrl = dbUtil
								.getContestUrlFromContestId(competitionLiveUrlIdList
										.get(i));
						refreshMatches(vCompetitionLiveUrl);
					}
				}
			}
		});
		th.start();
	}

	private void refreshSectiondata() {
		Thread th = new Thread(new Runnable() {
			public void run() {
				DatabaseUtil dbUtil = DatabaseUtil.getInstance();
				int vSectionCacheTime = Integer.parseInt(dbUtil
						.getCacheTime(vSectionUrl));
				if (refreshSectionTimer == null)
					refreshSectionTimer = new Timer();
				if (refreshSectionTask == null) {
					refreshSectionTask = new TimerTask() {
						public void run() {
							if (Util.isInternetAvailable())
								fetchSections(true);
						}
					};
					if (vSectionCacheTime > 0)
						try{
							refreshSectionTimer.schedule(refreshSectionTask,
								(vSectionCacheTime * 1000),
								(vSectionCacheTime * 1000));
						}catch(Exception e){Logs.show(e);}
				}
			}
		});
		th.start();
	}

	/**
	 * Works like refreshDisplay, but for a contest URL whose task starts Util.getLiveContests; the
	 * cache time is also in seconds, and a value of zero or less schedules nothing.
	 */
	private void refreshMatches(final String vCompetitionLiveUrl) {
		Runnable r = new Runnable() {
			public void run() {
				try {
					DatabaseUtil dbUtil = DatabaseUtil.getInstance();
					int cacheTime = Integer.parseInt(dbUtil
							.getCacheTime(vCompetitionLiveUrl));
					// The maps are shared with onStop, onResume and the other URLs' threads.
					synchronized (NewsFragment.this) {
					if (isStopped)
						return;
					if (refreshMatchesTask != null
							&& refreshMatchesTask.containsKey(vCompetitionLiveUrl)) {
						refreshMatchesTask.get(vCompetitionLiveUrl).cancel();
					}
					refreshMatchesTask.put(vCompetitionLiveUrl, new TimerTask() {
						public void run() {
							if (runnableList != null
									&& !runnableList
											.containsKey(vCompetitionLiveUrl))
								runnableList.put(vCompetitionLiveUrl, new Util()
										.getLiveContests(vCompetitionLiveUrl,
												runnableList));
						}
					});
					if (refreshMatchesTimer != null
							&& refreshMatchesTimer.containsKey(vCompetitionLiveUrl)) {
						refreshMatchesTimer.get(vCompetitionLiveUrl).cancel();
					}
					refreshMatchesTimer.put(vCompetitionLiveUrl, new Timer());
					if (cacheTime > 0)
						refreshMatchesTimer.get(vCompetitionLiveUrl).schedule(
								refreshMatchesTask.get(vCompetitionLiveUrl),
								(cacheTime * 1000), (cacheTime * 1000));
					}
				} catch (Exception e) {
					Logs.show(e);
				}
			}
		};
		Thread th = new Thread(r);
		th.start();
	}
}
