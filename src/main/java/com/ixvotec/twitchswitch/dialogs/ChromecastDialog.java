package com.ixvotec.twitchswitch.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvotec.twitchswitch.R;

import javax.inject.Inject;

/**
 * Shows the connected device's name, a volume bar (0 to 100) and a disconnect button. User
 * changes go to the handler.
 */
public class ChromecastDialog extends Dialog {

  public interface ChromecastDialogFragmentHandler {
    void onChromecastDialogDisconnect();
    void onChromecastDialogVolumeChange(int volume);
  }

  ChromecastDialogFragmentHandler _handler;
  TextView _nameView;
  SeekBar _volumeBar;

  @Inject
  public ChromecastDialog(Activity activity) {
    super(activity);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_chromecast);

    _nameView = (TextView) findViewById(R.id.chromecast_dialog_name);
    _volumeBar = (SeekBar) findViewById(R.id.chromecast_dialog_volume);
    _volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setupDialog moves the bar too; only the user's moves are reported.
        if (fromUser && _handler != null) {
          _handler.onChromecastDialogVolumeChange(progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    findViewById(R.id.chromecast_dialog_disconnect).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (_handler != null) {
          _handler.onChromecastDialogDisconnect();
        }
        dismiss();
      }
    });
  }

  public void setHandler(ChromecastDialogFragmentHandler handler) {
    _handler = handler;
  }

  public void setupDialog(String castName, int volume) {
    _nameView.setText(castName);
    _volumeBar.setProgress(volume);
  }
}
