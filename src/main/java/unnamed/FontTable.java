/*
 * Fixed table of 17 fonts, each row a display name and a font file name, plus a lookup that loads
 * a row's file through FontCache with the application context.
 */
package unnamed;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.FontCache;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;

public class FontTable {
    public static final String[][] FONT_TABLE = {
            {"Roboto-Medium", "Roboto-Medium.ttf"},
            {"PermanentMarker", "PermanentMarker.ttf"},
            {"BEBAS", "BEBAS.ttf"},
            {"Aileron", "Aileron.otf"},
            {"Roboto-Thin", "Roboto-Thin.ttf"},
            {"CaviarDreams", "CaviarDreams.ttf"},
            {"Aleo", "Aleo-Regular.otf"},
            {"AmaticSC", "AmaticSC-Regular.ttf"},
            {"Daniel", "danielbd.ttf"},
            {"SEASRN", "SEASRN.ttf"},
            {"AlexBrush", "AlexBrush-Regular.ttf"},
            {"PUSAB", "PUSAB.otf"},
            {"Lobster", "Lobster_1.3.otf"},
            {"Blackout-2am", "Blackout-2am.ttf"},
            {"Blackout-Midnight", "Blackout-Midnight.ttf"},
            {"Roboto-Regular", "Roboto-Regular.ttf"},
            {"RobotoCondensed", "RobotoCondensed-Regular.ttf"},
    };

    @NonNull
    public static Typeface getTypeface(int pos) {
        // pos indexes rows 0 to 16, and only the file-name column is used: pos 6 loads
        // Aleo-Regular.otf, and any other pos throws ArrayIndexOutOfBoundsException.
        return FontCache.getTypeface(ScreenRecorderApp.getAppContext(), FONT_TABLE[pos][1]);
    }
}
