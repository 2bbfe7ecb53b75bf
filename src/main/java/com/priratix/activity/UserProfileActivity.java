package com.priratix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priratix.callback.CompletionCallback;
import com.priratix.callback.TaskSubmitCallback;
import com.priratix.adapter.ProfileAdapter;
import com.priratix.data.TaskRepository;
import com.priratix.enums.ProfileField;
import com.priratix.PriratixApplication;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.Tag;
import com.priratix.rewardabletv.R;
import com.priratix.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the Activity for handling the User Profile logic
 *
 */
public class UserProfileActivity extends BaseTopBarActivity implements OnClickListener {
    /* The map to hold the views for enumerating on dialog callback */
    private Map<String, View> fieldViews;
    /* The map for holding user profile updates */
    private Map<String, Object> updates;
    /* The List containing the tag objects for backing the tag ListView items */
    private List<Tag> tags;

    /* The Button to submit the user profile updates */
    private Button applyButton;
    /* The Button to add a tag to the ListView */
    private Button addTagButton;

    /* The EditText for adding new tag values to be added to the ListView */
    private EditText addTagEditText;

    /* The LinearLayout to hold the user profile fields */
    private LinearLayout userFieldsLayout;

    /* The TextView to display the text "Tags" */
    private TextView tagsTextView;

    /* The custom ListView Adapter for backing the Tag ListView items */
    private ProfileAdapter tagAdapter;

    /* The ProgressDialog to show when user profile update is processing */
    private ProgressDialog progressDialog;

    /* The reference to the class context */
    private Context context;

    /**
     * Order matters here: setupListView creates fieldViews, tags, tagAdapter and the header and
     * footer views, and loadProfile uses all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setTopBarTitle(getString(R.string.edit_profile_title));

        ListView listView = findViewById(R.id.user_profile_list_view);

        setupListView(listView);

        context = this;
        updates = new HashMap<String, Object>();

        loadProfile();
        // When the repository's pending work completes, the profile is reloaded. buildUserFields
        // recreates every field view, so text typed into the fields so far is replaced by the
        // stored profile values.
        TaskRepository.getInstance().addStatusListener(new CompletionCallback() {
                @Override
                public void onComplete() {
                   loadProfile();
                }
            });
    }

    @Override
    public void onClick(View v) {
        // Only the footer buttons route here; the choice fields get their own listeners from
        // createFieldClickListener.
        switch(v.getId()){
            case R.id.profile_activity_add_tag_button:
                addTag();
                break;
            case R.id.profile_activity_apply_button:
                submitProfile();
                break;
        }
    }

    /**
     * Sets up the list view along with the header and footer views.
     *
     * @param listView The list view to be setup
     */
    private void setupListView(ListView listView){
        // Keyed by ProfileField.getValue(), the same string that is shown as the field label.
        // buildUserFields fills it.
        fieldViews = new HashMap<String, View>();

        /* Get header and footer views from its layout */
        View headerView = getLayoutInflater().inflate(R.layout.header_list_item_profile, null);
        View footerView = getLayoutInflater().inflate(R.layout.footer_list_item_profile, null);

        /* Set the views for header list item */
        if(headerView != null){
            userFieldsLayout = (LinearLayout)headerView.findViewById(R.id.profile_activity_user_fields_layout);
            tagsTextView = (TextView)headerView.findViewById(R.id.profile_activity_tags_text_view);
        }

        /* Set the views and event listeners for footer list item */
        if(footerView != null){
            addTagButton = (Button)footerView.findViewById(R.id.profile_activity_add_tag_button);
            applyButton = (Button)footerView.findViewById(R.id.profile_activity_apply_button);
            addTagEditText = (EditText)footerView.findViewById(R.id.profile_activity_add_tag_edittext);

            addTagButton.setOnClickListener(this);
            applyButton.setOnClickListener(this);
        }

        /* Set the ListView adapter */
        tags = new ArrayList<Tag>();
        // The adapter keeps this same list. Tags are changed in place with clear and add followed
        // by notifyDataSetChanged, so the field must not be reassigned.
        tagAdapter = new ProfileAdapter(this, tags);

        /* Adds the header and footer view to the list */
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(tagAdapter);
    }

    /**
     * Collects the updated user profile fields and tags and submits them.
     */
    private void submitProfile(){
        // When offline, only a message is shown; nothing is collected or sent.
        if (PriratixApplication.isNetworkConnected()) {
            /* Collect updates */
            collectUpdates();

            /* Disable button to prevent multiple updates */
            applyButton.setEnabled(false);

            /* Store the updated user profile data */
            if (progressDialog == null) {
                // Created on the first submit and reused on later ones.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getString(R.string.updating));
            }

            progressDialog.show();

            // The updates map is never cleared. It carries any choice picked in a dialog since the
            // screen opened, plus the text fields and tags written by collectUpdates.
            TaskRepository.getInstance().updateProfile(updates, new TaskSubmitCallback() {
                @Override
                public void onSuccess() {
                    /* Enable the apply button after successful save */
                    applyButton.setEnabled(true);
                    progressDialog.dismiss();
                    // The screen closes only when the repository next reports completion, not
                    // right after the save succeeds.
                    TaskRepository.getInstance().addStatusListener(new CompletionCallback() {

                            @Override
                            public void onComplete() {
                                finish();
                            }
                        });
                }

                @Override
                public void onError(String message, int errorCode) {
                    /* Enable the apply button after failed save */
                    applyButton.setEnabled(true);
                    // Hidden rather than dismissed, so the same instance is shown again on the
                    // next submit.
                    progressDialog.hide();
                    DialogHelper.getInstance().showMessage(context, message);
                }
            });
        } else {
            DialogHelper.getInstance().showMessage(this, R.string.connection_error);
        }
    }

    /**
     * Collects the updates from each field and save it in a map for submission.
     */
    private void collectUpdates(){
        /* Build the tag list from tag list view */
        List<String> values = new ArrayList<String>();

        // All tags are sent on every submit, in list order. When there are none, an empty list is
        // sent.
        for(Tag tag : tags){
            values.add(tag.getValue());
        }

        /* Put the tag list to the user profile updates map */
        updates.put("tags", values);

        // Each text field is stored trimmed, and an empty string is still sent, so a cleared field
        // submits "". The keys sent are fixed strings, separate from the field labels.
        EditText lastEmployerText = (EditText)fieldViews.get(ProfileField.LAST_EMPLOYER.getValue());
        if(lastEmployerText != null && lastEmployerText.getText() != null){
            String lastEmployer = lastEmployerText.getText().toString().trim();
            updates.put("lastEmployer", lastEmployer);
        }

        // Email is collected even though its view is disabled in buildUserFields.
        EditText emailText = (EditText)fieldViews.get(ProfileField.EMAIL.getValue());
        if(emailText != null && emailText.getText() != null){
            String email = emailText.getText().toString().trim();
            updates.put("email", email);
        }

        EditText zipCodeText = (EditText)fieldViews.get(ProfileField.ZIP_CODE.getValue());
        if(zipCodeText != null && zipCodeText.getText() != null){
            String zipCode = zipCodeText.getText().toString().trim();
            updates.put("zip", zipCode);
        }

        EditText firstNameText = (EditText)fieldViews.get(ProfileField.FIRST_NAME.getValue());
        if(firstNameText != null && firstNameText.getText() != null){
            String firstName = firstNameText.getText().toString().trim();
            updates.put("firstName", firstName);
        }

        EditText lastNameText = (EditText)fieldViews.get(ProfileField.LAST_NAME.getValue());
        if(lastNameText != null && lastNameText.getText() != null){
            String lastName = lastNameText.getText().toString().trim();
            updates.put("lastName", lastName);
        }
    }

    /**
     * Loads the user profile from the Parse user proxy.
     * User profile data are then populated to its corresponding views.
     */
    private void loadProfile(){

        /* Load the tags from Parse user proxy */
        if(ParseUserProxy.getTags() != null){
            // The proxy's list rebuilds the tags from scratch. If the proxy returns null, the
            // current tags and their labels stay as they are.
            List<String> tagValues = ParseUserProxy.getTags();
            tags.clear();

            for(int i = 0; i < tagValues.size(); i++){
                Tag tag = new Tag();
                // After clear(), tags.size() + 1 is the 1-based position. For example, the third
                // stored value gets the label argument 3.
                tag.setField(getString(R.string.edit_profile_tag, tags.size() + 1));
                tag.setValue(tagValues.get(i));

                tags.add(tag);
            }

            tagAdapter.notifyDataSetChanged();
        }

        // 20 is the same tag limit that updateTagLimit checks. With no tags, the "Tags" heading is
        // hidden; otherwise it is shown, also on a reload that now finds tags.
        tagsTextView.setVisibility(View.VISIBLE);
        if(tags.size() == 0){
            tagsTextView.setVisibility(View.GONE);
        }
        else if(tags.size() == 20){
            updateTagLimit();
        }

        /* Build and populate all user fields */
        buildUserFields();
        // Must follow buildUserFields, because it reads the views that buildUserFields puts into
        // fieldViews.
        populateFields();
    }

    /**
     * Dynamically builds the user fields UI.
     */
    private void buildUserFields(){
        // Fields are built in ProfileField declaration order. The five editable fields get an
        // EditText and the rest get a TextView filled from a choice dialog. The casts in
        // collectUpdates and populateFields depend on this split.
        if(userFieldsLayout != null){

            /* Clear and reset all views in case this gets called again */
            userFieldsLayout.removeAllViews();
            fieldViews.clear();

            /* Enumerate all user fields */
            ProfileField[] fields = ProfileField.values();
            // index counts every field, including read-only ones. The divider is therefore hidden
            // only when the last declared field is editable.
            int index = 0;

            for(ProfileField field : fields){
                View fieldView = null;
                boolean isEditable = false;

                /* Check if the field is not locked */
                switch(field){
                    case EMAIL:
                    case ZIP_CODE:
                    case LAST_EMPLOYER:
                    case FIRST_NAME:
                    case LAST_NAME:
                        isEditable = true;
                        break;
                    default:
                        break;
                }

                /* Inflate the user field layout for item */
                int resId = (isEditable ? R.layout.list_item_profile_userfield_edittext : R.layout.list_item_profile_userfield_textview);
                fieldView = getLayoutInflater().inflate(resId, null);

                if(fieldView != null){
                    TextView fieldText = (TextView)fieldView.findViewById(R.id.profile_list_item_field_text_view);
                    LinearLayout fieldDivider = (LinearLayout)fieldView.findViewById(R.id.profile_list_item_field_divider);

                    if(isEditable){
                        EditText valueEditView = (EditText)fieldView.findViewById(R.id.profile_list_item_value_edit_view);

                        if(field.equals(ProfileField.EMAIL)){
                            /* Setup the email input type and disable the field because
                             * the logged user's email cannot be changed here.
                             */
                            valueEditView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            // Disabled, so the email is shown but cannot be edited here.
                            valueEditView.setEnabled(false);
                        }
                        else if (field.equals(ProfileField.ZIP_CODE)){
                            /* Set number input type for zip code */
                            valueEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }

                        /* Hide the bottom divider for the last edit text */
                        if (index == ProfileField.values().length - 1){
                            fieldDivider.setVisibility(View.GONE);
                        }

                        fieldViews.put(field.getValue(), valueEditView);
                    }
                    else {
                        TextView valueTextView = (TextView)fieldView.findViewById(R.id.profile_list_item_value_text_view);
                        fieldViews.put(field.getValue(), valueTextView);
                    }

                    /* Set the field name */
                    fieldText.setText(field.getValue());

                    userFieldsLayout.addView(fieldView);
                }

                index++;
            }
        }
    }

    /**
     * Populates all the field views from the loaded user profile.
     * For the choice fields, sets up the click listeners.
     */
    private void populateFields(){
        // Listeners are attached on every call because each call works on freshly built views.
        TextView educationTextView = (TextView)fieldViews.get(ProfileField.EDUCATION.getValue());
        TextView maritalTextView = (TextView)fieldViews.get(ProfileField.MARITAL_STATUS.getValue());
        TextView kidsTextView = (TextView)fieldViews.get(ProfileField.KIDS.getValue());
        TextView employmentTextView = (TextView)fieldViews.get(ProfileField.EMPLOYMENT.getValue());
        TextView incomeTextView = (TextView)fieldViews.get(ProfileField.ANNUAL_INCOME.getValue());
        TextView ebtTextView = (TextView)fieldViews.get(ProfileField.EBT_PARTICIPANT.getValue());
        EditText lastEmployerEditText = (EditText)fieldViews.get(ProfileField.LAST_EMPLOYER.getValue());
        EditText emailEditText = (EditText)fieldViews.get(ProfileField.EMAIL.getValue());
        EditText zipCodeEditText = (EditText)fieldViews.get(ProfileField.ZIP_CODE.getValue());
        EditText firstNameEditText = (EditText)fieldViews.get(ProfileField.FIRST_NAME.getValue());
        EditText lastNameEditText = (EditText)fieldViews.get(ProfileField.LAST_NAME.getValue());

        if(educationTextView != null){
            educationTextView.setOnClickListener(createFieldClickListener(ProfileField.EDUCATION));

            // A null proxy value leaves the layout's default text in place.
            if(ParseUserProxy.getEducation() != null){
                educationTextView.setText(ParseUserProxy.getEducation());
            }
        }

        if(maritalTextView != null){
            maritalTextView.setOnClickListener(createFieldClickListener(ProfileField.MARITAL_STATUS));

            if(ParseUserProxy.getMartialStatus() != null){
                maritalTextView.setText(ParseUserProxy.getMartialStatus());
            }
        }

        if(kidsTextView != null){
            kidsTextView.setOnClickListener(createFieldClickListener(ProfileField.KIDS));

            if(ParseUserProxy.getKids() != null){
                kidsTextView.setText(ParseUserProxy.getKids());
            }
        }

        if(employmentTextView != null){
            employmentTextView.setOnClickListener(createFieldClickListener(ProfileField.EMPLOYMENT));

            if(ParseUserProxy.getEmployment()!= null){
                employmentTextView.setText(ParseUserProxy.getEmployment());
            }
        }

        if(incomeTextView != null){
            incomeTextView.setOnClickListener(createFieldClickListener(ProfileField.ANNUAL_INCOME));

            if(ParseUserProxy.getAnnualIncome() != null){
                incomeTextView.setText(ParseUserProxy.getAnnualIncome());
            }
        }

        if(ebtTextView != null){
            ebtTextView.setOnClickListener(createFieldClickListener(ProfileField.EBT_PARTICIPANT));

            if(ParseUserProxy.getEbtParticipant() != null){
                ebtTextView.setText(ParseUserProxy.getEbtParticipant());
            }
        }

        if(lastEmployerEditText != null && ParseUserProxy.getLastEmployer() != null){
            lastEmployerEditText.setText(ParseUserProxy.getLastEmployer());
        }

        if(emailEditText != null && ParseUserProxy.getEmail() != null){
            emailEditText.setText(ParseUserProxy.getEmail());
        }

        if(zipCodeEditText != null && ParseUserProxy.getZipCode() != null){
            zipCodeEditText.setText(ParseUserProxy.getZipCode());
        }

        // For names, empty strings are skipped as well as null.
        if(firstNameEditText != null && !TextUtils.isEmpty(ParseUserProxy.getFirstName())){
            firstNameEditText.setText(ParseUserProxy.getFirstName());
        }

        if(lastNameEditText != null && !TextUtils.isEmpty(ParseUserProxy.getLastName())){
            lastNameEditText.setText(ParseUserProxy.getLastName());
        }
    }

    /**
     * Creates the OnClickListener for all dynamically built text views so its
     * clicks can be handled by the on click listener.
     * @param field  The field to get its event handler.
     */
    private OnClickListener createFieldClickListener(final ProfileField field){
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.getInstance().showProfileChoiceDialog(UserProfileActivity.this, field, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlertDialog alertDialog = (AlertDialog)dialog;
                                ListView listView = alertDialog.getListView();
                                // -1 means nothing is checked. In that case the dialog stays open
                                // and nothing is stored.
                                int checked = listView.getCheckedItemPosition();

                                if(checked != -1){
                                    dialog.dismiss();

                                    TextView valueTextView = (TextView)fieldViews.get(field.getValue());
                                    String[] data = null;

                                    if(valueTextView != null){
                                        switch (field){
                                            case EDUCATION:
                                                // checked indexes this array directly, so the dialog
                                                // must list its items in the same order.
                                                data = getResources().getStringArray(R.array.edit_profile_education_fields);
                                                updates.put("education", data[checked]);
                                                break;
                                            case MARITAL_STATUS:
                                                data = getResources().getStringArray(R.array.edit_profile_marital_fields);
                                                updates.put("marital", data[checked]);
                                                break;
                                            case KIDS:
                                                // KIDS and EBT_PARTICIPANT share the yes/no array.
                                                data = getResources().getStringArray(R.array.edit_profile_yes_no);
                                                updates.put("kids", data[checked]);
                                                break;
                                            case EMPLOYMENT:
                                                data = getResources().getStringArray(R.array.edit_profile_employment_fields);
                                                updates.put("employment", data[checked]);
                                                break;
                                            case ANNUAL_INCOME:
                                                data = getResources().getStringArray(R.array.edit_profile_income_fields);
                                                updates.put("currentAnnualIncome", data[checked]);
                                                break;
                                            case EBT_PARTICIPANT:
                                                data = getResources().getStringArray(R.array.edit_profile_yes_no);
                                                updates.put("EBTParticipant", data[checked]);
                                                break;
                                            default:
                                                break;
                                        }

                                        // data stays null for fields not handled above, and then
                                        // the text is left unchanged.
                                        if(data != null){
                                            valueTextView.setText(data[checked]);
                                        }
                                    }
                                }
                            }
                        });
            }
        };
    }

    /**
     * Adds the tag item from the edit text box to the tag list list view.
     */
    private void addTag(){
        if(addTagEditText != null && addTagEditText.getText() != null){
            String value = addTagEditText.getText().toString().trim();

            // Whitespace-only input trims to empty and is rejected with a message.
            if(!TextUtils.isEmpty(value)){
                Tag tag = new Tag();
                // The label number is the count before adding, plus one. With 2 tags, the new tag
                // is labeled with 3.
                tag.setField(getString(R.string.edit_profile_tag, tags.size() + 1));
                tag.setValue(value);

                tags.add(tag);
                tagsTextView.setVisibility(View.VISIBLE);
                addTagEditText.setText("");
                PriratixApplication.hideKeyboard(this, addTagEditText);

                /* Update the ListView, accordingly and lock the edit boxes if
                 * the tag count reaches the max allowed number of tags.
                 */
                tagAdapter.notifyDataSetChanged();
                updateTagLimit();
            }
            else {
                DialogHelper.getInstance().showMessage(this, R.string.edit_profile_add_tag_error);
            }
        }
    }

    /**
     * Updates tag UI to hide edit boxes if the number of tags reached
     * the maximum allowed number of tags.
     */
    private void updateTagLimit(){
        // Once 20 tags exist, the input is hidden, and nothing in this class shows it again.
        if(tags.size() >= 20){
            addTagEditText.setVisibility(View.GONE);
            addTagButton.setVisibility(View.GONE);
        }
    }
}
