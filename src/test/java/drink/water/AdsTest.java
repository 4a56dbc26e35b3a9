/*
 * Robolectric tests of the main screen's ad area and the interstitial rule. The first test uses a
 * German SIM and no consent answer to find a promo row at child index 2 of the root view, then
 * checks that the neutral consent button yields an AdView and that turning ads off leaves two root
 * children. The second drives WaterUtils.shouldShowInterstitial through days used, forcing, the
 * time since the last show, and ads off.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import com500.app.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The banner or the promo row on the main screen; the interstitial schedule. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Builds a new MainActivity on each call, so the returned views reflect the preferences at
     * that moment.
     */
    private static ViewGroup root() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rootView);
    }

    @Test
    public void promoRowUntilConsentThenBannerAndNothingWithAdsOff() {
        Context c = Robo.app();
        Robo.onboarded(2000);
        ConsentTest.sim("de");
        ViewGroup root = root();
        assertNull(root.findViewById(R.id.adView));
        // The promo row is child 2 of the root; its second child holds one of two texts, either of
        // which passes.
        ViewGroup promo = (ViewGroup) root.getChildAt(2);
        String text = ((TextView) promo.getChildAt(1)).getText().toString();
        assertTrue(text, Arrays.asList(c.getString(R.string.settings_remove_ads), c.getString(R.string.share_with_friends)).contains(text));

        ConsentTest.consent(null).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // non-personalised ads
        Robo.idle();
        assertTrue(root().findViewById(R.id.adView) instanceof AdView);
        WaterUtils.setAdsEnabled(c, false);
        // With ads off, the root keeps only two children: neither banner nor promo row.
        assertEquals(2, root().getChildCount());
    }

    @Test
    public void interstitialSchedule() {
        Context c = Robo.app();
        // The arguments are a minimum of 4 days used and 16 hours between shows; a fresh app has 0
        // days.
        assertFalse(WaterUtils.shouldShowInterstitial(c, 4, 16, false)); // used on fewer than 4 days
        assertTrue(WaterUtils.shouldShowInterstitial(c, 4, 16, true)); // forced past the days rule
        for (int i = 0; i < 4; i++) {
            WaterUtils.incrementNumDaysUsed(c);
        }
        assertTrue(WaterUtils.shouldShowInterstitial(c, 4, 16, false));
        WaterUtils.markInterstitialShown(c);
        assertFalse(WaterUtils.shouldShowInterstitial(c, 4, 16, true)); // 16 h between shows
        WaterUtils.setInterstitialShownTime(c, System.currentTimeMillis() - 17 * 3600 * 1000L);
        // 17 hours ago is past the 16-hour gap, so it shows again without forcing.
        assertTrue(WaterUtils.shouldShowInterstitial(c, 4, 16, false));
        WaterUtils.setAdsEnabled(c, false);
        // Ads off wins even over forcing.
        assertFalse(WaterUtils.shouldShowInterstitial(c, 4, 16, true));
    }
}
