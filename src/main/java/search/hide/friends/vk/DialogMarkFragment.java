package search.hide.friends.vk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DialogMarkFragment extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mark);

        Tracker tracker = ((MyApplication) getApplication()).getTracker();
        tracker.setScreenName("DialogMarkFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        findViewById(R.id.btn_mark).setOnClickListener(v -> {
            new PreferenceStore(this).set("statusMark", "set");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            finish();
        });
        findViewById(R.id.btn_not_now).setOnClickListener(v -> finish());
    }
}
