package com.pelbelor.zmsbpay.activity.user;

import com.pelbelor.zmsbpay.activity.base.BaseActivity;

public class UserModifyActivity extends BaseActivity {
}
