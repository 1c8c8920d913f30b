/*
 * Builds the username and password login form and connects its controls: a show or hide password
 * toggle, a forgot-password link, a drop-down of saved accounts and a submit button. Submit passes
 * the entered credentials to the caller's callback. The constructor inflates the layout and finds
 * the views. Unless the SDK is paying while running on cloud, it also loads the most recent user
 * in the background to prefill the username. toggleAccountList loads saved users into savedUsers,
 * which the inner AccountAdapter shows and edits in place. The popup and adapter are created once
 * and reused on later openings.
 */
package com.valnonor.sdk.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.db.UserDao;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.sideview.SideViewLauncher;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.DisplayUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.xcloudplay.messagesdk.MessageSdkHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrdinaryLoginView {
    public Activity activity;
    public EditText passwordInput;
    public PopupWindow popupWindow;
    public EditText usernameInput;
    public ImageView selectIcon;
    public ImageView eyeIcon;
    public LinearLayout inputLayout;
    public TextView submitButton;
    public TextView forgetView;
    /**
     * Captured once at construction and only logged in this class.
     */
    public boolean portrait;
    public boolean passwordVisible = false;
    public AccountAdapter accountAdapter;
    /**
     * Shared between toggleAccountList, which reloads it on every opening, and the adapter, which
     * reads and removes entries by position.
     */
    public List<ValnonorUserInfo> savedUsers;
    /**
     * Set to the account last picked from the drop-down.
     */
    public ValnonorUserInfo selectedUser;
    public View rootView;

    public View getRootView() {
        return rootView;
    }

    /**
     * credentialsCallback receives the username and then the password, only when both fields are
     * non-empty and no login is in progress.
     */
    public OrdinaryLoginView(Activity activity, LoginActivity.CredentialsCallback credentialsCallback) {
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_ordinary"), null);

        forgetView = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "forget"));
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 忘记密码的逻辑
                SideViewLauncher.launch(activity);
            }
        });


        passwordInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        usernameInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_username"));
        portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        selectIcon = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_userselect"));
        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAccountList(v);

                selectIcon.setImageResource(MResource.getIdByName(activity, "drawable", "sign_down_1"));
            }
        });

        eyeIcon = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
        inputLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(activity, "id", "lin_et"));

        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordVisible and the eye icon are flipped together so the icon always matches
                // the current input type.
                if (passwordVisible) {
                    passwordVisible = false;
                    eyeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_eye_close"));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 设置密码不可见
                } else {
                    eyeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_eye_open"));
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 设置密码可见
                }
                Editable editable = passwordInput.getText();
                Selection.setSelection(editable, editable.length()); // 将光标移动到输入框末尾位置
            }
        });

        submitButton = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppUtils.handleClick(v);

                // The password is checked before the username, so with both empty only the
                // password prompt appears. The checks compare against the exact empty string, so
                // values made only of spaces pass.
                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入密码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (usernameInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入用户名", Toast.LENGTH_LONG).show();
                    return;
                }
                // Taps are ignored while LoginActivity reports a login in progress, so a second
                // submission is not sent.
                if (LoginActivity.loggingIn)
                    return;
                credentialsCallback.onCredentials(usernameInput.getText().toString(), passwordInput.getText().toString());

            }
        });


        // 除非 isPaying 为真且运行在云端，否则自动填入上一次登录的账号
        if (!(ValnonorSDKAppService.isPaying && MessageSdkHelper.isRunningOnCloud())) loadLastUser();

    }

    /**
     * Queries the last user on a background thread and sets only the username on the UI thread;
     * the password is not prefilled here. A database exception is logged and treated as no user.
     */
    public final void loadLastUser() {

        // 从数据库加载
        new AsyncTask<Void, Void, ValnonorUserInfo>() {
            @Override
            public ValnonorUserInfo doInBackground(Void... params) {
                ValnonorUserInfo user = null;
                try {
                    user = UserDao.getInstance(activity).getLastUser();
                } catch (Exception e) {
                    Logger.msg("获取Sqilite错误:" + e.getMessage());
                    e.printStackTrace();
                }
                return user;
            }

            @Override
            public void onPostExecute(ValnonorUserInfo user) {
                // A missing user or an empty username leaves the field unchanged.
                if (user != null && !TextUtils.isEmpty(user.username)) {
                    Logger.msg("showquick()执行了吗");
                    usernameInput.setText(user.username);
                }
                super.onPostExecute(user);
            }
        }.execute();
    }

    public final void toggleAccountList(View view) {

        // A tap while the list is open only closes it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        // 从数据库中读取历史用户
        if (savedUsers != null) savedUsers.clear();
        // Reloaded from the database on every opening so the list matches stored accounts.
        savedUsers = UserDao.getInstance(activity).getUsers();
        // With no saved users nothing is shown and the icon handler still runs.
        if (savedUsers == null || savedUsers.size() == 0) return;


        if (accountAdapter == null) {
            accountAdapter = new AccountAdapter();

        }
        Logger.msg("isPortrait:" + portrait);
        // The popup width matches the input row. It is read on every call but only applied when
        // the popup is first created; the drop-down offset below uses it each time.
        int width = inputLayout.getWidth();
        // The first opening builds the list view and popup; later openings reuse them and only
        // refresh the adapter, which reads savedUsers directly.
        if (popupWindow == null) {
            View loginListViewRoot = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "valnonor_pw_list"), null);
            ListView loginListView = (ListView) loginListViewRoot.findViewById(MResource.getIdByName(activity, "id", "lv_pw"));
            loginListView.setCacheColorHint(Color.TRANSPARENT);
            loginListView.setAdapter(accountAdapter);

            loginListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    // The position indexes savedUsers in the same order the adapter draws it;
                    // choosing a row fills both fields with the stored credentials.
                    selectedUser = savedUsers.get(position);
                    usernameInput.setText(selectedUser.username);
                    passwordInput.setText(selectedUser.password);
                    usernameInput.setEnabled(true);
                }
            });

            // The last argument makes the popup focusable, so it takes input while shown.
            popupWindow = new PopupWindow(loginListViewRoot, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    selectIcon.setImageResource(MResource.getIdByName(activity, "drawable", "sign_down"));
                }
            });
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setContentView(loginListViewRoot);
        } else {
            accountAdapter.notifyDataSetChanged();
        }
        // A negative x offset shifts the popup left under the input row. For example, with a 900
        // px row and 40 dp converting to 120 px, the offset is -900 + 120 = -780.
        popupWindow.showAsDropDown(view, -width + DisplayUtil.dp2px(activity, 40), 0);
    }

    /**
     * Overwrites both fields without changing selectedUser or the popup.
     */
    public void fillCredentials(String account, String password) {
        this.usernameInput.setText(account);
        this.passwordInput.setText(password);
    }

    /**
     * Reads savedUsers directly, so getCount needs it non-null; it is only attached after a
     * non-empty load.
     */
    public class AccountAdapter extends BaseAdapter {
        /**
         * Holds whichever row's delete button was bound last; each row's listener uses its own
         * captured position instead.
         */
        public ImageView deleteButton;

        @Override
        public int getCount() {
            return savedUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return savedUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View rootView, ViewGroup parent) {
            // Recycled rows are reused, and their texts and delete listener are set again below,
            // so no stale values stay.
            if (rootView == null) {
                rootView = ViewGroup.inflate(activity, MResource.getIdByName(activity, "layout", "valnonor_pw_list_item"), null);
            }

            TextView username = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "tv_username"));
            TextView logintime = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "time"));

            // A new formatter is made for each row, and it formats in the device's default time
            // zone.
            SimpleDateFormat simplex = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // logintime is in seconds, and multiplying by 1000 gives the milliseconds Date
            // expects; for example, 1700000000 becomes 1700000000000.
            Long loginTime = Long.valueOf(savedUsers.get(position).logintime);
            String d = simplex.format(new Date(loginTime * 1000));
            logintime.setText("最后登录:  " + d);

            deleteButton = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "ib_delete"));
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // If the deleted account matches the trimmed username field, both fields are
                    // cleared so removed credentials do not stay on screen.
                    if (usernameInput.getText().toString().trim().equals(savedUsers.get(position).username)) {
                        usernameInput.setText("");
                        passwordInput.setText("");
                    }
                    // The account is removed from the database by username, then from the
                    // in-memory list. The popup closes when the last entry is gone.
                    UserDao.getInstance(activity).deleteUser(savedUsers.get(position).username);
                    savedUsers.remove(position);
                    if (savedUsers.size() == 0) {
                        popupWindow.dismiss();
                    }
                    // Refreshing rebinds the visible rows, so the remaining delete listeners
                    // capture their shifted positions.
                    if (accountAdapter != null) accountAdapter.notifyDataSetChanged();

                }
            });
            username.setText(savedUsers.get(position).username);
            return rootView;
        }
    }
}
