// Replacement for FloatWindow's entry point over WindowManager: builds float windows and keeps them by tag; only the members the app calls.
package com.yhao.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {
    private static final String DEFAULT_TAG = "default_float_window_tag";
    /** The move type that keeps a window where it was put; any other lets a drag move it. */
    static final int MOVE_TYPE_INACTIVE = 1;

    private static final Map<String, IFloatWindow> windows = new HashMap<>();

    public static B with(Context context) {
        return new B(context.getApplicationContext());
    }

    public static IFloatWindow get() {
        return get(DEFAULT_TAG);
    }

    public static IFloatWindow get(String tag) {
        return windows.get(tag);
    }

    public static void destroy() {
        destroy(DEFAULT_TAG);
    }

    public static void destroy(String tag) {
        IFloatWindow window = windows.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    /** Builder of one window. Sizes and places are fractions of the screen: screenType 0 takes its width, 1 its height. */
    public static class B {
        final Context context;
        View view;
        String tag = DEFAULT_TAG;
        int width, height, x, y;
        int moveType = MOVE_TYPE_INACTIVE;
        boolean desktopShow = true;
        ViewStateListener listener;

        B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public B setWidth(int screenType, float ratio) {
            width = screen(screenType, ratio);
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            height = screen(screenType, ratio);
            return this;
        }

        public B setX(int screenType, float ratio) {
            x = screen(screenType, ratio);
            return this;
        }

        public B setY(int screenType, float ratio) {
            y = screen(screenType, ratio);
            return this;
        }

        /** false: the window is out of sight while none of the app's activities is. */
        public B setDesktopShow(boolean show) {
            desktopShow = show;
            return this;
        }

        public B setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        /** Picks activities on which the window shows by itself; the app names none, so a window shows only on show(). */
        public B setFilter(boolean show, Class<?>... activities) {
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            this.listener = listener;
            return this;
        }

        /** Makes the window, hidden until show(); a window of the same tag is replaced. */
        public void build() {
            // FloatWindow's own build() throws IllegalArgumentException for a tag already in use.
            destroy(tag);
            // No check for an unset view here, unlike FloatWindow's build(), which throws then.
            final IFloatWindow window = new IFloatWindow(this);
            windows.put(tag, window);
            if (!desktopShow) {
                ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    int started;

                    @Override
                    public void onActivityStarted(Activity activity) {
                        if (started++ == 0) {
                            window.onAppVisible(true);
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        if (--started == 0) {
                            window.onAppVisible(false);
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
            }
        }

        private int screen(int screenType, float ratio) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) ((screenType == 0 ? metrics.widthPixels : metrics.heightPixels) * ratio);
        }
    }
}
