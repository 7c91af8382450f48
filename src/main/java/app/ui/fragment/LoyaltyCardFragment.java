/*
 * Shows the signed-in customer's loyalty card: tier-themed colors and images, points progress,
 * available vouchers, tier advantages taken from app config, an EAN-13 barcode of the card number
 * and a promotional banner. onCreateView inflates the layout, caches the key views in fields and
 * calls updateLoyaltyView, and onResume calls it again, so the screen is rebuilt whenever it
 * returns to the foreground. updateLoyaltyView reads the customer from the ApiController and binds
 * login options when there is none. It reduces the tier name to one enum value, which then serves
 * as the key into the display-label, free-page and advantages config maps. The banner arrives
 * through an asynchronous request whose callback checks the context again before touching views.
 */
package app.ui.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.ui.activity.LoginActivity;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.utils.UriRouter;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.FendeniaT2SBannersResponse;
import com.gartetra.consumeraswatson.model.Voucher;

import app.privilege.PrivilegeItem;
import app.network.ApiController;
import app.util.AppUtils;
import app.util.ScreenName;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no loyalty data of its own: each call to updateLoyaltyView reads the customer from the
 * ApiController again and restyles the cached views, so it can run repeatedly without stale state.
 */
public class LoyaltyCardFragment extends ToolbarFragment {

    /**
     * Container for the card section; when the layout has no such view, all tier styling is
     * skipped and only the barcode and banner parts run, with the barcode sized from the screen.
     */
    private View cardItem;
    /**
     * Shown only when the customer has a non-empty card number, and hidden for signed-out
     * customers.
     */
    private View barcodeItem;
    private ImageView barcodeImage;
    private TextView barcodeText;
    /**
     * Kept hidden: it is set to GONE on creation and again on every update where a card number
     * exists.
     */
    private View addToGooglePayButton;
    private ImageView bannerImage;

    /**
     * The view passed in is the fragment's root view, from onCreateView or from getView() in
     * onResume; every view lookup below is relative to it.
     */
    private void updateLoyaltyView(View view){


        // A detached fragment has no context, so the ApiController, resources and colors cannot be
        // fetched.
        if (getContext() == null)
            return;

        ApiController apiController = FendeniaApp.controllerFor(getContext());

        // A null customer marks the signed-out state; it decides between the login options and the
        // card display.
        final Customer customer = apiController.getCustomer();

        if (cardItem != null) {
            if (customer == null) {
                if (barcodeItem != null)
                    barcodeItem.setVisibility(View.GONE);
                // With no customer the card section is handed to LoginActivity.bindLoginOptions
                // and the barcode is hidden.
                LoginActivity.bindLoginOptions(getActivity(), cardItem);
            } else {

                ImageView headerImage = null;
                ImageView titleImage = null;
                View barcodeBackground = null;
                View cardBackground = null;
                TextView fromText2 = null;

                // TextUtils.isEmpty already treats null as empty, so both checks together just
                // mean a non-empty card number; an empty one hides the barcode through the else
                // branch further down.
                if (customer.getLoyalty().getCardNumber() != null && !TextUtils.isEmpty(customer.getLoyalty().getCardNumber())) {
                    // The header image is looked up only when a card number exists; if the layout
                    // has no headerImage, the whole tier-styling block is skipped but the barcode
                    // is still made visible afterwards.
                    headerImage = (ImageView) view.findViewById(R.id.headerImage);



                if(headerImage != null){

                    if (barcodeItem != null)
                        barcodeItem.setVisibility(View.VISIBLE);

                    titleImage = (ImageView) view.findViewById(R.id.titleImage);
                    fromText2 = (TextView) view.findViewById(R.id.from_text_2);

                    if(customer.getLoyalty().getTierStartDate() != null){
                        // Uses the default locale; the tier start date shows as day/month/year,
                        // for example 05/03/2024.
                        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        fromText2.setText(f.format(customer.getLoyalty().getTierStartDate()));
                    }


                    barcodeBackground = barcodeItem.findViewById(R.id.barcodeBackground);

                    headerImage.setImageResource(R.drawable.account_background);
                    cardBackground = view.findViewById(R.id.cardBackground);

                    // An empty tier name falls back to privilege; otherwise fromLabel maps the
                    // server label to an enum value.
                    AppHelper.MemberTier tier = AppHelper.MemberTier.privilege;
                    if(!TextUtils.isEmpty(customer.getLoyalty().getTierName()))
                        tier = AppHelper.MemberTier.fromLabel(customer.getLoyalty().getTierName());



                    // Defaults that the branches below override; the vip and diamond branches
                    // leave some of them at these values, for example diamond keeps
                    // primaryDarkColor as textColor and the discover colors as colorPrimary.
                    int checkColor = ContextCompat.getColor(getContext(), R.color.fendenia_privilege);
                    int primaryDarkColor = ContextCompat.getColor(getContext(), R.color.textColor);
                    int primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
                    int discoverTextColor = ContextCompat.getColor(getContext(), R.color.backgroundWhite);
                    int discoverBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);

                    // Besides setting images and colors, the switch folds unknown into privilege
                    // and employeeDiamond into diamond, so later config lookups by tier.toString()
                    // only ever see privilege, vip or diamond from these cases.
                    switch (tier) {
                        case unknown:
                        case privilege:
                            // an unknown tier is shown as privilege
                            tier = AppHelper.MemberTier.privilege;

                            headerImage.setImageResource(R.drawable.m_privilege_img);
                            barcodeBackground.setBackgroundResource(R.drawable.borders_privilege);
                            cardBackground.setBackgroundResource(R.color.colorPrimary);
                            titleImage.setImageResource(R.drawable.m_privilege);

                            checkColor = ContextCompat.getColor(getContext(), R.color.fendenia_privilege);
                            primaryDarkColor = ContextCompat.getColor(getContext(), R.color.backgroundWhite);
                            primaryColor = ContextCompat.getColor(getContext(), R.color.fendenia_privilege);
                            discoverTextColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
                            discoverBackgroundColor = ContextCompat.getColor(getContext(), R.color.backgroundWhite);

                            break;
                        case vip:
                            headerImage.setImageResource(R.drawable.m_privilege_img_vip);
                            barcodeBackground.setBackgroundResource(R.drawable.borders_vip);
                            cardBackground.setBackgroundResource(R.color.textColor);
                            titleImage.setImageResource(R.drawable.m_privilege_vip);

                            checkColor = ContextCompat.getColor(getContext(), R.color.fendenia_privilege_vip);
                            primaryDarkColor = ContextCompat.getColor(getContext(), R.color.backgroundWhite);
                            primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
                            break;

                        case diamond:
                        case employeeDiamond:
                            // Reassigned so that employee diamond members share the diamond label,
                            // free page and advantages entries in the config maps.
                            tier = AppHelper.MemberTier.diamond;
                            headerImage.setImageResource(R.drawable.m_privilege_img_diamond);
                            barcodeBackground.setBackgroundResource(R.drawable.borders_diamond);
                            cardBackground.setBackgroundResource(R.drawable.diamond_background_pattern);
                            titleImage.setImageResource(R.drawable.m_privilege_diamond);

                            checkColor = ContextCompat.getColor(getContext(), R.color.fendenia_privilege_diamond);
                            primaryColor = ContextCompat.getColor(getContext(), R.color.fendenia_privilege_diamond);

                            break;

                    }

                    // Both begin as the enum's string form; freePageCode stays as the key for the
                    // free-page map, while tierName may be replaced by a display label.
                    String freePageCode = tier.toString();
                    String tierName = tier.toString();
                    // The config value has no fixed Java type, so it is serialized with Gson and
                    // parsed back as a String-to-String map; a tier missing from the map keeps the
                    // enum string as its displayed name.
                    Object labels = FendeniaApp.getAppConfig(getContext(), ConfigKey.LoyaltyProgramDisplayLabel);
                    if (labels != null) {
                        HashMap<String, String> labelsList;
                        Gson gson = new Gson();
                        String json = gson.toJson(labels);
                        labelsList = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        if(labelsList.containsKey(tier.toString())){
                            tierName = labelsList.get(tier.toString());
                        }
                    }

                    // The default limit is 100 points; a configured value is read as a Double and
                    // truncated, so 150.7 becomes 150. It sets both the total label and the
                    // progress bar maximum.
                    Integer pointsLimit = 100;
                    Double pointsLimitObject = (Double) FendeniaApp.getAppConfig(getContext(), ConfigKey.PointsLimit);
                    if(pointsLimitObject != null)
                        pointsLimit = pointsLimitObject.intValue();

                    TextView loyaltyPointsTitle = (TextView)view.findViewById(R.id.loyaltyPointsTitle);
                    // checkColor is the tier accent color, used for titles, icons and the tier
                    // name below.
                    loyaltyPointsTitle.setTextColor(checkColor);

                    TextView rotatePhoneMessage = (TextView)view.findViewById(R.id.rotatePhoneMessage);
                    rotatePhoneMessage.setTextColor(checkColor);

                    ImageView rotatePhoneIcon = (ImageView)view.findViewById(R.id.rotatePhoneIcon);
                    rotatePhoneIcon.setColorFilter(checkColor, PorterDuff.Mode.SRC_IN);

                    ImageView halfSymbolRight = (ImageView)view.findViewById(R.id.halfSymbolRight);
                    halfSymbolRight.setColorFilter(checkColor, PorterDuff.Mode.SRC_IN);

                    ImageView halfSymbolLeft = (ImageView)view.findViewById(R.id.halfSymbolLeft);
                    halfSymbolLeft.setColorFilter(checkColor, PorterDuff.Mode.SRC_IN);

                    TextView points = (TextView)view.findViewById(R.id.points);
                    // Points are shown as the raw number next to the configured limit, for example
                    // 42 of 100.
                    points.setText(customer.getLoyalty().getPoints().toString());
                    points.setTextColor(primaryColor);

                    TextView pointsLabel = (TextView)view.findViewById(R.id.pointsLabel);
                    pointsLabel.setTextColor(primaryColor);

                    TextView totalPoints = (TextView)view.findViewById(R.id.totalPoints);
                    totalPoints.setText(pointsLimit.toString());
                    totalPoints.setTextColor(primaryColor);

                    TextView totalPointsLabel = (TextView)view.findViewById(R.id.totalPointsLabel);
                    totalPointsLabel.setTextColor(primaryColor);

                    TextView pointsMessage = (TextView)view.findViewById(R.id.pointsMessage);
                    pointsMessage.setTextColor(primaryDarkColor);

                    String valeurMessage = getString(R.string.points_value);
                    // The points value string is passed as a format argument to
                    // points_value_message, so the resulting message contains it.
                    String messageWithValue = getString(R.string.points_value_message, valeurMessage);

                    // highlight the trailing points value
                    Spannable spanRange = new SpannableString(messageWithValue);
                    ForegroundColorSpan span = new ForegroundColorSpan(primaryColor);
                    // The span start assumes the value is the last part of the formatted message:
                    // with a 30-character message and a 6-character value, characters 24 to 30 are
                    // colored with primaryColor.
                    int startSpan = messageWithValue.length() - valeurMessage.length();
                    int spanLength = spanRange.length();
                    spanRange.setSpan(span, startSpan, spanLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pointsMessage.setText(spanRange, TextView.BufferType.SPANNABLE);


                    ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
                    progress.setMax(pointsLimit);
                    // A point count above pointsLimit simply fills the bar.
                    progress.setProgress(customer.getLoyalty().getPoints().intValue());
                    progress.getProgressDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

                    TextView youHaveNow = (TextView)view.findViewById(R.id.youHaveNow);
                    youHaveNow.setTextColor(primaryDarkColor);

                    TextView checkMessage = (TextView)view.findViewById(R.id.checkMessage);
                    checkMessage.setTextColor(primaryColor);

                    ImageView arrow = (ImageView)view.findViewById(R.id.privilegeArrow);
                    arrow.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

                    TextView deposerMessage = (TextView)view.findViewById(R.id.deposerMessage);
                    deposerMessage.setTextColor(primaryDarkColor);

                    TextView checkCondition = (TextView)view.findViewById(R.id.checkCondition);
                    checkCondition.setTextColor(primaryDarkColor);

                    Integer availableCheckCount = 0;
                    // A null list is counted as zero vouchers, so the code below never reaches the
                    // list when it is null.
                    List<Voucher> list = AppHelper.getAvailableVouchers(getContext(), customer);
                    if(list != null)
                        availableCheckCount = list.size();

                    // Chooses the wording by count: 0 gives no_loyalty_check and hides the voucher
                    // details, 1 gives the singular string, and 2 or more give the plural one with
                    // the count inserted.
                    String message = getString(R.string.loyalty_checks_number, availableCheckCount.toString());
                    if(availableCheckCount.intValue() == 1)
                        message = getString(R.string.loyalty_check_number, availableCheckCount.toString());


                    if(availableCheckCount.intValue() == 0){
                        message = getString(R.string.no_loyalty_check);
                        // INVISIBLE keeps the space these two texts use, while the condition and
                        // arrow are fully removed with GONE.
                        view.findViewById(R.id.youHaveNow).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.deposerMessage).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.checkCondition).setVisibility(View.GONE);
                        view.findViewById(R.id.privilegeArrow).setVisibility(View.GONE);
                    }else{
                        if(list.size() > 0){

                            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");

                            // Sorts by expiration date, earliest first, with null dates last; for
                            // example null, 05/03 and 01/03 become 01/03, 05/03, null.
                            Collections.sort(list, new Comparator<Voucher>() {
                                @Override
                                public int compare(Voucher voucher, Voucher voucher2) {
                                    Date d1 = voucher.getExpirationDate();
                                    Date d2 = voucher2.getExpirationDate();
                                    if (d1 == null)
                                        return d2 == null ? 0 : 1;
                                    if (d2 == null)
                                        return -1;
                                    return d1.compareTo(d2);
                                }
                            });

                            // A placeholder that is substituted into the condition text below; it
                            // stays unchanged only when the earliest voucher has no date, which
                            // after sorting means none has one.
                            String firstCheckExpirationDate = "JJ/MM/AAAA";
                            Date vucherExpirationDate = list.get(0).getExpirationDate();

                            int voucherValuePerRow = 0;
                            if(vucherExpirationDate != null){
                                firstCheckExpirationDate = f.format(vucherExpirationDate);
                                // Counts vouchers expiring on the same formatted day as the
                                // earliest one, so time of day is ignored; dates 10/06, 10/06 and
                                // 20/06 give a count of 2.
                                for(Voucher v: list){
                                    if(v.getExpirationDate() != null && f.format(v.getExpirationDate()).equals(firstCheckExpirationDate))
                                        voucherValuePerRow ++;
                                }
                            }


                            String valueOneCheckCondition = getString(R.string.check_condition_one);
                            String checkConditionText = valueOneCheckCondition ;

                            // A count of 0 or 1 keeps the single-voucher condition; a larger count
                            // fills the count into check_condition_more.
                            if(voucherValuePerRow > 1)
                                checkConditionText = getString(R.string.check_condition_more, String.valueOf(voucherValuePerRow));

                            // The placeholder is replaced with the earliest expiration date in
                            // whichever condition string was chosen.
                            checkCondition.setText(checkConditionText.replace("JJ/MM/AAAA", firstCheckExpirationDate));


                        }
                    }

                    checkMessage.setText(message);

                    TextView advantageTitle = (TextView)view.findViewById(R.id.advantageTitle);
                    advantageTitle.setTextColor(primaryDarkColor);

                    TextView advantageType = (TextView)view.findViewById(R.id.advantageType);
                    advantageType.setTextColor(checkColor);
                    // Shows the display label found in config, or else the enum string such as
                    // diamond.
                    advantageType.setText(tierName);

                    TextView advantageMessage = (TextView)view.findViewById(R.id.tandcmessage);
                    advantageMessage.setTextColor(primaryDarkColor);
                    String loyaltyProgramUrl = (String) FendeniaApp.getAppConfig(getContext(), ConfigKey.LoyaltyProgramUrl);

                    // With no configured program URL the terms text is left blank; otherwise the
                    // URL is formatted into an HTML string whose links LinkMovementMethod makes
                    // clickable.
                    String loyaltytermsConditionUrl = "";
                    if (loyaltyProgramUrl != null && !loyaltyProgramUrl.isEmpty()) {
                        loyaltytermsConditionUrl = getString(R.string.term_and_condition, loyaltyProgramUrl);
                    }
                    advantageMessage.setText(Html.fromHtml(loyaltytermsConditionUrl));
                    advantageMessage.setLinkTextColor(checkColor);
                    advantageMessage.setMovementMethod(new LinkMovementMethod());

                    ((TextView)view.findViewById(R.id.discover_button).findViewById(R.id.buttonTitle)).setText(R.string.discover);
                    ((TextView)view.findViewById(R.id.discover_button).findViewById(R.id.buttonTitle)).setTextColor(discoverTextColor);
                    view.findViewById(R.id.discover_button).setBackgroundColor(discoverBackgroundColor);
                    // Copied into a final local so the click listener below can capture it.
                    final String finalTie = freePageCode;
                    view.findViewById(R.id.discover_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The free-page map is read from config at click time, not at bind
                            // time; a click does nothing when the map is absent or has no entry
                            // for the tier.
                            Object url = FendeniaApp.getAppConfig(getContext(), ConfigKey.LoyaltyProgramFreepage);
                            if (url != null) {
                                HashMap<String, String> freepages;
                                Gson gson = new Gson();
                                String json = gson.toJson(url);
                                freepages = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
                                }.getType());
                                if(freepages.containsKey(finalTie)){
                                    url = freepages.get(finalTie);
                                    // The target is opened through UriRouter with the tier string
                                    // passed as its title argument.
                                    UriRouter.openUrl(getActivity(), view, (String)url, finalTie, true);
                                }
                            }
                        }
                    });

                    TextView footer = (TextView)view.findViewById(R.id.footerMessage);
                    footer.setTextColor(primaryDarkColor);

                    ViewGroup container = (ViewGroup) view.findViewById(R.id.privilegesContainer);
                    if(container != null){

                        // updateLoyaltyView runs on creation and on every resume, so earlier
                        // advantage rows are removed first; without this each resume would add the
                        // list again.
                        container.removeAllViews();

                        HashMap<String, List<PrivilegeItem>> privileges;
                        Object imageUrl = FendeniaApp.getAppConfig(getContext(), ConfigKey.LoyaltyProgramAdvantages);
                        if(imageUrl != null){
                            Gson gson = new Gson();
                            String json = gson.toJson(imageUrl);
                            // Advantages config is a map from tier string to a list of items,
                            // converted through a Gson round trip as for the labels; a missing
                            // tier key leaves the container empty.
                            privileges = gson.fromJson(json, new TypeToken<HashMap<String, List<PrivilegeItem>>>(){}.getType());

                            List<PrivilegeItem> items = new ArrayList<>();

                            if(privileges.containsKey(tier.toString())) {

                                for (PrivilegeItem item : privileges.get(tier.toString())) {

                                    // One row is inflated and added for each configured advantage
                                    // of the tier, and every part of it is tinted with the tier
                                    // colors.
                                    View privilegeItem = LayoutInflater.from(getContext()).inflate(R.layout.item_list_privilege, null);

                                    container.addView(privilegeItem);

                                    Drawable unwrappedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.borders_violet);
                                    unwrappedDrawable.setColorFilter(primaryDarkColor, PorterDuff.Mode.SRC_IN);
                                    privilegeItem.findViewById(R.id.privilegeContainer).setBackground(unwrappedDrawable);
                                    ((TextView)privilegeItem.findViewById(R.id.title)).setText(item.getTitle());
                                    ((TextView)privilegeItem.findViewById(R.id.title)).setTextColor(primaryDarkColor);
                                    ((TextView)privilegeItem.findViewById(R.id.description)).setText(item.getText());
                                    ((TextView)privilegeItem.findViewById(R.id.description)).setTextColor(primaryDarkColor);
                                    ((ImageView)privilegeItem.findViewById(R.id.icon)).setImageResource(item.getIconResId());
                                    ((ImageView)privilegeItem.findViewById(R.id.icon)).setColorFilter(checkColor, PorterDuff.Mode.SRC_IN);
                                    ((ImageView)privilegeItem.findViewById(R.id.disclosure)).setColorFilter(primaryDarkColor, PorterDuff.Mode.SRC_IN);
                                    privilegeItem.findViewById(R.id.separator).setBackgroundColor(primaryDarkColor);
                                    // Rows start collapsed; the description is shown only after a
                                    // tap.
                                    privilegeItem.findViewById(R.id.descriptionContainer).setVisibility(View.GONE);

                                    // toggles the description and flips the disclosure arrow
                                    privilegeItem.findViewById(R.id.privilegeContainer).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Rotation 0 marks a collapsed row: a tap turns the
                                            // arrow 180 degrees and shows the description, and a
                                            // second tap reverses both.
                                            if(privilegeItem.findViewById(R.id.disclosure).getRotation() == 0){
                                                privilegeItem.findViewById(R.id.disclosure).setRotation(180);
                                                privilegeItem.findViewById(R.id.descriptionContainer).setVisibility(View.VISIBLE);
                                            }else {
                                                privilegeItem.findViewById(R.id.disclosure).setRotation(0);
                                                privilegeItem.findViewById(R.id.descriptionContainer).setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            }

                        }
                    }
                }

                    // Reached for any non-empty card number, even when the layout has no
                    // headerImage and the tier styling was skipped.
                    if (barcodeItem != null)
                        barcodeItem.setVisibility(View.VISIBLE);
                }else{
                    if(barcodeItem != null)
                        barcodeItem.setVisibility(View.GONE);
                }
            }
        }


        // Default barcode size from dimension resources; replaced below with screen-based sizes
        // when there is no card section.
        int barcodeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.barcode_width);
        int barcodeHeight = getContext().getResources().getDimensionPixelSize(R.dimen.barcode_height);

        if (customer != null && customer.getLoyalty().getCardNumber() != null) {


            // The button stays hidden, and the right half symbol is removed whenever a card number
            // exists, even though it was tinted above.
            addToGooglePayButton.setVisibility(View.GONE);


            final View halfSymbolRight = view.findViewById(R.id.halfSymbolRight);
            if (halfSymbolRight != null) {
                halfSymbolRight.setVisibility(View.GONE);
            }


            final View googlePayButtonContainer = view.findViewById(R.id.googlePayContainer);
            if (googlePayButtonContainer != null) {
                // Lets the container shrink to its content once the button inside it is gone.
                googlePayButtonContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Without the card item, the barcode is sized from the screen width
            if (cardItem == null && getActivity() != null) {
                if (getActivity() instanceof MainTabActivity)
                    ((MainTabActivity) getActivity()).setNavigationVisible(true);

                // Scales with the screen width at a 2:1 ratio; a 1080-pixel-wide screen gives an
                // 864 by 432 pixel barcode.
                barcodeWidth = Double.valueOf(AppUtils.getScreenWidth(getActivity()) * 0.8).intValue();
                barcodeHeight = Double.valueOf(AppUtils.getScreenWidth(getActivity()) * 0.4).intValue();

            }

            if (barcodeText != null)
                barcodeText.setText(customer.getLoyalty().getCardNumber());

            try {

                // The card number is encoded as EAN-13 at the chosen size; any exception from
                // encoding is only logged, and the barcode image keeps whatever it showed before.
                Bitmap barcode = AppUtils.encodeBitmap(customer.getLoyalty().getCardNumber(),
                        BarcodeFormat.EAN_13,
                        barcodeWidth,
                        barcodeHeight);

                barcodeImage.setImageBitmap(barcode);

            }
            catch (Exception ex) {
                Log.d("EXCEPTION", ex.getMessage());
            }
        }


        if(bannerImage != null){
            // Requests banners for the loyaltyCardPage placement; a failure is ignored, and with
            // an empty response the banner image stays as it was.
            apiController.getT2SBannersResponse("loyaltyCardPage", new Callback<FendeniaT2SBannersResponse>() {
                @Override
                public void onFailure(Call<FendeniaT2SBannersResponse> call, Throwable throwable) {
                    //not handled error
                }

                @Override
                public void onResponse(Call<FendeniaT2SBannersResponse> call, Response<FendeniaT2SBannersResponse> response) {

                    if(response.body() != null && response.body().getBannersContainers() != null && response.body().getBannersContainers().size() > 0){
                        if(response.body().getBannersContainers().get(0).getBanners() != null && response.body().getBannersContainers().get(0).getBanners().size() > 0){

                            // Only the first banner of the first container is used; any others are
                            // ignored.
                            final FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner banner = response.body().getBannersContainers().get(0).getBanners().get(0);

                            // the screen may have gone (another tab chosen) before the answer came
                            if(bannerImage != null && getContext() != null){
                                bannerImage.setOnClickListener(v -> {
                                    openBanner(banner, v);
                                });
                                // The image URL goes through AppHelper.resolveImageUrl before
                                // Glide loads it into the banner view.
                                Glide.with(getContext()).load(AppHelper.resolveImageUrl(getContext(), banner.getImageUrl())).into(bannerImage);
                            }
                        }
                    }

                }

                // The view argument is not used; the banner's URL is opened with its alt text and
                // a null view.
                private void openBanner(FendeniaT2SBannersResponse.T2SBannerContainer.T2SBanner banner, View view){
                    UriRouter.openUrl(getActivity(), null, banner.getUrl(), banner.getAltText(), false);
                }
            });
        }

    }

    /* ------------------------------ Overrides ---------------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Allows every sensor orientation so the card can be viewed in landscape, which the
        // rotate-phone message on the card points to.
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            getActivity().setTitle(R.string.loyalty_program_title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching, as onCreateView requires; the fragment framework adds the
        // view to the container.
        View view = inflater.inflate(R.layout.fragment_mycard, container, false);

        cardItem = view.findViewById(R.id.cardItem);
        barcodeItem = view.findViewById(R.id.barcodeItem);
        barcodeImage = (ImageView) view.findViewById(R.id.barcode);
        barcodeText = (TextView) view.findViewById(R.id.barcodeString);
        addToGooglePayButton = (View) view.findViewById(R.id.addToGooglePay);
        bannerImage = view.findViewById(R.id.t2sBanner);

        // Hidden before the first update; updateLoyaltyView hides it again when a card number
        // exists.
        addToGooglePayButton.setVisibility(View.GONE);


        // The first build of the screen; onResume runs the same update again right after, so a
        // first display builds it twice.
        updateLoyaltyView(view);

        return view;
    }



    @Override
    public void onResume() {
        // Rebuilding here picks up changes made while the screen was away, such as signing in or
        // new vouchers, since each update reads the customer again.
        super.onResume();

        View activityView = getView();
        updateLoyaltyView(activityView);
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        // Identifies this screen for analytics as MyCard.
        return ScreenName.MyCard;
    }


}
