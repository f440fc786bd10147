/*
 * Shows the settings of a custom effect as header rows with a checkbox and component rows with a
 * seek bar and a numeric value. Both row kinds write the user's changes straight back into the
 * item objects in mData, so rebinding a row restores its state. getItemType tags header items,
 * createViewHolder picks a layout by that tag, and bind fills the row. Only seek bar moves made by
 * the user are reported, by position, through CustomEffectAdapterInterface.
 */
package com.solmerel.voice.nw.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.components.AutoResizeTextView;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CustomEffectAdapter extends BasicAdapter {


    /**
     * View type for HeaderCustomEffectItem rows. It must differ from every type super.getItemType
     * returns, or headers would share holders with other rows.
     */
    private final int HEADER = 3;
    /**
     * May be null; it is checked before each call.
     */
    private CustomEffectAdapterInterface mCustomEffectAdapterInterface;


    /**
     * The pattern forces two digits on each side of the point, so 0.5 prints as "00.50".
     */
    private DecimalFormat df = new DecimalFormat("00.00");

    public CustomEffectAdapter(Activity mCon, ArrayList<Object> myDataset, CustomEffectAdapterInterface customEffectAdapterInterface) {
        super(mCon, myDataset);
        mCustomEffectAdapterInterface = customEffectAdapterInterface;
    }

    @Override
    public int getItemType(int position) {
        if (mData.get(position) instanceof HeaderCustomEffectItem) {
            return HEADER;
        } else {
            return super.getItemType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {

        // Every type other than HEADER, including any type super.getItemType returns, gets the
        // component layout and holder.
        if (viewType == HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_effect_header_item, parent, false);
            return new CustomEffectHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_effect_item, parent, false);
            return new CustomEffectViewHolder(view);
        }
    }


    @Override
    public void bind(final RecyclerView.ViewHolder holder, final int position) {
        super.bind(holder, position);


            // Headers are recognised by view type, components by item class. An item that is
            // neither gets nothing set here beyond super.bind.
            if (holder.getItemViewType() == HEADER) {
                CustomEffectHeaderViewHolder oneHeaderHolder = (CustomEffectHeaderViewHolder) holder;
                oneHeaderHolder.nameT.setText(((HeaderCustomEffectItem)mData.get(position)).getText());
                oneHeaderHolder.checkedBoxC.setChecked(((HeaderCustomEffectItem)mData.get(position)).isChecked());
                // An OnClickListener rather than a checked-change listener, so the programmatic
                // setChecked just above does not write back into the item; only a user tap stores
                // the new state.
                oneHeaderHolder.checkedBoxC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HeaderCustomEffectItem)mData.get(position)).setIsChecked(oneHeaderHolder.checkedBoxC.isChecked());
                    }
                });
            } else if (mData.get(position) instanceof ComponentCustomEffectItem) {

                CustomEffectViewHolder customEffectViewHolder = (CustomEffectViewHolder) holder;
                customEffectViewHolder.nameT.setText(((ComponentCustomEffectItem)mData.get(position)).getText());
                // The listener is installed before setProgress below. If that call changes the
                // progress, this listener runs with fromUser false, so it rewrites the item value
                // as progress/100 and the text without notifying the interface. For example, a
                // stored 0.257 becomes progress 25 and is stored back as 0.25.
                customEffectViewHolder.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Progress maps to hundredths: 75 gives 0.75, shown as "00.75".
                        float number =  progress/100f;
                           ((ComponentCustomEffectItem) mData.get(position)).setValuePercent(number);
                        customEffectViewHolder.valueT.setText(df.format(number));
                        // Only drags by the user reach the callback, with the row position
                        // captured when the row was bound.
                        if (fromUser &&  mCustomEffectAdapterInterface != null) {
                            mCustomEffectAdapterInterface.onCustomEffectSeekBarChnged(position);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // The value is scaled by 100 and truncated to int; 0.5 becomes progress 50.
                customEffectViewHolder.mSeekBar.setProgress((int) (((((ComponentCustomEffectItem) mData.get(position)).getValue())*100)));
                customEffectViewHolder.valueT.setText(df.format(((ComponentCustomEffectItem) mData.get(position)).getValue()));
            }

    }


    /**
     * Holder for component rows. Font and colours are set once per holder, not on each bind.
     */
    class CustomEffectViewHolder extends RecyclerView.ViewHolder {

        AutoResizeTextView nameT;
        AutoResizeTextView valueT;
        SeekBar mSeekBar;

        CustomEffectViewHolder(View v) {
            super(v);
            nameT = v.findViewById(R.id.nameT);
            nameT.setTypeface(FontsHelper.getInstance(mActivity).getFontMain());
            nameT.setTextColor(ContextCompat.getColor(mActivity, R.color.customEffectTextColor));
            valueT = v.findViewById(R.id.valueT);
            valueT.setTypeface(FontsHelper.getInstance(mActivity).getFontMain());
            valueT.setTextColor(ContextCompat.getColor(mActivity, R.color.customEffectValueColor));
            mSeekBar = v.findViewById(R.id.seekBar);
        }
    }

    /**
     * Holder for header rows, whose background colour marks them apart from the component rows.
     */
    class CustomEffectHeaderViewHolder extends RecyclerView.ViewHolder {

        AutoResizeTextView nameT;
        CheckBox checkedBoxC;

        CustomEffectHeaderViewHolder(View v) {
            super(v);
            nameT = v.findViewById(R.id.nameT);
            nameT.setTypeface(FontsHelper.getInstance(mActivity).getFontMain());
            nameT.setTextColor(ContextCompat.getColor(mActivity, R.color.customEffectHeaderTextColor));
            checkedBoxC = v.findViewById(R.id.checkedBoxC);
            v.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.customEffectsHeaderBgdColor));
        }
    }

    /**
     * Receives the adapter position of the component row whose seek bar the user moved.
     */
    public interface CustomEffectAdapterInterface {
        void onCustomEffectSeekBarChnged(int position);
    }
}
