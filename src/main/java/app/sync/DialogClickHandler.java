package app.sync;

import android.content.DialogInterface;

final class DialogClickHandler
    implements DialogInterface.OnClickListener {

  DialogClickHandler(GroupSelectorActivity act) {
    _selAct = act;
  }

  private GroupSelectorActivity _selAct;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    GroupSelectorActivity.saveSelectedGroups(_selAct);
    GroupSelectorActivity.closeScreen(_selAct);
  }
}
