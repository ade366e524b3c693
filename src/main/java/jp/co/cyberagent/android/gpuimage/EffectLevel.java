/*
 * Three strengths in ascending order, each carrying the int 1, 2 or 3 that its name shows.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Strength level of an effect filter; getLevel() is the value sent to the shader's level uniform.
 */
public enum EffectLevel {
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3);

    private final int level;

    EffectLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
