/*
 * Shows one prize's venue, details, certificate number, won date and expiry, and its redeem date
 * when the prize counts as redeemed. The prize arrives serialized in the arguments. When built
 * with askCalendar, a first creation asks whether to use the calendar. Yes turns the setting on
 * and adds the event, first requesting calendar permissions if any is missing. No turns the
 * setting off, as does any denial in the permission answer.
 */
package za.co.welbetec.myopine.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import za.co.welbetec.myopine.R;
import za.co.welbetec.myopine.model.Prize;
import za.co.welbetec.myopine.util.CalendarUtil;
import za.co.welbetec.myopine.util.DateUtil;

public class PrizeDetailsFragment extends BasePermissionFragment {

    private static final String KEY_PRIZE = "KEY_PRIZE";
    private static final String KEY_ASK_CALENDAR = "KEY_ASK_CALENDAR";
    /**
     * Both are requested together; the event is added only when every one of them is granted.
     */
    private static final String[] CALENDAR_PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    private Prize mPrize;

    public PrizeDetailsFragment() {
    }

    /**
     * askCalendar: ask whether to put the prize into the calendar once the details show.
     */
    public static PrizeDetailsFragment newInstance(Prize prize, boolean askCalendar) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PRIZE, prize);
        bundle.putBoolean(KEY_ASK_CALENDAR, askCalendar);
        PrizeDetailsFragment fragment = new PrizeDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the arguments on every creation, including after recreation, so mPrize is
        // set before onCreateView uses it.
        mPrize = (Prize) getArguments().getSerializable(KEY_PRIZE);
        // A null savedInstanceState means a first creation, so the question is not asked again
        // after the fragment is recreated.
        if (savedInstanceState == null && getArguments().getBoolean(KEY_ASK_CALENDAR)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.calendar_question)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // Stored before the permission check, so the setting is already on while
                        // the permission dialog is open.
                        mSettingsStorage.setCalendarEnabled(true);
                        // True means both permissions were held, and the event is added at once;
                        // otherwise onPermissionsResult finishes the work.
                        if (requestPermissionIfNeeded(CALENDAR_PERMISSIONS)) {
                            CalendarUtil.addEventToCalender(getActivity(), mPrize);
                        }
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> mSettingsStorage.setCalendarEnabled(false))
                    .show();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prize_details, container, false);
        ((TextView) view.findViewById(R.id.venue)).setText(mPrize.venue);
        ((TextView) view.findViewById(R.id.details)).setText(mPrize.details);
        ((TextView) view.findViewById(R.id.certificate)).setText(getString(R.string.prize_certificate, mPrize.certificateNumber));
        ((TextView) view.findViewById(R.id.won)).setText(getString(R.string.prize_won, DateUtil.formatRNBDate(DateUtil.parseDate(mPrize.wonDate))));
        ((TextView) view.findViewById(R.id.expires)).setText(getString(R.string.prize_expires, DateUtil.formatRNBDate(DateUtil.parseDate(mPrize.expiresDate))));
        if (mPrize.isRedeem()) {
            TextView redeemed = (TextView) view.findViewById(R.id.redeemed);
            // An empty or unreadable redeem date still counts as redeemed.
            Date redeemDate = DateUtil.parseDate(mPrize.redeemDate);
            // With no readable date, the redeemed text gets an empty string where the date would
            // go.
            redeemed.setText(getString(R.string.prize_redeemed, redeemDate != null ? DateUtil.formatRedeemDate(redeemDate) : ""));
            redeemed.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    protected void onPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // A single denial, e.g. write refused while read is granted, turns the setting off and
        // adds nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                mSettingsStorage.setCalendarEnabled(false);
                return;
            }
        }
        CalendarUtil.addEventToCalender(getActivity(), mPrize);
    }
}
