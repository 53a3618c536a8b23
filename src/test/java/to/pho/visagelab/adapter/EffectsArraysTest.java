/*
 * Walks the effects of every group and checks that a short name resource, wherever it repeats,
 * always comes with the same full name resource, so effects that share a short name are the same
 * effect.
 */
package to.pho.visagelab.adapter;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EffectsArraysTest {

    @Test
    public void eachShortNameBelongsToOneEffect() {
        Map<Integer, Integer> names = new HashMap<Integer, Integer>();
        for (int style = 0; style < EffectsArrays.GROUP_COUNT; style++) {
            for (EffectsData data : EffectsArrays.getEffectsData(style)) {
                Integer name = names.put(data.getShortNameResId(), data.getNameResId());
                if (name != null) {
                    assertEquals("short name " + data.getShortNameResId(), (int) name, data.getNameResId());
                }
            }
        }
    }
}
