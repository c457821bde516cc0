/*
 * Holds a user's profile and can refresh the rating from the server. updateRating passes the
 * current id to NetworkRequest.GetUserRating and, on a response, stores data.user_rating in the
 * rating field before calling the optional callback. On a network error or malformed JSON the
 * callback is not called and rating keeps its old value.
 */
package paladin.com.qwigra.objects;

import android.content.Context;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import paladin.com.qwigra.net.NetworkRequest;

public class User {
    public static final String KEY = "USER";
    public Integer id;
    public Integer soc_id;
    public String name;
    public String email;
    public String pass;
    public Integer age;
    public Integer gender;
    public String rating;


    public void updateRating(Context context, @Nullable final OnUpdate onUpdate) {

        NetworkRequest request = new NetworkRequest();
        request.GetUserRating(id, context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String rating = response.getJSONObject("data").getString("user_rating");
                    // User.this is needed because the local variable named rating shadows the
                    // field.
                    User.this.rating = rating;

                    if (onUpdate != null)
                        onUpdate.onUpdate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    public interface OnUpdate {

        void onUpdate();
    }
}
