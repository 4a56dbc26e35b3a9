/*
 * Drives the main screen of a water-intake tracker: today's total against the goal is drawn as a
 * wave fill level with a floating percent label, goal and status texts, swimming fish and a hint
 * icon. A drink chosen in AddWaterActivity comes back through onActivityResult into onDrinkAdded,
 * which refreshes progress, plays confetti and the fish entrance, recomputes the hint and may load
 * a rewarded ad. updatePresentHint sets hintMode and pendingPresentKind, and onClick later reads
 * both to open a free present, a rating dialog or an ad-for-reward offer. A reward earned from a
 * video is stored through WaterUtils and becomes a sticky RewardPresentEvent on the next onResume.
 * Other screens post sticky EventBus events, delivered while the activity is registered between
 * onStart and onStop and removed once handled. The slot names fish2Name to fish4Name are shared by
 * refreshFishes, pickFishName and animateFish, and pickFishName skips any name held in them.
 */
package drink.water;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import com500.app.R;

import common.log.Logger;

import drink.water.config.RemoteConfig;
import drink.water.dialog.EarnDialog;
import drink.water.dialog.PresentDialog;
import drink.water.dialog.RateDialog;
import drink.water.dialog.SuccessDialog;
import drink.water.dialog.UpdateDialog;
import drink.water.notifications.NotificationService;
import drink.water.notifications.Ticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives its own clicks, the Mobile Ads rewarded video callbacks and the Unity Ads callbacks;
 * the two methods named a below implement com.b.a.a_2.b_2.
 */
public class MainActivity extends AppCompatActivity implements
    View.OnClickListener, com.b.a.a_2.b_2,
    RewardedVideoAdListener, IUnityAdsListener {
    private static final String TAG = "drink.water.MainActivity";

    private ViewGroup rootContent;
    private WaveLoadingView waveView;
    private Animation shakeAnim;
    private ImageButton statsButton;
    private ImageButton settingsButton;
    private ImageButton addWaterButton;
    private ImageView mainFish;
    private ImageView fish2View;
    private ImageView fish3View;
    private ImageView fish4View;
    private TextView goalText;
    private TextView doneText;
    private TextView percentText;
    private LinearLayout promoLayout;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private ImageView oceanView;

    /**
     * Built at the end of onCreate and handed back in both a(...) callbacks below.
     */
    private com.b.a.i gdprForm;

    /**
     * Cached goal and today's total, both in the unit the goal is shown in; refreshProgress and
     * updateProgressLabel reread them from WaterUtils and MainApplication before use.
     */
    private int goalQuantity = 0;
    private int drankQuantity = 0;
    private ImageView hintBox;

    private Animation fishAnim1;
    private Animation fishAnim2;
    private Animation fishAnim3;
    private Animation fishAnim4;
    private RewardedVideoAd rewardedAd;
    /**
     * Unity placement id for the rewarded video; onUnityAdsFinish grants a present only when the
     * finished placement equals this value.
     */
    private String rewardedVideoId = "rewardedVideo";
    private FirebaseAnalytics analytics;
    /**
     * Unity placement shown by showInterstitialIfNeeded; a finish on this placement matches no
     * branch in onUnityAdsFinish.
     */
    private String videoPlacementId = "video";

    /**
     * Swim animations for the side fish; animateFish picks one at random on every run.
     */
    private static int[] fishSwimAnims = {R.anim.move_fish_animation_left_to_right, R.anim.move_fish_animation_left_to_right2, R.anim.move_fish_animation_left_to_right3, R.anim.move_fish_animation_left_to_right4};
    /**
     * Idle animations used only for position 1, the main fish, also picked at random on every run.
     */
    private static int[] fishIdleAnims = {R.anim.move_fish_animation_idle1, R.anim.move_fish_animation_idle2, R.anim.move_fish_animation_idle3, R.anim.move_fish_animation_idle4, R.anim.move_fish_animation_idle5, R.anim.move_fish_animation_idle6, R.anim.move_fish_animation_idle7};
    /**
     * Created by startHintShake and cancelled by cancelHintAnimations, which runs before each new
     * timer so only one timer shakes the hint.
     */
    private CountDownTimer hintTimer;

    /**
     * Drawable names currently shown in slots 2 to 4; animateFish sets a slot's name to null
     * whenever it starts that slot's animation, and pickFishName skips the non-null names here.
     */
    String fish2Name = null;
    String fish3Name = null;
    String fish4Name = null;
    private SoundEffectPlayer oceanSound;
    /**
     * Set by the delayed runnable in onCreate so that resetting positions and refreshing the fish
     * images runs once per activity instance.
     */
    boolean fishIntroDone = false;
    /**
     * Kind chosen by updatePresentHint or passed to showRewardOrFallback; onClick and
     * grantRewardPresent read it later, so it must be set before either runs.
     */
    int pendingPresentKind = 0;
    /**
     * 0 means no hint, 1 a free present, 2 a rating request and 3 a present for watching an ad;
     * set by updatePresentHint and dispatched in onClick for hintBox.
     */
    private int hintMode;
    /**
     * Values stored in pendingPresentKind and passed to PresentDialog and EarnDialog; onResume
     * treats -1 from WaterUtils.getRewardPresentEarned as no reward pending.
     */
    public static int PRESENT_KIND_FISH = 1;
    public static int PRESENT_KIND_BACKGROUND = 2;

    // Events

    public static class RewardPresentEvent {
        /**
         * Carries the present kind that onResume read back from WaterUtils;
         * onMessageEvent(RewardPresentEvent) opens PresentDialog with it.
         */
        public RewardPresentEvent(int presentKind) {
            this.presentKind = presentKind;
        }

        public int presentKind;
    }

    /**
     * Marker events with no data; each has a sticky subscriber near the end of the class, and the
     * event type alone selects the refresh that runs.
     */
    public static class FishUpdateEvent {}

    public static class FishResetEvent {}

    public static class LayoutEvent {}

    public static class AdLayoutEvent {}

    public static class HintEvent {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // This single instance is passed to every MainApplication log call in the class.
        analytics = FirebaseAnalytics.getInstance(this);


        // isUnityAdsEnabled returns false, so Unity Ads is never initialised here and every later
        // UnityAds.isReady check is skipped before it runs.
        if (isUnityAdsEnabled()) {
            UnityAds.initialize(this, "UNITY_GAME_ID", this, false);
        }

        goalQuantity = WaterUtils.getGoal(this);

        getSupportActionBar().hide();
        // Read before the views are looked up; refreshProgress reads it again from the same
        // source.
        drankQuantity = ((MainApplication) this.getApplication()).getDrankQuantity(this);

        // The activity's content root; its width sizes the confetti area and the fish entrance,
        // and it hosts the confetti.
        rootContent = (ViewGroup) findViewById(android.R.id.content);

        percentText = (TextView) findViewById(R.id.percTV);

        findViewById(R.id.doneTV).setOnClickListener(this);


        // The wave's progress value is the percent drunk, and getWaveTopOffset turns it into the
        // pixel height of the water surface.
        waveView = (WaveLoadingView) findViewById(R.id.waveLoadingView);

        waveView.setAnimDuration(2000);

        mainFish = (ImageView) findViewById(R.id.fish);

        mainFish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFishTap();
                SoundManager.playDrinkSound(MainActivity.this);
            }
        });

        fish2View = (ImageView) findViewById(R.id.fish2);
        fish3View = (ImageView) findViewById(R.id.fish3);
        fish4View = (ImageView) findViewById(R.id.fish4);

        oceanView = (ImageView) findViewById(R.id.oceanIV);

        // getWaveTopOffset and the label position use view heights, which are 0 until layout has
        // run; the 100 ms delay lets layout run before the label and the fish are placed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                updateProgressLabel();

                if (!fishIntroDone) {
                    resetFishPositions();
                    refreshFishes();
                    fishIntroDone = true;
                }
            }
        }, 100);


        goalText = (TextView) findViewById(R.id.goalTV);
        goalText.setOnClickListener(this);

        doneText = (TextView) findViewById(R.id.doneTV);

        hintBox = (ImageView) findViewById(R.id.hintBox);

        statsButton = (ImageButton) findViewById(R.id.stats);
        statsButton.setOnClickListener(this);

        addWaterButton = (ImageButton) findViewById(R.id.addWater);
        addWaterButton.setOnClickListener(this);

        settingsButton = (ImageButton) findViewById(R.id.settings);
        settingsButton.setOnClickListener(this);

        // init ads SDK
        if (WaterUtils.areAdsEnabled(this) && !WaterUtils.isPersonalizedAdsAllowed(this)) {
            // The Mobile Ads SDK is initialised only when ads are on and
            // WaterUtils.isPersonalizedAdsAllowed returns false, the same case in which
            // setupPromoBanner adds a banner rather than the promo row.
            MobileAds.initialize(this, getString(R.string.admobAppId));
        }

        // Sends the launch intent through the same path as later intents, so onboarding, banner,
        // hint, progress and Ticker setup all live in onNewIntent.
        onNewIntent(getIntent());

        // Runs at most once after onboarding: the howtodrink flag is set right after the call
        // chain, so later launches skip this block.
        if (WaterUtils.getFlag(this, WaterUtils.onboardedKey)) {
            if (!WaterUtils.getFlag(this, "howtodrink")) {
                new b.b.a.a.d.a_2(this)
                    .a(addWaterButton)
                    .a(R.string.onboarding_choose_drink_here)
                    .c(Color.WHITE)
                    .d(android.support.v4.content.ContextCompat.getColor(this, R.color.colorOcean))
                    .b(Gravity.TOP)
                    .b(true)
                    .a(false)
                    .a()
                    .a();
                WaterUtils.setFlag(this, "howtodrink", true);
            }
        }

        // Example: 750 drunk of a 2000 goal gives 750 / 2000 = 0.375, times 100 is 37.5, cast down
        // to 37, which is above the 30 threshold below.
        int perc = 0;
        try {
            perc = (int) (drankQuantity * 1.0f / goalQuantity * 100.0f);
        } catch (Exception e) {
            // ignore
        }

        // An interstitial is created early only past 30 percent, when
        // WaterUtils.shouldShowInterstitial allows it and no reward cooldown is running; showing
        // it is left to showInterstitialIfNeeded.
        if (WaterUtils.areAdsEnabled(this)) {
            if (perc > 30) {
                if (WaterUtils.shouldShowInterstitial(this,
                    RemoteConfig.getLongValue(this, "min_days_before_interstitial"),
                    RemoteConfig.getLongValue(this, "max_every_x_hours_interstitial"),
                    WaterUtils.getFlag(this, WaterUtils.rateKey))
                    && !isRewardCooldownActive()
                    ) {
                    createInterstitial();
                }
            }

            tryLoadRewardAd();
        }

        // One-time step for installs whose recorded install version is below 50: the received fish
        // count is set to the unlocked fish count, and the FixNumFish2 flag stops it from running
        // again.
        if (WaterUtils.getInstallVersion(this) < 50) {
            if (!WaterUtils.getFlag(this, "FixNumFish2")) {
                Log.d("RRR", ""+WaterUtils.getAppVersionCode(this));
                WaterUtils.setReceivedFishCount(this, WaterUtils.getUnlockedFishCount(this));

                WaterUtils.setFlag(this, "FixNumFish2", true);
            }
        }

        // The minimum version comes from remote config; when the installed version code is lower,
        // UpdateDialog opens on every launch until the app is updated.
        int minAppVersion = (int) RemoteConfig.getLongValue(this, "pref_min_app_version_on_market");
        if (WaterUtils.getAppVersionCode(this) < minAppVersion) {
            UpdateDialog.open(this);
        }

        com.b.a.h facebookAds = new com.b.a.h(getApplicationContext(), "Facebook Audience Network", "https://www.facebook.com/privacy/explanation", R.string.gdpr_type_ads, true);
        com.b.a.h facebookAnalytics = new com.b.a.h(getApplicationContext(), "Facebook SDK", "https://www.facebook.com/privacy/explanation", R.string.gdpr_type_analytics, false);
        com.b.a.h crashlytics = new com.b.a.h(getApplicationContext(), "Crashlytics", "https://fabric.io/terms", R.string.gdpr_type_crash, false);

        gdprForm = new com.b.a.i(com.b.a.d.a,
            facebookAnalytics,
            facebookAds,
            com.b.a.d.g,
            crashlytics,
            com.b.a.d.w)
            .a(getString(R.string.dataprivacy_url_en))
            .b(true)
            .c(false)
            .d(true)
            .e(true)
            .a(new String[]{getString(R.string.admobPubId)})
            .a(true)
            .f(false)
            .g(false);

        // The extra lets another screen ask for the form regardless of region or ad settings.
        boolean forceShowGdpr = getIntent() != null
            && getIntent().getBooleanExtra("water.activities.EXTRA_FORCE_SHOW_GDPR_DIALOG", false);

        // The form is passed on when ads are on and the device is in the European economic area,
        // or when the intent forces it.
        if (
            (WaterUtils.areAdsEnabled(this)
                && WaterUtils.isInEuropeanEea(this))
                || forceShowGdpr
        ) {
            com.b.a.a_2.a().a(this, gdprForm);
        }
    }

    @Override
    public void a(final com.b.a.a.a_2 data) {
        // Passes gdprForm and the value from data.a() to the object returned by com.b.a.a_2.a(),
        // the same object onCreate uses.
        com.b.a.a_2.a().a(this, gdprForm, data.a());
    }

    @Override
    public void a(final com.b.a.c_2 state, final boolean justChosen) {
        com.b.a.b_2 consentStatus = state.a();
        // When the status equals NO_CONSENT, d() is called on that object and the settings screen
        // opens at its remove-ads section.
        if (consentStatus == com.b.a.b_2.NO_CONSENT) {
            com.b.a.a_2.a().d();

            // Open settings
            openRemoveAdsSettings();
        }

        // One boolean from consentStatus.a() feeds all three MainApplication setters, so
        // analytics, ads and crash reporting consent always change together.
        boolean isRequestNonPersonalizedAds = consentStatus.a();

        MainApplication.getInstance().setAnalyticsConsent(isRequestNonPersonalizedAds);
        MainApplication.getInstance().setAdsConsent(isRequestNonPersonalizedAds);
        MainApplication.getInstance().setCrashReportingConsent(isRequestNonPersonalizedAds);
    }

    /**
     * Loads a rewarded video only when ads are on, WaterUtils.isPersonalizedAdsAllowed is false,
     * the free-present quota is used up and no reward cooldown is running; in any other case it
     * returns without loading.
     */
    private void tryLoadRewardAd() {
        if (!WaterUtils.areAdsEnabled(this)) {
            return;
        }
        if (WaterUtils.isPersonalizedAdsAllowed(this)) {
            return;
        }

        if (hasEnoughPresents(WaterUtils.getReceivedPresentsCount(this))) {
            if (!isRewardCooldownActive()) {
                loadRewardedAd();
            }
        }

    }

    /**
     * getIdentifier returns 0 for an unknown name and resId stays 0 for a null name; either way
     * the view keeps its previous image but is still made visible.
     */
    private void loadFishImage(String name, ImageView fishView) {
        int resId = 0;
        if (name != null) {
            resId = getResources().getIdentifier(name, "drawable", WaterUtils.getAppPackageName(this));
        }

        if (resId != 0) {
            fishView.setImageResource(resId);
        }
        fishView.setVisibility(View.VISIBLE);
    }

    /**
     * Shuffles the unlocked fish and returns the first name that is not the selected main fish and
     * not held by any side slot; returns null when no unlocked fish is left over.
     */
    private String pickFishName() {
        String selectedFish = WaterUtils.getSelectedCharacter(MainActivity.this);
        List<String> fish = getFishNames();
        Collections.shuffle(fish);
        for (String f : fish) {
            if (selectedFish != null && selectedFish.equals(f)) continue;
            if (f.equals(fish2Name)) continue;
            if (f.equals(fish3Name)) continue;
            if (f.equals(fish4Name)) continue;
            return f;

        }
        return null;
    }

    private List<String> getFishNames() {
        return WaterUtils.getUnlockedFish(this);
    }

    /**
     * Shows the selected character as the main fish and fills up to three side slots from a
     * shuffled list of the other unlocked fish.
     */
    public void refreshFishes() {
        String selectedFish = WaterUtils.getSelectedCharacter(MainActivity.this);

        int resId = 0;
        if (selectedFish != null) {
            resId = getResources().getIdentifier(selectedFish, "drawable", WaterUtils.getAppPackageName(this));
        }

        if (resId != 0) {
            mainFish.setImageResource(resId);
        } else {
            // In case there is some issue with the resources or the ids
            mainFish.setImageResource(R.drawable.fish1);
            // Unlocking fish1 puts the fallback image into the unlocked list, so later calls find
            // it.
            WaterUtils.unlockFish(this, "fish1");
        }

        // Example: unlocked fish1, fish3 and fish5 with fish3 selected; after the shuffle fish1
        // and fish5 take slots 2 and 3, and slot 4 keeps whatever image and name it had before.
        List<String> fish = getFishNames();

        Collections.shuffle(fish);
        int slot = 1;
        for (String f : fish) {
            // The selected fish is already shown as the main fish
            if (selectedFish != null && selectedFish.equals(f)) {
                continue;
            }

            // slot counts only the fish that are shown, so the selected fish never uses up a side
            // slot.
            slot++;

            switch (slot) {

                case 2:
                    fish2Name = f;
                    loadFishImage(f, fish2View);

                    break;
                case 3:

                    fish3Name = f;
                    loadFishImage(f, fish3View);
                    break;
                case 4:
                    fish4Name = f;
                    loadFishImage(f, fish4View);
                    break;
            }
            // Stops after slot 4; further unlocked fish are not shown at this time.
            if (slot >= 4) {
                break;
            }
        }
        Log.d("FIS", "udpate");
    }

    private boolean canGiveFreePresent(
        boolean hasEnoughPresents,
        boolean receivedPresentRecently,
        int waterAddedCount,
        long waterAddedBeforePresent
    ) {
        // Read here again; the caller passes the same counter as waterAddedCount.
        int waterAdded = WaterUtils.getNumWaterAdded(this);
        int receivedPresents = WaterUtils.getReceivedPresentsCount(this);
        int receivedBg = WaterUtils.getReceivedBgCount(this);

        // The hard-coded counts, first drink with two presents received and second drink with
        // three presents and one background, return true before any remote config limit is
        // checked.
        if (waterAddedCount == 1 && receivedPresents == 2) {
            // Get first present for free without ad
            return true;
        }

        if (waterAdded == 2
            && receivedPresents == 3
            && receivedBg == 1) {

            // Get second present for free without ad
            return true;
        }

        // Once the free quota is reached while reward ads and ads are both on, further presents
        // come through the reward path in isRewardOfferReady rather than free.
        if (
            (hasEnoughPresents
                && isRewardAdsEnabled()
                && WaterUtils.areAdsEnabled(this))
        ) {
            return false;
        }

        // Example: with min_water_before_present_v2 at 3, a fourth drink, no present inside the
        // cooldown and at least one locked item gives a free present.
        if (!receivedPresentRecently) {
            if (WaterUtils.hasLockedItems(this)
                && waterAddedCount >= waterAddedBeforePresent) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false when ads are off. Example: with min_presents_before_rate_v2 at 4, five
     * presents received, the free quota not reached, no rating given and none asked inside the
     * cooldown, it returns true.
     */
    private boolean shouldAskForRating(
        int numReceivedPresentsCount,
        long numReceivablePresentsBeforeRate,
        boolean rateRequested,
        boolean askedForRatingRecently,
        boolean hasEnoughPresents
    ) {
        if (!WaterUtils.areAdsEnabled(this)) {
            return false;
        }

        if ( numReceivedPresentsCount >= numReceivablePresentsBeforeRate
            && !hasEnoughPresents
            && !rateRequested
            && !askedForRatingRecently)
        {
            return true;
        }

        return false;
    }

    /**
     * An offer is ready only when ads and reward ads are on, the free quota is used up, something
     * is still locked and neither the free-present nor the reward cooldown is running; the caller
     * also requires a loaded video.
     */
    private boolean isRewardOfferReady(
        boolean hasEnoughPresents,
        boolean receivedPresentRecently,
        boolean cooldownActive
    ) {
        if (!WaterUtils.areAdsEnabled(this)) {
            return false;
        }

        if (!isRewardAdsEnabled()) {
            return false;
        }

        if (hasEnoughPresents
            && WaterUtils.hasLockedItems(this)
            && !receivedPresentRecently
            && !cooldownActive) {
            return true;
        }

        return false;
    }

    private boolean isRewardAdsEnabled() {
        return RemoteConfig.isRewardAdsEnabled(this, "reward_ads_enabled");
    }

    public void trackDrinkStart() {
        MainApplication.logDrinkStart(analytics);
    }

    public void trackDrinkEnd() {
        MainApplication.logDrinkEnd(analytics);
    }

    public void trackDrinkCancel() {
        MainApplication.logDrinkCancel(analytics);
    }


    /**
     * Compares the time since the last reward video with min_hours_between_rewards; example: at 4
     * hours the limit is 4 * 60 * 60 * 1000 = 14,400,000 ms, so a video shown 3 hours ago
     * (10,800,000 ms) keeps the cooldown active.
     */
    private boolean isRewardCooldownActive() {
        long showedRewardTime = WaterUtils.getRewardVideoShownTime(MainActivity.this);
        long diff = System.currentTimeMillis() - showedRewardTime;

        return diff < RemoteConfig.getLongValue(this, "min_hours_between_rewards") * 60 * 60 * 1000;
    }

    /**
     * Chooses what hintBox shows, in priority order: a free present, then a rating request, then a
     * present for watching a loaded rewarded video; when none apply the hint is hidden and its
     * shaking stops.
     */
    public void updatePresentHint() {
        int waterAddedCount = WaterUtils.getNumWaterAdded(this);
        boolean rateRequested = WaterUtils.getFlag(this, WaterUtils.rateKey);

        // Reset first so that a hidden hint leaves mode 0 and a click on hintBox does nothing.
        hintMode = 0;

        boolean rewardAdLoaded = false;
        if (rewardedAd != null) {
            rewardAdLoaded = rewardedAd.isLoaded();
        }

        // Because isUnityAdsEnabled returns false, only the Mobile Ads rewarded video can mark a
        // reward ad as loaded.
        if (isUnityAdsEnabled() && UnityAds.isReady(rewardedVideoId)) {
            rewardAdLoaded = true;
        }
        boolean hideHintIcon = false;

        long waterAddedBeforePresent = RemoteConfig.getLongValue(this, "min_water_before_present_v2");

        int numReceivedPresentsCount = WaterUtils.getReceivedPresentsCount(this);

        long numReceivablePresentsBeforeRate = RemoteConfig.getLongValue(this, "min_presents_before_rate_v2");

        boolean cooldownActive = isRewardCooldownActive();

        boolean receivedPresentRecently = wasPresentRecentlyGiven();
        boolean hasEnoughPresents = hasEnoughPresents(numReceivedPresentsCount);

        boolean askedForRatingRecently = wasRatingAskedRecently();

        // The branch order sets the priority: a free present wins even when a rating or reward
        // offer would also apply.
        if (canGiveFreePresent(hasEnoughPresents, receivedPresentRecently, waterAddedCount, waterAddedBeforePresent)) {
            // Show gift

            pendingPresentKind = computePresentKind();

            showHintIcon(pendingPresentKind, false);
            hintMode = 1;

        } else if (shouldAskForRating(
            numReceivedPresentsCount,
            numReceivablePresentsBeforeRate,
            rateRequested,
            askedForRatingRecently,
            hasEnoughPresents
        )) {
            // Show rating dialog

            hintBox.setImageResource(R.drawable.rateme);
            hintBox.setVisibility(View.VISIBLE);
            hintMode = 2;

        } else if (isRewardOfferReady(
            hasEnoughPresents,
            receivedPresentRecently,
            cooldownActive)
            && rewardAdLoaded) {
            // Show gift dialog for reward (watch ad)

            pendingPresentKind = computePresentKind();

            showHintIcon(pendingPresentKind, true);
            hintMode = 3;

        } else {

            // Hide hint completely and exit
            hintBox.setVisibility(View.GONE);

            cancelHintAnimations();
            hideHintIcon = true;
        }

        // Set on every call, including when the hint is hidden; onClick does nothing when hintMode
        // is 0.
        hintBox.setOnClickListener(this);

        if (!hideHintIcon) {
            // Any running timer is cancelled before a new one starts, so repeated calls leave
            // exactly one shaking timer.
            cancelHintAnimations();
            startHintShake(hintBox);

        }
    }

    /**
     * Example: with num_receivable_free_presents at 3, two presents received gives false and three
     * gives true.
     */
    private boolean hasEnoughPresents(int numReceivedPresentsCount) {
        return numReceivedPresentsCount >= RemoteConfig.getLongValue(this, "num_receivable_free_presents");
    }

    /**
     * Works like isRewardCooldownActive, using the last rate action time and
     * min_hour_between_ask_for_rating.
     */
    private boolean wasRatingAskedRecently() {
        long lastRateAction = WaterUtils.getRateActionTime(MainActivity.this);
        long diff = System.currentTimeMillis() - lastRateAction;

        return diff < RemoteConfig.getLongValue(MainActivity.this, "min_hour_between_ask_for_rating") * 60 * 60 * 1000;
    }

    /**
     * Works like isRewardCooldownActive, using the time the last present was shown and
     * min_hours_between_free_presents.
     */
    private boolean wasPresentRecentlyGiven() {
        long presentShownTime = WaterUtils.getPresentShownTime(MainActivity.this);
        long diff = System.currentTimeMillis() - presentShownTime;

        return diff < RemoteConfig.getLongValue(MainActivity.this, "min_hours_between_free_presents") * 60 * 60 * 1000;
    }

    /**
     * Any kind other than PRESENT_KIND_FISH gets the background icons; reward selects the ad
     * variant of each icon.
     */
    private void showHintIcon(int presentKind, boolean reward) {
        if (presentKind == PRESENT_KIND_FISH) {

            if (reward) {
                hintBox.setImageResource(R.drawable.reward);
            } else {
                hintBox.setImageResource(R.drawable.present);
            }

        } else {

            if (reward) {
                hintBox.setImageResource(R.drawable.reward_bg);
            } else {
                hintBox.setImageResource(R.drawable.present_bg);
            }

        }
        hintBox.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Logged on every intent, including the launch intent that onCreate passes in.
        WaterUtils.trackAppOpen(this, analytics);

        // Onboarding not done yet
        if (!WaterUtils.getFlag(this, WaterUtils.onboardedKey)) {
            // The install version is saved before onboarding launches, which is the value the
            // FixNumFish2 step in onCreate later compares with 50.
            WaterUtils.saveInstallVersion(this);

            OnboardingActivity.launch(this);
        }

        // setupPromoBanner removes the previous banner or promo row first, so calling it on every
        // intent does not stack them.
        setupPromoBanner();
        updatePresentHint();

        // -1 means no previous total, so no 50 or 100 percent dialog opens from this call.
        refreshProgress(-1);

        Ticker.start(this);

        if (intent == null) {
            return;
        }

        // Extras are checked only after the null check above; the notification flag wins when both
        // flags are set.
        try {
            if (intent.getBooleanExtra("water.activities.EXTRA_OPEN_NOTIFICATION", false)) {
                Log.d("EEE", "From notifications");
                MainApplication.logOpenFromNotification(analytics);
            } else if (intent.getBooleanExtra("water.activities.EXTRA_OPEN_FROM_WIDGET", false)) {
                Log.d("EEE", "From widget");
                MainApplication.logOpenFromWidget(analytics);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns the distance in pixels from the top of the wave view to the water surface; example:
     * height 1200 at progress 25 gives 1200 * 0.25 = 300 of water and an offset of 900.
     */
    private int getWaveTopOffset() {
        float waterLevel = (waveView.getProgressValue() / 100.0f);
        int waterHeight = (int) (waveView.getHeight() * waterLevel);

        return waveView.getHeight() - waterHeight;
    }


    private void updateOceanBackground() {
        oceanView.setImageResource(WaterUtils.getSelectedBackgroundResId(MainActivity.this));
    }

    /**
     * Rereads goal, background and total, sets the wave level, updates the texts and, when
     * previousQuantity is given, reacts to crossing the 50 or 100 percent mark; it returns at once
     * before onboarding is done.
     */
    private void refreshProgress(int previousQuantity) {
        if (!WaterUtils.getFlag(this, WaterUtils.onboardedKey)) {
            return;
        }

        goalQuantity = WaterUtils.getGoal(this);

        oceanView.setImageResource(WaterUtils.getSelectedBackgroundResId(this));

        drankQuantity = ((MainApplication) this.getApplication()).getDrankQuantity(MainActivity.this);

        int perc = (int) (drankQuantity * 1.0f / goalQuantity * 100);

        int oldPerc = perc;

        // -1 is the marker for no previous total; oldPerc then equals perc and neither threshold
        // below can be crossed.
        if (previousQuantity != -1) {
            oldPerc = (int) (previousQuantity * 1.0f / goalQuantity * 100);
        }


        waveView.setProgressValue(perc);


        // Same interstitial rule as in onCreate, so a fresh interstitial can be created on every
        // refresh past 30 percent.
        if (perc > 30) {
            if (WaterUtils.shouldShowInterstitial(this,
                RemoteConfig.getLongValue(this, "min_days_before_interstitial"),
                RemoteConfig.getLongValue(this, "max_every_x_hours_interstitial"),
                WaterUtils.getFlag(this, WaterUtils.rateKey))
                && !isRewardCooldownActive()) {

                createInterstitial();
            }
        }


        // Anything above zero still to drink shows the goal; zero or a negative remainder counts
        // as reached.
        if (goalQuantity - drankQuantity > 0) {
            goalText.setText(getString(R.string.goal_quantityx_inunity, goalQuantity, WaterUtils.getVolumeUnitLabel(this)));

            if (drankQuantity > 0) {
                doneText.setText(getString(R.string.goal_already_drunken_x_inunity, drankQuantity, WaterUtils.getVolumeUnitLabel(this)));
            } else {
                doneText.setText(R.string.goal_nothing_drunken_yet);
            }
        } else {
            // Goal reached

            goalText.setText(R.string.goal_reached);

            doneText.setText(getString(R.string.goal_status_drankx_of_goaly_inunitz, drankQuantity, goalQuantity, WaterUtils.getVolumeUnitLabel(this)));
        }


        // The else-if means a single jump past both marks, for example 40 to 110 percent, shows
        // only the 100 percent dialog; example for the second branch: goal 2000, previous 900 (45)
        // and now 1100 (55) crosses 50.
        if (oldPerc < 100 && perc >= 100) {
            MainApplication.logGoalReached(analytics);

            WaterUtils.saveLastSuccessDate(MainActivity.this);

            WaterUtils.incrementGoalReached(this);

            // Show achievement dialog when 100% is reached
            SuccessDialog.open(this, perc);

        } else if (oldPerc < 50 && perc >= 50) {
            MainApplication.logHalfGoalReached(analytics);

            WaterUtils.incrementHalfGoalReached(this);

            // Show achievement dialog when 50% is reached
            SuccessDialog.open(this, perc);

        }

        // Widgets are updated on every refresh that gets past the onboarding check.
        WaterUtils.updateWidgets(MainActivity.this);
    }


    /**
     * Places the percent label so its bottom edge sits at the water surface; example: offset 900
     * and label height 60 put it at y 840.
     */
    private void updateProgressLabel() {
        drankQuantity = ((MainApplication) this.getApplication()).getDrankQuantity(MainActivity.this);
        int perc = (int) (drankQuantity * 1.0f / goalQuantity * 100);

        percentText.setY(getWaveTopOffset() - percentText.getHeight());
        percentText.setText(perc + " %");
        percentText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view that registered this activity as its click listener in onCreate
        // or updatePresentHint.
        switch (v.getId()) {

            case R.id.addWater:
                AddWaterActivity.start(this, 1, null);
                break;
            case R.id.settings:
                WaterUtils.openSettings(MainActivity.this);
                MainApplication.logSettingsClick(analytics);
                break;

            case R.id.stats:
                startActivity(new Intent(this, HistoryActivity.class));
                MainApplication.logStatsClick(analytics);
                break;

            case R.id.doneTV:
                openDailyHistory();
                break;
            case R.id.goalTV:
                OnboardingActivity.launchWithOptions(MainActivity.this, true, null, null, true, true);
                break;
            // Each branch reads the mode and kind that the last updatePresentHint call stored; for
            // mode 3 the present is granted later by onRewarded or onUnityAdsFinish.
            case R.id.hintBox:
                if (hintMode == 1) {
                    PresentDialog.open(this, pendingPresentKind);
                } else if (hintMode == 2) {
                    WaterUtils.showDialogFragment(MainActivity.this, new RateDialog());
                    MainApplication.logRateHintClick(analytics);
                } else if (hintMode == 3) {
                    EarnDialog.open(MainActivity.this, pendingPresentKind);
                    MainApplication.logRewardHintClick(analytics);

                    // Wait for api to call onRewarded()
                }
                break;
        }
    }

    private void openDailyHistory() {
        MainApplication.logDailyHistoryClick(analytics);


        // Opens the daily history for the current time.
        DailyHistoryActivity.start(this, new Date().getTime());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one onClick passes to AddWaterActivity.start.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            // The extras are read only when AddWaterActivity returned RESULT_OK; missing float
            // extras fall back to 0, and perc_water falls back to 1.
            float alreadyDrankInGoalUnit = data.getFloatExtra("drank_already_in_goal_unit", 0);
            float justAddedQuantity = data.getFloatExtra("quantity_ml", 0);

            float percWater = data.getFloatExtra("perc_water", 1);

            // quantity_ml is converted into the display unit so that it matches the goal;
            // Math.round then turns a value such as 236.6 into 237.
            justAddedQuantity = WaterUtils.convertVolumeForDisplay(this, justAddedQuantity);

            String drinkImagePath = data.getStringExtra("image");
            onDrinkAdded(Math.round(alreadyDrankInGoalUnit), Math.round(justAddedQuantity), drinkImagePath, percWater);
        }
    }

    /**
     * Handles one confirmed drink: counts it, refreshes progress against the total from before the
     * drink, plays the effects and refreshes the hint, label, analytics and reward ad.
     */
    private void onDrinkAdded(int alreadyDrankInGoalUnit, int justAddedQuantity, String drinkImagePath, float percWater) {
        WaterUtils.incrementNumWaterAdded(MainActivity.this);

        drankQuantity += justAddedQuantity;

        // Passing the earlier total lets refreshProgress see a 50 or 100 percent mark being
        // crossed by this drink.
        refreshProgress(alreadyDrankInGoalUnit);

        // Read after refreshProgress has set the new progress value, so the confetti stops near
        // the new water surface.
        int offset = getWaveTopOffset();

        Resources res = rootContent.getResources();

        final List<Bitmap> bitmapList = new ArrayList<Bitmap>();

        Bitmap rainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.rain);

        bitmapList.add(rainBitmap);

        // The list holds only the rain bitmap, so count is 1 and the generator always returns it.
        final int count = bitmapList.size();
        com.github.jinatonic.confetti.ConfettoGenerator confettoGenerator = new com.github.jinatonic.confetti.ConfettoGenerator() {
            @Override
            public com.github.jinatonic.confetti.confetto.Confetto generateConfetto(Random random) {
                Bitmap bitmap = bitmapList.get(random.nextInt(count));
                return new com.github.jinatonic.confetti.confetto.BitmapConfetto(bitmap);
            }
        };

        com.github.jinatonic.confetti.ConfettiSource confettiSource = new com.github.jinatonic.confetti.ConfettiSource(0, 0, rootContent.getWidth(), -106);

        // Confetti is bounded from the top of the root down to the water surface plus the heights
        // of the goal and status texts.
        Rect container = new Rect(0, 0, rootContent.getWidth(), offset + goalText.getHeight() + doneText.getHeight());

        com.github.jinatonic.confetti.ConfettiManager confettiManager = new com.github.jinatonic.confetti.ConfettiManager(this, confettoGenerator, confettiSource, rootContent);
        // About 200 pieces are emitted over 1000 ms at 200 per second, each living up to 4500 ms.
        confettiManager.setVelocityX(0f, res.getDimensionPixelOffset(R.dimen.default_velocity_slow)).setVelocityY(res.getDimensionPixelOffset(R.dimen.default_velocity_fast), res.getDimensionPixelOffset(R.dimen.default_velocity_slow))
            .setEmissionDuration(1000L)
            .setTTL(4500L)
            .setEmissionRate(200.0f)
            .setBound(container)
            .animate();

        // The entrance animation ends by starting the idle and swim animations again through
        // startFishIdle.
        playFishEntrance();

        updatePresentHint();

        updateProgressLabel();

        MainApplication.logDrinkAdded(analytics, justAddedQuantity, drinkImagePath, WaterUtils.getVolumeUnitLabel(this), percWater);

        // A drink can raise the received-presents count past the quota, so the reward ad is
        // reconsidered here.
        tryLoadRewardAd();

        if (SoundManager.isDrinkSoundEnabled(this)) {
            // Play drinking sound, if such option is enabled in settings
            SoundManager.playDrinkSound(this);
        }
    }

    /**
     * Cancels the previous shake before starting another, so at most one shake animation is
     * tracked in shakeAnim.
     */
    public void shakeView(View v, Context c) {
        if (shakeAnim != null) {
            shakeAnim.cancel();
        }

        shakeAnim = AnimationUtils.loadAnimation(c, R.anim.shake_animation);
        v.startAnimation(shakeAnim);
    }

    /**
     * Stops both the repeating timer and the current shake; used before a new timer starts, when
     * the hint hides and in onPause.
     */
    private void cancelHintAnimations() {
        if (hintTimer != null) {
            hintTimer.cancel();
        }

        if (shakeAnim != null) {
            shakeAnim.cancel();
        }
    }

    private void startHintShake(final View v) {
        // A duration of Long.MAX_VALUE with a 1000 ms interval keeps the timer ticking once a
        // second until cancelHintAnimations cancels it; a tick shakes the view only when its
        // computed second count is a positive multiple of 10.
        hintTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            public void onTick(long millisUntilFinished) {
                int elapsedSeconds = -(int) millisUntilFinished / 1000;

                if (elapsedSeconds > 0 && elapsedSeconds % 10 == 0) {
                    shakeView(v, MainActivity.this);
                }
            }

            public void onFinish() {

            }
        }.start();

    }

    /**
     * The listener is removed first so cancelling cannot reach the listener in animateFish that
     * starts the next run; the method always returns null, which callers store back into the
     * field.
     */
    private Animation cancelAnimation(Animation anim) {
        if (anim != null) {
            anim.setAnimationListener(null);
            anim.cancel();
            anim = null;
        }

        return anim;
    }

    /**
     * Starts one animation for a fish position and chains the next run from its end listener, so
     * each position keeps animating until cancelAnimation clears its listener.
     */
    public void animateFish(final Context c, final boolean repeat, final int fishPosition) {
        // Fish 1 plays an idle animation, the other fish swim across

        int swimIndex = new Random().nextInt(fishSwimAnims.length);
        int animId = fishSwimAnims[swimIndex];

        // Position 1 replaces the swim choice with an idle animation.
        if (fishPosition == 1) {
            animId = fishIdleAnims[new Random().nextInt(fishIdleAnims.length)];
        }

        final Animation anim = AnimationUtils.loadAnimation(c, animId);
        ImageView targetView = mainFish;

        // The old animation of the same position is cancelled before the new one is stored, so
        // each position has one live animation; any position outside 1 to 4 animates mainFish
        // untracked.
        switch (fishPosition) {
            case 1:
                fishAnim1 = cancelAnimation(fishAnim1);
                fishAnim1 = anim;

                targetView = mainFish;

                break;
            case 2:
                fishAnim2 = cancelAnimation(fishAnim2);
                fish2Name = null;
                fishAnim2 = anim;

                targetView = fish2View;
                break;
            case 3:
                fishAnim3 = cancelAnimation(fishAnim3);
                fish3Name = null;
                fishAnim3 = anim;

                targetView = fish3View;
                break;
            case 4:
                fishAnim4 = cancelAnimation(fishAnim4);
                fish4Name = null;
                fishAnim4 = anim;

                targetView = fish4View;
                break;
            default:
                break;
        }

        final ImageView fishView = targetView;

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation unUsedAnimation) {
                // With repeat set, a new side fish image is chosen before the next swim; if none
                // is left, the chain for this position ends here.
                if (repeat) {
                    String fishName = pickFishName();
                    if (fishName == null) {
                        Log.d("GGG", "no fish available");
                        return;
                    }

                    switch (fishPosition) {

                        case 2:
                            fish2Name = fishName;
                            break;
                        case 3:
                            fish3Name = fishName;
                            break;
                        case 4:
                            fish4Name = fishName;
                            break;
                        default:
                            break;
                    }
                    loadFishImage(fishName, fishView);
                }

                // Runs after every end, with or without repeat, which is what keeps the main fish
                // idling.
                animateFish(MainActivity.this, repeat, fishPosition);
            }
        });
        fishView.clearAnimation();
        // The main fish waits a fixed 1000 ms; side fish wait a random 0 to 9999 ms so they do not
        // start together.
        if (fishPosition == 1) {
            anim.setStartOffset(1000);
        } else {
            anim.setStartOffset(new Random().nextInt(10000));
        }
        fishView.startAnimation(anim);
    }

    /**
     * Cancels all four positions and clears the side slot names, so pickFishName can use every
     * unlocked fish again.
     */
    private void cancelFishAnimations() {
        fishAnim1 = cancelAnimation(fishAnim1);

        fishAnim2 = cancelAnimation(fishAnim2);
        fish2Name = null;

        fishAnim3 = cancelAnimation(fishAnim3);
        fish3Name = null;

        fishAnim4 = cancelAnimation(fishAnim4);
        fish4Name = null;

    }

    private void resetFishAnimations() {
        cancelFishAnimations();

        scheduleFishAnimations();
    }

    /**
     * Runs when the rotation of the entrance or tap animation ends; resetFishAnimations then
     * cancels all positions, including the one just started, and schedules a fresh start after
     * 1000 ms.
     */
    private void startFishIdle() {
        fishAnim1 = cancelAnimation(fishAnim1);
        animateFish(this, false, 1);

        resetFishAnimations();
    }

    private void scheduleFishAnimations() {

        // After 1000 ms, the main fish always gets an idle animation, while each side fish swims
        // only if its view is visible at that moment.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animateFish(MainActivity.this, false, 1);
                if (fish2View.getVisibility() == View.VISIBLE) {
                    animateFish(MainActivity.this, true, 2);
                }

                if (fish3View.getVisibility() == View.VISIBLE) {
                    animateFish(MainActivity.this, true, 3);
                }

                if (fish4View.getVisibility() == View.VISIBLE) {
                    animateFish(MainActivity.this, true, 4);
                }
            }
        }, 1000);


    }

    /**
     * Side fish go back to x 0 and the main fish is made visible; called once from the delayed
     * runnable in onCreate.
     */
    private void resetFishPositions() {
        fish2View.setX(0);
        fish3View.setX(0);
        fish4View.setX(0);

        mainFish.setVisibility(View.VISIBLE);
    }

    /**
     * Swims the main fish in from the left edge to one third of the root width while it bounces,
     * spins and flips, then hands over to startFishIdle.
     */
    public void playFishEntrance() {
        fishAnim1 = cancelAnimation(fishAnim1);

        final int offset = getWaveTopOffset();

        WaterUtils.fixCameraDistance(this, mainFish);

        int entranceEndX = rootContent.getWidth() / 3;

        // x = -width puts the fish just outside the left edge and y = offset - height puts its
        // bottom on the water surface.
        mainFish.setX(-mainFish.getWidth());
        mainFish.setY(offset - mainFish.getHeight());
        mainFish.setVisibility(View.VISIBLE);

        final ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flipping);
        flipAnimator.setTarget(mainFish);
        flipAnimator.setDuration(4000);

        final ValueAnimator animatorX = ValueAnimator.ofFloat(-mainFish.getWidth(), entranceEndX);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                mainFish.setTranslationX(value);
            }
        });
        animatorX.setInterpolator(new LinearInterpolator());
        animatorX.setDuration(1400);


        // Example: an offset of 800 bounces between 200 and -800; REVERSE with repeatCount 3 gives
        // four passes.
        final ValueAnimator animatorY = ValueAnimator.ofFloat(offset / 4, -offset);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                mainFish.setTranslationY(value);
            }
        });
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.setRepeatMode(ValueAnimator.REVERSE);
        animatorY.setRepeatCount(3);
        animatorY.setDuration(400);


        // repeatCount 3 gives four full turns, and the end listener fires after the last one.
        ObjectAnimator rotater = ObjectAnimator.ofFloat(mainFish, "rotation", 0f, 360f);
        rotater.setRepeatCount(3);
        rotater.setDuration(1000);
        rotater.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startFishIdle();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY).with(rotater).with(flipAnimator);
        // setDuration on the set gives every child 1000 ms, replacing the durations set on each
        // animator above; the rotation therefore ends after about 4 s.
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    /**
     * Like playFishEntrance without the horizontal move, so the fish bounces, spins and flips
     * where it is and then returns to idle.
     */
    public void playFishTap() {
        fishAnim1 = cancelAnimation(fishAnim1);

        final int offset = getWaveTopOffset();

        WaterUtils.fixCameraDistance(this, mainFish);


        mainFish.setVisibility(View.VISIBLE);

        final ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flipping);
        flipAnimator.setTarget(mainFish);
        flipAnimator.setDuration(4000);

        final ValueAnimator animatorY = ValueAnimator.ofFloat(offset / 4, -offset);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                mainFish.setTranslationY(value);
            }
        });
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.setRepeatMode(ValueAnimator.REVERSE);
        animatorY.setRepeatCount(3);
        animatorY.setDuration(400);


        ObjectAnimator rotater = ObjectAnimator.ofFloat(mainFish, "rotation", 0f, 360f);
        rotater.setRepeatCount(3);
        rotater.setDuration(1000);
        rotater.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startFishIdle();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorY).with(rotater).with(flipAnimator);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    /**
     * Puts either a promo row or a Mobile Ads banner at the bottom of rootView; it returns at once
     * when ads are off.
     */
    void setupPromoBanner() {
        if (!WaterUtils.areAdsEnabled(this)) {
            return;
        }

        LinearLayout rootView = (LinearLayout) findViewById(R.id.rootView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Any banner or promo row from an earlier call is removed first, so promoLayout is null
        // below and the promo row is always rebuilt.
        removeBannerAndPromo();

        // When WaterUtils.isPersonalizedAdsAllowed is true the promo row is added and no banner or
        // rewarded video object is created.
        if (WaterUtils.isPersonalizedAdsAllowed(this)) {
            if (promoLayout == null) {

                // Create promo

                promoLayout = new LinearLayout(this);
                promoLayout.setOrientation(LinearLayout.HORIZONTAL);

                ImageView imageView = new ImageView(this);
                imageView.setPadding(20, 5, 5, 5);

                int pixelHeight = (int)
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        60,
                        getResources().getDisplayMetrics()
                    );

                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    pixelHeight
                );

                promoLayout.setLayoutParams(imgParams);
                promoLayout.setGravity(Gravity.CENTER_VERTICAL);
                promoLayout.setPadding(20, 0, 0, 0);
                promoLayout.setBackgroundColor(Color.WHITE);
                final TextView textView = new TextView(this);
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setSelected(true);
                textView.setSingleLine(true);
                textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);

                int pixelPadding = 5;

                textView.setPadding(pixelPadding, pixelPadding, pixelPadding, pixelPadding);

                // Half the time the row offers removing ads; otherwise, for a German locale,
                // another coin toss picks a store link for a second app package, so a German
                // device gets 50, 25 and 25 percent and any other locale 50 percent remove-ads and
                // 50 percent sharing.
                if (new Random().nextBoolean()) {
                    textView.setText(getString(R.string.settings_remove_ads));

                    promoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openRemoveAdsSettings();
                        }
                    });

                    imageView.setBackgroundResource(R.drawable.ic_action_info);
                } else if ("de".equals(Locale.getDefault().getLanguage())
                    && new Random().nextBoolean()) {

                    textView.setText("Die beste Koch App");
                    promoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WaterUtils.openStoreWithReferrer("rezepte.kochen.free", MainActivity.this, "waterapp");
                        }
                    });


                    imageView.setBackgroundResource(R.drawable.cook_ic_launcher);

                } else {
                    textView.setText(getString(R.string.share_with_friends));

                    promoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WaterUtils.shareApp(MainActivity.this);
                        }
                    });

                    imageView.setBackgroundResource(R.drawable.ic_launcher);
                }

                promoLayout.addView(imageView);
                promoLayout.addView(textView);

                rootView.addView(promoLayout, imgParams);
            }
        } else {
            // Add AdMob

            String adUnit = WaterUtils.getBannerAdUnitId(this);

            bannerAd = new AdView(getApplicationContext());

            bannerAd.setId(R.id.adView);

            bannerAd.setAdUnitId(adUnit);

            bannerAd.setAdSize(AdSize.SMART_BANNER);

            // Example: a 640 dp tall screen gives 50 dp, which at density 3 is a minimum height of
            // 150 px.
            int pixelHeight = dpToPx(getBannerHeight(this));

            bannerAd.setMinimumHeight(pixelHeight);

            rootView.addView(bannerAd, params);

            bannerAd.loadAd(WaterUtils.buildAdRequest());

            // The rewarded video object is created only in this branch, so loadRewardedAd and
            // showRewardOrFallback find it null whenever the promo row is shown.
            rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedAd.setRewardedVideoAdListener(this);

        }
    }

    private void openRemoveAdsSettings() {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        intent.putExtra("water.activities.EXTRA_INIT_REMOVE_ADS", true);
        startActivity(intent);
    }

    /**
     * Example: 50 dp at density 2.625 gives 131.25, cast down to 131 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Picks 32 dp below 400 dp of screen height, 50 dp from 400 to 720 inclusive and 90 dp above
     * 720.
     */
    public static int getBannerHeight(Activity c) {
        int height = getScreenHeightDp(c);
        int bannerHeight = 32;
        if (height < 400) {
            bannerHeight = 32;
        } else if (height >= 400 && height <= 720) {
            bannerHeight = 50;
        } else if (height > 720) {
            bannerHeight = 90;
        }

        return bannerHeight;
    }

    /**
     * Example: 1920 px at density 3 gives 640 dp.
     */
    public static int getScreenHeightDp(Activity c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        float density = dm.density;

        float dpHeight = dm.heightPixels / density;
        return Math.round(dpHeight);
    }

    private void removeBannerAndPromo() {
        LinearLayout rootView = (LinearLayout) findViewById(R.id.rootView);

        View found = rootView.findViewById(R.id.adView);

        // The banner is destroyed and removed only when both the view with adView id is present
        // and the field is set; the field itself keeps the destroyed object.
        if (found != null && bannerAd != null) {
            bannerAd.setVisibility(View.GONE);
            bannerAd.destroy();
            rootView.removeView(bannerAd);
        }

        if (promoLayout != null) {
            rootView.removeView(promoLayout);
            promoLayout.setVisibility(View.GONE);

            promoLayout = null;
        }
    }

    /**
     * Returns without loading when ads are off or setupPromoBanner has not created the rewarded
     * video object.
     */
    private void loadRewardedAd() {
        if (!WaterUtils.areAdsEnabled(this) || rewardedAd == null) {
            return;
        }

        String adId = WaterUtils.getRewardAdUnitId(MainActivity.this);
        rewardedAd.loadAd(adId,
            WaterUtils.buildAdRequest()
        );
    }

    public void showRewardOrFallback(int presentKind) {
        // Stored before the ad plays because grantRewardPresent reads pendingPresentKind when the
        // reward callback arrives.
        pendingPresentKind = presentKind;

        // Tries the Mobile Ads video first; the Unity branch never runs because isUnityAdsEnabled
        // returns false, so with no loaded video the user sees a toast and the hint is recomputed.
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else if (
            isUnityAdsEnabled()
                && UnityAds.isReady()
        ) {
            UnityAds.show(
                this,
                rewardedVideoId
            );
        } else {
            Toast.makeText(this, R.string.earn_fish_dialog_msg_no_ad_videos_available, Toast.LENGTH_SHORT).show();
            updatePresentHint();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A newly loaded video can make the reward hint appear, so the hint is recomputed.
        updatePresentHint();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem item) {
        // Called once the video has paid out; the reward is kept for onResume rather than shown
        // here.
        grantRewardPresent();
    }

    private void grantRewardPresent() {
        MainApplication.logRewardEarned(analytics);

        // The reward is stored here, not shown. onResume reads it back and posts RewardPresentEvent,
        // which opens PresentDialog with this kind.
        WaterUtils.setRewardPresentEarned(this, pendingPresentKind);

        updatePresentHint();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Recomputing after a failure hides a reward hint that depended on a loaded video.
        updatePresentHint();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    public void trackRewardClick() {
        MainApplication.logRewardClick(analytics);
    }

    public void trackEvent(int eventCode, String msg) {
        MainApplication.logEvent(analytics, eventCode, msg);
    }

    /**
     * Whenever exactly one background has been received, the kind is 2. Below the free quota a
     * fish is given. Past the quota, a count divisible by 5 (5, 10, 15 …) gives a background if
     * one is locked; otherwise a fish while any are locked, then backgrounds. With nothing locked
     * the result stays PRESENT_KIND_FISH.
     */
    public int computePresentKind() {
        // FISH is the default, so when nothing is locked the result stays PRESENT_KIND_FISH.
        int presentKind = PRESENT_KIND_FISH;

        int waterAdded = WaterUtils.getNumWaterAdded(this);

        int numReceivedPresentsCount = WaterUtils.getReceivedPresentsCount(this);

        int receivedBgCount = WaterUtils.getReceivedBgCount(this);

        // First free fish on first use
        if (waterAdded == 1
            && numReceivedPresentsCount == 2) {
            presentKind = PRESENT_KIND_FISH;
        }
        // Second free present is a background
        else if (receivedBgCount == 1) {
            presentKind = PRESENT_KIND_BACKGROUND;
        } else if (!hasEnoughPresents(numReceivedPresentsCount)) {

            presentKind = PRESENT_KIND_FISH;
        } else if (numReceivedPresentsCount % 5 == 0
            && WaterUtils.hasLockedBackgrounds(this)
            ) {

            // Example: quota 3, 10 presents received, no background yet and a background still
            // locked gives a background; at 11 with fish still locked it gives a fish, and at 11
            // with only backgrounds locked a background.
            presentKind = PRESENT_KIND_BACKGROUND;
        } else if (WaterUtils.hasLockedFish(this)) {
            presentKind = PRESENT_KIND_FISH;
        } else if (WaterUtils.hasLockedBackgrounds(this)) {
            presentKind = PRESENT_KIND_BACKGROUND;
        }

        return presentKind;
    }

    @Override
    public void onUnityAdsReady(String placementId) {
    }

    @Override
    public void onUnityAdsStart(String placementId) {
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Only the rewarded placement matters; a completed view grants the present, and a skipped
        // or failed one recomputes the hint.
        if (rewardedVideoId.equals(placementId)) {
            if (finishState == UnityAds.FinishState.COMPLETED) {
                grantRewardPresent();
            } else {
                updatePresentHint();
            }
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
        // Any Unity error, for any placement, only recomputes the hint.
        updatePresentHint();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(AdLayoutEvent event) {
        // Each handler removes its sticky event first, so registering again in the next onStart
        // does not deliver the same event twice.
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        // Removes the banner or promo row without adding a new one.
        removeBannerAndPromo();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(LayoutEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        refreshProgress(-1);
        updateProgressLabel();

        // Sets the main fish's top edge to the water surface at the new level.
        mainFish.setY(getWaveTopOffset());
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(RewardPresentEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        PresentDialog.open(this, event.presentKind);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(FishUpdateEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        // The entrance animation shows the newly chosen main fish, and the hint is recomputed
        // because the set of locked items may have changed.
        refreshFishes();

        playFishEntrance();

        updatePresentHint();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(FishResetEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        // After the refresh, all three side views are set to the fish1 image, while fish2Name to
        // fish4Name keep the names refreshFishes chose.
        refreshFishes();

        loadFishImage("fish1", fish2View);
        loadFishImage("fish1", fish3View);
        loadFishImage("fish1", fish4View);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(HintEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        // The background is redrawn before the hint is recomputed.
        updateOceanBackground();

        updatePresentHint();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers any sticky events posted while the activity was stopped, and
        // onStop unregisters so that no events arrive while it is stopped.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        resetFishAnimations();
    }

    @Override
    protected void onStop() {

        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // The rewarded video object is resumed before super.onResume, mirroring onPause, which
        // pauses it before super.onPause.
        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }
        super.onResume();

        // Opening the screen clears pending notifications.
        NotificationService.cancelNotifications(this);

        resetFishAnimations();
        updateProgressLabel();


        // -1 means nothing pending; resetting to -1 before posting makes a stored reward produce
        // one event only, even when onResume runs again.
        final int rewardPresentKind = WaterUtils.getRewardPresentEarned(this);

        if (rewardPresentKind != -1) {
            WaterUtils.setRewardPresentEarned(this, -1);

            // runOnUiThread called from another thread queues the runnable, so RewardPresentEvent is
            // delivered after onResume has returned. The bus registration made in onStart is
            // already in place by then.
            Thread timerThread = new Thread(new Runnable() {
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new RewardPresentEvent(rewardPresentKind));
                        }
                    });
                }
            });
            timerThread.start();

        }


        // Ocean sound plays only when enabled and onboarding is done; the first time a player is
        // created and later the paused one resumes, and otherwise any existing player is released
        // so that the next enable creates a new one.
        if (SoundManager.isOceanSoundEnabled(this) && WaterUtils.getFlag(this, WaterUtils.onboardedKey)) {
            if (oceanSound == null) {
                oceanSound = new SoundEffectPlayer(getApplicationContext(), R.raw.ocean);
            } else {
                oceanSound.resume();
            }
        } else {
            if (oceanSound != null) {
                releaseOceanSound();
            }
        }


    }

    @Override
    public void onPause() {
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }

        // Stops the fish chains and the hint timer; onStart and onResume start the fish again.
        cancelFishAnimations();
        cancelHintAnimations();

        if (oceanSound != null) {
            oceanSound.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // An exception while destroying the rewarded video is printed and the banner and sound are
        // still released.
        try {
            if (rewardedAd != null) {
                rewardedAd.destroy(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        if (oceanSound != null) {
            releaseOceanSound();
        }

        super.onDestroy();
    }

    /**
     * Builds and immediately starts loading a new interstitial on each call; when
     * WaterUtils.isPersonalizedAdsAllowed is true the field is set to null, so
     * showInterstitialIfNeeded returns early.
     */
    void createInterstitial() {
        if (WaterUtils.isPersonalizedAdsAllowed(this)) {
            interstitialAd = null;
            return;
        }

        this.interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(WaterUtils.getInterstitialAdUnitId(this));
        loadInterstitial();
    }

    void loadInterstitial() {
        AdRequest adRequest = WaterUtils.buildAdRequest();
        if (interstitialAd != null) {
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows an interstitial only past min_perc_drank_for_interstitial percent and when
     * WaterUtils.shouldShowInterstitial allows it; example: a minimum of 50 and perc 40 returns at
     * once.
     */
    public void showInterstitialIfNeeded(int perc) {
        if (perc < RemoteConfig.getLongValue(this, "min_perc_drank_for_interstitial")) {
            return;
        }

        if (!WaterUtils.shouldShowInterstitial(this,
            RemoteConfig.getLongValue(this, "min_days_before_interstitial"),
            RemoteConfig.getLongValue(this, "max_every_x_hours_interstitial"),
            WaterUtils.getFlag(this, WaterUtils.rateKey))) {
            return;
        }

        // Always skipped because isUnityAdsEnabled returns false.
        if (isUnityAdsEnabled()
            && UnityAds.isReady(videoPlacementId)) {

            // The showing is recorded before the ad appears, so later shouldShowInterstitial calls
            // count it.
            WaterUtils.markInterstitialShown(getApplicationContext());

            UnityAds.show(this, videoPlacementId);
            return;
        }

        if (interstitialAd == null) {
            return;
        }

        // The listener only logs the reason for a failed load; it does not retry or show anything.
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                switch (errorCode) {

                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        Logger.log("ERROR_CODE_INTERNAL_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        Logger.log("ERROR_CODE_INVALID_REQUEST:");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        Logger.log("ERROR_CODE_NETWORK_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        Logger.log("ERROR_CODE_NO_FILL:");
                        break;
                }
            }


        });

        // Nothing is shown if the load started in createInterstitial has not finished.
        if (interstitialAd.isLoaded()) {
            WaterUtils.markInterstitialShown(getApplicationContext());

            interstitialAd.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Unlike onCreate and refreshProgress, this rule does not check the percent drunk or the
        // reward cooldown.
        if (WaterUtils.areAdsEnabled(this)) {
            if (WaterUtils.shouldShowInterstitial(this,
                RemoteConfig.getLongValue(this, "min_days_before_interstitial"),
                RemoteConfig.getLongValue(this, "max_every_x_hours_interstitial"),
                WaterUtils.getFlag(this, WaterUtils.rateKey))) {
                createInterstitial();
            }
        }
    }

    /**
     * Stops, unloads and clears the player so onResume creates a new one the next time the sound
     * is enabled.
     */
    private void releaseOceanSound() {
        if (oceanSound != null) {
            oceanSound.stop();
            oceanSound.unload();
            oceanSound = null;
        }
    }

    // Unity Ads are switched off
    private boolean isUnityAdsEnabled() {
        return false;
    }

}
