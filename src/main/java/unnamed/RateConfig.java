/*
 * Plain settings holder for the rate dialog, all flags off by default; the three text fields start
 * as the rate library's string resources and can be set to other string ids.
 */
package unnamed;

import com.obrobex.rate.R;

/**
 * How the rate dialog looks and behaves.
 */
public class RateConfig {
    public boolean skipForIndonesian;
    public boolean rtl;
    public boolean keepOrder;
    public boolean darkTheme;
    public boolean trackSelection;
    public int tipTextRes = R.string.lib_rate_tip;
    public int buttonTextRes = R.string.lib_rate_btn_rate;
    public int submitTextRes = R.string.lib_rate_btn_go_market;
}
