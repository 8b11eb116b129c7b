/*
 * A sign-up form that checks an account and password locally, then posts them to the server. Text
 * watchers on both fields switch the register button's background whenever both fields are
 * non-empty, and show a clear icon while the account field has text. On a success code, the
 * credentials are written to the "UID" preferences file and the screen closes. Every failure path
 * shows a toast and leaves the form open.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.RegisterInfo;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.util.GsonUtil;
import com.renterel.ble.foloveyou.util.Utils;

import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {

    /**
     * Lowercase letters and digits only, 1 to 32 characters; it is applied to both the account and
     * the password.
     */
    public static final String REGEX_PASSWORD = "^[a-z0-9]{1,32}$";
    EditText etAccountNumber;
    EditText etEnterPassword;
    ImageView ivDelete;
    CheckBox rbPasswordIsVisible;
    TextView tvRegistered;
    @Override
    protected void initView() {
        setTitle(getString(R.string.registered));
        setLeftImgClickListener();
        etAccountNumber = findViewById(R.id.et_accountNumber);
        etEnterPassword = findViewById(R.id.et_enterPassword);
        ivDelete = findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(this);
        tvRegistered = findViewById(R.id.tv_registered);
        tvRegistered.setOnClickListener(this);
        rbPasswordIsVisible = findViewById(R.id.rb_passwordIsVisible);
        //默认密码不可见
        etEnterPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    @Override
    protected void initData() {

        //密码是否可见
        rbPasswordIsVisible.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    //密码可见
                    etEnterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //密码隐藏
                    etEnterPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        etAccountNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Both lengths are read here because the button state depends on both fields, not
                // only on the one that changed.
                int accoutSize = etAccountNumber.getEditableText().length();
                int passwordSize = etEnterPassword.getEditableText().length();
                // The clear icon only tracks the account field, so the password watcher below
                // leaves it alone.
                if (accoutSize >= 1) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
                // butten_bg2 marks both fields as non-empty. This is visual only: the click
                // handler repeats every check itself.
                if (accoutSize >= 1 && passwordSize >= 1) {
                    tvRegistered.setBackgroundResource(R.drawable.butten_bg2);
                } else {
                    tvRegistered.setBackgroundResource(R.drawable.butten_bg);
                }
            }
        });

        etEnterPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                int accoutSize = etAccountNumber.getEditableText().length();
                int passwordSize = etEnterPassword.getEditableText().length();
                if (accoutSize >= 1 && passwordSize >= 1) {
                    tvRegistered.setBackgroundResource(R.drawable.butten_bg2);
                } else {
                    tvRegistered.setBackgroundResource(R.drawable.butten_bg);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.iv_delete) {
            // Clearing the text also fires the account watcher, which hides this icon and resets
            // the button background.
            etAccountNumber.setText("");
        } else if (id == R.id.tv_registered) {
            String userNumber = etAccountNumber.getText().toString().trim();
            String userPassword = etEnterPassword.getText().toString().trim();
            // Both values are trimmed before matching, so surrounding spaces never cause a
            // rejection.
            boolean accountValid = Pattern.matches(REGEX_PASSWORD, userNumber);
            boolean passwordValid = Pattern.matches(REGEX_PASSWORD, userPassword);
            // Checks run in order: account present, password present, account pattern, password
            // pattern, then password length. Only the first failing check shows its toast.
            if (!TextUtils.isEmpty(userNumber)) {
                if (!TextUtils.isEmpty(userPassword)) {
                    if (accountValid) {
                        if (passwordValid) {
                            // The pattern already caps length at 32, so in practice this enforces
                            // a minimum of 6. Example: "abc12" passes the pattern but has length
                            // 5, so it gets the length toast. "Abc123" fails earlier on the
                            // uppercase letter.
                            if (userPassword.length() < 6 || userPassword.length() > 32) {
                                CommToast.showToast(mContext, getString(R.string.password_length_illegal));
                            } else {
                                //开始注册按钮
                                showProgressDialog(getString(R.string.registered), true);
                                // Account, derived email, platform and app type travel URL-encoded
                                // in the query string, while the password goes as a POST
                                // parameter. tag(this) lets OkGo cancel requests grouped under
                                // this activity.
                                OkGo.<String>post(ServerConfig.BASE + "/mobile_app/reg.php" + "?uid=" + Utils.encode(userNumber)
                                        + "&email=" + Utils.encode(userNumber + "@users.example")
                                        + "&type=" + Utils.encode("android")
                                        + "&app_type=" + Utils.encode("folove"))
                                        .params("password", userPassword)
                                        .tag(this)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                RegisterInfo info = GsonUtil.GsonToBean(response.body(), RegisterInfo.class);
                                                if (info != null) {
                                                    try {
                                                        String ret = info.getRet();
                                                        // "1" means registered and "0" means the account
                                                        // already exists; any other code counts as a
                                                        // failure. If ret is null, equals throws, the catch
                                                        // swallows it, and no toast is shown.
                                                        if (ret.equals("1")) {
                                                            CommToast.showToast(mContext, getString(R.string.registrationSuccess));
                                                            // The account, password and derived email are saved,
                                                            // and IDNO and NUM are both set to 1. commit writes
                                                            // synchronously before finish closes the screen.
                                                            SharedPreferences sp = getSharedPreferences("UID", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = sp.edit();
                                                            editor.putString("UID", userNumber);
                                                            editor.putString("PASS", userPassword);
                                                            editor.putString("EMAIL", userNumber + "@users.example");
                                                            editor.putInt("IDNO", 1);
                                                            editor.putInt("NUM", 1);
                                                            editor.commit();
                                                            finish();
                                                        } else if (ret.equals("0")) {
                                                            CommToast.showToast(mContext, getString(R.string.cannotRegisterTwice));
                                                        } else {
                                                            CommToast.showToast(mContext, getString(R.string.registrationFailed));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    CommToast.showToast(mContext, getString(R.string.registrationFailed));
                                                }
                                                // This sits outside the try so the dialog closes on
                                                // every parsed or unparsed response, including when
                                                // an exception was caught.
                                                dismissProgressDialog();
                                            }

                                            @Override
                                            public void onFinish() {
                                                super.onFinish();
                                            }

                                            @Override
                                            public void onError(Response<String> response) {
                                                super.onError(response);
                                                // A network or HTTP failure closes the dialog here,
                                                // since onSuccess will not run.
                                                dismissProgressDialog();
                                                CommToast.showToast(mContext, getString(R.string.registrationFailed));
                                            }
                                        });
                            }
                        } else {
                            CommToast.showToast(mContext, getString(R.string.passwordMustBeNumbersOrLetters));
                        }
                    } else {
                        CommToast.showToast(mContext, getString(R.string.accountMustBeNumbersOrLetters));
                    }
                } else {
                    CommToast.showToast(mContext, getString(R.string.pleaseEnterThePassword));
                }
            } else {
                CommToast.showToast(mContext, getString(R.string.pleaseEnterAccount));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

}
