/*
 * Binds each HistoryData entry to a history_row view that shows the number, the subscriber name,
 * the remarks and a status icon. The caller owns the list and the adapter keeps only a reference
 * to it, so changes take effect through the caller's edits followed by notifyDataSetChanged. The
 * holder exposes its retry button's listener, so the owner can add click handling in its own
 * onBindViewHolder.
 */
package com.galvedor.teletalk.biometric;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class HistoryDataAdapter extends RecyclerView.Adapter<HistoryDataAdapter.SingleItemRowHolder> {
    private List<HistoryData> historyDataList;
    private Context callerContext;

    public HistoryDataAdapter(Context context, List<HistoryData> itemsList) {
        this.callerContext = context;
        this.historyDataList = itemsList;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_row, viewGroup, false);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        HistoryData hd = historyDataList.get(i);

        holder.viewMsisdn.setText(hd.getMsisdn());
        holder.viewSubscriber.setText(hd.getSubscriber());

        holder.viewRemarks.setText(hd.getRemarks());
        // Status 4 shows success and replaces the remarks set above with COMPLETED; 99 shows
        // failure and the retry button; any other value shows as pending.
        if (hd.getStatus() == 4) {
            holder.cardViewImage.setImageResource(R.drawable.ic_success);
            holder.cardViewImage.setColorFilter(Color.GREEN);
            holder.buttonRetry.setVisibility(View.GONE);
            holder.viewRemarks.setText("COMPLETED");
        } else if (hd.getStatus() == 99) {
            holder.cardViewImage.setImageResource(R.drawable.ic_failed);
            holder.cardViewImage.setColorFilter(Color.RED);
            holder.buttonRetry.setVisibility(View.VISIBLE);
        } else {
            holder.cardViewImage.setImageResource(R.drawable.ic_pending);
            holder.cardViewImage.setColorFilter(Color.YELLOW);
            holder.buttonRetry.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return historyDataList.size();
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {
        public TextView viewMsisdn;
        public TextView viewSubscriber;
        public TextView viewRemarks;
        private Button buttonRetry;

        private ImageView cardViewImage;

        public SingleItemRowHolder(View view) {
            super(view);

            this.viewMsisdn = view.findViewById(R.id.viewMsisdn);
            this.viewSubscriber = view.findViewById(R.id.viewSubscriber);
            this.viewRemarks = view.findViewById(R.id.viewRemarks);
            this.cardViewImage = view.findViewById(R.id.cardViewImage);
            this.buttonRetry = view.findViewById(R.id.btnRetry);
        }

        /**
         * The listener goes to the retry button only, not to the whole row.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            buttonRetry.setOnClickListener(listener);
        }
    }
}
