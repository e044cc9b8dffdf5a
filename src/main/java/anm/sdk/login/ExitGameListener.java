/*
 * Callback through which an untyped payload is passed when the game exits.
 */
package anm.sdk.login;

/**
 * 退出游戏接口
 *
 */
public interface ExitGameListener {
	void exit(Object data);
}
