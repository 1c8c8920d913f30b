/*
 * Runs the in-game charge screen: it inflates a layout, loads the payment channels in the
 * background, reads the order details from the hosting activity's intent and keeps the payable
 * amount in step with the chosen channel, coupon, 福利币 and 百亿补贴 settings. The click handlers change
 * the shared pricing fields (couponMoney, flbAmount, discountMultiplier, discountEnabled,
 * flbEnabled, selectedIndex) and then call the refresh method that matches the selected channel
 * id, which recomputes finalPayAmount and rewrites the price texts. The pay button copies those
 * fields onto the activity's intent and hands off either to requestPayment, which creates the
 * order off the main thread and opens a payment activity, or to a per-channel flow object. The
 * static channelList is filled when the channel load finishes, and every handler that indexes it
 * with selectedIndex relies on that list having arrived.
 */
package com.valnonor.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.DialogConfig;
import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.domain.DeductionInfoResult;
import com.valnonor.sdk.domain.OnChargerListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.ui.AilipayActivity;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.CoinChargeHandler;
import com.valnonor.sdk.ui.DeductionDialog;
import com.valnonor.sdk.ui.PtbPayFlow;
import com.valnonor.sdk.ui.StarCoinChargeHandler;
import com.valnonor.sdk.ui.WXH5PayActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.MResource;
import com.xcloudplay.messagesdk.MessageSdkHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Charge page view: the listeners set up in the constructor are anonymous classes that reach this
 * instance's state through the static accessor methods below, and the class itself also serves as
 * the callback for the coupon dialog through SetOnSelectDeduction.
 */
public class ChargeView extends BaseClickHandler implements SetOnSelectDeduction {

    public FragmentActivity activity;
    /**
     * Set to the application context, not the activity, so it is used for resource lookups,
     * inflating and toasts rather than for starting activities.
     */
    public Context context;
    public boolean isPortrait;
    public View sliderView;
    public ImageView ingameView;
    public ListView payList;
    public LinearLayout flbLayout;
    public TextView flbReduceView;//福利币余额
    public TextView priceView;//道具价格
    public TextView propNameView;//道具名称
    public TextView valueView;//实付
    public TextView discountView, deductionView;//充值页面折扣
    public LinearLayout billLayout;//补贴
    public TextView billDiscountView;//补贴
    public Button payButton;
    public ImageView clearView;
    public InputMethodManager inputMethodManager;
    public ImageView fuliSwitch;//福利币按钮
    public ImageView billSwitch;//折扣补贴按钮
    public RelativeLayout deductionLayout;
    /**
     * Static, so it is shared by every ChargeView; it stays null until loadChannelList delivers
     * its result, and selectedIndex is an index into it.
     */
    public static List<ChannelMessage> channelList;
    /**
     * Last coupon handed to getDeduction, or null after the coupon is cleared.
     */
    public DeductionInfoResult.DataBean selectedDeduction;

    /**
     * Created only once the channel list has loaded, so it is null before that.
     */
    public PayMethodAdapter payAdapter;

    public String roleId;  //角色id 区服id 价格 道具名 道具描述 回调地址 透传参数
    public String serverId;
    public double money;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String attach;

    public double discountMultiplier = 1.0;  //折扣系数
    public double finalPayAmount = 0.0;//最终充值金额
    /**
     * Discount read from the intent's "discount" extra (default 1); it is copied back into
     * discountMultiplier whenever the subsidy is turned off, and refreshUnsupported prices with it
     * directly.
     */
    public double channelDiscount = 1.0;
    /**
     * "0" is the value written whenever no coupon is selected; otherwise it holds the chosen
     * coupon's id as text and is sent as the order's couponId and the "cid" extra.
     */
    public String deductionId = "0";
    /**
     * Coupon value in yuan, subtracted from money before any discount multiplier is applied.
     */
    public double couponMoney = 0.0;
    public String blankText = " ";


    public int selectedIndex = 0;//选中的状态
    /**
     * Formats to two decimals, so 76.5 is shown as "76.50".
     */
    public DecimalFormat priceFormat = new DecimalFormat("#0.00");

    /**
     * True while the 百亿补贴 switch is on; it is sent to the server as sb "1" and, while on,
     * discountMultiplier holds biDiscount instead of channelDiscount.
     */
    public boolean discountEnabled = false;
    public static int flbShown = 1; //是否显示福利币
    /**
     * Read from the "djq" extra (default 1) only when isBill is 1; channel 2 allows the subsidy
     * only when this equals 1.
     */
    public int couponCount = 0;
    /**
     * True while the 福利币 switch is on; the 福利币 switch and the subsidy switch each refuse to turn
     * on while the other is on.
     */
    public boolean flbEnabled = false;
    public double biDiscount;//补贴折扣
    /**
     * 福利币 amount in whole units. It counts toward the price only while flbEnabled is true.
     */
    public int flbAmount = 0;
    /**
     * Read from the "isbill" extra; only the value 1 shows the subsidy row and reads biDiscount
     * and couponCount.
     */
    public int isBill;

    public static boolean paymentSucceeded;

    /**
     * Steps run in order: services and orientation, layout inflation, the background channel load,
     * view lookups, listener wiring and finally readIntentExtras, which needs the text views found
     * here.
     */
    public ChargeView(final FragmentActivity activity, OnChargerListener onChargerListener) {
        this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.activity = activity;
        context = activity.getApplicationContext();
        // Only the item-click soft-input handling reads this; the layout choice uses
        // ValnonorSDKAppService.isLandscape instead.
        isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // MResource resolves resource ids by name at run time, and the landscape flag on
        // ValnonorSDKAppService picks which of the two charge layouts is used.
        view = inflater.inflate(MResource.getIdByName(context, "layout", ValnonorSDKAppService.isLandscape ? "ttw_charge_lan" : "ttw_charge"), null);
        payList = (ListView) view.findViewById(MResource.getIdByName(context, "id", "lv_pay"));
        deductionLayout = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "charge_rl_deduction"));

        // Started before the views are wired; until its result arrives channelList is null and the
        // list has no adapter.
        loadChannelList(activity);


        flbLayout = (LinearLayout) view.findViewById(MResource.getIdByName(context, "id", "flb_lin"));
        flbReduceView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "reduce_fuli"));
        priceView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "price"));
        // The item price is drawn struck through because valueView carries the amount actually
        // paid.
        priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        propNameView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "PropName"));
        valueView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "values"));
        discountView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "discount"));
        clearView = ((ImageView) view.findViewById(MResource.getIdByName(context, "id", "clear")));
        payButton = (Button) view.findViewById(MResource.getIdByName(context, "id", "btn_pay"));

        deductionView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "tv_deduction"));
        billLayout = (LinearLayout) view.findViewById(MResource.getIdByName(context, "id", "bill_re"));
        billDiscountView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "discount_bill"));
        fuliSwitch = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "fuli_open"));
        // 福利币 switch: refused while the subsidy is on; otherwise it toggles flbEnabled, sets
        // flbAmount to 0 when turning off or to the capped balance when turning on, and reprices
        // for the selected channel.
        fuliSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当百亿补贴开关选中的时候点击福利币开关提示补贴和福利币不能同时使用

                if (isDiscountEnabled(ChargeView.this)) {
                    Toast.makeText(activity, "百亿补贴不能与福利币同时使用", Toast.LENGTH_SHORT).show();
                } else {
                    if (isFlbEnabled(ChargeView.this)) {
                        getFuliSwitch(ChargeView.this).setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "valnonor_safe_close"));
                        setFlbEnabled(ChargeView.this, false);
                        setFlbAmount(ChargeView.this, 0);
                    } else {
                        // The 福利币 amount is capped at whatever is left after the coupon and
                        // floored to whole units. For example, money 30 and coupon 5 leave 25:
                        // with ValnonorSDKAppService.flbBalance 100 the amount is 25, and with
                        // flbBalance 10 it is 10.
                        if (ValnonorSDKAppService.flbBalance <= getMoney(ChargeView.this) - getCouponMoney(ChargeView.this)) {
                            setFlbAmount(ChargeView.this, ValnonorSDKAppService.flbBalance);
                        } else {
                            setFlbAmount(ChargeView.this, (int) Math.floor(getMoney(ChargeView.this) - getCouponMoney(ChargeView.this)));
                        }
                        setFlbEnabled(ChargeView.this, true);
                        getFuliSwitch(ChargeView.this).setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "valnonor_safe_open"));
                    }
                    // Channel ids not named in this switch leave the shown price unchanged after
                    // the toggle.
                    switch (channelList.get(getSelectedIndex(ChargeView.this)).channelId) {
                        case 1:
                            refreshPtbPrice();
                            break;
                        case 2:
                            refreshCouponPrice();
                            break;
                        case 3:
                        case 11:
                        case 15:
                        case 16:
                        case 22:
                        case 35:
                        case 36:
                        case 41:
                        case 42:
                        case 44:
                        case 45:
                        case 46:
                            refreshBalancePrice();
                            break;
                        case 4:
                            refreshUnsupported();
                            break;
                    }
                }
            }
        });
        // Subsidy switch: refused while 福利币 is on. Turning it on swaps discountMultiplier to
        // biDiscount, clears any coupon and locks the coupon row; turning it off clears the
        // coupon, unlocks the row and restores channelDiscount.
        billSwitch = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "charge_bill_open"));
        billSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFlbEnabled(ChargeView.this)) {
                    Toast.makeText(activity, "百亿补贴不能与福利币同时使用", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isDiscountEnabled(ChargeView.this)) {
                        // For channel 2 the subsidy is allowed only when couponCount is 1; the
                        // early return skips both the state change and the repricing.
                        if (channelList.get(getSelectedIndex(ChargeView.this)).channelId == 2 && getCouponCount(ChargeView.this) != 1) {
                            Toast.makeText(getContext(ChargeView.this), "所选方式暂不支持百亿补贴", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // For example, with biDiscount 0.95 and money 100, the following
                            // refreshBalancePrice gives 95.00 on a balance-type channel.
                            setDiscountMultiplier(ChargeView.this, getBiDiscount(ChargeView.this));
                            getBillSwitch(ChargeView.this).setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "valnonor_safe_open"));
                            setDiscountEnabled(ChargeView.this, true);
                            // A coupon and the subsidy are not combined, so turning the subsidy on
                            // drops the coupon and resets deductionId to "0".
                            setCouponMoney(ChargeView.this, 0);
                            setDeductionId(ChargeView.this, "0");
                            getDeductionLayout(ChargeView.this).setClickable(false);
                            getDeductionView(ChargeView.this).setText("不可用");
                            getDeductionView(ChargeView.this).setTextColor(Color.parseColor("#999999"));
                        }
                    } else {
                        setCouponMoney(ChargeView.this, 0);
                        setDeductionId(ChargeView.this, "0");
                        getDeductionLayout(ChargeView.this).setClickable(true);
                        getDeductionView(ChargeView.this).setText("请选择抵扣券");
                        getDeductionView(ChargeView.this).setTextColor(Color.parseColor("#2598ff"));
                        setDiscountMultiplier(ChargeView.this, getChannelDiscount(ChargeView.this));
                        setDiscountEnabled(ChargeView.this, false);
                        getBillSwitch(ChargeView.this).setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "valnonor_safe_close"));
                    }
                    // Same channel-to-refresh mapping as the 福利币 switch, so the price reflects the
                    // new multiplier and coupon at once.
                    switch (channelList.get(getSelectedIndex(ChargeView.this)).channelId) {
                        case 1:
                            refreshPtbPrice();
                            break;
                        case 2:
                            refreshCouponPrice();
                            break;
                        case 3:
                        case 11:
                        case 15:
                        case 16:
                        case 22:
                        case 35:
                        case 36:
                        case 41:
                        case 42:
                        case 44:
                        case 45:
                        case 46:
                            refreshBalancePrice();
                            break;
                        case 4:
                            refreshUnsupported();
                            break;
                    }
                }
            }
        });
        // Pay button: records the amount and description on DialogConfig, blocks further clicks,
        // puts the order values on the activity's intent and starts the flow that matches the
        // channel.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValnonorSDKAppService.payResultCode = 0;
                DialogConfig.payAmount = getPayAmount(ChargeView.this);
                // Channel 1 amounts are kept in units ten times the yuan price, so 300 becomes
                // 30.0 in DialogConfig.payAmount.
                if (channelList.get(getSelectedIndex(ChargeView.this)).channelId == 1) {
                    DialogConfig.payAmount = getPayAmount(ChargeView.this) / 10.0;
                }
                DialogConfig.productDesc = getProductDesc(ChargeView.this);

                // The button stays unclickable until the order fails, which blocks a second submit
                // while this one is running.
                getPayButton(ChargeView.this).setClickable(false);
                // These extras go onto the activity's own intent, the same activity that the flow
                // objects below receive through readIntentExtras(activity).
                Intent intent = activity.getIntent();
                intent.putExtra("roleid", getRoleId(ChargeView.this));
                intent.putExtra("serverid", getServerId(ChargeView.this));
                intent.putExtra("money", getMoney(ChargeView.this));
                intent.putExtra("paymoney", getPayAmount(ChargeView.this));
                intent.putExtra("cid", getDeductionId(ChargeView.this));
                intent.putExtra("flb", getFlbAmount(ChargeView.this));
                // The subsidy flag travels as the string "1" or "0", the same encoding submitOrder
                // sends as sb.
                intent.putExtra("sb", isDiscountEnabled(ChargeView.this) ? "1" : "0");
                // Listed balance-type ids go through submitOrder and requestPayment; 1, 2 and 4
                // each use their own flow object; any other id starts nothing, and the button
                // stays unclickable.
                switch (channelList.get(getSelectedIndex(ChargeView.this)).channelId) {
                    case 3:
                    case 11:
                    case 15:
                    case 16:
                    case 22:
                    case 35:
                    case 36:
                    case 41:
                    case 42:
                    case 44:
                    case 45:
                    case 46:
                        submitOrderFor(ChargeView.this);
                        break;
                    case 1:
                        PtbPayFlow ptbPayFlow = new PtbPayFlow();
                        ptbPayFlow.setPayInfo(getDeductionId(ChargeView.this), getPayAmount(ChargeView.this));
                        ptbPayFlow.readIntentExtras(activity);
                        ptbPayFlow.submitCharge();
                        break;
                    case 2:
                        if (!isDiscountEnabled(ChargeView.this)) {
                            // Only added when the subsidy is off; it writes the "discount" extra
                            // on the same intent that readIntentExtras reads.
                            intent.putExtra("discount", 1);
                        }
                        CoinChargeHandler coinPayFlow = new CoinChargeHandler();
                        coinPayFlow.readIntentExtras(activity);
                        coinPayFlow.submitCharge();
                        break;
                    case 4:
                        StarCoinChargeHandler starPayFlow = new StarCoinChargeHandler();
                        starPayFlow.readIntentExtras(activity);
                        starPayFlow.submitCharge();
                        break;
                }
            }
        });

        // Close button: reports a cancelled payment with code -1 and the item money to
        // ChargeActivity.paymentListener before finishing the activity.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                errorMsg.code = -1;
                errorMsg.msg = "取消支付";
                errorMsg.money = getMoney(ChargeView.this);
                ChargeActivity.paymentListener.paymentError(errorMsg);
                activity.finish();
            }
        });
        // Coupon row: shows DeductionDialog with this view, which implements SetOnSelectDeduction,
        // plus the item money and the current deductionId; the subsidy switch makes this row
        // unclickable while it is on.
        deductionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeductionDialog dialog = new DeductionDialog();
                dialog.setParams(ChargeView.this, Double.valueOf(getMoney(ChargeView.this)), getDeductionId(ChargeView.this));
                dialog.show(getActivity(ChargeView.this).getSupportFragmentManager(), DeductionDialog.class.getName());
            }
        });
        payList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is refreshed so getView moves the selected-row icon to the new
                // position.
                setSelectedIndex(ChargeView.this, position);
                getPayAdapter(ChargeView.this).notifyDataSetChanged();
                if (channelList.get(position).channelId == 2) {
                    // Choosing channel 2 while the subsidy is on and couponCount is not 1 turns
                    // the subsidy off with the same resets as the switch's off branch, then tells
                    // the user why.
                    if (isDiscountEnabled(ChargeView.this) && getCouponCount(ChargeView.this) != 1) {
                        setCouponMoney(ChargeView.this, 0);
                        setDeductionId(ChargeView.this, "0");
                        getDeductionLayout(ChargeView.this).setClickable(true);
                        getDeductionView(ChargeView.this).setText("请选择抵扣券");
                        getDeductionView(ChargeView.this).setTextColor(Color.parseColor("#2598ff"));
                        setDiscountMultiplier(ChargeView.this, getChannelDiscount(ChargeView.this));
                        setDiscountEnabled(ChargeView.this, false);
                        getBillSwitch(ChargeView.this).setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "valnonor_safe_close"));
                        Toast.makeText(getContext(ChargeView.this), "所选支付方式暂不支持百亿补贴", Toast.LENGTH_SHORT).show();
                    }
                    refreshCouponPrice();
                } else if (channelList.get(position).channelId == 1) {
                    refreshPtbPrice();
                } else if (channelList.get(position).channelId == 4) {
                    refreshUnsupported();
                } else {
                    refreshBalancePrice();
                }

                // getItemId returns the position, so id here is the row index. Rows 5 and 0 (not in
                // portrait) or row 5 alone (in portrait) stop the window resizing for the
                // keyboard.
                if (id < 0) {
                    return;
                }

                int itemId = (int) id;
                if (!isPortrait(ChargeView.this)) {
                    if (itemId == 5 || itemId == 0) {
                        getActivity(ChargeView.this).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                } else {
                    if (itemId == 5) {
                        getActivity(ChargeView.this).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    } else {
                        getActivity(ChargeView.this).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            }
        });

        // Looked up here but not otherwise used in this class.
        sliderView = view.findViewById(MResource.getIdByName(context, "id", "v_slider"));
        ingameView = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "iv_ingame"));
        // Runs last because it writes the price texts into views that must already be found.
        readIntentExtras();
    }

    /**
     * Static accessors and setters take the instance explicitly; each setter stores its argument
     * and returns that same value.
     */
    public static RelativeLayout getDeductionLayout(ChargeView chargeView) {
        return chargeView.deductionLayout;
    }

    public static void submitOrderFor(ChargeView chargeView) {
        chargeView.submitOrder();
    }

    public static ImageView getFuliSwitch(ChargeView chargeView) {
        return chargeView.fuliSwitch;
    }

    public static TextView getDeductionView(ChargeView chargeView) {
        return chargeView.deductionView;
    }

    public static boolean setFlbEnabled(ChargeView chargeView, boolean flbEnabled) {
        chargeView.flbEnabled = flbEnabled;
        return flbEnabled;
    }

    public static int setFlbAmount(ChargeView chargeView, int flbAmount) {
        chargeView.flbAmount = flbAmount;
        return flbAmount;
    }

    public static double setCouponMoney(ChargeView chargeView, double couponMoney) {
        chargeView.couponMoney = couponMoney;
        return couponMoney;
    }

    public static String setDeductionId(ChargeView chargeView, String deductionId) {
        chargeView.deductionId = deductionId;
        return deductionId;
    }

    public static int getCouponCount(ChargeView chargeView) {
        return chargeView.couponCount;
    }

    public static double getChannelDiscount(ChargeView chargeView) {
        return chargeView.channelDiscount;
    }

    public static PayMethodAdapter getPayAdapter(ChargeView chargeView) {
        return chargeView.payAdapter;
    }

    public static FragmentActivity getActivity(ChargeView chargeView) {
        return chargeView.activity;
    }

    public static PayMethodAdapter setPayAdapter(ChargeView chargeView, PayMethodAdapter payadapter) {
        chargeView.payAdapter = payadapter;
        return payadapter;
    }

    public static ListView getPayList(ChargeView chargeView) {
        return chargeView.payList;
    }

    public static double getMoney(ChargeView chargeView) {
        return chargeView.money;
    }

    /**
     * Holds the last amount computed by a refresh method or getDeduction; for channel 1 it is ten
     * times the yuan amount.
     */
    public static double getPayAmount(ChargeView chargeView) {
        return chargeView.finalPayAmount;
    }

    public static int getSelectedIndex(ChargeView chargeView) {
        return chargeView.selectedIndex;
    }

    public static int setSelectedIndex(ChargeView chargeView, int selectedIndex) {
        chargeView.selectedIndex = selectedIndex;
        return selectedIndex;
    }

    public static double setDiscountMultiplier(ChargeView chargeView, double discountMultiplier) {
        chargeView.discountMultiplier = discountMultiplier;
        return discountMultiplier;
    }

    public static boolean isDiscountEnabled(ChargeView chargeView) {
        return chargeView.discountEnabled;
    }

    public static boolean setDiscountEnabled(ChargeView chargeView, boolean discountEnabled) {
        chargeView.discountEnabled = discountEnabled;
        return discountEnabled;
    }

    public static boolean isFlbEnabled(ChargeView chargeView) {
        return chargeView.flbEnabled;
    }

    public static Context getContext(ChargeView chargeView) {
        return chargeView.context;
    }

    public static boolean isPortrait(ChargeView chargeView) {
        return chargeView.isPortrait;
    }

    public static String getServerId(ChargeView chargeView) {
        return chargeView.serverId;
    }

    public static String getRoleId(ChargeView chargeView) {
        return chargeView.roleId;
    }

    public static Button getPayButton(ChargeView chargeView) {
        return chargeView.payButton;
    }

    public static double getBiDiscount(ChargeView chargeView) {
        return chargeView.biDiscount;
    }

    public static ImageView getBillSwitch(ChargeView chargeView) {
        return chargeView.billSwitch;
    }

    public static TextView getFlbReduceView(ChargeView chargeView) {
        return chargeView.flbReduceView;
    }

    public static double getCouponMoney(ChargeView chargeView) {
        return chargeView.couponMoney;
    }

    public static int getFlbAmount(ChargeView chargeView) {
        return chargeView.flbAmount;
    }

    public static LinearLayout getFlbLayout(ChargeView chargeView) {
        return chargeView.flbLayout;
    }

    public static String getProductDesc(ChargeView chargeView) {
        return chargeView.productDesc;
    }

    public static String getDeductionId(ChargeView chargeView) {
        return chargeView.deductionId;
    }


    /**
     * view and inflater are not declared in this class, so they come from BaseClickHandler; view
     * is the charge layout inflated in the constructor.
     */
    @Override
    public View getRootView() {
        return view;
    }

    /**
     * 向服务器下单，并按返回结果打开对应的支付页面
     */
    public void requestPayment(final int channelId, final String sb, final int flb, final String channelExt, final double payMoney, final String couponId,
                               final String roleid, final String serverid, final double discount, final double money,
                               final String model, final String productname, final String productdesc, final String fcallbackurl, final String attach) {
        // The network call runs in doInBackground and all view work waits for onPostExecute on the
        // main thread.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                try {
                    // Any exception is printed and turned into a null result, which onPostExecute
                    // handles as a failed order.
                    return ApiClient.getInstance(getContext(ChargeView.this)).createOrder(channelId, sb, flb, channelExt, payMoney, couponId, roleid, serverid, discount, money,
                            model, productname, productdesc, fcallbackurl, attach);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(ResultCode retCode) {
                // If the request threw, retCode is null: the user is told and can try again.
                if (retCode == null) {
                    Toast.makeText(getContext(ChargeView.this), "下单失败，请重试", Toast.LENGTH_LONG).show();
                    getPayButton(ChargeView.this).setClickable(true);
                    return;
                }
                // Code 11 ends the flow at once: success is reported with the item money (not the
                // payable amount) and the activity finishes.
                if (retCode.code == 11) {
                    PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                    callbackInfo.money = money;
                    callbackInfo.msg = "支付成功";
                    ChargeActivity.paymentListener.paymentSuccess(callbackInfo);
                    getActivity(ChargeView.this).finish();
                    return;
                }
                // Code 1 starts ValnonorSDKAppService with login_success set to payResult, then
                // opens a payment page chosen by retCode.h5.
                if (retCode.code == 1) {
                    Intent service = new Intent(getContext(ChargeView.this), ValnonorSDKAppService.class);
                    service.putExtra("login_success", "payResult");
                    getActivity(ChargeView.this).startService(service);
                    Intent intent = null;
                    // An h5 value of "0" sends retCode.data to AilipayActivity with payType "zfb";
                    // any other value goes to WXH5PayActivity with payType "h5".
                    if (retCode.h5.equals("0")) {
                        DialogConfig.payType = "zfb";
                        intent = new Intent(getActivity(ChargeView.this), AilipayActivity.class);
                        intent.putExtra("data", retCode.data);
                        intent.putExtra("money", money);
                    } else {
                        // When isPaying is set and MessageSdkHelper reports a cloud run, the order
                        // data is handed to paymentInterception and no payment page is opened
                        // here.
                        if (ValnonorSDKAppService.isPaying && MessageSdkHelper.isRunningOnCloud()) {
                            MessageSdkHelper.paymentInterception(retCode.data, true);
                            return;
                        }
                        DialogConfig.payType = "h5";
                        intent = new Intent(getActivity(ChargeView.this), WXH5PayActivity.class);
                        // The refer extra passed to the web page depends only on whether the
                        // selected channel id is 44.
                        intent.putExtra("refer", channelList.get(getSelectedIndex(ChargeView.this)).channelId == 44 ? "http://pay-one.example" : "http://pay-two.example/");
                        intent.putExtra("data", retCode.data);
                    }
                    // Request code 200 ties the payment page's result back to the hosting
                    // activity; the pay button is not re-enabled on this path.
                    getActivity(ChargeView.this).startActivityForResult(intent, 200);
                } else {
                    // Any other code shows the server message and re-enables the pay button so the
                    // user can retry.
                    Toast.makeText(getContext(ChargeView.this), retCode.msg, Toast.LENGTH_LONG).show();
                    getPayButton(ChargeView.this).setClickable(true);
                }
            }
        }.execute();
    }

    /**
     * 加载支付渠道列表
     */
    public final void loadChannelList(FragmentActivity activity) {
        // Fetches the channel list with the stored token off the main thread and then builds the
        // list UI.
        new AsyncTask<Void, Void, List<ChannelMessage>>() {
            @Override
            public List<ChannelMessage> doInBackground(Void... voids) {
                return ApiClient.getInstance(getActivity(ChargeView.this)).getPayChannels(ValnonorSDKAppService.token);
            }

            @Override
            public void onPostExecute(List<ChannelMessage> channelMessages) {
                super.onPostExecute(channelMessages);
                // The list is stored before the adapter is made, because getCount and getView read
                // channelList.
                channelList = channelMessages;
                getFlbReduceView(ChargeView.this).setText("余额:" + ValnonorSDKAppService.flbBalance);
                setPayAdapter(ChargeView.this, new PayMethodAdapter());
                getPayList(ChargeView.this).setAdapter(getPayAdapter(ChargeView.this));
                // Called after setAdapter since fitListHeight reads the adapter back from the
                // ListView and does nothing when none is set.
                fitListHeight(getPayList(ChargeView.this));
                // flbShown is static, so its value at load time decides whether the 福利币 row is
                // shown.
                getFlbLayout(ChargeView.this).setVisibility(flbShown == 1 ? View.VISIBLE : View.GONE);
            }
        }.execute();

    }

    //强制支付列表全部展开
    public static void fitListHeight(ListView listView) {
        // Sizes the ListView to show every row: each row is built and measured unconstrained, and
        // the heights are summed.
        try {
            PayMethodAdapter adapter = (PayMethodAdapter) listView.getAdapter();
            if (adapter == null) {
                return;
            }
            int totalHeight = 0;
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // A fresh row is built for each position, so this also runs getView and its
                // binding code once per row.
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
            }

            // Only portrait changes the height; for example three 60px rows with a 2px divider
            // give 60*3 + 2*2 = 184px. Landscape keeps the layout's own height.
            if (!ValnonorSDKAppService.isLandscape) {
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                layoutParams.height = totalHeight
                        + (listView.getDividerHeight() * (adapter.getCount() - 1)); // listView.getDividerHeight()获取子项间分隔符占用的高度
                listView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 读取充值页要展示的信息，道具名 道具价格等。
     */
    public void readIntentExtras() {
        //获取充值页要展示的信息，道具名 道具价格等。
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        // Missing extras fall back to 1 for money and for discount, and to null for the strings.
        money = intent.getDoubleExtra("money", 1);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        channelDiscount = intent.getDoubleExtra("discount", 1);
        isBill = intent.getIntExtra("isbill", 0);
        // The multiplier starts at the channel discount; the subsidy switch may later replace it
        // with biDiscount.
        discountMultiplier = channelDiscount;

        propNameView.setText(productName);
        priceView.setText(money + "元");
        // couponMoney is 0 at this point, so for money 100 and discount 0.9 the first amount shown
        // is 90.0元.
        finalPayAmount = roundMoney((money - couponMoney) * discountMultiplier);
        valueView.setText(finalPayAmount + "元");
        /**
         * 判断是否开启百亿补贴
         */
        if (isBill == 1) {
            biDiscount = intent.getDoubleExtra("discountbi", 1);
            couponCount = intent.getIntExtra("djq", 1);
            // Rounds to two decimals: 0.876 becomes floor(87.6 + 0.5) / 100 = 0.88, and the label
            // then reads "优惠12.0%".
            biDiscount = Math.floor(biDiscount * 100 + 0.5) / 100;
            billLayout.setVisibility(View.VISIBLE);
            billDiscountView.setText("优惠" + Math.floor((1 - biDiscount) * 100 + 0.5) + "%");
        } else {
            billLayout.setVisibility(View.GONE);
        }
        // A multiplier of 1 shows no label; 0.85 shows floor(85 + 0.5) / 10 = 8.5, as "(8.5折)".
        if (!(discountMultiplier * 10 == 10) && !discountEnabled) {
            discountView.setText("(" + Math.floor(discountMultiplier * 100 + 0.5) / 10 + "折)");
        } else {
            discountView.setText("");
        }
    }

    /**
     * Sends the order for balance-type channels; 福利币 is sent only while its switch is on, and the
     * amount is whatever the last refresh stored in finalPayAmount.
     */
    public final void submitOrder() {
        int flb = 0;
        if (flbEnabled) {
            flb = flbAmount;
        }
        // channelExt of the selected channel and the device model travel with the order, together
        // with the current multiplier as discount.
        requestPayment(channelList.get(selectedIndex).channelId, discountEnabled ? "1" : "0", flb,
                channelList.get(selectedIndex).channelExt, finalPayAmount, deductionId, roleId, serverId, discountMultiplier,
                money, AppUtils.getDeviceModel(), productName, productDesc, callbackUrl, attach);
    }

    /**
     * 抵扣券充值界面
     */
    public void refreshCouponPrice() {
        propNameView.setText(productName);
        priceView.setText(money + "元");
        // Deductions are the coupon plus, while the switch is on, the 福利币 amount, both in yuan.
        double integral = 0;
        if (flbEnabled) {
            integral += flbAmount + couponMoney;
        } else {
            integral += couponMoney;
        }
        if (discountEnabled) {
            // With the subsidy on the result is rounded up to a whole unit: money 30, no
            // deductions, multiplier 0.95 gives 28.5, shown as 29.0.
            finalPayAmount = Math.ceil(subtractMoney(money, integral) * discountMultiplier);
            discountView.setText("(" + (Math.floor(discountMultiplier * 100 + 0.5) / 10) + "折)");
        } else {
            // Without the subsidy no multiplier applies: money 30, coupon 5 and 福利币 10 give 15.0.
            finalPayAmount = subtractMoney(money, integral);
            discountView.setText("");
        }
        valueView.setText(finalPayAmount + "元");

        // With no coupon the coupon row text is left as it was.
        if (couponMoney > 0) {
            deductionView.setText(couponMoney + "元抵扣券");
        }
    }

    /**
     * 支付宝微信充值
     */
    public void refreshBalancePrice() {
        propNameView.setText(productName);
        priceView.setText(money + "元");
        // new BigDecimal(double) takes the exact binary value, which setScale then rounds half up
        // to cents.
        BigDecimal bigDecimal = new BigDecimal(money);
        double integral = 0;
        if (flbEnabled) {
            integral += flbAmount + couponMoney;
        } else {
            integral += couponMoney;
        }
        BigDecimal finalPayAmountBigDecimal = new BigDecimal(integral);
        // Channel 2 subtracts deductions only; other channels also apply discountMultiplier, e.g.
        // (100 - 15) * 0.9 = 76.50. Math.max keeps the amount from going below zero.
        if (channelList.get(selectedIndex).channelId == 2) {
            finalPayAmount = Math.max(0, bigDecimal.subtract(finalPayAmountBigDecimal).setScale(2, RoundingMode.HALF_UP).doubleValue());
        } else {
            finalPayAmount = Math.max(0, bigDecimal.subtract(finalPayAmountBigDecimal).multiply(new BigDecimal(discountMultiplier)).setScale(2, RoundingMode.HALF_UP).doubleValue());
        }
        valueView.setText(priceFormat.format(finalPayAmount) + "元");
        // The 折 label is hidden for channel 2 and whenever the multiplier is exactly 1.
        if (!(discountMultiplier * 10 == 10) && channelList.get(selectedIndex).channelId != 2) {
            discountView.setText("(" + Math.floor(discountMultiplier * 100 + 0.5) / 10 + "折)");
        } else {
            discountView.setText("");
        }
        if (couponMoney > 0) {
            deductionView.setText(couponMoney + "元抵扣券");
        }
    }

    /**
     * 平台币充值界面
     */
    public void refreshPtbPrice() {
        propNameView.setText(productName);
        // Prices here are shown ten times the yuan amount with the 平台币 label, so 30 yuan reads
        // 300.0平台币.
        priceView.setText(money * 10 + "平台币");
        double integral = 0;
        if (flbEnabled) {
            integral = flbAmount + couponMoney;
        } else {
            integral = couponMoney;
        }
        // Deductions come off in yuan before scaling: money 30, coupon 5, multiplier 0.85 gives 25
        // * 0.85 * 10 = 212.5, rounded up to 213.0.
        finalPayAmount = Math.ceil(Double.valueOf(subtractMoney(money, integral) * discountMultiplier * 10));
        valueView.setText(finalPayAmount + "平台币");
        // The 折 label is hidden while the subsidy is on, even though the subsidy multiplier still
        // applies above.
        if (!(discountMultiplier * 10 == 10) && !discountEnabled) {
            discountView.setText("(" + Math.floor(discountMultiplier * 100 + 0.5) / 10 + "折)");
        } else {
            discountView.setText("");
        }
        if (couponMoney > 0) {
            deductionView.setText(couponMoney + "元抵扣券");
        }
    }

    /**
     * 不支持抵扣券的支付渠道
     */
    public void refreshUnsupported() {
        propNameView.setText(productName);
        priceView.setText(money + "元");
        // Coupon and 福利币 are ignored and channelDiscount is used instead of discountMultiplier:
        // money 30 and discount 0.85 give 25.5元.
        finalPayAmount = Math.max(0, new BigDecimal(money).multiply(new BigDecimal(channelDiscount)).setScale(2, RoundingMode.HALF_UP).doubleValue());
        valueView.setText(finalPayAmount + "元");
        if (channelDiscount * 10 == 10) {
            discountView.setText("");
        } else {
            // The 折 label rounds up here: a discount of 0.8 shows "(8.0折)".
            discountView.setText("(" + Math.ceil(channelDiscount * 100) / 10 + "折)");
        }

        deductionView.setText("不支持");
    }


    @Override
    public void getDeduction(DeductionInfoResult.DataBean dataBean) {
        // A null choice clears the coupon, recomputes the 福利币 cap and reprices through the same
        // channel switch as the click handlers.
        if (dataBean == null) {
            selectedDeduction = null;
            deductionId = "0";
            couponMoney = 0;
            deductionView.setText("请选择抵扣券");
            if (flbEnabled) {
                // Same cap as the 福利币 switch: the smaller of flbBalance and the floor of money
                // minus coupon.
                int l = ValnonorSDKAppService.flbBalance;
                double v = money - couponMoney;
                // The cap matches the 福利币 switch: balance 40, money 30, no coupon gives floor(30)
                // = 30; balance 10 gives 10.
                flbAmount = l <= v ? l : (int) Math.floor(v);
            }
            // default sends every id other than 1, 2 and 4 to the balance pricing.
            switch (channelList.get(selectedIndex).channelId) {
                case 1:
                    refreshPtbPrice();
                    break;
                case 2:
                    refreshCouponPrice();
                    break;
                case 4:
                    refreshUnsupported();
                    break;
                default:
                    refreshBalancePrice();
                    break;
            }
            return;
        }
        selectedDeduction = dataBean;
        // The 福利币 cap below is recomputed against the new coupon so coupon plus 福利币 does not
        // exceed money.
        couponMoney = dataBean.getCoupon_money();
        if (flbEnabled) {
            int l = ValnonorSDKAppService.flbBalance;
            double v = money - couponMoney;
            flbAmount = l <= v ? l : (int) Math.floor(v);
        }
        if (channelList.get(selectedIndex).channelId == 1) {
            propNameView.setText(productName);
            priceView.setText(money * 10 + "平台币");
            double integral = 0;
            if (flbEnabled) {
                integral = couponMoney + flbAmount;
            } else {
                integral = couponMoney;
            }
            // Math.round rounds to nearest here: with money 30, coupon 5 and multiplier 0.85,
            // 212.5 becomes 213.
            finalPayAmount = Math.round(subtractMoney(money, integral) * discountMultiplier * 10);//*10，换算为平台币
            valueView.setText(finalPayAmount + "平台币");
            deductionView.setText(dataBean.getCoupon_money() + "元抵扣券");
            if (!(discountMultiplier * 10 == 10) && !discountEnabled) {
                discountView.setText("(" + Math.floor(discountMultiplier * 100 + 0.5) / 10 + "折)");
            } else {
                discountView.setText("");
            }

            // deductionId is set only in the branches that price a coupon, after the shown price
            // has been updated.
            deductionId = dataBean.getId() + "";

        } else if (channelList.get(selectedIndex).channelId == 2) {
            propNameView.setText(productName);
            priceView.setText(money + "元");
            double integral = 0;
            if (flbEnabled) {
                integral = couponMoney + flbAmount;
            } else {
                integral = couponMoney;
            }
            // Channel 2 applies no multiplier, so money 30, coupon 5 and 福利币 10 give 15.0元.
            finalPayAmount = subtractMoney(money, integral);
            valueView.setText(finalPayAmount + "元");
            deductionView.setText(couponMoney + "元抵扣券");
            discountView.setText("");
            deductionId = dataBean.getId() + "";
        } else if (channelList.get(selectedIndex).channelId == 4) {
            // Channel 4 returns here, so the shown price and deductionId stay as they were while
            // couponMoney and flbAmount above have already changed.
            return;
        } else {
            double integral = 0;
            if (flbEnabled) {
                integral += flbAmount + couponMoney;
            } else {
                integral += couponMoney;
            }
            // Same formula as the non-channel-2 path of refreshBalancePrice: (money - deductions)
            // * multiplier, rounded half up to cents and not below zero.
            finalPayAmount = Math.max(0, new BigDecimal(money).subtract(new BigDecimal(integral)).multiply(new BigDecimal(discountMultiplier)).setScale(2, RoundingMode.HALF_UP).doubleValue());
            valueView.setText(priceFormat.format(finalPayAmount) + "元");
            deductionView.setText(dataBean.getCoupon_money() + "元抵扣券");
            deductionId = dataBean.getId() + "";
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(context, "id", "tv_moblieCard")) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Inner adapter over the static channelList; it reads the outer selectedIndex to mark the
     * chosen row and the inherited inflater to build rows.
     */
    public class PayMethodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while channelList is still null, before the channel load finishes.
            if (channelList != null) {
                return channelList.size();
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            return channelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, which the item-click handler relies on.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayMethodHolder holder = null;
            // A new row is inflated only when none is recycled; the holder stored as the tag
            // avoids repeated view lookups on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(MResource.getIdByName(getContext(ChargeView.this), "layout", "ttw_charge_list"), null);
                holder = new PayMethodHolder();
                holder.methodView = (TextView) convertView.findViewById(MResource.getIdByName(getContext(ChargeView.this), "id", "tv_paymethod"));
                holder.iconView = (ImageView) convertView.findViewById(MResource.getIdByName(getContext(ChargeView.this), "id", "iv_payicon"));
                holder.balanceView = (TextView) convertView.findViewById(MResource.getIdByName(getContext(ChargeView.this), "id", "tv_balance"));
                holder.selectView = (ImageView) convertView.findViewById(MResource.getIdByName(getContext(ChargeView.this), "id", "select"));

                convertView.setTag(holder);
            }
            holder = (PayMethodHolder) convertView.getTag();
            // Only the row at selectedIndex gets the valnonor_crossout2 icon; every other row gets
            // valnonor_crossout1.
            if (getSelectedIndex(ChargeView.this) == position) {
                holder.selectView.setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "valnonor_crossout2"));
            } else {
                holder.selectView.setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "valnonor_crossout1"));
            }
            // Ids 1, 2 and 4 show a balance from ValnonorSDKAppService, rounded to cents by
            // roundMoney; all other ids show no balance.
            switch (channelList.get(position).channelId) {
                case 1:
                    holder.methodView.setText(channelList.get(position).channelDes);
                    holder.balanceView.setText("(余额:" + roundMoney(ValnonorSDKAppService.ptbBalance) + ")");
                    holder.iconView.setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "valnonor_pay_ptb_normal"));
                    break;
                case 2:
                    holder.methodView.setText(channelList.get(position).channelDes);
                    holder.balanceView.setText("(余额:" + roundMoney(ValnonorSDKAppService.voucherBalance) + ")");
                    holder.iconView.setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "valnonor_djqnormol_btn"));
                    break;
                case 4:
                    holder.methodView.setText(channelList.get(position).channelDes);
                    holder.balanceView.setText("(余额:" + roundMoney(ValnonorSDKAppService.starBalance) + ")");
                    holder.iconView.setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "start_png"));
                    break;
                default:
                    // A channelExt of "wx" gets the valnonor_wechat_icon_normal drawable; any
                    // other value gets the alipay drawable.
                    if (channelList.get(position).channelExt.equals("wx")) {
                        holder.methodView.setText(channelList.get(position).channelDes);
                        holder.iconView.setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "valnonor_wechat_icon_normal"));
                    } else {
                        holder.methodView.setText(channelList.get(position).channelDes);
                        holder.iconView.setImageResource(MResource.getIdByName(getContext(ChargeView.this), "drawable", "valnonor_pay_alipaynormal_btn"));
                    }
                    holder.balanceView.setText("");
                    break;
            }
            return convertView;
        }
    }

    /**
     * Caches the four row views so a recycled row can be rebound without findViewById.
     */
    public static class PayMethodHolder {
        public TextView methodView;
        public ImageView iconView;
        public TextView balanceView;
        public ImageView selectView;
    }

    /**
     * Going through Double.toString keeps the short decimal form, so 0.3 minus 0.1 is exactly 0.2
     * and 30.1 minus 0.1 is 30.0; the difference is rounded half up to cents.
     */
    public static double subtractMoney(double v1, double v2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(v1));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(v2));
        return bigDecimal1.subtract(bigDecimal2).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Rounds to cents half up from the exact binary value of the double, e.g. 12.3456 becomes
     * 12.35, and returns a boxed Double.
     */
    public static Double roundMoney(double value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
