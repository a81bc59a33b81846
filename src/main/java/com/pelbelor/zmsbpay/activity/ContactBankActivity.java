package com.pelbelor.zmsbpay.activity;

import com.pelbelor.zmsbpay.activity.base.BaseActivity;

public class ContactBankActivity extends BaseActivity {
}
