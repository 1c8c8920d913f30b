/*
 * Shows a dialog for picking a speed multiplier from 0.5x up to 10x and for switching it on or
 * off. onCreateView inflates the layout, which it looks up by name through Util, and then calls
 * initView. initView restores the stored position and enabled flag from SpUtil and wires up the
 * minus and plus buttons, the seek bar and the start/stop button. Every change of position goes
 * through setSeekProcess, which moves the bar, and postSpeed, which updates the label and also
 * pushes the multiplier to Jni while the speed flag is on. Dismissing the dialog notifies the
 * DissClick listener if one has been set.
 */
package com.cydator.sdk.gamehelper.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydator.sdk.gamehelper.Jni;
import com.cydator.sdk.gamehelper.SpUtil;

import java.lang.reflect.Method;

public class SpeedViewDialog extends DialogFragment {
    private View view;
    private LinearLayout speed_less; // 减速
    private LinearLayout speed_plus; // 加速
    private SeekBar seekBar_process; // 进度条
    private TextView speed_max; // 倍速
    private TextView speed_start; // 开始
    private TextView speed_desc;
    private LinearLayout toplayout; // 顶部或者底部布局
    private LinearLayout bottomlayout; // 顶部或者底部布局

    /**
     * The button and seek-bar handlers keep this in 0..maxPosition; 0 stands for 0.5x and any
     * other value n stands for nx.
     */
    private int position; // 当前的位置，最大0-10

    private Context mContext;

    private int maxPosition = 10;//最大倍数10倍
    private int seek_float = 10;//每10个刻度为1倍速
    private int start_float = 8;//从8开始(start_float/seek_float)为0.5倍速


    /**
     * Optional; onDismiss calls it only when it is non-null.
     */
    private DissClick click;
    private int current_width;//当前显示最小宽度（屏幕旋转的宽高以最小的计算）
    private int dialog_width;//弹窗的实际显示宽度(屏幕X的0.9)

    private void init(Context context) {
        this.mContext = context;

    }

    /**
     * Callback run after the dialog has been dismissed.
     */
    public interface DissClick {
        void onediss();
    }

    public void setOnClickDiss(DissClick click) {
        this.click = click;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        mContext = getActivity();
        init(getActivity());
        // Layout, drawable and view ids are all resolved by name through Util rather than through
        // generated resource fields.
        view = inflater.inflate(Util.getIdByNameByTemplate(mContext, "layout", "gamehelper_layout_main_accelerate"), null);

        getDialog().getWindow().setBackgroundDrawableResource(
                Util.getIdByName(mContext,"drawable", "gamehelper_layout_main_accelerate"));

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Requested before the view is returned, so the dialog window is built without a title
        // bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        return view;
    }

    /**
     * 生成圆角矩形的滑块图片
     */
    private Drawable getNewDrawable(Context context, int width, int height) {
        // Builds a filled rectangle of the given pixel size with a 2.5dp corner radius, coloured
        // from the theme colour resource.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ContextCompat.getColor(context, Util.getIdByName(mContext, "color", "gamehelper_themb_color")));
        drawable.setSize(width, height);
        drawable.setCornerRadius(DensityUtil.dip2px(2.5F));
        return drawable;
    }

    private void initView() {
        toplayout = (LinearLayout) view.findViewById(Util.getIdByName(mContext,"id", "gamehelper_toplayout"));
        bottomlayout = (LinearLayout) view.findViewById(Util.getIdByName(mContext,"id", "gamehelper_bottomlayout"));

        speed_less = (LinearLayout) view.findViewById(Util.getIdByName(mContext,"id", "gamehelper_images_accelerate_less"));
        speed_plus = (LinearLayout) view.findViewById(Util.getIdByName(mContext,"id", "gamehelper_images_accelerate_plus"));
        seekBar_process = (SeekBar) view.findViewById(Util.getIdByName(mContext,"id", "gamehelper_id_seekbar_process"));
        speed_max = (TextView) view.findViewById(Util.getIdByName(mContext,"id", "gamehelper_text_speed_max"));
        speed_start = (TextView) view.findViewById(Util.getIdByName(mContext,"id", "gamehelper_images_play_accelerate"));
        speed_desc = (TextView) view.findViewById(Util.getIdByName(mContext,"id", "gamehelper_speed_desc_text"));
        // The label follows the stored enabled flag, so reopening the dialog shows 停止 while
        // speeding is still on.
        if (SpUtil.getIsEnableSpeed()) {
            speed_start.setText("停止");
        } else {
            speed_start.setText("开始");
        }
        // With the defaults the max is 10*10 + 8*2 = 116; positions 0..10 map to progress 8..108,
        // which leaves 8 ticks at each end.
        seekBar_process.setMax(maxPosition * seek_float + start_float * 2); // 10倍共100个刻度，首尾各留出start_float个刻度
        setProgressDrawable(seekBar_process, Util.getIdByNameByTemplate(mContext,"drawable", "gamehelper_seekbar_bg"));//弹出窗口切换皮肤
        // The stored position is applied as read; postSpeed then reapplies it to Jni if speeding
        // is already enabled.
        position = SpUtil.getIntSpeed(); // 获取当前倍速位置
        setSeekProcess(position);
        postSpeed(speed_max, position);
        speed_less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buttons move one position at a time, clamped to 0..maxPosition, and persist the
                // new position immediately.
                if (position > 0) {
                    position--;
                    SpUtil.setIntSpeed(position);
                    setSeekProcess(position);
                    postSpeed(speed_max, position);
                }
            }
        });

        speed_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position < maxPosition) {
                    position++;
                    SpUtil.setIntSpeed(position);
                    setSeekProcess(position);
                    postSpeed(speed_max, position);
                }
            }
        });

        seekBar_process.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // This snaps a drag to the nearest position: progress 37 gives round((37-8)/10) =
                // round(2.9) = 3, and setSeekProcess then moves the bar to 38.
                position = Math.round((i - start_float) / (float) seek_float);// 进度

                // Progress 0 gives round(-0.8) = -1 and progress 116 gives round(10.8) = 11, so
                // both ends are clamped back to 0 and 10.
                position = Math.min(Math.max(0, position), maxPosition);
                // The snapped progress maps back to the same position, so re-reporting it does not
                // move the bar again. Unlike the buttons, dragging only updates the field and does
                // not write the position to SpUtil.
                setSeekProcess(position);
                postSpeed(speed_max, position);

            }
        });


        speed_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens, not even a label change, unless Jni reports isLoad() as true.
                if (Jni.getInstance().isLoad()) {
                    // The SpUtil flag and the setEE call are kept in step. Enabling also applies
                    // the current position at once, because postSpeed only pushes later changes.
                    if (SpUtil.getIsEnableSpeed()) {
                        SpUtil.setIsEnableSpeed(false);
                        Jni.getInstance().setEE(false);
                        speed_start.setText("开始");
                    } else {
                        SpUtil.setIsEnableSpeed(true);
                        Jni.getInstance().setEE(true);
                        startSpeed(position);
                        speed_start.setText("停止");
                    }
                }
            }
        });

        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * 5.0以下通过反射调用tileify设置进度条图片
     */
    public static void setProgressDrawable(ProgressBar progressBar, int resid) {
        Resources res = progressBar.getResources();
        Drawable drawable = res.getDrawable(resid);
        // Below API 21 the drawable is passed through ProgressBar's private tileify method by
        // reflection; from API 21 on, the public setProgressDrawableTiled is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressDrawable(getMethod("tileify", progressBar, new Object[]{drawable, false}));
        } else {
            progressBar.setProgressDrawableTiled(drawable);
        }
    }

    /**
     * Looks up a declared ProgressBar method taking (Drawable, boolean) by name, makes it
     * accessible and invokes it on obj. Any failure is printed and null is returned, and the
     * caller then sets that null as the progress drawable.
     */
    private static Drawable getMethod(String methodName, Object obj,
                                      Object[] args) {
        Drawable progressDrawable = null;
        try {
            Method method = ProgressBar.class.getDeclaredMethod(methodName, Drawable.class, boolean.class);
            method.setAccessible(true);
            progressDrawable = (Drawable) method.invoke(obj, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return progressDrawable;
    }

    private void setSeekProcess(int position) {
        // Inverse of the seek-bar mapping: position 3 gives 8 + 3*10 = 38.
        int process = start_float + position * seek_float;
        seekBar_process.setProgress(process);
    }

    public void postSpeed(TextView view, int progress) {
        // Position 0 is labelled x0.5, and any other position as x followed by the integer, e.g.
        // x3.
        view.setText("x" + (progress == 0 ? "0.5" : progress));
        // Moving the bar while speeding is stopped only changes the label and bar; nothing reaches
        // Jni.
        if (SpUtil.getIsEnableSpeed()) {
            startSpeed(progress);
        }
    }


    private void startSpeed(int progress) {
        // 0 is sent as 0.5f and every other position as its own value, e.g. 4 becomes 4.0f.
        if (progress == 0) {
            Jni.getInstance().setM(0.5f);
        } else {
            Jni.getInstance().setM(progress);
        }
    }
    /**
     * Sizes the dialog and its parts in proportion to a 612-unit-wide background. The width is 90%
     * of the shorter screen side, so rotation does not change it, and each dimension is
     * n*dialog_width/612 using integer division. For a 1080x1920 screen, dialog_width is 972 and
     * the height is 257*972/612 = 408.
     */
    public void getAndroiodScreenProperty(Context context, View v) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;    // 屏幕宽度（像素）
        int height = dm.heightPixels;  // 屏幕高度（像素）
        float density = dm.density;      // 屏幕密度（0.75 / 1.0 / 1.5）

        ViewGroup.LayoutParams layoutParams = v.getLayoutParams() ;
        current_width = Math.min(width,height);//以当前宽为最小的计算为准
        layoutParams.width = (int)(current_width*0.9);//对应弹窗的X轴部分
        dialog_width = layoutParams.width;
        layoutParams.height = (257*dialog_width)/612;//按背景图片的比例计算高度
        v.setLayoutParams(layoutParams);
        // This and the later casts need initView to have run, because toplayout, bottomlayout and
        // the other resized views are assigned there.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) toplayout.getLayoutParams();
        linearParams.height =(68*dialog_width)/612;//68对应的是中间加减号的高度
        linearParams.topMargin = (45*dialog_width)/612;
        linearParams.leftMargin = (15*dialog_width)/612;
        linearParams.rightMargin = (15*dialog_width)/612;
        // The start and end margin setters exist only from API 17, so older versions keep just the
        // left and right margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            linearParams.setMarginStart((15*dialog_width)/612);
            linearParams.setMarginEnd((15*dialog_width)/612);
        }
        toplayout.setLayoutParams(linearParams);

        layoutParams = speed_less.getLayoutParams() ;
        layoutParams.width = (68*dialog_width)/612;
        layoutParams.height = (68*dialog_width)/612;
        speed_less.setLayoutParams(layoutParams);
        layoutParams = speed_plus.getLayoutParams() ;
        layoutParams.width = (68*dialog_width)/612;
        layoutParams.height = (68*dialog_width)/612;
        speed_plus.setLayoutParams(layoutParams);

        layoutParams = seekBar_process.getLayoutParams();
        layoutParams.height = (50*dialog_width)/612;
        linearParams = (LinearLayout.LayoutParams) bottomlayout.getLayoutParams();//对底部进行调整
        linearParams.topMargin = (45*dialog_width)/612;
        linearParams.leftMargin = (15*dialog_width)/612;
        linearParams.rightMargin = (15*dialog_width)/612;
        linearParams.bottomMargin = (20*dialog_width)/612;//底部尽量小点
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            linearParams.setMarginStart((15*dialog_width)/612);
            linearParams.setMarginEnd((15*dialog_width)/612);
        }
        bottomlayout.setLayoutParams(linearParams);
        layoutParams = speed_start.getLayoutParams();
        layoutParams.width = (56*dialog_width)/612;
        layoutParams.height = (56*dialog_width)/612;
        speed_start.setLayoutParams(layoutParams);

        // The pixel size is divided by density to give the value setTextSize treats as sp: with
        // 972 px and density 3, 28*972/612 = 44, then 44/3 ≈ 14.67.
        speed_max.setTextSize((28*dialog_width)/612/density);
        speed_desc.setTextSize((18*dialog_width)/612/density);//dp
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the framework's dismiss handling, including when the dialog is
        // cancelled by a touch outside.
        super.onDismiss(dialog);
        if (click != null) {
            click.onediss();
        }
    }

}
