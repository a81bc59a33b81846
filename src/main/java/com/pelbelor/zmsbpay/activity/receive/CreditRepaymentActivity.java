package com.pelbelor.zmsbpay.activity.receive;

import com.pelbelor.zmsbpay.activity.base.BaseActivity;

public class CreditRepaymentActivity extends BaseActivity {
}
