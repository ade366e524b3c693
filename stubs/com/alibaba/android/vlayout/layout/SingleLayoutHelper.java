// Stand-in for vlayout's SingleLayoutHelper (see LayoutHelper): each item takes a whole row.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class SingleLayoutHelper extends LayoutHelper {
}
