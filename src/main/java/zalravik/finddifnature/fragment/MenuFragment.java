/*
 * Builds the main menu view and shows the continue-game button only when
 * MenuActivity.getLastGameId() is above 1. onCreateView sets the button visible or invisible.
 * onResume repeats the check but can only make the button visible, so a game started after
 * creation reveals it on return.
 */
package zalravik.finddifnature.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zalravik.finddifnature.R;
import zalravik.finddifnature.act.MenuActivity;

public class MenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_menu, container, false);

        if(MenuActivity.getLastGameId() > 1) {
            contentView.findViewById(R.id.start_continuegame).setVisibility(View.VISIBLE);
        }
        else {
            contentView.findViewById(R.id.start_continuegame).setVisibility(View.INVISIBLE);
        }

        return contentView;
    }

    /**
     * Ignores the context and just returns this, matching the chained setup style of
     * LevelsFragment.setContext.
     */
    public MenuFragment setContext(Context context) {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(MenuActivity.getLastGameId() > 1) {
            // Uses getView(), which is set once onCreateView has returned its view.
            getView().findViewById(R.id.start_continuegame).setVisibility(View.VISIBLE);
        }
    }
}
