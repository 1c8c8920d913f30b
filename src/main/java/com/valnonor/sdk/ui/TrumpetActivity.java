/*
 * Lists the signed-in user's sub-accounts and logs in as one of them. onCreate loads the list
 * through loadAccounts into dataList, which AccountAdapter shows by nickname. The add button asks
 * for a name in a dialog, and addAccount replaces the list with the server's reply. Tapping a row
 * stores its username and id on ValnonorSDKAppService.userInfo and runs loginAccount, which either
 * reports success to the static login listener or goes back to the login screen. The listener has
 * to be set through setLoginListener beforehand, because the finish link passes it to showLogin
 * and a successful row login calls it.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.TrumpetResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrumpetActivity extends Activity implements AdapterView.OnItemClickListener {

    public LinearLayout containerView;
    public TextView usernameView , fanliTextView, activityTextView;
    public Button addButton;
    public ListView listView;
    /**
     * Shared backing list: the adapter holds this same instance, so the load and add tasks change
     * it in place and then notify the adapter.
     */
    public List<TrumpetResult.DataBean> dataList;
    public AccountAdapter adapter;
    /**
     * Static, so it is not tied to one instance; setLoginListener sets it, and it is read when a
     * row login succeeds or the finish link reopens login.
     */
    public static OnLoginListener loginListener;
    public TextView finishView;

    /**
     * Starts the screen with a plain intent and no extras; everything else it needs is read from
     * static fields of ValnonorSDKAppService.
     */
    public static void start(Context context) {
            Intent starter = new Intent(context, TrumpetActivity.class);
            context.startActivity(starter);
    }
    public static void setLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    public static OnLoginListener getLoginListener() {
        return loginListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplication(), "layout", "valnonor_activity_trumpet"));

        dataList = new ArrayList<>();

        containerView = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "container_view"));
        //在横屏状态下触发
        containerView.post(new Runnable() {
            @Override
            public void run() {
                // Posted to run after onCreate, when the container has its layout params; in
                // landscape the width becomes half the display width plus 200 px, e.g. 1920 / 2 +
                // 200 = 1160.
                if (ValnonorSDKAppService.isLandscape) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
                    layoutParams.width = getWindowManager().getDefaultDisplay().getWidth() / 2 + 200;
                    containerView.setLayoutParams(layoutParams);
                }
            }
        });
        // 初始化控件
        initViews();

        // 加载小号数据
        loadAccounts();
    }

    /**
     * Must run after setContentView and before loadAccounts, because the load task's result goes
     * into the adapter created here.
     */
    public final void initViews() {
        usernameView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_username"));
        // Shows the main account's name, read from the service's shared user info.
        usernameView.setText(ValnonorSDKAppService.userInfo.username);
        fanliTextView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_fanli_text"));
        activityTextView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_activity_text"));
        addButton = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_add"));
        finishView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_finish"));
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens login on the manager's activity with the stored listener, and has it skip
                // the automatic login once.
                ValnonorSDKAppService.skipAutoLogin = true;
                ValnonorSDKManager.getInstance(null,null).showLogin(ValnonorSDKManager.getInstance(null,null).activity,getLoginListener());
                finish();
                
            }
        });
        // 添加小号按钮点击事件
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText userText = new EditText(TrumpetActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(TrumpetActivity.this);
                builder.setTitle("添加小号")
                        .setView(userText)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The name is trimmed, then must be non-empty and at most 8
                                // characters; e.g. "  abc  " becomes "abc" and is sent, while a
                                // 9-character name only shows a toast.
                                String userName = userText.getText().toString().trim();
                                if (userName.equals("")){
                                    Toast.makeText(getApplication(), "昵称不能为空", Toast.LENGTH_LONG).show();

                                }else if (userName.length() > 8) {
                                    Toast.makeText(getApplication(), "昵称长度不能超过8位", Toast.LENGTH_LONG).show();

                                }else {
                                    //请求接口，添加成功后刷新
                                    addAccount(userName);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });


        // 初始化ListView
        listView = (ListView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_listview"));
        // The adapter gets dataList itself, not a copy, so later changes to the list appear after
        // notifyDataSetChanged.
        adapter = new AccountAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // setFlags replaces the paint's flags with the underline flag alone, which underlines the
        // link text.
        fanliTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        fanliTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchIntent;
                // If a fixed companion package is installed, any running process of it is killed
                // first and it is then launched with actionId 6 in the extras; if it is not
                // installed, a web page with the channel as a query parameter is opened with
                // ACTION_VIEW.
                if (AppUtils.isAppInstalled(TrumpetActivity.this,"com.lizisy.gamebox")){
                    if (AppUtils.isAppRunning(TrumpetActivity.this,"com.lizisy.gamebox")){
                        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo info : appProcessInfos){
                            if (info.processName.equals("com.lizisy.gamebox")){
                                // Called for each running process whose name equals the package
                                // name.
                                android.os.Process.killProcess(info.pid);
                            }
                        }
                    }
                    PackageManager packageManager = getPackageManager();
                    launchIntent = packageManager.getLaunchIntentForPackage("com.lizisy.gamebox");
                    Bundle bundle = new Bundle();
                    bundle.putInt("actionId",6);
                    launchIntent.putExtras(bundle);
                }else {
                    launchIntent = new Intent();
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    launchIntent.setData(Uri.parse("http://sdk2.gamebox.example/cdcloud/welcome/box?ag="+ ValnonorSDKAppService.channel));
                }
                startActivity(launchIntent);

            }
        });

        activityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's username and id are stored on the shared user info before the login task
        // starts; a failed login clears the username again.
        ValnonorSDKAppService.userInfo.trumpetusername = dataList.get(position).getUsername();
        ValnonorSDKAppService.userInfo.trumpetId = dataList.get(position).getId();
        loginAccount(position);
    }

    /**
     * Runs fetchLoginList in the background and parses the reply as JSON. When the integer under
     * "a" is below 1, it shows the text under "b", clears the sub-account name, closes, and
     * reopens login with the manager's loginlist. Otherwise it marks the user logged in, notifies
     * the service, and passes the row's login time, sign and username to the login listener. A
     * null reply or a JSONException leaves the screen open with no message.
     */
    public void loginAccount(final int i) {
        AsyncTask<Void, Void, String> loginTask = new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                return ApiClient.getInstance(TrumpetActivity.this).fetchLoginList();
            }
            @Override
            public void onPostExecute(String result) {
                if (result != null){
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("a") < 1){
                            Toast.makeText(TrumpetActivity.this,object.getString("b"),Toast.LENGTH_SHORT).show();

                            ValnonorSDKAppService.userInfo.trumpetusername = "";
                            finish();
                            ValnonorSDKManager.getInstance(TrumpetActivity.this,null).showLogin(TrumpetActivity.this,ValnonorSDKManager.getInstance(TrumpetActivity.this,null).loginlist);
                        }else {
                            LogincallBack logincallBack = new LogincallBack();

                            // Set before the service is started with the login_success extra and
                            // before the listener is called.
                            ValnonorSDKAppService.isLoggedIn = true;
                            Intent service = new Intent(TrumpetActivity.this, ValnonorSDKAppService.class);
                            service.putExtra("login_success", "login_success");
                            startService(service);
                            // Reads the entry at the tapped position i in dataList; login_time is
                            // text that is parsed as a long.
                            logincallBack.logintime = Long.parseLong(dataList.get(i).getLogin_time());
                            logincallBack.sign = dataList.get(i).getSign();
                            logincallBack.username = dataList.get(i).getUsername();
                            logincallBack.RealNameType = ValnonorSDKAppService.realNameType;
                            getLoginListener().loginSuccess(logincallBack);
                            finish();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        };
        loginTask.execute();
    }

    // 添加小号
    public void addAccount(final String userName) {
        // Sends the owner's username, game id, channel and token plus the new name under "x". When
        // the reply code is "1", the list is replaced with result.mdatas; any other non-null code
        // shows the server's message.
        AsyncTask<Void, Void, ResultCode> addAccountTask = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                //提交小号添加接口，返回数据刷新列表
                JSONObject eventInfo = new JSONObject();
                try {
                    eventInfo.put("z", ValnonorSDKAppService.userInfo.username);
                    eventInfo.put("c", ValnonorSDKAppService.gameId);
                    eventInfo.put("e", ValnonorSDKAppService.channel);
                    eventInfo.put("f", ValnonorSDKAppService.token);
                    eventInfo.put("x",userName);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return ApiClient.getInstance(TrumpetActivity.this).addAccount(eventInfo.toString());
            }

            @Override
            public void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                if (result.datas.getCode() != null) {
                    if (result.datas.getCode().equals("1")) {
                        Toast.makeText(getApplication(),"添加成功", Toast.LENGTH_LONG).show();
                        // 更新 dataList
                        dataList.clear();
                        dataList.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(getApplication(),result.datas.getMsg(), Toast.LENGTH_LONG).show();

                    }
                }
            }
        };
        addAccountTask.execute();
    }

    // 加载小号数据
    public void loadAccounts() {
        // Sends the same request as addAccount without the name key; when the reply code is "1",
        // the entries are appended to dataList, which onCreate creates empty.
        AsyncTask<Void, Void, ResultCode> loadAccountsTask = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                JSONObject eventInfo = new JSONObject();
                try {
                    eventInfo.put("z", ValnonorSDKAppService.userInfo.username);
                    eventInfo.put("c", ValnonorSDKAppService.gameId);
                    eventInfo.put("e", ValnonorSDKAppService.channel);
                    eventInfo.put("f", ValnonorSDKAppService.token);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return ApiClient.getInstance(TrumpetActivity.this).loadAccounts(eventInfo.toString());
            }

            @Override
            public void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Logged before the null check, so a null code is logged as the text "null".
                Logger.msg("mDatas---------" + result.datas.getCode());
                if (result.datas.getCode() != null) {
                    if (result.datas.getCode().equals("1")) {
                        // 更新 dataList
                        dataList.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        loadAccountsTask.execute();
    }


    // ListView适配器
    public class AccountAdapter extends BaseAdapter {
        /**
         * Holds the same list as dataList; getCount reads its size on every call, so changes
         * appear after notifyDataSetChanged.
         */
        public Context context;
        public List<TrumpetResult.DataBean> accounts;

        public AccountAdapter(Context context, List<TrumpetResult.DataBean> accounts) {
            this.accounts = accounts;
            this.context = context;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, not the account; onItemClick reads dataList
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when there is no view to reuse; reused rows keep their
            // ViewHolder in the tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(getApplication(), "layout", "ttw_trumpet_list"), null);
                holder = new ViewHolder();

                // 初始化视图
                holder.nameView = (TextView) convertView.findViewById(MResource.getIdByName(getApplication(), "id", "lv_trumpet_username"));

                // 设置视图标签
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 绑定数据
            holder.nameView.setText(accounts.get(position).getNickname());

            return convertView;
        }

        public class ViewHolder {
            public TextView nameView;
        }
    }
}
