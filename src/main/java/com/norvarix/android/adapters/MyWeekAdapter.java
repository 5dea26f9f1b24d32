/*
 * List adapter that fills rows from a table of parallel string lists keyed by column name
 * (vPeriod, vName, dStartDate, dEndDate, vRoundId), where index i in each list belongs to row i.
 * Constructors and both setData methods replace the table, choose dummy or normal mode, and scroll
 * the given ListView to the selected row 100 ms later. In dummy mode getCount can report a fixed
 * row count, and rows beyond the data are blanked; in normal mode every row is read straight from
 * the table. Holding a row tints it blue after a delay, using a scheduled task and a handler.
 * Lifting the finger opens a fragment for that round, using the competition id set through
 * setCompetitionId.
 */
package com.norvarix.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.activity.PlayUpActivity;
import com.norvarix.android.application.PlayupLiveApplication;
import com.norvarix.android.fragment.MyWeeklyDetailsFragment;
import com.norvarix.android.util.Constants;
import com.norvarix.android.util.DateUtil;
import com.norvarix.android.util.FragmentManagerUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * <b>Description: </b> Adapter listing the rounds of a competition with their period, name and duration,
 * highlighting the selected round. </br></br>
 * 
 */
public class MyWeekAdapter extends BaseAdapter implements View.OnTouchListener {

	/**
	 * Column name to per-row values; getView reads the same position from every list, so all lists
	 * must be index-aligned and at least as long as vPeriod.
	 */
	private Hashtable<String, List<String>> data;
	private LayoutInflater inflater;
	DateUtil dateUtil;

	private boolean isFromMySports = false;
	private int selectedPosition = -1;
	private ListView weeklyDetailsListView;

	/**
	 * -1 means no fixed row count, so getCount falls back to the size of vPeriod.
	 */
	private int dummyCount = -1;
	/**
	 * Static, so it is shared by every instance: a constructor or setData call on one adapter
	 * switches the mode of all of them.
	 */
	public static boolean isDummy = false;

	/**
	 * Non-null only while a delayed touch highlight is pending; startUpdating checks it so a press
	 * never schedules twice.
	 */
	ScheduledExecutorService mUpdater;
	Handler mHandler;
	/**
	 * True while a row shows the blue touch tint, so selectDeleselect applies the tint at most
	 * once per press.
	 */
	private boolean isHighLightOn = false;

	/**
	 * 
	 * @param data
	 *            List of Records
	 * @param dummyCount
	 *            Number of rows to show while in dummy mode
	 */
	public MyWeekAdapter(Hashtable<String, List<String>> data, int selectedPosition, boolean isFromMySports, int dummyCount, ListView weeklyDetailsListView) {
		if (this.data != null) {
			this.data.clear();
			this.data = null;
		}
		this.data = data;
		this.selectedPosition = selectedPosition;
		this.isFromMySports = isFromMySports;
		isHighLightOn = false;
		this.dummyCount = dummyCount;
		// With a fixed count, getCount returns dummyCount; for example, dummyCount 5 shows five
		// rows even when the table is still empty.
		isDummy = true;
		this.weeklyDetailsListView = weeklyDetailsListView;
		// Requires PlayUpActivity.context to be set before the adapter is built.
		inflater = (LayoutInflater) PlayUpActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateUtil = new DateUtil();
		moveListToCurrentRound();
	}

	public MyWeekAdapter(Hashtable<String, List<String>> data, int selectedPosition, boolean isFromMySports, ListView weeklyDetailsListView) {
		if (this.data != null) {
			this.data.clear();
			this.data = null;
		}
		this.data = data;
		this.selectedPosition = selectedPosition;
		this.isFromMySports = isFromMySports;
		this.weeklyDetailsListView = weeklyDetailsListView;
		dummyCount = -1;
		isDummy = false;
		isHighLightOn = false;
		inflater = (LayoutInflater) PlayUpActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateUtil = new DateUtil();
		moveListToCurrentRound();
	}

	/**
	 * clean the memory and assign objects to null
	 */
	public void close() {
		inflater = null;
		dateUtil = null;
		vCompetitionId = null;
		if (data != null) {
			data.clear();
			data = null;
		}
	}

	/**
	 * Give the data to adapter for execution of common tasks
	 * 
	 * @param mydata
	 * @param selectedPosi
	 * @param isFromMyS
	 * @param weeklyDetailsListV
	 */
	public void setData(Hashtable<String, List<String>> mydata, int selectedPosi, boolean isFromMyS, ListView weeklyDetailsListV) {
		// Pass a new table each time: the previous one is cleared in place, so passing the same
		// object again leaves it empty.
		if (this.data != null) {
			this.data.clear();
			this.data = null;
		}
		this.data = mydata;
		this.selectedPosition = selectedPosi;
		this.isFromMySports = isFromMyS;
		this.weeklyDetailsListView = weeklyDetailsListV;
		dummyCount = -1;
		isDummy = false;
		isHighLightOn = false;
		this.notifyDataSetChanged();
		moveListToCurrentRound();
	}
	
	/**
	 * Same as the four-argument setData, but enters dummy mode with cnt as the fixed row count.
	 */
	public void setData(Hashtable<String, List<String>> mydata, int selectedPosi, boolean isFromMyS, int cnt, ListView weeklyDetailsListV) {
		if (this.data != null) {
			this.data.clear();
			this.data = null;
		}
		this.data = mydata;
		this.selectedPosition = selectedPosi;
		this.isFromMySports = isFromMyS;
		this.weeklyDetailsListView = weeklyDetailsListV;
		this.dummyCount = cnt;
		isDummy = true;
		isHighLightOn = false;
		this.notifyDataSetChanged();
		moveListToCurrentRound();
	}

	@Override
	public int getCount() {
		// In dummy mode with a dummyCount given, the count is dummyCount whatever the data holds.
		if (isDummy && dummyCount >= 0)
			return dummyCount;
		else {
			if (data != null && data.get("vPeriod") != null) {
				return data.get("vPeriod").size();
			} else {
				// Missing data flips the adapter to dummy mode, so the next call returns
				// dummyCount instead of 0 when one was given.
				isDummy = true;
				return 0;
			}

		}
	}

	@Override
	public Object getItem(int position) {

		// Rows carry their position and round id as view tags instead, and onTouch reads those
		// tags.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View returnView;
		if (inflater == null) { // inflater is cleared by close(), so inflate with a fresh one
			LayoutInflater lin = (LayoutInflater) PlayUpActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// This row gets no holder, tag or touch listener, so it shows the layout defaults and
			// ignores touches.
			return lin.inflate(R.layout.league_calendar_listitem, null);
		} else {
			// Recycled rows reuse the cached holder, so every field below must be set again for
			// the new position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.league_calendar_listitem, null);
				holder.weekNumber = (TextView) convertView.findViewById(R.id.weekNumber);
				holder.weekTextView = (TextView) convertView.findViewById(R.id.weekTextView);
				holder.weekDesc = (TextView) convertView.findViewById(R.id.weekDesc);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				// weekNumber gets the bold face and the other two get the regular one, so the
				// order of the last two arguments makes no difference.
				setTypeFaces(holder.weekNumber, holder.weekTextView, holder.weekDesc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (isDummy) {
				// Cleared first so that a recycled row that was once bound does not stay touchable
				// after it is blanked.
				convertView.setOnTouchListener(null);
				// Only positions inside the loaded data are bound; for example, dummyCount 5 with
				// 3 periods binds rows 0 to 2 and blanks rows 3 and 4.
				if (data != null && data.get("vPeriod") != null && data.get("vPeriod").size() > position) {
					convertView.setOnTouchListener(this);
					holder.weekTextView.setText(data.get("vPeriod").get(position));
					holder.weekNumber.setText(data.get("vName").get(position));
					holder.weekDesc.setText(dateUtil.conversionToDuration(data.get("dStartDate").get(position), data.get("dEndDate").get(position)));
					// Names longer than two characters use size 20, which setTextSize reads as
					// scaled pixels.
					if (holder.weekNumber.getText().toString().length() > 2)
						holder.weekNumber.setTextSize(20);
					// Framework ids are reused as tag keys: the position goes under addFrnds and
					// the round id under about_txtview, read back by selectDeleselect and onTouch.
					convertView.setTag(R.id.addFrnds, position);
					// highlight the currentWeek
					if (selectedPosition == position) {
						highlightToGreen(holder, true);
					} else {
						highlightToGreen(holder, false);
					}
					convertView.setTag(R.id.about_txtview, data.get("vRoundId").get(position));
				} else {
					holder.weekTextView.setText("");
					holder.weekNumber.setText("");
					holder.weekDesc.setText("");
					highlightToGreen(holder, false);
				}
			} else {
				// Normal mode assumes every position exists in every list, but getCount only
				// guarantees this for vPeriod.
				convertView.setOnTouchListener(this);
				holder.weekTextView.setText(data.get("vPeriod").get(position));
				holder.weekNumber.setText(data.get("vName").get(position));
				holder.weekDesc.setText(dateUtil.conversionToDuration(data.get("dStartDate").get(position), data.get("dEndDate").get(position)));
				if (holder.weekNumber.getText().toString().length() > 2)
					holder.weekNumber.setTextSize(20);
				convertView.setTag(R.id.addFrnds, position);
				// highlight the currentWeek
				if (selectedPosition == position) {
					highlightToGreen(holder, true);
				} else {
					highlightToGreen(holder, false);
				}
				convertView.setTag(R.id.about_txtview, data.get("vRoundId").get(position));
			}
			returnView = convertView;
		}
		return returnView;
	}

	/**
	 * Sets all three texts and the arrow both ways, because recycled views keep whatever colours
	 * they last had.
	 */
	private void highlightToGreen(ViewHolder holder, boolean isHighlightRequired) {
		if (isHighlightRequired) {
			holder.weekNumber.setTextColor(Color.parseColor("#46FF64"));
			holder.weekDesc.setTextColor(Color.parseColor("#46FF64"));
			holder.weekTextView.setTextColor(Color.parseColor("#46FF64"));
			holder.arrow.setImageResource(R.drawable.list_arrow_green);
		} else {
			holder.weekNumber.setTextColor(Color.parseColor("#ffffff"));
			holder.weekDesc.setTextColor(Color.parseColor("#ffffff"));
			holder.weekTextView.setTextColor(Color.parseColor("#ffffff"));
			holder.arrow.setImageResource(R.drawable.list_arrow_white);
		}
	}

	/**
	 * Sets the typeface for all the TextView's
	 */
	public void setTypeFaces(TextView weekNumber, TextView weekDesc, TextView weekTextView) {
		weekNumber.setTypeface(Constants.OPEN_SANS_BOLD);
		weekDesc.setTypeface(Constants.OPEN_SANS_REGULAR);
		weekTextView.setTypeface(Constants.OPEN_SANS_REGULAR);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// highlight the touched row to blue
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Press time and Y position are kept to tell a tap or steady hold apart from a scroll
			// in later events.
			downTime = event.getDownTime();
			rawX = event.getRawX();
			rawY = event.getRawY();
			// Schedules the blue tint 200 ms later, so a quick fling does not flash the row.
			startUpdating(v);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			stopUpdating();
			// Counts as a tap if the finger lifts at the same Y or within 200 ms; for example,
			// down at 1000 ms and up at 1150 ms qualifies even after moving.
			if (event.getRawY() == rawY || event.getEventTime() - downTime < 200) {
				selectDeleselect(v, true);
			}
			// Navigation happens on every ACTION_UP whether or not the tap test passed; only bound
			// rows have this listener, so the tag is present.
			final String vRoundId = v.getTag(R.id.about_txtview).toString();
			final Bundle bundle = new Bundle();
			bundle.putString("vCompetitionId", getCompetitionId());
			bundle.putString("vRoundId", vRoundId);
			if (isFromMySports) {
				Animation.AnimationListener listner = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						PlayupLiveApplication.getFragmentManagerUtil().setFragment("MySportsFragment", bundle, R.id.main);
						LinearLayout linOut = (LinearLayout) PlayUpActivity.context.findViewById(R.id.main);
						if (linOut != null)
							linOut.bringToFront();
					}
				};
				// The listener is called directly with null instead of being attached to an
				// animation, so the fragment switch happens at once.
				listner.onAnimationEnd(null);
			} else {
				// Stops the weekly details fragment's pending work, if that fragment exists,
				// before switching to the round fragment.
				FragmentManagerUtil.FragmentHolder fh1 = PlayupLiveApplication.getFragmentManagerUtil().checkForFragment("MyWeeklyDetailsFragment");
				if (fh1 != null) {
					if (fh1.fragment != null) {
						((MyWeeklyDetailsFragment) fh1.fragment).cancelRunnable();
					}
				}
				PlayupLiveApplication.getFragmentManagerUtil().setFragment("CurrentLeagueRoundFragment", bundle);
			}
		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancelled gesture, such as the list taking over to scroll, drops the pending tint
			// and restores the row's colours.
			stopUpdating();
			selectDeleselect(v, false);
			return true;
		}

		// check if time is greater than animation time
		if (event.getEventTime() > downTime + 150 && event.getRawY() >= rawY - 10 && event.getRawY() <= rawY + 10) {
			stopUpdating();
			// highlight the selected view
			selectDeleselect(v, true);
		}

		// Returning true consumes every event, so the row keeps receiving the rest of the gesture
		// after ACTION_DOWN.
		return true;
	}

	/**
	 * A select with no tint active turns the row blue; every other call restores it: the selected
	 * round is redrawn green through notifyDataSetChanged, and other rows are set white directly.
	 */
	private void selectDeleselect(View v, boolean isSelect) {
		if (v != null) {
			if (isSelect && isHighLightOn == false) {
				TextView weekNumber = ((TextView) v.findViewById(R.id.weekNumber));
				weekNumber.setTextColor(Color.parseColor("#00D7DC"));
				TextView weekDesc = ((TextView) v.findViewById(R.id.weekDesc));
				weekDesc.setTextColor(Color.parseColor("#00D7DC"));
				TextView weekTextView = ((TextView) v.findViewById(R.id.weekTextView));
				weekTextView.setTextColor(Color.parseColor("#00D7DC"));
				ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
				arrow.setImageResource(R.drawable.list_arrow_blue);
				isHighLightOn = true;
			} else {
				String position = v.getTag(R.id.addFrnds).toString();
				// check record is selected a deselect it
				if (selectedPosition == Integer.parseInt(position)) {
					isHighLightOn = false;
					this.notifyDataSetChanged();
				} else {
					TextView weekNumber = ((TextView) v.findViewById(R.id.weekNumber));
					weekNumber.setTextColor(Color.parseColor("#FFFFFF"));
					TextView weekDesc = ((TextView) v.findViewById(R.id.weekDesc));
					weekDesc.setTextColor(Color.parseColor("#FFFFFF"));
					TextView weekTextView = ((TextView) v.findViewById(R.id.weekTextView));
					weekTextView.setTextColor(Color.parseColor("#FFFFFF"));
					ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
					arrow.setImageResource(R.drawable.list_arrow_white);
					isHighLightOn = false;
				}
			}
		}
	}

	private void startUpdating(final View v) {
		if (mUpdater == null) {
			// The Handler binds to the calling thread's Looper, the UI thread for touch events, so
			// handleMessage can change views while the executor thread only sends the message.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					selectDeleselect(v, true);
					super.handleMessage(msg);
				}
			};
			mUpdater = Executors.newSingleThreadScheduledExecutor();
			// One-shot: fires once, 200 ms after the press, unless stopUpdating shuts the executor
			// down first.
			mUpdater.schedule(new UpdateCounterTask(), 200, TimeUnit.MILLISECONDS);
		}
	}

	private void stopUpdating() {
		if (mUpdater != null && !mUpdater.isShutdown()) {
			// shutdownNow cancels the pending task, and clearing the field lets the next press
			// schedule again.
			mUpdater.shutdownNow();
			mUpdater = null;
		}
	}

	/**
	 * Put into the navigation bundle on each touch release, so set it before rows can be touched;
	 * close() clears it.
	 */
	private String vCompetitionId;

	public void setCompetitionId(String vCompetition) {
		this.vCompetitionId = vCompetition;
	}

	private String getCompetitionId() {
		return vCompetitionId;
	}

	/**
	 * Coordinates and time of the last ACTION_DOWN, compared against later events in onTouch.
	 */
	private float rawX = 0, rawY = 0;
	long downTime = 0;

	/**
	 * Cached child views of one row, stored as that row's default tag.
	 */
	class ViewHolder {
		public TextView weekNumber;
		public TextView weekTextView;
		public TextView weekDesc;
		public ImageView arrow;
	}

	/**
	 * Signals the handler to apply the delayed touch highlight
	 * 
	 */
	private class UpdateCounterTask implements Runnable {
		public void run() {
			// mHandler is shared with moveListToCurrentRound, which replaces it with a plain
			// Handler; a message sent after that replacement does not produce a highlight.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Scrolls the list to the selected round after a short delay
	 */
	private void moveListToCurrentRound() {
		// The 100 ms delay gives the list time to lay out the new rows before setSelection moves
		// to selectedPosition.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (weeklyDetailsListView != null) {
					weeklyDetailsListView.setSelection(selectedPosition);
				}
			}
		}, 100/* delay in milliseconds */);
	}
}
