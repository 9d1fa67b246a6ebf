package com.ixvotec.twitchswitch.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.ixvotec.twitchswitch.R;

import javax.inject.Inject;

/**
 * A volume bar (0 to 100) shown while the volume keys are used. Its window takes no key focus, so
 * further volume key presses still reach the activity. dismiss() may be called from any thread.
 */
public class ChromecastVolumeDialog extends Dialog {

  public interface ChromecastVolumeFragmentHandler {
    void onChromecastVolumeChange(int volume);
  }

  ChromecastVolumeFragmentHandler _handler;
  SeekBar _volumeBar;

  @Inject
  public ChromecastVolumeDialog(Activity activity) {
    super(activity);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_chromecast_volume);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    _volumeBar = (SeekBar) findViewById(R.id.chromecast_volume_dialog_volume);
    _volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && _handler != null) {
          _handler.onChromecastVolumeChange(progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
  }

  public void setHandler(ChromecastVolumeFragmentHandler handler) {
    _handler = handler;
  }

  public void setupDialog(int volume) {
    _volumeBar.setProgress(volume);
  }
}
