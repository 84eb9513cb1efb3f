/*
 * Lets the user choose how long before a prize expires to be reminded, then opens that prize's
 * details. The prize arrives serialized in the arguments. onViewCreated hides any choice that
 * would already lie in the past and puts the expiry date in the title. The Continue button writes
 * the chosen lead time into the prize's minutesToRemind and then opens PrizeDetailsFragment with
 * it.
 */
package za.co.welbetec.myopine.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import za.co.welbetec.myopine.ItemMenu;
import za.co.welbetec.myopine.R;
import za.co.welbetec.myopine.model.Prize;
import za.co.welbetec.myopine.util.DateUtil;

public class SetReminderFragment extends BasePermissionFragment implements View.OnClickListener {

    /**
     * 15 hours, which is 900 minutes.
     */
    private static final int DAY_BEFORE_REMINDER_TIME_MINUTES = 15 * 60;
    private static final String KEY_PRIZE = "KEY_PRIZE";
    /**
     * Used only to decide whether the two-days option is still in the future.
     */
    private static final long TWO_DAYS_IN_SECONDS = 2 * 24 * 60 * 60;
    /**
     * 39 hours, which is 2340 minutes, or one day plus 15 hours.
     */
    private static final int TWO_DAYS_BEFORE_REMINDER_TIME_MINUTES = 39 * 60;
    private static final long WEEK_IN_SECONDS = 7 * 24 * 60 * 60;
    /**
     * 159 hours, which is 9540 minutes, or six days plus 15 hours.
     */
    private static final int WEEK_BEFORE_REMINDER_TIME_MINUTES = 159 * 60;
    /**
     * Month name and two-digit day, for example "March 05", using the default locale captured when
     * the class loads.
     */
    private static final SimpleDateFormat TITLE_DATE_FORMAT = new SimpleDateFormat("MMMM dd", Locale.getDefault());

    private Prize mPrize;
    private RadioButton mRadioButton2Days;
    private RadioButton mRadioButtonWeek;
    private RadioGroup mRadioGroup;
    private TextView mTitle;

    public SetReminderFragment() {
        // Required empty public constructor
    }

    public static SetReminderFragment newInstance(Prize item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PRIZE, item);
        SetReminderFragment fragment = new SetReminderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_reminder, container, false);
        mRadioButton2Days = (RadioButton) view.findViewById(R.id.radio2DayBefore);
        mRadioButtonWeek = (RadioButton) view.findViewById(R.id.radioWeekBefore);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        Button continueBtn = (Button) view.findViewById(R.id.buttonContinue);
        mTitle = (TextView) view.findViewById(R.id.textViewReminderTitle);
        continueBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mPrize = (Prize) getArguments().getSerializable(KEY_PRIZE);
            if (mPrize != null) {
                // Both times are in whole seconds. With expiry 10 days away both options show; at
                // 3 days only the two-days option shows; under 2 days both are hidden, leaving
                // only the day-before option, whose visibility is not changed here.
                long endTime = DateUtil.parseDate(mPrize.expiresDate).getTime() / 1000;
                long systemTime = System.currentTimeMillis() / 1000;
                mRadioButton2Days.setVisibility(endTime - TWO_DAYS_IN_SECONDS > systemTime ? View.VISIBLE : View.GONE);
                mRadioButtonWeek.setVisibility(endTime - WEEK_IN_SECONDS > systemTime ? View.VISIBLE : View.GONE);
                // Parses the expiry date a second time to format it for the title.
                String title = TITLE_DATE_FORMAT.format(DateUtil.parseDate(mPrize.expiresDate));
                mTitle.setText(getString(R.string.set_reminder_title, title));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // If nothing is checked (-1) or the id is unknown, the lead time falls back to the
        // day-before value.
        switch (mRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radio2DayBefore: {
                mPrize.minutesToRemind = TWO_DAYS_BEFORE_REMINDER_TIME_MINUTES;
                break;
            }
            case R.id.radioDayBefore: {
                mPrize.minutesToRemind = DAY_BEFORE_REMINDER_TIME_MINUTES;
                break;
            }
            case R.id.radioWeekBefore: {
                mPrize.minutesToRemind = WEEK_BEFORE_REMINDER_TIME_MINUTES;
                break;
            }
            default:
                mPrize.minutesToRemind = DAY_BEFORE_REMINDER_TIME_MINUTES;
        }
        openPriceDetailScreen();
    }

    /**
     * Switches to the prizes section first, then replaces it with this prize's details, passing
     * the stored flag for showing the calendar-setting dialog.
     */
    public void openPriceDetailScreen() {
        navigateTo(ItemMenu.PRIZES);
        replaceFragment(PrizeDetailsFragment.newInstance(mPrize, mSettingsStorage
                .isNeedToShowCalendarSettingSelectionDialog()), true);
    }
}
