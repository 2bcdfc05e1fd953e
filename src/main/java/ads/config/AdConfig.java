/*
 * Turns a JSON ad response into public fields. The top-level "interval" and "count" fill the
 * inherited defaults. A nested "ad" object supplies the markup, size, draw type, click, impression
 * and image URLs, background color and title. Each key is read only when it is present and not
 * JSON null, so a missing key keeps its default. A null argument leaves every field at its
 * default. A value that the org.json getters cannot convert throws out of the constructor.
 */
package ads.config;

import org.json.JSONObject;

public final class AdConfig extends BaseAdConfig {
    public JSONObject ad = null;
    public String admarkup =null;
    public int width = 0;
    public int height = 0;
    public int drawType = 0;
    public String clickUrl=null;
    public String impUrl = null;
    public String imageUrl = null;
    public String bgColor = null;
    public String title = null;
    public AdConfig(JSONObject jsonObject) throws Exception {
        this.json = jsonObject;
        if (json !=null){
            if(!json.isNull("interval")){
                interval = json.getInt("interval");
            }
            if(!json.isNull("count")){
                count = json.getInt("count");
            }
            if (!json.isNull("ad")){
                ad = json.getJSONObject("ad");
            }
            // ad stays null when "ad" is missing or JSON null, and then every ad field keeps its
            // zero or null default. For example, {"interval":5} gives interval 5, width 0 and
            // title null.
            if (ad!=null){
                if(!ad.isNull("adm")) {
                    admarkup = ad.getString("adm");
                }
                if(!ad.isNull("width")){
                    width = ad.getInt("width");
                }
                if(!ad.isNull("height")){
                    height = ad.getInt("height");
                }
                if(!ad.isNull("drawtype")){
                    drawType = ad.getInt("drawtype");
                }
                if(!ad.isNull("clk")){
                    clickUrl = ad.getString("clk");
                }
                if(!ad.isNull("imp")){
                    impUrl = ad.getString("imp");
                }
                if(!ad.isNull("img")){
                    imageUrl = ad.getString("img");
                }
                if(!ad.isNull("bgcolor")){
                    bgColor = ad.getString("bgcolor");
                }
                if(!ad.isNull("title")){
                    title = ad.getString("title");
                }
            }
        }

    }
}
