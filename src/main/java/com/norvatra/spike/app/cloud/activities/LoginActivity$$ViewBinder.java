/*
 * Connects LoginActivity's bound view fields to the views in its layout by id and attaches
 * debounced click handlers to the privacy-policy and terms-of-use links.
 */
package com.norvatra.spike.app.cloud.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvatra.spike.app.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field when an id is missing from the layout,
   * so every listed view must exist in activity_login; the quoted text is used only in that
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvErrorMessage, "field 'mErrorMessage'");
    target.mErrorMessage = finder.castView(view, R.id.tvErrorMessage, "field 'mErrorMessage'");
    view = finder.findRequiredView(source, R.id.etEmailLogin, "field 'mEditUserEmail'");
    target.mEditUserEmail = finder.castView(view, R.id.etEmailLogin, "field 'mEditUserEmail'");
    view = finder.findRequiredView(source, R.id.etPassword, "field 'mEditPassword'");
    target.mEditPassword = finder.castView(view, R.id.etPassword, "field 'mEditPassword'");
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'mainButton'");
    target.mainButton = finder.castView(view, R.id.btnLogin, "field 'mainButton'");
    view = finder.findRequiredView(source, R.id.terms_and_conditions_tv, "field 'termsAndConditionsTv'");
    target.termsAndConditionsTv = finder.castView(view, R.id.terms_and_conditions_tv, "field 'termsAndConditionsTv'");
    view = finder.findRequiredView(source, R.id.dont_have_an_account_tv, "field 'joinOrLoginTv'");
    target.joinOrLoginTv = finder.castView(view, R.id.dont_have_an_account_tv, "field 'joinOrLoginTv'");
    view = finder.findRequiredView(source, R.id.privacy_policy_tv, "field 'privacyPolicyTv' and method 'OnClickPrivacyPolicy'");
    target.privacyPolicyTv = finder.castView(view, R.id.privacy_policy_tv, "field 'privacyPolicyTv'");
    // DebouncingOnClickListener ignores clicks that follow too closely after one it just handled,
    // so a quick double tap opens the link once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClickPrivacyPolicy();
      }
    });
    view = finder.findRequiredView(source, R.id.terms_of_use_tv, "field 'termsOfUseTv' and method 'OnClickTermsOfUse'");
    target.termsOfUseTv = finder.castView(view, R.id.terms_of_use_tv, "field 'termsOfUseTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClickTermsOfUse();
      }
    });
  }

  /**
   * Clears every field set in bind so the activity stops holding its views; the click listeners
   * set on the views stay in place.
   */
  @Override public void unbind(T target) {
    target.mErrorMessage = null;
    target.mEditUserEmail = null;
    target.mEditPassword = null;
    target.mainButton = null;
    target.termsAndConditionsTv = null;
    target.joinOrLoginTv = null;
    target.privacyPolicyTv = null;
    target.termsOfUseTv = null;
  }
}
