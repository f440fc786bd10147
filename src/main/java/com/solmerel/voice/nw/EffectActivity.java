/*
 * Lets the user audition, tune and export voice effects for one recording whose path arrives in
 * the intent extras. The waveform is built once, on first window focus, and a background task
 * renders it; when that finishes, the params for the selected effect are loaded and playback
 * starts. Playback, stopping and export run as native FMOD calls on worker threads through
 * WorkTaskFmod, and the native side calls back into the public fmod* methods to read
 * mCustomEffectItems, the trim percentages and the loop state, and to report start, stop and save
 * progress. One RecyclerView is switched between the grid of preset effects in mEffects and the
 * custom parameter list by openCustomEfect and openAllEfect. Interstitial ads are preloaded in
 * onCreate and shown at random on back, share and dialog exits.
 */
package com.solmerel.voice.nw;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.adapters.BasicAdapter;
import com.solmerel.voice.nw.adapters.CustomEffectAdapter;
import com.solmerel.voice.nw.adapters.EffectsAdapter;
import com.solmerel.voice.nw.components.AmplitudeSurfaceView;
import com.solmerel.voice.nw.components.AutoResizeTextView;
import com.solmerel.voice.nw.components.RangeSeekBar;
import com.solmerel.voice.nw.components.SaveDialog;
import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.PathToBitmapHelper;
import com.solmerel.voice.nw.helpers.ResHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.helpers.TimeConvertorHelper;
import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.Effect;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;
import com.solmerel.voice.nw.parsers.EffectParamsParser;
import com.solmerel.voice.nw.utils.PixelUtil;
import com.solmerel.voice.nw.utils.RingtoneUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.fmod.FMOD;

public class EffectActivity extends BasicActivity implements EffectsAdapter.EffectsAdapterInterface, CustomEffectAdapter.CustomEffectAdapterInterface, SendManager.IShareTaskStatus {

    static {
        // Each pair of native libraries is loaded in its own try block, so a missing pair is only
        // logged and the later pairs are still attempted; inside a pair, a failure on the first
        // library skips the second.
        try {
            System.loadLibrary("fmodD");
            System.loadLibrary("fmodstudioD");
        } catch (java.lang.UnsatisfiedLinkError e) {
            Log.i("TAGTEST", "Can not load fmodD, fmodstudioD");
        }
        try {
            System.loadLibrary("fmodL");
            System.loadLibrary("fmodstudioL");
        } catch (java.lang.UnsatisfiedLinkError e) {
            Log.i("TAGTEST", "Can not load fmodL, fmodstudioL");
        }
        try {
            System.loadLibrary("fmod");
            System.loadLibrary("fmodstudio");
        } catch (java.lang.UnsatisfiedLinkError e) {
            Log.i("TAGTEST", "Can not load fmod, fmodstudio");
        }
        try {
            System.loadLibrary("stlport_shared");
            System.loadLibrary("mylibrary");
        } catch (java.lang.UnsatisfiedLinkError e) {
            Log.i("TAGTEST", "Can not load stlport_shared, mylibrary");
        }
    }

    /**
     * Loaded back interstitial, or null when none is ready; it is cleared once shown or when
     * loading fails, and showBackInterstitial tests it for null before use.
     */
    private InterstitialAd mInterstitialBackAd;

    /**
     * Requests a full-screen ad whose unit id comes from a string resource; on success the ad is
     * stored together with a content callback that reloads it once shown.
     */
    private void loadShareInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.share), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialShareAd = interstitialAd;
                        mInterstitialShareAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show.
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                mInterstitialShareAd = null;
                                // Starts a new load the moment the current ad is shown, so each
                                // loaded ad is shown at most once and a replacement is fetched
                                // right away.
                                loadShareInterstitial();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // No retry is made here; since the only other load happens in onCreate, a
                        // failed load leaves the share ad null for the rest of this activity.
                        mInterstitialShareAd = null;

                    }
                });
    }

    /**
     * Same load-and-reload cycle as loadShareInterstitial, for the ad used on back and dialog
     * exits.
     */
    private void loadBackInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.back), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialBackAd = interstitialAd;
                        mInterstitialBackAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show.
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                mInterstitialBackAd = null;
                                // Reloads right after the ad is shown so the next back action has
                                // a fresh one.
                                loadBackInterstitial();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // As with the share ad, a failed load is not retried from here.
                        mInterstitialBackAd = null;

                    }
                });
    }

    private InterstitialAd mInterstitialShareAd;

    /**
     * Shows the back ad only if one is loaded and a random roll from 0 to 99 falls below
     * back_frequency; a value of 30 gives about a 30 percent chance, 0 never shows and 100 shows
     * whenever an ad is ready.
     */
    final void showBackInterstitial() {
        if (mInterstitialBackAd != null
                && new Random().nextInt(100) < getResources().getInteger(R.integer.back_frequency)) {
            mInterstitialBackAd.show(EffectActivity.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }

    }

    /**
     * Same random gate as showBackInterstitial, using share_frequency; it is called after the
     * share flow reports completion.
     */
    private void showShareInterstitial() {
        if (mInterstitialShareAd != null
                && new Random().nextInt(100) < getResources().getInteger(R.integer.share_frequency)) {
            mInterstitialShareAd.show(EffectActivity.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }


    /**
     * These codes are reused both for the permission request and for the settings screens launched
     * by startActivityForResult, so onActivityResult and onRequestPermissionsResult both branch on
     * them.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    static final int REQUEST_WRITE_SETTINGS_CODE = 103;
    /**
     * Recording path taken from the "mRecordFilePath" extra; it stays null when the extras lack
     * it, and it is the source file for native play and save.
     */
    String soundPath;
    /**
     * Duration from FileHelper.getStringDuration; it is multiplied by the 0 to 100 trim
     * percentages to get the times shown in timeT.
     */
    int soundDuration;
    PathToBitmapHelper pathToBitmapHelper;
    Bundle mBundle;
    /**
     * True while the custom parameter list is displayed; openCustomEfect sets it at once, but
     * openAllEfect clears it only when its slide animation ends.
     */
    boolean customEfectOpen = false;
    TextView timeT;
    ImageView backI;
    RecyclerView mRecyclerView;
    RelativeLayout amplitudeContainerR;
    RecyclerView.Adapter mAdapter;
    CustomEffectAdapter mCustomEffectAdapter;
    RecyclerView.LayoutManager mEffectsLayoutManager;
    RecyclerView.LayoutManager mCustomEffectsLayoutManager;
    AutoResizeTextView titleT;
    CheckBox customPlayI;
    CheckBox customLoopC;
    RelativeLayout centerContainerR;
    ImageView ringToneI;
    ImageView shareI;
    ImageView saveI;
    ImageView editI;
    ImageView customCheckI;
    Animation editAnimationBlink;
    ImageView mAmplitudeView;
    LinearLayout footerL;
    Animation loadingAnimation;
    Animation animDown;
    Animation animUp;
    Animation footerDown;
    Animation footerUp;
    AmplitudeSurfaceView mAmplitudeSurfaceView;
    /**
     * Once true, selecting the custom effect (id 200) plays with the stored params instead of
     * opening the editor again.
     */
    boolean customEffectSaved = false;
    /**
     * True when the recording has a saved name; this picks the storage key for custom params,
     * stops onStop from deleting the temp file and lets exit skip its confirmation.
     */
    boolean isSavedUse = false;
    ImageView progressBarI;
    ImageView progressBarMainI;
    /**
     * Guards setUpAndDrawSignal so the waveform is built only on the first focus gain.
     */
    boolean isSignalDraw = false;
    /**
     * Debounce flag shared by the share, ringtone, edit and effect taps; it is set on a tap and
     * cleared by a 200 ms CountDownTimer, and taps made while it is set are ignored.
     */
    boolean clickEditOrShareOrRingtone = false;
    /**
     * Id of the selected Effect: -1 until fillEffects picks one, 100 for the normal item, 200 for
     * custom, otherwise a number taken from a resource name.
     */
    int currentEffectID = -1;
    /**
     * Index in mCustomEffectItems of the first header that the current preset switched on, or -1;
     * openCustomEfect scrolls to it.
     */
    int currentCustomEffectComponentHeaderID = -1;
    /**
     * Trim start and end as percentages from 0 to 100, set by the range seek bar and read by the
     * native side through fmodGetStartPosition and fmodGetEndPosition.
     */
    int minRangePercant = 0;
    int maxRangePercant = 100;
    /**
     * Jittered amplitude points produced by setUpAndDrawSignal; they feed the waveform bitmap and
     * are stored with the record on save.
     */
    ArrayList<Integer> mPointAmpPom = new ArrayList<>();
    /**
     * Running extremes of the jittered points; both start at 0, so maxAmp never ends below 0 and
     * minAmp never ends above 0.
     */
    int maxAmp = 0;
    int minAmp = 0;
    /**
     * Mixed list of ad items, HeaderCustomEffectItem, ComponentCustomEffectItem and null spacers;
     * the native callbacks find effects by counting headers and find parameters by filter property
     * index.
     */
    ArrayList<Object> mCustomEffectItems = new ArrayList<>();
    /**
     * Effect items for the grid, with ad or empty slots inserted by
     * createEmptyOrNativeForEffectsList.
     */
    ArrayList<Object> mEffects = new ArrayList<>();
    String myRecordName;
    /**
     * Set to true whenever a stop is issued while a sound is playing, and cleared in
     * fmodSoundStoped.
     */
    boolean isStopCallFromPlay = false;
    /**
     * Playback state, set by the native callbacks fmodSoundStarted and fmodSoundStoped.
     */
    boolean isSoundIsPlaying = false;
    /**
     * Chooses what fmodFinishSaveing does with the exported file (share when true, ringtone dialog
     * when false) and which text the permission dialogs show.
     */
    boolean saveForShare = true;

    /**
     * Builds the screen, wires every button, reads the recording from the extras, orders the
     * effect names and fills both lists; the waveform and the first playback wait for
     * onWindowFocusChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);

        // Both interstitials are requested up front so they may be loaded by the first back or
        // share.
        loadBackInterstitial();
        loadShareInterstitial();

        // Makes the hardware volume keys control the music stream while this screen is showing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //Define Fmod
        FMOD.init(this);
        //Animation
        animDown = AnimationUtils.loadAnimation(this, R.anim.translate_y_down);
        // The footer uses its own instances of the same animations, so the listeners set on
        // animDown by openCustomEfect and openAllEfect fire only for the list animation.
        animUp = AnimationUtils.loadAnimation(this, R.anim.translate_y_up);
        footerDown = AnimationUtils.loadAnimation(this, R.anim.translate_y_down);
        footerUp = AnimationUtils.loadAnimation(this, R.anim.translate_y_up);
        //Footer
        footerL = findViewById(R.id.footerL);
        //Loading
        progressBarI = findViewById(R.id.progressBarI);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        // This spinner keeps turning until WorkTaskCreateBitmap finishes and hides it.
        progressBarI.startAnimation(loadingAnimation);
        //Loading main
        progressBarMainI = findViewById(R.id.progressBarMainI);
        // The main spinner stays hidden until fmodCallLoading shows it during an export.
        progressBarMainI.setVisibility(View.GONE);
        //Center container
        centerContainerR = findViewById(R.id.centerContainerR);
        //Custom Loop
        customLoopC = findViewById(R.id.customLoopC);
        //Custom Play
        customPlayI = findViewById(R.id.customPlayI);
        //Title
        titleT = findViewById(R.id.titleT);
        titleT.setTextColor(ContextCompat.getColor(this, R.color.headerTitleColor));
        titleT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        //Time
        timeT = findViewById(R.id.timeT);
        timeT.setTextColor(ContextCompat.getColor(this, R.color.playTimeColor));
        timeT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        //Back
        backI = findViewById(R.id.backI);
        backI.setOnClickListener(v -> exit());
        customCheckI = findViewById(R.id.customCheckI);
        // Fades edit from full to zero opacity in 200 ms and plays six passes in all, about 1.2 s;
        // with REVERSE and an even number of passes, the last one ends back at full opacity.
        // clickOnPlay starts it when the custom editor is not opened.
        editAnimationBlink = new AlphaAnimation(1.0f, 0.0f);
        editAnimationBlink.setDuration(200);
        editAnimationBlink.setInterpolator(new LinearInterpolator());
        editAnimationBlink.setRepeatCount(5);
        editAnimationBlink.setRepeatMode(Animation.REVERSE);
        //Edit
        editI = findViewById(R.id.editI);
        //Save
        saveI = findViewById(R.id.saveI);
        //Share
        shareI = findViewById(R.id.shareI);
        // Share tap: debounced, and marks the export for sharing. On API levels below 29 without
        // storage permission it asks for that permission, but the export below starts at once
        // anyway, and a later grant in onRequestPermissionsResult starts another export.
        shareI.setOnClickListener(v -> {
            if (!clickEditOrShareOrRingtone) {
                clickEditOrShareOrRingtone = true;
                saveForShare = true;
                if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(EffectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(EffectActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                }
                saveForShareOrRingtone();

                // Only onFinish matters: it lifts the debounce 200 ms after the tap; the 10 ms
                // ticks do nothing.
                new CountDownTimer(200, 10) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        clickEditOrShareOrRingtone = false;
                    }
                }.start();
            }
        });
        //Ringtone
        ringToneI = findViewById(R.id.ringToneI);
        // Ringtone tap: debounced; it marks the export for ringtone use and goes through
        // checkPermissionAndRun, which first needs the system write-settings permission.
        ringToneI.setOnClickListener(v -> {
            if (!clickEditOrShareOrRingtone) {
                clickEditOrShareOrRingtone = true;
                saveForShare = false;
                checkPermissionAndRun();

                new CountDownTimer(200, 10) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        clickEditOrShareOrRingtone = false;
                    }
                }.start();
            }
        });
        // Save tap: stops playback, flagging the stop as coming from playback if a sound was
        // playing, then opens SaveDialog with the current title as the suggested name.
        saveI.setOnClickListener(v -> {
            if (isSoundIsPlaying) {
                isStopCallFromPlay = true;
            }
            stopSound();
            final SaveDialog dialog = new SaveDialog(EffectActivity.this, titleT.getText().toString());
            dialog.setSaveDialogInterface(new SaveDialog.SaveDialogInterface() {
                boolean myRecordingsExists;

                @Override
                public void save(String name) {
                    // Checked before anything is written, so finish can tell whether this was the
                    // first saved recording.
                    myRecordingsExists = SaveEffectHelper.getInstance(EffectActivity.this).checkIfMyRecordingExsists();
                    myRecordName = name;
                    SaveEffectHelper.getInstance(EffectActivity.this).saveCustomEffectParamsForRecordName(myRecordName, mCustomEffectItems);
                    SaveEffectHelper.getInstance(EffectActivity.this).saveRecord(name,
                            soundPath.substring(soundPath.lastIndexOf(File.separator) + 1), mPointAmpPom, currentEffectID, HomeActivity.mSampleRate);
                    isSavedUse = true;
                }

                @Override
                public void finish(String name) {
                    titleT.setText(name);
                    // For the first saved recording the user is taken to RecordedActivity and this
                    // screen closes; otherwise the screen stays and may show the back ad.
                    if (!myRecordingsExists) {
                        startActivity(new Intent(EffectActivity.this, RecordedActivity.class));
                        EffectActivity.this.finish();
                    }else {
                        // save for back interstetial
                        showBackInterstitial();
                    }
                    Toast.makeText(EffectActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void cancel() {
                    // save for back interstetial
                    showBackInterstitial();
                }
            });
            dialog.show();
            // Window size and flags are set after show(), when the dialog window exists, so the
            // dialog fills the screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        });
        //Visualization
        amplitudeContainerR = findViewById(R.id.amplitudeContainerR);
        amplitudeContainerR.setBackgroundColor(ContextCompat.getColor(this, R.color.waveBgdColor));
        //Amplitude background
        mAmplitudeView = new ImageView(this);
        // Static waveform bitmap, drawn beneath the animated surface.
        amplitudeContainerR.addView(mAmplitudeView);
        //Animated amplitude
        mAmplitudeSurfaceView = new AmplitudeSurfaceView(this);
        // Keeps the surface view above the image view so the playback animation is drawn over the
        // static waveform.
        mAmplitudeSurfaceView.setZOrderOnTop(true);
        amplitudeContainerR.addView(mAmplitudeSurfaceView);
        //Get sound path from bundle
        mBundle = getIntent().getExtras();
        // Every setup step that needs the recording is skipped when the extras or the path are
        // missing.
        if (mBundle != null && mBundle.getString("mRecordFilePath") != null) {
            soundPath = mBundle.getString("mRecordFilePath");
            // get duration
            soundDuration = FileHelper.getStringDuration(soundPath);
            timeT.setText(TimeConvertorHelper.convert(soundDuration));
            //Range sek bar
            RangeSeekBar rangeSeekBarR = findViewById(R.id.rangeSekkBarR);
            rangeSeekBarR.setDefaultColor(ContextCompat.getColor(EffectActivity.this, R.color.waveCuttingColor));
            rangeSeekBarR.setNotifyWhileDragging(true);
            // When isChanged is true, only one thumb is handled per event, and the min thumb is
            // checked first; the label shows that thumb's time. Otherwise the label shows the
            // selected length: with soundDuration 10000, min 20 and max 70 it shows 70*10000/100 -
            // 20*10000/100 = 7000 - 2000 = 5000.
            rangeSeekBarR.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Object minValue, Object maxValue, boolean isChanged) {
                    int minRangePercantPom = (int) minValue;
                    int maxRangePercantPom = (int) maxValue;
                    if (isChanged) {
                        if (minRangePercant != minRangePercantPom) {
                            minRangePercant = minRangePercantPom;
                            timeT.setText(TimeConvertorHelper.convert(minRangePercant * soundDuration / 100));
                            if (mAmplitudeSurfaceView != null) {
                                // Keeps the animated overlay in step with the new trim start;
                                // playback itself reads the range through fmodGetStartPosition.
                                mAmplitudeSurfaceView.setStartOffset(minRangePercant);
                            }
                        } else {
                            if (maxRangePercant != maxRangePercantPom) {
                                maxRangePercant = maxRangePercantPom;
                                timeT.setText(TimeConvertorHelper.convert(maxRangePercant * soundDuration / 100));
                                if (mAmplitudeSurfaceView != null) {
                                    mAmplitudeSurfaceView.setEndOffset(maxRangePercant);
                                }
                            }
                        }
                    } else {
                        timeT.setText(TimeConvertorHelper.convert(maxRangePercantPom * soundDuration / 100 - minRangePercantPom * soundDuration / 100));
                    }
                }
            });
            //Check if is saved used
            if (mBundle.containsKey("mMyRecordName")) {
                isSavedUse = true;
                myRecordName = mBundle.getString("mMyRecordName");
                titleT.setText(mBundle.getString("mMyRecordName"));
                HomeActivity.mPointsAmplitude.clear();
                HomeActivity.mPointsAmplitude.addAll(SaveEffectHelper.getInstance(EffectActivity.this).getAmpPointsForRecordName(mBundle.getString("mMyRecordName")));
                HomeActivity.mSampleRate = SaveEffectHelper.getInstance(EffectActivity.this).getSampleRateForRecordName(mBundle.getString("mMyRecordName"));
                currentEffectID = SaveEffectHelper.getInstance(EffectActivity.this).getEffectIdForRecordName(mBundle.getString("mMyRecordName"));
                // Id 200 is the custom effect, so a record saved with it counts as having stored
                // custom params.
                if (currentEffectID == 200) {
                    customEffectSaved = true;
                }
            } else {
                // A new recording gets the default name; it reaches titleT when openAllEfect
                // restores the title.
                myRecordName = getString(R.string.newRecording);
            }
            Log.d("SampleRate", String.valueOf(HomeActivity.mSampleRate));
        }
        mRecyclerView = findViewById(R.id.my_recycler_view);
        // Two layout managers are kept so the same RecyclerView can switch between a 4-column
        // effect grid and a single-column parameter list.
        mCustomEffectsLayoutManager = new LinearLayoutManager(this);
        mEffectsLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(mEffectsLayoutManager);
        // Sorts the shared name list in place by the number that ResHelper.extractNumber finds,
        // smallest first; this order becomes the grid order.
        Collections.sort(HomeActivity.resourcesNames, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {

                if (ResHelper.extractNumber(s1) > ResHelper.extractNumber(s2)) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        fillEffects();
        // Ad slots are inserted after fillEffects so the plain effect positions exist first;
        // mAdapter is still null here, so no refresh is sent.
        createEmptyOrNativeForEffectsList(true);
        mAdapter = new EffectsAdapter(EffectActivity.this, mEffects, EffectActivity.this);
        mRecyclerView.setAdapter(mAdapter);
        // Brings the selected effect into view, since it may sit lower in a long grid.
        mEffectsLayoutManager.scrollToPosition(getEffectOffsetForEffectId());
        //Custom effect setup
        customEffectSetup();

        customPlayI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already toggled the checkbox, so an unchecked state means the user
                // asked to stop.
                if (!customPlayI.isChecked()) {
                    stopSound();
                } else {
                    playSound();
                }
            }
        });

        customLoopC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAmplitudeSurfaceView != null) {
                    // Updates only the animation; the native side reads the loop state itself
                    // through fmodSoundLoopActive.
                    mAmplitudeSurfaceView.setIsLoop(customLoopC.isChecked());
                }
            }
        });
        // Edit tap: debounced. After a 50 ms delay it opens the custom editor and replays the
        // sound, and the debounce is lifted 200 ms after that.
        editI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickEditOrShareOrRingtone) {
                    clickEditOrShareOrRingtone = true;
                    new CountDownTimer(50, 10) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            openCustomEfect();
                            playSound();
                            new CountDownTimer(200, 10) {
                                @Override
                                public void onTick(long l) {

                                }

                                @Override
                                public void onFinish() {
                                    clickEditOrShareOrRingtone = false;
                                }
                            }.start();
                        }
                    }.start();
                }
            }
        });
        // Confirms the custom effect: stores its params under the record name if saved, or under
        // "default" otherwise. It then moves the selection mark to the custom item (id 200) and
        // returns to the grid.
        customCheckI.setOnClickListener(view -> {
            if (isSavedUse) {
                SaveEffectHelper.getInstance(EffectActivity.this).saveCustomEffectParamsForRecordName(myRecordName, mCustomEffectItems);
            } else {
                SaveEffectHelper.getInstance(EffectActivity.this).saveCustomEffectParamsForRecordName("default", mCustomEffectItems);
            }
            customEffectSaved = true;

            // Clears the mark on the old selection before the id changes; an id that is not found
            // resolves to position 0.
            if (mEffects.get(getEffectOffsetForEffectId()) instanceof Effect) {
                ((Effect) mEffects.get(getEffectOffsetForEffectId())).setSelected(false);
            }
            currentEffectID = 200;
            if (mEffects.get(getEffectOffsetForEffectId()) instanceof Effect) {
                ((Effect) mEffects.get(getEffectOffsetForEffectId())).setSelected(true);
            }
            openAllEfect();
        });
        // onBannerLoaded below puts the loaded banner view into bannerR.
        initBanner();
    }

    /**
     * Rebuilds mEffects in place: one Effect per sorted name, with its id from extractNumber, then
     * normal (100) at the front and custom (200) at the end. With names whose numbers are 3 and 7,
     * the list is [100, 3, 7, 200] and the default selection becomes 3, the first named effect,
     * not normal.
     */
    private void fillEffects() {
        mEffects.clear();
        for (int i = 0; i < HomeActivity.resourcesNames.size(); i++) {
            mEffects.add(new Effect(HomeActivity.resourcesNames.get(i), ResHelper.extractNumber(HomeActivity.resourcesNames.get(i))));
        }
        mEffects.add(0, new Effect("normal_icon", 100));
        mEffects.add(new Effect("custom_icon", 200));
        // The size test cannot fail, since two items were just added; -1 means nothing was chosen
        // yet, so a reopened record keeps its stored id.
        if (currentEffectID == -1 && mEffects.size() > 1) {
            if (mEffects.get(1) instanceof Effect) {
                currentEffectID = ((Effect) mEffects.get(1)).getEffectId();
            }
        }
        // The selection flag is reapplied on every rebuild because new Effect objects replace the
        // old ones.
        if (mEffects.get(getEffectOffsetForEffectId()) instanceof Effect) {
            ((Effect) mEffects.get(getEffectOffsetForEffectId())).setSelected(true);
        }
    }

    /**
     * Called when the share flow ends; the status and message are ignored and the share ad may be
     * shown.
     */
    @Override
    public void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage) {
        showShareInterstitial();
    }

    /**
     * Resamples the amplitude points to 5 times the view width. With width 200 (maxX 1000), 3500
     * points give a stride of 3500/1000 = 3, reading indices 0, 3, ..., 2997. 300 points instead
     * repeat each value 1000/300 = 3 times: index i/3 goes past 299 at i = 900, so 900 points are
     * kept.
     */
    private void setUpAndDrawSignal() {
        int maxX = mAmplitudeSurfaceView.getWidth() * 5;
        int startOffset = 1;
        int dupliciraj = -1;
        if (HomeActivity.mPointsAmplitude.size() > maxX) {
            dupliciraj = HomeActivity.mPointsAmplitude.size() / maxX;
            startOffset = 1;
        } else {
            if (HomeActivity.mPointsAmplitude.size() > 0) {
                dupliciraj = maxX / HomeActivity.mPointsAmplitude.size();
            }
            startOffset = 0;
        }
        // Makes the factor at least 1; it stays -1 when there are no points, and the loop then
        // adds nothing.
        dupliciraj = dupliciraj > 0 ? dupliciraj : 1;
        Random rn = new Random();
        for (int i = 0; i < maxX; i++) {
            // stretch short recordings, sample long ones
            int index = startOffset == 0 ? i / dupliciraj : i * dupliciraj;
            if (index < HomeActivity.mPointsAmplitude.size()) {
                // Jitters each point by a random offset in [-40, 40): nextInt(80) gives 0 to 79,
                // which is added to value - 40, so a value of 100 becomes 60 to 139.
                int max = HomeActivity.mPointsAmplitude.get(index) + 40;
                int min = HomeActivity.mPointsAmplitude.get(index) - 40;
                int range = max - min;
                int scaled = rn.nextInt(range);
                scaled += min;
                if (maxAmp < scaled) {
                    maxAmp = scaled;
                }
                if (minAmp > scaled) {
                    minAmp = scaled;
                }
                mPointAmpPom.add(scaled);
            }
        }
        // The shared list is emptied after use, so from here on the points live only in
        // mPointAmpPom.
        HomeActivity.mPointsAmplitude.clear();
        pathToBitmapHelper = new PathToBitmapHelper();
        pathToBitmapHelper.setYs(mPointAmpPom);
        pathToBitmapHelper.setMaxAmpValue(maxAmp);
        pathToBitmapHelper.setMinAmpValue(minAmp);
        // The helper gets the real view size, so this must run after layout, which is why it is
        // called from onWindowFocusChanged.
        pathToBitmapHelper.setMaxX(mAmplitudeSurfaceView.getWidth());
        pathToBitmapHelper.setMaxY(mAmplitudeSurfaceView.getHeight());
        // Rendering runs off the UI thread; onPostExecute finishes the loading screen and starts
        // playback.
        new WorkTaskCreateBitmap().execute();
    }

    /**
     * EffectsAdapter callback for an effect tap: debounced. It makes the effect current, reloads
     * the custom params for it, then opens the editor only for an unsaved custom effect that is
     * not already open, otherwise blinks edit, and plays.
     */
    @Override
    public void clickOnPlay(int effectId) {
        if (!clickEditOrShareOrRingtone) {
            clickEditOrShareOrRingtone = true;
            if (!isFinishing()) {
                currentEffectID = effectId;
                fillCustomEffectParamsForEffectId(effectId);
                if (effectId == 200 && !customEfectOpen && !customEffectSaved) {
                    openCustomEfect();
                } else {
                    editI.startAnimation(editAnimationBlink);
                }
                playSound();
            }

            // The debounce timer starts even when the activity is finishing, so the flag is still
            // cleared.
            new CountDownTimer(200, 10) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    clickEditOrShareOrRingtone = false;
                }
            }.start();
        }
    }

    /**
     * Stops current playback, checks the play box, then queues native playback (opcode 1) 20 ms
     * later, after the stop task was submitted. The start is skipped if the activity is finishing,
     * and any exception is swallowed.
     */
    private void playSound() {
        try {
            if (isSoundIsPlaying) {
                isStopCallFromPlay = true;
            }
            stopSound();
            if (customPlayI != null) {
                customPlayI.setChecked(true);
            }
            //Prepare for proceed
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        new WorkTaskFmod().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    }
                }
            }, 20);
        } catch (Exception e) {
        }
    }

    /**
     * Queues a native stop (opcode 2) even when nothing is playing, and resets the play box and
     * the overlay animation right away instead of waiting for fmodSoundStoped.
     */
    private void stopSound() {
        new WorkTaskFmod().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
        if (customPlayI != null) {
            customPlayI.setChecked(false);
        }
        if (mAmplitudeSurfaceView != null) {
            mAmplitudeSurfaceView.startAnimation(0, 0, 0, false);
        }
    }

    /**
     * Builds the default parameter list only when it is empty. Header order sets the effect index
     * that fmodEffectActive uses, 0 for FREQUENCY through 10 for CHORUS, and the last constructor
     * argument is the property index that fmodGetPropertyValue and the presets look up.
     */
    private void customEffectSetup() {
        if (mCustomEffectItems.size() == 0) {
            mCustomEffectItems.add((new HeaderCustomEffectItem("FREQUENCY")));
            mCustomEffectItems.add(new ComponentCustomEffectItem("MULTIPLY", 3f, 0.5f, 1f, 41));
            mCustomEffectItems.add((new HeaderCustomEffectItem("PITCH")));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SHIFT", 2f, 0.5f, 1f, 0));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SIZE", 4096f, 256f, 1024f, 1));
            mCustomEffectItems.add((new HeaderCustomEffectItem("HIGH PASS")));
            mCustomEffectItems.add(new ComponentCustomEffectItem("CUTOFF", 22000f, 10f, 5000f, 2));
            mCustomEffectItems.add(new ComponentCustomEffectItem("RESONANCE", 10f, 1f, 1f, 3));
            mCustomEffectItems.add((new HeaderCustomEffectItem("LOW PASS")));
            mCustomEffectItems.add(new ComponentCustomEffectItem("CUTOFF", 22000f, 10f, 5000f, 4));
            mCustomEffectItems.add(new ComponentCustomEffectItem("RESONANCE", 10f, 1f, 1f, 5));
            mCustomEffectItems.add((new HeaderCustomEffectItem("ECHO")));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DELAY", 5000f, 10f, 500f, 6));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DRY LEVEL", 10f, -80f, 0f, 7));
            mCustomEffectItems.add(new ComponentCustomEffectItem("FEEDBACK", 100f, 0f, 50f, 8));
            mCustomEffectItems.add(new ComponentCustomEffectItem("WET LEVEL", 10f, -80f, 0f, 9));
            mCustomEffectItems.add(new HeaderCustomEffectItem("FLANGE"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DEPTH", 1f, 0.01f, 1f, 10));
            mCustomEffectItems.add(new ComponentCustomEffectItem("MIX", 100f, 0f, 50f, 11));
            mCustomEffectItems.add(new ComponentCustomEffectItem("FEEDBACK", 100f, 0f, 50f, 12));
            mCustomEffectItems.add(new HeaderCustomEffectItem("DISTORTION"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("LEVEL", 1f, 0f, 0.5f, 13));
            mCustomEffectItems.add(new HeaderCustomEffectItem("TREMOLO"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DEPTH", 1f, 0f, 1f, 14));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DUTY", 1f, 0f, 0.5f, 15));
            mCustomEffectItems.add(new ComponentCustomEffectItem("FREQUENCY", 20f, 0.1f, 5f, 16));
            mCustomEffectItems.add(new ComponentCustomEffectItem("PHASE", 1f, 0f, 0f, 17));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SHAPE", 1f, 0f, 0f, 18));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SKEW", 1f, -1f, 0f, 19));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SPREAD", 1f, -1f, 0f, 20));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SQUARE", 1f, 0f, 0f, 21));
            mCustomEffectItems.add(new HeaderCustomEffectItem("NORMALIZE"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("FADETIME", 20000f, 0f, 5000f, 22));
            mCustomEffectItems.add(new ComponentCustomEffectItem("MAXAMP", 100000f, 1f, 1f, 23));
            mCustomEffectItems.add(new ComponentCustomEffectItem("THRESHOLD", 1f, 0f, 0.1f, 24));
            mCustomEffectItems.add(new HeaderCustomEffectItem("SFX REVERB"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DECAY TIME", 20000f, 100f, 1500f, 25));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DENSITY", 100f, 0f, 100f, 26));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DIFFUSION", 100f, 0f, 100f, 27));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DRY LEVEL", 20f, -80f, 0f, 28));
            mCustomEffectItems.add(new ComponentCustomEffectItem("EARLY DELAY", 300f, 0f, 20f, 29));
            mCustomEffectItems.add(new ComponentCustomEffectItem("EARLY/LATE MIX", 100f, 0f, 50f, 30));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DECAY HF RATIO", 100f, 10f, 50f, 31));
            mCustomEffectItems.add(new ComponentCustomEffectItem("HF REFERENCE", 20000f, 20f, 5000f, 32));
            mCustomEffectItems.add(new ComponentCustomEffectItem("HIGH CUT", 20000f, 20f, 20000f, 33));
            mCustomEffectItems.add(new ComponentCustomEffectItem("REVERB DELAY", 100f, 0f, 40f, 34));
            mCustomEffectItems.add(new ComponentCustomEffectItem("LOW SHELF FREQUENCY", 1000f, 20f, 250f, 35));
            mCustomEffectItems.add(new ComponentCustomEffectItem("Low Shelf Gain", 12f, -36f, 0f, 36));
            mCustomEffectItems.add(new ComponentCustomEffectItem("WET LEVEL", 20f, -80f, -6f, 37));
            mCustomEffectItems.add(new HeaderCustomEffectItem("CHORUS"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DEPTH", 100f, 0f, 3f, 38));
            mCustomEffectItems.add(new ComponentCustomEffectItem("VOLUME", 100f, 0f, 50f, 39));
            mCustomEffectItems.add(new ComponentCustomEffectItem("RATE", 20f, 0f, 0.8f, 40));
            // An ad item is placed at both ends; the first one shifts every later index by one.
            mCustomEffectItems.add(0, new BasicAdapter.NativeAdItem());
            mCustomEffectItems.add(new BasicAdapter.NativeAdItem());
            // Counts headers as it walks the list and records the index of each header reached
            // when the count is a positive multiple of 3, that is the 4th, 7th and 10th headers.
            // With the leading ad, LOW PASS is the 4th header, at index 9.
            ArrayList<Integer> hederCustomComponentIndex = new ArrayList<>();
            int offset = 0;
            for (int i = 0; i < mCustomEffectItems.size(); i++) {
                if (mCustomEffectItems.get(i) instanceof HeaderCustomEffectItem) {
                    if (offset != 0 && offset % 3 == 0) {
                        hederCustomComponentIndex.add(i);
                    }
                    offset++;
                }
            }
            // Inserts a null spacer before each recorded header; adding i makes up for the shift
            // from earlier inserts, so the second spacer goes at its recorded index + 1.
            for (int i = 0; i < hederCustomComponentIndex.size(); i++) {
                mCustomEffectItems.add(i + hederCustomComponentIndex.get(i), null);
            }
        }
    }

    /**
     * Resets the list to defaults, then loads values for the effect. For custom (200) the helper
     * is given the defaults and returns the stored list, keyed by the record name or "default".
     * For a preset, each parsed element sets the component with the same property index and checks
     * its header.
     */
    private void fillCustomEffectParamsForEffectId(int effectId) {
        currentCustomEffectComponentHeaderID = -1;
        // customEffectSetup only builds when the list is empty, so clearing first is what restores
        // the defaults.
        mCustomEffectItems.clear();
        customEffectSetup();
        if (effectId == 200) {
            // get value from DB
            if (isSavedUse) {
                mCustomEffectItems = SaveEffectHelper.getInstance(EffectActivity.this).getCustomEffectItemForRecName(myRecordName, mCustomEffectItems);
            } else {
                mCustomEffectItems = SaveEffectHelper.getInstance(EffectActivity.this).getCustomEffectItemForRecName("default", mCustomEffectItems);
            }
        } else {
            ArrayList<EffectParamsParser.FilterElement> filterElements = EffectParamsParser.getInstance(EffectActivity.this).getParamsForEffectsId(effectId);
            if (filterElements != null) {
                for (int i = 0; i < filterElements.size(); i++) {
                    // Tracks the latest header seen during the scan, which is the header that owns
                    // the component about to match.
                    int lastHederCustomEffectItemIndex = -1;
                    for (int j = 0; j < mCustomEffectItems.size(); j++) {
                        if (mCustomEffectItems.get(j) instanceof HeaderCustomEffectItem) {
                            lastHederCustomEffectItemIndex = j;
                        } else {
                            if (mCustomEffectItems.get(j) instanceof ComponentCustomEffectItem) {
                                if (((ComponentCustomEffectItem) mCustomEffectItems.get(j)).getFilterPropertyIndex() == filterElements.get(i).getIndexOfCustomEffectComponent()) {
                                    ((ComponentCustomEffectItem) mCustomEffectItems.get(j)).setValue(filterElements.get(i).getValue());
                                    if (lastHederCustomEffectItemIndex != -1) {
                                        ((HeaderCustomEffectItem) mCustomEffectItems.get(lastHederCustomEffectItemIndex)).setIsChecked(true);
                                        // Only the first header switched on is remembered, so the
                                        // editor opens scrolled to the first effect the preset
                                        // uses.
                                        if (currentCustomEffectComponentHeaderID == -1) {
                                            currentCustomEffectComponentHeaderID = lastHederCustomEffectItemIndex;
                                        }
                                    }
                                    // Stops at the first component with the property index, so
                                    // each element sets one component.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches to the parameter editor: the title, the 541 layout weight (341 in grid mode) and
     * the confirm button change at once. The footer and the list slide down; when the list
     * animation ends, the custom adapter and linear layout manager replace the grid and the list
     * slides back up.
     */
    private void openCustomEfect() {
        customEfectOpen = true;
        titleT.setText(getString(R.string.custom));
        customLoopC.setVisibility(View.INVISIBLE);
        customPlayI.setVisibility(View.INVISIBLE);
        timeT.setVisibility(View.GONE);
        centerContainerR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 541));
        customCheckI.setVisibility(View.VISIBLE);
        // The listener on the shared animDown is replaced on each switch, so only the current
        // transition's end handler runs.
        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                customLoopC.setVisibility(View.VISIBLE);
                customPlayI.setVisibility(View.VISIBLE);
                // The play box is checked to match the playSound call that comes with opening the
                // editor.
                customPlayI.setChecked(true);
                mCustomEffectAdapter = new CustomEffectAdapter(EffectActivity.this, mCustomEffectItems, EffectActivity.this);
                mRecyclerView.setLayoutManager(mCustomEffectsLayoutManager);
                mRecyclerView.setAdapter(mCustomEffectAdapter);
                mRecyclerView.setPadding(0, 0, 0, 0);
                footerL.setVisibility(View.GONE);
                mRecyclerView.startAnimation(animUp);
                // Bounds check before scrolling, since the header index was recorded against the
                // list as it was loaded.
                if (currentCustomEffectComponentHeaderID != -1 && currentCustomEffectComponentHeaderID < mCustomEffectItems.size()) {
                    mCustomEffectsLayoutManager.scrollToPosition(currentCustomEffectComponentHeaderID);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        footerL.startAnimation(footerDown);
        mRecyclerView.startAnimation(animDown);
    }

    /**
     * Returns to the effect grid: stops playback and hides the custom controls at once. Once the
     * slide-down ends it clears customEfectOpen and restores the title, weight, 7 dp side padding,
     * grid manager, adapter, scroll position and footer.
     */
    private void openAllEfect() {
        if (isSoundIsPlaying) {
            isStopCallFromPlay = true;
        }
        stopSound();
        customLoopC.setVisibility(View.GONE);
        customCheckI.setVisibility(View.GONE);
        customPlayI.setVisibility(View.GONE);
        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                customEfectOpen = false;
                titleT.setText(myRecordName);
                centerContainerR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 341));
                timeT.setVisibility(View.VISIBLE);
                mRecyclerView.setPadding(PixelUtil.dpToPx(EffectActivity.this, 7), 0, PixelUtil.dpToPx(EffectActivity.this, 7), 0);
                mRecyclerView.setLayoutManager(mEffectsLayoutManager);
                mRecyclerView.setAdapter(mAdapter);
                mEffectsLayoutManager.scrollToPosition(getEffectOffsetForEffectId());
                footerL.setVisibility(View.VISIBLE);
                // The footer was hidden while the editor was open; fill-before applies the start
                // frame of the slide-up before it runs.
                footerUp.setFillBefore(true);
                footerL.startAnimation(footerUp);
                mRecyclerView.startAnimation(animUp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRecyclerView.startAnimation(animDown);
    }

    /**
     * Linear search for the current id; ad and empty slots are skipped by the type check, and 0 is
     * returned when the id is missing, which after fillEffects is the normal item.
     */
    private int getEffectOffsetForEffectId() {
        int retVal = 0;
        for (int i = 0; i < mEffects.size(); i++) {
            if (mEffects.get(i) instanceof Effect) {
                if (((Effect) mEffects.get(i)).getEffectId() == currentEffectID) {
                    retVal = i;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Native entry points, called only from WorkTaskFmod so they run off the UI thread.
     */
    private native void fmodStartPlay(String fileName, float sampleRate);

    private native void fmodStopPlay();

    private native void fmodSaveEffect(String from, String to, float sampleRate);

    //FMOD callbacks
    public void fmodSoundStoped() {
        // Callback from the native side; it touches views, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isSoundIsPlaying = false;
                if (mAmplitudeSurfaceView != null) {
                    mAmplitudeSurfaceView.startAnimation(0, 0, 0, false);
                }
                if (customPlayI != null) {
                    customPlayI.setChecked(false);
                }
                // Clears the flag that marked this stop as issued during playback.
                isStopCallFromPlay = false;
            }
        });
    }

    /**
     * Unlike the stop callback, this runs on the caller's thread; it starts the overlay animation
     * with the trim range and the loop box state.
     */
    public void fmodSoundStarted(int soundDuration) {
        isSoundIsPlaying = true;
        if (mAmplitudeSurfaceView != null) {
            mAmplitudeSurfaceView.setDuration(soundDuration);
            mAmplitudeSurfaceView.startAnimation(minRangePercant, maxRangePercant, soundDuration, customLoopC.isChecked());
        }
    }

    /**
     * Passes a revised duration from the native side to the overlay.
     */
    public void fmodSoundDurationUpdated(int updatedTime) {
        if (mAmplitudeSurfaceView != null) {
            mAmplitudeSurfaceView.setDuration(updatedTime);
        }
    }

    /**
     * Native query for whether an effect is on: effectIndex counts headers from 0, so 2 is the
     * third header, HIGH PASS, and the result is that header's checked state. An index past the
     * last header or any exception gives false.
     */
    public boolean fmodEffectActive(int effectIndex) {
        int offset = -1;
        boolean isActive = false;
        try {
            for (int i = 0; i < mCustomEffectItems.size(); i++) {
                if (mCustomEffectItems.get(i) instanceof HeaderCustomEffectItem) {
                    offset++;
                    if (offset == effectIndex) {
                        isActive = ((HeaderCustomEffectItem) mCustomEffectItems.get(i)).isChecked();
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isActive;
    }

    /**
     * Native query for a parameter value: returns getValueForFmod of the first component with the
     * given property index, so 2 is the HIGH PASS cutoff and 4 the LOW PASS cutoff. An index with
     * no match or an exception gives 0; every lookup is logged.
     */
    public float fmodGetPropertyValue(int propertyIndex) {
        float value = 0f;
        try {
            for (int i = 0; i < mCustomEffectItems.size(); i++) {
                if (mCustomEffectItems.get(i) instanceof ComponentCustomEffectItem) {
                    if (((ComponentCustomEffectItem) mCustomEffectItems.get(i)).getFilterPropertyIndex() == propertyIndex) {
                        Log.d("Stampa", "<FilterElement Index='" + String.valueOf(((ComponentCustomEffectItem) mCustomEffectItems.get(i)).getFilterPropertyIndex()) + "' Value='" + String.valueOf(((ComponentCustomEffectItem) mCustomEffectItems.get(i)).getValueForFmod()) + "'/>");
                        value = ((ComponentCustomEffectItem) mCustomEffectItems.get(i)).getValueForFmod();
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Looping applies only inside the custom editor, so grid playback ends once even when the loop
     * box was left checked.
     */
    public boolean fmodSoundLoopActive() {
        if (!customEfectOpen) {
            return false;
        }
        boolean result = false;
        if (customLoopC != null) {
            result = customLoopC.isChecked();
        }
        return result;
    }

    /**
     * Both ends are returned as percentages from 0 to 100, not as times.
     */
    public float fmodGetStartPosition() {
        return minRangePercant;
    }

    public float fmodGetEndPosition() {
        return maxRangePercant;
    }

    /**
     * Shows the main spinner for an export, reusing the animation object that was cancelled when
     * the waveform finished loading.
     */
    public void fmodCallLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarMainI.setVisibility(View.VISIBLE);
                progressBarMainI.startAnimation(loadingAnimation);
            }
        });
    }

    /**
     * Runs on the UI thread after an export. It hides the spinner, then either shares the exported
     * file through the package's FileProvider authority with a store link built from the package
     * name, or asks where to install it; any exception is swallowed.
     */
    public void fmodFinishSaveing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBarMainI.clearAnimation();
                    progressBarMainI.setVisibility(View.GONE);
                    if (saveForShare) {
                        Uri uri = FileProvider.getUriForFile(
                                EffectActivity.this,
                                getPackageName() + ".provider",
                                new File(FileHelper.filePathForSaveExternal(EffectActivity.this)));
                        SendManager.getInstance().initShareManagerForSharingAudioFromExternalStorage(EffectActivity.this, uri, "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.shareMessage), getString(R.string.app_name));
                        SendManager.getInstance().shareViaSocialNetworks();
                    } else {
                        String ringtoneLabel = getString(R.string.ringtone);
                        String notificationLabel = getString(R.string.notification);
                        String alarmLabel = getString(R.string.alarm);


                        AlertDialog.Builder bld = new AlertDialog.Builder(EffectActivity.this);
                        bld.setOnCancelListener(dialog -> {
                            // show interstetial
                            showBackInterstitial();
                        });
                        // Returns false, so back is still handled normally after the ad attempt
                        // and the dismiss.
                        bld.setOnKeyListener((dialog, keyCode, event) -> {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // show interstetial
                                showBackInterstitial();
                                dialog.dismiss();
                            }
                            return false;
                        });

                        bld.setTitle(getString(R.string.set_ringtone_as))
                                .setItems(new String[]{ringtoneLabel, notificationLabel, alarmLabel},
                                        (dialog, which) -> {
                                            // which is the tapped row: 0 ringtone, 1 notification,
                                            // 2 alarm, and it is passed to RingtoneUtil as is; the
                                            // file is the same external path that the export
                                            // wrote.
                                            RingtoneUtil.setRingtoneFromExternalStorage(EffectActivity.this, which, new File(FileHelper.filePathForSaveExternal(EffectActivity.this)));
                                        }).show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Views have their real size once the window gains focus, so the waveform is built here, once,
     * and only when extras were present.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mBundle != null && !isSignalDraw) {
            isSignalDraw = true;
            setUpAndDrawSignal();
        }
    }

    /**
     * Stops playback whenever the screen loses the foreground.
     */
    @Override
    public void onPause() {
        if (isSoundIsPlaying) {
            isStopCallFromPlay = true;
        }
        stopSound();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // An unsaved temporary recording is deleted only when the activity is really finishing,
        // not when it is merely hidden.
        if (isFinishing() && !isSavedUse && soundPath != null) {
            //Delete temp rec File
            FileHelper.deleteRecFIle(soundPath);
        }
        super.onStop();
        // When only hidden, the ad slots are replaced with empty items.
        if (!isFinishing()) {
            removeNative();
        }
    }

    /**
     * Rebuilds mEffects with empty slots where ads were, then swaps any UnifiedNativeAd entries in
     * the custom list for EmptyItem; the current effect id is kept, so the selection mark returns.
     */
    private void removeNative() {
        fillEffects();
        createEmptyOrNativeForEffectsList(false);
        for (int i = 0; i < mCustomEffectItems.size(); i++) {
            if (mCustomEffectItems.get(i) instanceof UnifiedNativeAd) {
                mCustomEffectItems.set(i, new BasicAdapter.EmptyItem());
            }
        }
        if (mCustomEffectAdapter != null) {
            mCustomEffectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back handling: inside the editor it may show the back ad and returns to the grid. Outside
     * it, an unsaved recording needs confirmation, and leaving then lets onStop delete the temp
     * file; a saved one closes directly.
     */
    private void exit() {
        if (customEfectOpen) {
            // show interstetial if back pressed
            showBackInterstitial();
            //Close custom effect
            openAllEfect();
        } else {
            if (!isSavedUse) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.notSaveDialogTitle))
                        .setMessage(getString(R.string.notSaveDialogMessage))
                        .setPositiveButton(getString(R.string.notSaveDialogYes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //save for back interstetial
                                showBackInterstitial();
                                dialog.dismiss();
                                finish();
                            }

                        })
                        .setNegativeButton(getString(R.string.notSaveDialogNo), (dialog, which) -> dialog.dismiss())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Releases FMOD, which onCreate set up with FMOD.init.
     */
    @Override
    protected void onDestroy() {
        //Close Fmod
        FMOD.close();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets SendManager react when the user comes back, for example from a share target.
        SendManager.getInstance().onResume();
    }

    /**
     * Only the first result is read and the request code is not checked. A grant starts the
     * export. A denial may first offer a retry dialog when a rationale should be shown, and then,
     * in every denied case, a dialog leading to the app's settings page, so both can appear
     * together.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveForShareOrRingtone();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT < 29 && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // user rejected the permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(EffectActivity.this);
                    builder.setTitle(getString(R.string.permission_denied));
                    if (saveForShare) {
                        builder.setMessage(getString(R.string.permission_storage));
                    } else {
                        builder.setMessage(getString(R.string.permission_storage_ringtone));
                    }
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(EffectActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), null);
                    builder.show();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(EffectActivity.this);
                builder.setTitle(getString(R.string.permission_denied));
                if (saveForShare) {
                    builder.setMessage(getString(R.string.permission_storage_settings));
                } else {
                    builder.setMessage(getString(R.string.permission_storage_ringtone_settings));
                }
                builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // The settings screen returns through onActivityResult with the storage
                        // code, which retries the export.
                        startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
        }
    }

    /**
     * After the app settings screen, asks for storage again if it is still missing on API levels
     * below 29, and runs the export in any case; after the write-settings screen, the whole
     * ringtone check runs again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(EffectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(EffectActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
            }
            saveForShareOrRingtone();
        } else if (requestCode == REQUEST_WRITE_SETTINGS_CODE) {
            checkPermissionAndRun();
        }
    }

    /**
     * Continues only if the app may change system settings; the storage request and the export
     * then follow the same steps as the share path.
     */
    private void checkPermissionAndRun() {
        if (checkSystemWritePermission()) {
            if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(EffectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(EffectActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
            }
            saveForShareOrRingtone();
        }
    }

    /**
     * Below API 23 this is always true. From 23 on it checks Settings.System.canWrite, and when
     * that is false it opens a dialog leading to the write-settings screen and returns false at
     * once, since the dialog does not wait.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= 23) {
            retVal = Settings.System.canWrite(this);
            if (!retVal) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EffectActivity.this);
                builder.setTitle(getString(R.string.permission_denied));
                builder.setMessage(getString(R.string.permission_writesettings_ringtone_settings));
                builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_CODE);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
        }
        return retVal;
    }

    /**
     * Stops playback, then queues the native export (opcode 3) 10 ms later; fmodFinishSaveing then
     * uses the file at the same FileHelper.filePathForSaveExternal path.
     */
    private void saveForShareOrRingtone() {
        if (isSoundIsPlaying) {
            isStopCallFromPlay = true;
        }
        stopSound();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new WorkTaskFmod().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
            }
        }, 10);
    }

    /**
     * Runs one native call per task, chosen by the first argument: 1 plays, 2 stops, and any other
     * value exports soundPath to the external save path at HomeActivity.mSampleRate. The call
     * blocks its worker for as long as it runs, and the result is unused.
     */
    class WorkTaskFmod extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            if (params[0] == 1) {
                fmodStartPlay(soundPath, HomeActivity.mSampleRate);
            } else if (params[0] == 2) {
                fmodStopPlay();
            } else {
                fmodSaveEffect(soundPath, FileHelper.filePathForSaveExternal(EffectActivity.this), HomeActivity.mSampleRate);
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }

    /**
     * Renders the waveform bitmaps on a worker thread, then on the UI thread shows them, removes
     * the loading spinner, slides the list in, loads the params for the current effect and starts
     * the first playback.
     */
    class WorkTaskCreateBitmap extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            pathToBitmapHelper.init(ContextCompat.getColor(EffectActivity.this, R.color.waveColor), ContextCompat.getColor(EffectActivity.this, R.color.waveProgressColor));
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mAmplitudeView.setImageBitmap(pathToBitmapHelper.getBitmap());
            mAmplitudeSurfaceView.setBitmap(pathToBitmapHelper.getBitmapForAnimation());
            progressBarI.clearAnimation();
            loadingAnimation.cancel();
            progressBarI.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            Animation myAnim = AnimationUtils.loadAnimation(EffectActivity.this, R.anim.translate_x);
            mRecyclerView.startAnimation(myAnim);
            fillCustomEffectParamsForEffectId(currentEffectID);
            playSound();
        }
    }

    /**
     * Moving a slider switches on its effect: the walk goes back from the changed item to the
     * nearest header above it, checks it if unchecked and refreshes the list. For index 0 the loop
     * does not run, so nothing changes.
     */
    @Override
    public void onCustomEffectSeekBarChnged(int customEffectItemIndex) {
        for (int i = customEffectItemIndex - 1; i >= 0; i--) {
            if (mCustomEffectItems.get(i) instanceof HeaderCustomEffectItem) {
                if (!((HeaderCustomEffectItem) mCustomEffectItems.get(i)).isChecked()) {
                    ((HeaderCustomEffectItem) mCustomEffectItems.get(i)).setIsChecked(true);
                    mCustomEffectAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /*Banner*/
    @Override
    public void onBannerLoaded(AdView adView) {
        RelativeLayout bannerR = findViewById(R.id.bannerR);
        bannerR.addView(adView);
    }

    /**
     * Adapter positions in mEffects that hold ad or empty slots, read by the span lookup below.
     */
    ArrayList<Integer> nativePositions = new ArrayList<>();

    /**
     * Inserts slots at name index 8 and at every later multiple of 20, each shifted by the slots
     * already inserted. With 45 names, i = 8, 20 and 40 give positions 8, 21 and 42. The bound is
     * the name count, not mEffects, and the slot kind depends on loadNative.
     */
    private void createEmptyOrNativeForEffectsList(boolean loadNative) {
        nativePositions.clear();
        int indexOffset = 0;
        int index = 8;
        for (int i = index; i < HomeActivity.resourcesNames.size(); i++) {
            if (i == 8 || i % 20 == 0) {
                nativePositions.add(i + indexOffset);
                if (loadNative) {
                    mEffects.add(i + indexOffset, new BasicAdapter.NativeAdItem());
                } else {
                    mEffects.add(i + indexOffset, new BasicAdapter.EmptyItem());
                }
                indexOffset++;
            }
        }
        // ad items span the full grid row
        ((GridLayoutManager) mEffectsLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Slot positions span all 4 grid columns, so each ad or empty slot fills its own
                // row; every other item takes one column.
                if (nativePositions.contains(position)) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        if (mAdapter != null) {
            // Skipped on the first call from onCreate, where the adapter does not exist yet.
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean checkIfNativeAddedForEffectsList() {
        int nativeCounter = 0;
        for (int i = 0; i < mEffects.size(); i++) {
            if (mEffects.get(i) instanceof BasicAdapter.NativeAdItem) {
                nativeCounter++;
            }
        }
        return nativeCounter == nativePositions.size();
    }
}
