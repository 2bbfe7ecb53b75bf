/*
 * Lists the profile fields and gives each a display label from a string array resource, loaded
 * when the enum class is first initialised.
 */
package com.priratix.enums;

import com.priratix.PriratixApplication;
import com.priratix.rewardabletv.R;

public enum ProfileField {
    FIRST_NAME, LAST_NAME, EMAIL, ZIP_CODE, EDUCATION, MARITAL_STATUS,
    KIDS, EMPLOYMENT, ANNUAL_INCOME, EBT_PARTICIPANT, LAST_EMPLOYER;

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    static {
        final String[] fieldNames = PriratixApplication.getAppContext().getResources().getStringArray(R.array.edit_profile_fields);
        for (int i = 0; i < fieldNames.length; i++) {
            // Labels are matched to constants by index, so the array must follow the constant
            // declaration order.
            ProfileField.values()[i].setValue(fieldNames[i]);
        }
    }
}
