package com.jalralin.instashot.fragment.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.VideoEditActivity;

import org.robolectric.Robolectric;

import unnamed.FragmentHelper;

/** Opens the editor and its panels as the program does, and taps their views. */
final class EditorMediaScreens {
    private EditorMediaScreens() {
    }

    static AppCompatActivity openEditor() {
        AppCompatActivity activity = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        idle();
        return activity;
    }

    static Fragment open(AppCompatActivity activity, Class<? extends Fragment> panel, android.os.Bundle args) {
        Fragment fragment = FragmentHelper.addFragment(activity, panel, args, false);
        idle();
        return fragment;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(AppCompatActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void layOut(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Lays the list out and taps its row. */
    static void tapRow(RecyclerView list, int position) {
        layOut(list);
        list.scrollToPosition(position);
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View row = holder.itemView;
        View target = row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 1
                ? ((ViewGroup) row).getChildAt(0) : row;
        target.performClick();
        idle();
    }
}
