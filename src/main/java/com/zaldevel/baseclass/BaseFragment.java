/*
 * Gives fragments one shared progress dialog, built the first time it is shown and then reused.
 * Only the message and cancel flag from that first call reach the dialog; later calls show the
 * same dialog again.
 */
package com.zaldevel.baseclass;

import android.support.v4.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class BaseFragment extends Fragment {

    protected SweetAlertDialog progress;
    private String message;

    public void showProgress(String message) {
        this.message = message;
        // The dialog needs a non-null getActivity(), so this is only valid while the fragment is
        // attached.
        if (progress == null) {
            progress = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(this.message);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
        }
        progress.show();

    }

    public void showProgress(String message, boolean pshow) {
        this.message = message;
        if (progress == null) {
            progress = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(this.message);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(pshow);
        }
        progress.show();

    }

    public void hiddenProgress() {
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }


}
