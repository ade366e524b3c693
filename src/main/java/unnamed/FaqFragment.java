/*
 * Hosts the FAQ screen: a scrollable tab row bound to a pager of six category pages, with one
 * analytics event per chosen tab. On the first visit only, a delayed task measures the tab strip
 * and, if it is wider than the screen, slides the row left by the overflow and back again.
 * setTabLeftMargin starts a ChangeBounds transition on the tab row before changing its margin; the
 * transition listener shows a mask while it runs and calls restoreTabOffset, which returns the
 * margin to zero once, guarded by pendingEntryAnimation.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

public class FaqFragment extends BaseFragment {

    private TabLayout tabLayout;
    private View maskView;
    private ViewPager viewPager;
    private int tabScrollOffset;
    /**
     * True until the first return to zero has been requested; without it, the transition started
     * by setTabLeftMargin(0) would end by requesting another one, over and over.
     */
    private boolean pendingEntryAnimation = true;
    private boolean animating = false;

    public static FaqFragment newInstance() {
        Bundle args = new Bundle();
        FaqFragment fragment = new FaqFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        this.setupTabs(view);

        return view;
    }

    private void setupTabs(View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);

        maskView = view.findViewById(R.id.mask);
        // The empty listener still makes the mask clickable, so taps on it are consumed while it
        // is visible during the animation.
        maskView.setOnClickListener(FaqFragment::onMaskClick);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        viewPager.setAdapter(new FaqPagerAdapter(getChildFragmentManager(),
            getString(R.string.picker_all),
            getString(R.string.crash),
            getString(R.string.sound),
            getString(com.jalralin.instashot.R.string.video),
            getString(com.jalralin.instashot.R.string.record),
            getString(R.string.privacy)
        ));
        tabLayout.setupWithViewPager(viewPager);
        // Defaults to true for a first visit; the flag is cleared right below, before the delayed
        // task runs, so it stays cleared even if that task later returns early.
        boolean isFirstEntry = PrefsUtils.getPreferences(view.getContext()).getBoolean("FirstEntryFaq", true);

        if (isFirstEntry) {
            // On first entry, shift the tabs left so the user sees that the tab row scrolls
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAlive() || tabLayout == null || tabLayout.getTabAt(0) == null) {
                        return;
                    }

                    // The first child of TabLayout holds one view per tab, so summing their widths
                    // gives the full row width, including the part off screen.
                    ViewGroup tabStripLayout = (ViewGroup) tabLayout.getChildAt(0);
                    if (tabStripLayout == null) {
                        return;
                    }

                    tabScrollOffset = 0;
                    int tabCount = tabStripLayout.getChildCount();
                    for (int i = 0; i < tabCount; i++) {
                        View child = tabStripLayout.getChildAt(i);
                        if (child != null) {
                            tabScrollOffset += child.getWidth();
                        }
                    }
                    // Example: tabs totalling 1500 px on a 1080 px screen give 420, so the row is
                    // shifted 420 px left; a row that fits gives zero or less and nothing moves.
                    int deta = tabScrollOffset - DisplayUtils.getScreenWidth(getContext());
                    if (deta <= 0) {
                        return;
                    }

                    setTabLeftMargin(-deta);
                }
            }, 500);

            PrefsUtils.getPreferences(view.getContext())
                .edit()
                .putBoolean("FirstEntryFaq", false)
                .apply();
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // setupWithViewPager takes tab text from the pager adapter's page titles, so it is
                // matched against the same six strings given to FaqPagerAdapter; renaming a
                // category means keeping both places in step.
                if (tab == null || tab.getText() == null) {
                    return;
                }
                String title = tab.getText().toString();
                if (getString(R.string.picker_all).equals(title)) {
                    Analytics.trackEvent("HelpPage", "All");
                } else if (getString(R.string.crash).equals(title)) {
                    Analytics.trackEvent("HelpPage", "Crash");
                } else if (getString(R.string.sound).equals(title)) {
                    Analytics.trackEvent("HelpPage", "Audio");
                } else if (getString(com.jalralin.instashot.R.string.video).equals(title)) {
                    Analytics.trackEvent("HelpPage", "Video");
                } else if (getString(com.jalralin.instashot.R.string.record).equals(title)) {
                    Analytics.trackEvent("HelpPage", "Record");
                } else if (getString(R.string.privacy).equals(title)) {
                    Analytics.trackEvent("HelpPage", "Privacy");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The transition must begin before the layout parameters change, because ChangeBounds records
     * the starting bounds at that moment and animates to the bounds after the next layout. If
     * starting it throws, the mask is hidden and the margin forced to 0 so the row is not left
     * shifted with no way back. The cast requires the tab row's parent to be a LinearLayout.
     */
    private void setTabLeftMargin(int margin) {
        try {
            animateTabBounds();
        } catch (Exception exception) {
            exception.printStackTrace();
            animating = false;
            maskView.setVisibility(View.GONE);
            margin = 0;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        layoutParams.leftMargin = margin;
        tabLayout.setLayoutParams(layoutParams);
    }

    /**
     * Called from several transition callbacks; only the first call resets the margin, and that
     * reset starts one more transition whose callbacks then find the flag false.
     */
    private void restoreTabOffset() {
        if (!isAlive()) {
            return;
        }

        if (pendingEntryAnimation) {
            setTabLeftMargin(0);
        }
        pendingEntryAnimation = false;
    }

    private static void onMaskClick(View v) {
    }

    private void animateTabBounds() {
        // When this returns early, setTabLeftMargin still applies the margin, just without
        // animation or mask.
        if (!isAlive()) {
            return;
        }

        Transition transition = new ChangeBounds();
        transition.setDuration(500);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(@NonNull Transition transition) {
                if (!isAlive()) {
                    return;
                }

                // The mask shows only while the 500 ms transition runs and is hidden again on end
                // or cancel.
                animating = true;
                maskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                restoreTabOffset();
                animating = false;
                maskView.setVisibility(View.GONE);
            }

            @Override
            public void onTransitionCancel(@NonNull Transition transition) {
                restoreTabOffset();
                animating = false;
                maskView.setVisibility(View.GONE);
            }

            @Override
            public void onTransitionPause(@NonNull Transition transition) {
                restoreTabOffset();
            }

            @Override
            public void onTransitionResume(@NonNull Transition transition) {
                restoreTabOffset();
            }
        });
        TransitionManager.beginDelayedTransition(tabLayout, transition);
    }

    @Override
    public void onNewArguments(@Nullable Bundle args) {
        super.onNewArguments(args);
    }
}
