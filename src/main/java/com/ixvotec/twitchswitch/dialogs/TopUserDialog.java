package com.ixvotec.twitchswitch.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.ixvotec.twitchswitch.R;

import javax.inject.Inject;

/**
 * Thanks a frequent user, once; its button closes it.
 */
public class TopUserDialog extends DialogFragment {

  @Inject
  public TopUserDialog() {
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_top_user, null);
    view.findViewById(R.id.top_user_dialog_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    return new AlertDialog.Builder(getActivity()).setView(view).create();
  }
}
