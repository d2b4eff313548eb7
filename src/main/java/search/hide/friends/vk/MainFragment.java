/*
 * Shows the main start screen, reports a screen view named "MainFragment" through the
 * application's tracker, and makes an arrow and a hint text pulse without end to draw attention to
 * the menu.
 */
package search.hide.friends.vk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main, container, false);
        MyApplication application = (MyApplication) getActivity().getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("MainFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        final ImageView arrow = (ImageView) view.findViewById(R.id.select_arrow);
        final TextView menuText = (TextView) view.findViewById(R.id.text_for_open_menu);
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha);
        // The alpha animation from R.anim.alpha repeats forever and reverses on each pass. The one
        // Animation object is set on both views, so the arrow and the text pulse in step.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        arrow.setAnimation(animation);
        menuText.setAnimation(animation);

        return view;
    }
}
