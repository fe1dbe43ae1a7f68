/*
 * Settings screen whose preferences come from R.xml.prefs and which closes on back only after the
 * stored values pass validation. onBackPressed reads the default SharedPreferences and sets four
 * per-site flags from their category switches. It then checks, in this order: that some site
 * switch or the "newsSave" switch is on, that each of the four site groups that is enabled has a
 * category on, and that the font size is between 12 and 32. The first failed check shows a long
 * toast and leaves the screen open; passing every check calls finish(). onStart and onStop report
 * the activity's visible lifetime to EasyTracker.
 */
package ru.eldedor.itnewsreader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class PrefsActivity extends PreferenceActivity {

	/**
	 * Per-site flags, reset to 0 on every back press and set to 1 when at least one category key
	 * of the matching site group reads true; they are read only later in the same onBackPressed
	 * call.
	 */
	Integer check_prefs3D;
	Integer check_prefsXB;

	Integer check_prefsCN;

	Integer check_prefsHB;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The preference widgets inflated here write their values to the default SharedPreferences
		// that onBackPressed reads.
		addPreferencesFromResource(R.xml.prefs);
	}

	/**
	 * super.onBackPressed() is never called, so back closes the screen only through the finish()
	 * call reached when every check passes.
	 */
	@Override
	public void onBackPressed() {
		Toast toast;
		int check = 0;
    	// Every lookup below defaults to true, so a key that was never written counts as switched
    	// on.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        check_prefs3D=0;
    	check_prefsXB=0;
    	check_prefsCN=0;
        check_prefsHB=0;

        // Categories are scanned only while the site itself is on; when the site is off its flag
        // stays 0, which the later site checks ignore because they also require the site to be on.
        if (prefs.getBoolean("news3D", true)) {
            if (prefs.getBoolean("news", true)) check_prefs3D=1;
            if (prefs.getBoolean("softnews", true)) check_prefs3D=1;
            if (prefs.getBoolean("smart", true)) check_prefs3D=1;
            if (prefs.getBoolean("editorial", true)) check_prefs3D=1;

            if (prefs.getBoolean("cpu", true)) check_prefs3D=1;
            if (prefs.getBoolean("board", true)) check_prefs3D=1;
            if (prefs.getBoolean("cool", true)) check_prefs3D=1;

            if (prefs.getBoolean("video", true)) check_prefs3D=1;
            if (prefs.getBoolean("display", true)) check_prefs3D=1;
            if (prefs.getBoolean("hard", true)) check_prefs3D=1;
            if (prefs.getBoolean("digital", true)) check_prefs3D=1;
            if (prefs.getBoolean("phone", true)) check_prefs3D=1;
            if (prefs.getBoolean("peripheral", true)) check_prefs3D=1;
            if (prefs.getBoolean("book", true)) check_prefs3D=1;
            if (prefs.getBoolean("tabl", true)) check_prefs3D=1;
            if (prefs.getBoolean("audio", true)) check_prefs3D=1;
            if (prefs.getBoolean("photo", true)) check_prefs3D=1;
            if (prefs.getBoolean("net", true)) check_prefs3D=1;
            if (prefs.getBoolean("game", true)) check_prefs3D=1;
            if (prefs.getBoolean("soft", true)) check_prefs3D=1;
            if (prefs.getBoolean("off", true)) check_prefs3D=1;
            if (prefs.getBoolean("proff", true)) check_prefs3D=1;
        }

        if (prefs.getBoolean("newsXB", true)) {
            if (prefs.getBoolean("news2", true)) check_prefsXB=1;
            if (prefs.getBoolean("softnews2", true)) check_prefsXB=1;

            if (prefs.getBoolean("DVD", true)) check_prefsXB=1;
            if (prefs.getBoolean("apple", true)) check_prefsXB=1;
            if (prefs.getBoolean("cpu2", true)) check_prefsXB=1;
            if (prefs.getBoolean("board2", true)) check_prefsXB=1;
            if (prefs.getBoolean("3D2", true)) check_prefsXB=1;
            if (prefs.getBoolean("net2", true)) check_prefsXB=1;
            if (prefs.getBoolean("optical", true)) check_prefsXB=1;
            if (prefs.getBoolean("print", true)) check_prefsXB=1;
            if (prefs.getBoolean("display2", true)) check_prefsXB=1;
            if (prefs.getBoolean("hard2", true)) check_prefsXB=1;
            if (prefs.getBoolean("sound", true)) check_prefsXB=1;
            if (prefs.getBoolean("prosound", true)) check_prefsXB=1;

            if (prefs.getBoolean("digital2", true)) check_prefsXB=1;
            if (prefs.getBoolean("movie", true)) check_prefsXB=1;
            if (prefs.getBoolean("video", true)) check_prefsXB=1;
            if (prefs.getBoolean("book2", true)) check_prefsXB=1;
            if (prefs.getBoolean("kpk", true)) check_prefsXB=1;
            if (prefs.getBoolean("mobile", true)) check_prefsXB=1;
            if (prefs.getBoolean("peripheral2", true)) check_prefsXB=1;
            if (prefs.getBoolean("case", true)) check_prefsXB=1;
            if (prefs.getBoolean("editorial2", true)) check_prefsXB=1;
        }

        if (prefs.getBoolean("newsCN", true)) {
            if (prefs.getBoolean("news4", true)) check_prefsCN=1;
            if (prefs.getBoolean("secu", true)) check_prefsCN=1;
            if (prefs.getBoolean("ops", true)) check_prefsCN=1;
            if (prefs.getBoolean("editorial4", true)) check_prefsCN=1;
            if (prefs.getBoolean("event", true)) check_prefsCN=1;
            if (prefs.getBoolean("ikt", true)) check_prefsCN=1;
            if (prefs.getBoolean("telecom", true)) check_prefsCN=1;
            if (prefs.getBoolean("instal", true)) check_prefsCN=1;
            if (prefs.getBoolean("inet", true)) check_prefsCN=1;
        }

        if (prefs.getBoolean("newsHB", true)) {
            if (prefs.getBoolean("dayHB", true)) check_prefsHB=1;
            if (prefs.getBoolean("weekHB", true)) check_prefsHB=1;
            if (prefs.getBoolean("monthHB", true)) check_prefsHB=1;
        }

		// 1 only when every news site is switched off
		check = (prefs.getBoolean("news3D", true) ? 0 : 1) & 
			    (prefs.getBoolean("newsXB", true) ? 0 : 1) &
			    (prefs.getBoolean("newsCN", true) ? 0 : 1) &
			    (prefs.getBoolean("newsTH", true) ? 0 : 1) &
			    (prefs.getBoolean("newsOV", true) ? 0 : 1) &
			    (prefs.getBoolean("newsDR", true) ? 0 : 1) &
			    (prefs.getBoolean("newsMR", true) ? 0 : 1) &
			    (prefs.getBoolean("newsHB", true) ? 0 : 1) &
			    (prefs.getBoolean("news4PDA", true) ? 0 : 1) &
			    (prefs.getBoolean("newsGD", true) ? 0 : 1) &
			    (prefs.getBoolean("newsAI", true) ? 0 : 1) &
			    (prefs.getBoolean("newsTC", true) ? 0 : 1) &
			    (prefs.getBoolean("newsDT", true) ? 0 : 1) &
			    (prefs.getBoolean("newsPA", true) ? 0 : 1) &
			    (prefs.getBoolean("newsOV", true) ? 0 : 1);

		// The "newsSave" switch counts like a site: check ends as 1 only when every site key and
		// "newsSave" are all off. For example, all sites off but "newsSave" on gives check 0 and
		// passes this gate.
		check = check & (prefs.getBoolean("newsSave", true) ? 0 : 1);

		if (check != 0) {
			toast = Toast.makeText(getApplicationContext(), "Выберете хотя бы один новостной сайт!", Toast.LENGTH_LONG);
			toast.show();
		} else {
			// The chain reports only the first site group, in this order, that is on with no
			// category selected, so a user fixing several groups sees one message per back press.
			if (prefs.getBoolean("news3D", true) & (check_prefs3D==0)) {
				toast = Toast.makeText(getApplicationContext(), "Выберете хотя бы одну категорию 3Dnews!", Toast.LENGTH_LONG);
				toast.show();
			} else if (prefs.getBoolean("newsXB", true) & (check_prefsXB==0)) {
				toast = Toast.makeText(getApplicationContext(), "Выберете хотя бы одну категорию iXBT!", Toast.LENGTH_LONG);
				toast.show();
			} else if (prefs.getBoolean("newsCN", true) & (check_prefsCN==0)) {
				toast = Toast.makeText(getApplicationContext(), "Выберете хотя бы одну категорию c-news!", Toast.LENGTH_LONG);
				toast.show();
			} else if (prefs.getBoolean("newsHB", true) & (check_prefsHB==0)) {
				toast = Toast.makeText(getApplicationContext(), "Выберете хотя бы одну категорию HabraHabr!", Toast.LENGTH_LONG);
				toast.show();
		    } else {

				// The size is stored as a string with default "16", so it must be parsed before
				// the range test.
				String size =prefs.getString("size", "16");
				float float_size;
				try {
					float_size = Float.parseFloat(size);
				} catch (NumberFormatException e) {
					// not a number: treat as out of range
					float_size = 0;
				}
				// Bounds are inclusive: "12" and "32" pass, "11.5" fails, and a non-numeric value
				// becomes 0 and fails.
				if ((float_size > 32) || (float_size < 12)) {
					toast = Toast.makeText(getApplicationContext(), "Установите размер шрифта от 12 до 32!", Toast.LENGTH_LONG);
					toast.show();
				} else {
					// The only path that closes the screen.
					finish();
				}
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the tracker sees when this screen becomes visible
		// and when it stops being visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
