/*
 * Drives the settings screen in Robolectric tests. tapHeader builds and resumes a
 * SettingsActivity, finds the header row by id or by fragment class name, and clicks it. open
 * reuses tapHeader to reach a preference fragment, and tap clicks one preference by its key. Each
 * click is followed by Robo.idle(), so any work the click posted has run before the caller
 * asserts.
 */
package drink.water;

import android.app.Fragment;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.robolectric.Robolectric;

/** Settings steps of the tests: tapping a header of the settings screen and a preference. */
final class SettingsRobo {

    private SettingsRobo() {
    }

    /** Opens the settings screen and taps the header with that id (or, for 0, showing that fragment). */
    static SettingsActivity tapHeader(long id, String fragment) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Header header = (Header) list.getItemAtPosition(i);
            // An id of 0 means the header is matched by fragment class name instead, so a header
            // whose own id is 0 can only be found through its fragment.
            if (id != 0 ? header.id == id : fragment.equals(header.fragment)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, header.id);
                Robo.idle();
                return settings;
            }
        }
        throw new AssertionError("no header " + id + fragment);
    }

    /** The preference fragment its header opens, shown and resumed. */
    static <T extends PreferenceFragment> T open(Class<T> type) {
        SettingsActivity settings = tapHeader(0, type.getName());
        // When Robo.next gives null, the fragment is looked for in the activity that was tapped.
        SettingsActivity shown = Robo.next(SettingsActivity.class);
        for (Fragment f : (shown == null ? settings : shown).getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("not shown: " + type);
    }

    /** Taps the preference with that key. */
    static void tap(PreferenceFragment fragment, int keyRes) {
        fragment.findPreference(fragment.getString(keyRes)).performClick(fragment.getPreferenceScreen());
        Robo.idle();
    }
}
