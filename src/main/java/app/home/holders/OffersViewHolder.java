/*
 * Shows the daily-offer banner image with a live countdown to the offer's end, and hides both
 * views when data is missing or the offer has ended. bind checks the wrapper, colours the
 * countdown, loads the banner with Glide and compares the end date with a Paris-shifted current
 * time. It then starts a CountDownTimer whose ticks recompute the remaining time from the wall
 * clock, not from the timer's own value. The static toParisTime is also used by
 * CategoryProductsViewHolder to judge whether product offers are still active.
 */
package app.home.holders;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.gartetra.consumeraswatson.model.DailyOffersData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OffersViewHolder extends BaseHolder {

    public static class DailyOffersWrapper {
        private DailyOffersData dailyOffers;

        public DailyOffersWrapper(DailyOffersData dailyOffers) {
            this.dailyOffers = dailyOffers;
        }
    }

    public interface OfferClickListener {
        void onOfferClick(DailyOffersWrapper offer, String url);
    }


    private ImageView offersImage;
    private TextView offersText;
    /**
     * Holds at most one running timer, because startCountdown and hideOffer cancel the current one
     * before replacing it or hiding the views.
     */
    private CountDownTimer countDownTimer = null;

    public OffersViewHolder(View offers) {
        super(offers);
        offersImage = offers.findViewById(R.id.ivOffers);
        offersText = offers.findViewById(R.id.tvOffers);

    }

    /**
     * Formats the date as wall-clock text in the device time zone and reparses that text as Paris
     * time, which moves the instant by the difference between the two offsets. For example, on a
     * UTC device in winter, 12:00 UTC becomes the text 12:00:00, read back as 12:00 Paris, which
     * is 11:00 UTC. On any exception, the message is logged and the input is returned unchanged.
     */
    public static Date toParisTime(Date date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String dateStr = sdf.format(date);
            sdf.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
            return sdf.parse(dateStr);
        } catch (Exception e) {
            Log.d("EXC", e.getMessage());
        }
        return date;
    }

    private void startCountdown(long milliseconds, Date utcAsLocal) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(milliseconds, 1000) {
            public void onTick(long millisUntilFinished) {

                try {
                    Date today = new Date();
                    // Once the end is passed, the tick hides the banner and cancels the timer from
                    // inside its own callback.
                    if (today.after(utcAsLocal)) {
                        hideOffer();
                        return;
                    }
                    long difference = utcAsLocal.getTime() - today.getTime();
                    long days = difference / (24 * 60 * 60 * 1000);

                    difference -= (days * (24 * 60 * 60 * 1000));
                    long hours = difference / (60 * 60 * 1000);
                    difference -= (hours * (60 * 60 * 1000));
                    long minutes = difference / (60 * 1000);
                    difference -= (minutes * (60 * 1000));
                    long seconds = difference / (1000);

                    // A remaining 90,061,000 ms splits into 1 day, 1 h, 1 min and 1 s. The day is
                    // then folded into hours, giving 25h 01m 01s, and hours are capped at 99 so
                    // the field stays two digits.
                    hours += days * 24;

                    hours = hours > 99 ? 99 : hours;

                    String daysText = String.format("%02d", days);
                    String hoursText = String.format("%02d", hours);
                    String minutesText = String.format("%02d", minutes);
                    String secondsText = String.format("%02d", seconds);

                    String countdown = hoursText + "h " + minutesText + "m " + secondsText + "s";

                    // The label text is built here in French rather than taken from string
                    // resources.
                    offersText.setText("Plus que " + countdown);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    private void hideOffer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        offersText.setVisibility(View.GONE);
        offersImage.setVisibility(View.GONE);
    }

    public void bind(DailyOffersWrapper dailyOffers, OfferClickListener listener) {
        // A null offer, banner URL or end date hides the whole banner and skips the rest of the
        // bind, including the click listener and image load.
        if (dailyOffers.dailyOffers == null || dailyOffers.dailyOffers.getMobileBannerUrl() == null || dailyOffers.dailyOffers.getEndDate() == null) {
            hideOffer();
            return;
        }

        offersImage.setVisibility(View.VISIBLE);
        offersText.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(dailyOffers.dailyOffers.getCountdownBackgroundColor())) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
            // nothing here catches it.
            offersText.setBackgroundColor(Color.parseColor(dailyOffers.dailyOffers.getCountdownBackgroundColor()));
        }

        String urlImage = AppHelper.resolveImageUrl(view.getContext(), dailyOffers.dailyOffers.getMobileBannerUrl());
        Date today = toParisTime(new Date());

        Date endDate = dailyOffers.dailyOffers.getEndDate();
        // Setting the Calendar and reading it back gives a new Date for the same instant as
        // endDate, so utcAsLocal is not null here.
        Calendar local = Calendar.getInstance();
        local.setTime(endDate);
        Date utcAsLocal = local.getTime();
        if (utcAsLocal != null) {
            if (today.after(utcAsLocal)) {
                hideOffer();
            } else {
                Long milliseconds = (utcAsLocal.getTime() - today.getTime());
                // The timer runs for one hour in milliseconds plus the remaining milliseconds
                // divided by 1000. The banner is hidden by the tick check, since onFinish does
                // nothing.
                startCountdown(1000 * 60 * 60 + milliseconds / 1000, utcAsLocal);
            }

        }
        offersImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is read at tap time, and the offers URL is resolved from
                    // AppHelper when the image is clicked.
                    listener.onOfferClick(dailyOffers, AppHelper.getDailyOffersUrl(offersImage.getContext()));
                }
            }
        });

        Glide.with(view.getContext())
                .load(urlImage)
                .into(offersImage);
    }
}
