/*
 * Binds MyRecord rows into swipeable items whose hidden view holds a delete button. Tapping a row
 * opens EffectActivity with the recording's file path and name. Deleting removes the record from
 * storage and from the shared mData list, then updates the list. The swipe state of rows is kept
 * through mItemManger, which getSwipeLayoutResourceId points at the R.id.swipe view of each row.
 */
package com.solmerel.voice.nw.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.EffectActivity;
import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.components.AutoResizeTextView;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.models.MyRecord;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

public class RecordedAdapter extends BasicAdapter {


    public RecordedAdapter(Activity mCon, ArrayList<Object> myDataset) {
        super(mCon, myDataset);

    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_record_item, parent, false);
        return new MyRecordViewHolder(view);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, final int position) {
        super.bind(viewHolder, position);
        final MyRecordViewHolder vh = (MyRecordViewHolder) viewHolder;

        // The row item is read as a MyRecord.
        final MyRecord myRecord = (MyRecord) mData.get(position);


        // LayDown keeps the bottom delete view in place while the surface slides over it.
        vh.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);


        vh.myRecContainerR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file path is resolved from the record name at tap time through
                // SaveEffectHelper and passed with the name as extras.
                Intent i = new Intent(mActivity, EffectActivity.class);
                i.putExtra("mRecordFilePath", SaveEffectHelper.getInstance(mActivity).getSoundPathForRecordName(mActivity, myRecord.getName()));
                i.putExtra("mMyRecordName", myRecord.getName());
                mActivity.startActivity(i);
            }
        });
        vh.effectI.setImageResource(myRecord.getEffectResId());

        vh.recordNameT.setText(myRecord.getName());
        vh.recordDurationT.setText(myRecord.getDuration());

        vh.deleteI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage is deleted first, then the row's open swipe layout is dropped from
                // mItemManger before the item is removed at the position captured in bind.
                // notifyItemRangeChanged rebinds the rows after it, so their listeners capture
                // their new, lower positions.
                SaveEffectHelper.getInstance(mActivity).deleteRecord(mActivity, myRecord.getName());
                mItemManger.removeShownLayouts(vh.swipeLayout);
                mData.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, mData.size());
                // Closes every open row so no swiped state carries over to the shifted rows.
                mItemManger.closeAllItems();
            }
        });

        // Registers this row's swipe layout with mItemManger under its position.
        mItemManger.bind(vh.itemView, position);

    }

    /**
     * Every row uses the same SwipeLayout id.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }


    public class MyRecordViewHolder extends RecyclerView.ViewHolder {
        public ImageView effectI;
        public ImageView arrowI;
        public AutoResizeTextView recordNameT;
        public AutoResizeTextView recordDurationT;
        public ImageView deleteI;
        public RelativeLayout myRecContainerR;
        /**
         * Field initialisers run after super(v), so itemView is already set when this lookup runs.
         */
        SwipeLayout swipeLayout = itemView.findViewById(R.id.swipe);

        MyRecordViewHolder(View v) {
            super(v);
            effectI = v.findViewById(R.id.effectI);
            arrowI = v.findViewById(R.id.arrowI);

            deleteI = v.findViewById(R.id.deleteI);
            myRecContainerR = v.findViewById(R.id.myRecContainerR);
            recordNameT = v.findViewById(R.id.recordNameT);
            recordNameT.setTypeface(FontsHelper.getInstance(mActivity).getFontMain());
            recordNameT.setTextColor(ContextCompat.getColor(mActivity, R.color.defaultTextColor));

            recordDurationT = v.findViewById(R.id.recordDurationT);
            recordDurationT.setTypeface(FontsHelper.getInstance(mActivity).getFontMain());
            recordDurationT.setTextColor(ContextCompat.getColor(mActivity, R.color.defaultTextColor));
        }
    }


}
