package com.zaldevel.baseclass;

/**
 * The screens' base class: BaseFragmentActivity under the name the screens use.
 */
public class BaseActivity extends BaseFragmentActivity {
}
