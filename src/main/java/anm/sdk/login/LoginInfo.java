/*
 * Holds one login answer as Gson fills it. Only user_id, nickname and source can be read back, and
 * game_id is the one value set after parsing.
 */
package anm.sdk.login;

/**
 * The login answer's data, read by Gson; the field names are the server's keys.
 */
public class LoginInfo {
    private String user_id;
    private String nickname;
    private String token;
    private String sign;
    private String source;
    private String game_id;

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSource() {
        return source;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }
}
