/*
 * Shows the subscription screen, all from the BillingManager singleton. A VIP user sees their
 * status and remaining time; anyone else sees purchase buttons for monthly, yearly and lifetime
 * products. onViewCreated binds the views and renders once through updateSubscriptionUi. onResume
 * renders again only when the VIP flag from BillingManager differs from the one cached at the last
 * render. Each purchase button carries its SkuDetails as the view tag and starts the billing flow
 * with it. The manage button opens a web page built from the active purchase's SKU and the app's
 * package name.
 */
package app.pg.stagemetronome;

import android.content.Context;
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

import app.screen.ActivityTitleHelper;
import billing.BillingManager;

public class SubscriptionFragment extends RefreshableFragment
{
    /**
     * The view fields are bound in onViewCreated and stay null until then. updateSubscriptionUi
     * uses them without null checks.
     */
    private Button subscribeMonthButton = null;
    private Button subscribeYearButton = null;
    private Button subscribeLifetimeButton = null;
    private Button manageSubscriptionButton = null;
    private TextView termsAndConditionsView = null;
    private TextView emptyOptionsMessage = null;
    private LinearLayout nonVipButtonLayout = null;

    /**
     * The VIP flag as of the last render, compared in onResume to decide whether to redraw.
     */
    private boolean vip = false;
    private TextView headingView;
    private TextView vipBenefitsHeading;
    private LinearLayout subscriptionDetailLayout;
    private TextView subscriptionPeriodView;
    private TextView subscriptionPeriodDetailView;

    // Show either the current VIP status or the available subscription options
    private void updateSubscriptionUi()
    {
        // The listener is set again on every render. It reads the active purchase only at click
        // time, so it always uses the current purchase.
        manageSubscriptionButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Context c = getActivity();

                if( c != null )
                {
                    // Only the first SKU of the active purchase is used, and an empty string when
                    // there is none. The URL takes the form base + "?sku=" + sku + "&package=" +
                    // the app's package name.
                    Purchase s = BillingManager.getInstance( c ).getActivePurchase();
                    String url = getResources().getString( R.string.app_subscription_detail_url ) +
                                    "?sku=" +
                                    ( s != null ? s.getSkus().get( 0 ) : "" ) +
                                    "&package=" +
                                    c.getApplicationContext().getPackageName();

                    Log.d( "###### FragSubscription", "Opening MANAGE SUBSCRIPTION page: " + url );

                    try {
                        // Open the subscription management page
                        Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );
                        // Start the new activity showing the selected url
                        startActivity( Intent.createChooser( myIntent, getResources().getString( R.string.str_manage_subscription ) ) );
                    }
                    catch (Exception e) {
                        // Failures such as no app able to open the URL are caught and logged, so
                        // the tap simply does nothing.
                        e.printStackTrace();
                    }
                }
            }
        } );


        // The status is cached so that onResume can tell when it has changed since the last render.
        vip = BillingManager.getInstance( getContext() ).isVip();

        if( vip )
        {
            headingView.setText( getResources().getString( R.string.str_you_are_vip ) );
            vipBenefitsHeading.setText( getResources().getString( R.string.str_your_entitlements ) );
            subscriptionDetailLayout.setVisibility( View.VISIBLE );

            // User has bought lifetime product
            if( BillingManager.getInstance( getContext() ).isLifetimeVip() )
            {
                // A lifetime purchase has no expiry, so fixed texts are shown and the manage
                // button is hidden.
                subscriptionPeriodView.setText( "Subscribed for lifetime" );
                subscriptionPeriodDetailView.setText( "No renew is needed for your subscription" );
                manageSubscriptionButton.setVisibility( View.GONE );
            }
            else
            {
                Date subExpTime = BillingManager.getInstance( getContext() ).getSubscriptionExpiryDate();

                if( subExpTime == null )
                {
                    // With no known expiry date the detail panel is hidden, but the manage button
                    // below is still shown.
                    subscriptionDetailLayout.setVisibility( View.GONE );
                }
                else
                {
                    Date currentTime = new Date();

                    // Whole days remaining until the subscription expires
                    long diffInMillis = subExpTime.getTime() - currentTime.getTime();
                    // toDays truncates. For example, 47 hours left gives 1, under 24 hours gives
                    // 0, and a past expiry gives 0 or a negative count.
                    int numberOfDays = (int) TimeUnit.MILLISECONDS.toDays( diffInMillis );

                    // The plural is used only above 1: 2 gives "2 Days Remaining", while 1, 0 or
                    // less use "Day".
                    String remainingTimeText = numberOfDays > 1 ? numberOfDays + " Days Remaining" : numberOfDays + " Day Remaining";

                    subscriptionPeriodView.setText( remainingTimeText );

                    TimeZone currentTimeZone = TimeZone.getDefault();
                    // The expiry is formatted in the device's default time zone and locale, as
                    // weekday, day, month, year and 12-hour time.
                    SimpleDateFormat dateFormat = new SimpleDateFormat( "EEE, d MMM yyyy, h:mm a", Locale.getDefault() );
                    dateFormat.setTimeZone( currentTimeZone );

                    String expiryTimeText = "Ends on " + dateFormat.format( subExpTime ) + ".";
                    subscriptionPeriodDetailView.setText( expiryTimeText );
                }

                manageSubscriptionButton.setVisibility( View.VISIBLE );
            }

            // VIP users see neither the purchase buttons nor the empty-options message nor the
            // terms.
            nonVipButtonLayout.setVisibility( View.GONE );
            emptyOptionsMessage.setVisibility( View.GONE );
            termsAndConditionsView.setVisibility( View.GONE );
        }
        else
        {
            headingView.setText( getResources().getString( R.string.str_become_vip ) );
            vipBenefitsHeading.setText( getResources().getString( R.string.str_vip_benefits ) );
            subscriptionDetailLayout.setVisibility( View.GONE );

            nonVipButtonLayout.setVisibility( View.VISIBLE );
            manageSubscriptionButton.setVisibility( View.GONE );

            // A null or empty product list shows the empty-options message and hides the terms.
            // Each button below is still shown or hidden separately from its own product.
            List<?> entitlements = BillingManager.getInstance( getContext() ).getAvailableProducts();

            if( entitlements != null && entitlements.size() > 0 )
            {
                emptyOptionsMessage.setVisibility( View.GONE );
                termsAndConditionsView.setVisibility( View.VISIBLE );
            }
            else
            {
                emptyOptionsMessage.setVisibility( View.VISIBLE );
                termsAndConditionsView.setVisibility( View.GONE );
            }

            // monthPrice stays 0 when there is no monthly product; the yearly saving below depends
            // on it.
            long monthPrice = 0;
            long yearPrice;

            SkuDetails skuDetails = BillingManager.getInstance( getContext() ).getMonthlySubscription();
            if( skuDetails != null )
            {
                String displayText = skuDetails.getTitle() + "\n" + skuDetails.getPrice() + "/month";
                // Prices are in micros, millionths of the currency unit; 2.99 is 2,990,000.
                monthPrice = skuDetails.getPriceAmountMicros();
                subscribeMonthButton.setText( displayText );
                // The button's tag holds its SkuDetails, so the click handler reads the product
                // from the clicked view.
                subscribeMonthButton.setTag( skuDetails );
                subscribeMonthButton.setVisibility( View.VISIBLE );
                subscribeMonthButton.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        SkuDetails sku = (SkuDetails) ( (Button) v ).getTag();
                        if( getContext() != null ) {
                            BillingManager.getInstance( getContext() ).launchPurchaseFlow( sku );
                        }
                    }
                } );
            }
            else
                subscribeMonthButton.setVisibility( View.GONE );


            skuDetails = BillingManager.getInstance( getContext() ).getYearlySubscription();
            if( skuDetails != null )
            {
                String displayText = skuDetails.getTitle();
                yearPrice = skuDetails.getPriceAmountMicros();

                long yearlyEquivalent = monthPrice * 12;
                // For example, a monthly price of 2,990,000 gives 35,880,000 a year. With a yearly
                // price of 29,990,000 that is 5,890,000 / 35,880,000 × 100 ≈ 16.4, rounded to 16%.
                // With no monthly product the divisor is 0, the float result is NaN or negative
                // infinity, and rounding gives 0 or a negative number, so no saving is shown.
                int percentDiff = Math.round( (float)(yearlyEquivalent - yearPrice) / yearlyEquivalent * 100 );

                if( percentDiff > 0 )
                    displayText = displayText + " - SAVE " + String.valueOf( percentDiff ) + "%";

                displayText = displayText + "\n" + skuDetails.getPrice() + "/year";

                subscribeYearButton.setText( displayText );
                subscribeYearButton.setTag( skuDetails );
                subscribeYearButton.setVisibility( View.VISIBLE );
                subscribeYearButton.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        SkuDetails sku = (SkuDetails) ( (Button) v ).getTag();
                        if( getContext() != null ) {
                            BillingManager.getInstance( getContext() ).launchPurchaseFlow( sku );
                        }
                    }
                } );
            }
            else
                subscribeYearButton.setVisibility( View.GONE );


            skuDetails = BillingManager.getInstance( getContext() ).getLifetimeProduct();
            // The lifetime button is hidden when the product is missing or has already been
            // bought.
            if( skuDetails != null && !BillingManager.getInstance( getContext() ).isPurchased( skuDetails ) )
            {
                String displayText = skuDetails.getTitle() + "\n" + skuDetails.getPrice();
                subscribeLifetimeButton.setText( displayText );
                subscribeLifetimeButton.setTag( skuDetails );
                subscribeLifetimeButton.setVisibility( View.VISIBLE );
                subscribeLifetimeButton.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        SkuDetails sku = (SkuDetails) ( (Button) v ).getTag();
                        if( getContext() != null ) {
                            BillingManager.getInstance( getContext() ).launchPurchaseFlow( sku );
                        }
                    }
                } );
            }
            else
                subscribeLifetimeButton.setVisibility( View.GONE );
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Only inflates here; the views are bound and filled in onViewCreated.
        return inflater.inflate( R.layout.frag_subscription, container, false );
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    // Upon resume, update the account status.
    @Override
    public void onResume()
    {
        super.onResume();

        // Show this screen's title
        ActivityTitleHelper.setTitle( getActivity(),
                getResources().getString( R.string.frag_subscription_title ),
                                this.getClass().getName() );

        // On first display onViewCreated has already rendered and cached the flag, so this skips a
        // second render. Only a change in VIP status triggers a redraw; product or price changes
        // alone do not.
        if( vip != BillingManager.getInstance( getContext() ).isVip() )
            updateSubscriptionUi();
    }


    @Override
    public void refreshContent()
    {
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState)
    {
        Log.d("###### FragSubscription", "onViewCreated() - called" );
        super.onViewCreated( view, savedInstanceState );

        // Views are bound and filled only when getActivity() is non-null. Otherwise the fields stay null, so
        // updateSubscriptionUi must not run.
        if( getActivity() != null )
        {
            headingView = view.findViewById( R.id.txtHeading );
            vipBenefitsHeading = view.findViewById( R.id.txtVipBenefitsHeading );
            subscriptionDetailLayout = view.findViewById( R.id.llSubscriptionDetail );
            subscriptionPeriodView = view.findViewById( R.id.txtSubscriptionPeriod );
            subscriptionPeriodDetailView = view.findViewById( R.id.txtSubscriptionPeriodDetail );
            termsAndConditionsView = view.findViewById( R.id.txtTermsAndConditions );
            nonVipButtonLayout = view.findViewById( R.id.llBtnGrpForNonVip );
            subscribeMonthButton = view.findViewById( R.id.btnSubscribe1Month );
            subscribeYearButton = view.findViewById( R.id.btnSubscribe1Year );
            subscribeLifetimeButton = view.findViewById( R.id.btnSubscribeLifetime );
            emptyOptionsMessage = view.findViewById( R.id.txtEmptySubscriptionOptionsMessage );
            manageSubscriptionButton = view.findViewById( R.id.btnManageSubscription );

            // The first render happens here, once every view field has been bound.
            updateSubscriptionUi();
        }
    }


}
