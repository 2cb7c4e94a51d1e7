/*
 * Collects a bike number and a problem description, checks the number locally, and hands both to
 * the presenter on submit.
 */
package com.welsatro.ccbike.view.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.CannotUnlockActivityPresenter;

/**
 * 无法开锁：车辆编号和问题描述
 */
@RequiresPresenter(CannotUnlockActivityPresenter.class)
public class CannotUnlockActivity extends BaseRightAnimationActivity<CannotUnlockActivityPresenter> implements View.OnClickListener {

    private EditText mEtLockId;
    private EditText mEtRemark;

    @Override
    protected void initViews() {
        mEtLockId = $(R.id.et_lock_id);
        mEtRemark = $(R.id.et_remark);
        $(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_cannot_unlock;
    }

    @Override
    public void onClick(View v) {
        // The trimmed number must be exactly 10 characters. For example, " 1234567890 " passes
        // after trimming, while 9 digits show the toast. The description may be empty.
        String lockId = mEtLockId.getText().toString().trim();
        // 单车编号为10位，与故障上报一致
        if (!TextUtils.isEmpty(lockId) && lockId.length() == 10) {
            getPresenter().onClickSubmit(lockId, mEtRemark.getText().toString().trim());
        } else {
            showToast("请输入正确的单车编号");
        }
    }
}
