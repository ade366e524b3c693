// Stand-in for SwipeBackFragment of the Fragmentation library (me.yokeyword), which no registry
// reachable here serves: a plain androidx Fragment; the swipe-to-go-back gesture is not offered.
package me.yokeyword.fragmentation_swipeback;

import androidx.fragment.app.Fragment;

public class SwipeBackFragment extends Fragment {
}
