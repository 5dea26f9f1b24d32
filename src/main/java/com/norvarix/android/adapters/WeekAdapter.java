/*
 * Supplies rows for a ListView of rounds from a Hashtable of parallel string lists keyed
 * "vPeriod", "vName", "dStartDate", "dEndDate" and "vRoundId", where index i in each list
 * describes row i. A constructor or setData stores the table and the selected index, then
 * schedules a scroll to that index. getView fills each row and colours the selected one. A
 * placeholder mode reports a fixed row count and leaves rows beyond the data blank. Touches on
 * filled rows drive a pressed highlight through a delayed timer; on release they either swap
 * fragments using the row's round id or start a slide-up animation.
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
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvarix.android.R;
import com.norvarix.android.activity.PlayUpActivity;
import com.norvarix.android.application.PlayupLiveApplication;
import com.norvarix.android.fragment.WeeklyDetailsFragment;
import com.norvarix.android.util.Constants;
import com.norvarix.android.util.DateUtil;
import com.norvarix.android.util.FragmentManagerUtil;
import com.norvarix.android.util.Logs;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the touch listener of its own rows, so the touch state in the fields below is shared
 * by every row.
 */
public class WeekAdapter extends BaseAdapter implements View.OnTouchListener {
	/**
	 * Maps each column key to a list; outside placeholder mode every list read in getView must
	 * hold at least getCount() entries.
	 */
	private Hashtable<String, List<String>> data;
	private LayoutInflater inflater;
	DateUtil dateUtil;
	private boolean isFromMySports = false;
	private String fromFragment = null;
	/**
	 * Row index drawn in the selected colour and scrolled to; -1 matches no row.
	 */
	private int selectedPosition = -1;
	private ListView weeklyDetailsListView;
	/**
	 * Assigned both by moveListToCurrentRound and by startUpdating, so it holds whichever Handler
	 * was created last.
	 */
	Handler mHandler;
	/**
	 * Non-null only between startUpdating and stopUpdating, which is how startUpdating avoids
	 * scheduling a second timer.
	 */
	ScheduledExecutorService mUpdater;
	/**
	 * Set once a row shows the pressed colour, so SelectDeselect recolours it only once per press.
	 */
	private boolean isHighLightOn = false;
	/*
	 * Dummy Data Work, u just Need to set the dummyCount. The Rest Corodination
	 * is taken care here
	 */
	/** True indicates all the list items are dummy item */
	public static boolean isDummy = false;

	/** Hold the dummy Count */
	private int dummyCount = -1;

	/*
	 * If Both values are same and time taken to press and release is less then
	 * 200msec, Then we will consider the click Action is intended to the user
	 */
	private float rawX = 0;
	private float rawY = 0;
	/**
	 * Holds the down time of the last ACTION_DOWN, in the same uptimeMillis base as getEventTime,
	 * so their difference is elapsed msec.
	 */
	long downTime = 0;

	/**
	 * Builds a placeholder-mode adapter: getCount reports dummyCnt rows however much data the
	 * table holds. isDummy is static, so setting it here affects every instance.
	 */
	public WeekAdapter(Hashtable<String, List<String>> data2,
			int selectedPosition, boolean isFromMySports, String fromFragment,
			int dummyCnt, ListView weeklyDetailsListView) {
		this.fromFragment = fromFragment;
		this.data = data2;
		this.selectedPosition = selectedPosition;
		this.isFromMySports = isFromMySports;
		this.dummyCount = dummyCnt;
		isDummy = true;
		isHighLightOn = false;
		// Reads the static PlayUpActivity.context, which must be non-null before construction.
		inflater = (LayoutInflater) PlayUpActivity.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateUtil = new DateUtil();
		this.weeklyDetailsListView = weeklyDetailsListView;
		// Schedules the scroll to selectedPosition through a new Handler, so construction must
		// happen on a thread with a Looper.
		moveListToCurrentRound();
	}

	/**
	 * Builds a normal-mode adapter; the table must then hold every key for every row it counts.
	 */
	public WeekAdapter(Hashtable<String, List<String>> data2,
			int selectedPosition, boolean isFromMySports, String fromFragment,
			ListView weeklyDetailsListView) {
		this.fromFragment = fromFragment;
		this.data = data2;
		this.selectedPosition = selectedPosition;
		this.isFromMySports = isFromMySports;
		dummyCount = -1;
		isDummy = false;
		isHighLightOn = false;
		inflater = (LayoutInflater) PlayUpActivity.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateUtil = new DateUtil();
		this.weeklyDetailsListView = weeklyDetailsListView;
		moveListToCurrentRound();
	}

	

	/**
	 * Empties the previous table before storing data2, so the caller must not pass the same table
	 * instance back in.
	 */
	public void setData(Hashtable<String, List<String>> data2,
			int selectedPosition, boolean isFromMySports, String fromFragment,
			ListView weeklyDetailsListView) {
		if (this.data != null) {
			this.data.clear();
			this.data = null;
		}
		this.fromFragment = fromFragment;
		this.data = data2;
		this.selectedPosition = selectedPosition;
		this.isFromMySports = isFromMySports;
		dummyCount = -1;
		isDummy = false;
		isHighLightOn = false;
		// Redraws the rows with the new table and selection before the list reference is swapped;
		// the scroll below then targets the new list.
		notifyDataSetChanged();
		this.weeklyDetailsListView = weeklyDetailsListView;
		moveListToCurrentRound();
	}

	/**
	 * Placeholder-mode counterpart of the other setData, with the same clearing and redraw, but
	 * dummyCnt fixes the row count.
	 */
	public void setData(Hashtable<String, List<String>> data2,
			int selectedPosition, boolean isFromMySports, String fromFragment,
			int dummyCnt, ListView weeklyDetailsListView) {
		if (this.data != null) {
			this.data.clear();
			this.data = null;
		}
		this.fromFragment = fromFragment;
		this.data = data2;
		this.selectedPosition = selectedPosition;
		this.isFromMySports = isFromMySports;
		isHighLightOn = false;
		dummyCount = dummyCnt;
		isDummy = true;
		notifyDataSetChanged();
		this.weeklyDetailsListView = weeklyDetailsListView;
		moveListToCurrentRound();
	}

	@Override
	public int getCount() {
		int count = 0;

		// Example: placeholder mode with dummyCnt 5 and 3 vPeriod entries gives 5 rows, and
		// getView leaves rows 3 and 4 blank. Normal mode sets dummyCount to -1, so it falls
		// through to the vPeriod size.
		if (isDummy && dummyCount >= 0) {
			count = dummyCount;
		} else {
			// With no table or no vPeriod list, the branch below also sets the static placeholder
			// flag, so later getView calls blank rows instead of reading the missing lists.
			if (data != null && data.get("vPeriod") != null) {
				count = data.get("vPeriod").size();
			} else {
				/*
				 * No data available: fall back to dummy data mode with no
				 * items
				 */
				isDummy = true;
				count = 0;
			}
		}

		return count;
	}

	/**
	 * Rows expose no item objects; the touch code reads the round id from the row's
	 * R.id.about_txtview tag instead.
	 */
	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * Reuses a recycled row through its ViewHolder tag and fills it from the column lists at this
	 * position. It stores the position under R.id.addFrnds and the round id under
	 * R.id.about_txtview; the touch code reads both back.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Without an inflater, a bare row is inflated and returned unfilled and with no touch
		// listener.
		if (inflater == null) {
			convertView = ((LayoutInflater) PlayUpActivity.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.league_calendar_listitem, null);
		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.league_calendar_listitem, null);

				holder.weekNumber = (TextView) convertView
						.findViewById(R.id.weekNumber);
				holder.weekTextView = (TextView) convertView
						.findViewById(R.id.weekTextView);
				holder.weekDesc = (TextView) convertView
						.findViewById(R.id.weekDesc);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.arrow);
				setTypeFaces(holder.weekNumber, holder.weekTextView,
						holder.weekDesc);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (isDummy) {
				/*
				 * Dummy data Work around, as adapter is rendering some items
				 * which are not Available in data
				 */

				convertView.setOnTouchListener(null);
				// The listener is cleared first because a recycled view may still carry one from a
				// filled row. Only rows inside the vPeriod list get it back, so onTouch never
				// reads tags from a blank row.
				if (null != data && data.get("vPeriod") != null
						&& data.get("vPeriod").size() > position) {
					convertView.setOnTouchListener(this);
					holder.weekTextView.setText(data.get("vPeriod")
							.get(position));
					holder.weekNumber.setText(data.get("vName").get(position));
					holder.weekDesc
							.setText(dateUtil.conversionToDuration(
									data.get("dStartDate")
											.get(position), data.get("dEndDate")
											.get(position)));
					if (holder.weekNumber.getText().toString().length() > 2) {
						holder.weekNumber.setTextSize(20);
					}
					convertView.setTag(R.id.addFrnds, position);
					if (selectedPosition == position) {
						highlightToGreen(holder, true);
					} else {
						highlightToGreen(holder, false);
					}
					convertView.setTag(R.id.about_txtview,
							data.get("vRoundId").get(position));
				} else {
					holder.weekTextView.setText("");
	
					holder.weekNumber.setText("");
	
					holder.weekDesc.setText("");
					highlightToGreen(holder, false);
				}

			} else {
				// Normal mode assumes every list holds an entry at this position; a shorter list
				// throws from get.
				convertView.setOnTouchListener(this);
				holder.weekTextView.setText(data.get("vPeriod").get(position));

				holder.weekNumber.setText(data.get("vName").get(position));
				holder.weekDesc.setText(dateUtil.conversionToDuration(
						data.get("dStartDate").get(position),
						data.get("dEndDate").get(position)));
				if (holder.weekNumber.getText().toString().length() > 2) {
					holder.weekNumber.setTextSize(20);
				}
				convertView.setTag(R.id.addFrnds, position);
				if (selectedPosition == position) {
					highlightToGreen(holder, true);
				} else {
					highlightToGreen(holder, false);
				}

				convertView
						.setTag(R.id.about_txtview, data.get("vRoundId").get(position));
			}
		}

		return convertView;
	}

	/**
	 * Sets the three text colours and the arrow drawable for the selected (true) or plain (false)
	 * state, parsing the colours on each call.
	 */
	private void highlightToGreen(ViewHolder viewHolder, boolean bool) {
		if (bool) {
			viewHolder.weekNumber.setTextColor(Color
					.parseColor("#46FF64"));
			viewHolder.weekDesc.setTextColor(Color
					.parseColor("#46FF64"));
			viewHolder.weekTextView.setTextColor(Color
					.parseColor("#46FF64"));
			viewHolder.arrow.setImageResource(R.drawable.list_arrow_green);
		} else {
			viewHolder.weekNumber.setTextColor(Color
					.parseColor("#ffffff"));
			viewHolder.weekDesc.setTextColor(Color
					.parseColor("#ffffff"));
			viewHolder.weekTextView.setTextColor(Color
					.parseColor("#ffffff"));

			viewHolder.arrow.setImageResource(R.drawable.list_arrow_white);
		}
	}

	/**
	 * Called with weekTextView second and weekDesc third; both get the regular face, so the order
	 * has no effect on the result.
	 */
	public void setTypeFaces(TextView numberTextView, TextView weekDescTextView, TextView weekTextView) {

		numberTextView
				.setTypeface(Constants.OPEN_SANS_BOLD);
		weekDescTextView
				.setTypeface(Constants.OPEN_SANS_REGULAR);
		weekTextView.setTypeface(Constants.OPEN_SANS_REGULAR);
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById; it is stored as the view's
	 * default tag, apart from the keyed tags.
	 */
	class ViewHolder {
		public TextView weekNumber;
		public TextView weekTextView;
		public TextView weekDesc;
		public ImageView arrow;
	}

	/**
	 * Returns true for every event, so the row consumes all touches it receives.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			// Records where and when the press began, then starts the 200msec timer that
			// highlights the row if the finger is still down.
			downTime = event.getDownTime();
			rawX = event.getRawX();
			rawY = event.getRawY();
			startUpdating(v);

		} 
		else if (event.getAction() == MotionEvent.ACTION_UP) 
		{
			// Highlights when Y is unchanged or the press lasted under 200msec: down at 1000 and
			// up at 1150 gives 150, which highlights even after movement. The navigation below
			// runs on every release, whatever the movement.
			stopUpdating();
			if (event.getRawY() == rawY
					|| (event.getEventTime() - downTime) < 200) 
			{
				SelectDeselect(v, true);
			}
			// The round id comes from the tag getView set on this row.
			String vRoundId = v.getTag(R.id.about_txtview).toString();
			Bundle bundle = new Bundle();
			bundle.putString("vCompetitionId", vCompetitionId);
			bundle.putString("vRoundId", vRoundId);
			bundle.putString("fromFragment", fromFragment);
			try {
				if (isFromMySports) {
					
					// Cancels the runnable of a WeeklyDetailsFragment found by the fragment
					// manager, then shows MySportsFragment with the bundle and pops
					// WeeklyDetailsFragment from the back stack.
					FragmentManagerUtil.FragmentHolder fh = PlayupLiveApplication.getFragmentManagerUtil().checkForFragment("WeeklyDetailsFragment");
					if(fh != null && fh.fragment != null)
						((WeeklyDetailsFragment)fh.fragment).cancelRunnable();
					PlayupLiveApplication.getFragmentManagerUtil().setFragment("MySportsFragment", bundle);
					PlayupLiveApplication.getFragmentManagerUtil().popBackStack("WeeklyDetailsFragment");

				} else {
					// Outside My Sports, release starts the slide-up animation on the activity's
					// main layout; the listener's callbacks do nothing.
					Animation.AnimationListener animListener = new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {

						}

						public void onAnimationRepeat(Animation animation) {

						}

						public void onAnimationEnd(Animation animation) {
						}
					};

					final Animation animSlideUp = AnimationUtils.loadAnimation(
							PlayUpActivity.context, R.anim.slideup);

					LinearLayout lout = (LinearLayout) PlayUpActivity.context
							.findViewById(R.id.main);
					animSlideUp.setAnimationListener(animListener);
					lout.startAnimation(animSlideUp);
				}

			} catch (Exception e) {
				// Any failure here, such as a failed cast, is logged, and the touch still counts
				// as handled.
				Logs.show(e);
			}
		} 
		else if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_OUTSIDE) 
		{
			/*
			 * Touch was cancelled or left the item: stop the pending highlight
			 * and remove the pressed effect
			 */
			stopUpdating();
			SelectDeselect(v, false);
			return true;
		}

		// This check runs for every event but CANCEL and OUTSIDE. Example: down at Y=300 and a
		// move at Y=308 after 160msec is within the 10px band and past 150msec, so the row is
		// highlighted at once.
		if ((event.getEventTime() > (downTime + 150))
				&& (event.getRawY() >= (rawY - 10) && event.getRawY() <= (rawY + 10))) 
		{
			/*
			 * The finger has stayed within 10px vertically for more than
			 * 150msec, so show the pressed highlight even if no other event
			 * triggered it
			 */
			stopUpdating();
			SelectDeselect(v, true);
		}

		return true;

	}

	/**
	 * Creates the Handler on the calling thread, which for touch events is the UI thread, plus a
	 * one-thread executor whose task fires after 200msec. The task posts a message so
	 * SelectDeselect runs back on that thread. A second DOWN while a timer exists schedules
	 * nothing.
	 */
	private void startUpdating(final View v) 
	{
		if (null == mUpdater) 
		{
			mHandler = new Handler() 
			{
				@Override
				public void handleMessage(Message message) 
				{
					SelectDeselect(v, true);
					super.handleMessage(message);
				}
			};
			mUpdater = Executors.newSingleThreadScheduledExecutor();
			mUpdater.schedule(new UpdateCounterTask(), 200,
					TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * shutdownNow cancels a task that has not yet run; nulling mUpdater lets the next DOWN start a
	 * new timer.
	 */
	private void stopUpdating() 
	{
		if (null != mUpdater && !mUpdater.isShutdown()) 
		{
			mUpdater.shutdownNow();
			mUpdater = null;
		}
	}

	/**
	 * Runs on the executor thread and only sends an empty message; all view work happens in the
	 * Handler.
	 */
	private class UpdateCounterTask implements Runnable 
	{
		public void run() 
		{
			if (mHandler != null) 
			{
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Set through setCompetitionId and sent with each release under "vCompetitionId"; it stays
	 * null until set.
	 */
	String vCompetitionId;

	public void setCompetitionId(String vCompId) 
	{
		this.vCompetitionId = vCompId;
	}
	
	/**
	 * When isSelect is true, the row turns blue, but only once per press because
	 * isHighLightOn guards it. Any other call removes the pressed look.
	 */
	private void SelectDeselect(View v, boolean isSelect) 
	{
		if(null != v)
		{
			if(isSelect && !isHighLightOn)
			{
				isHighLightOn = true;
				((TextView) v.findViewById(R.id.weekNumber)).setTextColor(Color
						.parseColor("#00D7DC"));
				((TextView) v.findViewById(R.id.weekDesc)).setTextColor(Color
						.parseColor("#00D7DC"));
				((TextView) v.findViewById(R.id.weekTextView)).setTextColor(Color
						.parseColor("#00D7DC"));

				((ImageView) v.findViewById(R.id.arrow))
						.setImageResource(R.drawable.list_arrow_blue);
			}
			else
			{
				// Compares the position stored under R.id.addFrnds with selectedPosition; other
				// rows are repainted white directly, without a full redraw.
				String position = v.getTag(R.id.addFrnds).toString();
				//If it is the selected item, restore its highlight by redrawing. Rest all change
				if(selectedPosition == Integer.parseInt(position))
				{
					isHighLightOn = false;
					notifyDataSetChanged();
				}
				else
				{
					((TextView) v.findViewById(R.id.weekNumber)).setTextColor(Color
							.parseColor("#FFFFFF"));
					((TextView) v.findViewById(R.id.weekDesc)).setTextColor(Color
							.parseColor("#FFFFFF"));
					((TextView) v.findViewById(R.id.weekTextView)).setTextColor(Color
							.parseColor("#FFFFFF"));

					((ImageView) v.findViewById(R.id.arrow))
							.setImageResource(R.drawable.list_arrow_white);
					isHighLightOn = false;
				}
			}
		}
	}
	
	/**
	 * Posts the scroll 100msec later on the calling thread's Looper and replaces mHandler with
	 * this plain Handler. selectedPosition and the list are read when the runnable runs, so a
	 * later setData changes the target; a null list means no scroll.
	 */
	private void moveListToCurrentRound() {
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(weeklyDetailsListView != null)
					weeklyDetailsListView.setSelection(selectedPosition);
			}
		}, 100);
	}
}
