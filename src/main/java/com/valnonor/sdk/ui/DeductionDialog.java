/*
 * Presents the user's deduction coupons in a bottom-anchored dialog with two lists: coupons that
 * can be used on this order and coupons that cannot. onCreateDialog builds the dialog in initView.
 * initData then attaches the adapters and starts loadDeductionInfo, which fetches the coupons for
 * the current user and order amount in the background and fills both lists on the main thread.
 * setParams must be called before the dialog is created, because it supplies the callback, the
 * amount sent with the request and the coupon id to mark as selected. The callback receives a
 * picked coupon, or null when the confirm button is tapped.
 */
package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.adapter.DeductionAdapter;
import com.valnonor.sdk.domain.DeductionInfoResult;
import com.valnonor.sdk.domain.DeductionInfoResult.DataBean;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeductionDialog extends DialogFragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    public Dialog dialog;
    public ListView availableListView ;
    public ListView unavailableListView;
    public List<DataBean> availableList = new ArrayList<DataBean>();
    public List<DataBean> unavailableList = new ArrayList<DataBean>();
    public DeductionAdapter availableAdapter;
    public DeductionAdapter unavailableAdapter;
    public SetOnSelectDeduction setOnSelectDeduction;
    public TextView tag;
    public ImageView close;
    public Context context;
    public TextView sure;
    public LinearLayout sum_lin;
    public RelativeLayout re_button;
    public TextView coupon_number;
    /**
     * Order amount sent as "mm" in the coupon request; setParams replaces the default of 0.0.
     */
    public Double money=0.0D;
    /**
     * Coupon id compared with each available coupon's cid after loading; a value of "0" skips the
     * comparison.
     */
    public String selectedcid;

    public void setParams(SetOnSelectDeduction setOnSelectDeduction, Double mmoney, String selectedcid) {
        this.setOnSelectDeduction = setOnSelectDeduction;
        this.money=mmoney;
        this.selectedcid=selectedcid;
    }

    public int flag=1;
    public int k=-1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        initView();
        initData();
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Guards against a click before the load has filled the list; position indexes
        // availableList because only the first ListView has this listener.
        if(availableList.size()==0){
            return;
        }
        // Only coupons whose av is "1" are passed to the callback and close the dialog; a click on
        // any other item does nothing.
        if(availableList.get(position).getAv().equals("1")){
            setOnSelectDeduction.getDeduction(availableList.get(position));
            dismiss();
        }

    }

    public final void initView() {

        context = getActivity();
        // The dialog is built here rather than from a fragment view, so onCreateDialog returns
        // this instance and DialogFragment shows it.
        dialog = new Dialog(getActivity(), MResource.getIdByName(context, "style", "style_dialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Landscape and portrait use separate layouts; each must contain every view id looked up
        // below, because each result is used directly.
        if (ValnonorSDKAppService.isLandscape) {
            dialog.setContentView(MResource.getIdByName(context, "layout", "valnonor_fragment_deduction_lan"));
        } else {
            dialog.setContentView(MResource.getIdByName(context, "layout", "valnonor_fragment_deduction"));
        }
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();


        WindowManager.LayoutParams wl = window.getAttributes();
        // Bottom gravity with MATCH_PARENT width and height makes the window cover the screen from
        // the bottom edge.
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        sum_lin = (LinearLayout) dialog.findViewById(MResource.getIdByName(context, "id", "sum_lin"));

        tag = (TextView) dialog.findViewById(MResource.getIdByName(context, "id", "tag"));
        sure = (TextView) dialog.findViewById(MResource.getIdByName(context, "id", "sure"));
        sure.setOnClickListener(this);
        close = (ImageView) dialog.findViewById(MResource.getIdByName(context, "id", "deduction_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        availableListView = (ListView) dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_listview"));
        unavailableListView = (ListView) dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_listview2"));
        coupon_number = (TextView) dialog.findViewById(MResource.getIdByName(context, "id", "coupon_number"));
        re_button = (RelativeLayout) dialog.findViewById(MResource.getIdByName(context, "id", "re_button"));

    }

    public final void initData() {

        // The adapters wrap the same list objects that the load fills later, so
        // notifyDataSetChanged is enough. Replacing availableList or unavailableList would leave
        // the adapters on the old lists.
        availableAdapter = new DeductionAdapter(context, availableList);
        unavailableAdapter = new DeductionAdapter(context,unavailableList);

        availableListView.setAdapter(availableAdapter);
        unavailableListView.setAdapter(unavailableAdapter);

        //第一个列表加载点击
        availableListView.setOnItemClickListener(this);
        loadDeductionInfo();

    }

    /**
     * 加载可用抵扣券
     */
    public void loadDeductionInfo() {

        new AsyncTask<Void, Void, DeductionInfoResult>() {
            @Override
            public DeductionInfoResult doInBackground(Void... voids) {

                // The request body is a JSON object of the user name, game id, channel, token and
                // order amount, sent as a string. A JSONException is only printed, so the request
                // still goes out with the keys added before it.
                JSONObject object = new JSONObject();
                try {
                    object.put("z", ValnonorSDKAppService.userInfo.username);
                    object.put("e",ValnonorSDKAppService.gameId);
                    object.put("f",ValnonorSDKAppService.channel);
                    object.put("b", ValnonorSDKAppService.token);
                    object.put("mm",money);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                return ApiClient.getInstance(getHostContext()).getDeductionInfo(object.toString());
            }

            @Override
            public void onPostExecute(DeductionInfoResult result) {
                super.onPostExecute(result);

                // A null result or a code other than "1" returns without touching the views, which
                // leaves both lists empty.
                if(result==null || !result.getCode().equals("1")){
                    return;
                }

                // No data, a missing group, or both groups empty, shows the tag text and hides the
                // lists and the button.
                if(result.getData()==null || result.getData().size()<2){
                    tag.setVisibility(View.VISIBLE);
                    sum_lin.setVisibility(View.GONE);
                    re_button.setVisibility(View.GONE);
                    return;
                }else if((result.getData().get(1)==null || result.getData().get(1).size()==0) && (result.getData().get(0)==null || result.getData().get(0).size()==0)){
                    tag.setVisibility(View.VISIBLE);
                    sum_lin.setVisibility(View.GONE);
                    re_button.setVisibility(View.GONE);
                    return;
                }

                if(result.getData()!=null && result.getData().size()>0){

                    // Heights are only set in portrait; the landscape layout keeps its own list
                    // sizes.
                    if(!ValnonorSDKAppService.isLandscape) {
                        setListHeights(result.getData().get(1).size(), result.getData().get(0).size());  // 按条目数设置两个ListView的高度
                    }

                    // Group 1 of the data fills the available list and group 0 fills the
                    // unavailable one.
                    getAvailableList().addAll(result.getData().get(1));
                    getUnavailableList().addAll(result.getData().get(0));
                    getAvailableAdapter().notifyDataSetChanged();
                    getUnavailableAdapter().notifyDataSetChanged();

                    // With 12 usable coupons the text is "有12张抵扣券可用", and the red span runs from
                    // index 1 to 3, covering exactly the digits "12".
                    SpannableString s = new SpannableString("有"+result.getData().get(1).size()+"张抵扣券可用");
                    s.setSpan(new ForegroundColorSpan(Color.RED),1,(""+result.getData().get(1).size()).length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    getCouponNumberView().setText(s);

                    // A selectedcid of "0" ends here without marking any coupon.
                    if(getSelectedCid().equals("0")){
                        return;
                    }

                    // Each available coupon whose cid, converted to a string, equals selectedcid
                    // gets its select value set to "1".
                    for(int i=0;i<getAvailableList().size();i++){
                        if(getSelectedCid().equals(""+getAvailableList().get(i).getCid())){
                            getAvailableList().get(i).setSelect("1");
                        }

                    }


                }


            }
        }.execute();
    }

    /**
     * Gives each list 90 dp per row converted to pixels, so 3 rows at density 2.0 become 540 px. A
     * count of 0 leaves that list's height as the layout sets it. Both ListViews must sit in
     * LinearLayout parents for the casts to work.
     */
    public final void setListHeights(int availableCount, int unavailableCount) {
        float density = getContext().getResources().getDisplayMetrics().density;
        if (availableCount > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) availableListView.getLayoutParams();
            lp.height = (int) (availableCount * 90 * density);
            availableListView.setLayoutParams(lp);
        }
        if (unavailableCount > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) unavailableListView.getLayoutParams();
            lp.height = (int) (unavailableCount * 90 * density);
            unavailableListView.setLayoutParams(lp);
        }
    }

    private Context getHostContext() {
        return this.context;
    }

    private TextView getCouponNumberView() {
        return this.coupon_number;
    }

    private List<DataBean> getAvailableList() {
        return this.availableList;
    }

    private List<DataBean> getUnavailableList() {
        return this.unavailableList;
    }

    private DeductionAdapter getAvailableAdapter() {
        return this.availableAdapter;
    }

    private DeductionAdapter getUnavailableAdapter() {
        return this.unavailableAdapter;
    }

    private String getSelectedCid() {
        return this.selectedcid;
    }

    @Override
    public void onClick(View v) {
        // Confirming passes null to the callback instead of a coupon, then closes the dialog.
        if(v.getId() == sure.getId()){

            setOnSelectDeduction.getDeduction(null);
            dismiss();

        }
    }

}
