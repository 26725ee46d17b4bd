/*
 * Builds the list of ads for one player block from a JSON array and stamps each Adv with the
 * block's type string. create can also splice one extra Adv in at a given position.
 */
package ru.valvonex.framework.model.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.media.adv.AdvBlock;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

public class AdvList {
    @Value public AdvBlock.Type blockType;
    @Value public Adv[] advs;

    public static AdvList create(AdvBlock.Type type, JSONArray arr, Adv add, int pos) throws JSONException {
        AdvList result = new AdvList(type, arr);
        Adv[] advs = new Adv[result.advs.length + 1];
        // pos is clamped to the end of the list and must not be negative. Example: three ads with
        // pos 1 give [a0, add, a1, a2]; pos 9 appends add last.
        pos = Math.min(pos, advs.length - 1);
        System.arraycopy(result.advs, 0, advs, 0, pos);
        advs[pos] = add;
        System.arraycopy(result.advs, pos, advs, pos + 1, advs.length - pos - 1);
        result.advs = advs;
        return result;
    }

    public AdvList() {}

    public AdvList(AdvBlock.Type type, Adv[] advs) {
        this.blockType = type;
        this.advs = advs;
    }

    public AdvList(AdvBlock.Type type, JSONArray arr) throws JSONException {
        this.blockType = type;
        // A null array gives an empty advs array, never null.
        if (arr != null) {
            advs = new Adv[arr.length()];
            String advType = Adv.getAdvType(type);
            for (int i = 0; i < advs.length; i++) {
                L.d("Creating adv. Index: ", i);
                JSONObject obj = arr.getJSONObject(i);
                advs[i] = Jsoner.read(obj, Adv.class);
                // The block's type string replaces any type read from JSON.
                advs[i].type = advType;
            }
        } else {
            advs = new Adv[0];
        }
    }
}
