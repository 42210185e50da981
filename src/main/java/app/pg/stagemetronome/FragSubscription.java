/*
 * Shows a VIP subscription screen built entirely from the state of the BillingHelper singleton.
 * onViewCreated looks up every widget and then calls updateSubscriptionView, which redraws the
 * screen. For a VIP it shows a lifetime notice, or the remaining days and end date with a button
 * that opens an external manage-subscription page. Otherwise it shows one purchase button for each
 * offer the helper returns. The isVip field holds the status last drawn, and U0 redraws only when
 * the helper's current status differs from it.
 */
package app.pg.stagemetronome;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import billing.BillingHelper;
import helper.ActivityTitleHelper;

public class FragSubscription extends BaseFragment {

    private TextView headingText;
    private TextView vipBenefitsHeadingText;
    private LinearLayout subscriptionDetailLayout;
    private TextView subscriptionPeriodText;
    private TextView subscriptionPeriodDetailText;
    private TextView termsAndConditionsText;
    private LinearLayout nonVipButtonGroup;
    private Button subscribeOneMonthButton = null;
    private Button subscribeOneYearButton = null;
    private Button subscribeLifetimeButton = null;
    private TextView emptyOptionsMessage = null;
    private Button manageSubscriptionButton = null;

    /**
     * Status used for the last redraw; U0 compares it with BillingHelper.isVip() so the screen is
     * rebuilt only when the status has changed.
     */
    private boolean isVip = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_subscription,container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("###### FragSubscription", "onViewCreated() - called");
        super.onViewCreated(view, savedInstanceState);

        // Without an attached activity the widget lookups below are skipped, so the fields stay
        // unset.
        if (getActivity() == null) return;

        headingText = (TextView)view.findViewById(R.id.txtHeading);
        vipBenefitsHeadingText = (TextView)view.findViewById(R.id.txtVipBenefitsHeading);
        subscriptionDetailLayout = (LinearLayout)view.findViewById(R.id.llSubscriptionDetail);
        subscriptionPeriodText = (TextView)view.findViewById(R.id.txtSubscriptionPeriod);
        subscriptionPeriodDetailText = (TextView)view.findViewById(R.id.txtSubscriptionPeriodDetail);
        termsAndConditionsText = (TextView)view.findViewById(R.id.txtTermsAndConditions);
        nonVipButtonGroup = (LinearLayout)view.findViewById(R.id.llBtnGrpForNonVip);
        subscribeOneMonthButton = (Button)view.findViewById(R.id.btnSubscribe1Month);
        subscribeOneYearButton = (Button)view.findViewById(R.id.btnSubscribe1Year);
        subscribeLifetimeButton = (Button)view.findViewById(R.id.btnSubscribeLifetime);
        emptyOptionsMessage = (TextView)view.findViewById(R.id.txtEmptySubscriptionOptionsMessage);
        manageSubscriptionButton = (Button)view.findViewById(R.id.btnManageSubscription);
        // The lookups must finish first, because updateSubscriptionView writes to every one of
        // these widget fields.
        updateSubscriptionView();
    }

    @Override
    public void z0(Bundle savedInstanceState) {
        super.z0(savedInstanceState);
    }

    @Override
    public void P0() {
        super.P0();

        ActivityMain myActivity = (ActivityMain)getActivity();
        if (myActivity != null) {
            // Clears the activity's fragment callback; this fragment has nothing to receive
            // through it.
            myActivity.setFragmentCallback(null);
        }
    }

    @Override
    public void U0() {
        super.U0();

        ActivityMain myActivity = (ActivityMain)getActivity();
        if (myActivity != null) {
            myActivity.setFragmentCallback(null);
            // Sets the activity title and passes this class's name along with it.
            ActivityTitleHelper.setTitle(myActivity, getResources().getString(R.string.frag_subscription_title), this.getClass().getName());
        }

        // Update Subscription Info
        if (isVip!=BillingHelper.getInstance(getContext()).isVip()) {
            updateSubscriptionView();
        }

    }

    @Override
    public void onRefresh() {
    }

    private void updateSubscriptionView(){

        // The listener is set on every redraw, even though the button is shown only for a VIP who
        // is not a lifetime VIP.
        manageSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (activity == null) return;

                Purchase vipPurchase = BillingHelper.getInstance(activity).getVipPurchase();
                // The query carries the value from f() of the current VIP purchase (empty when
                // there is none) and this app's package name.
                String url = getResources().getString(R.string.app_subscription_detail_url) + "?sku=" + ((vipPurchase != null) ? vipPurchase.f() : "") + "&package=" + activity.getApplicationContext().getPackageName();
                Log.d("###### FragSubscription", "Opening MANAGE SUBSCRIPTION page: " + url);

                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // A chooser lets the user pick which app opens the page; any exception, such
                    // as no app able to view the URL, is caught and only printed.
                    startActivity(Intent.createChooser(i, FragSubscription.this.getResources().getString(R.string.str_manage_subscription)));
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The status is stored before the branch so that U0's later comparison matches what this
        // redraw showed.
        isVip = BillingHelper.getInstance(getContext()).isVip();
        if (isVip){
            // UI when user is VIP
            headingText.setText(getResources().getString(R.string.str_you_are_vip));
            vipBenefitsHeadingText.setText(getResources().getString(R.string.str_your_entitlements));

            subscriptionDetailLayout.setVisibility(View.VISIBLE);
            nonVipButtonGroup.setVisibility(View.GONE);
            emptyOptionsMessage.setVisibility(View.GONE);
            termsAndConditionsText.setVisibility(View.GONE);


            // Subscription detail

            if (BillingHelper.getInstance(getContext()).isLifetimeVip()) {
                subscriptionPeriodText.setText("Subscribed for lifetime");
                subscriptionPeriodDetailText.setText("No renew is needed for your subscription");
                // A lifetime VIP has nothing to manage, so the manage button is hidden.
                manageSubscriptionButton.setVisibility(View.GONE);
            } else {
                manageSubscriptionButton.setVisibility(View.VISIBLE);
                Date vipEndDate = BillingHelper.getInstance(getContext()).getVipEndDate();
                if (vipEndDate == null){
                    // With no end date, the whole detail block is hidden rather than left showing
                    // stale text.
                    subscriptionDetailLayout.setVisibility(View.GONE);
                } else {
                    Date currentDate = new Date();
                    long diffInMilliSec = vipEndDate.getTime() - currentDate.getTime();
                    // toDays truncates, so 36 hours left gives 1 and reads "1 Day Remaining". Only
                    // values above 1 get the plural, so 0 or a negative value from a past end date
                    // also uses "Day".
                    int remainingDays = (int) TimeUnit.MILLISECONDS.toDays(diffInMilliSec);
                    subscriptionPeriodText.setText(remainingDays>1 ? (remainingDays + " Days Remaining") : (remainingDays + " Day Remaining"));

                    TimeZone tz = TimeZone.getDefault();
                    // Formats in the device's default time zone and locale, for example "Mon, 3
                    // Jun 2024, 5:30 PM".
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, h:mm a", Locale.getDefault());
                    sdf.setTimeZone(tz);
                    String endDateTimeString = sdf.format(vipEndDate);
                    subscriptionPeriodDetailText.setText("Ends on " + endDateTimeString +".");
                }
            }

        }
        else {
            // UI when user is not VIP
            headingText.setText(getResources().getString(R.string.str_become_vip));
            vipBenefitsHeadingText.setText(getResources().getString(R.string.str_vip_benefits));

            subscriptionDetailLayout.setVisibility(View.GONE);
            nonVipButtonGroup.setVisibility(View.VISIBLE);
            manageSubscriptionButton.setVisibility(View.GONE);


            // Update Subscription Button
            List<SkuDetails> skuDetailsList = BillingHelper.getInstance(getContext()).getSkuDetailsList();

            // The terms text is shown only when at least one offer exists; a null or empty list
            // shows the empty-options message instead.
            if ((skuDetailsList!=null) && (skuDetailsList.size()>0)) {
                emptyOptionsMessage.setVisibility(View.GONE);
                termsAndConditionsText.setVisibility(View.VISIBLE);
            } else {
                emptyOptionsMessage.setVisibility(View.VISIBLE);
                termsAndConditionsText.setVisibility(View.GONE);
            }

            // Stays 0 when there is no one-month offer, which turns off the yearly saving
            // calculation below.
            long oneMonthSubscriptionPriceMicros = 0;

            SkuDetails oneMonthSubscriptionOption = BillingHelper.getInstance(getContext()).getOneMonthSkuDetails();
            if (oneMonthSubscriptionOption != null) {
                oneMonthSubscriptionPriceMicros = oneMonthSubscriptionOption.c();
                // The button label joins the values from a() and d() with a dash.
                String buttonText = oneMonthSubscriptionOption.a() + " - " + oneMonthSubscriptionOption.d();
                // The trial note is added whenever b() returns a non-empty string; its wording is
                // fixed and does not come from the offer.
                if (!oneMonthSubscriptionOption.b().equals("")) buttonText += " (3 Days Free Trial)";
                subscribeOneMonthButton.setText(buttonText);
                // The offer is stored as the button's tag so the click handler can read it back
                // from the clicked view.
                subscribeOneMonthButton.setTag(oneMonthSubscriptionOption);
                subscribeOneMonthButton.setVisibility(View.VISIBLE);
                subscribeOneMonthButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button button = (Button)v;
                        SkuDetails skuDetails = (SkuDetails)button.getTag();
                        // A null context means the fragment is no longer attached, and the tap is
                        // then ignored.
                        if (getContext() != null) {
                            BillingHelper.getInstance(getContext()).launchPurchase(skuDetails);
                        }
                    }
                });
            } else {
                subscribeOneMonthButton.setVisibility(View.GONE);
            }

            SkuDetails oneYearSubscriptionOption = BillingHelper.getInstance(getContext()).getOneYearSkuDetails();
            if (oneYearSubscriptionOption != null) {
                String buttonText = oneYearSubscriptionOption.a() + " - " + oneYearSubscriptionOption.d();
                long discountInPercentage = 0;
                // Compares the yearly c() value with twelve times the monthly one. For example,
                // 1,000,000 monthly gives 12,000,000 for a full year; a yearly value of 9,600,000
                // gives 2,400,000 / 12,000,000 = 0.2, shown as "20% Yearly Saving".
                if (oneMonthSubscriptionPriceMicros>0){
                    long fullYearValue = oneMonthSubscriptionPriceMicros * 12;
                    discountInPercentage = Math.round(((float)(fullYearValue - oneYearSubscriptionOption.c()) / (float)fullYearValue) * 100);
                    // A yearly value equal to or above twelve months gives zero or a negative
                    // percentage, and no saving text is added.
                    if (discountInPercentage>0) {
                        buttonText += " (" + String.valueOf(discountInPercentage) + "% Yearly Saving)";
                    }
                }
                subscribeOneYearButton.setText(buttonText);
                subscribeOneYearButton.setTag(oneYearSubscriptionOption);
                subscribeOneYearButton.setVisibility(View.VISIBLE);
                subscribeOneYearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button button = (Button)v;
                        SkuDetails skuDetails = (SkuDetails)button.getTag();
                        if (getContext() != null) {
                            BillingHelper.getInstance(getContext()).launchPurchase(skuDetails);
                        }
                    }
                });
            } else {
                subscribeOneYearButton.setVisibility(View.GONE);
            }



            SkuDetails lifetimeSubscriptionOption = BillingHelper.getInstance(getContext()).getLifetimeSkuDetails();
            // The lifetime button is also hidden when BillingHelper.isPurchased reports that offer
            // as already bought.
            if ((lifetimeSubscriptionOption != null) && (!BillingHelper.getInstance(getContext()).isPurchased(lifetimeSubscriptionOption))) {
                String buttonText = lifetimeSubscriptionOption.a() + " - " + lifetimeSubscriptionOption.d();
                subscribeLifetimeButton.setText(buttonText);
                subscribeLifetimeButton.setTag(lifetimeSubscriptionOption);
                subscribeLifetimeButton.setVisibility(View.VISIBLE);
                subscribeLifetimeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button button = (Button)v;
                        SkuDetails skuDetails = (SkuDetails)button.getTag();
                        if (getContext() != null) {
                            BillingHelper.getInstance(getContext()).launchPurchase(skuDetails);
                        }
                    }
                });
            } else {
                // Buttons for missing offers are set to GONE so that a redraw does not leave a
                // button from an earlier state visible.
                subscribeLifetimeButton.setVisibility(View.GONE);
            }

        }

    }

}
