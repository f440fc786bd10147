/*
 * Shows effect icons where one effect at a time is marked selected and drawn with its "_sel"
 * drawable variant. A tap selects the effect, clears the mark on every other Effect item in mData,
 * redraws the list and reports the effect id through EffectsAdapterInterface. canPlay and
 * mCountDownTimer are shared by all rows, so taps on any icon within 350 ms of an accepted tap are
 * ignored.
 */
package com.solmerel.voice.nw.adapters;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.models.Effect;

import java.util.ArrayList;

public class EffectsAdapter extends BasicAdapter {


    private EffectsAdapterInterface mEffectsAdapterInterface;

    /**
     * The single timer that reopens canPlay after a tap; one instance serves every row.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * False for 350 ms after an accepted tap on any icon.
     */
    private boolean canPlay = true;


    public EffectsAdapter(Activity mCon, ArrayList<Object> myDataset, EffectsAdapterInterface mEffectsAdapterInterface) {
        super(mCon, myDataset);
        this.mEffectsAdapterInterface = mEffectsAdapterInterface;
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.effect_item, parent, false);
        return new ViewItemHolder(view);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, final int position) {
        super.bind(viewHolder, position);

        final ViewItemHolder holder = (ViewItemHolder) viewHolder;

        boolean selected = ((Effect) mData.get(position)).isSelected();

        // Stays 0 if the reflective lookup throws; the check below then leaves the holder's
        // previous image unchanged.
        int resId = 0;
        try {
            if (!selected) {
                // Resolves the drawable by name through reflection: a resName N reads the field N,
                // or N_sel when the effect is selected.
                resId = R.drawable.class.getField(((Effect) mData.get(position)).getResName()).getInt(null);
            } else { //selected
                String resName = ((Effect) mData.get(position)).getResName();
                resId = R.drawable.class.getField(resName + "_sel").getInt(null);
            }
        } catch (Exception e) {
        }

        if (resId > 0) {
            holder.effectI.setImageResource(resId);
        }


        holder.effectI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canPlay) {
                    canPlay = false;
                    // Cancels any earlier timer so only one is running.
                    if (null != mCountDownTimer) {
                        mCountDownTimer.cancel();
                    }
                    // Only onFinish matters; it reopens canPlay after 350 ms, and the 50 ms ticks
                    // do nothing.
                    mCountDownTimer = new CountDownTimer(350, 50) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            canPlay = true;
                        }
                    }.start();

                    // Selection changes only when the tapped effect is not already selected.
                    // clickOnPlay below fires either way, so tapping the selected effect plays it
                    // again.
                    if (!((Effect) mData.get(position)).isSelected()) {
                        for (int i = 0; i < mData.size(); i++) {
                            if (mData.get(i) instanceof Effect) {
                                ((Effect) mData.get(i)).setSelected(false);
                            }
                        }
                        ((Effect) mData.get(position)).setSelected(true);
                        // A full refresh is used because both the newly selected icon and the one
                        // that lost its mark must redraw.
                        notifyDataSetChanged();
                    }
                    if (null != mEffectsAdapterInterface) {
                        mEffectsAdapterInterface.clickOnPlay(((Effect) mData.get(position)).getEffectId());
                    }
                }
            }
        });
    }


    /**
     * Holds the single icon view of each effect row.
     */
    public class ViewItemHolder extends RecyclerView.ViewHolder {

        public ImageView effectI;

        ViewItemHolder(final View v) {
            super(v);
            effectI = v.findViewById(R.id.effectI);
        }
    }


    public interface EffectsAdapterInterface {
        void clickOnPlay(int effectId);
    }

}
