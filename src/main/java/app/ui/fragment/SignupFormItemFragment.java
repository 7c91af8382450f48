/*
 * Edits one customer profile field, described by a SignupFormItem passed in the fragment
 * arguments. onCreateView reads the item, shows its current value and labels, and builds the input
 * for its type: a date text, a text field, a spinner, an international phone input or an
 * autocomplete input. The phone and autocomplete inputs write each typed value back into the item
 * and call lookup services while the user types. The update button runs onUpdateClick, which
 * validates the input, turns it into one or more items and collects their values. submitForm then
 * merges those values into the stored customer and sends the update, and onSubmitResult either
 * goes back or shows an error.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.CaseFormat;
import com.google.gson.Gson;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.form.CustomerFormMapper;
import com.fendenia.marionnaudfrance.form.FormActionsDelegate;
import com.fendenia.marionnaudfrance.form.FormLayoutFendenia;
import com.fendenia.marionnaudfrance.ui.activity.DisclaimerActivity;
import com.fendenia.marionnaudfrance.utils.AppHelpers;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormUtils;
import com.gartetra.common.form.viewholder.VHFormItem;
import com.gartetra.common.form.viewholder.VHFormItemAutocompleteTextField;
import com.gartetra.common.form.viewholder.VHFormItemInternationalPhoneNumber;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.SignupFormItem;
import com.gartetra.consumeraswatson.model.SignupFormItemValidationRoule;
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistencePhoneNumberResponse;
import com.gartetra.consumeraswatson.model.inputAssistence.InputAssistenceResponse;

import app.ui.adapter.SignupFormUtils;
import app.account.fragments.AbsFormFragment;
import app.network.ApiController;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.ErrorMessages;
import app.util.ScreenName;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SignupFormItemFragment extends ToolbarFragment {

    /**
     * Shown by submitForm and hidden again by onSubmitResult.
     */
    protected ProgressBar progressBar;
    /**
     * Read from the arguments in onCreateView; when it is absent, no input is built. The input
     * listeners and onUpdateClick change its value directly.
     */
    SignupFormItem signupFormItem;
    /**
     * Read once in onCreateView; only its title code is used, for autocomplete lookups.
     */
    Customer customer;

    private void onDisclaimerClick(View view) {
        // This runs only when the item has an action event, because otherwise the button is
        // hidden; the event is passed to the disclaimer screen.
        startActivity(DisclaimerActivity.Companion.createIntent(getContext(), signupFormItem.getActionEvent()));
    }

    private void showDatePicker(final TextView textView, View view) {
        // The picker opens on the current value parsed in the default date format. A chosen date
        // is written back only when formatting it gives non-empty text.
        SignupFormUtils.showDatePicker(getActivity(), DateUtils.parseDefault(signupFormItem.getLocalizedValue(getContext())), date -> {
            if (!TextUtils.isEmpty(DateUtils.formatDefault(date))) {
                textView.setText(DateUtils.formatDefault(date));
            }
        });
    }

    /**
     * Callback of updateCustomer. The progress bar is hidden whatever the outcome. Without an
     * attached activity nothing else happens; otherwise success leaves the screen through
     * onBackPressed and failure shows a toast built from the response.
     */
    private void onSubmitResult(boolean succeeded, Response response, Throwable error) {
        progressBar.setVisibility(View.GONE);
        if (getActivity() != null) {
            if (succeeded) {
                getActivity().onBackPressed();
            } else {
                ErrorMessages.showErrorToast(getActivity(), response);
            }
        }
    }
    private void submitForm(final ArrayList<SignupFormItem> allSignUpFormItems, final LinearLayout newValueContainer, final HashMap<String, Object> formValues) {
        final ApiController apiController = FendeniaApp.controllerFor(getActivity());

        final Customer customer = apiController.getCustomer().clone();
        // The form values are applied to the result of clone(), not to the controller's customer
        // object itself.
        customer.updateCustomerWithDictionary(formValues);

        progressBar.setVisibility(View.VISIBLE);


        String titleCode= "";
        HashMap<String, Object> customerProperties = CustomerFormMapper.buildCustomerProperties(customer);
        // Each collected item is also stored under "address." plus its submit key with its raw
        // value, overwriting any entry of the same name built from the customer.
        for(SignupFormItem item: allSignUpFormItems) {
            customerProperties.put("address." +  item.getSubmitKey(), item.getValue());
        }

        try {
            if (getContext()!= null && customerProperties.containsKey("address.titleCode"))
            {
                // The stored title code is treated as a string resource name, with the lowercase
                // "r.string." prefix rewritten to "R.string.". The name is resolved to display
                // text, looked up in title_values and replaced by the entry at the same index of
                // title_keys, so the two arrays must be listed in the same order.
                String title = getContext().getResources().getString(FormUtils.getResourceId(getContext(),customerProperties.get("address.titleCode").toString().replace("r.string.","R.string.")));
                List<String> titles =  Arrays.asList(getContext().getResources().getStringArray(R.array.title_values));
                int position=  titles.indexOf(title);

                customerProperties.remove("address.titleCode");
                // If the text is not in title_values, indexOf gives -1 and this access throws
                // after the entry was removed. The empty catch then leaves address.titleCode
                // absent unless the spinner step below sets it.
                titleCode = getContext().getResources().getStringArray(R.array.title_keys)[position];
                customerProperties.put("address.titleCode", titleCode);

            }
        } catch (Exception ex){}

        // When the title is being edited, its spinner selection overrides any title mapped above.
        // Only indexes inside title_keys are used.
        if ("titleCode".equals(signupFormItem.getSubmitKey()) && newValueContainer.findViewById(R.id.spinner) instanceof Spinner) {
            Spinner spinner = (Spinner) newValueContainer.findViewById(R.id.spinner);
            int pos = spinner.getSelectedItemPosition();

            // The spinner position is used directly as an index into title_keys, so the spinner's
            // choices must follow the order of title_keys.
            String[] titleKeys = getContext().getResources().getStringArray(R.array.title_keys);
            if(pos > -1 && pos < titleKeys.length) {
                titleCode = titleKeys[pos];
                customerProperties.put("address.titleCode", titleCode);
            }
        }

        // The customer is sent as the property map, not as the Customer object; the result arrives
        // in onSubmitResult.
        apiController.updateCustomer(customerProperties, true,  (isSuccess, response, throwable) -> onSubmitResult(isSuccess, response, throwable));
    }
    /**
     * Each case puts the edited item, or for a phone number the items derived from it, into
     * allSignUpFormItems. A failed validation shows an alert and returns before anything is sent.
     * The switch has no default, so any other type submits an empty list.
     */
    private void onUpdateClick(View clickedView)
    {
        LinearLayout newValueContainer = getView().findViewById(R.id.new_value_container);
        String value="";
        final ArrayList<SignupFormItem> allSignUpFormItems = new  ArrayList<SignupFormItem> ();

        switch (signupFormItem.getType()) {
            case date_picker: {
                TextView dateTextView = newValueContainer.findViewById(R.id.new_title);
                String dateString = dateTextView.getText().toString();
                // If the placeholder text is still shown, no date was chosen and the item is
                // stored with an empty value.
                if(dateString.equals(signupFormItem.getPlaceholder(getContext()))) {
                    signupFormItem.setValue(value);
                } else {
                    value = dateString;
                    signupFormItem.setValue(value);

                }
                allSignUpFormItems.add(signupFormItem);
            } break;
            case text_field: {
                EditText editText = ((EditText)(newValueContainer.findViewById(R.id.edittext)));
                if (editText.getText()!=null)
                {
                    value = editText.getText().toString();
                }

                // Secure fields must match every validation rule in order, and only the first rule
                // that fails is reported. For example, if the second of three patterns fails, its
                // error message and recovery suggestion are shown and nothing is submitted.
                if (signupFormItem.isSecure()) {
                    List<SignupFormItemValidationRoule> roules = signupFormItem.getValidationRoules();
                    for (SignupFormItemValidationRoule roule : roules) {
                        String pattern = roule.getRegexPattern();
                        if (!SignupFormUtils.matchesPattern(pattern, value)) {
                            SignupFormUtils.showAlert(getActivity(), roule.getErrorMessage(getContext()), roule.getRecoverySuggestion(getContext()));
                            return;
                        }
                    }
                }

                // The email check applies to both secure and plain fields.
                if (signupFormItem.getValidationKeyPath().equals(SignupFormItem.Validation.email)) {
                    if (AppHelpers.Companion.isValidEmail(value) == false) {
                        SignupFormUtils.showAlert(getActivity(), getActivity().getString(R.string.submission_error), getActivity().getString(R.string.invalid_email));
                        return;
                    }
                }
                signupFormItem.setValue(value);
                allSignUpFormItems.add(signupFormItem);
            } break;

            case autocomplete_text_field: {
                try {

                    Gson gson = new Gson();
                    // The value holds JSON for a suggestion picked in the autocomplete input; when
                    // it parses, the plain suggestion text replaces it. If the typed text is not
                    // valid JSON, the exception is swallowed and the value stays as typed.
                    InputAssistenceResponse.Suggestion suggestion = gson.fromJson(signupFormItem.getValue(), InputAssistenceResponse.Suggestion.class);

                    if (suggestion != null) {
                        value = suggestion.getSuggestion();
                        signupFormItem.setValue(value);
                    }
                } catch(Exception ex){}

                allSignUpFormItems.add(signupFormItem);
            } break;
            case picker: {
                Spinner spinner =  newValueContainer.findViewById(R.id.spinner);
                int position = spinner.getSelectedItemPosition();

                // The raw spinner position, -1 when nothing is selected, is passed to setChoice.
                signupFormItem.setChoice(getContext(), position);
                allSignUpFormItems.add(signupFormItem);
            } break;
            case phone_international:{
                HashMap<String, Object> values = new HashMap<String, Object>();
                values.put(signupFormItem.getSubmitKey(), signupFormItem.getValue());
                // splitPhoneNumber rewrites the map, which starts with only the submit key and the
                // item's value. Each resulting entry becomes a footer item, so each value must be
                // non-null for toString.
                AppHelpers.Companion.splitPhoneNumber(signupFormItem.getSubmitKey(), values);

                for(String key: values.keySet()) {
                    SignupFormItem item = SignupFormItem.createFooterFormItem();
                    item.setSubmitKey(key);
                    item.setValue(values.get(key).toString());
                    allSignUpFormItems.add(item);
                }
            } break;
        }

        ArrayList<SignupFormItem> modFormItems = allSignUpFormItems;
        // The collected map reaches submitForm together with the item list and the container,
        // which submitForm uses for the title spinner.
        SignupFormUtils.collectFormValues(getContext(), modFormItems, formValues -> { submitForm(allSignUpFormItems, newValueContainer, formValues); });
    }

    /**
     * onCreateView and onActivityCreated read back the two argument keys set here. The item is
     * stored as a Serializable.
     */
    public static SignupFormItemFragment newInstance(final SignupFormItem signupFormItem, final String title) {
        SignupFormItemFragment fragment = new SignupFormItemFragment();

        Bundle args = new Bundle();
        args.putSerializable("signup_form_item", signupFormItem);
        args.putString("title_key", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null && getActivity() != null) {
            if (getArguments().containsKey("title_key")) {
                // The title is set only when one was passed in and an activity is attached.
                getActivity().setTitle(getArguments().getString("title_key"));
            }
        }
    }

    @Override
    public ScreenName getAnalyticsScreen() {
        return ScreenName.CustomerInfoDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_personal_detail_edit, container, false);
        // Read before any input exists, so the autocomplete lookups use the title code of the
        // customer held at this moment.
        customer =  FendeniaApp.controllerFor(getContext()).getCustomer();

        progressBar =  (ProgressBar) view.findViewById(R.id.progress);

        if ((getArguments() != null) && getArguments().containsKey("signup_form_item")) {
            signupFormItem =  (SignupFormItem)getArguments().getSerializable("signup_form_item");
        }

        if (signupFormItem!= null)
        {
            TextView previousTitle = view.findViewById(R.id.previous_title);
            // Shows the localized current value, or an empty label when there is none.
            previousTitle.setText(TextUtils.isEmpty(signupFormItem.getLocalizedValue(getContext() )) ? "":  signupFormItem.getLocalizedValue(getContext()));

            LinearLayout newValueContainer= view.findViewById(R.id.new_value_container);

            TextView previousLabel =  view.findViewById(R.id.previous_label);
            TextView newLabel = view.findViewById(R.id.new_label);

            ImageButton disclaimerButton = (ImageButton)  view.findViewById(R.id.btnDisclaimer);
            if(signupFormItem.getActionEvent() != null) {
                disclaimerButton.setOnClickListener((View clickedView) -> onDisclaimerClick(clickedView));
            } else {
                disclaimerButton.setVisibility(View.GONE);
            }

            // Labels come from string resources named "previous_" and "new_" plus the submit key;
            // getStringByName gives the name itself when no such resource exists.
            String key = "previous_" + signupFormItem.getSubmitKey();
            String previous = AppUtils.getStringByName(getActivity(), key);

            if(!TextUtils.isEmpty(previous)) {
                previousLabel.setText(previous);
            }

            key = "new_" + signupFormItem.getSubmitKey();
            String nv = AppUtils.getStringByName(getActivity(), key);
            if(!TextUtils.isEmpty(nv)) {
                newLabel.setText(nv);
            }

            Gson gson = new Gson();

            switch (signupFormItem.getType())
            {
                case date_picker:
                {
                    TextView valueTextView =  newValueContainer.findViewById(R.id.new_title);
                    valueTextView.setVisibility(View.VISIBLE);

                    // When there is no value, the placeholder is shown as text rather than as a
                    // hint; onUpdateClick compares against it to detect that no date was picked.
                    valueTextView.setText(TextUtils.isEmpty(signupFormItem.getLocalizedValue(getContext())) ?   signupFormItem.getPlaceholder(getContext()):  signupFormItem.getLocalizedValue(getContext()));
                    valueTextView.setOnClickListener((clickedView) -> showDatePicker(valueTextView, clickedView) );
                }  break;

                case phone_international: {
                    // The default children of the container are replaced by the phone view. On
                    // update, this type reads only the item's value, which the listener below
                    // keeps current.
                    newValueContainer.removeAllViews();
                    View phoneView = SignupFormUtils.createItemView(getContext(), SignupFormItem.Type.phone_international, newValueContainer);
                    final VHFormItemInternationalPhoneNumber internationalPhoneNumber = new VHFormItemInternationalPhoneNumber(phoneView);

                    newValueContainer.addView(phoneView);

                    // The JSON round trip copies matching field names from SignupFormItem into a
                    // FormItem that the shared view holder can bind.
                    FormItem formItem = gson.fromJson(gson.toJson(signupFormItem), FormItem.class);
                    formItem.setUseResources(true);

                    internationalPhoneNumber.bindView(formItem);
                    internationalPhoneNumber.getHintText().setVisibility(View.GONE);
                    String flag = FormLayoutFendenia.loader.getDefaultCountryCode(getContext());
                    // The default country code is applied first, and then the stored number.
                    internationalPhoneNumber.setValue(flag);
                    String phoneValue = signupFormItem.getValue();
                    internationalPhoneNumber.setValue(phoneValue);

                    FormActionsDelegate formActionsDelegate =  new FormActionsDelegate();
                    FormActionsDelegate.Listener internationalPhoneNumberListener =  new FormActionsDelegate.Listener() {
                        @Override
                        public void onActionPerformed(String actionName, String actionKey) {

                        }
                        @Override
                        public void onValueChanged2(VHFormItem<?, ?> item, FormItem formItem,String value, boolean b) {
                            signupFormItem.setValue(value);
                            String[] valueList = value.split(" ");
                            if (valueList.length >= 2) {
                                String flag = valueList[0];
                                final String phoneValue = value.replace(" ","").replace(flag,"");
                                if (phoneValue.length() >= 9) {

                                    getSession().getInputAssistancePhoneNumbers(flag, phoneValue, new Callback<InputAssistencePhoneNumberResponse>() {
                                        @Override
                                        public void onResponse(@NotNull Call<InputAssistencePhoneNumberResponse> apiCall, @NotNull Response<InputAssistencePhoneNumberResponse> response) {
                                            if (response.isSuccessful()) {
                                                InputAssistencePhoneNumberResponse reponseResult = response.body();
                                                // The field is replaced only by a non-empty returned
                                                // number that the typed digits do not already
                                                // contain; errors and failures change nothing.
                                                if (!TextUtils.isEmpty(reponseResult.getPhone())) {
                                                    if (!phoneValue.contains(reponseResult.getPhone())) {
                                                        internationalPhoneNumber.setValue(reponseResult.getPhone());
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(@NotNull Call<InputAssistencePhoneNumberResponse> apiCall, @NotNull Throwable error) {

                                        }
                                    });

                                }
                            }
                        }

                        @Override
                        public void onSubmitClick(HashMap<String, Object> values) {

                        }

                    };

                    formActionsDelegate.setListener(internationalPhoneNumberListener);
                    internationalPhoneNumber.setOnFormActions(formActionsDelegate);

                }break;


                case text_field: {
                    EditText  editText =  (EditText)newValueContainer.findViewById(R.id.edittext);
                    editText.setVisibility(View.VISIBLE);
                    editText.setHint(signupFormItem.getPlaceholder(getContext()));

                    if (signupFormItem.isSecure()) {
                        // Secure fields are masked, and the same flag makes onUpdateClick run the
                        // regex rules.
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // The current value is prefilled only when it is non-empty, so the hint stays
                    // visible otherwise.
                    if (!TextUtils.isEmpty(signupFormItem.getLocalizedValue(getContext()))) {
                        editText.setText(signupFormItem.getLocalizedValue(getContext()));
                    }

                } break;
                case picker: {
                    Spinner spinner =  (Spinner)newValueContainer.findViewById(R.id.spinner);
                    spinner.setVisibility(View.VISIBLE);

                    ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_item,   signupFormItem.getChoices(getContext()));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinner.setAdapter(adapter);
                }break;

                case autocomplete_text_field: {
                    newValueContainer.removeAllViews();
                    View autoCompleteView = SignupFormUtils.createItemView(getContext(), SignupFormItem.Type.autocomplete_text_field, newValueContainer);

                    newValueContainer.addView(autoCompleteView);
                    final VHFormItemAutocompleteTextField autocompleteTextField = new VHFormItemAutocompleteTextField(autoCompleteView);

                    FormItem formItem = gson.fromJson(gson.toJson(signupFormItem), FormItem.class);
                    formItem.setUseResources(true);
                    autocompleteTextField.bindView(formItem);
                    autocompleteTextField.getLabelText().setVisibility(View.GONE);
                    autocompleteTextField.setValue(signupFormItem.getValue());

                    FormActionsDelegate formActionsDelegate =  new FormActionsDelegate();
                    FormActionsDelegate.Listener autoCompleteTextFieldListener =  new  FormActionsDelegate.Listener() {
                        @Override
                        public void onActionPerformed(String actionName, String actionKey) {

                        }

                        @Override
                        public void onSubmitClick(HashMap<String, Object> values) {

                        }

                        @Override
                        public void onValueChanged2(VHFormItem<?, ?> item, FormItem formItem,String value, boolean b) {

                            signupFormItem.setValue(value);

                            // "mr" is used only when no customer was stored. The submit key is
                            // converted from lower camel case to hyphenated form, so "postalCode"
                            // becomes "postal-code", and the country is always "FR".
                            String title = "mr";
                            if (customer != null) {
                                title = customer.getTitleCode();
                            }
                            String field = CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_HYPHEN, signupFormItem.getSubmitKey() );

                            getSession().getInputAssistanceSuggestions(field, "FR", title, value, new Callback<InputAssistenceResponse>() {
                                @Override
                                public void onResponse(@NotNull Call<InputAssistenceResponse> apiCall, @NotNull Response<InputAssistenceResponse> response) {
                                    if (response.isSuccessful()) {
                                        InputAssistenceResponse reponseResult = response.body();
                                        // Successful results replace the suggestion list, while an
                                        // unsuccessful response or a failure clears it with an
                                        // empty list.
                                        autocompleteTextField.setValue(AbsFormFragment.Companion.toSuggestions(reponseResult));
                                    }else {
                                        autocompleteTextField.setValue(new ArrayList<>());
                                    }
                                }

                                @Override
                                public void onFailure(@NotNull Call<InputAssistenceResponse> apiCall, @NotNull Throwable error) {
                                    autocompleteTextField.setValue(new ArrayList<>());
                                }
                            });
                        }
                    };

                    formActionsDelegate.setListener(autoCompleteTextFieldListener);
                    autocompleteTextField.setOnFormActions(formActionsDelegate);

                } break;
            }
        }

        // compose button
        View submitButton = (View) view.findViewById(R.id.submitButton);
        TextView buttonView =  (TextView)submitButton.findViewById(R.id.buttonTitle);
        buttonView.setText(R.string.update);
        // The button is wired even when no item was passed in; onUpdateClick reads signupFormItem
        // and the new_value_container from the view.
        submitButton.setOnClickListener((View clickedView) -> onUpdateClick(clickedView));

        return view;
    }
}
