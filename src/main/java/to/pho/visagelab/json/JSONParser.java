/*
 * Parses JSON text and returns the string under the given key inside its nested "links" object;
 * org.json throws when either is missing.
 */
package to.pho.visagelab.json;

import org.json.JSONObject;

public class JSONParser {
    
    // Извлекаем ссылку по тегу из объекта links
    public String parseImage(String jString, String tag) throws Exception{
        JSONObject jObject = new JSONObject(jString);
        String JSON_OBJECT = "links";
        JSONObject jLinks = jObject.getJSONObject(JSON_OBJECT);
        return jLinks.getString(tag);
    }
    
}
