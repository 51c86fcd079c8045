/*
 * Gives typed access to the views of an error screen whose root is a ConstraintLayout, resolved
 * once from an already-inflated view. bind looks up each required child by ID in a fixed order and
 * records the ID it is currently seeking, so the first lookup that returns null ends in a
 * NullPointerException naming that resource. The root layout is kept both as the value of getRoot
 * and as the errorScreenMain field.
 */
package in.torvenor.sdk.gateway.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import in.torvenor.sdk.gateway.R;

public final class ErrorScreenBinding implements ViewBinding {
    public final AppCompatTextView errorCodeText;
    public final AppCompatTextView errorDescriptionText;
    public final AppCompatTextView errorHeadingText;
    public final AppCompatImageView errorPageIcon;
    public final ConstraintLayout errorScreenMain;
    public final MaterialButton reloadButton;
    private final ConstraintLayout rootView;

    private ErrorScreenBinding(ConstraintLayout rootView, AppCompatTextView errorCodeText, AppCompatTextView errorDescriptionText, AppCompatTextView errorHeadingText, AppCompatImageView errorPageIcon, ConstraintLayout errorScreenMain, MaterialButton reloadButton) {
        this.rootView = rootView;
        this.errorCodeText = errorCodeText;
        this.errorDescriptionText = errorDescriptionText;
        this.errorHeadingText = errorHeadingText;
        this.errorPageIcon = errorPageIcon;
        this.errorScreenMain = errorScreenMain;
        this.reloadButton = reloadButton;
    }

    /**
     * The view passed in must be the screen's ConstraintLayout root. missingId is reassigned just
     * before each lookup, so it always holds the ID of the lookup that failed.
     */
    public static ErrorScreenBinding bind(View view) {
        int missingId = R.id.error_code_text;
        AppCompatTextView errorCodeText = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.error_code_text);
        if (errorCodeText != null) {
            missingId = R.id.error_description_text;
            AppCompatTextView errorDescriptionText = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.error_description_text);
            if (errorDescriptionText != null) {
                missingId = R.id.error_heading_text;
                AppCompatTextView errorHeadingText = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.error_heading_text);
                if (errorHeadingText != null) {
                    missingId = R.id.error_page_icon;
                    AppCompatImageView errorPageIcon = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.error_page_icon);
                    if (errorPageIcon != null) {
                        // The root is taken by casting the passed-in view, not by a lookup, so a
                        // view of another type fails here with a ClassCastException rather than
                        // the exception below.
                        ConstraintLayout constraintLayout = (ConstraintLayout) view;
                        missingId = R.id.reload_button;
                        MaterialButton reloadButton = (MaterialButton) ViewBindings.findChildViewById(view, R.id.reload_button);
                        if (reloadButton != null) {
                            // The same layout is passed twice, so getRoot() and errorScreenMain
                            // are one object.
                            return new ErrorScreenBinding(constraintLayout, errorCodeText, errorDescriptionText, errorHeadingText, errorPageIcon, constraintLayout, reloadButton);
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup, for example when error_heading_text is absent and
        // missingId was last set to it.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
