/*
 * Holds a display name and link for each credited resource; getCredits returns a fixed list of two
 * such entries.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public class AcknowledgeItem {
    public String name;
    public String url;

    public AcknowledgeItem(String name, String url){
        this.name = name;
        this.url = url;
    }

    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
     */
    public static List<AcknowledgeItem> getCredits(){
        return Arrays.asList(
                new AcknowledgeItem("FUGUE Music","https://icons8.com/music/"),
                new AcknowledgeItem("Twitter Emoji","https://emojipedia.org/twitter/")
        );
    }

}
