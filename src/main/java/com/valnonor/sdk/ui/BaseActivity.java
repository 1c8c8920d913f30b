/*
 * Shows its screens as a stack of Views swapped into the content view, and wraps the runtime
 * permission request flow. pushView2Stack clears focus on the current top, pushes the new view and
 * makes it the content. popViewFromStack reverses that, and finishes the activity when only one
 * view is left, so the bottom view is never popped. requestRunPermission stores the listener and
 * asks only for permissions not yet granted. It either calls onGranted at once or waits for
 * onRequestPermissionsResult under request code 100 to report success or the denied subset.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.valnonor.sdk.domain.PermissionListener;
import com.valnonor.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BaseActivity extends FragmentActivity
{

    /**
     * The top of the stack is the view currently set as content, as long as views change only
     * through push and pop.
     */
    public Stack<View> mStackView = new Stack<View>();
    private Activity mContext = this;
    private static final int PERMISSION_REQUESTCODE = 100;
    private static Boolean isHasAlertPermission = true;
    private PermissionListener mListener;

    public BaseActivity()
    {
    }

    /**
     * True for zero or one view, which is when a pop would finish the activity instead of
     * revealing another view.
     */
    public Boolean isTop()
    {
        if (mStackView.size() > 1)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
        case PERMISSION_REQUESTCODE:
            // An empty grantResults array calls neither listener method, so the caller hears
            // nothing for that request.
            if (grantResults.length > 0)
            {
                List<String> deniedPermissions = new ArrayList<>();
                // permissions and grantResults are parallel arrays; for example, results granted
                // then denied give a denied list holding only the second permission.
                for (int i = 0; i < grantResults.length; i++)
                {
                    int grantResult = grantResults[i];
                    String permission = permissions[i];
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                    {
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.isEmpty())
                {
                    // mListener is the one stored by the latest requestRunPermission call.
                    mListener.onGranted();
                }
                else
                {
                    mListener.onDenied(deniedPermissions);
                }
            }
            break;
        }
    }

    public void popViewFromStack()
    {
        if (mStackView.size() > 1)
        {
            View pop = mStackView.pop();
            pop.clearFocus();
            View peek = mStackView.peek();
            // The previous View object itself is set again, so whatever state it held is shown as
            // it was left.
            setContentView(peek);
            peek.requestFocus();
        }
        else
        {
            finish();
        }
    }

    public void pushView2Stack(View view)
    {
        // Guards the first push, when there is no current view to defocus.
        if (mStackView.size() > 0)
        {
            View peek = mStackView.peek();
            peek.clearFocus();
        }
        mStackView.push(view);
        setContentView(view);
        view.requestFocus();
    }

    /**
     * Returns 1 on API 23 and newer, where the listener is called now or after the dialog. Below
     * that it returns 0 without touching the listener, so callers must use the return value to
     * tell the cases apart.
     */
    public int requestRunPermission(String[] permissions, PermissionListener listener)
    {
        mListener = listener;
        List<String> permissionsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for (String permission : permissions)
            {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED)
                {
                    permissionsList.add(permission);
                    Logger.msg(permission);
                }
            }
            if (!permissionsList.isEmpty())
            {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), PERMISSION_REQUESTCODE);
            }
            else
            {
                Logger.msg("check全部成功");
                // When everything is already granted, no dialog is shown and the listener fires
                // synchronously before this method returns 1.
                mListener.onGranted();
            }
            return 1;
        }
        else
        {
            return 0;
        }
    }
}
