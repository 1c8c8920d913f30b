/*
 * Binds each coupon of the caller's list to one row view, reusing recycled rows and looking up
 * every layout and view id by name through MResource. The list is held, not copied, so edits to it
 * show once the owner refreshes the adapter; getItem returns the raw DataBean.
 */
package com.valnonor.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnonor.sdk.domain.DeductionInfoResult.DataBean;
import com.valnonor.sdk.util.MResource;

import java.util.List;

/**
 * 抵扣券列表的行: 面额、名称、使用条件与有效期; 不可用的券置灰, 已选的券标出
 */
public class DeductionAdapter extends BaseAdapter {
    private final Context context;
    private final List<DataBean> coupons;

    public DeductionAdapter(Context context, List<DataBean> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the coupon itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached; the list view
            // attaches it.
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_deduction_item"), parent, false);
        }
        DataBean coupon = coupons.get(position);
        // Only the exact string "1" counts as usable; an empty or any other av value greys the
        // amount.
        boolean usable = "1".equals(coupon.getAv());
        TextView money = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "coupon_money"));
        money.setText(coupon.getCoupon_money() + "元");
        money.setTextColor(usable ? Color.parseColor("#FF5722") : Color.parseColor("#999999"));
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "coupon_name"))).setText(coupon.getName());
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "coupon_condition"))).setText(coupon.getCondition());
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "coupon_time"))).setText("有效期至 " + coupon.getEnd_time());
        // INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows line
        // up.
        convertView.findViewById(MResource.getIdByName(context, "id", "coupon_selected"))
                .setVisibility("1".equals(coupon.getSelect()) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
