/*
 * Robolectric tests of how a FilterConfig's effect name picks the GPU filter:
 * GPUEffectFilter.create maps a name to a new filter instance, or to null, and
 * GPUImageFilterChain.setFilterConfig fills the chain with that effect, or with a
 * GPUImageToolFilter when the config names none.
 */
package jp.co.cyberagent.android.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import unnamed.FilterConfig;

@RunWith(RobolectricTestRunner.class)
public class GpuimageFilterChainTest {

    @Test
    public void effectIsChosenByName() {
        FilterConfig config = new FilterConfig();
        config.setEffectName("GPUFullMirrorFilter");
        assertTrue(GPUEffectFilter.create(config) instanceof GPUFullMirrorFilter);
        // The name and the class differ here: "ISGPUBlurFilterGroup" must yield the Level1 blur
        // group.
        config.setEffectName("ISGPUBlurFilterGroup");
        assertTrue(GPUEffectFilter.create(config) instanceof ISGPUBlurFilterGroupLevel1);
        config.setEffectName("NoSuchFilter");
        // An unknown name gives null, not a default filter.
        assertNull(GPUEffectFilter.create(config));
    }

    @Test
    public void groupHoldsTheConfiguredEffectElseTheAdjustFilter() {
        Context context = RuntimeEnvironment.getApplication();
        GPUImageFilterChain group = new GPUImageFilterChain();

        group.setFilterConfig(context, new FilterConfig());
        List<GPUImageFilter> filters = group.getFilters();
        assertEquals(1, filters.size());
        assertTrue(filters.get(0) instanceof GPUImageToolFilter);

        FilterConfig wave = new FilterConfig();
        wave.setEffectName("GPUWaveFilter");
        // Setting a second config on the same chain replaces its filter, and the size check below
        // shows the tool filter is not kept beside the wave filter.
        group.setFilterConfig(context, wave);
        filters = group.getFilters();
        assertEquals(1, filters.size());
        assertTrue(filters.get(0) instanceof GPUWaveFilter);
        // With one plain filter, the merged list equals the filter list.
        assertEquals(filters, group.getMergedFilters());
    }
}
