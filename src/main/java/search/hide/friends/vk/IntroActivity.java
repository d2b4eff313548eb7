package search.hide.friends.vk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.intro_text);
        setContentView(text);

        Tracker tracker = ((MyApplication) getApplication()).getTracker();
        tracker.setScreenName("IntroActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
