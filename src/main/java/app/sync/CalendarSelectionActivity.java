/*
 * Screen that lists the calendars from CalendarSelection.getAllAvailableCalendars, grouped by
 * account name in an expandable list, with a checkbox per calendar. onCreate loads the calendars
 * and the saved checked states, builds the parallel groupNames and childItems arrays that the
 * inner adapter reads, and sets the result to RESULT_CANCELED by default. Toggling a checkbox
 * updates selectedStates in memory and marks the screen as changed. onBackPressed then writes the
 * map back and finishes with RESULT_OK. Nothing is saved unless back is pressed after a change.
 */
package app.sync;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cg.mtn.mtnsauvegarde.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CalendarSelectionActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Set by any checkbox event after the list is shown; onBackPressed uses it to decide whether
	 * to save.
	 */
	private boolean changed;
	private ExpandableListView listView;
	private Hashtable<String, List<CalendarItem>> calendarsByGroup;
	private ArrayList calendars;
	/**
	 * childItems[g] holds the calendars of group groupNames[g]; both arrays are filled in the same
	 * loop, so their indexes line up.
	 */
	private CalendarItem[][] childItems;
	private String[] groupNames;
	/**
	 * Calendar id to checked state, loaded and saved through CalendarSelection.
	 */
	private HashMap selectedStates;

	/**
	 * Reads the activity's groupNames and childItems arrays, so it only works once onCreate has
	 * filled them, which happens only when calendars exist.
	 */
	public final class CalendarListAdapter extends BaseExpandableListAdapter {
		private CalendarSelectionActivity activity;

		public CalendarListAdapter() {
			this.activity = CalendarSelectionActivity.this;
		}

		public final Object getChild(int groupPosition, int childPosition) {
			return this.activity.childItems[groupPosition][childPosition];
		}

		public final long getChildId(int groupPosition, int childPosition) {
			// Child ids are positions within a group, so the same id appears in different groups.
			return (long) childPosition;
		}

		public final int getChildrenCount(int paramInt) {
			return this.activity.childItems[paramInt].length;
		}

		public final View getChildView(int groupPosition, int childPosition,
				boolean isLast, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = ((LayoutInflater) this.activity
						.getSystemService("layout_inflater")).inflate(
						R.layout.view_simple_checked_list, null);
			}
			CompoundButton checkBox = (CompoundButton) view.findViewById(R.id.checkbox);
			CalendarItem calendarItem = (CalendarItem) getChild(groupPosition,
					childPosition);
			checkBox.setText(calendarItem.displayName);
			// A recycled view still holds the listener; it is detached so that setting the stored
			// state does not count as a change.
			checkBox.setTag(calendarItem.id);
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(CalendarSelection.isSelected(
					CalendarSelectionActivity.this.selectedStates,
					calendarItem.id));
			checkBox.setOnCheckedChangeListener(activity);
			return view;
		}

		public final Object getGroup(int paramInt) {
			return this.activity.groupNames[paramInt];
		}

		public final int getGroupCount() {
			return this.activity.groupNames.length;
		}

		public final long getGroupId(int paramInt) {
			return paramInt;
		}

		public final View getGroupView(int paramInt, boolean paramBoolean,
				View paramView, ViewGroup paramViewGroup) {
			View localView = paramView;
			if (paramView == null)
				localView = ((LayoutInflater) this.activity
						.getSystemService("layout_inflater")).inflate(
						R.layout.view_simple_group_header, null);
			((TextView) localView.findViewById(R.id.textView))
					.setText(this.activity.groupNames[paramInt]);
			return localView;
		}

		public final boolean hasStableIds() {
			return true;
		}

		public final boolean isChildSelectable(int paramInt1, int paramInt2) {
			return true;
		}
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		// Assigned before super.onCreate, so the base class's onCreate already runs with topLevel
		// false.
		this.topLevel = false;
		super.onCreate(paramBundle);
		setContentView(R.layout.screen_calendar_selector);
		setTitle(AppContext.getInstance().getResources()
				.getString(R.string.btn_select_calendars));
		this.listView = (ExpandableListView) findViewById(android.R.id.list);
		this.changed = false;
		TextView localTextView = (TextView) findViewById(R.id.txtNoGroups);
		ContentResolver localContentResolver = getContentResolver();
		this.calendars = CalendarSelection
				.getAllAvailableCalendars(localContentResolver);
		// With no calendars the empty message is shown, no adapter is set and the
		// result is RESULT_CANCELED.
		if ((this.calendars == null) || (this.calendars.size() <= 0)) {
			localTextView.setVisibility(View.VISIBLE);
			setResult(RESULT_CANCELED);
			return;
		}
		localTextView.setVisibility(View.GONE);
		// Calendars that share an accountName go into one list, in the order
		// getAllAvailableCalendars returned them. For example, three calendars with accounts a, a
		// and b give two groups, of sizes 2 and 1.
		this.calendarsByGroup = new Hashtable<String, List<CalendarItem>>();
		Iterator localIterator1 = this.calendars.iterator();
		Object localObject;
		while (localIterator1.hasNext()) {
			CalendarItem calendarItem2 = (CalendarItem) localIterator1.next();
			localObject = calendarItem2.accountName;
			List localList2 = (List) this.calendarsByGroup.get(localObject);
			if (localList2 == null) {
				localList2 = new ArrayList();
				this.calendarsByGroup.put((String) localObject, localList2);
			}
			localList2.add(calendarItem2);
		}
		this.selectedStates = CalendarSelection.loadCalendarStates(this);
		this.childItems = new CalendarItem[this.calendarsByGroup.size()][];
		// Groups follow the Hashtable's key enumeration, which has no defined order, so the groups
		// are not sorted.
		Enumeration localEnumeration = this.calendarsByGroup.keys();
		this.groupNames = new String[this.calendarsByGroup.size()];
		int paramInt = 0;
		while (localEnumeration.hasMoreElements()) {
			this.groupNames[paramInt] = ((String) localEnumeration
					.nextElement());
			CalendarItem[] localItems = new CalendarItem[((List) this.calendarsByGroup
					.get(this.groupNames[paramInt])).size()];
			int j = 0;
			Iterator localIterator2 = ((List) this.calendarsByGroup
					.get(this.groupNames[paramInt])).iterator();
			while (localIterator2.hasNext()) {
				localItems[(j++)] = ((CalendarItem) localIterator2.next());
			}
			this.childItems[paramInt] = localItems;
			paramInt++;
		}
		// The adapter is set only after both arrays are complete.
		this.listView.setAdapter(new CalendarListAdapter());
		this.listView.setDivider(getResources().getDrawable(
				R.drawable.divider_grey_white));
		this.listView.setDividerHeight(0);
		this.listView.setSelector(R.drawable.spacer);
		// The result stays RESULT_CANCELED unless onBackPressed sees a change.
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onBackPressed() {
		// Saves and returns RESULT_OK only after a checkbox fired; otherwise back behaves
		// normally and the result stays RESULT_CANCELED.
		if (this.changed) {
			CalendarSelection.saveCalendarStates(this, this.selectedStates);
			setResult(RESULT_OK);
			finish();
			return;
		}

		super.onBackPressed();
	}

	/**
	 * The tag holds the calendar id set in getChildView. The changed flag is set for any button,
	 * but only a CheckBox writes its new state into selectedStates under that id.
	 */
	public void onCheckedChanged(CompoundButton compoundButton,
			boolean isChecked) {
		this.changed = true;
		String localObject = (String) compoundButton.getTag();
		if ((compoundButton instanceof CheckBox))
			this.selectedStates.put(localObject, isChecked);
	}
}
