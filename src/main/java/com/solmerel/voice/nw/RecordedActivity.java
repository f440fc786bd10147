/*
 * Lists the saved recordings, each with an icon for the effect it was saved with, its name and its
 * duration, in a swipeable list that opens the recording when tapped. onCreate builds the header,
 * the back button and the list view once. onResume rebuilds the whole list from SaveEffectHelper
 * each time the screen returns, adds one ad or empty filler item, and installs a fresh
 * RecordedAdapter over the shared myRecords list. onStop swaps any UnifiedNativeAd entries in that
 * list for empty items while the activity stays alive.
 */
package com.solmerel.voice.nw;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.adapters.BasicAdapter;
import com.solmerel.voice.nw.adapters.RecordedAdapter;
import com.solmerel.voice.nw.components.AutoResizeTextView;
import com.solmerel.voice.nw.helpers.DividerItemDecoration;
import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.helpers.TimeConvertorHelper;
import com.solmerel.voice.nw.models.MyRecord;
import com.solmerel.voice.nw.utils.PixelUtil;
import com.daimajia.swipe.util.Attributes;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.Collections;

public class RecordedActivity extends BasicActivity {
    ArrayList<Object> myRecords = new ArrayList<>();
    RecyclerView mRecyclerView;
    RecordedAdapter mAdapter;

    ArrayList<String> recordsName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorded);
        // The flag is static on HomeActivity and is set right after, so the swipe hint shows only
        // on the first opening while that flag stays true.
        if (!HomeActivity.swipeToDeleteTutorialShowed) {
           Toast.makeText(RecordedActivity.this,getString(R.string.swipelefttodelete),Toast.LENGTH_SHORT).show();
        }
        HomeActivity.swipeToDeleteTutorialShowed = true;
        AutoResizeTextView titleT = findViewById(R.id.titleT);
        titleT.setTextColor(ContextCompat.getColor(this, R.color.headerTitleColor));
        titleT.setTypeface(FontsHelper.getInstance(this).getFontMain());


        ImageView backI = findViewById(R.id.backI);
        backI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // recyclerView of records
        mRecyclerView = findViewById(R.id.my_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Gap between rows is 10 dp, converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(PixelUtil.dpToPx(RecordedActivity.this, 10)));

        // onBannerLoaded below places the delivered banner inside bannerR.
        initBanner();
    }


    @Override
    public void onResume() {


        // Emptied first because onResume runs again each time the screen returns, which would
        // otherwise append every record a second time.
        myRecords.clear();

        recordsName = SaveEffectHelper.getInstance(RecordedActivity.this).loadRecordNames();
        for (int i = 0; i < recordsName.size(); i++) {
            // If any lookup below throws, resId stays -1 and the record is still listed.
            int resId = -1;
            String id = "-1";
            try {
                id = String.valueOf(SaveEffectHelper.getInstance(RecordedActivity.this).getEffectIdForRecordName(recordsName.get(i)));
                // Effect id 100 maps to normal_icon and 200 to custom_icon; any other id is looked
                // up by reflection as effect_icon_ followed by the id, so id 7 reads the field
                // effect_icon_7. A missing field throws and is swallowed by the empty catch.
                if (id.equalsIgnoreCase("100")) {
                    resId = R.drawable.class.getField("normal_icon").getInt(null);
                } else if (id.equalsIgnoreCase("200")) {
                    resId = R.drawable.class.getField("custom_icon").getInt(null);
                } else {
                    resId = R.drawable.class.getField("effect_icon_" + id).getInt(null);
                }
            } catch (Exception e) {
            }
            // Duration is read from the sound file that the name resolves to, then formatted by
            // TimeConvertorHelper.
            myRecords.add(new MyRecord(resId, recordsName.get(i), TimeConvertorHelper.convert(FileHelper.getStringDuration(SaveEffectHelper.getInstance(RecordedActivity.this).getSoundPathForRecordName(RecordedActivity.this, recordsName.get(i))))));
        }

        // Reversed so the list shows the names in the opposite order from loadRecordNames.
        Collections.reverse(myRecords);
        // With more than two records, the ad item goes into the middle: five records give index 5
        // / 2 = 2, placing it before the third row. Otherwise an EmptyItem is appended at the end.
        if (recordsName.size() > 2) {
            myRecords.add(myRecords.size() / 2, new BasicAdapter.NativeAdItem());
        } else {
            myRecords.add(new BasicAdapter.EmptyItem());
        }

        // A new adapter is built on every resume over the same myRecords list. Multiple mode lets
        // several rows stay swiped open at once.
        mAdapter = new RecordedAdapter(RecordedActivity.this, myRecords);
        mAdapter.setMode(Attributes.Mode.Multiple);
        mRecyclerView.setAdapter(mAdapter);


        super.onResume();
    }


    @Override
    public void onBannerLoaded(AdView bannerView) {
        RelativeLayout bannerR = findViewById(R.id.bannerR);
        bannerR.addView(bannerView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the activity is stopped without finishing. Native ad entries are replaced
        // by EmptyItem and the list is redrawn.
        if (!isFinishing()) {
            if (null != myRecords) {
                for (int i=0;i<myRecords.size();i++) {
                    if (myRecords.get(i) instanceof UnifiedNativeAd) {
                        myRecords.set(i,new BasicAdapter.EmptyItem());
                    }
                }
            }
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


}
