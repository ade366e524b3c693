/*
 * Loads help entries only from a bundled JSON resource and posts them to the handler twice, with
 * message code 2 and then 1 and arg1 6; the remote JSON passed to parseElements is not read.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.jalralin.instashot.R;
import com.jalralin.instashot.store.element.HelpElement;
import com.jalralin.instashot.store.element.StoreElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OnlineHelpClient extends StoreElementLoader {
    private final String logTag = "OnlineHelpClient";

    public OnlineHelpClient(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    void parseElements(JSONArray remoteJson) {
        List<StoreElement> localElements = new ArrayList();
        List<StoreElement> elements = new ArrayList();
        localElements.addAll(loadElements());
        this.handler.obtainMessage(2, 6, -1, localElements).sendToTarget();
        this.handler.obtainMessage(1, 6, -1, localElements).sendToTarget();
    }

    @Override
    List<StoreElement> loadElements() {
        List<StoreElement> elements = new ArrayList();
        // Each array entry becomes one HelpElement in file order; if the resource text is not a
        // valid JSON array, the exception is printed and an empty list is returned and posted.
        try {
            JSONArray jsonArray = new JSONArray(IoUtils.readStreamToString(this.context.getResources().openRawResource(R.raw.local_help_packs), "utf-8"));
            for (int i = 0; i < jsonArray.length(); i++) {
                elements.add(new HelpElement(this.context, jsonArray.optJSONObject(i)));
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return elements;
    }
}
