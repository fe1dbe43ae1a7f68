package ru.eldedor.itnewsreader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.analytics.tracking.android.EasyTracker;

/** The About screen that the home menu opens: the app's name and a short text. */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
