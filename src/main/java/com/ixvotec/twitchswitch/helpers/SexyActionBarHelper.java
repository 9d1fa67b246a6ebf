/*
 * Hosts a custom action bar view and slides its menu button as a sliding menu opens. The
 * constructor registers the helper for open-percent updates and switches the action bar to show
 * only the custom view. Each update then resets the button's left padding.
 */
package com.ixvotec.twitchswitch.helpers;

import android.app.ActionBar;
import android.content.Context;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SexyActionBarHelper implements SlidingMenu.OnPercentOpenChangeListener  {
    private ActionBar _actionBar;
    private View _customView;
    private View _menuButton;
    private SlidingMenu _slidingMenu;
    private Context _context;

    public SexyActionBarHelper(Context context, ActionBar actionBar, View customView, int menuButtonId, SlidingMenu slidingMenu) {
        // Set parameters
        _context = context;
        _actionBar = actionBar;
        _customView = customView;
        _menuButton = customView.findViewById(menuButtonId);
        _slidingMenu = slidingMenu;

        // Set percent change callback
        _slidingMenu.setOnOpenPercentChangeListener(this);

        // Configure Actionbar
        _actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        _actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        _actionBar.setDisplayShowHomeEnabled(false);
        _actionBar.setDisplayHomeAsUpEnabled(false);
        _actionBar.setDisplayShowTitleEnabled(false);
        _actionBar.setCustomView(customView);
    }

    @Override
    public void onPercentOpenChanged(float percentOpen) {
        int width = _menuButton.getWidth();
        // Shift the menu button left by up to half its width as the menu opens
        float targetPadding = (-1.0f * percentOpen * (width / 2));
        _menuButton.setPadding((int)targetPadding, 0, 0, 0);
    }

}
