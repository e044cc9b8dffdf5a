/*
 * Holds the user-info fields as Gson fills them. The public no-argument constructor lets Gson
 * create the object before it sets the fields by name. Only user_id and user_key have getters.
 */
package calsavan.sdk.login;

/**
 * The user-info answer's data ("data" inside the answer's data), read by Gson: each field is
 * named as the server's JSON key. JsInterface.getUserInfo hands the fields to the user-centre page.
 */
public class UserInfo {
    private String user_id;
    private String user_key;
    private String user_name;
    private String nickname;
    private String phone;

    public UserInfo() {
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_key() {
        return user_key;
    }
}
