/*
 * Full-screen black cover with a horizontal progress bar, a status line and a version line,
 * stacked vertically and centered. Each public update method posts its change with View.post, so
 * the change runs on the UI thread and the method may be called from a worker thread.
 */
package com.raldavik.maetsar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 预加载界面：进度条与一行提示文字，可由解压线程调用
 */
public class PreloadingProxy extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView infoText;
    private final TextView versionText;

    public PreloadingProxy(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        // The horizontal style gives a determinate bar; with a max of 100, the progress value
        // reads as a percentage.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        infoText = addText(context, "正在加载…");
        // Starts empty and is filled in by updateNowVersion.
        versionText = addText(context, "");
    }

    private TextView addText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        addView(textView);
        return textView;
    }

    public void unzipProgress(int progress) {
        post(() -> {
            progressBar.setProgress(progress);
            // The text caps at 100, so progress 130 shows 100%; ProgressBar clamps the bar itself
            // to its max.
            infoText.setText("首次启动，正在解压资源 " + Math.min(progress, 100) + "%");
        });
    }

    public void updateInfo(String info) {
        post(() -> infoText.setText(info));
    }

    public void updateNowVersion(String version) {
        post(() -> versionText.setText("当前版本：" + version));
    }

    public void startInit() {
        post(() -> {
            progressBar.setProgress(100);
            infoText.setText("正在进入游戏大厅…");
        });
    }

    public void stopAndError(String message) {
        post(() -> {
            // GONE frees the bar's space so only the message remains on the cover.
            progressBar.setVisibility(View.GONE);
            infoText.setText(message);
        });
    }
}
