/*
 * Fields of one group row plus its selection state; activity must be set before the check box
 * fires, since the listener writes to it.
 */
package app.sync;

import android.widget.CompoundButton;

/**
 * One contact group as GroupSelectorActivity lists it. Its check box reports here, so the choice is
 * kept in selected and the screen knows that there is something to save.
 */
final class ContactGroup implements CompoundButton.OnCheckedChangeListener {
    long id;
    String title;
    int visible;
    String accountName;
    String accountType;
    String systemId;
    int contactCount;
    boolean selected;
    GroupSelectorActivity activity;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.selected = isChecked;
        // Any toggle marks the screen as changed, so switching a box on and back off still counts
        // as a change.
        this.activity.changed = true;
    }
}
