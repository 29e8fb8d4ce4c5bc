/*
 * Lists stored scores with a checkbox on each row and a select-all box, and deletes either all
 * rows or the checked rows after a confirmation dialog. Loading and both deletes use MyAsyncTask:
 * onPreExecute shows animator child 0 and edits scoreData on the UI thread, doInBackground calls
 * the database accessor, and onPostExecute refreshes the adapter, shows child 1 and, if no rows
 * remain, shows a message whose OK finishes the controller. scoreData is the one list of String[]
 * rows shared by the adapter, both checkbox listeners and the delete methods. Column 5 of each row
 * is a "1"/"0" selection flag that those listeners write and the delete methods read.
 */
package com.zalnotor.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The view controller for the score list
 */
public class ScoreListViewController extends AbstractViewController
{
	/**
	 * Views given small-padding backgrounds by the activity in the constructor.
	 */
	public static final int[]				VIEW_IDS_SMALL_PADDING	= { R.id.button_delete_all, R.id.button_delete_selected };

	/**
	 * Turns column 1, an epoch-millisecond string, into minute-precision text in the default time
	 * zone during loadScores.
	 */
	public static final SimpleDateFormat	DATE_FORMAT				= new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Minus one means no tint, so the checkboxes keep their default look; checked both here and in
	 * getView.
	 */
	public int tintColor;

	public ListView						listView;
	/**
	 * Raw list of String[] rows: 0 is the value passed to deleteScores, 1 the time, 2 the name, 3
	 * the score, 4 the score type and 5 the selection flag.
	 */
	public final List						scoreData				= new ArrayList();
	public ScoreListAdapter				scoreListAdapter;

	public DictionaryActivity				dictionaryActivity;
	public CheckBox						checkBoxAll;
	public ViewAnimator					mainViewAnimator;

	// --------------------------------------------------------------------------
	/**
	 * Creates the controller and inflates the score list layout.
	 * 
	 * @param abstractTabRootManager The tab root manager that hosts this controller.
	 */

	// --------------------------------------------------------------------------
	public ScoreListViewController(final AbstractTabRootManager abstractTabRootManager)
	{
		// The superclass inflates score_list, so findViewById below can find the views.
		super(abstractTabRootManager, R.layout.score_list);

		try
		{

			// Fails with ClassCastException if the host activity is not a DictionaryActivity; the
			// outer catch reports it through Utils.show and the rest of setup is skipped.
			dictionaryActivity = (DictionaryActivity) getActivity();
			tintColor = dictionaryActivity.getTintColor();

			// The adapter constructor reads dictionaryActivity, so this must come after the
			// assignment above.
			scoreListAdapter = new ScoreListAdapter(getActivity());

			dictionaryActivity.setBackgroundResourcesSmallPadding(getView(), VIEW_IDS_SMALL_PADDING);

			listView = (ListView) findViewById(R.id.list_view);
			mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			checkBoxAll = (CheckBox) findViewById(R.id.check_box_all);

			if (tintColor != -1)
			{
				Utils.setTintColor(checkBoxAll, tintColor);
			}

			findViewById(R.id.button_delete_all).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					deleteAllScores();
				}
			});

			findViewById(R.id.button_delete_selected).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					deleteSelectedScores();
				}
			});

			// Writes the flag into every row, then notifies the adapter so visible checkboxes
			// rebind to the new state.
			checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked)
				{
					try
					{
						if (checked)
						{
							for (int i = 0, size = scoreData.size(); i < size; i++)
							{
								((String[]) scoreData.get(i))[5] = "1";
							}
						}
						else
						{
							for (int i = 0, size = scoreData.size(); i < size; i++)
							{
								((String[]) scoreData.get(i))[5] = "0";
							}
						}

						scoreListAdapter.notifyDataSetChanged();
					}
					catch (final Exception e)
					{
						Utils.show(e);
					}
				}
			});

			listView.setAdapter(scoreListAdapter);

			// Only starts the asynchronous load; the constructor returns before any rows arrive.
			loadScores();
		}
		catch (final Exception e)
		{
			Utils.show(e);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			Utils.hideKeyboard(getActivity());
		}
		catch (final Exception e)
		{
			Utils.show(e);
		}
	}

	public final void loadScores()
	{
		(new MyAsyncTask()
		{
			// Assigned in doInBackground and read in onPostExecute; stays null if getScores
			// throws, which onPostExecute checks.
			List scores;

			@Override
			public void onPreExecute()
			{
				try
				{
					// Child 0 is shown while the work runs; onPostExecute switches to child 1.
					mainViewAnimator.setDisplayedChild(0);
				}
				catch (final Exception e)
				{
					Utils.show(e);
				}
			}

			@Override
			public void doInBackground()
			{
				try
				{
					// The rows are read and formatted here; the list backing the adapter is
					// refilled on the UI thread in onPostExecute, with notifyDataSetChanged.
					scores = dictionaryActivity.getDatabaseAccessor().getScores();

					// Rows are converted in place: a column 4 type id is replaced by its
					// description, and column 1 is parsed with Long.parseLong and formatted with
					// DATE_FORMAT. If a parse throws, the loop stops and onPostExecute still shows
					// the rows, converted and not.
					for (int i = 0; i < scores.size(); i++)
					{
						((String[]) scores.get(i))[4] = Utils.convertScoreTypeIdToDesc(getActivity(), Integer.parseInt(((String[]) scores.get(i))[4]));
						((String[]) scores.get(i))[1] = DATE_FORMAT.format(new Date(Long.parseLong(((String[]) scores.get(i))[1])));
					}
				}
				catch (final Exception e)
				{
					Utils.show(e);
				}
			}

			@Override
			public void onPostExecute()
			{
				try
				{
					scoreData.clear();
					// On failure no rows are added, so the empty-list message below appears.
					if (scores != null)
					{
						scoreData.addAll(scores);
					}
					scoreListAdapter.notifyDataSetChanged();

					mainViewAnimator.setDisplayedChild(1);

					// With no rows the user can only acknowledge, and OK closes the controller.
					if (scoreData.size() <= 0)
					{
						Utils.showAlertMessage(ScoreListViewController.this.dictionaryActivity, getString(R.string.message_no_data_in_score), getString(R.string.ok),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int which)
									{
										finish();
									}
								});
					}
				}
				catch (final Exception e)
				{
					Utils.show(e);
				}
			}
		}).start();
	}

	public final void deleteAllScores()
	{
		try
		{
			// Yes runs the background delete; No has an empty listener, so the dialog just closes.
			Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_all_scores_confirm), getString(R.string.yes), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{
					deleteAllScoresConfirmed();
				}
			}, getString(R.string.no), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{

				}
			});
		}
		catch (final Exception e)
		{
			Utils.show(e);
		}
	}

	public final void deleteAllScoresConfirmed()
	{
		(new MyAsyncTask()
		{
			@Override
			public void onPreExecute()
			{
				try
				{
					mainViewAnimator.setDisplayedChild(0);
					// The list is cleared on the UI thread before the database delete, so the
					// screen shows no rows even if the delete fails.
					scoreData.clear();
				}
				catch (final Exception e)
				{
					Utils.show(e);
				}
			}

			@Override
			public void doInBackground()
			{
				try
				{
					// Deletes every stored score; rows left the screen already in onPreExecute.
					dictionaryActivity.getDatabaseAccessor().deleteScores();
				}
				catch (final Exception e)
				{
					Utils.show(e);
				}
			}

			@Override
			public void onPostExecute()
			{
				try
				{
					scoreListAdapter.notifyDataSetChanged();

					mainViewAnimator.setDisplayedChild(1);

					// scoreData was cleared in onPreExecute, so this branch normally runs and the
					// controller closes after OK.
					if (scoreData.size() <= 0)
					{
						Utils.showAlertMessage(ScoreListViewController.this.dictionaryActivity, getString(R.string.message_no_data_in_score), getString(R.string.ok),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int which)
									{
										finish();
									}
								});
					}
				}
				catch (final Exception e)
				{
					Utils.show(e);
				}
			}
		}).start();
	}

	/**
	 * Collects checked row values only to decide whether to confirm. deleteSelectedScoresConfirmed
	 * gathers them again, so it acts on the flags as they are when Yes is pressed.
	 */
	public final void deleteSelectedScores()
	{
		try
		{
			final List ids = new ArrayList();

			for (int i = scoreData.size() - 1; i >= 0; i--)
			{
				if ("1".equals(((String[]) scoreData.get(i))[5]))
				{
					ids.add(((String[]) scoreData.get(i))[0]);
				}
			}

			if (ids.size() > 0)
			{
				Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_delete_selected_scores_confirm), getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int which)
					{
						deleteSelectedScoresConfirmed();
					}
				}, getString(R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int which)
					{

					}
				});
			}
			else
			{
				// With no row checked, the user is asked to select one instead of seeing the
				// confirmation.
				Utils.showAlertMessage(dictionaryActivity, getString(R.string.please_select_checkbox));
			}
		}
		catch (final Exception e)
		{
			Utils.show(e);
		}
	}

	public final void deleteSelectedScoresConfirmed()
	{
		(new MyAsyncTask()
		{
			// Filled on the UI thread in onPreExecute and read afterwards in doInBackground.
			final List ids = new ArrayList();

			@Override
			public void onPreExecute()
			{
				try
				{
					mainViewAnimator.setDisplayedChild(0);

					// The selected rows are taken out on the UI thread, where the list and
					// select-all read them. Iterating from the end lets scoreData.remove(i) run
					// inside the loop without shifting the indices still to be visited.
					for (int i = scoreData.size() - 1; i >= 0; i--)
					{
						if ("1".equals(((String[]) scoreData.get(i))[5]))
						{
							ids.add(((String[]) scoreData.get(i))[0]);
							scoreData.remove(i);
						}
					}
				}
				catch (final Exception e)
				{
					Utils.show(e);
				}
			}

			@Override
			public void doInBackground()
			{
				try
				{
					// Skips the database call when no row was checked at confirmation time.
					if (ids.size() > 0)
					{
						dictionaryActivity.getDatabaseAccessor().deleteScores(ids);
					}
				}
				catch (final Exception e)
				{
					Utils.show(e);
				}
			}

			@Override
			public void onPostExecute()
			{
				try
				{
					scoreListAdapter.notifyDataSetChanged();

					mainViewAnimator.setDisplayedChild(1);

					if (scoreData.size() <= 0)
					{
						Utils.showAlertMessage(ScoreListViewController.this.dictionaryActivity, getString(R.string.message_no_data_in_score), getString(R.string.ok),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int which)
									{
										finish();
									}
								});
					}
				}
				catch (final Exception e)
				{
					Utils.show(e);
				}
			}
		}).start();
	}

	// --------------------------------------------------------------------------
	/**
	 * A ListAdapter that manages a ListView backed by a list of
	 * score rows.
	 */
	// --------------------------------------------------------------------------
	public class ScoreListAdapter extends BaseAdapter
	{
		//------------------------------------------------------------------------
		public final LayoutInflater	mInflater;

		/**
		 * Taken from the activity once and applied to each newly inflated row view.
		 */
		public final int				backgroundResourceID;

		// --------------------------------------------------------------------------
		/**
		 * Constructor for a ScoreListAdapter.
		 * 
		 * @param context The Context the view is running in, through which it can
		 *                access the current theme, resources, etc.
		 */

		// --------------------------------------------------------------------------
		public ScoreListAdapter(final Context context)
		{
			mInflater = LayoutInflater.from(context);
			backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
		}

		@Override
		public int getCount()
		{
			return scoreData.size();
		}

		@Override
		public long getItemId(final int position)
		{
			// Every position reports id 0, so row ids cannot tell rows apart.
			return 0;
		}

		@Override
		public Object getItem(final int position)
		{
			// Positions at or past the end return null instead of throwing.
			return scoreData != null && scoreData.size() > position ? scoreData.get(position) : null;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			View v = convertView;

			try
			{
				ViewHolder holder;

				// Only a new view is inflated and styled; a recycled view keeps its styling and
				// ViewHolder from the tag.
				if (convertView == null)
				{
					v = mInflater.inflate(R.layout.score_list_content, null);

					holder = new ViewHolder();

					holder.scoreTextView = v.findViewById(R.id.score_view);
					holder.nameTextView = v.findViewById(R.id.score_type);
					holder.checkbox = v.findViewById(R.id.check_box);

					// Sizes are in pixels and scale from the English font size: with 40 px, the
					// score gets 32 px, the name 40 px and the time 28 px.
					holder.scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.8f);
					holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());

					holder.timeTextView = v.findViewById(R.id.time_view);
					holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);

					holder.nameTextView.setTextColor(dictionaryActivity.getMainTextColor());
					holder.scoreTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					holder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());

					v.setBackgroundResource(backgroundResourceID);

					if (tintColor != -1)
					{
						Utils.setTintColor(holder.checkbox, tintColor);
					}

					v.setTag(holder);
				}
				else
				{
					v = convertView;
					holder = (ViewHolder) v.getTag();
				}

				// The row array is captured by the listener below, so a toggle writes column 5 of
				// this exact row.
				final String[] scoreRow = (String[]) scoreData.get(position);

				// A row with score "85" and type description "Quiz" shows "85 % Quiz".
				holder.scoreTextView.setText(scoreRow[3] + " % " + scoreRow[4]);
				holder.nameTextView.setText(scoreRow[2]);
				holder.timeTextView.setText(scoreRow[1]);

				// A recycled checkbox still holds the listener of the row it showed before, so it
				// is removed before setChecked. Otherwise setting the state would write this row's
				// flag into that earlier row.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(scoreRow[5]));
				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked)
					{
						if (checked)
						{
							scoreRow[5] = "1";
						}
						else
						{
							scoreRow[5] = "0";
						}
					}
				});
			}
			catch (final Exception e)
			{
				Utils.show(e);
			}

			return v;
		}

		/**
		 * Cached in the row view's tag so a recycled row skips the findViewById lookups.
		 */
		public class ViewHolder
		{
			public TextView	nameTextView;

			public TextView	scoreTextView;

			public TextView	timeTextView;

			public CheckBox	checkbox;
		}
	}
}
