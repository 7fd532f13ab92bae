/*
 * Turns one service-area JSON object into its attribute and the points of its first ring, and can
 * write that ring back out as a JSON shape string. fromJson fills both fields and leaves each null
 * when its key is absent; getShape reads only rings and returns null when rings is null.
 */
package th.co.bridavio.network.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * NTServiceAreaResult class holds the attribute and ring coordinates of one service area.
 */
public class NTServiceAreaResult
{
    private NTServiceAreaAttribute attribute;
    private List<Double[]> rings;

    public NTServiceAreaResult(NTServiceAreaAttribute attribute, List<Double[]> rings)
    {
        this.attribute = attribute;
        this.rings = rings;
    }

    public static NTServiceAreaResult fromJson(JSONObject json)
    {
        if (json == null)
            return null;


        NTServiceAreaAttribute attribute = null;
        List<Double[]> rings = null;

        // attributes
        if (!json.isNull("attributes"))
        {
            JSONObject attributeJson = json.optJSONObject("attributes");
            attribute = NTServiceAreaAttribute.fromJson(attributeJson);
        }

        // rings (only the first ring is read)
        JSONArray ringArray = json.optJSONArray("rings");
        // Only the first ring is read and any later rings are ignored; if the first element is
        // missing or is not an array, rings stays null.
        if (ringArray != null && ringArray.optJSONArray(0) != null)
        {
            JSONArray innerArray = ringArray.optJSONArray(0);
            rings = new ArrayList<>(innerArray.length());
            for (int i = 0; i < innerArray.length(); i++)
            {
                JSONArray dimension = innerArray.optJSONArray(i);
                // A missing or non-numeric coordinate becomes 0, so a point given as [100.5] is
                // stored as {100.5, 0.0}.
                double x = dimension.optDouble(0, 0d);
                double y = dimension.optDouble(1, 0d);

                rings.add(new Double[]{x, y});
            }
        }

        return new NTServiceAreaResult(attribute, rings);
    }

    public NTServiceAreaAttribute getAttribute()
    {
        return attribute;
    }

    public List<Double[]> getRings()
    {
        return rings;
    }

    public String getShape()
    {
        if (rings != null)
        {
            try
            {
                JSONArray innerArray = new JSONArray(rings);
                JSONArray outerArray = new JSONArray();
                // Wrapping the one ring in an outer array restores the rings-of-rings layout, so
                // the output looks like {"rings":[[[x,y],[x,y],...]]}.
                outerArray.put(innerArray);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("rings", outerArray);

                return jsonObject.toString();
            }
            catch (JSONException e)
            {
                return null;
            }
        }
        else
            return null;
    }
}
