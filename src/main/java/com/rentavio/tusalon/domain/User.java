package com.rentavio.tusalon.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**Object that represents the logged user of the app.
 *
 */
public class User {
    /**
     * A primitive, so a reply without "id" leaves it at 0 and never fails when it is stored or
     * used for the push channel.
     */
    private int id;
    private String token;
    private String email;
    private String fullName;
    private String password;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**Mapping of the Object from a JSON.
     * @param json JSONObject that has the key-values corresponding to the variables.
     * @return User with the attributes set.
     * @throws JSONException
     */
    public static User initWithAttributer(JSONObject json)throws JSONException{
        User user=new User();

        // No key is required. Missing keys leave the field unset, but a value of the wrong type
        // throws JSONException.
        if(json.has("id"))
            user.setId(json.getInt("id"));
        if(json.has("token"))
            user.setToken(json.getString("token"));
        if(json.has("email"))
            user.setEmail(json.getString("email"));
        if(json.has("fullName"))
            user.setFullName(json.getString("fullName"));
        if(json.has("password"))
            user.setPassword(json.getString("password"));

        return user;
    }

    public User(){

    }

    public User(int id, String token, String email, String fullName, String password) {
        this.id = id;
        this.token = token;
        this.email = email;
        this.fullName = fullName;
        this.password = password;
    }
}
