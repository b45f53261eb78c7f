/*
 * Switches a fragment's screen between three states (its content, a loading indicator, and an
 * error panel with a retry button and a call button) by changing the visibility of views found
 * under one background view. The loading and error states both go through changeView, which always
 * hides the content. hideProgressView undoes both states and shows the content again. The error
 * variants set the panel's icon and message before switching. The two listener setters wire the
 * retry and call buttons. The content view is optional: with the two-argument constructor it stays
 * null and every content toggle is skipped.
 */
package br.com.m4u.recarga.vivo.fragment.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.customviews.CustomTextView;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.m4u.recarga.vivo.util.DialogUtils;

import com.crashlytics.android.Crashlytics;

public class AppFragment {
    private Context mContext;
    private View mFragmentsBgView;
    private View mContentView;

    public AppFragment(Context context, View fragmentBgView, View contentView) {
        mContext = context;
        mFragmentsBgView = fragmentBgView;
        mContentView = contentView;
    }

    public AppFragment(Context context, View fragmentBgView) {
        mContext = context;
        mFragmentsBgView = fragmentBgView;
    }

    /**
     * Shows the outer loading container first, then lets changeView show the inner loading layout
     * and hide the error layout and the content.
     */
    public void showProgressView() {
        LinearLayout layout = (LinearLayout) mFragmentsBgView.findViewById(R.id.compFragBg_loading_container);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
        changeView(false);

    }

    /**
     * Hides the inner loading layout, the error layout and the outer loading container, then shows
     * the content. The call button made visible by showNoConnectioError is not hidden here, so it
     * stays visible for any later error.
     */
    public void hideProgressView() {
        if (mFragmentsBgView != null) {
            LinearLayout layout = (LinearLayout) mFragmentsBgView.findViewById(R.id.compFragBg_layoutLoading);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
        if (mFragmentsBgView != null) {
            RelativeLayout layout = (RelativeLayout) mFragmentsBgView.findViewById(R.id.compFragBg_layoutError);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }

        if (mFragmentsBgView != null) {
            LinearLayout layout = (LinearLayout) mFragmentsBgView.findViewById(R.id.compFragBg_loading_container);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }

        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorView() {
        changeView(true);
    }

    /**
     * Sets the error icon and a fixed message from resources before switching to error mode. The
     * retry label and the call button's visibility are left as they were.
     */
    public void showGenericError() {
        ((ImageView) mFragmentsBgView.findViewById(R.id.compFragBg_imageError)).setImageResource(R.drawable.recargamulti_icon_generic_error);
        ((TextView) mFragmentsBgView.findViewById(R.id.compFragBg_textMessage)).setText(R.string.recargaMulti_msg_dialogGenericError);
        showErrorView();
    }

    public void showGenericError(String message) {
        String errorMessage = "";
        // A null or empty message clears the text; it neither keeps the previous text nor falls
        // back to the default message.
        if(!TextUtils.isEmpty(message)) { errorMessage = message; }
        ((TextView) mFragmentsBgView.findViewById(R.id.compFragBg_textMessage)).setText(errorMessage);
        ((ImageView) mFragmentsBgView.findViewById(R.id.compFragBg_imageError)).setImageResource(R.drawable.recargamulti_icon_generic_error);
        showErrorView();
    }

    public void showNoConnectioError() {
        ((ImageView) mFragmentsBgView.findViewById(R.id.compFragBg_imageError)).setImageResource(R.drawable.recargamulti_icon_connection_error);
        ((TextView) mFragmentsBgView.findViewById(R.id.compFragBg_textMessage)).setText(R.string.recargaMulti_msg_NoConnection);
        // This is the only error that reveals the call button. A tap does something only if
        // setCallUSSDButtonOnClickListener has already wired it.
        mFragmentsBgView.findViewById(R.id.compFragBg_btnCallUSSD).setVisibility(View.VISIBLE);
        showErrorView();
    }


    /**
     * Both modes hide the content view. True shows the error layout and hides the loading layout,
     * and false does the reverse. The outer loading container's visibility is not changed here.
     */
    private void changeView(boolean mode) {
        // mode true = error mode
        // mode false = caregar mode
        if (mContentView != null) {
            mContentView.setVisibility(View.GONE);
        }

        if (mFragmentsBgView != null) {
            LinearLayout layoutLoading = (LinearLayout) mFragmentsBgView.findViewById(R.id.compFragBg_layoutLoading);
            RelativeLayout layoutError = (RelativeLayout) mFragmentsBgView.findViewById(R.id.compFragBg_layoutError);

            if (mode) { // error mode
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
                if (layoutError != null) {
                    layoutError.setVisibility(View.VISIBLE);
                }
            } else { // load mode
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.VISIBLE);
                }
                if (layoutError != null) {
                    layoutError.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * A null message is ignored and the current text is kept. The view is cast to CustomTextView,
     * so the layout must use that class for this id.
     */
    public void setErrorMessage(String message) {
        if (mFragmentsBgView != null && message != null) {
            ((CustomTextView) mFragmentsBgView.findViewById(R.id.compFragBg_textMessage)).setText(message);
        }
    }

    /**
     * A null message leaves the retry button's current label unchanged.
     */
    public void setErrorButtonMessage(String message) {
        if (mFragmentsBgView != null && message != null) {
            ((Button) mFragmentsBgView.findViewById(R.id.compFragBg_btnRetry)).setText(message);
        }
    }

    public void setCallUSSDButtonOnClickListener(final Activity activity) {
        // The dialog strings are read once, when the listener is set, so activity must be non-null
        // even if the button turns out to be absent.
        final String dialogTitleNoPermission = activity.getString(R.string.dialog_title_no_permission_contacts);
        final String dialogButtonNoPermission = activity.getString(R.string.dialog_button_no_permission_contacts);
        final String dialogTextNoPermission = activity.getString(R.string.dialog_text_no_permission_contacts);

        if (mFragmentsBgView != null && mContext != null) {
            Button buttonCallUSSD = (Button) mFragmentsBgView.findViewById(R.id.compFragBg_btnCallUSSD);
            if (buttonCallUSSD != null) {
                buttonCallUSSD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CALL_PHONE is checked on every tap, because the user can revoke it after
                        // granting it.
                        if(ActivityCompat.checkSelfPermission(mContext,android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            // Logs the account's number to Crashlytics before the call is placed.
                            Crashlytics.log(activity.getString(R.string.Crashlytics_Log_toInstanceHome) + AccountUtil.getMsisdn(activity));
                            // the '#' of the USSD code has to be URL-encoded
                            final Intent intentMobile = new Intent(Intent.ACTION_CALL);
                            intentMobile.setData(Uri.parse("tel:*321%23"));
                            // ACTION_CALL dials at once, without user confirmation, which is why
                            // the runtime permission is required.
                            mContext.startActivity(intentMobile);
                        } else {
                            // When the system says a rationale should be shown, only the
                            // explanatory dialog appears and no permission request is made on this
                            // tap.
                            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CALL_PHONE)) {
                                DialogUtils.showAlertDialogWithOneButton(activity, dialogTitleNoPermission, dialogTextNoPermission, dialogButtonNoPermission, null);
                            } else {
                                // The result is delivered to the activity's permission callback
                                // under this request code. This listener does not retry the call
                                // after a grant, so the user has to tap again.
                                ActivityCompat.requestPermissions(activity,new String[]{android.Manifest.permission.CALL_PHONE}, Constants.REQUEST_CODE_PERMISSION_CALL_PHONE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A null listener is ignored, so the previous listener cannot be cleared through this method.
     */
    public void setErrorButtonOnClickListener(View.OnClickListener listener) {
        if (mFragmentsBgView != null && listener != null) {
            Button buttonRetry = (Button) mFragmentsBgView.findViewById(R.id.compFragBg_btnRetry);
            if (buttonRetry != null) {
                buttonRetry.setOnClickListener(listener);
            }
        }
    }

}
