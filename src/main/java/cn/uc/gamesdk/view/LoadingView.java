package cn.uc.gamesdk.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.gamesdk.R;

/**
 * The "loading" screen shown over the game while the SDK initialises.
 */
public class LoadingView {

    private Activity activity;

    private View view;

    /**
     * Must be called on the UI thread.
     */
    public void show(Activity activity) {
        this.activity = activity;
        this.view = activity.getLayoutInflater().inflate(R.layout.loading_view, null);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * May be called from any thread; the view is removed on the UI thread.
     */
    public void dismiss() {
        final View v = view;
        if (activity == null || v == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeView(v);
                }
            }
        });
    }
}
