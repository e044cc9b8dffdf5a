/*
 * Carries a user's id, key, name, nickname and phone as parsed. Only the id and the key have
 * getters here.
 */
package anm.sdk.login;

/**
 * The user-info answer's data, read by Gson; the field names are the server's keys.
 */
public class UserInfo {
    private String user_id;
    private String user_key;
    private String user_name;
    private String nickname;
    private String phone;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_key() {
        return user_key;
    }
}
