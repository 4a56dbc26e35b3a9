/*
 * Exercises SettingsGeneralFragment through SettingsRobo, tapping a preference by its title string
 * and reading the intent or dialog that results. The single test runs its steps in sequence, so
 * later steps see earlier state such as the language preference and the two stored drinks.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com500.app.R;

import drink.water.data_greendao.DrinkEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** The general settings. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    /**
     * An instance field, initialised for each test once the Robolectric application exists.
     */
    private final Context c = Robo.app();

    @Test
    public void legalPagesLicencesExportAndConsentReset() {
        Robo.onboarded(2000);
        ((MainApplication) c).getDrinkEventDao().insert(new DrinkEvent(null, new Date(System.currentTimeMillis() - 60000), null, 250f, "glass", 250f, 1f, null, null));
        ((MainApplication) c).getDrinkEventDao().insert(new DrinkEvent(null, new Date(), null, 500f, "bottle1", 500f, 1f, null, null));
        SettingsGeneralFragment screen = SettingsRobo.open(SettingsGeneralFragment.class);

        assertEquals("https://example.com/en/terms", opened(screen, R.string.settings_impressum).getDataString());
        assertEquals("https://example.com/en/privacy", opened(screen, R.string.settings_data_privacy).getDataString());
        // Once the language preference is set to German, the legal page links lose their English
        // path segment.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("lang", "de-DE").commit();
        assertEquals("https://example.com/terms", opened(screen, R.string.settings_impressum).getDataString());
        assertEquals("https://example.com/privacy", opened(screen, R.string.settings_data_privacy).getDataString());

        SettingsRobo.tap(screen, R.string.settings_licences);
        String licences = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(licences.startsWith("This app uses the following libraries:"));

        Intent mail = opened(screen, R.string.settings_gdpr_right_to_data_portability);
        String[] csv = mail.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        // csv[0] comes before the header, so 4 lines means that line, the header and one row per
        // drink.
        assertEquals("DATE,QUANTITY,UNIT", csv[1]);
        assertEquals(4, csv.length);
        // Rows come newest first: the 500 ml drink, then the 250 ml drink that is a minute older.
        assertTrue(csv[2] + csv[3], csv[2].endsWith(",500.0,ml") && csv[3].endsWith(",250.0,ml"));

        // A stored consent is set first so the reset has something to clear.
        c.getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE).edit().putString("consent", "PERSONAL_CONSENT").commit();
        SettingsRobo.tap(screen, R.string.settings_change_data_privacy_consent);
        Intent restart = Robo.next(MainActivity.class).getIntent();
        // The flags must be exactly these two, so the restart replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals(com.b.a.b_2.UNKNOWN, WaterUtils.getConsentStatus());
    }

    private static Intent opened(SettingsGeneralFragment screen, int key) {
        SettingsRobo.tap(screen, key);
        return shadowOf(screen.getActivity()).getNextStartedActivity();
    }
}
