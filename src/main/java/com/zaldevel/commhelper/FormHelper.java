/*
 * Opens the user-info edit screen through an implicit intent whose action is the app prefix plus
 * "_EditUserInfo".
 */
package com.zaldevel.commhelper;

import android.content.Context;
import android.content.Intent;

import com.zaldevel.baseclass.BaseConstants;

public class FormHelper {

    public static void OpenEditUserInfo(Context obj) {
        try
        {
            Intent intent = new Intent();
            intent.setAction(BaseConstants.App_FromPrefix + "_EditUserInfo");
            // NEW_TASK allows starting from a non-activity Context; failures such as no matching
            // activity are swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            obj.startActivity(intent);
        } catch (Exception ex) {

        }
    }

}
