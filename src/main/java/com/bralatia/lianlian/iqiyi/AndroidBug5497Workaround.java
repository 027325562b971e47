/*
 * Keeps the first child of the activity's content frame as tall as the bottom edge of the window's
 * visible frame, so full-screen content shrinks when the soft keyboard covers it. assistActivity
 * builds the single static instance and hooks a global layout listener. Each layout pass and each
 * scrollViewHeight call then run the same resize check.
 */
package com.bralatia.lianlian.iqiyi;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘弹出不会调整布局，把内容高度设为可见区域的高度
 */
public class AndroidBug5497Workaround {
    private static AndroidBug5497Workaround instance;
    private View mChildOfContent;

    public static void assistActivity(Activity activity) {
        instance = new AndroidBug5497Workaround(activity);
    }

    //键盘弹起时调整高度
    public static void scrollViewHeight() {
        if (instance != null) {
            // Deferred with post so the check runs on the UI thread after pending layout work.
            instance.mChildOfContent.post(new Runnable() {
                @Override
                public void run() {
                    instance.possiblyResizeChildOfContent();
                }
            });
        }
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Uses bottom, not the frame height: a frame with top 60 and bottom 1200 sets the height
        // to 1200.
        int usableHeightNow = r.bottom;
        // A layout is requested only when the height changed, so the layout pass it triggers finds
        // the height equal and stops there.
        if (usableHeightNow != mChildOfContent.getLayoutParams().height) {
            mChildOfContent.getLayoutParams().height = usableHeightNow;
            mChildOfContent.requestLayout();
        }
    }
}
