/*
 * Looks up each view of the deposit screen in a source object through the Finder and stores it,
 * cast to the field's type, in the matching field of the target activity. unbind clears those same
 * fields back to null. bind must run before the activity reads any of these fields, and unbind
 * only once the views are no longer used.
 */
package com.prirolin.android.actvities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirolin.android.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

/**
 * The type bound lets one binder serve FlatDepositActivity or any subclass, since it only writes
 * the package-visible fields declared there.
 */
public class FlatDepositActivity$$ViewBinder<T extends FlatDepositActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // One local is reused for every lookup: findRequiredView fetches the view by id, castView
        // converts it to the field's type, and the quoted text names the field in the error raised
        // when the view is absent.
        View view;
        view = finder.findRequiredView(source, R.id.toolbar_activity_flat_deposit, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar_activity_flat_deposit, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.ll_activity_flat_deposit_content, "field 'llContent'");
        target.llContent = finder.castView(view, R.id.ll_activity_flat_deposit_content, "field 'llContent'");
        view = finder.findRequiredView(source, R.id.pv_activity_flat_deposit, "field 'pv'");
        target.pv = finder.castView(view, R.id.pv_activity_flat_deposit, "field 'pv'");
        view = finder.findRequiredView(source, R.id.tv_activity_flat_deposit_empty, "field 'tvEmpty'");
        target.tvEmpty = finder.castView(view, R.id.tv_activity_flat_deposit_empty, "field 'tvEmpty'");
        view = finder.findRequiredView(source, R.id.et_activity_flat_deposit_amount, "field 'etAmount'");
        target.etAmount = finder.castView(view, R.id.et_activity_flat_deposit_amount, "field 'etAmount'");
        view = finder.findRequiredView(source, R.id.et_activity_flat_deposit_description, "field 'etDescription'");
        target.etDescription = finder.castView(view, R.id.et_activity_flat_deposit_description, "field 'etDescription'");
        view = finder.findRequiredView(source, R.id.btn_activity_flat_deposit_pay, "field 'btnPay'");
        target.btnPay = finder.castView(view, R.id.btn_activity_flat_deposit_pay, "field 'btnPay'");
        view = finder.findRequiredView(source, R.id.cb_activity_flat_deposit_rfo, "field 'cbRfo'");
        target.cbRfo = finder.castView(view, R.id.cb_activity_flat_deposit_rfo, "field 'cbRfo'");
        // The cast follows the field's type, LinearLayout, whatever the id's tv_ prefix suggests.
        view = finder.findRequiredView(source, R.id.tv_activity_flat_deposit_cardPayment_layout, "field 'llCardPayment'");
        target.llCardPayment = finder.castView(view, R.id.tv_activity_flat_deposit_cardPayment_layout, "field 'llCardPayment'");
        view = finder.findRequiredView(source, R.id.cb_activity_flat_deposit_cardPayment, "field 'cardPayment'");
        target.cardPayment = finder.castView(view, R.id.cb_activity_flat_deposit_cardPayment, "field 'cardPayment'");
    }

    @Override
    public void unbind(T target) {
        // Clears all ten fields set in bind so the activity drops its view references; any read of
        // these fields after this sees null.
        target.toolbar = null;
        target.llContent = null;
        target.pv = null;
        target.tvEmpty = null;
        target.etAmount = null;
        target.etDescription = null;
        target.btnPay = null;
        target.cbRfo = null;
        target.llCardPayment = null;
        target.cardPayment = null;
    }
}
