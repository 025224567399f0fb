/*
 * Binds a list of Messaggio objects to RecyclerView cards, showing the title, the text, a relative
 * date and a new-message marker. Each bind parses the message timestamp, a long whose digits
 * follow yyyyMMddHHmmss in GMT. It shows only the time for today, the weekday and time within
 * seven days, and otherwise the day, month and time. setDataSet swaps the list and triggers a full
 * rebind.
 */
package com.pelbeza.checkin;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MessaggiAdapter extends RecyclerView.Adapter<MessaggiAdapter.ViewHolder> {

    private List<Messaggio> mDataset;
    private List<Messaggio> dataSet;
    private Context mContext;

    /**
     * A null list leaves the previous mDataset in place, so getItemCount and onBindViewHolder keep
     * using the old items, while dataSet takes the argument as given.
     */
    public void setDataSet(List<Messaggio> data) {
        this.dataSet = data;
        if (data != null) {
            this.mDataset = data;
        }
        this.notifyDataSetChanged();
    }


    /**
     * Provide a reference to the type of views you're using
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mCardView;
        public ViewHolder(View v) {
            super(v);
            mCardView = v;
        }
    }



    // Provide a suitable constructor (depends on the kind of dataset)
    public MessaggiAdapter(List<Messaggio> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MessaggiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_messaggio, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        Messaggio messaggio = mDataset.get(position);
        if (messaggio != null){
            ((TextView)holder.mCardView.findViewById(R.id.titolo)).setText(messaggio.getTitolo());
            ((TextView)holder.mCardView.findViewById(R.id.testo)).setText(messaggio.getMessaggio());
            // Formatters are built on every bind, and only the parsing one is set to GMT, so the
            // displayed values use the device's default zone.
            SimpleDateFormat formatoTimestamp = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat formatoOra = new SimpleDateFormat("HH:mm");
            SimpleDateFormat formatoData = new SimpleDateFormat("dd MMM HH:mm");
            SimpleDateFormat formatoSettimana = new SimpleDateFormat("EEE HH:mm");
            formatoTimestamp.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dataMessaggio = null;
            try {
                // A parse failure is only printed and leaves dataMessaggio null, which blanks the
                // date field below.
                dataMessaggio = formatoTimestamp.parse(messaggio.getTimestamp() + "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(dataMessaggio != null) {
                // A message 30 hours old that is not from today gives a difference of 1 day and
                // uses the weekday form, and one 8 days old falls to the day-month form. A future
                // date gives a negative difference, which also takes the weekday form.
                if (DateUtils.isToday(dataMessaggio.getTime())) {
                    ((TextView) holder.mCardView.findViewById(R.id.data)).setText(formatoOra.format(dataMessaggio));
                } else if (getDifferenceDays(dataMessaggio, new Date()) <= 7) {
                    ((TextView) holder.mCardView.findViewById(R.id.data)).setText(formatoSettimana.format(dataMessaggio));
                } else {
                    ((TextView) holder.mCardView.findViewById(R.id.data)).setText(formatoData.format(dataMessaggio));
                }
            }else{
                ((TextView) holder.mCardView.findViewById(R.id.data)).setText("");
            }
            // Only the exact string "X" counts as read and hides the marker; null or any other
            // value shows it.
            if ("X".equals(messaggio.getLetto())) {
                holder.mCardView.findViewById(R.id.nuovo).setVisibility(View.GONE);
            }else{
                holder.mCardView.findViewById(R.id.nuovo).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The result is truncated toward zero, so 47 hours gives 1 day, and a d1 later than d2 gives
     * zero or a negative count.
     */
    public static long getDifferenceDays(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
