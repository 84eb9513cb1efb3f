/*
 * Feeds a RecyclerView with the prizes read from the database, one row per prize showing its venue
 * and formatted expiry. The list is loaded once, when the adapter is built, so prizes stored later
 * appear only in a new adapter. A tap on a row passes that row's view and prize to the listener
 * set through SetOnItemClickListener, if one is set.
 */
package za.co.welbetec.myopine.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import za.co.welbetec.myopine.R;
import za.co.welbetec.myopine.data.DataHandler;
import za.co.welbetec.myopine.model.Prize;
import za.co.welbetec.myopine.util.DateUtil;

/**
 * The stored prizes, one row each with the venue and the expiry day.
 */
public class PrizeAdapter extends RecyclerView.Adapter<PrizeAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Prize prize);
    }

    /**
     * Read during field initialization, in id order, through DataHandler's application context.
     */
    private final List<Prize> mPrizes = new DataHandler().getPrizes();
    private OnItemClickListener mItemClickListener;

    public void SetOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prize, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Prize prize = mPrizes.get(position);
        holder.venue.setText(prize.venue);
        // The stored expiry text is parsed and reformatted before it is inserted into the
        // prize_expires string.
        holder.expires.setText(holder.itemView.getContext().getString(R.string.prize_expires,
                DateUtil.formatRNBDate(DateUtil.parseDate(prize.expiresDate))));
        // The listener is read at click time, so one set after binding still receives the clicks.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, prize);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPrizes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView venue;
        final TextView expires;

        ViewHolder(View itemView) {
            super(itemView);
            venue = (TextView) itemView.findViewById(R.id.venue);
            expires = (TextView) itemView.findViewById(R.id.expires);
        }
    }
}
