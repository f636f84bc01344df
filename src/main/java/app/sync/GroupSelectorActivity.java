/*
 * Lets the user choose which contact groups, listed per account, are selected, and keeps that
 * choice as a semicolon-separated id list in private preferences. onCreate loads the groups from
 * the contacts provider into a table keyed by display account name. It then reads or derives the
 * stored id list and adjusts it for two special groups. Finally it flattens the table into
 * parallel header and child arrays, which the nested expandable-list adapter indexes by position.
 * Each group's selected flag carries the on-screen state, and saveSelectedGroups writes those
 * flags back to preferences; finish asks whether to save when changed is set, while
 * finishWithoutPrompt and onStop close directly.
 */
package app.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GroupSelectorActivity extends BaseActivity
{
	/**
	 * Groups per display account name. onCreate creates it, loadContactGroups fills it and
	 * buildGroupLists flattens it. Its size is also the adapter's header count, so it must not
	 * change after the arrays are built.
	 */
	private Hashtable<String, Vector<ContactGroup>> groupsByAccount;
	
	/**
	 * Header labels in Hashtable enumeration order, so the order on screen is not sorted; index i
	 * here pairs with groupChildren[i].
	 */
	private String[] groupAccounts;
	/**
	 * Stored ids split from the preference string. buildGroupLists compares each one as text
	 * against a group's id, and the adapter treats null as "follow each group's visible value".
	 */
	private String[] selectedGroupIds;
	/**
	 * Set by onCheckedChanged and read by finish to decide whether to ask about saving; reset to
	 * false in each onCreate.
	 */
	public boolean changed;
	private GroupAdapter adapter;
	private ExpandableListView groupList;
	/**
	 * Children per header, parallel to groupAccounts; each ContactGroup's selected flag is the
	 * state that saveSelectedGroups writes out.
	 */
	ContactGroup groupChildren[][];
	private LinearLayout groupsLayout;
	
	/**
	 * Order matters here: groups are loaded first, then the stored selection is read or derived
	 * and adjusted, and only then are the arrays and the adapter built.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		super.topLevel = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_group_selector);
		this.groupsLayout = (LinearLayout) findViewById(R.id.layoutGroups);
		this.changed = false;
		
		TextView txt = (TextView) findViewById(R.id.txtSettingsTitle);
		txt.setText(AppContext.getContext().getResources().getString(R.string.group_title));
		
		TextView txtNoGroups = (TextView) findViewById(R.id.txtNoGroups);
		txtNoGroups.setVisibility(View.GONE);
		
		// The table must exist before loadContactGroups fills it. The empty check and
		// buildGroupLists both read what that call loaded.
		this.groupsByAccount = new Hashtable<String, Vector<ContactGroup>>();
		this.loadContactGroups();
		if (this.groupsByAccount != null && this.groupsByAccount.size() > 0) {
			txtNoGroups.setVisibility(View.GONE);
		} else {
			txtNoGroups.setText(AppContext.getContext().getResources().getString(R.string.group_no_groups_avail));
			txtNoGroups.setVisibility(View.VISIBLE);
		}
		
		// The selection lives in the private preferences file selectedGroupsStorage under key
		// selectedGroups, as ids joined by semicolons. Null means nothing was ever stored; an
		// empty string from an earlier save is kept as is and does not bring back the defaults.
		SharedPreferences storage = getSharedPreferences("selectedGroupsStorage", Context.MODE_PRIVATE);
        String defaultGroups = storage.getString("selectedGroups", null);
        
        if(defaultGroups == null)
        {
        	// On first run loadDefaultGroups selects the groups marked visible and stores that
        	// list. It also writes googleIncludedAtFirstCheck, which is why this call must come
        	// before that flag is read below.
        	defaultGroups = loadDefaultGroups(this);
        }
        
        // Read here, before findMyContactsGroupId below stores the current state under the same
        // key, so this holds the value from the previous check.
        boolean isGoogleIncluded = storage.getBoolean("googleIncludedAtFirstCheck", false);
        
        Logger.writeTrace("googleIncluded=" + isGoogleIncluded);
        Logger.writeTrace("user has selected the following groups:" + defaultGroups);
        
        // Both ids stay -1 when not found. The removal only runs when findMyContactsGroupId
        // returns an id, and the indexOf test is a substring pre-check; the replace then removes
        // only whole tokens. Example: "3;7;9" with id 7 becomes ";3;7;9;", then ";3;9;", then
        // "3;9" once the edge semicolons are stripped.
        long motoBlurGroupId = -1;
        long phoneGroupId = -1;
        
        // the motoblur group is never kept in the selection
        if ((phoneGroupId = findMyContactsGroupId(this)) != -1)
        	if ((motoBlurGroupId = findMotoblurGroupId(this)) != -1)
        		if(defaultGroups.indexOf(String.valueOf(motoBlurGroupId)) != -1)
        			defaultGroups = (";" + defaultGroups + ";").replace(";" + motoBlurGroupId + ";", ";").replaceAll("^;|;$", "");
        
        // When the flag read earlier is false and a group titled "System Group: My Contacts"
        // exists, that group's id is appended and saved at once, e.g. stored "5;9" with id 12
        // becomes "5;9;12". findMyContactsGroupId has just stored the new flag, so when a
        // com.google account was seen the next onCreate reads true and does not append again.
        if(!isGoogleIncluded && phoneGroupId != -1)
        {
        	Logger.writeTrace("The user added his first google account. Adding MyContacts to synchronized groups list. group id: " + phoneGroupId);
        	defaultGroups += ";" + phoneGroupId;
        	SharedPreferences.Editor editor = getSharedPreferences("selectedGroupsStorage", Context.MODE_PRIVATE).edit();
        	editor.putString("selectedGroups", defaultGroups);
        	editor.commit();
        }
        
        this.selectedGroupIds = StringHelper.split(defaultGroups, ";", 0);
        
		// Must run after selectedGroupIds is set, since it copies the selection into each group,
		// and before the adapter is attached, because the adapter reads the arrays built here.
		buildGroupLists();

        this.groupList = (ExpandableListView) findViewById(R.id.expandableView);
        this.groupList.setDivider(getResources().getDrawable(R.drawable.divider_grey_white));
        this.groupList.setDividerHeight(0);
        this.groupList.setSelector(R.drawable.spacer);      
        
        // The adapter reads groupChildren and groupAccounts directly from this activity rather
        // than holding copies.
        this.adapter = new GroupAdapter();
        this.groupList.setAdapter(this.adapter);
	}

	/**
	 * Flattens groupsByAccount into groupAccounts and groupChildren in one pass over the keys, so
	 * header i and its children come from the same entry. A group is marked selected only when its
	 * id as a decimal string equals a stored token, e.g. id 12 matches "12" but not "012". With no
	 * stored list, every group starts unselected here.
	 */
	private void buildGroupLists() {
		this.groupAccounts = new String[this.groupsByAccount.size()];
		Enumeration<String> enumKey = this.groupsByAccount.keys();
		this.groupChildren = new ContactGroup[this.groupsByAccount.size()][];
		int i = 0;
		while (enumKey.hasMoreElements()) {
			this.groupAccounts[i] = (String) enumKey.nextElement();
			// The child array is sized from the Vector, so an account whose groups all lacked a
			// title gets a header with no children.
			ContactGroup[] groupNames = new ContactGroup[this.groupsByAccount.get(this.groupAccounts[i]).size()];
			int j = 0;
			Enumeration<ContactGroup> enumVal = this.groupsByAccount.get(this.groupAccounts[i]).elements();
			while (enumVal.hasMoreElements()) {
				groupNames[j] = (ContactGroup) enumVal.nextElement();
				ContactGroup group = groupNames[j];
				long id = groupNames[j].id;
				
				boolean isIncluded = false;
				if(this.selectedGroupIds != null)
				{
					for(int k = 0; k < this.selectedGroupIds.length; k ++)
					{
						
						if(this.selectedGroupIds[k].equals(String.valueOf(id))){
							isIncluded = true;
							break;
						}
					}
				}
				
				group.selected = isIncluded;
				j ++;
			}
			this.groupChildren[i] = groupNames;
			i ++;
		}
	}
	
	/**
	 * Queries the groups summary for rows not marked deleted and adds each titled group to the
	 * Vector for its display account. A row is skipped when any requested column is missing or its
	 * account name is null.
	 */
	@SuppressWarnings("unchecked")
	private void loadContactGroups()
	{
		String[] projection= new String[] {
	    		ContactsContract.Groups._ID, 
	   	        ContactsContract.Groups.GROUP_VISIBLE,
	   	        ContactsContract.Groups.TITLE,
	   	        ContactsContract.Groups.SUMMARY_COUNT,
	   	        ContactsContract.Groups.ACCOUNT_NAME,
	   	        ContactsContract.Groups.ACCOUNT_TYPE,
	   	        ContactsContract.Groups.SYSTEM_ID
	    };
	    String whereClause = ContactsContract.Groups.DELETED + "=0";
	
	    Cursor c = this.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, projection, whereClause, null, null);
	    	
	    // An empty result returns early and leaves groupsByAccount empty, so onCreate shows the
	    // no-groups message.
	    if(c.getCount() == 0)
	    {
	    	c.close();
	    	return;
	    }			

	    
	    ContactGroup g = null;
	    int idx = -1;
		
	    while (c.moveToNext()) {
			g = new ContactGroup();
	
			idx = c.getColumnIndex(ContactsContract.Groups._ID);
			if (idx >= 0) {
				g.id = c.getLong(idx);
				idx = c.getColumnIndex(ContactsContract.Groups.TITLE);
				if (idx >= 0) {
					g.title = c.getString(idx);
					idx = c.getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE);
					if (idx >= 0) {
						g.visible = c.getInt(idx);
						idx = c.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME);
						if (idx >= 0) {
							g.accountName = c.getString(idx);
							idx = c.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE);
							if (idx >= 0) {
								g.accountType = c.getString(idx);	
								idx = c.getColumnIndex(ContactsContract.Groups.SYSTEM_ID);
								if (idx >= 0) {
									g.systemId = c.getString(idx);
									idx = c.getColumnIndex(ContactsContract.Groups.SUMMARY_COUNT);
									if (idx >= 0) {
										g.contactCount = c.getInt(idx);
										if (g.accountName != null) {
											// These two account names are shown under the
											// localized phone-contacts label, so their groups
											// merge under one header.
											if (g.accountName.equalsIgnoreCase("vnd.sec.contact.phone") ||
												g.accountName.equalsIgnoreCase("pcsc")) {
												g.accountName = AppContext.getContext().getResources().getString(R.string.group_phone_contacts);
											}
											
											// Accounts of type com.google get a prefix, so the
											// same name under another type forms a separate key;
											// e.g. name x becomes "Google - x".
											if("com.google".equalsIgnoreCase(g.accountType)){
												g.accountName = "Google - " + g.accountName;
											}
											
											// The Vector is created before the title check below,
											// so an account whose groups are all untitled still
											// appears as an empty header.
											Vector<ContactGroup> groups = this.groupsByAccount.get(g.accountName);
											if (groups == null) {
												groups = new Vector<ContactGroup>();
												this.groupsByAccount.put(g.accountName, groups);
											}
											
											if (g.title != null && g.title.length() > 0)
												groups.add(g);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	    
	    c.close();
	}
	
	/**
	 * Serves account headers and group rows straight from the owner's arrays; list positions map
	 * directly to indexes in groupAccounts and groupChildren.
	 */
	public final class GroupAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener
	{
		private GroupSelectorActivity owner;
		public GroupAdapter() {
			this.owner = GroupSelectorActivity.this;
		}

		public final Object getChild(int groupPosition, int childPosition) {
			return this.owner.groupChildren[groupPosition][childPosition];
		}

		public final long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public final int getChildrenCount(int groupPosition) {
			return this.owner.groupChildren[groupPosition].length;
		}

		/**
		 * Builds a new row on each call: an indented checkbox labelled with the group title and
		 * its contact count, e.g. "Friends (12)". Rows titled "Sync Client" are shown disabled.
		 */
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			LinearLayout ll = new LinearLayout(this.owner);
			ll.setPadding(54, 0, 0, 0);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
			CheckBox textView2 = new CheckBox(this.owner);
			textView2.setButtonDrawable(this.owner.getResources().getDrawable(R.drawable.checkbox));
			textView2.setLayoutParams(lp);
			textView2.setTextSize(13);
			textView2.setGravity(Gravity.CENTER_VERTICAL);
			textView2.setPadding(50, 0, 0, 0);
			ll.addView(textView2);
			
			String completeText = ((ContactGroup) getChild(groupPosition, childPosition)).title;
			
			if(completeText.equals("Sync Client"))
				textView2.setEnabled(false);
				
			textView2.setText(completeText + " (" + ((ContactGroup) getChild(groupPosition, childPosition)).contactCount + ")");
			
			ContactGroup tempGroup = ((ContactGroup) getChild(groupPosition, childPosition));
			
			// With no stored list, the checkbox and the group's selected flag follow the visible
			// value (1 checked, 0 unchecked), so a later save writes those defaults. Otherwise, or
			// for any other visible value, the flag set by buildGroupLists is shown.
			if(this.owner.selectedGroupIds == null && tempGroup.visible == 1) {
				textView2.setChecked(true); 
				tempGroup.selected = true;
			}else if(this.owner.selectedGroupIds == null && tempGroup.visible == 0) {
				textView2.setChecked(false);
				tempGroup.selected = false;
			}
			else
				textView2.setChecked(tempGroup.selected);
			
			// The listener is attached after setChecked, so setting the initial state is not
			// reported as a toggle. The group itself is the listener, so each toggle reaches that
			// ContactGroup.
			textView2.setOnCheckedChangeListener(tempGroup);
			
			// Stores this activity on the group each time its row is built.
			tempGroup.activity = this.owner;
			
			return ll;
		}

		public final Object getGroup(int groupPosition) {
			return this.owner.groupAccounts[groupPosition];
		}

		/**
		 * Counts the table rather than groupAccounts; the two match because buildGroupLists sized
		 * the array from the same table.
		 */
		public final int getGroupCount() {
			return this.owner.groupsByAccount.size();
		}

		public final long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
			TextView textView = new TextView(this.owner);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(55, 0, 0, 0);
			textView.setText(this.owner.groupAccounts[groupPosition]);
			return textView;
		}

		public final boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public final boolean hasStableIds() {
			return true;
		}

		/**
		 * Any toggle reported here marks the screen as changed, which makes finish ask before
		 * closing.
		 */
		public final void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			this.owner.changed = true;	
		}
	}

	/**
	 * Joins the ids of the selected groups across all accounts with semicolons and drops the
	 * trailing one, e.g. selected ids 4 and 8 give "4;8". It commits the result under
	 * selectedGroups and shows a saved toast. With nothing selected it stores an empty string,
	 * which onCreate later treats as an existing choice instead of falling back to defaults.
	 */
	static void saveSelectedGroups(GroupSelectorActivity activity)
	{
		StringBuffer selectedGroups = new StringBuffer();
		
		for(int i = 0; i < activity.groupChildren.length; i ++)
		{
			for(int j = 0; j < activity.groupChildren[i].length; j ++)
			{
				if(activity.groupChildren[i][j].selected)
				{
					selectedGroups.append(activity.groupChildren[i][j].id);
					selectedGroups.append(";");
				}
			}
		}
		
		if(selectedGroups.length() > 0)
			selectedGroups.deleteCharAt(selectedGroups.length()-1);
		
		String finalGroups = selectedGroups.toString();
		
		SharedPreferences.Editor editor = activity.getSharedPreferences("selectedGroupsStorage", Context.MODE_PRIVATE).edit();
		editor.putString("selectedGroups", finalGroups);
		editor.commit();
		
		Toast toast = Toast.makeText(activity.getApplicationContext(),
				AppContext.getContext().getResources().getString(R.string.alert_settings_saved), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Package-level entry point that closes through finishWithoutPrompt, skipping the save
	 * question in the overridden finish.
	 */
	static void closeScreen(GroupSelectorActivity activity)
	{
		activity.finishWithoutPrompt();
	}

	/**
	 * Leaves the selected flags unwritten and closes past the prompt, so the stored list keeps its
	 * previous value.
	 */
	static void discardChanges(GroupSelectorActivity activity)
	{
		activity.finishWithoutPrompt();
	}

	/**
	 * When changed is set, shows a yes/no question instead of closing. Yes goes to
	 * SaveGroupsClickListener and no closes through discardChanges; with no changes the screen
	 * closes at once.
	 */
	@Override
	public void finish()
	{
		if(this.changed)
        {
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setMessage(AppContext.getContext().getResources().getString(R.string.alert_question_save))
			.setPositiveButton(AppContext.getContext().getResources().getString(R.string.btn_yes), new SaveGroupsClickListener(this))
	        .setNegativeButton(AppContext.getContext().getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
				public final void onClick(
						DialogInterface dialog, int which) {
					discardChanges(GroupSelectorActivity.this);
				}
			})
	        .create();
			// A touch outside does not dismiss the question, so the screen stays open until a
			// button is pressed.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show(); 
        }else
			super.finish();
	}
	
	/**
	 * Builds the first-run selection from the groups summary: each titled group with a non-null
	 * account name whose visible value is 1. It stores that list under selectedGroups, and whether
	 * any com.google account type appeared under googleIncludedAtFirstCheck. It returns the list
	 * as read back from preferences; an empty result returns an empty string and writes neither
	 * key.
	 */
	private static String loadDefaultGroups(GroupSelectorActivity owner)
	{
		Logger.writeTrace("getDefaultGroups");
		
		String[] projection = new String[] {
	    		ContactsContract.Groups._ID, 
	   	        ContactsContract.Groups.GROUP_VISIBLE,
	   	        ContactsContract.Groups.TITLE,
	   	        ContactsContract.Groups.SUMMARY_COUNT,
	   	        ContactsContract.Groups.ACCOUNT_NAME,
	   	        ContactsContract.Groups.ACCOUNT_TYPE,
	   	        ContactsContract.Groups.SYSTEM_ID
	    };
	    
	    // No where clause is passed here, so rows marked deleted are read as well.
	    Cursor c = owner.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, projection, null, null, null);
	    	
	    if(c.getCount() == 0)
	    {
	    	c.close();
	    	return "";
	    }			
	    
	    Hashtable<String, Vector<ContactGroup>> groupsByAccount = new Hashtable<String, Vector<ContactGroup>>();
	    ContactGroup g = null;
	    Vector<ContactGroup> groups = null;
	    int idx = -1;
	    boolean googleIdentified = false;
	    
		while (c.moveToNext()) {
			
			g = new ContactGroup();

			idx = c.getColumnIndex(ContactsContract.Groups._ID);
			if (idx >= 0) {
				Logger.writeTrace("GROUP_ID: " + c.getLong(idx));
				g.id = c.getLong(idx);
				idx = c.getColumnIndex(ContactsContract.Groups.TITLE);
				if (idx >= 0) {
					Logger.writeTrace("GROUP_TITLE: " + c.getString(idx));
					g.title = c.getString(idx);
					idx = c.getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE);
					if (idx >= 0) {
						Logger.writeTrace("GROUP_VISIBLE: " + c.getString(idx));
						g.visible = c.getInt(idx);
						idx = c.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME);
						if (idx >= 0) {
							Logger.writeTrace("ACCOUNT_NAME: " + c.getString(idx));
							g.accountName = c.getString(idx);
							idx = c.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE);
							if (idx >= 0) {
								Logger.writeTrace("ACCOUNT_TYPE: " + c.getString(idx));
								g.accountType = c.getString(idx);
								
								idx = c.getColumnIndex(ContactsContract.Groups.SYSTEM_ID);
								if (idx >= 0) {
									Logger.writeTrace("SYSTEM_ID: " + c.getString(idx));
									g.systemId = c.getString(idx);
									idx = c.getColumnIndex(ContactsContract.Groups.SUMMARY_COUNT);
									if (idx >= 0) {
										Logger.writeTrace("CONTACT_COUNT: " + c.getString(idx));
										g.contactCount = c.getInt(idx);
										if (g.accountName != null) {
											// More account names are merged here than in
											// loadContactGroups, under the literal "Phone
											// Contacts" label; only the ids matter for the
											// returned list.
											if (g.accountName.equalsIgnoreCase("vnd.sec.contact.phone") ||
												g.accountName.equalsIgnoreCase("com.sonyericsson.localcontacts") ||
												g.accountName.equalsIgnoreCase("com.htc.android.pcsc") ||
												g.accountName.equalsIgnoreCase("DeviceOnly") ||
												g.accountName.equalsIgnoreCase("com.motorola.blur.contacts.UNCONNECTED_ACCOUNT") ||
											    g.accountName.equalsIgnoreCase("com.mobileleader.sync")) {
												g.accountName = "Phone Contacts";
											}
											
											// Any com.google row sets googleIdentified, which is
											// stored once the cursor is closed.
											if("com.google".equalsIgnoreCase(g.accountType)){
												googleIdentified = true;
												g.accountName = "Google - " + g.accountName;
											}
											
											groups = groupsByAccount.get(g.accountName);
											if (groups == null) {
												groups = new Vector<ContactGroup>();
												groupsByAccount.put(g.accountName, groups);
											}
											
											if (g.title != null && g.title.length() > 0){
												Logger.writeTrace("Adding Group Name: " + g.title + " to list of " + g.accountName);
												groups.add(g);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		c.close();
		
		SharedPreferences preferences = owner.getSharedPreferences("selectedGroupsStorage", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean("googleIncludedAtFirstCheck", googleIdentified);
    	editor.commit();
		
		// Same flattening as buildGroupLists, but the selection comes from the visible value
		// alone: 1 selects, anything else does not.
		String[] groupAccounts = new String[groupsByAccount.size()];
		Enumeration<String> enumKey = groupsByAccount.keys();
		ContactGroup[][] groupChildren = new ContactGroup[groupsByAccount.size()][];
		int i = 0;
		while (enumKey.hasMoreElements()) {
			groupAccounts[i] = (String) enumKey.nextElement();
			ContactGroup[] groupNames = new ContactGroup[groupsByAccount.get(groupAccounts[i]).size()];
			int j = 0;
			Enumeration<ContactGroup> enumVal = groupsByAccount.get(groupAccounts[i]).elements();
			while (enumVal.hasMoreElements()) {
				groupNames[j] = (ContactGroup) enumVal.nextElement();
				
				if(groupNames[j].visible == 1)
					groupNames[j].selected = true;
				else
					groupNames[j].selected = false;
				
				j ++;
			}
			groupChildren[i] = groupNames;
			i ++;
		}
		
		// Example: visible groups 4 and 8 and hidden group 6 give "4;8", in hashtable order.
		StringBuffer defaultGroups = new StringBuffer();
		
		for(i = 0; i < groupChildren.length; i ++)
		{
			for(int j = 0; j < groupChildren[i].length; j ++)
			{
				if(groupChildren[i][j].selected)
				{
					defaultGroups.append(groupChildren[i][j].id);
					defaultGroups.append(";");
				}
			}
		}
		
		if(defaultGroups.length() > 0)
			defaultGroups.deleteCharAt(defaultGroups.length()-1);
	    
		String finalDefGroups = defaultGroups.toString();

        preferences = owner.getSharedPreferences("selectedGroupsStorage", Context.MODE_PRIVATE);
    	editor = preferences.edit();
    	editor.putString("selectedGroups", finalDefGroups);
    	editor.commit();
    	
    	// Read back after the commit; the empty default applies only if the key is absent.
    	String returnThis = preferences.getString("selectedGroups", "");
		
		return returnThis;
	}

	/**
	 * Scans each group row, noting whether any row's account_type equals com.google exactly and
	 * taking the id of the row titled "System Group: My Contacts" (ignoring case); if several
	 * match, the last one wins. It stores the flag under googleIncludedAtFirstCheck, replacing the
	 * value onCreate read before this call. Returns -1 when no title matches or the result is
	 * empty, and in the empty case no flag is written.
	 */
	private static long findMyContactsGroupId(GroupSelectorActivity owner) {
		Logger.writeTrace("checkIfGoogleExistsNow");
		
		String[] projection = new String[] {
	    		ContactsContract.Groups._ID, 
	   	        ContactsContract.Groups.GROUP_VISIBLE,
	   	        ContactsContract.Groups.TITLE,
	   	        ContactsContract.Groups.SUMMARY_COUNT,
	   	        ContactsContract.Groups.ACCOUNT_NAME,
	   	        ContactsContract.Groups.ACCOUNT_TYPE,
	   	        ContactsContract.Groups.SYSTEM_ID
	    };
		
	    Cursor c = owner.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, projection, null, null, null);
	    	
	    if(c.getCount() == 0)
	    {
	    	c.close();
	    	return -1;
	    }			
	    
	    Hashtable<String, Vector<ContactGroup>> groupsByAccount = new Hashtable<String, Vector<ContactGroup>>();
	    boolean googleIdentified = false;
	    long myContactsId = -1;
	    
		while (c.moveToNext()) {
			
			int idx = c.getColumnIndex("account_type");
			
			// Rows are only examined when the account_type column is present.
			if (idx >= 0) {
				if("com.google".equals(c.getString(idx)))
					googleIdentified = true;
				
				long groupId = c.getLong(c.getColumnIndex(ContactsContract.Groups._ID));
				Logger.writeTrace("GROUP_ID: " + groupId);
				int titleColIndex = c.getColumnIndex(ContactsContract.Groups.TITLE);
				if (titleColIndex >= 0) {
					Logger.writeTrace("GROUP_TITLE: " + c.getString(titleColIndex));
					if(c.getString(titleColIndex) != null)
					if(c.getString(titleColIndex).equalsIgnoreCase("System Group: My Contacts"))
						myContactsId = groupId;
				}
				
			}
		}
		
		c.close();  	
    	SharedPreferences.Editor editor = owner.getSharedPreferences("selectedGroupsStorage", Context.MODE_PRIVATE).edit();
    	editor.putBoolean("googleIncludedAtFirstCheck", googleIdentified);
    	editor.commit();
    	
    	return myContactsId;
	}	
	
	/**
	 * Returns the id of the first group row whose account type equals the constant below, or -1
	 * when none matches or the result is empty.
	 */
	private static long findMotoblurGroupId(GroupSelectorActivity owner)
	{
		boolean isGroupFound = false;
		long motoBlurId = -1;
		
		Logger.writeTrace("Getting motoblur group id");
		
		String[] projection = new String[] {
	    		ContactsContract.Groups._ID, 
	   	        ContactsContract.Groups.GROUP_VISIBLE,
	   	        ContactsContract.Groups.TITLE,
	   	        ContactsContract.Groups.SUMMARY_COUNT,
	   	        ContactsContract.Groups.ACCOUNT_NAME,
	   	        ContactsContract.Groups.ACCOUNT_TYPE,
	   	        ContactsContract.Groups.SYSTEM_ID
	    };
		
	    Cursor c = owner.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, projection, null, null, null);
	    	
	    if(c.getCount() == 0)
	    {
	    	Logger.writeTrace("No group found");
	    	c.close();
	    	return -1;
	    }			
		

	    // The loop condition ends the scan after the first match, so a later matching row cannot
	    // replace it.
	    while (c.moveToNext() && !isGroupFound)
	    {
			long groupId = c.getLong(c.getColumnIndex(ContactsContract.Groups._ID));
			Logger.writeTrace("Checking GROUP_ID: " + groupId);
			int idx = c.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE);
			if ("com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE".equals(c.getString(idx)))
			{
				Logger.writeTrace("motoblur group found. Id = " + groupId);
				motoBlurId = groupId;
				isGroupFound = true;
			}
			
			idx = c.getColumnIndex(ContactsContract.Groups.TITLE);
			Logger.writeTrace("GROUP_TITLE: " + c.getString(idx));
		}
	    
	    c.close();
	    
	    if(!isGroupFound)
	    	return -1;
	    else
	    	return motoBlurId;
	}

	/**
	 * Closes through the base finish whenever the screen stops, so it skips the save question and
	 * toggles not yet saved are not written.
	 */
	@Override
	protected void onStop() {
		super.finish();
		super.onStop();
	}

	// closes the screen without asking to save changes
	private void finishWithoutPrompt() {
		// Calls the base finish directly, going around this class's override, so the save question
		// cannot reappear while closing.
		super.finish();
	}
}
